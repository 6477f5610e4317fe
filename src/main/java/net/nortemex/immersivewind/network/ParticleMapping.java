package net.nortemex.immersivewind.network;

import java.util.HashMap;
import java.util.Map;

public class ParticleMapping {

    /**
     * Shared mutable map; HashMap gives no thread safety or ordering.
     */
    public static final Map<Class<?>, String> TYPE_TO_REGISTRY_MAP = new HashMap<>();

}
