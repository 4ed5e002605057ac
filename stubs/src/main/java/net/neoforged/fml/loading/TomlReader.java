// Stand-in for the TOML parsing FML gets from NightConfig: tables, [[array tables]] and key = value lines.
package net.neoforged.fml.loading;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TomlReader {
    private TomlReader() {
    }

    /** One [table] or [[array table]] entry (name "" for the top), with its keys and unquoted values in order. */
    public record Table(String name, Map<String, String> values) {
    }

    public static List<Table> parse(String text) {
        List<Table> tables = new ArrayList<>();
        Table current = new Table("", new LinkedHashMap<>());
        tables.add(current);
        String[] lines = text.split("\\R", -1);
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[")) {
                String header = stripComment(line).trim();
                boolean array = header.startsWith("[[") && header.endsWith("]]");
                if (!array && !header.endsWith("]")) {
                    throw new IllegalArgumentException("TOML line " + (i + 1) + ": bad table header: " + line);
                }
                String name = array ? header.substring(2, header.length() - 2) : header.substring(1, header.length() - 1);
                current = new Table(name.trim(), new LinkedHashMap<>());
                tables.add(current);
                continue;
            }
            int eq = line.indexOf('=');
            if (eq <= 0) {
                throw new IllegalArgumentException("TOML line " + (i + 1) + ": expected key = value: " + line);
            }
            String key = unquote(line.substring(0, eq).trim());
            String value = line.substring(eq + 1).trim();
            String delimiter = value.startsWith("'''") ? "'''" : value.startsWith("\"\"\"") ? "\"\"\"" : null;
            if (delimiter != null) {
                StringBuilder text3 = new StringBuilder(value.substring(3));
                while (text3.indexOf(delimiter) < 0) {
                    if (++i >= lines.length) {
                        throw new IllegalArgumentException("TOML: unclosed " + delimiter + " string for " + key);
                    }
                    text3.append('\n').append(lines[i]);
                }
                String body = text3.substring(0, text3.indexOf(delimiter));
                current.values().put(key, body.startsWith("\n") ? body.substring(1) : body);
            } else {
                current.values().put(key, unquote(stripComment(value).trim()));
            }
        }
        return tables;
    }

    /** All values keyed by their dotted path, e.g. "guardian.performance.connectionChecksPerTick". */
    public static Map<String, String> flatten(String text) {
        Map<String, String> flat = new LinkedHashMap<>();
        for (Table table : parse(text)) {
            String prefix = table.name().isEmpty() ? "" : table.name() + ".";
            table.values().forEach((key, value) -> flat.put(prefix + key, value));
        }
        return flat;
    }

    private static String stripComment(String text) {
        char quote = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quote != 0) {
                if (c == '\\' && quote == '"') {
                    i++;
                } else if (c == quote) {
                    quote = 0;
                }
            } else if (c == '"' || c == '\'') {
                quote = c;
            } else if (c == '#') {
                return text.substring(0, i);
            }
        }
        return text;
    }

    private static String unquote(String text) {
        if (text.length() >= 2 && text.startsWith("'") && text.endsWith("'")) {
            return text.substring(1, text.length() - 1);
        }
        if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
            StringBuilder out = new StringBuilder();
            for (int i = 1; i < text.length() - 1; i++) {
                char c = text.charAt(i);
                if (c == '\\' && i + 1 < text.length() - 1) {
                    char next = text.charAt(++i);
                    out.append(switch (next) {
                        case 'n' -> '\n';
                        case 't' -> '\t';
                        case 'r' -> '\r';
                        default -> next;
                    });
                } else {
                    out.append(c);
                }
            }
            return out.toString();
        }
        return text;
    }
}
