/*
 * Draws hanging lanterns that sway with the wind. Extraction (method_74331) runs first: it copies
 * the block state, position and world into a LanternRenderState and precomputes pitch and roll
 * from WindManager's direction and strength. Rendering (method_3569) then reads only that state,
 * tilts the full lantern model about the top-centre of its block, tints it and queues it. The full
 * model is unwrapped from the MinimalLanternModel that replaces the baked block model, so the
 * lantern is drawn here instead of as a static block.
 */
package net.nortemex.immersivewind.entityblocks.lanterns;

import me.shedaniel.cloth.clothconfig.shadowed.blue.endless.jankson.annotation.Nullable;

import net.minecraft.class_1087;
import net.minecraft.class_11659;
import net.minecraft.class_11683;
import net.minecraft.class_11954;
import net.minecraft.class_12075;
import net.minecraft.class_1921;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3749;
import net.minecraft.class_4587;
import net.minecraft.class_4608;
import net.minecraft.class_4696;
import net.minecraft.class_5614;
import net.minecraft.class_776;
import net.minecraft.class_778;
import net.minecraft.class_7833;
import net.minecraft.class_827;
import net.nortemex.immersivewind.config.ModConfig;
import net.nortemex.immersivewind.entityblocks.LanternBlockEntity;
import net.nortemex.immersivewind.wind.WindManager;
import net.nortemex.immersivewind.wind.WindMod;

