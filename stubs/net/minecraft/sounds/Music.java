// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.sounds;

/** A music track (its sound). */
public class Music {
    private final SoundEvent event;

    public Music(SoundEvent event) { this.event = event; }

    @Override public String toString() { return "Music[" + event + "]"; }
}
