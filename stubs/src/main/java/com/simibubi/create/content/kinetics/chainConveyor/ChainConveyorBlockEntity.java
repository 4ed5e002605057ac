// Stand-in for Create's ChainConveyorBlockEntity: a chain loop around the block, chains to other conveyors, and the boxes riding them.
package com.simibubi.create.content.kinetics.chainConveyor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

import com.simibubi.create.content.logistics.box.PackageItem;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Boxes here move at the fixed LOOP_SPEED and CHAIN_SPEED and the class is a plain
 * SmartBlockEntity, unlike Create, where the chain conveyor is a kinetic block and box speed
 * follows its rotation speed.
 */
public class ChainConveyorBlockEntity extends SmartBlockEntity {
    public static final double LOOP_RADIUS = 1.0;
    /** Box speed: degrees per tick on the loop, and about the same distance in blocks per tick along a chain. */
    public static final float LOOP_SPEED = 12f;
    public static final float CHAIN_SPEED = (float) Math.toRadians(LOOP_SPEED) * (float) LOOP_RADIUS;
    /** How many ticks ahead a Frogport hears of a box coming to it. */
    public static final int ANTICIPATION_TICKS = 3;

    public record ConnectionStats(float tangentAngle, float chainLength, Vec3 start, Vec3 end) {
    }

    public record ConnectedPort(float chainPosition, @Nullable BlockPos connection, String filter) {
    }

    /** A box on the chain: an angle on the loop, or a distance from the start of a connection. */
    public static class ChainConveyorPackage {
        public float chainPosition;
        public final ItemStack item;

        public ChainConveyorPackage(float chainPosition, ItemStack item) {
            this.chainPosition = chainPosition;
            this.item = item;
        }
    }

    /** Other conveyors this one is chained to, relative to this one. */
    public Set<BlockPos> connections = new HashSet<>();
    public Map<BlockPos, ConnectionStats> connectionStats;
    /** Ports on the loop and along this conveyor's connections, keyed by the port's position relative to this conveyor. */
    public Map<BlockPos, ConnectedPort> loopPorts = new HashMap<>();
    public Map<BlockPos, ConnectedPort> travelPorts = new HashMap<>();
    public final List<ChainConveyorPackage> loopingPackages = new ArrayList<>();
    public final Map<BlockPos, List<ChainConveyorPackage>> travellingPackages = new HashMap<>();

    public ChainConveyorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public boolean addConnectionTo(BlockPos target) {
        BlockPos relative = target.subtract(getBlockPos());
        if (relative.equals(BlockPos.ZERO) || !connections.add(relative)) {
            return false;
        }
        notifyUpdate();
        return true;
    }

    public boolean removeConnectionTo(BlockPos target) {
        BlockPos relative = target.subtract(getBlockPos());
        if (!connections.remove(relative)) {
            return false;
        }
        dropConnection(relative);
        notifyUpdate();
        return true;
    }

    /** Drops each connection whose conveyor is gone or no longer chained back; unloaded ones are kept. */
    public void removeInvalidConnections() {
        Level level = getLevel();
        if (level == null) {
            return;
        }
        boolean changed = false;
        for (Iterator<BlockPos> iterator = connections.iterator(); iterator.hasNext(); ) {
            BlockPos connection = iterator.next();
            BlockPos otherPos = getBlockPos().offset(connection);
            if (!level.isLoaded(otherPos) || connectedConveyor(connection) != null) {
                continue;
            }
            iterator.remove();
            dropConnection(connection);
            changed = true;
        }
        if (changed) {
            notifyUpdate();
        }
    }

    private void dropConnection(BlockPos connection) {
        travelPorts.values().removeIf(port -> connection.equals(port.connection()));
        List<ChainConveyorPackage> onChain = travellingPackages.remove(connection);
        if (onChain != null) {
            float angle = tangentAngle(connection);
            onChain.forEach(box -> loopingPackages.add(new ChainConveyorPackage(angle, box.item)));
        }
    }

