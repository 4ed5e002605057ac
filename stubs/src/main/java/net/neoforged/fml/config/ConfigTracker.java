// Stand-in for FML's ConfigTracker: loads the registered configs of one type from <dir>/<modid>-<type>.toml.
package net.neoforged.fml.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.toml.TomlFormat;

public final class ConfigTracker {
    private static final List<ModConfig> CONFIGS = new CopyOnWriteArrayList<>();

    private ConfigTracker() {
    }

    public static void track(ModConfig config) {
        CONFIGS.add(config);
    }

    public static void loadConfigs(ModConfig.Type type, Path dir) {
        for (ModConfig config : CONFIGS) {
            if (config.getType() == type) {
                load(config, dir.resolve(config.getFileName()));
            }
        }
    }

    /**
     * Unlike FML, no ModConfigEvent is posted to the mod's bus after the file is read, so mods
     * listening for it are not told the values loaded.
     */
    private static void load(ModConfig config, Path file) {
        try {
            boolean exists = Files.exists(file);
            boolean rewrite = config.getSpec().load(TomlFormat.instance().createParser().parse(file, FileNotFoundAction.READ_NOTHING));
            if (rewrite) {
                Files.createDirectories(file.toAbsolutePath().getParent());
                Files.writeString(file, config.getSpec().write(), StandardCharsets.UTF_8);
            }
            System.err.println("[ConfigTracker] " + (exists ? (rewrite ? "Loaded and corrected " : "Loaded ") : "Created ")
                    + config.getType().name().toLowerCase(Locale.ROOT) + " config " + file);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot load config " + file, e);
        }
    }
}
