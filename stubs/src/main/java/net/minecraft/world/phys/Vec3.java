// Stand-in for Minecraft's 3D vector.
package net.minecraft.world.phys;

import com.google.gson.JsonArray;

import com.mojang.serialization.Codec;

public class Vec3 {
    public static final Vec3 ZERO = new Vec3(0, 0, 0);
    /** A list of the three coordinates. */
    public static final Codec<Vec3> CODEC = Codec.of(v -> {
        JsonArray list = new JsonArray();
        list.add(v.x);
        list.add(v.y);
        list.add(v.z);
        return list;
    }, json -> {
        JsonArray list = json.getAsJsonArray();
        if (list.size() != 3) throw new IllegalArgumentException("Not 3 coordinates: " + list);
        return new Vec3(list.get(0).getAsDouble(), list.get(1).getAsDouble(), list.get(2).getAsDouble());
    });

    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double x() { return x; }
    public double y() { return y; }
    public double z() { return z; }
    public Vec3 add(double dx, double dy, double dz) { return new Vec3(x + dx, y + dy, z + dz); }
    public Vec3 add(Vec3 other) { return add(other.x, other.y, other.z); }
    public Vec3 subtract(Vec3 other) { return add(-other.x, -other.y, -other.z); }
    public Vec3 scale(double factor) { return new Vec3(x * factor, y * factor, z * factor); }
    public double lengthSqr() { return x * x + y * y + z * z; }
    public double length() { return Math.sqrt(lengthSqr()); }
    public double distanceTo(Vec3 other) { return subtract(other).length(); }
    public double horizontalDistanceSqr() { return x * x + z * z; }
    public Vec3 normalize() { double l = length(); return l < 1.0E-5 ? ZERO : scale(1 / l); }
    public static Vec3 atCenterOf(net.minecraft.core.Vec3i pos) { return new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5); }

    @Override public boolean equals(Object o) { return o instanceof Vec3 v && Double.compare(x, v.x) == 0 && Double.compare(y, v.y) == 0 && Double.compare(z, v.z) == 0; }
    @Override public int hashCode() { return Double.hashCode(x) * 961 + Double.hashCode(y) * 31 + Double.hashCode(z); }
    @Override public String toString() { return "(" + x + ", " + y + ", " + z + ")"; }
}
