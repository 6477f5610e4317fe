package net.nortemex.immersivewind.mixin;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3612;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.nortemex.immersivewind.config.ModConfig;
import net.nortemex.immersivewind.config.ParticleWhitelist;
import net.nortemex.immersivewind.network.ParticleMapping;
import net.nortemex.immersivewind.wind.WindMod;
import net.nortemex.immersivewind.wind.WindParticleManager;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Applies to every particle. Wind is added to the dx and dz arguments of move before it runs,
 * while dy is left as passed.
 */
@Mixin(class_703.class)
public abstract class WindParticleMixin {
    @Shadow
    protected double field_3874;

    @Shadow
    protected double field_3854;

    @Shadow
    protected double field_3871;

    @Shadow
    @Final
    protected class_638 field_3851;
    
    /**
     * This instance is the key used for lookups in the registry map.
     */
    @Unique
    class_703 particle = (class_703)(Object)this;
    
    /**
     * Shared by all particles; it limits the missing-mapping message to once per class name.
     */
    @Unique
    private static final Set<String> loggedParticles = new HashSet<>();

    /**
     * Checks that the block state's fluid is neither of the two excluded fluids
     * 
     * @param state the block state to check
     * @return true if the fluid is not one of the excluded ones
     */
    @Unique
    private static boolean isNonSolidBlock(class_2680 state) {
        return state.method_26227().method_15772() != class_3612.field_15910 && state.method_26227().method_15772() != class_3612.field_15908;
    }

    /**
     * Modifies particle movement based on wind effects
     * 
     * @param axisValue the movement delta for the axis being modified
     * @param axisIndex the axis being modified (0 = X, 2 = Z)
     * @return modified movement delta including wind effects
     */
    @Unique
    private double modifyAxis(double axisValue, int axisIndex) {
        // Get the registry ID - first try the map, then fallback to class name
        String registryId = ParticleMapping.PARTICLE_TO_REGISTRY_MAP.get(particle);
        // Particles without a recorded id are matched against the whitelist by class name instead,
        // so those entries must use class names.
        if (registryId == null) {
            // Fallback to class name if registry ID not found
            registryId = particle.getClass().getName();
            if (ModConfig.getParticleDebugMode() && !loggedParticles.contains(registryId)) {
                loggedParticles.add(registryId);
                WindMod.LOGGER.info("[WindParticleMixin] No registry mapping for particle: {}", registryId);
            }
        }
        
        // Check if particle is whitelisted
        boolean whitelisted = ParticleWhitelist.isWhitelisted(registryId);
        if (!whitelisted) return axisValue;

        // Wind is sampled at the block holding the particle. Positions whose fluid is either
        // excluded one keep the original delta.
        class_2338 pos = new class_2338((int) field_3874, (int) field_3854, (int) field_3871);
        class_2680 state = field_3851.method_8320(pos);
        
        // Skip positions holding one of the excluded fluids
        if (!isNonSolidBlock(state)) {
            return axisValue;
        }

        // Get wind effect from WindParticleManager for current position
        WindParticleManager windParticleManager = new WindParticleManager(field_3851);
        class_243 windEffect = windParticleManager.getWindEffect(pos);

        // axisIndex 0 takes the x component of the wind vector; any other index takes z.
        return axisValue + (axisIndex == 0 ? windEffect.field_1352 : windEffect.field_1350);

    }

    /**
     * ordinal counts double arguments of move: 0 is dx and 2 is dz, so dy at ordinal 1 is never
     * changed.
     */
    @ModifyVariable(method = "move(DDD)V", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private double modifyDx(double dx) {
        return modifyAxis(dx, 0);
    }

    @ModifyVariable(method = "move(DDD)V", at = @At("HEAD"), argsOnly = true, ordinal = 2)
    private double modifyDz(double dz) {
        return modifyAxis(dz, 2);
    }
}
