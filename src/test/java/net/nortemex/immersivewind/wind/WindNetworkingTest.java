/*
 * Checks the path of the wind between server and client: a synced payload carries the server's
 * wind to the client, the client takes at most one update a second and ignores a repeated target,
 * the wind is written to the world's data folder and read back on the next start, and the client
 * learns whether the server runs the mod. TestGame's third argument, the server's set of
 * receivers, decides whether the client finds the mod. Sleeps of 1100 ms get past the one-second
 * packet window.
 */
package net.nortemex.immersivewind.wind;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;
import net.nortemex.immersivewind.TestGame;

import org.junit.jupiter.api.Test;

class WindNetworkingTest {
    @Test
    void serverWindReachesTheClientThroughThePayloadCodec() throws InterruptedException {
        try (TestGame game = new TestGame(false)) {
            // Rain makes the server roll within about 21 ticks, so 30 ticks give it a new wind to
            // sync.
            game.weather(true, false);
            game.tick(30);
            // Sleeping past one second keeps an update sent on the next tick from being dropped.
            Thread.sleep(1100);
            game.tick(1);
            assertEquals(WindManager.rawWindDirection(), WindManager.getWindDirection(), 1e-4);
            assertEquals(WindManager.rawWindStrength(), WindManager.getWindStrength());
        }
    }

    @Test
    void clientDropsPacketsWithinASecondAndRepeatedTargets() throws InterruptedException {
        try (TestGame game = new TestGame(false)) {
            // The one player in the singleplayer overworld.
            ServerPlayer player = game.server.overworld().players().getFirst();
            Thread.sleep(1100);
            // The payload holds current angle, target angle, current strength and target strength
            // in that order, unlike receiveWindFromServer.
            ServerPlayNetworking.send(player, new WindNetworking.WindSyncPayload(100f, 120f, 10, 12));
            game.tick(1);
            assertEquals(100f, WindManager.getWindDirection(), 1e-3);

            // Sent within the same second as the last accepted packet.
            ServerPlayNetworking.send(player, new WindNetworking.WindSyncPayload(200f, 220f, 20, 22));
            game.tick(1);
            assertEquals(100f, WindManager.getWindDirection(), 1e-3, "a packet within a second is dropped");

            Thread.sleep(1100);
            // The same payload after the wait is taken: angle 200, strength 20.
            ServerPlayNetworking.send(player, new WindNetworking.WindSyncPayload(200f, 220f, 20, 22));
            game.tick(1);
            assertEquals(200f, WindManager.getWindDirection(), 1e-3);
            assertEquals(20, WindManager.getWindStrength());

            // The same target again leaves the running transition alone.
            WindManager.receiveWindFromServer(300f, 5, 220f, 22);
            game.tick(1);
            assertEquals(200f, WindManager.getWindDirection(), 1e-2);
        }
    }

    @Test
    void windIsSavedWithTheWorldAndLoadedOnTheNextStart() {
        float angle;
        int strength;
        try (TestGame game = new TestGame(false)) {
            game.weather(true, false);
            // Rain and 400 ticks give the server a rolled wind to save.
            game.tick(400);
            angle = WindManager.rawWindDirection();
            strength = WindManager.rawWindStrength();
        }
        // Closing the game writes wind_data.json into the world's data folder.
        assertTrue(Files.exists(TestGame.DIR.resolve("world/data/immersivewind/wind_data.json")));
        // Opened with true on the saved world, the raw wind must come back unchanged.
        try (TestGame game = new TestGame(true)) {
            assertEquals(angle, WindManager.rawWindDirection());
            assertEquals(strength, WindManager.rawWindStrength());
        }
    }

    @Test
    void clientDetectsWhetherTheServerHasTheMod() throws InterruptedException {
        try (TestGame game = new TestGame(false)) {
            // In singleplayer, detection is already settled once the game is open.
            assertTrue(WindNetworking.WindNetworkingClient.isDetectionResolved());
            assertTrue(WindNetworking.WindNetworkingClient.hasServerMod(), "singleplayer");
        }
        assertFalse(WindNetworking.WindNetworkingClient.isDetectionResolved(), "reset on disconnect");
        // With every registered global receiver on the server, the client finds the mod.
        try (TestGame game = new TestGame(false, false, ServerPlayNetworking.getGlobalReceivers())) {
            assertTrue(WindNetworking.WindNetworkingClient.hasServerMod(), "a server with the mod");
        }
        // Gets past the one-second window left by the previous game before the client has to roll
        // its own wind.
        Thread.sleep(1100);
        // An empty receiver set leaves detection settled with no server mod.
        try (TestGame game = new TestGame(false, false, Set.of())) {
            assertTrue(WindNetworking.WindNetworkingClient.isDetectionResolved());
            assertFalse(WindNetworking.WindNetworkingClient.hasServerMod(), "a server without the mod");
            // Without the mod on the server the client rolls its own wind when the weather changes.
            game.weather(true, false);
            // 260 ticks after the rain starts, the client's own roll has begun easing in.
            game.tick(260);
            assertTrue(WindManager.getWindDirection() != 0f);
            // Differing from the raw wind shows the client is not following the server's values.
            assertTrue(WindManager.getWindDirection() != WindManager.rawWindDirection());
        }
    }
}
