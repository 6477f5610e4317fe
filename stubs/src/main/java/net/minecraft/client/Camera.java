// Stand-in for Minecraft's camera: at the eyes of the entity it follows, turned the way it looks, with the frustum
// of what it sees.
package net.minecraft.client;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private final Quaternionf rotation = new Quaternionf();
    private Frustum cullFrustum;

    public void setup(Entity entity, float partialTick, int renderDistance) {
        Vec3 feet = entity.getPosition(partialTick);
        position = new Vec3(feet.x, feet.y + entity.getEyeY() - entity.getY(), feet.z);
        // Yaw 0 looks south (+Z), as entities do; the camera looks down its own -Z.
        float deg = (float) Math.PI / 180f;
        rotation.rotationYXZ((float) Math.PI - entity.getYRot() * deg, -entity.getXRot() * deg, 0f);
        Matrix4f view = new Matrix4f().rotation(new Quaternionf(rotation).conjugate());
        Matrix4f projection = new Matrix4f().perspective(70f * deg, 16f / 9f, 0.05f, renderDistance * 64f);
        cullFrustum = new Frustum(view, projection);
        cullFrustum.prepare(position.x, position.y, position.z);
    }

    public Vec3 position() { return position; }
    public Quaternionf rotation() { return rotation; }
    public Frustum getCullFrustum() { return cullFrustum; }
}
