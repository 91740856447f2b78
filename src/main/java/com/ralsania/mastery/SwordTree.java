/*
 * Implements a sword mastery skill tree with three server-side active skills (thrust, whirl,
 * parry) and several passive bonuses, all gated on nodes the player owns and on holding a sword.
 * Each active first checks the held item's cooldown, then stores per-player state in a UUID-keyed
 * map and puts a cooldown on that same item, so the three actives share one lockout. The end-phase
 * player tick advances the thrust and whirl state until it runs out. The parry window is used up
 * by a high-priority attack listener. Hurt and knockback listeners apply the passives, sword hits
 * and kills earn points, and node data, copying and client sync go through the shared WeaponTree
 * instance.
 */
package com.ralsania.mastery;

import com.ralsania.goblin.ModGoblins;
import com.ralsania.herfestus.HerfestusHammerItem;
import com.ralsania.leviathan.BeastSwordItem;
import com.ralsania.leviathan.OreDaggerItem;
import com.ralsania.leviathan.OreSpearItem;
import com.ralsania.leviathan.UnstableDaggerItem;
import com.ralsania.network.ModNetwork;
import com.ralsania.registry.ModItems;
import com.ralsania.voiddim.extra.FracturedHammerItem;
import com.ralsania.voiddim.solar.SolarSpearItem;
import com.ralsania.werewolf.WerewolfGloveItem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

