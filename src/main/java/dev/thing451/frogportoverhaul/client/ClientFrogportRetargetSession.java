/*
 * Client-side session for moving a frogport's link to a chain conveyor point the player picks,
 * with all state held in static fields shared by every call. begin records the frogport, its
 * dimension and an expiry time. tick, run repeatedly, cancels the session with a message when the
 * config is off, the dimension changes, time runs out, the player strays too far or the frogport
 * disappears; it ends the session quietly once the frogport shows the target that was sent.
 * confirmSelectedTarget checks Create's current chain selection through evaluateSelectedTarget and
 * sends a RetargetFrogportPayload, then blocks further confirmations for a while. renderPreview
 * draws the installed or last-known link and the candidate, coloured by the preview state. clear
 * resets this state and also Create's selection fields.
 */
package dev.thing451.frogportoverhaul.client;

import com.simibubi.create.content.kinetics.chainConveyor.ChainConveyorBlockEntity;
import com.simibubi.create.content.kinetics.chainConveyor.ChainConveyorInteractionHandler;
import com.simibubi.create.content.logistics.packagePort.PackagePortTarget;
import com.simibubi.create.content.logistics.packagePort.PackagePortTargetSelectionHandler;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;

import dev.thing451.frogportoverhaul.config.FrogportOverhaulConfig;
import dev.thing451.frogportoverhaul.connection.FrogportAutoLinker;
import dev.thing451.frogportoverhaul.frogport.FrogportAttachmentHelper;
import dev.thing451.frogportoverhaul.frogport.FrogportOverhaulData;
import dev.thing451.frogportoverhaul.frogport.FrogportTargetGeometry;
import dev.thing451.frogportoverhaul.frogport.FrogportVisualState;
import dev.thing451.frogportoverhaul.network.RetargetFrogportPayload;

import java.util.Objects;

