// Stand-in for Minecraft's sound events: the vanilla ones the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent WEATHER_RAIN = new SoundEvent(Identifier.withDefaultNamespace("weather.rain"));
    public static final SoundEvent WEATHER_RAIN_ABOVE = new SoundEvent(Identifier.withDefaultNamespace("weather.rain.above"));
}
