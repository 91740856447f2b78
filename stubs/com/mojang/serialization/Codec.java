// Stand-in for DataFixerUpper: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package com.mojang.serialization;

/** A codec; a plain one encodes and decodes nothing unless it says how (override these). */
public interface Codec<A> {
    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return DataResult.error("Codec cannot encode " + input);
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return DataResult.error("Codec cannot decode " + input);
    }

    default MapCodec<A> fieldOf(String name) { return new MapCodec<>(name, this); }
}
