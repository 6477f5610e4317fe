package net.nortemex.immersivewind.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared mutable map that starts empty; lookups return null until an entry is put.
 */
public class ParticleMapping {
    // map for particle class to registry name
    public static final Map<Class<?>, String> TYPE_TO_REGISTRY_MAP = new HashMap<>();

}
