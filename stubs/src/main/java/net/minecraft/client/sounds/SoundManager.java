// Stand-in for the host (Minecraft/NeoForge): client sounds are counted, not played.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    public long played;

    public void play(SoundInstance sound) {
        played++;
    }
}
