// Stand-in for Create's PackagePortTargetSelectionHandler: the placement preview of a package port with a pending target.
package com.simibubi.create.content.logistics.packagePort;

import com.simibubi.create.foundation.utility.CreateLang;
import com.simibubi.create.infrastructure.config.AllConfigs;

import net.createmod.catnip.outliner.Outliner;
import net.createmod.catnip.theme.Color;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class PackagePortTargetSelectionHandler {
    private static final Color VALID = new Color(0x9EDE73);
    private static final Color INVALID = new Color(0xFF5D6C);

    public static PackagePortTarget activePackageTarget;
    public static Vec3 exactPositionOfTarget;
    public static boolean isPostbox;

    /** Each client tick: outlines where the port would stand and links it to its pending target. */
    public static void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        if (activePackageTarget == null || exactPositionOfTarget == null || minecraft.level == null
                || !(minecraft.hitResult instanceof BlockHitResult hit) || hit.getType() == HitResult.Type.MISS) {
            return;
        }
        BlockPos pos = hit.getBlockPos();
        if (!minecraft.level.getBlockState(pos).canBeReplaced()) {
            pos = pos.relative(hit.getDirection());
        }
        String error = validateDiff(exactPositionOfTarget, pos);
        Color color = error == null ? VALID : INVALID;

        Vec3 bottom = Vec3.atBottomCenterOf(pos);
        AABB footprint = new AABB(bottom.x - .5, bottom.y, bottom.z - .5, bottom.x + .5, bottom.y, bottom.z + .5)
                .deflate(.125, 0, .125);
        Outliner.getInstance().chaseAABB("PackagePortPlacement", footprint).colored(color).lineWidth(1 / 16f);
        animateConnection(minecraft, Vec3.atBottomCenterOf(pos), exactPositionOfTarget, color);
    }

    /** Why a port at pos cannot reach target (a lang key under create.), or null when it can. */
    public static String validateDiff(Vec3 target, BlockPos pos) {
        Vec3 diff = target.subtract(Vec3.atBottomCenterOf(pos));
        if (!isPostbox && diff.y < 0) {
            return "package_port.cannot_reach_down";
        }
        if (diff.length() > AllConfigs.server().logistics.packagePortRange.get()) {
            return "package_port.too_far";
        }
        return null;
    }

    /**
     * The server asks for the pending target of the port just placed at pos: it takes it (sent to the server as
     * Create's placement packet) when validateDiff allows it, else the player is told why. Either way it is used up.
     */
    public static void flushSettings(BlockPos pos) {
        Minecraft minecraft = Minecraft.getInstance();
        if (activePackageTarget == null || !(minecraft.level.getBlockEntity(pos) instanceof PackagePortBlockEntity)) {
            return;
        }
        String error = validateDiff(exactPositionOfTarget, pos);
        if (error != null) {
            CreateLang.translate(error).sendStatus(minecraft.player);
        } else {
            activePackageTarget.relativePos = activePackageTarget.relativePos.subtract(pos);
            CompoundTag sent = activePackageTarget.write();
            minecraft.runOnServer(player -> {
                PackagePortTarget target = PackagePortTarget.read(sent);
                if (player.level().getBlockEntity(pos) instanceof PackagePortBlockEntity port && target.canSupport(port)) {
                    port.target = target;
                    target.setup(port, player.level(), pos);
                    target.register(port, player.level(), pos);
                    port.notifyUpdate();
                }
            });
        }
        activePackageTarget = null;
        exactPositionOfTarget = null;
    }

    /** Shows the link from a port to its target as a line. */
    public static void animateConnection(Minecraft minecraft, Vec3 source, Vec3 target, Color color) {
        Outliner.getInstance().showLine("PackagePortConnection:" + source + "->" + target, source, target)
                .colored(color)
                .lineWidth(1 / 16f);
    }
}
