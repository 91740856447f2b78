// Stand-in for Brigadier: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package com.mojang.brigadier;

public class CommandDispatcher<T> {
}
