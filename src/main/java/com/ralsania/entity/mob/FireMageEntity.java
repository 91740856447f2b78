/*
 * A ZombieMageEntity subclass that supplies its block item and distance band and fills two hooks:
 * cooldownTick counts down the flame and blast cooldowns, and abilityTick runs a priority chain
 * against a given target. The chain checks, in order, an ongoing Magma Blast charge, a close-range
 * flame burst that starts a charge, an ongoing flamethrower bout, and finally starting a new bout.
 * flameTicks, flameUsed and chargeTicks carry state between calls, and only the two cooldowns are
 * written to NBT.
 */
package com.ralsania.entity.mob;

import com.ralsania.entity.MagmaBlastEntity;
import com.ralsania.registry.ModItems;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A fire mage: keeps a gout of flame on the target from standoff range and,
 * when the target comes close, bursts flame and winds up a Magma Blast.
 */
public class FireMageEntity extends ZombieMageEntity {

    private static final int FLAME_MAX_TICKS = 120; // ~6s of sustained flame
    private static final int FLAME_COOLDOWN_TICKS = 500; // ~25s before reusing
    private static final int BLAST_COOLDOWN_TICKS = 600; // ~30s between Blasts
    private static final int CHARGE_TICKS = 40;         // 2s charge before release
    private static final double FLAME_RANGE = 11.0;
    private static final double PUSH_RANGE = 4.5;

    /**
     * Remaining calls in the current bout; above zero means a bout is active, and every end of a
     * bout goes through stopFlame.
     */
    private int flameTicks;
    private int flameUsed; // ticks into the current bout
    private int flameCooldown = 40; // first flame comes soon
    /**
     * The first blast becomes possible after 60 cooldownTick calls.
     */
    private int blastCooldown = 60;
    /**
     * 0 means idle; set to 1 by the burst and incremented each call until it reaches CHARGE_TICKS.
     */
    private int chargeTicks;

    public FireMageEntity(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
        this.f_21364_ = 30;
    }

    public static AttributeSupplier.Builder m_34328_() {
        return Zombie.m_34328_()
                .m_22268_(Attributes.f_22276_, 80.0)
                .m_22268_(Attributes.f_22284_, 6.0)
                .m_22268_(Attributes.f_22277_, 40.0)
                .m_22268_(Attributes.f_22278_, 0.4);
    }

    @Override
    protected ItemStack magicBlock() {
        return new ItemStack(ModItems.FIRE_BLOCK.get());
    }

    @Override
    protected double minDistance() {
        return 3.5;
    }

    @Override
    protected double maxDistance() {
        return 9.0;
    }

    @Override
    protected void cooldownTick() {
        if (this.flameCooldown > 0) flameCooldown--;
        if (this.blastCooldown > 0) blastCooldown--;
        // losing the target ends any sustained flame
        if (this.m_5448_() == null && this.flameTicks > 0) stopFlame();
    }

    /**
     * Every end of a bout, whether it ran out, lost the lane, lost the target or was cut short by
     * a burst, restarts the full FLAME_COOLDOWN_TICKS cooldown.
     */
    private void stopFlame() {
        this.flameTicks = 0;
        this.flameUsed = 0;
        this.flameCooldown = FLAME_COOLDOWN_TICKS;
    }

    @Override
    protected void abilityTick(ServerLevel level, LivingEntity target) {
        double dist = this.m_20270_(target);
        Vec3 aim = aimAt(target);

        // keep looking at the target between casts
        this.m_21563_().m_24960_(target, 30, 30);

        // mid-charge: hold still, gather heat, then let it fly
        if (this.chargeTicks > 0) {
            this.m_21573_().m_26573_();
            this.chargeTicks++;
            Vec3 head = this.m_20182_().m_82520_(0, this.m_20206_() + 0.7, 0);
            // Charge rises linearly and caps at 1.0: at chargeTicks 20 it is 0.5, giving 2 + 2 = 4
            // particles and spread 0.45.
            float charge = Math.min(1.0f, this.chargeTicks / (float) CHARGE_TICKS);
            level.m_8767_(ParticleTypes.f_123744_, head.f_82479_, head.f_82480_, head.f_82481_,
                    2 + (int) (charge * 4), 0.3 + charge * 0.3, 0.3, 0.3 + charge * 0.3, 0.02);
            // Sound on every 8th value, with volume rising from 0.8 toward 1.4 and pitch from 0.5
            // toward 1.1 as charge grows.
            if (this.chargeTicks % 8 == 0) {
                level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        SoundEvents.f_11936_, SoundSource.HOSTILE,
                        0.8f + charge * 0.6f, 0.5f + charge * 0.6f);
            }
            // chargeTicks starts at 1 and is incremented before this check, so release comes on
            // the 39th call after the burst.
            if (this.chargeTicks >= CHARGE_TICKS) {
                MagmaBlastEntity blast = new MagmaBlastEntity(level, this, aim);
                // The blast spawns 2.2 times aim ahead of m_146892_, then 1.0 lower in y.
                Vec3 spawn = this.m_146892_().m_82549_(aim.m_82490_(2.2));
                blast.m_6034_(spawn.f_82479_, spawn.f_82480_ - 1.0, spawn.f_82481_);
                level.m_7967_(blast);
                level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        SoundEvents.f_11705_, SoundSource.HOSTILE, 1.5f, 0.6f);
                this.chargeTicks = 0;
                // blastCooldown restarts at release, not at the burst, so the 600 count starts
                // after the charge.
                this.blastCooldown = BLAST_COOLDOWN_TICKS;
            }
            // Returning here means no flame and no new burst can run during a charge.
            return;
        }

        // target close: burst of flame, then start charging a Magma Blast
        if (this.blastCooldown <= 0 && dist <= PUSH_RANGE) {
            if (this.flameTicks > 0) stopFlame();
            com.ralsania.item.FireBlockItem.flameBurst(level, this);
            this.chargeTicks = 1;
            return;
        }

        // mid-flame: one bout at a time, never through walls
        if (this.flameTicks > 0) {
            // Once a bout is running, 2 blocks of slack apply: it holds to 13.0 although it starts
            // only within 11.0.
            if (dist > FLAME_RANGE + 2 || !this.m_142582_(target)) {
                stopFlame(); // lost the lane
                return;
            }
            // flameUsed counts up from 1 while flameTicks counts down from 120, so
            // flamethrowerTick learns how far into the bout it is.
            this.flameUsed++;
            com.ralsania.item.FireBlockItem.flamethrowerTick(level, this, aim, this.flameUsed);
            if (--this.flameTicks <= 0) stopFlame();
            return;
        }

        // start a flamethrower bout at standoff range
        if (this.flameCooldown <= 0 && dist <= FLAME_RANGE && this.m_142582_(target)) {
            // Only arms the bout; the first flamethrowerTick happens on the next call.
            this.flameTicks = FLAME_MAX_TICKS;
            this.flameUsed = 0;
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // flameTicks, flameUsed and chargeTicks are not written here, only the two cooldowns.
        tag.m_128405_("FlameCooldown", this.flameCooldown);
        tag.m_128405_("BlastCooldown", this.blastCooldown);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.flameCooldown = tag.m_128451_("FlameCooldown");
        this.blastCooldown = tag.m_128451_("BlastCooldown");
    }
}
