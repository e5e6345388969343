// Stand-in for Minecraft: ARGB colour helpers.
package net.minecraft.util;

public final class ARGB {
    private ARGB() {}

    /** Blends two ARGB colours at t in linear light: the colour channels go through the sRGB curve, alpha blends directly. */
    public static int srgbLerp(float t, int from, int to) {
        int alpha = Math.round((from >>> 24) + t * ((to >>> 24) - (from >>> 24)));
        int result = alpha << 24;
        for (int shift = 16; shift >= 0; shift -= 8) {
            double a = toLinear((from >> shift & 0xFF) / 255.0);
            double b = toLinear((to >> shift & 0xFF) / 255.0);
            int channel = (int) Math.round(toSrgb(a + t * (b - a)) * 255.0);
            result |= Math.min(255, Math.max(0, channel)) << shift;
        }
        return result;
    }

    private static double toLinear(double c) {
        return c <= 0.04045 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
    }

    private static double toSrgb(double c) {
        return c <= 0.0031308 ? c * 12.92 : 1.055 * Math.pow(c, 1 / 2.4) - 0.055;
    }
}
