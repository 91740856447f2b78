package com.ralsania.client;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Detects an active shader pack (Iris API or OptiFine, both looked up reflectively so nothing is
 * hard-referenced) and picks the glow render type to match.
 */
public final class ShaderCompat {
    private static Object api;
    private static Method inUse;
    private static boolean looked;
    private static final boolean TEST_FAKE = false;

    private ShaderCompat() {
    }

    /** Whether a shader pack is in use (Iris API first, then OptiFine; else false). */
    public static boolean active() {
        // looked is set before the attempt, so a failed Iris lookup is never retried.
        if (!looked) {
            looked = true;
            try {
                Class<?> c = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
                api = c.getMethod("getInstance").invoke(null);
                inUse = c.getMethod("isShaderPackInUse");
            } catch (Throwable ignored) {
                // Any failure, including a missing class, falls back to the OptiFine check.
                api = null;
            }
        }
        if (api == null) {
            return optifine();
        }
        try {
            // Once Iris is found, an invoke failure returns false without trying OptiFine.
            return (Boolean) inUse.invoke(api);
        } catch (Throwable e) {
            return false;
        }
    }

    private static Field ofLoaded;
    private static Method ofIsShaders;
    private static boolean ofLooked;

    /** OptiFine shader-pack detection, tried when the Iris API is absent. */
    private static boolean optifine() {
        // Both OptiFine lookups run once and independently; either one may be present alone.
        if (!ofLooked) {
            ofLooked = true;
            try {
                ofLoaded = Class.forName("net.optifine.shaders.Shaders").getField("shaderPackLoaded");
            } catch (Throwable ignored) {
                ofLoaded = null;
            }
            try {
                ofIsShaders = Class.forName("net.optifine.Config").getMethod("isShaders");
            } catch (Throwable ignored) {
                ofIsShaders = null;
            }
        }
        try {
            // A true loaded flag wins. Otherwise, or if reading it throws, isShaders decides.
            if (ofLoaded != null && ofLoaded.getBoolean(null)) {
                return true;
            }
        } catch (Throwable ignored) {
        }
        try {
            return ofIsShaders != null && (Boolean) ofIsShaders.invoke(null);
        } catch (Throwable e) {
            return false;
        }
    }

    /** The render type for glowing overlays: a different emissive type while a shader pack is
     *  active, vanilla {@code eyes} otherwise. */
    public static RenderType eyes(ResourceLocation texture) {
        // active() is checked on every call, so switching shader packs changes the type without a
        // restart.
        return active() ? RenderType.m_234338_(texture) : RenderType.m_110488_(texture);
    }

}
