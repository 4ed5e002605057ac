// Stand-in for Minecraft's Blocks: the vanilla blocks the stand-in world offers, registered by id.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

/**
 * Registers seven blocks when the class loads; Minecraft's Blocks registers every vanilla block.
 */
public final class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().noCollission().replaceable()));
    public static final Block STONE = register("stone", new Block(Properties.of().strength(1.5F)));
    public static final Block LEVER = register("lever", new LeverBlock(Properties.of().noCollission().strength(0.5F)));
    public static final Block STONE_BUTTON =
        register("stone_button", new ButtonBlock(20, Properties.of().noCollission().strength(0.5F)));
    public static final Block CHEST = register("chest", new ChestBlock(Properties.of().strength(2.5F)));
    public static final Block COMPARATOR = register("comparator", new ComparatorBlock(Properties.of()));
    public static final Block OAK_WALL_SIGN = register("oak_wall_sign", new WallSignBlock(Properties.of().noCollission().strength(1.0F)));

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }
}
