// Stand-in for Catnip's Outline: a shape in the world (a box or a line) with its drawing parameters.
package net.createmod.catnip.outliner;

import net.createmod.catnip.theme.Color;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Outline {
    public final AABB box;
    public final Vec3 start;
    public final Vec3 end;
    public final OutlineParams params = new OutlineParams();

    Outline(AABB box, Vec3 start, Vec3 end) {
        this.box = box;
        this.start = start;
        this.end = end;
    }

    public static class OutlineParams {
        public Color color = new Color(0xFFFFFF);

        public OutlineParams colored(Color color) {
            this.color = color;
            return this;
        }

        /**
         * The width is dropped here; Catnip's keeps it for drawing.
         */
        public OutlineParams lineWidth(float width) {
            return this;
        }

        public OutlineParams disableLineNormals() {
            return this;
        }
    }
}
