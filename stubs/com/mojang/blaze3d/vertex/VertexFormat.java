// Stand-in for Blaze3D (Minecraft 1.20.1): a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    private final String name;

    public VertexFormat(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public enum Mode {
        QUADS
    }
}
