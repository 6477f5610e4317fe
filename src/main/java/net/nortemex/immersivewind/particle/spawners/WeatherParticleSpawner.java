/*
 * Spawns weather particles around the local player from two entry points. spawnRainTick, gated by
 * the custom-rain setting, places drops in a disk above the player's eyes, leading them by the
 * player's velocity and shifting them upwind. Its batch size grows with the configured volume and
 * with rain strength squared, and it backs off after empty batches. spawnAtmosphericWeather is
 * throttled by wall-clock time, refreshes debug counters, then spawns snow and fog in a filled
 * disk and then in an outer ring. Every candidate is filtered by heightmap and biome
 * precipitation. All state is static, including one mutable position reused by every snow and fog
 * loop.
 */
package net.nortemex.immersivewind.particle.spawners;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.nortemex.immersivewind.config.ModConfig;
import net.nortemex.immersivewind.particle.ParticleRegistry;
import net.nortemex.immersivewind.particle.custom.FogParticle;
import net.nortemex.immersivewind.particle.custom.SnowFlakeParticle;
import net.nortemex.immersivewind.wind.WindManager;

public class WeatherParticleSpawner {
    /**
     * set() floors the doubles. Each loop reads this position before its next set, so sharing it
     * across loops relies on no two loops running at once.
     */
    private static final BlockPos.MutableBlockPos MUTABLE_POS = new BlockPos.MutableBlockPos();
    private static final double SPAWN_HEIGHT_BELOW = 5.0;

    /**
     * This is measured in milliseconds, not ticks, so spawnAtmosphericWeather runs at most once
     * per 15 ms whatever the frame rate.
     */
    private static long lastSpawnTime = 0;
    private static final long SPAWN_INTERVAL = 15;

    /**
     * These counters are reset every 500 ms whether or not debug mode prints them. The rain count
     * is added in spawnRainParticles.
     */
    private static long lastDebugPrintTime = 0;
    private static final long DEBUG_PRINT_INTERVAL = 500;
    private static int rainParticlesSpawnedSinceLastPrint = 0;
    private static int spawnCyclesSinceLastPrint = 0;

    private static final int PER_TICK_SPAWN_SCALE = 3;
    /**
     * Rain spawns within the top 3 blocks of the configured height, or across the whole height
     * when that is smaller.
     */
    private static final float SPAWN_TOP_BAND = 3.0f;


    public static void spawnAtmosphericWeather(ClientLevel world, float rainGradient) {
        Minecraft MC = Minecraft.getInstance();
        if (MC.isPaused()) return;

        // Cap the spawn rate
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastSpawnTime < SPAWN_INTERVAL) return;
        lastSpawnTime = currentTime;

        // Increment our cycles counter
        spawnCyclesSinceLastPrint++;

        // Debug printing with the particle count
        if (currentTime - lastDebugPrintTime >= DEBUG_PRINT_INTERVAL) {
            // Parse the particle count from the F3 debug string

            String particleDebug = MC.particleEngine.countParticles();
            // The count is parsed even when debug output is off; a value of -1 means no number
            // could be read.
            int totalParticles = parseParticleCount(particleDebug);

            if (ModConfig.getDebugMode()) {
                System.out.println("[ImmersiveWind Debug] Rain spawned: " + rainParticlesSpawnedSinceLastPrint +
                        " (over " + spawnCyclesSinceLastPrint + " cycles)" +
                        " | Total particles: " + totalParticles);
            }

            lastDebugPrintTime = currentTime;
            rainParticlesSpawnedSinceLastPrint = 0;
            spawnCyclesSinceLastPrint = 0;
        }

