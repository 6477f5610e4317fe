// Stand-in for Minecraft's fluid state: a fluid and its amount (8 for a source).
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;

public final class FluidState {
    private final Fluid fluid;
    private final int amount;

    FluidState(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    public Fluid getType() { return fluid; }
    public boolean isEmpty() { return fluid == Fluids.EMPTY; }
    public boolean is(TagKey<Fluid> tag) { return fluid.is(tag); }
    public boolean is(Fluid fluid) { return this.fluid == fluid; }
    public int getAmount() { return isEmpty() ? 0 : amount; }

    /** The surface height within the block: a full block under the same fluid, else amount / 9. */
    public float getHeight(BlockGetter level, BlockPos pos) {
        if (isEmpty()) return 0;
        return level.getFluidState(pos.above()).is(fluid) ? 1.0f : getAmount() / 9.0f;
    }
}
