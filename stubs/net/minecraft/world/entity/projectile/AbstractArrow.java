// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class AbstractArrow extends Projectile {
    protected boolean f_36703_;
    protected int f_36704_;
    public Pickup f_36705_ = Pickup.DISALLOWED;
    /**
     * Starts at 0, unlike Minecraft's default of 2.0.
     */
    private double baseDamage;
    private int knockback;
    private boolean critArrow;
    private byte pierceLevel;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }
    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level) {
        this(type, level);
        m_6034_(x, y, z);
    }
    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity shooter, Level level) {
        this(type, shooter.m_20185_(), shooter.m_20188_(), shooter.m_20189_(), level);
        m_5602_(shooter);
        if (shooter instanceof net.minecraft.world.entity.player.Player) f_36705_ = Pickup.ALLOWED;
    }

    /**
     * Gives an empty stack, where Minecraft leaves this abstract for each arrow type.
     */
    protected ItemStack m_7941_() { return ItemStack.f_41583_; }
    public void m_36781_(double damage) { this.baseDamage = damage; }
    public double m_36789_() { return baseDamage; }
    public void m_36735_(int knockback) { this.knockback = knockback; }
    public void m_36762_(boolean crit) { this.critArrow = crit; }
    public boolean m_36792_() { return critArrow; }
    public void m_36767_(byte pierce) { this.pierceLevel = pierce; }
    public byte m_36796_() { return pierceLevel; }

    public enum Pickup {
        DISALLOWED, ALLOWED, CREATIVE_ONLY
    }
}
