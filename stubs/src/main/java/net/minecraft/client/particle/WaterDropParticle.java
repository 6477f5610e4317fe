// Stand-in for Minecraft's water drop particle (the splash of rain): it hops up, falls, and ends when its short life
// is over, now and then once it lands, or when it sinks into a block or fluid.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.shapes.VoxelShape;

public class WaterDropParticle extends SingleQuadParticle {
    protected WaterDropParticle(ClientLevel level, double x, double y, double z, TextureAtlasSprite sprite) {
        super(level, x, y, z, sprite);
        this.xd = (random.nextFloat() - 0.5f) * 0.1f;
        this.yd = random.nextFloat() * 0.2f + 0.1f;
        this.zd = (random.nextFloat() - 0.5f) * 0.1f;
        this.gravity = 0.06f;
        this.lifetime = (int) (8.0 / (random.nextFloat() * 0.8 + 0.2));
    }

    @Override
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (lifetime-- <= 0) {
            remove();
            return;
        }
        yd -= gravity;
        move(xd, yd, zd);
        xd *= 0.98;
        yd *= 0.98;
        zd *= 0.98;
        if (onGround) {
            if (random.nextFloat() < 0.5f) remove();
            xd *= 0.7;
            zd *= 0.7;
        }
        BlockPos pos = BlockPos.containing(x, y, z);
        double surface = surfaceHeight(level, pos);
        if (surface > 0 && y < pos.getY() + surface) remove();
    }

    /** How high within its block a drop meets the block: the top of its collision shape or of its fluid. */
    public static double surfaceHeight(BlockGetter level, BlockPos pos) {
        VoxelShape shape = level.getBlockState(pos).getCollisionShape(level, pos);
        return Math.max(shape.isEmpty() ? 0 : shape.max(Direction.Axis.Y), level.getFluidState(pos).getHeight(level, pos));
    }

    @Override protected Layer getLayer() { return Layer.OPAQUE; }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) { this.sprites = sprites; }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xd, double yd, double zd, RandomSource random) {
            return new WaterDropParticle(level, x, y, z, sprites.get(random));
        }
    }
}
