/*
 * Client-side snowflake particle that drifts with the global wind, fades in and out, and removes
 * itself when it strays from the local player, enters fluid or a redstone-conducting block, or
 * outlives its lifetime. A static counter is raised in the constructor and lowered in remove().
 * The nested Factory calls canSpawnMoreParticles() and returns null once 3000 flakes are counted.
 * Each tick runs in a fixed order: roll, wind, culling, block checks, then alpha and movement.
 */
package net.nortemex.immersivewind.particle.custom;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec2;
import net.nortemex.immersivewind.config.ModConfig;
import net.nortemex.immersivewind.wind.WindManager;

import org.jetbrains.annotations.NotNull;

public class SnowFlakeParticle extends SingleQuadParticle {
    /**
     * Shared by every instance. decrementParticleCount keeps it at zero or above, and
     * resetParticleCount() zeroes it without removing any live particle.
     */
    private static int activeParticleCount = 0;
    private static final int MAX_ACTIVE_PARTICLES = 3000;



    private static final float WIND_SCALE = 0.00005f;
    private static final float VELOCITY_DAMPING = 0.9f;
    private static final int FADE_TICKS = 10;

    private static final double CULL_DISTANCE_SQ = 20 * 20; // 20 blocks squared
    private static final double CULL_BELOW_PLAYER = 10;     // 10 blocks below player

    private final float rotationSpeed;
    /**
     * Size is 0.07 to 0.08 times the configured scale and life is 30 to 49 ticks. Alpha starts at
     * 0, so the flake is invisible until calculateAlpha runs. Horizontal velocity gets up to ±0.01
     * of jitter on top of the given wind push, and the vertical speed is used as given, which is
     * −0.1 from Factory.
     */
    protected SnowFlakeParticle(ClientLevel world, double x, double y, double z, double xd, double yd, double zd, SpriteSet spriteProvider, TextureAtlasSprite sprite) {
        super(world, x, y, z, xd, yd, zd, sprite);
        incrementParticleCount();
        this.setSprite(spriteProvider.get(this.random));
        this.quadSize = (0.07f + this.random.nextFloat() * 0.01f) * ModConfig.getSnowParticleScale();
        this.lifetime = 30 + this.random.nextInt(20);
        this.alpha = 0f;

        this.xd = xd + (this.random.nextFloat() * 2.0f - 1.0f) * 0.01f;
        this.yd = yd;
        this.zd = zd + (this.random.nextFloat() * 2.0f - 1.0f) * 0.01f;

        // The flake spins less than 0.02 radians per tick, in either direction.
        this.rotationSpeed = (this.random.nextBoolean() ? 1.0f : -1.0f) * this.random.nextFloat() * 0.02f;
        this.roll = this.random.nextFloat() * (float) (Math.PI * 2);
    }

    @Override
    public void tick() {
        // The old position and roll are saved before anything changes, so rendering can
        // interpolate between the two ticks.
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        this.oRoll = this.roll;

        this.roll += this.rotationSpeed;

        // Wind is blended in only every 5th tick. Example: full intensity (1) along a unit direction
        // pushes 0.00005 blocks/tick downwind after the old velocity is damped by 0.9.
        if (this.age % 5 == 0) {
            Vec2 dir = WindManager.getWindDirectionVector();
            float intensity = WindManager.getWindIntensity();
            Vec2 wind = new Vec2(
                    dir.x * intensity * WIND_SCALE,
                    dir.y * intensity * WIND_SCALE
            );
            // The vector points where the wind comes from, so the flakes drift the other way, as they are spawned.
            this.xd = this.xd * VELOCITY_DAMPING - wind.x;
            this.zd = this.zd * VELOCITY_DAMPING - wind.y;
        }




        // A flake is culled when it is more than 20 blocks from the player in 3D, or more than 10
        // blocks below the player's feet. For example, a flake 15 blocks straight below is removed
        // even though it is within 20 blocks. The check is skipped when there is no player.
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null) {
            double dx = this.x - player.getX();
            double dy = this.y - player.getY();
            double dz = this.z - player.getZ();
            double distSq = dx * dx + dy * dy + dz * dz;
            if (distSq > CULL_DISTANCE_SQ || this.y < player.getY() - CULL_BELOW_PLAYER) {
                this.remove();
                return;
            }
        }

