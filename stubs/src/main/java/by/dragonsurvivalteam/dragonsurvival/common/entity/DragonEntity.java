// Stand-in for Dragon Survival: the dragon drawn for a player, with 4 emote slots and its animation controllers.
package by.dragonsurvivalteam.dragonsurvival.common.entity;

import by.dragonsurvivalteam.dragonsurvival.client.DragonSurvivalClient;
import by.dragonsurvivalteam.dragonsurvival.registry.dragon.body.emotes.DragonEmote;
import by.dragonsurvivalteam.dragonsurvival.util.AnimationUtils;

import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;

import java.util.Arrays;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class DragonEntity extends Entity {
    private static final int SLOTS = 4;

    public int playerId;
    public AnimationController<DragonEntity> mainAnimationController;
    private final DragonEmote[] emotes = new DragonEmote[SLOTS];
    private final int[] ticksPlayed = new int[SLOTS];
    private final AnimatableInstanceCache<DragonEntity> cache = new AnimatableInstanceCache<>(this::registerControllers);

    public DragonEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public Player getPlayer() {
        return level().getEntity(playerId) instanceof Player player ? player : null;
    }

    /** "main" loops the idle animation; "emote_N" plays the emote in slot N. */
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        mainAnimationController = new AnimationController<>("main", 2, state -> state.setAndContinue(RawAnimation.begin().thenLoop("idle")));
        controllers.controllers().add(mainAnimationController);
        for (int slot = 0; slot < SLOTS; slot++) {
            int index = slot;
            controllers.controllers().add(new AnimationController<DragonEntity>("emote_" + slot, 0, state -> {
                DragonEmote emote = emotes[index];
                return emote == null ? PlayState.STOP : state.setAndContinue(emote.loops()
                        ? RawAnimation.begin().thenLoop(emote.animationKey()) : RawAnimation.begin().thenPlay(emote.animationKey()));
            }));
        }
    }

    public AnimatableInstanceCache<DragonEntity> getAnimatableInstanceCache() {
        return cache;
    }

    /** Puts the emote in a free slot, or restarts it where it plays already; with every slot taken nothing happens. */
    public void beginPlayingEmote(DragonEmote emote) {
        int slot = Arrays.asList(emotes).indexOf(emote);
        if (slot < 0) {
            slot = Arrays.asList(emotes).indexOf(null);
        }
        if (slot >= 0) {
            emotes[slot] = emote;
            ticksPlayed[slot] = 0;
        }
    }

    public void stopEmote(DragonEmote emote) {
        for (int slot = 0; slot < SLOTS; slot++) {
            if (emote.equals(emotes[slot])) {
                emotes[slot] = null;
            }
        }
    }

    public void stopAllEmotes() {
        Arrays.fill(emotes, null);
    }

    public boolean isPlayingEmote(DragonEmote emote) {
        return Arrays.asList(emotes).contains(emote);
    }

    /** The slots, null where free. */
    public DragonEmote[] getCurrentlyPlayingEmotes() {
        return emotes.clone();
    }

    /** Ends each non-looping emote once it played its duration (its animation's length when the duration is -1). */
    @Override
    public void tick() {
        for (int slot = 0; slot < SLOTS; slot++) {
            DragonEmote emote = emotes[slot];
            if (emote == null || emote.loops()) {
                continue;
            }
            double length = emote.duration() == -1
                    ? AnimationUtils.animationDuration(DragonSurvivalClient.DRAGON_MODEL, this, emote.animationKey())
                    : emote.duration();
            if (++ticksPlayed[slot] >= length) {
                emotes[slot] = null;
            }
        }
    }
}
