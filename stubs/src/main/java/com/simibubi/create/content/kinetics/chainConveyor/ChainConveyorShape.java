// Stand-in for Create's ChainConveyorShape: the part of a chain conveyor a player can point at (its loop or a span).
package com.simibubi.create.content.kinetics.chainConveyor;

public abstract class ChainConveyorShape {
    /** The loop around a conveyor. */
    public static class Loop extends ChainConveyorShape {
    }

    /** The chain from a conveyor toward one connection. */
    public static class Span extends ChainConveyorShape {
    }
}
