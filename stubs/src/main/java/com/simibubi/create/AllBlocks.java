// Stand-in for Create's AllBlocks: Create's blocks and their block items, registered under create: ids.
package com.simibubi.create;

import com.simibubi.create.content.kinetics.chainConveyor.ChainConveyorBlock;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlock;
import com.simibubi.create.content.logistics.packagePort.postbox.PostboxBlock;
import com.simibubi.create.content.logistics.packager.PackagerBlock;
import com.simibubi.create.foundation.block.DyedBlockList;
import com.tterrag.registrate.util.entry.BlockEntry;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

public class AllBlocks {
    public static final BlockEntry<ChainConveyorBlock> CHAIN_CONVEYOR =
            register("chain_conveyor", new ChainConveyorBlock(Properties.of().noOcclusion()));
    public static final BlockEntry<FrogportBlock> PACKAGE_FROGPORT =
            register("package_frogport", new FrogportBlock(Properties.of().noOcclusion()));
    public static final BlockEntry<PackagerBlock> PACKAGER = register("packager", new PackagerBlock(Properties.of()));
    public static final DyedBlockList<PostboxBlock> PACKAGE_POSTBOXES = new DyedBlockList<>(color ->
            register(color.getSerializedName() + "_postbox", new PostboxBlock(Properties.of().noOcclusion(), color)));

    static {
        AllItems.init();
        AllBlockEntityTypes.init();
    }

    /** Registers Create's blocks, items and block entity types (once; call after vanilla's bootstrap). */
    public static void register() {
    }

    private static <T extends Block> BlockEntry<T> register(String name, T block) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("create", name);
        // Registers straight into the built-in registries when the class loads, whereas Create
        // registers its blocks through Registrate.
        Registry.register(BuiltInRegistries.BLOCK, id, block);
        Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(block, new Item.Properties()));
        return new BlockEntry<>(block);
    }
}
