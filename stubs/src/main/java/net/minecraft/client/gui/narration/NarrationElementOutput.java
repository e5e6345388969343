// Stand-in for Minecraft: where a widget writes its narration; nothing narrates here.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
