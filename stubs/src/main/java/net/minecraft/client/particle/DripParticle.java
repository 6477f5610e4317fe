// Stand-in for Minecraft's drip particle: water that hangs under a block for a while, then falls and lands as a
// splash.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

public class DripParticle extends SingleQuadParticle {
    private final boolean hanging;
    private final ParticleOptions next;

    /** hanging: it hangs, then turns into next; otherwise it falls and lands as next. */
    DripParticle(ClientLevel level, double x, double y, double z, TextureAtlasSprite sprite, boolean hanging, ParticleOptions next) {
        super(level, x, y, z, sprite);
        this.hanging = hanging;
        this.next = next;
        this.quadSize *= 0.4f;
        this.gravity = hanging ? 0.002f : 0.06f;
        this.lifetime = hanging ? 40 : (int) (64.0 / (random.nextFloat() * 0.8 + 0.2));
        this.rCol = 0.2f;
        this.gCol = 0.3f;
    }

    @Override
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (lifetime-- <= 0) {
            remove();
            if (hanging) level.addParticle(next, x, y, z, xd, yd, zd);
            return;
        }
        yd -= gravity;
        move(xd, yd, zd);
        // The game's drip also damps its velocity each tick and is removed once inside water of
        // its own fluid; this stub does neither.
        if (!hanging && onGround) {
            remove();
            level.addParticle(next, x, y, z, 0, 0, 0);
        }
    }

    @Override protected Layer getLayer() { return Layer.OPAQUE; }

    public static class WaterHangProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprite;

        public WaterHangProvider(SpriteSet sprite) { this.sprite = sprite; }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xd, double yd, double zd, RandomSource random) {
            return new DripParticle(level, x, y, z, sprite.get(random), true, ParticleTypes.FALLING_WATER);
        }
    }

    public static class WaterFallProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprite;

        public WaterFallProvider(SpriteSet sprite) { this.sprite = sprite; }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xd, double yd, double zd, RandomSource random) {
            return new DripParticle(level, x, y, z, sprite.get(random), false, ParticleTypes.SPLASH);
        }
    }
}
