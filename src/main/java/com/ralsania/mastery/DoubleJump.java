package com.ralsania.mastery;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

/**
 * The airborne second jump ({@code double_jump} node of the sword or dagger tree): resets the
 * fall distance and shows launch particles and a sound to everyone.
 */
public final class DoubleJump {
    private DoubleJump() {}

    /** Whether the player has the double-jump node in either tree. */
    public static boolean has(Player p) {
        return SwordTree.has(p, "double_jump") || DaggerTree.has(p, "double_jump");
    }

    /**
     * Only the fall distance and the effects change here; velocity is not touched.
     */
    public static void jumped(ServerPlayer p) {
        if (!has(p) || p.m_20096_()) return; // ignored on the ground
        // Fall damage is then measured from the height of the second jump.
        p.f_19789_ = 0.0F;                   // reset the fall distance (landing stays free)
        p.m_284548_().m_8767_(ParticleTypes.f_123796_, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                10, 0.35, 0.05, 0.35, 0.03);
        p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_11893_, SoundSource.PLAYERS, 0.5F, 1.8F);
    }
}
