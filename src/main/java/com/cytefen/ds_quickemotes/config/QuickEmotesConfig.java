/*
 * Declares the configuration spec for the emote wheel and the combo editor with NeoForge's
 * ModConfigSpec builder. A static initializer opens a "wheel" section, defines the layout and
 * preview values in it and closes it. It then does the same for an "editor" section and builds
 * SPEC last. Each public value field is a handle into SPEC.
 */
package com.cytefen.ds_quickemotes.config;

import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.TranslatableEnum;

/**
 * 配置规范（key 为英文）。
 */
public final class QuickEmotesConfig {

    /** 文字显示模式：径向 或 悬浮框。 */
    public enum LabelStyle implements TranslatableEnum {
        RADIAL,
        FLOATING;

        @Override
        public Component getTranslatedName() {
            // The translation key is built from the constant name, so RADIAL gives
            // "ds_quickemotes.configuration.labelStyle.RADIAL".
            return Component.translatable("ds_quickemotes.configuration.labelStyle." + name());
        }
    }

    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.IntValue MAX_WHEEL_RADIUS;
    public static final ModConfigSpec.DoubleValue WHEEL_SIZE_MULTIPLIER;
    public static final ModConfigSpec.IntValue PAGE_SIZE;
    public static final ModConfigSpec.EnumValue<LabelStyle> LABEL_STYLE;
    public static final ModConfigSpec.BooleanValue PREVIEW_LOCK; // 预览锁定（环）

    public static final ModConfigSpec.BooleanValue EDITOR_PREVIEW_LOCK; // 预览锁定（编辑器）

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        // push opens the "wheel" section, so every value defined before the matching pop is keyed
        // under it, such as wheel.maxRadius.
        b.comment("Wheel layout").translation("ds_quickemotes.configuration.wheel").push("wheel");

        // The default is 100, and the allowed range is 48 to 160 inclusive.
        MAX_WHEEL_RADIUS = b.comment("Maximum wheel radius (GUI pixels)")
                .translation("ds_quickemotes.configuration.wheel.maxRadius")
                .defineInRange("maxRadius", 100, 48, 160);

        WHEEL_SIZE_MULTIPLIER = b.comment("Size multiplier: actual radius = min(usable half-screen space × multiplier, max radius)")
                .translation("ds_quickemotes.configuration.wheel.sizeMultiplier")
                .defineInRange("sizeMultiplier", 1.0D, 0.5D, 1.5D);

        // The range 1 to 9 counts only emotes; the fixed cancel sector comes on top, so a page has
        // at most ten sectors.
        PAGE_SIZE = b.comment("Emotes per page (1~9), excluding the fixed \"Cancel all emotes\" sector")
                .translation("ds_quickemotes.configuration.wheel.pageSize")
                .defineInRange("pageSize", 9, 1, 9);

        LABEL_STYLE = b.comment("Label layout: RADIAL = along sectors; FLOATING = horizontal labels outside the wheel")
                .translation("ds_quickemotes.configuration.wheel.labelStyle")
                .defineEnum("labelStyle", LabelStyle.RADIAL);

        PREVIEW_LOCK = b.comment("Preview lock: keep the last previewed emote after the cursor leaves the sector (hover \"Cancel all emotes\" to reset)")
                .translation("ds_quickemotes.configuration.wheel.previewLock")
                .define("previewLock", false);

        b.pop();

        b.comment("Combo editor").translation("ds_quickemotes.configuration.editor").push("editor");

        // This uses the same leaf name "previewLock" as the wheel value, but it lives in the
        // "editor" section, so the two keys stay distinct.
        EDITOR_PREVIEW_LOCK = b.comment("Editor preview lock: keep the last preview after the mouse leaves an emote/combo")
                .translation("ds_quickemotes.configuration.editor.previewLock")
                .define("previewLock", false);

        b.pop();

        // Build runs only after both sections are popped.
        SPEC = b.build();
    }

    private QuickEmotesConfig() {
    }
}
