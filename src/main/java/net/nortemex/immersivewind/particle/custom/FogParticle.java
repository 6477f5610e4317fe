package net.nortemex.immersivewind.particle.custom;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.nortemex.immersivewind.wind.WindManager;

/**
 * Drifting fog puff. Wind nudges it every fifth tick, and once any tick check trips it fades out
 * over FADE_OUT_DURATION ticks before removal.
 */
public class FogParticle extends TextureSheetParticle {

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
        super(world, x, y, z, xd, yd, zd);

        // Counted here and released in the m_107274_ override, so removal must go through that
        // override to keep the count accurate.
        incrementParticleCount();

        this.spriteProvider = spriteProvider;
        m_108337_(this.spriteProvider.m_213979_(f_107223_));

        // Particles spawned with yd below -0.1 get the larger starting f_107663_ band.
        if (yd < -0.1) {
            this.f_107663_ = 2.5f + (f_107223_.m_188501_() * 0.5f);
        } else {
            this.f_107663_ = 1.5f + (f_107223_.m_188501_() * 0.01f);
        }

        this.f_107225_ = 30 + f_107223_.m_188503_(20);
        this.f_107230_ = 0.0f;

        // Set initial velocity with slight randomness
        this.f_107215_ = xd + (f_107223_.m_188501_() * 2 - 1) * 0.01f;
        this.f_107216_ = yd;
        this.f_107217_ = zd + (f_107223_.m_188501_() * 2 - 1) * 0.01f;

        // Add slight random rotation for more natural look
        this.rotationSpeed = (f_107223_.m_188499_() ? 0.1f : -0.1f) * f_107223_.m_188501_() * 0.2f;
        // 6.2831855f is 2π, so the starting angle covers a full turn.
        this.f_107231_ = f_107223_.m_188501_() * 6.2831855f;
    }

    @Override
    public void m_5989_() {
        // Previous values are copied before anything moves, so rendering can blend old and new by
        // tickDelta.
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;

        this.f_107204_ = this.f_107231_;
        this.f_107231_ += this.rotationSpeed;

        // --- WIND APPLICATION (using WindManager) ---
        if (f_107224_ % 5 == 0 && fadeOutTicks < 0) {
            float windDirection = WindManager.getWindDirection();
            int windStrength = WindManager.getWindStrength();

            // Wind is blended in every fifth tick and never while fading. Each blend keeps 90% of
            // the old velocity, so steady wind settles at ten times the factor. Example: strength
            // 20 gives a factor scale of 0.001 and a drift near 0.01 per tick.
            float windFactorX = Mth.m_14089_((float)Math.toRadians(windDirection)) * windStrength * 0.00005f;
            float windFactorZ = Mth.m_14031_((float)Math.toRadians(windDirection)) * windStrength * 0.00005f;

            this.f_107215_ = this.f_107215_ * 0.9f + windFactorX;
            this.f_107217_ = this.f_107217_ * 0.9f + windFactorZ;
        }

        // Fade out when too far from or too close to the player, or well below them
        net.minecraft.client.player.LocalPlayer player = net.minecraft.client.Minecraft.m_91087_().f_91074_;
        if (player != null) {
            double dx = f_107212_ - player.m_20185_();
            double dy = f_107213_ - player.m_20186_();
            double dz = f_107214_ - player.m_20189_();
            double distSq = dx * dx + dy * dy + dz * dz;
            // distSq above 500 means beyond about 22.4 blocks, and below 20 means within about
            // 4.5; exactly 0 is excluded. Dropping 10 below the player's m_20186_ also starts the
            // fade.
            if ((distSq > 500.0 || (distSq > 0 && distSq < 20.0) || f_107213_ < player.m_20186_() - 10.0) && fadeOutTicks < 0) {
                fadeOutTicks = 0;
            }
        }

        // Check block position
        BlockPos blockPos = BlockPos.m_274561_(f_107212_, f_107213_, f_107214_);

        // Check fluid, age and ground contact
        if ((!f_107208_.m_6425_(blockPos).m_76178_() || f_107224_ >= f_107225_ || f_107218_) && fadeOutTicks < 0) {
            fadeOutTicks = 0;
        }

        // Block Collision Logic
        BlockState blockState = f_107208_.m_8055_(blockPos);
        if ((!f_107208_.m_6425_(blockPos).m_76178_() || f_107224_ >= f_107225_ || f_107218_ || blockState.m_60796_(f_107208_, blockPos)) && fadeOutTicks < 0) {
            fadeOutTicks = 0;
        }

        // Handle fade out
        if (fadeOutTicks >= 0) {
            fadeOutTicks++;

            // The early return means a removed particle is neither moved nor given a new sprite.
            if (fadeOutTicks >= FADE_OUT_DURATION) {
                m_107274_();
                return;
            }
        }

        // Fade in/out logic
        this.f_107230_ = calculateAlpha();

        // Update position
        this.f_107212_ += this.f_107215_;
        this.f_107213_ += this.f_107216_;
        this.f_107214_ += this.f_107217_;

        m_108339_(this.spriteProvider);
        this.f_107224_++;
    }

    private float calculateAlpha() {
        // Low alpha values for cloud-like appearance
        final float MAX_ALPHA = 0.3f;

        if (fadeOutTicks >= 0) {
            // Example: after 20 of 40 fade ticks, alpha is 0.3 × 0.5 = 0.15.
            float fadeProgress = 1.0f - (fadeOutTicks / (float)FADE_OUT_DURATION);
            return MAX_ALPHA  * fadeProgress;
        } else if (f_107224_ < 10) {
            return f_107224_ * 0.03f; // Fade in
        } else if (f_107224_ > f_107225_ - 10) {
            // With f_107225_ at 40 and f_107224_ at 35 this gives 0.15. Once f_107224_ reaches
            // f_107225_, the fade branch above takes over.
            return MAX_ALPHA  * (f_107225_ - f_107224_) / 10.0f; // Fade out near end of life
        } else {
            return MAX_ALPHA ;
        }
    }

    @Override
    public void m_107274_() {
        super.m_107274_();
        decrementParticleCount(); // Decrement counter when particle is removed
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @Environment(EnvType.CLIENT)
    public static class Factory implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet spriteProvider;

        public Factory(SpriteSet spriteSet) {
            this.spriteProvider = spriteSet;
        }

        @Override
        public Particle m_6966_(SimpleParticleType particleType, ClientLevel world, double x, double y, double z, double xd, double yd, double zd) {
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
}
