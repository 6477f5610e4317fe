package net.nortemex.immersivewind.wind;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

// wind particle manager for client-side
// shoves surrounding particles around based on wind
// modifies the velocity of particles to simulate wind effects at their locations
public class WindParticleManager {
    private static final double DETECTION_DISTANCE = 15.0;

    private static final float ENCLOSED_THRESHOLD = 0.15F;
    private static final float BLOCKED_THRESHOLD = 0.3F;

    private final ClientLevel world;

    public WindParticleManager(ClientLevel world) {
        this.world = world;
    }

    // calculate wind effect on particles at this position
    // returns velocity modification to add to particle motion
    public Vec3 getWindEffect(BlockPos pos, Vec3 velocity) {
        // Particles in any dimension but the overworld get no wind.
        if (!world.dimension().equals(Level.OVERWORLD)) {
            return Vec3.ZERO;
        }
        
        // center position of particle
        Vec3 particlePos = Vec3.atCenterOf(pos);

        // 1. Calculate Base Wind Vector
        float windAngle = WindManager.getWindDirection();
        // Strength is scaled by 0.01, so strength 20 gives a wind vector of length 0.2.
        double windStrength = WindManager.getWindStrength() * 0.01;

        double angleRadians = Math.toRadians(windAngle);
        // Angle 0 points along +Z. Angle 90 gives sin 1, so the wind points along -X.
        double windX = -Math.sin(angleRadians) * windStrength;
        double windZ = Math.cos(angleRadians) * windStrength;
        Vec3 windVec = new Vec3(windX, 0, windZ);
        // Zero strength gives a zero direction, which checkDirectionOpenness counts as fully open.
        Vec3 windDir = windVec.lengthSqr() > 0 ? windVec.normalize() : Vec3.ZERO;

        // 2. Determine "Projected Velocity" (Current Heading)
        // We flatten Y to ensure wind fans out horizontally based on horizontal shape
        boolean hasVelocity = velocity.horizontalDistanceSqr() > 0.0001;
        Vec3 velocityDir;
        if (hasVelocity) {
            velocityDir = new Vec3(velocity.x, 0, velocity.z).normalize();
        } else {
            velocityDir = windDir; // Default to wind direction if particle is static
        }

        // 3. Check Velocity Openness 
        float velocityOpenness = checkDirectionOpenness(particlePos, velocityDir);
        
        // 4. Check Wind Openness 
        float windOpenness = checkDirectionOpenness(particlePos, windDir);
        
        // 5. Calculate Effective Openness
        // Average the two results, then apply a curve (power 1.5)
        float averageOpenness = (velocityOpenness + windOpenness) / 2.0f;
        // For example, an average of 0.5 becomes about 0.354. Results fall below
        // ENCLOSED_THRESHOLD once the average is under about 0.28.
        float effectiveOpenness = (float) Math.pow(averageOpenness, 1.5);

        // Optimization: kill effect if very enclosed
        if (effectiveOpenness < ENCLOSED_THRESHOLD) {
            return Vec3.ZERO;
        }

        Vec3 resultEffect;
        
        // 6. Decide Behavior based on WIND Openness (Directional Guide)
        
        if (windOpenness > 0.8f) {
            // FULLY OPEN: Wind path is clear. Move in wind direction.
            resultEffect = windVec;
            
        } else if (windOpenness > BLOCKED_THRESHOLD) {
            // SCATTERED: Wind path is partially blocked. Reduce magnitude.
            resultEffect = windVec.scale(windOpenness);

        } else {
            // BLOCKED: Wind path is wall.
            
            // Deflection Logic: Find any open direction nearby
            Vec3 perpLeft = new Vec3(-windDir.z, 0, windDir.x);
            // The two horizontal perpendiculars of the wind, rotated 90 degrees each way.
            Vec3 perpRight = new Vec3(windDir.z, 0, -windDir.x);
            
            float leftOpenness = checkDirectionOpenness(particlePos, perpLeft);
            float rightOpenness = checkDirectionOpenness(particlePos, perpRight);
            
            // Pick the better side
            Vec3 deflectDir;
            float deflectOpenness;
            
            if (leftOpenness > rightOpenness) {
                deflectDir = perpLeft;
                deflectOpenness = leftOpenness;
            } else {
                deflectDir = perpRight;
                deflectOpenness = rightOpenness;
            }

            // Apply deflection if significant
            if (deflectOpenness > 0.5f) {
                // For example, with windOpenness 0.2 and a fully open side, 0.2 of the wind is
                // kept and 0.8 of the strength is pushed sideways.
                float deflectionStrength = 1.0f - windOpenness;
                double deflectedX = windX * windOpenness + deflectDir.x * windStrength * deflectionStrength * deflectOpenness;
                double deflectedZ = windZ * windOpenness + deflectDir.z * windStrength * deflectionStrength * deflectOpenness;
                resultEffect = new Vec3(deflectedX, 0, deflectedZ);
            } else {
                // If both are blocked, just exert weak pressure in wind dir without getting flung
                resultEffect = windVec.scale(windOpenness * 0.2f);
            }
        }
        
        // Final scale by openness factor
        return resultEffect.scale(effectiveOpenness);
    }
    
    // checks how far in a direction until block hit
    // returns 0.0 if immediate block, 1.0 if no block within distance
    private float checkDirectionOpenness(Vec3 pos, Vec3 direction) {
        // A zero direction cannot be traced, so it counts as open.
        if (direction.lengthSqr() < 0.0001) return 1.0f;
        
        Vec3 end = pos.add(direction.scale(DETECTION_DISTANCE));
        // COLLIDER ignores blocks without a collision shape. Fluid.ANY makes any fluid surface a
        // hit too.
        BlockHitResult hit = world.clip(
            new ClipContext(pos, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, CollisionContext.empty())
        );
        
        if (hit.getType() == HitResult.Type.MISS) {
            return 1.0f; // Clear path
        }
        
        // Calculate how much clear space we have as a ratio (e.g. hit at 5m = 0.33 openness)
        return (float)(hit.getLocation().distanceTo(pos) / DETECTION_DISTANCE);
    }
}
