/*
 * Adds a sculk-themed zombie mage whose abilityTick, run by ZombieMageEntity only while a live
 * target is set, takes at most one action per call in fixed priority: continue a charging sonic
 * boom, start one, cloak, or spread sculk. Three cooldown counters, decremented by cooldownTick
 * every AI step, gate the three abilities, while boomWindup tracks the charge in progress.
 * SculkBlockItem performs the actual boom, cloak and sculk spread, and aimAt from the base class
 * supplies the boom direction. Only the boom and cloak cooldowns are saved.
 */
package com.ralsania.entity.mob;

import com.ralsania.item.SculkBlockItem;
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

/**
 * Tanky zombie mage: charges and fires a sonic boom, periodically cloaks
 * itself, and spreads sculk around itself on a cooldown.
 */
public class SculkMageEntity extends ZombieMageEntity {

    private static final int BOOM_COOLDOWN_TICKS = 300;   // 15 s
    private static final int CLOAK_COOLDOWN_TICKS = 600;  // 30 s
    private static final int SPREAD_COOLDOWN_TICKS = 300; // 15 s
    /**
     * Larger than maxDistance(), so a target held inside the 6 to 12 band is always within boom
     * range.
     */
    private static final double BOOM_RANGE = 15.0;

    private int boomCooldown = 40;
    private int cloakCooldown = 100;
    /**
     * Starting values stagger the first casts: boom after 40 steps, spread after 60 and cloak
     * after 100.
     */
    private int spreadCooldown = 60;

    /** Above 0 while charging the sonic boom; it fires once this reaches 20. */
    private int boomWindup = 0;

    public SculkMageEntity(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
        this.f_21364_ = 30; // XP reward
    }

    public static AttributeSupplier.Builder m_34328_() {
        return Zombie.m_34328_()
                .m_22268_(Attributes.f_22276_, 60.0D)
                .m_22268_(Attributes.f_22284_, 5.0D)
                .m_22268_(Attributes.f_22277_, 40.0D)
                .m_22268_(Attributes.f_22278_, 0.3D);    // knockback resistance
    }

    @Override
    protected ItemStack magicBlock() {
        return new ItemStack(ModItems.SCULK_BLOCK.get());
    }

    @Override
    protected double minDistance() {
        return 6.0D;
    }

    @Override
    protected double maxDistance() {
        return 12.0D;
    }

    @Override
    protected void cooldownTick() {
        if (this.boomCooldown > 0) this.boomCooldown--;
        if (this.cloakCooldown > 0) this.cloakCooldown--;
        if (this.spreadCooldown > 0) this.spreadCooldown--;
    }

    @Override
    protected void abilityTick(ServerLevel level, LivingEntity target) {
        double dist = this.m_20270_(target);

        // Charging sonic boom: stand still, then fire towards target.
        if (this.boomWindup > 0) {
            this.m_21573_().m_26573_(); // stand still while charging
            level.m_8767_(ParticleTypes.f_235900_, this.m_20185_(), this.m_20188_(), this.m_20189_(),
                    3, 0.3, 0.3, 0.3, 0.02);
            // Starting the charge sets boomWindup to 1, so it reaches 20 on the 19th later call
            // and fires then; calls happen only while a live target exists, so losing the target
            // pauses the charge instead of cancelling it.
            if (++this.boomWindup >= 20) {
                this.boomWindup = 0;
                SculkBlockItem.sonicBoom(level, this, this.aimAt(target));
                // The cooldown restarts only when the boom fires, not when charging begins, so the
                // 300 ticks count from the shot.
                this.boomCooldown = BOOM_COOLDOWN_TICKS;
            }
            return;
        }

        // Needs the cooldown spent, the target within 15 blocks and the same m_142582_ check that
        // KeepDistanceGoal uses.
        if (this.boomCooldown <= 0 && dist <= BOOM_RANGE && this.m_142582_(target)) {
            // Start charging.
            this.boomWindup = 1;
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_215772_, SoundSource.HOSTILE, 2.0F, 1.0F);
            return;
        }

        // The 12.0 limit equals maxDistance(), so cloaking can start anywhere within the kept
        // band.
        if (this.cloakCooldown <= 0 && dist <= 12.0D) {
            SculkBlockItem.cloak(level, this, true);
            this.cloakCooldown = CLOAK_COOLDOWN_TICKS;
            // Delay sculk spreading after cloaking.
            this.spreadCooldown = SPREAD_COOLDOWN_TICKS;
            return;
        }

        if (this.spreadCooldown <= 0) {
            // Spreading is centred on the mage's block position, with 8 passed as the last
            // argument.
            SculkBlockItem.spreadSculk(level, this.m_20183_(), 8);
            castParticles(level, ParticleTypes.f_235898_, 20);
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_215740_, SoundSource.HOSTILE, 2.0F, 0.8F);
            this.spreadCooldown = SPREAD_COOLDOWN_TICKS;
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // boomWindup and spreadCooldown are not written, so after a reload a charge in progress is
        // lost and spreading waits its initial 60 steps again.
        tag.m_128405_("BoomCooldown", this.boomCooldown);
        tag.m_128405_("CloakCooldown", this.cloakCooldown);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.boomCooldown = tag.m_128451_("BoomCooldown");
        this.cloakCooldown = tag.m_128451_("CloakCooldown");
    }
}
