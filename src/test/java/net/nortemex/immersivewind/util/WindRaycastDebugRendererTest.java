/*
 * Checks that the wind raycast debug overlay draws a filled gizmo box at the end of each recorded
 * ray, and that toggling and the per-kind switches decide which rays are kept. Rays are added
 * through static calls, a frame is rendered, and the boxes the level renderer drew are read back
 * in the order the rays were added. The switches are static, so each test switches both kinds off
 * afterwards.
 */
package net.nortemex.immersivewind.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.gizmos.CuboidGizmo;
import net.minecraft.world.phys.Vec3;
import net.nortemex.immersivewind.TestGame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class WindRaycastDebugRendererTest {
    /**
     * Origin of every ray; boxes mark the block a ray ends in, so START itself is boxed only where
     * a ray also ends there.
     */
    private static final Vec3 START = new Vec3(0.5, 65.6, 0.5);

    @AfterEach
    void off() {
        WindRaycastDebugRenderer.setSoundRaycastsEnabled(false);
        WindRaycastDebugRenderer.setParticleRaycastsEnabled(false);
    }

    /**
     * Renders one frame at partial tick 1.0 and returns the level renderer's drawn gizmos; the
     * tests read its size as the number of boxes that frame drew.
     */
    private static List<CuboidGizmo> frame(TestGame game) {
        game.client.renderFrame(1.0f);
        return game.client.levelRenderer.drawnGizmos;
    }

    /** A filled box around block (x, y, z) grown by pad, in the given ARGB colour. */
    private static void assertBox(CuboidGizmo box, int x, int y, int z, double pad, int argb) {
        // Only minX, minY and maxZ are checked; for block x = 3 and pad 0.1, minX must be 2.9, and
        // for z = -2 maxZ must be -0.9.
        assertEquals(x - pad, box.aabb().minX, 1e-6);
        assertEquals(y - pad, box.aabb().minY, 1e-6);
        assertEquals(z + 1 + pad, box.aabb().maxZ, 1e-6);
        // The fill is compared exactly, with its hex form as the failure message.
        assertEquals(argb, box.style().fill(), Integer.toHexString(box.style().fill()));
    }

    @Test
    void overlayOnDrawsEveryRecordedRayEachFrame() {
        try (TestGame game = new TestGame(false)) {
            WindRaycastDebugRenderer.toggle();
            WindRaycastDebugRenderer.add(START, new Vec3(3.5, 66.2, -1.5), true, 10.0);
            WindRaycastDebugRenderer.add(START, new Vec3(-4.2, 70.0, 2.0), false, 20.0);
            WindRaycastDebugRenderer.add(START, new Vec3(1.0, 64.9, 7.3), true, 2.0, 8.0);
            WindRaycastDebugRenderer.add(START, new Vec3(0.0, 80.0, 0.0), false, 8.0, 8.0);
            // Both frames drawing all four boxes shows that drawing does not use the rays up.
            for (int frame = 0; frame < 2; frame++) {
                List<CuboidGizmo> boxes = frame(game);
                assertEquals(4, boxes.size());
                // Sound hits go red to yellow with distance, misses green; particle hits red to magenta, misses blue.
                assertBox(boxes.get(0), 3, 66, -2, 0.1, 0xCCFF7F00);
                // The x of -4.2 floors to -5, so the miss ending at (-4.2, 70.0, 2.0) is boxed
                // around block (-5, 70, 2); sound boxes are padded by 0.1, particle boxes by 0.08.
                assertBox(boxes.get(1), -5, 70, 2, 0.1, 0xCC00FF00);
                assertBox(boxes.get(2), 1, 64, 7, 0.08, 0xCCFF003F);
                assertBox(boxes.get(3), 0, 80, 0, 0.08, 0xCC007FFF);
            }
        }
    }

    @Test
    void overlayOffDrawsNothingAndDropsItsRays() {
        try (TestGame game = new TestGame(false)) {
            // With the overlay never switched on, a frame draws no boxes.
            assertEquals(0, frame(game).size());
            // Only the sound kind is switched on, so of the two rays added next only the sound ray
            // is kept and drawn.
            WindRaycastDebugRenderer.setSoundRaycastsEnabled(true);
            WindRaycastDebugRenderer.add(START, START, true, 1.0);
            WindRaycastDebugRenderer.add(START, START, true, 1.0, 8.0);
            assertEquals(1, frame(game).size(), "particle rays are not kept while particle raycasts are off");
            // One kind on is enough for toggle to switch both off; off drops the rays, so none come back on.
            WindRaycastDebugRenderer.toggle();
            assertEquals(0, frame(game).size());
            WindRaycastDebugRenderer.toggle();
            assertEquals(0, frame(game).size());
        }
    }
}
