// Stand-in for Minecraft's splash particle: a water drop that, given a sideways speed, flies off with it.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

public class SplashParticle extends WaterDropParticle {
    SplashParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, TextureAtlasSprite sprite) {
        // Minecraft's splash then lowers gravity to 0.04; this stub keeps the water drop's 0.06,
        // so its drops fall faster.
        super(level, x, y, z, sprite);
        if (yd == 0 && (xd != 0 || zd != 0)) {
            this.xd = xd;
            this.yd = 0.1;
            this.zd = zd;
        }
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) { this.sprites = sprites; }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xd, double yd, double zd, RandomSource random) {
            return new SplashParticle(level, x, y, z, xd, yd, zd, sprites.get(random));
        }
    }
}
