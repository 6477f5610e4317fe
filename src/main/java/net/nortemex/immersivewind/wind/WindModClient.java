package net.nortemex.immersivewind.wind;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.particle.v1.ParticleGroupRegistry;
import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.nortemex.immersivewind.config.ModConfig;
import net.nortemex.immersivewind.particle.ParticleRegistry;
import net.nortemex.immersivewind.particle.custom.FogParticle;
import net.nortemex.immersivewind.particle.custom.GroundRippleParticle;
import net.nortemex.immersivewind.particle.custom.RainParticle;
import net.nortemex.immersivewind.particle.custom.SnowFlakeParticle;
import net.nortemex.immersivewind.particle.windwisps.CustomParticleTextureSheets;
import net.nortemex.immersivewind.particle.windwisps.CustomRenderPipelines;
import net.nortemex.immersivewind.particle.windwisps.CustomTrailRenderer;
import net.nortemex.immersivewind.particle.windwisps.ProjectileTrailParticle;
import net.nortemex.immersivewind.sounds.AmbientSoundInstance;
import net.nortemex.immersivewind.sounds.LeafSoundManager;
import net.nortemex.immersivewind.swayingblocks.campfire.CampfireModelPlugin;
import net.nortemex.immersivewind.swayingblocks.grass.GrassRenderingIntegration;
import net.nortemex.immersivewind.swayingblocks.lanterns.LanternModelPlugin;

/**
 * The client entrypoint: receives the server's wind, learns on join whether the server has the mod, and advances
 * the client wind each tick; registers the particle providers and the trail group, plays the leaf and wind band
 * sounds, and starts the swaying blocks.
 */
public class WindModClient implements ClientModInitializer {
    // One wind band sound per band, started on the first tick with a player and again whenever the game drops it.
    private static final AmbientSoundInstance[] WIND_BANDS = new AmbientSoundInstance[ModConfig.BAND_NAMES.length];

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
        // The wisps' trail segments are drawn together by their own particle group, as ribbons.
        particles.register(ParticleRegistry.TRAIL, ProjectileTrailParticle.Provider::new);
        ParticleGroupRegistry.register(CustomParticleTextureSheets.CUSTOM_TRAIL,
                engine -> new CustomTrailRenderer(engine, CustomRenderPipelines.TRAIL, true));
        CustomRenderPipelines.register();

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) ->
                WindNetworking.WindNetworkingClient.detectServerMod(client));
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            WindNetworking.WindNetworkingClient.resetConnectionState();
            WindManager.resetClientState();
            LeafSoundManager.stopAll();
        });
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (client.level != null) WindManager.updateClient(client.level);
            if (client.player == null) return;
            LeafSoundManager.tick(client.player);
            // Every band plays its variant A at the wind intensity (strength / 30), and each band's volume
            // setting scales it; with wind off the bands fall silent.
            for (int band = 0; band < WIND_BANDS.length; band++) {
                if (WIND_BANDS[band] == null || !client.getSoundManager().isActive(WIND_BANDS[band])) {
                    WIND_BANDS[band] = AmbientSoundInstance.createWindBand(client.player, band, true, WindManager.getWindIntensity());
                    client.getSoundManager().play(WIND_BANDS[band]);
                }
                WIND_BANDS[band].setTargetVolume(ModConfig.getEnableWind() ? WindManager.getWindIntensity() : 0f);
            }
        });
        GrassRenderingIntegration.register();
        // Lit campfires keep their logs in the baked model and lose the flames that CampfireRenderer draws; the
        // lantern plugin registers nothing, so the static lanterns keep theirs.
        ModelLoadingPlugin.register(new CampfireModelPlugin());
        ModelLoadingPlugin.register(new LanternModelPlugin());
    }
}