/**
 * Sword Mastery tree: a charged thrust, a whirl and a timing parry as actives, plus passive damage,
 * defence and lifesteal nodes, bought with points earned from sword combat. Sword hits count while the
 * main hand holds a sword (see isSword).
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class SwordTree {
    /**
     * Prevents instances; all state is static and shared by every player, keyed by UUID.
     */
    private SwordTree() {}

    /** Any melee sword (vanilla swords + modded weapons tagged as swords). Excludes non-sword melee weapons. */
    public static boolean isSword(ItemStack s) {
        // The empty check sits inside the same condition, so an empty hand returns false before
        // any registry or tag lookup.
        Item it = s.m_41720_();
        // These weapon classes are rejected first, so they never count as swords even if they
        // would pass the final test below.
        if (s.m_41619_() || it instanceof OreDaggerItem || it instanceof UnstableDaggerItem || it instanceof BeastSwordItem
                || it instanceof WerewolfGloveItem || it instanceof SolarSpearItem
                || it instanceof FracturedHammerItem || it instanceof OreSpearItem
                || it instanceof HerfestusHammerItem) return false;
        // A missing registry key skips the name check and falls through to the class and tag test.
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(it);
        // Matching is by substring of the id path, so any item whose path contains "dagger" or
        // "spear" (for example "iron_dagger") is excluded.
        if (id != null && (id.m_135815_().contains("dagger") || id.m_135815_().contains("spear"))) return false;
        // Items that are not SwordItem subclasses still count if they carry the sword item tag.
        return it instanceof SwordItem || s.m_204117_(ItemTags.f_271388_);
    }

    /**
     * The sync callback sends the given id list only to that player, as a SwordTreeSync packet.
     */
    public static final WeaponTree TREE = new WeaponTree("MagicSwordTree", "sword", "gui.ralsania.sword_tree_short", "thrust",
            (player, ids) -> ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ModNetwork.SwordTreeSync(ids)));
    /**
     * Refers to the tree's own node map rather than a copy, so the entries added in the static
     * block below show up here.
     */
    public static final Map<String, TreeNode> NODES = TREE.nodes;

    /**
     * Hold thresholds in ticks for the thrust; thrustMin and thrustFull swap them for 6 and 17
     * when the player owns quick_draw.
     */
    public static final int THRUST_MIN = 8, THRUST_FULL = 26;   // breath-draw thrust
    // Duration of the thrust lunge in ticks.
    private static final int THRUST_TICKS = 9;

    // state
    private static final Map<UUID, float[]> THRUSTING = new HashMap<>();   // {remainingTicks, charge01}
    /**
     * Entity ids already struck by the current lunge, so each target is damaged at most once per
     * thrust; it is created and removed together with the THRUSTING entry.
     */
    private static final Map<UUID, Set<Integer>> THRUST_HIT = new HashMap<>();
    /**
     * The third slot keeps the original duration fixed while the first counts down, so tickWhirl
     * can work out how many ticks have passed.
     */
    private static final Map<UUID, float[]> WHIRLING = new HashMap<>();    // {remaining, charge01, duration}
    /**
     * Holds the last game tick of the parry window; onSwordParry compares it with the current game
     * time.
     */
    private static final Map<UUID, Long> PARRY = new HashMap<>();          // gameTime the parry window ends

    // tree layout
    static {
        // TREE is declared above this block, and static initialisers run in textual order, so it
        // exists when add is called. Icons are suppliers, so the item is only looked up when the
        // supplier is called.
        TREE.add("edge", 0, 0, 1, List.of(), () -> Items.f_42383_, false, 0);
        TREE.add("short_dash", 0, -85, 1, List.of(), () -> Items.f_42425_, true, 0);
        // The list names parent ids. Edge is the parent of thrust, keen, double_jump and guard,
        // and each of those starts a chain that ends in wind_thrust, whirl or parry.
        TREE.add("thrust", -110, 40, 3, List.of("edge"), () -> Items.f_42713_, true, 0);
        TREE.add("quick_draw", -110, 80, 5, List.of("thrust"), () -> Items.f_42524_, false, 0);
        TREE.add("pierce", -110, 120, 7, List.of("quick_draw"), () -> Items.f_42412_, false, 1);
        TREE.add("wind_thrust", -110, 160, 10, List.of("pierce"), () -> Items.f_42402_, false, 3);
        TREE.add("keen", 0, 40, 3, List.of("edge"), () -> Items.f_42484_, false, 0);
        TREE.add("wind_blade", -55, 80, 5, List.of("thrust"), () -> Items.f_42714_, true, 0);
        TREE.add("double_jump", 55, 40, 5, List.of("edge"), () -> Items.f_42518_, false, 0);
        TREE.add("crit", 0, 80, 5, List.of("keen"), () -> Items.f_42388_, false, 0);
        TREE.add("bleed_edge", 0, 120, 7, List.of("crit"), () -> Items.f_42451_, false, 0);
        TREE.add("whirl", 0, 160, 10, List.of("bleed_edge"), () -> Items.f_220224_, true, 0);
        TREE.add("guard", 110, 40, 3, List.of("edge"), () -> Items.f_42408_, false, 0);
        TREE.add("lifesteal", 110, 80, 5, List.of("guard"), () -> Items.f_42586_, false, 0);
        TREE.add("steadfast", 110, 120, 7, List.of("lifesteal"), () -> Items.f_42469_, false, 0);
        TREE.add("parry", 110, 160, 10, List.of("steadfast"), () -> Items.f_42430_, true, 0);
        // Master lists all three chain ends as parents.
        TREE.add("master", 0, 205, 15, List.of("wind_thrust", "whirl", "parry"), () -> Items.f_42393_, false, 3);
        TREE.add("deflect", 55, 120, 7, List.of("crit"), () -> Items.f_42740_, true, 0);
        // These three entries, like short_dash and apocalypse_wrath, have no parent ids; they also
        // pass 0 as the fourth argument and -1 as the last.
        TREE.add("imbue", -110, 205, 0, List.of(), () -> Items.f_42716_, true, -1);
        TREE.add("clean_cut", 110, 205, 0, List.of(), () -> Items.f_42574_, true, -1);
        TREE.add("sword_throw", 165, 120, 0, List.of(), () -> ModGoblins.GOBLIN_GREATSWORD.get(), true, -1);
        TREE.add("apocalypse_wrath", -165, 120, 5, List.of(), () -> ModItems.APOCALYPSE_SOUL.get(), true, 0);
    }

    /**
     * Every skill and passive check in this class goes through this lookup.
     */
    public static boolean has(Player p, String id) { return TREE.has(p, id); }
    public static void buy(ServerPlayer p, String id) { TREE.buy(p, id); }
    public static boolean grant(ServerPlayer p, String id) { return TREE.grant(p, id); }
    public static void sync(ServerPlayer p) { TREE.sync(p); }

    // ---- shared tuning ----
    static int cooldown(Player p, int base) { return Transform.cooldown(p, (has(p, "master") ? base / 2 : base)); }
    /** Ticks (of the hold) for a full charge — shorter with Quick Draw. */
    public static int thrustFull(Player p) { return has(p, "quick_draw") ? 17 : THRUST_FULL; }
    /** Minimum held ticks before a thrust fires. */
    public static int thrustMin(Player p) { return has(p, "quick_draw") ? 6 : THRUST_MIN; }

    // ============ ACTIVES ============

    /** Thrust — a charged forward lunge that damages what it runs into; the charge grows with the hold. */
    public static void thrust(ServerPlayer p, int heldTicks) {
        // Uses the main-hand stack, matching the sword check in the passives.
        ItemStack it = p.m_21205_();
        // A hold shorter than the minimum does nothing and costs no cooldown.
        if (!isSword(it) || heldTicks < thrustMin(p) || !has(p, "thrust")) return;
        // Also refuses while a lunge is still running, so a player has at most one thrust in
        // flight.
        if (p.m_36335_().m_41519_(it.m_41720_()) || THRUSTING.containsKey(p.m_20148_())) return;
        // Worked example without quick_draw (min 8, full 26): a hold of 17 gives (17-8)/18 = 0.5,
        // and any hold of 26 or more is capped at 1. With quick_draw (6 and 17), a hold of 17
        // already gives 1.
        float c = Math.min(1f, (heldTicks - thrustMin(p)) / (float) (thrustFull(p) - thrustMin(p)));
        boolean piercing = has(p, "pierce");                     // the pierce branch reworks the thrust
        // Drops the vertical part of the look vector and renormalises it, so looking up or down
        // does not slow the lunge.
        Vec3 look = p.m_20154_().m_82542_(1, 0, 1).m_82541_();
        // For example, without pierce at c = 0.5 the speed is 1.25 + 0.55 = 1.8; with pierce at c
        // = 1 it is 1.6 + 1.5 = 3.1. tickThrust recomputes this same formula each tick.
        double speed = (piercing ? 1.6 : 1.25) + (piercing ? 1.5 : 1.1) * c;   // longer lunge, pierce drives harder
        p.m_20334_(look.f_82479_ * speed, 0.12, look.f_82481_ * speed);
        // Marks the motion as changed so the new velocity is sent to the client.
        p.f_19864_ = true;
        // The state starts with THRUST_TICKS remaining; tickThrust reads the charge from slot 1
        // and counts slot 0 down.
        THRUSTING.put(p.m_20148_(), new float[]{THRUST_TICKS, c});
        THRUST_HIT.put(p.m_20148_(), new HashSet<>());
        // The base of 60 ticks becomes 30 with master before Transform.cooldown adjusts it. It is
        // placed on the item, which also blocks whirl and parry with the same sword.
        p.m_36335_().m_41524_(it.m_41720_(), cooldown(p, 60));   // long, flat cooldown (Mastery halves)
        ServerLevel lvl = p.m_284548_();
        // The pitch rises with charge, from 1.4 at c = 0 to 1.7 at c = 1.
        lvl.m_5594_(null, p.m_20183_(), SoundEvents.f_12517_, SoundSource.PLAYERS, 1f, 1.4f + 0.3f * c);
        lvl.m_5594_(null, p.m_20183_(), SoundEvents.f_12316_, SoundSource.PLAYERS, 1f, 0.7f);
        if (c >= 1f) lvl.m_5594_(null, p.m_20183_(), SoundEvents.f_11928_, SoundSource.PLAYERS, 1f, 0.8f); // FULL-draw cue
        // client-side thrust effect for the player and those tracking them (plays even for a miss)
        ModNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> p), new ModNetwork.SwordThrustFx(p.m_19879_(), c));
    }

    /** The wind-cut wave launched at the end of a Wind Thrust — a line of hits in front of the player. */
    private static void windCut(ServerPlayer p, float c) {
        // Called only from tickThrust when a lunge ends and the player owns wind_thrust.
        ServerLevel lvl = p.m_284548_();
        Vec3 look = p.m_20154_().m_82542_(1, 0, 1).m_82541_();
        Vec3 origin = p.m_20182_().m_82520_(0, p.m_20206_() * 0.55, 0);
        // For example, an attack damage of 8 at full charge gives 8 × 1.6 = 12.8 per target.
        float dmg = (float) p.m_21133_(Attributes.f_22281_) * (1f + 0.6f * c);
        // One set for the whole wave, so an entity caught in the overlapping boxes of neighbouring
        // points is hit only once.
        Set<Integer> hit = new HashSet<>();
        // Samples eight points, one block apart, along the flat look direction; each point checks
        // a box ±1 wide and ±1.2 tall.
        for (int i = 1; i <= 8; i++) {
            Vec3 pt = origin.m_82549_(look.m_82490_(i));
            lvl.m_8767_(ParticleTypes.f_123766_, pt.f_82479_, pt.f_82480_, pt.f_82481_, 1, 0, 0, 0, 0);
            lvl.m_8767_(ParticleTypes.f_123796_, pt.f_82479_, pt.f_82480_, pt.f_82481_, 3, 0.3, 0.2, 0.3, 0.02);
            for (LivingEntity e : lvl.m_6443_(LivingEntity.class,
                    new AABB(pt, pt).m_82377_(1.0, 1.2, 1.0), en -> en != p && en.m_6084_() && !en.m_7307_(p))) {
                // The knockback is given the negated look, which pushes targets along the look
                // direction, away from the player.
                if (hit.add(e.m_19879_())) { e.m_6469_(p.m_269291_().m_269075_(p), dmg); e.m_147240_(0.6, -look.f_82479_, -look.f_82481_); }
            }
        }
        lvl.m_5594_(null, p.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.2f, 0.6f);
        lvl.m_5594_(null, p.m_20183_(), SoundEvents.f_12230_, SoundSource.PLAYERS, 1f, 1.6f);
    }

    /** Whirl — spin for a few ticks, hitting everything around you; a longer hold gives a longer, stronger spin. */
    public static int whirlTicks(float c) { return 14 + Math.round(8f * c); }   // spin duration in ticks
    /**
     * Worked example: holds under 8 ticks do nothing; a hold of 16 gives c = 0.5 and 14 + 4 = 18
     * spin ticks, and a hold of 24 or more gives c = 1 and 22 ticks.
     */
    public static void whirl(ServerPlayer p, int heldTicks) {
        ItemStack it = p.m_21205_();
        if (!isSword(it) || heldTicks < 8 || !has(p, "whirl")) return;
        if (p.m_36335_().m_41519_(it.m_41720_()) || WHIRLING.containsKey(p.m_20148_())) return;
        float c = Math.min(1f, (heldTicks - 8) / 16f);   // grows with the hold
        int dur = whirlTicks(c);
        WHIRLING.put(p.m_20148_(), new float[]{dur, c, dur});
        // The spin duration is added on top, so the usable cooldown after the spin ends is about
        // the base. For example, at c = 1 without master this is 70 + 22 = 92 ticks before
        // Transform.cooldown.
        p.m_36335_().m_41524_(it.m_41720_(), cooldown(p, 70) + dur);   // long commit + lockout
        p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.2f, 0.7f);
        ActiveSkills.fx(p, "whirl", c, dur);
    }

    /** Parry — brace the blade: for ~0.6s, the next melee hit from an attacker in front is negated and countered. */
    public static void parry(ServerPlayer p) {
        ItemStack it = p.m_21205_();
        if (!isSword(it) || !has(p, "parry")) return;
        if (p.m_36335_().m_41519_(it.m_41720_())) return;
        // Calling again replaces any older window. Because onSwordParry only rejects times
        // strictly after this value, the attack on the final tick is still parried.
        PARRY.put(p.m_20148_(), p.m_9236_().m_46467_() + 12);         // ~0.6s window
        // The base of 50 ticks becomes 25 with master; clearing it on a successful parry is done
        // in onSwordParry.
        p.m_36335_().m_41524_(it.m_41720_(), cooldown(p, 50));
        p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_11677_, SoundSource.PLAYERS, 1f, 1.5f);
        ActiveSkills.fx(p, "parry", 1f, 12);
    }

    /**
     * High priority lets the cancel happen before normal-priority listeners handle the attack.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onSwordParry(LivingAttackEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        Long until = PARRY.get(p.m_20148_());
        // An expired window is just ignored; its entry stays until the next parry replaces it or a
        // parry succeeds.
        if (until == null || p.m_9236_().m_46467_() > until) return;
        // Requires the direct entity to be the attacker itself, so hits delivered by a projectile
        // or other intermediate entity are not parried.
        if (!(e.getSource().m_7639_() instanceof LivingEntity att) || e.getSource().m_7640_() != att) return;
        Vec3 toAtt = att.m_20182_().m_82546_(p.m_20182_()).m_82542_(1, 0, 1);
        Vec3 look = p.m_20154_().m_82542_(1, 0, 1);
        // A dot product of at least 0.2 means the attacker is within about 78 degrees of the flat
        // facing direction. An attacker almost directly above or below has no usable direction and
        // is not parried.
        if (toAtt.m_82556_() < 1e-4 || look.m_82541_().m_82526_(toAtt.m_82541_()) < 0.2) return;   // must face roughly toward
        // Cancelling blocks the whole hit, and removing the entry means one window blocks only one
        // hit.
        e.setCanceled(true);
        PARRY.remove(p.m_20148_());
        ServerLevel lvl = p.m_284548_();
        // The counter deals 1.5 × attack damage, for example 7 becomes 10.5, from a player-attack
        // source, so it also goes through onSwordHurt.
        att.m_6469_(p.m_269291_().m_269075_(p), (float) p.m_21133_(Attributes.f_22281_) * 1.5f);
        // Since d points toward the attacker, passing -d pushes them away from the player.
        Vec3 d = toAtt.m_82541_(); att.m_147240_(1.0, -d.f_82479_, -d.f_82481_);
        att.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 3));
        lvl.m_5594_(null, p.m_20183_(), SoundEvents.f_11668_, SoundSource.PLAYERS, 0.8f, 1.8f);
        lvl.m_5594_(null, p.m_20183_(), SoundEvents.f_12313_, SoundSource.PLAYERS, 1f, 1.2f);
        // The effects start 0.8 blocks from the eyes toward the attacker and are drawn 0.3 lower.
        Vec3 fx = p.m_146892_().m_82549_(d.m_82490_(0.8));
        lvl.m_8767_(ParticleTypes.f_123797_, fx.f_82479_, fx.f_82480_ - 0.3, fx.f_82481_, 20, 0.2, 0.2, 0.2, 0.5);
        lvl.m_8767_(ParticleTypes.f_175830_, fx.f_82479_, fx.f_82480_ - 0.3, fx.f_82481_, 12, 0.2, 0.2, 0.2, 0.3);
        ActiveSkills.fx(p, "parry_hit", 1f, 8);
        // a successful parry clears the cooldowns of both held items
        p.m_36335_().m_41527_(p.m_21205_().m_41720_());
        if (!p.m_21206_().m_41619_()) p.m_36335_().m_41527_(p.m_21206_().m_41720_());
    }

    // ============ FX + state timer ============
    @SubscribeEvent
    public static void onSwordSkillsTick(TickEvent.PlayerTickEvent e) {
        // Runs once per tick in the end phase and only for server players; both timers run
        // independently, so one player can have a thrust and a whirl active together.
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p)) return;
        tickThrust(p); tickWhirl(p);
    }

    private static void tickThrust(ServerPlayer p) {
        float[] st = THRUSTING.get(p.m_20148_());
        if (st == null) return;
        ServerLevel lvl = p.m_284548_();
        float c = st[1];
        boolean piercing = has(p, "pierce");
        Vec3 look = p.m_20154_().m_82542_(1, 0, 1).m_82541_();
        // The tip sits at 60% of body height, 1.6 blocks ahead of the player.
        Vec3 tip = p.m_20182_().m_82520_(0, p.m_20206_() * 0.6, 0).m_82549_(look.m_82490_(1.6));
        lvl.m_8767_(ParticleTypes.f_123797_, tip.f_82479_, tip.f_82480_, tip.f_82481_, 4, 0.2, 0.2, 0.2, 0.1);   // blade tip sparkle
        // Makes sure a hit set exists even if the state map has an entry without one.
        Set<Integer> hit = THRUST_HIT.computeIfAbsent(p.m_20148_(), k -> new HashSet<>());
        float base = (float) p.m_21133_(Attributes.f_22281_);
        boolean ended = false;
        // The search box is the player's own box grown 1 horizontally and 0.4 vertically, then
        // stretched 1.4 blocks along the look; armour stands are skipped.
        for (LivingEntity e : lvl.m_6443_(LivingEntity.class,
                p.m_20191_().m_82377_(1.0, 0.4, 1.0).m_82369_(look.m_82490_(1.4)), en -> en != p && en.m_6084_() && !en.m_7307_(p) && !(en instanceof ArmorStand))) {
            if (!hit.add(e.m_19879_())) continue;
            // For example, a base of 6 at c = 0.5 gives 6 × 2.25 = 13.5, or 16.875 with pierce; at
            // c = 1 with pierce it gives 6 × 3 × 1.25 = 22.5.
            float dmg = base * (1.5f + 1.5f * c) * (piercing ? 1.25f : 1f);   // pierce hits 25% harder
            e.m_6469_(p.m_269291_().m_269075_(p), dmg);
            // Knockback grows from 0.9 at no charge to 1.7 at full charge.
            e.m_147240_(0.9 + 0.8 * c, -look.f_82479_, -look.f_82481_);
            if (piercing) e.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 80, 1));
            lvl.m_8767_(ParticleTypes.f_123766_, e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5, e.m_20189_(), 1, 0, 0, 0, 0);
            lvl.m_8767_(ParticleTypes.f_123797_, e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5, e.m_20189_(), 15, 0.3, 0.3, 0.3, 0.4);
            lvl.m_5594_(null, e.m_20183_(), SoundEvents.f_12313_, SoundSource.PLAYERS, 1f, 0.8f);
            ModNetwork.shake(lvl, p.m_20182_(), 6., 0.35f + 0.3f * c, 6);   // hit feel: nearby cam kick scaled by charge
            // Without pierce the loop stops at the first new target, so later entities in the box
            // are not touched this tick.
            if (!piercing) { ended = true; break; }          // without pierce, stop at the first target
        }
        if (ended) {                                          // stopped dead on the target
            // Cuts horizontal speed to 10% while keeping vertical motion.
            p.m_20256_(p.m_20184_().m_82542_(0.1, 1, 0.1));
            p.f_19864_ = true;
            // Setting the remaining count to zero makes the decrement below end the lunge on this
            // tick, so the wind cut still fires on an early stop.
            st[0] = 0;
        } else {                                               // hold the lunge straight for its window
            double speed = (piercing ? 1.6 : 1.25) + (piercing ? 1.5 : 1.1) * c;
            // k is 1 while 9 ticks remain, so the player moves at full speed; with 1 tick left, k
            // is about 0.11 and the factor is about 0.47.
            float k = st[0] / (float) THRUST_TICKS;
            // speed eases off as the lunge runs out
            p.m_20334_(look.f_82479_ * speed * (0.4 + 0.6 * k), p.m_20184_().f_82480_, look.f_82481_ * speed * (0.4 + 0.6 * k));
            p.f_19864_ = true;
        }
        // Fall distance is reset on every lunge tick, including the last one.
        p.f_19789_ = 0;                                       // no fall damage from the lunge
        // Both maps are cleared together. The wind cut uses the charge saved when the thrust
        // began.
        if (--st[0] <= 0) { THRUSTING.remove(p.m_20148_()); THRUST_HIT.remove(p.m_20148_()); // lunge ended
            if (has(p, "wind_thrust")) windCut(p, c); }       // its end casts the wind-cut wave
    }

    private static void tickWhirl(ServerPlayer p) {
        float[] st = WHIRLING.get(p.m_20148_());
        if (st == null) return;
        ServerLevel lvl = p.m_284548_();
        // This is 0 on the first tick and duration - 1 on the last.
        int done = (int) (st[2] - st[0]);                     // ticks spun so far
        Vec3 look = p.m_20154_().m_82542_(1, 0, 1).m_82541_();
        p.m_20334_(look.f_82479_ * 0.12, p.m_20184_().f_82480_, look.f_82481_ * 0.12);   // drift slowly forward while spinning
        p.f_19864_ = true;
        // Damage comes in pulses every fourth tick. A 22-tick spin pulses at ticks 0, 4, 8, 12, 16
        // and 20 (six hits), and a 14-tick spin pulses four times.
        if (done % 4 == 0) {
            // Each pulse deals 0.6 × attack damage at no charge, up to 1.0 × at full charge.
            float dmg = (float) p.m_21133_(Attributes.f_22281_) * (0.6f + 0.4f * st[1]);
            for (LivingEntity e : lvl.m_6443_(LivingEntity.class, p.m_20191_().m_82377_(3.2, 0.8, 3.2),
                    en -> en != p && en.m_6084_() && !en.m_7307_(p) && !(en instanceof ArmorStand))) {
                // The box is square, so this distance check trims its corners to a ring of about
                // 3.4 blocks.
                if (e.m_20270_(p) > 3.4) continue;           // ring radius (distance-gated)
                // Clears the target's hurt-immunity timer so pulses four ticks apart are not
                // absorbed by immunity from the previous hit.
                e.f_19802_ = 0;
                e.m_6469_(p.m_269291_().m_269075_(p), dmg);
                Vec3 d = e.m_20182_().m_82546_(p.m_20182_()).m_82542_(1, 0, 1);
                // Pushes targets outward from the player; an entity almost directly above or below
                // gets no push.
                if (d.m_82556_() > 1e-4) { d = d.m_82541_(); e.m_147240_(0.45, -d.f_82479_, -d.f_82481_); }
            }
            // The pitch rises with progress, from 0.9 on the first pulse toward 1.4.
            lvl.m_5594_(null, p.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 0.8f,
                    0.9f + 0.5f * (done / st[2]));      // rising spin ping
        }
        if (--st[0] <= 0) WHIRLING.remove(p.m_20148_());
    }

    // ============ PASSIVES ============

    @SubscribeEvent
    public static void onSwordKnockback(LivingKnockBackEvent e) {
        // Knockback is cut to 40% of its strength. This checks any Player, not only server
        // players.
        if (e.getEntity() instanceof Player p && isSword(p.m_21205_()) && has(p, "steadfast")) e.setStrength(e.getStrength() * 0.4f);
    }

    @SubscribeEvent
    public static void onSwordHurt(LivingHurtEvent e) {
        // This runs for any damage source while the victim holds a sword: guard gives ×0.9 and
        // both nodes give ×0.85, so 10 damage becomes 8.5.
        if (e.getEntity() instanceof ServerPlayer v && isSword(v.m_21205_())) {   // defensive passives
            float m = 1f; if (has(v, "guard")) m -= 0.10f; if (has(v, "steadfast")) m -= 0.05f;
            e.setAmount(e.getAmount() * m);
        }
        // The victim-side reduction above has already been applied, so a sword holder hitting
        // another sword holder gets both multipliers on the same amount.
        if (!(e.getSource().m_7639_() instanceof ServerPlayer p) || p == e.getEntity() || !isSword(p.m_21205_())) return;
        // Thrust, whirl, wind cut and parry counter all use a player-attack source from this
        // player, so their hits also pass here, get these bonuses and earn points.
        if (e.getSource().m_7640_() != p) return;  // direct melee hits only
        LivingEntity t = e.getEntity();
        // Example: edge, keen and master add up to 1.25, and a crit makes that 1.25 × 1.6 = 2.0.
        float mult = 1f;                                                                   // flat bonuses add up; a crit multiplies
        if (has(p, "edge")) mult += 0.05f;
        if (has(p, "keen")) mult += 0.10f;
        if (has(p, "master")) mult += 0.10f;
        // Each qualifying hit has an independent 20% crit chance.
        if (has(p, "crit") && p.m_217043_().m_188501_() < 0.20f) { mult *= 1.6f; ServerLevel lvl = p.m_284548_();
            lvl.m_8767_(ParticleTypes.f_123808_, t.m_20185_(), t.m_20186_() + t.m_20206_() * 0.6, t.m_20189_(), 18, 0.3, 0.4, 0.3, 0.3);
            lvl.m_5594_(null, t.m_20183_(), SoundEvents.f_12313_, SoundSource.PLAYERS, 1f, 1.3f);
            // The bleed effect (60 ticks, amplifier 1) is applied only on crits.
            if (has(p, "bleed_edge")) { t.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 60, 1));
                lvl.m_8767_(new DustParticleOptions(
                        new Vector3f(0.7f, 0.05f, 0.05f), 1.2f), t.m_20185_(), t.m_20186_() + t.m_20206_() * 0.6, t.m_20189_(), 12, 0.3, 0.3, 0.3, 0.0); }  // dripping red
        }
        e.setAmount(e.getAmount() * mult);
        // Heals 8% of the amount after all multipliers here, for example 12.5 heals 1.0.
        if (has(p, "lifesteal")) p.m_5634_(e.getAmount() * 0.08f);
        // One point per qualifying hit, no matter how much damage it deals.
        TREE.gain(p, 1);
    }

    @SubscribeEvent
    public static void onSwordKill(LivingDeathEvent e) {
        // Only the causing entity is checked, so a kill by a projectile counts as long as the
        // killer holds a sword at that moment. It is worth 10 points.
        if (e.getSource().m_7639_() instanceof ServerPlayer p && p != e.getEntity() && isSword(p.m_21205_())) TREE.gain(p, 10);
    }

    /**
     * Copies the tree data from the old player object to the new one when the player is cloned.
     */
    @SubscribeEvent public static void onSwordTreeClone(PlayerEvent.Clone e) { TREE.copy(e.getOriginal(), e.getEntity()); }
    /**
     * Sends the owned nodes at login so the client's tree view matches the server.
     */
    @SubscribeEvent public static void onSwordTreeLogin(PlayerEvent.PlayerLoggedInEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) TREE.sync(p);
    }
    /**
     * Resends the node list after respawn.
     */
    @SubscribeEvent public static void onSwordTreeRespawn(PlayerEvent.PlayerRespawnEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) TREE.sync(p);
    }
    // A thrust or whirl does not outlive the player's session.
    @SubscribeEvent public static void onSwordTreeLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        THRUSTING.remove(e.getEntity().m_20148_());
        THRUST_HIT.remove(e.getEntity().m_20148_());
        WHIRLING.remove(e.getEntity().m_20148_());
    }

    /** Persisted tree data for the player. */
    public static CompoundTag data(Player p) { return TREE.data(p); }
}
