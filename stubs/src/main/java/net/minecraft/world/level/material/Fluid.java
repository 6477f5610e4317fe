// Stand-in for Minecraft's fluid type.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public class Fluid {
    private final TagKey<Fluid> tag;
    private final FluidState source;

    Fluid(TagKey<Fluid> tag) {
        this.tag = tag;
        this.source = new FluidState(this, 8);
    }

    public boolean is(TagKey<Fluid> tag) { return tag.equals(this.tag); }
    public FluidState defaultFluidState() { return source; }
}
