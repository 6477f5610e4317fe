/*
 * Keeps a per-section list of fire and soul fire blocks for a wind-animated fire mesh, and hands
 * it to FireMeshRenderer for the main pass and, through IrisCompat, the shadow pass. Chunk loads,
 * full rescans and fire block changes only queue section positions. tick then scans at most four
 * queued sections, turns each fire into a FireInstanceData, and publishes each result through a
 * second queue into instancesBySection, marking that section's mesh dirty or dropping it. The same
 * tick eases a shared wind strength that both render paths read. Nothing draws until register has
 * hooked the render events.
 */
package net.nortemex.immersivewind.swayingblocks.fire;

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
import net.minecraft.client.multiplayer.ClientLevel;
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
import net.minecraft.world.level.block.FireBlock;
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

public class FireRenderer {
    private static final FireRenderer INSTANCE = new FireRenderer();

    /**
     * Fraction of the remaining gap closed per tick: easing from 0 toward a target of 1, strength
     * reads 0.05 after one tick and 0.0975 after two.
     */
    private static final float LERP_SPEED = 0.05f;
    private static final float STRENGTH_MULT = 1.0f;

    private static final Identifier FIRE_TEXTURE = Identifier.withDefaultNamespace("block/fire_0");
    private static final Identifier SOUL_FIRE_TEXTURE = Identifier.withDefaultNamespace("block/soul_fire_0");

    /**
     * Section key to its latest scan result, shared with the mesh renderer in both render paths;
     * it is written only in tick, onChunkUnload and clearAll.
     */
    private final Long2ObjectMap<FireChunkData> instancesBySection = Long2ObjectMaps.synchronize(new Long2ObjectOpenHashMap<>());

    /**
     * Section positions waiting to be scanned; a section can be queued more than once, and each
     * entry costs one full rescan.
     */
    private final ConcurrentLinkedQueue<SectionPos> pendingScans = new ConcurrentLinkedQueue<>();
    /**
     * Finished scans waiting for tick to publish them; an entry with an empty list means the
     * section no longer holds fire.
     */
    private final ConcurrentLinkedQueue<FireChunkData> pendingUploads = new ConcurrentLinkedQueue<>();

    /**
     * Smoothed wind strength as a fraction of MAX_WIND_STRENGTH, read by both render paths.
     */
    private float globalStrength = 0.0f;
    private final FireMeshRenderer meshRenderer = new FireMeshRenderer();

    public static FireRenderer getInstance() { return INSTANCE; }

    public static boolean isFire(BlockState state) {
        return state.is(Blocks.FIRE) || state.is(Blocks.SOUL_FIRE);
    }

    /**
     * True only when the feature is on, compute support exists, the block is fire or soul fire,
     * and sway is enabled for that block.
     */
    public static boolean shouldRenderCustomFire(BlockState state) {
        return shouldRenderCustomFire() && isFire(state) && ModConfig.isPlantSwayEnabled(state.getBlock());
    }

    /**
     * Master switch: when false, scans, ticks and both render paths return early; only
     * onChunkUnload and the clearing methods ignore it.
     */
    public static boolean shouldRenderCustomFire() {
        return ModConfig.getEnableSwayingBlocks() && GlComputeSupport.isAvailable();
    }

    public void register() {
        FirePipelines.register();
        LevelRenderEvents.AFTER_OPAQUE_TERRAIN.register(this::onWorldRender);
        // The shadow pass draws the same sections with the matrices and camera position Iris
        // supplies; the returned flag is only logged.
        boolean shadow = IrisCompat.registerShadowRenderCallback(
                (modelView, projection, cameraX, cameraY, cameraZ, tickDelta) -> {
                    if (!shouldRenderCustomFire()) return;
                    Minecraft client = Minecraft.getInstance();
                    ClientLevel world = client.level;
                    if (world == null) return;
                    Vec2 windVec = WindManager.getWindDirectionVector();
                    // Time is game ticks plus the partial tick divided by 20, so it is in seconds;
                    // the wind components are passed negated.
                    meshRenderer.renderShadow(
                            instancesBySection, modelView, projection,
                            cameraX, cameraY, cameraZ,
                            -windVec.x, -windVec.y,
                            (world.getGameTime() + tickDelta) / 20.0f,
                            globalStrength,
                            ModConfig.getSwayingGrassAnimationDistance() * 16.0f,
                            tickDelta);
                });
        WindMod.LOGGER.info("FireRenderer registered (shadow callback={})", shadow);
    }


