// Stand-in for Minecraft's clip context: a ray from one point to another, and which shapes of blocks and fluids stop it.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
    private final Vec3 from, to;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, CollisionContext collisionContext) {
        this.from = from;
        this.to = to;
    }

    public Vec3 getFrom() { return from; }
    public Vec3 getTo() { return to; }

    /** COLLIDER: the block's collision shape. */
    public VoxelShape getBlockShape(BlockState state, BlockGetter level, BlockPos pos) {
        return state.getCollisionShape(level, pos);
    }

    /** ANY: any fluid, up to its surface. */
    public VoxelShape getFluidShape(FluidState state, BlockGetter level, BlockPos pos) {
        return state.isEmpty() ? Shapes.empty() : Shapes.box(0, 0, 0, 1, state.getHeight(level, pos), 1);
    }

    public enum Block { COLLIDER }

    public enum Fluid { ANY }
}