public class LanternBlockEntityRenderer
        implements class_827<LanternBlockEntity, LanternBlockEntityRenderer.LanternRenderState> {

    private final class_776 blockRenderManager;

    public LanternBlockEntityRenderer(class_5614.class_5615 ctx) {
        this.blockRenderManager = class_310.method_1551().method_1541();
    }

    public static class LanternRenderState extends class_11954 {
        public class_2680 blockState;
        public boolean isHanging;
        public boolean hasWorld;
        public class_2338 blockPos;
        public class_1937 world; // Needed for block tinting
        public float pitch; // Sway rotation, only set when hanging
        public float roll;
    }

    @Override
    public LanternRenderState method_74335() {
        return new LanternRenderState();
    }

    @Override
    public void method_74331(LanternBlockEntity blockEntity, LanternRenderState state, float tickProgress,
            class_243 cameraPos, @Nullable class_11683.class_11792 crumblingOverlay) {
        // The base call fills the shared state fields first, and the lantern fields are set after
        // it.
        class_827.super.method_74331(blockEntity, state, tickProgress, cameraPos, crumblingOverlay);

        state.hasWorld = blockEntity.method_11002();
        // Without a world there is no position, time or tint source, so the remaining fields stay
        // unset.
        if (!state.hasWorld)
            return;

        state.blockState = blockEntity.method_11010();
        state.isHanging = state.blockState.method_11654(class_3749.field_16545);
        state.blockPos = blockEntity.method_11016();
        state.world = blockEntity.method_10997();

        // Pre-calculate the rotation
        if (state.isHanging) {
            int windDirection = WindManager.getWindDirection();
            int windStrength = WindManager.getWindStrength();
            float windAngleRad = (float) Math.toRadians(windDirection);
            // The direction in degrees becomes a unit vector: 90 gives windX 1 and windZ about 0,
            // and 0 gives windX 0 and windZ -1.
            float windX = class_3532.method_15374(windAngleRad);
            float windZ = -class_3532.method_15362(windAngleRad);
            float windIntensity = windStrength / 30.0f;
            // hashCode % 1000 can be negative, so the offset spans about -99.9 to 99.9 ticks,
            // which puts neighbouring lanterns out of step.
            float timeOffset = (blockEntity.hashCode() % 1000) * 0.1f;

            // Time, offset per lantern
            float correctedTicks = 0;
            if (blockEntity.method_10997() != null) {
                correctedTicks = (blockEntity.method_10997().method_75260() + tickProgress + timeOffset) % 12000;
            }
            float sway = blockEntity.swayTicks + tickProgress;
            float strength = sway / blockEntity.strengthDivisor;

            float animationTick = 0;
            if (blockEntity.method_10997() != null) {
                // Subtracting sway shifts the phase as swayTicks grows, and the 0.1 scale makes
                // one sine cycle last about 63 ticks.
                animationTick = ((blockEntity.method_10997().method_75260() + tickProgress - sway + timeOffset) % 12000)
                        * 0.1F;
            }

            float oscillation = class_3532.method_15374(animationTick);
            float oscillationPerp = class_3532.method_15362(animationTick * 0.7f);

            float amplitudeWithWind = 0.2f * windIntensity * strength;
            float amplitudeAgainstWind = 0.12f * windIntensity * strength;
            float baseAmplitude = 0.05f * strength;

            // The swing is larger on one half of the cycle. With strength 1 and intensity 0.5, the
            // positive half reaches 0.05+0.1=0.15 rad and the negative half reaches 0.05+0.06=0.11
            // rad.
            float swingAmplitude = oscillation > 0 ? baseAmplitude + amplitudeWithWind
                    : baseAmplitude + amplitudeAgainstWind;
            float swing = oscillation * swingAmplitude;
            float perpAmplitude = oscillationPerp > 0 ? (baseAmplitude * 0.8f) + (amplitudeWithWind * 0.5f)
                    : (baseAmplitude * 0.8f) + (amplitudeAgainstWind * 0.5f);
            float swingPerp = oscillationPerp * perpAmplitude;

            // The wind vector projects the main swing and the perpendicular swing onto the two
            // tilt angles, so the main swing follows the wind direction.
            state.pitch = (windZ * swing) + (windX * swingPerp);
            state.roll = (windX * swing) - (windZ * swingPerp);

            // The idle wobble fades as wind grows. Intensity 0.5 gives 0.25, and the wobble
            // reaches zero at wind strength 30.
            float idleStrength = (1.0f - windIntensity) * 0.5f;
            state.pitch += class_3532.method_15374(correctedTicks * 0.04f) * 0.03f * idleStrength;
            state.roll += class_3532.method_15374(correctedTicks * 0.06f) * 0.02f * idleStrength;
        }
    }

    @Override
    public void method_3569(LanternRenderState state, class_4587 matrices, class_11659 queue,
            class_12075 cameraState) {
        // With the feature off, nothing is drawn here, and the model plugin leaves the baked
        // lantern model in place.
        if (!ModConfig.getEnableSwayingLanterns())
            return;

        class_2680 blockState = state.blockState;
        if (!blockState.method_11654(class_3749.field_16545)) {
            return;
        }

        class_1087 model = class_310.method_1551().method_1541().method_3349(blockState);

        // The registered block model wraps the full lantern, so the full model is taken back out
        // to draw here.
        if (model instanceof MinimalLanternModel minimalModel) {
            model = minimalModel.getOriginal();
        }
        final class_1087 lanternModel = model;

        if (state.hasWorld && state.blockState != null) {
            matrices.method_22903();
            if (state.isHanging) {
                float pivotY = 1.0f;
                // Translating to (0.5, 1, 0.5), rotating and then translating back makes the
                // lantern pivot at the top-centre of its block.
                matrices.method_22904(0.5, pivotY, 0.5);
                matrices.method_22907(class_7833.field_40718.rotation(state.roll));
                matrices.method_22907(class_7833.field_40714.rotation(state.pitch));
                matrices.method_22904(-0.5, -pivotY, -0.5);
            }

            class_1921 renderLayer = class_4696.method_23683(blockState);

            // Block tint from the color providers
            int color = class_310.method_1551().method_1505()
                    .method_1697(state.blockState, state.world, state.blockPos, 0);
            // Splits a 0xRRGGBB tint into channels from 0 to 1. For example, 0xFFFFFF gives 1, 1,
            // 1 and leaves the model untinted.
            float r = ((color >> 16) & 0xFF) / 255.0f;
            float g = ((color >> 8) & 0xFF) / 255.0f;
            float b = (color & 0xFF) / 255.0f;

            // The lambda runs later, when the queue is drawn, so it uses the final model and
            // channel values captured here.
            queue.method_73483(matrices, renderLayer,
                    (matricesEntry, vertexConsumer) -> class_778.method_3367(matricesEntry, vertexConsumer,
                            lanternModel, r, g, b, state.field_62676, class_4608.field_21444));

            matrices.method_22909();
            return;
        }
        WindMod.LOGGER.info("  RETURNING: no world or null blockState");
    }
}
