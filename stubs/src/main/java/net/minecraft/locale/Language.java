// Stand-in for Minecraft's Language: en_us translations from assets/<namespace>/lang/en_us.json on the classpath.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.util.SimpleJson;

public final class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> translations = new HashMap<>();
    private final Set<String> loadedNamespaces = new HashSet<>();

    public static Language getInstance() {
        return INSTANCE;
    }

    /** The translation of a key, or the key itself when no lang file has it (as in the game). */
    public synchronized String getOrDefault(String key) {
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

    @SuppressWarnings("unchecked")
    private void load(String namespace) {
        try {
            Enumeration<URL> files = Language.class.getClassLoader()
                .getResources("assets/" + namespace + "/lang/en_us.json");
            while (files.hasMoreElements()) {
                try (InputStream in = files.nextElement().openStream()) {
                    Map<String, Object> json = (Map<String, Object>) SimpleJson.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    json.forEach((key, value) -> translations.put(key, String.valueOf(value)));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read lang file of " + namespace, e);
        }
    }
}
