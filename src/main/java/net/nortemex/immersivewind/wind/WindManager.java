/*
 * Simulates a drifting wind angle and strength in two separate states, one for the server and one
 * for the client. The server state is loaded from WindSaveData by initializeWind, advanced by
 * updateServer and written back each update. The client state is either simulated locally or eased
 * toward values pushed through receiveWindFromServer, depending on server-mod detection. Each
 * simulation step picks a new random target when the weather changes or a cooldown expires, then
 * blends the current values from a start snapshot toward that target. The public getters apply the
 * user's ModConfig locks over the client values, while the raw getters expose unlocked server
 * values.
 */
package net.nortemex.immersivewind.wind;

import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec2;
import net.nortemex.immersivewind.config.ModConfig;

public class WindManager {
    /**
     * One generator shared by the server and client simulations, so their random sequences
     * interleave.
     */
    private static final Random RANDOM = new Random();

    // Wind timing
    private static final long WIND_CHANGE_COOLDOWN_TICKS = 300;
    /**
     * Shorter than the 300-tick cooldown, so a cooldown-driven blend finishes before the next
     * target is picked; only a weather change can start a new blend early.
     */
    private static final long INTERPOLATION_TICKS = 240;

    // Wind physics constants
    public static final float MAX_WIND_STRENGTH = 30.0f;
    /**
     * Upper bound on a single turn, applied in generateAngle after either random branch.
     */
    private static final float MAX_DIRECTION_CHANGE = 45.0f;

    // Wind strength ranges for different weather states
    private static final int CLEAR_MIN = 1;
    private static final int CLEAR_MAX = 12;
    /**
     * The weather bands overlap on purpose of the roll logic in generateStrength, which also draws
     * outside each band's range.
     */
    private static final int RAIN_MIN = 8;
    private static final int RAIN_MAX = 20;
    private static final int THUNDER_MIN = 15;
    private static final int THUNDER_MAX = 30;

    /**
     * Start values, target values and interpolationStartTick together define one blend; current
     * values are recomputed from them every tick by interpolateWind.
     */
    private static final class WindState {
        float currentAngle = 0.0f;
        int currentStrength = 5;
        float targetAngle = 0.0f;
        int targetStrength = 5;
        float startAngle = 0.0f;
        int startStrength = 5;
        /**
         * 0 clear, 1 rain, 2 thunder, as produced by getWeatherState.
         */
        int weatherState = 0;
        int previousWeatherState = 0;
        long interpolationStartTick = 0;
        long lastWindUpdateTick = 0;
        /**
         * Remembered so generateAngle can continue turning the same way on the next change.
         */
        float previousDirectionChange = 0.0f;

        /**
         * Clears the angle and strength fields and the cooldown tick, whose game time belongs to the
         * world just left. Weather state and direction trend are left as they were.
         */
        void reset() {
            startAngle = 0.0f;
            targetAngle = 0.0f;
            currentAngle = 0.0f;
            startStrength = 5;
            targetStrength = 5;
            currentStrength = 5;
            interpolationStartTick = 0;
            lastWindUpdateTick = 0;
        }
    }

    private static final WindState SERVER = new WindState();
    private static final WindState CLIENT = new WindState();


    // Lock-aware: returns the locked value when the user has locked a wind
    // component, otherwise the client simulation.
    public static float getWindDirection() {
        return ModConfig.getLockWindDirection() ? ModConfig.getLockedWindAngle() : CLIENT.currentAngle;
    }

    public static int getWindStrength() {
        return ModConfig.getLockWindStrength() ? ModConfig.getLockedWindStrength() : CLIENT.currentStrength;
    }

    /** Raw simulated server direction, NOT lock-aware. */
    public static float rawWindDirection() {
        return SERVER.currentAngle;
    }

    /** Raw simulated server strength, NOT lock-aware. */
    public static int rawWindStrength() {
        return SERVER.currentStrength;
    }

