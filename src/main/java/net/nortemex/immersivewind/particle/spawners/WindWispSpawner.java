/*
 * Spawns and moves server-side wind wisps. spawnWispsInWorld gives each player in a level a 30%
 * chance per call to place a wisp at a random spot around their eyes, and updateWispsForWorld
 * moves every stored wisp and sends one trail particle for it on each call. Both share the static
 * activeWisps map, which is not split by level, and a wisp moves only while update calls keep
 * coming. A wisp's heading is the wind direction read when it spawns plus a sine wave, and its
 * speed follows the current wind strength. It is dropped once its lifespan in game ticks has
 * passed.
 */
package net.nortemex.immersivewind.particle.spawners;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.nortemex.immersivewind.config.ModConfig;
import net.nortemex.immersivewind.particle.ParticleRegistry;
import net.nortemex.immersivewind.particle.windwisps.TrailParticleEffect;
import net.nortemex.immersivewind.wind.WindManager;

public class WindWispSpawner {
    private static final Random random = new Random();
    private static final double SPAWN_RADIUS_MIN = 4.0;
    private static final double SPAWN_RADIUS_MAX = 15.0;
    /**
     * This is the full height spread, so spawn heights fall within 8 blocks above or below eye
     * level.
     */
    private static final double SPAWN_HEIGHT_OFFSET = 16.0;

    /**
     * Each wisp gets a random UUID key; entries are added only by spawning and removed only when
     * their lifespan runs out during an update.
     */
    private static final Map<UUID, WispData> activeWisps = new HashMap<>();

    public static void updateWispsForWorld(ServerLevel world) {
        updateWisps(world);
    }

    public static void spawnWispsInWorld(ServerLevel world) {
        spawnWispsAroundPlayers(world);
    }

    private static void spawnWispsAroundPlayers(ServerLevel world) {
        if (!ModConfig.getEnableWindWisps()) return;

        for (Player player : world.players()) {
            if (shouldSpawnWisp()) {
                spawnWispNearPlayer(world, player);
            }
        }
    }

    /**
     * At 0.3 per player per spawn call, a level with 10 players gets about 3 new wisps per call.
     */
    private static boolean shouldSpawnWisp() {
        return random.nextFloat() < 0.3F;
    }

