// Stand-in for Dragon Survival: the emotes a body offers.
package by.dragonsurvivalteam.dragonsurvival.registry.dragon.body.emotes;

import java.util.List;

public record DragonEmoteSet(List<DragonEmote> emotes) {
}
