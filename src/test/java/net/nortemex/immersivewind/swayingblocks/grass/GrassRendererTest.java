/*
 * Checks the grass sway system. It checks that the background scan workers find exactly the
 * swaying plants of loaded sections, and that instances follow block changes, lighting and chunk
 * unloads. It also checks how the grass compute shader bends a single blade under wind and blasts.
 * Reflective helpers read the renderer's private per-section instance map, and tickUntilScanned
 * waits for the asynchronous scan to fill the spawn section before a test relies on it. Later
 * tests check the captured view bob and that no grass pass is rendered when swaying is off in the
 * config or compute is unavailable.
 */
package net.nortemex.immersivewind.swayingblocks.grass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.systems.RenderSystem;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.HostSummary;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;
import net.nortemex.immersivewind.TestGame;
import net.nortemex.immersivewind.config.ModConfig;
import net.nortemex.immersivewind.util.PlantUtil;

import org.joml.Matrix4f;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL42C;
import org.lwjgl.opengl.GL45C;

class GrassRendererTest {
    /** The section at the spawn, where the stand-in's scenery puts its plants. */
    private static final long SPAWN_SECTION = SectionPos.asLong(0, -4, 0);

    @BeforeEach
    void needsCompute() {
        // A started client with its GL context is needed before compute support can be queried.
        Minecraft.start();
        assertTrue(GlComputeSupport.isAvailable(), "GPU compute");
    }

    @SuppressWarnings("unchecked")
    private static Long2ObjectMap<GrassRenderer.ChunkInstanceData> instances() throws ReflectiveOperationException {
        Field field = GrassRenderer.class.getDeclaredField("instancesBySection");
        field.setAccessible(true);
        // The field holds the live map, so later reads see updates made by ticks and block
        // changes.
        return (Long2ObjectMap<GrassRenderer.ChunkInstanceData>) field.get(GrassRenderer.getInstance());
    }

    private static Set<BlockPos> positions(long section) throws ReflectiveOperationException {
        Set<BlockPos> out = new HashSet<>();
        GrassRenderer.ChunkInstanceData data = instances().get(section);
        // A section with no entry gives an empty set rather than failing.
        if (data != null) data.instances().forEach(i -> out.add(new BlockPos((int) i.x(), (int) i.y(), (int) i.z())));
        return out;
    }

    /** Ticks and renders until the scan workers have filled the spawn section. */
    private static void tickUntilScanned(TestGame game) throws Exception {
        // Scanning runs on worker threads, so this polls up to 200 times, ticking, rendering and
        // sleeping 5 ms between checks.
        for (int i = 0; i < 200 && !instances().containsKey(SPAWN_SECTION); i++) {
            game.tick(1);
            game.client.renderFrame(1f);
            Thread.sleep(5);
        }
        assertTrue(instances().containsKey(SPAWN_SECTION), "spawn section scanned");
    }

    private static int grassPasses() {
        // Counts rendered grass pipeline passes from the host summary text; when the pipeline has
        // not appeared yet, the count is 0.
        Matcher m = Pattern.compile("pipeline/grass: (\\d+)").matcher(HostSummary.describe());
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    @Test
    void scanFindsThePlantsOfALoadedSectionAndNoOthers() throws Exception {
        try (TestGame game = new TestGame(false)) {
            tickUntilScanned(game);
            Level level = game.client.level;
            Set<BlockPos> plants = new HashSet<>();
            SectionPos section = SectionPos.of(SPAWN_SECTION);
            // Brute-forces all 4096 blocks of the section with the same plant test the renderer
            // uses, which gives the expected set.
            for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) {
                BlockPos pos = new BlockPos(section.minBlockX() + x, section.minBlockY() + y, section.minBlockZ() + z);
                if (PlantUtil.isSwayingPlant(level.getBlockState(pos))) plants.add(pos);
            }
            // Grass, flowers, both tall halves, cane and vine segments; not the ground or the air.
            assertTrue(plants.size() > 10, "scenery plants: " + plants.size());
            // Equality, not containment: the scan must miss no plant and add nothing extra.
            assertEquals(plants, positions(SPAWN_SECTION));
            // Every other section holds only plants of its own.
            for (long key : instances().keySet()) {
                for (BlockPos pos : positions(key)) {
                    // Each position must fall in the section whose key holds it.
                    assertEquals(key, SectionPos.of(pos).asLong());
                    assertTrue(PlantUtil.isSwayingPlant(level.getBlockState(pos)), "not a plant: " + pos);
                }
            }
        }
    }

