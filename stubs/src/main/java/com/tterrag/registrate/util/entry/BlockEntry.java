// Stand-in for Registrate's BlockEntry: a handle on a registered block.
package com.tterrag.registrate.util.entry;

import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;

public class BlockEntry<T extends Block> implements Supplier<T> {
    private final T block;

    public BlockEntry(T block) {
        this.block = block;
    }

    @Override
    public T get() {
        // Returns the block given at construction; Registrate's looks it up in the registry.
        return block;
    }
}
