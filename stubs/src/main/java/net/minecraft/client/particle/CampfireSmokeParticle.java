// Stand-in for Minecraft's campfire smoke: a big grey puff that rises slowly over a lit campfire for a long while; a
// signal fire's lasts longer.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

public class CampfireSmokeParticle extends SingleQuadParticle {
    CampfireSmokeParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, boolean signal, SpriteSet sprites) {
        super(level, x, y, z, xd, yd, zd, sprites.get(level.getRandom()));
        this.quadSize *= 3.0f;
        // With friction 1 and only Particle's tick, this smoke gets no small random sideways push
        // each tick and no fade near the end of its life, unlike the game's campfire smoke.
        this.friction = 1.0f;
        this.rCol = this.gCol = this.bCol = 0.7f;
        this.lifetime = random.nextInt(50) + (signal ? 280 : 80);
    }

    @Override protected Layer getLayer() { return Layer.TRANSLUCENT; }

    public static class CosyProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public CosyProvider(SpriteSet sprites) { this.sprites = sprites; }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xd, double yd, double zd, RandomSource random) {
            return new CampfireSmokeParticle(level, x, y, z, xd, yd, zd, false, sprites);
        }
    }

    public static class SignalProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public SignalProvider(SpriteSet sprites) { this.sprites = sprites; }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xd, double yd, double zd, RandomSource random) {
            return new CampfireSmokeParticle(level, x, y, z, xd, yd, zd, true, sprites);
        }
    }
}
