// Stand-in for Minecraft Forge 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraftforge.registries.tags;

public interface ITag<V> extends Iterable<V> {
}