    /**
     * Visits every chunk in a square of side 2 * renderDistance + 1 around the player, nearest
     * first, so close sections are queued for scanning before distant ones.
     */
    public void rescanAllLoadedChunks(Level world) {
        if (!shouldRenderCustomFire()) return;
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) return;

        int viewDist = client.options.renderDistance().get();
        int centerX = client.player.chunkPosition().x();
        int centerZ = client.player.chunkPosition().z();

        // Each entry holds the squared distance, dx and dz; with render distance 2 that is 25
        // entries, and sorting on the first field puts (0,0) first, then its four neighbours at
        // distance 1.
        java.util.List<long[]> offsets = new java.util.ArrayList<>();
        for (int dx = -viewDist; dx <= viewDist; dx++)
            for (int dz = -viewDist; dz <= viewDist; dz++)
                offsets.add(new long[]{(long) dx * dx + (long) dz * dz, dx, dz});

        offsets.sort((a, b) -> Long.compare(a[0], b[0]));

        for (long[] o : offsets) {
            ChunkAccess chunk = world.getChunk(centerX + (int) o[1], centerZ + (int) o[2]);
            // Only queues work; the scanning itself happens later in tick, four sections per tick.
            if (chunk != null) onChunkLoad(chunk);
        }
    }

    public void onChunkLoad(ChunkAccess chunk) {
        if (!shouldRenderCustomFire()) return;
        ChunkPos chunkPos = chunk.getPos();
        LevelChunkSection[] sections = chunk.getSections();
        int bottomY = chunk.getMinSectionY();

        for (int i = 0; i < sections.length; i++) {
            LevelChunkSection section = sections[i];
            // maybeHas is a palette check, so sections that cannot contain fire are skipped
            // without reading their blocks.
            if (section == null || section.hasOnlyAir()) continue;
            if (!section.maybeHas(FireRenderer::isFire)) continue;
            // The section Y is the chunk's lowest section plus the array index: a bottom of -4 and
            // index 6 give section 2.
            pendingScans.add(SectionPos.of(chunkPos, bottomY + i));
        }
    }

    /**
     * Drops the data and mesh of every section from bottomY to topY inclusive, even while custom
     * fire is switched off.
     */
    public void onChunkUnload(ChunkPos chunkPos, int bottomY, int topY) {
        for (int y = bottomY; y <= topY; y++) {
            long key = SectionPos.asLong(chunkPos.x(), y, chunkPos.z());
            instancesBySection.remove(key);
            meshRenderer.invalidate(key);
        }
    }

    public void onBlockUpdate(Level world, BlockPos pos, BlockState oldState, BlockState newState) {
        if (!shouldRenderCustomFire()) return;
        // Removing a fire also queues a rescan, so its instance disappears; changes with no fire
        // on either side are ignored.
        if (!isFire(oldState) && !isFire(newState)) return;
        pendingScans.add(SectionPos.of(pos));
    }

    public void tick(Level world) {
        if (!shouldRenderCustomFire()) return;

        float target = WindManager.getWindStrengthFor(world) / WindManager.MAX_WIND_STRENGTH;
        globalStrength += (target - globalStrength) * LERP_SPEED;

        int processed = 0;
        // Four scans of 4096 blocks each bound the work per tick; the remaining sections wait for
        // later ticks.
        while (processed < 4 && !pendingScans.isEmpty()) {
            SectionPos sectionPos = pendingScans.poll();
            if (sectionPos == null) continue;
            scanSection(world, sectionPos);
            processed++;
        }

        FireChunkData data;
        // Publishing happens only here, after the scans, so this tick's results show up in the
        // same tick: an empty result removes the section and invalidates its mesh, and any other
        // result replaces it and marks the mesh dirty.
        while ((data = pendingUploads.poll()) != null) {
            if (data.instances().isEmpty()) {
                instancesBySection.remove(data.sectionKey());
                meshRenderer.invalidate(data.sectionKey());
            } else {
                instancesBySection.put(data.sectionKey(), data);
                meshRenderer.markDirty(data.sectionKey());
            }
        }
    }

    /**
     * Reads all 4096 block states through the world and keeps fire blocks with sway enabled.
     * Whenever the chunk is present it queues a result, even an empty one, so removals reach tick.
     */
    private void scanSection(Level world, SectionPos sectionPos) {
        ChunkAccess chunk = world.getChunk(sectionPos.x(), sectionPos.z());
        if (chunk == null) return;

        List<FireInstanceData> instances = new ArrayList<>();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        int originX = sectionPos.minBlockX();
        int originY = sectionPos.minBlockY();
        int originZ = sectionPos.minBlockZ();

        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    cursor.set(originX + x, originY + y, originZ + z);
                    BlockState state = world.getBlockState(cursor);
                    if (!isFire(state)) continue;
                    if (!ModConfig.isPlantSwayEnabled(state.getBlock())) continue;
                    FireInstanceData instance = createInstance(world, cursor, state);
                    if (instance != null) instances.add(instance);
                }
            }
        }

        pendingUploads.add(new FireChunkData(sectionPos.asLong(), instances));
    }

    /**
     * UV bounds come from the block atlas sprite fire_0 or soul_fire_0; a null sprite makes this
     * return null, and the block is then skipped.
     */
    private FireInstanceData createInstance(Level world, BlockPos pos, BlockState state) {
        Minecraft client = Minecraft.getInstance();
        TextureAtlas atlas = client.getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS);
        TextureAtlasSprite sprite = atlas.getSprite(state.is(Blocks.SOUL_FIRE) ? SOUL_FIRE_TEXTURE : FIRE_TEXTURE);
        if (sprite == null) return null;

        // The colour is fixed white, and posHash gives each block a stable value in [0,1) derived
        // from its coordinates.
        return new FireInstanceData(
                pos.getX(), pos.getY(), pos.getZ(),
                sprite.getU0(), sprite.getU1(), sprite.getV0(), sprite.getV1(),
                1f, 1f, 1f,
                STRENGTH_MULT,
                hashToFloat(hashBlockPos(pos)),
                packLight(world, pos),
                faceMask(state),
                IrisCompat.blockIdFor(state));
    }

    /**
     * Packs the attached faces into bits: north 1, east 2, south 4, west 8, up 16, so a fire on a
     * north wall and a ceiling gives 17. States whose block is not a FireBlock give 0. The result
     * is a float to fit the all-float instance layout.
     */
    private static float faceMask(BlockState state) {
        if (!(state.getBlock() instanceof FireBlock)) return 0f;
        int mask = 0;
        if (state.getValue(FireBlock.NORTH)) mask |= 1;
        if (state.getValue(FireBlock.EAST))  mask |= 1 << 1;
        if (state.getValue(FireBlock.SOUTH)) mask |= 1 << 2;
        if (state.getValue(FireBlock.WEST))  mask |= 1 << 3;
        if (state.getValue(FireBlock.UP))    mask |= 1 << 4;
        return mask;
    }

    private void onWorldRender(LevelTerrainRenderContext context) {
        if (!shouldRenderCustomFire()) return;

        Minecraft client = Minecraft.getInstance();
        ClientLevel world = client.level;
        if (world == null) return;

        // The sprites are flagged through SodiumCompat every frame, and only for fire kinds whose
        // sway is enabled.
        markAnimatedSprites(client);

        Camera camera = client.gameRenderer.getMainCamera();
        float tickDelta = client.getDeltaTracker().getGameTimeDeltaPartialTick(true);
        Vec2 windVec = WindManager.getWindDirectionVector();

        meshRenderer.render(
                client, camera,
                camera.getCullFrustum(),
                instancesBySection,
                -windVec.x, -windVec.y,
                (world.getGameTime() + tickDelta) / 20.0f,
                globalStrength,
                ModConfig.getSwayingGrassAnimationDistance() * 16.0f,
                tickDelta);
    }

    private void markAnimatedSprites(Minecraft client) {
        TextureAtlas atlas = client.getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS);
        if (ModConfig.isPlantSwayEnabled(Blocks.FIRE)) {
            SodiumCompat.markSpriteActive(atlas.getSprite(FIRE_TEXTURE));
        }
        if (ModConfig.isPlantSwayEnabled(Blocks.SOUL_FIRE)) {
            SodiumCompat.markSpriteActive(atlas.getSprite(SOUL_FIRE_TEXTURE));
        }
    }

    /**
     * Sky light goes in the high four bits and block light in the low four: sky 15 with block 7
     * gives 247. Values up to 255 are exact as floats.
     */
    private static float packLight(Level world, BlockPos pos) {
        int block = world.getBrightness(LightLayer.BLOCK, pos);
        int sky = world.getBrightness(LightLayer.SKY, pos);
        return (sky << 4) | block;
    }

    /**
     * Multiplies the coordinates by distinct constants and XORs them, then squares and scales the
     * result to spread neighbouring positions apart; long overflow wraps, so each position still
     * maps to one fixed value.
     */
    private static long hashBlockPos(BlockPos pos) {
        long h = (long) pos.getX() * 3129871L
                ^ (long) pos.getZ() * 116129781L
                ^ (long) pos.getY();
        return h * h * 42317861L + h * 11L;
    }

    private static float hashToFloat(long hash) {
        // Keeps the low 24 bits and divides by 2^24, giving a value in [0,1) that a float holds
        // exactly; low bits 0x800000 give 0.5.
        return (float) (hash & 0xFFFFFFL) / (float) (0x1000000L);
    }

    private static AABB sectionBounds(long sectionKey) {
        // Shifting by 4 turns a section coordinate into its lowest block coordinate: section 3
        // starts at block 48, so the box spans 46 to 66 on X.
        int x = SectionPos.x(sectionKey) << 4;
        int y = SectionPos.y(sectionKey) << 4;
        int z = SectionPos.z(sectionKey) << 4;
        // Section box padded by 2 blocks on each side, with extra room above for the flames.
        return new AABB(x - 2, y - 2, z - 2, x + 18, y + 20, z + 18);
    }

    /**
     * Forgets all scanned data and queued work and empties the mesh renderer; cleanup and
     * fullResync both call it.
     */
    public void clearAll() {
        instancesBySection.clear();
        pendingScans.clear();
        pendingUploads.clear();
        meshRenderer.clear();
    }

    /**
     * After clearing, this also releases the mesh renderer's own resources.
     */
    public void cleanup() {
        clearAll();
        meshRenderer.cleanup();
    }

    /**
     * Clears everything and then requeues every chunk in view; the fire reappears only as tick
     * rescans the sections.
     */
    public void fullResync() {
        clearAll();
        Minecraft client = Minecraft.getInstance();
        if (client.level != null && shouldRenderCustomFire()) {
            rescanAllLoadedChunks(client.level);
        }
    }

    /**
     * Fifteen floats per fire, in the order FireSectionMesh.buildInput writes them; the position
     * is in world block coordinates here and is made section-relative there.
     */
    public record FireInstanceData(
            float x, float y, float z,
            float minU, float maxU, float minV, float maxV,
            float r, float g, float b,
            float strengthMult,
            float posHash,
            float light,
            float faceMask,
            float blockId
    ) {}

    public record FireChunkData(long sectionKey, List<FireInstanceData> instances, AABB bounds) {
        /**
         * Copies the instance list and derives the padded culling box from the section key.
         */
        public FireChunkData(long sectionKey, List<FireInstanceData> instances) {
            this(sectionKey, new ArrayList<>(instances), sectionBounds(sectionKey));
        }
    }
}
