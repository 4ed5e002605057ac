/*
 * Holds the six state parts of one frogport and moves them to and from NBT under a single
 * versioned compound on the root tag. Reading uses that compound when the root holds it; otherwise
 * it reads the old flat root keys and marks the load as a legacy migration. Writing strips those
 * flat keys and rebuilds the versioned compound from a copy of the last read or written one, so
 * keys and sections this code does not write survive a round trip. The guardian part is read
 * before the visual part because the visual fallback depends on the guardian's last health.
 */
package dev.thing451.frogportoverhaul.state;

import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

public final class FrogportStateContainer {
    private final FrogportGuardianState guardian = new FrogportGuardianState();
    private final FrogportModeState mode = new FrogportModeState();
    private final FrogportCapacityState capacity = new FrogportCapacityState();
    private final FrogportRedstoneState redstone = new FrogportRedstoneState();
    private final FrogportConnectionData connection = new FrogportConnectionData();
    private final FrogportVisualData visual = new FrogportVisualData();

    /**
     * Snapshot of the last versioned compound read or written; each write starts from a copy of
     * it, and a legacy read resets it to empty.
     */
    private CompoundTag preservedVersionedData = new CompoundTag();
    /**
     * Version found by the last read: at least VERSION_1 after a versioned read, LEGACY_ROOT_KEYS
     * after a legacy read, and the int default 0 before any read.
     */
    private int loadedDataVersion;
    private boolean migratedFromLegacy;

    public void write(CompoundTag root) {
        // Strip the flat legacy keys so a migrated frogport does not keep both layouts on its root
        // after saving.
        LegacyFrogportNbt.removeAll(root);
        CompoundTag data = preservedVersionedData.copy();
        // The stored version is never lowered below what was loaded: if CURRENT were 2 and the
        // data came in as 3, 3 is written back.
        data.putInt(FrogportDataVersion.DATA_VERSION, Math.max(FrogportDataVersion.CURRENT, loadedDataVersion));
        // Each part writes into a copy of its existing section, and the copy is put back, so keys
        // a part does not write are kept.
        CompoundTag section = section(data, FrogportDataVersion.GUARDIAN);
        guardian.writeVersioned(section);
        data.put(FrogportDataVersion.GUARDIAN, section);

        section = section(data, FrogportDataVersion.MODE);
        mode.writeVersioned(section);
        data.put(FrogportDataVersion.MODE, section);

        section = section(data, FrogportDataVersion.CAPACITY);
        capacity.writeVersioned(section);
        data.put(FrogportDataVersion.CAPACITY, section);

        section = section(data, FrogportDataVersion.REDSTONE);
        redstone.writeVersioned(section);
        data.put(FrogportDataVersion.REDSTONE, section);

        section = section(data, FrogportDataVersion.CONNECTION);
        connection.writeVersioned(section);
        data.put(FrogportDataVersion.CONNECTION, section);

        section = section(data, FrogportDataVersion.VISUAL);
        visual.writeVersioned(section);
        data.put(FrogportDataVersion.VISUAL, section);

        root.put(FrogportDataVersion.ROOT_KEY, data);
        // The next write starts from what was just saved.
        preservedVersionedData = data.copy();
    }

    public void read(CompoundTag root, FrogportBlockEntity frogport) {
        read(root, FrogportLoadContext.from(frogport));
    }

    /**
     * The versioned layout is used only when its root key holds a compound; a missing key, or a
     * key holding another tag type, falls through to legacy reading.
     */
    void read(CompoundTag root, FrogportLoadContext context) {
        if (root.contains(FrogportDataVersion.ROOT_KEY, Tag.TAG_COMPOUND)) {
            readVersioned(root.getCompound(FrogportDataVersion.ROOT_KEY), context);
            return;
        }
        readLegacy(root, context);
    }

    private void readVersioned(CompoundTag data, FrogportLoadContext context) {
        preservedVersionedData = data.copy();
        // A missing or non-int version counts as VERSION_1, and stored values below VERSION_1 are
        // raised to it.
        loadedDataVersion = data.contains(FrogportDataVersion.DATA_VERSION, Tag.TAG_INT)
            ? Math.max(FrogportDataVersion.VERSION_1, data.getInt(FrogportDataVersion.DATA_VERSION)) : FrogportDataVersion.VERSION_1;
        migratedFromLegacy = false;
        guardian.readVersioned(section(data, FrogportDataVersion.GUARDIAN), context);
        mode.readVersioned(section(data, FrogportDataVersion.MODE), context);
        capacity.readVersioned(section(data, FrogportDataVersion.CAPACITY));
        redstone.readVersioned(section(data, FrogportDataVersion.REDSTONE));
        connection.readVersioned(section(data, FrogportDataVersion.CONNECTION));
        // Must run after the guardian read, since it takes the guardian's freshly loaded last
        // health as the visual fallback input.
        visual.readVersioned(section(data, FrogportDataVersion.VISUAL), context, guardian.lastHealth());
    }

    private void readLegacy(CompoundTag root, FrogportLoadContext context) {
        // Cleared so nothing from an earlier versioned read of this container is carried into the
        // next write.
        preservedVersionedData = new CompoundTag();
        loadedDataVersion = FrogportDataVersion.LEGACY_ROOT_KEYS;
        migratedFromLegacy = true;
        guardian.readLegacy(root, context);
        mode.readLegacy(root, context);
        capacity.readLegacy(root);
        redstone.readLegacy(root);
        connection.readLegacy(root);
        visual.readLegacy(root, context, guardian.lastHealth());
    }

    private static CompoundTag section(CompoundTag data, String key) {
        // Returns a copy, so changes to it touch the source tag only through the explicit put in
        // write; a missing or non-compound section yields an empty tag, from which each part reads
        // its defaults.
        return data.contains(key, Tag.TAG_COMPOUND) ? data.getCompound(key).copy() : new CompoundTag();
    }

    public int loadedDataVersion() {
        return loadedDataVersion;
    }

    /**
     * Same version number that write stores.
     */
    public int writtenDataVersion() {
        return Math.max(FrogportDataVersion.CURRENT, loadedDataVersion);
    }

    public boolean migratedFromLegacy() {
        return migratedFromLegacy;
    }

    /**
     * True only when the loaded data carries a version newer than the one this code writes.
     */
    public boolean loadedFutureDataVersion() {
        return loadedDataVersion > FrogportDataVersion.CURRENT;
    }

    public FrogportGuardianState guardian() { return guardian; }
    public FrogportModeState mode() { return mode; }
    public FrogportCapacityState capacity() { return capacity; }
    public FrogportRedstoneState redstone() { return redstone; }
    public FrogportConnectionData connection() { return connection; }
    public FrogportVisualData visual() { return visual; }
}
