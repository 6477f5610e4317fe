/*
 * Draws campfire section meshes that sway in the wind, caching one mesh per section key and
 * closing each mesh this class removes or replaces. render and renderShadow share one flow: they
 * fill the draws list with each visible mesh and its transform uniform slice, then dispatch runs
 * the sway compute shader over every queued mesh, then submit draws them all in one render pass,
 * and the list is cleared. Only render builds meshes, lazily and a few per frame, for sections
 * that are missing or marked dirty. A smoothed player position is kept across frames and reset by
 * cleanup.
 */
package net.nortemex.immersivewind.swayingblocks.campfire;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalDouble;
import java.util.OptionalInt;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.DynamicUniforms;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.SectionPos;
import net.minecraft.data.AtlasIds;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.nortemex.immersivewind.compat.IrisCompat;
import net.nortemex.immersivewind.swayingblocks.fire.FirePipelines;
import net.nortemex.immersivewind.swayingblocks.grass.GrassComputeProgram;
import net.nortemex.immersivewind.swayingblocks.grass.ViewBobCapture;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

public final class CampfireMeshRenderer {

    /**
     * Shared constant arguments passed to every writeTransform call made here.
     */
    private static final Vector4f WHITE    = new Vector4f(1, 1, 1, 1);
    private static final Vector3f ZERO     = new Vector3f();
    private static final Matrix4f IDENTITY = new Matrix4f();

    /**
     * Caps mesh builds per render call; sections past the cap keep any old mesh and stay dirty
     * until a later frame.
     */
    private static final int BUILDS_PER_FRAME = 4;

    /**
     * Owned meshes by section key; each is closed when replaced, invalidated or cleared.
     */
    private final Long2ObjectMap<CampfireSectionMesh> meshes = new Long2ObjectOpenHashMap<>();
    /**
     * Section keys whose mesh render should rebuild the next time it sees them.
     */
    private final LongSet dirty                              = new LongOpenHashSet();
    /**
     * Reused scratch list: filled by render or renderShadow, read by dispatch and submit, then
     * cleared.
     */
    private final List<Draw> draws                           = new ArrayList<>();

    private final GrassComputeProgram compute =
            new GrassComputeProgram("shaders/campfire_sway.comp");

    /**
     * Drops any pending rebuild and closes the cached mesh; an unknown key does nothing.
     */
    public void invalidate(long sectionKey) {
        dirty.remove(sectionKey);
        CampfireSectionMesh mesh = meshes.remove(sectionKey);
        if (mesh != null) mesh.close();
    }

    /**
     * The existing mesh stays drawable until render rebuilds it.
     */
    public void markDirty(long sectionKey) { dirty.add(sectionKey); }

    public void clear() {
        for (CampfireSectionMesh mesh : meshes.values()) mesh.close();
        meshes.clear();
        dirty.clear();
    }

    /**
     * Also releases the compute program and resets smoothing, so the next frame snaps straight to
     * the camera position.
     */
    public void cleanup() {
        clear();
        compute.cleanup();
        smoothedPlayerPos = Vec3.ZERO;
    }

    private static final double PLAYER_POS_SMOOTHING = 0.05;
    private Vec3 smoothedPlayerPos = Vec3.ZERO;

    /**
     * Exponential smoothing scaled by tickDelta: frameAlpha = 1 - 0.05^tickDelta, so tickDelta 1
     * moves 95% of the gap, 0.5 moves about 77.6%, and 0 moves nothing.
     */
    private Vec3 smoothedPlayerPos(Minecraft client, float tickDelta) {
        Entity camera = client.getCameraEntity();
        // With no camera entity a fixed point at y = -1000 is returned and the smoothed state is
        // left untouched.
        if (camera == null) return new Vec3(0.0, -1000.0, 0.0);
        Vec3 rawPos = camera.position();
        // Vec3.ZERO doubles as "not yet set", so the first call snaps to the raw position, as does
        // any call while the smoothed value is exactly the origin.
        if (smoothedPlayerPos.equals(Vec3.ZERO)) {
            smoothedPlayerPos = rawPos;
        } else {
            double frameAlpha = 1.0 - Math.pow(PLAYER_POS_SMOOTHING, tickDelta);
            smoothedPlayerPos = smoothedPlayerPos.add(rawPos.subtract(smoothedPlayerPos).scale(frameAlpha));
        }
        return smoothedPlayerPos;
    }

