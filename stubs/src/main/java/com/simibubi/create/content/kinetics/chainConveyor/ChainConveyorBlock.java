// Stand-in for Create's ChainConveyorBlock: the conveyor block; a player joins two of them by using chains on one, then the other.
package com.simibubi.create.content.kinetics.chainConveyor;

import java.util.Map;
import java.util.WeakHashMap;

import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ChainConveyorBlock extends Block implements IBE {
    public static final ResourceLocation CHAIN = ResourceLocation.fromNamespaceAndPath("minecraft", "chain");
    /** The longest chain a player can hang between two conveyors, in blocks. */
    public static final int MAX_CHAIN_LENGTH = 32;
    private static final Map<Player, BlockPos> FIRST_CONVEYOR = new WeakHashMap<>();

    public ChainConveyorBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ChainConveyorBlockEntity(AllBlockEntityTypes.CHAIN_CONVEYOR, pos, state);
    }

    /**
     * Chains used on a conveyor pick it; used on a second one they join the two (addConnectionTo on both ends),
     * or take the chain down when the two are already joined (removeConnectionTo on both ends).
     */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        if (!CHAIN.equals(BuiltInRegistries.ITEM.getKey(stack.getItem()))
                || !(level.getBlockEntity(pos) instanceof ChainConveyorBlockEntity conveyor)) {
            return super.useItemOn(stack, state, level, pos, player, hand, hit);
        }
        if (level.isClientSide()) {
            return ItemInteractionResult.SUCCESS;
        }
        BlockPos first = FIRST_CONVEYOR.remove(player);
        if (first == null || first.equals(pos) || !(level.getBlockEntity(first) instanceof ChainConveyorBlockEntity other)) {
            FIRST_CONVEYOR.put(player, pos.immutable());
            return ItemInteractionResult.SUCCESS;
        }
        // No chain items are consumed or given back here, unlike Create, which charges chains for
        // the length of the connection.
        if (conveyor.connections.contains(first.subtract(pos))) {
            conveyor.removeConnectionTo(first);
            other.removeConnectionTo(pos);
        } else if (first.distSqr(pos) <= MAX_CHAIN_LENGTH * MAX_CHAIN_LENGTH) {
            conveyor.addConnectionTo(first);
            other.addConnectionTo(pos);
        }
        return ItemInteractionResult.SUCCESS;
    }
}
