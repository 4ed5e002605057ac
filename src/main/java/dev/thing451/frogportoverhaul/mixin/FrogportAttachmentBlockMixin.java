/*
 * Adds the mount-direction property ATTACHMENT to the Frogport block's states and fills it in from
 * the placement context. After placement, it passes the chosen direction to the block entity
 * through FrogportAttachmentAccessor. The block-entity side reads the same property when choosing
 * push and pull neighbours, so the state and the entity agree on the mount side.
 */
package dev.thing451.frogportoverhaul.mixin;

import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlock;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;

import dev.thing451.frogportoverhaul.frogport.FrogportAttachmentAccessor;
import dev.thing451.frogportoverhaul.frogport.FrogportMountPlacementHelper;
import dev.thing451.frogportoverhaul.frogport.FrogportMountState;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FrogportBlock.class)
public abstract class FrogportAttachmentBlockMixin extends Block {
    /**
     * This constructor exists only so the mixin compiles as a Block subclass; Mixin never calls
     * it.
     */
    private FrogportAttachmentBlockMixin(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Calling super keeps the existing properties, and ATTACHMENT is added to the same
        // builder, so every Frogport state carries it.
        super.createBlockStateDefinition(builder);
        builder.add(FrogportMountState.ATTACHMENT);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = super.getStateForPlacement(context);
        // A null from super means the placement is refused, so it is passed on unchanged instead
        // of calling setValue on null.
        return state == null ? null : state.setValue(FrogportMountState.ATTACHMENT,
                FrogportMountPlacementHelper.fromPlacementContext(context));
    }

    @Inject(method = "setPlacedBy", at = @At("TAIL"))
    private void frogportOverhaul$storePlacedMountDirection(Level level, BlockPos pos, BlockState state,
                                                            LivingEntity placer, ItemStack stack, CallbackInfo ci) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        // Continues only when the entity is a FrogportBlockEntity that also implements this mod's
        // accessor; otherwise nothing is stored.
        if (!(blockEntity instanceof FrogportBlockEntity frogport)
                || !(blockEntity instanceof FrogportAttachmentAccessor accessor)) {
            return;
        }

        Direction selected = FrogportMountState.get(state);
        // setAttachmentDirection also clears any pending legacy migration and synchronizes the
        // block state.
        accessor.frogportOverhaul$setAttachmentDirection(selected);
        // Only the server copy issues the update notification; on the client this hook just sets
        // the direction.
        if (!level.isClientSide()) {
            frogport.notifyUpdate();
        }
    }
}
