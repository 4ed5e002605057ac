/*
 * Mod entry point that does all of its setup in the constructor. It registers a client and a
 * server config spec, adds payload registration to the mod event bus, and puts an event handler
 * instance on the global NeoForge bus.
 */
package dev.thing451.frogportoverhaul;

import com.mojang.logging.LogUtils;

import dev.thing451.frogportoverhaul.config.FrogportOverhaulConfig;
import dev.thing451.frogportoverhaul.event.FrogportEvents;
import dev.thing451.frogportoverhaul.network.FrogportOverhaulPayloads;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

@Mod(FrogportOverhaul.MOD_ID)
public final class FrogportOverhaul {
    public static final String MOD_ID = "frogport_overhaul";
    public static final Logger LOGGER = LogUtils.getLogger();

    public FrogportOverhaul(IEventBus modEventBus, ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.CLIENT, FrogportOverhaulConfig.CLIENT_SPEC);
        modContainer.registerConfig(ModConfig.Type.SERVER, FrogportOverhaulConfig.SERVER_SPEC);
        // Payload types are registered through a mod-bus event, while the gameplay handlers on the
        // next line go on the game-wide NeoForge bus.
        modEventBus.addListener(FrogportOverhaulPayloads::register);
        NeoForge.EVENT_BUS.register(new FrogportEvents());
        LOGGER.info("Create: Frogport Reworked initialized");
    }
}
