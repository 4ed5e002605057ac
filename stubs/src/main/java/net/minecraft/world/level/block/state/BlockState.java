// Stand-in for Minecraft's BlockState: one state of a block, and the public face of its block's hooks.
package net.minecraft.world.level.block.state;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

public class BlockState extends StateHolder<Block, BlockState> {
    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    public Block getBlock() {
        return owner;
    }

    public boolean is(Block block) {
        return owner == block;
    }

    public boolean isAir() {
        // Only plain air counts here, whereas in Minecraft cave air and void air are air too.
        return owner == Blocks.AIR;
    }

    public boolean canBeReplaced() {
        return owner.properties().replaceable;
    }

    public boolean hasBlockEntity() {
        return owner instanceof EntityBlock;
    }

    /** Whether the face is a full block face that can hold levers and buttons. */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        // One flag answers for every face, whereas Minecraft checks the given face against the
        // state's shape.
        return owner.properties().fullBlock;
    }

    public boolean isRedstoneConductor(BlockGetter level, BlockPos pos) {
        // Minecraft asks a predicate from the block's properties, by default whether its collision
        // shape is a full block, rather than this flag and signal check.
        return owner.properties().fullBlock && !isSignalSource();
    }

    public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        owner.onPlace(this, level, pos, oldState, movedByPiston);
    }

    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        owner.onRemove(this, level, pos, newState, movedByPiston);
    }

    public void handleNeighborChanged(Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean moved) {
        owner.neighborChanged(this, level, pos, neighborBlock, neighborPos, moved);
    }

    public boolean canSurvive(LevelReader level, BlockPos pos) {
        return owner.canSurvive(this, level, pos);
    }

    public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return owner.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public void tick(ServerLevel level, BlockPos pos) {
        owner.tick(this, level, pos, level.random);
    }

    public boolean isSignalSource() {
        return owner.isSignalSource(this);
    }

    public int getSignal(BlockGetter level, BlockPos pos, Direction direction) {
        return owner.getSignal(this, level, pos, direction);
    }

    public int getDirectSignal(BlockGetter level, BlockPos pos, Direction direction) {
        return owner.getDirectSignal(this, level, pos, direction);
    }

    public boolean hasAnalogOutputSignal() {
        return owner.hasAnalogOutputSignal(this);
    }

    public int getAnalogOutputSignal(Level level, BlockPos pos) {
        return owner.getAnalogOutputSignal(this, level, pos);
    }
}
