// Stand-in for Minecraft Forge 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraftforge.registries;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.tags.ITagManager;

/** A registry store: names and values both ways, kept in registration order. */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private static final Map<ResourceLocation, ForgeRegistry<?>> ALL = new LinkedHashMap<>();

    private final ResourceLocation name;
    private final Map<ResourceLocation, V> byKey = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();

    private ForgeRegistry(ResourceLocation name) { this.name = name; }

    /** The store of that registry name, made on first use. */
    @SuppressWarnings("unchecked")
    public static <V> ForgeRegistry<V> named(ResourceLocation name) {
        return (ForgeRegistry<V>) ALL.computeIfAbsent(name, ForgeRegistry::new);
    }

    /** Every store, blocks and items first, then the others in the order they were made (the order registration runs in). */
    public static List<ForgeRegistry<?>> all() {
        List<ForgeRegistry<?>> out = new ArrayList<>();
        ForgeRegistries.BLOCKS.getValues(); // makes sure the vanilla stores exist
        for (String first : new String[]{"block", "item"}) {
            ForgeRegistry<?> r = ALL.get(new ResourceLocation("minecraft", first));
            if (r != null) out.add(r);
        }
        for (ForgeRegistry<?> r : ALL.values()) if (!out.contains(r)) out.add(r);
        return out;
    }

    public ResourceLocation getRegistryName() { return name; }

    @Override
    public void register(String key, V value) {
        register(key.indexOf(':') >= 0 ? new ResourceLocation(key) : new ResourceLocation("minecraft", key), value);
    }

    @Override
    public void register(ResourceLocation key, V value) {
        if (byKey.containsKey(key)) throw new IllegalStateException("Duplicate registration " + key + " in " + name);
        byKey.put(key, value);
        byValue.put(value, key);
    }

    @Override
    public boolean containsKey(ResourceLocation key) { return byKey.containsKey(key); }

    @Override
    public V getValue(ResourceLocation key) { return byKey.get(key); }

    @Override
    public ResourceLocation getKey(V value) { return byValue.get(value); }

    @Override
    public Collection<V> getValues() { return Collections.unmodifiableCollection(byKey.values()); }

    @Override
    public Set<Map.Entry<ResourceKey<V>, V>> getEntries() {
        Set<Map.Entry<ResourceKey<V>, V>> out = new LinkedHashSet<>();
        for (Map.Entry<ResourceLocation, V> e : byKey.entrySet())
            out.add(new AbstractMap.SimpleImmutableEntry<>(ResourceKey.m_135785_(ForgeRegistries.keyOf(name), e.getKey()), e.getValue()));
        return out;
    }

    @Override
    public Iterator<V> iterator() { return getValues().iterator(); }

    // No tag data is loaded here: every tag is empty.
    @Override
    public ITagManager<V> tags() {
        return key -> Collections::emptyIterator;
    }
}
