package net.nortemex.immersivewind.config;

import net.minecraft.util.Mth;

/**
 * Process-wide rain tint and opacity, shared through static fields; each value starts at 1.0.
 */
public class RainColorConfig {
    private static float rainColorRed = 1.0f;
    private static float rainColorGreen = 1.0f;
    private static float rainColorBlue = 1.0f;
    private static float maxOpacity = 1.0f;

    public static void setRainColor(float red, float green, float blue) {
        rainColorRed = Mth.clamp(red, 0.0f, 1.0f);
        rainColorGreen = Mth.clamp(green, 0.0f, 1.0f);
        rainColorBlue = Mth.clamp(blue, 0.0f, 1.0f);
    }

    /**
     * Only the low 24 bits are read as 0xRRGGBB, so any higher byte is ignored. For example,
     * 0x3366FF gives 0.2, 0.4, 1.0, which already lies in 0 to 1, so no bounding is applied.
     */
    public static void setRainColorHex(int hexColor) {
        rainColorRed = ((hexColor >> 16) & 0xFF) / 255.0f;
        rainColorGreen = ((hexColor >> 8) & 0xFF) / 255.0f;
        rainColorBlue = (hexColor & 0xFF) / 255.0f;
    }

    public static void setMaxOpacity(float opacity) {
        maxOpacity = Mth.clamp(opacity, 0.0f, 1.0f);
    }

    public static float getMaxOpacity() { return maxOpacity; }
    /**
     * A new array is built on each call, so changing it does not alter the stored color.
     */
    public static float[] getRainColor() { return new float[]{rainColorRed, rainColorGreen, rainColorBlue}; }
    public static float getRed() { return rainColorRed; }
    public static float getGreen() { return rainColorGreen; }
    public static float getBlue() { return rainColorBlue; }
    
    /**
     * Returns rain color config with optional resource pack override
     * @param resourcePackEnabled whether resource pack control is enabled
     * @return rain color as [r, g, b] array, using white if resource pack is enabled
     */
    public static float[] getEffectiveRainColor(boolean resourcePackEnabled) {
        if (resourcePackEnabled) {
            return new float[]{1.0f, 1.0f, 1.0f}; // Force white when resource pack is enabled
        }
        return new float[]{rainColorRed, rainColorGreen, rainColorBlue};
    }
    
    /**
     * Returns maximum opacity config with optional resource pack override
     * @param resourcePackEnabled whether resource pack control is enabled
     * @return maximum opacity, using 1.0f if resource pack is enabled
     */
    public static float getEffectiveMaxOpacity(boolean resourcePackEnabled) {
        if (resourcePackEnabled) {
            return 1.0f; // Force full opacity when resource pack is enabled
        }
        return maxOpacity;
    }
}
