// Stand-in for Minecraft's block getter.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    default FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /** The first block or fluid shape the ray meets, walking the blocks it passes through in order; a miss at its end. */
    default BlockHitResult clip(ClipContext context) {
        // A ray whose two ends are equal still tests the start block here and can hit, while the
        // game returns a miss at once when the ends match.
        Vec3 from = context.getFrom(), ray = context.getTo().subtract(from);
        double[] o = {from.x, from.y, from.z}, d = {ray.x, ray.y, ray.z}, next = new double[3], step = new double[3];
        int[] cell = new int[3];
        for (int i = 0; i < 3; i++) {
            cell[i] = (int) Math.floor(o[i]);
            step[i] = d[i] == 0 ? Double.POSITIVE_INFINITY : 1 / Math.abs(d[i]);
            next[i] = d[i] > 0 ? (cell[i] + 1 - o[i]) * step[i] : d[i] < 0 ? (o[i] - cell[i]) * step[i] : Double.POSITIVE_INFINITY;
        }
        while (true) {
            BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
            double t = Math.min(enter(context.getBlockShape(getBlockState(pos), this, pos), pos, o, d),
                    enter(context.getFluidShape(getFluidState(pos), this, pos), pos, o, d));
            if (t <= 1) return new BlockHitResult(from.add(ray.scale(t)), false);
            int axis = next[0] <= next[1] && next[0] <= next[2] ? 0 : next[1] <= next[2] ? 1 : 2;
            if (next[axis] > 1) return BlockHitResult.miss(context.getTo());
            cell[axis] += d[axis] > 0 ? 1 : -1;
            next[axis] += step[axis];
        }
    }

    /** Where along the ray (0 at its start, 1 at its end) it enters the nearest box of the shape; infinity if none. */
    private static double enter(VoxelShape shape, BlockPos pos, double[] o, double[] d) {
        double nearest = Double.POSITIVE_INFINITY;
        for (AABB box : shape.toAabbs()) {
            AABB b = box.move(pos);
            double[] min = {b.minX, b.minY, b.minZ}, max = {b.maxX, b.maxY, b.maxZ};
            double in = 0, out = 1;
            for (int i = 0; i < 3 && in <= out; i++) {
                if (d[i] == 0) {
                    if (o[i] < min[i] || o[i] > max[i]) in = Double.POSITIVE_INFINITY;
                    continue;
                }
                double t1 = (min[i] - o[i]) / d[i], t2 = (max[i] - o[i]) / d[i];
                in = Math.max(in, Math.min(t1, t2));
                out = Math.min(out, Math.max(t1, t2));
            }
            if (in <= out) nearest = Math.min(nearest, in);
        }
        return nearest;
    }
}
