// Stand-in for com.mojang.logging: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package com.mojang.logging;

public class LogUtils {
}
