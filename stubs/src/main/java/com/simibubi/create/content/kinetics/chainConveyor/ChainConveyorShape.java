// Stand-in for Create's ChainConveyorShape: the part of a chain conveyor a player can point at (its loop or a span).
package com.simibubi.create.content.kinetics.chainConveyor;

import net.minecraft.core.BlockPos;

public abstract class ChainConveyorShape {
    /** The loop around a conveyor. */
    public static class Loop extends ChainConveyorShape {
        public final BlockPos conveyor;

        public Loop(BlockPos conveyor) {
            this.conveyor = conveyor;
        }
    }

    /** The chain from a conveyor toward one connection. */
    public static class Span extends ChainConveyorShape {
        public final BlockPos conveyor;
        public final BlockPos connection;

        public Span(BlockPos conveyor, BlockPos connection) {
            this.conveyor = conveyor;
            this.connection = connection;
        }
    }
}
