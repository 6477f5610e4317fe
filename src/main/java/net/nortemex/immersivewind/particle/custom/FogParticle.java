package net.nortemex.immersivewind.particle.custom;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.nortemex.immersivewind.wind.WindManager;

/**
 * Drifting fog puff. Wind nudges it every fifth tick, and once any tick check trips it fades out
 * over FADE_OUT_DURATION ticks before removal.
 */
public class FogParticle extends SingleQuadParticle {

    private final SpriteSet spriteProvider;

    // =========================================================
    // PERFORMANCE LIMITER
    // =========================================================
    private static int activeParticleCount = 0;
    /**
     * Shared by every fog particle on the client; Factory refuses to spawn once the count reaches
     * this value.
     */
    private static final int MAX_ACTIVE_PARTICLES = 6000;

    private final float rotationSpeed;
    /**
     * -1 means not fading. Once set to 0 it only counts up, and removal follows FADE_OUT_DURATION
     * ticks later.
     */
    private int fadeOutTicks = -1;
    private static final int FADE_OUT_DURATION = 40;

    protected FogParticle(ClientLevel world, double x, double y, double z, double xd, double yd, double zd, SpriteSet spriteProvider) {
        super(world, x, y, z, xd, yd, zd, spriteProvider.first());

        // Counted here and released in the remove() override, so removal must go through that
        // override to keep the count accurate.
        incrementParticleCount();

        this.spriteProvider = spriteProvider;
        setSprite(this.spriteProvider.get(random));

        // Particles spawned with yd below -0.1 get the larger starting quadSize band.
        if (yd < -0.1) {
            this.quadSize = 2.5f + (random.nextFloat() * 0.5f);
        } else {
            this.quadSize = 1.5f + (random.nextFloat() * 0.01f);
        }

        this.lifetime = 30 + random.nextInt(20);
        this.alpha = 0.0f;

        // Set initial velocity with slight randomness
        this.xd = xd + (random.nextFloat() * 2 - 1) * 0.01f;
        this.yd = yd;
        this.zd = zd + (random.nextFloat() * 2 - 1) * 0.01f;

        // Add slight random rotation for more natural look
        this.rotationSpeed = (random.nextBoolean() ? 0.1f : -0.1f) * random.nextFloat() * 0.2f;
        this.roll = random.nextFloat() * Mth.TWO_PI;
    }

    @Override
    public void tick() {
        // Previous values are copied before anything moves, so rendering can blend old and new by
        // tickDelta.
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;

        this.oRoll = this.roll;
        this.roll += this.rotationSpeed;

        // --- WIND APPLICATION (using WindManager) ---
        if (age % 5 == 0 && fadeOutTicks < 0) {
            float windDirection = WindManager.getWindDirection();
            int windStrength = WindManager.getWindStrength();

            // Wind is blended in every fifth tick and never while fading. Each blend keeps 90% of
            // the old velocity, so steady wind settles at ten times the factor. Example: strength
            // 20 gives a factor scale of 0.001 and a drift near 0.01 per tick.
            float windFactorX = -Mth.sin((float)Math.toRadians(windDirection)) * windStrength * 0.00005f;
            float windFactorZ = Mth.cos((float)Math.toRadians(windDirection)) * windStrength * 0.00005f;

            this.xd = this.xd * 0.9f + windFactorX;
            this.zd = this.zd * 0.9f + windFactorZ;
        }

        // Fade out when too far from or too close to the player, or well below them
        net.minecraft.client.player.LocalPlayer player = net.minecraft.client.Minecraft.getInstance().player;
        if (player != null) {
            double dx = x - player.getX();
            double dy = y - player.getY();
            double dz = z - player.getZ();
            double distSq = dx * dx + dy * dy + dz * dz;
            // distSq above 500 means beyond about 22.4 blocks, and below 20 means within about
            // 4.5; exactly 0 is excluded. Dropping 10 below the player's y also starts the
            // fade.
            if ((distSq > 500.0 || (distSq > 0 && distSq < 20.0) || y < player.getY() - 10.0) && fadeOutTicks < 0) {
                fadeOutTicks = 0;
            }
        }

        // Check block position
        BlockPos blockPos = BlockPos.containing(x, y, z);

        // Check fluid, age and ground contact
        if ((!level.getFluidState(blockPos).isEmpty() || age >= lifetime || onGround) && fadeOutTicks < 0) {
            fadeOutTicks = 0;
        }

        // Block Collision Logic
        BlockState blockState = level.getBlockState(blockPos);
        if ((!level.getFluidState(blockPos).isEmpty() || age >= lifetime || onGround || blockState.isRedstoneConductor(level, blockPos)) && fadeOutTicks < 0) {
            fadeOutTicks = 0;
        }

        // Handle fade out
        if (fadeOutTicks >= 0) {
            fadeOutTicks++;

            // The early return means a removed particle is neither moved nor given a new sprite.
            if (fadeOutTicks >= FADE_OUT_DURATION) {
                remove();
                return;
            }
        }

        // Fade in/out logic
        this.alpha = calculateAlpha();

        // Update position
        this.x += this.xd;
        this.y += this.yd;
        this.z += this.zd;

        setSpriteFromAge(this.spriteProvider);
        this.age++;
    }

    private float calculateAlpha() {
        // Low alpha values for cloud-like appearance
        final float MAX_ALPHA = 0.3f;

        if (fadeOutTicks >= 0) {
            // Example: after 20 of 40 fade ticks, alpha is 0.3 × 0.5 = 0.15.
            float fadeProgress = 1.0f - (fadeOutTicks / (float)FADE_OUT_DURATION);
            return MAX_ALPHA  * fadeProgress;
        } else if (age < 10) {
            return age * 0.03f; // Fade in
        } else if (age > lifetime - 10) {
            // With lifetime at 40 and age at 35 this gives 0.15. Once age reaches
            // lifetime, the fade branch above takes over.
            return MAX_ALPHA  * (lifetime - age) / 10.0f; // Fade out near end of life
        } else {
            return MAX_ALPHA ;
        }
    }

    @Override
    public void remove() {
        super.remove();
        decrementParticleCount(); // Decrement counter when particle is removed
    }

    @Override
    protected Layer getLayer() {
        return Layer.TRANSLUCENT;
    }

    @Environment(EnvType.CLIENT)
    public static class Factory implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet spriteProvider;

        public Factory(SpriteSet spriteSet) {
            this.spriteProvider = spriteSet;
        }

        @Override
        public Particle createParticle(SimpleParticleType particleType, ClientLevel world, double x, double y, double z, double xd, double yd, double zd, RandomSource random) {
            // Returning null skips this spawn.
            if (!canSpawnMoreParticles()) {
                return null;
            }
            return new FogParticle(world, x, y, z, xd, yd, zd, this.spriteProvider);
        }
    }

    // Static methods for particle count management
    private static synchronized void incrementParticleCount() {
        activeParticleCount++;
    }

    private static synchronized void decrementParticleCount() {
        // Clamped at zero so an extra removal cannot drive the count negative.
        activeParticleCount = Math.max(0, activeParticleCount - 1);
    }

    public static synchronized boolean canSpawnMoreParticles() {
        return activeParticleCount < MAX_ACTIVE_PARTICLES;
    }

    /** As for rain and snow: the count starts again from zero when the level's particles are dropped. */
    public static synchronized void resetParticleCount() {
        activeParticleCount = 0;
    }
}
