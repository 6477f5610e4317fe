// Stand-in for Minecraft's level renderer: it draws no terrain of its own, but ticks the client weather, and for each
// frame extracts the weather and the particles to draw, tells the render events where the game would, collects the
// debug gizmos and draws them (by recording them); it hears of block changes and packs the light at a block.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelTerrainRenderContext;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.HostSummary;
import net.minecraft.client.renderer.feature.ParticleFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.ParticleGroupRenderState;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.state.level.WeatherRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.gizmos.CuboidGizmo;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.world.level.BlockAndLightGetter;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;

public class LevelRenderer {
    private final WeatherEffectRenderer weatherEffectRenderer = new WeatherEffectRenderer();
    public final WeatherRenderState weatherRenderState = new WeatherRenderState();
    public final QuadParticleRenderState particlesRenderState = new QuadParticleRenderState();
    /** The gizmos the last frame drew. */
    public List<CuboidGizmo> drawnGizmos = List.of();
    private int ticks;
    private final ParticleFeatureRenderer particleFeatureRenderer = new ParticleFeatureRenderer();

    public void tick(Camera camera) {
        ticks++;
        weatherEffectRenderer.tickRainParticles(Minecraft.getInstance().level, camera, ticks, ParticleStatus.ALL, 10);
    }

    public void renderLevel(Camera camera, float partialTick) {
        Minecraft minecraft = Minecraft.getInstance();
        weatherEffectRenderer.extractRenderState(minecraft.level, ticks, partialTick, camera.position(), weatherRenderState);
        LevelRenderEvents.AFTER_OPAQUE_TERRAIN.invoker().afterOpaqueTerrain(new LevelTerrainRenderContext() {});
        particlesRenderState.clear();
        minecraft.particleEngine.extract(particlesRenderState, camera, partialTick);
        // The mods' particle groups: extracted, submitted, then drawn by the particle feature renderer.
        List<ParticleGroupRenderState> particleGroups = new ArrayList<>();
        minecraft.particleEngine.extractGroups(particleGroups, camera.getCullFrustum(), camera, partialTick);
        List<SubmitNodeCollector.ParticleGroupRenderer> submitted = new ArrayList<>();
        CameraRenderState cameraState = new CameraRenderState(camera);
        for (ParticleGroupRenderState group : particleGroups) group.submit(submitted::add, cameraState);
        particleFeatureRenderer.render(submitted, minecraft.getTextureManager());
        List<CuboidGizmo> gizmos = new ArrayList<>();
        var pos = camera.position();
        Gizmos.withCollector(gizmos, () -> minecraft.debugRenderer.emitGizmos(camera.getCullFrustum(), pos.x, pos.y, pos.z, partialTick));
        drawnGizmos = gizmos;
        HostSummary.gizmos(gizmos.size());
    }

    /** A block of the client level changed; the game re-meshes its section, which the stand-in does not keep. */
    public void blockChanged(BlockGetter level, BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** Every section is to be meshed again; the stand-in keeps no section meshes. */
    public void allChanged() {
    }

    /** Sky light in bits 20-23, block light (or the block's own light, if more) in bits 4-7. */
    public static int getLightCoords(BlockAndLightGetter level, BlockPos pos) {
        int sky = level.getBrightness(LightLayer.SKY, pos);
        int block = Math.max(level.getBrightness(LightLayer.BLOCK, pos), level.getBlockState(pos).getLightEmission());
        return sky << 20 | block << 4;
    }
}
