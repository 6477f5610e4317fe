// Stand-in for Minecraft's camera: at the eyes of the entity it follows, looking the default way.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private final Quaternionf rotation = new Quaternionf();

    public void setup(Entity entity) {
        position = new Vec3(entity.getX(), entity.getEyeY(), entity.getZ());
    }

    public Vec3 position() { return position; }
    public Quaternionf rotation() { return rotation; }
}
