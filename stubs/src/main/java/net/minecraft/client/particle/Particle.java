// Stand-in for Minecraft's particle: a small box in the client level that moves, collides with blocks, ages and is
// removed; the engine ticks it and groups it by its render type.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;

public abstract class Particle {
    private static final double SIZE = 0.2;

    protected final ClientLevel level;
    protected double xo, yo, zo;
    protected double x, y, z;
    protected double xd, yd, zd;
    protected boolean onGround;
    protected boolean removed;
    protected int age;
    protected int lifetime;
    protected float gravity;
    protected float friction = 0.98f;
    protected final RandomSource random = RandomSource.create();

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        this.x = this.xo = x;
        this.y = this.yo = y;
        this.z = this.zo = z;
        this.lifetime = (int) (4.0f / (random.nextFloat() * 0.9f + 0.1f));
    }

    protected Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    /** Ages, falls by its gravity, moves and slows by its friction; removed once its lifetime is over. */
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04 * gravity;
        move(xd, yd, zd);
        xd *= friction;
        yd *= friction;
        zd *= friction;
        if (onGround) {
            xd *= 0.7;
            zd *= 0.7;
        }
    }

    /** Moves by (dx, dy, dz), stopped by the collision boxes of the blocks in the way: along Y, then X, then Z. */
    public void move(double dx, double dy, double dz) {
        double wantedX = dx, wantedY = dy, wantedZ = dz;
        AABB box = getBoundingBox();
        List<AABB> walls = collisionBoxes(new AABB(box.minX + Math.min(dx, 0), box.minY + Math.min(dy, 0), box.minZ + Math.min(dz, 0),
                box.maxX + Math.max(dx, 0), box.maxY + Math.max(dy, 0), box.maxZ + Math.max(dz, 0)));
        for (AABB wall : walls) dy = clip(wall, box, dy, 1);
        box = box.move(0, dy, 0);
        for (AABB wall : walls) dx = clip(wall, box, dx, 0);
        box = box.move(dx, 0, 0);
        for (AABB wall : walls) dz = clip(wall, box, dz, 2);
        x += dx;
        y += dy;
        z += dz;
        onGround = wantedY != dy && wantedY < 0;
        if (wantedX != dx) xd = 0;
        if (wantedZ != dz) zd = 0;
    }

    private List<AABB> collisionBoxes(AABB area) {
        List<AABB> boxes = new ArrayList<>();
        for (int bx = (int) Math.floor(area.minX); bx <= Math.floor(area.maxX); bx++) {
            for (int by = (int) Math.floor(area.minY); by <= Math.floor(area.maxY); by++) {
                for (int bz = (int) Math.floor(area.minZ); bz <= Math.floor(area.maxZ); bz++) {
                    BlockPos pos = new BlockPos(bx, by, bz);
                    for (AABB b : level.getBlockState(pos).getCollisionShape(level, pos).toAabbs()) boxes.add(b.move(pos));
                }
            }
        }
        return boxes;
    }

    /** How far the box may go along the axis (0 x, 1 y, 2 z) before it meets the wall. */
    private static double clip(AABB wall, AABB box, double d, int axis) {
        double[] w = {wall.minX, wall.minY, wall.minZ, wall.maxX, wall.maxY, wall.maxZ};
        double[] b = {box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ};
        for (int i = 0; i < 3; i++) {
            if (i != axis && (b[i + 3] <= w[i] || b[i] >= w[i + 3])) return d;
        }
        if (d > 0 && b[axis + 3] <= w[axis]) return Math.min(d, w[axis] - b[axis + 3]);
        if (d < 0 && b[axis] >= w[axis + 3]) return Math.max(d, w[axis + 3] - b[axis]);
        return d;
    }

    public AABB getBoundingBox() {
        return new AABB(x - SIZE / 2, y, z - SIZE / 2, x + SIZE / 2, y + SIZE, z + SIZE / 2);
    }

    protected int getLightCoords(float partialTick) {
        return LevelRenderer.getLightCoords(level, BlockPos.containing(x, y, z));
    }

    public void remove() { removed = true; }
    public boolean isAlive() { return !removed; }

    public abstract ParticleRenderType getGroup();
}
