package net.nortemex.immersivewind.particle.custom;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

import org.joml.Quaternionf;

/**
 * Flat ring drawn as a horizontal quad. It never moves and is removed after a few ticks.
 */
public class GroundRippleParticle extends SingleQuadParticle {

    protected final SpriteSet spriteProvider;

    protected GroundRippleParticle(ClientLevel world, double x, double y, double z, SpriteSet provider) {
        super(world, x, y, z, provider.first());
        this.lifetime = 5; // Fixed lifetime
        this.alpha = 0.2f; // Initial alpha for faint rings
        this.quadSize = 0.1f; // Initial small radius
        this.spriteProvider = provider;
        setSpriteFromAge(spriteProvider);
    }

    @Override
    public void tick() {
        // Position never changes, but the previous values are still refreshed so that blending by
        // tickDelta stays at rest.
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;

        // This is a post-increment: with lifetime at 5, the sprite updates on the first five
        // ticks and the sixth tick removes the particle.
        if (this.age++ >= this.lifetime) {
            this.remove();
        } else {
            setSpriteFromAge(spriteProvider);
        }
    }

    @Override
    protected Layer getLayer() {
        return Layer.TRANSLUCENT;
    }

    /**
     * This replaces the camera-facing quad with one in the XZ plane at the particle's height, so
     * the ring lies flat.
     */
    @Override
    public void extract(QuadParticleRenderState state, Camera camera, float tickDelta) {
        // A quarter turn about X lays the quad flat, facing up, whatever way the camera looks.
        extractRotatedQuad(state, camera, new Quaternionf().rotateX((float) (-Math.PI / 2)), tickDelta);
    }

    @Environment(EnvType.CLIENT)
    public static class Factory implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet spriteProvider;

        public Factory(SpriteSet provider) {
            this.spriteProvider = provider;
        }

        @Override
        public Particle createParticle(SimpleParticleType particleType, ClientLevel world, double x, double y, double z, double velX, double velY, double velZ, RandomSource random) {
            // Spawn velocity is ignored, so the ripple stays where it appears.
            return new GroundRippleParticle(world, x, y, z, spriteProvider);
        }
    }
}
