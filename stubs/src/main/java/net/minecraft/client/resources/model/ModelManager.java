// Stand-in for Minecraft's model manager: the baked model of each block state. Each model load initializes the model
// plugins afresh; a state's model is baked when first asked for and then passed through the plugins' after-bake
// modifiers. Campfires are baked (logs, and two crossed flame planes while lit); other blocks have no parts.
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
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;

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
