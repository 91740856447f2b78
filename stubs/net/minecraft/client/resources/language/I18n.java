// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client.resources.language;

// No language is loaded, so no key has a translation.
public class I18n {
    public static boolean m_118936_(String key) { return false; }
}
