// Stand-in for DataFixerUpper: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package com.mojang.serialization;

public interface Codec<T> {
}
