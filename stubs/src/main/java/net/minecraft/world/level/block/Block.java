// Stand-in for Minecraft's block: its properties, its canonical states, collision, fluid, light and tags.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {
    protected final Properties properties;
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
    private final Set<TagKey<Block>> tags = new HashSet<>();
    private BlockState defaultState;

    public Block(Properties properties) {
        this.properties = properties;
        List<Property<?>> definition = new ArrayList<>();
        createBlockStateDefinition(definition);
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> p : definition) values.put(p, p.getPossibleValues().getFirst());
        defaultState = state(values);
    }

    /** Subclasses add their properties; the first value of each makes the first default state. */
    protected void createBlockStateDefinition(List<Property<?>> definition) {
    }

    protected final void registerDefaultState(BlockState state) {
        defaultState = state;
    }

    private BlockState state(Map<Property<?>, Comparable<?>> values) {
        return states.computeIfAbsent(values, v -> new BlockState(this, v));
    }

    public BlockState stateWith(Map<Property<?>, Comparable<?>> values, Property<?> property, Comparable<?> value) {
        if (!property.getPossibleValues().contains(value)) throw new IllegalArgumentException(value + " is not a value of " + property);
        Map<Property<?>, Comparable<?>> copy = new LinkedHashMap<>(values);
        copy.put(property, value);
        return state(copy);
    }

    public final BlockState defaultBlockState() { return defaultState; }
    public boolean isAir() { return properties.air; }
    public boolean isRedstoneConductor() { return properties.conductor; }
    public boolean isTagged(TagKey<Block> tag) { return tags.contains(tag); }
    public Block tag(TagKey<Block> tag) { tags.add(tag); return this; }

    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos) {
        // Every colliding block gets a full cube here unless a subclass overrides this; in the
        // game each block has its own shape.
        return properties.collision ? Shapes.block() : Shapes.empty();
    }

    public FluidState getFluidState(BlockState state) {
        return Fluids.EMPTY.defaultFluidState();
    }

    public int getLightEmission(BlockState state) {
        return properties.light.applyAsInt(state);
    }

    /** Plants stand a little off the block's centre, by a hash of the position, as in the game. */
    public Vec3 getOffset(BlockPos pos) {
        if (!properties.offset) return Vec3.ZERO;
        long seed = (long) (pos.getX() * 3129871) ^ (long) pos.getZ() * 116129781L;
        seed = seed * seed * 42317861L + seed * 11L;
        // The Y offset is always 0 here; in the game, plants whose offset covers height, such as
        // short grass and ferns, also sink by a hash of the position.
        return new Vec3(((seed >> 16 & 15L) / 15.0f - 0.5) * 0.5, 0, ((seed >> 24 & 15L) / 15.0f - 0.5) * 0.5);
    }

    @Override
    public String toString() {
        var id = BuiltInRegistries.BLOCK.getKey(this);
        return id == null ? super.toString() : id.toString();
    }

    /** How a block behaves: solid (collides, conducts), plant-like (no collision, offset), light it gives. */
    public static final class Properties {
        boolean collision = true;
        boolean conductor = true;
        boolean air;
        boolean offset;
        ToIntFunction<BlockState> light = state -> 0;

        public static Properties of() { return new Properties(); }
        public Properties noCollision() { collision = false; conductor = false; return this; }
        public Properties noOcclusion() { conductor = false; return this; }
        public Properties air() { air = true; return noCollision(); }
        public Properties offset() { offset = true; return this; }
        public Properties lightLevel(ToIntFunction<BlockState> light) { this.light = light; return this; }
    }
}
