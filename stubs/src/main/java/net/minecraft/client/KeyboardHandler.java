// Stand-in for Minecraft: key presses and typed characters, handed to the open screen or posted as events.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.input.KeyEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;

public class KeyboardHandler {
    private final Minecraft minecraft;

    KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void onKey(int key, int action) {
        minecraft.getWindow().setKeyHeld(key, action != InputConstants.RELEASE);
        KeyEvent event = new KeyEvent(key, 0, 0);
        if (minecraft.screen == null) {
            NeoForge.EVENT_BUS.post(new InputEvent.Key(event, action));
        } else if (action == InputConstants.PRESS) {
            minecraft.screen.keyPressed(event);
        } else {
            // Here a key repeat counts as a release, while Minecraft passes a repeat to
            // keyPressed.
            minecraft.screen.keyReleased(event);
        }
    }

    public void onChar(char typed) {
        if (minecraft.screen != null) {
            minecraft.screen.charTyped(typed);
        }
    }
}
