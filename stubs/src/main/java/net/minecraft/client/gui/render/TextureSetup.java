// Stand-in for Minecraft: the textures a GUI element samples.
package net.minecraft.client.gui.render;

public final class TextureSetup {
    private static final TextureSetup NONE = new TextureSetup();

    private TextureSetup() {}

    public static TextureSetup noTexture() {
        return NONE;
    }
}
