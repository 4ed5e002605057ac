/*
 * Picks the model used for each frogport part, preferring per-color models from the optional
 * Vibrant Vaults mod. Those models are found by reflection so the mod stays optional. A frogport's
 * color comes from its jeb marker data. rendererModel swaps a supplied model for the colored one
 * or keeps it. visualModel falls back first to the color encoded in the block's own registry id,
 * then to Create's default model. Reflection runs lazily, under synchronization and only once, and
 * the colored table is used only when every color and part slot was filled.
 */
package dev.thing451.frogportoverhaul.client;

import com.simibubi.create.AllPartialModels;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;
import dev.thing451.frogportoverhaul.frogport.FrogportOverhaulData;
import dev.thing451.frogportoverhaul.frogport.JebFrogportColors;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;

import org.jetbrains.annotations.Nullable;

/** Resolves the jeb_ Vibrant Vaults frogport models without hard-requiring that soft dependency. */
public final class JebFrogportVisuals {
    private static final String VIBRANT_MOD_ID = "create_vibrant_vaults";

    /**
     * Each ordinal indexes the second dimension of VIBRANT_MODELS, and vibrantField names the
     * public field read from the mod's model group object.
     */
    public enum Part {
        BODY("body"),
        HEAD("head"),
        HEAD_GOGGLES("headGoggles"),
        TONGUE("tongue");

        private final String vibrantField;

        Part(String vibrantField) {
            this.vibrantField = vibrantField;
        }
    }

    /**
     * A name's position is its color id; names are matched both against the mod's color ids and
     * against block id paths.
     */
    private static final String[] COLOR_NAMES = {
            "white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray",
            "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black"
    };
    private static final PartialModel[][] VIBRANT_MODELS = new PartialModel[JebFrogportColors.COLOR_COUNT][Part.values().length];
    /**
     * Set before any reflection runs, so a failed or partial attempt is never retried.
     */
    private static boolean vibrantResolutionAttempted;
    /**
     * Stays false unless every slot in VIBRANT_MODELS was filled, so a partly filled table is
     * never read.
     */
    private static boolean vibrantModelsResolved;

    private JebFrogportVisuals() {
    }

    public static int colorId(FrogportBlockEntity frogport) {
        if (frogport == null || !JebFrogportColors.hasJebMarker(frogport)) {
            return JebFrogportColors.INACTIVE_COLOR;
        }
        // The cast relies on the block entity also implementing FrogportOverhaulData.
        return JebFrogportColors.normalizeColorId(((FrogportOverhaulData) frogport).frogportOverhaul$getJebColorId());
    }

    public static int rgb(FrogportBlockEntity frogport) {
        return JebFrogportColors.rgb(colorId(frogport));
    }

    public static boolean hasExactColorModels() {
        // Calling this triggers the one-time resolution if it has not run yet.
        resolveVibrantModels();
        return vibrantModelsResolved;
    }

    public static PartialModel rendererModel(PartialModel original, FrogportBlockEntity frogport, Part part) {
        // An inactive color makes vibrantModel return null, so the original model is kept.
        int colorId = colorId(frogport);
        PartialModel model = vibrantModel(colorId, part);
        return model == null ? original : model;
    }

    /**
     * Returns the jeb_ colored model when exact color assets exist, otherwise the block's own Vibrant Vaults model,
     * otherwise the normal Create model.
     */
    public static PartialModel visualModel(FrogportBlockEntity frogport, Part part) {
        int activeColor = colorId(frogport);
        if (activeColor != JebFrogportColors.INACTIVE_COLOR) {
            PartialModel active = vibrantModel(activeColor, part);
            if (active != null) {
                return active;
            }
        }

        // Falls back to the block's own color; for example,
        // create_vibrant_vaults:red_package_frogport yields index 14.
        int nativeColor = nativeVibrantColor(frogport);
        PartialModel nativeModel = vibrantModel(nativeColor, part);
        return nativeModel == null ? createModel(part) : nativeModel;
    }

