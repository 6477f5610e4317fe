// Stand-in for Minecraft's level renderer: the part of a frame that collects the debug gizmos and draws them.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.HostSummary;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.gizmos.CuboidGizmo;
import net.minecraft.gizmos.Gizmos;

public class LevelRenderer {
    private final Minecraft minecraft;
    /** The gizmos the last frame drew. */
    public List<CuboidGizmo> drawnGizmos = List.of();

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Renders the level from the player's eyes; of the level, the stand-in draws only the debug gizmos. */
    public void renderLevel(float partialTick) {
        var player = minecraft.player;
        List<CuboidGizmo> gizmos = new ArrayList<>();
        Gizmos.withCollector(gizmos, () -> minecraft.debugRenderer.emitGizmos(new Frustum(), player.getX(), player.getEyeY(), player.getZ(), partialTick));
        drawnGizmos = gizmos;
        HostSummary.gizmos(gizmos.size());
    }
}
