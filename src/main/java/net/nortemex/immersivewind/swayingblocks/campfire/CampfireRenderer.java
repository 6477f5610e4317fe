/*
 * Tracks lit campfires per chunk section on the client and hands them to a mesh renderer that
 * draws wind-swayed flames. Chunk loads, block updates and full rescans push section positions
 * onto a scan queue. Each tick scans up to four queued sections block by block into instance
 * records, queues each result as an upload, and then publishes it into the section map, or removes
 * the section when the result is empty. The world render pass and the Iris shadow callback read
 * that map together with globalStrength, which tick eases toward the current wind strength.
 */
package net.nortemex.immersivewind.swayingblocks.campfire;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMaps;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelTerrainRenderContext;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.nortemex.immersivewind.compat.IrisCompat;
import net.nortemex.immersivewind.compat.SodiumCompat;
import net.nortemex.immersivewind.config.ModConfig;
import net.nortemex.immersivewind.swayingblocks.grass.GlComputeSupport;
import net.nortemex.immersivewind.wind.WindManager;
import net.nortemex.immersivewind.wind.WindMod;

public class CampfireRenderer {
    private static final CampfireRenderer INSTANCE = new CampfireRenderer();
    /**
     * Fraction of the remaining gap to the target strength closed per tick. Starting at 0 with a
     * target of 1, strength is 0.05 after one tick and 0.0975 after two.
     */
    private static final float LERP_SPEED = 0.05f;
    private static final float STRENGTH_MULT = 1f;

    private static final Identifier FIRE_TEXTURE =
            Identifier.withDefaultNamespace("block/campfire_fire");
    private static final Identifier SOUL_FIRE_TEXTURE =
            Identifier.withDefaultNamespace("block/soul_campfire_fire");

    /**
     * Position is in world block coordinates. CampfireSectionMesh.buildInput writes these 14
     * components as floats in exactly this order, so reordering them changes the buffer layout.
     */
    public record CampfireInstanceData(
            float x, float y, float z,
            float minU, float maxU, float minV, float maxV,
            float r, float g, float b,
            float strengthMult,
            float posHash,
            float light,
            float blockId
    ) {
    }

    public record CampfireChunkData(long sectionKey, List<CampfireInstanceData> instances, AABB bounds) {
        public CampfireChunkData(long sectionKey, List<CampfireInstanceData> instances) {
            // Copies the list into a new ArrayList, so later changes to the caller's list do not
            // reach the record, and derives the padded bounds from the key.
            this(sectionKey, new java.util.ArrayList<>(instances), sectionBounds(sectionKey));
        }
    }

    public static CampfireRenderer getInstance() {
        return INSTANCE;
    }

    public static boolean isLitCampfire(BlockState state) {
        // The && short-circuits, so the LIT property is only read on campfire states; other states
        // lack it and getValue would throw.
        return (state.is(Blocks.CAMPFIRE) || state.is(Blocks.SOUL_CAMPFIRE))
                && state.getValue(CampfireBlock.LIT);
    }

    public static boolean shouldRenderCustomCampfire() {
        return ModConfig.getEnableSwayingBlocks() && GlComputeSupport.isAvailable();
    }

    /**
     * Keyed by SectionPos.asLong. The synchronize wrapper locks each single call. The map is
     * written by tick, onChunkUnload and clearAll, and read by the mesh renderer.
     */
    private final Long2ObjectMap<CampfireChunkData> instancesBySection =
            Long2ObjectMaps.synchronize(new Long2ObjectOpenHashMap<>());
    /**
     * The same section may be queued several times; each scan yields a fresh upload that replaces
     * the previous entry.
     */
    private final ConcurrentLinkedQueue<SectionPos> pendingScans = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<CampfireChunkData> pendingUploads = new ConcurrentLinkedQueue<>();
    /**
     * Wind strength divided by MAX_WIND_STRENGTH and smoothed. It starts at 0, so flames ease in
     * after load.
     */
    private float globalStrength = 0f;
    private final CampfireMeshRenderer meshRenderer = new CampfireMeshRenderer();

