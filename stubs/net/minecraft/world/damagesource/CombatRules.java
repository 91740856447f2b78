// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.damagesource;

public class CombatRules {
    public static float m_19272_(float damage, float armor, float toughness) {
        // plain: each point of armour and toughness takes a share off, never the whole hit
        return damage / (1.0F + Math.max(0.0F, armor + toughness) / 10.0F);
    }
}
