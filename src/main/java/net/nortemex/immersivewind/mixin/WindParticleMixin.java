package net.nortemex.immersivewind.mixin;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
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
@Mixin(Particle.class)
public abstract class WindParticleMixin {
    @Shadow
    protected double x;

    @Shadow
    protected double y;

    @Shadow
    protected double z;

    @Shadow
    protected double xd;

    @Shadow
    protected double yd;

    @Shadow
    protected double zd;

    @Shadow
    @Final
    protected ClientLevel level;
    
    /**
     * This instance is the key used for lookups in the registry map.
     */
    @Unique
    Particle particle = (Particle)(Object)this;
    
    /**
     * Mixin takes a mixin's field initialisers from the lines of its constructor that lie outside the constructor's
     * body. javac ends an implicit constructor on the line of the static field below, so without this one Mixin would
     * leave out the initialiser above and particle would stay null.
     */
    WindParticleMixin() {}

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
    private static boolean isFreeOfWaterAndLava(BlockState state) {
        return state.getFluidState().getType() != Fluids.WATER && state.getFluidState().getType() != Fluids.LAVA;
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
        BlockPos pos = BlockPos.containing(x, y, z);
        BlockState state = level.getBlockState(pos);
        
        // Skip positions holding one of the excluded fluids
        if (!isFreeOfWaterAndLava(state)) {
            return axisValue;
        }

        // Get wind effect from WindParticleManager for current position
        WindParticleManager windParticleManager = new WindParticleManager(level);
        Vec3 windEffect = windParticleManager.getWindEffect(pos, new Vec3(xd, yd, zd));

        // axisIndex 0 takes the x component of the wind vector; any other index takes z.
        return axisValue + (axisIndex == 0 ? windEffect.x : windEffect.z);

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
