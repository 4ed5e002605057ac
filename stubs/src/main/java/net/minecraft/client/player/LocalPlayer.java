// Stand-in for Minecraft's LocalPlayer: the client's player, paired with its server player (position, look, held and worn items kept in step).
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final Minecraft minecraft;
    private final ServerPlayer serverPlayer;
    private double syncedX;
    private double syncedY;
    private double syncedZ;
    private float syncedYRot;
    private float syncedXRot;
    private boolean syncedShift;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.getName().getString());
        this.minecraft = minecraft;
        this.serverPlayer = serverPlayer;
        pullFromServer();
    }

    /** Closes the open container screen on the client and the container on the server. */
    public void closeContainer() {
        minecraft.setScreen(null);
        containerMenu = inventoryMenu;
        serverPlayer.closeContainer();
    }

    /**
     * Keeps the pair in step once a tick: movement, look and sneaking made on the client go to the server; when
     * only the server side moved (a teleport), the client follows. Held and worn items come from the server.
     */
    public void syncWithServer() {
        boolean clientMoved = getX() != syncedX || getY() != syncedY || getZ() != syncedZ
                || getYRot() != syncedYRot || getXRot() != syncedXRot || isShiftKeyDown() != syncedShift;
        if (clientMoved) {
            serverPlayer.setPos(getX(), getY(), getZ());
            serverPlayer.setYRot(getYRot());
            serverPlayer.setXRot(getXRot());
            serverPlayer.setShiftKeyDown(isShiftKeyDown());
        }
        pullFromServer();
    }

    private void pullFromServer() {
        setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
        setYRot(serverPlayer.getYRot());
        setXRot(serverPlayer.getXRot());
        setShiftKeyDown(serverPlayer.isShiftKeyDown());
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            setItemSlot(slot, serverPlayer.getItemBySlot(slot).copy());
        }
        syncedX = getX();
        syncedY = getY();
        syncedZ = getZ();
        syncedYRot = getYRot();
        syncedXRot = getXRot();
        syncedShift = isShiftKeyDown();
    }
}
