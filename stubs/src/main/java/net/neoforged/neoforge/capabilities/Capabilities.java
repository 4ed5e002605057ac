// Stand-in for NeoForge's Capabilities: the item handler block capability.
package net.neoforged.neoforge.capabilities;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.items.IItemHandler;

public final class Capabilities {
    private Capabilities() {
    }

    public static final class ItemHandler {
        public static final BlockCapability<IItemHandler, @Nullable Direction> BLOCK =
                BlockCapability.createSided(ResourceLocation.fromNamespaceAndPath("neoforge", "item_handler"), IItemHandler.class);

        private ItemHandler() {
        }
    }
}
