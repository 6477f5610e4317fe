// Stand-in for Minecraft's fire base: no collision, full light.
package net.minecraft.world.level.block;

public abstract class BaseFireBlock extends Block {
    protected BaseFireBlock(Properties properties) {
        super(properties.noCollision().lightLevel(state -> 15));
    }
}