    private void dispatch(Minecraft client,
                          float windDirX, float windDirZ, float time, float windStrength,
                          double cameraX, double cameraY, double cameraZ,
                          float animationDistance, float tickDelta) {
        // If the shader cannot compile, the sway pass is skipped and submit still draws whatever
        // the vertex buffers hold.
        if (!compute.ensureCompiled()) return;
        Vec3 player = smoothedPlayerPos(client, tickDelta);
        // The player point is raised 0.8 above the entity position before upload.
        compute.begin(windDirX, windDirZ, time, windStrength,
                (float) cameraX, (float) cameraY, (float) cameraZ,
                (float) player.x, (float) player.y + 0.8f, (float) player.z,
                animationDistance);
        // Each mesh's input is processed into its vertex buffer, which submit then binds, so
        // dispatch must run before submit.
        for (Draw draw : draws) {
            CampfireSectionMesh m = draw.mesh();
            compute.dispatch(m.input(), m.buffer(), m.count(),
                    m.originX(), m.originY(), m.originZ());
        }
        compute.end();
    }

    /**
     * Draws every queued mesh onto the main color and depth target using one shared quad index
     * buffer.
     */
    private void submit(Minecraft client, int maxIndexCount) {
        TextureAtlas atlas = client.getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS);
        RenderSystem.AutoStorageIndexBuffer indices = RenderSystem.getSequentialBuffer(VertexFormat.Mode.QUADS);
        // Requesting the largest indexCount among the draws makes the sequential buffer long
        // enough for every draw in the pass.
        GpuBuffer indexBuffer = indices.getBuffer(maxIndexCount);

        RenderTarget mainTarget = client.getMainRenderTarget();
        GpuTextureView colorView = mainTarget.getColorTextureView();
        GpuTextureView depthView = mainTarget.getDepthTextureView();
        if (colorView == null || depthView == null) return;

        // Empty clear values mean neither color nor depth is cleared, so campfires draw over the
        // existing frame and depth-test against it.
        try (RenderPass renderPass = RenderSystem.getDevice().createCommandEncoder()
                .createRenderPass(() -> "immersivewind:campfire", colorView, OptionalInt.empty(),
                        depthView, OptionalDouble.empty())) {
            renderPass.setPipeline(FirePipelines.FIRE);
            RenderSystem.bindDefaultUniforms(renderPass);
            renderPass.bindTexture("Sampler0", atlas.getTextureView(), atlas.getSampler());
            renderPass.bindTexture("Sampler2", client.gameRenderer.lightmap(),
                    RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR));
            renderPass.setIndexBuffer(indexBuffer, indices.type());

