// Stand-in for Minecraft's block state: a block with one value for each of its properties. States are canonical, so
// equal states are the same instance.
package net.minecraft.world.level.block.state;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Light emission is asked of the block on each call, where Minecraft works it out once per state
 * and stores it.
 */
public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() { return block; }
    public boolean is(Block block) { return this.block == block; }
    public boolean is(TagKey<Block> tag) { return block.isTagged(tag); }
    public boolean isAir() { return block.isAir(); }
    public boolean hasProperty(Property<?> property) { return values.containsKey(property); }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return (T) values.get(property);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        return block.stateWith(values, property, value);
    }

    public FluidState getFluidState() { return block.getFluidState(this); }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return block.getCollisionShape(this, level, pos); }
    /**
     * Level and pos are ignored, while Minecraft passes both to the block's conductor predicate.
     */
    public boolean isRedstoneConductor(BlockGetter level, BlockPos pos) { return block.isRedstoneConductor(); }
    public int getLightEmission() { return block.getLightEmission(this); }
    public Vec3 getOffset(BlockPos pos) { return block.getOffset(pos); }
    /** Air and liquids (drawn by the liquid renderer) are no model. */
    public RenderShape getRenderShape() { return isAir() || block instanceof LiquidBlock ? RenderShape.INVISIBLE : RenderShape.MODEL; }

    @Override public String toString() { return "Block{" + block + "}" + (values.isEmpty() ? "" : values.toString()); }
}
