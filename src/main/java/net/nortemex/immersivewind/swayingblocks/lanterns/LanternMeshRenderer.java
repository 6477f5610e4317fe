/*
 * Keeps one LanternSectionMesh per section key and draws the visible ones each frame. The main
 * pass rebuilds missing or dirty sections, at most four per call, and applies pending sway
 * updates. It then writes a transform per section, runs the sway compute shader over all drawn
 * meshes, and submits them in one render pass with a shared sequential quad index buffer. The
 * shadow pass only draws meshes that already exist, and sends each section's camera-relative
 * offset through a translated model-view matrix. The draws list is reused and cleared around each
 * pass.
 */
package net.nortemex.immersivewind.swayingblocks.lanterns;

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
import net.minecraft.data.AtlasIds;
import net.minecraft.world.phys.Vec3;
import net.nortemex.immersivewind.compat.IrisCompat;
import net.nortemex.immersivewind.swayingblocks.grass.ViewBobCapture;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

public final class LanternMeshRenderer {
    private static final Vector4f WHITE = new Vector4f(1.0f, 1.0f, 1.0f, 1.0f);
    private static final Vector3f ZERO = new Vector3f();
    private static final Matrix4f IDENTITY = new Matrix4f();
    /**
     * Caps mesh rebuilds per render call; sections over the cap stay dirty or unbuilt and are
     * retried on a later frame.
     */
    private static final int BUILDS_PER_FRAME = 4;

    private final Long2ObjectMap<LanternSectionMesh> meshes = new Long2ObjectOpenHashMap<>();
    /**
     * Sections whose mesh must be rebuilt from scratch.
     */
    private final LongSet dirty = new LongOpenHashSet();
    /**
     * Sections whose existing mesh only needs updateSway with current instance data.
     */
    private final LongSet swayDirty = new LongOpenHashSet();
    private final List<Draw> draws = new ArrayList<>();
    private final LanternComputeProgram compute = new LanternComputeProgram();

    /**
     * One pending draw: the mesh plus the transform slice written for it this frame.
     */
    private record Draw(long sectionKey, LanternSectionMesh mesh, GpuBufferSlice transform) {}

    /**
     * Drops every pending flag along with the mesh, so a later render builds the section fresh.
     */
    public void invalidate(long sectionKey) {
        dirty.remove(sectionKey);
        swayDirty.remove(sectionKey);
        LanternSectionMesh mesh = meshes.remove(sectionKey);
        if (mesh != null) mesh.close();
    }

    public void markDirty(long sectionKey) {
        dirty.add(sectionKey);
    }

    public void markSwayDirty(long sectionKey) {
        swayDirty.add(sectionKey);
    }

    public void clear() {
        for (LanternSectionMesh mesh : meshes.values()) mesh.close();
        meshes.clear();
        dirty.clear();
        swayDirty.clear();
    }

    /**
     * Releases all meshes and the compute program; the next dispatch recompiles on demand.
     */
    public void cleanup() {
        clear();
        compute.cleanup();
    }

    public void renderShadow(Long2ObjectMap<LanternRenderer.LanternChunkData> instances,
                             Matrix4f shadowModelView, Matrix4f shadowProjection,
                             double cameraX, double cameraY, double cameraZ,
                             float windDirX, float windDirZ, float windIntensity,
                             float time, float animationDistance) {
        // Draws nothing until the main render has built at least one mesh, because this pass never
        // builds meshes itself.
        if (meshes.isEmpty()) return;
        Minecraft client = Minecraft.getInstance();
        DynamicUniforms dynamicUniforms = RenderSystem.getDynamicUniforms();

        Frustum shadowFrustum = new Frustum(shadowModelView, shadowProjection);
        shadowFrustum.prepare(cameraX, cameraY, cameraZ);

        draws.clear();
        int maxIndexCount = 0;
        for (LanternRenderer.LanternChunkData data : instances.values()) {
            if (!shadowFrustum.isVisible(data.bounds())) continue;
            LanternSectionMesh mesh = meshes.get(data.sectionKey());
            if (mesh == null) continue;
            // Unlike render, the section offset is folded into the model-view as a translation and
            // the offset argument is ZERO.
            Matrix4f modelView = new Matrix4f(shadowModelView)
                    .translate((float) (mesh.originX() - cameraX),
                            (float) (mesh.originY() - cameraY),
                            (float) (mesh.originZ() - cameraZ));
            GpuBufferSlice transform = dynamicUniforms.writeTransform(modelView, WHITE, ZERO, IDENTITY);
            draws.add(new Draw(data.sectionKey(), mesh, transform));
            maxIndexCount = Math.max(maxIndexCount, mesh.indexCount());
        }
        // Skipping here avoids compiling the compute program and opening a render pass when
        // nothing is visible.
        if (draws.isEmpty()) return;

        dispatch(windDirX, windDirZ, windIntensity, time, cameraX, cameraY, cameraZ, animationDistance);
        submit(client, maxIndexCount);
        draws.clear();
    }

