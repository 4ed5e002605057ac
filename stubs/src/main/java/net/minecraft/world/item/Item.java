// Stand-in for Minecraft's Item: an item type with its stack size and use hook.
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    static final Map<Block, Item> BY_BLOCK = new IdentityHashMap<>();
    private final int maxStackSize;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
    }

    /** The item placing the block, or AIR when it has none. */
    public static Item byBlock(Block block) {
        return BY_BLOCK.getOrDefault(block, Items.AIR);
    }

    @Override
    public Item asItem() {
        return this;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    /** Using the item on a block, after the block's own use passed. */
    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }

    public static class Properties {
        int maxStackSize = 64;

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }
    }
}
