// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.item;

public class TieredItem extends Item {
    private final Tier tier;

    public TieredItem(Tier tier, Properties properties) { super(properties.maxDamage > 0 ? properties : properties.m_41503_(tier.m_6609_())); this.tier = tier; }

    public Tier m_43314_() { return tier; }
    @Override public int m_6473_() { return tier.m_6601_(); }
    @Override public boolean m_6832_(ItemStack stack, ItemStack repair) { return tier.m_6282_().test(repair) || super.m_6832_(stack, repair); }
}
