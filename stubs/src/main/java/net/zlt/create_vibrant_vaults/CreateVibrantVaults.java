// Stand-in for Create: Vibrant Vaults, as far as a game with it installed shows: its mod id and its sixteen coloured Frogports.
package net.zlt.create_vibrant_vaults;

import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlock;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;

public final class CreateVibrantVaults {
    public static final String MOD_ID = "create_vibrant_vaults";

    private CreateVibrantVaults() {
    }

    /**
     * Installs the mod in this JVM's game (once: registries are not emptied again), as if its jar were in the mods
     * folder: its Frogports use Create's Frogport block entity.
     */
    public static synchronized void install() {
        if (ModList.get().isLoaded(MOD_ID)) {
            return;
        }
        Bootstrap.bootStrap();
        AllBlocks.register();
        ModList.get().add(new ModContainer(MOD_ID, "Create: Vibrant Vaults", BusBuilder.builder().build()));
        for (DyeColor color : DyeColor.values()) {
            FrogportBlock block = Registry.register(BuiltInRegistries.BLOCK,
                    ResourceLocation.fromNamespaceAndPath(MOD_ID, color.getSerializedName() + "_package_frogport"),
                    new FrogportBlock(Properties.of().noOcclusion()));
            AllBlockEntityTypes.PACKAGE_FROGPORT.addValidBlock(block);
        }
    }
}
