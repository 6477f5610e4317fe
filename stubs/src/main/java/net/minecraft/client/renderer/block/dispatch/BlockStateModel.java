// Stand-in for Minecraft's block state model: the parts a block state is drawn with.
package net.minecraft.client.renderer.block.dispatch;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.util.RandomSource;

@FunctionalInterface
public interface BlockStateModel {
    void collectParts(RandomSource random, List<BlockStateModelPart> parts);

    /** What its particles show: that of its first part (of those a fixed seed picks), or none without parts. */
    default Material.Baked particleMaterial() {
        List<BlockStateModelPart> parts = new ArrayList<>();
        collectParts(RandomSource.create(42L), parts);
        return parts.isEmpty() ? null : parts.getFirst().particleMaterial();
    }

    /** Flags of the materials its quads use; the stand-in's materials have none. */
    default int materialFlags() { return 0; }
}
