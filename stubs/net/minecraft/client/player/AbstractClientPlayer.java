// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractClientPlayer extends Player {
    private static final ResourceLocation DEFAULT_SKIN = new ResourceLocation("minecraft", "player_skin");

    protected AbstractClientPlayer(ClientLevel level) { super(level, BlockPos.f_121853_, 0.0F); }

    public ResourceLocation m_108560_() { return DEFAULT_SKIN; }

    // No skin is loaded, so no model type is known.
    public String m_108564_() { return ""; }

    public Vec3 m_272267_(float partial) { return m_20184_(); }
}
