// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;

// Nothing is sent to a server: actions are no-ops and answer PASS.
public class MultiPlayerGameMode {
    public boolean m_105205_() { return true; }

    public void m_105276_() { }

    public void m_105223_(Player player, Entity target) { }

    public void m_105208_(int containerId, int buttonId) { }

    public InteractionResult m_233732_(LocalPlayer player, InteractionHand hand, BlockHitResult hit) { return InteractionResult.PASS; }
}
