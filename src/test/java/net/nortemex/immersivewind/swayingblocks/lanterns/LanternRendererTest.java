/*
 * Checks the hanging lantern sway. It checks which lantern states LanternRenderer picks up, how
 * LanternSway counts sway ticks toward the wind strength for each position, and how one dispatch
 * of the lantern compute shader moves a lantern's vertices. The picked helper reads the renderer's
 * private per-section instances by reflection. swayOnce builds a one-lantern mesh, dispatches the
 * shader and reads back the input and output vertex positions, so the tests can compare them.
 */
package net.nortemex.immersivewind.swayingblocks.lanterns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.nortemex.immersivewind.TestGame;
import net.nortemex.immersivewind.config.ModConfig;
import net.nortemex.immersivewind.swayingblocks.grass.GlComputeSupport;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL42C;
import org.lwjgl.opengl.GL45C;

class LanternRendererTest {
    @BeforeEach
    void needsCompute() {
        Minecraft.start();
        // A started client with its GL context is needed before compute support can be queried.
        assertTrue(GlComputeSupport.isAvailable(), "GPU compute");
    }

    @SuppressWarnings("unchecked")
    private static Set<BlockPos> picked() throws ReflectiveOperationException {
        Field field = LanternRenderer.class.getDeclaredField("instancesBySection");
        field.setAccessible(true);
        Set<BlockPos> out = new HashSet<>();
        for (LanternRenderer.LanternChunkData data : ((Long2ObjectMap<LanternRenderer.LanternChunkData>) field.get(LanternRenderer.getInstance())).values()) {
            // Lantern instances expose public x, y and z fields, read as block coordinates.
            data.instances().forEach(i -> out.add(new BlockPos(i.x, i.y, i.z)));
        }
        return out;
    }

    @Test
    void onlyHangingVanillaLanternsArePickedUp() throws Exception {
        // The scenery's hanging lanterns (copper, plain, soul under the post's arms, one under the oak); not the two
        // standing ones at (6, -60, -6) and (10, -60, -10).
        Set<BlockPos> hanging = Set.of(new BlockPos(7, -58, -8), new BlockPos(9, -58, -8), new BlockPos(10, -58, -8),
                new BlockPos(3, -57, 5));
        try (TestGame game = new TestGame(false)) {
            // Two ticks let the renderer gather the loaded sections before the set is compared.
            game.tick(2);
            // Equality, so the two standing lanterns must be absent.
            assertEquals(hanging, picked());
            // A standing lantern hung up is picked up on the next tick.
            BlockPos standing = new BlockPos(6, -60, -6);
            game.server.overworld().setBlockAndUpdate(standing, Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
            game.tick(1);
            assertTrue(picked().contains(standing));
        }
        // A lantern block of another mod, or a vanilla one turned off in the config, does not sway.
        Block modded = new LanternBlock(Block.Properties.of());
        // The block is built from the same class as the vanilla lanterns but registered to no
        // vanilla block, so only the lantern's block identity tells it apart.
        assertFalse(LanternRenderer.isSwayingLantern(modded.defaultBlockState().setValue(LanternBlock.HANGING, true)));
        ModConfig.setPlantSwayEnabled(Blocks.SOUL_LANTERN, false);
        try {
            assertFalse(LanternRenderer.isSwayingLantern(Blocks.SOUL_LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true)));
        } finally {
            ModConfig.setPlantSwayEnabled(Blocks.SOUL_LANTERN, true);
        }
    }

    @Test
    void swayTicksEaseTowardTheWindStrengthOneStepPerTick() {
        try (TestGame game = new TestGame(false)) {
            Level level = game.client.level;
            LanternSway sway = new LanternSway();
            BlockPos a = new BlockPos(-1, -58, -1), b = new BlockPos(20, -58, 3);
            ModConfig.setLockWindStrength(true);
            ModConfig.setLockedWindStrength(20);
            // 20 * 0.87 rounds to 17: one step a tick up to it, then it holds.
            for (int t = 1; t <= 19; t++) assertEquals(Math.min(t, 17), sway.tick(level, a));
            // Starts b's own count, at 1, so the unload below can show that b is kept.
            sway.tick(level, b);
            ModConfig.setLockedWindStrength(10);
            // 10 * 0.87 rounds to 9, so a steps down one, from 17 to 16.
            assertEquals(16f, sway.tick(level, a));
            // Unloading a's chunk column (-1, -1) forgets it alone.
            sway.removeChunk(-1, -1);
            // a was forgotten, so its count starts again from zero and returns 1.
            assertEquals(1f, sway.tick(level, a));
            // b is in chunk column (1, 0), so it is untouched and climbs from 1 to 2.
            assertEquals(2f, sway.tick(level, b));
        } finally {
            ModConfig.setLockWindStrength(false);
        }
    }

