package net.nortemex.immersivewind.sounds;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.nortemex.immersivewind.config.ModConfig;
import net.nortemex.immersivewind.wind.WindMod;

/**
 * The mod's sound events: the leaf rustle and, for each of the 10 wind bands (ModConfig.BAND_NAMES, lowest first),
 * an A and a B variant, named wind_band_<index>_a and wind_band_<index>_b in sounds.json.
 */
public class SoundRegistry {
    public static final SoundEvent LEAF_SOUND = register("leaves");
    // [band][0] is variant A, [band][1] variant B.
    private static final SoundEvent[][] BAND_SOUNDS = new SoundEvent[ModConfig.BAND_NAMES.length][];

    static {
        for (int band = 0; band < BAND_SOUNDS.length; band++) {
            BAND_SOUNDS[band] = new SoundEvent[] {register("wind_band_" + band + "_a"), register("wind_band_" + band + "_b")};
        }
    }

    private static SoundEvent register(String name) {
        Identifier id = Identifier.fromNamespaceAndPath("immersivewind", name);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }

    public static SoundEvent getBandSound(int bandIndex, boolean variantA) {
        return BAND_SOUNDS[bandIndex][variantA ? 0 : 1];
    }

    /** Loading the class registers the events; the common entrypoint calls this once. */
    public static void register() {
        WindMod.LOGGER.info("Registered {} sounds", 1 + BAND_SOUNDS.length * 2);
    }
}
