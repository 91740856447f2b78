package com.ralsania.mastery;

import com.ralsania.leviathan.BeastSwordItem;
import com.ralsania.leviathan.ModLeviathan;
import com.ralsania.leviathan.OreDaggerItem;
import com.ralsania.leviathan.UnstableDaggerItem;
import com.ralsania.network.ModNetwork;
import com.ralsania.ronin.ModRonin;
import com.ralsania.werewolf.WerewolfGloveItem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The dagger mastery tree: its skill nodes, the active dagger skills (spin, quick step, blade dance,
 * shadow step) and the passive combat hooks.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class DaggerTree {

    // Short flavour text lives in the lang file (so it can be translated). 'spin' = the hold-to-spin skill.
    public static final WeaponTree TREE = new WeaponTree("MagicDaggerTree", "dagger",
            "gui.ralsania.dagger_tree_short", "spin",
            (player, tag) -> ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new ModNetwork.DaggerTreeSync(tag)));
    /**
     * NODES is the same map as TREE.nodes, not a copy.
     */
    public static final Map<String, TreeNode> NODES = TREE.nodes;

    // 'spin' charge window (ticks).
    public static final int SPIN_MIN = 8;
    public static final int SPIN_FULL = 22;

    static {
        TREE.add("quick", 0, 0, 1, List.of(), () -> ModLeviathan.ORE_DAGGERS.get(OreDaggerItem.Ore.IRON).get(),
                false, 0);
        TREE.add("double_cut", 0, -85, 1, List.of(),
                () -> ModLeviathan.ORE_DAGGERS.get(OreDaggerItem.Ore.STONE).get(), true, 0);
        TREE.add("spin", -110, 40, 3, List.of("quick"), () -> Items.f_42715_, true, 0);
        TREE.add("swift_spin", -110, 80, 5, List.of("spin"), () -> Items.f_42524_, false, 0);
        TREE.add("cyclone", -110, 120, 7, List.of("swift_spin"), () -> Items.f_42401_, false, 0);
        TREE.add("dance", -110, 160, 10, List.of("cyclone"), () -> Items.f_42648_, true, 0);
        TREE.add("fury", -55, 40, 3, List.of("quick"), () -> Items.f_42593_, true, 0);
        TREE.add("venom", 0, 40, 3, List.of("quick"), () -> Items.f_42591_, false, 0);
        TREE.add("double_jump", 55, 40, 5, List.of("quick"), () -> Items.f_42518_, false, 0);
        // This node is placed under double_jump, but its prerequisite is evasion.
        TREE.add("step", 55, 80, 5, List.of("evasion"), () -> Items.f_42463_, false, 0);
        TREE.add("backstab", 0, 80, 5, List.of("venom"), () -> Items.f_41951_, false, 0);
        TREE.add("execute", 0, 120, 7, List.of("backstab"), () -> Items.f_42678_, false, 0);
        TREE.add("shadow", 0, 160, 10, List.of("execute"), () -> Items.f_42584_, true, 0);
        TREE.add("evasion", 110, 40, 3, List.of("quick"), () -> Items.f_42402_, false, 0);
        TREE.add("rush", 110, 80, 5, List.of("evasion"), () -> Items.f_42501_, false, 0);
        TREE.add("acrobat", 110, 120, 7, List.of("rush"), () -> Items.f_42649_, false, 0);
        TREE.add("phantom", 110, 160, 10, List.of("acrobat"), () -> Items.f_42714_, false, 0);
        TREE.add("combo", 110, 205, 0, List.of(), () -> Items.f_42026_, true, -1);
        TREE.add("agile_combo", 165, 245, 8, List.of("combo"), () -> Items.f_42402_, false, 0);
        TREE.add("focus", -110, 205, 0, List.of(), () -> ModRonin.ABYSSAL_DAGGER.get(), true, -1);
        // master needs all three final nodes of the spin, shadow and phantom branches.
        TREE.add("master", 0, 205, 15, List.of("dance", "shadow", "phantom"),
                () -> ModLeviathan.ORE_DAGGERS.get(OreDaggerItem.Ore.NETHERITE).get(), false, 0);
    }

    private DaggerTree() {}

    /** True if this stack is one of our daggers (ore daggers, unstable daggers, beast blades) or any item whose id contains "dagger". */
    public static boolean isDagger(ItemStack stack) {
        Item item = stack.m_41720_();
        if (stack.m_41619_() || item instanceof WerewolfGloveItem) return false; // gloves are not daggers
        if (item instanceof OreDaggerItem || item instanceof UnstableDaggerItem || item instanceof BeastSwordItem) return true;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        // Only the path is matched, not the namespace, so items from any mod with "dagger" in
        // their path qualify.
        return id != null && id.m_135815_().contains("dagger");
    }

    /** True only when a dagger is held in BOTH hands. */
    public static boolean dual(Player p) {
        return isDagger(p.m_21205_()) && isDagger(p.m_21206_());
    }

    /** A dagger in EITHER hand. */
    private static boolean holding(Player p) {
        return isDagger(p.m_21205_()) || isDagger(p.m_21206_());
    }

    public static boolean has(Player player, String node) { return TREE.has(player, node); }

    public static void buy(ServerPlayer player, String id) { TREE.buy(player, id); }

    public static boolean grant(ServerPlayer player, String id) { return TREE.grant(player, id); }

    /** Cooldown scaling: halved when "master" is owned, then passed through Transform's scaling. */
    static int cooldown(Player p, int ticks) { return Transform.cooldown(p, has(p, "master") ? ticks / 2 : ticks); }

    /** When "swift_spin" is owned, the charge window is shorter. */
    public static int spinFull(Player p) { return has(p, "swift_spin") ? 14 : SPIN_FULL; }
    public static int spinMin(Player p) { return has(p, "swift_spin") ? 6 : SPIN_MIN; }

    /** Put both daggers on cooldown together. */
    private static void cooldownBoth(ServerPlayer p, int ticks) {
        p.m_36335_().m_41524_(p.m_21205_().m_41720_(), ticks);
        if (!p.m_21206_().m_41619_()) p.m_36335_().m_41524_(p.m_21206_().m_41720_(), ticks);
    }

    // ---------------------------------------------------------------- Spin ---------------------------

    /** Spinning players: [ticks left, charge, totalTicks]. Drives the spin's damage tick. */
    private static final Map<UUID, float[]> SPINNING = new HashMap<>();

    /** The spin's length for a charge level (longer when held). Cyclone stretches it more. */
    public static int spinTicks(boolean cyclone, float charge) {
        // A plain spin at charge 0.5 lasts 20 + 6 = 26 ticks; a fully charged cyclone lasts 30 +
        // 12 = 42.
        return (cyclone ? 30 : 20) + Math.round(12 * charge);
    }

    /**
     * Starts the charged spin. Needs a dagger in both hands, the "spin" node, a charge of at least
     * spinMin ticks, no cooldown and no spin already running.
     */
    public static void spin(ServerPlayer player, int ticks) {
        net.minecraft.world.item.Item main = player.m_21205_().m_41720_();
        if (!dual(player)) return;
        if (ticks < spinMin(player)) return;
        if (!has(player, "spin")) return;
        // Only the main hand's cooldown is checked; cooldownBoth sets both hands together, so one
        // check covers both.
        if (player.m_36335_().m_41519_(main)) return;
        if (SPINNING.containsKey(player.m_20148_())) return;
        // Charge is the hold time past the minimum, scaled to 0..1 and capped at 1. With 8/22
        // ticks, a 15-tick hold gives (15-8)/14 = 0.5; with swift_spin (6/14), a 10-tick hold
        // gives 4/8 = 0.5.
        float charge = Math.min(1f, (ticks - spinMin(player)) / (float) (spinFull(player) - spinMin(player)));
        int dur = spinTicks(has(player, "cyclone"), charge);
        // The duration is stored twice because the ticker counts elapsed ticks as total minus
        // remaining.
        SPINNING.put(player.m_20148_(), new float[]{dur, charge, dur});
        // The cooldown includes the spin's own length, so the 80-tick (or scaled) wait only starts
        // to matter once the spin has ended.
        cooldownBoth(player, cooldown(player, 80) + dur);
        ServerLevel level = player.m_284548_();
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.2F, 0.8F);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12518_, SoundSource.PLAYERS, 0.8F, 1.6F);
        ModNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new ModNetwork.DaggerSpinFx(player.m_19879_(), charge, dur));
    }

    /** True if a dash in (dx,dz) should be a quick step: the "step" node, a dagger in the main hand, and
     * the dash direction within roughly 45° of the horizontal look direction. */
    public static boolean canStep(Player p, float dx, float dz) {
        if (!has(p, "step") || !isDagger(p.m_21205_())) return false;
        Vec3 look = p.m_20154_().m_82542_(1, 0, 1);
        // Looking straight up or down leaves no horizontal direction to compare against.
        if (look.m_82556_() <= 1.0E-4) return false;
        // The look vector is normalised but (dx,dz) is not, so 0.7 acts as an angle limit (about
        // 45°) only when (dx,dz) has unit length.
        return look.m_82541_().m_82526_(new Vec3(dx, 0, dz)) > 0.7;
    }

    /** Quick step in the dash direction: a short lunge that damages everything along its path. */
    public static void quickStep(ServerPlayer p, float dx, float dz) {
        ServerLevel level = p.m_284548_();
        Vec3 dir = new Vec3(dx, 0, dz).m_82541_();
        Vec3 from = p.m_20182_();
        Vec3 to = from.m_82549_(dir.m_82490_(4.5));
        float base = (float) p.m_21133_(Attributes.f_22281_);
        Vec3 seg = to.m_82546_(from);
        for (LivingEntity e : level.m_6443_(LivingEntity.class, new AABB(from, to).m_82400_(1.3),
                e1 -> e1 != p && e1.m_6084_())) {
            Vec3 c = e.m_20182_();
            // distance from the entity to the closest point on the step segment
            double t = Math.max(0, Math.min(1, c.m_82546_(from).m_82526_(seg) / seg.m_82556_()));
            // The box query is only a coarse filter; this distance to the nearest point of the
            // segment decides who is cut.
            if (c.m_82554_(from.m_82549_(seg.m_82490_(t))) <= 1.4) {
                e.f_19802_ = 0;
                e.m_6469_(p.m_269291_().m_269075_(p), base);
                level.m_8767_(ParticleTypes.f_123766_, c.f_82479_, c.f_82480_ + e.m_20206_() * 0.5, c.f_82481_, 1, 0, 0, 0, 0);
            }
        }
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 0.9F, 1.8F);
        level.m_8767_(ParticleTypes.f_123796_, from.f_82479_, from.f_82480_ + 0.1, from.f_82481_, 6, 0.2, 0.05, 0.2, 0.02);
        // Quick step reuses the "dance" effect.
        ActiveSkills.fx(p, "dance", 1f, 6);
    }

    /** Dancing players: [ticks left, charge]. */
    private static final Map<UUID, float[]> DANCING = new HashMap<>();
    /** Who each dancer has already cut this dance — one hit per target. */
    private static final Map<UUID, Set<Integer>> DANCE_HIT = new HashMap<>();
    private static final int DANCE_TICKS = 8;

    /** The blade dance: a dash in the look direction that cuts everything it passes through. Gated by both
     * daggers out + "dance" node; a longer hold adds speed and damage. */
    public static void dance(ServerPlayer p, int ticks) {
        if (!dual(p)) return;
        if (ticks < 6) return;
        if (!has(p, "dance")) return;
        if (p.m_36335_().m_41519_(p.m_21205_().m_41720_())) return;
        if (DANCING.containsKey(p.m_20148_())) return;
        // Holds of 6, 12 and 18 ticks give charge 0, 0.5 and 1.
        float charge = Math.min(1f, (ticks - 6) / 12f); // full charge at 18 ticks
        DANCING.put(p.m_20148_(), new float[]{DANCE_TICKS, charge});
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
                new ModNetwork.DaggerSpinFx(p.m_19879_(), charge, -DANCE_TICKS));
        DANCE_HIT.put(p.m_20148_(), new HashSet<>()); // a fresh dance — nobody is pre-cleared
        cooldownBoth(p, cooldown(p, 80));
        Vec3 look = p.m_20154_().m_82542_(1, 0, 1).m_82541_();
        // The dash speed runs from 0.6 at no charge to 1.1 at full charge.
        double speed = 0.6 + 0.5 * charge;
        p.m_20334_(look.f_82479_ * speed, 0.05, look.f_82481_ * speed);
        p.f_19864_ = true;
        p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_12232_, SoundSource.PLAYERS, 1F, 1.6F);
        ActiveSkills.fx(p, "dance", charge, 10);
    }

    /**
     * Shadow step — teleport behind the entity under your aim (up to 14 blocks), landing on the side it
     * faces away from, or in front of it when that spot is blocked. The next dagger hit within 3 seconds
     * is empowered. Gated by a dagger in either hand + "shadow".
     */
    private static final Map<UUID, Long> EMPOWERED = new HashMap<>();

    public static void shadow(ServerPlayer p) {
        if (!holding(p)) return;
        if (!has(p, "shadow")) return;
        if (p.m_36335_().m_41519_(p.m_21205_().m_41720_())) return;
        if (isDagger(p.m_21206_()) && p.m_36335_().m_41519_(p.m_21206_().m_41720_())) return;
        ServerLevel level = p.m_284548_();
        // 1. AIM — the closest living entity hit by the look ray.
        Vec3 eye = p.m_146892_();
        Vec3 end = eye.m_82549_(p.m_20154_().m_82490_(14));
        LivingEntity target = null;
        double best = Double.MAX_VALUE;
        for (LivingEntity e : level.m_6443_(LivingEntity.class, new AABB(eye, end).m_82400_(1.5),
                e1 -> e1 != p && e1.m_6084_() && !e1.m_7307_(p) && !e1.m_5833_())) {
            // Boxes are grown by 0.6 so a near miss still selects the entity. The closest hit
            // along the ray wins, compared by squared distance.
            Optional<Vec3> hit = e.m_20191_().m_82400_(0.6).m_82371_(eye, end);
            if (hit.isPresent() && eye.m_82557_(hit.get()) < best) { best = eye.m_82557_(hit.get()); target = e; }
        }
        if (target == null) {
            p.m_5661_(Component.m_237115_("message.ralsania.shadow_no_target")
                    .m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        // 2. LAND BEHIND the mark, based on its facing.
        Vec3 facing = target.m_20252_(1).m_82542_(1, 0, 1);
        // A mark looking straight up or down has no horizontal facing. The direction from the
        // mark to the player is used instead, so the player lands on its far side.
        if (facing.m_82556_() < 1.0E-4) facing = p.m_20182_().m_82546_(target.m_20182_()).m_82542_(1, 0, 1);
        // The landing point is half the mark's width plus 1.2 away; for a 0.6-wide mark that is
        // 1.5 blocks.
        Vec3 behind = target.m_20182_().m_82546_(facing.m_82541_().m_82490_(target.m_20205_() * 0.5 + 1.2));
        // The arrival column (feet + head room) must be passable; otherwise land in front of the mark instead.
        BlockPos bp = BlockPos.m_274446_(behind);
        if (!level.m_8055_(bp).m_60812_(level, bp).m_83281_()
                || !level.m_8055_(bp.m_7494_()).m_60812_(level, bp.m_7494_()).m_83281_()) {
            // The front position is used without checking whether it is passable.
            behind = target.m_20182_().m_82549_(facing.m_82541_().m_82490_(target.m_20205_() * 0.5 + 1.2));
        }
        // 3. THE STEP.
        Vec3 from = p.m_20182_();
        level.m_8767_(ParticleTypes.f_123755_, from.f_82479_, from.f_82480_ + 1, from.f_82481_, 25, 0.3, 0.6, 0.3, 0.02);
        Vec3 d = target.m_20182_().m_82546_(behind);
        // Yaw 0 faces +Z. For a mark due +Z, atan2 gives 90°, minus 90 gives 0.
        float yaw = (float) (Math.atan2(d.f_82481_, d.f_82479_) * 180 / Math.PI) - 90; // eyes fall on the mark
        p.m_264318_(level, behind.f_82479_, target.m_20186_(), behind.f_82481_, Set.of(), yaw, p.m_146909_());
        p.m_5616_(yaw);
        level.m_8767_(ParticleTypes.f_123755_, behind.f_82479_, target.m_20186_() + 1, behind.f_82481_, 25, 0.3, 0.6, 0.3, 0.02);
        level.m_8767_(ParticleTypes.f_123765_, behind.f_82479_, target.m_20186_() + 1, behind.f_82481_, 10, 0.3, 0.6, 0.3, 0.05);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 1F, 0.6F);
        // 60 ticks is 3 seconds at 20 ticks per second. onDaggerHurt compares with <=, so a hit on
        // the 60th tick still counts.
        EMPOWERED.put(p.m_20148_(), level.m_46467_() + 60); // 3s to land the follow-up
        cooldownBoth(p, cooldown(p, 120));
        ActiveSkills.fx(p, "shadow", 1f, 8);
    }

    // ---------------------------------------------------------------- Spin & dance tickers ---------

    @SubscribeEvent
    public static void onDaggerSkillsTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase on the server drives the tickers, so each spin or dance advances once
        // per tick.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer p)) return;
        tickSpin(p);
        tickDance(p);
    }

    /** Spin: every third tick, cuts everything within the radius. */
    private static void tickSpin(ServerPlayer p) {
        float[] st = SPINNING.get(p.m_20148_());
        if (st == null) return;
        ServerLevel level = p.m_284548_();
        float charge = st[1];
        boolean cyclone = has(p, "cyclone");
        double radius = cyclone ? 3.6 : 2.7;
        p.f_19789_ = 0.0F; // no fall damage while spinning
        // Elapsed ticks start at 0, so the first cut lands on the same tick the spin starts. A
        // 26-tick spin cuts on ticks 0, 3, …, 24, which is 9 times.
        int done = (int) (st[2] - st[0]);
        if (done % 3 == 0) {
            float base = (float) p.m_21133_(Attributes.f_22281_);
            // Example: base 6, full charge, cyclone gives 6 × 0.9 × 1.15 = 6.21 per cut.
            float dmg = base * (0.55f + 0.35f * charge) * (cyclone ? 1.15f : 1f);
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                    p.m_20191_().m_82377_(radius, 0.8, radius),
                    e1 -> e1 != p && e1.m_6084_() && !e1.m_7307_(p) && !(e1 instanceof ArmorStand))) {
                // The query box is square; this trims its corners to a circle that widens by half
                // the target's width.
                if (e.m_20270_(p) > radius + e.m_20205_() * 0.5) continue;
                e.f_19802_ = 0;
                e.m_6469_(p.m_269291_().m_269075_(p), dmg);
                Vec3 d = e.m_20182_().m_82546_(p.m_20182_()).m_82542_(1, 0, 1);
                if (d.m_82556_() > 1.0E-4) { // cyclone pulls targets in; a plain spin knocks them back
                    d = d.m_82541_();
                    if (cyclone) {
                        e.m_20256_(e.m_20184_().m_82520_(-d.f_82479_ * 0.25, 0.05, -d.f_82481_ * 0.25));
                        e.f_19864_ = true;
                    }
                    else e.m_147240_(0.25, -d.f_82479_, -d.f_82481_);
                }
                level.m_8767_(ParticleTypes.f_123797_, e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5,
                        e.m_20189_(), 6, 0.2, 0.3, 0.2, 0.3);
            }
            level.m_5594_(null, p.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS,
                    0.7F, 1.2F + 0.6F * (done / st[2])); // pitch climbs as the spin goes on
        }
        // Decrement after cutting so the final tick is still processed before the entry is
        // removed.
        if (--st[0] <= 0) SPINNING.remove(p.m_20148_());
    }

    /** Blade dance: cuts each entity the dancer passes through. */
    private static void tickDance(ServerPlayer p) {
        float[] st = DANCING.get(p.m_20148_());
        if (st == null) return;
        ServerLevel level = p.m_284548_();
        float charge = st[1];
        p.f_19789_ = 0.0F; // no fall damage while dancing
        level.m_8767_(ParticleTypes.f_123762_, p.m_20185_(), p.m_20186_() + 0.6, p.m_20189_(),
                3, 0.2, 0.3, 0.2, 0.0);
        // Each target is cut only once per dance; the set is reset when a new dance starts.
        Set<Integer> hit = DANCE_HIT.computeIfAbsent(p.m_20148_(), k -> new HashSet<>());
        float dmg = (float) p.m_21133_(Attributes.f_22281_) * (1f + 0.6f * charge);
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                p.m_20191_().m_82377_(1.2, 0.4, 1.2),
                e1 -> e1 != p && e1.m_6084_() && !e1.m_7307_(p) && !(e1 instanceof ArmorStand))) {
            if (hit.add(e.m_19879_())) {
                e.f_19802_ = 0;
                e.m_6469_(p.m_269291_().m_269075_(p), dmg);
                level.m_8767_(ParticleTypes.f_123766_, e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5,
                        e.m_20189_(), 2, 0.3, 0.2, 0.3, 0.0);
                level.m_5594_(null, e.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 0.9F, 1.5F);
            }
        }
        // Both entries are dropped together so the next dance starts with an empty hit set.
        if (--st[0] <= 0) { DANCING.remove(p.m_20148_()); DANCE_HIT.remove(p.m_20148_()); }
    }

    // ---------------------------------------------------------------- Combat hooks -----------------

    /** While dancing, every attack on you is cancelled.
     * Otherwise, Evasion: with a dagger out, a melee hit has a 10% chance to MISS you (burst of smoke). */
    @SubscribeEvent
    public static void onDaggerEvade(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        // This runs before the dagger and node checks, so a dance blocks every attack, including
        // non-melee ones.
        if (DANCING.containsKey(p.m_20148_())) { event.setCanceled(true); return; }
        if (!holding(p)) return; // Evasion needs a dagger in either hand
        if (!has(p, "evasion")) return;
        DamageSource src = event.getSource();
        // A null causing entity means no attacker. A direct entity different from the causer, such
        // as a projectile, is not counted as melee.
        if (src.m_7639_() == null || src.m_7640_() != src.m_7639_()) return; // melee only
        // The roll passes below 0.1, which is a 10% chance.
        if (p.m_217043_().m_188501_() >= 0.1F) return;
        event.setCanceled(true);
        ServerLevel level = p.m_284548_();
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_12230_, SoundSource.PLAYERS, 0.8F, 1.6F);
        level.m_8767_(ParticleTypes.f_123796_, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(), 8, 0.3, 0.5, 0.3, 0.02);
        p.m_5661_(Component.m_237115_("message.ralsania.dagger_evade").m_130940_(ChatFormatting.GRAY), true);
        if (has(p, "phantom")) { // the miss leaves you momentarily unseen
            p.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                    net.minecraft.world.effect.MobEffects.f_19609_, 40, 0, false, false, true));
            EMPOWERED.put(p.m_20148_(), level.m_46467_() + 60); // and the sneak-strike is loaded
        }
    }

    @SubscribeEvent
    public static void onDaggerFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof Player p)) return;
        if (holding(p) && has(p, "acrobat")) { // ACROBAT: far less fall, half the damage
            // The fall is shortened by 6 blocks, never below 0. A 10-block fall counts as 4, then
            // its damage multiplier is halved.
            event.setDistance(Math.max(0, event.getDistance() - 6f));
            event.setDamageMultiplier(event.getDamageMultiplier() * 0.5f);
        }
    }

    @SubscribeEvent
    public static void onDaggerHurt(LivingHurtEvent event) {
        // Self-inflicted damage never counts.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer p) || p == event.getEntity()) return;
        // The attacker must be the direct source, so projectiles fired while holding a dagger get
        // no bonuses.
        if (!holding(p) || event.getSource().m_7640_() != p) return; // melee, a dagger in hand
        LivingEntity t = event.getEntity();
        ServerLevel level = p.m_284548_();
        // Bonuses add rather than multiply. With every bonus active the total is 1 + 0.05 + 0.1 +
        // 0.5 + 0.6 + 0.5 = 2.75.
        float mult = 1f;
        if (has(p, "quick"))    mult += 0.05f;
        if (has(p, "master"))   mult += 0.1f;
        if (has(p, "backstab")) { // strike the blind side: the mark is facing away from you
            Vec3 toAttacker = p.m_20182_().m_82546_(t.m_20182_()).m_82542_(1, 0, 1);
            Vec3 facing = t.m_20252_(1).m_82542_(1, 0, 1);
            if (toAttacker.m_82556_() > 1.0E-4 && facing.m_82556_() > 1.0E-4
                    && facing.m_82541_().m_82526_(toAttacker.m_82541_()) < -0.3) {
                mult += 0.5f;
                level.m_8767_(ParticleTypes.f_123798_, t.m_20185_(), t.m_20186_() + t.m_20206_() * 0.7, t.m_20189_(),
                        6, 0.2, 0.2, 0.2, 0.1);
            }
        }
        // The bonus applies below 30% of max health; for 20 max health, below 6.
        if (has(p, "execute") && t.m_21223_() < t.m_21233_() * 0.3f) mult += 0.6f;
        Long emp = EMPOWERED.get(p.m_20148_());
        if (emp != null && level.m_46467_() <= emp) { // empowered strike after shadow step / phantom evade
            // The empowered bonus is used up by the first qualifying hit.
            mult += 0.5f; EMPOWERED.remove(p.m_20148_());
            level.m_8767_(ParticleTypes.f_123808_, t.m_20185_(), t.m_20186_() + t.m_20206_() * 0.6, t.m_20189_(),
                    16, 0.3, 0.4, 0.3, 0.3);
            level.m_5594_(null, t.m_20183_(), SoundEvents.f_12313_, SoundSource.PLAYERS, 1F, 0.9F);
        }
        // The combined multiplier is applied once, after every bonus is summed.
        event.setAmount(event.getAmount() * mult);
        if (has(p, "venom") && p.m_217043_().m_188501_() < 0.25f) {
            t.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 60, 1));
        }
        if (has(p, "rush")) { // momentarily faster after a strike
            p.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                    net.minecraft.world.effect.MobEffects.f_19596_, 40, 1, false, false, true));
        }
        // Each qualifying hit gives 1 point. Kills give 10 in onDaggerKill.
        TREE.gain(p, 1);
    }

    /** 10 points for a kill with a dagger in hand. */
    @SubscribeEvent
    public static void onDaggerKill(LivingDeathEvent event) {
        // Only the causing entity is checked here. Any kill credited to the player counts while a
        // dagger is in either hand, whatever the direct source was.
        if (event.getSource().m_7639_() instanceof ServerPlayer p && p != event.getEntity() && holding(p)) {
            TREE.gain(p, 10);
        }
    }

    // ---------------------------------------------------------------- Persistence & sync -----------

    @SubscribeEvent
    public static void onDaggerTreeClone(PlayerEvent.Clone event) { TREE.copy(event.getOriginal(), event.getEntity()); }

    @SubscribeEvent
    public static void onDaggerTreeLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) TREE.sync(p);
    }

    @SubscribeEvent
    public static void onDaggerTreeRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) TREE.sync(p);
    }

    // A spin or dance does not outlive the player's session.
    @SubscribeEvent
    public static void onDaggerTreeLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        SPINNING.remove(event.getEntity().m_20148_());
        DANCING.remove(event.getEntity().m_20148_());
        DANCE_HIT.remove(event.getEntity().m_20148_());
    }

    public static CompoundTag data(Player player) { return TREE.data(player); }
}
