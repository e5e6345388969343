/*
 * A clickable button that runs its callback on click and plays the UI click sound when pressed.
 * Each frame it eases a hover value between 0 and 1 from the frame delta and blends the background
 * and text colours by it. It scales both colours by the widget alpha and draws the label centred
 * inside a 4-pixel inset, scrolling when the label is too wide. A disabled button keeps its base
 * colours whatever the hover state.
 */
package com.cytefen.ds_quickemotes.client.widget;

import com.cytefen.ds_quickemotes.client.anim.WheelAnim;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.ActiveTextCollector;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.ARGB;

/**
 * 简单按钮:深色半透明底 + 浅色字,悬停填充渐变过渡,点击播放按钮音效。
 */
public class SimpleButton extends FadingWidget {
    private final Runnable onPress;
    /** 悬停填充渐变进度。 */
    private float hoverA;

    public SimpleButton(final int x, final int y, final int width, final int height, final Component text,
            final Runnable onPress) {
        super(x, y, width, height, text);
        this.onPress = onPress;
    }

    /** 自适应宽度的简写构造。 */
    public SimpleButton(final Component text, final Runnable onPress) {
        // Width is the label width plus 24, so 12 pixels pad each side; e.g. a 40-pixel label
        // gives a 64 × 16 button at the origin, which the caller then positions.
        this(0, 0, Minecraft.getInstance().font.width(text) + 24, 16, text, onPress);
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
        // 悬停 → 填充渐变,按帧增量缓动
        hoverA = WheelAnim.smooth(hoverA, isHovered() ? 1.0f : 0.0f, WheelAnim.BUTTON_TAU, frameDelta());

        // hoverA keeps easing while the button is inactive, but only an active button uses it; at
        // hoverA 0.5 the fill sits halfway between the two ARGB values.
        final int bg = this.active ? ARGB.srgbLerp(hoverA, 0x98101010, 0xA01A222C) : 0x98101010;
        graphics.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), WheelAnim.mulAlpha(bg, alpha()));

        final int fg = this.active ? ARGB.srgbLerp(hoverA, 0xFFD0D0D0, 0xFFFFFFFF) : 0x808080;
        final Component text = getMessage().copy().withStyle(s -> s.withColor(fg));
        final ActiveTextCollector output = graphics.textRendererForWidget(this,
                GuiGraphicsExtractor.HoveredTextEffects.NONE);
        // 文字在左右留 4 像素的区域内居中,超宽时滚动
        output.acceptScrollingWithDefaultCenter(text, getX() + 4, getX() + getWidth() - 4, getY(),
                getY() + getHeight());
    }

    @Override
    protected void updateWidgetNarration(final NarrationElementOutput narration) {
        this.defaultButtonNarrationText(narration);
    }
}
