// Stand-in for Minecraft's campfire: a low block, lit or not.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class CampfireBlock extends Block {
    public static final BooleanProperty LIT = BlockStateProperties.LIT;
    public static final BooleanProperty SIGNAL_FIRE = BlockStateProperties.SIGNAL_FIRE;

    public CampfireBlock(Properties properties) {
        // Every lit state gives light 15, soul campfires included, while a lit soul campfire in
        // Minecraft gives 10.
        super(properties.noOcclusion().lightLevel(state -> state.getValue(LIT) ? 15 : 0));
        registerDefaultState(defaultBlockState().setValue(LIT, true).setValue(SIGNAL_FIRE, false));
    }

    public static boolean isLitCampfire(BlockState state) {
        return state.is(BlockTags.CAMPFIRES) && state.hasProperty(LIT) && state.getValue(LIT);
    }

    @Override
    protected void createBlockStateDefinition(List<Property<?>> definition) {
        // There is no WATERLOGGED or FACING, both of which Minecraft's campfire also has.
        definition.add(LIT);
        definition.add(SIGNAL_FIRE);
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return Shapes.box(0, 0, 0, 1, 7 / 16.0, 1);
    }
}
