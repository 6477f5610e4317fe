package net.nortemex.immersivewind.network;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.particle.Particle;

public class ParticleMapping {

    /**
     * Shared mutable map; HashMap gives no thread safety or ordering.
     */
    public static final Map<Class<?>, String> TYPE_TO_REGISTRY_MAP = new HashMap<>();

    /**
     * The registry id of each particle the engine created, written when it is created and read when it moves. Weak
     * keys: a particle the engine has dropped is forgotten once it is collected.
     */
    public static final Map<Particle, String> PARTICLE_TO_REGISTRY_MAP = new WeakHashMap<>();

}
