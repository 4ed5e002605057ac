// Stand-in for NeoForge's BlockEvent: block placement, breaking and neighbour notification in a level.
package net.neoforged.neoforge.event.level;

import java.util.EnumSet;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import org.jetbrains.annotations.Nullable;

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
        private final Player player;

        public BreakEvent(LevelAccessor level, BlockPos pos, BlockState state, Player player) {
            super(level, pos, state);
            this.player = player;
        }

        public Player getPlayer() {
            return player;
        }
    }

    /** An entity placed a block; cancelling puts back the replaced state. getState() is the replaced state. */
    public static class EntityPlaceEvent extends BlockEvent implements ICancellableEvent {
        private final BlockState placedBlock;
        @Nullable
        private final Entity entity;

        public EntityPlaceEvent(LevelAccessor level, BlockPos pos, BlockState replaced, BlockState placedBlock, @Nullable Entity entity) {
            super(level, pos, replaced);
            this.placedBlock = placedBlock;
            this.entity = entity;
        }

        public BlockState getPlacedBlock() {
            return placedBlock;
        }

        @Nullable
        public Entity getEntity() {
            return entity;
        }
    }

    /** A block tells its neighbours on the given sides that it changed; cancelling stops the notification. */
    public static class NeighborNotifyEvent extends BlockEvent implements ICancellableEvent {
        private final EnumSet<Direction> notifiedSides;
        private final boolean forceRedstoneUpdate;

        public NeighborNotifyEvent(LevelAccessor level, BlockPos pos, BlockState state, EnumSet<Direction> notifiedSides,
                                   boolean forceRedstoneUpdate) {
            super(level, pos, state);
            this.notifiedSides = notifiedSides;
            this.forceRedstoneUpdate = forceRedstoneUpdate;
        }

        public EnumSet<Direction> getNotifiedSides() {
            return notifiedSides;
        }

        public boolean getForceRedstoneUpdate() {
            return forceRedstoneUpdate;
        }
    }
}