    public void render(Minecraft client, Camera camera, Frustum frustum,
                       Long2ObjectMap<LanternRenderer.LanternChunkData> instances,
                       float windDirX, float windDirZ, float windIntensity,
                       float time, float animationDistance) {
        // Shadow drawing goes through renderShadow, so this pass does nothing while that pass is
        // active.
        if (IrisCompat.isRenderingShadowPass()) return;
        if (instances.isEmpty()) return;

        Vec3 cameraPos = camera.position();
        // The conjugate of the camera's unit rotation quaternion is its inverse, which turns
        // world-aligned offsets into view space.
        Quaternionf viewRotation = camera.rotation().conjugate(new Quaternionf());
        DynamicUniforms dynamicUniforms = RenderSystem.getDynamicUniforms();
        // With shaders enabled, the captured view-bob matrix becomes the base of the model-view,
        // and the rotation is applied on top of it.
        boolean bobbed = IrisCompat.isShadersEnabled();

        draws.clear();
        int built = 0;
        int maxIndexCount = 0;

        for (LanternRenderer.LanternChunkData data : instances.values()) {
            if (!frustum.isVisible(data.bounds())) continue;
            long key = data.sectionKey();

            LanternSectionMesh mesh = meshes.get(key);
            // A dirty section that already has a mesh keeps drawing that old mesh until the build
            // budget allows a rebuild.
            if ((mesh == null || dirty.contains(key)) && built < BUILDS_PER_FRAME) {
                LanternSectionMesh fresh = LanternSectionMesh.build(key, data.instances());
                // When build gives null, any old mesh stays in place and the key stays dirty.
                if (fresh != null) {
                    LanternSectionMesh old = meshes.put(key, fresh);
                    if (old != null) old.close();
                    dirty.remove(key);
                    // Any pending sway update is dropped because the fresh mesh was just built
                    // from the same instance data.
                    swayDirty.remove(key);
                    mesh = fresh;
                    built++;
                }
            }
            // Unbuilt sections over this frame's budget are skipped and picked up later.
            if (mesh == null) continue;

            // remove reports whether the key was present, so testing and clearing the flag happen
            // in one step.
            if (swayDirty.remove(key)) {
                mesh.updateSway(data.instances());
            }

            Matrix4f modelView = bobbed
                    ? ViewBobCapture.get(new Matrix4f())
                    : new Matrix4f();
            modelView.rotate(viewRotation);
            Vector3f modelOffset = new Vector3f(
                    (float) (mesh.originX() - cameraPos.x),
                    (float) (mesh.originY() - cameraPos.y),
                    (float) (mesh.originZ() - cameraPos.z));
            GpuBufferSlice transform = dynamicUniforms.writeTransform(modelView, WHITE, modelOffset, IDENTITY);
            draws.add(new Draw(key, mesh, transform));
            maxIndexCount = Math.max(maxIndexCount, mesh.indexCount());
        }

        if (draws.isEmpty()) return;

        // The compute pass runs before submit, so the vertex buffers hold swayed positions when
        // they are drawn.
        dispatch(windDirX, windDirZ, windIntensity, time, cameraPos.x, cameraPos.y, cameraPos.z, animationDistance);
        submit(client, maxIndexCount);
        draws.clear();
    }

    private void dispatch(float windDirX, float windDirZ, float windIntensity, float time,
                          double cameraX, double cameraY, double cameraZ, float animationDistance) {
        // If the program cannot be compiled, no compute work runs but submit still draws the
        // meshes' current buffer contents.
        if (!compute.ensureCompiled()) return;
        compute.begin(windDirX, windDirZ, windIntensity, time,
                (float) cameraX, (float) cameraY, (float) cameraZ, animationDistance);
        for (Draw draw : draws) {
            LanternSectionMesh mesh = draw.mesh();
            compute.dispatch(mesh.input(), mesh.buffer(), mesh.lanterns(),
                    mesh.vertexCount(), mesh.originX(), mesh.originY(), mesh.originZ());
        }
        compute.end();
    }

    private void submit(Minecraft client, int maxIndexCount) {
        TextureAtlas atlas = client.getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS);
        RenderSystem.AutoStorageIndexBuffer indices = RenderSystem.getSequentialBuffer(VertexFormat.Mode.QUADS);
        // One sequential index buffer sized for the largest draw serves every mesh; each draw
        // reads only its own indexCount from the start.
        GpuBuffer indexBuffer = indices.getBuffer(maxIndexCount);

        RenderTarget target = client.getMainRenderTarget();
        GpuTextureView colorView = target.getColorTextureView();
        GpuTextureView depthView = target.getDepthTextureView();
        // Draws nothing if the main target lacks a color or depth view.
        if (colorView == null || depthView == null) return;

        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
                () -> "immersivewind:lantern", colorView, OptionalInt.empty(),
                depthView, OptionalDouble.empty())) {
            pass.setPipeline(LanternPipelines.LANTERN);
            RenderSystem.bindDefaultUniforms(pass);
            pass.bindTexture("Sampler0", atlas.getTextureView(), atlas.getSampler());
            pass.bindTexture("Sampler2", client.gameRenderer.lightmap(),
                    RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR));
            pass.setIndexBuffer(indexBuffer, indices.type());

            for (Draw draw : draws) {
                // Each draw binds its own transform slice and vertex buffer, while the pipeline,
                // textures and index buffer stay bound for the whole pass.
                pass.setUniform("DynamicTransforms", draw.transform());
                pass.setVertexBuffer(0, draw.mesh().buffer());
                pass.drawIndexed(0, 0, draw.mesh().indexCount(), 1);
            }
        }
    }
}
