// Stand-in for Create's CreateLang: builds translated lines under Create's "create." key prefix.
package com.simibubi.create.foundation.utility;

import net.createmod.catnip.lang.LangBuilder;
import net.minecraft.network.chat.Component;

public class CreateLang {
    public static LangBuilder builder() {
        return new LangBuilder();
    }

    public static LangBuilder translate(String key, Object... args) {
        return builder().add(Component.translatable("create." + key, args));
    }
}