    /**
     * Outside the Overworld the strength is capped at 6; a strength of 20 becomes 6, while 4 stays
     * 4.
     */
    public static int getWindStrengthFor(Level world) {
        int strength = getWindStrength();
        if (!world.dimension().equals(Level.OVERWORLD)) {
            return Math.min(strength, 6);
        }
        return strength;
    }

    /**
     * Angle 0° gives (0, -1), pointing toward negative z, and 90° gives (1, 0); the angle
     * increases clockwise seen from above.
     */
    public static Vec2 getWindDirectionVector() {
        float radians = (float)Math.toRadians(getWindDirection());
        float x = (float)Math.sin(radians);
        float z = (float)-Math.cos(radians);
        return new Vec2(x, z);
    }

    /**
     * Strength 15 gives 0.5 and strength 30 gives 1.0.
     */
    public static float getWindIntensity() {
        return getWindStrength() / MAX_WIND_STRENGTH;
    }

    public static void initializeWind(Level world) {
        WindMod.LOGGER.info("Initializing wind system");

        WindSaveData saveData = WindSaveData.getServerState(world.getServer());

        // Start, target and current are set equal so the first interpolateWind call holds the
        // saved values instead of blending from zero.
        SERVER.startAngle = SERVER.targetAngle = SERVER.currentAngle = saveData.getWindAngle();
        SERVER.startStrength = SERVER.targetStrength = SERVER.currentStrength = saveData.getWindStrength();
        SERVER.weatherState = SERVER.previousWeatherState = saveData.getWeatherState();

        long currentTime = world.getGameTime();
        // Without this baseline lastWindUpdateTick would be 0, and the first updateServer would
        // treat the cooldown as long expired.
        SERVER.lastWindUpdateTick = SERVER.interpolationStartTick = currentTime;

        WindMod.LOGGER.info("Wind loaded - Angle: {}°, Strength: {}",
                SERVER.currentAngle, SERVER.currentStrength);
    }

    @Environment(EnvType.CLIENT)
    public static void updateClient(Level world) {
        // Local simulation is used only once detection has finished and found no server mod;
        // before detection resolves the client just interpolates toward whatever it has received.
        if (WindNetworking.WindNetworkingClient.isDetectionResolved() && !WindNetworking.WindNetworkingClient.hasServerMod()) {
            simulateWind(CLIENT, world);
        } else {
            interpolateWind(CLIENT, world);
        }
        logLockState();
    }

    /** Logs the effective wind when the lock state changes. No-op unless debug mode is on. */
    @Environment(EnvType.CLIENT)
    private static void logLockState() {
        if (!ModConfig.getDebugMode()) return;
        boolean dirLocked = ModConfig.getLockWindDirection();
        boolean strLocked = ModConfig.getLockWindStrength();
        // Unlocked components get sentinels so a stale locked value does not count as a change;
        // Float.compare treats NaN as equal to NaN, which == would not.
        float lockedAngle = dirLocked ? ModConfig.getLockedWindAngle() : Float.NaN;
        int lockedStrength = strLocked ? ModConfig.getLockedWindStrength() : Integer.MIN_VALUE;

        if (dirLocked == loggedDirLocked && strLocked == loggedStrLocked
                && Float.compare(lockedAngle, loggedAngle) == 0 && lockedStrength == loggedStrength) {
            return;
        }
        loggedDirLocked = dirLocked;
        loggedStrLocked = strLocked;
        loggedAngle = lockedAngle;
        loggedStrength = lockedStrength;

        if (!dirLocked && !strLocked) {
            WindMod.LOGGER.info("Wind unlocked - following server: Angle: {}°, Str: {}",
                    CLIENT.currentAngle, CLIENT.currentStrength);
        } else {
            WindMod.LOGGER.info("Wind locked - Angle: {}° ({}), Str: {} ({}) | server Angle: {}°, Str: {}",
                    getWindDirection(), dirLocked ? "locked" : "free",
                    getWindStrength(), strLocked ? "locked" : "free",
                    CLIENT.currentAngle, CLIENT.currentStrength);
        }
    }

