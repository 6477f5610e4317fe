package net.nortemex.immersivewind.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleResources;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Reads the client's particle resources, so the config screen can show each particle's sprite. */
@Mixin(Minecraft.class)
public interface MinecraftParticleResourcesAccessor {
    @Accessor("particleResources")
    ParticleResources getParticleResources();
}
