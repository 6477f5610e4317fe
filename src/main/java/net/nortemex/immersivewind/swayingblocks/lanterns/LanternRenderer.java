/*
 * Tracks hanging lanterns per chunk section on the client and drives their swaying render. Chunk
 * loads, rescans and block updates only queue section positions. Each tick drains at most eight of
 * them, scanning each queued section's 4096 blocks into a LanternChunkData keyed by the packed
 * section position, then advances sway and light for every stored lantern and flags the mesh
 * renderer. The opaque-terrain render event and the optional Iris shadow callback pass the shared
 * section map, wind and time to LanternMeshRenderer. Most entry points do nothing unless swaying
 * blocks are enabled and compute support is available; chunk unload and the clear methods skip
 * that check.
 */
package net.nortemex.immersivewind.swayingblocks.lanterns;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMaps;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelTerrainRenderContext;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.nortemex.immersivewind.compat.IrisCompat;
import net.nortemex.immersivewind.config.ModConfig;
import net.nortemex.immersivewind.swayingblocks.grass.GlComputeSupport;
import net.nortemex.immersivewind.util.LanternUtil;
import net.nortemex.immersivewind.wind.WindManager;
import net.nortemex.immersivewind.wind.WindMod;

/**
 * Client-side orchestrator for hanging lantern swaying.
 */
public class LanternRenderer {

    private static final LanternRenderer INSTANCE = new LanternRenderer();
    /**
     * Caps section scans per tick so a burst of chunk loads is spread over several ticks; for
     * example, 40 queued sections take five ticks to drain.
     */
    private static final int SCAN_SECTIONS_PER_TICK = 8;

    /**
     * Maps a SectionPos.asLong key to that section's lanterns and is read by both the tick and
     * render paths; the wrapper synchronizes single calls such as put, get and remove.
     */
    private final Long2ObjectMap<LanternChunkData> instancesBySection = Long2ObjectMaps.synchronize(new Long2ObjectOpenHashMap<>());
    /**
     * Sections waiting for a scan; the same section may be queued more than once, which only
     * repeats the scan.
     */
    private final ConcurrentLinkedQueue<SectionPos> pendingScans = new ConcurrentLinkedQueue<>();
    private final LanternMeshRenderer meshRenderer = new LanternMeshRenderer();
    private final LanternSway sway = new LanternSway();

    public static LanternRenderer getInstance() {
        return INSTANCE;
    }

    public static boolean shouldRenderCustomLanterns() {
        return ModConfig.getEnableSwayingBlocks()
                && GlComputeSupport.isAvailable();
    }

    /**
     * hasProperty is checked first because getValue throws for a state without HANGING; standing
     * lanterns and lanterns turned off in config are excluded.
     */
    public static boolean isSwayingLantern(BlockState state) {
        return LanternUtil.isVanillaLantern(state)
                && state.hasProperty(LanternBlock.HANGING)
                && state.getValue(LanternBlock.HANGING)
                && ModConfig.isPlantSwayEnabled(state.getBlock());
    }

    public void register() {
        LanternPipelines.register();
        LevelRenderEvents.AFTER_OPAQUE_TERRAIN.register(this::onWorldRender);
        WindMod.LOGGER.info("LanternRenderer registered for AFTER_OPAQUE_TERRAIN");

        // Register shadow rendering via Iris's pipeline if available
        boolean shadow = IrisCompat.registerShadowRenderCallback((modelView, projection, cameraX, cameraY, cameraZ, tickDelta) -> {
            // The shadow pass uses the same inputs as the main pass: game time plus partial tick,
            // and the animation distance setting scaled by 16. The returned flag only feeds the
            // log line.
            if (!shouldRenderCustomLanterns()) return;

            Minecraft client = Minecraft.getInstance();
            if (client.level == null) return;

            Vec2 windVec = WindManager.getWindDirectionVector();
            meshRenderer.renderShadow(
                    instancesBySection,
                    modelView, projection, cameraX, cameraY, cameraZ,
                    windVec.x, windVec.y, WindManager.getWindIntensity(),
                    client.level.getGameTime() + tickDelta,
                    ModConfig.getSwayingGrassAnimationDistance() * 16.0f
            );
        });
        WindMod.LOGGER.info("LanternRenderer shadow callback registered={}", shadow);
    }

    public void onChunkLoad(ChunkAccess chunk) {
        if (!shouldRenderCustomLanterns()) {
            return;
        }
        ChunkPos chunkPos = chunk.getPos();
        LevelChunkSection[] sections = chunk.getSections();
        int bottomY = chunk.getMinSectionY();
        for (int i = 0; i < sections.length; i++) {
            LevelChunkSection section = sections[i];
            // maybeHas checks the section palette and may report a lantern that is no longer
            // placed, which the later scan settles. Index i maps to section Y bottomY + i, so
            // bottomY -4 and i 6 give section Y 2.
            if (section != null && !section.hasOnlyAir() && section.maybeHas(LanternUtil::isVanillaLantern)) {
                pendingScans.add(SectionPos.of(chunkPos, bottomY + i));
            }
        }
    }

