/*
 * A summoned helper mob: summon spawns one above a target for a player unless that player already
 * has the capped number nearby. Each call to m_8024_ then either steers it around its target and
 * damages it on contact or circles the owner. The owner is held only as a UUID and looked up in
 * the level on every call; once that lookup fails or the age in f_19797_ passes LIFE, the moth
 * removes itself through poof. The m_6469_ and m_7307_ overrides keep the owner and other moths
 * out of its fights.
 */
package com.ralsania.voiddim.solar;

import com.ralsania.voiddim.mob.GlowMothEntity;
import com.ralsania.voiddim.mob.VoidFlight;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Radiant Moth. Homes on whatever the owner hit last and bites it. Lives thirty
 * seconds, then becomes a puff of light. Never harms the owner.
 */
public class RadiantMothEntity extends GlowMothEntity {
    /**
     * m_8024_ poofs the moth on the first call where f_19797_ exceeds 600.
     */
    private static final int LIFE = 600;
    private static final float BITE = 4F;

    @Nullable private UUID owner;
    @Nullable private LivingEntity target;
    /**
     * Counts down on each call while a target is set and is reset to 20 after a bite, so there is
     * at most one bite per 20 calls; it can go below zero while out of reach, letting the next
     * contact bite at once.
     */
    private int biteCooldown;

    public RadiantMothEntity(EntityType<? extends RadiantMothEntity> type, Level level) {
        super(type, level);
    }

    public static void summon(ServerLevel level, Player owner, LivingEntity target) {
        // at most ten alive per owner within 64 blocks
        var mine = level.m_6443_(RadiantMothEntity.class,
                owner.m_20191_().m_82400_(64),
                e -> owner.m_20148_().equals(e.owner));
        // The predicate compares the player's UUID with each moth's owner, so moths with a null
        // owner never count toward the cap.
        if (mine.size() >= SolarSwordItem.MAX_MOTHS) return;

        var moth = ModSolarGear.RADIANT_MOTH.get().m_20615_(level);
        if (moth == null) return;
        // The spawn point sits above the target by its m_20206_() plus 0.6, e.g. 2.4 up for a
        // value of 1.8.
        var at = target.m_20182_().m_82520_(0, target.m_20206_() + 0.6, 0);
        moth.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, level.f_46441_.m_188501_() * 360F, 0F);
        // owner and target are set before m_7967_ adds the moth: the next summon's count reads
        // e.owner, and m_8024_ poofs a moth whose owner is null.
        moth.owner = owner.m_20148_();
        moth.target = target;
        level.m_7967_(moth);
        level.m_8767_(ParticleTypes.f_123810_, at.f_82479_, at.f_82480_, at.f_82481_, 12,
                0.3, 0.3, 0.3, 0.05);
        level.m_5594_(null, moth.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 1F, 1.7F);
    }

    @Nullable
    private Player owner() {
        return owner == null ? null : m_9236_().m_46003_(owner);
    }

    @Override
    protected void m_8024_() {
        var owner = owner();
        if (owner == null || f_19797_ > LIFE) {
            poof();
            return;
        }

        // refresh target: owner's last hurt mob, alive, recent enough
        if (target == null || !target.m_6084_() || target.m_20280_(this) > 40 * 40) {
            var hit = owner.m_21214_();
            // Accepts the owner's m_21214_ only if it is alive and the owner's f_19797_ minus
            // m_21215_() is under 200; e.g. 1000 and 850 give 150 and it is taken, while 1000 and
            // 700 give 300 and leave target null.
            target = (hit != null && hit.m_6084_()
                    && owner.f_19797_ - owner.m_21215_() < 200) ? hit : null;
        }

        // A target equal to the owner falls through to the orbit branch.
        if (target != null && target != owner) {
            var aim = target.m_20182_().m_82520_(0, target.m_20206_() * 0.6, 0);
            // The phase grows by 0.3 per call plus m_19879_(), so moths with different values
            // circle out of step; the aim point moves on a 0.5 circle at 0.6 of the target's
            // height.
            float a = f_19797_ * 0.3F + m_19879_();
            VoidFlight.steer(this, aim.m_82520_(Math.cos(a) * 0.5, 0, Math.sin(a) * 0.5), 0.45, 0.35);
            if (--biteCooldown <= 0 && m_20191_().m_82400_(0.6).m_82381_(target.m_20191_())) {
                target.f_19802_ = 0;
                target.m_6469_(m_269291_().m_269104_(this, owner), BITE);
                biteCooldown = 20;
                ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_175828_,
                        m_20185_(), m_20186_(), m_20189_(), 4, 0.2, 0.2, 0.2, 0);
            }
        } else {
            // nothing to eat: orbit the owner instead
            float a = f_19797_ * 0.12F + m_19879_();
            // Circles at radius 1.6 around the owner, at m_20206_() plus 0.4 and bobbing by up to
            // 0.3 either way.
            var near = owner.m_20182_().m_82520_(
                    Math.cos(a) * 1.6, owner.m_20206_() + 0.4 + Math.sin(a * 0.7F) * 0.3, Math.sin(a) * 1.6);
            VoidFlight.steer(this, near, 0.35, 0.30);
        }
    }

    private void poof() {
        if (m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20186_(), m_20189_(),
                    8, 0.2, 0.2, 0.2, 0.03);
        }
        m_146870_();
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        var attacker = source.m_7639_();
        // owner may be null, and UUID.equals(null) is false, so such a moth is then shielded only
        // from other moths.
        if (attacker != null && (attacker.m_20148_().equals(owner) || attacker instanceof RadiantMothEntity)) {
            return false;
        }
        return super.m_6469_(source, amount);
    }

    @Override
    public boolean m_7307_(Entity other) {
        return other.m_20148_().equals(owner) || other instanceof RadiantMothEntity || super.m_7307_(other);
    }

    @Override
    public boolean m_6785_(double distance) {
        return false; // never despawns by distance
    }
}
