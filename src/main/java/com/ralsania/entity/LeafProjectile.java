/*
 * A thrown projectile that shows a fixed item and reacts to what it strikes. An entity hit deals 2
 * damage and a 120-tick effect at amplifier 2, a block hit thrown by a player tries to grow plants
 * there, and every hit ends with a particle puff and removal. The general hit handler calls its
 * superclass first, which passes the result on to the entity or block handler, so damage and
 * growth happen before the puff and the discard.
 */
package com.ralsania.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * A thrown leaf: it deals light damage and slowness to whatever it hits, and where it lands it
 * bonemeals the block it struck (or the one above), or grows a water plant on the struck face.
 */
public class LeafProjectile extends ThrowableItemProjectile {
    public LeafProjectile(EntityType<? extends LeafProjectile> type, Level level) {
        super(type, level);
    }

    public LeafProjectile(Level level, LivingEntity owner) {
        super(ModEntities.LEAF_PROJECTILE.get(), owner, level);
    }

    @Override
    protected Item m_7881_() {
        return Items.f_41896_;
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        // The thrower is skipped, so a leaf that touches its own owner neither hurts nor slows it.
        if (result.m_82443_() instanceof LivingEntity living && living != this.m_19749_()) {
            living.m_6469_(this.m_269291_().m_269390_(this, this.m_19749_()), 2.0f);
            living.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 120, 2), this.m_19749_());
        }
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        super.m_8060_(result);
        // Growth needs both a server level and a player thrower; otherwise a block hit does
        // nothing beyond the base behaviour.
        if (!(this.m_9236_() instanceof ServerLevel level) || !(this.m_19749_() instanceof Player player)) {
            return;
        }
        // Growth at the impact point: bonemeal the hit block or the one above, else a water plant.
        BlockPos pos = result.m_82425_();
        // A new stack made for each hit, so whatever the bonemeal calls do to it never touches the
        // thrower's items.
        ItemStack fakeBonemeal = new ItemStack(Items.f_42499_);
        // Tried in order, stopping at the first success: the struck block, then the block above
        // it, then the neighbour on the struck face, where the face also steers the water-plant
        // growth.
        if (BoneMealItem.applyBonemeal(fakeBonemeal, level, pos, player)) {
            level.m_46796_(1505, pos, 15);
        } else if (BoneMealItem.applyBonemeal(fakeBonemeal, level, pos.m_7494_(), player)) {
            level.m_46796_(1505, pos.m_7494_(), 15);
        } else if (BoneMealItem.m_40631_(fakeBonemeal, level, pos.m_121945_(result.m_82434_()), result.m_82434_())) {
            level.m_46796_(1505, pos.m_121945_(result.m_82434_()), 15);
        }
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        // Particles and the discard run only on the server, after the superclass has already
        // handled the hit.
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        level.m_8767_(ParticleTypes.f_123748_, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                8, 0.2D, 0.2D, 0.2D, 0.05D);
        this.m_146870_();
    }
}
