// Stand-in for the host (Minecraft/NeoForge): an entity's synced values (ids per class hierarchy, builder, get/set).
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps an entity's synced values in an array indexed by accessor id, filled once by Builder;
 * defineId hands each class ids that continue after its nearest recorded superclass's highest id.
 */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_COUNTS = new HashMap<>();

    private final Object[] values;

    private SynchedEntityData(Object[] values) {
        this.values = values;
    }

    /** Ids continue after the highest id used by the superclasses, as in Minecraft. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> clazz, EntityDataSerializer<T> serializer) {
        int id;
        if (ID_COUNTS.containsKey(clazz)) {
            id = ID_COUNTS.get(clazz) + 1;
        } else {
            int parent = 0;
            Class<?> c = clazz;
            while (c != Object.class && c != null) {
                c = c.getSuperclass();
                if (ID_COUNTS.containsKey(c)) {
                    parent = ID_COUNTS.get(c) + 1;
                    break;
                }
            }
            id = parent;
        }
        ID_COUNTS.put(clazz, id);
        return serializer.createAccessor(id);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        if (key.id() >= values.length || values[key.id()] == null) {
            throw new IllegalStateException("Unknown data id " + key.id());
        }
        return (T) values[key.id()];
    }

    /**
     * Here the value is only stored, whereas Minecraft also marks the entry dirty and calls the
     * entity's onSyncedDataUpdated when the value changes.
     */
    public <T> void set(EntityDataAccessor<T> key, T value) {
        get(key);
        values[key.id()] = value;
    }

    public static class Builder {
        private final Object owner;
        private final Map<Integer, Object> defined = new HashMap<>();

        public Builder(Object owner) {
            this.owner = owner;
        }

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            if (defined.containsKey(key.id())) {
                throw new IllegalArgumentException("Duplicate id " + key.id() + " in " + owner.getClass().getName());
            }
            defined.put(key.id(), value);
            return this;
        }

        public SynchedEntityData build() {
            int size = 0;
            for (int id : defined.keySet()) size = Math.max(size, id + 1);
            Object[] values = new Object[size];
            for (Map.Entry<Integer, Object> e : defined.entrySet()) values[e.getKey()] = e.getValue();
            return new SynchedEntityData(values);
        }
    }
}
