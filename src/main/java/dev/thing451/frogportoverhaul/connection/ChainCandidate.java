/*
 * Holds one chain conveyor spot a frogport could attach to, with its exact world position and
 * squared distance, and ranks such spots so a search can keep a running best. The fixed
 * tie-breakers make equal distances resolve the same way whatever order candidates are met in.
 */
package dev.thing451.frogportoverhaul.connection;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A chain conveyor position considered when linking a frogport.
 */
public record ChainCandidate(
    BlockPos conveyorPos,
    float chainPosition,
    @Nullable BlockPos connection,
    Vec3 exactPosition,
    double distanceSquared
) {
    /**
     * Ranks by distance, then conveyor position, then connection (none beats any), then chain
     * position; a null other always loses. Example: both at distance 4.0 with conveyors (1,5,0)
     * and (2,0,0), x 1 < 2, so this wins. Fully equal candidates return false, so an earlier best
     * is kept.
     */
    public boolean isBetterThan(@Nullable ChainCandidate other) {
        if (other == null) {
            return true;
        }
        int distanceComparison = Double.compare(this.distanceSquared, other.distanceSquared);
        if (distanceComparison != 0) {
            return distanceComparison < 0;
        }
        int positionComparison = compareBlockPos(this.conveyorPos, other.conveyorPos);
        if (positionComparison != 0) {
            return positionComparison < 0;
        }
        if (this.connection == null && other.connection != null) {
            return true;
        }
        if (this.connection != null && other.connection == null) {
            return false;
        }
        if (this.connection != null) {
            int connectionComparison = compareBlockPos(this.connection, other.connection);
            if (connectionComparison != 0) {
                return connectionComparison < 0;
            }
        }
        return Float.compare(this.chainPosition, other.chainPosition) < 0;
    }

    /**
     * Orders by x, then y, then z.
     */
    private static int compareBlockPos(BlockPos first, BlockPos second) {
        int comparison = Integer.compare(first.getX(), second.getX());
        if (comparison != 0) {
            return comparison;
        }
        comparison = Integer.compare(first.getY(), second.getY());
        if (comparison != 0) {
            return comparison;
        }
        return Integer.compare(first.getZ(), second.getZ());
    }

    @Nullable
    public BlockPos connection() {
        return this.connection;
    }
}
