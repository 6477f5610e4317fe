// Stand-in for Minecraft's game renderer: places the camera for a frame and renders the level.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTextureView;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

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
        mainCamera.setup(cameraEntity, deltaTracker.getGameTimeDeltaPartialTick(true), minecraft.options.getEffectiveRenderDistance());
        RenderSystem.beginFrame();
        minecraft.levelRenderer.renderLevel(mainCamera, deltaTracker.getGameTimeDeltaPartialTick(true));
        RenderSystem.endFrame();
    }
}
