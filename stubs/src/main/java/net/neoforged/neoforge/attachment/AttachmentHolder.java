// Stand-in for the host (Minecraft/NeoForge): attachment storage; saves under "neoforge:attachments" keyed by the type's registry id.
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AttachmentHolder implements IAttachmentHolder {
    public static final String ATTACHMENTS_NBT_KEY = "neoforge:attachments";
    private static final Logger LOGGER = LoggerFactory.getLogger(AttachmentHolder.class);
    private Map<AttachmentType<?>, Object> attachments;

    private Map<AttachmentType<?>, Object> attachments() {
        if (attachments == null) attachments = new IdentityHashMap<>(4);
        return attachments;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final <T> T getData(AttachmentType<T> type) {
        T value = (T) attachments().get(type);
        if (value == null) {
            value = type.createDefault(this);
            attachments().put(type, value);
        }
        return value;
    }

    /** All serializable attachments as {"namespace:path": tag}, or null if there are none. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final CompoundTag serializeAttachments(HolderLookup.Provider provider) {
        if (attachments == null) return null;
        CompoundTag tag = null;
        for (Map.Entry<AttachmentType<?>, Object> e : attachments.entrySet()) {
            AttachmentType type = e.getKey();
            if (!type.isSerializable()) continue;
            ResourceLocation id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type);
            if (id == null) continue;
            Tag written = type.write(e.getValue(), provider);
            if (written == null) continue;
            if (tag == null) tag = new CompoundTag();
            tag.put(id.toString(), written);
        }
        return tag;
    }

    /** Reads the tag written by serializeAttachments; unknown ids are skipped with a warning. */
    public final void deserializeAttachments(HolderLookup.Provider provider, CompoundTag tag) {
        for (String key : tag.getAllKeys()) {
            ResourceLocation id = ResourceLocation.tryParse(key);
            AttachmentType<?> type = id == null ? null : NeoForgeRegistries.ATTACHMENT_TYPES.get(id);
            if (type == null || !type.isSerializable()) {
                LOGGER.warn("Skipping unknown or non-serializable attachment {}", key);
                continue;
            }
            try {
                attachments().put(type, type.read(provider, tag.get(key)));
            } catch (Exception ex) {
                LOGGER.error("Failed to deserialize attachment {}", key, ex);
            }
        }
    }

    /**
     * Copies attachments to another holder through NBT (a fresh object each), as NeoForge does on player clone:
     * on death only the copyOnDeath types, otherwise (e.g. returning from the End) all serializable ones.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void copyAttachments(AttachmentHolder from, AttachmentHolder to, HolderLookup.Provider provider, boolean isDeath) {
        if (from.attachments == null) return;
        for (Map.Entry<AttachmentType<?>, Object> e : from.attachments.entrySet()) {
            AttachmentType type = e.getKey();
            if (!type.isSerializable() || (isDeath && !type.copyOnDeath())) continue;
            Tag written = type.write(e.getValue(), provider);
            if (written != null) to.attachments().put(type, type.read(provider, written));
        }
    }
}
