// Stand-in for Minecraft's LevelHeightAccessor: the vertical build range and its 16-block sections.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    int getMinBuildHeight();

    int getHeight();

    default int getMaxBuildHeight() {
        return getMinBuildHeight() + getHeight();
    }

    default int getSectionsCount() {
        return getHeight() >> 4;
    }

    default int getSectionIndex(int y) {
        return (y >> 4) - (getMinBuildHeight() >> 4);
    }

    default boolean isOutsideBuildHeight(int y) {
        return y < getMinBuildHeight() || y >= getMaxBuildHeight();
    }
}
