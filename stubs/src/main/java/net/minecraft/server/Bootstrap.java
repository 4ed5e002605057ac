// Stand-in for Minecraft's Bootstrap: registers the vanilla blocks, items and block entity types, in that order.
package net.minecraft.server;

import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class Bootstrap {
    private static volatile boolean done;

    private Bootstrap() {
    }

    public static synchronized void bootStrap() {
        if (done) {
            return;
        }
        done = true;
        Blocks.AIR.getClass();
        Items.AIR.getClass();
        BlockEntityType.CHEST.getClass();
    }
}
