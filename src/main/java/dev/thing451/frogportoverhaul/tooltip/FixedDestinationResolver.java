/*
 * Works out, for tooltips, where packages sent to a fixed address from a frogport could land.
 * fixedDestination reads the sign-based address of the packager the frogport is attached to, and
 * resolve walks the chain conveyor network from the frogport's target, collects ports whose filter
 * matches that address and counts them by state. Results are cached per level, frogport position
 * and address for CACHE_TICKS game ticks in a shared map guarded by a lock; clear drops one
 * level's entries.
 */
package dev.thing451.frogportoverhaul.tooltip;

import com.simibubi.create.content.kinetics.chainConveyor.ChainConveyorBlockEntity;
import com.simibubi.create.content.logistics.box.PackageItem;
import com.simibubi.create.content.logistics.packagePort.PackagePortTarget;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;
import com.simibubi.create.content.logistics.packager.PackagerBlockEntity;

import dev.thing451.frogportoverhaul.config.FrogportOverhaulConfig;
import dev.thing451.frogportoverhaul.frogport.FrogportAttachmentHelper;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

public final class FixedDestinationResolver {
    /**
     * A result is reused while its age is at most this many ticks: stored at tick 100, it is
     * reused through tick 120 and recomputed at 121.
     */
    private static final long CACHE_TICKS = 20L;
    /**
     * Weak keys on the level let an unloaded level's entries be collected even if clear is never
     * called.
     */
    private static final Map<Level, Map<CacheKey, CachedDestination>> CACHE = new WeakHashMap<>();

    private FixedDestinationResolver() {
    }

    public static String fixedDestination(FrogportBlockEntity frogport) {
        Level level = frogport.getLevel();
        if (level == null) return "";
        // The supporting block sits one step from the frogport in its attachment direction.
        BlockPos supportPos = frogport.getBlockPos().relative(FrogportAttachmentHelper.getAttachmentDirection(frogport));
        BlockEntity support = level.getBlockEntity(supportPos);
        if (!(support instanceof PackagerBlockEntity packager)) return "";
        String address = packager.signBasedAddress;
        // Trimmed so spaces around the sign text do not affect matching; a null address, or a
        // block that is not a packager, yields "", which resolve treats as not configured.
        return address == null ? "" : address.trim();
    }

    public static DestinationInfo resolve(FrogportBlockEntity frogport, String fixedAddress) {
        Level level = frogport.getLevel();
        if (level == null || fixedAddress == null || fixedAddress.isBlank()) return DestinationInfo.notConfigured();
        // The same frogport with a different address gets a separate cache entry.
        CacheKey key = new CacheKey(frogport.getBlockPos().immutable(), fixedAddress);
        long gameTime = level.getGameTime();
        // The whole lookup, including a fresh inspection, runs under the lock, so other callers
        // wait while a network walk runs.
        synchronized (CACHE) {
            Map<CacheKey, CachedDestination> levelCache = CACHE.computeIfAbsent(level, ignored -> new HashMap<>());
            CachedDestination cached = levelCache.get(key);
            // Stale entries are not evicted; they are overwritten by the next inspection.
            if (cached != null && gameTime - cached.gameTime <= CACHE_TICKS) return cached.info;
            DestinationInfo resolved = inspect(level, frogport, fixedAddress);
            levelCache.put(key, new CachedDestination(gameTime, resolved));
            return resolved;
        }
    }

    public static void clear(Level level) {
        synchronized (CACHE) {
            CACHE.remove(level);
        }
    }