    public void register() {
        LevelRenderEvents.AFTER_OPAQUE_TERRAIN.register(this::onWorldRender);
        // The returned flag reports whether the Iris shadow callback was registered and is only
        // logged.
        boolean shadow = IrisCompat.registerShadowRenderCallback((modelView, projection, camX, camY, camZ, tickDelta) -> {
            if (!shouldRenderCustomCampfire()) return;
            Minecraft client = Minecraft.getInstance();
            if (client.level == null) return;
            Vec2 windVec = WindManager.getWindDirectionVector();
            // Same inputs as onWorldRender: negated wind direction, time in seconds from game
            // ticks at 20 per second, and animation distance converted from chunks to blocks by
            // multiplying by 16.
            meshRenderer.renderShadow(
                    instancesBySection, modelView, projection,
                    camX, camY, camZ,
                    -windVec.x, -windVec.y,
                    (client.level.getGameTime() + tickDelta) / 20f,
                    globalStrength,
                    ModConfig.getSwayingGrassAnimationDistance() * 16f,
                    tickDelta);
        });
        WindMod.LOGGER.info("CampfireRenderer registered (shadow callback={})", shadow);
    }

    /** Queues the sections of every chunk within render distance, closest to the player first. */
    public void rescanAllLoadedChunks(Level world) {
        if (!shouldRenderCustomCampfire()) return;
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) return;
        int viewDist = client.options.renderDistance().get();
        int centerX = client.player.chunkPosition().x();
        int centerZ = client.player.chunkPosition().z();

