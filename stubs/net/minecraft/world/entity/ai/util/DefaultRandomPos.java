// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.entity.ai.util;

import javax.annotation.Nullable;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class DefaultRandomPos {
    // no terrain is scored: the spot lies straight away from the given position, at the horizontal range
    @Nullable public static Vec3 m_148407_(PathfinderMob mob, int horizontal, int vertical, Vec3 awayFrom) {
        Vec3 dir = mob.m_20182_().m_82546_(awayFrom).m_82542_(1, 0, 1).m_82541_();
        if (dir.m_82556_() < 1.0E-6) return null;
        return mob.m_20182_().m_82549_(dir.m_82490_(horizontal));
    }
}
