/*
 * Spawns, flies and detonates a wyvern's fireball. The static shoot method aims and spawns it, and
 * the element and size it sets are synced values shared by server and client. Each tick the server
 * traces the next step for a block or entity hit and explodes on contact or once the lifetime
 * passes, while the client only draws the trail; both then advance the position by the motion. The
 * explosion spawns the effects and damages living entities in a box around the impact, and damage,
 * element and size are saved and loaded with the entity.
 */
package com.ralsania.voiddim.eclipse;

import com.ralsania.network.ModNetwork;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A wyvern's fireball. Flies straight without gravity and explodes on the
 * first block or entity it touches, or when its lifetime runs out, damaging
 * living entities in an area. The caster, its rider and its allies are
 * never hit.
 */
public class WyvernFireballEntity extends Projectile {
    /* Fast and wide, flies straight like a bow shot. */
    public static final double SPEED = 1.9;
    public static final double RADIUS = 2.5;     // explosion AoE, scaled by size()
    /**
     * Compared against the tick counter, so the ball explodes in mid-air at tick 61, after about
     * 116 blocks at 1.9 blocks per tick.
     */
    private static final int LIFE = 60;          // 3s hard cap

    /**
     * Not synced to clients; only the server's explode reads it.
     */
    private float damage = 11f;

    private static final EntityDataAccessor<Integer> ELEMENT =
            SynchedEntityData.m_135353_(
                    WyvernFireballEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> SIZE =
            SynchedEntityData.m_135353_(
                    WyvernFireballEntity.class, EntityDataSerializers.f_135029_);
    public static final int VOID = -1;

    public WyvernFireballEntity(EntityType<? extends WyvernFireballEntity> type, Level level) {
        super(type, level);
        this.m_20242_(true); // no gravity, true straight flight
    }

    public static WyvernFireballEntity shoot(EclipseWyrmEntity owner, ServerLevel level, Vec3 from,
                                             Vec3 dir, float damage, int element, float size) {
        // A fresh ball starts at element 0 and size 1 from the synced defaults until the next
        // lines override them.
        WyvernFireballEntity ball = new WyvernFireballEntity(ModEclipse.FIREBALL.get(), level);
        ball.m_5602_(owner);
        ball.damage = damage;
        // A void-armored wyvern always fires void shots.
        ball.f_19804_.m_135381_(ELEMENT, owner.voidArmor() ? VOID : element);
        ball.f_19804_.m_135381_(SIZE, size);
        ball.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, 0f, 0f);
        // The direction is normalized, so only its heading counts: (3, 0, 4) becomes (0.6, 0, 0.8)
        // and then (1.14, 0, 1.52) blocks per tick.
        ball.m_20256_(dir.m_82541_().m_82490_(SPEED));
        level.m_7967_(ball);
        return ball;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(ELEMENT, 0);
        this.f_19804_.m_135372_(SIZE, 1.0f);
    }

    /** Shot element (-1 = void). */
    public int element() { return this.f_19804_.m_135370_(ELEMENT); }
    /** Blast size multiplier, 1 by default. */
    public float size() { return this.f_19804_.m_135370_(SIZE); }
    private ParticleOptions trail() {
        return element() == VOID ? ParticleTypes.f_123789_ : EclipseWyrmEntity.shotParticle(element());
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 v = this.m_20184_();

        if (!this.m_9236_().f_46443_) {
            // Block/entity hit check along the next step.
            HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
            // Without a hit, the ball explodes at its own position when it times out, not at a hit
            // point.
            if (hit.m_6662_() != HitResult.Type.MISS || this.f_19797_ > LIFE) {
                explode(hit.m_6662_() == HitResult.Type.MISS ? this.m_20182_() : hit.m_82450_());
                return;
            }
        } else {
            // Particles trail BEHIND the ball (offset opposite its motion), not on it.
            for (int i = 0; i < 3; i++) {
                // t lies in [0, 1), so each particle lands somewhere along the last step behind
                // the ball.
                double t = this.f_19796_.m_188500_();
                this.m_9236_().m_7106_(trail(),
                        this.m_20185_() - v.f_82479_ * t, this.m_20186_() + 0.2 - v.f_82480_ * t,
                        this.m_20189_() - v.f_82481_ * t,
                        (this.f_19796_.m_188500_() - 0.5) * 0.05, 0.02,
                        (this.f_19796_.m_188500_() - 0.5) * 0.05);
            }
            if (this.f_19797_ % 2 == 0) // wake behind the trail
                this.m_9236_().m_7106_(ParticleTypes.f_123755_,
                        this.m_20185_() - v.f_82479_ * 0.6, this.m_20186_() + 0.2 - v.f_82480_ * 0.6,
                        this.m_20189_() - v.f_82481_ * 0.6, 0.0D, 0.02D, 0.0D);
            if (element() == 0 && this.f_19796_.m_188503_(3) == 0) // extra particles on element 0 shots
                this.m_9236_().m_7106_(ParticleTypes.f_123756_, this.m_20185_(), this.m_20186_() + 0.2,
                        this.m_20189_(), 0.0, 0.0, 0.0);
        }

        // Position is moved straight by the motion with no drag or block collision, so only the
        // server-side hit check above stops it at walls.
        this.m_6034_(this.m_20185_() + v.f_82479_, this.m_20186_() + v.f_82480_, this.m_20189_() + v.f_82481_);
    }

