/*
 * Tracks sword techniques in three static maps of tick deadlines: IMBUED (player UUID → next mana
 * charge), DEFLECT (player UUID → end of the deflect window) and STUNNED (entity id → last stunned
 * tick). imbueStart and deflect fill the first two; event handlers read them to scale imbued
 * damage, cancel deflected hits and projectiles, stun the attacker and block attacks from stunned
 * entities. The end-of-tick handler charges mana every IMBUE_CYCLE, drops imbues whose player is
 * gone or not holding a sword, roots stunned mobs, and prunes stale entries every 100 server
 * ticks.
 */
package com.ralsania.mastery;

import com.ralsania.mana.ManaManager;
import com.ralsania.network.ModNetwork;
import com.ralsania.registry.ModParticles;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Sword techniques: imbuing (costs mana each cycle while active and boosts
 * sword damage) and a deflect window that cancels an incoming melee hit or
 * projectile and stuns the attacker. Stunned entities can't attack, and a
 * tick loop keeps stunned mobs from moving.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class RoninTechniques {
    private RoninTechniques() {}

    public static final DustParticleOptions MANA =
        new DustParticleOptions(new org.joml.Vector3f(0.3f, 0.65f, 1.0f), 1.0f);

    /**
     * Ticks between mana charges; one mana is taken at start and one at each cycle.
     */
    public static final int IMBUE_CYCLE = 60;
    public static final int DEFLECT_WINDOW = 20;     // ticks the deflect stays open
    /**
     * Item cooldown set on deflect, so the window always closes before the next use.
     */
    public static final int DEFLECT_COOLDOWN = 60;
    /**
     * Base stun length before Runes adjusts it.
     */
    public static final int STUN_TICKS = 40;

    /**
     * Shared across all levels; the value is the game time at which the next charge is due.
     */
    private static final Map<java.util.UUID, Long> IMBUED = new HashMap<>();
    private static final Map<java.util.UUID, Long> DEFLECT = new HashMap<>();
    /**
     * Keyed by entity id rather than UUID; the tick loop looks the id up in every level.
     */
    private static final Map<Integer, Long> STUNNED = new HashMap<>();

    public static boolean imbued(Player p) { return IMBUED.containsKey(p.m_20148_()); }

    public static void imbueStart(ServerPlayer p) {
        // Needs a held sword, the skill, and no active imbue; the first mana is paid here, and the
        // next charge is due IMBUE_CYCLE later.
        if (!SwordTree.isSword(p.m_21205_()) || !SwordTree.has(p, "imbue") || imbued(p)) return;
        if (!ManaManager.tryConsume(p, 1)) { ManaManager.notifyEmpty(p); return; }
        IMBUED.put(p.m_20148_(), p.m_9236_().m_46467_() + IMBUE_CYCLE);
        p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_12404_,
            SoundSource.PLAYERS, 1.0f, 1.4f);
        p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_11874_,
            SoundSource.PLAYERS, 0.5f, 1.6f);
        ActiveSkills.fx(p, "imbue", 1f, 72000);
    }

    public static void imbueStop(ServerPlayer p) {
        // The effect is cleared only when an imbue was actually active.
        if (IMBUED.remove(p.m_20148_()) != null) ActiveSkills.fx(p, "imbue", 0f, 0);
    }

    public static void deflect(ServerPlayer p) {
        if (!SwordTree.isSword(p.m_21205_()) || !SwordTree.has(p, "deflect")) return;
        // The held item's cooldown blocks reuse; it is set right after the window is stored.
        if (p.m_36335_().m_41519_(p.m_21205_().m_41720_())) return;
        DEFLECT.put(p.m_20148_(), p.m_9236_().m_46467_() + DEFLECT_WINDOW);
        p.m_36335_().m_41524_(p.m_21205_().m_41720_(), DEFLECT_COOLDOWN);
        net.minecraft.server.level.ServerLevel level = p.m_284548_();
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_276532_,
            SoundSource.PLAYERS, 1.2f, 1.6f);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11677_,
            SoundSource.PLAYERS, 0.8f, 1.5f);
        ActiveSkills.fx(p, "deflect", 1f, DEFLECT_WINDOW);
    }

    /** True when the deflect window is open and the attack at {@code from} comes from in front. */
    private static boolean deflecting(Player p, Vec3 from) {
        Long until = DEFLECT.get(p.m_20148_());
        // The window ends inclusively: a deflect at time 100 stores 120, so a hit at 120 counts
        // and one at 121 does not.
        if (until == null || p.m_9236_().m_46467_() > until) return false;
        Vec3 to = from.m_82546_(p.m_20182_()).m_82542_(1, 0, 1);
        // Both vectors are flattened to horizontal; a positive dot product of their normalised
        // forms means within 90° of the look direction, so an attacker directly behind (dot -1) is
        // not deflected.
        Vec3 look = p.m_20154_().m_82542_(1, 0, 1);
        // Attacker almost on top of the player, or in front of them.
        return to.m_82556_() < 1e-4 || look.m_82556_() < 1e-4 ||
            look.m_82541_().m_82526_(to.m_82541_()) > 0.0;
    }

    private static void deflected(ServerPlayer p, Vec3 at) {
        // Removing the window means one activation deflects only one hit.
        DEFLECT.remove(p.m_20148_());
        net.minecraft.server.level.ServerLevel level = p.m_284548_();
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11668_,
            SoundSource.PLAYERS, 0.6f, 1.9f);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_144243_,
            SoundSource.PLAYERS, 1.2f, 1.2f);
        level.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_, at.f_82481_,
            16, 0.2, 0.2, 0.2, 0.4);
        level.m_8767_(MANA, at.f_82479_, at.f_82480_, at.f_82481_,
            12, 0.25, 0.25, 0.25, 0.0);
        ActiveSkills.fx(p, "deflect_hit", 1f, 8);
    }

    // --- Stun ------------------------------------------------------------

    public static boolean stunned(Entity e) {
        Long until = STUNNED.get(e.m_19879_());
        // Inclusive like the deflect window: stunned through the stored tick.
        return until != null && e.m_9236_().m_46467_() <= until;
    }

    /** Stuns for the given ticks, as adjusted by runes. */
    public static void stun(LivingEntity e, int ticks) {
        // Only on the server; Runes may change the length, and the adjusted value is used for the
        // map, the effects and the client packet.
        if (!(e.m_9236_() instanceof net.minecraft.server.level.ServerLevel level)) return;
        ticks = com.ralsania.rune.Runes.stunTicks(e, ticks);
        STUNNED.put(e.m_19879_(), level.m_46467_() + ticks);
        e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks, 9,
            false, false, false));
        // Jump effect with amplifier 250 to block jumping; upward motion is
        // cancelled while falling is kept.
        e.m_7292_(new MobEffectInstance(MobEffects.f_19603_, ticks, 250,
            false, false, false));
        // Keeps only downward vertical speed, so a stunned entity can still fall.
        e.m_20334_(0, Math.min(0, e.m_20184_().f_82480_), 0);
        e.f_19864_ = true;
        if (e instanceof Mob mob) mob.m_21573_().m_26573_();
        level.m_5594_(null, e.m_20183_(), SoundEvents.f_12362_,
            SoundSource.HOSTILE, 0.6f, 1.6f);
        // Mirror the stun client-side.
        ModNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> e),
            new ModNetwork.StunFx(e.m_19879_(), ticks));
    }

    /** Stunned attackers can't land direct hits. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onStunnedAttack(LivingAttackEvent event) {
        // HIGHEST priority cancels a stunned attacker's hit before onDeflectAttack at HIGH sees
        // it; it applies only when the source's two entity values are the same entity.
        Entity src = event.getSource().m_7639_();
        if (src != null && event.getSource().m_7640_() == src && stunned(src)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onStunnedPlayerAttack(AttackEntityEvent event) {
        // Covers players attacking directly, which LivingAttackEvent alone does not stop.
        if (stunned(event.getEntity())) event.setCanceled(true);
    }

    /** The deflect strike: cancels a hit taken during the window and stuns
     *  the attacker. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onDeflectAttack(LivingAttackEvent event) {
        // Self-inflicted damage is ignored, and the front test uses the attacker's position.
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        if (!(event.getSource().m_7639_() instanceof LivingEntity attacker)
            || attacker == p) return;
        if (!deflecting(p, attacker.m_20182_())) return;
        event.setCanceled(true);
        stun(attacker, STUN_TICKS);
        // Effects appear 0.8 along the look vector from m_146892_, lowered by 0.3.
        deflected(p, p.m_146892_().m_82549_(p.m_20154_().m_82490_(0.8)).m_82520_(0, -0.3, 0));
    }

    /** Same, for projectiles; a deflected projectile is discarded. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onDeflectProjectile(ProjectileImpactEvent event) {
        if (!(event.getRayTraceResult() instanceof EntityHitResult erh)
            || !(erh.m_82443_() instanceof ServerPlayer p)) return;
        Projectile proj = event.getProjectile();
        // The player's own projectiles pass, and the front test uses the projectile's position
        // rather than the shooter's.
        if (proj.m_19749_() == p || !deflecting(p, proj.m_20182_())) return;
        event.setCanceled(true);
        if (proj.m_19749_() instanceof LivingEntity shooter
            && shooter.m_20280_(p) < 256) {
            stun(shooter, STUN_TICKS);
        }
        deflected(p, proj.m_20182_());
        proj.m_146870_();
    }

    // --- Imbue strikes ---------------------------------------------------

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onImbuedHurt(LivingHurtEvent event) {
        // Requires a sword held at hit time; LOW priority runs after the higher-priority handlers,
        // and damage scales by 1.5, so 8 becomes 12.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer p) || p == event.getEntity()
            || !imbued(p) || !SwordTree.isSword(p.m_21205_())) return;
        event.setAmount(event.getAmount() * 1.5f);
        LivingEntity victim = event.getEntity();
        p.m_284548_().m_8767_(ModParticles.MANA_WISP.get(),
            victim.m_20185_(), victim.m_20186_() + victim.m_20206_() * 0.6,
            victim.m_20189_(), 10, 0.25, 0.3, 0.25, 0.04);
        p.m_284548_().m_8767_(MANA,
            victim.m_20185_(), victim.m_20186_() + victim.m_20206_() * 0.6,
            victim.m_20189_(), 8, 0.3, 0.3, 0.3, 0.0);
    }

    // --- Cycles ----------------------------------------------------------

    @SubscribeEvent
    public static void onTechniquesTick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        // Imbue drain.
        Iterator<Map.Entry<java.util.UUID, Long>> it = IMBUED.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<java.util.UUID, Long> en = it.next();
            // Entries are removed through the iterator while walking the map, for a player who is
            // offline, fails m_6084_, or no longer holds a sword.
            ServerPlayer p = server.m_6846_().m_11259_(en.getKey());
            if (p == null || !p.m_6084_() || !SwordTree.isSword(p.m_21205_())) {
                it.remove();
                if (p != null) ActiveSkills.fx(p, "imbue", 0f, 0);
                continue;
            }
            long now = p.m_9236_().m_46467_();
            // A charge happens once the deadline passes; failing to pay ends the imbue and clears
            // its effect.
            if (now >= en.getValue()) {
                if (ManaManager.tryConsume(p, 1)) {
                    en.setValue(now + IMBUE_CYCLE);
                } else {
                    ManaManager.notifyEmpty(p);
                    it.remove();
                    ActiveSkills.fx(p, "imbue", 0f, 0);
                }
            }
        }

        // Keep stunned mobs rooted.
        for (ServerLevel lvl : server.m_129785_()) {
            for (Map.Entry<Integer, Long> en : STUNNED.entrySet()) {
                // Each level checks every stun entry against its own time and an entity with that
                // id in that level.
                if (en.getValue() >= lvl.m_46467_()
                    && lvl.m_6815_(en.getKey()) instanceof Mob mob) {
                    mob.m_21573_().m_26573_();
                    mob.m_20334_(0, Math.min(0, mob.m_20184_().f_82480_), 0);
                }
            }
        }
        // Every 100 server ticks, entries whose deadline is more than 200 ticks behind m_129783_'s
        // time are dropped.
        if (server.m_129921_() % 100 == 0) {
            STUNNED.values().removeIf(until -> until < server.m_129783_().m_46467_() - 200);
            DEFLECT.values().removeIf(until -> until < server.m_129783_().m_46467_() - 200);
        }
    }

    @SubscribeEvent
    public static void onTechniquesLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // STUNNED is not touched here; its entries expire through the timed pruning.
        IMBUED.remove(event.getEntity().m_20148_());
        DEFLECT.remove(event.getEntity().m_20148_());
    }
}
