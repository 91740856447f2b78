/*
 * Adds a melee monster whose damage handling depends on light: m_6469_ passes a hit to the parent
 * only for two damage-type tags or when lit() reports light, and otherwise shows a particle puff
 * and sound and returns false. lit() checks block light at the shadow's position, then players
 * within 6 blocks holding an item isLight accepts or wearing a mana lantern found through
 * CuriosCompat. Successful melee hits add a 40-tick mob effect to the victim. Death drops may add
 * an eclipse shard, with a chance that scales with looting.
 */
package com.ralsania.entity.mob;

import com.ralsania.compat.CuriosCompat;
import com.ralsania.nature.ModNature;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;

/** Shadow: melee mob that blinds its victims and ignores damage unless it is lit
 * or the damage is of certain types. */
public class ShadowEntity extends Monster {

    public ShadowEntity(EntityType<? extends ShadowEntity> type, Level level) {
        super(type, level);
        this.f_21364_ = 8; // XP reward
    }

    /**
     * Builds on Monster.m_33035_() with five attribute values.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 24.0D)
                .m_22268_(Attributes.f_22281_, 5.0D)
                .m_22268_(Attributes.f_22279_, 0.3D)
                .m_22268_(Attributes.f_22277_, 32.0D)
                .m_22268_(Attributes.f_22284_, 2.0D);
    }

    @Override
    protected void m_8099_() {
        // Lower numbers win when goals conflict: floating comes first, then melee at speed 1.15,
        // with strolling and looking around as fallbacks.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.15D, false));
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
        // Retaliating against an attacker outranks searching for the nearest player.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /** True if the shadow stands in block light or near a player carrying a light source. */
    public boolean lit() {
        // Block light of 7 or more at the shadow's block position is enough on its own; sky light
        // is not read.
        if (this.m_9236_().m_45517_(LightLayer.BLOCK, this.m_20183_()) >= 7) return true;
        // Otherwise each player in the box grown by 6 around the shadow is checked, and the first
        // with a light item in either held stack or an equipped MANA_LANTERN ends the scan.
        for (Player player : this.m_9236_().m_45976_(Player.class, this.m_20191_().m_82400_(6.0D))) {
            if (isLight(player.m_21205_()) || isLight(player.m_21206_())
                    || !CuriosCompat.findEquipped(player, ModNature.MANA_LANTERN.get()).m_41619_()) {
                return true;
            }
        }
        return false;
    }

    private static boolean isLight(ItemStack s) {
        // Matches nine vanilla items plus the mod's MANA_LANTERN, so the lantern counts whether it
        // is held or found by CuriosCompat.
        return s.m_150930_(Items.f_42000_) || s.m_150930_(Items.f_42053_)
                || s.m_150930_(Items.f_42778_) || s.m_150930_(Items.f_42779_)
                || s.m_150930_(Items.f_42054_) || s.m_150930_(Items.f_42251_)
                || s.m_150930_(Items.f_42783_) || s.m_150930_(Items.f_42055_)
                || s.m_150930_(Items.f_41978_) || s.m_150930_(ModNature.MANA_LANTERN.get());
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Damage only goes through for certain damage types or while the shadow is lit.
        if (source.m_269533_(DamageTypeTags.f_268738_) || source.m_269533_(DamageTypeTags.f_268745_) || this.lit()) {
            // lit() runs only when neither tag matches, because || stops at the first true test; a
            // lit shadow is damaged through the parent as usual.
            return super.m_6469_(source, amount);
        }
        // Ineffective: emit particles and a sound and absorb the damage.
        if (this.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123755_, this.m_20185_(), this.m_20227_(0.6D), this.m_20189_(),
                    8, 0.25D, 0.4D, 0.25D, 0.01D);
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12404_, this.m_5720_(), 0.6F, 0.6F);
        }
        return false;
    }

    @Override
    public boolean m_7327_(Entity target) {
        boolean hit = super.m_7327_(target);
        if (hit && target instanceof LivingEntity living) {
            // Applied only when the parent reports a hit on a living target: 40 ticks at amplifier
            // 0, with the shadow passed as the source entity.
            living.m_147207_(new MobEffectInstance(MobEffects.f_19610_, 40, 0), this);
        }
        return hit;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // When the level's f_46443_ flag is set and m_188503_(3) rolls 0, about one call in three
        // spawns a particle drifting slowly downward.
        if (this.m_9236_().f_46443_ && this.f_19796_.m_188503_(3) == 0) {
            this.m_9236_().m_7106_(ParticleTypes.f_123762_,
                    this.m_20208_(0.4D), this.m_20186_() + this.f_19796_.m_188500_() * 0.5D, this.m_20262_(0.4D), 0.0D, -0.01D, 0.0D);
        }
    }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        return false; // no fall damage
    }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
        super.m_7472_(source, looting, recentlyHit);
        // The threshold grows by 0.1 per looting level: 0.4 without looting, 0.7 at looting 3.
        if (this.f_19796_.m_188501_() < 0.4F + 0.1F * looting) {
            this.m_19983_(new ItemStack(ModNature.ECLIPSE_SHARD.get()));
        }
    }

    @Override
    protected SoundEvent m_7515_() { return SoundEvents.f_12499_; }

    @Override
    protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_12502_; }

    @Override
    protected SoundEvent m_5592_() { return SoundEvents.f_12501_; }

    /**
     * Pitch lands between 0.6 and 0.7, from a single random float scaled by 0.1.
     */
    @Override
    public float m_6100_() { return 0.6F + this.f_19796_.m_188501_() * 0.1F; }
}
