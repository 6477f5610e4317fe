package net.nortemex.immersivewind.wind;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.nortemex.immersivewind.TestGame;
import net.nortemex.immersivewind.config.ModConfig;
import net.nortemex.immersivewind.config.ParticleWhitelist;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Campfire smoke pushed by a locked wind of strength 20, 0.2 blocks a tick where nothing is in its way. */
class WindParticlesTest {
    @BeforeEach
    void wind() {
        ModConfig.setLockWindStrength(true);
        ModConfig.setLockedWindStrength(20);
        ModConfig.setLockWindDirection(true);
    }

    @AfterEach
    void restoreConfig() {
        ModConfig.loadConfig();
    }

    private static Vec3 centre(Particle particle) {
        AABB box = particle.getBoundingBox();
        return new Vec3((box.minX + box.maxX) / 2, box.minY, (box.minZ + box.maxZ) / 2);
    }

    /** How far the smoke made at (x, y, z) with sideways speed xd went along x and z in 10 moves. */
    private static Vec3 drift(TestGame game, float angle, double x, double y, double z, double xd) {
        ModConfig.setLockedWindAngle(angle);
        Particle smoke = game.client.particleEngine.createParticle(ParticleTypes.CAMPFIRE_COSY_SMOKE, x, y, z, xd, 0.07, 0);
        Vec3 start = centre(smoke);
        game.tick(11);
        Vec3 moved = centre(smoke).subtract(start);
        return new Vec3(moved.x, 0, moved.z);
    }

    @Test
    void smokeDriftsDownwindInTheOpen() {
        try (TestGame game = new TestGame(false)) {
            // 90 degrees blows toward -x (west), 0 toward +z (south).
            assertEquals(-2.0, drift(game, 90, 0.5, -45, 0.5, 0).x, 1e-6);
            assertEquals(2.0, drift(game, 0, 0.5, -45, 0.5, 0).z, 1e-6);
        }
    }

    @Test
    void particlesOutsideTheWhitelistKeepTheirCourse() {
        try (TestGame game = new TestGame(false)) {
            ParticleWhitelist.removeWhitelist("minecraft:campfire_cosy_smoke");
            try {
                assertEquals(0.0, drift(game, 90, 0.5, -45, 0.5, 0).length(), 1e-9);
            } finally {
                ParticleWhitelist.addWhitelist("minecraft:campfire_cosy_smoke");
            }
        }
    }

    @Test
    void aWallInTheWindsPathStopsTheSmokeOrTurnsItAside() {
        try (TestGame game = new TestGame(false)) {
            // The stone wall at z = 6 (x -2..2, y -58..-57), 1.5 blocks south of the smoke, the wind blowing south.
            assertEquals(0.0, drift(game, 0, 0.5, -57.5, 4.5, 0).length(), 1e-9);
            // Smoke drifting west along it, where the way is open, is turned further west rather than pushed into it.
            Vec3 moving = drift(game, 0, 0.5, -57.5, 4.5, -0.05);
            assertTrue(moving.x < -0.5 - 0.5 && moving.z < 0.1, "moved " + moving);
        }
    }

    @Test
    void noPushOutsideTheOverworld() {
        try (TestGame game = new TestGame(false)) {
            game.client.particleEngine.setLevel(new ClientLevel(Level.NETHER));
            assertEquals(0.0, drift(game, 90, 0.5, -45, 0.5, 0).length(), 1e-9);
        }
    }
}
