// Stand-in for Minecraft's RandomSource: a source of random numbers.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create() {
        return create(System.nanoTime());
    }

    static RandomSource create(long seed) {
        return new Random(seed)::nextInt;
    }

    int nextInt(int bound);
}
