/*
 * Simulates a client-side raindrop that moves through three phases: it falls with the wind, slides
 * down a wall face it strikes from the side, and hangs and then drips off the wall's bottom edge,
 * spawning a splash, ripple or smoke particle where it lands. Factory makes only falling drops and
 * refuses new ones once a static live-instance counter reaches its cap. The constructor raises
 * that counter and remove() lowers it. Each tick saves the previous position, runs the distance,
 * height and lifetime checks, lets the current phase set velocity or change phase, recomputes
 * alpha and then moves. Rendering turns the quad to line up with the current velocity.
 */
package net.nortemex.immersivewind.particle.custom;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.nortemex.immersivewind.config.ModConfig;
import net.nortemex.immersivewind.particle.ParticleRegistry;
import net.nortemex.immersivewind.wind.WindManager;

import org.jetbrains.annotations.NotNull;
import org.joml.AxisAngle4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class RainParticle extends SingleQuadParticle {

    /**
     * Current phase. tick() uses it to pick the per-phase method, and calculateAlpha uses it to
     * decide whether the drop fades in.
     */
    private State state;


    /**
     * Used both to pick the first sprite and by setSpriteFromAge on every tick.
     */
    protected final SpriteSet spriteProvider;

    /**
     * Static and shared by every instance. Each Factory construction overwrites it, and it stays
     * null until a Factory has been built.
     */
    private static SpriteSet staticSpriteProvider;



    /**
     * Random size between 0.035 and 0.065 times the configured scale. Sliding and dripping resize
     * the quad relative to this value.
     */
    private final float baseScale;
    /**
     * Horizontal wind velocity in blocks per tick, written by updateWindInfluence and used only
     * while falling.
     */
    private float windInfluenceX;
    private float windInfluenceZ;

    /**
     * Face of the wall block the drop struck, set on entering the sliding phase.
     * isOnValidWallSurface treats null as no wall.
     */
    private Direction wallFace;
    /**
     * Position fixed at impact so the sliding drop cannot drift along the wall.
     */
    private double wallAnchorX;
    private double wallAnchorZ;
    /**
     * Ticks spent in the dripping phase. It is compared against hangDuration to switch from
     * hanging to falling.
     */
    private int drippingAge;
    private int hangDuration;


    private static final float FALLING_BASE_VELOCITY_Y = -0.5f;
    private static final float FALLING_VELOCITY_VARIANCE = 0.1f;
    private static final float SLIDING_VELOCITY_Y = -0.08f;
    private static final float DRIPPING_FALL_ACCELERATION = 0.030f;
    private static final float DRIPPING_MAX_VELOCITY = -0.7f;
    private static final int HANG_DURATION_MIN = 10;
    private static final int HANG_DURATION_MAX = 30;
    /**
     * Compared against the squared distance to the player so no square root is needed, giving a
     * 25-block radius.
     */
    private static final float MAX_DISTANCE_SQ = 625.0f; //25*25
    private static final double COLLISION_MARGIN = 1.0;
    private static final int FADE_TICKS = 5;



    private enum State {
        FALLING, SLIDING, DRIPPING
    }
    //particle count helpers
    private static int activeParticleCount = 0;
    /**
     * Cap checked by canSpawnMoreParticles. The counter is static, so every level and every
     * Factory share it.
     */
    private static final int MAX_ACTIVE_PARTICLES = 5000;

    /**
     * Private constructor. Use createFalling() or createDripping() to create particles.
     */
    private RainParticle(ClientLevel world, double x, double y, double z,
                         SpriteSet provider, State initialState, TextureAtlasSprite sprite) {
        super(world, x, y, z, sprite);

        // Counted before any early removal, so the remove() call in initializeFalling is balanced
        // by this increment.
        incrementParticleCount();

        this.spriteProvider = provider;
        // Replaces the sprite passed to super with a random pick from the set, drawn from the
        // particle's own random source.
        this.setSprite(this.spriteProvider.get(this.random));
        // Example: with a config scale of 1 and a random value of 0.5, the size is 0.035 + 0.015 =
        // 0.05.
        this.baseScale = (0.035f + this.random.nextFloat() * 0.03f) * ModConfig.getRainParticleScale();
        this.quadSize = this.baseScale;
        // Falling drops fade in through calculateAlpha, while initializeDripping sets full config
        // alpha straight away.
        this.alpha = 0.0f; // Start invisible

        this.state = initialState;

        // Only transitionToSliding can enter SLIDING, because that phase needs a wall face and an
        // anchor.
        switch (initialState) {
            case FALLING -> initializeFalling(world, x, y, z);
            case SLIDING -> throw new IllegalArgumentException("Cannot start in SLIDING state");
            case DRIPPING -> initializeDripping();
        }
    }

    /**
     * Creates a falling rain particle.
     */
    public static RainParticle createFalling(ClientLevel world, double x, double y, double z,
                                             SpriteSet provider, TextureAtlasSprite sprite) {
        return new RainParticle(world, x, y, z, provider, State.FALLING, sprite);
    }

    /**
     * Creates a dripping particle.
     */
    public static RainParticle createDripping(ClientLevel world, double x, double y, double z,
                                              SpriteSet provider, TextureAtlasSprite sprite) {
        return new RainParticle(world, x, y, z, provider, State.DRIPPING, sprite);
    }

    // ==================== INITIALIZATION ====================

    private void initializeFalling(ClientLevel world, double x, double y, double z) {
        BlockPos spawnPos = BlockPos.containing(x, y, z);
        int heightmapY = world.getHeight(Heightmap.Types.MOTION_BLOCKING, spawnPos.getX(), spawnPos.getZ());

        // A drop spawned below the motion-blocking heightmap, under a roof or inside terrain, is
        // removed before its lifetime or velocity is set.
        if (y < heightmapY) {
            this.remove();
            return;
        }

        this.lifetime = 100;
        updateWindInfluence();

        this.xd = windInfluenceX;
        // Vertical speed falls between -0.5 and -0.6 blocks per tick, while the horizontal speed
        // equals the wind.
        this.yd = FALLING_BASE_VELOCITY_Y - this.random.nextFloat() * FALLING_VELOCITY_VARIANCE;
        this.zd = windInfluenceZ;
    }

    private void initializeDripping() {
        this.lifetime = 80;
        this.drippingAge = 0;
        // nextInt(21) gives 0 to 20, so the drop hangs for 10 to 30 ticks inclusive.
        this.hangDuration = HANG_DURATION_MIN + this.random.nextInt(HANG_DURATION_MAX - HANG_DURATION_MIN + 1);
        // The dripping quad is 0.8 to 1.2 times the base size.
        this.quadSize = this.baseScale * (0.8f + this.random.nextFloat() * 0.4f);

        // Snap to ceiling
        BlockPos sourceBlock = BlockPos.containing(this.x, this.y + 0.1, this.z);
        // Places the quad's top against the bottom of the block just above. Example: y = 64.95
        // gives block Y 65, and with quadSize 0.05 the new y is 64.95.
        this.y = sourceBlock.getY() - this.quadSize;
        // Setting yo to y keeps render interpolation from drawing a jump from the old position.
        this.yo = this.y;

        this.xd = 0.0;
        this.yd = 0.0;
        this.zd = 0.0;
        this.alpha = ModConfig.getRainAlpha();
    }

    private void transitionToSliding(Direction hitFace, BlockPos wallBlockPos) {
        this.state = State.SLIDING;
        this.wallFace = hitFace;
        // Allows up to 120 more ticks from the moment of impact.
        this.lifetime = this.age + 120;
        this.quadSize = this.baseScale * (0.8f + this.random.nextFloat() * 0.4f);

        // Offset from wall
        double offset = 0.005;
        // Only horizontal faces reach this point, because handleFallingCollision checks the axis
        // first. Example: hitting the WEST face of a block at x = 10 puts the drop at x = 9.995,
        // just outside the face.
        switch (hitFace) {
            case WEST -> this.x = wallBlockPos.getX() - offset;
            case EAST -> this.x = wallBlockPos.getX() + 1 + offset;
            case NORTH -> this.z = wallBlockPos.getZ() - offset;
            case SOUTH -> this.z = wallBlockPos.getZ() + 1 + offset;
        }
        // Previous coordinates are moved as well, so the render does not streak from the mid-air
        // impact point.
        this.xo = this.x;
        this.zo = this.z;

        // Store wall anchor
        this.wallAnchorX = this.x;
        this.wallAnchorZ = this.z;

        // The slide is a constant slow descent of 0.08 blocks per tick.
        this.yd = SLIDING_VELOCITY_Y;
        this.xd = 0.0;
        this.zd = 0.0;
    }

    /**
     * Reached when the drop has slid below the wall's collision shape, so it now hangs from the
     * wall's bottom edge.
     */
    private void transitionToDripping() {
        this.state = State.DRIPPING;
        this.drippingAge = 0;
        this.hangDuration = HANG_DURATION_MIN + this.random.nextInt(HANG_DURATION_MAX - HANG_DURATION_MIN + 1);
        // Allows up to 60 more ticks after leaving the wall.
        this.lifetime = this.age + 60;

        // Snap to ceiling
        double wallBottomY = Math.floor(this.y + this.quadSize) + 1.0;
        this.y = wallBottomY - this.quadSize;
        this.yo = this.y;

        this.xd = 0.0;
        this.yd = 0.0;
        this.zd = 0.0;
    }

    // ==================== MAIN TICK ====================

    @Override
    public void tick() {
        // The previous position is saved first, so rendering interpolates correctly even on a tick
        // that removes the drop.
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;

        if (!isValid()) {
            this.remove();
            return;
        }

        // Check lifetime
        if (this.age >= this.lifetime) {
            this.remove();
            return;
        }

        // State machine
        switch (this.state) {
            // Phase ticks only set velocity, change phase or remove the drop. The movement below
            // applies whatever velocity they leave.
            case FALLING -> tickFalling();
            case SLIDING -> tickSliding();
            case DRIPPING -> tickDripping();
        }

        // Update alpha
        this.alpha = calculateAlpha();

        // Apply movement
        this.x += this.xd;
        this.y += this.yd;
        this.z += this.zd;

        // The frame is chosen from age relative to lifetime.
        this.setSpriteFromAge(this.spriteProvider);
        // Age is incremented last, so calculateAlpha and the phase ticks see this tick's age
        // before the increment.
        this.age++;
    }

    // ==================== VALIDATION ====================

    private boolean isValid() {
        Minecraft client = Minecraft.getInstance();
        // With no player there is no distance to check, so the drop is kept.
        if (client.player == null) return true;

        double dx = this.x - client.player.getX();
        double dy = this.y - client.player.getY();
        double dz = this.z - client.player.getZ();
        // The squared distance is compared against 625, a sphere of radius 25 around the player.
        double distSq = dx * dx + dy * dy + dz * dz;

        // Too far away
        if (distSq > MAX_DISTANCE_SQ) return false;

        // Height cutoff
        return this.y <= 192.3300018310547;
    }

    // ==================== FALLING STATE ====================

    private void tickFalling() {
        // Update wind influence periodically
        if (this.age % 5 == 0) {
            updateWindInfluence();
            this.xd = windInfluenceX;
            this.zd = windInfluenceZ;
        }

        // Skips the step-by-step path scan unless the drop is near the terrain surface.
        if (!approachingSurface()) {
            return;
        }

        // Check for collision along movement path
        CollisionResult collision = checkCollisionAlongPath();
        if (collision != null) {
            handleFallingCollision(collision);
        }
    }

    /**
     * Checks every column the horizontal move touches this tick. Example: x = 10.8 with xd = 0.3
     * checks columns 10 and 11. It returns true if the next y is within one block above any
     * column's height.
     */
    private boolean approachingSurface() {
        double nextY = this.y + this.yd;

        int minX = Mth.floor(Math.min(x, x + xd));
        int maxX = Mth.floor(Math.max(x, x + xd));
        int minZ = Mth.floor(Math.min(z, z + zd));
        int maxZ = Mth.floor(Math.max(z, z + zd));

        for (int cx = minX; cx <= maxX; cx++) {
            for (int cz = minZ; cz <= maxZ; cz++) {
                // The MOTION_BLOCKING height is the first Y above the topmost motion-blocking
                // block in that column.
                int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING, cx, cz);
                if (nextY <= surfaceY + 1.0) {
                    return true;
                }
            }
        }

        return false;
    }

    // ==================== SLIDING STATE ====================

    private void tickSliding() {
        // Lock position to wall
        switch (this.wallFace) {
            // Re-pins the coordinate along the wall to the stored anchor.
            case WEST, EAST -> this.z = this.wallAnchorZ;
            case NORTH, SOUTH -> this.x = this.wallAnchorX;
        }

        // Check if wall still exists
        if (!isOnValidWallSurface()) {
            transitionToDripping();
            return;
        }

        // Check for collision below
        BlockPos nextPos = BlockPos.containing(this.x, this.y + this.yd, this.z);

        // A guaranteed splash ignores the configured chance but still obeys the enable flag.
        if (checkBlockCollision(nextPos) || checkFluidCollision(nextPos)) {
            //guarantees a particle spawn
            spawnSplashParticle(nextPos, this.x, this.z, true);
            this.remove();
        }
    }

    // ==================== DRIPPING STATE ====================

    private void tickDripping() {
        // Incremented first, so the hang covers ticks 1 through hangDuration.
        this.drippingAge++;
        this.xd = 0.0;
        this.zd = 0.0;

        // Hang phase
        if (this.drippingAge <= this.hangDuration) {
            this.yd = 0;
        } else {
            // Fall phase with downward acceleration
            int fallTicks = this.drippingAge - this.hangDuration;
            // Example: after 1 fall tick the speed is -0.13. At 20 ticks it reaches -0.7, and
            // Math.max holds it there from then on.
            float fallSpeed = -0.1f - (fallTicks * DRIPPING_FALL_ACCELERATION);
            this.yd = Math.max(fallSpeed, DRIPPING_MAX_VELOCITY);
        }


        // Check for collision below
        BlockPos nextPos = BlockPos.containing(x, y + yd, z);

        // Fluid is tested before solid blocks here, so a drop falling into water splashes on the
        // fluid.
        if (checkFluidCollision(nextPos) || checkBlockCollision(nextPos)) {
            //guarantees a particles spawn
            spawnSplashParticle(nextPos, this.x, this.z, true);
            this.remove();
            return;
        }

        // Hit ground
        if (this.onGround) {
            // Spawn particle below
            spawnSplashParticle(BlockPos.containing(this.x, this.y, this.z).below(), this.x, this.z, true);
            this.remove();
        }
    }



    // ==================== COLLISION DETECTION ====================

    private record CollisionResult(BlockPos pos, Direction face, double hitX, double hitY, double hitZ) {}

    /**
     * Walks the segment from the current position to the next one in steps of at most 0.1 blocks
     * and returns the first hit. Example: a speed of 0.55 gives ceil(5.5) = 6 samples at t = 1/6
     * through 1. The current position (t = 0) is not sampled.
     */
    private CollisionResult checkCollisionAlongPath() {
        Vec3 start = new Vec3(this.x, this.y, this.z);
        Vec3 end = start.add(this.xd, this.yd, this.zd);

        // Step size adjusts to movement speed
        double speed = end.subtract(start).length();
        int steps = Math.max(1, (int)Math.ceil(speed / 0.1));

        for (int i = 1; i <= steps; i++) {
            double t = (double) i / steps;
            double checkX = Mth.lerp(t, start.x, end.x);
            double checkY = Mth.lerp(t, start.y, end.y);
            double checkZ = Mth.lerp(t, start.z, end.z);

            BlockPos checkPos = BlockPos.containing(checkX, checkY, checkZ);

            // Fluid collision (only UP face)
            FluidState fluid = level.getFluidState(checkPos);
            // Any non-empty fluid counts as a top-face hit, whatever the fluid's height.
            if (!fluid.isEmpty()) {
                return new CollisionResult(checkPos, Direction.UP, checkX, checkY, checkZ);
            }

            // Block collision
            BlockState block = level.getBlockState(checkPos);
            if (!block.isAir()) {
                VoxelShape shape = block.getCollisionShape(level, checkPos);
                // The sample is converted to block-local coordinates, so it lines up with the
                // shape's boxes.
                if (!shape.isEmpty() && isInsideShape(shape,
                        checkX - checkPos.getX(),
                        checkY - checkPos.getY(),
                        checkZ - checkPos.getZ())) {
                    Direction face = determineHitFace(checkX, checkY, checkZ, checkPos, shape);
                    return new CollisionResult(checkPos, face, checkX, checkY, checkZ);
                }
            }
        }

        return null;
    }

    private boolean isInsideShape(VoxelShape shape, double relX, double relY, double relZ) {
        if (shape.isEmpty()) return false;
        // A full cube contains every point of its cell, so the box loop is skipped. The check is
        // an identity comparison.
        if (shape == Shapes.block()) return true;

        for (AABB box : shape.toAabbs()) {
            if (box.contains(relX, relY, relZ)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Determines which face was hit, preferring top face if falling from above.
     */
    private Direction determineHitFace(double hitX, double hitY, double hitZ,
                                       BlockPos blockPos, VoxelShape shape) {
        double relX = hitX - blockPos.getX();
        double relY = hitY - blockPos.getY();
        double relZ = hitZ - blockPos.getZ();

        // Check if hit intersects with top faces of AABBs
        for (AABB box : shape.toAabbs()) {
            if (box.contains(relX, relY, relZ)) {
                // Was the particle above this box's top face?
                double prevY = this.y - blockPos.getY();
                if (prevY > box.maxY + 0.001) {
                    return Direction.UP;
                }
            }
        }

        // Calculate closest horizontal face
        double distToMaxX = 1.0 - relX;
        double distToMaxZ = 1.0 - relZ;

        double minXDist = Math.min(relX, distToMaxX);
        double minZDist = Math.min(relZ, distToMaxZ);

        if (minXDist < minZDist) {
            return (relX < distToMaxX) ? Direction.WEST : Direction.EAST;
        } else {
            return (relZ < distToMaxZ) ? Direction.NORTH : Direction.SOUTH;
        }
    }

    /**
     * Order matters: pass-through blocks are checked first so that leaves and plants never start a
     * slide, then side faces start a slide, and every remaining hit splashes by chance.
     */
    private void handleFallingCollision(CollisionResult collision) {
        BlockState blockState = level.getBlockState(collision.pos);

        // Special passthrough blocks
        if (isPassThroughBlock(blockState)) {
            this.remove();
            return;
        }

        // Side face → start sliding down the wall
        if (collision.face.getAxis().isHorizontal()) {
            transitionToSliding(collision.face, collision.pos);
            return;
        }

        // Top face → spawn particle and remove
        spawnSplashParticle(collision.pos, collision.hitX, collision.hitZ);
        this.remove();
    }

    private boolean isPassThroughBlock(BlockState state) {
        return state.is(BlockTags.LEAVES) ||
                state.is(BlockTags.SAPLINGS) ||
                state.is(BlockTags.FLOWERS) ||
                state.is(BlockTags.CROPS) ||
                state.is(Blocks.TORCH);
    }

    private boolean checkBlockCollision(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Air is ruled out before the collision shape is queried.
        if (state.isAir()) return false;
        return !state.getCollisionShape(level, pos).isEmpty();
    }

    private boolean checkFluidCollision(BlockPos pos) {
        return !level.getFluidState(pos).isEmpty();
    }

    /**
     * Looks at the block behind the drop, one step opposite the stored face, at the height of the
     * quad's top. The surface counts if that height lies within 0.01 of some box's vertical span.
     * Example: a WEST face with x = 9.995 looks at x = 10, the wall block itself.
     */
    private boolean isOnValidWallSurface() {
        if (this.wallFace == null) return false;

        double effectiveY = this.y + this.quadSize;
        BlockPos particlePos = BlockPos.containing(this.x, effectiveY, this.z);
        BlockPos wallPos = particlePos.relative(this.wallFace.getOpposite());
        BlockState wallState = this.level.getBlockState(wallPos);

        if (wallState.isAir()) return false;

        VoxelShape shape = wallState.getCollisionShape(this.level, wallPos);
        if (shape.isEmpty()) return false;

        double relY = effectiveY - wallPos.getY();
        return shape.toAabbs().stream().anyMatch(box ->
                relY >= box.minY - 0.01 && relY <= box.maxY + 0.01
        );
    }
    // ==================== PARTICLE SPAWNING ====================

    private void spawnSplashParticle(BlockPos hitPos, double hitX, double hitZ) {
        spawnSplashParticle(hitPos, hitX, hitZ, false);
    }

    /**
     * When guaranteed is false, the configured percentage applies.
     */
    private void spawnSplashParticle(BlockPos hitPos, double hitX, double hitZ, boolean guaranteed) {

        if (!ModConfig.getEnableRainHitParticles()) return;

        if(!guaranteed){
            int chance = ModConfig.getSplashParticleChance();

            // A chance of 0 or less never splashes and 100 or more always does. Otherwise
            // nextInt(100) < chance passes, so a chance of 30 passes 30% of the time.
            if (chance <= 0) {
                return;
            }
            if ((chance < 100) && (this.random.nextInt(100) >= chance)) {
                return;
            }
        }

        BlockState blockState = this.level.getBlockState(hitPos);
        FluidState fluidState = this.level.getFluidState(hitPos);
        ParticleOptions particleEffect;

        // Determine particle type
        if (fluidState.is(FluidTags.LAVA) || blockState.is(Blocks.MAGMA_BLOCK) ||
                CampfireBlock.isLitCampfire(blockState)) {
            particleEffect = ParticleTypes.SMOKE;
        } else if (fluidState.is(FluidTags.WATER)) {
            particleEffect = ParticleRegistry.WATER_RIPPLE;
        } else {
            particleEffect = ParticleRegistry.GROUND_RIPPLE;
        }

        // Clamping keeps the spawn point inside the hit cell, away from its edges.
        double relX = Mth.clamp(hitX - hitPos.getX(), 0.01, 0.99);
        double relZ = Mth.clamp(hitZ - hitPos.getZ(), 0.01, 0.99);
        VoxelShape shape = blockState.getCollisionShape(this.level, hitPos);

        double yOffset = calculateSurfaceHeight(shape, relX, relZ, fluidState, hitPos);

        this.level.addParticle(particleEffect,
                hitPos.getX() + relX, hitPos.getY() + yOffset, hitPos.getZ() + relZ,
                0.0, 0.0, 0.0
        );
    }

    /**
     * Returns the highest top of any box covering the (relX, relZ) column, or the fluid height if
     * that is greater, and 0 when neither applies. Example: a bottom slab with box maxY 0.5 gives
     * an offset of 0.5.
     */
    private double calculateSurfaceHeight(VoxelShape shape, double relX, double relZ,
                                          FluidState fluid, BlockPos pos) {
        double yOffset = 0.0;

        if (!shape.isEmpty()) {
            for (AABB box : shape.toAabbs()) {
                if (relX >= box.minX && relX <= box.maxX &&
                        relZ >= box.minZ && relZ <= box.maxZ) {
                    yOffset = Math.max(yOffset, box.maxY);
                }
            }
        }

        return Math.max(yOffset, fluid.getHeight(this.level, pos));
    }

    // ==================== UTILITIES ====================

    private void updateWindInfluence() {
        // Scales wind strength into blocks per tick. Example: a direction of 90 degrees with
        // strength 9 gives 0.1, so X = -0.1 and Z is about 0. A direction of 0 points along +Z.
        float scale = 1f / 90f;
        float rad = (float) Math.toRadians(WindManager.getWindDirection());
        float strength = WindManager.getWindStrength() * scale;

        this.windInfluenceX = -Mth.sin(rad) * strength;
        this.windInfluenceZ = Mth.cos(rad) * strength;
    }

    private float calculateAlpha() {
        // Base alpha from config
        float baseAlpha = ModConfig.getRainAlpha();

        // Light-based adjustment (if enabled)
        if (ModConfig.getEnableRainBasedAlphaLighting()) {
            BlockPos pos = BlockPos.containing(this.x, this.y, this.z);
            int packedLight = LevelRenderer.getLightCoords(this.level, pos);
            // Block light occupies bits 4 to 7 of the packed light value. When this option is on,
            // it replaces the configured alpha entirely: light 15 gives 1.0 and light 0 gives 0.3.
            int blockLight = (packedLight >> 4) & 0xF;

            // Darker light = lower alpha (closer to 0.3 minimum)
            baseAlpha = 0.3f + (blockLight / 15.0f) * 0.7f;
        }

        // Fade in/out based on state
        if (this.state == State.DRIPPING || this.state == State.SLIDING) {
            // Fade out only
            if (this.age > this.lifetime - FADE_TICKS) {
                // Example: with lifetime 100 and age 97, alpha is scaled by 3/5 = 0.6.
                return baseAlpha * ((this.lifetime - this.age) / (float) FADE_TICKS);
            }
            return baseAlpha;
        }

        // Normal particles: fade in and out
        if (this.age < FADE_TICKS) {
            // Example: age 0 gives alpha 0, and age 2 gives 0.4 times the base.
            return baseAlpha * (this.age / (float) FADE_TICKS);
        } else if (this.age > this.lifetime - FADE_TICKS) {
            return baseAlpha * ((this.lifetime - this.age) / (float) FADE_TICKS);
        }

        return baseAlpha;
    }

    @Override
    protected int getLightCoords(float tint) {
        // Brightness comes from alpha, not from the world. Alpha 1 gives 15 and alpha 0.5 gives 7,
        // and the value is packed into both the sky-light (bit 20) and block-light (bit 4)
        // positions.
        int scaledLight = (int) (15.0F * this.alpha);
        scaledLight = Mth.clamp(scaledLight, 0, 15);
        return scaledLight << 20 | scaledLight << 4;
    }

    // ==================== OVERRIDES ====================

    public static synchronized void resetParticleCount() {
        // Resets the shared counter regardless of how many instances are still alive.
        activeParticleCount = 0;
    }

    @Override
    @NotNull
    protected Layer getLayer() {
        // The translucent layer lets partial alpha blend.
        return Layer.TRANSLUCENT;
    }

    @Override
    public void remove() {
        // Every removal path passes through here, so the shared counter drops. The decrement stops
        // at zero.
        super.remove();
        decrementParticleCount();
    }

    @Override
    public void extractRotatedQuad(@NotNull QuadParticleRenderState renderState, @NotNull Camera camera,
                                   @NotNull Quaternionf rotation, float tickDelta) {
        Vec3 camPos = camera.position();
        // Position interpolated between ticks, relative to the camera.
        float offsetX = (float)(Mth.lerp(tickDelta, this.xo, this.x) - camPos.x());
        float offsetY = (float)(Mth.lerp(tickDelta, this.yo, this.y) - camPos.y());
        float offsetZ = (float)(Mth.lerp(tickDelta, this.zo, this.z) - camPos.z());

        Quaternionf rot = calculateRotation(offsetX, offsetY, offsetZ);

        // The rotation from the camera is replaced by one built from the drop's velocity.
        super.extractRotatedQuad(renderState, camera, rot, tickDelta);
    }

    /**
     * Tilts the quad by the angle between its velocity and +Y, around a horizontal axis at right
     * angles to the velocity. It then turns the quad about Y, using atan2 of the camera offset
     * after that same tilt plus π, so its face points back toward the camera. Zero velocity, as on
     * a hanging drip, counts as straight down.
     */
    private Quaternionf calculateRotation(float offsetX, float offsetY, float offsetZ) {
        Vector3f direction = new Vector3f((float) this.xd, (float) this.yd, (float) this.zd);

        if (direction.lengthSquared() < 0.0001f) {
            direction.set(0, -1, 0);
        }

        direction.normalize();
        float angle = (float) Math.acos(Mth.clamp(direction.y(), -1, 1));
        Vector3f axis = new Vector3f(-direction.z(), 0, direction.x());

        if (axis.lengthSquared() > 0.0001f) {
            axis.normalize();
        } else {
            axis.set(1, 0, 0);
            // Straight-down or straight-up motion leaves the axis at zero length. That case gets
            // no tilt and only the Y turn.
            angle = 0;
        }

        Quaternionf quaternion = new Quaternionf(new AxisAngle4f(-angle, axis));
        Vector3f transformed = new Vector3f(offsetX, offsetY, offsetZ);
        transformed.rotateAxis(angle, axis.x(), -axis.y(), axis.z());
        quaternion.mul(new Quaternionf().rotateY((float)(Math.atan2(transformed.x(), transformed.z()) + Math.PI)));

        return quaternion;
    }

    public static SpriteSet getStaticSpriteProvider() {
        // Returns null until a Factory has been constructed.
        return staticSpriteProvider;
    }

    // ==================== PARTICLE COUNTING ====================

    private static synchronized void incrementParticleCount() {
        activeParticleCount++;
    }

    private static synchronized void decrementParticleCount() {
        activeParticleCount = Math.max(0, activeParticleCount - 1);
    }

    public static synchronized boolean canSpawnMoreParticles() {
        // Strictly below the cap, so at 5000 live drops nothing new spawns.
        return activeParticleCount < MAX_ACTIVE_PARTICLES;
    }

    // ==================== FACTORY ====================
    @Environment(EnvType.CLIENT)
    public static class Factory implements ParticleProvider<SimpleParticleType>{

    private final SpriteSet spriteProvider;

    public Factory(SpriteSet spriteSet) {
        this.spriteProvider = spriteSet;
        // Publishes the set statically so code without a Factory can reach it through
        // getStaticSpriteProvider.
        RainParticle.staticSpriteProvider = spriteSet;
    }

    @Override
    public Particle createParticle(@NotNull SimpleParticleType type, @NotNull ClientLevel world,
                                      double x, double y, double z,
                                      double dx, double dy, double dz,
                                      @NotNull RandomSource random) {

        // Returning null spawns nothing. The velocity arguments are ignored, because the drop
        // computes its own velocity.
        if (!canSpawnMoreParticles()) {
            return null;
        }

        // The sprite drawn with the caller's random is passed to super, and the constructor then
        // replaces it.
        return RainParticle.createFalling(world, x, y, z, this.spriteProvider,
                this.spriteProvider.get(random));
    }
}
}
