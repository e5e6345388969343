// Stand-in for Dragon Survival: keeps the dragon entity of each dragon player, added to the player's level.
package by.dragonsurvivalteam.dragonsurvival.client.render;

import by.dragonsurvivalteam.dragonsurvival.common.capability.DragonStateProvider;
import by.dragonsurvivalteam.dragonsurvival.common.entity.DragonEntity;
import by.dragonsurvivalteam.dragonsurvival.registry.DSEntities;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.player.Player;

public final class ClientDragonRenderer {
    public static float partialTick;
    private static final Map<Player, DragonEntity> DRAGONS = new HashMap<>();

    private ClientDragonRenderer() {}

    /** The player's dragon, or null when the player is no dragon. */
    public static DragonEntity getDragon(Player player) {
        if (!DragonStateProvider.isDragon(player)) {
            return null;
        }
        return DRAGONS.computeIfAbsent(player, owner -> {
            DragonEntity dragon = new DragonEntity(DSEntities.DRAGON.get(), owner.level());
            dragon.playerId = owner.getId();
            owner.level().addFreshEntity(dragon);
            return dragon;
        });
    }
}
