// Stand-in for Minecraft's input constants and helpers.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int RELEASE = 0;
    public static final int PRESS = 1;
    public static final int CURSOR_NORMAL = 0x34001;

    private InputConstants() {}

    public enum Type {
        KEYSYM,
        SCANCODE,
        MOUSE
    }

    /** A key or mouse button that a key mapping is bound to. */
    public static final class Key {
        private final Type type;
        private final int value;

        public Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }
    }

    public static boolean isKeyDown(Window window, int key) {
        return window.isKeyHeld(key);
    }

    /** Frees (or grabs) the pointer and puts it at x, y in window pixels. */
    public static void grabOrReleaseMouse(Window window, int mode, double x, double y) {
        window.setCursor(x, y);
    }
}
