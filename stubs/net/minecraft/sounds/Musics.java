// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Musics {
    public static final Music f_11648_ = music("f_11648_");

    private static Music music(String name) {
        SoundEvent s = SoundEvent.m_262824_(new ResourceLocation("minecraft", "music/" + name));
        ForgeRegistries.SOUND_EVENTS.register(s.m_11660_(), s);
        return new Music(s);
    }
}
