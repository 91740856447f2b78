/*
 * Arrow that sets BASE_DAMAGE in both constructors, draws TRAIL dust on clients and bursts ten
 * TRAIL particles at the entity it hits on the server. Only the shooter constructor sets pickup to
 * DISALLOWED, and m_7941_ returns ItemStack.f_41583_. Once f_36703_ is set and f_36704_ passes 20,
 * the server ends the arrow.
 */
package com.ralsania.entity;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

import org.joml.Vector3f;

/**
 * A mana arrow: base damage 3.0, cannot be picked up, and leaves a dust
 * trail that bursts on the entity it hits.
 */
public class ManaArrowEntity extends AbstractArrow {

    public static final double BASE_DAMAGE = 3.0;

    /**
     * A light blue dust color (RGB 0.45, 0.85, 1.0) at scale 0.9, shared by the flight trail and
     * the hit burst.
     */
    private static final DustParticleOptions TRAIL =
            new DustParticleOptions(new Vector3f(0.45f, 0.85f, 1.0f), 0.9f);

    public ManaArrowEntity(EntityType<? extends ManaArrowEntity> type, Level level) {
        super(type, level);
        m_36781_(BASE_DAMAGE);
    }

    public ManaArrowEntity(Level level, LivingEntity shooter) {
        super(ModEntities.MANA_ARROW.get(), shooter, level);
        m_36781_(BASE_DAMAGE);
        // The type-only constructor used for loading or spawning by type does not set this field.
        this.f_36705_ = Pickup.DISALLOWED;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) {
            // While f_36703_ is false a particle spawns every tick; once it is true only every
            // fourth tick does.
            if (!f_36703_ || f_19797_ % 4 == 0) {
                m_9236_().m_7106_(TRAIL, m_20185_(), m_20186_(), m_20189_(), 0, 0, 0);
            }
        } else if (f_36703_ && f_36704_ > 20) {
            m_146870_(); // linger briefly in the ground, then vanish
        }
    }

    @Override
    protected void m_5790_(EntityHitResult hit) {
        super.m_5790_(hit);
        if (m_9236_() instanceof ServerLevel level) {
            // The burst is centered on the hit entity at m_20227_(0.6) height, with a spread of
            // 0.25 by 0.3 by 0.25.
            level.m_8767_(TRAIL, hit.m_82443_().m_20185_(),
                    hit.m_82443_().m_20227_(0.6), hit.m_82443_().m_20189_(), 10, 0.25, 0.3, 0.25, 0);
        }
    }

    @Override
    protected ItemStack m_7941_() {
        return ItemStack.f_41583_;
    }
}
