// Stand-in for NeoForge's BlockEvent: block placement, breaking and neighbour notification in a level.
package net.neoforged.neoforge.event.level;

import java.util.EnumSet;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class BlockEvent extends Event {
    private final LevelAccessor level;
    private final BlockPos pos;
    private final BlockState state;

    protected BlockEvent(LevelAccessor level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos;
        this.state = state;
    }

    public LevelAccessor getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockState getState() {
        return state;
    }

    /** A player is about to break a block; cancelling keeps it. */
    public static class BreakEvent extends BlockEvent implements ICancellableEvent {
        public BreakEvent(LevelAccessor level, BlockPos pos, BlockState state) {
            super(level, pos, state);
        }
    }

    /** An entity placed a block; cancelling puts back the replaced state. getState() is the replaced state. */
    public static class EntityPlaceEvent extends BlockEvent implements ICancellableEvent {
        private final BlockState placedBlock;

        public EntityPlaceEvent(LevelAccessor level, BlockPos pos, BlockState replaced, BlockState placedBlock) {
            super(level, pos, replaced);
            this.placedBlock = placedBlock;
        }

        public BlockState getPlacedBlock() {
            return placedBlock;
        }
    }

    /** A block tells its neighbours on the given sides that it changed; cancelling stops the notification. */
    public static class NeighborNotifyEvent extends BlockEvent implements ICancellableEvent {
        private final EnumSet<Direction> notifiedSides;

        public NeighborNotifyEvent(LevelAccessor level, BlockPos pos, BlockState state, EnumSet<Direction> notifiedSides) {
            super(level, pos, state);
            this.notifiedSides = notifiedSides;
        }

        public EnumSet<Direction> getNotifiedSides() {
            return notifiedSides;
        }
    }
}
