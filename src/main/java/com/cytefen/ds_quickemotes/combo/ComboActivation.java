/*
 * Tracks in memory which combos are switched on. Each combo is keyed by its sorted, de-duplicated
 * member keys, so the same members in any order or with repeats share one state.
 */
package com.cytefen.ds_quickemotes.combo;

import java.util.HashSet;
import java.util.Set;

/**
 * 组合项目前启用状态(仅内存,重启清空,不写盘)。
 * key 用组合成员 key 排序去重后拼接。
 */
public final class ComboActivation {
    private static final Set<String> ACTIVE = new HashSet<>();

    private ComboActivation() {
    }

    /** 组合状态 key(成员排序去重拼接;无成员时为空串)。 */
    public static String keyOf(final EmoteCombo combo) {
        if (combo.emoteKeys().isEmpty()) {
            return "";
        }
        // Members are joined with a NUL character; e.g. [b, a, b] gives a, NUL, b, the same key as
        // [a, b].
        return String.join("\0", combo.emoteKeys().stream().sorted().distinct().toList());
    }

    public static boolean isActive(final String key) {
        return !key.isEmpty() && ACTIVE.contains(key);
    }

    public static void activate(final String key) {
        if (!key.isEmpty()) {
            ACTIVE.add(key);
        }
    }

    public static void deactivate(final String key) {
        ACTIVE.remove(key);
    }

    public static void clear() {
        ACTIVE.clear();
    }
}
