// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.network.chat;

/** What a component says: a literal text or a translation key with its arguments. */
public interface ComponentContents {
    String text();
}