        java.util.List<long[]> offsets = new java.util.ArrayList<>();
        for (int dx = -viewDist; dx <= viewDist; dx++) {
            for (int dz = -viewDist; dz <= viewDist; dz++) {
                // Each entry holds {squared distance, dx, dz}.
                offsets.add(new long[]{(long) dx * dx + (long) dz * dz, dx, dz});
            }
        }
        // Sorting by squared distance orders the rings. With view distance 2, the center (0) comes
        // first, then four chunks at 1, four at 2, four at 4, eight at 5 and four corners at 8.
        offsets.sort(java.util.Comparator.comparingLong(a -> a[0]));
        for (long[] offset : offsets) {
            // Each chunk goes through onChunkLoad, so only sections whose palette may hold a lit
            // campfire are queued.
            onChunkLoad(world.getChunk(centerX + (int) offset[1], centerZ + (int) offset[2]));
        }
    }

    public void onChunkLoad(ChunkAccess chunk) {
        if (!shouldRenderCustomCampfire()) return;
        ChunkPos chunkPos = chunk.getPos();
        LevelChunkSection[] sections = chunk.getSections();
        int bottomY = chunk.getMinSectionY();
        // Array index i maps to section Y bottomY + i; with bottomY -4, index 5 is section Y 1.
        for (int i = 0; i < sections.length; i++) {
            LevelChunkSection section = sections[i];
            // Cheap palette-only filter; the scan drops non-campfires anyway.
            if (section != null && !section.hasOnlyAir() && section.maybeHas(CampfireRenderer::isLitCampfire)) {
                pendingScans.add(SectionPos.of(chunkPos, bottomY + i));
            }
        }
    }

    public void onChunkUnload(ChunkPos chunkPos, int bottomY, int topY) {
        // bottomY and topY are section coordinates because they feed SectionPos.asLong, and both
        // ends are inclusive.
        for (int y = bottomY; y <= topY; y++) {
            long key = SectionPos.asLong(chunkPos.x(), y, chunkPos.z());
            instancesBySection.remove(key);
            meshRenderer.invalidate(key);
        }
    }

    public void onBlockUpdate(BlockPos pos, BlockState oldState, BlockState newState) {
        if (!shouldRenderCustomCampfire()) return;
        // Rescan only when the block was or becomes a lit campfire.
        if (!isLitCampfire(oldState) && !isLitCampfire(newState)) return;
        // The whole containing section is rescanned rather than one instance being patched. This
        // covers placement, removal, lighting and extinguishing.
        pendingScans.add(SectionPos.of(pos));
    }

    public void tick(Level world) {
        if (!shouldRenderCustomCampfire()) return;
        float target = WindManager.getWindStrengthFor(world) / WindManager.MAX_WIND_STRENGTH;
        // Example: at strength 0.2 with target 0.6, the new value is 0.2 + 0.4 × 0.05 = 0.22.
        globalStrength += (target - globalStrength) * LERP_SPEED;

        // 4 sections/tick; extras stay queued past the budget.
        int processed = 0;
        while (processed < 4 && !pendingScans.isEmpty()) {
            SectionPos sectionPos = pendingScans.poll();
            // poll can still return null if the queue emptied after the isEmpty check; such a null
            // does not use up the budget.
            if (sectionPos != null) {
                scanSection(world, sectionPos);
                processed++;
            }
        }

        CampfireChunkData data;
        while ((data = pendingUploads.poll()) != null) {
            // An empty result means the section no longer holds lit campfires, so both its entry
            // and its mesh are dropped.
            if (data.instances().isEmpty()) {
                instancesBySection.remove(data.sectionKey());
                meshRenderer.invalidate(data.sectionKey());
            } else {
                instancesBySection.put(data.sectionKey(), data);
                // A non-empty result replaces any earlier entry, and the section is flagged so the
                // mesh renderer picks up the new instances.
                meshRenderer.markDirty(data.sectionKey());
            }
        }
    }

    /**
     * Visits all 16×16×16 = 4096 positions with a single mutable cursor. The result is queued even
     * when it is empty, and that empty result is how removed campfires get cleared.
     */
    private void scanSection(Level world, SectionPos sectionPos) {
        // Touch the section's chunk before reading its block states.
        world.getChunk(sectionPos.x(), sectionPos.z());

        List<CampfireInstanceData> instances = new java.util.ArrayList<>();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int originX = sectionPos.minBlockX();
        int originY = sectionPos.minBlockY();
        int originZ = sectionPos.minBlockZ();

        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    cursor.set(originX + x, originY + y, originZ + z);
                    BlockState state = world.getBlockState(cursor);
                    // A lit campfire is skipped when its block has sway turned off in the config.
                    if (isLitCampfire(state) && ModConfig.isPlantSwayEnabled(state.getBlock())) {
                        CampfireInstanceData instance = createInstance(world, cursor, state);
                        if (instance != null) instances.add(instance);
                    }
                }
            }
        }
        pendingUploads.add(new CampfireChunkData(sectionPos.asLong(), instances));
    }

    /**
     * Flame UVs come from the blocks atlas sprite of the matching fire texture. Tint is fixed
     * white and the strength multiplier is 1.
     */
    private CampfireInstanceData createInstance(Level world, BlockPos pos, BlockState state) {
        TextureAtlas atlas = Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS);
        Identifier flameTexture = state.is(Blocks.SOUL_CAMPFIRE) ? SOUL_FIRE_TEXTURE : FIRE_TEXTURE;
        TextureAtlasSprite sprite = atlas.getSprite(flameTexture);

        // posHash depends only on the position, so each campfire keeps the same value across
        // rescans.
        return new CampfireInstanceData(
                pos.getX(), pos.getY(), pos.getZ(),
                sprite.getU0(), sprite.getU1(), sprite.getV0(), sprite.getV1(),
                1f, 1f, 1f,
                STRENGTH_MULT,
                hashToFloat(hashBlockPos(pos)),
                packLight(world, pos),
                net.nortemex.immersivewind.compat.IrisCompat.blockIdFor(state)
        );
    }

    /**
     * Registered for the pass after opaque terrain. It reads the same section map and strength
     * that tick maintains.
     */
    private void onWorldRender(LevelTerrainRenderContext context) {
        if (!shouldRenderCustomCampfire()) return;
        Minecraft client = Minecraft.getInstance();
        if (client.level == null) return;
        // Runs every frame before drawing, while the feature is enabled and a level exists.
        markAnimatedSprites(client);

        Camera camera = client.gameRenderer.getMainCamera();
        float tickDelta = client.getDeltaTracker().getGameTimeDeltaPartialTick(true);
        Vec2 windVec = WindManager.getWindDirectionVector();

        meshRenderer.render(
                client,
                camera,
                camera.getCullFrustum(),
                instancesBySection,
                -windVec.x, -windVec.y,
                (client.level.getGameTime() + tickDelta) / 20f,
                globalStrength,
                ModConfig.getSwayingGrassAnimationDistance() * 16f,
                tickDelta
        );
    }

    /** Marks the fire sprites as active through the Sodium compat layer. */
    private void markAnimatedSprites(Minecraft client) {
        TextureAtlas atlas = client.getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS);
        SodiumCompat.markSpriteActive(atlas.getSprite(FIRE_TEXTURE));
        SodiumCompat.markSpriteActive(atlas.getSprite(SOUL_FIRE_TEXTURE));
    }

    /**
     * Sky light goes in the high four bits and block light in the low four. Sky 15 with block 7
     * gives (15 << 4) | 7 = 247. Values of at most 255 are exact as a float.
     */
    private static float packLight(Level world, BlockPos pos) {
        int block = world.getBrightness(LightLayer.BLOCK, pos);
        int sky = world.getBrightness(LightLayer.SKY, pos);
        return (sky << 4) | block;
    }

    private static long hashBlockPos(BlockPos pos) {
        // Multiplies and XORs the coordinates, then squares and scales. Long overflow wraps
        // silently, which is harmless because only the low bits are used later.
        long h = ((long) pos.getX() * 3129871 ^ (long) pos.getZ() * 116129781 ^ pos.getY());
        return h * h * 42317861L + h * 11;
    }

    private static float hashToFloat(long hash) {
        // Keeps the low 24 bits and divides by 2^24, giving [0, 1); a low-bit value of 0x800000
        // maps to 0.5. Twenty-four bits fit a float mantissa exactly.
        return (float) (hash & 0xFFFFFF) / 16777216.0f;
    }

    private static AABB sectionBounds(long sectionKey) {
        // Shifting converts section coordinates to the block origin. Section (1, -1, 0) gives
        // origin (16, -16, 0) and a box from (14, -18, -2) to (34, 4, 18), with four blocks of
        // headroom above the section against two below.
        int x = SectionPos.x(sectionKey) << 4;
        int y = SectionPos.y(sectionKey) << 4;
        int z = SectionPos.z(sectionKey) << 4;
        // Padded section box so swaying flames stay inside the culling bounds.
        return new AABB(x - 2, y - 2, z - 2, x + 18, y + 20, z + 18);
    }

    /**
     * The queues are cleared together with the map so that stale scans or uploads cannot refill it
     * afterwards.
     */
    public void clearAll() {
        instancesBySection.clear();
        pendingScans.clear();
        pendingUploads.clear();
        meshRenderer.clear();
    }

    /**
     * Clears the data first, then releases the mesh renderer's resources.
     */
    public void cleanup() {
        clearAll();
        meshRenderer.cleanup();
    }

    public void fullResync() {
        clearAll();
        Minecraft client = Minecraft.getInstance();
        // No rescan runs without a level or with the feature disabled, so the renderer stays empty
        // until chunks load again.
        if (client.level != null && shouldRenderCustomCampfire()) {
            rescanAllLoadedChunks(client.level);
        }
    }
}
