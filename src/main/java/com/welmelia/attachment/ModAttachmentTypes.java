/*
 * Registers the mod's two data attachment types under the welmelia namespace through a deferred
 * register. register must hook that register to the mod event bus, or the suppliers never resolve.
 */
package com.welmelia.attachment;

import java.util.function.Supplier;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class ModAttachmentTypes {
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "welmelia");
    
    /**
     * copyOnDeath carries the chosen class over to the respawned player; the double-jump type
     * below lacks it and starts again from its defaults.
     */
    public static final Supplier<AttachmentType<PlayerClassData>> PLAYER_CLASS = ATTACHMENT_TYPES.register(
            "player_class", () -> AttachmentType.serializable(PlayerClassData::new).copyOnDeath().build()
    );
    
    public static final Supplier<AttachmentType<DoubleJumpData>> DOUBLE_JUMP = ATTACHMENT_TYPES.register(
            "double_jump", () -> AttachmentType.serializable(DoubleJumpData::new).build()
    );
    
    public static void register(IEventBus modEventBus) {
        ATTACHMENT_TYPES.register(modEventBus);
    }
}
