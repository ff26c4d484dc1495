// Stand-in for the host (Minecraft/NeoForge): an object that holds attachments (getData creates the default on first use).
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;

public interface IAttachmentHolder {

    <T> T getData(AttachmentType<T> type);

    default <T> T getData(Supplier<AttachmentType<T>> type) { return getData(type.get()); }
}
