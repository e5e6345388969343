/*
 * A checkbox-style switch: a click flips the stored state and passes the new value to the
 * callback, and a press plays the UI click sound. Rendering eases two values, hover and on, from
 * one frame delta. The on value darkens the background and fades in a warm 2-pixel left strip, and
 * together with hover it brightens the label. Height is fixed at 18.
 */
package com.cytefen.ds_quickemotes.client.widget;

import com.cytefen.ds_quickemotes.client.anim.WheelAnim;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.ARGB;

/**
 * 简单复选:填充缓动式开关(态变色渐变过渡,点击播放按钮音效)。
 *
 * <p>用 {@link GuiGraphicsExtractor#fill} 自绘;开启态填充加深 + 左侧暖色强调条。
 */
public class SimpleToggle extends FadingWidget {
    private boolean checked;
    private final Consumer<Boolean> onToggle;
    /** 悬停/开启填充渐变进度。 */
    private float hoverA;
    /**
     * Eased progress of the checked state, from 0 (off) to 1 (on); it starts at 0, so a toggle
     * that begins checked animates in.
     */
    private float onA;

    /** 自适应宽度的标签开关(标签宽 + 18)。 */
    public SimpleToggle(final int x, final int y, final Component text, final boolean initial,
            final Consumer<Boolean> onToggle) {
        // Width is the label width plus 18, which leaves 8 pixels before the label and 10 after
        // it.
        this(x, y, Minecraft.getInstance().font.width(text) + 18, text, initial, onToggle);
    }

    public SimpleToggle(final int x, final int y, final int width, final Component text, final boolean initial,
            final Consumer<Boolean> onToggle) {
        super(x, y, width, 18, text);
        this.checked = initial;
        this.onToggle = onToggle;
    }

    @Override
    public void onClick(final MouseButtonEvent event, final boolean doubleClick) {
        checked = !checked;
        onToggle.accept(checked);
    }

    @Override
    public void playDownSound(final SoundManager handler) {
        handler.play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }

    @Override
    protected void renderFading(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY,
            final float partialTick) {
        // The delta is read once and shared, because a second frameDelta call in the same frame
        // would return about 0 and freeze the second animation.
        final float dt = frameDelta();
        hoverA = WheelAnim.smooth(hoverA, isHovered() ? 1.0f : 0.0f, WheelAnim.BUTTON_TAU, dt);
        onA = WheelAnim.smooth(onA, checked ? 1.0f : 0.0f, WheelAnim.BUTTON_TAU, dt);

        final int bg = ARGB.srgbLerp(onA, 0x80101010, 0xB00A0A0A);
        graphics.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), WheelAnim.mulAlpha(bg, alpha()));
        if (onA > 0.004f) {
            graphics.fill(getX(), getY(), getX() + 2, getY() + getHeight(),
                    WheelAnim.mulAlpha(0xFFFFD84D, alpha() * onA));
        }
        // Whichever of hover or on is further along sets the brightness, so a checked toggle stays
        // bright after the mouse leaves.
        final int fg = ARGB.srgbLerp(Math.max(hoverA, onA), 0xFFD0D0D0, 0xFFFFFFFF);
        graphics.text(Minecraft.getInstance().font, getMessage(), getX() + 8, getY() + (getHeight() - 8) / 2,
                WheelAnim.mulAlpha(fg, alpha()), true);
    }

    @Override
    protected void updateWidgetNarration(final NarrationElementOutput narration) {
        this.defaultButtonNarrationText(narration);
    }
}
