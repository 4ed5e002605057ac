// Stand-in for Create's FrogportBlock: the Frogport block, whose block entity ticks and whose menu opens on use.
package com.simibubi.create.content.logistics.packagePort.frogport;

import org.jetbrains.annotations.Nullable;

import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.logistics.packagePort.PackagePortBlockEntity;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class FrogportBlock extends Block implements IBE {
    public FrogportBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FrogportBlockEntity(AllBlockEntityTypes.PACKAGE_FROGPORT, pos, state);
    }

    /** The Frogport rests facing away from the player who placed it, and asks that player's client for its target. */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (placer != null && level.getBlockEntity(pos) instanceof FrogportBlockEntity frogport) {
            frogport.passiveYaw = placer.getYRot() + 180;
        }
        if (placer instanceof ServerPlayer player && player.portPlacementRequest != null) {
            player.portPlacementRequest.accept(pos.immutable());
        }
    }

    /** Unlinks the port from its target when the Frogport is removed. */
    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (state.getBlock() != newState.getBlock() && level.getBlockEntity(pos) instanceof PackagePortBlockEntity port
                && port.target != null) {
            port.target.deregister(port, level, pos);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof PackagePortBlockEntity port ? port.getComparatorOutput() : 0;
    }

    /** Goggles put on the Frogport stay there. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        if (stack.is(AllItems.GOGGLES) && level.getBlockEntity(pos) instanceof FrogportBlockEntity frogport && !frogport.goggles) {
            if (!level.isClientSide()) {
                frogport.goggles = true;
                frogport.notifyUpdate();
            }
            return ItemInteractionResult.SUCCESS;
        }
        return super.useItemOn(stack, state, level, pos, player, hand, hit);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof FrogportBlockEntity frogport)) {
            return InteractionResult.PASS;
        }
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.openMenu(frogport, pos);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
