// Stand-in for Minecraft's item stack, made from a block; air, fire and the like have no item and give EMPTY.
package net.minecraft.world.item;

import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Block) null);

    private final Block block;

    public ItemStack(Block block) {
        this.block = block == null || block.isAir() || block instanceof BaseFireBlock ? null : block;
    }

    public boolean isEmpty() { return block == null; }

    @Override public String toString() { return isEmpty() ? "empty" : "1 " + block; }
}
