/*
 * Registers an after-bake model modifier that wraps the model of every lit campfire and soul
 * campfire state in LogOnlyModel. Each time parts are collected, LogOnlyModel checks whether the
 * custom campfire renderer is active and sway is enabled for that block; if so, every part is
 * wrapped in LogOnlyPart, which filters quads by sprite name, and otherwise the original parts
 * pass through unchanged. The check runs at collection time, not at bake time.
 */
package net.nortemex.immersivewind.swayingblocks.campfire;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.nortemex.immersivewind.config.ModConfig;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fabric model-loading hook that strips the fire quads from a lit campfire's static baked mesh
 * when the custom fire renderer is taking over, so the fire isn't drawn twice.
 */
public class CampfireModelPlugin implements ModelLoadingPlugin {

    @Override
    public void initialize(Context pluginContext) {
        // Unlit states and every other block return the baked model unchanged.
        pluginContext.modifyBlockModelAfterBake().register((model, context) -> {
            BlockState state = context.state();
            // Vanilla and soul campfires only.
            if ((state.is(Blocks.CAMPFIRE) || state.is(Blocks.SOUL_CAMPFIRE))
                    && state.getValue(CampfireBlock.LIT)) {
                return new LogOnlyModel(model, state.getBlock());
            }
            return model;
        });
    }

    /**
     * BlockStateModelPart wrapper that drops the campfire fire quads.
     */
    private record LogOnlyPart(BlockStateModelPart delegate) implements BlockStateModelPart {
        @Override
        public @NotNull List<BakedQuad> getQuads(@Nullable Direction direction) {
            // Drops quads whose sprite path ends with "campfire_fire", which matches both the
            // campfire and soul campfire fire sprites; a new list is built on each call.
            List<BakedQuad> quads = delegate.getQuads(direction);
            List<BakedQuad> filtered = new ArrayList<>(quads.size());
            for (BakedQuad q : quads) {
                if (!q.materialInfo().sprite().contents().name().getPath().endsWith("campfire_fire")) {
                    filtered.add(q);
                }
            }
            return filtered;
        }

        @Override public boolean useAmbientOcclusion() { return delegate.useAmbientOcclusion(); }
        @Override public Material.@NotNull Baked particleMaterial() { return delegate.particleMaterial(); }
        @Override public int materialFlags() { return delegate.materialFlags(); }
    }

    private record LogOnlyModel(BlockStateModel delegate, Block block) implements BlockStateModel {
        @Override
        public void collectParts(@NotNull RandomSource random, @NotNull List<BlockStateModelPart> output) {
            // When either check fails, the delegate writes straight into output with no filtering.
            if (CampfireRenderer.shouldRenderCustomCampfire() && ModConfig.isPlantSwayEnabled(block)) {
                // Parts go into a temporary list first so each can be wrapped before it reaches
                // output.
                List<BlockStateModelPart> parts = new ArrayList<>();
                delegate.collectParts(random, parts);
                for (BlockStateModelPart part : parts) {
                    output.add(new LogOnlyPart(part));
                }
            } else {
                delegate.collectParts(random, output);
            }
        }

        @Override public Material.@NotNull Baked particleMaterial() { return delegate.particleMaterial(); }
        @Override public int materialFlags() { return delegate.materialFlags(); }
    }
}