            for (Draw draw : draws) {
                renderPass.setUniform("DynamicTransforms", draw.transform());
                renderPass.setVertexBuffer(0, draw.mesh().buffer());
                // Each draw binds its own vertex buffer and starts at index 0, vertex 0.
                renderPass.drawIndexed(0, 0, draw.mesh().indexCount(), 1);
            }
        }
    }

    private record Draw(long sectionKey, CampfireSectionMesh mesh, GpuBufferSlice transform) {}

    /**
     * Shadow-pass variant: culls against a frustum built from the shadow matrices and only draws
     * meshes already cached, never building any.
     */
    public void renderShadow(Long2ObjectMap<CampfireRenderer.CampfireChunkData> instances,
                             Matrix4f shadowModelView, Matrix4f shadowProjection,
                             double cameraX, double cameraY, double cameraZ,
                             float windDirX, float windDirZ, float time, float windStrength,
                             float animationDistance, float tickDelta) {
        // No builds happen here, so an empty cache means nothing can be drawn.
        if (meshes.isEmpty()) return;
        Minecraft client = Minecraft.getInstance();
        DynamicUniforms dynamicUniforms = RenderSystem.getDynamicUniforms();
        net.minecraft.client.renderer.culling.Frustum shadowFrustum =
                new net.minecraft.client.renderer.culling.Frustum(shadowModelView, shadowProjection);
        shadowFrustum.prepare(cameraX, cameraY, cameraZ);

        draws.clear();
        int maxIndexCount = 0;
        for (CampfireRenderer.CampfireChunkData data : instances.values()) {
            if (!shadowFrustum.isVisible(data.bounds())) continue;
            CampfireSectionMesh mesh = meshes.get(data.sectionKey());
            if (mesh == null) continue;

            // The camera-relative offset is subtracted in double before the float cast, keeping it
            // small; an origin of 30000 with camera at 29990 becomes 10.
            Matrix4f modelView = new Matrix4f(shadowModelView).translate(
                    (float) (mesh.originX() - cameraX),
                    (float) (mesh.originY() - cameraY),
                    (float) (mesh.originZ() - cameraZ));
            com.mojang.blaze3d.buffers.GpuBufferSlice transform =
                    dynamicUniforms.writeTransform(modelView, WHITE, ZERO, IDENTITY);
            draws.add(new Draw(data.sectionKey(), mesh, transform));
            maxIndexCount = Math.max(maxIndexCount, mesh.indexCount());
        }
        if (draws.isEmpty()) return;

        dispatch(client, windDirX, windDirZ, time, windStrength,
                cameraX, cameraY, cameraZ, animationDistance, tickDelta);
        submit(client, maxIndexCount);
        draws.clear();
    }

    /**
     * Main-pass entry: skipped during a shadow pass, culls by frustum and horizontal distance, and
     * builds up to BUILDS_PER_FRAME missing or dirty meshes.
     */
    public void render(Minecraft client, Camera camera,
                       Frustum frustum,
                       Long2ObjectMap<CampfireRenderer.CampfireChunkData> instances,
                       float windDirX, float windDirZ, float time, float windStrength,
                       float animationDistance, float tickDelta) {
        if (net.nortemex.immersivewind.compat.IrisCompat.isRenderingShadowPass()) return;
        Vec3 cameraPos = camera.position();
        // The conjugate of the unit camera rotation is its inverse, turning world directions into
        // view space.
        Quaternionf viewRotation = camera.rotation().conjugate(new Quaternionf());
        DynamicUniforms dynamicUniforms = RenderSystem.getDynamicUniforms();

        // With shaders on, the base matrix comes from ViewBobCapture; otherwise it starts as
        // identity.
        boolean bobbed = net.nortemex.immersivewind.compat.IrisCompat.isShadersEnabled();
        draws.clear();
        int built       = 0;
        int maxIndexCount = 0;
        // Floor then shift gives the chunk coordinate for negatives too: x = -0.5 floors to -1,
        // and -1 >> 4 is -1.
        int camChunkX   = (int) Math.floor(cameraPos.x) >> 4;
        int camChunkZ   = (int) Math.floor(cameraPos.z) >> 4;
        int renderChunks = client.options.getEffectiveRenderDistance();
        int maxChunkSq   = renderChunks * renderChunks;

        for (CampfireRenderer.CampfireChunkData data : instances.values()) {
            if (!frustum.isVisible(data.bounds())) continue;

            long key = data.sectionKey();
            // Per-axis chunk distance minus one, clamped at zero, compared squared; with render
            // distance 8 (limit 64), a section 9 chunks away gives 8*8 = 64 and is skipped, while
            // 8 away gives 49 and is kept.
            long ddx = Math.max(0, Math.abs(SectionPos.x(key) - camChunkX) - 1);
            long ddz = Math.max(0, Math.abs(SectionPos.z(key) - camChunkZ) - 1);
            if (ddx * ddx + ddz * ddz >= maxChunkSq) continue;

            CampfireSectionMesh mesh = meshes.get(key);
            // If build returns null, any old mesh is kept and the key stays dirty for a later try.
            if ((mesh == null || dirty.contains(key)) && built < BUILDS_PER_FRAME) {
                CampfireSectionMesh fresh = CampfireSectionMesh.build(key, data.instances());
                if (fresh != null) {
                    CampfireSectionMesh old = meshes.put(key, fresh);
                    if (old != null) old.close();
                    dirty.remove(key);
                    mesh = fresh;
                    built++;
                }
            }
            // Sections with no mesh, because the cap was reached or the build returned null, are
            // skipped this frame.
            if (mesh == null) continue;

            Matrix4f modelView = bobbed
                    ? ViewBobCapture.get(new Matrix4f())
                    : new Matrix4f();
            modelView.rotate(viewRotation);

            Vector3f modelOffset = new Vector3f(
                    (float)(mesh.originX() - cameraPos.x),
                    (float)(mesh.originY() - cameraPos.y),
                    (float)(mesh.originZ() - cameraPos.z));
            // Unlike the shadow path, the camera-relative offset goes in as modelOffset rather
            // than being translated into the matrix.
            GpuBufferSlice transform =
                    dynamicUniforms.writeTransform(modelView, WHITE, modelOffset, IDENTITY);
            draws.add(new Draw(key, mesh, transform));
            maxIndexCount = Math.max(maxIndexCount, mesh.indexCount());
        }
        if (draws.isEmpty()) return;

        dispatch(client, windDirX, windDirZ, time, windStrength,
                cameraPos.x, cameraPos.y, cameraPos.z, animationDistance, tickDelta);
        submit(client, maxIndexCount);
        draws.clear();
    }
}
