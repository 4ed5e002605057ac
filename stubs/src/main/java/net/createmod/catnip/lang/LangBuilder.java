// Stand-in for Catnip's LangBuilder: joins components into one line and adds it to a goggle tooltip.
package net.createmod.catnip.lang;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;

public class LangBuilder {
    private MutableComponent component;

    public LangBuilder add(MutableComponent part) {
        component = component == null ? part : component.append(part);
        return this;
    }

    public MutableComponent component() {
        return component == null ? Component.empty() : component;
    }

    /** Shows the line to the player above the hotbar. */
    public void sendStatus(Player player) {
        player.displayClientMessage(component(), true);
    }

    /** Adds the line to a goggle tooltip, indented as the goggle overlay shows it. */
    public void forGoggles(List<? super MutableComponent> tooltip) {
        tooltip.add(Component.literal("    ").append(component()));
    }
}
