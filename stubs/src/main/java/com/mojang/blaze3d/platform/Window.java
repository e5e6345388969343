// Stand-in for Minecraft's window: its size, GUI scale, pointer and the keys and buttons held.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public class Window {
    private int width;
    private int height;
    private final int guiScale;
    private final Set<Integer> heldKeys = new HashSet<>();
    private double cursorX;
    private double cursorY;

    public Window(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getScreenWidth() {
        return width;
    }

    public int getScreenHeight() {
        return height;
    }

    public int getGuiScaledWidth() {
        return width / guiScale;
    }

    public int getGuiScaledHeight() {
        return height / guiScale;
    }

    public long handle() {
        // Always 1 in this stub, unlike Minecraft, where it is the native GLFW window handle.
        return 1L;
    }

    public boolean isKeyHeld(int key) {
        return heldKeys.contains(key);
    }

    public void setKeyHeld(int key, boolean held) {
        if (held) {
            heldKeys.add(key);
        } else {
            heldKeys.remove(key);
        }
    }

    public double cursorX() {
        return cursorX;
    }

    public double cursorY() {
        return cursorY;
    }

    /** Moves the pointer, in window pixels. */
    public void setCursor(double x, double y) {
        cursorX = x;
        cursorY = y;
    }
}
