package net.nortemex.immersivewind.mixin;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundExplodePacket;
import net.minecraft.world.phys.Vec3;
import net.nortemex.immersivewind.swayingblocks.grass.GrassBlasts;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Each explosion the server tells the client of pushes the grass away from it; a wind charge's burst, which shows a
 * gust emitter, is a gust.
 */
@Mixin(ClientPacketListener.class)
public class ClientPacketListenerMixin {
    @Inject(method = "handleExplosion", at = @At("TAIL"))
    private void onExplosion(ClientboundExplodePacket packet, CallbackInfo ci) {
        ParticleType<?> particle = packet.explosionParticle().getType();
        Vec3 center = packet.center();
        GrassBlasts.add(center.x, center.y, center.z, packet.radius(),
                particle == ParticleTypes.GUST_EMITTER_SMALL || particle == ParticleTypes.GUST_EMITTER_LARGE);
    }
}
