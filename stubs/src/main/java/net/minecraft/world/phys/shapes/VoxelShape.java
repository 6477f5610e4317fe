// Stand-in for Minecraft's voxel shape: a union of boxes in block-local coordinates.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = boxes;
    }

    public boolean isEmpty() { return boxes.isEmpty(); }
    public List<AABB> toAabbs() { return boxes; }

    public double max(net.minecraft.core.Direction.Axis axis) {
        double max = Double.NEGATIVE_INFINITY;
        for (AABB b : boxes) max = Math.max(max, axis == net.minecraft.core.Direction.Axis.X ? b.maxX : axis == net.minecraft.core.Direction.Axis.Y ? b.maxY : b.maxZ);
        return max;
    }

    public double min(net.minecraft.core.Direction.Axis axis) {
        double min = Double.POSITIVE_INFINITY;
        for (AABB b : boxes) min = Math.min(min, axis == net.minecraft.core.Direction.Axis.X ? b.minX : axis == net.minecraft.core.Direction.Axis.Y ? b.minY : b.minZ);
        return min;
    }

    public AABB bounds() {
        if (isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape");
        var a = net.minecraft.core.Direction.Axis.values();
        return new AABB(min(a[0]), min(a[1]), min(a[2]), max(a[0]), max(a[1]), max(a[2]));
    }
}
