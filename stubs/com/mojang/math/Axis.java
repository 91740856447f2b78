// Stand-in for com.mojang.math (Minecraft 1.20.1): a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    Axis f_252529_ = a -> new Quaternionf().rotationX(a);
    Axis f_252495_ = a -> new Quaternionf().rotationX(-a);
    Axis f_252436_ = a -> new Quaternionf().rotationY(a);
    Axis f_252393_ = a -> new Quaternionf().rotationZ(-a);
    Axis f_252403_ = a -> new Quaternionf().rotationZ(a);

    Quaternionf m_252961_(float radians);

    default Quaternionf m_252977_(float degrees) {
        return m_252961_((float) Math.toRadians(degrees));
    }
}
