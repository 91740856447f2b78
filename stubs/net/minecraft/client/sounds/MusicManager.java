// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client.sounds;

import net.minecraft.sounds.Music;

// Plays no sound: it only remembers which track it was told to play.
public class MusicManager {
    private Music current;

    public void m_120184_(Music music) { current = music; }

    public boolean m_120187_(Music music) { return current != null && current == music; }

    public void m_278151_(Music music) { if (current == music) current = null; }

    public void m_120186_() { current = null; }
}
