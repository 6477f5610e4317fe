/*
 * Tests the wind wisp trails: where the server starts them and how they move, how the quad of each
 * trail segment joins the next one, and how TrailParticleSubmittable turns collected vertices into
 * buffers. Segments are read from the client's particle engine as ProjectileTrailParticle objects.
 * Each one carries a TrailParticleEffect with index, prev_pos and pos, and index 0 marks the start
 * of a wisp. The quad helper captures a segment's vertices by overriding addVertex. ModConfig is
 * reloaded after each test because the first one locks the wind direction and strength.
 */
package net.nortemex.immersivewind.particle.windwisps;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.feature.ParticleFeatureRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.nortemex.immersivewind.TestGame;
import net.nortemex.immersivewind.config.ModConfig;
import net.nortemex.immersivewind.particle.ParticleRegistry;
import net.nortemex.immersivewind.swayingblocks.grass.GlComputeSupport;
import net.nortemex.immersivewind.wind.WindManager;

import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL45C;

class WindWispsTest {
    @AfterEach
    void restoreConfig() {
        ModConfig.loadConfig();
    }

    /** The trail segments the client holds. */
    private static List<ProjectileTrailParticle> segments(TestGame game) {
        // Every particle of the TRAIL type is a ProjectileTrailParticle, so the cast holds for
        // each element.
        return game.client.particleEngine.particlesOf(ParticleRegistry.TRAIL).stream().map(p -> (ProjectileTrailParticle) p).toList();
    }

    /** The vertices (x, y, z) that a segment adds to the submittable. */
    private static List<float[]> quad(ProjectileTrailParticle segment, Camera camera) {
        // Only the positions are kept; uv, colour and light are discarded because the tests
        // compare geometry only.
        List<float[]> vertices = new ArrayList<>();
        // Renders at partial tick 0.5 with the camera passed in, so both segments of a pair are
        // projected the same way.
        segment.render(new TrailParticleSubmittable(CustomRenderPipelines.TRAIL, TextureAtlas.LOCATION_PARTICLES, true) {
            @Override
            public void addVertex(float x, float y, float z, float u, float v, float r, float g, float b, float a, int light) {
                vertices.add(new float[] {x, y, z});
            }
        }, camera, 0.5f);
        return vertices;
    }

    @Test
    void wispsStartInTheOpenAroundThePlayerAndFollowTheServerWind() {
        try (TestGame game = new TestGame(false)) {
            ServerLevel level = game.server.overworld();
            // Water two deep all round the player, out past the 15-block ring.
            for (int x = -17; x <= 17; x++) for (int z = -17; z <= 17; z++) {
                // The 3x3 centre is skipped so the player keeps solid ground; two layers at y -60
                // and -59 out to 17 blocks cover every spot in the 15-block ring, so any wisp
                // started over water would fail the fluid check below.
                if (Math.abs(x) > 1 || Math.abs(z) > 1) for (int y = -60; y <= -59; y++) level.setBlockAndUpdate(new BlockPos(x, y, z), Blocks.WATER.defaultBlockState());
            }
            // The client's own view of the wind points the other way; the wisps are the server's.
            ModConfig.setLockWindDirection(true);
            // The client's locked angle is set 180° from rawWindDirection, against which headings
            // are checked, so a wisp that followed the client's wind would be off by 180° and
            // fail.
            ModConfig.setLockedWindAngle(WindManager.rawWindDirection() + 180);
            ModConfig.setLockWindStrength(true);
            ModConfig.setLockedWindStrength(30);
            // A set, so a start effect seen on several ticks is counted only once.
            Set<TrailParticleEffect> starts = new HashSet<>();
            for (int i = 0; i < 100; i++) {
                game.tick(1);
                segments(game).stream().map(s -> s.effect).filter(e -> e.index() == 0).forEach(starts::add);
            }
            assertTrue(starts.size() > 5, "wisps started: " + starts.size());
            Vec3 eye = level.players().getFirst().getEyePosition();
            // Expected step length: 0.1 at strength 0, rising by 0.15 per 35 strength; at strength
            // 14 it is 0.1 + 0.4 × 0.15 = 0.16 blocks.
            float speed = 0.1f + WindManager.rawWindStrength() / 35.0f * 0.15f;
            for (TrailParticleEffect start : starts) {
                Vec3 at = start.prev_pos();
                BlockPos block = BlockPos.containing(at.x, at.y, at.z);
                double across = Math.hypot(at.x - eye.x, at.z - eye.z);
                // Starts lie 4 to 15 blocks away from the eye horizontally and no more than 8
                // blocks above or below it.
                assertTrue(across >= 4 && across <= 15 && Math.abs(at.y - eye.y) <= 8, "start " + at);
                // No fluid at the start block, which is at or above the motion-blocking height of
                // its column, meaning open sky.
                assertTrue(level.getFluidState(block).isEmpty() && block.getY() >= level.getHeight(Heightmap.Types.MOTION_BLOCKING, block.getX(), block.getZ()),
                        "start in the open " + at);
                // The first step heads along the server's wind, at its speed.
                Vec3 step = start.pos().subtract(at);
                // atan2(-x, z) gives 0° for a step toward +Z and 90° for a step toward -X.
                double heading = Math.toDegrees(Math.atan2(-step.x, step.z));
                // IEEEremainder folds the difference into -180..180, so 359° and -1° count as the
                // same heading.
                assertEquals(0, Math.IEEEremainder(heading - WindManager.rawWindDirection(), 360), 0.01, "heading of " + step);
                assertEquals(speed, step.length(), 1e-4);
            }
        }
    }

