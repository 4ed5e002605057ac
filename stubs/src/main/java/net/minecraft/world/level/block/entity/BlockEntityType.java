// Stand-in for Minecraft's BlockEntityType: makes block entities of one kind for the blocks it is valid for.
package net.minecraft.world.level.block.entity;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

/**
 * The sign type is valid here only for the oak wall sign, whereas Minecraft's sign type is valid
 * for every standing and wall sign.
 */
public class BlockEntityType<T extends BlockEntity> {
    public static final BlockEntityType<ChestBlockEntity> CHEST = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
        ResourceLocation.withDefaultNamespace("chest"), new BlockEntityType<>(ChestBlockEntity::new, Set.of(Blocks.CHEST)));
    public static final BlockEntityType<ComparatorBlockEntity> COMPARATOR = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
        ResourceLocation.withDefaultNamespace("comparator"), new BlockEntityType<>(ComparatorBlockEntity::new, Set.of(Blocks.COMPARATOR)));
    public static final BlockEntityType<SignBlockEntity> SIGN = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
        ResourceLocation.withDefaultNamespace("sign"), new BlockEntityType<>(SignBlockEntity::new, Set.of(Blocks.OAK_WALL_SIGN)));
    private final BlockEntitySupplier<? extends T> factory;
    private final Set<Block> validBlocks;

    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
        this.factory = factory;
        this.validBlocks = new HashSet<>(validBlocks);
    }

    @Nullable
    public T create(BlockPos pos, BlockState state) {
        return factory.create(pos, state);
    }

    public boolean isValid(BlockState state) {
        return validBlocks.contains(state.getBlock());
    }

    /** Makes the type valid for one more block (blocks registered after the type). */
    public void addValidBlock(Block block) {
        validBlocks.add(block);
    }

    @Nullable
    public static ResourceLocation getKey(BlockEntityType<?> type) {
        return BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type);
    }

    @Override
    public String toString() {
        return "BlockEntityType{" + getKey(this) + "}";
    }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }
}
