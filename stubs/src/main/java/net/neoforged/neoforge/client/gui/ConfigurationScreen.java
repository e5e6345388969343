// Stand-in for NeoForge: a plain config screen that lists each value of the mod's configs by its translated name.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.TranslatableEnum;

public class ConfigurationScreen extends Screen {
    private final ModContainer container;
    private final Screen parent;

    public ConfigurationScreen(ModContainer container, Screen parent) {
        super(Component.literal(container.getModId()));
        this.container = container;
        this.parent = parent;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Values are only drawn as text in this stub; NeoForge's screen lists them as widgets that
        // edit and save them.
        graphics.centeredText(font, title, width / 2, 8, 0xFFFFFFFF);
        int y = 24;
        for (ModConfigSpec spec : container.getConfigs().values()) {
            for (ModConfigSpec.ConfigValue<?> value : spec.values()) {
                Object current = value.get();
                String shown = current instanceof TranslatableEnum named ? named.getTranslatedName().getString() : String.valueOf(current);
                graphics.text(font, Component.translatable(value.translationKey()).getString() + ": " + shown, 20, y, 0xFFFFFFFF, false);
                y += 12;
            }
        }
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }
}
