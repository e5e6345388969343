// Stand-in for Dragon Survival: animation lengths, read from the dragon's body.
package by.dragonsurvivalteam.dragonsurvival.util;

import by.dragonsurvivalteam.dragonsurvival.client.models.DragonModel;
import by.dragonsurvivalteam.dragonsurvival.common.capability.DragonStateProvider;
import by.dragonsurvivalteam.dragonsurvival.common.entity.DragonEntity;

import net.minecraft.world.entity.player.Player;

public final class AnimationUtils {
    private AnimationUtils() {}

    /** The animation's length in ticks, 0 when the dragon's body does not know it. */
    public static double animationDuration(DragonModel model, DragonEntity dragon, String animation) {
        Player player = dragon.getPlayer();
        if (player == null || !DragonStateProvider.isDragon(player)) {
            return 0.0;
        }
        return DragonStateProvider.getData(player).body().value().animationLengths().getOrDefault(animation, 0.0);
    }
}
