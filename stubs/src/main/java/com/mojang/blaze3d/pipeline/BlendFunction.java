// Stand-in for blaze3d's blend function: how a pipeline's colour mixes with what the target holds.
package com.mojang.blaze3d.pipeline;

public record BlendFunction(String name) {
    /** Source alpha over the target; alpha itself adds up. */
    public static final BlendFunction TRANSLUCENT = new BlendFunction("translucent");
}
