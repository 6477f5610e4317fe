package net.nortemex.immersivewind.sounds;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.nortemex.immersivewind.config.ModConfig;
import net.nortemex.immersivewind.wind.WindManager;

/**
 * Client-side sound instance for ambient wind sounds.
 * Can be used for wind bands, leaf sounds, or any ambient effects.
 * Automatically stops when the player is gone or it's no longer needed.
 */
@Environment(EnvType.CLIENT)
public class AmbientSoundInstance extends AbstractTickableSoundInstance {
    private static final float MIN_VOLUME = 0.0f;
    private static final float MAX_VOLUME = 1.0f;

    // Interpolation speed for leaf sounds (fraction of the remaining gap closed per tick)
    private static final float LEAF_INTERP_SPEED = 0.15f;

    /**
     * Leaf sounds are silent below a wind strength of 3 and reach full loudness at 30.
     */
    private static final float MIN_LEAF_WIND = 3.0f;
    private static final float MAX_LEAF_WIND = 30.0f;

    private final Player player;
    private final SoundType soundType;
    private final int bandIndex;
    private final BlockPos blockPos;

    private float targetVolume;
    public enum SoundType {
        WIND_BAND,
        LEAF
    }

    /**
     * For leaf sounds, initialVolume has no effect because setupLeafSound sets both volumes to 0.
     */
    private AmbientSoundInstance(Player player,SoundEvent sound,SoundType type,int bandIndex,BlockPos blockPos,float initialVolume) {
        super(sound, SoundSource.AMBIENT, RandomSource.create());
        this.player = player;
        this.soundType = type;
        this.bandIndex = bandIndex;
        this.blockPos = blockPos;
        this.targetVolume = clamp(initialVolume);
        this.looping = true;
        this.delay = 0;

        // Wind bands are created with a null blockPos, so only the LEAF type may run
        // setupLeafSound.
        if (type == SoundType.WIND_BAND) {
            setupWindBand();
        } else {
            setupLeafSound();
        }
    }

    /**
     * Creates a wind band sound instance.
     * @param player The player to follow
     * @param bandIndex The band index
     * @param variantA true for variant A, false for variant B
     * @param initialVolume The initial volume
     * @return AmbientSoundInstance configured for wind bands
     */
    public static AmbientSoundInstance createWindBand(Player player, int bandIndex,boolean variantA, float initialVolume) {
        SoundEvent sound = SoundRegistry.getBandSound(bandIndex, variantA);
        return new AmbientSoundInstance(player,sound,SoundType.WIND_BAND,bandIndex,null,initialVolume);
    }

    /**
     * Creates a leaf sound instance.
     * @param player The player who created this sound
     * @param leafPos The position of the leaf block
     * @return AmbientSoundInstance configured for leaf sounds
     */
    public static AmbientSoundInstance createLeafSound(Player player, BlockPos leafPos) {
        return new AmbientSoundInstance(
                player,
                SoundRegistry.LEAF_SOUND,
                SoundType.LEAF,
                -1, // no band for leaf sounds
                leafPos,
                0.0f // start at 0, our tick will control volume
        );
    }

    private void setupWindBand() {
        float configVolume = ModConfig.getBandVolume(bandIndex);
        // The final volume is the target, clamped to 0..1, times the per-band config volume.
        this.volume = this.targetVolume * configVolume;
        this.attenuation = SoundInstance.Attenuation.NONE;  // Ambient sounds don't attenuate
        this.relative = false;  // Placed at the player each tick, so it plays where the listener is
        updatePosition();
    }

    private void setupLeafSound() {
        this.volume = 0.0f;
        this.targetVolume = 0.0f;
        this.attenuation = SoundInstance.Attenuation.LINEAR;
        this.relative = false;

        // Position at the leaf block
        this.x = blockPos.getX() + 0.5;
        this.y = blockPos.getY() + 0.5;
        this.z = blockPos.getZ() + 0.5;

        /* vary pitch per block between 0.8 and 1.2 */
        int hash = blockPos.hashCode();
        // The mask makes the hash non-negative, and the remainder gives 0..100. For example, a
        // hash of 3000 gives 50, which yields pitch 1.0, and a hash of 6000 gives 0, which yields
        // pitch 0.8.
        this.pitch = 0.8f + ((hash & 0x7FFFFFFF) / 60f % 100f / 100f) * 0.4f;
    }

    @Override
    public void tick() {
        // The sound stops on the first tick after the player is removed.
        if (player == null || player.isRemoved()) {
            stop();
            return;
        }

        if (soundType == SoundType.WIND_BAND) {
            tickWindBand();
        } else {
            tickLeafSound();
        }
    }

    private void tickWindBand() {
        updatePosition();
        float configVolume = ModConfig.getBandVolume(bandIndex);
        // The volume is floored at 0 whatever the config volume is.
        this.volume = Math.max(MIN_VOLUME, this.targetVolume * configVolume);
    }

    private void tickLeafSound() {
        if (!ModConfig.getEnableWind()) {
            stop();
            return;
        }
        Level world = player.level();
        BlockState state = world.getBlockState(blockPos);

        /* fade out if not leaves anymore */
        if (!state.is(BlockTags.LEAVES)) {
            targetVolume = 0.0f;
            // Let it fade out naturally
        } else {
            float windStrength = WindManager.getWindStrength();
            float windMultiplier = calculateLeafWindMultiplier(windStrength);
            // The target is recomputed every tick, so setTargetVolume has no lasting effect on
            // leaf sounds.
            targetVolume = windMultiplier * ModConfig.getLeafVolume();
        }

        // Each tick closes 15% of the gap: from 0 toward 1 it goes 0.15, then 0.2775. Within 0.01
        // of the target it snaps to the target.
        if (Math.abs(this.volume - targetVolume) > 0.01f) {
            this.volume += (targetVolume - this.volume) * LEAF_INTERP_SPEED;
        } else {
            this.volume = this.targetVolume;
        }

        // A new leaf sound in wind below 3 has both values at 0, so it stops on its first tick.
        if (this.volume < 0.01f && this.targetVolume < 0.01f) {
            stop();
        }
    }

    private float calculateLeafWindMultiplier(float windStrength) {
        if (windStrength < MIN_LEAF_WIND) {
            return 0.0f; // No sound when wind is too calm
        }

        /* map wind strength from the 3-30 range to 0-1 */
        float normalized = (windStrength - MIN_LEAF_WIND) / (MAX_LEAF_WIND - MIN_LEAF_WIND);
        normalized = clamp(normalized);

        return (float) Math.pow(normalized, 0.7);  // Easing out.
    }

    private void updatePosition() {
        this.x = player.getX();
        this.y = player.getY();
        this.z = player.getZ();
    }

    /**
     * Values are clamped to 0..1. Wind bands scale this by the config volume on each tick.
     */
    public void setTargetVolume(float volume) {
        this.targetVolume = clamp(volume);
    }

    public BlockPos getBlockPos() {
        return blockPos;
    }

    @Override
    public boolean canStartSilent() {
        return true;  // Allow the sound to "start" even at 0 volume
    }

    private static float clamp(float value) {
        return Math.clamp(value, MIN_VOLUME, MAX_VOLUME);
    }
}
