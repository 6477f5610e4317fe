/*
 * Keeps the client's wind in step with the server's. On the server, sendWindUpdate packs the four
 * WindManager levels into a WIND_SYNC packet for every player in a level, at most once a second,
 * and a ping receiver answers each IW_PING with an empty IW_PONG. The client half sends one ping,
 * marks the mod present when a pong arrives or absent once checkPingTimeout sees five seconds pass
 * without one, and hands each accepted WIND_SYNC to WindManager on the client thread.
 * resetConnectionState returns all of that client state to its starting values.
 */
package net.nortemex.immersivewind.network;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.nortemex.immersivewind.config.ModConfig;
import net.nortemex.immersivewind.wind.WindManager;
import net.nortemex.immersivewind.wind.WindMod;

public class WindNetworking {

    /**
     * Client and server register and send under these same ids, so changing an id on one side
     * alone breaks the pairing.
     */
    public static final ResourceLocation WIND_SYNC = new ResourceLocation("immersivewind", "wind_sync");
    public static final ResourceLocation IW_PING = new ResourceLocation("immersivewind", "iw_ping");
    public static final ResourceLocation IW_PONG = new ResourceLocation("immersivewind", "iw_pong");

    // Track the last time the server SENT a packet to avoid spamming
    private static final AtomicLong lastServerSendTime = new AtomicLong(0);

    // --- SERVER SIDE ---

    public static void registerServerHandlers() {
        // Replies to every ping with an empty pong; the pong has no body, and only its arrival
        // matters to the client.
        ServerPlayNetworking.registerGlobalReceiver(IW_PING, (server, player, handler, buf, responseSender) -> {
            if (ModConfig.getDebugMode()) WindMod.LOGGER.info("Received mod ping from client, sending pong");
            ServerPlayNetworking.send(player, IW_PONG, PacketByteBufs.create());
        });
    }

    /**
     * Extra calls are cheap because of the one-second gate below. Example: after a send at t=5000
     * ms, a call at t=5600 does nothing and a call at t=6000 sends.
     */
    public static void sendWindUpdate(ServerLevel world) {
        long currentTime = System.currentTimeMillis();

        // Send max once per second (1000ms)
        if (currentTime - lastServerSendTime.get() >= 1000) {
            // Get the current and target values
            int curDir = WindManager.currentWindDirection;
            int tgtDir = WindManager.targetWindDirection;
            int curStr = WindManager.currentWindStrength;
            int tgtStr = WindManager.targetWindStrength;

            FriendlyByteBuf buf = PacketByteBufs.create();
            // The write order here (current direction, target direction, current strength, target
            // strength) is the read order in the WIND_SYNC receiver, so changing one without the
            // other swaps the values.
            buf.writeInt(curDir);
            buf.writeInt(tgtDir);
            buf.writeInt(curStr);
            buf.writeInt(tgtStr);

            // Send to all players in the world
            for (ServerPlayer player : PlayerLookup.world(world)) {
                ServerPlayNetworking.send(player, WIND_SYNC, buf);
            }

            // The timestamp is stored only after a send, so skipped calls do not push the next
            // send further back.
            lastServerSendTime.set(currentTime);
            // Log the internal levels for debugging
            WindMod.LOGGER.debug("Sent wind update - Dir: {} -> {}, Str: {} -> {}", curDir, tgtDir, curStr, tgtStr);
        }
    }

    // --- CLIENT SIDE ---

    @Environment(EnvType.CLIENT)
    public static class WindNetworkingClient {

        // Client-side tracking
        private static volatile long lastUpdateTime = 0;
        private static final AtomicBoolean isUpdating = new AtomicBoolean(false);
        private static volatile boolean serverHasMod = false;
        private static volatile boolean pingSent = false;
        private static volatile long pingSentTime = 0;
        private static final long PING_TIMEOUT = 5000; // 5 seconds
        private static final long UPDATE_INTERVAL_MS = 1000;

        /**
         * Every status change goes through here and is logged at info level, including a repeat of
         * the same value.
         */
        public static void setServerHasMod(boolean hasMod, String context) {
            serverHasMod = hasMod;
            WindMod.LOGGER.info("Immersive Winds mod status detected ({}): {}", context, hasMod ? "INSTALLED" : "NOT INSTALLED");
        }

