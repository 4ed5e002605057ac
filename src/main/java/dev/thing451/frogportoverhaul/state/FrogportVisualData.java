/*
 * Keeps the frogport's visual state and its jeb colour id, stored under short keys in the
 * versioned section or under prefixed flat keys in the legacy layout. Both read paths share one
 * routine, which passes a health-based fallback state to the visual state parser and picks the
 * colour from the load context's jeb marker.
 */
package dev.thing451.frogportoverhaul.state;

import dev.thing451.frogportoverhaul.frogport.FrogportHealth;
import dev.thing451.frogportoverhaul.frogport.FrogportVisualState;
import dev.thing451.frogportoverhaul.frogport.JebFrogportColors;

import net.minecraft.nbt.CompoundTag;

public final class FrogportVisualData {
    private static final String VISUAL_STATE = "VisualState";
    private static final String JEB_COLOR = "JebColor";

    private FrogportVisualState visualState = FrogportVisualState.NORMAL;
    private int jebColorId = JebFrogportColors.INACTIVE_COLOR;

    void writeVersioned(CompoundTag tag) {
        tag.putString(VISUAL_STATE, visualState.name());
        tag.putInt(JEB_COLOR, jebColorId);
    }

    void readVersioned(CompoundTag tag, FrogportLoadContext context, FrogportHealth health) {
        // getString and getInt give defaults for missing keys, so contains is passed on separately
        // to tell a missing colour from a stored value.
        read(tag.getString(VISUAL_STATE), tag.contains(JEB_COLOR), tag.getInt(JEB_COLOR), context, health);
    }

    void readLegacy(CompoundTag tag, FrogportLoadContext context, FrogportHealth health) {
        read(tag.getString(LegacyFrogportNbt.VISUAL_STATE), tag.contains(LegacyFrogportNbt.JEB_COLOR),
            tag.getInt(LegacyFrogportNbt.JEB_COLOR), context, health);
    }

    private void read(String serializedVisualState, boolean hasSavedJebColor, int savedJebColor,
            FrogportLoadContext context, FrogportHealth health) {
        // The fallback comes from the guardian health that the container read just before this
        // part.
        visualState = FrogportVisualState.fromSerialized(serializedVisualState, fallbackVisualState(health));
        // Without a jeb marker the colour is reset to inactive even when one was saved; with a
        // marker a saved colour is normalised, and a frogport with no saved colour gets a starting
        // colour derived from its block position.
        if (!context.hasJebMarker()) {
            jebColorId = JebFrogportColors.INACTIVE_COLOR;
        } else if (hasSavedJebColor) {
            jebColorId = JebFrogportColors.normalizeColorId(savedJebColor);
        } else {
            jebColorId = JebFrogportColors.initialColor(context.blockPos());
        }
    }

    private static FrogportVisualState fallbackVisualState(FrogportHealth health) {
        // HEALTHY maps to NORMAL and TARGET_UNLOADED to WAITING_FOR_CHUNK; every other health maps
        // to REPAIRING.
        return switch (health) {
            case HEALTHY -> FrogportVisualState.NORMAL;
            case TARGET_UNLOADED -> FrogportVisualState.WAITING_FOR_CHUNK;
            default -> FrogportVisualState.REPAIRING;
        };
    }

    public FrogportVisualState visualState() { return visualState; }
    public void setVisualState(FrogportVisualState value) {
        // A null value becomes NORMAL, so visualState is never null.
        visualState = value == null ? FrogportVisualState.NORMAL : value;
    }

    public int jebColorId() { return jebColorId; }
    /**
     * Normalised the same way as a saved colour on read.
     */
    public void setJebColorId(int value) { jebColorId = JebFrogportColors.normalizeColorId(value); }
}
