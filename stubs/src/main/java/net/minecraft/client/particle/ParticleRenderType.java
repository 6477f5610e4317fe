// Stand-in for Minecraft's particle render type: the name of the group a particle is ticked and drawn with.
package net.minecraft.client.particle;

public record ParticleRenderType(String name) {
    public static final ParticleRenderType SINGLE_QUADS = new ParticleRenderType("SINGLE_QUADS");
}