        // Reset connection state
        public static void resetConnectionState() {
            // Clearing everything lets a new ping go out. Because lastUpdateTime is back at 0, the
            // first WIND_SYNC afterwards passes the interval check.
            serverHasMod = false;
            pingSent = false;
            pingSentTime = 0;
            lastUpdateTime = 0;
            isUpdating.set(false);
            WindMod.LOGGER.debug("Client connection state reset");
        }

        // Send ping to server when connecting
        public static void sendPingToServer(Minecraft client) {
            // In singleplayer, we don't need to ping
            if (client.m_91090_()) {
                // When m_91090_() returns true, no ping is sent and the mod counts as present at
                // once.
                setServerHasMod(true, "Singleplayer");
                return;
            }

            // pingSent limits this to one ping until a timeout or reset clears it.
            if (client.m_91403_() != null && !client.m_91090_() && !pingSent) {
                ClientPlayNetworking.send(IW_PING, PacketByteBufs.create());
                pingSent = true;
                pingSentTime = System.currentTimeMillis();
            }
        }

        // Check if ping timed out and disable sending
        public static void checkPingTimeout(Minecraft client) {
            // Fires only while a ping is outstanding with no pong yet. Example: after a ping at
            // t=10000 ms, the first check after t=15000 marks the mod absent.
            if (client.m_91403_() != null && !client.m_91090_() &&
                    pingSent && !serverHasMod &&
                    System.currentTimeMillis() - pingSentTime > PING_TIMEOUT) {

                setServerHasMod(false, "Multiplayer Server");
                // Clearing pingSent also lets sendPingToServer send a fresh ping if it is called
                // again. A pong that arrives later still sets the mod present.
                pingSent = false; // Prevent multiple disable messages
            }
        }

        public static void init() {
            WindMod.LOGGER.info("Initializing client-side wind networking...");

            // Listen for pong from server
            ClientPlayNetworking.registerGlobalReceiver(IW_PONG, (client, handler, buf, responseSender) -> {
                // ONLY set serverHasMod to true from a pong - never to false
                setServerHasMod(true, "Multiplayer Server");
            });

            // The ints are read here, on the receiving thread, so the task queued below captures
            // plain values rather than the buffer.
            ClientPlayNetworking.registerGlobalReceiver(WIND_SYNC, (client, handler, buf, sender) -> {
                // Read the internal levels in the order they were written: current, then target
                final int curDir = buf.readInt();
                final int tgtDir = buf.readInt();
                final int curStr = buf.readInt();
                final int tgtStr = buf.readInt();

                // Check debounce
                if (!tryBeginUpdate()) return;

                // The update runs on the client thread. The finally block releases isUpdating even
                // if the handler throws; otherwise tryBeginUpdate would reject every later packet.
                client.execute(() -> {
                    try {
                        handleWindSync(curDir, tgtDir, curStr, tgtStr);
                    } finally {
                        isUpdating.set(false);
                    }
                });
            });

            WindMod.LOGGER.info("Client-side wind networking initialized!");
        }

        /**
         * Accepts a packet only if none is in flight and at least UPDATE_INTERVAL_MS has passed
         * since the last accepted one; rejected packets are dropped, not queued. Example: after
         * one is accepted at t=2000, a packet at t=2400 is rejected and one at t=3000 is accepted
         * if the earlier task finished. compareAndSet lets only one of two racing threads win.
         */
        private static boolean tryBeginUpdate() {
            if (isUpdating.get()) return false;
            long now = System.currentTimeMillis();
            if (now - lastUpdateTime < UPDATE_INTERVAL_MS) return false;
            if (!isUpdating.compareAndSet(false, true)) return false;
            lastUpdateTime = now;
            return true;
        }

        /**
         * The argument order changes here: receiveWindFromServer takes current direction and
         * current strength first, then target direction and target strength.
         */
        private static void handleWindSync(int curDir, int tgtDir, int curStr, int tgtStr) {
            // Debug log the received internal levels
            if (net.nortemex.immersivewind.config.ModConfig.getDebugMode()) {
                WindMod.LOGGER.info("Received wind update - Dir: {} -> {}, Str: {} -> {}", curDir, tgtDir, curStr, tgtStr);
            }

            // Update the WindManager directly with the internal levels received
            net.nortemex.immersivewind.wind.WindManager.receiveWindFromServer(curDir, curStr, tgtDir, tgtStr);
        }
    }
}
