/*
 * Checks how fire, soul fire and campfire flames are taken out of baked block geometry and swayed
 * on the GPU instead. A reflective helper reads each renderer's private per-section instances and
 * gives back the position of each instance, along with a fire's face mask or -1 for a campfire.
 * The tests cover chunk load and unload, static geometry after the config toggles, direct
 * dispatches of the fire and campfire compute shaders read back as raw vertex words, and the model
 * plugin that strips baked campfire flames. Tests that change ModConfig put it back in a finally
 * block.
 */
package net.nortemex.immersivewind.swayingblocks.fire;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.buffers.GpuBuffer;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.nortemex.immersivewind.TestGame;
import net.nortemex.immersivewind.config.ModConfig;
import net.nortemex.immersivewind.swayingblocks.campfire.CampfireRenderer;
import net.nortemex.immersivewind.swayingblocks.campfire.CampfireSectionMesh;
import net.nortemex.immersivewind.swayingblocks.grass.GlComputeSupport;
import net.nortemex.immersivewind.swayingblocks.grass.GrassComputeProgram;
import net.nortemex.immersivewind.swayingblocks.grass.GrassRenderer;
import net.nortemex.immersivewind.swayingblocks.grass.GrassVertexFormat;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL42C;
import org.lwjgl.opengl.GL45C;

class FireAndCampfireTest {
    /** The section north-west of the spawn where the stand-in's scenery puts its fires and campfires. */
    private static final int STRIDE = GrassVertexFormat.stride() / 4;

    @BeforeEach
    void needsCompute() {
        // The tests need a started client with a GL context before they can ask whether compute is
        // supported.
        Minecraft.start();
        assertTrue(GlComputeSupport.isAvailable(), "GPU compute");
    }

    /** The positions a renderer has instances for (read by reflection), each with its fire's face mask (-1 for a campfire). */
    private static Map<BlockPos, Float> found(Object renderer) throws ReflectiveOperationException {
        // Both renderers keep a field of this name, so one helper serves either; the map's values
        // only need an instances() method, which is called by reflection.
        Field field = renderer.getClass().getDeclaredField("instancesBySection");
        field.setAccessible(true);
        Map<BlockPos, Float> out = new HashMap<>();
        for (Object data : ((Long2ObjectMap<?>) field.get(renderer)).values()) {
            for (Object i : (List<?>) data.getClass().getMethod("instances").invoke(data)) {
                // A fire's coordinates are truncated to ints to rebuild its block position, and
                // its face mask becomes the map value.
                if (i instanceof FireRenderer.FireInstanceData f) out.put(new BlockPos((int) f.x(), (int) f.y(), (int) f.z()), f.faceMask());
                if (i instanceof CampfireRenderer.CampfireInstanceData c) out.put(new BlockPos((int) c.x(), (int) c.y(), (int) c.z()), -1f);
            }
        }
        return out;
    }

    @Test
    void fireAndLitCampfiresAreFoundOnChunkLoadAndDroppedOnUnload() throws Exception {
        try (TestGame game = new TestGame(false)) {
            // Section scanning is not immediate, so this ticks up to 20 times, until both
            // renderers hold something.
            for (int i = 0; i < 20 && (found(FireRenderer.getInstance()).isEmpty() || found(CampfireRenderer.getInstance()).isEmpty()); i++) {
                game.tick(1);
            }
            // Floor fire, fire clinging to the plank west of it, soul fire; the lit campfires, not the unlit one.
            assertEquals(Map.of(new BlockPos(-6, -60, -6), 0f, new BlockPos(-9, -59, -6), 8f, new BlockPos(-8, -60, -8), 0f),
                    found(FireRenderer.getInstance()));
            assertEquals(Map.of(new BlockPos(-6, -60, -10), -1f, new BlockPos(-8, -60, -10), -1f), found(CampfireRenderer.getInstance()));

            // Fires the unload event directly for chunk (-1, -1), which contains every fire and
            // campfire found above (x and z from -6 to -10), so both maps should become empty.
            ClientChunkEvents.CHUNK_UNLOAD.invoker().onChunkUnload(game.client.level, game.client.level.getChunk(-1, -1));
            assertTrue(found(FireRenderer.getInstance()).isEmpty());
            assertTrue(found(CampfireRenderer.getInstance()).isEmpty());
        }
    }

