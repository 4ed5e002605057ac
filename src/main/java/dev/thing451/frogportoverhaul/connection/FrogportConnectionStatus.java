/*
 * Holds the immutable result of one inspection; the compact constructor replaces null fields with
 * defaults.
 */
package dev.thing451.frogportoverhaul.connection;

import dev.thing451.frogportoverhaul.frogport.FrogportHealth;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Expanded connection inspection result.
 *
 * <p>The effective state is the user/client-facing state. {@link #reason()} preserves the actual
 * underlying condition.</p>
 */
public record FrogportConnectionStatus(FrogportConnectionState state,
    FrogportConnectionState reason,
    FrogportHealth health,
    boolean hasActiveTarget,
    boolean hasSavedTarget,
    @Nullable BlockPos activeConveyorPos,
    @Nullable Vec3 savedWorldTarget) {

    public FrogportConnectionStatus {
        // State is defaulted first, so a null reason copies the defaulted state and
        // hasUnderlyingReason reports false.
        state = state == null ? FrogportConnectionState.UNCONFIGURED : state;
        reason = reason == null ? state : reason;
        health = health == null ? FrogportHealth.UNCONFIGURED : health;
        // Copying to an immutable position stops a mutable BlockPos from changing the record
        // later.
        activeConveyorPos = activeConveyorPos == null ? null : activeConveyorPos.immutable();
    }

    public boolean hasUnderlyingReason() {
        // Reference comparison is enough for enum constants; it is true when overlayState replaced
        // the raw reason.
        return reason != state;
    }

    public boolean isConnected() {
        return state.isConnected();
    }

    @Nullable
    @Override
    public BlockPos activeConveyorPos() {
        return this.activeConveyorPos;
    }

    @Nullable
    public Vec3 savedWorldTarget() {
        return this.savedWorldTarget;
    }
}