    @Test
    void sweepsOfChunksThatUnloadedMeanwhileAreDropped() throws Exception {
        try (TestGame game = new TestGame(false)) {
            // The first tick hands the nearest sections to the scan workers; the chunks go before they finish.
            game.tick(1);
            // Unloads every chunk while the workers may still hold their jobs.
            game.client.level.unloadAll();
            // Gives the workers time to finish, so their results arrive after the unload.
            Thread.sleep(300);
            // This tick is where finished results would be merged, so stale ones must be dropped
            // here.
            game.tick(1);
            assertTrue(instances().isEmpty(), "sections of unloaded chunks: " + instances().size());
        }
    }

    @Test
    void blockChangeAddsOrRemovesAnInstanceAndBothTallHalves() throws Exception {
        try (TestGame game = new TestGame(false)) {
            tickUntilScanned(game);
            Level server = game.server.overworld();
            BlockPos flower = new BlockPos(8, -60, 14);
            server.setBlockAndUpdate(flower, Blocks.POPPY.defaultBlockState());
            // No tick runs between the block change and the check, so the instance must be added
            // straight from the update.
            assertTrue(positions(SPAWN_SECTION).contains(flower));
            server.setBlockAndUpdate(flower, Blocks.AIR.defaultBlockState());
            assertTrue(!positions(SPAWN_SECTION).contains(flower));

            BlockPos lower = new BlockPos(10, -60, 14);
            server.setBlockAndUpdate(lower, Blocks.TALL_GRASS.defaultBlockState().setValue(DoublePlantBlock.HALF, DoubleBlockHalf.LOWER));
            server.setBlockAndUpdate(lower.above(), Blocks.TALL_GRASS.defaultBlockState().setValue(DoublePlantBlock.HALF, DoubleBlockHalf.UPPER));
            assertTrue(positions(SPAWN_SECTION).containsAll(List.of(lower, lower.above())));
            // Breaking the lower half drops the upper one's instance too.
            server.setBlockAndUpdate(lower, Blocks.AIR.defaultBlockState());
            Set<BlockPos> left = positions(SPAWN_SECTION);
            // Breaking only the lower half also removes the upper half's instance.
            assertTrue(!left.contains(lower) && !left.contains(lower.above()), "tall grass left: " + left);

            // A block put over a plant shades it: the section is relit and the plant's light re-read.
            BlockPos plant = new BlockPos(0, -60, 4);
            float before = lightAt(plant);
            server.setBlockAndUpdate(plant.above(), Blocks.DIRT.defaultBlockState());
            // A tick is needed here, unlike above, so the relight can happen and the plant's light
            // be read again.
            game.tick(1);
            assertTrue(lightAt(plant) < before, "light " + lightAt(plant));
        }
    }

    private static float lightAt(BlockPos pos) throws ReflectiveOperationException {
        // Finds the instance by its truncated coordinates and throws if the plant has no instance.
        return instances().get(SectionPos.of(pos).asLong()).instances().stream()
                .filter(i -> (int) i.x() == pos.getX() && (int) i.y() == pos.getY() && (int) i.z() == pos.getZ())
                .findFirst().orElseThrow().light();
    }

    private static int[] swayOneBlade(GrassComputeProgram program, float windX, float windZ, float strength) {
        // Runs without entities, which also sets delta time to 0.
        return swayOneBlade(program, windX, windZ, strength, null, 0);
    }

