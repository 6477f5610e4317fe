/*
 * Spawns the given particle at rain-end columns, but only when debug mode is on and
 * world.method_8419() holds. It walks every column in RainDataHolder's rain-end map and places a
 * particle just above each stored end height, limited by distance from the player and thinned by a
 * density threshold. The map is shared, so iteration holds its lock.
 */
package net.nortemex.immersivewind.debug;

import it.unimi.dsi.fastutil.longs.Long2IntMap;

import net.minecraft.class_2338;
import net.minecraft.class_2394;
import net.minecraft.class_310;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.nortemex.immersivewind.config.ModConfig;
import net.nortemex.immersivewind.network.RainDataHolder;

public class RainParticleHandler {
    private static final class_5819 RANDOM = class_5819.method_43047();
    private static final class_310 CLIENT = class_310.method_1551();

    public static void spawnRainParticles(class_638 world, class_2394 particleType, float density) {
        if (!ModConfig.getDebugMode()) return;

        if (!world.method_8419()) return;
        
        assert CLIENT.field_1724 != null;
        class_2338 playerPos = CLIENT.field_1724.method_24515();
        // Setting value times 16; 12 gives 192, and the check below compares against 192 * 192 =
        // 36864.
        int renderDistance = CLIENT.field_1690.method_42503().method_41753() * 16;
        Long2IntMap rainEndPositions = RainDataHolder.getRainEndPositions();

        if (rainEndPositions == null || rainEndPositions.isEmpty()) return;

        try {
            synchronized (rainEndPositions) {
                // Checked again under the lock, since the map can change between the unlocked
                // check and acquiring it.
                if (rainEndPositions.isEmpty()) return;

                for (Long2IntMap.Entry entry : rainEndPositions.long2IntEntrySet()) {
                    if (entry == null) continue;

                    long packedPos = entry.getLongKey();
                    int rainEndY = entry.getIntValue();

                    class_2338 rainPos = RainDataHolder.unpackCoords(packedPos);
                    if (rainPos == null) continue;

                    // The random draw is compared with density per entry, so a lower density
                    // spawns fewer particles.
                    if (playerPos.method_10262(rainPos) <= renderDistance * renderDistance && RANDOM.method_43057() <= density) {
                        float xOffset = (RANDOM.method_43057() - 0.5f);
                        float zOffset = (RANDOM.method_43057() - 0.5f);

                        // Zero velocity, placed 0.1 above the stored end height.
                        world.method_8406(particleType,
                                rainPos.method_10263() + xOffset,
                                rainEndY + 0.1f,
                                rainPos.method_10260() + zOffset,
                                0.0, 0.0, 0.0);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends this call's pass over the map, and nothing is rethrown.
            System.err.println("Error iterating rain positions: " + e.getMessage());
        }
    }
}
