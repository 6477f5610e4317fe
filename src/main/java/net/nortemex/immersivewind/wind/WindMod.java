package net.nortemex.immersivewind.wind;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLevelEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.world.level.Level;
import net.nortemex.immersivewind.config.ModConfig;
import net.nortemex.immersivewind.particle.ParticleRegistry;
import net.nortemex.immersivewind.particle.spawners.WindWispSpawner;
import net.nortemex.immersivewind.sounds.SoundRegistry;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The main entrypoint: loads the config, registers the payloads, sounds and particle types, and runs the server wind
 * and the wisps on the overworld.
 */
public class WindMod implements ModInitializer {
    public static final String VERSION = "1.0.0";
    public static final Logger LOGGER = LogManager.getLogger("immersivewind");

    @Override
    public void onInitialize() {
        ModConfig.loadConfig();
        WindNetworking.register();
        WindNetworking.registerServerHandlers();
        SoundRegistry.register();
        ParticleRegistry.registerParticleTypes();

        // The wind lives in the overworld only; other dimensions read it from there.
        ServerLevelEvents.LOAD.register((server, level) -> {
            if (level.dimension().equals(Level.OVERWORLD)) WindManager.initializeWind(level);
        });
        ServerTickEvents.END_LEVEL_TICK.register(level -> {
            if (!level.dimension().equals(Level.OVERWORLD)) return;
            WindManager.updateServer(level);
            WindNetworking.sendWindUpdate(level);
            // Wisps start near the players and snake along the wind; their trails go to the players.
            WindWispSpawner.spawnWispsInWorld(level);
            WindWispSpawner.updateWispsForWorld(level);
        });
    }
}
