/*
 * Keeps a per-block sway counter that the static tick method moves toward a target derived from
 * WindManager's wind strength, one step per call, so the sway eases toward changes in the wind
 * instead of jumping.
 */
package net.nortemex.immersivewind.entityblocks;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.nortemex.immersivewind.wind.WindManager;
import net.nortemex.immersivewind.wind.WindMod;

public class LanternBlockEntity extends class_2586 {
    public int swayTicks;
    public float strengthDivisor = 35.0f;
    protected int baselineSwayTicks;
    /**
     * Fixed at construction from three position components, giving a value from 0 to 5; for
     * example, a sum of 14 gives 2.
     */
    protected final int tickDisplacement;

    public LanternBlockEntity(class_2338 pos, class_2680 state) {
        super(WindMod.LANTERN_ENTITY, pos, state);
        this.swayTicks = 0;
        this.baselineSwayTicks = 0;
        this.tickDisplacement = Math.abs(pos.method_10263()+pos.method_10264()+pos.method_10260())%6;
    }

    public static void tick(class_1937 world, class_2338 pos, class_2680 state, LanternBlockEntity entity) {
        // Early return when not on client
        if (!world.method_8608()) {
            return;
        }

        int windStrength = WindManager.getWindStrength();
        // The target is 87% of the wind strength, rounded; a strength of 10 gives 8.7, which
        // rounds to 9.
        entity.baselineSwayTicks = Math.round(windStrength * 0.87f);

        // Each tick moves the counter at most one step, so going from 0 to a target of 9 takes
        // nine ticks; at the target, neither branch runs.
        if ((entity.swayTicks > entity.baselineSwayTicks)) {
            entity.swayTicks--;
        }
        if (entity.swayTicks < entity.baselineSwayTicks) {
            entity.swayTicks++;
        }
    }
}
