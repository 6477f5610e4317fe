// Stand-in for Minecraft's model manager: the baked model of each block state. Lanterns are baked from their shape
// (each box's six faces, showing the block's sprite); every other state's model has no parts.
package net.minecraft.client.resources.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.joml.Vector3f;
import org.joml.Vector3fc;

public class ModelManager {
    private final BlockStateModelSet blockStateModels = new BlockStateModelSet();

    public BlockStateModelSet getBlockStateModelSet() { return blockStateModels; }

    public static class BlockStateModelSet {
        private final Map<BlockState, BlockStateModel> baked = new ConcurrentHashMap<>();

        public BlockStateModel get(BlockState state) {
            if (state.getBlock() instanceof LanternBlock) return baked.computeIfAbsent(state, ModelManager::bakeShape);
            return (random, parts) -> {};
        }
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
}
