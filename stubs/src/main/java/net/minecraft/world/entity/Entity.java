// Stand-in for Minecraft's entity: a position in a level.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final Level level;
    private double x, y, z;
    private float yRot, xRot;
    private float bbWidth, bbHeight;
    private Vec3 deltaMovement = Vec3.ZERO;

    protected Entity(Level level) {
        this.level = level;
    }

    public Level level() { return level; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    /** Where the entity is between the last tick and this one; entities here move only by setPos, so where it is. */
    public Vec3 getPosition(float partialTick) { return position(); }
    public ChunkPos chunkPosition() { return new ChunkPos(blockPosition()); }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public float getBbWidth() { return bbWidth; }
    public float getBbHeight() { return bbHeight; }
    public boolean isSpectator() { return false; }

    protected void setDimensions(float width, float height) {
        bbWidth = width;
        bbHeight = height;
    }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public double getEyeY() { return y + 1.62; }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }
    /** The stand-in never removes an entity from its level. */
    public boolean isRemoved() { return false; }
    public int getBlockX() { return blockPosition().getX(); }
    public int getBlockY() { return blockPosition().getY(); }
    public int getBlockZ() { return blockPosition().getZ(); }
    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
