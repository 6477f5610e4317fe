// Stand-in for Minecraft's block model part: its baked quads by cull face (null for the unculled ones).
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.Direction;

@FunctionalInterface
public interface BlockStateModelPart {
    List<BakedQuad> getQuads(Direction direction);

    /** Whether its faces are shaded with ambient occlusion. */
    default boolean useAmbientOcclusion() { return true; }

    /** What its particles show: the sprite of its first quad, the unculled ones first, or none without quads. */
    default Material.Baked particleMaterial() {
        List<BakedQuad> quads = getQuads(null);
        for (int d = 0; quads.isEmpty() && d < Direction.values().length; d++) quads = getQuads(Direction.values()[d]);
        return quads.isEmpty() ? null : new Material.Baked(quads.getFirst().materialInfo().sprite());
    }

    /** Flags of the materials its quads use; the stand-in's materials have none. */
    default int materialFlags() { return 0; }
}
