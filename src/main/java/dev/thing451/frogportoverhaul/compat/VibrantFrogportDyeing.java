/*
 * Turns a frogport into the matching dyed frogport from the `create_vibrant_vaults` namespace
 * while keeping its block entity and target. `resolveColor` maps a held item to a `DyeColor`, and
 * `canRecolor` checks that the current block and the wanted color form a valid swap. `recolor`
 * then replaces the block state and checks that the same block entity and target survived. If they
 * did not, or if an exception was thrown, it restores the old state from an NBT snapshot. A
 * per-thread set of in-progress positions lets `isRecoloring` report a swap while it is still
 * running.
 */
package dev.thing451.frogportoverhaul.compat;

import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlock;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;

import dev.thing451.frogportoverhaul.FrogportOverhaul;
import dev.thing451.frogportoverhaul.network.SyncFrogportRecolorPayload;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.neoforge.network.PacketDistributor;

public final class VibrantFrogportDyeing {
    /**
     * Used both to recognise dyed source frogports and to build the id of the target block.
     */
    public static final String VIBRANT_VAULTS_ID = "create_vibrant_vaults";

    /**
     * The undyed frogport, which is always accepted as a source.
     */
    private static final ResourceLocation BASE_FROGPORT_ID = ResourceLocation.fromNamespaceAndPath("create", "package_frogport");
    /**
     * Flags passed to `setBlock` for both the colour swap and the rollback.
     */
    private static final int SILENT_REPLACEMENT_FLAGS = 48;
    /**
     * Flags passed to `sendBlockUpdated` once a rollback has restored the old state.
     */
    private static final int ROLLBACK_CLIENT_UPDATE_FLAGS = 18;
    private static final Map<DyeColor, TagKey<Item>> COMMON_DYE_TAGS = new EnumMap<>(DyeColor.class);
    private static final Map<DyeColor, TagKey<Item>> PAINT_TAGS = new EnumMap<>(DyeColor.class);
    /**
     * Positions being recolored on this thread. The key includes the dimension, so the same
     * coordinates in two dimensions do not collide.
     */
    private static final ThreadLocal<Set<RecolorKey>> ACTIVE_RECOLORS = ThreadLocal.withInitial(HashSet::new);

