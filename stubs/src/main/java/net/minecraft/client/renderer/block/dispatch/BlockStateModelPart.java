// Stand-in for Minecraft's block model part: its baked quads by cull face (null for the unculled ones).
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;

@FunctionalInterface
public interface BlockStateModelPart {
    List<BakedQuad> getQuads(Direction direction);
}
