// Stand-in for Create's ChainConveyorInteractionHandler: while active, selects the chain point the client player looks at.
package com.simibubi.create.content.kinetics.chainConveyor;

import com.simibubi.create.content.logistics.packagePort.PackagePortTarget;
import com.simibubi.create.content.logistics.packagePort.PackagePortTargetSelectionHandler;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlock;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public class ChainConveyorInteractionHandler {
    private static final double REACH = 5;
    private static final double POINT_TOLERANCE = 0.35;

    public static BlockPos selectedLift;
    public static BlockPos selectedConnection;
    public static float selectedChainPosition;
    public static Vec3 selectedBakedPosition;
    public static ChainConveyorShape selectedShape;

    /** Active when the player holds something that interacts with chain points: a Frogport to place. */
    private static boolean isActive() {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null || minecraft.level == null || minecraft.screen != null) {
            return false;
        }
        ItemStack held = player.getMainHandItem();
        // Only a held Frogport activates selection here, whereas Create also reacts to other held
        // items such as packages and wrenches.
        return held.getItem() instanceof BlockItem blockItem && blockItem.getBlock() instanceof FrogportBlock;
    }

    public static void clientTick() {
        if (!isActive()) {
            clearSelection();
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        Vec3 eye = minecraft.player.getEyePosition();
        Vec3 look = minecraft.player.getViewVector(1);
        double bestDistance = POINT_TOLERANCE;
        clearSelection();
        for (BlockEntity blockEntity : minecraft.level.blockEntitiesLoaded()) {
            if (!(blockEntity instanceof ChainConveyorBlockEntity conveyor)
                    || Vec3.atCenterOf(conveyor.getBlockPos()).distanceToSqr(eye) > 64 * 64) {
                continue;
            }
            BlockPos lift = conveyor.getBlockPos();
            for (int angle = 0; angle < 360; angle++) {
                Vec3 point = conveyor.getPackagePosition(angle, null);
                double distance = distanceToRay(eye, look, point);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    select(lift, null, angle, point, new ChainConveyorShape.Loop());
                }
            }
            conveyor.prepareStats();
            for (BlockPos connection : conveyor.connections) {
                ChainConveyorBlockEntity.ConnectionStats stats = conveyor.connectionStats.get(connection);
                if (stats == null) {
                    continue;
                }
                float position = closestOnSegment(eye, look, stats.start(), stats.end()) * stats.chainLength();
                Vec3 point = conveyor.getPackagePosition(position, connection);
                double distance = distanceToRay(eye, look, point);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    select(lift, connection, position, point, new ChainConveyorShape.Span());
                }
            }
        }
    }

    /** The use key: with a Frogport in hand, the selected chain point becomes the target of the next port placed. */
    public static boolean onUse() {
        Minecraft minecraft = Minecraft.getInstance();
        if (selectedLift == null || minecraft.player == null
                || !(minecraft.player.getMainHandItem().getItem() instanceof BlockItem blockItem)
                || !(blockItem.getBlock() instanceof FrogportBlock)) {
            return false;
        }
        PackagePortTargetSelectionHandler.exactPositionOfTarget = selectedBakedPosition;
        PackagePortTargetSelectionHandler.activePackageTarget =
                new PackagePortTarget.ChainConveyorFrogportTarget(selectedLift, selectedChainPosition, selectedConnection, false);
        PackagePortTargetSelectionHandler.isPostbox = false;
        return true;
    }

    private static void select(BlockPos lift, BlockPos connection, float chainPosition, Vec3 point, ChainConveyorShape shape) {
        selectedLift = lift;
        selectedConnection = connection;
        selectedChainPosition = chainPosition;
        selectedBakedPosition = point;
        selectedShape = shape;
    }

    private static void clearSelection() {
        selectedLift = null;
        selectedConnection = null;
        selectedChainPosition = 0;
        selectedBakedPosition = null;
        selectedShape = null;
    }

    /** Distance from a point to the view ray within reach; infinite when behind or out of reach. */
    private static double distanceToRay(Vec3 eye, Vec3 look, Vec3 point) {
        Vec3 toPoint = point.subtract(eye);
        double along = toPoint.dot(look);
        if (along < 0 || along > REACH) {
            return Double.POSITIVE_INFINITY;
        }
        return toPoint.subtract(look.scale(along)).length();
    }

    /** The fraction 0..1 along the segment start-end closest to the view ray. */
    private static float closestOnSegment(Vec3 eye, Vec3 look, Vec3 start, Vec3 end) {
        Vec3 segment = end.subtract(start);
        Vec3 offset = start.subtract(eye);
        double a = segment.dot(segment);
        double b = segment.dot(look);
        double c = look.dot(look);
        double d = segment.dot(offset);
        double e = look.dot(offset);
        double denominator = a * c - b * b;
        double t = denominator < 1e-9 ? 0 : (b * e - c * d) / denominator;
        return (float) Math.max(0, Math.min(1, t));
    }
}
