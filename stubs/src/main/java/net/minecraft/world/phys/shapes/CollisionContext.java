// Stand-in for Minecraft's collision context: who asks for a shape; the empty one is no entity.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    CollisionContext EMPTY = new CollisionContext() {};

    static CollisionContext empty() { return EMPTY; }
}
