/*
 * Drives the wind simulation tick by tick and checks when a new target wind is rolled, which
 * strengths the weather yields, how the current wind eases toward the target, and how the client
 * follows server updates and config locks. tickUntilRoll sees a roll as any change of the target
 * angle or strength, and shortest gives the signed turn the easing takes round the circle.
 * WindManager and ModConfig keep static state between games, so lock flags are switched off in a
 * finally block and some tests first sleep past the client's one-second packet window.
 */
package net.nortemex.immersivewind.wind;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import net.minecraft.world.level.Level;
import net.nortemex.immersivewind.TestGame;
import net.nortemex.immersivewind.config.ModConfig;

import org.junit.jupiter.api.Test;

class WindManagerTest {
    /** Ticks until the server rolls a new target and returns how many ticks that took. */
    private static int tickUntilRoll(TestGame game, int limit) {
        // The target before ticking; a roll is seen only when the target angle or strength differs
        // from it.
        float angle = WindManager.getTargetAngle();
        int strength = WindManager.getTargetStrength();
        // Returns 1 when the very next tick rolls, so a roll exactly limit ticks away is still
        // found.
        for (int i = 1; i <= limit; i++) {
            game.tick(1);
            if (WindManager.getTargetAngle() != angle || WindManager.getTargetStrength() != strength) return i;
        }
        throw new AssertionError("No new wind within " + limit + " ticks");
    }

    private static float shortest(float from, float to) {
        // Folds the difference into -180..180; from 350 to 10 the raw -340 becomes +20, the short
        // way through 0.
        float diff = to - from;
        if (diff > 180) diff -= 360;
        if (diff < -180) diff += 360;
        return diff;
    }

    @Test
    void weatherChangeRollsAtOnceAndStrengthFollowsTheWeather() {
        try (TestGame game = new TestGame(false)) {
            game.tick(5);
            // Rain with thunder.
            game.weather(true, true);
            // Rain passes 0.2 after about 21 ticks: that change rolls at once, long before the 300-tick cooldown.
            assertTrue(tickUntilRoll(game, 40) < 40);
            // Seven in ten of 80 rolls is about 56 strong ones; the test asks for only 40, leaving
            // room for chance.
            int strong = 0;
            // Each roll waits at most one 300-tick cooldown, and every strength must stay within
            // 1..30.
            for (int roll = 0; roll < 80; roll++) {
                tickUntilRoll(game, 300);
                int strength = WindManager.getTargetStrength();
                assertTrue(strength >= 1 && strength <= 30, "strength " + strength);
                // Only rolls made while it still thunders count toward the strong tally.
                if (game.server.overworld().isThundering() && strength >= 15) strong++;
            }
            // Thunder gives 15-30 seven times in ten.
            assertTrue(strong >= 40, "strong rolls in thunder: " + strong);

            game.weather(false, false);
            // Gives the clearing weather time to pass before any clear-weather rolls are counted.
            game.tick(120);
            int calm = 0;
            for (int roll = 0; roll < 60; roll++) {
                tickUntilRoll(game, 300);
                if (WindManager.getTargetStrength() <= 12) calm++;
            }
            // 45 of 60 asks three rolls in four to be 12 or less.
            assertTrue(calm >= 45, "calm rolls in clear weather: " + calm);
        }
    }

