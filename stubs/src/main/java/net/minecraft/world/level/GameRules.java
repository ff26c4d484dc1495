// Stand-in for the host (Minecraft/NeoForge): game rules with registered keys and real per-server values.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;

/**
 * Stub game rules that build each value on first read instead of all at construction, and keep no
 * change callbacks or command argument types, which the game's rule types carry.
 */
public class GameRules {
    private static final Map<Key<?>, Type<?>> GAME_RULE_TYPES = new LinkedHashMap<>();

    public static final Key<BooleanValue> RULE_MOBGRIEFING = register("mobGriefing", Category.MOBS, BooleanValue.create(true));
    public static final Key<BooleanValue> RULE_KEEPINVENTORY = register("keepInventory", Category.PLAYER, BooleanValue.create(false));
    public static final Key<BooleanValue> RULE_DAYLIGHT = register("doDaylightCycle", Category.UPDATES, BooleanValue.create(true));

    private final Map<Key<?>, Value<?>> rules = new LinkedHashMap<>();

    public GameRules() {
    }

    public static <T extends Value<T>> Key<T> register(String name, Category category, Type<T> type) {
        Key<T> key = new Key<>(name, category);
        // A name registered twice replaces the earlier type here, where the game throws on a
        // duplicate registration.
        GAME_RULE_TYPES.remove(key);
        GAME_RULE_TYPES.put(key, type);
        return key;
    }

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T getRule(Key<T> key) {
        Value<?> value = rules.get(key);
        if (value == null) {
            Type<?> type = GAME_RULE_TYPES.get(key);
            if (type == null) throw new IllegalArgumentException("Tried to access invalid game rule " + key);
            value = type.createRule();
            rules.put(key, value);
        }
        return (T) value;
    }

    public boolean getBoolean(Key<BooleanValue> key) {
        return getRule(key).get();
    }

    public int getInt(Key<IntegerValue> key) {
        return getRule(key).get();
    }

    /** Host: the rule registered under this name (for the console's gamerule), or null. */
    @Nullable
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Value<?> getRuleByName(String name) {
        for (Key<?> key : GAME_RULE_TYPES.keySet()) {
            if (key.getId().equals(name)) return getRule((Key) key);
        }
        return null;
    }

    /** Host: all values as strings, as level.dat keeps them. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public CompoundTag createTag() {
        CompoundTag tag = new CompoundTag();
        for (Key<?> key : GAME_RULE_TYPES.keySet()) tag.putString(key.getId(), getRule((Key) key).serialize());
        return tag;
    }

    /** Host: reads values written by createTag; unknown names are ignored. */
    public void loadFromTag(CompoundTag tag) {
        for (String name : tag.getAllKeys()) {
            Value<?> value = getRuleByName(name);
            if (value != null) value.deserialize(tag.getString(name));
        }
    }

    public static final class Key<T extends Value<T>> {
        private final String id;
        private final Category category;

        public Key(String id, Category category) {
            this.id = id;
            this.category = category;
        }

        public String getId() {
            return id;
        }

        public Category getCategory() {
            return category;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key<?> k && k.id.equals(id);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }

        @Override
        public String toString() {
            return id;
        }
    }

    public enum Category {
        PLAYER("gamerule.category.player"),
        MOBS("gamerule.category.mobs"),
        SPAWNING("gamerule.category.spawning"),
        DROPS("gamerule.category.drops"),
        UPDATES("gamerule.category.updates"),
        CHAT("gamerule.category.chat"),
        MISC("gamerule.category.misc");

        private final String descriptionId;

        Category(String descriptionId) {
            this.descriptionId = descriptionId;
        }
    }

    public static class Type<T extends Value<T>> {
        private final Function<Type<T>, T> constructor;

        Type(Function<Type<T>, T> constructor) {
            this.constructor = constructor;
        }

        public T createRule() {
            return constructor.apply(this);
        }
    }

    public abstract static class Value<T extends Value<T>> {

        protected Value(Type<T> type) {
        }

        /** Host: sets the value from its text form (public here for the console). */
        public abstract void deserialize(String value);

        public abstract String serialize();

        @Override
        public String toString() {
            return serialize();
        }
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        public BooleanValue(Type<BooleanValue> type, boolean value) {
            super(type);
            this.value = value;
        }

        public static Type<BooleanValue> create(boolean defaultValue) {
            return new Type<>(t -> new BooleanValue(t, defaultValue));
        }

        public boolean get() {
            return value;
        }

        /**
         * Only stores the value; the game's set also runs the rule's change callback with the
         * server, which this stub never calls.
         */
        public void set(boolean value, @Nullable MinecraftServer server) {
            this.value = value;
        }

        @Override
        public void deserialize(String value) {
            this.value = Boolean.parseBoolean(value);
        }

        @Override
        public String serialize() {
            return Boolean.toString(value);
        }
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private int value;

        public IntegerValue(Type<IntegerValue> type, int value) {
            super(type);
            this.value = value;
        }

        public static Type<IntegerValue> create(int defaultValue) {
            return new Type<>(t -> new IntegerValue(t, defaultValue));
        }

        public int get() {
            return value;
        }

        /**
         * Likewise only stores, skipping the game's change callback.
         */
        public void set(int value, @Nullable MinecraftServer server) {
            this.value = value;
        }

        @Override
        public void deserialize(String value) {
            try {
                this.value = Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                // vanilla keeps the old value on a bad number
            }
        }

        @Override
        public String serialize() {
            return Integer.toString(value);
        }
    }
}
