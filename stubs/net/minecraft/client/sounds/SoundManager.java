// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

import java.util.ArrayList;
import java.util.List;

// Plays nothing: it only keeps the instances it was asked to play until they are stopped.
public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();

    public void m_120367_(SoundInstance sound) { playing.add(sound); }

    public void m_120399_(SoundInstance sound) { playing.remove(sound); }

    public boolean m_120403_(SoundInstance sound) { return playing.contains(sound); }
}
