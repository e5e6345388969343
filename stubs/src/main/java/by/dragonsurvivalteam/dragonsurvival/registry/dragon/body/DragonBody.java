// Stand-in for Dragon Survival: a dragon body, with its emote set and the length in ticks of its animations.
package by.dragonsurvivalteam.dragonsurvival.registry.dragon.body;

import by.dragonsurvivalteam.dragonsurvival.registry.dragon.body.emotes.DragonEmoteSet;

import java.util.Map;

import net.minecraft.core.Holder;

public record DragonBody(Holder<DragonEmoteSet> emotes, Map<String, Double> animationLengths) {
}
