/*
 * Acts as a stationary hit box tied to a KrakenEntity by entity id. It arrives over ARRIVE counter
 * steps, then rests, then leaves over LEAVE steps. Server-side updates tell the parent when the
 * arm lands and count its lifetime down. When time runs out they raise the synced LEAVING flag,
 * and they remove the part once leaving ends or the parent is missing or dead. Damage is accepted
 * only while resting and is handed to the parent's hurtFromTentacle, so hits on the part count
 * against the kraken. The remaining overrides return fixed values or do nothing.
 */
package com.ralsania.kraken;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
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

public class KrakenTentaclePart extends LivingEntity implements Enemy {
    public static final int ARRIVE = 24;
    public static final int LEAVE = 16;
    private static final EntityDataAccessor<Boolean> LEAVING = SynchedEntityData.m_135353_(KrakenTentaclePart.class, EntityDataSerializers.f_135035_);
    /**
     * Holds the parent's entity id. -1 means unset, and the first server-side update then removes
     * the part.
     */
    private int parent = -1;
    /**
     * Counts down only after arrival, so the default gives 240 resting steps.
     */
    private int life = 240;
    private int leaveTicks;
    /**
     * -1 marks that the leaving state has not been seen yet.
     */
    private float leaveSeen = -1.0F;

    public KrakenTentaclePart(EntityType<? extends KrakenTentaclePart> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        m_20242_(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Sets two attributes to 1000 and 1.
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22276_, 1000.0D).m_22268_(Attributes.f_22278_, 1.0D);
    }

    /**
     * Returns this for chaining. It must run before the first update, or the unset parent id
     * removes the part.
     */
    public KrakenTentaclePart parent(KrakenEntity owner, int life) {
        this.parent = owner.m_19879_();
        this.life = life;
        return this;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(LEAVING, false);
    }

    public boolean leaving() {
        return f_19804_.m_135370_(LEAVING);
    }

    public boolean resting() {
        return f_19797_ >= ARRIVE && !leaving();
    }

    // Remembers the tick the leaving state was first seen and animates from there.
    public float leaveProgress(float partial) {
        if (!leaving()) return 0.0F;
        if (leaveSeen < 0.0F) leaveSeen = f_19797_;
        // Example: leaving first seen at counter 100, then read at counter 108 with partial 0.5,
        // gives 8.5 / 16 ≈ 0.53, clamped to the range 0 to 1.
        return Mth.m_14036_((f_19797_ + partial - leaveSeen) / LEAVE, 0.0F, 1.0F);
    }

    public void leave() {
        f_19804_.m_135381_(LEAVING, true);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Motion is zeroed on every update so the part never drifts.
        m_20256_(Vec3.f_82478_);
        // When the level's f_46443_ flag is set, the parent checks and timers below are skipped.
        if (m_9236_().f_46443_) return;
        if (parent < 0 || !(m_9236_().m_6815_(parent) instanceof KrakenEntity kraken) || !kraken.m_6084_()) {
            m_146870_();
            return;
        }
        // An equality test, so armLanded fires only once per part.
        if (f_19797_ == ARRIVE) kraken.armLanded(this);
        // Example: with a life of 240, the decrements start at counter 25, so leave() runs at
        // counter 264. leaveTicks then reaches 16 and removes the part at counter 279.
        if (!leaving() && f_19797_ > ARRIVE && --life <= 0) leave();
        if (leaving() && ++leaveTicks >= LEAVE) m_146870_();
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Hits during arrival or leaving, on a level with f_46443_ set, or where m_6673_ returns
        // true are all refused.
        if (m_9236_().f_46443_ || m_6673_(source) || !resting()) return false;
        // The parent decides whether the hit counts. A missing parent or a refusal leaves the part
        // unhurt.
        if (!(m_9236_().m_6815_(parent) instanceof KrakenEntity kraken) || !kraken.hurtFromTentacle(source, amount)) return false;
        f_20916_ = 10;
        return true;
    }

    @Override
    public boolean m_6087_() {
        // Tied to resting, matching the window in which damage is accepted.
        return resting();
    }

    @Override
    public boolean m_6097_() {
        return true;
    }

    @Override
    public boolean m_5829_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    protected void m_6138_() {
    }

    @Override
    protected void m_7324_(Entity entity) {
    }

    @Override
    public void m_147240_(double strength, double x, double z) {
    }

    @Override
    public boolean m_7301_(MobEffectInstance effect) {
        return false;
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public boolean m_6052_() {
        return false;
    }

    @Override
    public Iterable<ItemStack> m_6168_() {
        // The part carries no equipment, and equipment writes are ignored.
        return List.of();
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return ItemStack.f_41583_;
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
    }

    @Override
    public HumanoidArm m_5737_() {
        return HumanoidArm.RIGHT;
    }

    @Override
    public void m_7378_(CompoundTag tag) {
    }

    @Override
    public void m_7380_(CompoundTag tag) {
    }
}