    @Test
    void targetHoldsThroughTheCooldownAndTheWindEasesTowardIt() {
        try (TestGame game = new TestGame(false)) {
            // Waits for a roll so the next one is measured from a known start.
            tickUntilRoll(game, 300);
            float start = WindManager.getTargetAngle();
            int startStrength = WindManager.getTargetStrength();
            // The previous transition has settled by the next roll, 300 ticks on.
            assertEquals(299, tickUntilRoll(game, 300) - 1, "no new wind before the cooldown");
            // The wind at the moment of the roll equals the previous target, so the 240-tick
            // easing finished inside the 300-tick cooldown.
            assertEquals(start, WindManager.rawWindDirection(), 1e-4, "the roll starts from the current wind");

            float target = WindManager.getTargetAngle();
            int targetStrength = WindManager.getTargetStrength();
            game.tick(120);
            // Start plus half the short turn, brought back into 0..360; from 350 toward 10 that is
            // 350 + 10 + 360 = 720, which is 0.
            float half = (start + shortest(start, target) * 0.5f + 360f) % 360f;
            assertEquals(half, WindManager.rawWindDirection(), 1e-3, "half way at half time");
            // Strength eases linearly and is rounded; 4 toward 11 is 7.5 at half time, rounded to
            // 8.
            assertEquals(Math.round(startStrength + (targetStrength - startStrength) * 0.5f), WindManager.rawWindStrength());
            game.tick(120);
            // After 240 ticks in all the wind sits exactly on the target.
            assertEquals(target, WindManager.rawWindDirection(), 1e-4);
            assertEquals(targetStrength, WindManager.rawWindStrength());
        }
    }

    @Test
    void clientWithoutTheServerModRollsAfterTheCooldownInANewerWorld() {
        // The first world is left at a later game time than the second one starts at.
        try (TestGame game = new TestGame(false, false, Set.of())) {
            // Runs the first world to a game time past 610, so the second world starts earlier
            // than this one ended.
            game.tick(610);
        }
        try (TestGame game = new TestGame(false, false, Set.of())) {
            // The roll at tick 300 is half way eased in 120 ticks later.
            game.tick(420);
            // A direction other than 0 at tick 420 shows that the client's own roll at tick 300
            // went ahead despite the earlier game time.
            assertNotEquals(0f, WindManager.getWindDirection());
        }
    }

    @Test
    void clientTakesTheShorterWayRound() throws InterruptedException {
        // Waits out the one-second window in which the client drops wind updates, which an earlier
        // test may have opened.
        Thread.sleep(1100);
        try (TestGame game = new TestGame(false)) {
            game.tick(1);
            // The arguments are current angle, current strength, target angle and target strength.
            WindManager.receiveWindFromServer(350f, 5, 10f, 5);
            game.tick(120);
            float angle = WindManager.getWindDirection();
            // The long way from 350 to 10 would pass 180 at half time; half the short 20-degree
            // turn lands on 0, read as just under 1 or just over 359.
            assertTrue(angle < 1f || angle > 359f, "half way from 350 to 10 is 0, was " + angle);
        }
    }

    @Test
    void locksOverrideTheClientWind() throws InterruptedException {
        Thread.sleep(1100);
        try (TestGame game = new TestGame(false)) {
            game.tick(1);
            ModConfig.setLockWindDirection(true);
            // -90 is reported as 270, and the locked 45 is held to 30 in the overworld.
            ModConfig.setLockedWindAngle(-90f);
            ModConfig.setLockWindStrength(true);
            ModConfig.setLockedWindStrength(45);
            try {
                assertEquals(270f, WindManager.getWindDirection());
                assertEquals(30, WindManager.getWindStrength());
                // At 270 degrees the direction vector points along -x.
                assertEquals(-1f, WindManager.getWindDirectionVector().x, 1e-6);
                // Outside the overworld the strength is capped whatever the lock says.
                assertEquals(6, WindManager.getWindStrengthFor(game.server.getLevel(Level.NETHER)));
                // A server update while locked leaves the reported direction on the lock.
                WindManager.receiveWindFromServer(100f, 20, 120f, 25);
                game.tick(1);
                assertEquals(270f, WindManager.getWindDirection());
            } finally {
                // Runs in finally so the static lock flags never reach later tests.
                ModConfig.setLockWindDirection(false);
                ModConfig.setLockWindStrength(false);
            }
            assertNotEquals(270f, WindManager.getWindDirection());
            // Once unlocked, the client reports the angle just received, 100, eased for a single
            // tick only.
            assertEquals(100f, WindManager.getWindDirection(), 1e-3);
        }
    }
}
