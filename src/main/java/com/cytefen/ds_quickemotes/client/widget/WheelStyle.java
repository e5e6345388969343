/*
 * Holds static drawing helpers only and is never instantiated.
 */
package com.cytefen.ds_quickemotes.client.widget;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * 轮盘与编辑器共用的面板绘制。
 */
public final class WheelStyle {
    private WheelStyle() {
    }

    /** 填充面板,并沿内缘描 1 像素边框(边框色)。 */
    public static void panel(final GuiGraphicsExtractor graphics, final int left, final int top, final int right,
            final int bottom, final int fillColor, final int borderColor) {
        graphics.fill(left, top, right, bottom, fillColor);
        // Top and bottom rows span the full width while the sides stop a pixel short of each end,
        // so no pixel is drawn twice; for 0,0,10,5 the sides cover y 1 to 3.
        graphics.fill(left, top, right, top + 1, borderColor);
        graphics.fill(left, bottom - 1, right, bottom, borderColor);
        graphics.fill(left, top + 1, left + 1, bottom - 1, borderColor);
        graphics.fill(right - 1, top + 1, right, bottom - 1, borderColor);
    }
}
