// Stand-in for Minecraft Forge 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraftforge.common.capabilities;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** Made as an anonymous subclass; its type argument names the capability. */
public abstract class CapabilityToken<T> {
    String typeName() {
        Type t = getClass().getGenericSuperclass();
        if (t instanceof ParameterizedType p) return p.getActualTypeArguments()[0].getTypeName();
        throw new IllegalStateException("CapabilityToken made without a type argument");
    }
}