    public static Part headPart(FrogportBlockEntity frogport) {
        return frogport != null && frogport.goggles ? Part.HEAD_GOGGLES : Part.HEAD;
    }

    private static PartialModel createModel(Part part) {
        return switch (part) {
            case BODY -> AllPartialModels.FROGPORT_BODY;
            case HEAD -> AllPartialModels.FROGPORT_HEAD;
            case HEAD_GOGGLES -> AllPartialModels.FROGPORT_HEAD_GOGGLES;
            case TONGUE -> AllPartialModels.FROGPORT_TONGUE;
        };
    }

    private static @Nullable PartialModel vibrantModel(int colorId, Part part) {
        int normalized = JebFrogportColors.normalizeColorId(colorId);
        if (normalized == JebFrogportColors.INACTIVE_COLOR) {
            return null;
        }

        resolveVibrantModels();
        // Returns null when resolution failed, which sends callers to their own fallback.
        return vibrantModelsResolved ? VIBRANT_MODELS[normalized][part.ordinal()] : null;
    }

    private static int nativeVibrantColor(FrogportBlockEntity frogport) {
        if (frogport == null) {
            return JebFrogportColors.INACTIVE_COLOR;
        }
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(frogport.getBlockState().getBlock());
        // Blocks from any other namespace, including Create's own frogport, have no native color.
        if (!VIBRANT_MOD_ID.equals(id.getNamespace())) {
            return JebFrogportColors.INACTIVE_COLOR;
        }

        String path = id.getPath().toLowerCase(Locale.ROOT);
        for (int index = 0; index < COLOR_NAMES.length; index++) {
            if (path.equals(COLOR_NAMES[index] + "_package_frogport")) {
                return index;
            }
        }
        return JebFrogportColors.INACTIVE_COLOR;
    }

    private static synchronized void resolveVibrantModels() {
        if (vibrantResolutionAttempted) {
            return;
        }
        vibrantResolutionAttempted = true;
        if (!ModList.get().isLoaded(VIBRANT_MOD_ID)) {
            return;
        }

        try {
            Class<?> colorClass = Class.forName("net.zlt.create_vibrant_vaults.block.ModBlocks$VibrantVaultColor");
            Class<?> modelsClass = Class.forName("net.zlt.create_vibrant_vaults.client.model.ModPartialModels");
            Method asId = colorClass.getMethod("asId");
            Method modelFactory = modelsClass.getMethod("ofVibrantFrogport", colorClass);
            Object[] colors = colorClass.getEnumConstants();
            if (colors == null) {
                return;
            }

            // Colors whose ids are not in COLOR_NAMES are skipped rather than treated as errors.
            for (Object color : colors) {
                String name = String.valueOf(asId.invoke(color));
                int colorId = colorIdByName(name);
                if (colorId == JebFrogportColors.INACTIVE_COLOR) {
                    continue;
                }
                Object group = modelFactory.invoke(null, color);
                for (Part part : Part.values()) {
                    Field field = group.getClass().getField(part.vibrantField);
                    Object value = field.get(group);
                    if (!(value instanceof PartialModel model)) {
                        // A part field that does not hold a PartialModel stops resolution with the
                        // flag still false.
                        return;
                    }
                    VIBRANT_MODELS[colorId][part.ordinal()] = model;
                }
            }

            // Confirms every color and part was filled before the table is enabled.
            for (int colorId = 0; colorId < VIBRANT_MODELS.length; colorId++) {
                for (Part part : Part.values()) {
                    if (VIBRANT_MODELS[colorId][part.ordinal()] == null) {
                        return;
                    }
                }
            }
            vibrantModelsResolved = true;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            // Missing assets must never prevent the matching Create frogport model from rendering.
            vibrantModelsResolved = false;
        }
    }

    private static int colorIdByName(String name) {
        // A case-sensitive linear search that returns the matching index or the inactive color.
        for (int index = 0; index < COLOR_NAMES.length; index++) {
            if (COLOR_NAMES[index].equals(name)) {
                return index;
            }
        }
        return JebFrogportColors.INACTIVE_COLOR;
    }
}
