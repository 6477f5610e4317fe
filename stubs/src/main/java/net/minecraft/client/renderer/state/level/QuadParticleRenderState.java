// Stand-in for Minecraft's render state of single-quad particles: the quads extracted for one frame, each a
// camera-relative centre, a rotation, a size, its sprite's corners, a colour (ARGB) and a packed light.
package net.minecraft.client.renderer.state.level;

import com.mojang.blaze3d.buffers.GpuBufferSlice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.particle.SingleQuadParticle;

import org.joml.Quaternionf;

public class QuadParticleRenderState {
    public record Quad(SingleQuadParticle.Layer layer, float x, float y, float z, Quaternionf rotation, float size,
                       float u0, float u1, float v0, float v1, int color, int light) {}

    /** What a prepared particle group draws: its indices, its transform, and the index count of each layer. */
    public record PreparedBuffers(int indexCount, GpuBufferSlice dynamicTransforms, Map<SingleQuadParticle.Layer, Integer> layers) {}

    private final List<Quad> quads = new ArrayList<>();

    public void add(SingleQuadParticle.Layer layer, float x, float y, float z, float xRot, float yRot, float zRot, float wRot,
                    float size, float u0, float u1, float v0, float v1, int color, int light) {
        quads.add(new Quad(layer, x, y, z, new Quaternionf(xRot, yRot, zRot, wRot), size, u0, u1, v0, v1, color, light));
    }

    public List<Quad> quads() { return quads; }
    public void clear() { quads.clear(); }
}
