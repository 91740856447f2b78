/*
 * Defines the gauntlet mastery tree and runs the gauntlet skills on the server through Forge event
 * handlers and static entry points. The skills are a block stance that only guards from the front
 * and is timed from GUARD, a charged punch and a shockwave gated by per-player cooldown slots in
 * CD, and two transformations, Brawler Fury and Clenched Fists, which transform() keeps from
 * running together. Each transformation keeps its flag and next-upkeep time in player persistent
 * data, and a tick handler charges mana or tears it down. Gauntlet hits and kills feed mastery XP
 * through TREE, and login, clone and logout handlers reset the transformations and the guard
 * state.
 */
package com.ralsania.mastery;

import com.ralsania.gauntlet.FistGauntletItem;
import com.ralsania.gauntlet.ModGauntlets;
import com.ralsania.gem.ModGems;
import com.ralsania.gem.SolarGauntletItem;
import com.ralsania.jonkey.Primate;
import com.ralsania.leviathan.DualHand;
import com.ralsania.mana.ManaManager;
import com.ralsania.network.ModNetwork;
import com.ralsania.werewolf.WerewolfGloveItem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Brawler mastery. Fury is a real transformation (persistent NBT, mana upkeep, clean
 * end on weapon swap / respawn). Every kill and every hit grows the lines.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class GauntletTree {

    /**
     * Shared by the handlers here: has() answers skill checks from it, hits and kills add XP to
     * it, and the clone, login and respawn handlers copy and sync it.
     */
    public static final WeaponTree TREE = WeaponTree.generic(
            "gauntlet", "MagicGauntletTree", "charged_punch");

    static {
        // iron_fist and triple_combo list no other ids, and every other entry names only ids that
        // were added earlier in this block; triple_combo is the only entry whose icon comes from a
        // gauntlet item instead of SkillIcons.
        TREE.add("iron_fist", 0, 0, 1, List.of(), SkillIcons.GAUNTLET_IRON_FIST, false, 0);
        TREE.add("triple_combo", 0, -85, 1, List.of(), () -> ModGauntlets.LEATHER.get(), true, 0);
        TREE.add("charged_punch", -110, 40, 3, List.of("iron_fist"), SkillIcons.GAUNTLET_CHARGED, true, 0);
        TREE.add("heavy_hands", -110, 80, 5, List.of("charged_punch"), SkillIcons.GAUNTLET_HEAVY, false, 0);
        TREE.add("shockwave", 0, 40, 3, List.of("iron_fist"), SkillIcons.GAUNTLET_SHOCKWAVE, true, 0);
        TREE.add("aftershock", 0, 80, 5, List.of("shockwave"), SkillIcons.GAUNTLET_AFTERSHOCK, false, 0);
        TREE.add("brawler_fury", 110, 40, 5, List.of("iron_fist"), SkillIcons.GAUNTLET_FURY, true, 0);
        TREE.add("berserk", 110, 80, 6, List.of("brawler_fury"), SkillIcons.GAUNTLET_BERSERK, false, 0);
        // champion is the only entry that lists three ids: the last node of the charged punch,
        // shockwave and fury lines.
        TREE.add("champion", 0, 125, 12, List.of("heavy_hands", "aftershock", "berserk"),
                SkillIcons.GAUNTLET_CHAMPION, false, 0);
        // block, clenched_fists and fighting_spirit hang off iron_fist and clenched_fists, and
        // none of them is among the ids champion lists.
        TREE.add("block", -55, 80, 4, List.of("iron_fist"), SkillIcons.GAUNTLET_BLOCK, true, 0);
        TREE.add("clenched_fists", 220, 40, 5, List.of("iron_fist"), SkillIcons.GAUNTLET_FISTS, true, 0);
        TREE.add("fighting_spirit", 220, 80, 9, List.of("clenched_fists"), SkillIcons.GAUNTLET_SPIRIT, false, 0);
    }

    // ── Brawler Fury hold time ─────────────────────────────────────────────────
    public static final int FURY_CHARGE = 40;      // 2s held to transform

    // ── Brawler Fury transform ─────────────────────────────────────────────────
    private static final String FURY = "MagicBrawlerFury";
    /**
     * Absolute game time at which the next Fury upkeep mana is due; it is written on activation
     * and again after each paid upkeep.
     */
    private static final String FURY_NEXT = "MagicBrawlerFuryNext";
    private static final int FURY_CYCLE = 200;     // 10s per mana of upkeep
    /**
     * Red dust drawn around a player in Fury every third tick by onGauntletTick.
     */
    private static final DustParticleOptions RED =
            new DustParticleOptions(new Vector3f(0.95f, 0.2f, 0.1f), 1.4f);
    /**
     * A fixed id lets speed() find and remove the same movement modifier it added.
     */
    private static final UUID FURY_SPEED = UUID.fromString("7d1e9a40-2b6c-4f8e-9a31-5c2d7e8f9a01");

    // ── Block stance ────────────────────────────────────────────────────────────
    public static final int GUARD_DELAY = 30;
    /**
     * Game time at which each player raised the guard. An entry exists only between guardStart and
     * guardStop or logout, and the stance blocks only once GUARD_DELAY ticks have passed.
     */
    private static final Map<UUID, Long> GUARD = new HashMap<>();
    // Per-player cooldown ends: charged punch, shockwave, fury
    private static final Map<UUID, long[]> CD = new HashMap<>();
    /**
     * Shorthand for TREE.has, used by the skill checks below.
     */
    public static boolean has(Player p, String n) { return TREE.has(p, n); }

    private GauntletTree() {}

    /** The item is a fist weapon, or bare fists that may carry a gem gauntlet. */
    public static boolean isGauntlet(Player p) {
        // A fist weapon in the main hand counts at once; otherwise the main hand must be empty,
        // the player must not be transformed by Primate, and ModGems must report a non-empty gem
        // gauntlet.
        ItemStack main = p.m_21205_();
        if (isGauntletItem(main)) return true;
        return main.m_41619_() && !Primate.transformed(p)
                && !ModGems.gauntlet(p).m_41619_();
    }

    /**
     * Matches by item class, so subclasses of these three item types count as well.
     */
    public static boolean isGauntletItem(ItemStack s) {
        return s.m_41720_() instanceof WerewolfGloveItem
                || s.m_41720_() instanceof SolarGauntletItem
                || s.m_41720_() instanceof FistGauntletItem;
    }

    // ── The stance owns right-click: a gauntlet is blocking, not casting ───────

    private static boolean blocksRightClick(Player p) {
        // Right-click becomes the stance only when TREE reports block at equip index 1 and the off
        // hand does not hold a DualHand dual item, which keeps its own right-click.
        var eq = isGauntlet(p) ? TREE.equipped(p, 1) : null;
        return eq != null && "block".equals(eq.id())
                && !DualHand.isDual(p.m_21206_());
    }

    @SubscribeEvent
    public static void onGuardRightClick(PlayerInteractEvent.RightClickItem event) {
        // Only the off-hand pass is cancelled, so the main-hand pass of the same click is left
        // alone.
        if (event.getHand() == InteractionHand.OFF_HAND && blocksRightClick(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onGuardRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getHand() == InteractionHand.OFF_HAND && blocksRightClick(event.getEntity())) {
            // Denying item use stops the off-hand item while the clicked block can still react,
            // unlike cancelling the whole event.
            event.setUseItem(Event.Result.DENY);
        }
    }

    public static void guardStart(ServerPlayer p) {
        // Stores the game time of the press; a repeat call restarts the GUARD_DELAY wait because
        // put overwrites the entry.
        if (isGauntlet(p) && has(p, "block")) GUARD.put(p.m_20148_(), p.m_9236_().m_46467_());
    }

    public static void guardStop(ServerPlayer p) {
        // The guard fx is cleared only when an entry actually existed, so repeated stops send
        // nothing.
        if (GUARD.remove(p.m_20148_()) != null) {
            ActiveSkills.fx(p, "gauntlet_guard", 0f, 0);
        }
    }

    public static boolean guarding(Player p) {
        Long since = GUARD.get(p.m_20148_());
        // Example: a guard started at tick 1000 counts from tick 1030 onward; before that the
        // entry exists but no damage is blocked.
        return since != null && p.m_9236_().m_46467_() - since >= GUARD_DELAY;
    }

    // ── The stance is done from the front ───────────────────────────────────────
    // Only damage arriving from in front of the player is guarded. Some damage
    // types always get through, and everything from behind ignores the stance.

    @SubscribeEvent
    public static void onGuardAttack(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        // The gauntlet must still be in hand at the moment of the hit, not only when the stance
        // began.
        if (!guarding(p) || !isGauntlet(p)) return;
        var src = event.getSource();
        Vec3 from = src.m_7270_();
        // Damage with no source position can't be judged front or back, so it lands. Damage
        // carrying the first tag is also let through unless it carries the second tag too.
        if (from == null || src.m_269533_(DamageTypeTags.f_276146_)
                && !src.m_269533_(DamageTypeTags.f_268415_)) {
            return; // this damage can't be guarded
        }
        // Both vectors are flattened to the horizontal plane, so looking up or down, or an
        // attacker above or below, does not change the front test.
        Vec3 to = from.m_82546_(p.m_146892_()).m_82542_(1, 0, 1);
        Vec3 look = p.m_20252_(1f).m_82542_(1, 0, 1);
        // A dot product of at least 0.5 between the normalised directions means the source is
        // within 60 degrees either side of the facing. A source almost exactly at the eye has no
        // direction and is not blocked.
        if (to.m_82556_() < 1.0E-4 || look.m_82541_().m_82526_(to.m_82541_()) < 0.5) {
            return; // it didn't come from the front
        }

        // Cancelling the attack event stops the whole hit, so no damage is dealt.
        event.setCanceled(true);
        ServerLevel level = p.m_284548_();
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_12346_,
                SoundSource.PLAYERS, 1.0F, 0.9F + p.m_217043_().m_188501_() * 0.2F);
        Vec3 l = p.m_20252_(1f);
        level.m_8767_(ParticleTypes.f_123797_, p.m_20185_() + l.f_82479_ * 0.8, p.m_20188_() - 0.2,
                p.m_20189_() + l.f_82481_ * 0.8, 8, 0.2, 0.2, 0.2, 0.2);
        // Caught the swing: the attacker reels back instead of landing the hit
        if (src.m_7640_() instanceof LivingEntity attacker
                && attacker.m_20270_(p) < 4.0) {
            // The knockback pushes the attacker away from the player. Only living sources closer
            // than 4 blocks reel, so distant shooters are not pushed.
            attacker.m_147240_(0.5, p.m_20185_() - attacker.m_20185_(), p.m_20189_() - attacker.m_20189_());
        }
        // Every blocked hit wears the fists.
        ItemStack hand = p.m_21205_().m_41763_()
                ? p.m_21205_() : p.m_21206_();
        // The main hand is worn if it can take damage, otherwise the off hand; creative players
        // and items without durability lose nothing. Each block costs 4 durability, and the
        // callback sends the break event for the slot that was used.
        if (!p.m_150110_().f_35937_ && hand.m_41763_()) {
            hand.m_41622_(4, p, x -> x.m_21166_(
                    hand == p.m_21205_()
                            ? EquipmentSlot.MAINHAND
                            : EquipmentSlot.OFFHAND));
        }
    }

    // ── Worn gauntlets swing without attack cooldown ────────────────────────────

    private static final UUID NO_COOLDOWN =
            UUID.fromString("7d1e9a40-2b6c-4f8e-9a31-5c2d7e8f9a02");

    @SubscribeEvent
    public static void onWornGauntletTick(TickEvent.PlayerTickEvent event) {
        // Runs at the end of every fifth tick on both sides, so the modifier follows a change of
        // hand within 5 ticks.
        if (event.phase != TickEvent.Phase.END || event.player.f_19797_ % 5 != 0) return;
        Player p = event.player;
        var speed = p.m_21051_(Attributes.f_22283_);
        if (speed == null) return;
        // Only a gem gauntlet on an empty main hand counts as worn; a fist weapon item in hand
        // keeps the normal swing cooldown.
        boolean worn = p.m_21205_().m_41619_() && isGauntlet(p);
        // The existence checks keep the modifier from being added twice or removed when absent.
        if (worn && speed.m_22111_(NO_COOLDOWN) == null) {
            // A huge attack speed bonus removes the swing cooldown
            speed.m_22118_(new AttributeModifier(
                    NO_COOLDOWN, "worn_gauntlet", 100, AttributeModifier.Operation.ADDITION));
        } else if (!worn && speed.m_22111_(NO_COOLDOWN) != null) {
            speed.m_22120_(NO_COOLDOWN);
        }
    }

    @SubscribeEvent
    public static void onGuardTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // An empty GUARD map lets the usual case, where nobody is guarding, return before the
        // lookup.
        if (!(event.player instanceof ServerPlayer p) || GUARD.isEmpty()) return;
        Long since = GUARD.get(p.m_20148_());
        if (since == null) return;
        // Swapping the gauntlet out or dying drops the guard through guardStop, which also clears
        // its fx.
        if (!isGauntlet(p) || !p.m_6084_()) {
            guardStop(p);
            return;
        }
        long held = p.m_9236_().m_46467_() - since;
        // The equality test fires the raised-guard fx and sound once, on the exact tick the delay
        // completes.
        if (held == GUARD_DELAY) {
            ActiveSkills.fx(p, "gauntlet_guard", 1f, 72000);
            p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_11678_,
                    SoundSource.PLAYERS, 1.0F, 0.8F);
        }
        // A raised guard slows the player down while it is held
        if (held >= GUARD_DELAY) {
            // A 5-tick effect reapplied every tick lasts only while the guard is held and runs out
            // within 5 ticks of release.
            p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 5, 1, false, false, false));
        }
    }

    private static int cooldown(Player p, int ticks) {
        // champion halves the base with integer division before Transform.cooldown sees it: 70
        // becomes 35 and 120 becomes 60.
        return Transform.cooldown(p, has(p, "champion") ? ticks / 2 : ticks);
    }

    /** Starts the cooldown in the given slot if it has run out. */
    private static boolean ready(ServerPlayer p, int slot, int ticks) {
        long now = p.m_9236_().m_46467_();
        // A new array is all zero, so a player's first use of any slot is always ready.
        long[] cd = CD.computeIfAbsent(p.m_20148_(), k -> new long[3]);
        if (now < cd[slot]) return false;
        // The cooldown is stored as soon as the check passes, so a caller that then fails must
        // reset the slot itself, as fury() does when mana runs out.
        cd[slot] = now + cooldown(p, ticks);
        return true;
    }

    private static float punch(ServerPlayer p) {
        // Reads the player's current attack damage attribute, so gear and effects that raise it
        // also scale the punch and the shockwave.
        return (float) p.m_21133_(Attributes.f_22281_);
    }

    // ── Charged Punch ───────────────────────────────────────────────────────────

    /** Does the smashing release itself: dash-lunge, punch line, stun with Heavy Hands. */
    public static void chargedPunch(ServerPlayer p, int ticks) {
        // Releases under 8 held ticks do nothing and start no cooldown, because ready is checked
        // after this line.
        if (!isGauntlet(p) || !has(p, "charged_punch") || ticks < 8) return;
        if (!ready(p, 0, 70)) return;
        // Charge grows from 0 at 8 ticks to 1 at 30 ticks. A 19-tick hold gives c = 0.5, push
        // 1.35, damage three times attack damage and a line of 4 + round(1.5) = 6 steps.
        float c = Math.min(1f, (ticks - 8) / 22f);
        ServerLevel level = p.m_284548_();
        Vec3 look = p.m_20154_().m_82542_(1, 0, 1);
        // Looking straight up or down leaves no horizontal look, so the dash falls back to +Z
        // instead of normalising a zero vector.
        look = look.m_82556_() < 1.0E-4 ? new Vec3(0, 0, 1)
                : look.m_82541_();

        // The weight carries you in
        double push = 0.9 + 0.9 * c;
        // Upward speed is kept, otherwise raised to 0.12 so the lunge lifts a little. The
        // hurt-marked flag sends the new motion to the client, and resetting the fall distance
        // keeps the dash from causing fall damage.
        p.m_20334_(look.f_82479_ * push, Math.max(p.m_20184_().f_82480_, 0.12), look.f_82481_ * push);
        p.f_19864_ = true;
        p.f_19789_ = 0f;

        float dmg = punch(p) * (2f + 2f * c);
        int len = 4 + Math.round(3 * c);
        // The arm is out from your shoulder, not swept past your head.
        Vec3 base = p.m_20182_().m_82520_(0, 1.1, 0);
        // Holds the ids of entities already struck. Boxes of neighbouring steps overlap, so
        // without this set a target would be hit several times.
        Set<Integer> hit = new HashSet<>();
        for (int i = 1; i <= len; i++) {
            Vec3 at = base.m_82549_(look.m_82490_(i));
            // The box widens along the line: radius 0.98 at step 1 and 2.66 at step 7.
            double r = 0.7 + 0.28 * i;
            level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_, at.f_82481_,
                    1 + i / 2, r * 0.35, 0.2, r * 0.35, 0.03);
            if (i % 2 == 1) {
                level.m_8767_(ParticleTypes.f_123766_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0, 0, 0, 0);
            }
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                    new AABB(at, at).m_82377_(r, 1.3, r),
                    e1 -> e1 != p && e1.m_6084_() && !e1.m_7307_(p))) {
                // add returns false for an id already in the set, which skips that target.
                if (!hit.add(e.m_19879_())) continue;
                // Ignore hit invulnerability so every step of the line can land
                e.f_19802_ = 0;
                // Damage falls 6% per step, so a target caught at step 6 takes 64% of dmg.
                e.m_6469_(p.m_269291_().m_269075_(p), dmg * (1f - 0.06f * i));
                // The look vector is negated because this knockback call pushes opposite to the
                // direction it is given.
                e.m_147240_(1.4 + 1.4 * c, -look.f_82479_, -look.f_82481_);
                e.m_20256_(e.m_20184_().m_82520_(0, 0.35 + 0.25 * c, 0));
                e.f_19864_ = true;
                level.m_8767_(ParticleTypes.f_123813_, e.m_20185_(),
                        e.m_20186_() + e.m_20206_() * 0.5, e.m_20189_(), 1, 0, 0, 0, 0);
                // With heavy_hands every struck target is also stunned for 20 ticks and given a
                // 60-tick effect at amplifier 1.
                if (has(p, "heavy_hands")) {
                    RoninTechniques.stun(e, 20);
                    e.m_147207_(new MobEffectInstance(MobEffects.f_19613_, 60, 1), p);
                }
            }
            // At almost full charge, every third step adds an extra burst below the line.
            if (c >= 0.95f && i % 3 == 0) {
                level.m_8767_(ParticleTypes.f_123813_, at.f_82479_, at.f_82480_ - 0.6, at.f_82481_,
                        1, 0, 0, 0, 0);
            }
        }

        ModNetwork.fx(level, new ModNetwork.Fx(
                15, p.m_20185_(), p.m_20186_(), p.m_20189_(), (float) Math.atan2(look.f_82481_, look.f_82479_),
                len + 1f, p.m_217043_().m_188501_() * 100f, 0f, len + 20, 0xFFB060));
        ModNetwork.fx(level, new ModNetwork.Fx(
                12, base.f_82479_ + look.f_82479_ * 1.5, p.m_20186_() + 0.1, base.f_82481_ + look.f_82481_ * 1.5,
                2.5f + c, 2f, 0f, 0f, 12, 0xFFE0B0));
        // The true flag also sends the swing to the player's own client.
        p.m_21011_(InteractionHand.MAIN_HAND, true);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_12314_,
                SoundSource.PLAYERS, 1.6F, 0.5F);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS,
                0.8F + 0.6F * c, 1.2F);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11893_,
                SoundSource.PLAYERS, 1.0F, 1.6F);
        // The screen shake grows with the charge
        ModNetwork.shake(level, p.m_20182_(), 10D, 0.5F + 0.6F * c, 10);
        ActiveSkills.fx(p, "charged_punch", c, 10);
    }

    // ── Shockwave: AoE damage + knockback; Aftershock widens it and slows ──────
    public static void shockwave(ServerPlayer p) {
        // The cooldown is spent only after both the skill and gauntlet checks pass, because ready
        // comes last in the chain.
        if (!isGauntlet(p) || !has(p, "shockwave") || !ready(p, 1, 120)) return;
        ServerLevel level = p.m_284548_();
        boolean big = has(p, "aftershock");
        // aftershock widens the radius from 5 to 8 blocks and adds the slow below.
        double r = big ? 8.0 : 5.0;
        Vec3 c = p.m_20182_();
        float dmg = punch(p) * 1.5f;
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                p.m_20191_().m_82377_(r, 2.0, r),
                e -> e != p && e.m_6084_() && !e.m_7307_(p))) {
            // Distance is measured flat, so the square box from the query becomes a circle and a
            // height difference within 2 blocks does not reduce damage.
            Vec3 d = e.m_20182_().m_82546_(c).m_82542_(1, 0, 1);
            double dist = d.m_82553_();
            if (dist > r) continue;
            // Ignore hit invulnerability; damage falls off with distance
            e.f_19802_ = 0;
            // Example: attack 6, radius 5 and a target 2.5 away gives 9 × 0.8 = 7.2; a target at
            // the edge takes 60%.
            e.m_6469_(p.m_269291_().m_269075_(p), dmg * (float) (1.0 - 0.4 * dist / r));
            // A target standing exactly on the player has no direction, so it gets only the upward
            // lift.
            if (dist > 0.001) e.m_147240_(0.9, -d.f_82479_ / dist, -d.f_82481_ / dist);
            e.m_20256_(e.m_20184_().m_82520_(0, 0.55, 0));
            e.f_19864_ = true;
            if (big) e.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 60, 1), p);
        }
        p.m_21011_(InteractionHand.MAIN_HAND, true);
        ModNetwork.fx(level, new ModNetwork.Fx(
                12, c.f_82479_, c.f_82480_ + 0.05, c.f_82481_, (float) r, 3f, 0f, 0f, 16, 0xFF9A40));
        ModNetwork.fx(level, new ModNetwork.Fx(
                17, c.f_82479_, Math.floor(c.f_82480_), c.f_82481_, (float) r * 0.8f, 10f,
                p.m_217043_().m_188501_() * 100f, 0f, 26, 0));
        level.m_8767_(ParticleTypes.f_123813_, c.f_82479_, c.f_82480_ + 0.2, c.f_82481_, 2, 0.6, 0.1, 0.6, 0);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11913_,
                SoundSource.PLAYERS, 1.2F, 0.6F);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11668_,
                SoundSource.PLAYERS, 0.8F, 0.5F);
        ModNetwork.shake(level, c, 16D, big ? 1.0F : 0.7F, 10);
        ActiveSkills.fx(p, "shockwave", 1f, 10);
    }

    // ── Brawler Fury: real transformation ───────────────────────────────────────

    public static boolean fury(Player p) { return p.getPersistentData().m_128471_(FURY); }

    /**
     * Works as a toggle: while Fury is on, any call ends it whatever the hold time. Turning it on
     * needs the full FURY_CHARGE hold, a ready slot 2 and 2 mana.
     */
    public static void fury(ServerPlayer p, int ticks) {
        if (!has(p, "brawler_fury") || !isGauntlet(p)) return;
        ServerLevel level = p.m_284548_();
        if (fury(p)) {
            endFury(p);
            return;
        }
        if (ticks < FURY_CHARGE || !ready(p, 2, 100)) return;
        if (!ManaManager.tryConsume(p, 2)) {
            // Undoes the cooldown that ready just set, so a player without enough mana can try
            // again at once; the entry exists because ready created it.
            CD.get(p.m_20148_())[2] = 0;
            ManaManager.notifyEmpty(p);
            return;
        }
        p.getPersistentData().m_128379_(FURY, true);
        // The first upkeep is due FURY_CYCLE ticks after activation, so the 2 mana paid here cover
        // that first stretch.
        p.getPersistentData().m_128356_(FURY_NEXT, level.m_46467_() + FURY_CYCLE);
        speed(p, true);
        ActiveSkills.fx(p, "transform", 1f, 16);
        ModNetwork.fx(level, new ModNetwork.Fx(
                12, p.m_20185_(), p.m_20186_(), p.m_20189_(), 5f, 3f, 0f, 0f, 18, 0xFF3A20));
        level.m_8767_(ParticleTypes.f_123744_, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(), 40, 0.5, 0.8, 0.5, 0.1);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_12363_, SoundSource.PLAYERS, 1.4F, 1.1F);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11705_,
                SoundSource.PLAYERS, 1.0F, 0.6F);
        ModNetwork.shake(level, p.m_20182_(), 12D, 0.7F, 10);
    }

    private static void endFury(ServerPlayer p) {
        // Removing the flag stops onGauntletTick from charging upkeep. FURY_NEXT is left behind
        // and is overwritten on the next activation.
        p.getPersistentData().m_128473_(FURY);
        speed(p, false);
        p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_11937_,
                SoundSource.PLAYERS, 0.8F, 0.8F);
    }

    private static void speed(ServerPlayer p, boolean on) {
        AttributeInstance a = p.m_21051_(Attributes.f_22279_);
        if (a == null) return;
        // Removed first so that turning it on twice replaces the modifier instead of adding a
        // second one; removing an absent modifier does nothing.
        a.m_22120_(FURY_SPEED);
        // MULTIPLY_BASE with 0.2 adds 20% of base movement speed.
        if (on) a.m_22118_(new AttributeModifier(FURY_SPEED, "brawler_fury", 0.2, AttributeModifier.Operation.MULTIPLY_BASE));
    }

    /** Every tick: red trail + mana upkeep + teardown when the gauntlet leaves the hand. */
    @SubscribeEvent
    public static void onGauntletTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer p) || !fury(p)) return;
        ServerLevel level = p.m_284548_();
        // The trail is drawn before the teardown checks, so it still shows on the tick Fury ends.
        if (p.f_19797_ % 3 == 0) {
            level.m_8767_(RED, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(), 2, 0.4, 0.7, 0.4, 0);
        }
        if (!isGauntlet(p) || !p.m_6084_()) {
            endFury(p);
            return;
        }
        // Example: activated at tick 5000, upkeep falls due at 5200 and 1 mana then buys time
        // until 5400. Without mana, Fury ends on that tick.
        if (level.m_46467_() >= p.getPersistentData().m_128454_(FURY_NEXT)) {
            if (!ManaManager.tryConsume(p, 1)) {
                endFury(p);
                return;
            }
            p.getPersistentData().m_128356_(FURY_NEXT, level.m_46467_() + FURY_CYCLE);
        }
    }

    // ── Clenched Fists: temporary buffs + mana-imbued weapons ──────────────────

    private static final String FISTS = "MagicClenchedFists";
    /**
     * Absolute game time of the next Clenched Fists upkeep, kept the same way as FURY_NEXT.
     */
    private static final String FISTS_NEXT = "MagicClenchedFistsNext";
    /**
     * Integer tag on held FistGauntletItem stacks that holds the imbue level, 1 or 2; it is
     * removed when the buff ends.
     */
    public static final String IMBUED = "MagicManaImbued";
    public static final int MANA_COLOR = 0x50C8FF;
    private static final DustParticleOptions MANA =
            new DustParticleOptions(new Vector3f(0.30f, 0.80f, 1.00f), 1.0f);
    private static final DustParticleOptions MANA_BIG =
            new DustParticleOptions(new Vector3f(0.45f, 0.90f, 1.00f), 1.4f);

    /**
     * Returns the stored level, or 0 when the tag is absent, which every caller treats as
     * inactive.
     */
    public static int fists(Player p) { return p.getPersistentData().m_128451_(FISTS); }

    private static void startFists(ServerPlayer p) {
        if (!isGauntlet(p) || !has(p, "clenched_fists")) return;
        // Creative mode skips the mana cost
        if (!p.m_150110_().f_35937_ && !ManaManager.tryConsume(p, 1)) {
            ManaManager.notifyEmpty(p);
            return;
        }
        // The level is fixed at activation, so learning fighting_spirit mid-buff takes effect only
        // at the next start.
        int lvl = has(p, "fighting_spirit") ? 2 : 1;
        ServerLevel level = p.m_284548_();
        p.getPersistentData().m_128405_(FISTS, lvl);
        // 20s per mana, 10s with Fighting Spirit
        p.getPersistentData().m_128356_(FISTS_NEXT,
                level.m_46467_() + (lvl >= 2 ? 200 : 400));

        // Applied at once so the buffs don't wait for the 20-tick refresh in onFistsTick.
        fistEffects(p, lvl);
        imbue(p, lvl);
        ActiveSkills.fx(p, "transform", 0f, 16);
        ModNetwork.fx(level, new ModNetwork.Fx(
                12, p.m_20185_(), p.m_20186_(), p.m_20189_(), lvl >= 2 ? 7f : 4.5f, 3f, 0f, 0f, 20, MANA_COLOR));
        level.m_8767_(MANA_BIG, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(),
                lvl >= 2 ? 60 : 30, 0.5, 0.9, 0.5, 0);
        level.m_8767_(ParticleTypes.f_175830_, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(), 25, 0.6, 0.8, 0.6, 0.3);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 1.0F, 1.4F);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_276532_, SoundSource.PLAYERS, 1.2F, 0.7F);
        if (lvl >= 2) {
            level.m_5594_(null, p.m_20183_(), SoundEvents.f_215772_, SoundSource.PLAYERS, 0.6F, 1.6F);
            // Fighting Spirit pushes nearby enemies away on activation
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                    p.m_20191_().m_82377_(5, 2, 5),
                    e -> e != p && e.m_6084_() && !e.m_7307_(p))) {
                Vec3 away = e.m_20182_().m_82546_(p.m_20182_())
                        .m_82542_(1, 0, 1);
                // An enemy exactly at the player's position is pushed along +X instead of
                // normalising a zero vector.
                away = away.m_82556_() < 1.0E-4 ? new Vec3(1, 0, 0)
                        : away.m_82541_();
                // Adds to the enemy's current motion instead of replacing it; the hurt-marked flag
                // sends the result to the client.
                e.m_5997_(away.f_82479_ * 1.2, 0.4, away.f_82481_ * 1.2);
                e.f_19864_ = true;
            }
        }
        ModNetwork.shake(level, p.m_20182_(),
                12D, lvl >= 2 ? 1.0F : 0.5F, 10);
    }

    private static void endFists(ServerPlayer p) {
        p.getPersistentData().m_128473_(FISTS);
        // Clears the tag only from stacks now in hand. Gauntlets held later are cleared by the
        // once-a-second idle pass in onFistsTick.
        imbue(p, 0);
        p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_11738_, SoundSource.PLAYERS, 0.8F, 1.5F);
    }

    private static void fistEffects(ServerPlayer p, int lvl) {
        // 40-tick effects are refreshed every 20 ticks, so they don't lapse while the buff runs
        // and fade within 2 seconds of its end; the amplifier is lvl - 1.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 40, lvl - 1, true, false, true));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 40, lvl - 1, true, false, true));
    }

    /** Tags held fist gauntlets with the imbue level; 0 clears it. */
    private static void imbue(Player p, int lvl) {
        for (ItemStack s : new ItemStack[]{p.m_21205_(), p.m_21206_()}) {
            if (!(s.m_41720_() instanceof FistGauntletItem)) continue;
            // A stack without NBT reads as 0, so clearing it never creates an empty tag.
            int now = s.m_41782_() ? s.m_41783_().m_128451_(IMBUED) : 0;
            // Equal levels are skipped, so the per-tick call from onFistsTick does not rewrite NBT
            // each time.
            if (now == lvl) continue;
            if (lvl > 0) s.m_41784_().m_128405_(IMBUED, lvl);
            else if (s.m_41783_() != null) s.m_41783_().m_128473_(IMBUED);
        }
    }

    @SubscribeEvent
    public static void onFistsTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer p)) return;
        int lvl = fists(p);
        if (lvl <= 0) {
            if (p.f_19797_ % 20 == 0) imbue(p, 0); // keep equipped gear in sync
            return;
        }
        // Losing the gauntlet or dying ends the buff without a refund.
        if (!isGauntlet(p) || !p.m_6084_()) {
            endFists(p);
            return;
        }
        ServerLevel level = p.m_284548_();
        if (level.m_46467_() >= p.getPersistentData().m_128454_(FISTS_NEXT)) {
            // Creative players never pay upkeep; others lose the buff and get a notice on the
            // action bar when mana runs out.
            if (!p.m_150110_().f_35937_ && !ManaManager.tryConsume(p, 1)) {
                endFists(p);
                p.m_5661_(Component.m_237115_(
                        "message.ralsania.fists_end").m_130940_(ChatFormatting.AQUA), true);
                return;
            }
            p.getPersistentData().m_128356_(FISTS_NEXT,
                    level.m_46467_() + (lvl >= 2 ? 200 : 400));
        }
        if (p.f_19797_ % 20 == 0) fistEffects(p, lvl);
        // Called every tick so a fist gauntlet moved into either hand is tagged straight away;
        // stacks already at this level are skipped.
        imbue(p, lvl);
        if (p.f_19797_ % 2 == 0) { // blue sparks buzzing over both hands
            // Body yaw gives the forward vector (-sin, cos). Each spark sits 0.35 ahead and 0.38
            // to one side, with s = -1 and s = 1 picking the two sides.
            double yaw = Math.toRadians(p.f_20883_);
            double fx = -Math.sin(yaw), fz = Math.cos(yaw);
            for (int s = -1; s <= 1; s += 2) {
                double hx = p.m_20185_() + fx * 0.35 - fz * 0.38 * s;
                double hz = p.m_20189_() + fz * 0.35 + fx * 0.38 * s;
                level.m_8767_(MANA, hx, p.m_20186_() + 0.85, hz, 1, 0.06, 0.06, 0.06, 0);
            }
        }
        if (lvl >= 2 && p.f_19797_ % 5 == 0) { // Fighting Spirit: storm aura
            level.m_8767_(ParticleTypes.f_123745_, p.m_20185_(), p.m_20186_() + 0.2, p.m_20189_(), 2, 0.3, 0.1, 0.3, 0.03);
            level.m_8767_(ParticleTypes.f_175830_, p.m_20185_(), p.m_20186_() + 1.2, p.m_20189_(), 1, 0.35, 0.6, 0.35, 0.05);
        }
    }

    /** Direct gauntlet hits get damage bonuses from the tree and active transformations. */
    @SubscribeEvent
    public static void onGauntletHurt(LivingHurtEvent event) {
        // A hit counts only when the player is both the responsible and the direct entity, so
        // projectiles get no bonus; self-damage is skipped too.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer p)) return;
        if (p == event.getEntity() || event.getSource().m_7640_() != p) return;
        if (!isGauntlet(p)) return;

        // Bonuses are added, not multiplied: iron_fist, champion and Fury with berserk below half
        // health give 1 + 0.1 + 0.1 + 0.3 + 0.15 = 1.65, so 10 damage becomes 16.5.
        float mult = 1.0f;
        if (has(p, "iron_fist")) mult += 0.1f;
        if (has(p, "champion")) mult += 0.1f;
        boolean low = p.m_21223_() < p.m_21233_() * 0.5f && has(p, "berserk");
        if (fury(p)) mult += 0.3f + (low ? 0.15f : 0f);
        int fists = fists(p);
        if (fists > 0) mult += fists >= 2 ? 0.25f : 0.15f;
        event.setAmount(event.getAmount() * mult);
        // Lifesteal reads the amount after the bonus, so 16.5 damage with berserk at low health
        // heals about 2.5.
        if (fury(p)) p.m_5634_(event.getAmount() * (low ? 0.15f : 0.1f)); // Fury lifesteal, more with Berserk at low health
        impact(p, event.getEntity());
        // Each boosted hit gives 1 XP, against 10 for a kill in onGauntletKill.
        TREE.gain(p, 1); // mastery XP
    }

    // ── Hit impact effects ──────────────────────────────────────────────────────
    private static void impact(ServerPlayer p, LivingEntity t) {
        ServerLevel level = p.m_284548_();
        // The centre is set at 60% of the target's height.
        Vec3 c = t.m_20182_().m_82520_(0, t.m_20206_() * 0.6, 0);
        // Place the burst on the side of the target facing the attacker
        Vec3 toward = c.m_82546_(p.m_146892_()).m_82541_();
        // Stepping back half the target's width along the line from the attacker's eyes moves the
        // burst from the centre out to the surface.
        Vec3 at = c.m_82546_(toward.m_82490_(t.m_20205_() * 0.5));
        level.m_8767_(ParticleTypes.f_123797_, at.f_82479_, at.f_82480_, at.f_82481_, 10, 0.15, 0.15, 0.15, 0.45);
        level.m_8767_(dust(p), at.f_82479_, at.f_82480_, at.f_82481_, 8, 0.2, 0.2, 0.2, 0);
        level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_, at.f_82481_, 3, 0.05, 0.05, 0.05, 0.08);
        level.m_5594_(null, t.m_20183_(), SoundEvents.f_12316_,
                SoundSource.PLAYERS, 0.9F, 0.7F + p.m_217043_().m_188501_() * 0.2F);
        if (fury(p)) {
            level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_, at.f_82481_, 5, 0.15, 0.15, 0.15, 0.03);
        }
    }

    private static final DustParticleOptions LEATHER_DUST = new DustParticleOptions(new Vector3f(0.90f, 0.80f, 0.65f), 1.0f);
    private static final DustParticleOptions ARCANE_DUST = new DustParticleOptions(new Vector3f(0.75f, 0.40f, 1.00f), 1.1f);
    private static final DustParticleOptions WOLF_DUST = new DustParticleOptions(new Vector3f(0.80f, 0.10f, 0.10f), 1.1f);
    private static final DustParticleOptions STEEL_DUST = new DustParticleOptions(new Vector3f(0.80f, 0.85f, 0.95f), 1.1f);
    private static final DustParticleOptions VOID_DUST = new DustParticleOptions(new Vector3f(0.50f, 0.15f, 0.85f), 1.2f);
    private static final DustParticleOptions SOLAR_DUST = new DustParticleOptions(new Vector3f(1.00f, 0.80f, 0.25f), 1.1f);

    /**
     * The colour comes from the main-hand item; anything else, including bare fists with a gem
     * gauntlet, falls back to SOLAR_DUST.
     */
    private static DustParticleOptions dust(Player p) {
        ItemStack s = p.m_21205_();
        if (s.m_41720_() instanceof WerewolfGloveItem) return WOLF_DUST;
        if (s.m_41720_() instanceof FistGauntletItem g) {
            return switch (g.kind()) {
                case METAL -> STEEL_DUST;
                case ENCHANTED -> ARCANE_DUST;
                case VOID -> VOID_DUST;
                case LEATHER -> LEATHER_DUST;
                // Other kinds unpack their 0xRRGGBB trail colour into 0–1 floats, so 0xFF8000
                // would give 1.0, about 0.5 and 0.0.
                default -> new DustParticleOptions(new Vector3f(((g.kind().trail() >> 16) & 255) / 255f,
                        ((g.kind().trail() >> 8) & 255) / 255f, (g.kind().trail() & 255) / 255f), 1.1f);
            };
        }
        return SOLAR_DUST;
    }

    @SubscribeEvent
    public static void onGauntletKill(LivingDeathEvent event) {
        // Kills are credited through the responsible entity only, so unlike onGauntletHurt a kill
        // by projectile still earns XP while a gauntlet is held.
        if (event.getSource().m_7639_() instanceof ServerPlayer p && p != event.getEntity() && isGauntlet(p)) {
            TREE.gain(p, 10);
        }
    }

    @SubscribeEvent
    public static void onGauntletTreeClone(PlayerEvent.Clone event) {
        // Copies mastery progress from the old player entity to the new one.
        TREE.copy(event.getOriginal(), event.getEntity());
        // the new player entity starts without either transformation
        event.getEntity().getPersistentData().m_128473_(FURY);
        event.getEntity().getPersistentData().m_128473_(FISTS);
    }

    @SubscribeEvent
    public static void onGauntletLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops the guard entry so a player who leaves does not log back in mid-stance.
        GUARD.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onGauntletTreeLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            p.getPersistentData().m_128473_(FURY); // a disconnect ends the transformations, and their upkeep
            // Also removes the Fury speed modifier, since clearing the flag alone does not touch
            // the attribute.
            speed(p, false);
            p.getPersistentData().m_128473_(FISTS);
            // Strips imbue tags from the stacks now in hand.
            imbue(p, 0);
            TREE.sync(p);
        }
    }

    @SubscribeEvent
    public static void onGauntletTreeRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) TREE.sync(p);
    }

    /**
     * Entry point for the two toggle skills by id; any other id does nothing.
     */
    public static void transform(ServerPlayer p, String id) {
        if ("brawler_fury".equals(id)) {
            // Only one transformation at a time: starting one ends the other.
            if (!fury(p) && fists(p) > 0) endFists(p);
            // Passing FURY_CHARGE satisfies the hold requirement. Fists are ended only when Fury
            // is about to start, not when Fury is being turned off.
            fury(p, FURY_CHARGE); return;
        }
        if ("clenched_fists".equals(id)) {
            // An active buff ends here. Otherwise Fury is ended first and a new buff is started,
            // which can still fail for want of mana or a gauntlet.
            if (fists(p) > 0) endFists(p); else {
                if (fury(p)) endFury(p);
                startFists(p);
            }
        }
    }

}
