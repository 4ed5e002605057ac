/*
 * Starts the game and checks that the mod is loaded, that its mixins applied without failure, and
 * that Create's Frogport block entity carries the mod's added interfaces.
 */
package dev.thing451.frogportoverhaul.game;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;

import dev.thing451.frogportoverhaul.frogport.FrogportAttachmentAccessor;
import dev.thing451.frogportoverhaul.frogport.FrogportOverhaulData;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.MixinAgent;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.MixinEnvironment;

class LoaderTest {
    @Test
    void modLoadsOnTheClientWithEveryMixinApplied() {
        GameFixture.start();
        assertTrue(ModList.get().isLoaded("frogport_overhaul"));

        // audit() makes Mixin apply all configured mixins now instead of when each target class
        // first loads, so any failure is recorded before the check.
        MixinEnvironment.getCurrentEnvironment().audit();
        MixinAgent.checkNoFailures();

        BlockPos pos = new BlockPos(0, 64, 0);
        // Flag 3 updates neighbours and clients; the block entity read back must be Create's class
        // and also both mod interfaces, which only the mixins give it.
        GameFixture.level().setBlock(pos, AllBlocks.PACKAGE_FROGPORT.get().defaultBlockState(), 3);
        BlockEntity frogport = GameFixture.level().getBlockEntity(pos);
        assertInstanceOf(FrogportBlockEntity.class, frogport);
        assertInstanceOf(FrogportOverhaulData.class, frogport);
        assertInstanceOf(FrogportAttachmentAccessor.class, frogport);
    }
}
