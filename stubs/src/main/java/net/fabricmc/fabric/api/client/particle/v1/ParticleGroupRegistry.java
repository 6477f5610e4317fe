// Stand-in for Fabric API's particle group registry: the group that holds and draws the particles of a mod's render
// type, made by the particle engine when the first such particle joins.
package net.fabricmc.fabric.api.client.particle.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleGroup;
import net.minecraft.client.particle.ParticleRenderType;

import org.jetbrains.annotations.Nullable;

public final class ParticleGroupRegistry {
    private static final Map<ParticleRenderType, Function<ParticleEngine, ParticleGroup<?>>> FACTORIES = new HashMap<>();

    public static void register(ParticleRenderType type, Function<ParticleEngine, ParticleGroup<?>> factory) {
        FACTORIES.put(type, factory);
    }

    public static @Nullable Function<ParticleEngine, ParticleGroup<?>> get(ParticleRenderType type) {
        return FACTORIES.get(type);
    }
}
