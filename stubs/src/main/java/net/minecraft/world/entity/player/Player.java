// Stand-in for Minecraft's player.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public abstract class Player extends Entity {
    /** How far the view bobs as the player walks (0 standing); walkDist, the blocks walked, sets the step. */
    public float bob, walkDist;

    protected Player(Level level) {
        super(level);
        setDimensions(0.6f, 1.8f);
    }
}
