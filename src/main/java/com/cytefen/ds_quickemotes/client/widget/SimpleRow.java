/*
 * A wide list row that runs its callback on click and can be marked selected. It can also carry a
 * right-edge hover marker and hover tooltip lines; the lines are only stored here and handed out
 * through getHoverHint. Each frame it eases a hover value and picks a background, which is fixed
 * for selected rows, and draws a 2-pixel accent strip when selected. It then truncates the label
 * to fit and picks the text colour from the override first, then the disabled colour, then hover
 * and selection. Every colour is scaled by the widget alpha.
 */
package com.cytefen.ds_quickemotes.client.widget;

import com.cytefen.ds_quickemotes.client.anim.WheelAnim;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.ARGB;

/**
 * 宽平行列表项:深色半透明底 + 选中时左侧蓝色强调条 + 浅色字(选中占底),悬停填充渐变过渡。
 */
public class SimpleRow extends FadingWidget {
    private final Runnable onPress;
    private boolean selected;
    /** 悬停填充渐变进度。 */
    private float hoverA;
    /** 文字色覆盖:非 0 优先作为文字色。 */
    private int textColorOverride;
    /** 悬停时显示在右端的标记(nullable)。 */
    private String hoverArrow;
    /** 悬停浮层正文(逐行,nullable)。 */
    private List<Component> hoverHint;

    public SimpleRow(final int x, final int y, final int width, final int height, final Component text,
            final Runnable onPress) {
        super(x, y, width, height, text);
        this.onPress = onPress;
    }

    public void setSelected(final boolean selected) {
        this.selected = selected;
    }

    /** 文字色覆盖(0=按禁用/选中的默认配色)。 */
    public void setTextColorOverride(final int argb) {
        this.textColorOverride = argb;
    }

    /** 悬停时显示在右端的标记(null=不显示)。 */
    public void setHoverArrow(final String arrow) {
        this.hoverArrow = arrow;
    }

    /** 单行悬停浮层正文(null=清除)。 */
    public void setHoverHint(final Component hint) {
        // Stored as an immutable one-element list, the same form that setHoverLines produces.
        this.hoverHint = hint == null ? null : List.of(hint);
    }

    /** 多行悬停浮层正文(空/null=清除)。 */
    public void setHoverLines(final List<Component> hint) {
        // List.copyOf takes a snapshot and rejects null elements, so later edits to the caller's
        // list do not reach the row.
        this.hoverHint = hint == null || hint.isEmpty() ? null : List.copyOf(hint);
    }

    /** 悬停浮层正文(nullable)。 */
    public List<Component> getHoverHint() {
        return this.hoverHint;
    }

    @Override
    public void onClick(final MouseButtonEvent event, final boolean doubleClick) {
        onPress.run();
    }

    @Override
    public void playDownSound(final SoundManager handler) {
        handler.play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }

    @Override
    protected void renderFading(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY,
            final float partialTick) {
        // 选中 → 常亮填充;悬停 → 填充渐变,按帧增量缓动
        hoverA = WheelAnim.smooth(hoverA, this.active && isHovered() ? 1.0f : 0.0f, WheelAnim.BUTTON_TAU, frameDelta());

        final int bg = selected ? 0xA01A222C : ARGB.srgbLerp(hoverA, 0x98101010, 0xA01A222C);
        graphics.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), WheelAnim.mulAlpha(bg, alpha()));

        if (selected) {
            graphics.fill(getX(), getY(), getX() + 2, getY() + getHeight(), WheelAnim.mulAlpha(0xFF00B2FF, alpha()));
        }

        final Font font = Minecraft.getInstance().font;
        String text = getMessage().getString();
        // Truncation starts once the label is wider than the row width minus 12, then cuts it to
        // the width minus 16 and appends an ellipsis; e.g. in a 100-pixel row a 95-pixel label
        // exceeds 88 and is cut to at most 84 pixels plus the ellipsis.
        if (font.width(text) > getWidth() - 12) {
            text = font.plainSubstrByWidth(text, getWidth() - 16) + "\u2026";
        }
        final int textColor;
        if (textColorOverride != 0) {
            textColor = textColorOverride;
        } else if (!this.active) {
            textColor = 0xFF70757C;
        } else {
            // Selection forces full brightness; otherwise hover sets how far the grey moves toward
            // white.
            textColor = ARGB.srgbLerp(Math.max(hoverA, selected ? 1.0f : 0.0f), 0xFFD0D0D0, 0xFFFFFFFF);
        }
        graphics.text(font, text, getX() + 8, getY() + (getHeight() - 8) / 2,
                WheelAnim.mulAlpha(textColor, alpha()), false);
        // The marker fades in with hoverA and is skipped below 0.05, where it would be nearly
        // invisible.
        if (this.active && hoverArrow != null && hoverA > 0.05f) {
            graphics.text(font, hoverArrow, getX() + getWidth() - 14, getY() + (getHeight() - 8) / 2,
                    WheelAnim.mulAlpha(0xFFFFFFFF, alpha() * hoverA), false);
        }
    }

    @Override
    protected void updateWidgetNarration(final NarrationElementOutput narration) {
        this.defaultButtonNarrationText(narration);
    }
}
