// Stand-in for Minecraft's level renderer: it draws no terrain of its own, but ticks the client weather, and for each
// frame extracts the weather and the particles to draw, tells the render events where the game would, collects the
// debug gizmos and draws them (by recording them); it hears of block changes and packs the light at a block. It builds
// the static block geometry of the sections that chunks loading and blocks changing mark dirty (SectionCompiler).
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelTerrainRenderContext;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.HostSummary;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.chunk.SectionCompiler;
import net.minecraft.client.renderer.feature.ParticleFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.ParticleGroupRenderState;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.state.level.WeatherRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.gizmos.CuboidGizmo;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.world.level.BlockAndLightGetter;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public class LevelRenderer {
    private final WeatherEffectRenderer weatherEffectRenderer = new WeatherEffectRenderer();
    public final WeatherRenderState weatherRenderState = new WeatherRenderState();
    public final QuadParticleRenderState particlesRenderState = new QuadParticleRenderState();
    /** The gizmos the last frame drew. */
    public List<CuboidGizmo> drawnGizmos = List.of();
    private int ticks;
    private final ParticleFeatureRenderer particleFeatureRenderer = new ParticleFeatureRenderer();
    private final SectionCompiler sectionCompiler = new SectionCompiler();
    /** Each built section's static block geometry (blocks by id), and the sections to build again. */
    private final Long2ObjectMap<Map<String, Integer>> sections = new Long2ObjectOpenHashMap<>();
    private final LongSet dirtySections = new LongOpenHashSet();

    /** A new level (or none) starts with no sections built. */
    public void setLevel(ClientLevel level) {
        sections.clear();
        dirtySections.clear();
    }

    public void tick(Camera camera) {
        ticks++;
        weatherEffectRenderer.tickRainParticles(Minecraft.getInstance().level, camera, ticks, ParticleStatus.ALL, 10);
    }

    public void renderLevel(Camera camera, float partialTick) {
        Minecraft minecraft = Minecraft.getInstance();
        compileSections(minecraft.level);
        weatherEffectRenderer.extractRenderState(minecraft.level, ticks, partialTick, camera.position(), weatherRenderState);
        LevelRenderEvents.AFTER_OPAQUE_TERRAIN.invoker().afterOpaqueTerrain(new LevelTerrainRenderContext() {});
        particlesRenderState.clear();
        minecraft.particleEngine.extract(particlesRenderState, camera, partialTick);
        // The mods' particle groups: extracted, submitted, then drawn by the particle feature renderer.
        List<ParticleGroupRenderState> particleGroups = new ArrayList<>();
        minecraft.particleEngine.extractGroups(particleGroups, camera.getCullFrustum(), camera, partialTick);
        List<SubmitNodeCollector.ParticleGroupRenderer> submitted = new ArrayList<>();
        CameraRenderState cameraState = new CameraRenderState();
        for (ParticleGroupRenderState group : particleGroups) group.submit(submitted::add, cameraState);
        particleFeatureRenderer.render(submitted, minecraft.getTextureManager());
        List<CuboidGizmo> gizmos = new ArrayList<>();
        var pos = camera.position();
        Gizmos.withCollector(gizmos, () -> minecraft.debugRenderer.emitGizmos(camera.getCullFrustum(), pos.x, pos.y, pos.z, partialTick));
        drawnGizmos = gizmos;
        HostSummary.gizmos(gizmos.size());
    }

    /** A block of the client level changed; its section is built again. */
    public void blockChanged(BlockGetter level, BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        setSectionDirty(pos.getX() >> 4, pos.getY() >> 4, pos.getZ() >> 4);
    }

    /** Every section of the loaded chunks is to be built again. */
    public void allChanged() {
        Minecraft.getInstance().level.loadedChunks().forEach(this::setChunkDirty);
    }

    /** Every section of a chunk is to be built (again). */
    public void setChunkDirty(LevelChunk chunk) {
        for (int y = chunk.getMinSectionY(); y <= chunk.getMaxSectionY(); y++) setSectionDirty(chunk.getPos().x(), y, chunk.getPos().z());
    }

    private void setSectionDirty(int x, int y, int z) {
        dirtySections.add(SectionPos.asLong(x, y, z));
    }

    /** Builds the dirty sections before the terrain is drawn; a section of air has no geometry. */
    private void compileSections(ClientLevel level) {
        for (long key : dirtySections) {
            SectionPos pos = SectionPos.of(key);
            LevelChunk chunk = level.getChunkSource().hasChunk(pos.x(), pos.z()) ? level.getChunk(pos.x(), pos.z()) : null;
            if (chunk == null || chunk.getSections()[pos.y() - chunk.getMinSectionY()].hasOnlyAir()) sections.remove(key);
            else sections.put(key, sectionCompiler.compile(pos, level));
        }
        dirtySections.clear();
    }

    /** The static block geometry of all built sections, blocks by id. */
    public Map<String, Integer> staticGeometry() {
        Map<String, Integer> blocks = new TreeMap<>();
        sections.values().forEach(section -> section.forEach((id, n) -> blocks.merge(id, n, Integer::sum)));
        return blocks;
    }

    /** Sky light in bits 20-23, block light (or the block's own light, if more) in bits 4-7. */
    public static int getLightCoords(BlockAndLightGetter level, BlockPos pos) {
        int sky = level.getBrightness(LightLayer.SKY, pos);
        int block = Math.max(level.getBrightness(LightLayer.BLOCK, pos), level.getBlockState(pos).getLightEmission());
        return sky << 20 | block << 4;
    }
}