    /** The section builds after a frame: how many blocks of fire and soul fire are in the static block geometry. */
    private static List<Integer> staticFire(TestGame game) {
        // The tick lets requested reloads go through, and the frame builds the sections.
        game.tick(1);
        game.client.renderFrame(1.0f);
        Map<String, Integer> geometry = game.client.levelRenderer.staticGeometry();
        // The campfire logs stay baked even when their flames sway, so this count is always
        // positive.
        assertTrue(geometry.get("minecraft:campfire") > 0);
        return List.of(geometry.getOrDefault("minecraft:fire", 0), geometry.getOrDefault("minecraft:soul_fire", 0));
    }

    @Test
    void swayingFireStaysOutOfTheStaticBlockGeometry() {
        try (TestGame game = new TestGame(false)) {
            assertEquals(List.of(0, 0), staticFire(game));
            // The config screen's toggles have the sections built again.
            ModConfig.setPlantSwayEnabled(Blocks.FIRE, false);
            // Without a reload request the sections already built would keep their old geometry,
            // and the counts would not change.
            GrassRenderer.requestChunkReload();
            // Turning off swaying for FIRE alone bakes back the two ordinary fires, while soul
            // fire stays out of the static geometry.
            assertEquals(List.of(2, 0), staticFire(game));
            ModConfig.setEnableSwayingBlocks(false);
            GrassRenderer.requestChunkReload();
            // With all swaying off, the soul fire is baked as well.
            assertEquals(List.of(2, 1), staticFire(game));
        } finally {
            ModConfig.setPlantSwayEnabled(Blocks.FIRE, true);
            ModConfig.setEnableSwayingBlocks(true);
        }
    }

    /** One dispatch of a shader over one instance at the middle of section (0, 0, 0); returns its vertex words. */
    private static int[] sway(String shader, GpuBuffer input, GpuBuffer output, int vertices, float windX, float windZ, float strength) {
        GrassComputeProgram program = new GrassComputeProgram(shader);
        try {
            // The shader file is named in the message so a failed compile shows which one failed.
            assertTrue(program.ensureCompiled(), shader);
            program.begin(windX, windZ, 3.0f, strength, 8, 1, 8, 0, -999, 0, 64);
            program.dispatch(input, output, 1, 0, 0, 0);
            program.end();
            // The barrier and glFinish make sure the shader's writes are complete before the
            // buffer is read back on the CPU.
            GL42C.glMemoryBarrier(GL42C.GL_ALL_BARRIER_BITS);
            GL11C.glFinish();
            // STRIDE is the vertex stride in 4-byte words, so this reads every word of every
            // vertex of the one instance.
            int[] words = new int[vertices * STRIDE];
            GL45C.glGetNamedBufferSubData(GlComputeSupport.bufferHandle(output), 0, words);
            return words;
        } finally {
            program.cleanup();
        }
    }

    private static int[] fire(float faceMask, float windX, float windZ, float strength) {
        // Builds a one-instance mesh at (8, 0, 8) of section (0, 0, 0) with the given face mask;
        // the mesh owns GPU buffers, so it is closed in finally.
        FireSectionMesh mesh = FireSectionMesh.build(SectionPos.asLong(0, 0, 0), List.of(new FireRenderer.FireInstanceData(
                8, 0, 8, 0, 1, 0, 1, 1, 1, 1, 1, 0.25f, 255, faceMask, 0)));
        try {
            return sway("shaders/fire_sway.comp", mesh.input(), mesh.buffer(), FireSectionMesh.VERTS_PER_FIRE, windX, windZ, strength);
        } finally {
            mesh.close();
        }
    }

    private static int[] campfire(float windX, float windZ, float strength) {
        CampfireSectionMesh mesh = CampfireSectionMesh.build(SectionPos.asLong(0, 0, 0), List.of(new CampfireRenderer.CampfireInstanceData(
                8, 0, 8, 0, 1, 0, 1, 1, 1, 1, 1, 0.25f, 255, 0)));
        try {
            return sway("shaders/campfire_sway.comp", mesh.input(), mesh.buffer(), CampfireSectionMesh.VERTS_PER_CAMPFIRE, windX, windZ, strength);
        } finally {
            mesh.close();
        }
    }

    private static float word(int[] words, int vertex, int component) {
        // Vertex words hold raw float bits, so the word is reinterpreted rather than converted.
        return Float.intBitsToFloat(words[vertex * STRIDE + component]);
    }

    /** A quad's lean in x and z: its top-left corner less its bottom-left one. */
    private static float[] lean(int[] words, int quad) {
        // Within quad q, vertex q*4 is taken as bottom-left and q*4+3 as top-left; components 0
        // and 2 are x and z.
        return new float[] {word(words, quad * 4 + 3, 0) - word(words, quad * 4, 0), word(words, quad * 4 + 3, 2) - word(words, quad * 4, 2)};
    }

