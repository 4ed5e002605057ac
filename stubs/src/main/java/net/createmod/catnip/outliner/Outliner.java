// Stand-in for Catnip's Outliner: keeps the outlines asked for by slot; each lives a few client ticks unless renewed.
package net.createmod.catnip.outliner;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Outliner {
    private static final Outliner INSTANCE = new Outliner();
    private static final int LIFETIME_TICKS = 2;

    private final Map<Object, Outline> outlines = new HashMap<>();
    private final Map<Object, Integer> ticksLeft = new HashMap<>();

    public static Outliner getInstance() {
        return INSTANCE;
    }

    public Outline.OutlineParams chaseAABB(Object slot, AABB box) {
        return keep(slot, new Outline(box, null, null));
    }

    public Outline.OutlineParams showLine(Object slot, Vec3 start, Vec3 end) {
        return keep(slot, new Outline(null, start, end));
    }

    private Outline.OutlineParams keep(Object slot, Outline outline) {
        // A renewed box replaces the old one at once; Catnip's moves from the old box toward the
        // new one.
        outlines.put(slot, outline);
        ticksLeft.put(slot, LIFETIME_TICKS);
        return outline.params;
    }

    /** The outlines shown now, by slot. */
    public Map<Object, Outline> getOutlines() {
        return outlines;
    }

    /** Called each client tick: outlines not renewed fade out. */
    public void tickOutlines() {
        ticksLeft.replaceAll((slot, left) -> left - 1);
        ticksLeft.entrySet().removeIf(entry -> {
            if (entry.getValue() <= 0) {
                outlines.remove(entry.getKey());
                return true;
            }
            return false;
        });
    }
}
