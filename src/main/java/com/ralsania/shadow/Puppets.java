package com.ralsania.shadow;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

/**
 * Master of Puppets. Any living entity stamped with {@code MagicPuppetOwner =
 * <uuid>} is a puppet — it can't be interacted with, takes no damage itself (damage is
 * forwarded to its {@link Master}), drops nothing, gives no XP, and is discarded once
 * its master is gone.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class Puppets {

    /** Entity NBT key — the master's UUID. */
    private static final String OWNER = "MagicPuppetOwner";

    /** Shadow-tinted dust for particle effects. */
    public static final DustParticleOptions SHADOW =
            new DustParticleOptions(new Vector3f(0.45f, 0.15f, 0.75f), 1.4f);

    /** The entity types Master of Puppets can animate. */
    private static final List<String> FORMS = List.of(
            "werewolf", "alpha_werewolf",
            "arcane_sentinel",
            "ork", "dwarf", "ronin",
            "goblin_king", "mimic", "wandering_shade");

    private Puppets() {}

    /** The full palette of summonable forms (entities actually registered; the registry
     *  falls back to the pig for unknown ids). */
    public static List<EntityType<?>> forms() {
        List<EntityType<?>> out = new ArrayList<>();
        for (String id : FORMS) {
            EntityType<?> t = ForgeRegistries.ENTITY_TYPES.getValue(
                    new ResourceLocation("ralsania", id));
            // An unknown id resolves to the registry's pig default instead of null, so the pig key
            // is filtered out. FORMS order is kept.
            if (t != null && !"minecraft:pig".equals(String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(t))))
                out.add(t);
        }
        // A new list is built on every call.
        return out;
    }

    /** Spawns {@code type} as a puppet owned by {@code master}. Targets
     *  {@code target} if set. Returns null on failure. */
    @Nullable
    public static Mob spawn(ServerLevel level, EntityType<?> type, Vec3 at, float yaw,
                            Entity master, @Nullable LivingEntity target) {
        Entity e;
        // Creation can throw or give null; either way nothing is spawned and null is returned.
        try { e = type.m_20615_(level); } catch (Exception ex) { return null; }
        // Only a Mob can be a puppet. A created non-Mob is discarded so it never lingers.
        if (!(e instanceof Mob mob)) { if (e != null) e.m_146870_(); return null; }
        mob.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, 0);
        // Head and body yaw are set too, so the puppet faces yaw from its first tick.
        mob.m_5616_(yaw);
        mob.m_5618_(yaw);
        // A failing spawn finalisation is ignored; the puppet still spawns, just without that
        // setup.
        try { mob.m_6518_(level, level.m_6436_(mob.m_20183_()), MobSpawnType.MOB_SUMMONED, null, null); }
        catch (Exception ignored) {}

        // Stamp the owner.
        mob.getPersistentData().m_128362_(OWNER, master.m_20148_());
        mob.m_21530_(); // keep the puppet from despawning
        if (target != null) mob.m_6710_(target);

        level.m_7967_(mob);
        // Summoning particles — shadow swirl around the puppet.
        level.m_8767_(SHADOW,
                at.f_82479_, at.f_82480_ + mob.m_20206_() * 0.5, at.f_82481_,
                60, mob.m_20205_() * 0.6, mob.m_20206_() * 0.5, mob.m_20205_() * 0.6, 0.0);
        return mob;
    }

    /**
     * Only the key's presence matters, not its value.
     */
    public static boolean isPuppet(Entity e) { return e.getPersistentData().m_128403_(OWNER); }

    /** The puppet's live master, or null if it is gone or no longer owns this puppet. */
    @Nullable
    private static Master master(LivingEntity puppet) {
        // On the client there is never a master, so this always returns null there.
        if (!(puppet.m_9236_() instanceof ServerLevel level)) return null;
        if (!isPuppet(puppet)) return null;
        // The lookup only finds entities in this same level, so a master in another dimension
        // counts as gone.
        Entity m = level.m_8791_(puppet.getPersistentData().m_128342_(OWNER));
        if (!(m instanceof Master master) || !m.m_6084_()) return null;
        // The master must still point back at this puppet. A null puppetId, or one naming another
        // puppet, orphans this one.
        if (!puppet.m_20148_().equals(master.puppetId())) return null;
        return master;
    }

    // ─────────────────────────────── player ↔ puppet bookkeeping

    @SubscribeEvent
    public static void onPuppetInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getTarget() instanceof LivingEntity puppet) || !isPuppet(puppet)) return;
        // Both interaction events are cancelled with FAIL, so neither plain nor at-position
        // interaction reaches a puppet.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);
    }

    @SubscribeEvent
    public static void onPuppetInteractAt(PlayerInteractEvent.EntityInteractSpecific event) {
        if (!(event.getTarget() instanceof LivingEntity puppet) || !isPuppet(puppet)) return;
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);
    }

    /** Puppets take no damage themselves; any positive damage is forwarded to the live
     *  master via {@link Master#puppetHurt}. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPuppetDamage(LivingDamageEvent event) {
        // At LOWEST priority this handler sees the amount left after other handlers have run.
        LivingEntity e = event.getEntity();
        if (!isPuppet(e)) return;
        Master m = master(e);
        // Zero or negative amounts are not forwarded.
        if (m != null && event.getAmount() > 0) m.puppetHurt(e, event.getSource(), event.getAmount());
        // The amount is zeroed even without a live master, so an orphaned puppet takes no damage
        // until it is discarded.
        event.setAmount(0);
    }

    @SubscribeEvent public static void onPuppetDrops(LivingDropsEvent event) {
        if (isPuppet(event.getEntity())) event.setCanceled(true);
    }
    @SubscribeEvent public static void onPuppetXp(LivingExperienceDropEvent event) {
        if (isPuppet(event.getEntity())) event.setCanceled(true);
    }

    /** Every 4 ticks emit a shadow puff around each puppet. Once a second check the
     *  master — if it is gone, the puppet is discarded with a shadow burst. */
    @SubscribeEvent
    public static void onPuppetTick(LivingEvent.LivingTickEvent event) {
        LivingEntity e = event.getEntity();
        if (!(e.m_9236_() instanceof ServerLevel level) || !isPuppet(e)) return;
        // Two particles every 4 ticks.
        if (e.f_19797_ % 4 == 0) {
            level.m_8767_(SHADOW, e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5, e.m_20189_(),
                    2, e.m_20205_() * 0.5, e.m_20206_() * 0.4, e.m_20205_() * 0.5, 0.0);
        }
        // Checks once per 20 ticks, at ticks 5, 25, 45 and so on, so an orphaned puppet lingers
        // for up to about a second.
        if (e.f_19797_ % 20 == 5 && master(e) == null) {
            // Master gone — collapse.
            level.m_8767_(SHADOW, e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5, e.m_20189_(),
                    30, 0.4, 0.6, 0.4, 0.0);
            // Discarding removes the puppet without a death, so no drops or XP are produced.
            e.m_146870_();
        }
    }

    /** Master-of-puppets handshake interface, so the events here can reach the master
     *  without an unchecked cast. */
    public interface Master {
        /**
         * Null means the master currently owns no puppet, which orphans any puppet still pointing
         * to it.
         */
        @Nullable UUID puppetId();
        /**
         * Called only with a positive amount, and the puppet's own damage is zeroed afterwards.
         */
        void puppetHurt(LivingEntity puppet, DamageSource src, float amount);
    }
}
