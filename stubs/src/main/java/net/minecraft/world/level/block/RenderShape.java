// Stand-in for Minecraft's render shape: whether a block goes into its section's static geometry as a model.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE,
    MODEL
}
