/*
 * Plays a sound that follows a player, copying the player's coordinates into field_5439,
 * field_5450 and field_5449 on each method_16896 call and easing field_5442 toward a target from
 * WindManager.calculateWindVolume. The target is cut to a tenth outside field_25179, and
 * field_5442 is zeroed while wind is disabled.
 */
package net.nortemex.immersivewind.sounds;

import net.minecraft.class_1101;
import net.minecraft.class_1113;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_5819;
import net.nortemex.immersivewind.config.ModConfig;
import net.nortemex.immersivewind.wind.WindManager;

public class PlayerWindSoundInstance extends class_1101 {
    private final class_1657 player;
    private float targetVolume;

    public PlayerWindSoundInstance(class_1657 player, class_3414 soundEvent) {
        super(soundEvent, class_3419.field_15256, class_5819.method_43047());
        this.player = player;
        this.field_5446 = true;
        this.field_5451 = 0;
        this.field_5442 = WindManager.calculateWindVolume();
        // Starting the target equal to field_5442 means no easing happens until the wind volume
        // changes.
        this.targetVolume = field_5442;
        this.field_5439 = player.method_23317();
        this.field_5450 = player.method_23318();
        this.field_5449 = player.method_23321();
        this.field_5440 = class_1113.class_1114.field_5476;
    }

    @Override
    public void method_16896() {
        if (player.method_31481()) {
            method_24876();
            return;
        }

        // This returns before the target is updated, so after wind is re-enabled field_5442 climbs
        // back from 0.
        if (!ModConfig.getEnableWind()) {
            this.field_5442 = 0f;
            return;
        }

        this.field_5439 = (float) player.method_23317();
        this.field_5450 = (float) player.method_23318() ;
        this.field_5449 = (float) player.method_23321();

        if (player.method_37908().method_27983().equals(class_1937.field_25179)) {
            targetVolume = WindManager.calculateWindVolume();
        } else {
            targetVolume = 0.1f * WindManager.calculateWindVolume();
        }

        // Each call closes a tenth of the gap, so 0.5 toward 1.0 becomes 0.55. Once the gap is
        // 0.01 or less, field_5442 snaps to the target instead of taking endless tiny steps.
        if (Math.abs(field_5442 - targetVolume) > 0.01) {
            field_5442 += (targetVolume - field_5442) * 0.1f;
        } else {
            field_5442 = targetVolume;
        }
    }

    @Override
    public boolean method_4785() {
        return true;
    }
}
