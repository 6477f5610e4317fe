// Stand-in for Minecraft's gizmos: debug shapes emitted while a collector is set on the thread, drawn after by the level renderer.
package net.minecraft.gizmos;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

public class Gizmos {
    static final ThreadLocal<List<CuboidGizmo>> collector = new ThreadLocal<>();

    /** Collects into gizmos what emit adds on this thread; outside a collection, gizmos are dropped. */
    public static void withCollector(List<CuboidGizmo> gizmos, Runnable emit) {
        List<CuboidGizmo> previous = collector.get();
        collector.set(gizmos);
        try {
            emit.run();
        } finally {
            collector.set(previous);
        }
    }

    /** The block's box grown by padding on every side. */
    public static void cuboid(BlockPos pos, float padding, GizmoStyle style) {
        List<CuboidGizmo> gizmos = collector.get();
        if (gizmos != null) gizmos.add(new CuboidGizmo(new AABB(pos).inflate(padding), style));
    }
}
