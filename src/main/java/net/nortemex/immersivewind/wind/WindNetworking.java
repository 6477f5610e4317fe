package net.nortemex.immersivewind.wind;

import java.util.concurrent.atomic.AtomicLong;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.nortemex.immersivewind.config.ModConfig;

import org.jetbrains.annotations.NotNull;

// network receivers for wind - handles client-server wind sync
public class WindNetworking {
    public static final Identifier WIND_SYNC = Identifier.fromNamespaceAndPath("immersivewind", "wind_sync");
    public static final Identifier IW_PRESENCE = Identifier.fromNamespaceAndPath("immersivewind", "iw_presence");
    
    // track last send time to avoid spamming clients
    private static final AtomicLong lastServerSendTime = new AtomicLong(0);

    public static void register() {
        WindMod.LOGGER.info("Registering Wind networking...");
        
        // tell minecraft what our packet looks like
        PayloadTypeRegistry.clientboundPlay().register(WindSyncPayload.ID, WindSyncPayload.CODEC);
        
        // register the presence payload so we can send/receive it
        PayloadTypeRegistry.serverboundPlay().register(ModPresencePayload.ID, ModPresencePayload.CODEC);
        
        WindMod.LOGGER.info("Networking registered successfully!");
    }

    // register server-side receiver for mod presence (so clients can discover a server that has the mod)
    public static void registerServerHandlers() {
        // the receiver does nothing; its existence is what clients detect via canSend
        ServerPlayNetworking.registerGlobalReceiver(ModPresencePayload.ID, (payload, context) -> {
        });
    }

    // server to client - sends current wind to everyone
    public static void sendWindUpdate(ServerLevel world) {
        long currentTime = System.currentTimeMillis();
        // The timestamp is shared by every level, so within one second only the first level passed
        // in gets an update and the others are skipped.
        if (currentTime - lastServerSendTime.get() < 1000) return; // send every second
        
        // get current and target wind data
        float curAngle = WindManager.rawWindDirection();
        float tgtAngle = WindManager.getTargetAngle();
        int curStr = WindManager.rawWindStrength();
        int tgtStr = WindManager.getTargetStrength();
        
        // build the packet
        WindSyncPayload payload = new WindSyncPayload(curAngle, tgtAngle, curStr, tgtStr);
        
        // send to all players in the world
        for (ServerPlayer player : PlayerLookup.level(world)) {
            ServerPlayNetworking.send(player, payload);
        }
        
        // The time is recorded only after a send, so calls that return early never push the
        // one-second window forward.
        lastServerSendTime.set(currentTime);
        
        // debug logging 
        if (ModConfig.getDebugMode()) {
            WindMod.LOGGER.debug("Sent wind update - Angle: {}° -> {}°, Str: {} -> {}", 
                curAngle, tgtAngle, curStr, tgtStr);
        }
    }

    // packet that holds wind data
    // includes both current and target values for smooth interpolation
    public record WindSyncPayload(float currentAngle, float targetAngle, int currentStr, int targetStr) implements CustomPacketPayload {
        public static final Type<WindSyncPayload> ID = new Type<>(WIND_SYNC);

        /**
         * encode and decode must keep the same field order: two floats, then two ints, 16 bytes in
         * all. Changing one side only makes the client read swapped or garbled values.
         */
        public static final StreamCodec<FriendlyByteBuf, WindSyncPayload> CODEC = new StreamCodec<>() {
            @Override
            public @NotNull WindSyncPayload decode(@NotNull FriendlyByteBuf buf) {
                // Java evaluates the arguments left to right, so the reads happen in constructor
                // order: currentAngle, targetAngle, currentStr, targetStr.
                return new WindSyncPayload(buf.readFloat(), buf.readFloat(), buf.readInt(), buf.readInt());
            }

            @Override
            public void encode(@NotNull FriendlyByteBuf buf, @NotNull WindSyncPayload v) {
                buf.writeFloat(v.currentAngle);
                buf.writeFloat(v.targetAngle);
                buf.writeInt(v.currentStr);
                buf.writeInt(v.targetStr);
            }
        };

        @Override public @NotNull Type<WindSyncPayload> type() { return ID; }
    }
    
    // empty payload - used only to detect whether the server has the mod
    public record ModPresencePayload() implements CustomPacketPayload {
        public static final Type<ModPresencePayload> ID = new Type<>(IW_PRESENCE);
        
