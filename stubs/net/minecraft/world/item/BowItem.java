// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.item;

import net.minecraft.world.entity.projectile.AbstractArrow;

public class BowItem extends ProjectileWeaponItem {
    public BowItem(Properties properties) { super(properties); }

    public static float m_40661_(int ticks) {
        return Math.max(0.0F, Math.min(ticks / 20.0F, 1.0F)); // plain: full power after a second
    }
    @Override public int m_8105_(ItemStack stack) { return Integer.MAX_VALUE; } // drawn until released
    @Override public UseAnim m_6164_(ItemStack stack) { return UseAnim.BOW; }
    @Override public int m_6473_() { return 1; }
    public AbstractArrow customArrow(AbstractArrow arrow) { return arrow; }
}
