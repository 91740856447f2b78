/*
 * Defines the bow skill tree and runs its server-side effects. The static block registers every
 * node. setPrecise stores a readied time in READY, and onArrowJoin consumes it on the player's
 * next new arrow. That arrow gets its damage and speed raised, and its target goes into HOMING,
 * which onBowTick steers each server tick. The hurt, kill and player-tick handlers scale damage,
 * award tree progress and grant Speed. Precise shot therefore needs setPrecise to run first, and
 * the arrow must join within 200 ticks.
 */
package com.ralsania.mastery;

import com.ralsania.goblin.ModGoblins;
import com.ralsania.mana.ManaManager;
import com.ralsania.network.ModNetwork;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The <b>Bowman</b> skill tree. Nodes:
 * <ul>
 *   <li><b>steady</b> — +10% arrow damage.</li>
 *   <li><b>eagle_eye</b> — precise-shot window full at 12 t instead of 20 t; precise-shot
 *       cooldown 40 t instead of 60 t.</li>
 *   <li><b>piercing</b> — every arrow gains a pierce level; crit arrows that spend 1 mana get at
 *       least 4 and +15% base damage.</li>
 *   <li><b>headshot</b> — +30% when the arrow lands above 75% of the target's height.</li>
 *   <li><b>recover</b> — ~1/3 chance to get a pickup-able arrow back on a hit.</li>
 *   <li><b>swift_feet</b> — Speed II while drawing.</li>
 *   <li><b>master</b> — +10% arrow damage and half precise-shot cooldown.</li>
 * </ul>
 * <b>Precise shot</b>: readies on 1 mana; the next arrow within 200 ticks deals ×1.5 base damage,
 * flies ×1.6 faster as a crit and homes on the target straight ahead. Arrow hits and kills feed
 * the bow skill.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class BowTree {
    /**
     * The static block below fills this single shared tree before any handler can query it.
     */
    public static final WeaponTree TREE = WeaponTree.generic("bow", "MagicBowTree", "");

    static {
        // Each call gives a node id, two position offsets, a number, prerequisite ids, an icon
        // supplier and a flag that is true for the active skills.
        TREE.add("steady",       0,      0, 1, List.of(), () -> Items.f_42411_, false, 0);
        TREE.add("quick_shot",   0,    -85, 1, List.of(), () -> Items.f_42412_, true, 0);
        TREE.add("precise_shot", -110, 40, 3, List.of("steady"),             () -> Items.f_42737_, true, 0);
        TREE.add("eagle_eye",    -110, 80, 6, List.of("precise_shot"),       () -> Items.f_42545_, false, 0);
        TREE.add("piercing",     0,    40, 3, List.of("steady"),              () -> Items.f_42412_, false, 0);
        TREE.add("headshot",     0,    80, 5, List.of("piercing"),            () -> Items.f_42681_, false, 0);
        TREE.add("recover",      110,  40, 3, List.of("steady"),              () -> Items.f_42402_, false, 0);
        TREE.add("swift_feet",   110,  80, 5, List.of("recover"),             () -> Items.f_42463_, false, 0);
        // master unlocks only after the ends of all three branches: eagle_eye, headshot and
        // swift_feet.
        TREE.add("master",       0,   125, 12, List.of("eagle_eye", "headshot", "swift_feet"), () -> Items.f_42717_, false, 0);
        // active skills — not prereqs of master
        TREE.add("arrow_rain",   -165, 80, 6, List.of("precise_shot"),        SkillIcons.BOW_RAIN, true, 0);
        TREE.add("triple_shot",  55,   80, 5, List.of("piercing"),            SkillIcons.BOW_TRIPLE, true, 0);
        TREE.add("hunter_mark",  165,  80, 5, List.of("recover"),             SkillIcons.BOW_MARK, true, 0);
    }

    /**
     * Ticks for the precise-shot window to fill; preciseFull swaps in 12 when eagle_eye is
     * learned.
     */
    public static final int PRECISE_FULL = 20;
    public static final int PRECISE_FULL_EAGLE = 12;

    private BowTree() {}

    /* ---------------------------------------------------------------- helpers */

    public static boolean isBow(ItemStack stack) {
        // Crossbows and the blowpipe count as bows, so every bow rule in this class applies to
        // them too.
        return stack.m_41720_() instanceof BowItem || stack.m_41720_() instanceof CrossbowItem
                || stack.m_150930_(ModGoblins.BLOWPIPE.get());
    }
    /** Whether the player has learned the given node of this tree. */
    public static boolean has(Player p, String node) { return TREE.has(p, node); }

    /**
     * Precise shot counts only while it sits in equipped slot 0; learning the node alone is not
     * enough.
     */
    public static boolean preciseOn(Player p) {
        TreeNode n = TREE.equipped(p, 0);
        return n != null && "precise_shot".equals(n.id());
    }
    public static int preciseFull(Player p) { return has(p, "eagle_eye") ? PRECISE_FULL_EAGLE : PRECISE_FULL; }

    private static final String TAG = "MagicPreciseArrow";
    /**
     * Maps a player's UUID to the game time they readied precise shot. The next arrow and logout
     * both remove the entry.
     */
    private static final Map<UUID, Long> READY = new HashMap<>();

    /**
     * Base 60 ticks, or 40 with eagle_eye, then halved by master, so eagle_eye plus master gives
     * 20 before Transform.cooldown is applied.
     */
    private static int preciseCooldown(Player p) {
        int t = has(p, "eagle_eye") ? 40 : 60; // 2 s / 3 s
        return Transform.cooldown(p, has(p, "master") ? t / 2 : t);
    }

    /** Ready/cancel the precise shot; readying spends 1 mana. */
    public static void setPrecise(ServerPlayer p, boolean ready) {
        // Readying needs precise shot equipped, a bow in the checked hand and no cooldown on that
        // item. If any check fails, or ready is false, the flag is cleared instead.
        if (ready && preciseOn(p) && isBow(p.m_21211_())
                && !p.m_36335_().m_41519_(p.m_21211_().m_41720_())) {
            // Mana is spent before the flag is stored. With no mana the method returns early, so
            // an earlier flag is left as it was.
            if (!ManaManager.tryConsume(p, 1)) { ManaManager.notifyEmpty(p); return; }
            // The stored time lets onArrowJoin reject arrows loosed more than 200 ticks later.
            READY.put(p.m_20148_(), p.m_9236_().m_46467_());
            p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_276532_, SoundSource.PLAYERS, 1.0F, 1.8F);
        } else {
            READY.remove(p.m_20148_());
        }
    }

    /** The living entity in a tight cone straight ahead (for the precise-shot homing). */
    static LivingEntity aimTarget(ServerPlayer p) {
        Vec3 eye = p.m_146892_();
        Vec3 look = p.m_20154_();
        LivingEntity best = null;
        double bestDot = 0.975; // ~12.8° cone
        for (LivingEntity e : p.m_284548_().m_6443_(LivingEntity.class,
                new AABB(eye, eye.m_82549_(look.m_82490_(64))).m_82400_(8),
                o -> o != p && o.m_6084_() && !o.m_7307_(p) && !(o instanceof ArmorStand))) {
            // Aims at the target's mid-height and skips anything closer than 1 block or farther
            // than 64.
            Vec3 to = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0).m_82546_(eye);
            double d = to.m_82553_();
            if (d > 64 || d < 1) continue;
            // The candidate with the largest dot product wins, meaning the one nearest the
            // crosshair, not the nearest in distance. For example, 0.99 beats 0.98 whatever their
            // range. The check on p and e must also pass.
            double dot = to.m_82490_(1 / d).m_82526_(look);
            if (dot > bestDot && p.m_142582_(e)) { bestDot = dot; best = e; }
        }
        return best;
    }

    /* ---------------------------------------------------------------- arrows */

    /** Every server-side arrow passes through once (re-joins after leaving the world don't). */
    @SubscribeEvent
    public static void onArrowJoin(EntityJoinLevelEvent event) {
        // Ignores client levels and non-arrows; arrows without a server-player owner return on the
        // next line.
        if (event.getLevel().m_5776_() || !(event.getEntity() instanceof AbstractArrow arrow)) return;
        if (!(arrow.m_19749_() instanceof ServerPlayer p)) return;
        // An arrow that has already ticked, or already carries the key, is skipped, so it is never
        // buffed twice. Writing false marks it as seen even when it ends up not precise.
        if (arrow.f_19797_ > 0 || arrow.getPersistentData().m_128441_(TAG)) return;
        arrow.getPersistentData().m_128379_(TAG, false);

        // Piercing: every arrow gains a pierce level; crit arrows that spend 1 mana get at least 4.
        if (has(p, "piercing") && arrow.m_36796_() < 5) {
            if (arrow.m_36792_() && ManaManager.tryConsume(p, 1)) {
                arrow.m_36767_((byte) Math.max(4, arrow.m_36796_() + 1));
                // Compounds with the precise ×1.5 below, so a piercing crit precise arrow carries
                // 1.15 × 1.5 = 1.725× base damage.
                arrow.m_36781_(arrow.m_36789_() * 1.15); // +15% base damage
                p.m_284548_().m_8767_(ParticleTypes.f_123809_, arrow.m_20185_(), arrow.m_20186_(),
                        arrow.m_20189_(), 8, 0.2, 0.2, 0.2, 0.3);
            } else {
                arrow.m_36767_((byte) (arrow.m_36796_() + 1));
            }
        }
        // Skill-specific shot handling — see BowSkills.
        BowSkills.onShot(p, arrow);

        // Precise shot: consume the readied flag; tag the arrow, auto-aim, arm the cooldown.
        Long when = READY.remove(p.m_20148_());
        // Example: readied at time 1000, an arrow that joins at 1201 gets nothing.
        if (when == null || p.m_9236_().m_46467_() - when > 200) return;
        // The main hand is preferred; the offhand is used only when the main hand holds no bow.
        ItemStack bow = isBow(p.m_21205_()) ? p.m_21205_() : p.m_21206_();
        if (!isBow(bow)) return; // swapped away mid-draw — no tag, no homing, no cooldown
        arrow.getPersistentData().m_128379_(TAG, true);
        arrow.m_36781_(arrow.m_36789_() * 1.5);
        arrow.m_20256_(arrow.m_20184_().m_82490_(1.6));
        arrow.m_36762_(true);
        LivingEntity target = aimTarget(p);
        if (target != null) {
            // Passing true here turns gravity off for the homing flight, and onBowTick passes
            // false when homing ends.
            arrow.m_20242_(true);
            // Stores the target's numeric id, not the entity; onBowTick looks it up again each
            // tick.
            HOMING.put(arrow, target.m_19879_());
        }
        // The cooldown is put on the bow item, which is what setPrecise checks before letting the
        // shot be readied again.
        p.m_36335_().m_41524_(bow.m_41720_(), preciseCooldown(p));
        p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_12517_, SoundSource.PLAYERS, 0.8F, 1.9F);
    }

    /** Precise-shot steering: while airborne, the arrow eases its heading toward its target. */
    private static final int HOMING_TICKS = 100;
    private static final Map<AbstractArrow, Integer> HOMING = new HashMap<>();

    @SubscribeEvent
    public static void onBowTick(TickEvent.ServerTickEvent event) {
        // Runs once per tick at the END phase; an empty map returns at once.
        if (event.phase != TickEvent.Phase.END || HOMING.isEmpty()) return;
        Iterator<Map.Entry<AbstractArrow, Integer>> it = HOMING.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            AbstractArrow arrow = e.getKey();
            // The id is resolved in the arrow's own level and gives null if the target is gone
            // from it.
            Entity target = arrow.m_9236_().m_6815_(e.getValue());
            // Drops the entry when the arrow is removed, older than 100 ticks, has a missing or
            // dead target, or has squared speed under 0.01. That last check also keeps the
            // division by speed below away from zero.
            if (arrow.m_213877_() || arrow.f_19797_ > HOMING_TICKS || target == null || !target.m_6084_()
                    || arrow.m_20184_().m_82556_() < 0.01) {
                arrow.m_20242_(false); // gravity back in
                it.remove();
                continue;
            }
            Vec3 vel = arrow.m_20184_();
            double speed = vel.m_82553_();
            Vec3 to = target.m_20182_().m_82520_(0, target.m_20206_() * 0.6, 0)
                    .m_82546_(arrow.m_20182_()).m_82541_();
            // Blends the unit heading 35% toward the target, then restores the old speed. A
            // heading of (1,0,0) with the target along (0,0,1) lerps to (0.65,0,0.35), so the
            // arrow turns about 28° that tick.
            Vec3 steer = vel.m_82490_(1 / speed).m_165921_(to, 0.35).m_82541_().m_82490_(speed);
            arrow.m_20256_(steer);
            arrow.f_19812_ = true;
            arrow.f_19864_ = true;
            if (arrow.m_9236_() instanceof ServerLevel sl)
                ModNetwork.fx(sl, new ModNetwork.Fx(
                        8, arrow.m_20185_(),
                        arrow.m_20186_(), arrow.m_20189_(), -(float) steer.f_82479_,
                        -(float) steer.f_82480_, -(float) steer.f_82481_, 0.06F, 6, 0x9AF0FF));
        }
    }

    /* ---------------------------------------------------------------- skills */

    @SubscribeEvent
    public static void onArrowHurt(LivingHurtEvent event) {
        // Counts only damage whose direct source is an arrow owned by a server player who is not
        // the one being hurt.
        if (!(event.getSource().m_7640_() instanceof AbstractArrow arrow)) return;
        if (!(arrow.m_19749_() instanceof ServerPlayer p) || p == event.getEntity()) return;
        LivingEntity t = event.getEntity();

        // Bonuses add up: steady, master and headshot together give 1.5, turning 6 damage into 9.
        float mult = 1.0F;
        if (has(p, "steady")) mult += 0.10F;
        if (has(p, "master")) mult += 0.10F;
        // Example: a 2-block target standing at y 64 needs the arrow above y 65.5.
        if (has(p, "headshot") && arrow.m_20186_() > t.m_20186_() + t.m_20206_() * 0.75) {
            mult += 0.30F;
            ExtraSkills.ring(p.m_284548_(), new Vec3(t.m_20185_(), t.m_20188_(), t.m_20189_()), 0.8F, 8, 0xFFE070);
            p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_11686_, SoundSource.PLAYERS, 0.6F, 1.6F);
        }
        event.setAmount(event.getAmount() * mult);

        // Only pickup-allowed arrows qualify, on a 33% roll. When the inventory call returns
        // false, the same item goes to m_36176_ instead.
        if (has(p, "recover") && arrow.f_36705_ == AbstractArrow.Pickup.ALLOWED
                && p.m_217043_().m_188501_() < 0.33F
                && !p.m_150109_().m_36054_(new ItemStack(Items.f_42412_)))
            p.m_36176_(new ItemStack(Items.f_42412_), false);

        // Each arrow hit grants 1 point to the tree; onArrowKill adds 10 on a kill.
        TREE.gain(p, 1);
    }

    @SubscribeEvent
    public static void onArrowKill(LivingDeathEvent event) {
        if (!(event.getSource().m_7640_() instanceof AbstractArrow arrow)) return;
        if (!(arrow.m_19749_() instanceof ServerPlayer p) || p == event.getEntity()) return;
        TREE.gain(p, 10);
    }

    @SubscribeEvent
    public static void onBowPlayerTick(TickEvent.PlayerTickEvent event) {
        // Checks every 10 ticks while the effect lasts 15. The 5-tick overlap keeps the Speed
        // unbroken while drawing, and amplifier 1 is Speed II.
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer p) || p.f_19797_ % 10 != 0) return;
        // swift_feet — Speed II while drawing a bow.
        if (p.m_6117_() && isBow(p.m_21211_()) && has(p, "swift_feet"))
            p.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 15, 1, false, false, true));
    }

    /**
     * Clone copies learned nodes from the old player entity to the new one; login and respawn then
     * push the tree to the client.
     */
    @SubscribeEvent public static void onBowTreeClone(PlayerEvent.Clone event) { TREE.copy(event.getOriginal(), event.getEntity()); }
    @SubscribeEvent public static void onBowTreeLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) TREE.sync(p);
    }
    @SubscribeEvent public static void onBowTreeRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) TREE.sync(p);
    }
    @SubscribeEvent public static void onBowLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Clears a readied flag left by a departing player; HOMING is keyed by arrow, not player,
        // so it is not touched here.
        READY.remove(event.getEntity().m_20148_());
    }
}
