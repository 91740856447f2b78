// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft;

public class Util {
    private static final OS PLATFORM = new OS();

    /** milliseconds of a monotonic clock */
    public static long m_137550_() { return System.nanoTime() / 1_000_000L; }

    public static OS m_137581_() { return PLATFORM; }

    public static class OS {
        // opening a link in a browser is left out
        public void m_137646_(String uri) { }
    }
}
