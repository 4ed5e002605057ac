// Stand-in for Create's AllPartialModels: the partial models of Create's animated blocks (here the Frogport's parts).
package com.simibubi.create;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;
import net.minecraft.resources.ResourceLocation;

public class AllPartialModels {
    public static final PartialModel FROGPORT_BODY = block("package_frogport/body");
    public static final PartialModel FROGPORT_HEAD = block("package_frogport/head");
    public static final PartialModel FROGPORT_HEAD_GOGGLES = block("package_frogport/head_goggles");
    public static final PartialModel FROGPORT_TONGUE = block("package_frogport/tongue");
    public static final PartialModel PACKAGE_RIGGING = block("package/rigging");
    public static final PartialModel PACKAGE = block("package/box");

    private static PartialModel block(String path) {
        return PartialModel.of(ResourceLocation.fromNamespaceAndPath("create", "block/" + path));
    }
}
