package net.nortemex.immersivewind.swayingblocks.grass;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMaps;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelTerrainRenderContext;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.SectionPos;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.BlockAndLightGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;
import net.minecraft.world.level.chunk.PalettedContainerRO;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.nortemex.immersivewind.compat.IrisCompat;
import net.nortemex.immersivewind.config.ModConfig;
import net.nortemex.immersivewind.mixin.BiomeManagerAccessor;
import net.nortemex.immersivewind.util.PlantTextureUtil;
import net.nortemex.immersivewind.util.PlantUtil;
import net.nortemex.immersivewind.wind.WindManager;
import net.nortemex.immersivewind.wind.WindMod;

/**
 * Manages custom grass instance data and rendering.
 * <p>
 * Scans sections for swaying plants and builds instance data containing
 * position, color, and texture data for each plant, which is rendered
 * with wind animation.
 */
public class GrassRenderer {
    private static final float LERP_SPEED = 0.05f;
    /**
     * Per-tick cap on {@link #refreshSectionLight} calls, so a burst of relit
     * sections is spread over several ticks.
     */
    private static final int LIGHT_REFRESH_PER_TICK = 32;

    /** Columns reconciled per tick. */
    private static final int RECONCILE_CHUNKS_PER_TICK = 16;

    /**
     * Background pool that does the per-section instance sweep off the render
     * thread. The sweep works only on the {@link GrassWorldSlice} snapshot each
     * section has been handed, so it is safe to run on worker threads.
     */
    private static final int SCAN_THREADS = Math.clamp(Runtime.getRuntime().availableProcessors() - 1, 1, 4);
    /** How many sections may be scanning at once. */
    private static final int MAX_SCANS_IN_FLIGHT = SCAN_THREADS * 4;

    private static final GrassRenderer INSTANCE = new GrassRenderer();

    // Chunk data: sectionKey (section position as long) -> ChunkInstanceData.
    // Synchronized because it is touched from both the tick and render threads.
    private final Long2ObjectMap<ChunkInstanceData> instancesBySection = Long2ObjectMaps.synchronize(new Long2ObjectOpenHashMap<>());

    // Work queue of sections with potential grass, waiting for a scan
    private final ConcurrentLinkedQueue<SectionPos> pendingScans = new ConcurrentLinkedQueue<>();

    /**
     * Section keys currently sitting in {@link #pendingScans}, used to de-dupe
     * queued sections. A key is removed the moment its section is dequeued for
     * scanning, so a later re-scan is still possible.
     */
    private final Set<Long> pendingScanKeys = ConcurrentHashMap.newKeySet();

    /**
     * Completed async sweep hand-offs, populated by worker threads and drained in
     * {@link #tick}. Each carries the built instances for one section.
     */
    private final ConcurrentLinkedQueue<ScanResult> completedScans = new ConcurrentLinkedQueue<>();

    private final AtomicInteger scansInFlight = new AtomicInteger();
    private final ExecutorService scanPool = Executors.newFixedThreadPool(SCAN_THREADS, r -> {
        Thread t = new Thread(r, "immersivewind-grass-scan");
        // Daemon threads do not keep the JVM alive at exit.
        t.setDaemon(true);
        return t;
    });

    /** Bumped by {@link #clearAll} so sweeps submitted before a clear are discarded. */
    private final AtomicInteger scanGeneration = new AtomicInteger();

    /**
     * Sections whose baked {@link GrassInstanceData#light} went stale because light
     * changed. We re-read packed light into the instances of just these sections in
     * {@link #tick}.
     */
    private final Set<Long> pendingLightRefresh = ConcurrentHashMap.newKeySet();

    /**
     * Stalk positions (twisting/weeping vine, sugar cane) whose column needs
     * re-collecting. When a segment is added or removed every segment of the
     * contiguous column changes its stack position, and those segments can live in
     * <em>other</em> sections — so the whole column must be rebuilt. Drained in
     * {@link #tick}.
     */
    private final ConcurrentLinkedQueue<BlockPos> pendingVineRefresh = new ConcurrentLinkedQueue<>();

    // Smoothed wind strength (ramps on/off rather than snapping).
    private float globalStrength = 0.0f;

    // GPU mesh renderer — caches per-section buffers.
    private final GrassMeshRenderer meshRenderer = new GrassMeshRenderer();

    /**
     * Incremental cache reconcile. The column offsets within the effective render
     * distance, sorted by horizontal distance outward so the area around the player
     * fills in first. {@link #reconcile} walks a few per tick.
     */
    private int reconcileRd = -1;
    private int[] reconcileOffsets = new int[0];

    public static GrassRenderer getInstance() {
        return INSTANCE;
    }

    public static boolean shouldRenderCustomGrass() {
        return ModConfig.getEnableSwayingBlocks()
            && GlComputeSupport.isAvailable();
    }

