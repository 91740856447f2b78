// Stand-in for Mojang authlib: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package com.mojang.authlib;

import java.util.UUID;

public class GameProfile {
    private final UUID id;
    private final String name;

    public GameProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() { return name; }
}
