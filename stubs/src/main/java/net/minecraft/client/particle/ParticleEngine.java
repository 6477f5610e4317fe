// Stand-in for Minecraft's particle engine: makes particles through the providers of their types, ticks them in the
// groups of their render types, drops the removed ones, and extracts the live quads for each frame.
package net.minecraft.client.particle;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.client.particle.v1.ParticleGroupRegistry;
import net.minecraft.client.Camera;
import net.minecraft.client.main.HostSummary;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.ParticleGroupRenderState;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class ParticleEngine {
    private final ParticleResources resources;
    private final Map<ParticleRenderType, List<Particle>> groups = new LinkedHashMap<>();
    private final Queue<Particle> particlesToAdd = new ArrayDeque<>();
    private final Map<Particle, ParticleType<?>> types = new IdentityHashMap<>();
    /** The groups of the render types that mods registered through Fabric's ParticleGroupRegistry. */
    private final Map<ParticleRenderType, ParticleGroup<?>> particleGroups = new LinkedHashMap<>();
    private final Map<Particle, Vec3> origins = new WeakHashMap<>();
    private ClientLevel level;

    public ParticleEngine(ParticleResources resources) {
        this.resources = resources;
    }

    /** A new level starts without particles; those of the old one are dropped as they are, without remove(). */
    public void setLevel(@Nullable ClientLevel level) {
        this.level = level;
        particleGroups.clear();
        groups.clear();
        particlesToAdd.clear();
        types.clear();
    }

    /** Makes the particle with its type's provider and adds it; null when the type has none or it makes none. */
    public @Nullable Particle createParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        Particle particle = makeParticle(options, x, y, z, xd, yd, zd);
        if (particle != null) {
            add(particle);
            types.put(particle, options.getType());
            origins.put(particle, new Vec3(particle.x, particle.y, particle.z));
        }
        return particle;
    }

    @SuppressWarnings("unchecked")
    private <T extends ParticleOptions> @Nullable Particle makeParticle(T options, double x, double y, double z, double xd, double yd, double zd) {
        ParticleProvider<T> provider = (ParticleProvider<T>) resources.getProvider(options.getType());
        return provider == null ? null : provider.createParticle(options, level, x, y, z, xd, yd, zd, level.getRandom());
    }

    /** Joins the particles at the end of the next tick. */
    public void add(Particle particle) {
        particlesToAdd.add(particle);
    }

    public void tick() {
        particleGroups.values().forEach(ParticleGroup::tickParticles);
        types.keySet().removeIf(particle -> !particle.isAlive());
        for (List<Particle> group : groups.values()) {
            group.removeIf(particle -> {
                if (particle.isAlive()) particle.tick();
                if (particle.isAlive()) return false;
                noteDrift(particle);
                types.remove(particle);
                return true;
            });
        }
        for (Particle particle; (particle = particlesToAdd.poll()) != null; ) {
            if (particle.isAlive() && addToGroup(particle)) continue;
            if (particle.isAlive()) groups.computeIfAbsent(particle.getGroup(), g -> new ArrayList<>()).add(particle);
            else types.remove(particle);
        }
    }

    /** Joins the particle to the group of its render type when a mod registered one; false when none is registered. */
    private boolean addToGroup(Particle particle) {
        var factory = ParticleGroupRegistry.get(particle.getGroup());
        if (factory == null) return false;
        particleGroups.computeIfAbsent(particle.getGroup(), type -> factory.apply(this)).add(particle);
        return true;
    }

    /** Each particle group's render state for the frame. */
    public void extractGroups(List<ParticleGroupRenderState> states, Frustum frustum, Camera camera, float partialTick) {
        for (ParticleGroup<?> group : particleGroups.values()) states.add(group.extractRenderState(frustum, camera, partialTick));
    }

    /** The live particles of a type. */
    public List<Particle> particlesOf(ParticleType<?> type) {
        return types.entrySet().stream().filter(e -> e.getValue() == type && e.getKey().isAlive()).map(Map.Entry::getKey).toList();
    }

    public void extract(QuadParticleRenderState state, Camera camera, float partialTick) {
        for (List<Particle> group : groups.values()) {
            for (Particle particle : group) if (particle instanceof SingleQuadParticle quad) quad.extract(state, camera, partialTick);
        }
    }

    public String countParticles() {
        return String.valueOf(groups.values().stream().mapToInt(List::size).sum());
    }

    /** The live particles by the id of their type. */
    public Map<String, Integer> countByType() {
        Map<String, Integer> counts = new TreeMap<>();
        types.forEach((particle, type) -> {
            if (particle.isAlive()) counts.merge(BuiltInRegistries.PARTICLE_TYPE.getKey(type).toString(), 1, Integer::sum);
        });
        return counts;
    }

    /** The host notes how far the particle went sideways from where it was made to where it ended. */
    private void noteDrift(Particle particle) {
        Vec3 origin = origins.remove(particle);
        ParticleType<?> type = types.get(particle);
        if (origin != null && type != null) {
            HostSummary.particleDrift(BuiltInRegistries.PARTICLE_TYPE.getKey(type).toString(), particle.x - origin.x, particle.z - origin.z);
        }
    }
}
