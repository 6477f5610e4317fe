package net.nortemex.immersivewind.sounds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1144;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3481;

/**
 * All state is static, so every caller shares one set of sounds; stopAll resets it.
 */
public class LeafSoundManager {
    private static final List<PlayerLeafSoundInstance> activeSounds = new ArrayList<>();
    private static final int MAX_SOUNDS = 6;  // Maximum sounds at once
    private static final int SEARCH_RADIUS = 16;
    private static final int MIN_DISTANCE_BETWEEN_SOUNDS = 6;
    private static int tickCounter = 0;
    private static final int UPDATE_INTERVAL = 60;

    public static void tick(class_1657 player) {
        if (player == null) return;

        // Remove finished sounds
        activeSounds.removeIf(PlayerLeafSoundInstance::method_4793);

        // Update every UPDATE_INTERVAL ticks
        tickCounter++;
        if (tickCounter >= UPDATE_INTERVAL) {
            tickCounter = 0;
            updateLeafSounds(player);
        }
    }

    private static void updateLeafSounds(class_1657 player) {
        class_1937 world = player.method_73183();
        if (world == null) return;

        class_1144 soundManager = class_310.method_1551().method_1483();
        class_2338 playerPos = player.method_24515();

        // Remove distant sounds or sounds where leaves are gone
        Iterator<PlayerLeafSoundInstance> iterator = activeSounds.iterator();
        while (iterator.hasNext()) {
            PlayerLeafSoundInstance sound = iterator.next();
            class_2338 pos = sound.getLeafPos();
            double distance = Math.sqrt(playerPos.method_10262(pos));

            // Remove if too far away OR leaves are gone
            if (distance > 24.0 || !world.method_8320(pos).method_26164(class_3481.field_15503)) {
                // A sound more than 24 blocks from the player, or whose block is no longer in the
                // leaf tag, is stopped and removed from the list.
                soundManager.method_4870(sound);
                iterator.remove();
            }
        }

        // If we already have max sounds, don't search for new clusters
        if (activeSounds.size() >= MAX_SOUNDS) {
            return;
        }

        // Collect positions that already have a sound
        Set<class_2338> currentPositions = new HashSet<>();
        for (PlayerLeafSoundInstance sound : activeSounds) {
            currentPositions.add(sound.getLeafPos());
        }

        // Search for leaf clusters and spawn new sounds if needed
        List<class_2338> leafPositions = findLeafClusters(world, playerPos);

        for (class_2338 leafPos : leafPositions) {
            // The cap is checked again on each pass because every spawn grows the list.
            if (activeSounds.size() >= MAX_SOUNDS) break;

            // Skip if we already have a sound here
            if (currentPositions.contains(leafPos)) continue;

            // Check minimum distance from existing sounds
            boolean tooClose = false;
            // New positions join currentPositions, so sounds spawned in this same pass also stay
            // at least 6 blocks apart.
            for (class_2338 existing : currentPositions) {
                if (Math.sqrt(existing.method_10262(leafPos)) < MIN_DISTANCE_BETWEEN_SOUNDS) {
                    tooClose = true;
                    break;
                }
            }

            if (!tooClose) {
                PlayerLeafSoundInstance newSound = new PlayerLeafSoundInstance(player, ModSounds.LEAF_SOUND, leafPos);
                activeSounds.add(newSound);
                currentPositions.add(leafPos);
                soundManager.method_4873(newSound);
            }
        }
    }

    private static List<class_2338> findLeafClusters(class_1937 world, class_2338 playerPos) {
        List<class_2338> clusters = new ArrayList<>();
        // Only every 4th block is sampled. Offsets -16, -12, ..., 16 give 9 values per axis, so
        // one search reads 729 blocks.
        int searchStep = 4;

        for (int x = -SEARCH_RADIUS; x <= SEARCH_RADIUS; x += searchStep) {
            for (int y = -SEARCH_RADIUS; y <= SEARCH_RADIUS; y += searchStep) {
                for (int z = -SEARCH_RADIUS; z <= SEARCH_RADIUS; z += searchStep) {
                    class_2338 checkPos = playerPos.method_10069(x, y, z);
                    class_2680 state = world.method_8320(checkPos);

                    if (state.method_26164(class_3481.field_15503)) {
                        clusters.add(checkPos);
                    }
                }
            }
        }

        // Sort clusters by distance to player (closest first)
        clusters.sort((a, b) -> {
            // Nearest-first order lets the closest leaves claim the limited slots.
            double distA = playerPos.method_10262(a);
            double distB = playerPos.method_10262(b);
            return Double.compare(distA, distB);
        });

        return clusters;
    }

    public static void stopAll() {
        class_1144 soundManager = class_310.method_1551().method_1483();
        for (PlayerLeafSoundInstance sound : activeSounds) {
            soundManager.method_4870(sound);
        }
        activeSounds.clear();
        // Resetting the counter makes the next search wait a full interval.
        tickCounter = 0;
    }
}