        /**
         * Writes no bytes and always decodes to this one instance.
         */
        public static final StreamCodec<FriendlyByteBuf, ModPresencePayload> CODEC = StreamCodec.unit(new ModPresencePayload());
        
        @Override
        public @NotNull Type<ModPresencePayload> type() { return ID; }
    }

    // client-side networking stuff
    // this is only loaded on the client side
    @Environment(EnvType.CLIENT)
    public static class WindNetworkingClient {
        private static final AtomicLong lastUpdateTime = new AtomicLong(0);
        private static volatile boolean serverHasMod = false;

        // tracks if mod detection is complete
        // prevents us from showing ui before we know if server has mod
        private static volatile boolean detectionResolved = false;

        private static final long UPDATE_INTERVAL_MS = 1000;

        // getter for ui and other places
        public static boolean hasServerMod() {
            return serverHasMod;
        }

        // returns true once we've determined server mod status
        // prevents showing ui/weather packets before detection is done
        public static boolean isDetectionResolved() {
            return detectionResolved;
        }

        // reset connection state - call this when disconnecting
        // prevents stale state from carrying over to next join
        public static void resetConnectionState() {
            serverHasMod = false;
            detectionResolved = false;
            // Zero lets the first packet after a rejoin pass the interval check, since now - 0 is
            // far above 1000.
            lastUpdateTime.set(0);
            WindMod.LOGGER.debug("Client connection state reset");
        }

        // called when mod detects if server has immersive winds
        // determines if we should send packets to the server
        public static void detectServerMod(Minecraft client) {
            boolean hasMod;
            String context;

            // check if we're in singleplayer
            // always enable server mod features for wind thins in singleplayer
            if (client.isLocalServer()) {
                hasMod = true;
                context = "Singleplayer";
            } else {
                // in multiplayer we check if server supports our presence payload
                // canSend returns true if the server can receive our payload
                hasMod = ClientPlayNetworking.canSend(ModPresencePayload.ID);
                context = "Multiplayer Server";
            }

            serverHasMod = hasMod;
            // Set after serverHasMod. Both fields are volatile, so a reader that sees
            // detectionResolved true also sees the hasMod value written above.
            detectionResolved = true;
            WindMod.LOGGER.info("Immersive Winds mod status detected ({}): {}",
                    context, hasMod ? "INSTALLED" : "NOT INSTALLED");
        }
        
        // only handles wind sync packets - the client never sends anything
        public static void init() {
            WindMod.LOGGER.info("Initializing client-side wind networking...");

            // register handler for incoming wind sync packets
            // rate limited so we don't update too often
            ClientPlayNetworking.registerGlobalReceiver(WindSyncPayload.ID, (payload, ctx) -> {
                // A packet arriving less than 1000 ms after the last accepted one is discarded,
                // not deferred. Its values are never applied.
                if (!tryBeginUpdate()) return;

                // The receiver runs off the client thread, so the wind update is handed to the
                // client thread.
                ctx.client().execute(() -> handleWindSync(
                        payload.currentAngle(),
                        payload.targetAngle(),
                        payload.currentStr(),
                        payload.targetStr()
                ));
            });

            WindMod.LOGGER.info("Client-side wind networking initialized!");
        }

        // rate limiting for incoming updates
        // only allows one update every second
        private static boolean tryBeginUpdate() {
            long now = System.currentTimeMillis();
            long last = lastUpdateTime.get();
            if (now - last < UPDATE_INTERVAL_MS) return false;
            // If two threads race, only one compareAndSet succeeds. The loser returns false and
            // its packet is dropped.
            return lastUpdateTime.compareAndSet(last, now);
        }

        // applies server wind data to client
        // this is the authoritative wind data for multiplayer
        private static void handleWindSync(float curAngle, float tgtAngle, int curStr, int tgtStr) {
            if (ModConfig.getDebugMode()) {
                // Shows the client's current direction before the server values are applied.
                WindMod.LOGGER.info("Received wind update - Angle: {}° -> {}° ({}), Str: {} -> {}",
                    curAngle, tgtAngle, WindManager.getWindDirection(), curStr, tgtStr);
            }

            // forward to WindManager so it's also set there if needed
            WindManager.receiveWindFromServer(curAngle, curStr, tgtAngle, tgtStr);
        }
    }
}
