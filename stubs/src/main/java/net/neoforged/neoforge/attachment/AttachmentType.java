// Stand-in for the host (Minecraft/NeoForge): a kind of data attached to entities etc.: default value, NBT serializer, copy on death.
package net.neoforged.neoforge.attachment;

import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.Tag;
import net.neoforged.neoforge.common.util.INBTSerializable;

/**
 * Only the serializable builder exists here; NeoForge's builder for values with no serializer,
 * custom serializers and copy handlers are absent.
 */
public final class AttachmentType<T> {
    final Function<IAttachmentHolder, T> defaultValueSupplier;
    final BiFunction<T, HolderLookup.Provider, Tag> writer;
    final BiFunction<HolderLookup.Provider, Tag, T> reader;
    final boolean copyOnDeath;

    private AttachmentType(Builder<T> b) {
        this.defaultValueSupplier = b.defaultValueSupplier;
        this.writer = b.writer;
        this.reader = b.reader;
        this.copyOnDeath = b.copyOnDeath;
    }

    /** Attachment saved with the object's own serializeNBT/deserializeNBT (deserialized into a fresh default value). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <S extends INBTSerializable<?>> Builder<S> serializable(Supplier<S> defaultValueSupplier) {
        Builder<S> b = new Builder<>(holder -> defaultValueSupplier.get());
        b.writer = (value, provider) -> value.serializeNBT(provider);
        b.reader = (provider, tag) -> {
            S value = defaultValueSupplier.get();
            ((INBTSerializable) value).deserializeNBT(provider, tag);
            return value;
        };
        return b;
    }

    public boolean isSerializable() { return writer != null; }

    public boolean copyOnDeath() { return copyOnDeath; }

    public T createDefault(IAttachmentHolder holder) { return defaultValueSupplier.apply(holder); }

    /** Null if this type isn't serializable. */
    public Tag write(T value, HolderLookup.Provider provider) { return writer == null ? null : writer.apply(value, provider); }

    public T read(HolderLookup.Provider provider, Tag tag) { return reader.apply(provider, tag); }

    public static class Builder<T> {
        private final Function<IAttachmentHolder, T> defaultValueSupplier;
        private BiFunction<T, HolderLookup.Provider, Tag> writer;
        private BiFunction<HolderLookup.Provider, Tag, T> reader;
        private boolean copyOnDeath;

        private Builder(Function<IAttachmentHolder, T> defaultValueSupplier) {
            this.defaultValueSupplier = defaultValueSupplier;
        }

        public Builder<T> copyOnDeath() {
            if (writer == null) throw new IllegalStateException("copyOnDeath requires a serializer");
            this.copyOnDeath = true;
            return this;
        }

        public AttachmentType<T> build() { return new AttachmentType<>(this); }
    }
}
