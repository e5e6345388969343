// Stand-in for Minecraft: a kind of entity.
package net.minecraft.world.entity;

public record EntityType<T extends Entity>(String id) {
}
