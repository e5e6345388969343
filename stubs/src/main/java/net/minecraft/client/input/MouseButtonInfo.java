// Stand-in for Minecraft: which mouse button, with its modifier bits.
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) {
}
