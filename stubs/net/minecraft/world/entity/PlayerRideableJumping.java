// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.entity;

public interface PlayerRideableJumping {
    void m_7888_(int power);
    boolean m_7132_();
    void m_7199_(int power);
    void m_8012_();
}
