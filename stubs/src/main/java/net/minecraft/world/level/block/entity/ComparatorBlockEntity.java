// Stand-in for Minecraft's ComparatorBlockEntity: the signal strength a comparator puts out.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

public class ComparatorBlockEntity extends BlockEntity {
    private int output;

    public ComparatorBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.COMPARATOR, pos, state);
    }

    public int getOutputSignal() {
        return output;
    }

    public void setOutputSignal(int output) {
        this.output = output;
        // Marks the chunk changed on each set, whereas Minecraft's setter only stores the value.
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("OutputSignal", output);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        output = tag.getInt("OutputSignal");
    }
}
