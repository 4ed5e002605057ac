// Stand-in for Minecraft's BlockBehaviour: a block's properties and the hooks the world calls (through BlockState).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() {
        return properties;
    }

    /** Called when the state is set where another state was. */
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    }

    /** Called when the state at pos is replaced; removes the block entity when the block changes. */
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (state.hasBlockEntity() && newState.getBlock() != state.getBlock()) {
            level.removeBlockEntity(pos);
        }
    }

    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos,
                                   boolean movedByPiston) {
    }

    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return true;
    }

    /** A player uses the block with an item; PASS_TO_DEFAULT_BLOCK_INTERACTION goes on to useWithoutItem. */
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** A scheduled block tick (ServerLevel.scheduleTick) is due. */
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    protected boolean isSignalSource(BlockState state) {
        return false;
    }

    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return 0;
    }

    protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return 0;
    }

    /** Whether a comparator reads this block's own signal (a container's fill) rather than redstone. */
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return false;
    }

    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        return 0;
    }

    public static class Properties {
        boolean fullBlock = true;
        boolean replaceable;

        public static Properties of() {
            return new Properties();
        }

        /** Not a full block: its faces cannot hold levers and buttons and it does not conduct redstone. */
        public Properties noOcclusion() {
            // Minecraft's noOcclusion only stops face culling; sturdy faces and conduction come
            // from the block's shape.
            fullBlock = false;
            return this;
        }

        public Properties noCollission() {
            fullBlock = false;
            return this;
        }

        public Properties replaceable() {
            replaceable = true;
            return this;
        }

        /** Blocks break at once here, whatever their strength. */
        public Properties strength(float destroyTime) {
            // Minecraft sets both destroy time and explosion resistance from this value.
            return this;
        }
    }
}
