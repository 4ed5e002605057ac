/*
 * Applies a server-sent recolor to a frogport on the client by swapping its block state in place.
 * The payload carries a position and a block registry id. The handler checks the level, the loaded
 * chunk, the target block, the current block and the block entity, then copies compatible
 * properties onto the target's default state. It writes that state straight into the chunk section
 * and then refreshes the block entity, the renderer and any Flywheel visual by hand.
 */
package dev.thing451.frogportoverhaul.client;

import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlock;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;

import dev.engine_room.flywheel.api.visualization.VisualizationManager;
import dev.thing451.frogportoverhaul.compat.VibrantFrogportDyeing;
import dev.thing451.frogportoverhaul.network.SyncFrogportRecolorPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.handling.IPayloadContext;

@OnlyIn(Dist.CLIENT)
public final class ClientFrogportRecolorSync {
    private ClientFrogportRecolorSync() {
    }

    public static void handle(SyncFrogportRecolorPayload payload, IPayloadContext context) {
        apply(payload);
    }

    private static void apply(SyncFrogportRecolorPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level == null) {
            return;
        }

        BlockPos pos = payload.frogportPos();
        if (!level.hasChunkAt(pos)) {
            return;
        }

        // Ids that do not resolve to a frogport block are ignored.
        Block targetBlock = BuiltInRegistries.BLOCK.byId(payload.targetBlockId());
        if (!(targetBlock instanceof FrogportBlock)) {
            return;
        }

        BlockState oldState = level.getBlockState(pos);
        if (!(oldState.getBlock() instanceof FrogportBlock)) {
            return;
        }

        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (!(blockEntity instanceof FrogportBlockEntity frogport)) {
            return;
        }

        // Block states are shared instances, so reference equality here means the recolor would
        // change nothing.
        BlockState newState = VibrantFrogportDyeing.copyCompatibleProperties(oldState, targetBlock.defaultBlockState());
        if (oldState == newState) {
            return;
        }

        // Shifting by 4 gives chunk coordinates, and masking with 15 gives the position inside the
        // 16-block section; for example, x = -3 lands in chunk -1 at local x 13.
        LevelChunk chunk = level.getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        int sectionIndex = chunk.getSectionIndex(pos.getY());
        LevelChunkSection[] sections = chunk.getSections();
        // Stops when the Y coordinate falls outside the chunk's sections.
        if (sectionIndex < 0 || sectionIndex >= sections.length) {
            return;
        }

        LevelChunkSection section = sections[sectionIndex];
        // Writing to the section directly bypasses the level's block-change handling, so the later
        // steps do the client-side updates themselves.
        BlockState replaced = section.setBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15, newState, false);
        // Put the previous state back if the section held something other than the expected frogport
        if (replaced != oldState && !replaced.equals(oldState)) {
            section.setBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15, replaced, false);
            return;
        }

        // The block entity holds its own copy of the state, so it is updated to match the section.
        frogport.setBlockState(newState);
        minecraft.levelRenderer.setBlockDirty(pos, oldState, newState);

        VisualizationManager manager = VisualizationManager.get(level);
        if (manager != null) {
            // Removing and re-adding the block entity makes Flywheel build a fresh visual for the
            // new block.
            manager.blockEntities().queueRemove(frogport);
            manager.blockEntities().queueAdd(frogport);
        }
    }
}
