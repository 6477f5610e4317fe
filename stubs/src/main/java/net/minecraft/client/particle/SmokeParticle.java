// Stand-in for Minecraft's smoke particle: a dark puff that rises, slows and plays its frames as it ages.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

public class SmokeParticle extends SingleQuadParticle {
    private final SpriteSet sprites;

    /**
     * Unlike Minecraft's smoke, whose size grows from nothing over the first thirty-second of its
     * life, this quad keeps one size throughout.
     */
    SmokeParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet sprites) {
        super(level, x, y, z, xd, yd, zd, sprites.first());
        this.sprites = sprites;
        this.gravity = -0.1f;
        this.friction = 0.96f;
        this.rCol = this.gCol = this.bCol = random.nextFloat() * 0.3f;
        this.lifetime = (int) (8.0 / (random.nextFloat() * 0.8 + 0.2));
        setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        setSpriteFromAge(sprites);
    }

    @Override protected Layer getLayer() { return Layer.OPAQUE; }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) { this.sprites = sprites; }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xd, double yd, double zd, RandomSource random) {
            return new SmokeParticle(level, x, y, z, xd, yd, zd, sprites);
        }
    }
}
