package net.nortemex.immersivewind.wind;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.nortemex.immersivewind.particle.ParticleRegistry;
import net.nortemex.immersivewind.particle.custom.FogParticle;
import net.nortemex.immersivewind.particle.custom.GroundRippleParticle;
import net.nortemex.immersivewind.particle.custom.RainParticle;
import net.nortemex.immersivewind.particle.custom.SnowFlakeParticle;

/**
 * The client entrypoint: receives the server's wind, learns on join whether the server has the mod, and advances
 * the client wind each tick.
 */
public class WindModClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        WindNetworking.WindNetworkingClient.init();

        // The water ripple has no class of its own: it is the ground ripple's ring on water.
        ParticleProviderRegistry particles = ParticleProviderRegistry.getInstance();
        particles.register(ParticleRegistry.RAIN_PARTICLE, RainParticle.Factory::new);
        particles.register(ParticleRegistry.SNOW_FLAKE, SnowFlakeParticle.Factory::new);
        particles.register(ParticleRegistry.IW_FOG, FogParticle.Factory::new);
        particles.register(ParticleRegistry.GROUND_RIPPLE, GroundRippleParticle.Factory::new);
        particles.register(ParticleRegistry.WATER_RIPPLE, GroundRippleParticle.Factory::new);

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) ->
                WindNetworking.WindNetworkingClient.detectServerMod(client));
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            WindNetworking.WindNetworkingClient.resetConnectionState();
            WindManager.resetClientState();
        });
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (client.level != null) WindManager.updateClient(client.level);
        });
    }
}
