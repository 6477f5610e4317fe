/*
 * Replaces hasRain entirely, because every path sets a return value and the original method never
 * runs. Rain needs world.method_8419() and a biome precipitation of field_9382 at pos. After that
 * the rain-end map decides, looking first at pos's own key and then at its eight neighbours, and
 * anything unmatched yields false.
 */
package net.nortemex.immersivewind.mixin;

import it.unimi.dsi.fastutil.longs.Long2IntMap;

import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.nortemex.immersivewind.network.RainDataHolder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1937.class)
public abstract class WorldMixin {
    @Unique
    class_1937 world = (class_1937)(Object)this;
    
    @Inject(method = "hasRain", at = @At("HEAD"), cancellable = true)
    private void modifyHasRain(class_2338 pos, CallbackInfoReturnable<Boolean> cir) {
        if (!world.method_8419()) {
            cir.setReturnValue(false);
            return;
        }

        class_1959 biome = world.method_23753(pos).comp_349();
        var precipitation = biome.method_48162(pos);

        if (precipitation != class_1959.class_1963.field_9382) {
            cir.setReturnValue(false);
            return;
        }

        Long2IntMap rainEndPositions = RainDataHolder.getRainEndPositions();
        if (rainEndPositions != null && !rainEndPositions.isEmpty()) {
            long packedPos = RainDataHolder.packCoords(
                    pos.method_10263(),
                    pos.method_10264(),
                    pos.method_10260()
            );

            // A result of -1 marks a missing key, so a stored end height of exactly -1 is treated
            // as absent. With a stored 70, pos y 64 gives true and y 75 gives false.
            int rainEndY = rainEndPositions.getOrDefault(packedPos, -1);
            if (rainEndY != -1) {
                boolean hasRain = pos.method_10264() <= rainEndY;
                cir.setReturnValue(hasRain);
                return;
            }

            // Neighbours are checked x-major from (-1,-1) to (1,1), and the first one found wins
            // even if a later neighbour would say otherwise.
            for (int x = -1; x <= 1; x++) {
                for (int z = -1; z <= 1; z++) {
                    if (x == 0 && z == 0) continue;

                    long nearbyPackedPos = RainDataHolder.packCoords(
                            pos.method_10263() + x,
                            pos.method_10264(),
                            pos.method_10260() + z
                    );

                    int nearbyRainEndY = rainEndPositions.getOrDefault(nearbyPackedPos, -1);
                    if (nearbyRainEndY != -1) {
                        boolean hasRain = pos.method_10264() <= nearbyRainEndY;
                        cir.setReturnValue(hasRain);
                        return;
                    }
                }
            }
        }

        // Reached when the map is null, empty, or holds none of the nine keys.
        cir.setReturnValue(false);
    }
}