        Player player = MC.player;
        // The debug block above runs before this check, so the counters still reset when there is
        // no player or the rain strength is 0.01 or less.
        if (player == null || rainGradient <= 0.01f) return;
        float windAngleRad = (float) Math.toRadians(WindManager.getWindDirection());
        float windStrength = WindManager.getWindStrength();
        // The wind direction is in degrees, and the vector is (−sin, cos) times 0.01 per unit of
        // strength. For example, 90 degrees at strength 2 gives x = −0.02 and z ≈ 0. Snow and fog
        // receive this as their initial velocity.
        double windVelX = -Mth.sin(windAngleRad) * 0.01f * windStrength;
        double windVelZ = Mth.cos(windAngleRad) * 0.01f * windStrength;
        spawnSnowAndFog(world, player, rainGradient, windVelX, windVelZ);
    }

    public static void spawnRainTick(ClientLevel world, float rainGradient) {
        if (!ModConfig.getEnableCustomRain()) return;
        Minecraft MC = Minecraft.getInstance();
        if (MC.isPaused()) return;
        Player player = MC.player;
        if (player == null || rainGradient <= 0.01f) return;
        float windAngleRad = (float) Math.toRadians(WindManager.getWindDirection());
        float windStrength = WindManager.getWindStrength();
        // This uses the same direction scaled by strength/36 × 0.4, so strength 36 gives 0.4 and
        // strength 9 gives 0.1. It is used as a per-tick displacement for moving spawn points
        // upwind, not as particle velocity.
        float windInfluenceX = (-Mth.sin(windAngleRad)) * (windStrength / 36.0f) * 0.4f;
        float windInfluenceZ = (Mth.cos(windAngleRad)) * (windStrength / 36.0f) * 0.4f;
        spawnRainParticles(world, player, rainGradient, windInfluenceX, windInfluenceZ);
    }

    /**
     * The method takes the token after "Particles:". Failing that, it keeps every digit in the
     * string and parses them as one number, so "12, 3" would give 123. An empty result, or one out
     * of int range, yields -1.
     */
    private static int parseParticleCount(String particleDebug) {
        try {
            // Debug string format: "Particles: X , ..."
            String[] parts = particleDebug.split(" ");
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].equals("Particles:") && i + 1 < parts.length) {
                    return Integer.parseInt(parts[i + 1]);
                }
            }
            // Fallback: try to extract just the number
            return Integer.parseInt(particleDebug.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return -1; // Return -1 if we couldn't parse the number
        }
    }

    /**
     * Biomes are keyed by 4×4×4 block cell, so candidates in the same cell share one lookup. The
     * cache is cleared at the start of each rain batch, so entries last for one batch.
     */
    private static final Long2ObjectOpenHashMap<Biome> BIOME_CACHE = new Long2ObjectOpenHashMap<>();

    /**
     * After each batch that places no rain, the skip value rises by one, up to 10. While it is
     * positive, only every (skip+1)-th call runs, so a skip of 3 runs one call in four. The
     * counter advances only while skipping is active.
     */
    private static int rainIdleSkip = 0;
    private static int rainCycleCounter = 0;

    /**
     * The configured count is scaled by the spawn cylinder's volume relative to a 10-radius,
     * 15-high reference (π cancels), by rain strength squared, and by 3. For example, radius 20,
     * height 15, count 10 and strength 1 give 4 × 10 × 3 = 120, and strength 0.5 gives 30. The
     * result is clamped to 5–450.
     */
    private static int rainSpawnAttempts(float horizontalRadius, float verticalRange, float rainGradient) {
        float REFERENCE_RADIUS = 10.0f;
        float REFERENCE_HEIGHT = 15.0f;
        float referenceVolume = (float) Math.PI * REFERENCE_RADIUS * REFERENCE_RADIUS * REFERENCE_HEIGHT;
        float currentVolume = (float) Math.PI * horizontalRadius * horizontalRadius * verticalRange;
        float volumeScale = currentVolume / referenceVolume;
        int attempts = (int) (ModConfig.getRainParticleCount() * volumeScale * rainGradient * rainGradient * PER_TICK_SPAWN_SCALE);
        return Mth.clamp(attempts, 5, 450);
    }

    private static void spawnRainParticles(ClientLevel world, Player player, float rainGradient, float windInfluenceX, float windInfluenceZ) {
        if (rainIdleSkip > 0 && (rainCycleCounter++ % (rainIdleSkip + 1)) != 0) return;
        BIOME_CACHE.clear();
        float horizontalRadius = ModConfig.getRainBoxSize();
        float verticalRange = ModConfig.getRainBoxHeight();
        float topBand = Math.min(SPAWN_TOP_BAND, verticalRange);
        RandomSource random = RandomSource.create();
        int spawnAttempts = rainSpawnAttempts(horizontalRadius, verticalRange, rainGradient);
        int particlesSpawned = 0;

        Vec3 playerVel = player.getDeltaMovement();

        for (int i = 0; i < spawnAttempts; i++) {
            float angle = random.nextFloat() * (float) (Math.PI * 2);
            // Taking the square root of a uniform value spreads points evenly over the disk's area
            // instead of bunching them at the centre.
            float diskRadius = (float) Math.sqrt(random.nextFloat()) * horizontalRadius;
            float offsetX = diskRadius * Mth.cos(angle);
            float offsetZ = diskRadius * Mth.sin(angle);
            float offsetY = verticalRange - random.nextFloat() * topBand;
            // This is the number of ticks a drop takes to fall back to eye level at the 0.5 blocks
            // per tick given below; for example, 15 blocks gives 30 ticks.
            double fallTime = offsetY / 0.5;
            // The lead is where the player's current velocity would carry them during the fall,
            // capped at the disk radius. The wind displacement over the same time is subtracted
            // from the spawn point.
            double leadX = Mth.clamp(playerVel.x * fallTime, -horizontalRadius, horizontalRadius);
            double leadZ = Mth.clamp(playerVel.z * fallTime, -horizontalRadius, horizontalRadius);
            double spawnX = player.getX() + offsetX + leadX - windInfluenceX * fallTime;
            double spawnY = player.getEyeY() + offsetY;
            double spawnZ = player.getZ() + offsetZ + leadZ - windInfluenceZ * fallTime;
            BlockPos spawnPos = BlockPos.containing(spawnX, spawnY, spawnZ);
            // Points under the motion-blocking heightmap, such as under roofs, leaves or terrain,
            // are skipped without counting as spawned.
            int surfaceY = world.getHeight(Heightmap.Types.MOTION_BLOCKING, spawnPos.getX(), spawnPos.getZ());
            if (spawnY < surfaceY) {
                continue;
            }

            long cellKey = BlockPos.asLong(spawnPos.getX() >> 2, spawnPos.getY() >> 2, spawnPos.getZ() >> 2);
            Biome biome = BIOME_CACHE.get(cellKey);
            if (biome == null) {
                biome = world.getBiome(spawnPos).value();
                BIOME_CACHE.put(cellKey, biome);
            }
            // Only spots where the biome gives rain become drops. The ±0.15 jitter is added after
            // the biome test, so it does not change which position was tested.
            if (biome.getPrecipitationAt(spawnPos, 0) == Biome.Precipitation.RAIN) {
                spawnX += (random.nextDouble() - 0.5) * 0.3;
                spawnZ += (random.nextDouble() - 0.5) * 0.3;
                world.addParticle(ParticleRegistry.RAIN_PARTICLE, spawnX, spawnY, spawnZ,
                        (random.nextDouble() - 0.5) * 0.02,
                        -0.5,
                        (random.nextDouble() - 0.5) * 0.02);
                particlesSpawned++;
            }
        }

        if (particlesSpawned == 0) {
            rainIdleSkip = Math.min(rainIdleSkip + 1, 10);
        } else {
            rainIdleSkip = 0;
        }

        rainParticlesSpawnedSinceLastPrint += particlesSpawned;
    }

    private static void spawnSnowAndFog(ClientLevel world, Player player, float rainGradient, double windVelX, double windVelZ) {
        // The base snow count is config × strength, multiplied by 60 in thunder and 30 in rain.
        // With neither, it is not multiplied and both fog counts stay 0. For example, 5 at
        // strength 1 in rain gives 150 disk flakes and 225 ring flakes.
        int snowParticlesToSpawn = (int)(ModConfig.getSnowParticleCount() * rainGradient);
        int rainBiomeFogToSpawn = 0;
        int snowBiomeFogToSpawn = 0;

        if (world.isThundering()) {
            snowParticlesToSpawn *= 60;
            rainBiomeFogToSpawn = (int)(ModConfig.getFogParticleCount() * rainGradient * ModConfig.getFogIntensityThunder());
            snowBiomeFogToSpawn = (int)(ModConfig.getFogParticleCount() * rainGradient * ModConfig.getFogIntensitySnowThunder());
        } else if (world.isRaining()) {
            snowParticlesToSpawn *= 30;
            rainBiomeFogToSpawn = (int)(ModConfig.getFogParticleCount() * rainGradient * ModConfig.getFogIntensityRain());
            snowBiomeFogToSpawn = (int)(ModConfig.getFogParticleCount() * rainGradient * ModConfig.getFogIntensitySnowRain());
        }

        // Check particle limits before spawning to avoid unnecessary attempts
        boolean canSpawnSnow = SnowFlakeParticle.canSpawnMoreParticles() && ModConfig.getEnableCustomRain();
        boolean canSpawnFog = FogParticle.canSpawnMoreParticles() && ModConfig.getEnableCustomRain();

        double rainFogVelY = -0.45;
        double snowFogVelY = -0.07;

        // The limits are checked once, before all four passes, and the snow factory also refuses
        // each flake past its cap. The disk passes run first, then the ring passes with 1.5×
        // counts.
        if (canSpawnSnow) {
            spawnSnowInSphere(world, player, snowParticlesToSpawn, windVelX, windVelZ);
        }

        if (canSpawnFog) {
            spawnFogInSphere(world, player, rainBiomeFogToSpawn, snowBiomeFogToSpawn, windVelX, windVelZ, rainFogVelY, snowFogVelY);
        }

        if (canSpawnSnow) {
            spawnSnowWindDirectional(world, player, (int)(snowParticlesToSpawn * 1.5), windVelX, windVelZ);
        }

        if (canSpawnFog) {
            spawnFogWindDirectional(world, player, (int)(rainBiomeFogToSpawn * 1.5), (int)(snowBiomeFogToSpawn * 1.5), windVelX, windVelZ, rainFogVelY, snowFogVelY);
        }
    }


    /**
     * Candidates fill a flat disk 2 to box size + 2 blocks from the player. Their heights run from
     * 5 below the feet to box height above them. Any candidate under the heightmap or in a biome
     * without snow is dropped.
     */
    private static void spawnSnowInSphere(ClientLevel world, Player player, int count, double windVelX, double windVelZ) {
        RandomSource random = RandomSource.create();
        for (int i = 0; i < count; i++) {
            double spawnAngle = random.nextFloat() * Math.PI * 2;
            double spawnDist = Math.sqrt(random.nextDouble()) * ModConfig.getSnowBoxSize() + 2.0;
            double spawnX = player.getX() + Math.cos(spawnAngle) * spawnDist;
            double spawnZ = player.getZ() + Math.sin(spawnAngle) * spawnDist;
            double spawnY = player.getY() + random.nextDouble() * (ModConfig.getSnowBoxHeight() + SPAWN_HEIGHT_BELOW) - SPAWN_HEIGHT_BELOW;

            MUTABLE_POS.set(spawnX, spawnY, spawnZ);
            int groundY = world.getHeight(Heightmap.Types.MOTION_BLOCKING, MUTABLE_POS.getX(), MUTABLE_POS.getZ());

            if (spawnY < groundY) {
                continue;
            }

            Biome biome = world.getBiome(MUTABLE_POS).value();
            if (biome.getPrecipitationAt(MUTABLE_POS, 0) == Biome.Precipitation.SNOW) {
                // Only horizontal wind is given here; the factory supplies the fall speed.
                Minecraft.getInstance().particleEngine.createParticle(ParticleRegistry.SNOW_FLAKE, spawnX, spawnY, spawnZ, windVelX, 0, windVelZ);
            }
        }
    }

    /**
     * Both passes share one random source, and rain-biome fog runs before snow-biome fog.
     */
    private static void spawnFogInSphere(ClientLevel world, Player player, int rainBiomeCount, int snowBiomeCount, double windVelX, double windVelZ, double rainFogVelY, double snowFogVelY) {
        RandomSource random = RandomSource.create();
        spawnFogSphereForBiome(world, player, random, rainBiomeCount, Biome.Precipitation.RAIN, windVelX, windVelZ, rainFogVelY);
        spawnFogSphereForBiome(world, player, random, snowBiomeCount, Biome.Precipitation.SNOW, windVelX, windVelZ, snowFogVelY);
    }

    private static void spawnFogSphereForBiome(ClientLevel world, Player player, RandomSource random, int count, Biome.Precipitation targetPrecipitation, double windVelX, double windVelZ, double velY) {
        for (int i = 0; i < count; i++) {
            double spawnAngle = random.nextFloat() * Math.PI * 2;
            double spawnDist = Math.sqrt(random.nextDouble()) * ModConfig.getFogBoxSize() + 2.0;
            double spawnX = player.getX() + Math.cos(spawnAngle) * spawnDist;
            double spawnZ = player.getZ() + Math.sin(spawnAngle) * spawnDist;
            double spawnY = player.getY() + random.nextDouble() * (ModConfig.getFogBoxHeight() + SPAWN_HEIGHT_BELOW) - SPAWN_HEIGHT_BELOW;

            MUTABLE_POS.set(spawnX, spawnY, spawnZ);
            int groundY = world.getHeight(Heightmap.Types.MOTION_BLOCKING, MUTABLE_POS.getX(), MUTABLE_POS.getZ());

            if (spawnY < groundY) {
                continue;
            }

            Biome biome = world.getBiome(MUTABLE_POS).value();
            if (biome.getPrecipitationAt(MUTABLE_POS, 0) == targetPrecipitation) {
                // In rain biomes about 95% of matching candidates are discarded, so 100 matches
                // yield roughly 5 fog particles.
                if (targetPrecipitation == Biome.Precipitation.RAIN && random.nextFloat() > 0.05f) {
                    continue;
                }
                Minecraft.getInstance().particleEngine.createParticle(ParticleRegistry.IW_FOG, spawnX, spawnY, spawnZ, windVelX, velY, windVelZ);
            }
        }
    }

    /**
     * Distance runs from 30% to 100% of box size, plus 2 blocks, which leaves the inner 30% empty.
     * The angle is uniform, so placement does not follow the wind. Unlike the disk pass, this also
     * drops candidates inside redstone-conducting blocks or fluid.
     */
    private static void spawnSnowWindDirectional(ClientLevel world, Player player, int count, double windVelX, double windVelZ) {
        RandomSource random = RandomSource.create();
        for (int i = 0; i < count; i++) {
            double spawnAngle = random.nextFloat() * Math.PI * 2;
            double spawnDist = (0.3 + 0.7 * random.nextDouble()) * ModConfig.getSnowBoxSize() + 2.0;
            double spawnX = player.getX() + Math.cos(spawnAngle) * spawnDist;
            double spawnZ = player.getZ() + Math.sin(spawnAngle) * spawnDist;
            double spawnY = player.getY() + random.nextDouble() * (ModConfig.getSnowBoxHeight() + SPAWN_HEIGHT_BELOW) - SPAWN_HEIGHT_BELOW;

            MUTABLE_POS.set(spawnX, spawnY, spawnZ);
            int groundY = world.getHeight(Heightmap.Types.MOTION_BLOCKING, MUTABLE_POS.getX(), MUTABLE_POS.getZ());
            if (spawnY < groundY) continue;

            // Block/fluid solidity and blockstate loading
            BlockState blockState = world.getBlockState(MUTABLE_POS);
            if (blockState.isRedstoneConductor(world, MUTABLE_POS) || !blockState.getFluidState().isEmpty()) continue;

           Biome biome = world.getBiome(MUTABLE_POS).value();
            if (biome.getPrecipitationAt(MUTABLE_POS, 0) == Biome.Precipitation.SNOW) {
                Minecraft.getInstance().particleEngine.createParticle(
                        ParticleRegistry.SNOW_FLAKE, spawnX, spawnY, spawnZ, windVelX, 0, windVelZ);
            }
        }
    }

    private static void spawnFogWindDirectional(ClientLevel world, Player player, int rainBiomeCount, int snowBiomeCount, double windVelX, double windVelZ, double rainFogVelY, double snowFogVelY) {
        RandomSource random = RandomSource.create();
        spawnFogDirectionalForBiome(world, player, random, rainBiomeCount, Biome.Precipitation.RAIN, windVelX, windVelZ, rainFogVelY);
        spawnFogDirectionalForBiome(world, player, random, snowBiomeCount, Biome.Precipitation.SNOW, windVelX, windVelZ, snowFogVelY);
    }

    /**
     * This uses the same ring geometry and block and fluid checks as the snow ring, with the 5%
     * keep rate in rain biomes.
     */
    private static void spawnFogDirectionalForBiome(ClientLevel world, Player player, RandomSource random, int count, Biome.Precipitation targetPrecipitation, double windVelX, double windVelZ, double velY) {
        for (int i = 0; i < count; i++) {
            double spawnAngle = random.nextFloat() * Math.PI * 2;
            double spawnDist = (0.3 + 0.7 * random.nextDouble()) * ModConfig.getFogBoxSize() + 2.0;
            double spawnX = player.getX() + Math.cos(spawnAngle) * spawnDist;
            double spawnZ = player.getZ() + Math.sin(spawnAngle) * spawnDist;
            double spawnY = player.getY() + random.nextDouble() * (ModConfig.getFogBoxHeight() + SPAWN_HEIGHT_BELOW) - SPAWN_HEIGHT_BELOW;

            MUTABLE_POS.set(spawnX, spawnY, spawnZ);
            int groundY = world.getHeight(Heightmap.Types.MOTION_BLOCKING, MUTABLE_POS.getX(), MUTABLE_POS.getZ());
            if (spawnY < groundY) continue;

            BlockState blockState = world.getBlockState(MUTABLE_POS);
            if (blockState.isRedstoneConductor(world, MUTABLE_POS) || !blockState.getFluidState().isEmpty()) continue;

            Biome biome = world.getBiome(MUTABLE_POS).value();
            if (biome.getPrecipitationAt(MUTABLE_POS, 0) == targetPrecipitation) {
                if (targetPrecipitation == Biome.Precipitation.RAIN && random.nextFloat() > 0.05f) {
                    continue;
                }
                Minecraft.getInstance().particleEngine.createParticle(
                        ParticleRegistry.IW_FOG, spawnX, spawnY, spawnZ, windVelX, velY, windVelZ);
            }
        }
    }


}
