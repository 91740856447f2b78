// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public abstract class TextureSheetParticle extends Particle {
    protected float f_107663_ = 1.0F;
    protected TextureAtlasSprite f_108321_;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz) {
        super(level, x, y, z, dx, dy, dz);
    }

    public void m_108335_(SpriteSet sprites) { this.f_108321_ = sprites.m_213979_(f_107223_); }

    public float m_5902_(float partial) { return f_107663_; }

    // UVs come from the sprite; with no atlas behind it they span the whole texture.
    protected float m_5970_() { return 0.0F; }
    protected float m_5952_() { return 1.0F; }
    protected float m_5951_() { return 0.0F; }
    protected float m_5950_() { return 1.0F; }

    @Override
    public void m_5744_(VertexConsumer consumer, Camera camera, float partial) { }

    @Override
    public ParticleRenderType m_7556_() { return ParticleRenderType.f_107431_; }
}
