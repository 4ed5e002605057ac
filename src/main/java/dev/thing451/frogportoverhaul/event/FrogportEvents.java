/*
 * Server-side event handlers keep, for each dimension, a registry of Frogport positions and feed
 * two queues from it: a redstone refresh queue and a connection guardian queue whose entries are
 * passed to FrogportRepairService.checkAndRepair once due. Placement and chunk load add positions,
 * while breaks, chunk unload and level unload remove them; chain conveyor changes wake nearby
 * Frogports or those whose saved target lies on a changed span, and clear the
 * FixedDestinationResolver cache. Each level tick first drains a bounded number of redstone
 * refreshes, then runs guardian checks under a per-level share of the configured global limit and
 * the GuardianWorkBudget time budget. The static wake methods reach the handlers through the most
 * recently constructed instance, and two diagnostic commands report tracker and per-Frogport data
 * state.
 */
package dev.thing451.frogportoverhaul.event;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.chainConveyor.ChainConveyorBlockEntity;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlock;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;

import dev.thing451.frogportoverhaul.capacity.FrogportCapacityController;
import dev.thing451.frogportoverhaul.compat.VibrantFrogportDyeing;
import dev.thing451.frogportoverhaul.config.FrogportOverhaulConfig;
import dev.thing451.frogportoverhaul.connection.FrogportRepairService;
import dev.thing451.frogportoverhaul.connection.LoadedChainConveyorIndex;
import dev.thing451.frogportoverhaul.connection.RepairCheckResult;
import dev.thing451.frogportoverhaul.diagnostics.FrogportStateLogger;
import dev.thing451.frogportoverhaul.frogport.FrogportIntendedConnection;
import dev.thing451.frogportoverhaul.frogport.FrogportOverhaulData;
import dev.thing451.frogportoverhaul.frogport.FrogportTargetGeometry;
import dev.thing451.frogportoverhaul.frogport.FrogportVisualState;
import dev.thing451.frogportoverhaul.performance.GuardianWorkBudget;
import dev.thing451.frogportoverhaul.redstone.FrogportRedstoneControl;
import dev.thing451.frogportoverhaul.state.FrogportDataVersion;
import dev.thing451.frogportoverhaul.tooltip.FixedDestinationResolver;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public final class FrogportEvents {
    /**
     * Set by the constructor; until an instance exists the static wake methods skip the guardian
     * wake and only clear caches, and a later construction replaces the earlier instance.
     */
    private static FrogportEvents activeInstance;
    /**
     * Horizontal block radius for waking Frogports around a conveyor change; nearbyPositions turns
     * it into (96 + 15) / 16 = 6 chunks each way, a 13 by 13 chunk square.
     */
    private static final int NEARBY_RECHECK_RADIUS = 96;
    /**
     * Squared so distances compare without a square root: 96 * 96 = 9216.
     */
    private static final int NEARBY_RECHECK_RADIUS_SQUARED = NEARBY_RECHECK_RADIUS * NEARBY_RECHECK_RADIUS;
    /**
     * 0.0625 is 0.25 squared, so a saved target within a quarter block of a conveyor span counts
     * as lying on it.
     */
    private static final double SAVED_TARGET_SPAN_WAKE_TOLERANCE_SQUARED = 0.0625D;
    /**
     * Upper bound on redstone refreshes per level per tick; anything beyond it stays queued for
     * following ticks.
     */
    private static final int REDSTONE_REFRESHES_PER_LEVEL_TICK = 64;

    /**
     * Entry point for conveyor changes that do not arrive through the block events below: tracked
     * Frogports within the radius that keep an exact connection are rechecked 2 ticks later, and
     * the destination cache is cleared even when the guardian is off.
     */
    public static void wakeForConveyorChange(ServerLevel level, BlockPos conveyorPos) {
        if (activeInstance != null && FrogportOverhaulConfig.guardianEnabled()) {
            activeInstance.queueNearby(level, conveyorPos, 2);
        }
        clearNetworkCaches(level);
    }
    /**
     * Same as the position variant but matches saved targets against the span from start to end;
     * non-finite endpoints skip the wake, yet the cache is still cleared.
     */
    public static void wakeForConveyorSpanChange(ServerLevel level, Vec3 start, Vec3 end) {
        if (activeInstance != null && FrogportOverhaulConfig.guardianEnabled()
            && FrogportTargetGeometry.isFinite(start) && FrogportTargetGeometry.isFinite(end)) {
            activeInstance.queueSavedTargetsOnSpan(level, start, end, 2);
        }
        clearNetworkCaches(level);
    }

    /**
     * One tracker per dimension, created lazily by track() and dropped on level unload; dimensions
     * that never saw a Frogport have no entry, which the handlers treat as nothing to do.
     */
    private final Map<ResourceKey<Level>, LevelTracker> trackers = new HashMap<>();

    public FrogportEvents() {
        activeInstance = this;
    }

    @SubscribeEvent
    public void onRegisterCommands(final RegisterCommandsEvent event) {
        // Registers /frogportreworked guardian status and /frogportreworked data status; the
        // permission level is read from config each time a source is tested, not once at
        // registration.
        event.getDispatcher().register(Commands.literal("frogportreworked")
            .requires(source -> source.hasPermission(FrogportOverhaulConfig.SERVER.diagnosticsPermissionLevel.get()))
            .then(Commands.literal("guardian")
                .then(Commands.literal("status").executes(context -> sendGuardianStatus(context.getSource()))))
            .then(Commands.literal("data")
                .then(Commands.literal("status").executes(context -> sendDataStatus(context.getSource())))));
    }

    @SubscribeEvent
    public void onFrogportDyed(final PlayerInteractEvent.RightClickBlock event) {
        final ItemStack heldItem = event.getItemStack();
        final DyeColor color = VibrantFrogportDyeing.resolveColor(heldItem);
        if (color == null) {
            return;
        }
        if (!VibrantFrogportDyeing.canRecolor(event.getLevel().getBlockState(event.getPos()), color)) {
            return;
        }
        if (!event.getEntity().mayBuild()) {
            return;
        }
        // Cancelling stops the normal block and item use; sidedSuccess yields SUCCESS on the
        // client and CONSUME on the server.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.sidedSuccess(event.getLevel().isClientSide()));
        // Only the server performs the recolor; the client stops here after cancelling.
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (!VibrantFrogportDyeing.recolor(level, event.getPos(), color)) {
            return;
        }
        // One dye is used only when recolor reported success and the player is not in creative
        // build mode.
        if (!event.getEntity().getAbilities().instabuild) {
            heldItem.shrink(1);
        }
    }

    @SubscribeEvent
    public void onBlockPlaced(final BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Events at a position VibrantFrogportDyeing reports as recoloring are ignored, so they
        // neither track, untrack nor requeue anything.
        if (VibrantFrogportDyeing.isRecoloring(level, event.getPos())) {
            return;
        }
        if (event.getPlacedBlock().getBlock() instanceof FrogportBlock) {
            // track must run before queueRedstone, because the redstone queue only accepts
            // positions already tracked; the first guardian check is due 5 ticks after placement.
            track(level, event.getPos(), 5);
            queueRedstone(level, event.getPos());
        } else if (event.getPlacedBlock().getBlock() == AllBlocks.CHAIN_CONVEYOR.get()) {
            // A new conveyor can complete a saved connection, so Frogports near it with a target
            // or intended connection are rechecked in 2 ticks.
            queueNearby(level, event.getPos(), 2);
            clearNetworkCaches(level);
        }
    }

    @SubscribeEvent
    public void onNeighborNotification(final BlockEvent.NeighborNotifyEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (VibrantFrogportDyeing.isRecoloring(level, event.getPos())) {
            return;
        }
        final LevelTracker tracker = trackers.get(level.dimension());
        if (tracker == null) {
            return;
        }

        tracker.queueRedstoneIfTracked(event.getPos());
        for (final Direction direction : event.getNotifiedSides()) {
            tracker.queueRedstoneIfTracked(event.getPos().relative(direction));
        }
    }

    @SubscribeEvent
    public void onBlockBroken(final BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (VibrantFrogportDyeing.isRecoloring(level, event.getPos())) {
            return;
        }
        // event.getState() is the state before breaking, so this matches the Frogport being
        // removed; the cache is cleared because fixed destinations may point at it.
        if (event.getState().getBlock() instanceof FrogportBlock) {
            final LevelTracker tracker = trackers.get(level.dimension());
            if (tracker != null) {
                tracker.untrack(event.getPos());
            }
            FixedDestinationResolver.clear(level);
        } else if (event.getState().getBlock() == AllBlocks.CHAIN_CONVEYOR.get()) {
            queueNearby(level, event.getPos(), 2);
            clearNetworkCaches(level);
        }
    }

    @SubscribeEvent
    public void onChunkLoaded(final ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getChunk() instanceof LevelChunk chunk)) {
            return;
        }

        boolean hasChainConveyor = false;
        final List<ChainConveyorBlockEntity> loadedConveyors = new ArrayList<>();
        for (final BlockEntity blockEntity : chunk.getBlockEntities().values()) {
            if (blockEntity instanceof FrogportBlockEntity) {
                track(level, blockEntity.getBlockPos(), 10);
                queueRedstone(level, blockEntity.getBlockPos());
            } else if (blockEntity instanceof ChainConveyorBlockEntity conveyor) {
                hasChainConveyor = true;
                loadedConveyors.add(conveyor);
            }
        }
        if (hasChainConveyor) {
            // Chunk centre at the minimum build height; Y is irrelevant since the wake compares
            // only horizontal distance. Example: chunk (2, -1) has minimum block X 32 and Z -16,
            // giving (40, minY, -8).
            final BlockPos approximateLoadedPosition = new BlockPos(
                chunk.getPos().getMinBlockX() + 8,
                level.getMinBuildHeight(),
                chunk.getPos().getMinBlockZ() + 8);
            queueNearby(level, approximateLoadedPosition, 10);
            if (FrogportOverhaulConfig.guardianEnabled()) {
                for (final ChainConveyorBlockEntity conveyor : loadedConveyors) {
                    // Each connection entry supplies a start and end point;
                    // queueSavedTargetsOnSpan scans all tracked Frogports, so it reaches saved
                    // targets on these spans even when the Frogport is outside the radius around
                    // the chunk centre.
                    conveyor.prepareStats();
                    for (final ChainConveyorBlockEntity.ConnectionStats stats
                            : conveyor.connectionStats.values()) {
                        queueSavedTargetsOnSpan(level, stats.start(), stats.end(), 10);
                    }
                }
            }
        }
        clearNetworkCaches(level);
    }

    @SubscribeEvent
    public void onChunkUnloaded(final ChunkEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getChunk() instanceof LevelChunk chunk)) {
            return;
        }

        final LevelTracker tracker = trackers.get(level.dimension());
        if (tracker != null) {
            for (final BlockEntity blockEntity : chunk.getBlockEntities().values()) {
                if (blockEntity instanceof FrogportBlockEntity) {
                    tracker.untrack(blockEntity.getBlockPos());
                }
            }
        }
        clearNetworkCaches(level);
    }

    @SubscribeEvent
    public void onLevelTick(final LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        final LevelTracker tracker = trackers.get(level.dimension());
        if (tracker == null) {
            return;
        }
        // Reset so the status command shows only this tick's numbers, including zeros when the
        // loop below does no work.
        tracker.lastGuardianChecks = 0;
        tracker.lastQueueInspections = 0;
        tracker.lastRedstoneProcessed = 0;
        tracker.lastRedstoneChanged = 0;

        // Runs even with the guardian disabled; Frogports whose redstone state changed get a
        // guardian check due 2 ticks later, never in this same tick.
        processRedstoneQueue(level, tracker);

        if (!FrogportOverhaulConfig.guardianEnabled()) {
            // With the guardian off only the guardian queue is dropped; tracked positions and the
            // redstone queue remain so redstone keeps working.
            tracker.clearGuardianQueue();
            return;
        }
        if (tracker.isEmpty()) {
            return;
        }

        // Refills an empty queue with every tracked Frogport; entries not yet due are just rotated
        // back by the loop below.
        tracker.ensureGuardianQueued(level.getGameTime());

        // The global per-tick check limit is shared among levels that track Frogports.
        final int activeLevels = Math.max(1, (int) trackers.values().stream()
            .filter(levelTracker -> !levelTracker.isEmpty())
            .count());
        final int globalLimit = FrogportOverhaulConfig.SERVER.connectionChecksPerTick.get();
        // Ceiling division with a floor of 1. Example: a global limit of 10 over 3 active levels
        // gives (10 + 2) / 3 = 4 checks for this level.
        final int localCheckLimit = Math.max(1, (globalLimit + activeLevels - 1) / activeLevels);
        // Bounds how many queue entries may be popped, since not-yet-due entries are popped and
        // requeued; a local limit of 4 allows 128 inspections, and never fewer than 32.
        final int queueInspectionLimit = Math.max(32, localCheckLimit * 32);
        final long gameTime = level.getGameTime();

        int inspected = 0;
        int checked = 0;
        // Stops at the check limit, the inspection limit, an empty queue, or when
        // GuardianWorkBudget reports no time left for this level.
        while (checked < localCheckLimit && inspected < queueInspectionLimit && tracker.hasQueued()) {
            if (!GuardianWorkBudget.hasTime(level)) {
                break;
            }
            inspected++;
            final BlockPos pos = tracker.poll();
            if (pos == null) {
                break;
            }

            final TrackedFrogport tracked = tracker.get(pos);
            if (tracked == null) {
                continue;
            }
            // The queue is not ordered by due tick, so an early entry goes to the back and counts
            // only as an inspection.
            if (gameTime < tracked.nextCheckTick) {
                tracker.requeue(pos);
                continue;
            }
            // A position in an unloaded chunk is dropped rather than checked; chunk load tracks it
            // again.
            if (!level.isLoaded(pos)) {
                tracker.untrack(pos);
                continue;
            }
            final BlockEntity blockEntity = level.getBlockEntity(pos);
            if (!(blockEntity instanceof FrogportBlockEntity frogport)) {
                // A Frogport block without its block entity yet is retried after 20 ticks; any
                // other block means the Frogport is gone.
                if (level.getBlockState(pos).getBlock() instanceof FrogportBlock) {
                    tracker.schedule(pos, gameTime + 20L);
                } else {
                    tracker.untrack(pos);
                }
                continue;
            }
            // Redstone-disabled Frogports are not repaired but stay scheduled at the healthy
            // interval, converted from seconds to ticks.
            if (frogport instanceof FrogportOverhaulData data && data.frogportOverhaul$isRedstoneDisabled()) {
                tracker.schedule(pos, gameTime + FrogportOverhaulConfig.SERVER.healthyCheckIntervalSeconds.get() * 20L);
                continue;
            }
            // When the budget refuses a check the position is put back and the whole loop stops
            // for this tick.
            if (!GuardianWorkBudget.tryAcquireConnectionCheck(level)) {
                tracker.requeue(pos);
                break;
            }
            checked++;
            // The repair result decides the next delay, so its nextCheckDelayTicks sets how often
            // this Frogport is checked.
            final RepairCheckResult result = FrogportRepairService.checkAndRepair(level, frogport);
            tracker.schedule(pos, gameTime + result.nextCheckDelayTicks());
        }
        tracker.lastGuardianChecks = checked;
        tracker.lastQueueInspections = inspected;
    }

    @SubscribeEvent
    public void onLevelUnload(final LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            trackers.remove(level.dimension());
            FixedDestinationResolver.clear(level);
            FrogportStateLogger.clear(level);
            LoadedChainConveyorIndex.clear(level);
        }
    }

    @SubscribeEvent
    public void onServerStopping(final ServerStoppingEvent event) {
        trackers.clear();
        GuardianWorkBudget.clearAll();
        FrogportStateLogger.clearAll();
        LoadedChainConveyorIndex.clearAll();
    }

    /**
     * Reports the data version of the Frogport the player looks at; returns 1 on success and 0 on
     * any failure message.
     */
    private int sendDataStatus(final CommandSourceStack source) {
        final ServerPlayer player;
        try {
            player = source.getPlayerOrException();
        } catch (final Exception exception) {
            source.sendFailure(Component.literal("This command must be run by a player looking at a Frogport."));
            return 0;
        }
        // Ray pick of 8 blocks at partial tick 0, ignoring fluids; a miss still comes back as a
        // BlockHitResult, so an empty view usually ends at the not-a-Frogport message.
        final HitResult hit = player.pick(8.0D, 0.0F, false);
        if (!(hit instanceof BlockHitResult blockHit)) {
            source.sendFailure(Component.literal("Look at a Frogport within 8 blocks."));
            return 0;
        }
        final BlockEntity blockEntity = source.getLevel().getBlockEntity(blockHit.getBlockPos());
        if (!(blockEntity instanceof FrogportBlockEntity frogport)) {
            source.sendFailure(Component.literal("The targeted block is not a Frogport."));
            return 0;
        }

        // The unchecked cast relies on every FrogportBlockEntity implementing
        // FrogportOverhaulData.
        final FrogportOverhaulData data = (FrogportOverhaulData) frogport;
        final String version = data.frogportOverhaul$getLoadedDataVersion() == FrogportDataVersion.LEGACY_ROOT_KEYS
            ? "legacy root keys"
            : "version " + data.frogportOverhaul$getLoadedDataVersion();
        final String migrated = data.frogportOverhaul$wasMigratedFromLegacyData()
            ? "; migrated in memory"
            : "";
        source.sendSuccess(() -> Component.literal("Frogport data: loaded " + version + migrated
            + "; writes version " + data.frogportOverhaul$getWrittenDataVersion() + "."), false);
        if (data.frogportOverhaul$loadedFutureDataVersion()) {
            source.sendSuccess(() -> Component.literal(
                "This Frogport contains a newer data version. Unknown fields will be preserved.")
                .withStyle(ChatFormatting.YELLOW), false);
        }
        return 1;
    }

    /**
     * Sums tracker sizes and last-tick counters over every server level, and per-Frogport mode,
     * state and slot figures over tracked positions that are loaded and still hold a Frogport
     * block entity.
     */
    private int sendGuardianStatus(final CommandSourceStack source) {
        if (!FrogportOverhaulConfig.guardianEnabled()) {
            sendLine(source, Component.literal("Connection Guardian is disabled. Create controls Frogport reconnection.")
                .withStyle(ChatFormatting.GRAY));
            return 1;
        }

        int tracked = 0;
        int loaded = 0;
        int queued = 0;
        int redstoneQueued = 0;
        int disabled = 0;
        int receiveOnly = 0;
        int sendOnly = 0;
        int bidirectional = 0;
        int faulted = 0;
        int capacityLimited = 0;
        int totalUsableSlots = 0;
        int totalOccupiedSlots = 0;
        int totalDrainingSlots = 0;
        int totalIncomingReservations = 0;
        int lastChecks = 0;
        int lastInspections = 0;
        int lastRedstoneProcessed = 0;
        int lastRedstoneChanged = 0;
        for (final ServerLevel level : source.getServer().getAllLevels()) {
            final LevelTracker tracker = trackers.get(level.dimension());
            if (tracker == null) {
                continue;
            }
            tracked += tracker.tracked.size();
            queued += tracker.queue.size();
            redstoneQueued += tracker.redstoneQueue.size();
            lastChecks += tracker.lastGuardianChecks;
            lastInspections += tracker.lastQueueInspections;
            lastRedstoneProcessed += tracker.lastRedstoneProcessed;
            lastRedstoneChanged += tracker.lastRedstoneChanged;
            for (final BlockPos pos : tracker.tracked.keySet()) {
                // Tracked positions whose chunk is unloaded or whose block entity is no longer a
                // Frogport add to tracked but not to loaded.
                if (!level.isLoaded(pos) || !(level.getBlockEntity(pos) instanceof FrogportBlockEntity frogport)) {
                    continue;
                }
                loaded++;
                if (frogport instanceof FrogportOverhaulData data) {
                    switch (data.frogportOverhaul$getEffectiveMode()) {
                        case SEND_AND_RECEIVE -> bidirectional++;
                        case SEND_ONLY -> sendOnly++;
                        case RECEIVE_ONLY -> receiveOnly++;
                        case DISABLED -> disabled++;
                        // Any mode outside the four named ones is left out of every mode count, so
                        // the mode totals can be smaller than loaded.
                        default -> {
                        }
                    }
                    if (data.frogportOverhaul$getVisualState()
                        == FrogportVisualState.FAULTED) {
                        faulted++;
                    }
                    final int usableSlots = FrogportCapacityController.usableSlots(frogport);
                    // A Frogport counts as capacity-limited when its usable slots fall below the
                    // full slot count.
                    if (usableSlots < FrogportCapacityController.TOTAL_SLOTS) {
                        capacityLimited++;
                    }
                    totalUsableSlots += usableSlots;
                    totalOccupiedSlots += FrogportCapacityController.occupiedSlots(frogport);
                    totalDrainingSlots += FrogportCapacityController.drainingSlots(frogport);
                    totalIncomingReservations += FrogportCapacityController.incomingReservations(frogport);
                }
            }
        }

        // Server-wide time budget figures, shown in microseconds; the line turns red when the
        // snapshot reports an exceeded deadline.
        final var budget = GuardianWorkBudget.snapshot(source.getServer());
        sendLine(source, Component.literal("Create: Frogport Reworked — Guardian Status")
            .withStyle(ChatFormatting.GOLD));
        sendLine(source, Component.literal("Package traffic: Create-controlled; Package Control is not part of the core mod.")
            .withStyle(ChatFormatting.GREEN));
        sendLine(source, Component.literal("Frogports: " + loaded + " loaded / " + tracked
            + " tracked; guardian queue " + queued + "; redstone queue " + redstoneQueued));
        sendLine(source, Component.literal("Modes: " + bidirectional + " both, "
            + sendOnly + " send only, " + receiveOnly + " receive only, " + disabled + " disabled"));
        sendLine(source, Component.literal("States: " + faulted + " faulted; "
            + capacityLimited + " capacity-limited")
            .withStyle(faulted > 0 ? ChatFormatting.RED : ChatFormatting.GRAY));
        sendLine(source, Component.literal("Package slots: " + totalOccupiedSlots + " occupied / "
            + totalUsableSlots + " usable; " + totalDrainingSlots
            + " draining; " + totalIncomingReservations + " incoming reservations"));
        sendLine(source, Component.literal("Last tick: " + lastChecks + " checks from "
            + lastInspections + " queue inspections; redstone " + lastRedstoneChanged + " changed / "
            + lastRedstoneProcessed + " processed").withStyle(ChatFormatting.GRAY));
        sendLine(source, Component.literal("Budget time: " + budget.elapsedMicros() + " / "
            + budget.budgetMicros() + " µs"
            + (budget.ageTicks() > 0 ? " (last active tick " + budget.ageTicks() + " ticks ago)" : ""))
            .withStyle(budget.deadlineExceeded() ? ChatFormatting.RED : ChatFormatting.GRAY));
        sendLine(source, Component.literal("State-change logging: "
            + (FrogportOverhaulConfig.SERVER.stateChangeLoggingEnabled.get() ? "enabled" : "disabled"))
            .withStyle(ChatFormatting.GRAY));
        return 1;
    }

    /**
     * The false argument keeps the feedback from being broadcast to other operators.
     */
    private static void sendLine(final CommandSourceStack source, final Component component) {
        source.sendSuccess(() -> component, false);
    }

    /**
     * No tracker or an untracked position leaves the queue unchanged; the copy is made immutable
     * because event positions can be mutable.
     */
    private void queueRedstone(final ServerLevel level, final BlockPos pos) {
        final LevelTracker tracker = trackers.get(level.dimension());
        if (tracker != null) {
            tracker.queueRedstoneIfTracked(pos.immutable());
        }
    }

    /**
     * The limit is taken from the queue size at the start, so entries added during refreshes wait
     * for the next tick; with 100 queued, 64 run now and 36 next tick. Entries for untracked
     * positions still use up the limit.
     */
    private void processRedstoneQueue(final ServerLevel level, final LevelTracker tracker) {
        final int limit = Math.min(REDSTONE_REFRESHES_PER_LEVEL_TICK, tracker.redstoneQueueSize());
        boolean changedAny = false;
        final long gameTime = level.getGameTime();
        for (int index = 0; index < limit; index++) {
            final BlockPos pos = tracker.pollRedstone();
            if (pos == null) {
                break;
            }
            tracker.lastRedstoneProcessed++;
            if (!tracker.contains(pos)) {
                continue;
            }
            if (!level.isLoaded(pos)) {
                tracker.untrack(pos);
                continue;
            }
            final boolean changed = FrogportRedstoneControl.refresh(level, pos);
            if (changed) {
                // A changed redstone state can alter the connection, so a guardian check is
                // scheduled 2 ticks out when the guardian is on.
                if (FrogportOverhaulConfig.guardianEnabled()) {
                    tracker.schedule(pos, gameTime + 2L);
                }
                tracker.lastRedstoneChanged++;
                changedAny = true;
            }
        }
        // The destination cache is cleared once per tick however many Frogports changed.
        if (changedAny) {
            clearNetworkCaches(level);
        }
    }

    /**
     * Creates the dimension's tracker on demand; with the guardian off the position is tracked but
     * not queued, and ensureGuardianQueued queues it later.
     */
    private void track(final ServerLevel level, final BlockPos pos, final int delayTicks) {
        trackers.computeIfAbsent(level.dimension(), ignored -> new LevelTracker())
            .track(pos.immutable(), level.getGameTime() + delayTicks,
                FrogportOverhaulConfig.guardianEnabled());
    }

    /**
     * Candidates come from the chunk index and are then filtered by exact horizontal distance;
     * only loaded Frogports with a current target or an intended connection are scheduled, since
     * others have no exact connection to restore.
     */
    private void queueNearby(final ServerLevel level, final BlockPos changedPos, final int delayTicks) {
        if (!FrogportOverhaulConfig.guardianEnabled()) {
            return;
        }
        final LevelTracker tracker = trackers.get(level.dimension());
        if (tracker == null) {
            return;
        }
        final long dueTick = level.getGameTime() + delayTicks;
        for (final BlockPos pos : tracker.nearbyPositions(changedPos, NEARBY_RECHECK_RADIUS)) {
            // The chunk square reaches corners beyond the radius, so this removes positions
            // farther than 96 blocks horizontally.
            if (horizontalDistanceSquared(pos, changedPos) > NEARBY_RECHECK_RADIUS_SQUARED) {
                continue;
            }
            if (!level.isLoaded(pos)) {
                continue;
            }
            final BlockEntity blockEntity = level.getBlockEntity(pos);
            if (!(blockEntity instanceof FrogportBlockEntity frogport)) {
                continue;
            }
            final boolean hasExactConnectionToMaintain = frogport.target != null
                || frogport instanceof FrogportOverhaulData data && data.frogportOverhaul$hasIntendedConnection();
            if (!hasExactConnectionToMaintain) {
                continue;
            }
            // schedule replaces any earlier due tick with dueTick.
            tracker.schedule(pos, dueTick);
        }
    }

    /**
     * Scans every tracked Frogport and schedules those whose saved target lies within a quarter
     * block of the segment from start to end.
     */
    private void queueSavedTargetsOnSpan(final ServerLevel level, final Vec3 start, final Vec3 end,
        final int delayTicks) {
        if (!FrogportOverhaulConfig.guardianEnabled() || !FrogportTargetGeometry.isFinite(start)
            || !FrogportTargetGeometry.isFinite(end)) {
            return;
        }
        final LevelTracker tracker = trackers.get(level.dimension());
        if (tracker == null) {
            return;
        }
        final long dueTick = level.getGameTime() + delayTicks;

        for (final BlockPos pos : List.copyOf(tracker.tracked.keySet())) {
            if (!level.isLoaded(pos)) {
                continue;
            }
            final BlockEntity blockEntity = level.getBlockEntity(pos);
            if (!(blockEntity instanceof FrogportBlockEntity frogport)
                || !(frogport instanceof FrogportOverhaulData data)) {
                continue;
            }

            // The intended exact target takes priority over the last known target; target stays
            // null when neither exists and is then passed to isFinite.
            Vec3 target = null;
            final FrogportIntendedConnection intended = data.frogportOverhaul$getIntendedConnection();
            if (intended != null && intended.hasExactTarget()) {
                target = intended.exactTarget();
            } else if (data.frogportOverhaul$hasLastKnownTarget()) {
                target = data.frogportOverhaul$getLastKnownTarget();
            }
            if (!FrogportTargetGeometry.isFinite(target)) {
                continue;
            }
            // The comparison is inclusive, so a distance of exactly 0.0625 squared still wakes the
            // Frogport.
            if (!(FrogportTargetGeometry.distanceToSegmentSquared(target, start, end)
                > SAVED_TARGET_SPAN_WAKE_TOLERANCE_SQUARED)) {
                tracker.schedule(pos, dueTick);
            }
        }
    }

    /**
     * The only network cache cleared here is the fixed destination cache for this level.
     */
    private static void clearNetworkCaches(final Level level) {
        FixedDestinationResolver.clear(level);
    }

    /**
     * Y is ignored, so a Frogport far above or below the change still counts as near.
     */
    private static int horizontalDistanceSquared(final BlockPos first, final BlockPos second) {
        final int dx = first.getX() - second.getX();
        final int dz = first.getZ() - second.getZ();
        return dx * dx + dz * dz;
    }

    /**
     * Per-dimension bookkeeping; each queue is paired with a set so a position sits in a queue at
     * most once, and positionsByChunk indexes the tracked positions for radius lookups.
     */
    private static final class LevelTracker {
        /**
         * Tracked positions with their next due tick; the guardian queue and the redstone queue
         * only hold entries added while the position is tracked here.
         */
        private final Map<BlockPos, TrackedFrogport> tracked = new HashMap<>();
        private final ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        /**
         * Mirrors the contents of queue for constant-time duplicate checks; poll and untrack keep
         * both in step.
         */
        private final Set<BlockPos> queued = new HashSet<>();
        private final ArrayDeque<BlockPos> redstoneQueue = new ArrayDeque<>();
        private final Set<BlockPos> redstoneQueued = new HashSet<>();
        /**
         * Keyed by ChunkPos.asLong of the block coordinates shifted by 4; sets are removed when
         * their last position is untracked.
         */
        private final Map<Long, Set<BlockPos>> positionsByChunk = new HashMap<>();
        /**
         * The four last-tick counters are reset at the start of each level tick and read by the
         * status command.
         */
        private int lastGuardianChecks;
        private int lastQueueInspections;
        private int lastRedstoneProcessed;
        private int lastRedstoneChanged;

        /**
         * A new position is indexed by chunk; an existing one keeps the earlier of its old and new
         * due ticks. Example: due 120, then tracked with 105, becomes 105.
         */
        private void track(final BlockPos pos, final long dueTick, final boolean queueGuardian) {
            final TrackedFrogport tracked = this.tracked.get(pos);
            if (tracked == null) {
                this.tracked.put(pos, new TrackedFrogport(dueTick));
                positionsByChunk.computeIfAbsent(ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4),
                    ignored -> new HashSet<>()).add(pos);
            } else {
                tracked.nextCheckTick = Math.min(tracked.nextCheckTick, dueTick);
            }
            if (queueGuardian) {
                requeue(pos);
            }
        }

        /**
         * Unlike track, an existing entry takes dueTick even if it is later; an untracked position
         * is tracked and queued instead.
         */
        private void schedule(final BlockPos pos, final long dueTick) {
            final TrackedFrogport tracked = this.tracked.get(pos);
            if (tracked == null) {
                track(pos, dueTick, true);
                return;
            }
            tracked.nextCheckTick = dueTick;
            requeue(pos);
        }

        /**
         * An already queued position keeps its place in line instead of moving to the back.
         */
        private void requeue(final BlockPos pos) {
            if (queued.add(pos)) {
                queue.addLast(pos);
            }
        }

        private BlockPos poll() {
            final BlockPos pos = queue.pollFirst();
            if (pos != null) {
                queued.remove(pos);
            }
            return pos;
        }

        /**
         * Only tracked positions enter the redstone queue, and each at most once until polled.
         */
        private void queueRedstoneIfTracked(final BlockPos pos) {
            final BlockPos immutable = pos.immutable();
            if (tracked.containsKey(immutable) && redstoneQueued.add(immutable)) {
                redstoneQueue.addLast(immutable);
            }
        }

        private BlockPos pollRedstone() {
            final BlockPos pos = redstoneQueue.pollFirst();
            if (pos != null) {
                redstoneQueued.remove(pos);
            }
            return pos;
        }

        private int redstoneQueueSize() {
            return redstoneQueue.size();
        }

        private boolean contains(final BlockPos pos) {
            return tracked.containsKey(pos);
        }

        /**
         * Clears the position from every structure; ArrayDeque.remove scans linearly, so the cost
         * grows with queue length.
         */
        private void untrack(final BlockPos pos) {
            tracked.remove(pos);
            queued.remove(pos);
            queue.remove(pos);
            redstoneQueued.remove(pos);
            redstoneQueue.remove(pos);
            final long chunkKey = ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4);
            final Set<BlockPos> positions = positionsByChunk.get(chunkKey);
            if (positions != null) {
                positions.remove(pos);
                if (positions.isEmpty()) {
                    positionsByChunk.remove(chunkKey);
                }
            }
        }

        private TrackedFrogport get(final BlockPos pos) {
            return tracked.get(pos);
        }

        /**
         * Gathers tracked positions from a square of chunks around center; the result can include
         * positions beyond radius, which callers filter.
         */
        private List<BlockPos> nearbyPositions(final BlockPos center, final int radius) {
            final int chunkRadius = (radius + 15) / 16;
            final int centerChunkX = center.getX() >> 4;
            final int centerChunkZ = center.getZ() >> 4;
            final List<BlockPos> result = new ArrayList<>();
            for (int x = centerChunkX - chunkRadius; x <= centerChunkX + chunkRadius; x++) {
                for (int z = centerChunkZ - chunkRadius; z <= centerChunkZ + chunkRadius; z++) {
                    final Set<BlockPos> positions = positionsByChunk.get(ChunkPos.asLong(x, z));
                    if (positions != null) {
                        result.addAll(positions);
                    }
                }
            }
            return result;
        }

        private void clearGuardianQueue() {
            queue.clear();
            queued.clear();
        }

        /**
         * Only fills an empty queue; a due tick of 0 or less is raised to the current game time
         * before queueing.
         */
        private void ensureGuardianQueued(final long gameTime) {
            if (!queue.isEmpty()) {
                return;
            }
            for (final Map.Entry<BlockPos, TrackedFrogport> entry : tracked.entrySet()) {
                if (entry.getValue().nextCheckTick <= 0L) {
                    entry.getValue().nextCheckTick = gameTime;
                }
                requeue(entry.getKey());
            }
        }

        private boolean hasQueued() {
            return !queue.isEmpty();
        }

        private boolean isEmpty() {
            return tracked.isEmpty();
        }
    }

    /**
     * Mutable due tick per tracked Frogport; the guardian loop compares it with the game time and
     * requeues the entry until it is due.
     */
    private static final class TrackedFrogport {
        private long nextCheckTick;

        private TrackedFrogport(final long nextCheckTick) {
            this.nextCheckTick = nextCheckTick;
        }
    }
}
