// Stand-in for Minecraft's lantern: standing on a block or hanging from one.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class LanternBlock extends Block {
    public static final BooleanProperty HANGING = BlockStateProperties.HANGING;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    public LanternBlock(Properties properties) {
        // Every state gives light 15, soul lanterns included, while Minecraft's soul lantern gives
        // 10.
        super(properties.noOcclusion().lightLevel(state -> 15));
        registerDefaultState(defaultBlockState().setValue(HANGING, false).setValue(WATERLOGGED, false));
    }

    @Override
    protected void createBlockStateDefinition(List<Property<?>> definition) {
        definition.add(HANGING);
        definition.add(WATERLOGGED);
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos) {
        // Each case is a single box, where Minecraft's shape is a 6-wide body with a narrower
        // 4-wide cap on top.
        return state.getValue(HANGING) ? Shapes.box(5 / 16.0, 1 / 16.0, 5 / 16.0, 11 / 16.0, 10 / 16.0, 11 / 16.0)
                : Shapes.box(5 / 16.0, 0, 5 / 16.0, 11 / 16.0, 9 / 16.0, 11 / 16.0);
    }
}
