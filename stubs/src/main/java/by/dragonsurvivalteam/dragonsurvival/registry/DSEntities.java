// Stand-in for Dragon Survival: its entity types; the dragon's renderer is registered with its type.
package by.dragonsurvivalteam.dragonsurvival.registry;

import by.dragonsurvivalteam.dragonsurvival.client.render.entity.dragon.DragonRenderer;
import by.dragonsurvivalteam.dragonsurvival.common.entity.DragonEntity;

import java.util.function.Supplier;

import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.EntityType;

public final class DSEntities {
    private static final EntityType<DragonEntity> DRAGON_TYPE = new EntityType<>("dragonsurvival:dragon");
    public static final Supplier<EntityType<DragonEntity>> DRAGON = () -> DRAGON_TYPE;

    static {
        EntityRenderDispatcher.register(DRAGON_TYPE, new DragonRenderer());
    }

    private DSEntities() {}
}