    public void register() {
        GrassPipelines.register();
        // Register world render callback - this fires during world rendering
        LevelRenderEvents.AFTER_OPAQUE_TERRAIN.register(this::onWorldRender);
        WindMod.LOGGER.info("GrassRenderer registered for AFTER_OPAQUE_TERRAIN");

        // Mirror the grass into the shadow map.
        boolean shadow = IrisCompat.registerShadowRenderCallback((modelView, projection, cameraX, cameraY, cameraZ, tickDelta) -> {
            if (!shouldRenderCustomGrass()) return;
            // Shadows render whatever is cached, using the same animation distance
            // as the main pass.
            net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.getInstance();
            if (client.level == null) return;
            net.minecraft.world.phys.Vec2 windVec = WindManager.getWindDirectionVector();
            // The shadow pass uses the same negated wind, time in seconds (game ticks plus partial
            // tick over 20) and strength as the main pass.
            meshRenderer.renderShadow(instancesBySection, modelView, projection,
                    cameraX, cameraY, cameraZ,
                    -windVec.x, -windVec.y,
                    (client.level.getGameTime() + tickDelta) / 20f,
                    globalStrength,
                    ModConfig.getSwayingGrassAnimationDistance() * 16.0f,
                    tickDelta);
        });
        WindMod.LOGGER.info("GrassRenderer shadow callback registered={}", shadow);
    }

    private static long chunkKey(int x, int z) {
        // z goes in the high 32 bits and x is masked to the low 32, so a negative x cannot
        // sign-extend over z. For example, x = -1, z = 2 gives 0x00000002_FFFFFFFF.
        return ((long) z << 32) | (x & 0xFFFFFFFFL);
    }

