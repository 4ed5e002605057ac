// Stand-in for Create's DyedBlockList: one registered block per dye colour.
package com.simibubi.create.foundation.block;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import com.tterrag.registrate.util.entry.BlockEntry;

import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Block;

public class DyedBlockList<T extends Block> {
    private final List<BlockEntry<T>> entries = new ArrayList<>();

    public DyedBlockList(Function<DyeColor, BlockEntry<T>> filler) {
        for (DyeColor color : DyeColor.values()) {
            entries.add(filler.apply(color));
        }
    }

    public BlockEntry<T> get(DyeColor color) {
        return entries.get(color.ordinal());
    }

    public Block[] toArray() {
        return entries.stream().map(BlockEntry::get).toArray(Block[]::new);
    }
}