    public void prepareStats() {
        Map<BlockPos, ConnectionStats> stats = new HashMap<>();
        for (BlockPos connection : connections) {
            stats.put(connection, computeStats(connection));
        }
        connectionStats = stats;
    }

    private ConnectionStats computeStats(BlockPos connection) {
        float angle = tangentAngle(connection);
        Vec3 start = loopPoint(getBlockPos(), angle);
        Vec3 end = loopPoint(getBlockPos().offset(connection), wrapAngle(angle + 180));
        return new ConnectionStats(angle, (float) end.subtract(start).length(), start, end);
    }

    /** The loop angle (degrees) where the chain toward a connection leaves the loop. */
    private float tangentAngle(BlockPos connection) {
        return wrapAngle((float) Math.toDegrees(Math.atan2(connection.getX(), connection.getZ())));
    }

    private static Vec3 loopPoint(BlockPos pos, float angle) {
        double radians = Math.toRadians(angle);
        return Vec3.atCenterOf(pos).add(new Vec3(Math.sin(radians) * LOOP_RADIUS, 0, Math.cos(radians) * LOOP_RADIUS));
    }

    /** A point on the loop (chainPosition in degrees) or along a connection (chainPosition in blocks from its start). */
    public Vec3 getPackagePosition(float chainPosition, @Nullable BlockPos connection) {
        if (connection == null) {
            return loopPoint(getBlockPos(), chainPosition);
        }
        ConnectionStats stats = computeStats(connection);
        double fraction = stats.chainLength() <= 0 ? 0 : chainPosition / stats.chainLength();
        return stats.start().add(stats.end().subtract(stats.start()).scale(fraction));
    }

    public float wrapAngle(float angle) {
        float wrapped = angle % 360f;
        return wrapped < 0 ? wrapped + 360f : wrapped;
    }

    /** Puts a box on the loop (connection null) or on a connection at the given chain position. */
    public void addPackage(ItemStack box, float chainPosition, @Nullable BlockPos connection) {
        if (connection == null) {
            loopingPackages.add(new ChainConveyorPackage(wrapAngle(chainPosition), box));
        } else {
            travellingPackages.computeIfAbsent(connection, c -> new ArrayList<>()).add(new ChainConveyorPackage(chainPosition, box));
        }
        setChanged();
    }

    @Nullable
    private ChainConveyorBlockEntity connectedConveyor(BlockPos connection) {
        Level level = getLevel();
        BlockPos otherPos = getBlockPos().offset(connection);
        if (level == null || !level.isLoaded(otherPos)) {
            return null;
        }
        return level.getBlockEntity(otherPos) instanceof ChainConveyorBlockEntity other
                && other.connections.contains(connection.multiply(-1)) ? other : null;
    }

    @Override
    public void tick() {
        super.tick();
        Level level = getLevel();
        if (level == null || level.isClientSide()) {
            return;
        }
        boolean moved = !loopingPackages.isEmpty();
        for (Iterator<ChainConveyorPackage> iterator = loopingPackages.iterator(); iterator.hasNext(); ) {
            ChainConveyorPackage box = iterator.next();
            float from = box.chainPosition;
            if (handToPort(loopPorts, null, box, from, LOOP_SPEED, false)) {
                iterator.remove();
                continue;
            }
            BlockPos exit = route(PackageItem.getAddress(box.item));
            if (exit != null && wrapAngle(tangentAngle(exit) - from) < LOOP_SPEED) {
                iterator.remove();
                addPackage(box.item, 0, exit);
                continue;
            }
            box.chainPosition = wrapAngle(from + LOOP_SPEED);
        }
        for (Map.Entry<BlockPos, List<ChainConveyorPackage>> entry : travellingPackages.entrySet()) {
            moved |= !entry.getValue().isEmpty();
            moveAlong(entry.getKey(), entry.getValue());
        }
        if (moved) {
            setChanged();
        }
    }

