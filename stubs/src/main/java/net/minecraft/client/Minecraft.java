// Stand-in for Minecraft's client: one per process; joins a server, runs the tasks handed to it, ticks its level.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.HostSummary;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleResources;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.debug.DebugRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.AtlasManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.network.Connection;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class Minecraft {
    private static Minecraft instance;

    public final Font font = new Font();
    public Screen screen;
    public ClientLevel level;
    public LocalPlayer player;
    private ClientPacketListener connection;
    private MinecraftServer server;
    private boolean localServer;
    private ServerPlayer serverPlayer;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    public final DebugRenderer debugRenderer = new DebugRenderer();
    private final SoundManager soundManager = new SoundManager();
    public final Options options = new Options();
    public final GameRenderer gameRenderer = new GameRenderer(this);
    public final LevelRenderer levelRenderer;
    private final DeltaTracker deltaTracker = new DeltaTracker();
    private final AtlasManager atlasManager = new AtlasManager();
    private final BlockColors blockColors = new BlockColors();
    private final ModelManager modelManager = new ModelManager();
    private final ResourceManager resourceManager = new ResourceManager();
    private final RenderTarget mainRenderTarget = new RenderTarget("main");
    private final ParticleResources particleResources = new ParticleResources();
    public final ParticleEngine particleEngine = new ParticleEngine(particleResources);
    private final TextureManager textureManager = new TextureManager();

    /** The window and its GL context come first, on the client thread, as the game makes them. */
    private Minecraft() {
        instance = this;
        RenderSystem.initRenderer();
        levelRenderer = new LevelRenderer();
        textureManager.register(TextureAtlas.LOCATION_PARTICLES, new TextureAtlas(TextureAtlas.LOCATION_PARTICLES));
    }

    /** Starts the client once per process: the mods' entrypoints, then CLIENT_STARTED. */
    public static synchronized Minecraft start() {
        if (instance == null) {
            instance = new Minecraft();
            FabricLoaderImpl.INSTANCE.startClient();
            // The resources load once the mods have started: the models are baked with the mods' model plugins.
            instance.modelManager.reload();
            instance.particleResources.reload();
            ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(instance);
        }
        return instance;
    }

    public static Minecraft getInstance() { return instance; }
    public boolean isLocalServer() { return localServer; }
    public ClientPacketListener getConnection() { return connection; }
    /**
     * Always queued here and run at the next tick(), whereas Minecraft runs a task at once when
     * called on its own thread outside another task.
     */
    public void execute(Runnable task) { tasks.add(task); }
    /**
     * Only assigns here; Minecraft's setScreen also removes the old screen and initialises the new
     * one at the window's size.
     */
    public void setScreen(Screen screen) { this.screen = screen; }
    public SoundManager getSoundManager() { return soundManager; }
    /**
     * Always the local player here; Minecraft returns its own camera entity, which can differ, for
     * instance while spectating.
     */
    public Entity getCameraEntity() { return player; }
    public DeltaTracker getDeltaTracker() { return deltaTracker; }
    public AtlasManager getAtlasManager() { return atlasManager; }
    public BlockColors getBlockColors() { return blockColors; }
    public ModelManager getModelManager() { return modelManager; }
    public ResourceManager getResourceManager() { return resourceManager; }
    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }
    /**
     * Always false in this stub, unlike Minecraft, where it is true while a singleplayer game is
     * paused.
     */
    public boolean isPaused() { return false; }
    public TextureManager getTextureManager() { return textureManager; }

    /**
     * Joins the server's overworld at the given spot. local: the integrated server of singleplayer; serverChannels:
     * the payloads the server says it receives (a server without the mod lists none of the mod's).
     */
    public void joinServer(MinecraftServer server, boolean local, Set<Identifier> serverChannels, double x, double y, double z) {
        this.server = server;
        this.localServer = local;
        connection = new ClientPacketListener(serverChannels);
        ServerLevel serverLevel = server.overworld();
        level = new ClientLevel(Level.OVERWORLD);
        level.sync(serverLevel);
        particleEngine.setLevel(level);
        levelRenderer.setLevel(level);
        player = new LocalPlayer(level);
        player.setPos(x, y, z);
        level.players().add(player);
        for (var chunk : serverLevel.loadedChunks()) level.addChunk(chunk);
        serverPlayer = new ServerPlayer(serverLevel, new Connection(connection));
        serverPlayer.setPos(x, y, z);
        serverLevel.players().add(serverPlayer);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, new PacketSender() {}, this);
    }

    public void disconnect() {
        if (connection == null) return;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, this);
        soundManager.stop();
        ((ServerLevel) serverPlayer.level()).players().remove(serverPlayer);
        connection = null;
        HostSummary.liveParticles(particleEngine.countByType());
        particleEngine.setLevel(null);
        HostSummary.staticGeometry(levelRenderer.staticGeometry());
        levelRenderer.setLevel(null);
        level.unloadAll();
        level = null;
        player = null;
        server = null;
        localServer = false;
        tasks.clear();
    }

    /** One frame, as the game renders between ticks; partialTick is the fraction of the tick gone by. */
    public void renderFrame(float partialTick) {
        if (level == null) return;
        deltaTracker.advance(partialTick);
        gameRenderer.render(deltaTracker);
    }

    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        if (level != null) level.sync(server.overworld());
        soundManager.tick(false);
        if (level != null) {
            // The weather ticks around the camera where the last frame placed it.
            levelRenderer.tick(gameRenderer.getMainCamera());
            level.animateTick(player.getBlockX(), player.getBlockY(), player.getBlockZ());
            particleEngine.tick();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }
}
