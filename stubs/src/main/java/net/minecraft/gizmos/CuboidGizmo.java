// Stand-in for Minecraft's box gizmo.
package net.minecraft.gizmos;

import net.minecraft.world.phys.AABB;

public record CuboidGizmo(AABB aabb, GizmoStyle style) {
}
