// Stand-in for Minecraft's biome: whether it has precipitation, and its temperature, which makes it rain or snow.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

public class Biome {
    private final boolean hasPrecipitation;
    private final float temperature;

    public Biome(boolean hasPrecipitation, float temperature) {
        this.hasPrecipitation = hasPrecipitation;
        this.temperature = temperature;
    }

    public boolean hasPrecipitation() { return hasPrecipitation; }

    /** Grass is bluer in the cold and yellower in the warmth: its colour runs with the temperature. */
    public int getGrassColor(double x, double z) {
        float t = Math.clamp(temperature, 0.0f, 1.0f);
        int cold = 0x80B497, warm = 0x91BD59, color = 0;
        for (int shift = 0; shift <= 16; shift += 8) {
            color |= Math.round((cold >> shift & 255) * (1 - t) + (warm >> shift & 255) * t) << shift;
        }
        return color;
    }
    public boolean coldEnoughToSnow(BlockPos pos, int seaLevel) { return temperature < 0.15f; }

    public Precipitation getPrecipitationAt(BlockPos pos, int seaLevel) {
        if (!hasPrecipitation) return Precipitation.NONE;
        return coldEnoughToSnow(pos, seaLevel) ? Precipitation.SNOW : Precipitation.RAIN;
    }

    public enum Precipitation { NONE, RAIN, SNOW }
}