    private static void spawnWispNearPlayer(ServerLevel world, Player player) {
        // Random position around player
        double angle = random.nextDouble() * Math.PI * 2;
        // Horizontal distance is between 4 and 15 blocks; a draw of 0.5 gives 9.5.
        double radius = Mth.lerp(random.nextDouble(), SPAWN_RADIUS_MIN, SPAWN_RADIUS_MAX);
        // Maps a draw in [0,1) to [-8,8); a draw of 0.25 gives -4 blocks.
        double heightOffset = (random.nextDouble() - 0.5) * SPAWN_HEIGHT_OFFSET;

        // Get player's eye position
        Vec3 playerPos = player.getEyePosition();

        // Calculate spawn position relative to the player's eyes
        double x = playerPos.x + Math.cos(angle) * radius;
        double y = playerPos.y + heightOffset;
        double z = playerPos.z + Math.sin(angle) * radius;

        // Check if spawn position is valid
        int blockX = (int)Math.floor(x);
        int blockY = (int)Math.floor(y);
        int blockZ = (int)Math.floor(z);

        // Don't spawn underwater
        if (!world.getFluidState(new BlockPos(blockX, blockY, blockZ)).isEmpty()) {
            return;
        }

        // Don't spawn inside blocks or below ground level
        int topY = world.getHeight(Heightmap.Types.MOTION_BLOCKING, blockX, blockZ);
        // The MOTION_BLOCKING height is the first Y above the highest motion-blocking block, so
        // spots under leaves or overhangs are rejected as well as underground ones.
        if (blockY < topY) {
            return;
        }

        // Create wisp data
        UUID wispId = UUID.randomUUID();
        // Amplitude is 15 to 25 degrees, frequency 0.05 to 0.09 radians per tick, and lifespan 100
        // to 299 ticks counted from the current game time.
        WispData wispData = new WispData(
                new Vec3(x, y, z),
                WindManager.rawWindDirection(),
                15.0F + random.nextFloat() * 10.0F,
                0.05F + random.nextFloat() * 0.04F,
                world.getGameTime(),
                100 + random.nextInt(200)
        );

        activeWisps.put(wispId, wispData);

        // Send an invisible (zero-scale) particle to start the trail
        DustParticleOptions invisibleDust = new DustParticleOptions(0xFFFFFF, 0.0F);
        world.sendParticles(invisibleDust, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
    }

    private static void updateWisps(ServerLevel world) {
        // The explicit iterator lets expired entries be removed mid-loop without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<UUID, WispData>> iterator = activeWisps.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<UUID, WispData> entry = iterator.next();
            WispData wisp = entry.getValue();

            // Check if wisp should despawn
            long currentTime = world.getGameTime();
            // For example, a wisp spawned at tick 1000 with lifespan 150 is removed on the first
            // update at tick 1150 or later, and sends no final particle.
            if (currentTime - wisp.spawnTime >= wisp.lifespan) {
                iterator.remove();
                continue;
            }

            // Remember position and rotation before moving
            Vec3 previousPosition = wisp.position;

            // Yaw goes into y and pitch into z so the heading before the move can be sent
            // alongside the new one.
            Vec3 previousRotation = new Vec3(0.0, wisp.yaw, wisp.pitch);

            updateWispMovement(wisp, currentTime);

            // This is set after moving, so previousPosition and position span the segment
            // travelled on this call.
            wisp.previousPosition = previousPosition;

            // The particle carries both ends of the segment and both headings; particleIndex is
            // post-incremented, so a wisp's particles are numbered 0, 1, 2 in order.
            world.sendParticles(TrailParticleEffect.create(
                    ParticleRegistry.TRAIL,
                    1.0F,
                    1.0F,
                    1.0F,
                    0.0F,
                    wisp.yaw,
                    wisp.pitch,
                    0,
                    (float)previousRotation.y,
                    (float)previousRotation.z,
                    wisp.position,
                    previousPosition,
                    wisp.particleIndex++
            ), wisp.position.x, wisp.position.y, wisp.position.z, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    private static void updateWispMovement(WispData wisp, long currentTime) {
        // Calculate oscillation using sine wave
        float timeSinceSpawn = currentTime - wisp.spawnTime;
        float waveOffset = Mth.sin(timeSinceSpawn * wisp.waveFrequency) * wisp.waveAmplitude;

        // Add some variation to wave amplitude over time
        if (random.nextFloat() < 0.05F) {
            // About one update in 20 nudges the amplitude by up to 1 degree either way, clamped to
            // 10 to 30, so it can drift outside the starting 15 to 25 range.
            wisp.waveAmplitude = Mth.clamp(wisp.waveAmplitude + (random.nextFloat() - 0.5F) * 2.0F,
                    10.0F, 30.0F);
        }

        // Update direction with oscillation
        wisp.yaw = wisp.baseYaw + waveOffset;
        // Pitch swings 5 degrees up or down at half the yaw frequency, regardless of amplitude.
        wisp.pitch = Mth.sin(timeSinceSpawn * wisp.waveFrequency * 0.5F) * 5.0F;

        // Calculate movement based on current direction
        float speed = 0.1F + (WindManager.rawWindStrength() / 35.0F) * 0.15F;

        float yawRad = wisp.yaw * (float)(Math.PI / 180.0);
        float pitchRad = wisp.pitch * (float)(Math.PI / 180.0);

        // This follows Minecraft's facing convention: yaw 0 and pitch 0 move along +Z, yaw 90
        // moves along -X, and positive pitch moves down.
        double motionX = -Mth.sin(yawRad) * Mth.cos(pitchRad) * speed;
        double motionY = -Mth.sin(pitchRad) * speed;
        double motionZ = Mth.cos(yawRad) * Mth.cos(pitchRad) * speed;

        wisp.position = wisp.position.add(motionX, motionY, motionZ);
    }

    /**
     * baseYaw, frequency, spawn time and lifespan stay fixed, while position, heading and
     * amplitude change on each update.
     */
    private static class WispData {
        public Vec3 position;
        public Vec3 previousPosition;
        public final float baseYaw;
        public float waveAmplitude;
        public final float waveFrequency;
        public final long spawnTime;
        public final int lifespan;
        public float yaw;
        public float pitch;
        public int particleIndex;

        public WispData(Vec3 position, float baseYaw, float waveAmplitude, float waveFrequency,
                        long spawnTime, int lifespan) {
            this.position = position;
            this.previousPosition = position;
            this.baseYaw = baseYaw;
            this.waveAmplitude = waveAmplitude;
            this.waveFrequency = waveFrequency;
            this.spawnTime = spawnTime;
            this.lifespan = lifespan;

            // Initialize rotation
            this.yaw = baseYaw;
            this.pitch = 0.0F;
            this.particleIndex = 0;
        }
    }
}
