// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean f_35934_;
    public boolean f_35935_;
    public boolean f_35936_;
    public boolean f_35937_;
    private float flyingSpeed;

    public float m_35942_() { return flyingSpeed; }
    public void m_35943_(float speed) { this.flyingSpeed = speed; }
}
