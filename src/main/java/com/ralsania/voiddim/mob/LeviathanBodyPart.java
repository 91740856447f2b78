/*
 * Invisible hitbox segment linked to its leviathan by entity id. The owner sets the link with
 * parent(), and head() for the head segment. On each server tick the part removes itself unless
 * the id resolves to a living leviathan. This hurt override never lowers the part's own health: it
 * passes damage to the owner's hurtFromBody with the head flag. The remaining overrides turn off
 * movement, pushing, knockback, effects, equipment and saving.
 */
package com.ralsania.voiddim.mob;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A segment of the Void Leviathan's body. Acts only as a hitbox: forwards any damage to the
 * {@link VoidLeviathanEntity} owner.
 */
public class LeviathanBodyPart extends LivingEntity implements Enemy {
    /**
     * Owner's entity id; -1 means not linked yet.
     */
    private int parent = -1;
    /**
     * Marks the head segment so the owner can treat head hits differently.
     */
    private boolean head;

    public LeviathanBodyPart(EntityType<? extends LeviathanBodyPart> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // 1000 health and full knockback resistance.
        return LivingEntity.m_21183_()
                .m_22268_(Attributes.f_22276_, 1000.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    /**
     * Only the id is stored, so the owner is looked up each time it is needed.
     */
    public LeviathanBodyPart parent(VoidLeviathanEntity owner) { this.parent = owner.m_19879_(); return this; }
    public LeviathanBodyPart head() { this.head = true; return this; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Velocity is cleared every tick so the part never drifts by itself.
        this.m_20256_(Vec3.f_82478_);
        // Despawn with the parent.
        if (!m_9236_().f_46443_
                && (parent < 0 || !(m_9236_().m_6815_(parent) instanceof VoidLeviathanEntity lev) || !lev.m_6084_())) {
            // Removed if unlinked, if the id no longer resolves to a leviathan, or if the owner is
            // dead; the id is not saved, so a reloaded part has -1 and goes on its first server
            // tick.
            this.m_146870_();
        }
    }

    @Override
    public boolean m_6469_(DamageSource src, float amount) {
        // Client-side calls and sources this part is invulnerable to are rejected.
        if (m_9236_().f_46443_ || this.m_6673_(src)) return false;
        // Without a resolvable owner, damage is ignored.
        if (!(m_9236_().m_6815_(parent) instanceof VoidLeviathanEntity lev)) return false;
        // Returns the owner's result, so the hit counts only if the owner accepted it.
        return lev.hurtFromBody(src, amount, head);
    }

    @Override public boolean m_6087_() { return true; }
    @Override public boolean m_6097_() { return true; }
    @Override public boolean m_5829_() { return false; }
    @Override public boolean m_6094_() { return false; }
    @Override protected void m_6138_() { }
    @Override protected void m_7324_(Entity entity) { }
    @Override public void m_147240_(double strength, double x, double z) { }
    /**
     * No effect can be applied.
     */
    @Override public boolean m_7301_(MobEffectInstance e) { return false; }
    @Override public boolean m_142391_() { return false; }
    @Override public boolean m_6052_() { return false; }

    /**
     * Holds no equipment, and setting a slot does nothing.
     */
    @Override public Iterable<ItemStack> m_6168_() { return List.of(); }
    @Override public ItemStack m_6844_(EquipmentSlot slot) { return ItemStack.f_41583_; }
    @Override public void m_8061_(EquipmentSlot slot, ItemStack stack) { }
    @Override public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }
    /**
     * Nothing is read or written when saving.
     */
    @Override public void m_7378_(CompoundTag tag) { }
    @Override public void m_7380_(CompoundTag tag) { }
}
