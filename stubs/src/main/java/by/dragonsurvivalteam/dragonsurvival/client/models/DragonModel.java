// Stand-in for Dragon Survival: the dragon model; it names the animation file of the dragon's body.
package by.dragonsurvivalteam.dragonsurvival.client.models;

import by.dragonsurvivalteam.dragonsurvival.common.capability.DragonStateProvider;
import by.dragonsurvivalteam.dragonsurvival.common.entity.DragonEntity;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

public class DragonModel {
    public Identifier getAnimationResource(DragonEntity dragon) {
        Player player = dragon.getPlayer();
        var body = player != null && DragonStateProvider.isDragon(player) ? DragonStateProvider.getData(player).body() : null;
        Identifier id = body != null && body.key() != null ? body.key().identifier()
                : Identifier.fromNamespaceAndPath("dragonsurvival", "dragon");
        return Identifier.fromNamespaceAndPath(id.getNamespace(), "animations/" + id.getPath() + ".json");
    }
}