    private void moveAlong(BlockPos connection, List<ChainConveyorPackage> boxes) {
        ChainConveyorBlockEntity other = connectedConveyor(connection);
        float length = computeStats(connection).chainLength();
        for (Iterator<ChainConveyorPackage> iterator = boxes.iterator(); iterator.hasNext(); ) {
            ChainConveyorPackage box = iterator.next();
            float from = box.chainPosition;
            if (handToPort(travelPorts, connection, box, from, CHAIN_SPEED, false)
                    || other != null && other.handToPort(other.travelPorts, connection.multiply(-1), box, length - from, CHAIN_SPEED, true)) {
                iterator.remove();
                continue;
            }
            box.chainPosition = Math.min(length, from + CHAIN_SPEED);
            if (box.chainPosition >= length && other != null) {
                iterator.remove();
                other.addPackage(box.item, other.tangentAngle(connection.multiply(-1)), null);
            }
        }
    }

    /**
     * Gives the box to a port passed in this tick's step (backwards along the chain when reversed) whose Frogport
     * takes packages, is not backed up, matches the box's address and is free to catch it.
     */
    private boolean handToPort(Map<BlockPos, ConnectedPort> ports, @Nullable BlockPos connection, ChainConveyorPackage box,
                               float from, float step, boolean reversed) {
        Level level = getLevel();
        String address = PackageItem.getAddress(box.item);
        for (Map.Entry<BlockPos, ConnectedPort> entry : ports.entrySet()) {
            ConnectedPort port = entry.getValue();
            if (connection != null && !connection.equals(port.connection())) {
                continue;
            }
            float ahead = connection == null ? wrapAngle(port.chainPosition() - from)
                    : reversed ? from - port.chainPosition() : port.chainPosition() - from;
            if (ahead > step * ANTICIPATION_TICKS && ahead <= step * (ANTICIPATION_TICKS + 1)) {
                notifyPortToAnticipate(entry.getKey(), address);
            }
            if (ahead <= 0 || ahead > step) {
                continue;
            }
            if (level.getBlockEntity(getBlockPos().offset(entry.getKey())) instanceof FrogportBlockEntity frogport
                    && frogport.acceptsPackages && !frogport.isBackedUp()
                    && PackageItem.matchAddress(address, frogport.addressFilter)
                    && frogport.catchPackage(box.item)) {
                return true;
            }
        }
        return false;
    }

    private void notifyPortToAnticipate(BlockPos relativePos, String address) {
        if (getLevel().getBlockEntity(getBlockPos().offset(relativePos)) instanceof FrogportBlockEntity frogport
                && frogport.acceptsPackages && PackageItem.matchAddress(address, frogport.addressFilter)) {
            frogport.sendAnticipate();
        }
    }

    /** The connection a box should leave by to reach a port matching its address, or null to stay on this loop. */
    @Nullable
    private BlockPos route(String address) {
        if (hasPortFor(loopPorts, address)) {
            return null;
        }
        Set<BlockPos> visited = new HashSet<>();
        visited.add(getBlockPos());
        ArrayDeque<Object[]> pending = new ArrayDeque<>();
        for (BlockPos connection : connections) {
            ChainConveyorBlockEntity other = connectedConveyor(connection);
            if (other == null) {
                continue;
            }
            if (hasPortOnSpan(travelPorts, connection, address) || hasPortOnSpan(other.travelPorts, connection.multiply(-1), address)) {
                return connection;
            }
            visited.add(other.getBlockPos());
            pending.add(new Object[] {other, connection});
        }
        while (!pending.isEmpty()) {
            Object[] next = pending.poll();
            ChainConveyorBlockEntity conveyor = (ChainConveyorBlockEntity) next[0];
            if (hasPortFor(conveyor.loopPorts, address) || hasPortFor(conveyor.travelPorts, address)) {
                return (BlockPos) next[1];
            }
            for (BlockPos connection : conveyor.connections) {
                ChainConveyorBlockEntity other = conveyor.connectedConveyor(connection);
                if (other != null && visited.add(other.getBlockPos())) {
                    pending.add(new Object[] {other, next[1]});
                }
            }
        }
        return null;
    }

