// Stand-in for Minecraft Forge 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraftforge.fml;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    // The ids of the loaded mods; whoever starts the mod may add to it.
    public final Set<String> loaded = new LinkedHashSet<>(Set.of("ralsania", "forge", "minecraft"));

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modid) { return loaded.contains(modid); }

    public Optional<? extends ModContainer> getModContainerById(String modid) {
        return isLoaded(modid) ? Optional.of(new ModContainer(modid)) : Optional.empty();
    }
}