    private static DestinationInfo inspect(Level level, FrogportBlockEntity frogport, String fixedAddress) {
        // Only chain conveyor targets are walked; any other target yields the unavailable result.
        if (!(frogport.target instanceof PackagePortTarget.ChainConveyorFrogportTarget target)) {
            return DestinationInfo.unavailable(fixedAddress);
        }

        BlockPos startPos = frogport.getBlockPos().offset(target.relativePos);
        if (!level.isLoaded(startPos)) {
            // The start conveyor is not loaded: report the route as partially unloaded rather than empty.
            return DestinationInfo.unavailable(fixedAddress);
        }

        BlockEntity startEntity = level.getBlockEntity(startPos);
        if (!(startEntity instanceof ChainConveyorBlockEntity start)) {
            return DestinationInfo.unavailable(fixedAddress);
        }

        // Breadth-first walk: conveyors are queued with addLast and taken with removeFirst, and
        // visited holds the positions already processed.
        Deque<ChainConveyorBlockEntity> pending = new ArrayDeque<>();
        Set<BlockPos> visited = new HashSet<>();
        Set<BlockPos> matchingEndpoints = new HashSet<>();
        pending.add(start);
        int unloadedFrontiers = 0;
        boolean truncated = false;
        int limit = FrogportOverhaulConfig.destinationInspectionLimit();

        while (!pending.isEmpty()) {
            // The limit counts visited conveyors; with a limit of 64 the walk stops once 64 are
            // visited while the queue is still non-empty, even if what remains is already visited,
            // and the result is marked truncated.
            if (visited.size() >= limit) {
                truncated = true;
                break;
            }

            ChainConveyorBlockEntity conveyor = pending.removeFirst();
            BlockPos conveyorPos = conveyor.getBlockPos().immutable();
            // A conveyor can be queued more than once before it is processed; later copies are
            // skipped here.
            if (!visited.add(conveyorPos)) continue;

            collectMatchingPorts(conveyor, conveyor.loopPorts, fixedAddress, matchingEndpoints);
            collectMatchingPorts(conveyor, conveyor.travelPorts, fixedAddress, matchingEndpoints);

            // Connections are offsets relative to this conveyor.
            for (BlockPos connection : conveyor.connections) {
                BlockPos nextPos = conveyorPos.offset(connection);
                // Every link into an unloaded chunk is counted; any count above zero marks the
                // result partially unloaded.
                if (!level.isLoaded(nextPos)) {
                    unloadedFrontiers++;
                    continue;
                }

                BlockEntity nextEntity = level.getBlockEntity(nextPos);
                // A link is followed only when the neighbour lists the reverse offset: a link of
                // (3,0,0) from here needs (-3,0,0) on the neighbour.
                if (nextEntity instanceof ChainConveyorBlockEntity next
                        && next.connections.contains(connection.multiply(-1))
                        && !visited.contains(nextPos)) {
                    pending.addLast(next);
                }
            }
        }

        // The frogport itself is not counted as one of its own destinations.
        matchingEndpoints.remove(frogport.getBlockPos());

        // Each matching endpoint lands in exactly one of these four counts, so they add up to the
        // number of matches.
        int available = 0;
        int full = 0;
        int unloaded = 0;
        int unavailable = 0;
        BlockPos singleEndpoint = null;
        for (BlockPos endpoint : matchingEndpoints) {
            // Takes the first endpoint in hash-set order; it is kept only if it turns out to be
            // the only match.
            if (singleEndpoint == null) singleEndpoint = endpoint;
            if (!level.isLoaded(endpoint)) {
                unloaded++;
                continue;
            }
            BlockEntity endpointEntity = level.getBlockEntity(endpoint);
            if (endpointEntity instanceof FrogportBlockEntity receiving) {
                // A receiving frogport counts as available only if it accepts packages and is not
                // backed up; otherwise it counts as full.
                if (receiving.acceptsPackages && !receiving.isBackedUp()) available++;
                else full++;
            } else {
                // A loaded matching position that holds no frogport counts as unavailable.
                unavailable++;
            }
        }

        if (matchingEndpoints.size() != 1) singleEndpoint = null;

        // Both configured and routeInspectable are true for every walked route, even when it finds
        // no matches.
        return new DestinationInfo(fixedAddress, true, true, matchingEndpoints.size(), available, full,
            unloaded, unavailable, singleEndpoint, unloadedFrontiers > 0, truncated);
    }

    private static void collectMatchingPorts(ChainConveyorBlockEntity conveyor,
            Map<BlockPos, ChainConveyorBlockEntity.ConnectedPort> ports, String fixedAddress,
            Set<BlockPos> matchingEndpoints) {
        // Port keys are offsets from the conveyor, turned into absolute positions before being
        // stored.
        for (var entry : ports.entrySet()) {
            if (!PackageItem.matchAddress(fixedAddress, entry.getValue().filter())) continue;
            matchingEndpoints.add(conveyor.getBlockPos().offset(entry.getKey()).immutable());
        }
    }

    /**
     * Summary of one inspection: counts of matching ports by state, plus flags for whether an
     * address is set, whether the route could be walked, and whether the walk met unloaded chunks
     * or hit the visit limit.
     */
    public record DestinationInfo(String address, boolean configured, boolean routeInspectable,
            int matchingEndpoints, int availableEndpoints, int fullEndpoints, int unloadedEndpoints,
            int unavailableEndpoints, @Nullable BlockPos singleEndpoint,
            boolean partiallyUnloaded, boolean truncated) {
        /**
         * Used when the level is missing or the address is null or blank.
         */
        private static DestinationInfo notConfigured() {
            return new DestinationInfo("", false, false, 0, 0, 0, 0, 0, null, false, false);
        }

        /**
         * Used when the route cannot be walked; it flags the route as partially unloaded even when
         * the cause is a target that is not a chain conveyor.
         */
        private static DestinationInfo unavailable(String address) {
            return new DestinationInfo(address, true, false, 0, 0, 0, 0, 0, null, true, false);
        }

        @Nullable
        public BlockPos singleEndpoint() {
            return singleEndpoint;
        }
    }

    /**
     * Keyed by frogport position and address within a level's map.
     */
    private record CacheKey(BlockPos frogportPos, String address) {
    }

    private record CachedDestination(long gameTime, DestinationInfo info) {
    }
}