    private static boolean loggedDirLocked, loggedStrLocked;
    /**
     * Negative infinity differs from the NaN sentinel, so the first debug call always logs once.
     */
    private static float loggedAngle = Float.NEGATIVE_INFINITY;
    private static int loggedStrength = Integer.MIN_VALUE;

    @Environment(EnvType.CLIENT)
    public static void resetClientState() {
        CLIENT.reset();
        WindMod.LOGGER.debug("Client wind state reset");
    }

    public static void updateServer(Level world) {
        // Guards against the server state being driven by a client-side world.
        if (world.isClientSide()) return;
        simulateWind(SERVER, world);
        saveWindState(world);
    }

    private static void simulateWind(WindState state, Level world) {
        long currentTick = world.getGameTime();

        int newWeatherState = getWeatherState(world);
        // A weather change bypasses the cooldown; previousWeatherState is updated at once so the
        // change fires only once.
        if (newWeatherState != state.previousWeatherState) {
            state.weatherState = newWeatherState;
            state.previousWeatherState = newWeatherState;
            generateNewWind(state, world, currentTick);
            if (ModConfig.getDebugMode()) {
                WindMod.LOGGER.info("Weather changed to {}", newWeatherState);
            }
        } else if (currentTick - state.lastWindUpdateTick >= WIND_CHANGE_COOLDOWN_TICKS) {
            generateNewWind(state, world, currentTick);
        }

        interpolateWind(state, world);
    }

    public static void receiveWindFromServer(float angle, int strength, float tgtAngle, int tgtStr) {
        // Only a changed target restarts the blend, so repeated packets carrying the same target
        // do not keep resetting the easing.
        if (CLIENT.targetAngle != tgtAngle || CLIENT.targetStrength != tgtStr) {
            CLIENT.startAngle = CLIENT.currentAngle = angle;
            CLIENT.startStrength = CLIENT.currentStrength = strength;
            CLIENT.targetAngle = tgtAngle;
            CLIENT.targetStrength = tgtStr;

            Minecraft client = Minecraft.getInstance();
            // With no loaded level the old start tick is kept, so elapsed time is measured from
            // the previous blend.
            if (client.level != null) CLIENT.interpolationStartTick = client.level.getGameTime();

            if (ModConfig.getDebugMode()) {
                WindMod.LOGGER.info("Wind received - Angle: {}° -> {}°, Str: {} -> {}", angle, tgtAngle, strength, tgtStr);
            }
        }
    }

    private static void interpolateWind(WindState state, Level world) {
        long elapsed = world.getGameTime() - state.interpolationStartTick;

        // After resetClientState the start tick is 0, so elapsed is large and the values snap
        // straight to the target.
        if (elapsed >= INTERPOLATION_TICKS) {
            state.currentAngle = state.targetAngle;
            state.currentStrength = state.targetStrength;
            return;
        }

        float t = easeInOutCubic(elapsed / (float)INTERPOLATION_TICKS);
        float diff = state.targetAngle - state.startAngle;

        // Takes the short way round: start 350° and target 10° give diff -340, corrected to +20,
        // so the blend passes through 0°.
        if (diff > 180.0f) diff -= 360.0f;
        if (diff < -180.0f) diff += 360.0f;

        state.currentAngle = normalizeAngle(state.startAngle + diff * t);
        // Rounding keeps strength an integer; blending 5 to 12 at t = 0.5 gives 8.5, rounded to 9.
        state.currentStrength = Math.round(state.startStrength + (state.targetStrength - state.startStrength) * t);
    }

    private static void generateNewWind(WindState state, Level world, long currentTick) {
        float newAngle = generateAngle(state);
        int newStrength = generateStrength(world);

        if (ModConfig.getDebugMode()) {
            WindMod.LOGGER.info("Wind updated - Angle: {}° -> {}°, Str: {} -> {}",
                    state.currentAngle, newAngle, state.currentStrength, newStrength);
        }

        setTarget(state, newAngle, newStrength, currentTick);
        state.lastWindUpdateTick = currentTick;
    }

