// Stand-in for Minecraft's BuiltInRegistries: blocks, items and block entity types by id and numeric id.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BuiltInRegistries {
    /**
     * Starts empty, unlike Minecraft's, so unknown ids give null until air is registered.
     */
    public static final DefaultedRegistry<Block> BLOCK =
        new MappedRegistry<>(Registries.BLOCK, ResourceLocation.withDefaultNamespace("air"));
    public static final DefaultedRegistry<Item> ITEM =
        new MappedRegistry<>(Registries.ITEM, ResourceLocation.withDefaultNamespace("air"));
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE =
        new MappedRegistry<>(Registries.BLOCK_ENTITY_TYPE, null);

    private BuiltInRegistries() {
    }
}
