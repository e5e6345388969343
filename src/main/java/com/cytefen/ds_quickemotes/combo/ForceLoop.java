/*
 * Registers groups of emotes to be kept playing, and on each tick restarts any registered group
 * that is not fully playing on the player's dragon. setForced adds or drops a group under a key
 * built from its sorted, de-duplicated member keys. It refuses a group with more than one
 * non-blend emote, or one that would push the total of registered members past the limit. tick
 * drops a group instead of restarting it when a foreign non-blend emote has displaced the group's
 * own non-blend emote. removeContaining drops every group that holds a given emote.
 */
package com.cytefen.ds_quickemotes.combo;

import by.dragonsurvivalteam.dragonsurvival.common.entity.DragonEntity;
import by.dragonsurvivalteam.dragonsurvival.registry.dragon.body.emotes.DragonEmote;

import com.cytefen.ds_quickemotes.bridge.DSEmoteBridge;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.world.entity.player.Player;

/**
 * 强制循环(模型锁定):登记的 emote 组在 tick 中检测是否仍在播放,未在播放时重启。
 *
 * <p>登记上限 {@value #MAX_EMOTES} 个 emote(所有锁定组成员合计),每组至多一个非 blend。
 *
 * <p>仅内存记忆,不写盘。
 */
public final class ForceLoop {
    /** 所有锁定组合计的 emote 上限。 */
    private static final int MAX_EMOTES = 4;

    /** 组 key → 锁定组的全部成员(tick 重启时整组重开)。 */
    private static final Map<String, List<DragonEmote>> TARGETS = new HashMap<>();

    private ForceLoop() {
    }

    /**
     * 设置某组强制循环状态(只管集合登记,不负责播放)。
     *
     * @return 是否生效(锁定失败 = 不可锁定或槽位不足;解锁恒成功;空组恒失败)
     */
    public static boolean setForced(final List<DragonEmote> emotes, final boolean on) {
        if (emotes.isEmpty()) {
            return false;
        }
        if (!on) {
            // Unlocking a group that was never registered changes nothing but still reports
            // success.
            TARGETS.remove(keyOf(emotes));
            return true;
        }
        final String key = keyOf(emotes);
        if (!isForceable(emotes)) {
            return false;
        }
        // The group's own existing entry is left out, so locking it again replaces its members
        // rather than counting them twice; e.g. with groups of 2 and 1 registered, locking a new
        // 2-member group gives 3 + 2 > 4 and fails.
        int otherMembers = 0;
        for (final Map.Entry<String, List<DragonEmote>> entry : TARGETS.entrySet()) {
            if (!entry.getKey().equals(key)) {
                otherMembers += entry.getValue().size();
            }
        }
        if (otherMembers + emotes.size() > MAX_EMOTES) {
            return false;
        }
        // An immutable copy is stored so later changes to the caller's list cannot alter the
        // group.
        TARGETS.put(key, List.copyOf(emotes));
        return true;
    }

    /** 可锁定 = 非 blend 至多 1 个且总数 ≤ 上限。 */
    private static boolean isForceable(final List<DragonEmote> emotes) {
        if (emotes.size() > MAX_EMOTES) {
            return false;
        }
        int nonBlend = 0;
        for (final DragonEmote emote : emotes) {
            if (!emote.blend() && ++nonBlend > 1) {
                return false;
            }
        }
        return true;
    }

    public static boolean isForced(final List<DragonEmote> emotes) {
        return !emotes.isEmpty() && TARGETS.containsKey(keyOf(emotes));
    }

    /** 含该 emote 的锁定组全部作废。 */
    public static void removeContaining(final DragonEmote emote) {
        TARGETS.values().removeIf(group -> group.contains(emote));
    }

    public static void clear() {
        TARGETS.clear();
    }

    /**
     * 每 tick 检查锁定组并重启未在播放的组。
     *
     * <p>目标成员全在播放中则跳过;否则若播放中存在不属于目标组的非 blend 成员且目标组自身含非 blend,
     * 则放弃该锁定;其余情况重启整组。
     */
    public static void tick(final Player player) {
        if (TARGETS.isEmpty()) {
            return;
        }
        final DragonEntity dragon = DSEmoteBridge.dragonOf(player);
        if (dragon == null) {
            return;
        }
        final Set<DragonEmote> playing = new HashSet<>();
        for (final DragonEmote emote : dragon.getCurrentlyPlayingEmotes()) {
            if (emote != null) {
                playing.add(emote);
            }
        }
        final Iterator<Map.Entry<String, List<DragonEmote>>> iterator = TARGETS.entrySet().iterator();
        while (iterator.hasNext()) {
            final List<DragonEmote> emotes = iterator.next().getValue();
            if (playing.containsAll(emotes)) {
                continue;
            }
            final boolean foreignNonBlend = playing.stream()
                    .anyMatch(playingEmote -> !emotes.contains(playingEmote) && !playingEmote.blend());
            final boolean targetNonBlend = emotes.stream().anyMatch(emote -> !emote.blend());
            if (foreignNonBlend && targetNonBlend) {
                // 目标的非 blend 已被外来非 blend 顶掉 → 放弃锁定
                iterator.remove();
                continue;
            }
            // The whole group restarts even if only one member stopped, and this repeats on every
            // tick until the whole group is playing.
            DSEmoteBridge.startGroup(player, emotes);
        }
    }

    /** 组 key:成员 key 排序去重后拼接。 */
    private static String keyOf(final List<DragonEmote> emotes) {
        // Sorting and de-duplicating before joining with NUL make the key independent of member
        // order and repeats.
        return emotes.stream().map(DragonEmote::key).sorted().distinct()
                .collect(Collectors.joining("\0"));
    }
}
