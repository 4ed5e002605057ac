// Stand-in for Create's AllItems: the Create items the stand-in registers (the package box and the goggles).
package com.simibubi.create;

import com.simibubi.create.content.equipment.goggles.GogglesItem;
import com.simibubi.create.content.logistics.box.PackageItem;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class AllItems {
    /**
     * Only one package style is registered here, whereas Create has several.
     */
    public static final PackageItem CARDBOARD_PACKAGE =
            register("cardboard_package_12x12", new PackageItem(new Item.Properties().stacksTo(1)));
    public static final GogglesItem GOGGLES = register("goggles", new GogglesItem(new Item.Properties().stacksTo(1)));

    static {
        AllBlocks.register();
    }

    static void init() {
    }

    private static <T extends Item> T register(String name, T item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("create", name), item);
    }
}
