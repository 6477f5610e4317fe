package net.nortemex.immersivewind.particle.custom;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Flat ring drawn as a horizontal quad. It never moves and is removed after a few ticks.
 */
public class GroundRippleParticle extends TextureSheetParticle {

    protected final SpriteSet spriteProvider;

    protected GroundRippleParticle(ClientLevel world, double x, double y, double z, SpriteSet provider) {
        super(world, x, y, z);
        this.f_107225_ = 5; // Fixed lifetime
        this.f_107230_ = 0.2f; // Initial alpha for faint rings
        this.f_107663_ = 0.1f; // Initial small radius
        this.spriteProvider = provider;
        m_108339_(spriteProvider);
    }

    @Override
    public void m_5989_() {
        // Position never changes, but the previous values are still refreshed so that blending by
        // tickDelta stays at rest.
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;

        // This is a post-increment: with f_107225_ at 5, the sprite updates on the first five
        // ticks and the sixth tick removes the particle.
        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
        } else {
            m_108339_(spriteProvider);
        }
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    /**
     * This replaces the camera-facing quad with one in the XZ plane at the particle's height, so
     * the ring lies flat.
     */
    @Override
    public void m_5744_(VertexConsumer vertexConsumer, Camera camera, float tickDelta) {
        Vec3 vec3d = camera.m_90583_();
        // Position relative to the camera, blended between the previous and current values by
        // tickDelta.
        float f = (float)(Mth.m_14139_(tickDelta, this.f_107209_, this.f_107212_) - vec3d.m_7096_());
        float g = (float)(Mth.m_14139_(tickDelta, this.f_107210_, this.f_107213_) - vec3d.m_7098_());
        float h = (float)(Mth.m_14139_(tickDelta, this.f_107211_, this.f_107214_) - vec3d.m_7094_());

        // The corners are allocated fresh each frame because they are scaled and offset in place;
        // reusing the array would compound those changes.
        Vector3f[] vector3fs = new Vector3f[]{
                new Vector3f(-1.0F, 0.0F, -1.0F), // Bottom-left
                new Vector3f(-1.0F, 0.0F,  1.0F), // Top-left
                new Vector3f( 1.0F, 0.0F,  1.0F), // Top-right
                new Vector3f( 1.0F, 0.0F, -1.0F)  // Bottom-right
        };

        float i = this.m_5902_(tickDelta);

        for (int k = 0; k < 4; k++) {
            Vector3f vector3f2 = vector3fs[k];
            vector3f2.mul(i);
            vector3f2.add(f, g, h);
        }

        float l = this.m_5970_();
        float m = this.m_5952_();
        float z = this.m_5951_();
        float o = this.m_5950_();
        int p = this.m_6355_(tickDelta);

        // Corner and UV pairs must stay matched: corners 0 to 3 take (m,o), (m,z), (l,z), (l,o).
        // Swapping them flips or rotates the texture.
        vertexConsumer.m_5483_(vector3fs[0].x(), vector3fs[0].y(), vector3fs[0].z()).m_7421_(m, o).m_85950_(this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_).m_85969_(p).m_5752_();
        vertexConsumer.m_5483_(vector3fs[1].x(), vector3fs[1].y(), vector3fs[1].z()).m_7421_(m, z).m_85950_(this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_).m_85969_(p).m_5752_();
        vertexConsumer.m_5483_(vector3fs[2].x(), vector3fs[2].y(), vector3fs[2].z()).m_7421_(l, z).m_85950_(this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_).m_85969_(p).m_5752_();
        vertexConsumer.m_5483_(vector3fs[3].x(), vector3fs[3].y(), vector3fs[3].z()).m_7421_(l, o).m_85950_(this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_).m_85969_(p).m_5752_();
    }

    @Environment(EnvType.CLIENT)
    public static class Factory implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet spriteProvider;

        public Factory(SpriteSet provider) {
            this.spriteProvider = provider;
        }

        @Override
        public Particle m_6966_(SimpleParticleType particleType, ClientLevel world, double x, double y, double z, double velX, double velY, double velZ) {
            // Spawn velocity is ignored, so the ripple stays where it appears.
            return new GroundRippleParticle(world, x, y, z, spriteProvider);
        }
    }
}
