/*
 * Builds the goggle tooltip for a frogport block entity by appending lines to a list the caller
 * owns, then cleaning up only the lines it added. append reads the frogport, its optional overhaul
 * data and a client-side connection status. It picks a view from the sneaking flag and the
 * full-diagnostics config, then writes a title, a compact summary and the sections that view calls
 * for. Every section is built from the shared section, line and indented helpers, so labels share
 * the same indent and colours. finalizeTooltip then removes duplicates, filters modifier hints,
 * drops repeated failure lines, optionally trims the height and adds the gutter, all from the
 * saved start index onward.
 */
package dev.thing451.frogportoverhaul.tooltip;

import com.simibubi.create.content.logistics.packagePort.PackagePortTarget;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;
import com.simibubi.create.foundation.utility.CreateLang;

import dev.thing451.frogportoverhaul.capacity.FrogportCapacityController;
import dev.thing451.frogportoverhaul.config.FrogportOverhaulConfig;
import dev.thing451.frogportoverhaul.connection.FrogportConnectionInspector;
import dev.thing451.frogportoverhaul.connection.FrogportConnectionState;
import dev.thing451.frogportoverhaul.connection.FrogportConnectionStatus;
import dev.thing451.frogportoverhaul.connection.FrogportRepairService;
import dev.thing451.frogportoverhaul.frogport.FrogportAttachmentHelper;
import dev.thing451.frogportoverhaul.frogport.FrogportHealth;
import dev.thing451.frogportoverhaul.frogport.FrogportIntendedConnection;
import dev.thing451.frogportoverhaul.frogport.FrogportLinkOrigin;
import dev.thing451.frogportoverhaul.frogport.FrogportOperationMode;
import dev.thing451.frogportoverhaul.frogport.FrogportOverhaulData;
import dev.thing451.frogportoverhaul.frogport.FrogportRedstoneAction;
import dev.thing451.frogportoverhaul.frogport.FrogportRepairAction;
import dev.thing451.frogportoverhaul.frogport.FrogportStorageAttachmentHelper;
import dev.thing451.frogportoverhaul.frogport.FrogportVisualState;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class FrogportStatusTooltip {

    /**
     * Prefix that applyGoggleGutter puts in front of every non-blank line after the title,
     * shifting the whole body right by five spaces.
     */
    private static final String GOGGLE_GUTTER = "     ";

    /**
     * Only static helpers live here, so the class is never instantiated.
     */
    private FrogportStatusTooltip() {}

    /**
     * Returns false and leaves the list untouched when the block entity has no level; otherwise it
     * appends and returns true. The sneaking flag and the full-diagnostics config together decide
     * through FrogportTooltipView.resolve which of COMPACT, OPERATION, DIAGNOSTIC or FULL is
     * shown.
     */
    public static boolean append(
            FrogportBlockEntity frogport, List<Component> tooltip, boolean sneaking) {
        Level level = frogport.getLevel();
        // A level is required for the client inspection, the chunk-loaded checks and the
        // tick-based ages further down.
        if (level == null) return false;

        // Size before anything is added; every cleanup pass in finalizeTooltip starts here, so
        // lines that were already in the list are never deduplicated, trimmed or indented.
        int startIndex = tooltip.size();
        // Overhaul data exists only when the block entity also implements FrogportOverhaulData;
        // with null, the helpers fall back to vanilla fields or skip the lines that need that
        // data.
        FrogportOverhaulData data =
                frogport instanceof FrogportOverhaulData overhaulData ? overhaulData : null;
        FrogportConnectionStatus connectionStatus =
                FrogportConnectionInspector.inspectStatusClient(level, frogport);
        FrogportHealth health = connectionStatus.health();
        // Base mode is the configured mode and operation mode comes from getEffectiveMode; without
        // data both are derived from acceptsPackages in the same way, so they are equal.
        FrogportOperationMode baseMode = resolveBaseMode(frogport, data);
        FrogportOperationMode operationMode = resolveOperationMode(frogport, data);
        FrogportTooltipView.Mode view = FrogportTooltipView.resolve(
                sneaking, FrogportOverhaulConfig.fullDiagnosticsEnabled());
        boolean full = view == FrogportTooltipView.Mode.FULL;
        // Resolved only for views that can display it and only when the effective mode sends
        // packages; otherwise it stays blank, and the blank checks below treat that as no
        // destination.
        String fixedDestination =
                (view == FrogportTooltipView.Mode.OPERATION || view == FrogportTooltipView.Mode.FULL)
                        && operationMode.sendsPackages()
                        ? FixedDestinationResolver.fixedDestination(frogport)
                        : "";

        // The title is the line at startIndex, which is why applyGoggleGutter starts one index
        // past it.
        CreateLang.builder()
                .add(Component.translatable("frogport_overhaul.tooltip.title").withStyle(ChatFormatting.WHITE))
                .forGoggles(tooltip);

        // The name, status sentence and package count appear in every view, ahead of the
        // view-specific sections.
        appendCompact(frogport, tooltip, connectionStatus, data);
        // Each view adds its own hint key, and normalizeModifierHints later relies on the rendered
        // wording of these hints to keep exactly the one that matches the view.
        switch (view) {
            case COMPACT -> {
                if (FrogportOverhaulConfig.showTooltipModifierHints()) {
                    tooltip.add(Component.translatable("frogport_overhaul.tooltip.hold_details")
                            .withStyle(ChatFormatting.DARK_GRAY));
                }
            }
            case OPERATION -> {
                appendOperationSection(frogport, tooltip, data, baseMode, operationMode);
                // In OPERATION the destination is a single line; the route breakdown is only built
                // in FULL.
                if (!fixedDestination.isBlank()) {
                    tooltip.add(
                            line(
                                    "frogport_overhaul.tooltip.fixed_destination",
                                    Component.literal(fixedDestination)
                                            .withStyle(ChatFormatting.AQUA)));
                }
                appendStorageSection(frogport, tooltip);
                if (FrogportOverhaulConfig.showTooltipModifierHints()) {
                    tooltip.add(Component.translatable("frogport_overhaul.tooltip.hold_ctrl")
                            .withStyle(ChatFormatting.DARK_GRAY));
                }
            }
            case DIAGNOSTIC -> {
                appendConnectionSection(frogport, tooltip, level, connectionStatus, data);
                appendRepairSection(tooltip, level, health, data);
                if (FrogportOverhaulConfig.showTooltipModifierHints()) {
                    tooltip.add(Component.translatable("frogport_overhaul.tooltip.hold_shift")
                            .withStyle(ChatFormatting.DARK_GRAY));
                }
            }
            case FULL -> {
                appendConnectionSection(frogport, tooltip, level, connectionStatus, data);
                appendOperationSection(frogport, tooltip, data, baseMode, operationMode);
                appendStorageSection(frogport, tooltip);
                // FULL gets a separate destination section that also queries
                // FixedDestinationResolver.resolve for the route state.
                if (operationMode.sendsPackages() && !fixedDestination.isBlank()) {
                    appendDestinationSection(frogport, tooltip, fixedDestination);
                }
                appendRepairSection(tooltip, level, health, data);
            }
        }
        // Runs after all sections are in place, so the cleanup passes see the complete tooltip.
        finalizeTooltip(tooltip, startIndex, view);
        return true;
    }

    /**
     * The name line uses addressFilter and shows the translated unset text when it is null or
     * blank. The package line reads occupied over usable slots, for example "3 / 8", and turns red
     * while the frogport reports being backed up.
     */
    private static void appendCompact(
            FrogportBlockEntity frogport,
            List<Component> tooltip,
            FrogportConnectionStatus connectionStatus,
            FrogportOverhaulData data) {
        String name = frogport.addressFilter;
        tooltip.add(
                line(
                        "frogport_overhaul.tooltip.name",
                        name == null || name.isBlank()
                                ? Component.translatable("frogport_overhaul.tooltip.unset")
                                        .withStyle(ChatFormatting.DARK_GRAY)
                                : Component.literal(name).withStyle(ChatFormatting.AQUA)));
        tooltip.add(
                indented(
                        statusSentence(connectionStatus, data),
                        connectionStateColor(connectionStatus.state(), data)));
        tooltip.add(
                line(
                        "frogport_overhaul.tooltip.packages_short",
                        Component.literal(occupiedSlots(frogport)
                                        + " / "
                                        + FrogportCapacityController.usableSlots(frogport))
                                .withStyle(frogport.isBackedUp()
                                        ? ChatFormatting.RED
                                        : ChatFormatting.WHITE)));
    }

    /**
     * Precedence is redstone-disabled first, then a guardian fault (only while the guardian is
     * enabled), then the sentence for the connection state. A frogport that is both disabled by
     * redstone and faulted therefore shows the redstone sentence.
     */
    private static Component statusSentence(
            FrogportConnectionStatus connectionStatus, FrogportOverhaulData data) {
        if (data != null && data.frogportOverhaul$isRedstoneDisabled()) {
            return Component.translatable("frogport_overhaul.tooltip.disabled_by_redstone");
        }
        if (FrogportOverhaulConfig.guardianEnabled()
                && data != null
                && data.frogportOverhaul$getVisualState() == FrogportVisualState.FAULTED) {
            return Component.translatable("frogport_overhaul.tooltip.connection_failed");
        }
        return Component.translatable(connectionStatus.state().sentenceTranslationKey());
    }

    /**
     * Writes the state line, an optional reason line, then exactly one target block: the live
     * chain target, else the saved intended connection, else the last known target, else none.
     */
    private static void appendConnectionSection(
            FrogportBlockEntity frogport,
            List<Component> tooltip,
            Level level,
            FrogportConnectionStatus connectionStatus,
            FrogportOverhaulData data) {
        FrogportHealth health = connectionStatus.health();
        section(tooltip, "frogport_overhaul.tooltip.section.connection");
        tooltip.add(
                line(
                        "frogport_overhaul.tooltip.connection_state",
                        Component.translatable(connectionStatus.state().translationKey())
                                .withStyle(connectionStateColor(connectionStatus.state(), data))));
        // The reason is coloured with the same rules as the state, so a redstone-disabled or
        // faulted frogport greys or reddens both lines together.
        if (connectionStatus.hasUnderlyingReason()) {
            tooltip.add(
                    line(
                            "frogport_overhaul.tooltip.connection_reason",
                            Component.translatable(connectionStatus.reason().translationKey())
                                    .withStyle(connectionStateColor(connectionStatus.reason(), data))));
        }
        // relativePos is an offset from the frogport's own block position. A null connection is
        // reported as a loop and a non-null one as a straight chain.
        if (frogport.target instanceof PackagePortTarget.ChainConveyorFrogportTarget target) {
            BlockPos targetPos = frogport.getBlockPos().offset(target.relativePos);
            tooltip.add(line("frogport_overhaul.tooltip.target", coordinates(targetPos)));
            tooltip.add(
                    line(
                            "frogport_overhaul.tooltip.link_type",
                            Component.translatable(
                                            target.connection == null
                                                    ? "frogport_overhaul.tooltip.loop"
                                                    : "frogport_overhaul.tooltip.straight_chain")
                                    .withStyle(ChatFormatting.WHITE)));
            // Locale.ROOT keeps the decimal point a dot whatever the client locale, so a chain
            // position of 1.5 always reads "1.50".
            tooltip.add(
                    line(
                            "frogport_overhaul.tooltip.chain_position",
                            Component.literal(String.format(Locale.ROOT, "%.2f", target.chainPos))
                                    .withStyle(ChatFormatting.WHITE)));
            // A straight-chain target counts as loaded only when both the conveyor chunk and the
            // chunk at the connected end are loaded; a loop only checks the conveyor position.
            boolean loaded = level.isLoaded(targetPos)
                    && (target.connection == null
                            || level.isLoaded(targetPos.offset(target.connection)));
            tooltip.add(
                    line(
                            "frogport_overhaul.tooltip.target_chunk",
                            Component.translatable(loaded
                                            ? "frogport_overhaul.tooltip.loaded"
                                            : "frogport_overhaul.tooltip.unloaded")
                                    .withStyle(loaded ? ChatFormatting.GREEN : ChatFormatting.YELLOW)));
            tooltip.add(
                    line(
                            "frogport_overhaul.tooltip.registration",
                            registrationComponent(frogport, health, data)));
        } else if (data != null && data.frogportOverhaul$hasIntendedConnection()) {
            FrogportIntendedConnection intended = data.frogportOverhaul$getIntendedConnection();
            // When the data reports a saved connection but returns null for it, nothing is added
            // for the target.
            if (intended != null) {
                tooltip.add(
                        line(
                                "frogport_overhaul.tooltip.saved_conveyor",
                                coordinates(intended.conveyorPos())));
                if (intended.hasExactTarget()) {
                    Vec3 exactTarget = intended.exactTarget();
                    tooltip.add(
                            line(
                                    "frogport_overhaul.tooltip.saved_target",
                                    decimalCoordinates(exactTarget)));
                }
            }
        } else if (data != null && data.frogportOverhaul$hasLastKnownTarget()) {
            tooltip.add(
                    line(
                            "frogport_overhaul.tooltip.last_known_target",
                            decimalCoordinates(data.frogportOverhaul$getLastKnownTarget())));
        } else {
            tooltip.add(
                    line(
                            "frogport_overhaul.tooltip.target",
                            Component.translatable("frogport_overhaul.tooltip.none")
                                    .withStyle(ChatFormatting.DARK_GRAY)));
            // The connect hint only appears when nothing at all is known about a target and the
            // health says the frogport was never configured.
            if (health == FrogportHealth.UNCONFIGURED) {
                tooltip.add(indented(
                        Component.translatable("frogport_overhaul.tooltip.connect_hint"),
                        ChatFormatting.GRAY));
            }
        }
    }

    /**
     * Shows the address, the base mode and any redstone override, then the buffer count using the
     * same occupied and usable values as the compact line.
     */
    private static void appendOperationSection(
            FrogportBlockEntity frogport,
            List<Component> tooltip,
            FrogportOverhaulData data,
            FrogportOperationMode baseMode,
            FrogportOperationMode operationMode) {
        section(tooltip, "frogport_overhaul.tooltip.section.operation");
        String address = frogport.addressFilter;
        tooltip.add(
                line(
                        "frogport_overhaul.tooltip.address",
                        address == null || address.isBlank()
                                ? Component.translatable("frogport_overhaul.tooltip.unset")
                                        .withStyle(ChatFormatting.DARK_GRAY)
                                : Component.literal(address)
                                        .withStyle(ChatFormatting.AQUA)));
        // RECEIVE_ONLY is highlighted in aqua so it stands out from the other modes.
        tooltip.add(
                line(
                        "frogport_overhaul.tooltip.mode",
                        Component.translatable(baseMode.translationKey())
                                .withStyle(
                                        baseMode == FrogportOperationMode.RECEIVE_ONLY
                                                ? ChatFormatting.AQUA
                                                : ChatFormatting.WHITE)));
        // The override line needs both redstone power and an action other than IGNORE. It is red
        // when the effective mode ends up DISABLED and aqua for any other override.
        if (data != null && hasActiveRedstoneOverride(data)) {
            FrogportRedstoneAction action = data.frogportOverhaul$getRedstoneAction();
            tooltip.add(
                    line(
                            "frogport_overhaul.tooltip.redstone_override",
                            Component.translatable(action.translationKey())
                                    .withStyle(
                                            operationMode == FrogportOperationMode.DISABLED
                                                    ? ChatFormatting.RED
                                                    : ChatFormatting.AQUA)));
        }
        tooltip.add(
                line(
                        "frogport_overhaul.tooltip.buffer",
                        Component.literal(occupiedSlots(frogport)
                                        + " / "
                                        + FrogportCapacityController.usableSlots(frogport)
                                        + " slots")
                                .withStyle(frogport.isBackedUp()
                                        ? ChatFormatting.RED
                                        : ChatFormatting.WHITE)));
    }

    /**
     * Shows which side the frogport is attached on and whether storage sits there, then capacity
     * figures only when they carry information.
     */
    private static void appendStorageSection(FrogportBlockEntity frogport, List<Component> tooltip) {
        section(tooltip, "frogport_overhaul.tooltip.section.storage");
        Direction attachment = FrogportAttachmentHelper.getAttachmentDirection(frogport);
        // With no level, storage is reported as absent rather than inspected.
        boolean storagePresent = frogport.getLevel() != null
                && FrogportStorageAttachmentHelper.isStorage(
                        frogport.getLevel(), frogport.getBlockPos(), attachment);

        // Direction.getName yields the lower-case direction name, shown untranslated.
        tooltip.add(
                line(
                        "frogport_overhaul.tooltip.storage_attachment",
                        Component.literal(attachment.getName()).withStyle(ChatFormatting.WHITE)));
        tooltip.add(
                line(
                        "frogport_overhaul.tooltip.storage_available",
                        Component.translatable(storagePresent
                                        ? "frogport_overhaul.tooltip.yes"
                                        : "frogport_overhaul.tooltip.no")
                                .withStyle(storagePresent ? ChatFormatting.GREEN : ChatFormatting.YELLOW)));

        int usable = FrogportCapacityController.usableSlots(frogport);
        int occupied = FrogportCapacityController.occupiedSlots(frogport);
        int draining = FrogportCapacityController.drainingSlots(frogport);
        int available = FrogportCapacityController.availableCapacity(frogport);

        // Only shown when some of the TOTAL_SLOTS are unusable; a fully usable frogport omits the
        // line.
        if (usable < FrogportCapacityController.TOTAL_SLOTS) {
            tooltip.add(
                    line(
                            "frogport_overhaul.tooltip.usable_slots",
                            Component.literal(usable + " / " + FrogportCapacityController.TOTAL_SLOTS).withStyle(ChatFormatting.AQUA)));
        }
        // A frogport with no free capacity always shows its stored count, even when that count is
        // 0.
        if (occupied > 0 || available == 0) {
            tooltip.add(
                    line(
                            "frogport_overhaul.tooltip.packages_stored",
                            Component.literal(Integer.toString(occupied))
                                    .withStyle(ChatFormatting.WHITE)));
        }
        if (available == 0) {
            tooltip.add(
                    line(
                            "frogport_overhaul.tooltip.available_capacity",
                            Component.literal("0").withStyle(ChatFormatting.RED)));
        }
        // The draining and reservation counts below are only shown when they are positive.
        if (draining > 0) {
            tooltip.add(
                    line(
                            "frogport_overhaul.tooltip.draining_slots",
                            Component.literal(Integer.toString(draining))
                                    .withStyle(ChatFormatting.GOLD)));
        }
        int reservations = FrogportCapacityController.incomingReservations(frogport);
        if (reservations > 0) {
            tooltip.add(
                    line(
                            "frogport_overhaul.tooltip.incoming_reservations",
                            Component.literal(Integer.toString(reservations))
                                    .withStyle(ChatFormatting.YELLOW)));
        }
    }

    /**
     * Shows the fixed destination and then asks FixedDestinationResolver for matching receiving
     * endpoints. If the route cannot be inspected it reports that and returns before the notes
     * below. Otherwise it takes one of three cases by the number of matches: none, exactly one
     * with a known position, or several.
     */
    private static void appendDestinationSection(
            FrogportBlockEntity frogport, List<Component> tooltip, String fixedDestination) {
        section(tooltip, "frogport_overhaul.tooltip.section.destination");
        tooltip.add(
                line(
                        "frogport_overhaul.tooltip.fixed_destination",
                        Component.literal(fixedDestination).withStyle(ChatFormatting.AQUA)));
        FixedDestinationResolver.DestinationInfo info =
                FixedDestinationResolver.resolve(frogport, fixedDestination);

        if (!info.routeInspectable()) {
            tooltip.add(
                    line(
                            "frogport_overhaul.tooltip.route_status",
                            Component.translatable("frogport_overhaul.tooltip.route_unavailable")
                                    .withStyle(ChatFormatting.YELLOW)));
            return;
        }
        // With no match, a partially unloaded search is yellow because a destination may sit in an
        // unloaded chunk; a complete search with no match is red.
        if (info.matchingEndpoints() == 0) {
            tooltip.add(
                    line(
                            "frogport_overhaul.tooltip.route_status",
                            Component.translatable(info.partiallyUnloaded()
                                            ? "frogport_overhaul.tooltip.no_loaded_destination_partial"
                                            : "frogport_overhaul.tooltip.no_matching_destination")
                                    .withStyle(info.partiallyUnloaded()
                                            ? ChatFormatting.YELLOW
                                            : ChatFormatting.RED)));
        } else if (info.matchingEndpoints() == 1 && info.singleEndpoint() != null) {
            tooltip.add(
                    line("frogport_overhaul.tooltip.receiving_frogport", coordinates(info.singleEndpoint())));
            String routeKey;
            ChatFormatting routeColor;
            if (info.availableEndpoints() > 0) {
                routeKey = "frogport_overhaul.tooltip.destination_available";
                routeColor = ChatFormatting.GREEN;
            } else if (info.unloadedEndpoints() > 0) {
                routeKey = "frogport_overhaul.tooltip.destination_unloaded";
                routeColor = ChatFormatting.YELLOW;
            } else if (info.unavailableEndpoints() > 0) {
                routeKey = "frogport_overhaul.tooltip.destination_endpoint_unavailable";
                routeColor = ChatFormatting.YELLOW;
            } else {
                routeKey = "frogport_overhaul.tooltip.destination_full";
                routeColor = ChatFormatting.RED;
            }
            tooltip.add(line("frogport_overhaul.tooltip.route_status",
                    Component.translatable(routeKey).withStyle(routeColor)));
        } else {
            tooltip.add(
                    line(
                            "frogport_overhaul.tooltip.matching_destinations",
                            Component.literal(Integer.toString(info.matchingEndpoints()))
                                    .withStyle(ChatFormatting.WHITE)));
            tooltip.add(
                    line(
                            "frogport_overhaul.tooltip.available_destinations",
                            Component.literal(Integer.toString(info.availableEndpoints()))
                                    .withStyle(info.availableEndpoints() > 0
                                            ? ChatFormatting.GREEN
                                            : ChatFormatting.RED)));
            if (info.fullEndpoints() > 0) {
                tooltip.add(
                        line(
                                "frogport_overhaul.tooltip.full_destinations",
                                Component.literal(Integer.toString(info.fullEndpoints()))
                                        .withStyle(ChatFormatting.RED)));
            }
            if (info.unloadedEndpoints() > 0) {
                tooltip.add(
                        line(
                                "frogport_overhaul.tooltip.unloaded_destinations",
                                Component.literal(Integer.toString(info.unloadedEndpoints()))
                                        .withStyle(ChatFormatting.YELLOW)));
            }
            if (info.unavailableEndpoints() > 0) {
                tooltip.add(
                        line(
                                "frogport_overhaul.tooltip.unavailable_destinations",
                                Component.literal(Integer.toString(info.unavailableEndpoints()))
                                        .withStyle(ChatFormatting.YELLOW)));
            }
            tooltip.add(line("frogport_overhaul.tooltip.route_status",
                    Component.translatable("frogport_overhaul.tooltip.destination_ambiguous")
                            .withStyle(ChatFormatting.YELLOW)));
        }
        // The partial and truncated notes follow whichever of the three branches ran, but not the
        // early uninspectable return.
        if (info.partiallyUnloaded()) {
            tooltip.add(indented(
                    Component.translatable("frogport_overhaul.tooltip.destination_partial_note"),
                    ChatFormatting.YELLOW));
        }
        if (info.truncated()) {
            tooltip.add(indented(
                    Component.translatable("frogport_overhaul.tooltip.destination_truncated"),
                    ChatFormatting.DARK_GRAY));
        }
    }

    /**
     * Hidden when the guardian is off, there is no data, redstone has disabled the frogport,
     * health is HEALTHY, or the frogport is unconfigured with no saved connection to restore.
     * After this check, data is non-null for the rest of the method.
     */
    private static void appendRepairSection(
            List<Component> tooltip, Level level, FrogportHealth health, FrogportOverhaulData data) {
        if (!FrogportOverhaulConfig.guardianEnabled()
                || data == null
                || data.frogportOverhaul$isRedstoneDisabled()
                || health == FrogportHealth.HEALTHY
                || (health == FrogportHealth.UNCONFIGURED
                        && !data.frogportOverhaul$hasIntendedConnection())) {
            return;
        }

        section(tooltip, "frogport_overhaul.tooltip.section.repair");
        FrogportRepairAction action = data == null
                ? FrogportRepairAction.NONE
                : data.frogportOverhaul$getRepairAction();
        tooltip.add(
                line(
                        "frogport_overhaul.tooltip.guardian_action",
                        Component.translatable(action.translationKey())
                                .withStyle(actionColor(action))));

        // The failure count is shown against FrogportRepairService.FAILURE_CONFIRMATIONS, for
        // example two failures as "2 / " followed by that constant.
        if (data != null && data.frogportOverhaul$getFailureCount() > 0) {
            tooltip.add(
                    line(
                            "frogport_overhaul.tooltip.failures",
                            Component.literal(data.frogportOverhaul$getFailureCount() + " / " + FrogportRepairService.FAILURE_CONFIRMATIONS)
                                    .withStyle(ChatFormatting.YELLOW)));
        }
        // Failed repair rounds are shown against FAILED_REPAIR_ROUNDS_TO_FAULT, and the line turns
        // red once the visual state is FAULTED.
        if (data != null && data.frogportOverhaul$getFailedRepairRounds() > 0) {
            tooltip.add(
                    line(
                            "frogport_overhaul.tooltip.repair_rounds",
                            Component.literal(data.frogportOverhaul$getFailedRepairRounds() + " / " + FrogportRepairService.FAILED_REPAIR_ROUNDS_TO_FAULT)
                                    .withStyle(
                                            data.frogportOverhaul$getVisualState() == FrogportVisualState.FAULTED
                                                    ? ChatFormatting.RED
                                                    : ChatFormatting.YELLOW)));
        }

        FrogportLinkOrigin origin =
                data == null ? FrogportLinkOrigin.UNKNOWN_EXISTING : data.frogportOverhaul$getLinkOrigin();
        tooltip.add(
                line(
                        "frogport_overhaul.tooltip.link_origin",
                        Component.translatable(origin.translationKey())
                                .withStyle(ChatFormatting.WHITE)));

        // Automatic target switching is shown as enabled in green or locked in yellow.
        boolean automatic = data != null && data.frogportOverhaul$getAutomaticTargetSwitching();
        tooltip.add(
                line(
                        "frogport_overhaul.tooltip.auto_reconnect",
                        Component.translatable(automatic
                                        ? "frogport_overhaul.tooltip.enabled"
                                        : "frogport_overhaul.tooltip.locked")
                                .withStyle(automatic ? ChatFormatting.GREEN : ChatFormatting.YELLOW)));
        // The last check reads as pending until a positive check tick has been recorded.
        tooltip.add(line("frogport_overhaul.tooltip.last_check", lastCheckComponent(level, data)));
        // A tick of zero or less means no repair has happened yet, so the line is skipped.
        if (data != null && data.frogportOverhaul$getLastRepairTick() > 0L) {
            tooltip.add(
                    line(
                            "frogport_overhaul.tooltip.last_repair",
                            timeAgoComponent(level, data.frogportOverhaul$getLastRepairTick())));
        }
        // The fault duration and recovery hint appear only while the frogport is faulted and its
        // fault start tick has been recorded.
        if (data != null
                && data.frogportOverhaul$getVisualState() == FrogportVisualState.FAULTED
                && data.frogportOverhaul$getFaultedSinceTick() > 0L) {
            tooltip.add(
                    line(
                            "frogport_overhaul.tooltip.faulted_for",
                            timeAgoComponent(level, data.frogportOverhaul$getFaultedSinceTick())));
            tooltip.add(indented(
                    Component.translatable("frogport_overhaul.tooltip.recovery_hint"),
                    ChatFormatting.GRAY));
        }
    }

    /**
     * The order matters. Duplicates go first so that hint filtering sees each line once. Height
     * trimming follows every removal so it counts the final lines. The gutter is added last so
     * that the trimmed marker is indented too.
     */
    private static void finalizeTooltip(
            List<Component> tooltip, int startIndex, FrogportTooltipView.Mode view) {
        removeExactDuplicates(tooltip, startIndex);
        if (FrogportOverhaulConfig.showTooltipModifierHints()) {
            normalizeModifierHints(tooltip, startIndex, view);
        } else {
            removeModifierHints(tooltip, startIndex);
        }
        removeRepeatedConnectionFailure(tooltip, startIndex);
        if (FrogportOverhaulConfig.constrainTooltipHeight()) {
            constrainHeight(tooltip, startIndex);
        }
        applyGoggleGutter(tooltip, startIndex);
    }

    /**
     * Starts one past the title so the title keeps its own alignment; blank spacer lines stay
     * empty.
     */
    private static void applyGoggleGutter(List<Component> tooltip, int startIndex) {
        for (int i = startIndex + 1; i < tooltip.size(); i++) {
            Component original = tooltip.get(i);
            if (original.getString().isBlank()) continue;
            tooltip.set(i, Component.empty()
                    .append(Component.literal(GOGGLE_GUTTER))
                    .append(original));
        }
    }

    /**
     * Walks backwards, so removing an entry never shifts an index still to be visited, and the
     * last copy of each duplicate is the one kept. Lines are compared by trimmed, lower-cased
     * plain text, so colour differences do not keep two copies apart. Blank spacers are skipped so
     * that every section keeps its gap.
     */
    private static void removeExactDuplicates(List<Component> tooltip, int startIndex) {
        Set<String> seen = new HashSet<>();
        for (int i = tooltip.size() - 1; i >= startIndex; i--) {
            String text = normalize(tooltip.get(i));
            if (text.isBlank()) continue;
            if (!seen.add(text)) tooltip.remove(i);
        }
    }

    /**
     * Matches any line whose rendered text starts with "hold ", and steps the index back after
     * each removal so the next line is not skipped.
     */
    private static void removeModifierHints(List<Component> tooltip, int startIndex) {
        for (int i = startIndex; i < tooltip.size(); i++) {
            String text = normalize(tooltip.get(i));
            if (text.startsWith("hold ")) tooltip.remove(i--);
        }
    }

    /**
     * Keeps at most one hint, the first whose wording fits the view. COMPACT expects a hint naming
     * both shift and ctrl, OPERATION only ctrl and DIAGNOSTIC only shift, while FULL keeps none.
     * Every other "hold " line is removed, including later copies of the expected one.
     */
    private static void normalizeModifierHints(
            List<Component> tooltip, int startIndex, FrogportTooltipView.Mode view) {
        boolean keptExpected = false;
        for (int i = startIndex; i < tooltip.size(); i++) {
            String text = normalize(tooltip.get(i));
            if (!text.startsWith("hold ")) continue;
            boolean expected = switch (view) {
                case COMPACT -> text.contains("shift") && text.contains("ctrl");
                case OPERATION -> text.contains("ctrl") && !text.contains("shift");
                case DIAGNOSTIC -> text.contains("shift") && !text.contains("ctrl");
                case FULL -> false;
            };
            if (expected && !keptExpected) {
                keptExpected = true;
            } else {
                tooltip.remove(i--);
            }
        }
    }

    /**
     * Keeps the first line containing "connection failed" and removes every later one.
     */
    private static void removeRepeatedConnectionFailure(List<Component> tooltip, int startIndex) {
        boolean failureSeen = false;
        for (int i = startIndex; i < tooltip.size(); i++) {
            String text = normalize(tooltip.get(i));
            if (text.contains("connection failed")) {
                if (!failureSeen) {
                    failureSeen = true;
                } else {
                    tooltip.remove(i--);
                }
            }
        }
    }

    /**
     * The limit is the configured maximum when positive, otherwise the view default, and it counts
     * the whole list, including lines from before startIndex. For example, with a maximum of 12,
     * startIndex 0 and 20 lines, minimumSize is 3 and keep is 11. The list is cut to 11, trailing
     * spacers and a stray header are dropped, and the marker brings it back to at most 12.
     */
    private static void constrainHeight(List<Component> tooltip, int startIndex) {
        int configuredMaximum = FrogportOverhaulConfig.maximumTooltipLines();
        int maximumLines = configuredMaximum > 0
                ? configuredMaximum
                : FrogportTooltipView.maximumLines();
        if (tooltip.size() <= maximumLines) return;
        // The title plus two more own lines survive any trim, provided that many were added.
        int minimumOwnLines = 3;
        int minimumSize = Math.min(tooltip.size(), startIndex + minimumOwnLines);
        // Leaves one slot free for the trimmed marker.
        int keep = Math.max(minimumSize, maximumLines - 1);
        while (tooltip.size() > keep) tooltip.remove(tooltip.size() - 1);
        // Strips spacers left at the bottom by the cut, without going below the protected minimum.
        while (tooltip.size() > minimumSize
                && tooltip.get(tooltip.size() - 1).getString().isBlank()) {
            tooltip.remove(tooltip.size() - 1);
        }
        // Drop a trailing short upper-case line, which is a section header left without content.
        if (tooltip.size() > minimumSize) {
            // The upper-case test also matches any short line with no lower-case letters, such as
            // one made only of digits.
            String last = tooltip.get(tooltip.size() - 1).getString().trim();
            if (!last.isBlank() && last.length() <= 32 && last.equals(last.toUpperCase(Locale.ROOT))) {
                tooltip.remove(tooltip.size() - 1);
            }
        }
        // The marker is only added when a trim happened, because the method returns early when the
        // list fits.
        tooltip.add(Component.translatable("frogport_overhaul.tooltip.scale_trimmed")
                .withStyle(ChatFormatting.DARK_GRAY));
    }

    /**
     * Plain text, trimmed and lower-cased with Locale.ROOT, so comparisons ignore styling, leading
     * indents and case.
     */
    private static String normalize(Component component) {
        return component.getString().trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Redstone power alone is not enough; an IGNORE action means the signal has no effect on the
     * mode.
     */
    private static boolean hasActiveRedstoneOverride(FrogportOverhaulData data) {
        return data.frogportOverhaul$isRedstonePowered()
                && data.frogportOverhaul$getRedstoneAction() != FrogportRedstoneAction.IGNORE;
    }

    private static FrogportOperationMode resolveBaseMode(
            FrogportBlockEntity frogport, FrogportOverhaulData data) {
        return data == null
                ? FrogportOperationMode.fromState(frogport.acceptsPackages, true)
                : data.frogportOverhaul$getBaseMode();
    }

    private static FrogportOperationMode resolveOperationMode(
            FrogportBlockEntity frogport, FrogportOverhaulData data) {
        return data == null
                ? FrogportOperationMode.fromState(frogport.acceptsPackages, true)
                : data.frogportOverhaul$getEffectiveMode();
    }

    /**
     * Precedence is redstone-disabled, then not advertised when there is no filter string, then
     * missing, then unknown, then present. Missing applies when either the displayed health or the
     * synchronized last health says so. The synchronized value is only read from data while the
     * guardian is enabled; otherwise it equals the displayed health. Unloaded or missing targets
     * and connections give unknown because registration cannot be confirmed.
     */
    private static MutableComponent registrationComponent(
            FrogportBlockEntity frogport,
            FrogportHealth displayedHealth,
            FrogportOverhaulData data) {
        if (data != null && data.frogportOverhaul$isRedstoneDisabled()) {
            return Component.translatable("frogport_overhaul.tooltip.disabled_by_redstone")
                    .withStyle(ChatFormatting.GRAY);
        }
        if (frogport.getFilterString() == null) {
            return Component.translatable("frogport_overhaul.tooltip.not_advertised")
                    .withStyle(ChatFormatting.DARK_GRAY);
        }
        FrogportHealth synchronizedHealth =
                FrogportOverhaulConfig.guardianEnabled() && data != null
                        ? data.frogportOverhaul$getLastHealth()
                        : displayedHealth;
        if (displayedHealth == FrogportHealth.REGISTRATION_MISSING
                || synchronizedHealth == FrogportHealth.REGISTRATION_MISSING) {
            return Component.translatable("frogport_overhaul.tooltip.missing")
                    .withStyle(ChatFormatting.RED);
        }
        if (displayedHealth == FrogportHealth.TARGET_UNLOADED
                || displayedHealth == FrogportHealth.TARGET_MISSING
                || displayedHealth == FrogportHealth.CONNECTION_MISSING) {
            return Component.translatable("frogport_overhaul.tooltip.unknown")
                    .withStyle(ChatFormatting.YELLOW);
        }
        return Component.translatable("frogport_overhaul.tooltip.present")
                .withStyle(ChatFormatting.GREEN);
    }

    /**
     * Falls back to the yellow pending text when no positive check tick has been recorded.
     */
    private static MutableComponent lastCheckComponent(Level level, FrogportOverhaulData data) {
        if (data != null && data.frogportOverhaul$getLastCheckTick() > 0L) {
            return timeAgoComponent(level, data.frogportOverhaul$getLastCheckTick());
        }
        return Component.translatable("frogport_overhaul.tooltip.pending")
                .withStyle(ChatFormatting.YELLOW);
    }

    /**
     * Elapsed ticks are clamped at zero and divided by 20 with integer division. For example, game
     * time 1300 and event tick 100 give 1200 ticks, which is 60 seconds, and 39 ticks give 1
     * second.
     */
    private static MutableComponent timeAgoComponent(Level level, long eventTick) {
        long seconds = Math.max(0L, level.getGameTime() - eventTick) / 20L;
        return Component.translatable("frogport_overhaul.tooltip.seconds_ago", seconds)
                .withStyle(ChatFormatting.WHITE);
    }

    private static int occupiedSlots(FrogportBlockEntity frogport) {
        return FrogportCapacityController.occupiedSlots(frogport);
    }

    /**
     * Whole block coordinates in white, as "x, y, z".
     */
    private static MutableComponent coordinates(BlockPos pos) {
        return Component.literal(pos.getX() + ", " + pos.getY() + ", " + pos.getZ())
                .withStyle(ChatFormatting.WHITE);
    }

    /**
     * Saved or last-known points are shown to one decimal place in yellow, using Locale.ROOT so
     * the separator is always a dot.
     */
    private static MutableComponent decimalCoordinates(Vec3 pos) {
        return Component.literal(String.format(Locale.ROOT, "%.1f, %.1f, %.1f", pos.x, pos.y, pos.z))
                .withStyle(ChatFormatting.YELLOW);
    }

    /**
     * The empty spacer added here is what the cleanup passes treat as blank, so they skip it when
     * deduplicating and strip it when trimming.
     */
    private static void section(List<Component> tooltip, String key) {
        tooltip.add(Component.empty());
        tooltip.add(Component.translatable(key).withStyle(ChatFormatting.GOLD));
    }

    /**
     * Gives every labelled line the same shape: a two-space indent, a gray translated label, then
     * ": " and the value in its own style.
     */
    private static MutableComponent line(String labelKey, Component value) {
        return Component.empty()
                .append(Component.literal("  "))
                .append(Component.translatable(labelKey).withStyle(ChatFormatting.GRAY))
                .append(Component.literal(": "))
                .append(value);
    }

    /**
     * Styles a copy, so the component passed in is not restyled in place.
     */
    private static MutableComponent indented(Component value, ChatFormatting color) {
        return Component.empty()
                .append(Component.literal("  "))
                .append(value.copy().withStyle(color));
    }

    /**
     * Uses the same precedence as statusSentence: grey for redstone-disabled, red for a guardian
     * fault, otherwise a colour per state. The switch has no default, so every state constant must
     * be listed for it to compile.
     */
    private static ChatFormatting connectionStateColor(
            FrogportConnectionState state, FrogportOverhaulData data) {
        if (data != null && data.frogportOverhaul$isRedstoneDisabled()) return ChatFormatting.GRAY;
        if (FrogportOverhaulConfig.guardianEnabled()
                && data != null
                && data.frogportOverhaul$getVisualState() == FrogportVisualState.FAULTED) {
            return ChatFormatting.RED;
        }
        return switch (state) {
            case CONNECTED -> ChatFormatting.GREEN;
            case UNCONFIGURED,
                            SAVED_TARGET_UNAVAILABLE,
                            TARGET_CHUNK_UNLOADED,
                            GUARDIAN_DISABLED,
                            RECOVERY_PENDING -> ChatFormatting.YELLOW;
            case REGISTRATION_MISSING -> ChatFormatting.AQUA;
            case TARGET_CHAIN_MISSING,
                            TARGET_OUT_OF_RANGE,
                            SPAN_NO_LONGER_REACHES_POINT,
                            ACTIVE_TARGET_MISMATCH -> ChatFormatting.RED;
        };
    }

    /**
     * Green for idle or finished actions, yellow while work is in progress and red when no
     * replacement was found; the switch lists every action with no default.
     */
    private static ChatFormatting actionColor(FrogportRepairAction action) {
        return switch (action) {
            case NONE,
                            RE_REGISTERED,
                            RECONNECTED_SAME_CONVEYOR,
                            RECONNECTED_NEAR_OLD_TARGET,
                            RECONNECTED_NEAREST,
                            MANUAL_AUTO_CONNECT,
                            MANUAL_RETRY_SAVED,
                            MANUAL_FIND_NEW -> ChatFormatting.GREEN;
            case SEARCHING,
                            CONFIRMING_FAILURE,
                            WAITING_FOR_CHUNK -> ChatFormatting.YELLOW;
            case NO_REPLACEMENT -> ChatFormatting.RED;
        };
    }
}
