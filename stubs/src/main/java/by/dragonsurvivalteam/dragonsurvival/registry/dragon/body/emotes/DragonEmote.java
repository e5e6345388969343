// Stand-in for Dragon Survival: an emote of a dragon body.
package by.dragonsurvivalteam.dragonsurvival.registry.dragon.body.emotes;

import java.util.Optional;

import net.minecraft.network.chat.Component;

/**
 * @param duration ticks the emote plays, or -1 for its animation's length
 * @param sound    the sound it plays, if any
 */
public record DragonEmote(String animationKey, Optional<String> translationOverride, double speed, int duration,
                          boolean loops, boolean blend, boolean locksHead, boolean locksTail, boolean thirdPerson,
                          boolean canMove, Optional<String> sound) {
    /** The emote's id: its translation override when it has one, else its animation. */
    public String key() {
        return translationOverride.orElse(animationKey);
    }

    public Component name() {
        return Component.literal(key());
    }
}