    private static void setTarget(WindState state, float angle, int strength, long tick) {
        state.startAngle = state.currentAngle;
        state.startStrength = state.currentStrength;
        state.targetAngle = angle;
        state.targetStrength = strength;
        state.interpolationStartTick = tick;
    }

    private static float generateAngle(WindState state) {
        float change;
        // With 70% chance, when the last turn exceeded 5°, the previous turn is scaled by 0.35 to
        // 0.75 and jittered by up to ±10°, so turns tend to keep their sign and fade; otherwise a
        // fresh turn of up to ±30° is drawn.
        if (RANDOM.nextFloat() < 0.7f && Math.abs(state.previousDirectionChange) > 5.0f) {
            change = state.previousDirectionChange * (0.35f + RANDOM.nextFloat() * 0.4f)
                    + (RANDOM.nextFloat() * 20.0f - 10.0f);
        } else {
            change = RANDOM.nextFloat() * 60.0f - 30.0f;
        }

        change = Mth.clamp(change, -MAX_DIRECTION_CHANGE, MAX_DIRECTION_CHANGE);
        state.previousDirectionChange = change;
        return normalizeAngle(state.currentAngle + change);
    }

    /**
     * Thunder gives 15–30 with 70% chance, otherwise 1–14. Rain gives 8–20 with 65% chance,
     * otherwise evenly 1–7 or 21–30. Clear gives 1–12 with 90% chance, otherwise 13–30.
     */
    private static int generateStrength(Level world) {
        float roll = RANDOM.nextFloat();

        if (world.isThundering()) {
            return roll < 0.7f
                    ? THUNDER_MIN + RANDOM.nextInt(THUNDER_MAX - THUNDER_MIN + 1)
                    : CLEAR_MIN + RANDOM.nextInt(THUNDER_MIN - CLEAR_MIN);
        } else if (world.isRaining()) {
            if (roll < 0.65f) return RAIN_MIN + RANDOM.nextInt(RAIN_MAX - RAIN_MIN + 1);
            return RANDOM.nextBoolean()
                    ? CLEAR_MIN + RANDOM.nextInt(RAIN_MIN - CLEAR_MIN)
                    : RANDOM.nextInt(THUNDER_MAX - RAIN_MAX) + RAIN_MAX + 1;
        } else {
            return roll < 0.9f
                    ? CLEAR_MIN + RANDOM.nextInt(CLEAR_MAX - CLEAR_MIN + 1)
                    : RANDOM.nextInt(THUNDER_MAX - CLEAR_MAX) + CLEAR_MAX + 1;
        }
    }

    private static int getWeatherState(Level world) {
        if (world.isThundering()) return 2;
        if (world.isRaining()) return 1;
        return 0;
    }

    public static void saveWindState(Level world) {
        // The server state is saved only on the server side, and only when a server instance
        // exists.
        if (world.isClientSide() || world.getServer() == null) return;
        WindSaveData saveData = WindSaveData.getServerState(world.getServer());
        // Current values are stored rather than the target, so a reload resumes from where the
        // blend stood with no blend pending.
        saveData.setWindData(SERVER.currentAngle, SERVER.currentStrength, SERVER.weatherState);
    }

    private static float normalizeAngle(float angle) {
        // The second modulo handles negatives: -20 % 360 is -20, plus 360 gives 340, and 340 % 360
        // stays 340.
        return ((angle % 360.0f) + 360.0f) % 360.0f;
    }

    private static float easeInOutCubic(float t) {
        // Symmetric easing that moves slowly at both ends; t = 0.25 gives 0.0625, t = 0.5 gives
        // 0.5 and t = 0.75 gives 0.9375.
        return t < 0.5f ? 4.0f * t * t * t : 1.0f - (float)Math.pow(-2.0f * t + 2.0f, 3) / 2.0f;
    }

    /**
     * Package-level access to the server's blend targets, which are not lock-aware.
     */
    static float getTargetAngle() { return SERVER.targetAngle; }
    static int getTargetStrength() { return SERVER.targetStrength; }
}
