/*
 * Keeps a shared static list of leaf ambient sounds near the player and limits it to six. tick is
 * meant to be called once per client tick: it drops stopped sounds each time and, every sixtieth
 * call, runs updateLeafSounds. updateLeafSounds stops sounds that are too far away or whose block
 * is no longer leaves, samples a coarse grid around the player for leaf blocks and starts sounds
 * at the nearest ones that are spaced apart. stopAll stops everything and resets the counter.
 */
package net.nortemex.immersivewind.sounds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class LeafSoundManager {
    /**
     * Static, so the sounds persist across players and worlds until stopAll is called.
     */
    private static final List<AmbientSoundInstance> activeSounds = new ArrayList<>();
    private static final int MAX_SOUNDS = 6;  // Maximum sounds at once
    private static final int SEARCH_RADIUS = 16;
    /**
     * Compared against true (square-rooted) block distance, not squared distance.
     */
    private static final int MIN_DISTANCE_BETWEEN_SOUNDS = 6;
    private static int tickCounter = 0;
    /**
     * tickCounter reaches 60 on the sixtieth tick call, so updates happen on calls 60, 120, 180
     * and so on.
     */
    private static final int UPDATE_INTERVAL = 60;

    public static void tick(Player player) {
        if (player == null) return;

        // Remove finished sounds
        activeSounds.removeIf(AmbientSoundInstance::isStopped);

        // Update every UPDATE_INTERVAL ticks
        tickCounter++;
        if (tickCounter >= UPDATE_INTERVAL) {
            tickCounter = 0;
            updateLeafSounds(player);
        }
    }

    private static void updateLeafSounds(Player player) {
        Level world = player.level();
        if (world == null) return;

        SoundManager soundManager = Minecraft.getInstance().getSoundManager();
        BlockPos playerPos = player.blockPosition();

        // Remove distant sounds or sounds where leaves are gone
        Iterator<AmbientSoundInstance> iterator = activeSounds.iterator();
        while (iterator.hasNext()) {
            AmbientSoundInstance sound = iterator.next();
            BlockPos pos = sound.getBlockPos();
            double distance = Math.sqrt(playerPos.distSqr(pos));

            // Remove if too far away OR leaves are gone
            if (distance > 24.0 || !world.getBlockState(pos).is(BlockTags.LEAVES)) {
                soundManager.stop(sound);
                iterator.remove();
            }
        }

        // If we already have max sounds, don't search for new clusters
        if (activeSounds.size() >= MAX_SOUNDS) {
            return;
        }

        // Collect positions that already have a sound
        Set<BlockPos> currentPositions = new HashSet<>();
        for (AmbientSoundInstance sound : activeSounds) {
            currentPositions.add(sound.getBlockPos());
        }

        // Search for leaf clusters and spawn new sounds if needed
        List<BlockPos> leafPositions = findLeafClusters(world, playerPos);

        for (BlockPos leafPos : leafPositions) {
            if (activeSounds.size() >= MAX_SOUNDS) break;

            // Skip if we already have a sound here
            if (currentPositions.contains(leafPos)) continue;

            // Check minimum distance from existing sounds
            boolean tooClose = false;
            for (BlockPos existing : currentPositions) {
                // Grid candidates are 4 blocks apart, so neighbours at distance 4 or at a diagonal
                // offset (4,4,0) of about 5.66 are rejected, while a candidate 8 blocks away is
                // accepted.
                if (Math.sqrt(existing.distSqr(leafPos)) < MIN_DISTANCE_BETWEEN_SOUNDS) {
                    tooClose = true;
                    break;
                }
            }

            if (!tooClose) {
                // Because candidates arrive closest first, the nearest acceptable positions get
                // sounds until the cap is hit.
                AmbientSoundInstance newSound = AmbientSoundInstance.createLeafSound(player, leafPos);
                activeSounds.add(newSound);
                currentPositions.add(leafPos);
                soundManager.play(newSound);
            }
        }
    }

    private static List<BlockPos> findLeafClusters(Level world, BlockPos playerPos) {
        List<BlockPos> clusters = new ArrayList<>();
        int searchStep = 4;

        // Offsets run -16, -12, ..., 16, giving nine values per axis and 729 block-state lookups
        // per update; leaves between grid points are not seen.
        for (int x = -SEARCH_RADIUS; x <= SEARCH_RADIUS; x += searchStep) {
            for (int y = -SEARCH_RADIUS; y <= SEARCH_RADIUS; y += searchStep) {
                for (int z = -SEARCH_RADIUS; z <= SEARCH_RADIUS; z += searchStep) {
                    BlockPos checkPos = playerPos.offset(x, y, z);
                    BlockState state = world.getBlockState(checkPos);

                    if (state.is(BlockTags.LEAVES)) {
                        clusters.add(checkPos);
                    }
                }
            }
        }

        // Sort clusters by distance to player (closest first)
        clusters.sort((a, b) -> {
            double distA = playerPos.distSqr(a);
            double distB = playerPos.distSqr(b);
            return Double.compare(distA, distB);
        });

        return clusters;
    }

    /**
     * Resetting tickCounter means the next update runs only after a full interval of tick calls.
     */
    public static void stopAll() {
        SoundManager soundManager = Minecraft.getInstance().getSoundManager();
        for (AmbientSoundInstance sound : activeSounds) {
            soundManager.stop(sound);
        }
        activeSounds.clear();
        tickCounter = 0;
    }
}
