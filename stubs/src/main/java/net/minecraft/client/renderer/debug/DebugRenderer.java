// Stand-in for Minecraft's debug renderer: once a frame, its renderers emit their gizmos.
package net.minecraft.client.renderer.debug;

import net.minecraft.client.renderer.culling.Frustum;

public class DebugRenderer {
    /** The game's own debug renderers are all off, as by default, so it emits nothing of its own. */
    public void emitGizmos(Frustum frustum, double cameraX, double cameraY, double cameraZ, float partialTick) {
    }
}
