// Stand-in for Minecraft's sound categories (each has its own volume slider in the game).
package net.minecraft.sounds;

public enum SoundSource {
    WEATHER,
    AMBIENT
}