import net.createmod.catnip.outliner.Outliner;
import net.createmod.catnip.theme.Color;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ClientFrogportRetargetSession {
    /**
     * Game ticks from begin until tick cancels the session as expired.
     */
    private static final int SESSION_TIMEOUT_TICKS = 2400;
    /**
     * Game ticks confirmSelectedTarget stays blocked after sending while tick watches for the
     * install; after that the player may confirm again, and the session itself stays open.
     */
    private static final int RESPONSE_OBSERVATION_TICKS = 100;
    /**
     * Tolerance that lets a chain position sit slightly outside its range before it is wrapped or
     * clamped, so float rounding at 0, 360 or the chain length is not rejected.
     */
    private static final double EPSILON = 1.0E-7;
    private static final Color CURRENT_TARGET_COLOR = new Color(0x9EDE73);
    private static final Color BROKEN_TARGET_COLOR = new Color(0xE34B4B);
    private static final Color WAITING_TARGET_COLOR = new Color(0xF2C94C);

    /**
     * A session exists only while both dimension and frogportPos are non-null; clear nulls both.
     */
    private static ResourceKey<Level> dimension;
    private static BlockPos frogportPos;
    /**
     * Absolute game time, compared against level.getGameTime() in tick.
     */
    private static long expiresAt;
    private static boolean awaitingServerUpdate;
    private static long responseDeadline;
    /**
     * The pending fields hold exactly what was last sent, so pendingTargetNowInstalled can compare
     * them with the frogport's live target.
     */
    private static BlockPos pendingConveyor;
    private static BlockPos pendingConnection;
    private static float pendingChainPosition;

    private ClientFrogportRetargetSession() {
    }

    /**
     * Replaces any earlier session without a message; it copies the position with immutable() so
     * later changes to the caller's BlockPos cannot move the session.
     */
    public static void begin(BlockPos selectedFrogport) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null
            || !FrogportOverhaulConfig.moveLinkEnabled()) {
            return;
        }

        dimension = minecraft.level.dimension();
        frogportPos = selectedFrogport.immutable();
        expiresAt = minecraft.level.getGameTime() + SESSION_TIMEOUT_TICKS;
        awaitingServerUpdate = false;
    }

    public static boolean hasSession() {
        return frogportPos != null && dimension != null;
    }

    public static boolean isActive() {
        Minecraft minecraft = Minecraft.getInstance();
        return hasSession()
            && minecraft.level != null
            && minecraft.player != null
            && minecraft.level.dimension() == dimension;
    }

    /**
     * The checks run in order and the first that fails ends the session; losing the level or
     * player clears without a message, since there is no player to show it to.
     */
    public static void tick() {
        if (!hasSession()) {
            return;
        }
        if (!FrogportOverhaulConfig.moveLinkEnabled()) {
            cancel("frogport_overhaul.retarget.disabled");
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null) {
            clear();
            return;
        }
        if (minecraft.level.dimension() != dimension) {
            cancel("frogport_overhaul.retarget.dimension_changed");
            return;
        }
        if (minecraft.level.getGameTime() > expiresAt) {
            cancel("frogport_overhaul.retarget.expired");
            return;
        }

        // The player may stand 5 blocks beyond the link range before the session is dropped; if
        // allowedRange() were 16, cancelling starts past 21 blocks, compared as squared distances
        // (441).
        double cancellationRange = FrogportAutoLinker.allowedRange() + 5.0;
        if (minecraft.player.distanceToSqr(Vec3.atCenterOf(frogportPos)) > cancellationRange * cancellationRange) {
            cancel("frogport_overhaul.retarget.too_far_cancelled");
            return;
        }

        // An unloaded frogport chunk does not cancel; only a loaded position without a frogport
        // block entity does.
        if (minecraft.level.isLoaded(frogportPos)
            && !(minecraft.level.getBlockEntity(frogportPos) instanceof FrogportBlockEntity)) {
            cancel("frogport_overhaul.retarget.frogport_missing");
            return;
        }

        // Once the installed target matches what was sent, the session is done; if the deadline
        // passes first, only the wait flag drops so the player can retry.
        if (awaitingServerUpdate) {
            if (pendingTargetNowInstalled()) {
                clear();
                return;
            }
            if (minecraft.level.getGameTime() > responseDeadline) {
                awaitingServerUpdate = false;
            }
        }
    }

    public static void confirmSelectedTarget() {
        // Ignored while a send is pending, so repeated confirmations cannot queue duplicate
        // packets.
        if (!isActive() || awaitingServerUpdate || ChainConveyorInteractionHandler.selectedLift == null) {
            return;
        }

        RetargetPreviewState preview = evaluateSelectedTarget();
        if (preview != RetargetPreviewState.VALID) {
            show(preview.translationKey());
            return;
        }

        // Immutable copies are kept because the handler's fields may change or be cleared before
        // the reply is seen.
        pendingConveyor = ChainConveyorInteractionHandler.selectedLift.immutable();
        pendingConnection = ChainConveyorInteractionHandler.selectedConnection == null
            ? null
            : ChainConveyorInteractionHandler.selectedConnection.immutable();
        pendingChainPosition = ChainConveyorInteractionHandler.selectedChainPosition;
        awaitingServerUpdate = true;
        responseDeadline = Minecraft.getInstance().level.getGameTime() + RESPONSE_OBSERVATION_TICKS;
        PacketDistributor.sendToServer(RetargetFrogportPayload.create(
            frogportPos,
            pendingConveyor,
            pendingChainPosition,
            pendingConnection
        ));
    }

    /**
     * Returns the first failing check in order, so a missing frogport reports INVALID even when
     * the conveyor is also gone; only a fully passing candidate returns VALID.
     */
    public static RetargetPreviewState evaluateSelectedTarget() {
        Minecraft minecraft = Minecraft.getInstance();
        BlockPos conveyorPos = ChainConveyorInteractionHandler.selectedLift;
        if (!isActive() || conveyorPos == null || minecraft.level == null) {
            return RetargetPreviewState.NONE;
        }
        // Loaded checks come before reading block entities, so unloaded chunks report UNLOADED
        // rather than a missing frogport or conveyor.
        if (!minecraft.level.isLoaded(frogportPos) || !minecraft.level.isLoaded(conveyorPos)) {
            return RetargetPreviewState.UNLOADED;
        }

        BlockEntity frogportEntity = minecraft.level.getBlockEntity(frogportPos);
        BlockEntity conveyorEntity = minecraft.level.getBlockEntity(conveyorPos);
        if (!(frogportEntity instanceof FrogportBlockEntity frogport)) {
            return RetargetPreviewState.INVALID;
        }
        if (!(conveyorEntity instanceof ChainConveyorBlockEntity conveyor)) {
            return RetargetPreviewState.CONVEYOR_MISSING;
        }

        float chainPosition = ChainConveyorInteractionHandler.selectedChainPosition;
        if (!Float.isFinite(chainPosition)) {
            return RetargetPreviewState.INVALID;
        }
        BlockPos connection = ChainConveyorInteractionHandler.selectedConnection;
        // With no connection the position lies on the conveyor's own loop, accepted only between 0
        // and 360 give or take EPSILON and then passed through wrapAngle.
        if (connection == null) {
            if (chainPosition < -EPSILON || chainPosition > 360.0f + EPSILON) {
                return RetargetPreviewState.INVALID;
            }
            chainPosition = conveyor.wrapAngle(chainPosition);
        } else if (!conveyor.connections.contains(connection)) {
            return RetargetPreviewState.CONNECTION_MISSING;
        } else {
            // The connection is an offset from this conveyor; the far conveyor must list the
            // reverse offset, so both ends agree the chain exists, e.g. (3,0,0) here needs
            // (-3,0,0) there.
            BlockPos farPos = conveyorPos.offset(connection);
            if (!minecraft.level.isLoaded(farPos)) {
                return RetargetPreviewState.UNLOADED;
            }
            BlockEntity farEntity = minecraft.level.getBlockEntity(farPos);
            if (!(farEntity instanceof ChainConveyorBlockEntity farConveyor)
                || !farConveyor.connections.contains(connection.multiply(-1))) {
                return RetargetPreviewState.CONNECTION_MISSING;
            }

            // prepareStats is called before connectionStats is read; that entry's chain length
            // bounds the position, and a missing entry counts as INVALID.
            conveyor.prepareStats();
            ChainConveyorBlockEntity.ConnectionStats stats = conveyor.connectionStats.get(connection);
            if (stats == null || chainPosition < -EPSILON || chainPosition > stats.chainLength() + EPSILON) {
                return RetargetPreviewState.INVALID;
            }
            // Clamps values that only passed through EPSILON, e.g. with length 5.0 a position of
            // 5.00000005 becomes 5.0.
            chainPosition = (float) Math.max(0.0, Math.min(stats.chainLength(), chainPosition));
        }

        // The target stores the conveyor relative to the frogport, the same offset
        // pendingTargetNowInstalled adds back to frogportPos.
        PackagePortTarget.ChainConveyorFrogportTarget candidate = new PackagePortTarget.ChainConveyorFrogportTarget(
            conveyorPos.subtract(frogportPos),
            chainPosition,
            connection,
            false
        );
        if (!candidate.canSupport(frogport)) {
            return RetargetPreviewState.INVALID;
        }

        Vec3 exact = candidate.getExactTargetLocation(frogport, minecraft.level, frogportPos);
        if (!FrogportTargetGeometry.isFinite(exact)) {
            return RetargetPreviewState.INVALID;
        }

        // Reach is measured from the mount origin, not the block centre; the mount-direction check
        // runs before the range check, so a target that fails both reports MOUNT_RESTRICTED.
        Vec3 mountOrigin = FrogportAttachmentHelper.getMountOrigin(frogport);
        Vec3 difference = exact.subtract(mountOrigin);
        if (!FrogportAttachmentHelper.isTargetWithinMountReach(
            mountOrigin,
            FrogportAttachmentHelper.getChainFacingDirection(frogport),
            exact
        )) {
            return RetargetPreviewState.MOUNT_RESTRICTED;
        }

        double allowed = FrogportAutoLinker.allowedRange();
        if (difference.lengthSqr() > allowed * allowed) {
            return RetargetPreviewState.OUT_OF_RANGE;
        }
        return RetargetPreviewState.VALID;
    }

    /**
     * Falls back to the bottom centre of the block when no frogport block entity is there; the
     * candidate is coloured by a full evaluateSelectedTarget run on every call, so the player sees
     * whether it is valid before confirming.
     */
    public static void renderPreview() {
        if (!isActive()) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }

        Vec3 previewOrigin = Vec3.atBottomCenterOf(frogportPos);

        if (minecraft.level.getBlockEntity(frogportPos) instanceof FrogportBlockEntity frogport) {
            previewOrigin = FrogportAttachmentHelper.getMountOrigin(frogport);
            renderCurrentOrLastTarget(minecraft, frogport);
        }

        if (ChainConveyorInteractionHandler.selectedLift == null
            || ChainConveyorInteractionHandler.selectedBakedPosition == null) {
            return;
        }

        Vec3 selected = ChainConveyorInteractionHandler.selectedBakedPosition;
        Color color = evaluateSelectedTarget().color();
        Outliner.getInstance()
            .chaseAABB("FrogportOverhaulNewTarget", new AABB(selected, selected))
            .colored(color)
            .lineWidth(0.2f)
            .disableLineNormals();
        PackagePortTargetSelectionHandler.animateConnection(minecraft, previewOrigin, selected, color);
    }

    /**
     * Prefers the installed target when its location is finite; otherwise it shows the saved
     * last-known target, red when the frogport is FAULTED and yellow otherwise, and draws nothing
     * if neither exists.
     */
    private static void renderCurrentOrLastTarget(Minecraft minecraft, FrogportBlockEntity frogport) {
        Vec3 current = null;
        Color color = CURRENT_TARGET_COLOR;

        if (frogport.target != null) {
            Vec3 installed = frogport.target.getExactTargetLocation(frogport, minecraft.level, frogportPos);
            if (FrogportTargetGeometry.isFinite(installed)) {
                current = installed;
            }
        }

        if (current == null) {
            if (!(frogport instanceof FrogportOverhaulData data)
                || !data.frogportOverhaul$hasLastKnownTarget()) {
                return;
            }
            Vec3 saved = data.frogportOverhaul$getLastKnownTarget();
            if (!FrogportTargetGeometry.isFinite(saved)) {
                return;
            }
            current = saved;
            color = data.frogportOverhaul$getVisualState() == FrogportVisualState.FAULTED
                ? BROKEN_TARGET_COLOR
                : WAITING_TARGET_COLOR;
        }

        PackagePortTargetSelectionHandler.animateConnection(
            minecraft,
            FrogportAttachmentHelper.getMountOrigin(frogport),
            current,
            color
        );
        Outliner.getInstance()
            .chaseAABB("FrogportOverhaulCurrentTarget", new AABB(current, current))
            .colored(color)
            .lineWidth(0.2f)
            .disableLineNormals();
    }

    /**
     * Adds the stored relative offset back to frogportPos to compare absolute conveyor positions;
     * chain positions match within 0.001, and connections must be equal, with both null counting
     * as a match.
     */
    private static boolean pendingTargetNowInstalled() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null
            || !(minecraft.level.getBlockEntity(frogportPos) instanceof FrogportBlockEntity frogport)
            || !(frogport.target instanceof PackagePortTarget.ChainConveyorFrogportTarget target)
            || pendingConveyor == null) {
            return false;
        }

        BlockPos installedConveyor = frogportPos.offset(target.relativePos);
        if (!installedConveyor.equals(pendingConveyor)
            || Math.abs(target.chainPos - pendingChainPosition) > 0.001f) {
            return false;
        }
        return Objects.equals(target.connection, pendingConnection);
    }

    private static void show(String translationKey) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null) {
            minecraft.player.displayClientMessage(Component.translatable(translationKey), true);
        }
    }

    /**
     * Shows the message before clear, because clear does not touch the player.
     */
    public static void cancel(String translationKey) {
        show(translationKey);
        clear();
    }

    /**
     * Also nulls Create's ChainConveyorInteractionHandler selection, so no selected lift or
     * connection carries over once the session ends.
     */
    public static void clear() {
        dimension = null;
        frogportPos = null;
        expiresAt = 0;
        awaitingServerUpdate = false;
        responseDeadline = 0;
        pendingConveyor = null;
        pendingConnection = null;
        pendingChainPosition = 0;
        ChainConveyorInteractionHandler.selectedLift = null;
        ChainConveyorInteractionHandler.selectedConnection = null;
        ChainConveyorInteractionHandler.selectedBakedPosition = null;
        ChainConveyorInteractionHandler.selectedShape = null;
    }
}
