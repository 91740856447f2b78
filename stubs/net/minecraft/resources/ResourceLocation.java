// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.resources;

/**
 * The constructors accept any characters here, while Minecraft throws on an invalid namespace or
 * path; only m_135820_ checks the characters.
 */
public class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        this.namespace = namespace == null || namespace.isEmpty() ? "minecraft" : namespace;
        this.path = path;
    }

    public ResourceLocation(String id) { this(nsOf(id), pathOf(id)); }

    private static String nsOf(String id) { int i = id.indexOf(':'); return i < 0 ? "minecraft" : id.substring(0, i); }
    private static String pathOf(String id) { int i = id.indexOf(':'); return i < 0 ? id : id.substring(i + 1); }

    public String m_135827_() { return namespace; }
    public String m_135815_() { return path; }
    public ResourceLocation m_247449_(String newPath) { return new ResourceLocation(namespace, newPath); }

    /** null when the text is no valid id */
    public static ResourceLocation m_135820_(String id) {
        if (id == null) return null;
        String ns = nsOf(id), p = pathOf(id);
        if (!ns.chars().allMatch(c -> c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) return null;
        if (!p.chars().allMatch(c -> c == '_' || c == '-' || c == '.' || c == '/' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) return null;
        return new ResourceLocation(ns, p);
    }

    @Override public boolean equals(Object o) { return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path); }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    @Override public String toString() { return namespace + ":" + path; }
    @Override public int compareTo(ResourceLocation o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }
}