    @Test
    void computeShadersLeanFlamesDownwind() {
        for (boolean isFire : new boolean[] {true, false}) {
            // With strength 0 the wind direction should have no effect, so the x lean must be 0.
            float[] still = lean(isFire ? fire(0, 1, 0, 0) : campfire(1, 0, 0), 0);
            float[] east = lean(isFire ? fire(0, 1, 0, 1) : campfire(1, 0, 1), 0);
            float[] light = lean(isFire ? fire(0, 1, 0, 0.3f) : campfire(1, 0, 0.3f), 0);
            // The west and south cases read quad 1, not quad 0.
            float[] west = lean(isFire ? fire(0, -1, 0, 1) : campfire(-1, 0, 1), 1);
            float[] south = lean(isFire ? fire(0, 0, 1, 1) : campfire(0, 1, 1), 1);
            assertEquals(0f, still[0], 1e-6f);
            // The lean must be positive at strength 0.3, larger at strength 1, and have almost no
            // z part when the wind blows only along x.
            assertTrue(light[0] > 0 && east[0] > light[0] && Math.abs(east[1]) < 1e-5f, "east " + light[0] + " < " + east[0]);
            assertTrue(west[0] < 0 && south[1] > 0, "west " + west[0] + ", south " + south[1]);
        }
        // Lit at block 15, sky 15; the flame stands on the fire's block.
        int[] words = fire(0, 1, 0, 1);
        // Word 6 of vertex 0 packs light as block * 16 in the low 16 bits and sky * 16 in the high
        // ones: 240 | 240 << 16.
        assertEquals(15 * 16 | 15 * 16 << 16, words[6]);
        // The first vertex stays at y = 0, the bottom of the fire's block.
        assertEquals(0f, word(words, 0, 1));
        // A fire clinging to its west face draws the west quad only; the others collapse to a point.
        int[] west = fire(8, 1, 0, 1);
        // Quad 0's corners share an x, so it has no width.
        assertEquals(word(west, 0, 0), word(west, 2, 0));
        assertNotEquals(word(west, 12, 2), word(west, 13, 2));
        // 8.0625 is 8 + 1/16, just inside the west face of the block at x = 8.
        assertEquals(8.0625f, word(west, 12, 0), 1e-6f);
    }

    private static List<String> sprites(BlockState state) {
        List<BlockStateModelPart> parts = new ArrayList<>();
        // A fixed seed makes the chosen model parts repeatable; quads are gathered from the
        // unculled list and the UP face.
        Minecraft.getInstance().getModelManager().getBlockStateModelSet().get(state).collectParts(RandomSource.create(0), parts);
        List<String> out = new ArrayList<>();
        for (BlockStateModelPart part : parts) {
            for (Direction d : new Direction[] {null, Direction.UP}) {
                part.getQuads(d).forEach(q -> out.add(q.materialInfo().sprite().contents().name().getPath()));
            }
        }
        return out;
    }

    @Test
    void modelPluginStripsOnlyTheFlamesOfLitCampfiresWhileSwayingIsOn() {
        BlockState lit = Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, true);
        BlockState soul = Blocks.SOUL_CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, true);
        // With swaying on, a lit campfire keeps only its two lit-log quads, and its flame quads
        // are gone.
        assertEquals(List.of("block/campfire_log_lit", "block/campfire_log_lit"), sprites(lit));
        assertEquals(List.of("block/soul_campfire_log_lit", "block/soul_campfire_log_lit"), sprites(soul));
        // An unlit campfire has no flames, so it shows the plain log sprite.
        assertEquals(List.of("block/campfire_log", "block/campfire_log"), sprites(lit.setValue(CampfireBlock.LIT, false)));
        try {
            // Swaying off, or off for campfires alone: the baked flames stay.
            ModConfig.setPlantSwayEnabled(Blocks.CAMPFIRE, false);
            assertEquals(2, sprites(lit).stream().filter(s -> s.equals("block/campfire_fire")).count());
            // The CAMPFIRE toggle does not reach the soul campfire, whose flames stay stripped.
            assertFalse(sprites(soul).contains("block/soul_campfire_fire"));
            ModConfig.setPlantSwayEnabled(Blocks.CAMPFIRE, true);
            ModConfig.setEnableSwayingBlocks(false);
            assertTrue(sprites(soul).contains("block/soul_campfire_fire"));
        } finally {
            ModConfig.setPlantSwayEnabled(Blocks.CAMPFIRE, true);
            ModConfig.setEnableSwayingBlocks(true);
        }
    }
}
