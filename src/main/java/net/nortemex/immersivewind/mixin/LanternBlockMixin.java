/*
 * Turns LanternBlock into an entity block whose block entity and ticker exist only while ModConfig
 * enables swaying lanterns and LanternUtil accepts the state as a vanilla lantern. Both checks are
 * read on each call, and the ticker runs LanternBlockEntity.tick.
 */
package net.nortemex.immersivewind.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.nortemex.immersivewind.config.ModConfig;
import net.nortemex.immersivewind.entityblocks.lanterns.LanternBlockEntity;
import net.nortemex.immersivewind.util.LanternUtil;
import net.nortemex.immersivewind.wind.WindMod;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(LanternBlock.class)
public abstract class LanternBlockMixin extends BlockBehaviour implements EntityBlock {
    /**
     * Exists only so the mixin compiles against BlockBehaviour's constructor.
     */
    public LanternBlockMixin(BlockBehaviour.Properties settings) {
        super(settings);
    }

    @Nullable
    @Override 
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Null gives the state no block entity, as happens for every lantern while swaying is off.
        return ModConfig.getEnableSwayingLanterns() && LanternUtil.isVanillaLantern(state) ? 
               new LanternBlockEntity(pos, state) : null;
    }

    @Nullable
    @Override 
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level world, BlockState state, BlockEntityType<T> type) {
        if (!ModConfig.getEnableSwayingLanterns() || !LanternUtil.isVanillaLantern(state)) {
            return null;
        }
        
        // A ticker is returned only when world.f_46443_ is true.
        if (world.f_46443_) {
            return checkType(type, (blockLevel, blockPos, blockState, blockEntity) -> 
                LanternBlockEntity.tick(blockLevel, (LanternBlockEntity) blockEntity));
        }
        
        return null;
    }
    
    @Unique
    @Nullable
    private static <E extends BlockEntity, A extends BlockEntity> BlockEntityTicker<A> checkType(
            BlockEntityType<A> givenType,
            BlockEntityTicker<? super E> ticker
    ) {
        // Reference match against WindMod.LANTERN_ENTITY, so the ticker's cast to
        // LanternBlockEntity only meets that type; any other type gets null.
        return WindMod.LANTERN_ENTITY == givenType ? (BlockEntityTicker<A>) ticker : null;
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // MODEL keeps the regular block model rendering for every state.
        return RenderShape.MODEL;
    }
}
