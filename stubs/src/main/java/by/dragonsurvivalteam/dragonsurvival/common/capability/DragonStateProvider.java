// Stand-in for Dragon Survival: finds a player's dragon state.
package by.dragonsurvivalteam.dragonsurvival.common.capability;

import by.dragonsurvivalteam.dragonsurvival.client.util.FakeClientPlayer;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.player.Player;

public final class DragonStateProvider {
    private static final Map<Player, DragonStateHandler> DATA = new WeakHashMap<>();

    private DragonStateProvider() {}

    public static DragonStateHandler getData(Player player) {
        if (player instanceof FakeClientPlayer fake) {
            return fake.handler;
        }
        return DATA.computeIfAbsent(player, key -> new DragonStateHandler());
    }

    public static boolean isDragon(Player player) {
        return getData(player).isDragon();
    }
}
