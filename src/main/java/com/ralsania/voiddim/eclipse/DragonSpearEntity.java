package com.ralsania.voiddim.eclipse;

import com.ralsania.network.ModNetwork;

import java.util.ArrayList;
import java.util.List;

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
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * dragon spear - the dragon cannon's projectile. flies straight without gravity for up to RANGE blocks.
 *
 * - on hitting an entity or a block it explodes at the impact point.
 * - a directly hit mob takes DIRECT damage and, if hurt, loses armor durability.
 * - every other mob within RADIUS of the impact takes AREA damage.
 *
 * damage falls off with the distance traveled.
 */
public class DragonSpearEntity extends Projectile {
    public static final double SPEED = 3.0; // blocks/tick for aimed shots
    public static final double HIP_SPEED = 5.0; // blocks/tick for hip-fired shots
    public static final float AIM_SIZE = 2.0F; // the aimed shot is a full 2x spear; a hip shot is the 1x base
    public static final float AIM_DAMAGE = 1.5F; // damage multiplier for aimed shots
    private static final EntityDataAccessor<Float> SIZE = SynchedEntityData.m_135353_(DragonSpearEntity.class,
            EntityDataSerializers.f_135029_);
    /**
     * This value is kept only on the server and is not synced. It survives saving through the
     * DamageMult tag.
     */
    private float damageMult = 1F; // server-side damage multiplier
    public static final double RANGE = 50;
    public static final float DIRECT = 20; // direct-hit damage before falloff
    public static final float AREA = 10;   // area damage before falloff
    public static final double RADIUS = 1.5; // burst sphere radius

    private double traveled;

    public DragonSpearEntity(EntityType<? extends DragonSpearEntity> type, Level level) {
        super(type, level);
        m_20242_(true);
    }

