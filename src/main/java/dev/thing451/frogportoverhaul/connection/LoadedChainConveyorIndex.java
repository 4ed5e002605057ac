/*
 * Tracks, per server level, the positions where chain conveyor block entities registered, so
 * callers can iterate conveyors without scanning the world. register adds a position, forget
 * removes one and drops an emptied level, clear and clearAll drop entries, and snapshot returns a
 * copy.
 */
package dev.thing451.frogportoverhaul.connection;

import com.simibubi.create.content.kinetics.chainConveyor.ChainConveyorBlockEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public final class LoadedChainConveyorIndex {
    /**
     * Weak keys let a discarded level's entry be collected. The inner sets are plain HashSets, so
     * every access locks on this map.
     */
    private static final Map<ServerLevel, Set<BlockPos>> POSITIONS = Collections.synchronizedMap(new WeakHashMap<>());

    private LoadedChainConveyorIndex() {
    }

    public static void register(ChainConveyorBlockEntity conveyor) {
        if (!(conveyor.getLevel() instanceof ServerLevel level)) {
            return;
        }

        synchronized (POSITIONS) {
            // Stores an immutable copy because a BlockPos can be mutable.
            POSITIONS.computeIfAbsent(level, ignored -> new HashSet<>()).add(conveyor.getBlockPos().immutable());
        }
    }

    public static List<BlockPos> snapshot(ServerLevel level) {
        synchronized (POSITIONS) {
            Set<BlockPos> positions = POSITIONS.get(level);
            // Returns a copy so callers can iterate without holding the lock.
            return positions == null ? List.of() : new ArrayList<>(positions);
        }
    }

    public static void clear(ServerLevel level) {
        synchronized (POSITIONS) {
            POSITIONS.remove(level);
        }
    }

    public static void clearAll() {
        synchronized (POSITIONS) {
            POSITIONS.clear();
        }
    }

    public static void forget(ServerLevel level, BlockPos pos) {
        synchronized (POSITIONS) {
            Set<BlockPos> positions = POSITIONS.get(level);
            if (positions == null) {
                return;
            }
            positions.remove(pos);
            if (positions.isEmpty()) {
                POSITIONS.remove(level);
            }
        }
    }
}
