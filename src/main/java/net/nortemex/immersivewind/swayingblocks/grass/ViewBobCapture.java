/*
 * Keeps the latest view-bob matrix passed to set; get copies it into dest, or makes dest identity
 * if set was never called.
 */
package net.nortemex.immersivewind.swayingblocks.grass;

import org.joml.Matrix4f;

public final class ViewBobCapture {
    private static final Matrix4f LAST = new Matrix4f();
    private static boolean hasValue;

    private ViewBobCapture() {}

    public static void set(Matrix4f bob) {
        LAST.set(bob);
        hasValue = true;
    }

    public static Matrix4f get(Matrix4f dest) {
        return hasValue ? dest.set(LAST) : dest.identity();
    }
}
