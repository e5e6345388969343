// Stand-in for Minecraft: finds the renderer registered for an entity's type.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    private static final Map<EntityType<?>, EntityRenderer<?, ?>> RENDERERS = new HashMap<>();
    private static final EntityRenderer<Entity, EntityRenderState> PLAIN = new EntityRenderer<>() {
        @Override
        public EntityRenderState createRenderState(Entity entity, float partialTick) {
            return new EntityRenderState();
        }
    };

    /**
     * Minecraft fills its renderer map when resources reload and has no static register method
     * like this one.
     */
    public static void register(EntityType<?> type, EntityRenderer<?, ?> renderer) {
        RENDERERS.put(type, renderer);
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        return (EntityRenderer<? super T, ?>) RENDERERS.getOrDefault(entity.getType(), PLAIN);
    }
}
