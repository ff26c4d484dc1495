// Stand-in for the host (Minecraft/NeoForge): a plain client sound (UI click etc.).
package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {
    private final ResourceLocation location;

    /**
     * Volume and pitch are ignored here; the game's instance keeps both.
     */
    public SimpleSoundInstance(ResourceLocation location, float volume, float pitch) {
        this.location = location;
    }

    public static SimpleSoundInstance forUI(Holder<SoundEvent> sound, float pitch) {
        return forUI(sound.value(), pitch);
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) {
        return new SimpleSoundInstance(sound.getLocation(), 0.25F, pitch);
    }
}
