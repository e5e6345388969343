/*
 * Base for widgets that fade as a whole: alpha is clamped to 0–1, drawing is skipped while it is
 * near zero, and subclasses draw in renderFading, calling frameDelta to time their own easing.
 */
package com.cytefen.ds_quickemotes.client.widget;

import com.cytefen.ds_quickemotes.client.anim.WheelAnim;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;

/**
 * 按 alpha 淡入淡出的 Widget 基类。
 *
 * <p>alpha 被限制在 0–1;alpha&lt;极微则跳过绘制。帧增量截断在 0–100 毫秒,避免时钟跳变造成巨步。
 */
public abstract class FadingWidget extends AbstractWidget {
    /**
     * Clock reading from the last frameDelta call; 0 means no frame has been measured yet.
     */
    private long lastFrameMs;

    protected FadingWidget(final int x, final int y, final int width, final int height, final Component message) {
        super(x, y, width, height, message);
    }

    @Override
    public void setAlpha(final float opacity) {
        super.setAlpha(Mth.clamp(opacity, 0f, 1f));
    }

    protected final float alpha() {
        return getAlpha();
    }

    /** 上一帧到本帧的毫秒增量(首帧为 0,截断在 0–100)。 */
    protected final float frameDelta() {
        // Call this once per frame: a second call in the same frame sees lastFrameMs just updated
        // and returns about 0, and a clock that runs backwards also yields 0.
        final long now = Util.getMillis();
        final float d = lastFrameMs == 0L ? 0.0F : Mth.clamp(now - lastFrameMs, 0.0F, WheelAnim.MAX_FRAME_MS);
        lastFrameMs = now;
        return d;
    }

    @Override
    protected void extractWidgetRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY,
            final float partialTick) {
        if (alpha() <= 0.004f) {
            return;
        }
        renderFading(graphics, mouseX, mouseY, partialTick);
    }

    /** 子类绘制;仅在 alpha 超过淡出门槛时调用。 */
    protected abstract void renderFading(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick);
}
