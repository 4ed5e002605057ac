/*
 * Adapts client-side package port target selection to frogports mounted on walls or ceilings. For
 * frogports, target validation is replaced: reach is checked from the mount origin in the
 * direction opposite the attachment, and range is measured from that same origin. A translation
 * key is returned on failure and null on success. Two tick hooks reshape the placement preview:
 * the outline becomes a flat square on the attachment face, and the guide point moves to the block
 * centre for non-floor mounts. Every hook returns early for postbox selection.
 */
package dev.thing451.frogportoverhaul.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.simibubi.create.content.logistics.packagePort.PackagePortTargetSelectionHandler;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;
import com.simibubi.create.infrastructure.config.AllConfigs;

import dev.thing451.frogportoverhaul.frogport.FrogportAttachmentHelper;
import dev.thing451.frogportoverhaul.frogport.FrogportMountPlacementHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PackagePortTargetSelectionHandler.class)
public abstract class MountedTargetSelectionMixin {
    @Inject(
            method = "validateDiff(Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/core/BlockPos;)Ljava/lang/String;",
            at = @At("HEAD"),
            cancellable = true,
            require = 1,
            remap = false
    )
    private static void frogportOverhaul$validateMountedTarget(
            Vec3 target,
            BlockPos prospectiveFrogportPos,
            CallbackInfoReturnable<String> cir
    ) {
        if (PackagePortTargetSelectionHandler.isPostbox) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }
        // If no attachment is found, the method returns without setting a value, so the base
        // validation runs.
        Direction attachment = frogportOverhaul$resolveAttachment(minecraft, prospectiveFrogportPos);
        if (attachment == null) {
            return;
        }
        Vec3 source = FrogportAttachmentHelper.getMountOrigin(prospectiveFrogportPos, attachment);
        Direction chainFacing = attachment.getOpposite();
        // Reach is checked before range, so a target that is both out of reach and too far reports
        // the reach key.
        if (!FrogportAttachmentHelper.isTargetWithinMountReach(source, chainFacing, target)) {
            cir.setReturnValue(frogportOverhaul$unreachableTranslation(attachment));
            return;
        }
        // Distance is taken from the mount origin, not the block position, and compared with the
        // server's packagePortRange config value.
        if (target.subtract(source).length() > AllConfigs.server().logistics.packagePortRange.get()) {
            cir.setReturnValue("package_port.too_far");
            return;
        }
        // Setting null cancels the base method, so none of its own checks run for frogports.
        cir.setReturnValue(null);
    }

    @Unique
    private static Direction frogportOverhaul$resolveAttachment(Minecraft minecraft, BlockPos prospectiveFrogportPos) {
        // An existing frogport supplies its stored attachment. Otherwise the attachment is
        // predicted from the player's current block hit, as during placement.
        if (minecraft.level.getBlockEntity(prospectiveFrogportPos) instanceof FrogportBlockEntity frogport) {
            return FrogportAttachmentHelper.getAttachmentDirection(frogport);
        }
        if (minecraft.hitResult instanceof BlockHitResult hitResult) {
            return FrogportMountPlacementHelper.fromHitResult(prospectiveFrogportPos, hitResult);
        }
        // A hit result that is not a block hit leaves the attachment unresolved, and validation
        // falls back to the base method.
        return null;
    }

    @Unique
    private static String frogportOverhaul$unreachableTranslation(Direction attachment) {
        return switch (attachment) {
            // DOWN reuses the existing package_port key. UP has its own key, and all four sides
            // share the cannot_reach_behind key.
            case DOWN -> "package_port.cannot_reach_down";
            case UP -> "frogport_overhaul.package_port.cannot_reach_up";
            default -> "frogport_overhaul.package_port.cannot_reach_behind";
        };
    }

    @ModifyExpressionValue(
            method = "tick()V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/phys/AABB;deflate(DDD)Lnet/minecraft/world/phys/AABB;"
            ),
            remap = false,
            require = 1
    )
    private static AABB frogportOverhaul$orientPlacementPreview(AABB original) {
        if (PackagePortTargetSelectionHandler.isPostbox) {
            return original;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || !(minecraft.hitResult instanceof BlockHitResult hitResult)) {
            return original;
        }
        // If the hit block cannot be replaced, the frogport would go in the neighbour on the hit
        // face. If that block is also occupied, the base preview box is kept.
        BlockPos position = hitResult.getBlockPos();
        if (!minecraft.level.getBlockState(position).canBeReplaced()) {
            position = position.relative(hitResult.getDirection());
        }
        if (!minecraft.level.getBlockState(position).canBeReplaced()) {
            return original;
        }
        Direction attachment = FrogportMountPlacementHelper.fromHitResult(position, hitResult);
        // The box that tick deflates is replaced by a zero-thickness plane on the predicted
        // attachment face.
        return frogportOverhaul$attachmentPlane(position, attachment);
    }

    /**
     * ordinal = 1 selects the second atBottomCenterOf call in tick, and require = 1 makes mixin
     * application fail if it is not found.
     */
    @ModifyExpressionValue(
            method = "tick()V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/phys/Vec3;atBottomCenterOf(Lnet/minecraft/core/Vec3i;)Lnet/minecraft/world/phys/Vec3;",
                    ordinal = 1
            ),
            remap = false,
            require = 1
    )
    private static Vec3 frogportOverhaul$centerMountedPlacementGuide(Vec3 original) {
        if (PackagePortTargetSelectionHandler.isPostbox) {
            return original;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || !(minecraft.hitResult instanceof BlockHitResult hitResult)) {
            return original;
        }
        BlockPos position = hitResult.getBlockPos();
        if (!minecraft.level.getBlockState(position).canBeReplaced()) {
            position = position.relative(hitResult.getDirection());
        }
        if (!minecraft.level.getBlockState(position).canBeReplaced()) {
            return original;
        }
        Direction attachment = FrogportMountPlacementHelper.fromHitResult(position, hitResult);
        // Floor mounts keep the base bottom-centre point. Other mounts use the block centre, which
        // is the pivot of the mount rotation in the visual.
        return attachment == Direction.DOWN ? original : Vec3.atCenterOf(position);
    }

    @Unique
    private static AABB frogportOverhaul$attachmentPlane(BlockPos position, Direction attachment) {
        double x = position.getX();
        double y = position.getY();
        double z = position.getZ();
        // Each plane is a square inset by 0.125 on both in-face axes, so 0.75 wide, with zero
        // thickness along the face normal. For example, UP at y = 64 gives a flat box at y = 65
        // spanning x+0.125 to x+0.875.
        double inset = .125;
        return switch (attachment) {
            case DOWN -> new AABB(x + inset, y, z + inset, x + 1 - inset, y, z + 1 - inset);
            case UP -> new AABB(x + inset, y + 1, z + inset, x + 1 - inset, y + 1, z + 1 - inset);
            case NORTH -> new AABB(x + inset, y + inset, z, x + 1 - inset, y + 1 - inset, z);
            case SOUTH -> new AABB(x + inset, y + inset, z + 1, x + 1 - inset, y + 1 - inset, z + 1);
            case WEST -> new AABB(x, y + inset, z + inset, x, y + 1 - inset, z + 1 - inset);
            case EAST -> new AABB(x + 1, y + inset, z + inset, x + 1, y + 1 - inset, z + 1 - inset);
        };
    }
}
