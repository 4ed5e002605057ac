/*
 * Keeps a loaded-conveyor index current and wakes nearby frogport logic whenever a chain
 * conveyor's connections change. Every tick end registers the conveyor with
 * LoadedChainConveyorIndex. A successful add, a successful remove, or a connection pruned by
 * validation calls wakeForConveyorChange at the conveyor position and wakeForConveyorSpanChange
 * with that connection's start and end points. For removals the span is read in a HEAD hook, while
 * the connection still exists, and used by the matching RETURN or TAIL hook. Wakes fire only on a
 * ServerLevel.
 */
package dev.thing451.frogportoverhaul.mixin;

import com.simibubi.create.content.kinetics.chainConveyor.ChainConveyorBlockEntity;

import dev.thing451.frogportoverhaul.connection.LoadedChainConveyorIndex;
import dev.thing451.frogportoverhaul.event.FrogportEvents;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ChainConveyorBlockEntity.class)
public abstract class ChainConveyorBlockEntityMixin {
    /**
     * Span of the connection being removed: set at the head of removeConnectionTo and cleared at
     * its return. It is null when no removal is in progress or when the connection had no stats.
     */
    @Unique
    private Vec3[] frogportOverhaul$removedSpan;
    /**
     * Connection-to-span snapshot taken before removeInvalidConnections runs. Between calls it is
     * an empty immutable map, so the TAIL hook never diffs against stale data.
     */
    @Unique
    private Map<BlockPos, Vec3[]> frogportOverhaul$spansBeforeValidation = Map.of();

    /**
     * Re-registers at the end of every tick, so any conveyor that ticks ends up in the index.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void frogportOverhaul$trackLoadedConveyor(CallbackInfo callbackInfo) {
        ChainConveyorBlockEntity conveyor = (ChainConveyorBlockEntity) (Object) this;
        LoadedChainConveyorIndex.register(conveyor);
    }

    @Inject(method = "addConnectionTo", at = @At("RETURN"))
    private void frogportOverhaul$connectionAdded(BlockPos target, CallbackInfoReturnable<Boolean> callbackInfo) {
        // A false return means addConnectionTo changed nothing, so nothing is woken.
        if (!callbackInfo.getReturnValue()) {
            return;
        }

        ChainConveyorBlockEntity conveyor = (ChainConveyorBlockEntity) (Object) this;
        LoadedChainConveyorIndex.register(conveyor);
        frogportOverhaul$wakeNearby();
        // The target is first resolved to the form the connections set actually holds, either the
        // relative offset or the absolute position, before its span is looked up.
        frogportOverhaul$wakeSpan(frogportOverhaul$spanFor(conveyor, frogportOverhaul$relativeConnection(conveyor, target)));
    }

    @Inject(method = "removeConnectionTo", at = @At("HEAD"))
    private void frogportOverhaul$captureRemovedConnection(BlockPos target, CallbackInfoReturnable<Boolean> callbackInfo) {
        ChainConveyorBlockEntity conveyor = (ChainConveyorBlockEntity) (Object) this;
        // This runs before the original method, while the connection is still in the set.
        frogportOverhaul$removedSpan = frogportOverhaul$spanFor(conveyor, frogportOverhaul$relativeConnection(conveyor, target));
    }

    @Inject(method = "removeConnectionTo", at = @At("RETURN"))
    private void frogportOverhaul$connectionRemoved(BlockPos target, CallbackInfoReturnable<Boolean> callbackInfo) {
        try {
            if (callbackInfo.getReturnValue()) {
                frogportOverhaul$wakeNearby();
                frogportOverhaul$wakeSpan(frogportOverhaul$removedSpan);
            }
        } finally {
            // Done in finally so the field is cleared even if a wake call throws, and the next
            // removal never sees this span.
            frogportOverhaul$removedSpan = null;
        }
    }

    @Inject(method = "removeInvalidConnections", at = @At("HEAD"))
    private void frogportOverhaul$captureConnectionsBeforeValidation(CallbackInfo callbackInfo) {
        ChainConveyorBlockEntity conveyor = (ChainConveyorBlockEntity) (Object) this;
        conveyor.prepareStats();

        Map<BlockPos, Vec3[]> spans = new HashMap<>();
        for (BlockPos connection : conveyor.connections) {
            Vec3[] span = frogportOverhaul$spanFor(conveyor, connection);
            if (span != null) {
                // Keys are stored as immutable copies, so a mutable BlockPos changed later cannot
                // corrupt the map.
                spans.put(connection.immutable(), span);
            }
        }
        frogportOverhaul$spansBeforeValidation = spans;
    }

    @Inject(method = "removeInvalidConnections", at = @At("TAIL"))
    private void frogportOverhaul$invalidConnectionsChecked(CallbackInfo callbackInfo) {
        ChainConveyorBlockEntity conveyor = (ChainConveyorBlockEntity) (Object) this;
        boolean removedAny = false;
        // A connection present before validation but missing afterwards counts as removed and gets
        // its pre-validation span woken. Example: snapshot {A, B} with connections now {A} wakes
        // only B's span, then calls wakeNearby once.
        for (Map.Entry<BlockPos, Vec3[]> entry : frogportOverhaul$spansBeforeValidation.entrySet()) {
            if (conveyor.connections.contains(entry.getKey())) {
                continue;
            }

            removedAny = true;
            frogportOverhaul$wakeSpan(entry.getValue());
        }

        frogportOverhaul$spansBeforeValidation = Map.of();
        if (removedAny) {
            frogportOverhaul$wakeNearby();
        }
    }

    @Unique
    private static BlockPos frogportOverhaul$relativeConnection(ChainConveyorBlockEntity conveyor, BlockPos target) {
        // Example: a conveyor at (10,64,10) with target (13,64,10) gives relative (3,0,0). That
        // offset is returned if the set holds it, else the absolute target if the set holds that.
        // Otherwise the offset is returned anyway, and spanFor then finds no stats and yields
        // null.
        BlockPos relative = target.subtract(conveyor.getBlockPos());
        if (conveyor.connections.contains(relative)) {
            return relative;
        }
        if (conveyor.connections.contains(target)) {
            return target;
        }
        return relative;
    }

    @Unique
    private static Vec3[] frogportOverhaul$spanFor(ChainConveyorBlockEntity conveyor, BlockPos connection) {
        if (connection == null) {
            return null;
        }

        conveyor.prepareStats();
        ChainConveyorBlockEntity.ConnectionStats stats = conveyor.connectionStats.get(connection);
        return stats == null ? null : new Vec3[] {stats.start(), stats.end()};
    }

    @Unique
    private void frogportOverhaul$wakeNearby() {
        ChainConveyorBlockEntity conveyor = (ChainConveyorBlockEntity) (Object) this;
        if (conveyor.getLevel() instanceof ServerLevel serverLevel) {
            FrogportEvents.wakeForConveyorChange(serverLevel, conveyor.getBlockPos());
        }
    }

    @Unique
    private void frogportOverhaul$wakeSpan(Vec3[] span) {
        if (span == null) {
            return;
        }

        ChainConveyorBlockEntity conveyor = (ChainConveyorBlockEntity) (Object) this;
        if (conveyor.getLevel() instanceof ServerLevel serverLevel) {
            FrogportEvents.wakeForConveyorSpanChange(serverLevel, span[0], span[1]);
        }
    }
}
