// Stand-in for NeoForge's InputEvent: key presses and the attack and use key mappings.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class InputEvent extends Event {
    /** A key changed state (GLFW key code and action). */
    public static class Key extends InputEvent {
        private final int key;
        private final int action;

        public Key(int key, int action) {
            this.key = key;
            this.action = action;
        }

        public int getKey() {
            return key;
        }

        public int getAction() {
            return action;
        }
    }

    /** The attack (button 0) or use (1) key was triggered; cancelling stops the game's action. */
    public static class InteractionKeyMappingTriggered extends InputEvent implements ICancellableEvent {
        private final int button;

        public InteractionKeyMappingTriggered(int button) {
            this.button = button;
        }

        public boolean isAttack() {
            return button == 0;
        }

        public boolean isUseItem() {
            return button == 1;
        }

        /** The stand-in draws no hand swing. */
        public void setSwingHand(boolean swingHand) {
        }
    }
}
