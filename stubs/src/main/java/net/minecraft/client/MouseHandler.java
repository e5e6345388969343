// Stand-in for Minecraft: the pointer and the mouse buttons, handed to the open screen or posted as events.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;

public class MouseHandler {
    private final Minecraft minecraft;

    MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Pointer x in window pixels. */
    public double xpos() {
        return minecraft.getWindow().cursorX();
    }

    public double ypos() {
        return minecraft.getWindow().cursorY();
    }

    public double guiX() {
        Window window = minecraft.getWindow();
        return xpos() * window.getGuiScaledWidth() / window.getScreenWidth();
    }

    public double guiY() {
        Window window = minecraft.getWindow();
        return ypos() * window.getGuiScaledHeight() / window.getScreenHeight();
    }

    /** Moves the pointer to GUI coordinates. */
    public void moveTo(double guiX, double guiY) {
        Window window = minecraft.getWindow();
        window.setCursor(guiX * window.getScreenWidth() / window.getGuiScaledWidth(),
                guiY * window.getScreenHeight() / window.getGuiScaledHeight());
    }

    /** A press or release of a button at the pointer. */
    public void onButton(int button, int action) {
        if (minecraft.screen == null) {
            NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, action));
            return;
        }
        MouseButtonEvent event = eventAt(button);
        if (action == InputConstants.PRESS) {
            minecraft.screen.mouseClicked(event, false);
        } else {
            minecraft.screen.mouseReleased(event);
        }
    }

    /** Moves the pointer by dx, dy GUI pixels with the button held. */
    public void onDrag(int button, double dx, double dy) {
        moveTo(guiX() + dx, guiY() + dy);
        if (minecraft.screen != null) {
            minecraft.screen.mouseDragged(eventAt(button), dx, dy);
        }
    }

    public void onScroll(double dy) {
        if (minecraft.screen != null) {
            minecraft.screen.mouseScrolled(guiX(), guiY(), 0.0, dy);
        }
    }

    private MouseButtonEvent eventAt(int button) {
        return new MouseButtonEvent(guiX(), guiY(), new MouseButtonInfo(button, 0));
    }
}
