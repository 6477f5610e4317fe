/*
 * Follows one leaf block position for a player and, on each method_16896 call, recomputes
 * targetVolume from the player's distance to the block centre and from WindManager's wind
 * strength, then eases field_5442 toward it. The position's hash staggers the first effective call
 * by up to 59 calls and offsets field_5441, so instances at different positions differ.
 * method_24876 is called when the player check fails, wind is disabled in ModConfig, or the world
 * is null.
 */
package net.nortemex.immersivewind.sounds;

import net.minecraft.class_1101;
import net.minecraft.class_1113;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3481;
import net.minecraft.class_5819;
import net.nortemex.immersivewind.config.ModConfig;
import net.nortemex.immersivewind.wind.WindManager;

public class PlayerLeafSoundInstance extends class_1101 {
    private final class_1657 player;
    private class_2338 leafPos;

    private float targetVolume;
    private static final float MAX_AUDIBLE_DISTANCE = 15.0f;
    private static final float INTERP_SPEED = 0.15f;

    private static final float MIN_WIND_FOR_SOUND = 3.0f;
    private static final float MAX_WIND_STRENGTH = 30.0f;

    private int startDelay;
    private boolean started = false;

    public PlayerLeafSoundInstance(class_1657 player, class_3414 soundEvent, class_2338 leafPos) {
        super(soundEvent, class_3419.field_15256, class_5819.method_43047());
        this.player = player;
        this.leafPos = leafPos;

        this.field_5446 = true;
        this.field_5451 = 0;
        this.field_5442 = 0.0f;
        this.targetVolume = 0.0f;

        this.field_5440 = class_1113.class_1114.field_5476;
        this.field_18936 = false;

        // Coordinates are the block centre, the same point method_16896 measures distance to.
        this.field_5439 = leafPos.method_10263() + 0.5;
        this.field_5450 = leafPos.method_10264() + 0.5;
        this.field_5449 = leafPos.method_10260() + 0.5;

        // Derive a per-position start delay and pitch so sounds don't play in unison
        int hash = leafPos.hashCode();
        // Java's % keeps the sign, so the absolute value is needed; a hash of -125 gives -5, then
        // 5, and the delay always lands in 0 to 59.
        this.startDelay = Math.abs(hash % 60);

        // The float remainder also keeps the sign, so this term lies between -0.4 and 0.4: a hash
        // of 3000 gives 50, 0.5, 0.2 and 1.0 overall, while -3000 gives 0.6.
        this.field_5441 = 0.8f + hash / 60.0f % 100.0f / 100.0f * 0.4f;
    }

    public class_2338 getLeafPos() {
        return this.leafPos;
    }

    @Override
    public void method_16896() {
        if (this.player.method_31481() || !ModConfig.getEnableWind()) {
            method_24876();
            return;
        }

        if (!this.started) {
            // With startDelay 5, the first five calls only count down and pin field_5442 at 0; the
            // sixth sets started and goes on.
            if (this.startDelay > 0) {
                this.startDelay--;
                this.field_5442 = 0.0f;
                return;
            }
            this.started = true;
        }

        class_1937 world = this.player.method_73183();
        if (world == null) {
            method_24876();
            return;
        }

        class_2680 state = world.method_8320(this.leafPos);
        // When the block is no longer leaves, the target drops to zero so field_5442 fades out
        // through the easing below instead of jumping.
        if (!state.method_26164(class_3481.field_15503)) {
            this.targetVolume = 0.0f;
        } else {
            double distance = this.player.method_73189().method_1022(
                    new class_243(this.leafPos.method_10263() + 0.5, this.leafPos.method_10264() + 0.5, this.leafPos.method_10260() + 0.5)
            );

            float distanceVolume;
            // Linear falloff: a distance of 6 gives 1 - 6/15 = 0.6, and anything past 15 blocks
            // gives 0.
            if (distance > MAX_AUDIBLE_DISTANCE) {
                distanceVolume = 0.0f;
            } else {
                float normalizedDistance = (float) distance / MAX_AUDIBLE_DISTANCE;
                distanceVolume = Math.max(0.0f, 1.0f - normalizedDistance);
            }

            float windStrength = WindManager.getWindStrength();
            float windMultiplier = calculateWindMultiplier(windStrength);
            // Example: distance 6 and wind 16.5 give 0.6 times 0.5^0.7 (about 0.616), a target of
            // roughly 0.37.
            this.targetVolume = distanceVolume * windMultiplier;
        }

        // Each call closes 15% of the remaining gap, so going from 0 toward 0.6 gives 0.09, then
        // about 0.17; once within 0.01 it snaps to the target so the easing stops.
        if (Math.abs(this.field_5442 - this.targetVolume) > 0.01f) {
            this.field_5442 += (this.targetVolume - this.field_5442) * INTERP_SPEED;
        } else {
            this.field_5442 = this.targetVolume;
        }
    }

    /**
     * Below 3 the result is 0; strengths from 3 to 30 map onto 0 to 1 and are clamped, so 30 or
     * above gives 1. The 0.7 exponent lifts the low end above linear, so a normalized 0.5 becomes
     * about 0.616.
     */
    private float calculateWindMultiplier(float windStrength) {
        if (windStrength < MIN_WIND_FOR_SOUND) {
            return 0.0f;
        }

        float normalized = (windStrength - MIN_WIND_FOR_SOUND) / (MAX_WIND_STRENGTH - MIN_WIND_FOR_SOUND);
        normalized = Math.min(1.0f, Math.max(0.0f, normalized));

        return (float) Math.pow(normalized, 0.7);
    }

    @Override
    public boolean method_4785() {
        return true;
    }
}