    @Test
    void eachSegmentIsOneQuadJoinedToThePreviousOne() {
        try (TestGame game = new TestGame(false)) {
            // Forty ticks let trails grow several segments; the frame that follows sets up the
            // main camera that the quads are built against.
            game.tick(40);
            game.client.renderFrame(1f);
            Camera camera = game.client.gameRenderer.getMainCamera();
            List<ProjectileTrailParticle> segments = segments(game);
            int pairs = 0;
            for (ProjectileTrailParticle a : segments) {
                for (ProjectileTrailParticle b : segments) {
                    // A pair is a segment and its direct successor: index one higher, with its
                    // tail at this segment's head.
                    if (b.effect.index() != a.effect.index() + 1 || !b.effect.prev_pos().equals(a.effect.pos())) continue;
                    List<float[]> first = quad(a, camera), next = quad(b, camera);
                    assertEquals(4, first.size());
                    assertEquals(4, next.size());
                    // The next segment's tail edge is this one's head edge, a ribbon's width across.
                    assertArrayEquals(first.get(3), next.get(0));
                    assertArrayEquals(first.get(2), next.get(1));
                    // The head edge is 0.1 blocks long, which is the ribbon's width.
                    assertEquals(0.1f, new Vector3f(first.get(2)).distance(new Vector3f(first.get(3))), 1e-4f);
                    pairs++;
                }
            }
            // More than ten joined pairs show that the join holds across many segments, not in one
            // case only.
            assertTrue(pairs > 10, "joined segments: " + pairs);
        }
    }

    @Test
    void prepareDrawsWholeQuadsOnly() {
        try (TestGame game = new TestGame(false)) {
            TrailParticleSubmittable submittable = new TrailParticleSubmittable(CustomRenderPipelines.TRAIL, TextureAtlas.LOCATION_PARTICLES, true);
            ParticleFeatureRenderer.ParticleBufferCache cache = new ParticleFeatureRenderer.ParticleBufferCache();
            // Three vertices are less than one quad, so prepare has nothing to draw and returns
            // null.
            for (int i = 0; i < 3; i++) submittable.addVertex(i, 0, 0, 0, 0, 1, 0, 0, 1, 0);
            assertNull(submittable.prepare(cache, true));
            // Seven more gives ten; ten divided by four is two whole quads, the two left over are
            // dropped, and 6 indices per quad gives 12.
            for (int i = 3; i < 10; i++) submittable.addVertex(i, 0, 0, 0, 0, 1, 1, 1, 1, 0);
            // 10 vertices make 2 quads: 12 indices, drawn in the translucent pass only.
            assertEquals(12, submittable.prepare(cache, true).indexCount());
            // Only the 8 vertices of the whole quads reach the buffer, at 28 bytes each.
            assertEquals(8 * 28, cache.get().size());
            // A red vertex stays red: its colour bytes, after the position and uv, are r, g, b, a.
            int[] color = new int[1];
            // Reads the 4 colour bytes of vertex 0 at byte offset 20; its r, g, b, a of FF, 00,
            // 00, FF read as one little-endian int give 0xFF0000FF.
            GL45C.glGetNamedBufferSubData(GlComputeSupport.bufferHandle(cache.get()), 20, color);
            assertEquals(0xFF0000FF, color[0]);
            // Passing false for the translucent pass gives null even though whole quads are held.
            assertNull(submittable.prepare(cache, false));
        }
    }
}
