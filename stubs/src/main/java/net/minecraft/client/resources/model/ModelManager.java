// Stand-in for Minecraft's model manager: the baked model of each block state. Each model load initializes the model
// plugins afresh; a state's model is baked when first asked for and then passed through the plugins' after-bake
// modifiers. Campfires are baked (logs, and two crossed flame planes while lit), lanterns from their shape (each box's
// six faces, showing the block's sprite); other blocks have no parts.
package net.minecraft.client.resources.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.model.loading.v1.ModelModifier;
import net.fabricmc.fabric.impl.client.model.loading.ModelLoadingPluginManager;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.joml.Vector3f;
import org.joml.Vector3fc;

public class ModelManager {
    private final BlockStateModelSet blockStateModels = new BlockStateModelSet();

    public BlockStateModelSet getBlockStateModelSet() { return blockStateModels; }

    /** Loads the models again, as a resource reload does once the mods have started. */
    public void reload() {
        blockStateModels.afterBake = ModelLoadingPluginManager.initializePlugins();
        blockStateModels.models.clear();
    }

    public static class BlockStateModelSet {
        private final Map<BlockState, BlockStateModel> models = new ConcurrentHashMap<>();
        private ModelModifier.AfterBakeBlock afterBake = (model, context) -> model;

        public BlockStateModel get(BlockState state) {
            return models.computeIfAbsent(state, s -> afterBake.modifyModelAfterBake(bake(s), () -> s));
        }
    }

    private static BlockStateModel bake(BlockState state) {
        if (state.getBlock() instanceof LanternBlock) return bakeShape(state);
        if (!state.is(Blocks.CAMPFIRE) && !state.is(Blocks.SOUL_CAMPFIRE)) return (random, parts) -> {};
        String kind = state.is(Blocks.SOUL_CAMPFIRE) ? "soul_campfire" : "campfire";
        boolean lit = state.getValue(CampfireBlock.LIT);
        TextureAtlasSprite log = sprite(lit ? kind + "_log_lit" : "campfire_log");
        // Two layers of logs, seen from above; the flames stand on the diagonals.
        List<BakedQuad> quads = new ArrayList<>(List.of(
                quad(log, 0, 3 / 16f, 0, 1, 3 / 16f, 0, 1, 3 / 16f, 1, 0, 3 / 16f, 1),
                quad(log, 0, 7 / 16f, 0, 1, 7 / 16f, 0, 1, 7 / 16f, 1, 0, 7 / 16f, 1)));
        if (lit) {
            TextureAtlasSprite fire = sprite(kind + "_fire");
            quads.add(quad(fire, 0.1f, 0, 0.1f, 0.9f, 0, 0.9f, 0.9f, 1, 0.9f, 0.1f, 1, 0.1f));
            quads.add(quad(fire, 0.1f, 0, 0.9f, 0.9f, 0, 0.1f, 0.9f, 1, 0.1f, 0.1f, 1, 0.9f));
        }
        BlockStateModelPart part = direction -> direction == null ? quads : List.of();
        return (random, parts) -> parts.add(part);
    }

    /** Corners of each face (bit 4 = max x, 2 = max y, 1 = max z), in Direction order, counter-clockwise from outside. */
    private static final int[][] FACES = {{1, 0, 4, 5}, {2, 3, 7, 6}, {6, 4, 0, 2}, {3, 1, 5, 7}, {2, 0, 1, 3}, {7, 5, 4, 6}};

    /** One unculled part: the faces of the state's shape boxes, each showing the whole of block/<name>. */
    private static BlockStateModel bakeShape(BlockState state) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        TextureAtlasSprite sprite = Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS)
                .getSprite(Identifier.fromNamespaceAndPath(id.getNamespace(), "block/" + id.getPath()));
        float[][] uvs = {{sprite.getU0(), sprite.getV0()}, {sprite.getU0(), sprite.getV1()},
                {sprite.getU1(), sprite.getV1()}, {sprite.getU1(), sprite.getV0()}};
        List<BakedQuad> quads = new ArrayList<>();
        for (AABB box : state.getCollisionShape(null, null).toAabbs()) {
            for (int[] face : FACES) {
                Vector3fc[] corners = new Vector3fc[4];
                long[] packed = new long[4];
                for (int v = 0; v < 4; v++) {
                    int c = face[v];
                    corners[v] = new Vector3f((float) ((c & 4) != 0 ? box.maxX : box.minX),
                            (float) ((c & 2) != 0 ? box.maxY : box.minY), (float) ((c & 1) != 0 ? box.maxZ : box.minZ));
                    packed[v] = (long) Float.floatToIntBits(uvs[v][0]) << 32 | Float.floatToIntBits(uvs[v][1]) & 0xFFFFFFFFL;
                }
                quads.add(new BakedQuad(corners, packed, new BakedQuad.MaterialInfo(sprite)));
            }
        }
        return (random, parts) -> parts.add(direction -> direction == null ? quads : List.of());
    }

    private static TextureAtlasSprite sprite(String name) {
        return Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS)
                .getSprite(Identifier.withDefaultNamespace("block/" + name));
    }

    /** A quad through four corners (x, y, z each) spanning its whole sprite, packed as (u, v) float bits. */
    private static BakedQuad quad(TextureAtlasSprite sprite, float... xyz) {
        Vector3fc[] positions = new Vector3fc[4];
        long[] uvs = new long[4];
        float[] u = {sprite.getU0(), sprite.getU1(), sprite.getU1(), sprite.getU0()};
        float[] v = {sprite.getV1(), sprite.getV1(), sprite.getV0(), sprite.getV0()};
        for (int i = 0; i < 4; i++) {
            positions[i] = new Vector3f(xyz[3 * i], xyz[3 * i + 1], xyz[3 * i + 2]);
            uvs[i] = (long) Float.floatToRawIntBits(u[i]) << 32 | Float.floatToRawIntBits(v[i]) & 0xFFFFFFFFL;
        }
        return new BakedQuad(positions, uvs, new BakedQuad.MaterialInfo(sprite));
    }
}
