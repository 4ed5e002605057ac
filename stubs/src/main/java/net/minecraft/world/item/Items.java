// Stand-in for Minecraft's Items: the vanilla items the stand-in offers (block items, dyes), registered by id.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = register("air", new BlockItem(Blocks.AIR, new Item.Properties()));
    public static final Item STONE = registerBlock(Blocks.STONE);
    public static final Item LEVER = registerBlock(Blocks.LEVER);
    public static final Item STONE_BUTTON = registerBlock(Blocks.STONE_BUTTON);
    public static final Item CHEST = registerBlock(Blocks.CHEST);
    public static final Item COMPARATOR = registerBlock(Blocks.COMPARATOR);
    // Only hangs on walls here (Minecraft's sign item also stands on floors).
    public static final Item OAK_SIGN = register("oak_sign", new BlockItem(Blocks.OAK_WALL_SIGN, new Item.Properties()));
    /**
     * Plain items here, so neither places a block; Minecraft's redstone torch and chain items
     * place their blocks.
     */
    public static final Item REDSTONE_TORCH = register("redstone_torch", new Item(new Item.Properties()));
    public static final Item CHAIN = register("chain", new Item(new Item.Properties()));
    public static final Item BLUE_DYE = registerDye(DyeColor.BLUE);
    public static final Item RED_DYE = registerDye(DyeColor.RED);

    static {
        for (DyeColor color : DyeColor.values()) {
            if (color != DyeColor.BLUE && color != DyeColor.RED) {
                registerDye(color);
            }
        }
    }

    private Items() {
    }

    private static Item registerBlock(Block block) {
        return register(BuiltInRegistries.BLOCK.getKey(block).getPath(), new BlockItem(block, new Item.Properties()));
    }

    // Dyes are in NeoForge's common tags c:dyes and c:dyes/<colour>, as its data puts them.
    private static Item registerDye(DyeColor color) {
        Item dye = register(color.getSerializedName() + "_dye", new DyeItem(color, new Item.Properties()));
        BuiltInRegistries.ITEM.bindTag(TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("c", "dyes")), dye);
        BuiltInRegistries.ITEM.bindTag(TagKey.create(Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("c", "dyes/" + color.getSerializedName())), dye);
        return dye;
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}
