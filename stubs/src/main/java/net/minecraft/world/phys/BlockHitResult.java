// Stand-in for Minecraft's block hit result: the point where a ray met a block's shape, or its end when it met none.
package net.minecraft.world.phys;

public class BlockHitResult extends HitResult {
    private final boolean miss;

    public BlockHitResult(Vec3 location, boolean miss) {
        super(location);
        this.miss = miss;
    }

    public static BlockHitResult miss(Vec3 location) {
        return new BlockHitResult(location, true);
    }

    @Override public Type getType() { return miss ? Type.MISS : Type.BLOCK; }
}
