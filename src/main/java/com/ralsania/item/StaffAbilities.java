/*
 * Turns a held staff into server-side charge-and-release attacks, picked by the material id read
 * from the held stack. A key press from the client reaches input(), which opens a Charge keyed by
 * player UUID. onPlayerTick then advances its counter each player tick and passes the count beyond
 * the tap window to the material's branch through chargeTick. The key release, or a branch
 * returning false, hands that count to release(). Static state persists between ticks: CHARGES
 * holds running charges, ICE holds the crystal held while charging, and SKY_LASERS holds beams
 * that the server tick keeps running after a cast. Logging out drops a player's charge and
 * crystal.
 */
package com.ralsania.item;

import com.ralsania.boss.BossFx;
import com.ralsania.entity.EmeraldShardEntity;
import com.ralsania.entity.LeafSpiritEntity;
import com.ralsania.entity.StaffTntEntity;
import com.ralsania.entity.VoidHoleEntity;
import com.ralsania.event.Achievements;
import com.ralsania.mana.ManaManager;
import com.ralsania.mastery.Mastery;
import com.ralsania.network.ModNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Ability dello Staff Ancestrale, per materiale: pressione breve =
 * colpo facile, pressione prolungata = carica (effetto crescente).
 *
 * Si mantiene il tasto e si vede il potere crescere; al rilascio
 * si scaglia la potenza accumulata.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class StaffAbilities {

    /**
     * Everything here is static; the private constructor keeps other classes from making an
     * instance.
     */
    private StaffAbilities() {
    }

    /** Blocco dello Staff tenuto in mano da questo player, o null se non è lo staff. */
    @Nullable
    public static String staffBlock(Player player) {
        // Only an AncestralStaffItem yields a material id, so any other held item gives null.
        // Through the checks in input and onPlayerTick, that null blocks a new charge or cancels a
        // running one.
        ItemStack held = player.m_21205_();
        return held.m_41720_() instanceof AncestralStaffItem ? Mastery.blockId(held) : null;
    }

    /** Materiali che si caricano tenendo il tasto. */
    public static boolean hasHold(@Nullable String block, boolean shift) {
        // A null material, meaning no staff is held, never charges. For any id not listed, input()
        // ignores both the press and the release, because no Charge is ever opened.
        if (block == null) return false;
        return switch (block) {
            case "ice_block", "redstone_block", "tnt_block", "void_block", "leaf_block",
                    "sculk_block", "gilded_block" -> true;
            default -> false;
        };
    }

    /**
     * ticks is a one-element array, so the counter inside the immutable record can be raised in
     * place while the record stays in CHARGES, with no re-put on each tick.
     */
    private record Charge(String block, int[] ticks) {
    }

    /** Cariche in corso, chiave = uuid del player. */
    private static final Map<UUID, Charge> CHARGES = new HashMap<>();

    /** Sotto questa soglia il rilascio è solo un tap (colpo facile), non uno scatto. */
    public static final int TAP = 5;

    /** Input dal client: pressione / rilascio del tasto di tiro. */
    public static void input(ServerPlayer player, boolean down) {
        // The material is read again on release, so switching away from the staff or its material
        // between press and release discards the charge instead of firing it.
        String block = staffBlock(player);

        if (down) {
            // A repeated press while a charge is running does not reset it; the first press's
            // counter keeps going.
            if (hasHold(block, player.m_6144_()) && !CHARGES.containsKey(player.m_20148_())) {
                CHARGES.put(player.m_20148_(), new Charge(block, new int[]{0}));
            }
            return;
        }

        // The charge is removed before any check, so even a rejected release ends it.
        Charge c = CHARGES.remove(player.m_20148_());
        if (c == null || !c.block().equals(block)) return;
        // Example: the counter reached 25 when the key came up, which is past TAP (5), so release
        // receives 20, the same t the branch saw on its last step. A counter of 5 or less counts
        // as a tap and fires nothing.
        if (c.ticks()[0] <= TAP) {
            // Niente carica: solo lo swing del braccio.
            player.m_21011_(InteractionHand.MAIN_HAND, true);
        } else {
            release(player, c.block(), c.ticks()[0] - TAP);
        }
    }

    /** Carica piena: più lunga per la redstone instabile. */
    public static int fullCharge(Player p, @Nullable String block) {
        // Only the unstable variant of redstone differs: holding it raises the full charge from
        // CRIMSON_CHARGE (70) to 70 + UNSTABLE_EXTRA (100) = 170 ticks past the tap window.
        return "redstone_block".equals(block) && UnstableRedstone.holding(p)
                ? CRIMSON_CHARGE + UNSTABLE_EXTRA
                : fullCharge(block);
    }

    /**
     * Values are in t, the count after the tap window; for example tnt is full at t = 20, one
     * second at 20 ticks per second. Null, leaf_block and any unlisted id give 0.
     */
    public static int fullCharge(@Nullable String block) {
        if (block == null) return 0;
        return switch (block) {
            case "redstone_block" -> CRIMSON_CHARGE;
            case "tnt_block" -> 20;
            case "ice_block" -> 200;
            case "void_block" -> 120;
            case "gilded_block", "sculk_block" -> 30;
            default -> 0;
        };
    }

    /**
     * Runs at the end of each player tick on the server side only, since player objects on the
     * client fail the ServerPlayer check. It does nothing unless the player has a Charge.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        Charge c = CHARGES.get(player.m_20148_());
        if (c == null) return;

        // Materiale cambiato o player morto → la carica si perde
        if (!c.block().equals(staffBlock(player)) || !player.m_6084_()) {
            // dropIce runs on each cancellation so that a crystal held for an ice charge does not
            // stay behind; for other materials ICE normally has no entry, and the call does
            // nothing.
            CHARGES.remove(player.m_20148_());
            dropIce(player);
            return;
        }

        // Staff arcano: la carica avanza più in fretta.
        if (player.m_21205_().m_41720_() instanceof ArcaneStaffItem
                && c.ticks()[0] > TAP && player.f_19797_ % 10 < 3) {
            // With the arcane staff, once past the tap window, the counter gets one extra step on
            // 3 of every 10 player ticks, so charging runs about 30% faster. The extra step runs
            // the material branch too, so no value of t is passed over.
            if (!chargeTick(player.m_284548_(), player, c.block(), ++c.ticks()[0] - TAP)) return;
        }

        // The counter is raised before TAP is subtracted: a counter of 6 gives t = 1, the first
        // step of real charging.
        int t = ++c.ticks()[0] - TAP; // tick passati in carica dopo il tap
        // Ticks still inside the tap window run no branch and spend no mana, so a quick tap costs
        // nothing.
        if (t <= 0) return;

        ServerLevel level = player.m_284548_();
        // The start sound plays once, on the first charging step.
        if (t == 1) {
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11736_,
                    SoundSource.PLAYERS, 0.6f, 1.6f);
        }

        // The result is not needed here, because chargeTick has already removed the charge (and
        // fired the ice crystal) when a branch stops.
        chargeTick(level, player, c.block(), t);
    }

    /** Runs the material's branch for counter step t; returns whether the charge goes on. */
    private static boolean chargeTick(ServerLevel level, ServerPlayer player, String block, int t) {
        // Each branch runs once per counter step and returns whether the charge may go on.
        // Unlisted materials stop at once.
        boolean keep = switch (block) {
            case "gilded_block" -> midasAim(level, player, t); // mira live
            case "redstone_block" -> crimsonAim(level, player, t);
            case "sculk_block" -> echoAim(level, player, t);
            case "leaf_block" -> forest(level, player, t);
            case "ice_block" -> iceCharge(level, player, t);
            // tnt and void pass their full-charge values (20 and 120, the same as fullCharge), so
            // the orbit reaches its smallest radius and the ready sound plays exactly when the
            // charge is full.
            case "tnt_block" -> chargeFx(level, player, t, 20, ParticleTypes.f_123744_);
            case "void_block" -> chargeFx(level, player, t, 120, ParticleTypes.f_123789_);
            default -> false;
        };

        // When a branch stops the charge, the Charge entry goes at once, so the next key release
        // finds nothing to fire. Ice is the one material released here anyway, with the current t.
        // If its very first mana payment failed, no crystal was stored, so that release does
        // nothing.
        if (!keep) {
            CHARGES.remove(player.m_20148_());
            if ("ice_block".equals(block)) release(player, block, t); // il cristallo parte comunque
        }
        return keep;
    }

    // --- Polso ad eco: ogni 10 tick i nemici visibili nel cono davanti si
    // illuminano (senza danno). ------------------------------------------------

    /** Nemici vivi dentro un cono davanti allo sguardo, dal più vicino (max 6). */
    private static List<LivingEntity> echoTargets(ServerLevel level, ServerPlayer p) {
        // The box is the player's box inflated by 32. Each candidate must be an Enemy and pass
        // foe. The vector from the eye to its mid-height must be shorter than 32, fall inside the
        // cone and pass the final sight check. A dot product above 0.6 between that unit vector
        // and the look vector means an angle of less than about 53 degrees from the gaze.
        Vec3 look = p.m_20154_();
        List<LivingEntity> out = new ArrayList<>(level.m_6443_(LivingEntity.class,
                p.m_20191_().m_82400_(32.0), e -> {
                    if (!foe(p, e) || !(e instanceof Enemy)) return false;
                    Vec3 d = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0).m_82546_(p.m_146892_());
                    return d.m_82553_() < 32 && d.m_82541_().m_82526_(look) > 0.6 && p.m_142582_(e);
                }));
        // Sorting by distance from the player, nearest first, lets the cap of 6 keep the closest
        // targets; subList returns a view of the sorted list, not a copy.
        out.sort((a, b) -> Double.compare(a.m_20280_(p), b.m_20280_(p)));
        return out.size() > 6 ? out.subList(0, 6) : out;
    }

    /** Polso continuo: tutti i bersagli del cono si illuminano un attimo (refresh). */
    private static boolean echoAim(ServerLevel level, ServerPlayer p, int t) {
        // Pulses land on t = 1, 11, 21 and so on. The effect lasts 15 ticks, longer than the
        // 10-tick gap, so a target that stays in the cone keeps it without a break, and one that
        // leaves loses it within 15 ticks. No mana is taken while pulsing.
        if (t % 10 == 1) {
            for (LivingEntity e : echoTargets(level, p)) {
                e.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 15, 0, false, false));
            }
            level.m_5594_(null, p.m_20183_(), SoundEvents.f_144212_,
                    SoundSource.PLAYERS, 1.0f, 1.0f);
        }
        // Always true: the echo charge ends only on key release or a change of staff, and the shot
        // itself is paid for at release.
        return true;
    }

    // --- Ghiaccio = cristallo di smeraldo: tieni = lo reggi davanti e lo carichi
    // (una runa ogni secondo); rilasci = parte. ---------------------------------

    /** Punta dello staff: davanti e un po' più in basso. */
    private static Vec3 staffTip(Player p) {
        // The point is two blocks out along the gaze from the eye and a quarter block lower; both
        // the held crystal and the midas beam start here.
        return p.m_146892_().m_82549_(p.m_20154_().m_82490_(2.0)).m_82520_(0, -0.25, 0);
    }

    /**
     * For each charging player, stores the crystal's entity id and its rune count. The entity is
     * looked up by id on each use rather than kept as a reference, so a crystal that has been
     * removed reads as missing.
     */
    private static final Map<UUID, int[]> ICE = new HashMap<>(); // uuid → [id smeraldo, rune]

    @Nullable
    private static EmeraldShardEntity iceShard(ServerLevel level, Player p) {
        // Returns the crystal only while the stored id still resolves to a living
        // EmeraldShardEntity in this level. Otherwise it returns null, which stops the charge or
        // the release.
        int[] st = ICE.get(p.m_20148_());
        return st != null && level.m_6815_(st[0]) instanceof EmeraldShardEntity e
                && e.m_6084_() ? e : null;
    }

    private static void dropIce(Player p) {
        // Removes the state whether or not the crystal still exists. The crystal itself is
        // discarded only when its hover() value is above 1; otherwise it is left alone.
        int[] st = ICE.remove(p.m_20148_());
        if (st != null && p.m_9236_().m_6815_(st[0]) instanceof EmeraldShardEntity e
                && e.hover() > 1) {
            e.m_146870_(); // mollato a metà → sparisce
        }
    }

    /** Tieni: al primo tick spawna il cristallo, poi lo regge e incide le rune. */
    private static boolean iceCharge(ServerLevel level, ServerPlayer p, int t) {
        int[] st = ICE.get(p.m_20148_());
        // On the first step, pays 1 mana, spawns the crystal at the staff tip and records its id
        // with one rune. Without mana, the charge ends before anything spawns.
        if (st == null) {
            if (!ManaManager.tryConsume(p, 1)) { ManaManager.notifyEmpty(p); return false; }
            EmeraldShardEntity shard = EmeraldShardEntity
                    .staffIce(level, p, staffTip(p), p.m_20154_());
            level.m_7967_(shard);
            st = new int[]{shard.m_19879_(), 1};
            ICE.put(p.m_20148_(), st);
            level.m_5594_(null, p.m_20183_(), SoundEvents.f_276532_,
                    SoundSource.PLAYERS, 1.0f, 1.6f);
        }
        // Checked again on every step, so a crystal that vanishes mid-charge ends the charge, and
        // chargeTick's release then finds no crystal.
        EmeraldShardEntity shard = iceShard(level, p);
        if (shard == null) return false; // cristallo sparito → carica interrotta

        // Runes are added at t = 20, 40 and so on while fewer than 10 are held. Starting from 1,
        // the tenth arrives at t = 180, and the sound's pitch rises 0.12 per rune. A failed
        // payment returns false, which makes chargeTick fire the crystal at its current size.
        if (t % 20 == 0 && st[1] < 10) { // ogni runa costa 1 mana (max x10)
            if (!ManaManager.tryConsume(p, 1)) return false; // mana finito → scaglio subito
            st[1]++;
            level.m_5594_(null, p.m_20183_(), SoundEvents.f_144243_,
                    SoundSource.PLAYERS, 1.2f, 0.6f + st[1] * 0.12f);
        }
        // Il cristallo resta in mano e cresce con la carica.
        float f = Math.min(1f, t / 200f);
        // Size grows with the smaller of time (full at t = 200) and runes over 10. Example: at t =
        // 100, f is 0.5 and there are 6 runes (0.6), so the scale is 0.35 + 1.85 × 0.5 ≈ 1.28. The
        // crystal never outgrows its rune count.
        shard.hold(staffTip(p), p.m_20154_(), 0.35f + 1.85f * Math.min(f, st[1] / 10f));
        // A 5-tick effect on the caster is renewed on each step, so it holds while charging and
        // ends shortly after the key is released.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 5, 1, false, false, false));
        return true;
    }

    // --- Oro = MIDA. TIENI → mira il nemico (glowing). RILASCI → fascio dorato
    // che lo trasforma in statua d'oro ferma. Niente mob = niente colpo.

    private static final DustParticleOptions GOLD =
            new DustParticleOptions(new Vector3f(1.0f, 0.82f, 0.2f), 1.4f);

    /** Nemico inquadrato davanti (fino a 24 blocchi). */
    @Nullable
    private static LivingEntity midasTarget(ServerLevel level, Player p) {
        Vec3 eye = p.m_146892_();
        Vec3 end = eye.m_82549_(p.m_20154_().m_82490_(24));
        var block = level.m_45547_(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, p));
        // The block ray first shortens the 24-block line to the first colliding block, so the
        // entity search below ends at that wall and nothing behind it can be picked.
        if (block.m_6662_() != HitResult.Type.MISS) end = block.m_82450_();
        // Only living entities that pass foe are candidates; the result is null when none lies
        // along the shortened line, with the box inflated by one block around it.
        var hit = ProjectileUtil.m_37287_(p, eye, end,
                new AABB(eye, end).m_82400_(1.0),
                e -> e instanceof LivingEntity le && foe(p, le),
                eye.m_82557_(end));
        return hit != null ? (LivingEntity) hit.m_82443_() : null;
    }

    private static boolean midasAim(ServerLevel level, ServerPlayer p, int t) {
        LivingEntity target = midasTarget(level, p);
        Vec3 from = staffTip(p);
        // With no target, the beam points 10 blocks ahead of the eye, so the player sees it aim at
        // nothing.
        Vec3 to = target != null
                ? target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0)
                : p.m_146892_().m_82549_(p.m_20154_().m_82490_(10));
        // The beam is drawn every other tick. The marking effect is refreshed every 5 ticks and
        // lasts 8, so it stays on while the same target remains in view.
        if (t % 2 == 0) BossFx.line(level, GOLD, from, to, 0.6, 0);
        if (target != null && t % 5 == 0) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 8, 0, false, false));
        }
        // t = 30 is gilded_block's full charge in fullCharge, so this sound marks the point where
        // the statue time at release reaches its maximum.
        if (t == 30) {
            level.m_5594_(null, p.m_20183_(), SoundEvents.f_11676_,
                    SoundSource.PLAYERS, 1.5f, 0.8f);
        }
        return true; // resta in mira finché tieni
    }

    /** Rilascio: fascio dorato + statua d'oro ferma + pioggia d'oro. */
    private static void midas(ServerLevel level, ServerPlayer p, float f) {
        // The target is found again at release, so it is whatever is in view now, not necessarily
        // the one marked while aiming. With nothing in view, the player gets a message and no mana
        // is spent.
        LivingEntity target = midasTarget(level, p);
        if (target == null) {
            p.m_5661_(Component.m_237115_("message.ralsania.redstone_no_target")
                    .m_130940_(ChatFormatting.GOLD), true);
            return;
        }
        // Five mana is charged only after a target exists.
        if (!ManaManager.tryConsume(p, 5)) {
            ManaManager.notifyEmpty(p);
            return;
        }
        // f runs from 0 to 1, so the statue lasts 60 to 120 ticks; f = 0.5 gives 90.
        int ticks = 60 + Math.round(60 * f); // 3-6 s di statua
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks, 9, false, false));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, ticks, 9, false, false));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, ticks, 0, false, false));
        // The expiry is stored as the level's game time plus ticks in the target's persistent
        // data. onMidasHurt reads it to raise damage until then, under the same text as MIDAS.
        target.getPersistentData().m_128356_("MagicMidasUntil", level.m_46467_() + ticks);
        // Damage is 6 + 6f: 6 at the shortest release and 12 at full charge.
        target.m_6469_(p.m_269291_().m_269104_(p, p), 6f + 6f * f);

        Vec3 at = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
        BossFx.line(level, GOLD, staffTip(p), at, 0.3, 0);
        level.m_8767_(new BlockParticleOption(
                ParticleTypes.f_123794_, Blocks.f_50074_.m_49966_()),
                at.f_82479_, at.f_82480_, at.f_82481_, 40, target.m_20205_() * 0.5, target.m_20206_() * 0.4,
                target.m_20205_() * 0.5, 0.1);
        level.m_8767_(ParticleTypes.f_175828_, at.f_82479_, at.f_82480_, at.f_82481_, 30, 0.6, 0.8, 0.6, 0.2);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_11668_,
                SoundSource.PLAYERS, 1.0f, 1.6f);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_144243_,
                SoundSource.PLAYERS, 2.0f, 0.6f);
        // Pioggia d'oro dalla statua.
        var nug = target.m_19983_(new ItemStack(Items.f_42587_,
                2 + level.f_46441_.m_188503_(3 + Math.round(3 * f))));
        // When the drop produced an entity, it gets a small upward kick of 0.2.
        if (nug != null) nug.m_20256_(nug.m_20184_().m_82520_(0, 0.2, 0));
    }

    /**
     * This is the persistent-data key for the statue expiry; midas writes the same string
     * directly.
     */
    public static final String MIDAS = "MagicMidasUntil";

    /**
     * Any living entity hurt while the level's game time is before its stored statue expiry takes
     * 1.5 times the damage, for example 10 becomes 15. The until > 0 check skips entities with no
     * stored value.
     */
    @SubscribeEvent
    public static void onMidasHurt(LivingHurtEvent event) {
        var e = event.getEntity();
        long until = e.getPersistentData().m_128454_(MIDAS);
        if (until > 0 && e.m_9236_().m_46467_() < until) {
            event.setAmount(event.getAmount() * 1.5f); // la statua d'oro è fragile
        }
    }

    /** Carica generica: particelle che girano attorno alla mano e si stringono. */
    private static boolean chargeFx(ServerLevel level, ServerPlayer p, int t, int full,
                                    ParticleOptions fx) {
        // Two particles per tick orbit a point 0.8 blocks ahead of the eye and 0.3 lower, on
        // opposite sides (k·π apart). They turn 0.4 rad per tick and bob vertically at half that
        // rate.
        Vec3 hand = p.m_146892_()
                .m_82549_(p.m_20154_().m_82490_(0.8)).m_82520_(0, -0.3, 0);
        float f = Math.min(1f, (float) t / full);
        double a = t * 0.4;
        // Example: with full = 20, t = 10 gives f = 0.5 and a radius of 0.6; from t = 20 on, the
        // radius stays at 0.3.
        double r = 0.9 - 0.6 * f; // il giro si stringe caricando
        for (int k = 0; k < 2; k++) {
            level.m_8767_(fx,
                    hand.f_82479_ + Math.cos(a + k * Math.PI) * r,
                    hand.f_82480_ + Math.sin(a * 0.5) * 0.3,
                    hand.f_82481_ + Math.sin(a + k * Math.PI) * r,
                    1, 0, 0, 0, 0);
        }
        // The ready sound plays only on the exact step where t == full.
        if (t == full) {
            level.m_5594_(null, p.m_20183_(), SoundEvents.f_144243_,
                    SoundSource.PLAYERS, 1.5f, 1.6f);
        }
        // This never stops the charge; tnt and void are paid for at release.
        return true;
    }

    /**
     * Every target filter in this class uses this check, except sky beams whose owner is offline,
     * which only exclude players. The check rejects the caster, dead entities, every Player,
     * tamable animals that pass the ownership test against p, and entities for which p.m_7307_
     * holds.
     */
    private static boolean foe(Player p, LivingEntity e) {
        return e != p && e.m_6084_() && !p.m_7307_(e)
                && !(e instanceof TamableAnimal t && t.m_21830_(p))
                && !(e instanceof Player);
    }

    // --- Turbine: vortice che aspira e frulla i nemici vicini. ---------------

    public static boolean whirlpool(ServerLevel level, ServerPlayer p, int t) {
        // Costs 1 mana at t = 1, 21, 41 and so on; a failed payment notifies the player and ends
        // the charge.
        if (t % 20 == 1 && !ManaManager.tryConsume(p, 1)) {
            ManaManager.notifyEmpty(p);
            return false;
        }
        // The centre is the player's current position, so the vortex moves with them.
        Vec3 c = p.m_20182_();
        double radius = 7;
        // The vortex effect with radius 7 is sent once per paid second, in step with the mana.
        if (t % 20 == 1) {
            ModNetwork.fx(level, new ModNetwork.Fx(
                    4, c.f_82479_, c.f_82480_, c.f_82481_, (float) radius, 0, 0, 0, 24, -1));
            level.m_5594_(null, p.m_20183_(), SoundEvents.f_11777_,
                    SoundSource.PLAYERS, 1.4f, 0.7f);
        }
        if (t % 12 == 0) {
            level.m_5594_(null, p.m_20183_(), SoundEvents.f_11917_, SoundSource.PLAYERS,
                    0.8f, 0.6f + level.f_46441_.m_188501_() * 0.3f);
        }

        // The search box reaches 7 blocks sideways and 3 up or down; the loop then trims it to a
        // circle on the horizontal plane.
        for (LivingEntity e : level.m_6443_(
                LivingEntity.class, p.m_20191_().m_82377_(radius, 3, radius),
                e -> foe(p, e))) {
            Vec3 d = e.m_20182_().m_82546_(c).m_82542_(1, 0, 1); // piano X/Z
            double dist = d.m_82553_();
            // Entities almost exactly at the centre are skipped, since their direction cannot be
            // normalized.
            if (dist > radius || dist < .1) continue;

            // Tangente (orbita) + richiamo forte al centro (altrimenti scappano)
            Vec3 tangent = new Vec3(-d.f_82481_, 0, d.f_82479_).m_82541_();
            // Beyond 2.5 blocks the pull is inward (-0.10 along the outward direction); inside
            // that, it pushes out by 0.05. Targets therefore settle into an orbit near 2.5 blocks
            // while the tangent term of 0.55 spins them.
            Vec3 in = d.m_82541_().m_82490_(dist > 2.5 ? -0.10 : 0.05);
            // Lo solleva pian piano fino a poco sopra la tua quota
            double lift = e.m_20186_() < c.f_82480_ + 1.6 ? 0.07 : -0.02;
            // The velocity is replaced each tick rather than added to, so the orbit overrides
            // whatever motion the entity had.
            e.m_20256_(tangent.m_82490_(0.55).m_82549_(in).m_82520_(0, lift, 0));
            e.f_19864_ = true;
            e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 20, 2));

            // Every 10 ticks, each caught target takes 3 damage, which is 6 per second.
            if (t % 10 == 0) {
                e.m_6469_(p.m_269291_().m_269104_(p, p), 3f);
                e.m_20095_();
                level.m_8767_(ParticleTypes.f_123769_, e.m_20185_(), e.m_20186_() + 0.5, e.m_20189_(),
                        12, 0.3, 0.4, 0.3, 0.1);
            }
        }

        // Mulinello: tre spirali che salgono e si allargano, più schizzi sul bordo.
        for (int k = 0; k < 3; k++) {
            for (int h = 0; h < 6; h++) {
                // Three spirals 120 degrees apart, each with six points that move 0.9 blocks out
                // and 0.35 up per level, turning 0.45 rad per tick.
                double a = t * 0.45 + k * Math.PI * 2 / 3 + h * 0.5;
                double r = 1.2 + h * 0.9;
                level.m_8767_(ParticleTypes.f_123769_,
                        c.f_82479_ + Math.cos(a) * r, c.f_82480_ + 0.2 + h * 0.35, c.f_82481_ + Math.sin(a) * r,
                        1, 0.05, 0.05, 0.05, 0);
            }
            // The edge splashes turn the other way round, at 90% of the radius.
            double a = -t * 0.3 + k * 2.1; // schizzi sul bordo
            level.m_8767_(ParticleTypes.f_123774_,
                    c.f_82479_ + Math.cos(a) * radius * 0.9, c.f_82480_ + 0.1, c.f_82481_ + Math.sin(a) * radius * 0.9,
                    2, 0.2, 0, 0.2, 0.05);
        }
        // Nube sopra il vortice
        if (t % 3 == 0) {
            level.m_8767_(ParticleTypes.f_123804_, c.f_82479_, c.f_82480_ + 3, c.f_82481_, 6,
                    radius * 0.4, 0.5, radius * 0.4, 0);
        }
        return true; // la carica dura fino al rilascio del tasto
    }

    /** Sfiato al rilascio: i nemici nel raggio volano via. */
    public static void whirlpoolBurst(ServerLevel level, ServerPlayer p, int t) {
        if (t < 10) return; // scatto vero, non un tap
        Vec3 c = p.m_20182_();
        double radius = 7;
        ModNetwork.fx(level, new ModNetwork.Fx(
                12, c.f_82479_, c.f_82480_ + 0.1, c.f_82481_, (float) radius + 2, 3, 0, 0, 18, 0x3FA9FF));
        level.m_8767_(ParticleTypes.f_123769_, c.f_82479_, c.f_82480_ + 0.5, c.f_82481_, 120,
                radius * 0.5, 0.4, radius * 0.5, 0.3);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_12278_,
                SoundSource.PLAYERS, 1.6f, 0.6f);
        for (LivingEntity e : level.m_6443_(
                LivingEntity.class, p.m_20191_().m_82377_(radius, 3, radius),
                e -> foe(p, e))) {
            Vec3 d = e.m_20182_().m_82546_(c).m_82542_(1, 0, 1);
            if (d.m_82553_() > radius) continue;
            // A target at the exact centre gets a fixed +X direction, so a zero vector is never
            // normalized.
            Vec3 away = d.m_82556_() < 1e-4 ? new Vec3(1, 0, 0) : d.m_82541_();
            // Each target within 7 blocks horizontally takes 6 damage and has its velocity set to
            // 1.6 outward and 0.7 up.
            e.m_6469_(p.m_269291_().m_269104_(p, p), 6f);
            e.m_20334_(away.f_82479_ * 1.6, 0.7, away.f_82481_ * 1.6);
            e.f_19864_ = true;
        }
    }

    // --- Foglia = FORESTA: area viva attorno a te che ti rigenera. Nemici
    // dentro: rallentati, avvelenati, inchiodati al suolo. 1 mana/s. -----------

    public static final int LEAF_SUMMON = 60; // 3 s = spirito vegetale
    private static final DustParticleOptions LEAF =
            new DustParticleOptions(new Vector3f(0.3f, 0.85f, 0.25f), 1.3f);

    private static boolean forest(ServerLevel level, ServerPlayer p, int t) {
        // A 3 secondi esatti: evoca lo SPIRITO VEGETALE.
        if (t == LEAF_SUMMON) {
            // The summon is a one-time cost of 5 mana on the exact step t = 60. Without mana the
            // player is told, but the forest charge keeps running.
            if (ManaManager.tryConsume(p, 5)) {
                LeafSpiritEntity.summon(level, p);
            } else {
                ManaManager.notifyEmpty(p);
            }
        }

        if (t % 20 == 1) {
            // The upkeep is 1 mana at t = 1, 21, 41 and so on; when a payment fails, the charge
            // ends at once.
            if (!ManaManager.tryConsume(p, 1)) return false; // mana finito = via
            // A 40-tick effect renewed every 20 ticks, so it does not lapse while the upkeep is
            // paid.
            p.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 40, 1, true, false, true));
            level.m_5594_(null, p.m_20183_(), SoundEvents.f_144073_,
                    SoundSource.PLAYERS, 1.2f, 0.7f);
        }

        double radius = 8;
        for (LivingEntity e : level.m_6443_(
                LivingEntity.class, p.m_20191_().m_82377_(radius, 3, radius),
                e -> foe(p, e))) {
            // The box is a square of 8; comparing the distance value with the radius squared cuts
            // it to a range of 8 around the player.
            if (e.m_20280_(p) > radius * radius) continue;
            // Each tick in range renews a 30-tick effect at level 4 and a 60-tick effect, so both
            // linger for a short while after a target escapes.
            e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 4));
            e.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 60, 0));
            // Inchiodato: quasi fermo in orizzontale e spinto giù
            e.m_20256_(e.m_20184_().m_82542_(0.2, 1, 0.2).m_82520_(0, -0.1, 0));
            // Damage of 2 lands once per second, at t = 20, 40 and so on, one tick off from the
            // upkeep payments.
            if (t % 20 == 0) e.m_6469_(p.m_269291_().m_269104_(p, p), 2f);
            if (t % 3 == 0) {
                level.m_8767_(new BlockParticleOption(
                                ParticleTypes.f_123794_, Blocks.f_50050_.m_49966_()),
                        e.m_20185_(), e.m_20186_() + 0.3, e.m_20189_(), 4, 0.3, 0.3, 0.3, 0.05);
                level.m_8767_(LEAF, e.m_20185_(), e.m_20186_() + 0.1, e.m_20189_(), 3, 0.4, 0.6, 0.4, 0);
            }
        }
        if (t % 4 == 0) {
            BossFx.ring(level, LEAF, p.m_20182_(), radius, 0.5);
        }
        return true;
    }

    // --- Redstone = LASER DAL CIELO: caricando, il mirino indica il punto a
    // terra; al rilascio esplode e dal cielo scende il raggio.

    private static final List<SkyLaser> SKY_LASERS = new ArrayList<>();

    /**
     * A beam left at a fixed point after a crimson release. The owner is stored by UUID and looked
     * up when needed, so the beam keeps working while that player is offline.
     */
    private static final class SkyLaser {
        final ServerLevel level;
        final UUID owner;
        final Vec3 at;
        final boolean mega;
        final int rgb;
        int age;

        SkyLaser(ServerLevel level, UUID owner, Vec3 at) {
            this(level, owner, at, false);
        }

        SkyLaser(ServerLevel level, UUID owner, Vec3 at, boolean mega) {
            this.level = level;
            this.owner = owner;
            this.at = at;
            this.mega = mega;
            // The colour is fixed at creation from the owner's RedstonePaint colour, or a default
            // red value when the owner is not found on the server.
            var p = level.m_7654_().m_6846_().m_11259_(owner);
            this.rgb = p == null ? 0xFF1A10 : RedstonePaint.rgb(p);
        }
    }

    /**
     * Measured in t, the ticks past the tap window; the stable release is refused below it.
     */
    public static final int CRIMSON_CHARGE = 70; // ~3.5 s tenendo

    @SubscribeEvent
    public static void onServerTickSkyLaser(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || SKY_LASERS.isEmpty()) return;
        var it = SKY_LASERS.iterator();
        while (it.hasNext()) {
            SkyLaser s = it.next();
            // age is raised before the check, so a normal beam runs ages 1 to 50 and a mega beam
            // ages 1 to 100. The beam is then dropped through the iterator, which is what allows
            // removal during the walk.
            if (++s.age > (s.mega ? MEGA_TICKS : SKY_LASER_TICKS)) {
                it.remove();
                continue;
            }
            // Mega beams use their own behaviour and skip the rest of this loop body.
            if (s.mega) { megaLaserTick(s); continue; }
            ServerLevel level = s.level;
            Vec3 c = s.at;
            // Colonna di luce: dall'alto scende un raggio, con raggi sottili attorno.
            if (s.age % 3 == 0) {
                Vec3 top = c.m_82520_(0, 40, 0);
                ModNetwork.fx(level, new ModNetwork.Fx(
                        8, top.f_82479_, top.f_82480_, top.f_82481_, 0f, -40f, 0, 1.4f, 4, s.rgb));
                for (int k = 0; k < 6; k++) { // raggi più chiari in rotazione lenta
                    double a = k * Math.PI / 3 + s.age * 0.15;
                    Vec3 o = new Vec3(Math.cos(a) * 1.6, 0, Math.sin(a) * 1.6);
                    ModNetwork.fx(level, new ModNetwork.Fx(
                            8, top.f_82479_ + o.f_82479_, top.f_82480_, top.f_82481_ + o.f_82481_, 0f, -40f, 0, 0.3f, 4,
                            RedstonePaint.light(s.rgb, 0.25f)));
                }
            }
            // Danno ogni 5 tick a chi è entro 3.5 blocchi dalla colonna.
            if (s.age % 5 == 0) {
                // The owner is looked up every 5 ticks. When the owner is offline, damage falls
                // back to a level damage source not tied to the player, and the filter only spares
                // players.
                var p = level.m_7654_().m_6846_().m_11259_(s.owner);
                for (LivingEntity e : level.m_6443_(
                        LivingEntity.class,
                        new AABB(c, c).m_82377_(4, 40, 4),
                        x -> p == null ? !(x instanceof Player) : foe(p, x))) {
                    // The box is a 4-block square reaching 40 up and down; this trims it to a
                    // vertical cylinder of 3.5 blocks by comparing positions with Y zeroed.
                    if (e.m_20182_().m_82542_(1, 0, 1).m_82554_(c.m_82542_(1, 0, 1)) <= 3.5) {
                        // Each hit deals 9 damage and sets fire, every 5 ticks, so a target that
                        // stays for the whole 50 ticks is hit 10 times.
                        e.m_6469_(p == null ? level.m_269111_().m_269425_() : level.m_269111_().m_269104_(p, p), 9f);
                        e.m_20254_(4);
                        e.f_19802_ = 0;
                    }
                }
                level.m_8767_(ParticleTypes.f_123756_, c.f_82479_, c.f_82480_ + 0.3, c.f_82481_, 3, 1.5, 0.2, 1.5, 0);
            }
            if (s.age % 10 == 0) {
                level.m_5594_(null, BlockPos.m_274446_(c), SoundEvents.f_11737_,
                        SoundSource.PLAYERS, 3f, 0.5f);
            }
        }
    }

    /** Mega laser: cilindro che si allarga, scava dall'alto fino al fondo del mondo e folgora i mob. */
    private static void megaLaserTick(SkyLaser s) {
        ServerLevel level = s.level;
        Vec3 c = s.at;
        ServerPlayer p = level.m_7654_().m_6846_().m_11259_(s.owner);
        // Si allarga nei primi 8 tick e si richiude negli ultimi 10
        double r = MEGA_RADIUS * Math.min(1.0, s.age / 8.0) * (s.age > 90 ? (MEGA_TICKS - s.age) / 10.0 : 1.0);
        // ceil and floor bound the dig column and the damage box. For r above: age 4 gives 12 ×
        // 0.5 = 6, ages 8 to 90 give the full 12, age 95 gives 12 × 0.5 = 6 again, and age 100
        // reaches 0.
        int ceil = level.m_151558_();
        int floor = level.m_141937_();
        // Ring and particle bursts every 4 ticks, spread in proportion to the current r.
        if (s.age % 4 == 0) {
            BossFx.ring(level, RedstonePaint.dust(s.rgb, 2.4f), c.m_82520_(0, 0.3, 0), r, 0.7);
            level.m_8767_(ParticleTypes.f_123756_, c.f_82479_, c.f_82480_ + 0.5, c.f_82481_, 10,
                    r * 0.5, 0.5, r * 0.5, 0);
            level.m_8767_(ParticleTypes.f_123813_, c.f_82479_, c.f_82480_ + 1, c.f_82481_, 4,
                    r * 0.45, 1.5, r * 0.45, 0);
            level.m_8767_(ParticleTypes.f_123744_, c.f_82479_, c.f_82480_ + 2, c.f_82481_, 30,
                    r * 0.5, 3, r * 0.5, 0.1);
        }
        // Every 10 ticks, adds a shake centred on the point, two sounds, and one bolt at a random
        // angle 2 blocks outside the current rim.
        if (s.age % 10 == 0) {
            ModNetwork.shake(level, c, 80, 2.5f, 12);
            level.m_5594_(null, BlockPos.m_274446_(c), SoundEvents.f_11913_,
                    SoundSource.PLAYERS, 4f, 0.4f);
            level.m_5594_(null, BlockPos.m_274446_(c), SoundEvents.f_11737_,
                    SoundSource.PLAYERS, 5f, 0.4f);
            double a = level.f_46441_.m_188500_() * Math.PI * 2;
            LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
            if (bolt != null) {
                bolt.m_6027_(c.f_82479_ + Math.cos(a) * (r + 2), c.f_82480_, c.f_82481_ + Math.sin(a) * (r + 2));
                bolt.m_20874_(true);
                level.m_7967_(bolt);
            }
        }
        // Poco prima della fine: corona di fulmini attorno
        if (s.age == 88) {
            // Ten bolts land 15 blocks out, 36 degrees apart, each with up to 0.3 rad of random
            // offset.
            for (int i = 0; i < 10; i++) {
                double a = i * Math.PI / 5 + level.f_46441_.m_188500_() * 0.3;
                LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
                if (bolt != null) {
                    bolt.m_6027_(c.f_82479_ + Math.cos(a) * 15, c.f_82480_, c.f_82481_ + Math.sin(a) * 15);
                    bolt.m_20874_(true);
                    level.m_7967_(bolt);
                }
            }
            level.m_5594_(null, BlockPos.m_274446_(c), SoundEvents.f_12090_,
                    SoundSource.WEATHER, 8f, 0.6f);
        }
        // Scavo: ogni tick toglie una fetta di strati, dal tetto del mondo al fondo
        if (p != null && s.age <= MEGA_DIG_TICKS) {
            // The column from ceil down to floor is split over MEGA_DIG_TICKS (80) ages. Each age
            // clears the layers from from down to just above to, and the next age starts at that
            // to, so each layer falls in exactly one slice. Example with ceil 320 and floor -64:
            // total is 384, age 1 clears 319 to 316, and age 2 clears 315 to 311. At age 80, to is
            // floor - 1, so the floor layer is included. The long cast keeps total × age within
            // range.
            int total = ceil - floor;
            int from = ceil - 1 - (int) ((long) total * (s.age - 1) / MEGA_DIG_TICKS);
            int to = ceil - 1 - (int) ((long) total * s.age / MEGA_DIG_TICKS);
            // reach is 12; the square from -12 to 12 is cut to a disk by dx² + dz² ≤ 144, centred
            // on the aimed point, always at the full MEGA_RADIUS.
            int reach = (int) Math.ceil(MEGA_RADIUS);
            for (int y = from; y > to && y >= floor; y--) {
                for (int dx = -reach; dx <= reach; dx++) {
                    for (int dz = -reach; dz <= reach; dz++) {
                        if (dx * dx + dz * dz <= MEGA_RADIUS * MEGA_RADIUS) {
                            // Digging needs the owner online because obliterate receives the
                            // player; ticks that pass while the owner is offline leave their slice
                            // undug.
                            UnstableRedstone.obliterate(level,
                                    BlockPos.m_274561_(c.f_82479_ + dx, y, c.f_82481_ + dz), p);
                        }
                    }
                }
            }
        }
        // Every 5 ticks, every foe in a cylinder of the current radius r, across the full height
        // from floor to ceil, takes 18 damage and is set on fire.
        if (s.age % 5 == 0) {
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                    new AABB(c.f_82479_, floor, c.f_82481_, c.f_82479_, ceil, c.f_82481_).m_82377_(r, 0, r),
                    x -> p == null ? !(x instanceof Player) : foe(p, x))) {
                if (e.m_20182_().m_82542_(1, 0, 1).m_82554_(c.m_82542_(1, 0, 1)) <= r) {
                    e.f_19802_ = 0;
                    e.m_6469_(p == null ? level.m_269111_().m_269425_() : level.m_269111_().m_269104_(p, p), 18f);
                    e.m_20254_(6);
                }
            }
        }
    }

    // --- Mega laser & colpo instabile ------------------------------------------

    public static final int UNSTABLE_MANA = 15;    // mega laser
    /**
     * Aim reach for the unstable shot, against 48 for the stable one.
     */
    public static final double UNSTABLE_RANGE = 75;
    /**
     * The dig always uses this full radius, while the damage and ring radius r scales with age.
     */
    private static final double MEGA_RADIUS = 12;
    /**
     * Must agree with the 100-tick duration sent to clients in MegaLaserFx and with the shrink
     * over the last 10 ages in megaLaserTick.
     */
    private static final int MEGA_TICKS = 100;
    /**
     * Digging ends at age 80, before the beam starts closing after age 90.
     */
    private static final int MEGA_DIG_TICKS = 80;
    /**
     * Lifetime of a stable beam, in server ticks.
     */
    private static final int SKY_LASER_TICKS = 50;

    /**
     * Carica dell'instabile: anelli rossi attorno al bersaglio, fascio dal cielo
     * che si allarga, terremoto e fulmini in crescendo.
     */
    private static void unstableChargeFx(ServerLevel level, ServerPlayer p, Vec3 target, int t) {
        // k is the charge progress against the unstable full charge of 170: t = 85 gives 0.5.
        // Every strength below scales with it.
        float k = Math.min(1f, t / (float) (CRIMSON_CHARGE + UNSTABLE_EXTRA));
        if (t % 3 == 0) {
            // Anelli di minaccia che pulsano + particelle che salgono nell'area
            for (double r : new double[]{18, 22}) {
                BossFx.ring(level, crimson(p), target,
                        r * (1 + 0.04 * Mth.m_14031_(t * 0.4f)), 0.6);
            }
            // From 3 rising particles per pulse at the start to 11 at full charge, at random spots
            // up to 12 blocks from the target.
            for (int i = 0; i < 3 + (int) (k * 8); i++) {
                double a = level.f_46441_.m_188500_() * Math.PI * 2, rr = level.f_46441_.m_188500_() * 12;
                level.m_8767_(crimsonBig(p), target.f_82479_ + Math.cos(a) * rr,
                        target.f_82480_ + 0.2, target.f_82481_ + Math.sin(a) * rr, 0, 0, 1, 0, 0.35 + k * 0.4);
            }
            level.m_8767_(ParticleTypes.f_123756_, target.f_82479_, target.f_82480_ + 0.2, target.f_82481_,
                    1 + (int) (k * 4), 6, 0, 6, 0);
        }
        // Fascio dal cielo che si allarga con la carica.
        if (t % 6 == 0) {
            // Every 6 ticks, sends a beam from 60 blocks above whose width value grows from 0.15
            // to 0.75, through fxNear with the target and 128.
            ModNetwork.fxNear(level, new ModNetwork.Fx(
                    8, target.f_82479_, target.f_82480_ + 60, target.f_82481_, 0f, -60f, 0,
                    0.15f + 0.6f * k, 6, RedstonePaint.light(RedstonePaint.rgb(p), 0.1f)), target, 128);
        }
        // Il suolo trema sempre di più, con un battito grave.
        if (t % 20 == 0) {
            // Every second, the shake strength grows from 0.4 to 2.0 and the sound gets louder and
            // higher.
            ModNetwork.shake(level, target, 48,
                    0.4f + 1.6f * k, 20);
            level.m_5594_(null, BlockPos.m_274446_(target), SoundEvents.f_215772_,
                    SoundSource.PLAYERS, 2f + 2f * k, 0.5f + k * 0.5f);
        }
        // Dopo i primi 3 s: fulmini (solo visivi) attorno al bersaglio.
        if (t > 60 && t % 25 == 0) {
            double a = level.f_46441_.m_188500_() * Math.PI * 2;
            var lb = EntityType.f_20465_.m_20615_(level);
            if (lb != null) {
                lb.m_6027_(target.f_82479_ + Math.cos(a) * 20, target.f_82480_, target.f_82481_ + Math.sin(a) * 20);
                lb.m_20874_(true);
                level.m_7967_(lb);
            }
        }
        // One sound plays exactly at full unstable charge, t = 170.
        if (t == CRIMSON_CHARGE + UNSTABLE_EXTRA) {
            level.m_5594_(null, BlockPos.m_274446_(target), SoundEvents.f_11860_,
                    SoundSource.PLAYERS, 3f, 0.6f);
        }
    }

    private static boolean crimsonAim(ServerLevel level, ServerPlayer p, int t) {
        // L'instabile mira più lontano e aggiunge i suoi effetti di carica.
        double range = UnstableRedstone.holding(p) ? UNSTABLE_RANGE : 48;
        // The unstable effects take their own aim call with the same range, on the same tick as
        // the aim below.
        if (UnstableRedstone.holding(p)) unstableChargeFx(level, p, aim(p, range), t);
        Vec3 target = aim(p, range);
        // Every 3 ticks, draws four rings at 3, 7, 11 and 15 blocks pulsing by ±5%, and a disk of
        // 1.5. The four rising streaks on the 11-block ring appear only when t is also a multiple
        // of 6.
        if (t % 3 == 0) {
            // Mirino a terra che pulsa.
            float pulse = 1 + 0.05f * Mth.m_14031_(t * 0.5f);
            for (double r : new double[]{3, 7, 11, 15}) {
                BossFx.ring(level, crimson(p), target, r * pulse, 0.5);
            }
            BossFx.disk(level, crimson(p), target, 1.5);
            // Quattro scie che salgono sul bordo
            for (int i = 0; i < 4 && t % 6 == 0; i++) {
                double a = i * Math.PI / 2 + t * 0.05;
                level.m_8767_(crimson(p), target.f_82479_ + Math.cos(a) * 11,
                        target.f_82480_ + 0.2 + t % 30 * 0.08, target.f_82481_ + Math.sin(a) * 11, 1, 0, 0, 0, 0);
            }
        }
        // A pulse sound plays each second, its pitch climbing 0.005 per tick; for example, it is
        // 0.8 at t = 60.
        if (t % 20 == 0) {
            level.m_5594_(null, BlockPos.m_274446_(target), SoundEvents.f_11737_,
                    SoundSource.PLAYERS, 2f, 0.5f + t * 0.005f);
        }
        // The ready message lands on the full-charge step (70, or 170 for the unstable variant),
        // matching the thresholds that releasePower enforces.
        if (t == (UnstableRedstone.holding(p) ? CRIMSON_CHARGE + UNSTABLE_EXTRA : CRIMSON_CHARGE)) {
            p.m_5661_(Component.m_237115_("message.ralsania.staff_explosion_ready")
                    .m_130944_(ChatFormatting.RED, ChatFormatting.BOLD), true);
        }
        // Always true, so the player can keep aiming past full charge; the release power does not
        // grow further.
        return true;
    }

    // --- Particelle rosse: rosso sangue, più grandi ---
    private static final DustParticleOptions CRIMSON =
            new DustParticleOptions(new Vector3f(1f, 0.08f, 0.08f), 2.4f);
    private static final DustParticleOptions CRIMSON_BIG =
            new DustParticleOptions(new Vector3f(1f, 0.15f, 0.10f), 6.0f);

    // Se il player ha una vernice, le particelle prendono il suo colore.
    private static DustParticleOptions crimson(ServerPlayer p) {
        // Uses the default colour when there is no player or when RedstonePaint.dye reports a
        // negative value for the held item; otherwise it builds a dust of the player's paint
        // colour at the same size.
        return p == null || RedstonePaint.dye(RedstonePaint.held(p)) < 0
                ? CRIMSON : RedstonePaint.dust(RedstonePaint.rgb(p), 2.4f);
    }
    private static DustParticleOptions crimsonBig(ServerPlayer p) {
        // Same rule as crimson, at size 6.
        return p == null || RedstonePaint.dye(RedstonePaint.held(p)) < 0
                ? CRIMSON_BIG : RedstonePaint.dust(RedstonePaint.rgb(p), 6.0f);
    }

    /** Esplosione cremisi nel punto mirato: danno decrescente col raggio, fuoco e spinta. */
    private static void crimsonExplosion(ServerLevel level, ServerPlayer p, Vec3 c) {
        // Radius 18 is used both for the damage sphere and for spreading the effects.
        double radius = 18;
        BossFx.line(level, crimsonBig(p),
                c.m_82520_(0, 40, 0), c, 1.0, 0);
        ModNetwork.shake(level, c, 64, 3f, 25);
        level.m_5594_(null, BlockPos.m_274446_(c), SoundEvents.f_11913_,
                SoundSource.PLAYERS, 6f, 0.5f);
        level.m_5594_(null, BlockPos.m_274446_(c), SoundEvents.f_12090_,
                SoundSource.PLAYERS, 4f, 0.6f);
        // Five single particles at random points inside 85% of the radius, between 0.5 and 3.5
        // blocks up.
        for (int i = 0; i < 5; i++) {
            double a = level.f_46441_.m_188500_() * Math.PI * 2;
            double r = level.f_46441_.m_188500_() * radius * 0.85;
            level.m_8767_(ParticleTypes.f_123812_, c.f_82479_ + Math.cos(a) * r,
                    c.f_82480_ + 0.5 + level.f_46441_.m_188500_() * 3, c.f_82481_ + Math.sin(a) * r, 1, 0, 0, 0, 0);
        }
        level.m_8767_(ParticleTypes.f_123744_, c.f_82479_, c.f_82480_ + 1, c.f_82481_, 70,
                radius * 0.5, 2, radius * 0.5, 0.15);
        level.m_8767_(crimson(p), c.f_82479_, c.f_82480_ + 2, c.f_82481_, 60, radius * 0.6, 3, radius * 0.6, 0);
        level.m_8767_(ParticleTypes.f_123755_, c.f_82479_, c.f_82480_ + 4, c.f_82481_, 30,
                radius * 0.4, 4, radius * 0.4, 0.05);

        // Onda d'urto visibile
        ModNetwork.fx(level, new ModNetwork.Fx(
                12, c.f_82479_, c.f_82480_, c.f_82481_, (float) radius + 3, 5f, 0, 0, 30, RedstonePaint.rgb(p)));

        // The cube around the point is trimmed to a sphere of 18 by straight-line distance.
        for (LivingEntity e : level.m_6443_(
                LivingEntity.class, new AABB(c, c).m_82400_(radius),
                e -> foe(p, e))) {
            double d = e.m_20182_().m_82554_(c);
            if (d > radius) continue;
            // Damage falls linearly from 55 at the centre to 25 at the edge, so a target 9 blocks
            // away takes 40.
            float dmg = (float) (55.0 - 30.0 * d / radius);
            e.m_6469_(level.m_269111_().m_269036_(p, p), dmg);
            e.m_20254_(5);
            Vec3 away = e.m_20182_().m_82546_(c).m_82542_(1, 0, 1);
            // A target straight above or below the centre gets a fixed +X push, so a zero vector
            // is never normalized.
            away = away.m_82556_() < 1e-4 ? new Vec3(1, 0, 0) : away.m_82541_();
            // The push is 1.6 along the outward horizontal direction and 0.9 upward.
            e.m_5997_(away.f_82479_ * 1.6, 0.9, away.f_82481_ * 1.6);
            e.f_19864_ = true;
        }
        p.m_5661_(Component.m_237115_("message.ralsania.staff_explosion")
                .m_130944_(ChatFormatting.RED, ChatFormatting.BOLD), true);
    }

    /** Dove punta lo sguardo (blocco o fine portata), scendendo al pavimento. */
    private static Vec3 aim(Player p, double range) {
        Vec3 eye = p.m_146892_();
        Vec3 end = eye.m_82549_(p.m_20154_().m_82490_(range));
        // Clips the gaze against colliding blocks up to range. A miss uses the end of the line, so
        // the point can be in mid-air before it is lowered.
        var hit = p.m_9236_().m_45547_(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, p));
        Vec3 at = hit.m_6662_() == HitResult.Type.MISS ? end : hit.m_82450_();
        BlockPos.MutableBlockPos m = BlockPos.m_274446_(at).m_122032_();
        // Moves the block position down one step at a time, up to 20 times, while the state check
        // on the position below holds. A point more than 20 blocks above the ground therefore
        // stays in the air.
        for (int i = 0; i < 20 && p.m_9236_().m_8055_(m.m_7495_()).m_60795_(); i++) m.m_122184_(0, -1, 0);
        // Keeps the exact X and Z of the hit and takes the integer Y where the descent stopped.
        return new Vec3(at.f_82479_, m.m_123342_(), at.f_82481_);
    }

    /** Rilascio: scaglia il potere caricato. */
    private static void release(ServerPlayer p, String block, int t) {
        // Staff arcano: se la tecnica ha speso mana, 30% di restituirne 2 (fino al massimo).
        int before = ManaManager.get(p);
        // The refund is judged by comparing mana before and after, so releases that spend nothing
        // (too short, no target, failed payment) never qualify, whatever the staff.
        releasePower(p, block, t);
        if (p.m_21205_().m_41720_() instanceof ArcaneStaffItem
                && ManaManager.get(p) < before
                && p.m_217043_().m_188501_() < 0.30f) {
            // With the arcane staff, a 30% roll returns 2 mana capped at the player's maximum;
            // with 9 of 10, the player reaches 10, not 11.
            ManaManager.set(p, Math.min(ManaManager.max(p),
                    ManaManager.get(p) + 2));
            p.m_284548_().m_8767_(ParticleTypes.f_123809_, p.m_20185_(), p.m_20186_() + 1.2, p.m_20189_(),
                    30, 0.4, 0.6, 0.4, 0.5);
            p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_144243_,
                    SoundSource.PLAYERS, 1f, 1.8f);
        }
    }

    private static void releasePower(ServerPlayer p, String block, int t) {
        ServerLevel level = p.m_284548_();

        // Here t is the number of ticks past the tap window, the same value the charge branch saw
        // on its last step.
        switch (block) {
            case "void_block" -> {
                // Void needs t of at least 120, its full charge; shorter releases only show a
                // message and cost nothing.
                if (t < 120) { p.m_5661_(Component.m_237115_("message.ralsania.staff_too_short")
                        .m_130940_(ChatFormatting.GRAY), true); return; }
                // Costs 8 mana; when it cannot be paid, nothing happens.
                if (ManaManager.tryConsume(p, 8)) {
                    Vec3 look = p.m_20154_();
                    // Buco gigante sopra la testa (solare a seconda del blocco).
                    level.m_7967_(new VoidHoleEntity(level, p,
                            p.m_146892_().m_82520_(0, 3.2, 0), look).scaled(4.0f)
                            .solar(VoidBlockItem.isSolar(
                                    AncestralStaffItem.getBlock(p.m_21205_()))));
                    // Granted each time the super hole is cast.
                    Achievements.grant(p, "main/super_hole");
                    level.m_5594_(null, p.m_20183_(), SoundEvents.f_215771_,
                            SoundSource.PLAYERS, 2f, 0.4f);
                }
            }
            case "tnt_block" -> {
                if (t < 6) return; // serve una carica, non uno sfiato
                if (ManaManager.tryConsume(p, 3)) {
                    // Carica → TNT più potente.
                    Vec3 look = p.m_20154_();
                    boolean fire = TntBlockItem.isActive(
                            AncestralStaffItem.getBlock(p.m_21205_()));
                    float power = 5f + Math.min(1f, t / 20f) * 4f; // 5.0 → 9.0 caricando
                    // Example: t = 10 gives a power of 5 + 0.5 × 4 = 7; from t = 20 on, it stays
                    // at 9.
                    var tnt = new StaffTntEntity(level, p, fire, power);
                    // Spawned 1.2 blocks ahead of the eye and 0.2 lower, then launched along the
                    // gaze with 2.6 and 0.2 as the last arguments.
                    tnt.m_146884_(p.m_146892_().m_82549_(look.m_82490_(1.2)).m_82520_(0, -0.2, 0));
                    tnt.m_6686_(look.f_82479_, look.f_82480_, look.f_82481_, 2.6f, 0.2f);
                    level.m_7967_(tnt);
                    level.m_5594_(null, p.m_20183_(), SoundEvents.f_12512_,
                            SoundSource.PLAYERS, 1f, 1.4f);
                }
            }

            case "redstone_block" -> {
                // Unstable: needs t of 170 and 15 mana, aims up to 75 blocks, and adds a mega beam
                // to SKY_LASERS on top of the crimson explosion.
                if (UnstableRedstone.holding(p)) {
                    // INSTABILE: solo a piena carica; esplosione + mega-laser.
                    if (t < CRIMSON_CHARGE + UNSTABLE_EXTRA) { p.m_5661_(Component.m_237115_("message.ralsania.staff_too_short")
                            .m_130940_(ChatFormatting.GRAY), true); return; }
                    if (ManaManager.tryConsume(p, UNSTABLE_MANA)) {
                        Vec3 at = aim(p, UNSTABLE_RANGE);
                        crimsonExplosion(level, p, at); // boato + onda + spinta
                        ModNetwork.fx(level, new ModNetwork.Fx( // onda più larga
                                12, at.f_82479_, at.f_82480_, at.f_82481_, 34f, 8f, 0, 0, 40,
                                RedstonePaint.light(RedstonePaint.rgb(p), 0.1f)));
                        ModNetwork.shake(level, at, 96, 4f, 40);
                        level.m_8767_(ParticleTypes.f_123747_, at.f_82479_, at.f_82480_ + 3, at.f_82481_, 3, 2, 2, 2, 0);
                        level.m_5594_(null, BlockPos.m_274446_(at), SoundEvents.f_11892_,
                                SoundSource.PLAYERS, 6f, 0.4f);
                        SKY_LASERS.add(new SkyLaser(level, p.m_20148_(), at, true));
                        // Each player in the level within 256 blocks of the point gets a
                        // MegaLaserFx packet carrying 100 ticks (the mega beam's lifetime) and the
                        // owner's colour.
                        for (ServerPlayer viewer : level.m_6907_()) {
                            if (viewer.m_20182_().m_82554_(at) < 256) {
                                ModNetwork.CHANNEL.send(
                                        PacketDistributor.PLAYER.with(() -> viewer),
                                        new ModNetwork.MegaLaserFx(at.f_82479_, at.f_82480_, at.f_82481_, 100,
                                                RedstonePaint.rgb(p)));
                            }
                        }
                        p.m_5661_(Component.m_237115_("message.ralsania.staff_unstable")
                                .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD), true);
                    } else ManaManager.notifyEmpty(p);
                    return;
                }
                // Stable: needs t of 70 and 10 mana, aims up to 48 blocks, then adds a normal
                // 50-tick sky beam.
                if (t < CRIMSON_CHARGE) { p.m_5661_(Component.m_237115_("message.ralsania.staff_too_short")
                        .m_130940_(ChatFormatting.GRAY), true); return; }
                // Stabile: esplosione + laser dal cielo — 10 mana
                if (ManaManager.tryConsume(p, 10)) {
                    Vec3 at = aim(p, 48);
                    crimsonExplosion(level, p, at);
                    SKY_LASERS.add(new SkyLaser(level, p.m_20148_(), at));
                }
            }

            case "ice_block" -> {
                // The rune count is read before the ICE entry is removed, since the crystal's
                // power depends on it.
                int[] st = ICE.get(p.m_20148_());
                EmeraldShardEntity shard = iceShard(level, p);
                ICE.remove(p.m_20148_());
                if (shard == null) return;
                if (t < 10) { shard.m_146870_(); return; } // sfiorata, non scagliata
                // Più rune = più veloce e più danno (cap 10)
                float f = Math.min(1f, Math.min(t / 200f, st[1] / 10f));
                // The crystal is set to its final size at the tip before it is let go.
                shard.hold(staffTip(p), p.m_20154_(), 0.35f + 1.85f * f);
                // Each argument grows linearly with f: at f = 0.5 they are 1.65, 28 and 3.0, and
                // at full charge 2.0, 50 and 4.5.
                shard.release(1.3 + 0.7 * f, 6f + 44f * f, 1.5 + 3 * f);
                level.m_5594_(null, p.m_20183_(),
                        SoundEvents.f_12520_,
                        SoundSource.PLAYERS, 1.5f, 0.6f);
            }

            case "sculk_block" -> {
                // Onda sonica — 4 mana.
                if (t < 10) return;
                if (ManaManager.tryConsume(p, 4)) {
                    // t = 15 gives 15 + 0.5 × 10 = 20 damage; from t = 30 on, it is 25.
                    float dmg = 15f + Math.min(1f, t / 30f) * 10f; // 15-25
                    Vec3 from = p.m_146892_().m_82520_(0, -0.2, 0);
                    Vec3 look = p.m_20154_();
                    double range = 24;
                    // L'onda si ferma al primo muro.
                    var wall = level.m_45547_(new ClipContext(from,
                            from.m_82549_(look.m_82490_(range)), ClipContext.Block.COLLIDER,
                            ClipContext.Fluid.NONE, p));
                    // The wave's length is the distance to the first colliding block, or the full
                    // 24 when the line is clear.
                    double len = wall.m_6662_() == HitResult.Type.MISS
                            ? range : wall.m_82450_().m_82554_(from);
                    // Onde visibili lungo il percorso (fino al muro)
                    for (double d = 1.5; d < len; d += 1.5) {
                        Vec3 q = from.m_82549_(look.m_82490_(d));
                        level.m_8767_(ParticleTypes.f_235902_, q.f_82479_, q.f_82480_, q.f_82481_, 1, 0, 0, 0, 0);
                    }
                    // Tutti i nemici lungo il raggio, fino al muro.
                    Set<LivingEntity> struck = new HashSet<>();
                    // A target counts as on the beam when its mid-height projects onto the line
                    // between 0 and len and lies within 1.6 blocks plus half its width of that
                    // line. Each struck target takes dmg and a forward push of 1.4 along the gaze
                    // and 0.4 up.
                    for (LivingEntity e : level.m_6443_(
                            LivingEntity.class,
                            new AABB(from, from.m_82549_(look.m_82490_(len))).m_82400_(2.0),
                            e -> foe(p, e))) {
                        Vec3 c = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0).m_82546_(from);
                        double along = c.m_82526_(look);
                        if (along < 0 || along > len) continue;
                        if (c.m_82546_(look.m_82490_(along)).m_82553_() > 1.6 + e.m_20205_() * 0.5) continue;
                        struck.add(e);
                        e.m_6469_(level.m_269111_().m_269285_(p), dmg);
                        e.m_5997_(look.f_82479_ * 1.4, 0.4, look.f_82481_ * 1.4); // spinta in avanti
                        e.f_19864_ = true;
                    }
                    // Chi è nel cono ma fuori dal raggio riceve un'onda diretta.
                    for (LivingEntity e : echoTargets(level, p)) {
                        if (struck.contains(e)) continue;
                        Vec3 to = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0);
                        Vec3 d = to.m_82546_(from);
                        for (double s = 1.0; s < d.m_82553_(); s += 1.0) {
                            Vec3 q = from.m_82549_(d.m_82541_().m_82490_(s));
                            level.m_8767_(ParticleTypes.f_235902_, q.f_82479_, q.f_82480_, q.f_82481_, 1, 0, 0, 0, 0);
                        }
                        e.m_6469_(level.m_269111_().m_269285_(p), dmg);
                        e.m_5997_(d.m_82541_().f_82479_ * 1.2, 0.4, d.m_82541_().f_82481_ * 1.2);
                        e.f_19864_ = true;
                    }
                    level.m_5594_(null, p.m_20183_(), SoundEvents.f_215771_,
                            SoundSource.PLAYERS, 2f, 1f);
                } else return;
            }

            case "gilded_block" -> {
                if (t < 10) return; // sfiorata, niente colpo
                // t = 15 gives f = 0.5 and a 90-tick statue; at t = 30 and beyond, f is 1.
                midas(level, p, Math.min(1f, t / 30f)); // 3-6 s di statua d'oro
            }

            default -> {
            }
        }
    }

    /** Picco di ghiaccio lungo lo sguardo (fino a 24 blocchi): danno + gelo + lancio in alto. */
    private static void iceSpike(ServerLevel level, ServerPlayer p, float f) {
        // The gaze is flattened to the horizontal, so the pillars run along the ground even when
        // the player looks up or down.
        Vec3 dir = new Vec3(p.m_20154_().f_82479_, 0, p.m_20154_().f_82481_).m_82541_();
        Vec3 start = p.m_20182_();
        // Example at f = 0.5: len is 15 and the damage is 27.5.
        int len = 6 + Math.round(f * 18); // 6-24 blocchi col tempo
        float dmg = 5f + 45f * f;         // 5 → 50 a piena carica
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11983_,
                SoundSource.PLAYERS, 2f, 0.4f);

        Set<UUID> hit = new HashSet<>();
        // One pillar per block, from 2 to len blocks out; the block next to the player gets none.
        for (int i = 2; i <= len; i++) {
            Vec3 s = start.m_82549_(dir.m_82490_(i));
            // Trova il terreno: scandisci giù
            BlockPos base = BlockPos.m_274446_(s);
            // Searches from 2 above to 3 below for a spot where the block underneath passes the
            // first state check and the block itself passes the second. If none is found, the
            // pillar stands at the unadjusted position.
            for (int dy = 2; dy >= -3; dy--) {
                if (level.m_8055_(base.m_7918_(0, dy - 1, 0)).m_280296_()
                        && level.m_8055_(base.m_7918_(0, dy, 0)).m_247087_()) {
                    base = base.m_7918_(0, dy, 0);
                    break;
                }
            }
            // I pilastri più lontani sono più bassi
            float height = 1.2f + f * 3f * (1f - (float) i / (len + 4));
            // For the height above: at f = 1 and len = 24, the pillar at i = 2 is 1.2 + 3 × (1 −
            // 2/28) ≈ 3.99, and the last one at i = 24 is 1.2 + 3 × (1 − 24/28) ≈ 1.63.
            ModNetwork.fx(level,
                    new ModNetwork.Fx(0, s.f_82479_, base.m_123342_(), s.f_82481_,
                            height, level.f_46441_.m_188501_() * 6.28f,
                            0.1f + level.f_46441_.m_188501_() * 0.2f, 0f, 50 + i, -1));
            level.m_8767_(ParticleTypes.f_175821_, s.f_82479_, base.m_123342_() + 1, s.f_82481_, 4, 0.3, 0.5, 0.3, 0.02);
            // Colpisce tutto ciò che è vicino al pilastro (anche sopra/sotto)
            double w = 1.0 + f;
            // The box around the pillar base has a half-width of 1 + f and a half-height of 1.5 +
            // height, so tall pillars also reach targets above.
            for (LivingEntity e : level.m_6443_(
                    LivingEntity.class,
                    new AABB(base).m_82377_(w, 1.5 + height, w), e -> foe(p, e))) {
                // hit records UUIDs, so a target next to several pillars is hit only once per
                // spike.
                if (hit.add(e.m_20148_())) {
                    e.m_6469_(level.m_269111_().m_269109_(), dmg);
                    // With f = 0.5, the freeze lasts 130 ticks.
                    IceBlockItem.freeze(e, 60 + Math.round(f * 140)); // 3-10 s
                    // Lancio verso l'alto
                    e.m_20256_(e.m_20184_().m_82520_(0, 0.5 + f * 0.6, 0));
                    e.f_19864_ = true;
                }
            }
        }
    }

    /**
     * The unstable full charge is CRIMSON_CHARGE plus this, 170 ticks past the tap window, as used
     * by fullCharge, crimsonAim, unstableChargeFx and releasePower.
     */
    public static final int UNSTABLE_EXTRA = 100; // + carica vs il colpo stabile

    /**
     * Clears the player's charge and crystal state so that the static maps keep nothing for a
     * player who has left. Sky beams that player cast keep running, using the offline fallbacks.
     */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        CHARGES.remove(event.getEntity().m_20148_());
        dropIce(event.getEntity());
    }
}
