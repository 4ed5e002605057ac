// Stand-in for Create's GoggleOverlayRenderer: the lines a block entity shows to a player wearing Engineer's Goggles.
package com.simibubi.create.content.equipment.goggles;

import java.util.ArrayList;
import java.util.List;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class GoggleOverlayRenderer {
    /** Each frame: a player wearing goggles who looks at a block entity with goggle information sees its lines beside the crosshair. */
    public static void renderOverlay(Minecraft minecraft, GuiGraphics graphics) {
        // Only goggle wearers get lines here, whereas Create also shows hovering information
        // without goggles.
        if (minecraft.player == null || minecraft.level == null || !GogglesItem.isWearingGoggles(minecraft.player)
                || !(minecraft.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK
                || !(minecraft.level.getBlockEntity(hit.getBlockPos()) instanceof IHaveGoggleInformation information)) {
            return;
        }
        List<Component> lines = new ArrayList<>();
        if (information.addToGoggleTooltip(lines, minecraft.player.isShiftKeyDown()) && !lines.isEmpty()) {
            graphics.renderComponentTooltip(minecraft.font, lines, graphics.guiWidth() / 2 + 20, graphics.guiHeight() / 2);
        }
    }
}
