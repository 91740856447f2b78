package com.ralsania.slime;

import com.ralsania.compat.CuriosCompat;
import com.ralsania.mana.ManaManager;
import com.ralsania.network.ModNetwork;
import com.ralsania.whip.Whips;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * Slime Bracelet actions, requested by the client and checked and rate-limited here.
 *
 * <ul>
 *   <li>Whip: snaps at a living target within 5 blocks.</li>
 *   <li>Shield: absorbs 20 damage until it pops or is let go, then cools down for 10 s.</li>
 *   <li>Burst: a charged blow reaching 8–12 blocks.</li>
 *   <li>Elastic jump: a charged leap that takes no fall damage.</li>
 *   <li>Summon: three blue slimes that fight for the caster for 30 s.</li>
 * </ul>
 *
 * Without Curios the bracelet is looked up in the inventory and the offhand.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class SlimeBracelet {
    /**
     * Action ids sent by the client; input() ignores any other value.
     */
    public static final int WHIP = 0, SHIELD_ON = 1, SHIELD_OFF = 2, BURST = 3, ELASTIC_CHARGE = 4, ELASTIC_JUMP = 5;
    public static final int SUMMON = 6;
    /** Blue slimes spawned per summon. */
    public static final int SUMMON_COUNT = 3;
    public static final int SUMMON_LIFE = 600; // 30 s
    public static final int SUMMON_COOLDOWN = 600; // 30 s between summons

    // ---------- minion slimes ----------
    private static final String SUMMON_OWNER = "MagicSlimeSummoner";
    private static final String SUMMON_END = "MagicSlimeSummonEnd";
    // ---------- cast rate limits (per player) ----------
    private static final Map<UUID, Long> NEXT_SUMMON = new HashMap<>();
    private static final Map<UUID, Long> NEXT_JUMP = new HashMap<>();
    /**
     * Players in an elastic leap, with the game tick the leap state expires.
     * While present, the next fall takes no damage.
     */
    private static final Map<UUID, Long> ELASTIC_AIR = new HashMap<>();

    // ---------- tunables ----------
    public static final float SHIELD_HP = 20f;
    public static final float WHIP_RANGE = 5f;
    private static final int SHIELD_COOLDOWN = 200; // 10 s after the shield breaks/recalls

    // ---------- live shields ----------
    private static final Map<UUID, Float> SHIELD = new HashMap<>();
    /**
     * The game tick from which a new shield may be raised.
     */
    private static final Map<UUID, Long> SHIELD_READY = new HashMap<>();
    private static final Map<UUID, Long> NEXT_WHIP = new HashMap<>();
    private static final Map<UUID, Long> NEXT_BURST = new HashMap<>();

    private static final List<Hit> PENDING = new ArrayList<>();

    /**
     * The damage and due tick are fixed at cast time. The target is held as the entity itself.
     */
    private record Hit(UUID player, LivingEntity target, float damage, long at) {}

    private SlimeBracelet() {}

    // ---------- lookup ----------

    /**
     * The bracelet, wherever it is worn — Curios slot when Curios is installed,
     * otherwise the main inventory or the offhand.
     */
    public static ItemStack find(Player p) {
        // When Curios is loaded, only its slots are searched.
        if (ModList.get().isLoaded("curios")) {
            return CuriosCompat.findEquipped(p, ModSlimes.BRACELET.get());
        }

        // The main inventory is searched before the offhand.
        for (ItemStack s : p.m_150109_().f_35974_) {
            if (s.m_150930_(ModSlimes.BRACELET.get())) return s;
        }

        if (p.m_21206_().m_150930_(ModSlimes.BRACELET.get())) return p.m_21206_();

        // Returns the empty stack, never null.
        return ItemStack.f_41583_;
    }

    public static boolean ready(Player p) {
        return !p.m_5833_() && p.m_21205_().m_41619_() && !find(p).m_41619_();
    }

    // ---------- elastic jump ----------

    private static void elasticJump(ServerPlayer p, ItemStack b, float charge) {
        // Leap along the horizontal look; a straight up/down look gives a purely
        // vertical leap.
        Vec3 look = p.m_20154_().m_82542_(1, 0, 1);
        // A look nearly straight up or down has a horizontal length under 0.01 (a squared length
        // under 1.0E-4). It becomes a zero vector instead of being normalised.
        look = look.m_82556_() < 1.0E-4 ? Vec3.f_82478_ : look.m_82541_();
        // At charge 0 this gives forward 0.7 and up 0.6; at charge 1, forward 1.52 and up 1.15.
        double fwd = 0.7 + 0.82 * charge;
        double up = 0.6 + 0.55 * charge;
        fx(p, 3, b,
                (float) (look.f_82479_ * fwd), (float) up, (float) (look.f_82481_ * fwd));
        // Reset fall distance; the next fall within the leap window takes no damage.
        p.f_19789_ = 0.0F;
        // The leap window is 300 ticks (15 s), and onElasticTick ends it.
        ELASTIC_AIR.put(p.m_20148_(), p.m_284548_().m_46467_() + 300L);
        // A higher charge plays a lower pitch.
        p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_12387_, SoundSource.PLAYERS, 1.4F,
                0.6F + 0.4F * (1.0F - charge));
        p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_12393_, SoundSource.PLAYERS, 1.2F, 0.8F);
        int c = SlimeBraceletItem.color(b);
        // Unpacks 0xRRGGBB into 0..1 channels, so 0x3366FF gives (0.2, 0.4, 1.0).
        var dust = new DustParticleOptions(
                new Vector3f(((c >> 16) & 0xFF) / 255f, ((c >> 8) & 0xFF) / 255f, (c & 0xFF) / 255f), 1.8F);
        p.m_284548_().m_8767_(dust, p.m_20185_(), p.m_20186_() + 0.1, p.m_20189_(),
                30, 0.6, 0.05, 0.6, 0.0);
        p.m_284548_().m_8767_(ParticleTypes.f_123753_, p.m_20185_(), p.m_20186_() + 0.2, p.m_20189_(),
                20, 0.5, 0.1, 0.5, 0.1);
    }

    /** An elastic leap never deals its own fall damage, whatever the leap height. */
    @SubscribeEvent
    public static void onElasticFall(LivingFallEvent event) {
        // remove() returns the entry only once, so a single leap cancels at most one fall.
        if (event.getEntity() instanceof ServerPlayer p && ELASTIC_AIR.remove(p.m_20148_()) != null) {
            event.setDistance(0.0F);
            event.setCanceled(true);
            p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_12388_, SoundSource.PLAYERS, 1.0F, 0.8F);
        }
    }

    /** Landing, swimming, climbing, or time running out ends the leap. */
    @SubscribeEvent
    public static void onElasticTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer p)) return;
        Long until = ELASTIC_AIR.get(p.m_20148_());
        if (until == null) return;

        long now = p.m_284548_().m_46467_();
        // The ground check only counts once 5 ticks have passed since launch (until is launch +
        // 300), so the leap isn't cleared while the player is still leaving the ground. For a
        // launch at tick 1000, landing ends it from tick 1006; otherwise it expires after tick
        // 1300.
        if (now > until || ((p.m_20096_() || p.m_20069_() || p.m_6147_()) && now > until - 295L)) {
            ELASTIC_AIR.remove(p.m_20148_());
        }
    }

    // ---------- the resource bar ----------

    /**
     * A broken bracelet costs one mana per action (free in creative); an intact
     * one costs nothing.
     */
    private static boolean pay(ServerPlayer p, ItemStack bracelet) {
        if (!SlimeBraceletItem.broken(bracelet) || p.m_150110_().f_35937_) return true;
        if (ManaManager.tryConsume(p, 1)) return true;
        ManaManager.notifyEmpty(p);
        return false;
    }

    // ---------- server cast ----------

    private static void fx(ServerPlayer p, int type, ItemStack bracelet, float... data) {
        // Effect types used here: 0 whip end point, 1 burst end point, 2 shield pop with no data,
        // 3 leap velocity.
        ModNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> p),
                new ModNetwork.SlimeFx(p.m_19879_(), type,
                        SlimeBraceletItem.color(bracelet), SlimeBraceletItem.glow(bracelet), data));
    }

    private static void syncShield(ServerPlayer p, ItemStack bracelet) {
        // A missing shield is sent as 0 hp, which tells clients it has gone.
        float hp = SHIELD.getOrDefault(p.m_20148_(), 0f);
        ModNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> p),
                new ModNetwork.SlimeShieldSync(p.m_19879_(), hp,
                        SlimeBraceletItem.color(bracelet), SlimeBraceletItem.glow(bracelet)));
    }

    /** A cast request from the client, checked and rate-limited here. */
    public static void input(ServerPlayer p, int action, float value) {
        ItemStack b = find(p);

        if (action == SHIELD_OFF) {
            // Letting go of the shield skips every other check.
            endShield(p, b, false);
            return;
        }

        // Mirrors the bracelet and hand checks in ready(), plus a liveness check. Every action
        // below SHIELD_OFF needs all of them.
        if (b.m_41619_() || !p.m_21205_().m_41619_() || !p.m_6084_()) return;

        long now = p.m_284548_().m_46467_();
        switch (action) {
            case WHIP -> {
                // The cooldown is checked before pay(), so a throttled request costs no mana. The
                // next whip is allowed 8 ticks after one that was paid for.
                if (now < NEXT_WHIP.getOrDefault(p.m_20148_(), 0L) || !pay(p, b)) return;
                NEXT_WHIP.put(p.m_20148_(), now + 8);
                whip(p, b);
            }
            case SHIELD_ON -> {
                if (SHIELD.containsKey(p.m_20148_())) return;
                long ready = SHIELD_READY.getOrDefault(p.m_20148_(), 0L);
                if (now < ready) {
                    p.m_5661_(Component.m_237110_(
                            "message.ralsania.slime_shield_cooldown", (ready - now + 19) / 20)
                            .m_130940_(ChatFormatting.AQUA), true);
                    return;
                }
                if (!pay(p, b)) return;
                SHIELD.put(p.m_20148_(), SHIELD_HP);
                p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_12388_, SoundSource.PLAYERS, 1.2F, 0.7F);
                syncShield(p, b);
            }
            case BURST -> {
                if (now < NEXT_BURST.getOrDefault(p.m_20148_(), 0L) || !pay(p, b)) return;
                // A burst is allowed every 30 ticks.
                NEXT_BURST.put(p.m_20148_(), now + 30);
                // The charge is clamped to 0..1 before it sets range and damage.
                burst(p, b, Math.max(0f, Math.min(1f, value)));
            }
            case ELASTIC_CHARGE -> {
                // Ground-only, like the leap itself; the cooldown is set on launch,
                // not on the charge, so cancelling is free.
                if (!p.m_20096_()) return;
                // Ring widens as the stretch charges — visual only, so no pay().
                int c = SlimeBraceletItem.color(b);
                var dust = new DustParticleOptions(
                        new Vector3f(((c >> 16) & 0xFF) / 255f, ((c >> 8) & 0xFF) / 255f, (c & 0xFF) / 255f), 1.4F);
                // The ring radius runs from 0.4 at no charge to 1.4 at full charge.
                double r = 0.4 + 1.0 * Math.max(0f, Math.min(1f, value));
                for (int i = 0; i < 10; i++) {
                    double a = p.m_217043_().m_188500_() * Math.PI * 2;
                    p.m_284548_().m_8767_(dust,
                            p.m_20185_() + Math.cos(a) * r, p.m_20186_() + 0.05, p.m_20189_() + Math.sin(a) * r,
                            1, 0, 0, 0, 0);
                }
            }
            case ELASTIC_JUMP -> {
                // The leap needs the same ground check as the charge, and it has a 20-tick
                // cooldown.
                if (now < NEXT_JUMP.getOrDefault(p.m_20148_(), 0L) || !p.m_20096_() || !pay(p, b)) return;
                NEXT_JUMP.put(p.m_20148_(), now + 20);
                elasticJump(p, b, Math.max(0f, Math.min(1f, value)));
            }
            case SUMMON -> {
                // Still cooling down: tell the player how many seconds remain.
                if (now < NEXT_SUMMON.getOrDefault(p.m_20148_(), 0L)) {
                    p.m_5661_(Component.m_237110_(
                            "message.ralsania.slime_summon_wait",
                            (NEXT_SUMMON.get(p.m_20148_()) - now + 19) / 20), true);
                    return;
                }
                if (!pay(p, b)) return;
                // The cooldown is set before any slime is spawned.
                NEXT_SUMMON.put(p.m_20148_(), now + SUMMON_COOLDOWN);
                summon(p, b);
            }
            default -> { }
        }
    }

    // ---------- summon minion slimes ----------

    private static void summon(ServerPlayer p, ItemStack b) {
        ServerLevel level = p.m_284548_();
        // All slimes from one summon share the same end tick.
        long end = level.m_46467_() + SUMMON_LIFE;

        for (int i = 0; i < SUMMON_COUNT; i++) {
            BlueSlimeEntity s = ModSlimes.BLUE_SLIME.get().m_20615_(level);
            if (s == null) continue;
            // Fanned in a ring around the caster so they don't stack.
            double a = (Math.PI * 2.0 * i) / SUMMON_COUNT + p.m_146908_() * Math.PI / 180.0;
            s.m_7678_(p.m_20185_() + Math.cos(a) * 1.6, p.m_20186_() + 0.2, p.m_20189_() + Math.sin(a) * 1.6,
                    p.m_146908_(), 0);
            s.getPersistentData().m_128362_(SUMMON_OWNER, p.m_20148_());
            s.getPersistentData().m_128356_(SUMMON_END, end);
            s.m_21530_(); // no natural despawn; the summon timer removes it
            level.m_7967_(s);
            level.m_8767_(BlueSlimeEntity.GOO, s.m_20185_(), s.m_20186_() + 0.4, s.m_20189_(),
                    14, 0.35, 0.3, 0.35, 0.0);
        }
        // One pair of sounds for the whole summon, not one per slime.
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_12388_, SoundSource.PLAYERS, 1.2F, 0.8F);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11775_, SoundSource.PLAYERS, 1.0F, 1.2F);
    }

    /** The player behind a minion slime, if tagged. */
    @Nullable
    public static UUID summoner(Entity e) {
        return e.getPersistentData().m_128403_(SUMMON_OWNER)
                ? e.getPersistentData().m_128342_(SUMMON_OWNER) : null;
    }

    /** Expire minions and have them fight for their summoner. */
    @SubscribeEvent
    public static void onSummonTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof BlueSlimeEntity s) || !(s.m_9236_() instanceof ServerLevel level)) return;
        UUID owner = summoner(s);
        if (owner == null) return;

        Player p = level.m_46003_(owner);
        // A slime is removed with a puff once its time is up or its summoner is offline or dead.
        if (level.m_46467_() >= s.getPersistentData().m_128454_(SUMMON_END) || p == null || !p.m_6084_()) {
            level.m_8767_(BlueSlimeEntity.GOO, s.m_20185_(), s.m_20186_() + 0.4, s.m_20189_(),
                    18, 0.35, 0.3, 0.35, 0.0);
            s.m_146870_();
            return;
        }
        if (s.f_19797_ % 10 != 0) return; // re-evaluate every 10 ticks

        // Their enemies are yours. Retarget onto what hurts their summoner;
        // keep a live, unrelated target they've already picked.
        LivingEntity t = s.m_5448_();
        // Retargeting happens only when there is no live target or the target is the summoner or
        // one of the summoner's own minions.
        if (t == null || !t.m_6084_() || t == p
                || (summoner(t) != null && owner.equals(summoner(t)))) {
            LivingEntity want = p.m_21188_() != null && p.m_21188_().m_6084_()
                    ? p.m_21188_()
                    : p.m_21214_() != null && p.m_21214_().m_6084_()
                            ? p.m_21214_() : null;
            if (want == null) {
                // Nothing picked: go for the nearest monster within 12 blocks
                // that isn't a summoned minion.
                want = level.m_45963_(Monster.class,
                        TargetingConditions.m_148352_().m_26883_(12.0).m_26888_(e -> summoner(e) == null),
                        s, s.m_20185_(), s.m_20186_(), s.m_20189_(), s.m_20191_().m_82400_(12.0));
            }
            // The summoner is never set as a target.
            s.m_6710_(want == p ? null : want);
        }
        // Heel when there's nothing to fight and they've strayed.
        if (s.m_5448_() == null && s.m_20280_(p) > 6 * 6) {
            s.m_21573_().m_5624_(p, 1.2);
        }
    }

    @SubscribeEvent
    public static void onSummonAttack(LivingAttackEvent event) {
        Entity src = event.getSource().m_7639_();
        if (src == null) return;

        UUID owner = summoner(src);
        if (owner == null) return;

        // Minions can't hurt their summoner or one another.
        if (event.getEntity().m_20148_().equals(owner) || owner.equals(summoner(event.getEntity()))) {
            event.setCanceled(true);
        }
    }

    private static void whip(ServerPlayer p, ItemStack b) {
        ServerLevel level = p.m_284548_();
        Vec3 eye = p.m_146892_();
        Vec3 look = p.m_20154_();
        Vec3 end = eye.m_82549_(look.m_82490_(WHIP_RANGE));

        HitResult block = level.m_45547_(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        // The ray stops at the first solid block, so targets behind walls are out of reach.
        if (block.m_6662_() != HitResult.Type.MISS) end = block.m_82450_();

        LivingEntity t = Whips.target(p, eye, end, WHIP_RANGE);
        if (t != null) {
            end = t.m_20182_().m_82520_(0, t.m_20206_() * 0.6, 0);
            // Knockback and the hit sound play only if the damage went through.
            if (t.m_6469_(p.m_269291_().m_269075_(p), 6f)) {
                t.m_147240_(0.35, -look.f_82479_, -look.f_82481_);
                level.m_5594_(null, t.m_20183_(), SoundEvents.f_12384_, SoundSource.PLAYERS, 1.0F, 1.3F);
            }
            p.m_21335_(t);
        }

        level.m_5594_(null, p.m_20183_(), SoundEvents.f_12469_, SoundSource.PLAYERS, 0.8F, 1.6F);
        fx(p, 0, b, (float) end.f_82479_, (float) end.f_82480_, (float) end.f_82481_);
    }

    /** The blow's reach at a given charge. */
    public static float punchRange(float charge) {
        // Reach runs from 8 blocks at charge 0 to 12 blocks at charge 1.
        return 8f + 4f * charge;
    }

    private static void burst(ServerPlayer p, ItemStack b, float charge) {
        ServerLevel level = p.m_284548_();
        Vec3 eye = p.m_146892_();
        Vec3 look = p.m_20154_();
        float range = punchRange(charge);
        // Damage runs from 6 at charge 0 to 14 at charge 1.
        float dmg = 6f + 8f * charge;

        Vec3 end = eye.m_82549_(look.m_82490_(range));
        HitResult block = level.m_45547_(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        if (block.m_6662_() != HitResult.Type.MISS) end = block.m_82450_();

        LivingEntity t = Whips.target(p, eye, end, range);
        if (t != null) {
            // The effect aims at 55% of the target's height.
            end = t.m_20182_().m_82520_(0, t.m_20206_() * 0.55, 0);
            // The damage lands 4 ticks later, in onSlimeBraceletTick.
            PENDING.add(new Hit(p.m_20148_(), t, dmg, level.m_46467_() + 4L));
        }

        level.m_5594_(null, p.m_20183_(), SoundEvents.f_12387_, SoundSource.PLAYERS, 1.4F, 0.7F + charge * 0.3F);
        // The end point is sent twice, as two triples.
        fx(p, 1, b, (float) end.f_82479_, (float) end.f_82480_, (float) end.f_82481_,
                (float) end.f_82479_, (float) end.f_82480_, (float) end.f_82481_);
    }

    private static void endShield(ServerPlayer p, ItemStack b, boolean popped) {
        // Nothing happens unless a shield was live. Letting go without a shield therefore starts
        // no cooldown and plays no sound.
        if (SHIELD.remove(p.m_20148_()) == null) return;
        // The cooldown starts whether the shield popped or was let go.
        SHIELD_READY.put(p.m_20148_(), p.m_284548_().m_46467_() + SHIELD_COOLDOWN);
        if (popped) {
            p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_12385_, SoundSource.PLAYERS, 1.4F, 0.8F);
            fx(p, 2, b);
        } else {
            p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_12470_, SoundSource.PLAYERS, 1.0F, 1.2F);
        }
        syncShield(p, b);
    }

    // ---------- the shield absorbs hits ----------
    // Sources in the excluded damage tag pass through; everything else hits the shield.

    @SubscribeEvent
    public static void onSlimeShieldAttack(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        if (event.getSource().m_269533_(DamageTypeTags.f_268738_)) return;

        Float hp = SHIELD.get(p.m_20148_());
        if (hp == null) return;

        // Every attack outside the excluded tag is cancelled in full, even one bigger than the
        // shield's remaining hp. With 5 hp left, a 12-damage hit pops the shield and none of it
        // reaches the player.
        event.setCanceled(true);
        float left = hp - event.getAmount();
        ItemStack b = find(p);
        p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_12468_, SoundSource.PLAYERS, 1.0F, 0.8F);
        if (left <= 0) endShield(p, b, true);
        else {
            SHIELD.put(p.m_20148_(), left);
            syncShield(p, b);
        }
    }

    /** Whether the player currently has a live shield. */
    public static boolean shielding(Player p) {
        return SHIELD.containsKey(p.m_20148_());
    }

    /** Land the delayed burst hits once their tick has come. */
    @SubscribeEvent
    public static void onSlimeBraceletTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || PENDING.isEmpty()) return;

        Iterator<Hit> it = PENDING.iterator();
        while (it.hasNext()) {
            Hit h = it.next();
            // A hit that isn't due yet stays in the list for a later tick.
            if (!(h.target().m_9236_() instanceof ServerLevel level) || level.m_46467_() < h.at()) continue;
            // Removed before the checks, so a miss is dropped too.
            it.remove();

            // Target died, player gone, or sight lost: a miss.
            if (!h.target().m_6084_() || !(level.m_46003_(h.player()) instanceof ServerPlayer p)
                    || !Whips.visible(p, p.m_146892_(), h.target())) continue;

            h.target().f_19802_ = 0;
            if (h.target().m_6469_(p.m_269291_().m_269075_(p), h.damage())) {
                Vec3 d = h.target().m_20182_().m_82546_(p.m_20182_()).m_82541_();
                h.target().m_147240_(0.4, -d.f_82479_, -d.f_82481_);
                level.m_5594_(null, h.target().m_20183_(), SoundEvents.f_12384_,
                        SoundSource.PLAYERS, 1.0F, 1.0F + level.f_46441_.m_188501_() * 0.4F);
            }
        }
    }

    /** Drop the shield once the bracelet can no longer be used or the player dies. */
    @SubscribeEvent
    public static void onSlimeBraceletPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer p)) return;
        // Moving an item into the main hand or removing the bracelet drops the shield quietly, not
        // as a pop. The cooldown still applies.
        if (SHIELD.containsKey(p.m_20148_()) && (!ready(p) || !p.m_6084_())) endShield(p, find(p), false);
    }

    @SubscribeEvent
    public static void onSlimeBraceletTrack(PlayerEvent.StartTracking event) {
        if (!(event.getTarget() instanceof ServerPlayer p) || !(event.getEntity() instanceof ServerPlayer watcher)) return;
        // Shield state goes out only when it changes, so a player who starts watching later gets
        // the current hp here.
        if (!SHIELD.containsKey(p.m_20148_())) return;
        ItemStack b = find(p);
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> watcher),
                new ModNetwork.SlimeShieldSync(p.m_19879_(), SHIELD.get(p.m_20148_()),
                        SlimeBraceletItem.color(b), SlimeBraceletItem.glow(b)));
    }

    @SubscribeEvent
    public static void onSlimeBraceletLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Per-player shield, whip and burst state is dropped when the player logs out.
        UUID id = event.getEntity().m_20148_();
        SHIELD.remove(id);
        SHIELD_READY.remove(id);
        NEXT_WHIP.remove(id);
        NEXT_BURST.remove(id);
    }
}