    public void rescanAllLoadedChunks(Level world) {
        if (!shouldRenderCustomLanterns()) {
            return;
        }
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) {
            return;
        }

        // Covers a square of 2 * renderDistance + 1 chunks per side around the player, so render
        // distance 12 visits 25 by 25 = 625 chunks, each of which only queues scans.
        int viewDist = client.options.renderDistance().get();
        int centerX = client.player.chunkPosition().x();
        int centerZ = client.player.chunkPosition().z();

        for (int dx = -viewDist; dx <= viewDist; dx++) {
            for (int dz = -viewDist; dz <= viewDist; dz++) {
                onChunkLoad(world.getChunk(centerX + dx, centerZ + dz));
            }
        }
    }

    public void onChunkUnload(ChunkPos chunkPos, int bottomY, int topY) {
        // Runs even while the feature is disabled, so section entries and mesh buffers for the
        // unloaded chunk are always dropped; the section range bottomY..topY is inclusive.
        sway.removeChunk(chunkPos.x(), chunkPos.z());
        for (int y = bottomY; y <= topY; y++) {
            long key = SectionPos.asLong(chunkPos.x(), y, chunkPos.z());
            instancesBySection.remove(key);
            meshRenderer.invalidate(key);
        }
    }

    public void onBlockUpdate(BlockPos pos, BlockState oldState, BlockState newState) {
        if (!shouldRenderCustomLanterns()) {
            return;
        }
        // Both states are checked, so placing, removing or changing a lantern all queue a rescan.
        // The test is isVanillaLantern rather than isSwayingLantern, so a lantern that stops
        // hanging is still rescanned and removed.
        if (LanternUtil.isVanillaLantern(oldState) || LanternUtil.isVanillaLantern(newState)) {
            pendingScans.add(SectionPos.of(pos));
        }
    }

    public void tick(Level world) {
        if (!shouldRenderCustomLanterns()) {
            return;
        }

        // Process pending section scans
        int processed = 0;
        while (processed < SCAN_SECTIONS_PER_TICK && !pendingScans.isEmpty()) {
            SectionPos sectionPos = pendingScans.poll();
            // The null check covers another thread draining the queue between isEmpty and poll.
            if (sectionPos == null) {
                break;
            }

            scanSection(world, sectionPos);
            processed++;
        }

        // Update sway for all loaded instances
        for (LanternChunkData data : instancesBySection.values()) {
            boolean changed = false;
            for (LanternInstanceData inst : data.instances()) {
                float swayTicks = sway.tick(world, new BlockPos(inst.x, inst.y, inst.z));
                // Only a changed swayTicks value flags the section, so sections whose lanterns
                // kept their value are not flagged.
                if (swayTicks != inst.swayTicks) {
                    inst.swayTicks = swayTicks;
                    changed = true;
                }
                // Update light
                int lightCoords = LevelRenderer.getLightCoords(world, new BlockPos(inst.x, inst.y, inst.z));
                // Block light sits in bits 4-7 and sky light in bits 20-23 of the light coords.
                // They are repacked as sky << 4 | block, so block 12 and sky 15 give 252.
                int block = lightCoords >> 4 & 0xF;
                int sky = lightCoords >> 20 & 0xF;
                float packed = (sky << 4) | block;
                if (packed != inst.light) {
                    inst.light = packed;
                    // Light is written into the static per-vertex input records by
                    // LanternSectionMesh.build, so a change is reported through markDirty.
                    // swayTicks only goes into the per-lantern params and is reported through
                    // markSwayDirty below.
                    meshRenderer.markDirty(data.sectionKey());
                }
            }
            if (changed) {
                meshRenderer.markSwayDirty(data.sectionKey());
            }
        }
    }

    private void scanSection(Level world, SectionPos sectionPos) {
        world.getChunk(sectionPos.x(), sectionPos.z());

        // Build list of lantern instances
        List<LanternInstanceData> instances = new ArrayList<>();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int baseX = sectionPos.minBlockX();
        int baseY = sectionPos.minBlockY();
        int baseZ = sectionPos.minBlockZ();

        // Visits all 4096 positions from the section's minimum corner; the order of instances
        // found here becomes the lantern index stored in the mesh.
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    cursor.set(baseX + x, baseY + y, baseZ + z);
                    BlockState state = world.getBlockState(cursor);
                    if (isSwayingLantern(state)) {
                        instances.add(createInstance(world, cursor.immutable(), state));
                    }
                }
            }
        }

        long key = sectionPos.asLong();
        // A section with no swaying lanterns left is removed together with its mesh. Otherwise its
        // entry is replaced by fresh instances whose swayTicks start at 0 until the next tick.
        if (instances.isEmpty()) {
            instancesBySection.remove(key);
            meshRenderer.invalidate(key);
        } else {
            instancesBySection.put(key, new LanternChunkData(key, instances));
            meshRenderer.markDirty(key);
        }
    }

    private LanternInstanceData createInstance(Level world, BlockPos pos, BlockState state) {
        int lightCoords = LevelRenderer.getLightCoords(world, pos);
        int block = lightCoords >> 4 & 0xF;
        int sky = lightCoords >> 20 & 0xF;

        LanternInstanceData inst = new LanternInstanceData();
        inst.x = pos.getX();
        inst.y = pos.getY();
        inst.z = pos.getZ();
        inst.state = state;
        inst.light = (sky << 4) | block;
        // Gives a per-position value in [0, 1000) that stays fixed for the lantern's lifetime.
        inst.posHash = hashToFloat(hashBlockPos(pos)) * 1000f;
        inst.swayTicks = 0f;
        return inst;
    }

    private static long hashBlockPos(BlockPos p) {
        // Mixes the coordinates with large multipliers and squares the result; long overflow
        // wraps, and hashToFloat reads only the low 24 bits.
        long h = p.getX() * 3129871L ^ p.getZ() * 116129781L ^ p.getY();
        return h * h * 42317861L + h * 11L;
    }

    private static float hashToFloat(long h) {
        // Keeps the low 24 bits and divides by 2^24, giving a value in [0, 1); for example, low
        // bits 0x800000 give 0.5.
        return (h & 0xFFFFFFL) / (float) (1 << 24);
    }

    private void onWorldRender(LevelTerrainRenderContext context) {
        if (!shouldRenderCustomLanterns()) {
            return;
        }

        Minecraft client = Minecraft.getInstance();
        if (client.level == null) {
            return;
        }

        Camera camera = client.gameRenderer.getMainCamera();
        // The partial tick is added to game time below so the animation advances between ticks.
        float tickDelta = client.getDeltaTracker().getGameTimeDeltaPartialTick(true);

        Vec2 windVec = WindManager.getWindDirectionVector();
        meshRenderer.render(
                client,
                camera,
                camera.getCullFrustum(),
                instancesBySection,
                windVec.x,
                windVec.y,
                WindManager.getWindIntensity(),
                client.level.getGameTime() + tickDelta,
                ModConfig.getSwayingGrassAnimationDistance() * 16.0f
        );
    }

    static AABB sectionBounds(long sectionKey) {
        // Shifting the section coordinates by 4 gives the minimum block corner, and the box is
        // padded by 2 blocks on every side, so section x 3 spans 46 to 66.
        int x = SectionPos.x(sectionKey) << 4;
        int y = SectionPos.y(sectionKey) << 4;
        int z = SectionPos.z(sectionKey) << 4;
        return new AABB(x - 2, y - 2, z - 2, x + 18, y + 18, z + 18);
    }

    public void clearAll() {
        // Drops all tracked state and queued scans but calls meshRenderer.clear, not
        // meshRenderer.cleanup; cleanup below adds that second call.
        instancesBySection.clear();
        pendingScans.clear();
        sway.clear();
        meshRenderer.clear();
    }

    public void cleanup() {
        clearAll();
        meshRenderer.cleanup();
    }

    /**
     * Per-instance data of one hanging lantern.
     */
    public static final class LanternInstanceData {
        /**
         * World block coordinates of the lantern.
         */
        public int x;
        public int y;
        public int z;
        public BlockState state;
        /** packed light = (sky << 4) | block, using the 4-bit nibble scheme */
        public float light;
        /**
         * A value in [0, 1000) from the position hash, copied into the per-lantern params.
         */
        public float posHash;
        /**
         * Latest value from LanternSway.tick, copied into the per-lantern params by updateSway.
         */
        public float swayTicks;

        public long posKey() {
            // Also seeds model part selection in LanternSectionMesh.collectQuads, so the chosen
            // model variant is stable per position.
            return BlockPos.asLong(x, y, z);
        }
    }

    /** A scanned section: its instances plus cached bounds. */
    public record LanternChunkData(long sectionKey, List<LanternInstanceData> instances, AABB bounds) {
        public LanternChunkData(long sectionKey, List<LanternInstanceData> instances) {
            // Derives the padded bounds from the key, so callers supply only the key and the
            // instances.
            this(sectionKey, instances, LanternRenderer.sectionBounds(sectionKey));
        }
    }
}
