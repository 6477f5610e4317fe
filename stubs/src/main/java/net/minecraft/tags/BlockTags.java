// Stand-in for Minecraft's block tags; which blocks belong to each is set in Blocks.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/**
 * Keys here name only the tag; Minecraft's TagKey also holds its registry's key.
 */
public final class BlockTags {
    public static final TagKey<Block> LEAVES = create("leaves");
    public static final TagKey<Block> FLOWERS = create("flowers");
    public static final TagKey<Block> SMALL_FLOWERS = create("small_flowers");
    public static final TagKey<Block> SAPLINGS = create("saplings");
    public static final TagKey<Block> CROPS = create("crops");
    public static final TagKey<Block> CAMPFIRES = create("campfires");
    public static final TagKey<Block> FIRE = create("fire");

    private static TagKey<Block> create(String name) {
        return new TagKey<>(Identifier.withDefaultNamespace(name));
    }
}
