// Stand-in for Minecraft's camera render state: where the camera of a frame is and how it is turned.
package net.minecraft.client.renderer.state.level;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class CameraRenderState {
    public final Vec3 pos;
    public final Quaternionf orientation;

    public CameraRenderState(Camera camera) {
        pos = camera.position();
        orientation = new Quaternionf(camera.rotation());
    }
}