    /**
     * Incrementally queues a few loaded, not yet scanned chunk columns per tick
     * toward a full cache of everything in render distance. This rebuilds the
     * cache after it was cleared while chunks stayed loaded.
     */
    private void reconcile(Level world) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) return;
        int rd = client.options.getEffectiveRenderDistance();
        // The offsets are rebuilt only when the effective render distance changes.
        if (rd != reconcileRd) rebuildReconcileOffsets(rd);

        int centerX = client.player.chunkPosition().x();
        int centerZ = client.player.chunkPosition().z();
        int scanned = 0;
        // Offsets are packed as dx,dz pairs, hence the step of 2. Only queued columns count toward
        // the cap, so already scanned or missing columns do not use up this tick's budget.
        for (int i = 0; i < reconcileOffsets.length && scanned < RECONCILE_CHUNKS_PER_TICK; i += 2) {
            int cx = centerX + reconcileOffsets[i];
            int cz = centerZ + reconcileOffsets[i + 1];
            long chunkKey = chunkKey(cx, cz);
            // A column is marked only once it is present and queued; one missing now is tried
            // again on a later tick.
            if (scannedChunks.contains(chunkKey)) continue;
            if (!world.getChunkSource().hasChunk(cx, cz)) continue;
            onChunkLoad(world.getChunk(cx, cz));
            scannedChunks.add(chunkKey);
            scanned++;
        }
    }

    /** Builds the column offsets within rd, sorted nearest-first by horizontal distance to center. */
    private void rebuildReconcileOffsets(int rd) {
        int rdSq = rd * rd;
        List<int[]> offsets = new ArrayList<>();
        for (int dx = -rd; dx <= rd; dx++) {
            for (int dz = -rd; dz <= rd; dz++) {
                // Circular render area.
                long ex = Math.max(0, Math.abs(dx) - 1);
                long ez = Math.max(0, Math.abs(dz) - 1);
                if (ex * ex + ez * ez < rdSq) {
                    offsets.add(new int[]{dx, dz});
                }
            }
        }
        // The sort is by squared distance from the centre. List.sort is stable, so offsets at
        // equal distance keep their dx-then-dz order.
        offsets.sort(Comparator.comparingInt(a -> a[0] * a[0] + a[1] * a[1]));
        int[] packed = new int[offsets.size() * 2];
        for (int i = 0; i < offsets.size(); i++) {
            packed[i * 2] = offsets.get(i)[0];
            packed[i * 2 + 1] = offsets.get(i)[1];
        }
        reconcileOffsets = packed;
        reconcileRd = rd;
    }

    /** Queues a section for an async scan, de-duped by section key against {@link #pendingScanKeys}. */
    private void queueScan(SectionPos sectionPos) {
        if (pendingScanKeys.add(sectionPos.asLong())) {
            pendingScans.add(sectionPos);
        }
    }

    /**
     * Columns the reconcile pass has already queued, so it queues each loaded
     * column once; thereafter {@link #onBlockUpdate} keeps it live incrementally.
     * Keys are cleared on {@link #onChunkUnload}, so a chunk that unloads and
     * reloads is queued again.
     */
    private final Set<Long> scannedChunks = ConcurrentHashMap.newKeySet();

    /**
     * Queues only the sections of a loaded chunk that may contain a swaying
     * block. Sections with no plants are never enqueued.
     */
    public void onChunkLoad(ChunkAccess chunk) {
        if (!shouldRenderCustomGrass()) return;

        ChunkPos chunkPos = chunk.getPos();

        // Only queue the swaying sections of this chunk.
        LevelChunkSection[] sections = chunk.getSections();
        int bottomY = chunk.getMinSectionY();
        for (int i = 0; i < sections.length; i++) {
            LevelChunkSection section = sections[i];
            // maybeHas checks the palette and can report a plant that is no longer placed; the
            // sweep checks each block.
            if (section.hasOnlyAir()) continue;
            if (!section.maybeHas(PlantUtil::isSwayingPlant)) continue;
            queueScan(SectionPos.of(chunkPos, bottomY + i));
        }
    }

    public void onChunkUnload(ChunkPos chunkPos, int bottomY, int topY) {
        // Wipe every section of the column.
        scannedChunks.remove(chunkKey(chunkPos.x(), chunkPos.z()));
        // topY is inclusive.
        for (int y = bottomY; y <= topY; y++) {
            long key = SectionPos.asLong(chunkPos.x(), y, chunkPos.z());
            instancesBySection.remove(key);
            meshRenderer.invalidate(key);
        }
    }
    /**
     * Handles a single block change for live grass maintenance.
     * <p>
     * Stalk changes are deferred to a column rebuild; otherwise a plant appearing
     * or disappearing adds or removes its instance (and the other half of a
     * double plant). A non-plant change clears stale instances up to two blocks
     * above.
     */
    public void onBlockUpdate(Level world, BlockPos pos, BlockState oldState, BlockState newState) {
        if (!shouldRenderCustomGrass()) return;

        // Twisting/weeping vines and sugar cane span many segments, possibly across
        // sections. Route them through the rebuild pass (reads final world state)
        // instead of the incremental add/remove below.
        if (isStalk(oldState) || isStalk(newState)) {
            pendingVineRefresh.add(pos.immutable());
            return;
        }

        boolean wasPlant = PlantUtil.isSwayingPlant(oldState);
        boolean isPlant = PlantUtil.isSwayingPlant(newState);

        // Neither state is a plant. Instances above are cleared only if the section above has
        // cached data and the cell no longer holds a swaying plant. Two above is cleared only when
        // one above was.
        if (!wasPlant && !isPlant) {
            BlockPos abovePos = pos.above();
            long aboveSK = SectionPos.of(abovePos).asLong();
            ChunkInstanceData aboveData = instancesBySection.get(aboveSK);
            if (aboveData != null) {
                BlockState aboveState = world.getBlockState(abovePos);
                if (!PlantUtil.isSwayingPlant(aboveState)) {
                    removeInstance(aboveSK, abovePos);
                    BlockPos twoAbove = pos.above(2);
                    BlockState twoAboveState = world.getBlockState(twoAbove);
                    if (!PlantUtil.isSwayingPlant(twoAboveState)) {
                        removeInstance(SectionPos.of(twoAbove).asLong(), twoAbove);
                    }
                }
            }
            return;
        }
        if (wasPlant == isPlant) return;
        // From here exactly one of wasPlant and isPlant holds; a plant replaced by a plant
        // returned above.
        long sk = SectionPos.of(pos).asLong();
        if (wasPlant) {
            removeInstance(sk, pos);
            if (oldState.getBlock() instanceof DoublePlantBlock && oldState.hasProperty(DoublePlantBlock.HALF)) {
                BlockPos other = oldState.getValue(DoublePlantBlock.HALF) == DoubleBlockHalf.LOWER
                    ? pos.above() : pos.below();
                removeInstance(SectionPos.of(other).asLong(), other);
            }
        } else {
            addInstance(world, sk, pos, newState);
            if (newState.getBlock() instanceof DoublePlantBlock && newState.hasProperty(DoublePlantBlock.HALF)) {
                BlockPos other = newState.getValue(DoublePlantBlock.HALF) == DoubleBlockHalf.LOWER
                    ? pos.above() : pos.below();
                BlockState otherState = world.getBlockState(other);
                // The other half is added only if the world currently holds a swaying plant there,
                // in place of its instance if it already has one.
                if (PlantUtil.isSwayingPlant(otherState)) {
                    removeInstance(SectionPos.of(other).asLong(), other);
                    addInstance(world, SectionPos.of(other).asLong(), other, otherState);
                }
            }
        }
    }

    /**
     * Stalk kinds whose column growth the incremental cache can't handle: twisting/
     * weeping vines and sugar cane.
     */
    private static boolean isStalk(BlockState state) {
        return PlantUtil.isTwistingVine(state)
            || PlantUtil.isWeepingVine(state)
            || state.is(Blocks.SUGAR_CANE);
    }

    private static Predicate<BlockState> stalkKind(BlockState state) {
        if (PlantUtil.isTwistingVine(state)) return PlantUtil::isTwistingVine;
        if (PlantUtil.isWeepingVine(state)) return PlantUtil::isWeepingVine;
        if (state.is(Blocks.SUGAR_CANE)) return s -> s.is(Blocks.SUGAR_CANE);
        return null;
    }

    /**
     * Rebuilds the whole contiguous stalk column through {@code changedPos} from
     * final world state: finds any stalk block in the {changed, below, above}
     * neighbourhood (the changed spot may have just become air), walks to the
     * column bottom, then re-adds every segment.
     */
    private void refreshVineColumn(Level world, BlockPos changedPos) {
        // Always clear the changed segment itself first — it may have just been
        // removed, in which case the column walk below would not visit it.
        removeInstance(SectionPos.of(changedPos).asLong(), changedPos);

        Predicate<BlockState> kind = null;
        BlockPos anchor = null;
        // The first match in the order changed, below, above picks both the column and its kind.
        for (BlockPos p : new BlockPos[] { changedPos, changedPos.below(), changedPos.above() }) {
            kind = stalkKind(world.getBlockState(p));
            if (kind != null) {
                anchor = p;
                break;
            }
        }
        if (kind == null) return;

        BlockPos.MutableBlockPos cursor = anchor.mutable();
        while (kind.test(world.getBlockState(cursor.below()))) cursor.move(0, -1, 0);
        while (kind.test(world.getBlockState(cursor))) {
            BlockPos seg = cursor.immutable();
            long key = SectionPos.of(seg).asLong();
            // Removed before being added so each segment is held only once, with fresh stack data.
            removeInstance(key, seg);
            addInstance(world, key, seg, world.getBlockState(seg));
            cursor.move(0, 1, 0);
        }
    }

    /** Removes the instance at {@code pos} from the section's data and updates its GPU mesh. */
    private void removeInstance(long sectionKey, BlockPos pos) {
        ChunkInstanceData data = instancesBySection.get(sectionKey);
        if (data == null) return;
        // Positions are stored as floats from int block coordinates, which are exact below 2^24 in
        // magnitude, so the int casts match exactly.
        data.instances().removeIf(inst ->
            (int) inst.x == pos.getX() && (int) inst.y == pos.getY() && (int) inst.z == pos.getZ());
        // An emptied section is removed from the map and its GPU buffer invalidated, not kept as
        // an empty mesh.
        if (data.instances().isEmpty()) {
            instancesBySection.remove(sectionKey);
            meshRenderer.invalidate(sectionKey);
        } else {
            meshRenderer.markDirty(sectionKey);
        }
    }

    /** Builds an instance at {@code pos} and appends it to the section's data, marking the mesh dirty. */
    private void addInstance(Level world, long sectionKey, BlockPos pos, BlockState state) {
        TextureAtlas atlas = Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS);
        // The cast requires the level to also be a BlockAndTintGetter.
        GrassInstanceData instance = createInstance((BlockAndTintGetter) world, pos, state, atlas);
        if (instance == null) return;
        ChunkInstanceData data = instancesBySection.get(sectionKey);
        if (data == null) {
            List<GrassInstanceData> list = new ArrayList<>();
            list.add(instance);
            instancesBySection.put(sectionKey, new ChunkInstanceData(sectionKey, list));
        } else {
            data.instances().add(instance);
        }
        meshRenderer.markDirty(sectionKey);
    }

    public void tick(Level world) {
        if (!shouldRenderCustomGrass()) {
            return;
        }

        // Auto-heal the cache: queue loaded chunk columns not yet scanned.
        reconcile(world);

        // Wind strength is divided by 30, so a strength of 15 targets 0.5.
        float target = WindManager.getWindStrengthFor(world) / WindManager.MAX_WIND_STRENGTH;
        // This eases 5% of the gap per tick. Going from 0 toward 1 reaches about 0.05 after one
        // tick, 0.40 after 10 and 0.64 after 20.
        globalStrength += (target - globalStrength) * LERP_SPEED;

        // Re-collect any stalk columns flagged by onBlockUpdate.
        BlockPos vinePos;
        while ((vinePos = pendingVineRefresh.poll()) != null) {
            refreshVineColumn(world, vinePos);
        }

        // Kick off async sweeps for queued sections, then fold any completed
        // sweeps into instancesBySection.
        dispatchScans(world);
        drainCompleted();

        // Re-read packed light for instances in sections whose light changed.
        // Capped per tick so a big relight burst can't spike a frame.
        Iterator<Long> it = pendingLightRefresh.iterator();
        for (int refreshed = 0; refreshed < LIGHT_REFRESH_PER_TICK && it.hasNext(); refreshed++) {
            long key = it.next();
            it.remove();
            refreshSectionLight(world, key);
        }
    }

    /**
     * Called when a section is relit. The refresh work is deferred to
     * {@link #tick}.
     */
    public void onSectionRelit(int sectionX, int sectionY, int sectionZ) {
        if (!shouldRenderCustomGrass()) return;
        // Only sections we actually hold instances for need a light refresh.
        long key = SectionPos.asLong(sectionX, sectionY, sectionZ);
        // Sections with no cached instances are ignored; a later scan reads current light anyway.
        if (instancesBySection.containsKey(key)) {
            pendingLightRefresh.add(key);
        }
    }

    /**
     * Re-reads the packed light of every instance inside {@code sectionKey} and
     * refreshes that section's buffer. Positions/colors/strength are unchanged —
     * only {@code light} is recomputed.
     */
    private void refreshSectionLight(Level world, long sectionKey) {
        ChunkInstanceData data = instancesBySection.get(sectionKey);
        if (data == null) return;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        List<GrassInstanceData> list = data.instances();
        for (int i = 0; i < list.size(); i++) {
            GrassInstanceData inst = list.get(i);
            cursor.set((int) inst.x, (int) inst.y, (int) inst.z);
            // The record is immutable, so the light is changed by swapping in a new instance at
            // the same index.
            list.set(i, inst.withLight(packLight(world, cursor)));
        }
        meshRenderer.refreshLight(sectionKey, list);
    }

    /**
     * Drains the scan work queue, dispatching the sweep to {@link #scanPool}.
     * Each section gets a {@link GrassWorldSlice} snapshot taken here; the worker
     * then does the per-block sweep against that snapshot and hands the built
     * instances back via {@link #completedScans}. Sections whose column isn't lit
     * yet are re-queued for a later tick.
     */
    private void dispatchScans(Level world) {
        // Only do this for the client
        if (!(world instanceof ClientLevel)) return;

        IrisCompat.blockIdFor(Blocks.AIR.defaultBlockState());

        TextureAtlas atlas = Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS);

        // Biome sampling inputs are captured here so workers never read them.
        long biomeSeed = ((BiomeManagerAccessor) world.getBiomeManager()).getBiomeZoomSeed();
        int blendRadius = Minecraft.getInstance().options.biomeBlendRadius().get();
        int worldMinY = world.getMinY();
        int worldHeight = world.getHeight();

        // Only scan columns the light engine has lit; notLitYet holds the sections
        // to re-queue while dark.
        LevelLightEngine lightEngine = world.getLightEngine();
        List<SectionPos> notLitYet = new ArrayList<>();
        // Once the cap is reached, the sections left over stay in pendingScans for the next tick.
        while (scansInFlight.get() < MAX_SCANS_IN_FLIGHT) {
            SectionPos sectionPos = pendingScans.poll();
            if (sectionPos == null) break;
            // The key is dropped at dequeue, so the section can be queued again while its scan
            // runs or after it is deferred.
            pendingScanKeys.remove(sectionPos.asLong());
            // getZeroNode turns the section key into its column key, so light readiness is checked
            // per column, not per section.
            if (!lightEngine.lightOnInColumn(SectionPos.getZeroNode(sectionPos.asLong()))) {
                notLitYet.add(sectionPos);
                continue;
            }

            ChunkAccess chunk = world.getChunk(sectionPos.x(), sectionPos.z());

            int sectionIndex = sectionPos.y() - chunk.getMinSectionY();
            // A section outside the chunk's height range is dropped without being re-queued.
            if (sectionIndex < 0 || sectionIndex >= chunk.getSections().length) continue;

            LevelChunkSection section = chunk.getSections()[sectionIndex];
            // This is checked again because the section may have changed since it was queued.
            if (section.hasOnlyAir()) continue;
            if (!section.maybeHas(PlantUtil::isSwayingPlant)) continue;

            GrassWorldSlice slice = buildSlice(world, chunk, sectionPos, biomeSeed, blendRadius, worldMinY, worldHeight);
            long key = sectionPos.asLong();
            // The generation is captured at submit time, not when the worker finishes, so a
            // clearAll in between marks the result stale.
            int gen = scanGeneration.get();
            // Counted before execute, so the in-flight cap already includes this task when the
            // loop checks it again.
            scansInFlight.incrementAndGet();
            scanPool.execute(() -> sweepAndBuild(slice, key, atlas, gen));
        }
        // Requeues sections that were skipped for not being lit yet.
        for (SectionPos deferred : notLitYet) {
            if (pendingScanKeys.add(deferred.asLong())) pendingScans.add(deferred);
        }
    }

    /**
     * Snapshots the target section's blocks and light plus the biomes of the 27
     * surrounding sections so a worker thread can analyse the section in isolation.
     */
    private GrassWorldSlice buildSlice(Level world, ChunkAccess targetChunk, SectionPos sectionPos,
                                       long biomeSeed, int blendRadius, int worldMinY, int worldHeight) {
        int sx = sectionPos.x();
        int sy = sectionPos.y();
        int sz = sectionPos.z();

        int targetIndex = sy - targetChunk.getMinSectionY();
        // The states are copied so the worker reads a snapshot while the live section keeps
        // changing on this thread.
        PalettedContainer<BlockState> blocks = targetChunk.getSections()[targetIndex].getStates().copy();

        DataLayer blockLight = copyLight(world, LightLayer.BLOCK, sectionPos);
        DataLayer skyLight = copyLight(world, LightLayer.SKY, sectionPos);

        // Biomes of the target section plus its 26 neighbours (biome blending).
        // Null slots are sections that are unloaded or out of range.
        @SuppressWarnings("unchecked")
        PalettedContainerRO<Holder<Biome>>[] biomes = new PalettedContainerRO[27];
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // The target chunk is reused. Neighbour columns are read only if loaded, and their
                // slots stay null otherwise.
                ChunkAccess chunk = (dx == 0 && dz == 0) ? targetChunk : null;
                if (chunk == null) {
                    if (!world.getChunkSource().hasChunk(sx + dx, sz + dz)) continue;
                    chunk = world.getChunk(sx + dx, sz + dz);
                }
                for (int dy = -1; dy <= 1; dy++) {
                    int idx = sy + dy - chunk.getMinSectionY();
                    if (idx < 0 || idx >= chunk.getSections().length) continue;
                    LevelChunkSection neighbor = chunk.getSections()[idx];
                    // Slot layout is (dx+1)*9 + (dy+1)*3 + (dz+1): the target section is slot 13,
                    // (-1,-1,-1) is slot 0 and (1,1,1) is slot 26.
                    biomes[(dx + 1) * 9 + (dy + 1) * 3 + (dz + 1)] = neighbor.getBiomes().copy();
                }
            }
        }

        return new GrassWorldSlice(sx, sy, sz, blocks, blockLight, skyLight, biomes,
                biomeSeed, blendRadius, worldMinY, worldHeight);
    }

    /** Copies a light layer for {@code sectionPos}, or null if the section has no data. */
    private static DataLayer copyLight(Level world, LightLayer layer, SectionPos sectionPos) {
        DataLayer data = world.getLightEngine().getLayerListener(layer).getDataLayerData(sectionPos);
        return data == null ? null : data.copy();
    }

    /**
     * Worker-thread body: sweeps the section's 16³ for swaying plants against the
     * snapshot slice and builds their instances. Stale results (a {@link #clearAll}
     * raced this sweep) are dropped via the generation check in
     * {@link #drainCompleted}.
     */
    private void sweepAndBuild(GrassWorldSlice slice, long sectionKey, TextureAtlas atlas, int gen) {
        try {
            List<GrassInstanceData> instances = new ArrayList<>();
            int baseX = slice.originX();
            int baseY = slice.originY();
            int baseZ = slice.originZ();
            for (int x = 0; x < 16; x++) {
                for (int y = 0; y < 16; y++) {
                    for (int z = 0; z < 16; z++) {
                        BlockState state = slice.localBlock(x, y, z);
                        if (!PlantUtil.isSwayingPlant(state)) continue;
                        BlockPos pos = new BlockPos(baseX + x, baseY + y, baseZ + z);
                        GrassInstanceData instance = createInstance(slice, pos, state, atlas);
                        if (instance != null) instances.add(instance);
                    }
                }
            }
            // A sweep that finds nothing posts no result, so drainCompleted leaves any existing
            // entry for that section untouched.
            if (!instances.isEmpty()) {
                completedScans.add(new ScanResult(sectionKey, gen, instances));
            }
        } finally {
            // In finally so a sweep that throws still frees its slot; otherwise scansInFlight
            // would stay raised and dispatchScans would eventually stop sending work.
            scansInFlight.decrementAndGet();
        }
    }

    /** Folds completed sweeps into {@link #instancesBySection}. */
    private void drainCompleted() {
        ScanResult result;
        while ((result = completedScans.poll()) != null) {
            // A result built before the latest clearAll carries an older generation and is
            // dropped, so it cannot refill the cache that was just emptied; so is one whose chunk
            // unloaded while it was swept.
            if (result.generation != scanGeneration.get()) continue;
            long column = chunkKey(SectionPos.x(result.sectionKey), SectionPos.z(result.sectionKey));
            if (!scannedChunks.contains(column)) continue;
            // Replaces the whole section entry. The record constructor copies the list, so the
            // worker's list is not shared with the cache.
            instancesBySection.put(result.sectionKey,
                new ChunkInstanceData(result.sectionKey, result.instances));
            meshRenderer.markDirty(result.sectionKey);
        }
    }

    /**
     * Creates a grass instance data packed with position, color, and texture information.
     * Returns null if the block has no grass texture.
     * @param world the world to read block states, tint and light from
     */
    private GrassInstanceData createInstance(BlockAndTintGetter world, BlockPos pos, BlockState state, TextureAtlas atlas) {
        Block block = state.getBlock();
        boolean isTallPlant = PlantTextureUtil.isTallPlantBlock(block);
        boolean isSapling = state.is(BlockTags.SAPLINGS);
        boolean isFlower = state.is(BlockTags.SMALL_FLOWERS);
        boolean isSugarCane = block == Blocks.SUGAR_CANE;
        boolean isTwistingVine = PlantUtil.isTwistingVine(state);
        boolean isWeepingVine = PlantUtil.isWeepingVine(state);

        DoubleBlockHalf half = null;
        BlockPos basePos = pos;
        int stackIndex = 0;
        int stackTotal = 1;

        if (isTallPlant) {
            // A tall plant must carry its half, otherwise there is no way to pick
            // the right texture half, so drop the instance.
            if (!state.hasProperty(DoublePlantBlock.HALF)) return null;
            half = state.getValue(DoublePlantBlock.HALF);
            // Both halves of a tall plant share the lower half's position, so they hash to the
            // same sway phase.
            basePos = (half == DoubleBlockHalf.LOWER) ? pos : pos.below();
            stackIndex = (half == DoubleBlockHalf.UPPER) ? 1 : 0;
        } else if (isSugarCane) {
            // For a cane three blocks tall, the middle block gets stackIndex 1 and stackTotal
            // 1+1+1 = 3, and basePos is the bottom block.
            stackIndex = walkStackDown(pos, p -> world.getBlockState(p).is(Blocks.SUGAR_CANE));
            stackTotal = stackIndex + 1 + walkStackUp(pos, p -> world.getBlockState(p).is(Blocks.SUGAR_CANE));
            basePos = pos.below(stackIndex);
        } else if (isTwistingVine) {
            stackIndex = walkStackDown(pos, p -> PlantUtil.isTwistingVine(world.getBlockState(p)));
            stackTotal = stackIndex + 1 + walkStackUp(pos, p -> PlantUtil.isTwistingVine(world.getBlockState(p)));
            basePos = pos.below(stackIndex);
        } else if (isWeepingVine) {
            // Weeping vines hang from the ceiling, so the stack index measures
            // distance from the top and walks UP. basePos is the topmost segment,
            // used as the hash key so the whole column sways coherently.
            stackIndex = walkStackUp(pos, p -> PlantUtil.isWeepingVine(world.getBlockState(p)));
            stackTotal = stackIndex + 1 + walkStackDown(pos, p -> PlantUtil.isWeepingVine(world.getBlockState(p)));
            basePos = pos.above(stackIndex);
        }

        Identifier textureId = isTallPlant
            ? PlantTextureUtil.getTextureForTallPlant(block, half)
            : PlantTextureUtil.getTexture(block);

        // A block with no known texture produces no instance, and callers skip null.
        if (textureId == null) return null;

        TextureAtlasSprite sprite = atlas.getSprite(textureId);

        // Biome tint at this block; a result of -1 keeps the default white.
        int color = 0xFFFFFF;
        BlockTintSource tintSource = net.minecraft.client.Minecraft.getInstance().getBlockColors().getTintSource(state, 0);
        if (tintSource != null) {
            int resolved = tintSource.colorInWorld(state, world, pos);
            if (resolved != -1) color = resolved;
        }

        // Vanilla per-position model offset of the block.
        Vec3 offset = state.getOffset(pos);

        long posHash = hashBlockPos(basePos);

        float strengthMult = strengthMultFor(block, isSapling, isFlower,
            isSugarCane, isTwistingVine, isWeepingVine);

        // Tall plants: the upper half sways more than the lower half.
        float heightMult = isTallPlant ? ((half == DoubleBlockHalf.UPPER) ? 1.40f : 0.70f) : 1.0f;

        // Cane and twisting/weeping vines are not displaced by players/entities.
        // This is encoded by negating the strength multiplier.
        boolean skipPlayerDisp = isTwistingVine || isWeepingVine || isSugarCane;

        // Fraction of the way along the stack for stalks, 1 for an upper tall-plant half.
        float baseBendMultiplier = (isTallPlant && half == DoubleBlockHalf.UPPER) ? 1.0f
            : (skipPlayerDisp ? (float) stackIndex / stackTotal : 0.0f);

        // This will be set to 0 for non-stalk plants
        float vineSegment = skipPlayerDisp ? 1.0f / stackTotal : 0.0f;

        // Negations that telegraph vertex data
        float encodedStrength = strengthMult * heightMult * (skipPlayerDisp ? -1.0f : 1.0f);
        // hashToFloat is never negative, so the sign is free to mark weeping vines.
        float encodedPosHash = hashToFloat(posHash) * (isWeepingVine ? -1.0f : 1.0f);

        return new GrassInstanceData(
            pos.getX(), pos.getY(), pos.getZ(),
            (float) offset.x, (float) offset.y, (float) offset.z,
            ((color >> 16) & 0xFF) / 255.0f, ((color >> 8) & 0xFF) / 255.0f, (color & 0xFF) / 255.0f,
            sprite.getU0(), sprite.getU1(), sprite.getV0(), sprite.getV1(),
            encodedStrength, encodedPosHash, baseBendMultiplier,
            // Packed block|sky light, sampled at the plant's own cell.
            packLight(world, pos),
            // Iris block id for shader-pipeline masking.
            IrisCompat.blockIdFor(state),
            // Segment fraction for stalks, 0 for other plants
            vineSegment,
            // Stand-up Y scale: 2 for every tall plant half, else 1.
            isTallPlant ? 2.0f : 1.0f
        );
    }

    /**
     * Packs the vanilla light coordinates at {@code pos} into a single float.
     */
    private static float packLight(BlockAndLightGetter world, BlockPos pos) {
        int packed = LevelRenderer.getLightCoords(world, pos);
        // Block light is read from bits 4-7 and sky light from bits 20-23 of the packed coords.
        // The result is sky*16 + block in 0..255, e.g. sky 15 and block 14 gives 254.
        int blockLight = (packed >> 4) & 0xF;
        int skyLight = (packed >> 20) & 0xF;
        return (skyLight << 4) | blockLight;
    }

    /** Returns the wind-strength multiplier for a plant block type. */
    private static float strengthMultFor(Block block, boolean isSapling, boolean isFlower,
                                         boolean isSugarCane, boolean isTwistingVine, boolean isWeepingVine) {
        if (isSapling) return 0.60f;
        if (isFlower) return 0.80f;
        if (block == Blocks.BROWN_MUSHROOM || block == Blocks.RED_MUSHROOM
            || block == Blocks.CRIMSON_FUNGUS || block == Blocks.WARPED_FUNGUS) return 0.35f;
        if (block == Blocks.CACTUS_FLOWER) return 0.50f;
        if (isSugarCane) return 0.45f;
        if (isTwistingVine || isWeepingVine) return 1.60f;
        if (block == Blocks.DEAD_BUSH || block == Blocks.BUSH || block == Blocks.FIREFLY_BUSH) return 0.60f;
        return 1.0f;
    }

    /**
     * This counts matching blocks strictly below pos; pos itself is never tested. walkStackUp
     * mirrors this upward.
     */
    private static int walkStackDown(BlockPos pos, java.util.function.Predicate<BlockPos.MutableBlockPos> match) {
        int idx = 0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(pos.getX(), pos.getY() - 1, pos.getZ());
        while (match.test(cursor)) {
            idx++;
            cursor.move(0, -1, 0);
        }
        return idx;
    }

    private static int walkStackUp(BlockPos pos, java.util.function.Predicate<BlockPos.MutableBlockPos> match) {
        int idx = 0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(pos.getX(), pos.getY() + 1, pos.getZ());
        while (match.test(cursor)) {
            idx++;
            cursor.move(0, 1, 0);
        }
        return idx;
    }

    /**
     * Renders custom grass during world rendering.
     * This callback fires on the AFTER_OPAQUE_TERRAIN render event.
     */
    private void onWorldRender(LevelTerrainRenderContext context) {
        if (!shouldRenderCustomGrass()) return;

        Minecraft client = Minecraft.getInstance();

        if (client.level == null) return;

        Camera camera = client.gameRenderer.getMainCamera();
        float tickDelta = client.getDeltaTracker().getGameTimeDeltaPartialTick(true);
        Vec2 windVec = WindManager.getWindDirectionVector();

        meshRenderer.render(client, camera, camera.getCullFrustum(), instancesBySection,
            -windVec.x, -windVec.y, // opposite of wind direction
            (client.level.getGameTime() + tickDelta) / 20f,
            globalStrength,
            ModConfig.getSwayingGrassAnimationDistance() * 16.0f,
            tickDelta);
    }

    /** World-space AABB for a 16³ section (padded a couple of units for sway overshoot). */
    private static AABB sectionBounds(long sectionKey) {
        int x = SectionPos.x(sectionKey) << 4;
        int y = SectionPos.y(sectionKey) << 4;
        int z = SectionPos.z(sectionKey) << 4;
        // Section coordinates times 16 give the block origin. Section (1,4,-1) gives bounds
        // 14..34, 62..82, -18..2.
        return new AABB(x - 2, y - 2, z - 2, x + 18, y + 18, z + 18);
    }

    /** Deterministic 64-bit hash of a block position (wind phase seed). */
    private static long hashBlockPos(BlockPos pos) {
        // Long multiplication wraps silently; the result only needs to be the same for the same
        // position.
        long h = ((long) pos.getX() * 3129871L) ^ ((long) pos.getZ() * 116129781L) ^ (long) pos.getY();
        return h * h * 42317861L + h * 11L;
    }

    /** Folds a long hash into a [0,1) float for the shader's per-instance seed. */
    private static float hashToFloat(long hash) {
        // The low 24 bits over 2^24 fit a float mantissa exactly, e.g. low bits 0x800000 give 0.5.
        return ((hash) & 0xFFFFFF) / 16777216.0f;
    }

    public void clearAll() {
        instancesBySection.clear();
        pendingScans.clear();
        pendingScanKeys.clear();
        scannedChunks.clear();
        // Invalidate any sweeps still running on worker threads so they are not
        // merged into the fresh cache.
        completedScans.clear();
        // Bumped after completedScans is cleared: workers still running post results with the old
        // generation later, and drainCompleted drops them.
        scanGeneration.incrementAndGet();
        pendingLightRefresh.clear();
        pendingVineRefresh.clear();
        meshRenderer.clear();
    }

    public void cleanup() {
        clearAll();
        meshRenderer.cleanup();
    }

    public void fullResync() {
        clearAll();
    }

    /** Forces vanilla to rebuild all chunk meshes. */
    public static void requestChunkReload() {
        Minecraft client = Minecraft.getInstance();
        // Runs on the client thread, and only while a level is loaded.
        client.execute(() -> {
            if (client.level != null) {
                client.levelRenderer.allChanged();
            }
        });
    }

    /**
     * Data for one custom grass instance.
     */
    public record GrassInstanceData(
        float x, float y, float z,              // Block position of the plant (instance key)
        float offsetX, float offsetY, float offsetZ, // Vanilla model offset (getOffset)
        float r, float g, float b,              // Color tint
        float minU, float maxU, float minV, float maxV, // Texture UVs
        float strengthMult,
        float posHash,
        float baseBend,
        float light,                // Packed block/sky light
        float blockId,              // Iris block id for shader-pipeline masking
        float vineSegment,          // Segment fraction for stalks, 0 for other plants
        float plantSpan             // Stand-up Y scale: 2 for tall plants (both halves), else 1
    ) {

        /** Same instance with a refreshed packed {@code light}. */
        GrassInstanceData withLight(float newLight) {
            return new GrassInstanceData(x, y, z, offsetX, offsetY, offsetZ,
                r, g, b, minU, maxU, minV, maxV,
                strengthMult, posHash, baseBend, newLight, blockId, vineSegment, plantSpan);
        }
    }

    /**
     * Aggregated instance data for a section including its AABB for frustum culling.
     * The instance list is a copy owned by this record.
     */
    public record ChunkInstanceData(long sectionKey, List<GrassInstanceData> instances, AABB bounds) {
        /**
         * The list is copied, so later add/remove on instances() never touches the caller's list.
         */
        public ChunkInstanceData(long sectionKey, List<GrassInstanceData> instances) {
            this(sectionKey, new ArrayList<>(instances), sectionBounds(sectionKey));
        }
    }

    /** One completed worker sweep: the built instances for a section, stamped with the scan generation. */
    private record ScanResult(long sectionKey, int generation, List<GrassInstanceData> instances) {}
}
