// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class GameRules {
    public static final Key<BooleanValue> f_46131_ = new Key<>("f_46131_", () -> new BooleanValue(true));
    public static final Key<BooleanValue> f_46132_ = new Key<>("f_46132_", () -> new BooleanValue(true));
    public static final Key<BooleanValue> f_46134_ = new Key<>("f_46134_", () -> new BooleanValue(true));
    public static final Key<BooleanValue> f_46140_ = new Key<>("f_46140_", () -> new BooleanValue(true));

    private final Map<Key<?>, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T m_46170_(Key<T> key) { return (T) values.computeIfAbsent(key, k -> key.factory.get()); }

    public boolean m_46207_(Key<BooleanValue> key) { return m_46170_(key).value; }

    public static final class Key<T> {
        private final String id;
        private final Supplier<T> factory;

        private Key(String id, Supplier<T> factory) { this.id = id; this.factory = factory; }

        @Override public String toString() { return id; }
    }

    public static class BooleanValue {
        private boolean value;

        BooleanValue(boolean value) { this.value = value; }

        /**
         * The server argument is ignored, so unlike Minecraft no change callback runs when a value
         * is set.
         */
        public void m_46246_(boolean value, MinecraftServer server) { this.value = value; }
    }
}
