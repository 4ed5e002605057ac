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
    public static final Item REDSTONE_TORCH = register("redstone_torch", new Item(new Item.Properties()));
    public static final Item CHAIN = register("chain", new Item(new Item.Properties()));
    public static final Item WHITE_DYE = registerDye(DyeColor.WHITE);
    public static final Item ORANGE_DYE = registerDye(DyeColor.ORANGE);
    public static final Item MAGENTA_DYE = registerDye(DyeColor.MAGENTA);
    public static final Item LIGHT_BLUE_DYE = registerDye(DyeColor.LIGHT_BLUE);
    public static final Item YELLOW_DYE = registerDye(DyeColor.YELLOW);
    public static final Item LIME_DYE = registerDye(DyeColor.LIME);
    public static final Item PINK_DYE = registerDye(DyeColor.PINK);
    public static final Item GRAY_DYE = registerDye(DyeColor.GRAY);
    public static final Item LIGHT_GRAY_DYE = registerDye(DyeColor.LIGHT_GRAY);
    public static final Item CYAN_DYE = registerDye(DyeColor.CYAN);
    public static final Item PURPLE_DYE = registerDye(DyeColor.PURPLE);
    public static final Item BLUE_DYE = registerDye(DyeColor.BLUE);
    public static final Item BROWN_DYE = registerDye(DyeColor.BROWN);
    public static final Item GREEN_DYE = registerDye(DyeColor.GREEN);
    public static final Item RED_DYE = registerDye(DyeColor.RED);
    public static final Item BLACK_DYE = registerDye(DyeColor.BLACK);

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
