// Stand-in for Minecraft's dedicated-server start: loads the mods, runs the server at 20 ticks a second, takes console commands.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.minecraft.commands.CommandSourceStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLLoader;

public final class Main {
    private static final long TICK_NANOS = TimeUnit.MILLISECONDS.toNanos(50);
    private static final String END_OF_INPUT = "\u0000eof";

    private Main() {
    }

    /** Arguments: [run directory] (default: the working directory). Start the JVM with -Dfml.dist=dedicated_server. */
    public static void main(String[] args) throws InterruptedException {
        long started = System.nanoTime();
        Path runDirectory = Path.of(args.length > 0 ? args[0] : ".").toAbsolutePath().normalize();
        FMLLoader.loadMods(Dist.DEDICATED_SERVER);
        MinecraftServer server = new MinecraftServer(runDirectory);
        server.start();
        CommandSourceStack console = server.createCommandSourceStack()
                .withOutput(message -> System.out.println(message.getString()));

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> readConsole(lines), "Server console handler");
        reader.setDaemon(true);
        reader.start();
        System.out.printf("Done (%.3fs)! Type a command, or stop to end the server.%n", (System.nanoTime() - started) / 1e9);
        System.out.flush();

        long nextTick = System.nanoTime();
        while (true) {
            String line;
            while ((line = lines.poll()) != null) {
                String command = line.trim();
                if (command.equals("stop") || command.equals("/stop") || line.equals(END_OF_INPUT)) {
                    System.out.println("Stopping the server");
                    server.stopServer();
                    System.out.flush();
                    System.exit(0);
                }
                if (!command.isEmpty()) {
                    server.getCommands().performPrefixedCommand(console, command);
                    System.out.flush();
                }
            }
            server.tickServer();
            nextTick += TICK_NANOS;
            long wait = nextTick - System.nanoTime();
            if (wait > 0) {
                TimeUnit.NANOSECONDS.sleep(wait);
            } else {
                nextTick = System.nanoTime();
            }
        }
    }

    private static void readConsole(BlockingQueue<String> lines) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            System.err.println("Console input failed: " + e);
        }
        lines.add(END_OF_INPUT);
    }
}
