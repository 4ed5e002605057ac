// Stand-in for Minecraft's ServerPlayer: a player on the server, using items on blocks, breaking blocks, opening menus and running commands.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import org.jetbrains.annotations.Nullable;

public class ServerPlayer extends Player {
    /** Set by the integrated game's client: opens the client's screen after openMenu made the server menu. */
    @Nullable
    public BiConsumer<MenuProvider, BlockPos> clientMenuOpener;
    /** Set by the integrated game's client: the server asks it for the pending target of a package port this player placed. */
    @Nullable
    public Consumer<BlockPos> portPlacementRequest;
    /** The player's command permission level (0 = none, 4 = owner). */
    public int permissionLevel;
    private final MinecraftServer server;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    /** A command source for this player: its feedback is shown to the player. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, serverLevel(), this, permissionLevel, this::sendSystemMessage);
    }

    /** Right-clicks a block: RightClickBlock first, then the block's uses, then the item's own use. */
    public InteractionResult useItemOn(InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        ItemStack stack = getItemInHand(hand);
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(this, hand, pos));
        if (event.isCanceled()) {
            return event.getCancellationResult();
        }
        // The event's use-block and use-item settings and the item's onItemUseFirst are not
        // consulted here, unlike NeoForge's server.
        BlockState state = level().getBlockState(pos);
        boolean skipBlock = isShiftKeyDown() && (!getMainHandItem().isEmpty() || !getItemInHand(InteractionHand.OFF_HAND).isEmpty());
        if (!skipBlock) {
            ItemInteractionResult withItem = state.useItemOn(stack, level(), this, hand, hit);
            if (withItem.result().consumesAction()) {
                return withItem.result();
            }
            if (withItem == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult withoutItem = state.useWithoutItem(level(), this, hit);
                if (withoutItem.consumesAction()) {
                    return withoutItem;
                }
            }
        }
        return stack.isEmpty() ? InteractionResult.PASS : stack.useOn(new UseOnContext(this, hand, hit));
    }

    /** Breaks a block unless BlockEvent.BreakEvent is cancelled. */
    public boolean destroyBlock(BlockPos pos) {
        BlockState state = level().getBlockState(pos);
        if (state.isAir() || NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level(), pos, state)).isCanceled()) {
            return false;
        }
        // This only removes the block. There are no drops, tool wear or playerWillDestroy call as
        // in Minecraft's survival breaking.
        return level().removeBlock(pos, false);
    }

    /** Makes the server menu (containerMenu), then lets the client open its screen through clientMenuOpener. */
    public OptionalInt openMenu(MenuProvider provider, BlockPos pos) {
        if (containerMenu != inventoryMenu) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        containerMenu = menu;
        if (clientMenuOpener != null) {
            clientMenuOpener.accept(provider, pos);
        }
        return OptionalInt.of(containerCounter);
    }
}
