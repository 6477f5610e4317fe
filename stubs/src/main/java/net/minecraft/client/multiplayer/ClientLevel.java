// Stand-in for Minecraft's client level: copies of the server's chunks, and time, weather and block changes as the
// server sends them.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.HostSummary;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.shapes.Shapes;

public class ClientLevel extends Level implements BlockAndTintGetter {
    private final List<AbstractClientPlayer> players = new ArrayList<>();
    private final ClientChunkCache chunkSource = new ClientChunkCache(super.getChunkSource());

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    @Override public MinecraftServer getServer() { return null; }
    @Override public List<AbstractClientPlayer> players() { return players; }
    @Override public ClientChunkCache getChunkSource() { return chunkSource; }
    public Iterable<Entity> entitiesForRendering() { return List.copyOf(players); }

    /** The resolver's colour averaged over the biomes within the blend radius of the block. */
    @Override
    public int getBlockTint(BlockPos pos, ColorResolver resolver) {
        int radius = Minecraft.getInstance().options.biomeBlendRadius().get(), r = 0, g = 0, b = 0, n = 0;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                BlockPos p = pos.offset(dx, 0, dz);
                int c = resolver.getColor(getBiomeManager().getBiome(p).value(), p.getX(), p.getZ());
                r += c >> 16 & 255;
                g += c >> 8 & 255;
                b += c & 255;
                n++;
            }
        }
        return (r / n) << 16 | (g / n) << 8 | b / n;
    }

    /** The level renderer hears of each changed block, and the light engine relights the block's section. */
    @Override
    protected void onBlockChanged(BlockPos pos, BlockState oldState, BlockState newState) {
        Minecraft.getInstance().levelRenderer.blockChanged(this, pos, oldState, newState, 3);
        for (LightLayer layer : LightLayer.values()) chunkSource.onLightUpdate(layer, SectionPos.of(pos));
    }

    /** A chunk the server sent; its sections are to be built, and CHUNK_LOAD tells the mods. */
    public void addChunk(LevelChunk serverChunk) {
        LevelChunk chunk = serverChunk.copyFor(this);
        chunks.put(chunk.getPos().toLong(), chunk);
        blockLight = null;
        Minecraft.getInstance().levelRenderer.setChunkDirty(chunk);
        ClientChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(this, chunk);
    }

    public void unloadAll() {
        for (LevelChunk chunk : chunks.values()) ClientChunkEvents.CHUNK_UNLOAD.invoker().onChunkUnload(this, chunk);
        chunks.clear();
    }

    /** A block the server changed. */
    public void setServerVerifiedBlockState(BlockPos pos, BlockState state, int flags) {
        setBlock(pos, state, flags);
    }

    /** What the server's time and weather packets carry. */
    public void sync(Level server) {
        gameTime = server.getGameTime();
        rainLevel = server.getRainLevel(1.0f);
        thunderLevel = server.getThunderLevel(1.0f) / Math.max(rainLevel, 1e-6f);
    }

    public void addParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        Minecraft.getInstance().particleEngine.createParticle(options, x, y, z, xd, yd, zd);
    }

    /** No sound engine here: the host notes the sound. */
    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        HostSummary.soundStarted(sound.location());
    }

    /**
     * Each client tick, around the player: water resting on a full block drips now and then from its underside; lit
     * campfires give off their smoke (a signal fire's its own), fires large smoke.
     */
    public void animateTick(int centerX, int centerY, int centerZ) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int i = 0; i < 667; i++) {
            pos.set(centerX + random.nextInt(32) - 16, centerY + random.nextInt(32) - 16, centerZ + random.nextInt(32) - 16);
            BlockState state = getBlockState(pos);
            if (CampfireBlock.isLitCampfire(state)) {
                addParticle(state.getValue(CampfireBlock.SIGNAL_FIRE) ? ParticleTypes.CAMPFIRE_SIGNAL_SMOKE : ParticleTypes.CAMPFIRE_COSY_SMOKE,
                        pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 0, 0.07, 0);
            }
            if (state.getBlock() instanceof BaseFireBlock) {
                addParticle(ParticleTypes.LARGE_SMOKE, pos.getX() + random.nextDouble(), pos.getY() + 0.5 + random.nextDouble() * 0.5, pos.getZ() + random.nextDouble(), 0, 0, 0);
            }
            if (!getFluidState(pos).is(FluidTags.WATER) || random.nextInt(10) != 0) continue;
            BlockPos block = pos.below();
            if (getBlockState(block).getCollisionShape(this, block) != Shapes.block()
                    || !getBlockState(block.below()).getCollisionShape(this, block.below()).isEmpty()) continue;
            addParticle(ParticleTypes.DRIPPING_WATER, block.getX() + random.nextDouble(), block.getY() - 0.05, block.getZ() + random.nextDouble(), 0, 0, 0);
        }
    }
}
