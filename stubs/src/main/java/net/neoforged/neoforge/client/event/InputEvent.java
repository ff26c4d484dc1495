// Stand-in for the host (Minecraft/NeoForge): raw key and mouse button input events.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Each constructor drops its arguments; NeoForge's events keep them for getters such as getKey.
 */
public abstract class InputEvent extends Event {
    public static class Key extends InputEvent {

        public Key(int key, int scanCode, int action, int modifiers) {
        }
    }

    public abstract static class MouseButton extends InputEvent {

        protected MouseButton(int button, int action, int modifiers) {
        }

        public static class Pre extends MouseButton implements ICancellableEvent {
            public Pre(int button, int action, int modifiers) {
                super(button, action, modifiers);
            }
        }

        public static class Post extends MouseButton {
            public Post(int button, int action, int modifiers) {
                super(button, action, modifiers);
            }
        }
    }
}
