// Stand-in for Minecraft's gizmo style: ARGB stroke colour and width, ARGB fill colour (0: none).
package net.minecraft.gizmos;

public record GizmoStyle(int stroke, float strokeWidth, int fill) {
    public static GizmoStyle fill(int fill) { return new GizmoStyle(0, 0.0f, fill); }
}
