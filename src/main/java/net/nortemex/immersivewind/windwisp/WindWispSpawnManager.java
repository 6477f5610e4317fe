/*
 * Schedules wisp spawning from a server end-of-tick callback. Every 20 ticks it visits every
 * player in every world and, if fewer than 20 wisps are near that player, tries to place one at a
 * random point on a ring around them. Points inside fluid or below the highest block at that
 * column are rejected, so some attempts spawn nothing. Each wisp that is spawned gets a lifespan
 * of 20 to 99 ticks.
 */
package net.nortemex.immersivewind.windwisp;

import java.util.Random;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3532;
import net.nortemex.immersivewind.config.ModConfig;
import net.nortemex.immersivewind.wind.EntityRegistry;
import net.nortemex.immersivewind.wind.WindMod;

public class WindWispSpawnManager {
    private static final Random random = new Random();

    private static final int SPAWN_ATTEMPT_INTERVAL = 20;
    private static final int MAX_WISPS_PER_PLAYER = 20;
    private static final double SPAWN_RADIUS_MIN = 4.0;
    private static final double SPAWN_RADIUS_MAX = 15.0;
    private static final double SPAWN_HEIGHT_OFFSET = 16.0;

    private static final int WISP_LIFESPAN_MIN = 20;
    private static final int WISP_LIFESPAN_MAX = 100;

    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // While the entity type is unset, this logs and returns on every server tick.
            if (EntityRegistry.WIND_WISP == null) {
                WindMod.LOGGER.info("WIND_WISP is null");

                return;
            }

            // A tick counter that is a multiple of 20 triggers one spawn pass per 20 ticks.
            if (server.method_3780() % SPAWN_ATTEMPT_INTERVAL == 0) {
                for (class_3218 world : server.method_3738()) {
                    spawnWispsAroundPlayers(world);
                }
            }
        });
    }

    private static void spawnWispsAroundPlayers(class_3218 world) {
        // When the config option is off, the pass ends before any player is visited.
        if (!ModConfig.getEnableWindWisps()) {
            return;
        }

        for (class_1657 player : world.method_18456()) {
            // The box reaches 22.5 blocks beyond the player on each side. Every wisp inside it
            // counts, wherever it came from, so players standing close together share the cap of
            // 20. Each player gets at most one spawn per pass.
            class_238 searchBox = player.method_5829().method_1014(SPAWN_RADIUS_MAX * 1.5);
            int existingWisps = world.method_8390(WindWispEntity.class, searchBox,
                    wisp -> true).size();

            if (existingWisps < MAX_WISPS_PER_PLAYER) {
                spawnWispNearPlayer(world, player);
            }
        }
    }

    private static void spawnWispNearPlayer(class_3218 world, class_1657 player) {
        // Calculate random position around player
        double angle = random.nextDouble() * Math.PI * 2;
        // The radius falls between 4 and 15 blocks and the angle covers the whole circle.
        double radius = class_3532.method_16436(random.nextDouble(), SPAWN_RADIUS_MIN, SPAWN_RADIUS_MAX);
        // The vertical offset falls between -8 and +8 blocks from the player's feet.
        double heightOffset = (random.nextDouble() - 0.5) * SPAWN_HEIGHT_OFFSET;

        // Calculate spawn position
        class_243 playerPos = player.method_19538();

        double x = playerPos.field_1352 + Math.cos(angle) * radius;
        double y = playerPos.field_1351 + heightOffset;
        double z = playerPos.field_1350 + Math.sin(angle) * radius;

        // Convert to block pos for checking
        int blockX = (int) Math.floor(x);
        int blockY = (int) Math.floor(y);
        int blockZ = (int) Math.floor(z);

        // Check if position is valid (not inside a fluid)
        if (!world.method_8316(new class_2338(blockX, blockY, blockZ)).method_15769()) {
            return;
        }

        // Check if position is below the highest block at these coordinates
        int topY = world.method_8624(class_2902.class_2903.field_13197, blockX, blockZ);
        // Together with the random height, this rejects points under roofs or inside caves; only
        // points at or above the top block of their column survive.
        if (blockY < topY) {
            return;
        }

        // Create the wisp entity
        WindWispEntity wisp = new WindWispEntity(EntityRegistry.WIND_WISP, world);
        wisp.method_5808(x, y, z, 0.0f, 0.0f);
        // This yaw and pitch only last until the wisp's first server update, which replaces them
        // with its wind-based heading and vertical wave.
        float yaw = (float) Math.toDegrees(angle + (random.nextBoolean() ? Math.PI : 0));
        float pitch = (float) (random.nextDouble() * 30 - 15);
        wisp.method_36456(yaw);
        wisp.method_36457(pitch);
        world.method_8649(wisp);
        // The bounds give 20 to 99 ticks. This speed holds only until the wisp's first-update
        // speed, which is based on wind strength, replaces it.
        wisp.setLifespan(random.nextInt(WISP_LIFESPAN_MIN, WISP_LIFESPAN_MAX));
        wisp.setSpeed(0.1f);
    }
}
