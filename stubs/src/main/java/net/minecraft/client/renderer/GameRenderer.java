// Stand-in for Minecraft's game renderer: places the camera for a frame, bobs the view while that option is on, and
// renders the level.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.HostSummary;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private final GpuTextureView lightmap = new GpuTextureView("lightmap");

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera getMainCamera() { return mainCamera; }
    public GpuTextureView lightmap() { return lightmap; }

    public void render(DeltaTracker deltaTracker) {
        Entity cameraEntity = minecraft.getCameraEntity();
        if (minecraft.level == null || cameraEntity == null) return;
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(true);
        mainCamera.setup(cameraEntity, partialTick, minecraft.options.getEffectiveRenderDistance());
        // The game moves the projection by the bob; the stand-in draws nothing with it.
        if (minecraft.options.bobView().get()) bobView(new PoseStack(), partialTick);
        RenderSystem.beginFrame();
        minecraft.levelRenderer.renderLevel(mainCamera, partialTick);
        RenderSystem.endFrame();
    }

    /** The view sways side to side once a step and dips twice, as far as the player's bob. */
    private void bobView(PoseStack poseStack, float partialTick) {
        if (!(minecraft.getCameraEntity() instanceof Player player)) return;
        float step = player.walkDist * (float) Math.PI;
        poseStack.translate(Mth.sin(step) * player.bob * 0.5f, -Math.abs(Mth.cos(step) * player.bob), 0.0f);
        HostSummary.viewBobbed();
    }
}