    @Override
    protected boolean m_5603_(Entity e) {
        // The exclusion applies only when the owner is an EclipseWyrmEntity; other owners fall
        // through to the default rule.
        Entity owner = this.m_19749_();
        // never the caster's rider, its allies or other fireballs
        if (owner instanceof EclipseWyrmEntity w
                && (e == w.m_6688_() || w.m_7307_(e) || e instanceof WyvernFireballEntity))
            return false;
        return super.m_5603_(e);
    }

    private void explode(Vec3 pos) {
        // Only a server level can spawn these effects and apply damage; on a client this returns
        // without discarding.
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        // A null caster means the filter below skips only dead entities and the damage goes
        // uncredited.
        EclipseWyrmEntity caster = this.m_19749_() instanceof EclipseWyrmEntity w ? w : null;
        // At size 2 the blast reaches 2.5 × 2 = 5 blocks out from the impact, and the ring below
        // is drawn at 5.5.
        double r = RADIUS * size();

        int el = element();
        level.m_8767_(trail(), pos.f_82479_, pos.f_82480_, pos.f_82481_, 40, r * 0.4, 0.7, r * 0.4, 0.08);
        level.m_8767_(ParticleTypes.f_123756_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 10, 0.8, 0.4, 0.8, 0.0);
        level.m_8767_(ParticleTypes.f_123813_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 2, 0.4, 0.2, 0.4, 0.0);
        level.m_8767_(ParticleTypes.f_123755_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 12, 0.8, 0.5, 0.8, 0.02);
        // Detonation ring in the shot's element color.
        int col = el == VOID ? 0x8A30FF : EclipseWyrmEntity.shotColor(el, 0xFF7A1E);
        ModNetwork.fx(level, new ModNetwork.Fx(12, pos.f_82479_, pos.f_82480_ + 0.1,
                pos.f_82481_, (float) r + 0.5f, 1.4f, 0f, 0f, 10, col));
        level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, SoundEvents.f_11913_, SoundSource.HOSTILE, 0.9f, 1.5f);
        level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, SoundEvents.f_11874_, SoundSource.HOSTILE, 1.0f, 0.8f);

        // The search box is a cube inflated by r, so its corners reach past the radius.
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                new AABB(pos, pos).m_82400_(r),
                t -> t.m_6084_() && t != caster && (caster == null || (t != caster.m_6688_() && !caster.m_7307_(t))))) {
            e.f_19802_ = 0; // reset hurt cooldown so the blast always lands
            // Owner-credited when the caster is known.
            if (e.m_6469_(caster != null ? m_269291_().m_269299_(this, caster) : m_269291_().m_269549_(), damage)) {
                // Sets fire for void shots (-1) and for elements 0 and 2, and only when the hurt
                // call reports the hit landed.
                if (el <= 0 || el == 2) e.m_20254_(3);
                // Math.max maps void (-1) to 0 so armorHit never gets a negative element.
                if (caster != null) WyvernSkills.armorHit(caster, e, Math.max(0, el));
            }
        }
        // Removes the ball after a single blast, so it never explodes twice.
        this.m_146870_();
    }

    @Override public boolean m_6060_() { return false; }
    @Override public boolean m_6783_(double dist) { return dist < 128.0 * 128.0; } // render out to 128 blocks

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A save without Damage reads back as 0.
        this.damage = tag.m_128457_("Damage");
        this.f_19804_.m_135381_(ELEMENT, tag.m_128451_("Element"));
        // Saves without a Size entry fall back to the default size of 1.
        this.f_19804_.m_135381_(SIZE, tag.m_128441_("Size") ? tag.m_128457_("Size") : 1.0f);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128350_("Damage", this.damage);
        tag.m_128405_("Element", this.element());
        tag.m_128350_("Size", this.size());
    }
}
