/*
 * Keeps client-side per-entity state for weapon skill animations and turns it into particles.
 * onSkill stores an Anim per integer entity key in ANIMS, or toggles the key in IMBUED for
 * "imbue", and spawns the one-off "shadow" burst right away. progress and age read ANIMS back for
 * the animation layer and for the tick handler. onWeaponSkillTick runs at the END phase of each
 * client tick, spawns the ongoing effects for nearby players, then prunes stale entries. Both
 * static collections are wiped whenever the level or the local player field is null.
 */
package com.ralsania.client;

import com.ralsania.apocalypse.ApocalypseWrath;
import com.ralsania.registry.ModParticles;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * 武技动画状态与粒子特效（仅客户端）。
 *
 * <p>{@link #onSkill} 记录每个实体当前施放的武技、开始时刻与蓄力；
 * 持续性粒子（旋斩、跃舞、灵能附体、格挡等）在 {@code ClientTickEvent END} 生成；
 * 一次性效果（残影）则在 {@link #onSkill} 处理时立刻生成。</p>
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
public final class WeaponSkillClient {

    /**
     * 一次武技动画的进行状态（也被动画层读取）。
     *
     * @param skill    武技 id
     * @param start    开始时刻（{@link ClientClock}）
     * @param charge   蓄力
     * @param duration 动画总时长
     */
    public record Anim(String skill, long start, float charge, int duration) {}

    /** 每个实体当前进行中的武技动画。 */
    private static final Map<Integer, Anim> ANIMS = new HashMap<>();

    /** 正处于灵能附体状态的实体。 */
    private static final Set<Integer> IMBUED = new HashSet<>();

    /** 蓝色魔力尘粒子（0.8 倍）。 */
    private static final DustParticleOptions MANA =
            new DustParticleOptions(new Vector3f(0.30F, 0.65F, 1.0F), 0.8F);

    private WeaponSkillClient() {}

    /** 该实体是否处于灵能附体。 */
    public static boolean imbued(Player p) {
        // Uses the same integer key as onSkill's entityId, so a mark added there shows here until
        // onSkill receives charge 0 or the tick prunes it.
        return IMBUED.contains(p.m_19879_());
    }

    /**
     * 收到武技广播：记录动画状态，并对残影等一次性效果立即生成粒子。
     */
    public static void onSkill(int entityId, String skill, float charge, int duration) {
        // With no level present the broadcast is dropped entirely, so nothing about it is recorded
        // for later.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }
        // 灵能附体仅切换"维持中"标记；蓄力为 0 时移除。
        if ("imbue".equals(skill)) {
            if (charge > 0) {
                IMBUED.add(entityId);
            } else {
                IMBUED.remove(entityId);
            }
            // Returning here keeps imbue out of ANIMS, so progress(p, "imbue", ...) always yields
            // -1 and the imbue embers depend only on IMBUED.
            return;
        }
        long now = ClientClock.now();
        // 去重：同一武技在极短时间内重复广播时不重置动画。
        Anim old = ANIMS.get(entityId);
        // Example: a whirl stored at start 100 is ignored if it repeats at 103, but a repeat at
        // 104, or a different skill at 101, restarts the animation.
        if (old != null && old.skill().equals(skill) && now - old.start() < 4) {
            return;
        }
        // put replaces any earlier animation for the entity; Math.max keeps duration at least 1 so
        // progress never divides by zero, e.g. a broadcast duration of 0 becomes 1.
        ANIMS.put(entityId, new Anim(skill, now, charge, Math.max(1, duration)));
        // 残影：在实体所在位置喷出墨色粒子。
        if ("shadow".equals(skill) && mc.f_91073_.m_6815_(entityId) instanceof Player p) {
            // Twenty particles, each up to 0.5 off horizontally and 0 to 2 upward, drifting up at
            // 0.02.
            for (int i = 0; i < 20; i++) {
                mc.f_91073_.m_7106_(ParticleTypes.f_123762_,
                        p.m_20185_() + (p.m_217043_().m_188500_() - 0.5), p.m_20186_() + p.m_217043_().m_188500_() * 2,
                        p.m_20189_() + (p.m_217043_().m_188500_() - 0.5), 0, 0.02, 0);
            }
        }
    }

    /**
     * 取该实体该武技的动画进度 [0,1)，未在进行返回 -1。
     *
     * @param partialTick 插值帧数
     */
    public static float progress(Player p, String skill, float partialTick) {
        Anim a = ANIMS.get(p.m_19879_());
        // Returns -1 for no entry, a different skill or a null m_9236_(), so callers test for >=
        // 0.
        if (a == null || !a.skill().equals(skill) || p.m_9236_() == null) {
            return -1f;
        }
        // Example: start 100, duration 20, clock 110 and partialTick 0.5 give (10 + 0.5) / 20 =
        // 0.525; at clock 120 t reaches 1 and -1 is returned, though the entry stays in ANIMS for
        // 40 more units.
        float t = (ClientClock.now() - a.start() + partialTick) / a.duration();
        return (t >= 0 && t < 1) ? t : -1f;
    }

    /** 该实体当前动画已播放时长（含插值；未在演返回 0）。 */
    public static float age(Player p, float partialTick) {
        Anim a = ANIMS.get(p.m_19879_());
        // Unlike progress this ignores the skill id and keeps growing after the animation ends,
        // until the entry is pruned.
        return a == null || p.m_9236_() == null ? 0 : (ClientClock.now() - a.start() + partialTick);
    }

    /** 持续性粒子：每客户端 tick 生成一次。 */
    @SubscribeEvent
    public static void onWeaponSkillTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            // Clearing here keeps entries from one session from carrying over once the level and
            // local player are present again.
            ANIMS.clear();
            IMBUED.clear();
            return;
        }
        for (Player pl : mc.f_91073_.m_6907_()) {
            // 仅对 48 格内的玩家生成粒子。
            if (pl.m_20280_(mc.f_91074_) > 48 * 48) {
                continue;
            }
            // age is 0 when the player has no Anim; sampled once with partialTick 0, it drives the
            // whirl and parry timing below.
            float age = age(pl, 0);
            // 旋斩：绕玩家旋转的钢色粒子圈。
            if (progress(pl, "whirl", 0) >= 0) {
                double r = 2.2;
                for (int i = 0; i < 2; i++) {
                    // The ring turns 40 degrees per clock unit in the negative direction, and the
                    // second point sits PI away; at age 3 the points are at -120 and 60 degrees,
                    // 2.2 out, at height +1.0.
                    double a = Math.toRadians(-age * 40) + i * Math.PI;
                    double x = pl.m_20185_() + Math.cos(a) * r, z = pl.m_20189_() + Math.sin(a) * r;
                    mc.f_91073_.m_7106_(STEEL, x, pl.m_20186_() + 1.0, z, 0, 0, 0);
                    // The int cast truncates, so the extra particle appears at ages 0, 3, 6 and so
                    // on.
                    if ((int) age % 3 == 0) {
                        mc.f_91073_.m_7106_(ParticleTypes.f_123766_, x, pl.m_20186_() + 1.0, z, 0, 0, 0);
                    }
                }
            }
            // 跃舞：沿背后方向拖出粒子。
            if (progress(pl, "dance", 0) >= 0) {
                // 0.017453292 is PI/180, turning the f_20883_ angle from degrees into radians.
                float yaw = pl.f_20883_ * 0.017453292F;
                Vec3 back = new Vec3(Mth.m_14031_(yaw), 0, -Mth.m_14089_(yaw));
                for (int i = 0; i < 3; i++) {
                    // Distances 0.3, 0.8 and 1.3 along back, at heights +0.5, +0.8 and +1.1, form
                    // a rising trail.
                    double d = 0.3 + i * 0.5;
                    mc.f_91073_.m_7106_(ParticleTypes.f_123755_,
                            pl.m_20185_() + back.f_82479_ * d, pl.m_20186_() + 0.5 + i * 0.3, pl.m_20189_() + back.f_82481_ * d,
                            0, 0, 0);
                }
                mc.f_91073_.m_7106_(STEEL, pl.m_20185_(), pl.m_20186_() + 1.0, pl.m_20189_(), 0, 0, 0);
            }
            // 灵能附体：按身体朝向在背后生成上升的魔力余烬。
            if (IMBUED.contains(pl.m_19879_())) {
                // The offset combines a fixed 0.4 term with a 0.5 + up * 0.4 term along the
                // angle's axes, so higher embers (up reaches 0.9) sit up to 0.36 farther out, plus
                // up to 0.15 jitter on x and z.
                double a = Math.toRadians(pl.f_20883_);
                for (int i = 0; i < 2; i++) {
                    double up = pl.m_217043_().m_188500_() * 0.9;
                    mc.f_91073_.m_7106_(ModParticles.MANA_EMBER.get(),
                            pl.m_20185_() - Math.cos(a) * 0.4 - Math.sin(a) * (0.5 + up * 0.4) + (pl.m_217043_().m_188500_() - 0.5) * 0.3,
                            pl.m_20186_() + 0.9 + up,
                            pl.m_20189_() - Math.sin(a) * 0.4 + Math.cos(a) * (0.5 + up * 0.4) + (pl.m_217043_().m_188500_() - 0.5) * 0.3,
                            (pl.m_217043_().m_188500_() - 0.5) * 0.03, 0.03 + pl.m_217043_().m_188500_() * 0.03,
                            (pl.m_217043_().m_188500_() - 0.5) * 0.03);
                }
            }
            // 魂之守护：持有灵能附魔等级足够的武器时周身环绕魔力粒子。
            if (spirit(pl)) {
                spiritAura(mc, pl);
            }
            // Called for each nearby player; apocalypseFx returns early unless the main-hand stack
            // passes ApocalypseWrath.isWeapon with positive charge.
            apocalypseFx(mc, pl);
            // 格挡 / 偏转：隔 tick 在面前闪出光点。
            if ((progress(pl, "parry", 0) >= 0 || progress(pl, "deflect", 0) >= 0) && (int) age % 2 == 0) {
                float yaw = pl.f_20883_ * 0.017453292F;
                // f is the negation of back in the dance branch, placing the flash 0.6 ahead at
                // height 1.3, only on even truncated ages.
                Vec3 f = new Vec3(-Mth.m_14031_(yaw), 0, Mth.m_14089_(yaw));
                mc.f_91073_.m_7106_(ParticleTypes.f_175830_, pl.m_20185_() + f.f_82479_ * 0.6, pl.m_20186_() + 1.3,
                        pl.m_20189_() + f.f_82481_ * 0.6, 0, 0, 0);
            }
        }
        // Entries linger 40 units past their duration; start 100 with duration 20 is removed on
        // the first tick where the clock passes 160, which is why age keeps counting after
        // progress returns -1.
        ANIMS.entrySet().removeIf(en -> ClientClock.now() - en.getValue().start() > en.getValue().duration() + 40);
        // Imbue marks are dropped once the entity is gone from the level; the no-level case
        // above clears them all.
        IMBUED.removeIf(id -> mc.f_91073_.m_6815_(id) == null);
    }

    private static void apocalypseFx(Minecraft mc, Player pl) {
        net.minecraft.world.item.ItemStack s = pl.m_21205_();
        if (!com.ralsania.apocalypse.ApocalypseWrath.isWeapon(s)) {
            return;
        }
        int c = com.ralsania.apocalypse.ApocalypseWrath.charge(s);
        if (c <= 0) {
            return;
        }
        net.minecraft.util.RandomSource r = pl.m_217043_();
        double a = Math.toRadians(pl.f_20883_);
        if (c < com.ralsania.apocalypse.ApocalypseWrath.MAX) {
            // The per-tick chance rises with charge: c = 1 gives 0.25, c = 3 gives 0.45; a coin
            // flip picks an ember or a fire wisp.
            if (r.m_188501_() < 0.15F + 0.10F * c) {
                double up = r.m_188500_() * 1.2;
                mc.f_91073_.m_7106_(r.m_188499_() ? ModParticles.EMBER.get() : ModParticles.FIRE_WISP.get(),
                        pl.m_20185_() - Math.cos(a) * 0.45 - Math.sin(a) * (0.5 + up * 0.5) + (r.m_188500_() - 0.5) * 0.3,
                        pl.m_20186_() + 0.8 + up,
                        pl.m_20189_() - Math.sin(a) * 0.45 + Math.cos(a) * (0.5 + up * 0.5) + (r.m_188500_() - 0.5) * 0.3,
                        0, 0.02 + r.m_188500_() * 0.02, 0);
            }
            // Returning keeps the below-MAX trickle and the full-charge aura mutually exclusive.
            return;
        }
        // 充能达到 8：周身环绕深红火焰，第一人称时减量并收紧高度。
        boolean firstPerson = pl == mc.f_91074_ && mc.f_91066_.m_92176_().m_90612_();
        for (int i = 0; i < (firstPerson ? 1 : 3); i++) {
            double ang = r.m_188500_() * Math.PI * 2;
            double rad = 0.5 + r.m_188500_() * 0.2;
            // Index 0 spawns a red ember and later indices red fire wisps, on a ring of radius 0.5
            // to 0.7.
            mc.f_91073_.m_7106_(i == 0 ? ModParticles.RED_EMBER.get() : ModParticles.RED_FIRE_WISP.get(),
                    pl.m_20185_() + Math.cos(ang) * rad, pl.m_20186_() + r.m_188500_() * (firstPerson ? 1.1 : 1.9),
                    pl.m_20189_() + Math.sin(ang) * rad, 0, 0.03 + r.m_188500_() * 0.03, 0);
        }
        // Every other tick by the f_19797_ counter a dark red dust of size 1.0 is added, built
        // fresh on each such call.
        if (pl.f_19797_ % 2 == 0) {
            mc.f_91073_.m_7106_(new net.minecraft.core.particles.DustParticleOptions(
                    new org.joml.Vector3f(0.9F, 0.08F, 0.06F), 1.0F),
                    pl.m_20208_(0.8), pl.m_20186_() + r.m_188500_() * 2, pl.m_20262_(0.8),
                    0, 0, 0);
        }
    }

    /** 主手或副手物品的灵能附魔等级（MagicManaImbued）是否至少为 2。 */
    private static boolean spirit(Player pl) {
        for (net.minecraft.world.item.ItemStack s : new net.minecraft.world.item.ItemStack[]{pl.m_21205_(), pl.m_21206_()}) {
            // m_41782_ is checked before m_41783_ is read; main hand is tried first, and if
            // neither hand has a value of 2 or more the result is false.
            if (s.m_41782_() && s.m_41783_().m_128451_("MagicManaImbued") >= 2) {
                return true;
            }
        }
        return false;
    }

    /** 魂之守护：周身环绕上升的魔力粒子（第一人称时减量）。 */
    private static void spiritAura(Minecraft mc, Player pl) {
        net.minecraft.util.RandomSource r = pl.m_217043_();
        boolean firstPerson = pl == mc.f_91074_ && mc.f_91066_.m_92176_().m_90612_();
        for (int i = 0; i < (firstPerson ? 1 : 3); i++) {
            double a = r.m_188500_() * Math.PI * 2;
            double rad = 0.45 + r.m_188500_() * 0.2;
            double y = r.m_188500_() * (firstPerson ? 1.1 : 1.9);
            // As in apocalypseFx, index 0 gives a mana ember and the rest mana wisps, on a ring of
            // radius 0.45 to 0.65.
            mc.f_91073_.m_7106_(i == 0 ? ModParticles.MANA_EMBER.get() : ModParticles.MANA_WISP.get(),
                    pl.m_20185_() + Math.cos(a) * rad, pl.m_20186_() + y, pl.m_20189_() + Math.sin(a) * rad,
                    0, 0.03 + r.m_188500_() * 0.03, 0);
        }
        // 第一人称：隔 tick 在视野前方左右两侧偏下各生成一点。
        if (firstPerson && pl.f_19797_ % 2 == 0) {
            net.minecraft.world.phys.Vec3 eye = pl.m_146892_();
            net.minecraft.world.phys.Vec3 look = pl.m_20252_(1.0F);
            net.minecraft.world.phys.Vec3 right = look.m_82537_(new net.minecraft.world.phys.Vec3(0, 1, 0));
            // If right comes out with a length measure below 1.0E-4 it is replaced by (1, 0, 0),
            // so the normalizing step and side offsets stay defined.
            right = right.m_82556_() < 1.0E-4 ? new net.minecraft.world.phys.Vec3(1, 0, 0) : right.m_82541_();
            net.minecraft.world.phys.Vec3 up = right.m_82537_(look).m_82541_();
            // s takes only -1 and 1, one point per side: 0.45 to 0.8 sideways, 0.25 to 0.65 down
            // and 1.1 to 1.5 ahead of the eye position.
            for (int s = -1; s <= 1; s += 2) {
                double side = s * (0.45 + r.m_188500_() * 0.35);
                double down = 0.25 + r.m_188500_() * 0.4;
                double ahead = 1.1 + r.m_188500_() * 0.4;
                net.minecraft.world.phys.Vec3 p = eye.m_82549_(look.m_82490_(ahead)).m_82549_(right.m_82490_(side)).m_82549_(up.m_82490_(-down));
                mc.f_91073_.m_7106_(r.m_188499_() ? ModParticles.MANA_WISP.get() : ModParticles.MANA_EMBER.get(),
                        p.f_82479_, p.f_82480_, p.f_82481_, 0, 0.02 + r.m_188500_() * 0.02, 0);
            }
        }
    }

    /**
     * Though declared last, it is set during class initialization, before any tick handler call
     * can read it.
     */
    private static final DustParticleOptions STEEL =
            new DustParticleOptions(new Vector3f(0.80F, 0.88F, 1.0F), 1.0F);

}
