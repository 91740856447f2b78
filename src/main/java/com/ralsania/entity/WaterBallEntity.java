/*
 * A throwable projectile showing the water-block item: each m_8119_ call either spawns one
 * particle at its position or, once f_19797_ exceeds 100, removes it. On an entity hit, a living
 * target other than the thrower has m_20095_ called and gets WATER_HEAD. On any hit in a
 * ServerLevel it bursts particles, plays a sound and removes itself.
 */
package com.ralsania.entity;

import com.ralsania.registry.ModEffects;
import com.ralsania.registry.ModItems;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * 水球投射物：飞行中拖出水花粒子，超过 100 tick 自动消失。
 * 落地绽放水花粒子并播放溅水声；命中生物会熄灭其身上的火，并给予
 * {@link com.ralsania.registry.ModEffects#WATER_HEAD}（水上脑袋）。
 */
public class WaterBallEntity extends ThrowableItemProjectile {

    /** 命中后给予"水上脑袋"的持续时间 */
    public static final int HEAD_TICKS = 20 * 20;

    public WaterBallEntity(EntityType<? extends WaterBallEntity> type, Level level) {
        super(type, level);
    }

    /**
     * The thrower passed here is read back through m_19749_ to skip it as a target and to name it
     * as the effect's source.
     */
    public WaterBallEntity(Level level, LivingEntity thrower) {
        super(ModEntities.WATER_BALL.get(), thrower, level);
    }

    @Override
    protected Item m_7881_() {
        return ModItems.WATER_BLOCK.get();
    }

    @Override
    protected float m_7139_() {
        return 0.02F;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The f_46443_ flag splits the branches: when set, only the particle is spawned, so the
        // age check and removal run only when it is clear.
        if (this.m_9236_().f_46443_) {
            this.m_9236_().m_7106_(ParticleTypes.f_123769_,
                    this.m_20185_(), this.m_20186_(), this.m_20189_(), 0.0D, 0.0D, 0.0D);
        } else if (this.f_19797_ > 100) {
            this.m_146870_();
        }
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        // If m_19749_ returns null, every living target qualifies.
        if (result.m_82443_() instanceof LivingEntity target && target != this.m_19749_()) {
            target.m_20095_();
            // HEAD_TICKS is 20 * 20 = 400 ticks, at amplifier 0.
            target.m_147207_(new MobEffectInstance(ModEffects.WATER_HEAD.get(), HEAD_TICKS, 0), this.m_19749_());
        }
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        // In any other level the entity is not removed here and only the superclass logic runs.
        if (this.m_9236_() instanceof ServerLevel server) {
            // Thirty particles spread by 0.4, 0.3 and 0.4 around the position, with speed 0.2.
            server.m_8767_(ParticleTypes.f_123769_, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    30, 0.4D, 0.3D, 0.4D, 0.2D);
            server.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11917_, SoundSource.PLAYERS, 1.0F, 1.2F);
            this.m_146870_();
        }
    }
}
