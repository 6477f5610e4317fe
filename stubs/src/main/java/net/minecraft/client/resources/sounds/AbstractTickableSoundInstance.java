// Stand-in for Minecraft's tickable sound instance: a sound that sets its own volume and position each tick until
// it stops itself.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractTickableSoundInstance implements SoundInstance {
    protected final Identifier location;
    protected final SoundSource source;
    protected final RandomSource random;
    protected float volume = 1.0f;
    protected float pitch = 1.0f;
    protected double x, y, z;
    protected boolean looping;
    protected int delay;
    protected SoundInstance.Attenuation attenuation = SoundInstance.Attenuation.LINEAR;
    protected boolean relative;
    private boolean stopped;

    protected AbstractTickableSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        this.location = sound.location();
        this.source = source;
        this.random = random;
    }

    public abstract void tick();

    @Override public Identifier getIdentifier() { return location; }
    /**
     * This stub returns the field alone, while Minecraft scales it by the resolved sound's sampled
     * volume.
     */
    @Override public float getVolume() { return volume; }
    public boolean isStopped() { return stopped; }
    protected final void stop() { stopped = true; }
}
