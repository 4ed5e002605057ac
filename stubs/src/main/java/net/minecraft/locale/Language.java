// Stand-in for Minecraft's Language: en_us translations from assets/<namespace>/lang/en_us.json on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> translations = new HashMap<>();
    private final Set<String> loadedNamespaces = new HashSet<>();

    public static Language getInstance() {
        return INSTANCE;
    }

    /** The translation of a key, or the key itself when no lang file has it (as in the game). */
    public synchronized String getOrDefault(String key) {
        // Loads lang files lazily, only for namespaces named in the key; Minecraft loads every
        // namespace's file when resources load.
        loadNamespacesOf(key);
        return translations.getOrDefault(key, key);
    }

    // A key names its namespaces in its dot-separated parts ("create.frogport_overhaul.x"); each part that is a
    // namespace with a lang file on the classpath is loaded once.
    private void loadNamespacesOf(String key) {
        for (String part : key.split("\\.")) {
            if (part.matches("[a-z0-9_-]+") && loadedNamespaces.add(part)) {
                load(part);
            }
        }
    }

    private void load(String namespace) {
        try {
            Enumeration<URL> files = Language.class.getClassLoader()
                .getResources("assets/" + namespace + "/lang/en_us.json");
            while (files.hasMoreElements()) {
                try (Reader in = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonParser.parseReader(in).getAsJsonObject().entrySet()
                        .forEach(entry -> translations.put(entry.getKey(), entry.getValue().getAsString()));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read lang file of " + namespace, e);
        }
    }
}
