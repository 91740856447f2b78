// Stand-in for DataFixerUpper: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package com.mojang.datafixers.util;

public class Pair<T, U> {
}