    /**
     * Runs one dispatch on a single blade at the middle of section (0, 0, 0) and returns its 16 output vertices; with
     * entities (or blasts) given, their push is eased in at once.
     */
    private static int[] swayOneBlade(GrassComputeProgram program, float windX, float windZ, float strength, GpuBuffer entities, int count) {
        // One blade at (8, 0, 8) of section (0, 0, 0).
        GrassRenderer.GrassInstanceData blade = new GrassRenderer.GrassInstanceData(8, 0, 8, 0, 0, 0, 1, 1, 1,
                0, 1, 0, 1, 1f, 0.25f, 0, 240, 0, 0, 1);
        GrassSectionMesh mesh = GrassSectionMesh.build(SectionPos.asLong(0, 0, 0), List.of(blade));
        try {
            program.begin(windX, windZ, 3.0f, strength, 8, 1, 8, 0, -999, 0, 64);
            // A delta time of 1 with entities lets their push take full effect in this single
            // dispatch, while 0 leaves only the wind lean.
            program.setDeltaTime(entities == null ? 0 : 1);
            program.bindEntities(entities, count);
            program.dispatch(mesh.input(), mesh.buffer(), mesh.state(), 1, 0, 0, 0);
            program.end();
            // The barrier and glFinish complete the shader's writes before the read-back.
            GL42C.glMemoryBarrier(GL42C.GL_ALL_BARRIER_BITS);
            GL11C.glFinish();
            // Sixteen vertices of 7 words each.
            int[] words = new int[16 * 7];
            GL45C.glGetNamedBufferSubData(GlComputeSupport.bufferHandle(mesh.buffer()), 0, words);
            return words;
        } finally {
            mesh.close();
        }
    }

    /** The top-left corner's lean from the bottom-left corner of the first quad, in x and z. */
    private static float[] lean(int[] words) {
        // Word 3 * 7 is vertex 3's x and word 0 is vertex 0's x; the +2 offsets read z.
        return new float[] {Float.intBitsToFloat(words[3 * 7]) - Float.intBitsToFloat(words[0]),
                Float.intBitsToFloat(words[3 * 7 + 2]) - Float.intBitsToFloat(words[2])};
    }

    @Test
    void computeShaderLeansBladesDownwindWithTheWindStrength() {
        GrassComputeProgram program = new GrassComputeProgram();
        assertTrue(program.ensureCompiled());
        try {
            // At strength 0 the blade stands straight even though a direction is given.
            float still = lean(swayOneBlade(program, 1, 0, 0))[0];
            float[] light = lean(swayOneBlade(program, 1, 0, 0.3f));
            float[] strong = lean(swayOneBlade(program, 1, 0, 1));
            float[] west = lean(swayOneBlade(program, -1, 0, 1));
            // Kept whole so its raw words can be checked below as well as its lean.
            int[] words = swayOneBlade(program, 0, 1, 1);
            assertEquals(0f, still, 1e-6f);
            assertTrue(light[0] > 0 && strong[0] > light[0] && Math.abs(strong[1]) < 1e-5f, "east lean " + light[0] + " < " + strong[0]);
            assertTrue(west[0] < 0, "west lean " + west[0]);
            assertTrue(lean(words)[1] > 0, "south lean");
            // Section-local positions around the block centre (8.5, 0, 8.5), white, light as block * 16 | sky * 16 << 16.
            assertEquals(8.5f - 0.45f, Float.intBitsToFloat(words[0]), 1e-5f);
            // 0xFFFFFFFF is opaque white in the colour word.
            assertEquals(0xFFFFFFFF, words[3]);
            // Block light 0 in the low 16 bits and sky 15 in the high ones: 240 << 16.
            assertEquals(15 * 16 << 16, words[6]);
        } finally {
            program.cleanup();
        }
    }

