// Stand-in for Create's AllBlockEntityTypes: the block entity types of Create's blocks, and the Frogport's item capability.
package com.simibubi.create;

import java.util.Set;

import com.simibubi.create.content.kinetics.chainConveyor.ChainConveyorBlockEntity;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;
import com.simibubi.create.content.logistics.packagePort.postbox.PostboxBlockEntity;
import com.simibubi.create.content.logistics.packager.PackagerBlockEntity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.capabilities.Capabilities;

public class AllBlockEntityTypes {
    /**
     * These are plain types registered into BuiltInRegistries when the class loads, whereas
     * Create's fields are Registrate entries.
     */
    public static final BlockEntityType<ChainConveyorBlockEntity> CHAIN_CONVEYOR = register("chain_conveyor",
            (pos, state) -> new ChainConveyorBlockEntity(AllBlockEntityTypes.CHAIN_CONVEYOR, pos, state), AllBlocks.CHAIN_CONVEYOR.get());
    public static final BlockEntityType<FrogportBlockEntity> PACKAGE_FROGPORT = register("package_frogport",
            (pos, state) -> new FrogportBlockEntity(AllBlockEntityTypes.PACKAGE_FROGPORT, pos, state), AllBlocks.PACKAGE_FROGPORT.get());
    public static final BlockEntityType<PackagerBlockEntity> PACKAGER = register("packager",
            (pos, state) -> new PackagerBlockEntity(AllBlockEntityTypes.PACKAGER, pos, state), AllBlocks.PACKAGER.get());
    public static final BlockEntityType<PostboxBlockEntity> PACKAGE_POSTBOX = register("package_postbox",
            (pos, state) -> new PostboxBlockEntity(AllBlockEntityTypes.PACKAGE_POSTBOX, pos, state), AllBlocks.PACKAGE_POSTBOXES.toArray());

    static {
        // NeoForge registers block capabilities through RegisterCapabilitiesEvent, not at class
        // load as done here.
        Capabilities.ItemHandler.BLOCK.registerBlockEntity(PACKAGE_FROGPORT, (frogport, side) -> frogport.getItemHandler());
    }

    /**
     * The body is empty; calling it only loads the class.
     */
    static void init() {
    }

    private static <T extends BlockEntity> BlockEntityType<T> register(String name, BlockEntityType.BlockEntitySupplier<T> factory,
                                                                        Block... blocks) {
        return Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("create", name),
                new BlockEntityType<>(factory, Set.of(blocks)));
    }
}
