/*
 * Declares a single shared ParticleRenderType constant named immersivewind:custom_trail.
 */
package net.nortemex.immersivewind.particle.windwisps;

import net.minecraft.client.particle.ParticleRenderType;

public class CustomParticleTextureSheets {
    public static final ParticleRenderType CUSTOM_TRAIL = new ParticleRenderType("immersivewind:custom_trail");
}
