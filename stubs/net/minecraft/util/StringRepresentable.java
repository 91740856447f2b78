// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.function.Supplier;

public interface StringRepresentable {
    String m_7912_();

    /** a codec writing each constant as its serialized name */
    static <E extends Enum<E> & StringRepresentable> Codec<E> m_216439_(Supplier<E[]> values) {
        return new Codec<E>() {
            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, E input) { return DataResult.success(ops.createString(input.m_7912_())); }
            @Override public <T> DataResult<E> parse(DynamicOps<T> ops, T input) {
                String name = ops.getStringValue(input).result().orElse(null);
                for (E e : values.get()) if (e.m_7912_().equals(name)) return DataResult.success(e);
                return DataResult.error("Unknown element name: " + name);
            }
        };
    }
}
