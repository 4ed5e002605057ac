// Stand-in for Minecraft's HitResult: what a ray from an entity's eyes hit.
package net.minecraft.world.phys;

public abstract class HitResult {
    public abstract Type getType();

    public enum Type {
        /**
         * Minecraft also has ENTITY.
         */
        MISS, BLOCK
    }
}