        // Remove if block conflict
        BlockPos blockPos = BlockPos.containing(x, y, z);
        // Each removal returns at once, so the flake neither moves nor ages on that tick.
        if (!this.level.getFluidState(blockPos).isEmpty()) {
            this.remove();
            return;
        }

        BlockState blockState = this.level.getBlockState(blockPos);
        if (blockState.isRedstoneConductor(this.level, blockPos)) {
            this.remove();
            return;
        }

        // Movement is plain velocity addition because the base tick is never called, so this
        // method applies no gravity or collision. Alpha is computed before age rises, so the first
        // tick shows alpha 0.
        if (this.age < this.lifetime && !this.onGround) {

            this.alpha = calculateAlpha();


            this.x += this.xd;
            this.y += this.yd;
            this.z += this.zd;

            this.age++;
        } else {
            this.remove();
        }
    }

    /**
     * The base opacity comes from config or, when light-based alpha is on, from block light held
     * in bits 4–7 of the packed value: level 15 gives 1.0 and level 0 gives 0.3. It is then scaled
     * linearly over the first and last 10 ticks. With a lifetime of 40, age 5 gives 5/10 and age
     * 35 gives (40−35)/10, both half.
     */
    private float calculateAlpha() {
        float baseAlpha = ModConfig.getSnowAlpha();

        if (ModConfig.getEnableSnowBasedAlphaLighting()) {
            BlockPos pos = BlockPos.containing(x, y, z);
            int packedLight = LevelRenderer.getLightCoords(this.level, pos);
            int blockLight = (packedLight >> 4) & 0xF;
            baseAlpha = 0.3f + (blockLight / 15.0f) * 0.7f; // Hardcoded light influence range
        }

        if (this.age < FADE_TICKS) {
            return baseAlpha * this.age / FADE_TICKS;
        } else if (this.age > this.lifetime - FADE_TICKS) {
            return baseAlpha * (this.lifetime - this.age) / FADE_TICKS;
        }

        return baseAlpha;
    }

    public static synchronized void resetParticleCount() {
        activeParticleCount = 0;
    }

    @Override
    public void remove() {
        super.remove();
        decrementParticleCount();
    }

    @Override
    protected @NotNull SingleQuadParticle.Layer getLayer() {
        return SingleQuadParticle.Layer.TRANSLUCENT;
    }

    private static synchronized void incrementParticleCount() {
        activeParticleCount++;
    }

    private static synchronized void decrementParticleCount() {
        activeParticleCount = Math.max(0, activeParticleCount - 1);
    }
    /**
     * The comparison is strict: at 2999 live flakes one more is allowed, and at 3000 none is.
     */
    public static synchronized boolean canSpawnMoreParticles() {
        return activeParticleCount < MAX_ACTIVE_PARTICLES;
    }



    @Environment(EnvType.CLIENT)
    public static class Factory implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet spriteProvider;

        /**
         * Flakes fall at this speed; the yd argument passed to the factory is ignored.
         */
        private static final double FALL_SPEED = -0.1;

        public Factory(SpriteSet spriteSet) {
            this.spriteProvider = spriteSet;
        }

        @Override
        public Particle createParticle(@NotNull SimpleParticleType particleType, @NotNull ClientLevel world,
                                       double x, double y, double z,
                                       double xd, double yd, double zd, @NotNull RandomSource random) {
            if (!canSpawnMoreParticles()) {
                return null;
            }
            return new SnowFlakeParticle(world, x, y, z, xd, FALL_SPEED, zd, this.spriteProvider, this.spriteProvider.get(random));
        }
    }

}
