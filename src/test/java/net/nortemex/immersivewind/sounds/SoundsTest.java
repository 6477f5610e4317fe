/*
 * Drives a test game with the wind strength locked through ModConfig and checks which sounds the
 * client's sound manager is playing, matched by the path of their identifier. The playing helper
 * does that filtering, and leafVolume narrows it to the single leaf sound. The tests tick the game
 * and read volumes to trace the leaf sound through its 60-tick search, its fade in and out, the
 * loss of its leaf block and wind being switched off. They also check how each wind band's volume
 * combines the wind with that band's own setting. Config changes are static, so restore undoes
 * them after every test.
 */
package net.nortemex.immersivewind.sounds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.nortemex.immersivewind.TestGame;
import net.nortemex.immersivewind.config.ModConfig;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SoundsTest {
    // The one sampled leaf block of the oak near the spawn (the search steps 4 blocks from the player's block).
    private static final BlockPos LEAF = new BlockPos(4, -56, 4);

    /**
     * Reads the live list from the sound manager, so the result reflects only what is playing at
     * the moment of the call, after the last tick.
     */
    private static List<SoundInstance> playing(TestGame game, String path) {
        return game.client.getSoundManager().playingSounds().stream()
                .filter(s -> s.getIdentifier().getPath().equals(path)).toList();
    }

    /**
     * Gives 0 when no leaf sound plays, so a stopped sound and a silent one read the same.
     */
    private static float leafVolume(TestGame game) {
        List<SoundInstance> leaves = playing(game, "leaves");
        // More than one sound would mean the search has started a second leaf sound for the same
        // spot.
        assertTrue(leaves.size() <= 1, "one sampled leaf block, one sound");
        return leaves.isEmpty() ? 0.0f : leaves.get(0).getVolume();
    }

    /**
     * Locks the strength so the game's own wind changes cannot move the volumes under test.
     */
    private static void wind(int strength) {
        ModConfig.setLockWindStrength(true);
        ModConfig.setLockedWindStrength(strength);
    }

    /**
     * ModConfig is static and shared by every test, so the lock, the wind switch and band 3's
     * volume are put back after each test.
     */
    @AfterEach
    void restore() {
        ModConfig.setLockWindStrength(false);
        ModConfig.setEnableWind(true);
        ModConfig.setBandVolume(3, 1.0f);
    }

    @Test
    void leafSoundStartsNearLeavesInWindAndFadesWhenTheWindDrops() {
        try (TestGame game = new TestGame(false)) {
            wind(30);
            // After 59 ticks no search has run yet, and the 60th tick is the first one that finds
            // the leaf.
            game.tick(59);
            assertTrue(playing(game, "leaves").isEmpty(), "the leaves are searched every 60 ticks");
            game.tick(1);
            assertEquals(1, playing(game, "leaves").size());
            assertEquals(0.0f, leafVolume(game), "fades in from silence");
            // Forty ticks of easing are enough to climb from 0 to the full target at this
            // strength.
            game.tick(40);
            assertEquals(1.0f, leafVolume(game), 1e-6, "full at wind 30");

            wind(16);
            game.tick(40);
            // (16 - 3) / 27 eased by the power 0.7
            assertEquals((float) Math.pow(13.0 / 27.0, 0.7), leafVolume(game), 0.01f);
            wind(2);
            // One tick after the target drops to 0, the volume is expected to sit between 0.3 and
            // 0.6, part of the way down from about 0.60.
            game.tick(1);
            float fading = leafVolume(game);
            assertTrue(fading > 0.3f && fading < 0.6f, "fades rather than cuts off: " + fading);
            game.tick(40);
            assertEquals(0.0f, leafVolume(game), "silent below wind 3");
        }
    }

    @Test
    void leafSoundFadesWhenTheLeavesGoAndStopsAtOnceWhenWindIsDisabled() {
        try (TestGame game = new TestGame(false)) {
            wind(30);
            game.tick(100);
            assertEquals(1.0f, leafVolume(game), 1e-6);
            // Removes the only sampled leaf, so the next search finds nothing.
            game.server.overworld().setBlockAndUpdate(LEAF, Blocks.AIR.defaultBlockState());
            game.tick(1);
            assertEquals(0.85f, leafVolume(game), 1e-4, "eases toward silence");
            // The next 60-tick search finds no leaf and drops the sound altogether, rather than
            // leaving it playing at 0.
            game.tick(60);
            assertTrue(playing(game, "leaves").isEmpty(), "no leaves left at a sampled spot");

            game.server.overworld().setBlockAndUpdate(LEAF, Blocks.OAK_LEAVES.defaultBlockState());
            game.tick(100);
            assertEquals(1.0f, leafVolume(game), 1e-6);
            ModConfig.setEnableWind(false);
            // Unlike a drop in wind, switching wind off removes the sound within one tick, with no
            // fade.
            game.tick(1);
            assertTrue(playing(game, "leaves").isEmpty());
        }
    }

    @Test
    void bandVolumesFollowTheWindAndEachBandsSetting() {
        try (TestGame game = new TestGame(false)) {
            wind(15);
            ModConfig.setBandVolume(3, 0.5f);
            // The sounds tick before the client tick sets their target: a change is heard on the second tick.
            game.tick(2);
            for (int band = 0; band < ModConfig.BAND_NAMES.length; band++) {
                List<SoundInstance> sounds = playing(game, "wind_band_" + band + "_a");
                assertEquals(1, sounds.size(), "band " + band);
                // Wind 15 gives every band 0.5, and band 3's setting of 0.5 halves its own share
                // to 0.25, so the heard volume is the wind's share times the band setting.
                assertEquals(band == 3 ? 0.25f : 0.5f, sounds.get(0).getVolume(), 1e-6, "band " + band);
            }
            wind(30);
            game.tick(2);
            // At wind 30 the wind's share is 1, so band 0 plays at 1.0 and band 3 at its setting
            // of 0.5.
            assertEquals(1.0f, playing(game, "wind_band_0_a").get(0).getVolume(), 1e-6);
            assertEquals(0.5f, playing(game, "wind_band_3_a").get(0).getVolume(), 1e-6);
        }
    }
}
