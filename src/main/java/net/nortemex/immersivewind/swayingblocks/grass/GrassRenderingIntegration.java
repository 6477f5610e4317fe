/*
 * Wires the grass, fire, campfire and lantern renderers into client lifecycle events and keeps
 * them in step with the loaded world. Chunk loads feed the fire, campfire and lantern renderers,
 * and chunk unloads reach all four. Each client tick's end checks for a new dimension and resets
 * everything, rescans loaded chunks when custom grass rendering switches on, then ticks the
 * renderers. Three static fields hold state across ticks and disconnects, and onBlockChanged
 * forwards client-side block edits to all four renderers.
 */
package net.nortemex.immersivewind.swayingblocks.grass;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.nortemex.immersivewind.swayingblocks.campfire.CampfireRenderer;
import net.nortemex.immersivewind.swayingblocks.fire.FireRenderer;
import net.nortemex.immersivewind.swayingblocks.lanterns.LanternRenderer;
import net.nortemex.immersivewind.wind.WindMod;

/**
 * Registers the client-side grass, fire, campfire and lantern renderers and their event hooks.
 */
public class GrassRenderingIntegration {

    /**
     * Makes register run its hooks once; later calls return at once, so no event listener is added
     * twice.
     */
    private static boolean initialized = false;
    /**
     * Whether rendering was enabled on the previous tick; only a false-to-true change triggers the
     * rescan, so resetting it to false forces one on the next enabled tick.
     */
    private static boolean wasRenderEnabled = false;
    /**
     * Null means no level has been seen yet, so the first tick with a level fails the equals check
     * and cleans up as if the dimension had changed.
     */
    private static ResourceKey<Level> lastDimension = null;

    public static void register() {
        if (initialized) return;
        initialized = true;
        WindMod.LOGGER.info("Registering GrassRenderingIntegration...");
        
        GrassRenderer renderer = GrassRenderer.getInstance();
        renderer.register();

        FireRenderer fire = FireRenderer.getInstance();
        fire.register();

        CampfireRenderer campfire = CampfireRenderer.getInstance();
        campfire.register();

        LanternRenderer lantern = LanternRenderer.getInstance();
        lantern.register();

        ClientLifecycleEvents.CLIENT_STARTED.register(client -> GlComputeSupport.init());

        // The grass renderer is not called on chunk load; only the other three react here.
        ClientChunkEvents.CHUNK_LOAD.register(
            (ignoredLevel, chunk) -> {
                fire.onChunkLoad(chunk);
                campfire.onChunkLoad(chunk);
                lantern.onChunkLoad(chunk);
            }
        );

        // Passes the chunk column and its section Y range so each renderer can drop what it holds
        // for every section of that column.
        ClientChunkEvents.CHUNK_UNLOAD.register(
            (ignoredLevel, chunk) -> {
                renderer.onChunkUnload(
                    chunk.getPos(),
                    chunk.getMinSectionY(),
                    chunk.getMaxSectionY()
                );
                fire.onChunkUnload(
                    chunk.getPos(),
                    chunk.getMinSectionY(),
                    chunk.getMaxSectionY()
                );
                campfire.onChunkUnload(
                    chunk.getPos(),
                    chunk.getMinSectionY(),
                    chunk.getMaxSectionY()
                );
                lantern.onChunkUnload(
                    chunk.getPos(),
                    chunk.getMinSectionY(),
                    chunk.getMaxSectionY()
                );
            }
        );

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (client.level == null) {
                lastDimension = null;
                return;
            }

            ResourceKey<Level> currentDim = client.level.dimension();
            // Example: moving from the overworld to the nether cleans up all four renderers and
            // resets wasRenderEnabled, so if rendering is enabled the rescan below runs in this
            // same tick.
            if (!currentDim.equals(lastDimension)) {
                renderer.cleanup();
                fire.cleanup();
                campfire.cleanup();
                lantern.cleanup();
                lastDimension = currentDim;
                wasRenderEnabled = false;
            }

            boolean isRenderEnabled = GrassRenderer.shouldRenderCustomGrass();

            // Rescans fire, campfire and lantern blocks in chunks that are already loaded, since
            // their load events were only seen before the cleanup or while rendering was off.
            if (isRenderEnabled && !wasRenderEnabled) {
                fire.rescanAllLoadedChunks(client.level);
                campfire.rescanAllLoadedChunks(client.level);
                lantern.rescanAllLoadedChunks(client.level);
            }

            wasRenderEnabled = isRenderEnabled;

            if (isRenderEnabled) {
                renderer.tick(client.level);
                fire.tick(client.level);
                campfire.tick(client.level);
                lantern.tick(client.level);
            }
        });

        ClientPlayConnectionEvents.DISCONNECT.register((ignoredHandler, ignoredClient) -> {
            WindMod.LOGGER.info("Cleaning up instanced grass renderer on disconnect");
            // Clearing both fields makes the next level's first tick count as a new dimension and
            // rescan.
            wasRenderEnabled = false;
            lastDimension = null;
            // Cleanup is deferred to the client thread
            Minecraft.getInstance().execute(() -> {
                renderer.cleanup();
                fire.cleanup();
                campfire.cleanup();
                lantern.cleanup();
            });
        });
        
        WindMod.LOGGER.info("GrassRenderingIntegration registered successfully");
    }

    /**
     * Every block change of the client level (mixin/BlockChangedMixin), placed or broken, with the
     * state before and the state now in the world.
     */
    public static void onBlockChanged(Level world, BlockPos pos, BlockState state, BlockState newState) {
        // Only client-side changes are forwarded to the renderers.
        if (world.isClientSide()) {
            // Grass and fire also receive the world; campfire and lantern get only the position
            // and both states.
            GrassRenderer.getInstance().onBlockUpdate(world, pos, state, newState);
            FireRenderer.getInstance().onBlockUpdate(world, pos, state, newState);
            CampfireRenderer.getInstance().onBlockUpdate(pos, state, newState);
            LanternRenderer.getInstance().onBlockUpdate(pos, state, newState);
        }
    }
}
