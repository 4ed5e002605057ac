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

    private CompoundTag preservedVersionedData = new CompoundTag();
    private int loadedDataVersion;
    private boolean migratedFromLegacy;

    public void write(CompoundTag root) {
        LegacyFrogportNbt.removeAll(root);
        CompoundTag data = preservedVersionedData.copy();
        data.putInt("DataVersion", Math.max(1, loadedDataVersion));
        CompoundTag section = section(data, "Guardian");
        guardian.writeVersioned(section);
        data.put("Guardian", section);

        section = section(data, "Mode");
        mode.writeVersioned(section);
        data.put("Mode", section);

        section = section(data, "Capacity");
        capacity.writeVersioned(section);
        data.put("Capacity", section);

        section = section(data, "Redstone");
        redstone.writeVersioned(section);
        data.put("Redstone", section);

        section = section(data, "Connection");
        connection.writeVersioned(section);
        data.put("Connection", section);

        section = section(data, "Visual");
        visual.writeVersioned(section);
        data.put("Visual", section);

        root.put("FrogportReworked", data);
        preservedVersionedData = data.copy();
    }

    public void read(CompoundTag root, FrogportBlockEntity frogport) {
        read(root, FrogportLoadContext.from(frogport));
    }

    void read(CompoundTag root, FrogportLoadContext context) {
        if (root.contains("FrogportReworked", Tag.TAG_COMPOUND)) {
            readVersioned(root.getCompound("FrogportReworked"), context);
            return;
        }
        readLegacy(root, context);
    }

    private void readVersioned(CompoundTag data, FrogportLoadContext context) {
        preservedVersionedData = data.copy();
        loadedDataVersion = data.contains("DataVersion", Tag.TAG_INT) ? Math.max(1, data.getInt("DataVersion")) : 1;
        migratedFromLegacy = false;
        guardian.readVersioned(section(data, "Guardian"), context);
        mode.readVersioned(section(data, "Mode"), context);
        capacity.readVersioned(section(data, "Capacity"));
        redstone.readVersioned(section(data, "Redstone"));
        connection.readVersioned(section(data, "Connection"));
        visual.readVersioned(section(data, "Visual"), context, guardian.lastHealth());
    }

    private void readLegacy(CompoundTag root, FrogportLoadContext context) {
        preservedVersionedData = new CompoundTag();
        loadedDataVersion = 0;
        migratedFromLegacy = true;
        guardian.readLegacy(root, context);
        mode.readLegacy(root, context);
        capacity.readLegacy(root);
        redstone.readLegacy(root);
        connection.readLegacy(root);
        visual.readLegacy(root, context, guardian.lastHealth());
    }

    private static CompoundTag section(CompoundTag data, String key) {
        return data.contains(key, Tag.TAG_COMPOUND) ? data.getCompound(key).copy() : new CompoundTag();
    }

    public int loadedDataVersion() {
        return loadedDataVersion;
    }

    public int writtenDataVersion() {
        return Math.max(1, loadedDataVersion);
    }

    public boolean migratedFromLegacy() {
        return migratedFromLegacy;
    }

    public boolean loadedFutureDataVersion() {
        return loadedDataVersion > 1;
    }

    public FrogportGuardianState guardian() { return guardian; }
    public FrogportModeState mode() { return mode; }
    public FrogportCapacityState capacity() { return capacity; }
    public FrogportRedstoneState redstone() { return redstone; }
    public FrogportConnectionData connection() { return connection; }
    public FrogportVisualData visual() { return visual; }
}
