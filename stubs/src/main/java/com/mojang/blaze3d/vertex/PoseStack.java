// Stand-in for Minecraft's pose stack: the transform a renderer builds up, here a single pose.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public class PoseStack {
    private final Pose pose = new Pose();

    public void translate(float x, float y, float z) { pose.pose.translate(x, y, z); }
    public Pose last() { return pose; }

    public static final class Pose {
        private final Matrix4f pose = new Matrix4f();

        public Matrix4f pose() { return pose; }
    }
}
