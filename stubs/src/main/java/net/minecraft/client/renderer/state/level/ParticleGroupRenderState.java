// Stand-in for Minecraft's render state of a particle group: what one frame extracted, submitted for drawing.
package net.minecraft.client.renderer.state.level;

import net.minecraft.client.renderer.SubmitNodeCollector;

public interface ParticleGroupRenderState {
    void submit(SubmitNodeCollector collector, CameraRenderState cameraState);
}
