package net.nortemex.immersivewind.particle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.particle.Particle;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.phys.AABB;
import net.nortemex.immersivewind.TestGame;
import net.nortemex.immersivewind.config.ModConfig;
import net.nortemex.immersivewind.particle.custom.RainParticle;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The world's scenery: a stone wall at z = 6 (y -58..-57), water and lava pools and a tree near the spawn. */
class WeatherParticlesTest {
    @AfterEach
    void restoreConfig() {
        ModConfig.loadConfig();
    }

    private static int live(TestGame game, String id) {
        return game.client.particleEngine.countByType().getOrDefault(id, 0);
    }

    /** Full rain at once, as when a world saved in rain loads. */
    private static void fullRain(TestGame game) {
        game.server.overworld().load(0, true, false);
    }

    /** Ticks with a frame after each, as the start command runs; snow and fog come at most once per 15 ms of frames. */
    private static void play(TestGame game, int ticks, int frameMillis) throws InterruptedException {
        for (int i = 0; i < ticks; i++) {
            game.tick(1);
            game.client.renderFrame(1.0f);
            Thread.sleep(frameMillis);
        }
    }

    private static void wind(float angle, int strength) {
        ModConfig.setLockWindDirection(true);
        ModConfig.setLockedWindAngle(angle);
        ModConfig.setLockWindStrength(true);
        ModConfig.setLockedWindStrength(strength);
    }

    /**
     * The player 18 blocks over the spawn: the fires and campfires north-west of it, which give off smoke within 16
     * blocks of the player, are out of reach; the drops, kept within 25 blocks, are not.
     */
    private static void awayFromTheFires(TestGame game) {
        game.client.player.setPos(0.5, FlatLevelSource.SURFACE_Y + 18, 0.5);
    }

    private static Particle spawn(TestGame game, ParticleOptions options, double x, double y, double z) {
        return game.client.particleEngine.createParticle(options, x, y, z, 0, -0.5, 0);
    }