    private static boolean hasPortFor(Map<BlockPos, ConnectedPort> ports, String address) {
        return ports.values().stream().anyMatch(port -> port.filter() != null && PackageItem.matchAddress(address, port.filter()));
    }

    private static boolean hasPortOnSpan(Map<BlockPos, ConnectedPort> ports, BlockPos connection, String address) {
        return ports.values().stream().anyMatch(port -> connection.equals(port.connection())
                && port.filter() != null && PackageItem.matchAddress(address, port.filter()));
    }

    @Override
    public void lazyTick() {
        super.lazyTick();
        Level level = getLevel();
        if (level != null && !level.isClientSide()) {
            removeInvalidConnections();
        }
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        ListTag connectionList = new ListTag();
        for (BlockPos connection : connections) {
            CompoundTag entry = new CompoundTag();
            entry.putLong("Pos", connection.asLong());
            ListTag boxes = new ListTag();
            travellingPackages.getOrDefault(connection, List.of()).forEach(box -> boxes.add(writePackage(box, registries)));
            entry.put("Packages", boxes);
            connectionList.add(entry);
        }
        tag.put("Connections", connectionList);
        ListTag loopBoxes = new ListTag();
        loopingPackages.forEach(box -> loopBoxes.add(writePackage(box, registries)));
        tag.put("LoopingPackages", loopBoxes);
        tag.put("LoopPorts", writePorts(loopPorts));
        tag.put("TravelPorts", writePorts(travelPorts));
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        connections.clear();
        travellingPackages.clear();
        ListTag connectionList = tag.getList("Connections", Tag.TAG_COMPOUND);
        for (int i = 0; i < connectionList.size(); i++) {
            CompoundTag entry = connectionList.getCompound(i);
            BlockPos connection = BlockPos.of(entry.getLong("Pos"));
            connections.add(connection);
            ListTag boxes = entry.getList("Packages", Tag.TAG_COMPOUND);
            for (int j = 0; j < boxes.size(); j++) {
                travellingPackages.computeIfAbsent(connection, c -> new ArrayList<>()).add(readPackage(boxes.getCompound(j), registries));
            }
        }
        loopingPackages.clear();
        ListTag loopBoxes = tag.getList("LoopingPackages", Tag.TAG_COMPOUND);
        for (int i = 0; i < loopBoxes.size(); i++) {
            loopingPackages.add(readPackage(loopBoxes.getCompound(i), registries));
        }
        loopPorts = readPorts(tag.getList("LoopPorts", Tag.TAG_COMPOUND));
        travelPorts = readPorts(tag.getList("TravelPorts", Tag.TAG_COMPOUND));
        connectionStats = null;
    }

    private static CompoundTag writePackage(ChainConveyorPackage box, HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putFloat("Position", box.chainPosition);
        tag.put("Item", box.item.save(registries));
        return tag;
    }

    private static ChainConveyorPackage readPackage(CompoundTag tag, HolderLookup.Provider registries) {
        return new ChainConveyorPackage(tag.getFloat("Position"), ItemStack.parseOptional(registries, tag.getCompound("Item")));
    }

    private static ListTag writePorts(Map<BlockPos, ConnectedPort> ports) {
        ListTag list = new ListTag();
        ports.forEach((key, port) -> {
            CompoundTag entry = new CompoundTag();
            entry.putLong("Key", key.asLong());
            entry.putFloat("ChainPosition", port.chainPosition());
            if (port.connection() != null) {
                entry.putLong("Connection", port.connection().asLong());
            }
            if (port.filter() != null) {
                entry.putString("Filter", port.filter());
            }
            list.add(entry);
        });
        return list;
    }

    private static Map<BlockPos, ConnectedPort> readPorts(ListTag list) {
        Map<BlockPos, ConnectedPort> ports = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            BlockPos connection = entry.contains("Connection") ? BlockPos.of(entry.getLong("Connection")) : null;
            String filter = entry.contains("Filter") ? entry.getString("Filter") : null;
            ports.put(BlockPos.of(entry.getLong("Key")), new ConnectedPort(entry.getFloat("ChainPosition"), connection, filter));
        }
        return ports;
    }
}