    static {
        // Fills both maps with one entry per `DyeColor`, so the lookups in `resolveColor` never
        // miss. For example, RED gets the tags `c:dyes/red` and `<mod id>:frogport_paints/red`.
        for (DyeColor color : DyeColor.values()) {
            String colorName = color.getSerializedName();
            COMMON_DYE_TAGS.put(color, TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("c", "dyes/" + colorName)));
            PAINT_TAGS.put(color, TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath(FrogportOverhaul.MOD_ID, "frogport_paints/" + colorName)));
        }
    }

    private VibrantFrogportDyeing() {
    }

    /**
     * A `DyeItem` wins outright. Otherwise the first color in `DyeColor` order whose common dye
     * tag or paint tag the stack carries is returned, so an item tagged both red and blue resolves
     * to whichever comes first. Returns null when nothing matches.
     */
    public static DyeColor resolveColor(ItemStack stack) {
        if (stack.getItem() instanceof DyeItem dyeItem) {
            return dyeItem.getDyeColor();
        }

        for (DyeColor color : DyeColor.values()) {
            if (stack.is(COMMON_DYE_TAGS.get(color)) || stack.is(PAINT_TAGS.get(color))) {
                return color;
            }
        }

        return null;
    }

    /**
     * Rejects unsupported sources and colors with no registered dyed frogport. It also rejects a
     * no-op, such as dyeing the red frogport red again.
     */
    public static boolean canRecolor(BlockState currentState, DyeColor color) {
        if (!isSupportedSource(currentState)) {
            return false;
        }

        Optional<Block> target = targetBlock(color);
        return target.isPresent() && target.get() != currentState.getBlock();
    }

    /**
     * True only between the add and the remove in `recolor`, meaning while `setBlock` and its side
     * effects run on the same thread.
     */
    public static boolean isRecoloring(ServerLevel level, BlockPos pos) {
        return ACTIVE_RECOLORS.get().contains(new RecolorKey(level.dimension(), pos.asLong()));
    }

    public static boolean recolor(ServerLevel level, BlockPos pos, DyeColor color) {
        BlockState oldState = level.getBlockState(pos);
        if (!canRecolor(oldState, color)) {
            return false;
        }

        BlockEntity oldBlockEntity = level.getBlockEntity(pos);
        if (!(oldBlockEntity instanceof FrogportBlockEntity frogport)) {
            return false;
        }

        HolderLookup.Provider registries = level.registryAccess();
        // This snapshot is read only if rollback finds a fresh block entity; the original instance
        // still holds its own data.
        CompoundTag savedData = frogport.saveWithoutMetadata(registries);
        // Kept to compare by reference after the swap, to detect whether anything replaced the
        // target.
        Object originalTarget = frogport.target;

        Block targetBlock = targetBlock(color).orElseThrow();
        // The new block keeps every property value whose name and type it shares with the old
        // block.
        BlockState newState = copyCompatibleProperties(oldState, targetBlock.defaultBlockState());
        RecolorKey key = new RecolorKey(level.dimension(), pos.asLong());
        Set<RecolorKey> active = ACTIVE_RECOLORS.get();
        // Registered before `setBlock`, so code reached during the swap already sees
        // `isRecoloring` as true.
        active.add(key);

        try {
            // If `setBlock` reports no change, there is nothing to undo.
            if (!level.setBlock(pos, newState, SILENT_REPLACEMENT_FLAGS)) {
                return false;
            }

            BlockEntity retained = level.getBlockEntity(pos);
            // The swap counts only if the very same block entity object is still at the position
            // and its target field is still the same reference. Anything else is undone.
            if (retained != frogport || frogport.target != originalTarget) {
                rollback(level, pos, oldState, savedData, registries, frogport);
                return false;
            }

            frogport.setChanged();
            level.invalidateCapabilities(pos);
            // Players tracking the chunk learn of the new block through this payload.
            PacketDistributor.sendToPlayersTrackingChunk(level,
                    new ChunkPos(pos),
                    SyncFrogportRecolorPayload.create(pos, targetBlock));
            level.playSound(null, pos, SoundEvents.DYE_USE, SoundSource.BLOCKS, 1.0F, 1.0F);
            return true;
        } catch (RuntimeException exception) {
            rollback(level, pos, oldState, savedData, registries, frogport);
            return false;
        } finally {
            // Removes only this key, so an outer recolor on the same thread keeps its own entry.
            // The thread-local is dropped once the set is empty.
            active.remove(key);
            if (active.isEmpty()) {
                ACTIVE_RECOLORS.remove();
            }
        }
    }

    /**
     * A `FrogportBlock` is accepted only under the base id or a `create_vibrant_vaults` id ending
     * in `_package_frogport`. Other `FrogportBlock` registrations are refused.
     */
    private static boolean isSupportedSource(BlockState state) {
        if (!(state.getBlock() instanceof FrogportBlock)) {
            return false;
        }

        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if (BASE_FROGPORT_ID.equals(id)) {
            return true;
        }

        return id.getNamespace().equals(VIBRANT_VAULTS_ID) && id.getPath().endsWith("_package_frogport");
    }

    /**
     * For example, RED gives `create_vibrant_vaults:red_package_frogport`. The result is empty
     * when that id is unregistered or is not a `FrogportBlock`.
     */
    private static Optional<Block> targetBlock(DyeColor color) {
        ResourceLocation targetId = ResourceLocation.fromNamespaceAndPath(
                VIBRANT_VAULTS_ID,
                color.getSerializedName() + "_package_frogport");
        return BuiltInRegistries.BLOCK.getOptional(targetId).filter(block -> block instanceof FrogportBlock);
    }

    private static void rollback(
            ServerLevel level,
            BlockPos pos,
            BlockState oldState,
            CompoundTag savedData,
            HolderLookup.Provider registries,
            FrogportBlockEntity originalFrogport) {
        // Captured so clients receive an update from the failed state back to the old one.
        BlockState failedState = level.getBlockState(pos);
        // If the old state cannot be put back, the position is left as it is.
        if (!level.setBlock(pos, oldState, SILENT_REPLACEMENT_FLAGS)) {
            return;
        }

        BlockEntity restored = level.getBlockEntity(pos);
        if (restored instanceof FrogportBlockEntity frogport) {
            if (frogport != originalFrogport) {
                // The saved data is loaded only into a new instance, because the original object
                // never lost its data.
                frogport.loadWithComponents(savedData, registries);
            }
            frogport.setChanged();
            level.invalidateCapabilities(pos);
            level.sendBlockUpdated(pos, failedState, oldState, ROLLBACK_CLIENT_UPDATE_FLAGS);
        }
    }

    /**
     * Copies each source property into the target where a target property has the same name and
     * the same value class. Properties that are absent or typed differently keep the target's
     * defaults.
     */
    public static BlockState copyCompatibleProperties(BlockState source, BlockState target) {
        BlockState result = target;

        for (Property<?> sourceProperty : source.getProperties()) {
            Property<?> targetProperty = target.getBlock().getStateDefinition().getProperty(sourceProperty.getName());
            if (targetProperty != null && targetProperty.getValueClass() == sourceProperty.getValueClass()) {
                result = copyProperty(source, result, sourceProperty, targetProperty);
            }
        }

        return result;
    }

    /**
     * The cast relies on the value-class match already checked in `copyCompatibleProperties`.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> BlockState copyProperty(
            BlockState source,
            BlockState target,
            Property<T> sourceProperty,
            Property<?> targetProperty) {
        T value = source.getValue(sourceProperty);
        return target.setValue((Property<T>) targetProperty, value);
    }

    /**
     * Identifies a position by dimension plus the `long` packed by `BlockPos.asLong`.
     */
    private record RecolorKey(ResourceKey<Level> dimension, long blockPos) {
    }
}