    /** The types of the particles that follow n particles spawned at a spot, until all are gone. */
    private static Set<String> aftermath(TestGame game, int n, ParticleOptions options, double x, double y, double z) {
        for (int i = 0; i < n; i++) spawn(game, options, x, y, z);
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < 100; i++) {
            game.tick(1);
            seen.addAll(game.client.particleEngine.countByType().keySet());
        }
        seen.remove(BuiltInRegistries.PARTICLE_TYPE.getKey(options.getType()).toString());
        // The wind wisps' trails come with the server tick, not from the drop.
        seen.remove("immersivewind:trail");
        return seen;
    }

    @Test
    void rainFallsAroundThePlayerAndSplashesOnTheGround() {
        try (TestGame game = new TestGame(false)) {
            fullRain(game);
            game.tick(60);
            assertTrue(live(game, "immersivewind:rain_particle") > 1000);
            assertTrue(live(game, "immersivewind:ground_ripple") > 0);
            assertEquals(0, live(game, "immersivewind:snow_flake"));
        }
    }

    @Test
    void snowAndFogFallInASnowyBiome() throws InterruptedException {
        wind(0, 0);
        try (TestGame game = new TestGame(false)) {
            game.client.player.setPos(0.5, FlatLevelSource.SURFACE_Y, -47.5);
            fullRain(game);
            play(game, 30, 16);
            assertTrue(live(game, "immersivewind:snow_flake") > 100);
            assertTrue(live(game, "immersivewind:fog") > 0);
            assertEquals(0, live(game, "immersivewind:rain_particle"));
        }
    }

    @Test
    void vanillaWeatherIsCancelledWhileCustomWeatherRuns() throws InterruptedException {
        try (TestGame game = new TestGame(false)) {
            game.weather(true, false);
            play(game, 20, 0);
            // At rain level 0.2 the game's splashes still come; its rain and snow are never drawn.
            assertTrue(live(game, "minecraft:rain") > 0);
            assertTrue(game.client.levelRenderer.weatherRenderState.rainColumns.isEmpty());
            play(game, 60, 0);
            assertEquals(0, live(game, "minecraft:rain"));
            assertTrue(game.client.levelRenderer.weatherRenderState.rainColumns.isEmpty());
        }
    }

    @Test
    void blockDripBecomesARainDropThatHangsFallsAndSplashes() {
        try (TestGame game = new TestGame(false)) {
            // Under the stone block at (20, -57, 0) that holds water, where the level lets it drip.
            Particle drip = game.client.particleEngine.createParticle(ParticleTypes.DRIPPING_WATER, 20.5, -57.05, 0.5, 0, 0, 0);
            assertInstanceOf(RainParticle.class, drip);
            game.tick(2);
            double top = drip.getBoundingBox().minY;
            assertTrue(top > -57.1 && top < -57.0, "hangs under the block: " + top);
            boolean splashed = false;
            for (int i = 0; i < 80 && drip.isAlive(); i++) {
                game.tick(1);
                splashed |= live(game, "immersivewind:ground_ripple") > 0;
            }
            assertFalse(drip.isAlive());
            assertTrue(splashed);
        }
    }

    @Test
    void rainSlidesDownAWallAndDripsOffItsLowerEdge() {
        wind(0, 30);
        try (TestGame game = new TestGame(false)) {
            Particle drop = spawn(game, ParticleRegistry.RAIN_PARTICLE, 0.5, -55.5, 5.5);
            int sliding = 0, hanging = 0;
            double lastY = 0;
            boolean splashed = false;
            for (int i = 0; i < 200 && drop.isAlive(); i++) {
                game.tick(1);
                AABB box = drop.getBoundingBox();
                double z = (box.minZ + box.maxZ) / 2;
                if (Math.abs(z - 5.995) < 1e-9 && box.minY > -58 && box.minY < -56) sliding++;
                if (box.minY == lastY && box.minY > -58.1 && box.minY < -58) hanging++;
                lastY = box.minY;
                splashed |= live(game, "immersivewind:ground_ripple") > 0;
            }
            // 0.08 blocks a tick from about -56.1 to the wall's bottom at -58, then 10 to 30 ticks hanging there.
            assertTrue(sliding > 15, "slid for " + sliding);
            assertTrue(hanging >= 10 && hanging <= 30, "hung for " + hanging);
            assertTrue(splashed);
        }
    }

    @Test
    void splashesDependOnWhatTheRainHits() {
        wind(0, 0);
        try (TestGame game = new TestGame(false)) {
            awayFromTheFires(game);
            assertEquals(Set.of("immersivewind:ground_ripple"), aftermath(game, 1, ParticleRegistry.RAIN_PARTICLE, 0.5, -54, 2.5));
            assertEquals(Set.of("immersivewind:water_ripple"), aftermath(game, 1, ParticleRegistry.RAIN_PARTICLE, 5.5, -54, -1.5));
            assertEquals(Set.of("minecraft:smoke"), aftermath(game, 1, ParticleRegistry.RAIN_PARTICLE, -4.5, -54, -1.5));
            // Leaves take the drop in without a splash.
            assertEquals(Set.of(), aftermath(game, 1, ParticleRegistry.RAIN_PARTICLE, -4.5, -54, 4.5));
            // The game's own splashes end in the same kinds, in the pools below y = 0 as well.
            assertEquals(Set.of("immersivewind:water_ripple"), aftermath(game, 1, ParticleTypes.RAIN, 5.5, -60.5, -1.5));
            assertEquals(Set.of("minecraft:smoke"), aftermath(game, 1, ParticleTypes.RAIN, -4.5, -60.5, -1.5));
            assertEquals(Set.of("immersivewind:ground_ripple"), aftermath(game, 20, ParticleTypes.RAIN, 0.5, -60, 2.5));
        }
    }

    @Test
    void eachKindStopsSpawningAtItsCap() {
        try (TestGame game = new TestGame(false)) {
            for (var cap : new Object[][] {{ParticleRegistry.RAIN_PARTICLE, 5000}, {ParticleRegistry.SNOW_FLAKE, 3000}, {ParticleRegistry.IW_FOG, 6000}}) {
                int made = 0;
                for (int i = 0; i < (int) cap[1] + 100; i++) if (spawn(game, (ParticleOptions) cap[0], 0.5, -40, 0.5) != null) made++;
                assertEquals(cap[1], made);
            }
        }
    }

    @Test
    void weatherCountsStartAgainWithTheNextLevel() {
        ParticleOptions[] kinds = {ParticleRegistry.RAIN_PARTICLE, ParticleRegistry.SNOW_FLAKE, ParticleRegistry.IW_FOG};
        try (TestGame game = new TestGame(false)) {
            for (ParticleOptions kind : kinds) while (spawn(game, kind, 0.5, -40, 0.5) != null) { }
        }
        // The engine dropped them with the level, without removing each; the next level spawns each kind again.
        try (TestGame game = new TestGame(true)) {
            for (ParticleOptions kind : kinds) assertTrue(spawn(game, kind, 0.5, -40, 0.5) != null, kind.toString());
        }
    }

    @Test
    void lightBasedAlphaFollowsBlockLightOnly() throws InterruptedException {
        wind(0, 0);
        ModConfig.setEnableRainBasedAlphaLighting(true);
        try (TestGame game = new TestGame(false)) {
            awayFromTheFires(game);
            spawn(game, ParticleRegistry.RAIN_PARTICLE, -4.5, -52, -1.5);
            spawn(game, ParticleRegistry.RAIN_PARTICLE, 12.5, -52, 12.5);
            play(game, 7, 0);
            var quads = game.client.levelRenderer.particlesRenderState.quads();
            assertEquals(2, quads.size());
            for (var quad : quads) {
                float alpha = (quad.color() >>> 24) / 255f;
                // Six blocks over the lava pool the block light is 9 (alpha 0.72); in the open at noon it is 0.
                assertEquals(quad.x() < 0 ? 0.3f + 0.7f * 9 / 15 : 0.3f, alpha, 0.01);
            }
        }
    }

    @Test
    void fogDriftsDownwindAsTheRainDoes() {
        try (TestGame game = new TestGame(false)) {
            // At 90° the rain is spawned moving toward -X. Fog starts with a little random drift, so 50 are averaged.
            wind(90, 30);
            java.util.List<Particle> fog = new java.util.ArrayList<>();
            for (int i = 0; i < 50; i++) fog.add(game.client.particleEngine.createParticle(ParticleRegistry.IW_FOG, 0.5, -50, 0.5, 0, 0, 0));
            game.tick(40);
            double dx = fog.stream().mapToDouble(p -> (p.getBoundingBox().minX + p.getBoundingBox().maxX) / 2 - 0.5).average().orElseThrow();
            double dz = fog.stream().mapToDouble(p -> (p.getBoundingBox().minZ + p.getBoundingBox().maxZ) / 2 - 0.5).average().orElseThrow();
            assertTrue(dx < -0.08 && Math.abs(dz) < 0.1, "moved " + dx + ", " + dz);
        }
    }
}
