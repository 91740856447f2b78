// Stand-in for DataFixerUpper: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package com.mojang.serialization;

/** A format values are encoded into (e.g. NBT tags). */
public interface DynamicOps<T> {
    T createString(String value);

    DataResult<String> getStringValue(T input);
}
