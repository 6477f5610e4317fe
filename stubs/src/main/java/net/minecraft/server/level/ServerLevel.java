// Stand-in for Minecraft's server level: a flat world of (2 * RADIUS + 1)² chunks, game time, and weather, which moves
// a hundredth a tick toward its target.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientboundExplodePacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.storage.SavedDataStorage;
import net.minecraft.world.phys.Vec3;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final SavedDataStorage dataStorage;
    private final List<ServerPlayer> players = new ArrayList<>();
    private boolean raining;
    private boolean thundering;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path levelDir) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new SavedDataStorage(levelDir.resolve("data"));
        for (int x = -FlatLevelSource.RADIUS; x <= FlatLevelSource.RADIUS; x++) {
            for (int z = -FlatLevelSource.RADIUS; z <= FlatLevelSource.RADIUS; z++) {
                chunks.put(ChunkPos.asLong(x, z), FlatLevelSource.generate(this, new ChunkPos(x, z)));
            }
        }
        FlatLevelSource.decorate(this);
    }

    /** Each player's client hears of the change, as the game's block update packet tells it. */
    @Override
    protected void onBlockChanged(BlockPos pos, BlockState oldState, BlockState newState) {
        for (ServerPlayer player : players) player.connection.sendBlockUpdate(pos, newState);
    }

    /**
     * Sends count particles, spread by the distances and with velocities up to speed, to each player within 32 blocks;
     * returns to how many players they went.
     */
    public <T extends ParticleOptions> int sendParticles(T options, double x, double y, double z, int count, double xDist, double yDist,
                                                         double zDist, double speed) {
        int sent = 0;
        for (ServerPlayer player : players) {
            if (player.position().distanceTo(new Vec3(x, y, z)) >= 32) continue;
            player.connection.sendParticles(options, x, y, z, count, (float) xDist, (float) yDist, (float) zDist, (float) speed);
            sent++;
        }
        return sent;
    }

    /**
     * An explosion, or a wind charge's burst, of the radius at the spot; it breaks no blocks here. Each player within 64
     * blocks hears of it, with the small particles under radius 2, else the large ones.
     */
    public void explode(double x, double y, double z, float radius, ParticleOptions smallExplosionParticles,
                        ParticleOptions largeExplosionParticles) {
        Vec3 center = new Vec3(x, y, z);
        ParticleOptions particle = radius < 2.0f ? smallExplosionParticles : largeExplosionParticles;
        for (ServerPlayer player : players) {
            if (player.position().distanceTo(center) < 64) player.connection.sendExplosion(new ClientboundExplodePacket(center, radius, particle));
        }
    }

    @Override public MinecraftServer getServer() { return server; }
    @Override public List<ServerPlayer> players() { return players; }
    public SavedDataStorage getDataStorage() { return dataStorage; }

    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        this.raining = raining;
        this.thundering = thundering;
    }

    /** Sets the state as loaded from disk, levels included. */
    public void load(long gameTime, boolean raining, boolean thundering) {
        this.gameTime = gameTime;
        setWeatherParameters(0, 0, raining, thundering);
        rainLevel = raining ? 1 : 0;
        thunderLevel = thundering ? 1 : 0;
    }

    public boolean rainingTarget() { return raining; }
    public boolean thunderingTarget() { return thundering; }

    public void tick() {
        gameTime++;
        rainLevel = Math.clamp(rainLevel + (raining ? 0.01f : -0.01f), 0.0f, 1.0f);
        thunderLevel = Math.clamp(thunderLevel + (thundering ? 0.01f : -0.01f), 0.0f, 1.0f);
    }
}
