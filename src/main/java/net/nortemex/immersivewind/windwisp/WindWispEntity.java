/*
 * Drives a short-lived wind wisp mob that flies along a heading set by the wind direction while
 * weaving sideways and up and down in sine waves. Its lifespan and speed are tracked data values,
 * registered with defaults of 300 and 0.1 in method_5693 and saved to and loaded from NBT. Each
 * update counts the lifespan down and removes the wisp once it reaches zero. When field_9236 is
 * false the wisp steers and moves; when it is true the wisp emits a trail particle that joins the
 * previous position and rotation to the current ones.
 */
package net.nortemex.immersivewind.windwisp;

import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1306;
import net.minecraft.class_1308;
import net.minecraft.class_1313;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3532;
import net.nortemex.immersivewind.particle.ParticleRegistry;
import net.nortemex.immersivewind.particle.TrailParticleEffect;
import net.nortemex.immersivewind.wind.WindMainManager;

public class WindWispEntity extends class_1308 {
    private static final class_2940<Integer> LIFESPAN =
            class_2945.method_12791(WindWispEntity.class, class_2943.field_13327);
    private static final class_2940<Float> SPEED =
            class_2945.method_12791(WindWispEntity.class, class_2943.field_13320);

    private class_243 previousPosition;
    private class_243 previousRotation;
    private int particleIndex;
    private final float baseYaw;
    private float timeSinceSpawn;
    private float waveAmplitude;
    private final float waveFrequency;

    public WindWispEntity(class_1299<? extends WindWispEntity> entityType, class_1937 world) {
        super(entityType, world);
        this.method_6033(1.0f);
        this.field_5960 = true;
        this.particleIndex = 0;
        this.previousPosition = method_19538();
        this.previousRotation = new class_243(0, this.method_36454(), this.method_36455());
        // The heading is fixed once, at construction, so later wind changes do not turn an
        // existing wisp; for example, a wind direction of 100 gives (100 + 270) % 360 = 10.
        this.baseYaw = (WindMainManager.getWindDirection() + 270) % 360;
        this.timeSinceSpawn = 0;
        // Each wisp gets its own side-to-side swing of 15 plus up to 7 degrees and its own wave
        // rate, so wisps spawned together do not move in step.
        this.waveAmplitude = 15 + field_5974.method_43057() * 7;
        this.waveFrequency = 0.05f + field_5974.method_43057() * 0.04f;
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(LIFESPAN, 300);
        builder.method_56912(SPEED, 0.1f);
    }

    public void setLifespan(int ticks) {
        this.field_6011.method_12778(LIFESPAN, ticks);
    }

    public void setSpeed(float speed) {
        this.field_6011.method_12778(SPEED, speed);
    }

    @Override
    public void method_5773() {
        super.method_5773();

        // This runs once, on the update where field_6012 is 1. It replaces the 0.1 speed set by
        // the spawn manager: a wind strength of 0 gives 0.05, and 35 gives 0.05 + 0.15 = 0.2.
        if (this.field_6012 == 1) {
            this.method_5648(true);
            // Scale speed based on wind strength
            float windStrength = WindMainManager.getWindStrength();
            // Base speed (0.05) plus an extra amount scaled by wind strength
            float dynamicSpeed = 0.05f + (windStrength / 35.0f) * 0.15f;
            this.setSpeed(dynamicSpeed);
        }

        int remainingLife = this.field_6011.method_12789(LIFESPAN);
        // The value is read before it is decremented, so a lifespan of 300 allows 300 decrements
        // and the wisp is removed on the 301st update.
        if (remainingLife <= 0) {
            this.method_31472();
            return;
        }
        this.field_6011.method_12778(LIFESPAN, remainingLife - 1);

        if (!this.method_37908().field_9236) {
            float speed = this.field_6011.method_12789(SPEED);
            timeSinceSpawn++;
            float waveOffset = class_3532.method_15374(timeSinceSpawn * waveFrequency) * waveAmplitude;

            // About one update in twenty nudges the swing by a random step between -1 and +1
            // degree, and the clamp holds it between 10 and 30 degrees.
            if (field_5974.method_43057() < 0.05f) {
                waveAmplitude = class_3532.method_15363(
                        waveAmplitude + (field_5974.method_43057() - 0.5f) * 2,
                        10.0f, 30.0f
                );
            }

            this.method_36456(baseYaw + waveOffset);
            // The vertical weave runs at half the sideways rate with a fixed ±5 degree pitch.
            float verticalWave = class_3532.method_15374(timeSinceSpawn * waveFrequency * 0.5f) * 5.0f;
            this.method_36457(verticalWave);

            float yawRadians = this.method_36454() * ((float)Math.PI / 180F);
            float pitchRadians = this.method_36455() * ((float)Math.PI / 180F);

            // These turn yaw and pitch into a direction vector scaled by speed: yaw 0 and pitch 0
            // give (0, 0, speed), yaw 90 gives (-speed, 0, 0), and a negative pitch makes motionY
            // positive.
            double motionX = -class_3532.method_15374(yawRadians) * class_3532.method_15362(pitchRadians) * speed;
            double motionY = -class_3532.method_15374(pitchRadians) * speed;
            double motionZ = class_3532.method_15362(yawRadians) * class_3532.method_15362(pitchRadians) * speed;

            this.method_18799(new class_243(motionX, motionY, motionZ));
            // The velocity set just above is read back here, so the move uses exactly this
            // update's motion.
            this.method_5784(class_1313.field_6308, this.method_18798());
        }

        if (this.method_37908().field_9236) {
            // The particle carries both the current and the previous yaw, pitch and position, plus
            // an index that rises by one each update, so consecutive particles can form one
            // continuous trail; its velocity arguments are zero.
            this.method_37908().method_8494(
                    TrailParticleEffect.create(
                            ParticleRegistry.TRAIL,
                            1f, 1f, 1f, 0.0f,
                            this.method_36454(),
                            this.method_36455(),
                            0f,
                            (float)previousRotation.field_1351,
                            (float)previousRotation.field_1350,
                            this.method_19538(),
                            previousPosition,
                            particleIndex++
                    ),
                    this.method_23317(),
                    this.method_23318(),
                    this.method_23321(),
                    0,
                    0,
                    0
            );
        }

        // These must be stored after the particle is created, so that the next update's segment
        // starts where this one ended.
        previousPosition = method_19538();
        previousRotation = new class_243(0, this.method_36454(), this.method_36455());
    }

    @Override
    public class_1306 method_6068() {
        return null;
    }

    @Override
    public boolean method_5740() {
        return true;
    }

    @Override
    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        // This returns false for every source and amount.
        return false;
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        // Each value is overwritten only when its key is present; otherwise the tracked default
        // stays.
        if (nbt.method_10545("Lifespan")) {
            this.setLifespan(nbt.method_68083("Lifespan", 300));
        }
        if (nbt.method_10545("Speed")) {
            this.setSpeed(nbt.method_66563("Speed", 0.1f));
        }
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10569("Lifespan", this.field_6011.method_12789(LIFESPAN));
        nbt.method_10548("Speed", this.field_6011.method_12789(SPEED));
    }


}