    public static void shoot(ServerLevel level, LivingEntity player, Vec3 from, Vec3 look, boolean aiming) {
        DragonSpearEntity spear = new DragonSpearEntity(ModWyvernKing.SPEAR.get(), level);
        spear.m_5602_(player);
        spear.f_19804_.m_135381_(SIZE, aiming ? AIM_SIZE : 1F);
        spear.damageMult = aiming ? AIM_DAMAGE : 1F;
        // The look vector is normalized first, so speed does not depend on its length. Against
        // RANGE 50, a hip shot lasts 10 clear ticks and an aimed shot lasts 17.
        Vec3 vel = look.m_82541_().m_82490_(aiming ? SPEED : HIP_SPEED);
        spear.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, 0, 0);
        spear.m_20256_(vel);
        // Angles are in degrees. Yaw comes from atan2(x, z) and pitch from atan2(y, horizontal
        // length). For example, velocity (0, 0, 5) gives yaw 0 and pitch 0.
        spear.m_146922_((float) (Math.atan2(vel.f_82479_, vel.f_82481_) * 180 / Math.PI));
        spear.m_146926_((float) (Math.atan2(vel.f_82480_, vel.m_165924_()) * 180 / Math.PI));
        spear.f_19859_ = spear.m_146908_();
        spear.f_19860_ = spear.m_146909_();
        level.m_7967_(spear);
    }

    /** damage falls off with distance traveled: 5% per 10 blocks (floor). */
    static float falloff(double traveled) {
        // Examples: traveled 0 to 9.9 gives 1.0, 25 gives 0.9, and 49.9 gives 0.8. A hit at the
        // end of a step can carry traveled past 50, giving 0.75.
        return 1F - 0.05F * (int) Math.floor(traveled / 10.0);
    }

    @Override
    protected void m_8097_() { this.f_19804_.m_135372_(SIZE, 1F); }

    public float size() { return this.f_19804_.m_135370_(SIZE); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 vel = this.m_20184_();
        if (!this.m_9236_().f_46443_) {
            // The path is tested before the spear moves, and only on the server. A hit ends the
            // tick before the position update.
            HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
            if (hit.m_6662_() == HitResult.Type.ENTITY) {
                Vec3 at = hit.m_82450_();
                // Only the distance to the impact point counts, not the full step, so falloff
                // follows the real flight length.
                traveled += at.m_82554_(this.m_20182_());
                explode(at, ((EntityHitResult) hit).m_82443_());
                return;
            }
            if (hit.m_6662_() == HitResult.Type.BLOCK) {
                Vec3 at = hit.m_82450_();
                traveled += at.m_82554_(this.m_20182_());
                explode(at, null);
                return;
            }
            // The full step counts only when nothing was hit. With HIP_SPEED 5, the tenth clear
            // tick reaches exactly 50 and the spear is removed.
            traveled += vel.m_82553_();
            if (traveled >= RANGE) {
                // out of range - the spear vanishes in a small puff.
                ((ServerLevel) this.m_9236_()).m_8767_(ParticleTypes.f_123810_, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        6, 0.1, 0.1, 0.1, 0.05);
                this.m_146870_();
                return;
            }
        } else {
            // trail particles scattered along the last tick's path.
            for (int i = 0; i < 3; i++) {
                // t falls in [0, 1), so particles land on the segment behind the current position.
                double t = this.f_19796_.m_188500_();
                this.m_9236_().m_7106_(ParticleTypes.f_123810_,
                        this.m_20185_() - vel.f_82479_ * t, this.m_20186_() - vel.f_82480_ * t, this.m_20189_() - vel.f_82481_ * t,
                        0, 0, 0);
            }
        }
        // The position advances by velocity unchanged every tick on both sides, so the path stays
        // straight.
        this.m_6034_(this.m_20185_() + vel.f_82479_, this.m_20186_() + vel.f_82480_, this.m_20189_() + vel.f_82481_);
    }

    @Override
    protected boolean m_5603_(Entity e) {
        // The shooter and other spears are never struck, so spears in a volley cannot detonate
        // each other.
        return e != this.m_19749_() && !(e instanceof DragonSpearEntity) && super.m_5603_(e);
    }

    private void explode(Vec3 at, Entity direct) {
        ServerLevel level = (ServerLevel) this.m_9236_();
        float scale = falloff(traveled) * damageMult;
        // If the owner is not a living entity, the damage source carries no attacker.
        LivingEntity owner = this.m_19749_() instanceof LivingEntity o ? o : null;

        // direct hit: the struck mob takes DIRECT damage and, if hurt, loses armor durability.
        if (direct instanceof LivingEntity hit) {
            hit.f_19802_ = 0;
            // Armor wears only when the hurt call reports that damage was applied.
            if (hit.m_6469_(this.m_269291_().m_269299_(this, owner), DIRECT * scale)) wearArmor(hit);
        }
        // area damage: every other mob inside the burst sphere takes AREA damage.
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                new AABB(at, at).m_82400_(RADIUS + 2.0),
                t -> t.m_6084_() && t != direct && t != owner && inSphere(t.m_20191_(), at))) {
            e.f_19802_ = 0;
            e.m_6469_(this.m_269291_().m_269299_(this, owner), AREA * scale);
        }

        // impact particles, client effect and sounds.
        level.m_8767_(ParticleTypes.f_123747_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0, 0, 0, 0);
        level.m_8767_(ParticleTypes.f_123810_, at.f_82479_, at.f_82480_, at.f_82481_, 30, 0.5, 0.5, 0.5, 0.25);
        level.m_8767_(ParticleTypes.f_175829_, at.f_82479_, at.f_82480_, at.f_82481_, 16, 0.6, 0.6, 0.6, 0.4);
        ModNetwork.fx(level, new ModNetwork.Fx(
                12, at.f_82479_, at.f_82480_, at.f_82481_,
                2.0F,
                1F, 0, 0, 8, 0xFFD040));
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 0.7F, 1.6F);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_276532_, SoundSource.PLAYERS, 1.2F, 0.8F);
        this.m_146870_();
    }

    /** whether the nearest point of a mob's hitbox lies within RADIUS of the burst center. */
    private static boolean inSphere(AABB box, Vec3 c) {
        // Clamping the center into the box gives the nearest point of the box. For example, a box
        // with x 0..1 and center x 2.5 clamps to 1, a gap of 1.5, which is exactly on the radius.
        double dx = Math.max(box.f_82288_, Math.min(c.f_82479_, box.f_82291_));
        double dy = Math.max(box.f_82289_, Math.min(c.f_82480_, box.f_82292_));
        double dz = Math.max(box.f_82290_, Math.min(c.f_82481_, box.f_82293_));
        return c.m_82531_(dx, dy, dz) <= RADIUS * RADIUS;
    }

    /** damages every worn damageable armor piece by 10, one randomly chosen piece by 25 instead. */
    private void wearArmor(LivingEntity living) {
        List<EquipmentSlot> worn = new ArrayList<>();
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack armor = living.m_6844_(slot);
            if (!armor.m_41619_() && armor.m_41763_()) worn.add(slot);
        }
        // A mob with no damageable armor takes the hit without any wear.
        if (worn.isEmpty()) return;
        // The heavier 25-point wear goes to one piece chosen uniformly from the worn list.
        EquipmentSlot pick = worn.get(this.f_19796_.m_188503_(worn.size()));
        for (EquipmentSlot slot : worn) {
            ItemStack armor = living.m_6844_(slot);
            armor.m_41622_(slot == pick ? 25 : 10, living, e -> e.m_21166_(slot)); // rip = 25 durability
        }
    }

    /** renders up to 128 blocks away. */
    @Override public boolean m_6783_(double d) { return d < 128.0 * 128.0; }
    @Override public boolean m_6060_() { return false; }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        traveled = tag.m_128459_("Traveled");
        // A tag without these keys loads as an unaimed shot with multiplier 1 and size 1.
        damageMult = tag.m_128441_("DamageMult") ? tag.m_128457_("DamageMult") : 1F;
        this.f_19804_.m_135381_(SIZE, tag.m_128441_("Size") ? tag.m_128457_("Size") : 1F);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128347_("Traveled", traveled);
        tag.m_128350_("DamageMult", damageMult);
        tag.m_128350_("Size", size());
    }
}
