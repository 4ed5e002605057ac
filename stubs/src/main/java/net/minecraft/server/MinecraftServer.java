// Stand-in for Minecraft's MinecraftServer: holds the levels, players and commands, and ticks.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger(MinecraftServer.class);
    private final Path runDirectory;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Commands commands = new Commands();
    private int tickCount;
    private boolean running;

    public MinecraftServer(Path runDirectory) {
        this.runDirectory = runDirectory;
    }

    /** Creates the overworld, loads the server config of the world and posts RegisterCommandsEvent. */
    public void start() {
        // Only the overworld is created, while Minecraft's server also makes the nether and the
        // end.
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
        ConfigTracker.loadConfigs(ModConfig.Type.SERVER, getWorldPath().resolve("serverconfig"));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        running = true;
        LOGGER.info("Server started in {}", runDirectory.toAbsolutePath());
    }

    public Path getWorldPath() {
        return runDirectory.resolve("world");
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public int getTickCount() {
        return tickCount;
    }

    /** One server tick: each level posts LevelTickEvent.Pre, ticks, then posts LevelTickEvent.Post. */
    public void tickServer() {
        // Posts no ServerTickEvent.Pre or ServerTickEvent.Post around the levels, unlike the
        // NeoForge server tick.
        tickCount++;
        for (ServerLevel level : levels.values()) {
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(level));
            level.tick();
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
        }
    }

    public void addPlayer(ServerPlayer player) {
        player.serverLevel().players().add(player);
    }

    public Commands getCommands() {
        return commands;
    }

    /** The console's source: permission 4, no entity; its feedback is logged. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, overworld(), null, 4, message -> LOGGER.info(message.getString()));
    }

    /** Posts ServerStoppingEvent, then LevelEvent.Unload for each level. */
    public void stopServer() {
        if (!running) {
            return;
        }
        running = false;
        // Saves nothing and posts no ServerStoppedEvent afterwards, while Minecraft's server stop
        // under NeoForge does both.
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent());
        for (ServerLevel level : levels.values()) {
            NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        }
    }
}
