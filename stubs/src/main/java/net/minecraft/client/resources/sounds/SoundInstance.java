// Stand-in for Minecraft's sound instance: one playing of a sound event, as the sound manager reads it.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;

public interface SoundInstance {
    Identifier getIdentifier();
    float getVolume();

    /** Whether the sound may start at volume 0; one that may not is skipped. */
    default boolean canStartSilent() { return false; }

    enum Attenuation {
        NONE,
        LINEAR
    }
}