    @Test
    void explosionsAndWindChargeBurstsPushBladesAwayFromThem() throws Exception {
        GrassComputeProgram program = new GrassComputeProgram();
        assertTrue(program.ensureCompiled());
        // Room for one blast of 7 floats; COPY_DST allows the upload with glNamedBufferSubData.
        GpuBuffer blasts = RenderSystem.getDevice().createBuffer(() -> "blasts", GpuBuffer.USAGE_COPY_DST, 7 * Float.BYTES);
        try (TestGame game = new TestGame(false)) {
            for (boolean gust : new boolean[] {false, true}) {
                // Clearing first makes the blast from this iteration the first one collected.
                GrassBlasts.clear();
                // 1.5 blocks east of the blade at (8.5, 0, 8.5): the server sends the explosion, the client handles it.
                game.server.overworld().explode(10, 0, 8.5, gust ? 1.2f : 4.0f, gust ? ParticleTypes.GUST_EMITTER_SMALL : ParticleTypes.EXPLOSION,
                        gust ? ParticleTypes.GUST_EMITTER_LARGE : ParticleTypes.EXPLOSION_EMITTER);
                List<float[]> collected = new ArrayList<>();
                // The huge radius around the origin collects every blast, wherever it is.
                GrassBlasts.collect(collected, Vec3.ZERO, 1e6);
                // A burst, told by its gust emitter, pushes less hard than an explosion: 2 against 3, barely decayed yet.
                assertEquals(gust ? 2f : 3f, collected.getFirst()[5], 0.3f);
                // The wave front, 50 blocks a second, reaches the blade.
                Thread.sleep(60);
                collected.clear();
                GrassBlasts.collect(collected, Vec3.ZERO, 1e6);
                GL45C.glNamedBufferSubData(GlComputeSupport.bufferHandle(blasts), 0, collected.getFirst());
                // Wind strength 0, so any lean comes from the blast alone.
                float[] lean = lean(swayOneBlade(program, 1, 0, 0, blasts, 1));
                // The blast lies east on the blade's own z, so the blade must lean west with no z
                // part.
                assertTrue(lean[0] < -0.1f && Math.abs(lean[1]) < 1e-5f, "lean " + lean[0] + ", " + lean[1]);
            }
        } finally {
            blasts.close();
            program.cleanup();
        }
    }

    @Test
    void eachFrameKeepsTheViewBobbing() {
        try (TestGame game = new TestGame(false)) {
            // At the start of a step the view dips as far as the bob.
            for (float bob : new float[] {0.1f, 0.05f}) {
                game.client.player.bob = bob;
                game.client.renderFrame(1f);
                // m31 of the captured matrix is its y translation, expected to be exactly -bob.
                assertEquals(-bob, ViewBobCapture.get(new Matrix4f()).m31(), 1e-6f);
            }
        }
    }

    @Test
    void noSwayingWhenDisabledInTheConfigOrWithoutCompute() throws Exception {
        // Reflection on the static availability flag stands in for a GPU without compute; the
        // value is set with a null target because the field is static.
        Field available = GlComputeSupport.class.getDeclaredField("available");
        available.setAccessible(true);
        try (TestGame game = new TestGame(false)) {
            tickUntilScanned(game);
            for (boolean configOff : new boolean[] {true, false}) {
                // The first pass turns swaying off in the config, and the second makes compute
                // unavailable instead.
                if (configOff) ModConfig.setEnableSwayingBlocks(false);
                else available.set(null, false);
                int passes = grassPasses();
                game.tick(5);
                for (int i = 0; i < 5; i++) game.client.renderFrame(1f);
                // Five ticks and five frames must add no grass pass.
                assertEquals(passes, grassPasses());
                ModConfig.setEnableSwayingBlocks(true);
                available.set(null, true);
                game.client.renderFrame(1f);
                // Once both are back, a single frame adds exactly one pass.
                assertEquals(passes + 1, grassPasses());
            }
        } finally {
            ModConfig.setEnableSwayingBlocks(true);
            available.set(null, true);
        }
    }
}
