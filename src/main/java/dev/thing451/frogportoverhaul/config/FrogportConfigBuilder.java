/*
 * Wraps NeoForge `ModConfigSpec.Builder` calls so that every config entry and section gets its
 * comments and a translation key under `frogport_overhaul.config.`. Sections use the extra
 * `section.` segment. Each value helper chains comment, then translation, then the matching define
 * call, and returns the typed handle. `pushCategory` leaves the builder inside the pushed path, so
 * later definitions nest there until the caller pops it.
 */
package dev.thing451.frogportoverhaul.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class FrogportConfigBuilder {
    private static final String TRANSLATION_PREFIX = "frogport_overhaul.config.";
    private static final String SECTION_TRANSLATION_PREFIX = TRANSLATION_PREFIX + "section.";

    private FrogportConfigBuilder() {
    }

    /**
     * For example, the suffix `general` gives the key `frogport_overhaul.config.section.general`.
     */
    public static void pushCategory(ModConfigSpec.Builder builder, String path, String translationSuffix, String... comments) {
        builder.comment(comments).translation(sectionTranslationKey(translationSuffix)).push(path);
    }

    public static ModConfigSpec.BooleanValue booleanValue(
            ModConfigSpec.Builder builder,
            String path,
            String translationSuffix,
            boolean defaultValue,
            String... comments) {
        return builder.comment(comments)
                .translation(translationKey(translationSuffix))
                .define(path, defaultValue);
    }

    /**
     * Same as `booleanValue`, except the entry is marked with `worldRestart` before it is defined.
     */
    public static ModConfigSpec.BooleanValue worldRestartBoolean(
            ModConfigSpec.Builder builder,
            String path,
            String translationSuffix,
            boolean defaultValue,
            String... comments) {
        return builder.comment(comments)
                .translation(translationKey(translationSuffix))
                .worldRestart()
                .define(path, defaultValue);
    }

    /**
     * The spec stores the given minimum and maximum together with the default.
     */
    public static ModConfigSpec.IntValue integerValue(
            ModConfigSpec.Builder builder,
            String path,
            String translationSuffix,
            int defaultValue,
            int minimum,
            int maximum,
            String... comments) {
        return builder.comment(comments)
                .translation(translationKey(translationSuffix))
                .defineInRange(path, defaultValue, minimum, maximum);
    }

    public static <T extends Enum<T>> ModConfigSpec.EnumValue<T> enumValue(
            ModConfigSpec.Builder builder,
            String path,
            String translationSuffix,
            T defaultValue,
            String... comments) {
        return builder.comment(comments)
                .translation(translationKey(translationSuffix))
                .defineEnum(path, defaultValue);
    }

    /**
     * For example, `retarget_range` becomes `frogport_overhaul.config.retarget_range`.
     */
    public static String translationKey(String suffix) {
        return TRANSLATION_PREFIX + suffix;
    }

    public static String sectionTranslationKey(String suffix) {
        return SECTION_TRANSLATION_PREFIX + suffix;
    }
}
