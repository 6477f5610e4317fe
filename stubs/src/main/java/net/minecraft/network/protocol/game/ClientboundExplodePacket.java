// Stand-in for Minecraft's explosion packet: where an explosion went off, its radius, and the particle the client shows
// there (a wind charge's burst shows a gust emitter).
package net.minecraft.network.protocol.game;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.phys.Vec3;

public record ClientboundExplodePacket(Vec3 center, float radius, ParticleOptions explosionParticle) {
}
