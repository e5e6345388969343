// Stand-in for Minecraft: draws a widget's text.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class ActiveTextCollector {
    private final GuiGraphicsExtractor graphics;

    ActiveTextCollector(GuiGraphicsExtractor graphics) {
        this.graphics = graphics;
    }

    /** The text centred in the box (a text wider than the box would scroll in the game). */
    public void acceptScrollingWithDefaultCenter(Component text, int left, int right, int top, int bottom) {
        Font font = Minecraft.getInstance().font;
        graphics.centeredText(font, text, (left + right) / 2, (top + bottom - font.lineHeight) / 2 + 1, 0xFFFFFFFF);
    }
}