    /** Sways one hanging lantern at (3, 4, 5) of section (0, 0, 0) and returns its input and output vertex positions. */
    private static float[][] swayOnce(float cameraDistance) {
        LanternRenderer.LanternInstanceData lantern = new LanternRenderer.LanternInstanceData();
        lantern.x = 3;
        lantern.y = 4;
        lantern.z = 5;
        lantern.state = Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true);
        lantern.light = 240;
        lantern.posHash = 250;
        // 17 sway ticks, the most that wind 20 gives in the tick test.
        lantern.swayTicks = 17;
        // The mesh owns GPU buffers and is closed in finally, after the program.
        LanternSectionMesh mesh = LanternSectionMesh.build(SectionPos.asLong(0, 0, 0), List.of(lantern));
        LanternComputeProgram program = new LanternComputeProgram();
        try {
            assertTrue(program.ensureCompiled());
            // The camera sits at the block's centre height and z, offset along x by the given
            // distance.
            program.begin(1, 0, 0.6f, 1234.5f, 3.5f + cameraDistance, 4.5f, 5.5f, 64);
            program.dispatch(mesh.input(), mesh.buffer(), mesh.lanterns(), mesh.vertexCount(), 0, 0, 0);
            program.end();
            // The barrier and glFinish complete the shader's writes before either buffer is read
            // back.
            GL42C.glMemoryBarrier(GL42C.GL_ALL_BARRIER_BITS);
            GL11C.glFinish();
            // The input is read back as floats at the mesh's own stride, and the output as raw
            // words at 7 a vertex.
            float[] in = new float[mesh.vertexCount() * LanternSectionMesh.INPUT_FLOATS_PER_VERTEX];
            int[] out = new int[mesh.vertexCount() * 7];
            GL45C.glGetNamedBufferSubData(GlComputeSupport.bufferHandle(mesh.input()), 0, in);
            GL45C.glGetNamedBufferSubData(GlComputeSupport.bufferHandle(mesh.buffer()), 0, out);
            float[][] positions = new float[2][3 * mesh.vertexCount()];
            for (int v = 0; v < mesh.vertexCount(); v++) {
                for (int c = 0; c < 3; c++) {
                    // Row 0 gets the input positions and row 1 the output positions, 3 floats a
                    // vertex, in the same order.
                    positions[0][3 * v + c] = in[v * LanternSectionMesh.INPUT_FLOATS_PER_VERTEX + c];
                    positions[1][3 * v + c] = Float.intBitsToFloat(out[v * 7 + c]);
                }
            }
            return positions;
        } finally {
            program.cleanup();
            mesh.close();
        }
    }

    @Test
    void oneDispatchSwingsAHangingLanternAboutItsTop() {
        float[][] near = swayOnce(2);
        // The centre of the block's top face, the point the lantern hangs from.
        float[] top = {3.5f, 5, 5.5f};
        // A box needs at least 24 vertices, four for each of its six quads.
        assertTrue(near[0].length >= 24 * 3, "a box of six quads: " + near[0].length / 3);
        float moved = 0;
        for (int v = 0; v < near[0].length; v += 3) {
            float before = 0, after = 0, shift = 0;
            for (int c = 0; c < 3; c++) {
                before += (near[0][v + c] - top[c]) * (near[0][v + c] - top[c]);
                after += (near[1][v + c] - top[c]) * (near[1][v + c] - top[c]);
                shift += (near[1][v + c] - near[0][v + c]) * (near[1][v + c] - near[0][v + c]);
            }
            // Every vertex keeps its distance from the top centre of the block: the lantern turns about it.
            assertEquals(Math.sqrt(before), Math.sqrt(after), 1e-4);
            moved = Math.max(moved, (float) Math.sqrt(shift));
        }
        // The lantern must also move visibly, so an output equal to the input cannot pass.
        assertTrue(moved > 0.01f, "the lantern swung by " + moved);
        // Beyond the animation distance it hangs still.
        float[][] far = swayOnce(100);
        // With the camera 100 blocks away every vertex must stay where it was.
        for (int i = 0; i < far[0].length; i++) assertEquals(far[0][i], far[1][i], 1e-6f);
    }
}
