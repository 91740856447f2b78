/*
 * Runs redstone beams on the server as a list of per-wielder records. fire() replaces the caller's
 * beam, tells tracking clients, and plays the launch effects. onServerTick then ages each beam
 * every server tick and drops it once it expires or its owner is gone or dead. For each beam still
 * running, tick() draws the helix through send(), charges mana every 20 ticks, and every 10 ticks
 * applies block and entity hits. send() reads a static shooter field that tick() sets first, so
 * both must run on the same thread, one beam at a time.
 */
package com.ralsania.item;

import com.ralsania.mana.ManaManager;
import com.ralsania.mastery.Mastery;
import com.ralsania.network.ModNetwork;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * Server-side: tracks the active redstone beams, draws them with particles,
 * drains mana while they last, and damages living entities along the path;
 * an unstable beam also vaporizes the blocks it ends on.
 * Beam starts and stops are broadcast so other players see them too.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class RedstoneBeams {

    private RedstoneBeams() {}

    public static boolean firingClient(Player player) {
        return false;
    }

    /**
     * One running beam; power, strong and unstable are fixed when it is cast, and age counts the
     * ticks it has run.
     */
    private static final class Beam {
        final UUID owner;
        final float power;
        final boolean strong;
        final boolean unstable;
        final int duration;
        int age;

        Beam(UUID owner, float power, boolean strong, boolean unstable) {
            this.owner = owner;
            this.power = power;
            this.strong = strong;
            this.unstable = unstable;
            // Lifetime in ticks. For power 0.5 on a strong cast it is 20 + 20 + 20 = 60; the cast
            // truncates, so power 0.33 adds 13, not 13.2.
            this.duration = 20 + (int) (40 * power) + (strong ? 20 : 0);
        }
    }

    /**
     * Shared by fire() and onServerTick; because fire() first removes the caller's entry, it holds
     * at most one beam per owner id.
     */
    private static final List<Beam> BEAMS = new ArrayList<>();

    private static final double RANGE = 40.0;
    private static final DustParticleOptions CORE = new DustParticleOptions(new Vector3f(1.0f, 0.85f, 0.85f), 1.7f);
    private static final DustParticleOptions SHELL = new DustParticleOptions(new Vector3f(1.0f, 0.08f, 0.05f), 1.5f);

    public static void fire(ServerLevel level, Player player, float power, boolean strong, boolean unstable) {
        // One beam per wielder; recasting replaces it.
        BEAMS.removeIf(b -> b.owner.equals(player.m_20148_()));
        Beam beam = new Beam(player.m_20148_(), power, strong, unstable);
        BEAMS.add(beam);
        // Clients get the entity id, power, strong flag and duration, enough to render the beam
        // themselves.
        ModNetwork.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new ModNetwork.BeamFired(player.m_19879_(), power, strong, beam.duration));

        Vec3 o = RedstoneBlockItem.orb(player);
        level.m_8767_(ParticleTypes.f_123747_, o.f_82479_, o.f_82480_, o.f_82481_, 1, 0, 0, 0, 0);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11913_,
                SoundSource.PLAYERS, 1f + power, 1.6f);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11738_,
                SoundSource.PLAYERS, 2f, 0.6f);
    }

    // The player currently being ticked; particles within 3 blocks of their
    // eyes are not sent to them so they don't block the view.
    private static ServerPlayer shooter;

    private static void send(ServerLevel level, ParticleOptions p, Vec3 at, int count,
                             double spread) {
        for (ServerPlayer viewer : level.m_6907_()) {
            // The distance checks use squared lengths: 9.0 is a 3-block radius around the
            // shooter's eyes, and 96 * 96 keeps only viewers within 96 blocks of the particle.
            boolean atEmitter = viewer == shooter && viewer.m_146892_().m_82557_(at) < 9.0;
            if (!atEmitter && viewer.m_20238_(at) < 96 * 96) {
                level.m_8624_(viewer, p, true, at.f_82479_, at.f_82480_, at.f_82481_, count, spread, spread, spread, 0.0);
            }
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Beams advance once per tick, on the END phase only.
        if (event.phase != TickEvent.Phase.END || BEAMS.isEmpty()) {
            return;
        }
        Iterator<Beam> it = BEAMS.iterator();
        while (it.hasNext()) {
            Beam beam = it.next();
            // Looks up the owner by id, so a wielder who has left gives null and their beam is
            // dropped.
            ServerPlayer player = event.getServer().m_6846_().m_11259_(beam.owner);
            // age is raised before the check, so tick() runs with ages 1 through duration; a
            // 60-tick beam gets exactly 60 ticks.
            if (player == null || !player.m_6084_() || ++beam.age > beam.duration) {
                it.remove();
                continue;
            }
            tick((ServerLevel) player.m_9236_(), player, beam);
        }
    }

    private static void tick(ServerLevel level, ServerPlayer player, Beam beam) {
        // Must be set before any send() call in this tick, or a stale shooter would decide whose
        // view is spared.
        shooter = player;

        // Mana is only checked on ages 20, 40, 60 and so on, and the && means tryConsume runs only
        // then; a 60-tick beam costs 3.
        if (beam.age % 20 == 0 && !ManaManager.tryConsume(player, 1)) {
            // The next ++age then exceeds duration, so the server tick removes the beam, and the
            // zero-duration packet tells clients it stopped.
            beam.age = beam.duration; // dry: the beam gutters out
            ModNetwork.CHANNEL.send(
                    PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                    new ModNetwork.BeamFired(player.m_19879_(), 0f, false, 0));
            return;
        }

        Vec3 dir = player.m_20154_();
        Vec3 from = RedstoneBlockItem.orb(player);
        HitResult hit = level.m_45547_(new ClipContext(from,
                from.m_82549_(dir.m_82490_(Mastery.range(player, RANGE))),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // A miss ends the beam at full range; otherwise it ends at the hit point, so len may be
        // shorter than the mastery range.
        Vec3 to = hit.m_6662_() == HitResult.Type.MISS ? from.m_82549_(dir.m_82490_(Mastery.range(player, RANGE))) : hit.m_82450_();
        double len = to.m_82554_(from);

        // Beam radius grows with power and strong casts, fading in over the
        // first ticks and out over the last ones.
        float fade = Math.min(1f, Math.min(beam.age / 4f, (beam.duration - beam.age) / 6f));
        // For power 0.5 on a strong cast: (0.30 + 0.375) * 1.35 ≈ 0.91. At age 1, fade is 0.25 and
        // is clamped up to 0.3, giving about 0.27.
        double radius = (0.30 + 0.75 * beam.power) * (beam.strong ? 1.35 : 1.0) * Math.max(0.3f, fade);

        // Helix around the beam axis.
        Vec3 side = Math.abs(dir.f_82480_) > 0.95 ? new Vec3(1, 0, 0) : dir.m_82537_(new Vec3(0, 1, 0)).m_82541_();
        // side and up are perpendicular to dir, so the cos/sin terms below trace a circle around
        // the axis.
        Vec3 up = side.m_82537_(dir).m_82541_();
        // Points sit 6 blocks apart, and their start shifts by one block per tick over a 6-tick
        // cycle, so the helix seems to travel along the beam.
        for (double s = 3 + beam.age % 6; s <= len; s += 6) {
            double a = beam.age * 0.9 + s;
            Vec3 c = from.m_82549_(dir.m_82490_(s)).m_82549_(side.m_82490_(Math.cos(a) * radius * 1.3))
                    .m_82549_(up.m_82490_(Math.sin(a) * radius * 1.3));
            send(level, SHELL, c, 1, 0.05);
            if (beam.age % 4 == 0) {
                send(level, ParticleTypes.f_175830_, c, 1, 0.1);
            }
        }
        if (beam.age % 6 == 0) {
            send(level, ParticleTypes.f_123813_, to, 1, radius * 0.5);
        }
        if (beam.age % 3 == 0) {
            send(level, ParticleTypes.f_123756_, to, 1, radius * 0.4);
        }
        if (beam.age % 5 == 0) {
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11702_,
                    SoundSource.PLAYERS, 1.2f, 0.5f);
        }

        // Recoil pushes the wielder back, and they are slowed while firing.
        player.m_20256_(player.m_20184_().m_82549_(dir.m_82490_(-0.025 * beam.power)));
        player.f_19864_ = true;
        // The 5-tick effect is reapplied on every tick, so it lasts as long as the beam does.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 5, 3, false, false, false));

        // Hits land only on ages 1, 11, 21 and so on, which gives a 60-tick beam six pulses.
        if (beam.age % 10 != 1) {
            return;
        }
        // Unstable redstone burns away the block the beam ends on, without drops.
        if (beam.unstable && hit instanceof BlockHitResult bhr && hit.m_6662_() == HitResult.Type.BLOCK) {
            UnstableRedstone.vaporize(level, bhr.m_82425_(), player);
        }
        // For power 0.5 on a strong cast: (4 + 3) * 1.5 = 10.5 per pulse.
        float damage = (4f + 6f * beam.power) * (beam.strong ? 1.5f : 1f);
        double hitRadius = radius + 0.6;
        // Hit test: distance from each target's center to the nearest point
        // on the beam segment.
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                new AABB(from, to).m_82400_(hitRadius),
                e -> e != player && e.m_6084_() && !e.m_5833_())) {
            Vec3 c = e.m_20191_().m_82399_();
            // Projects the target's center onto the beam axis and clamps it to the segment [0,
            // len], so targets past either end are measured from that end.
            double t = Math.max(0, Math.min(len, c.m_82546_(from).m_82526_(dir)));
            // A target counts as hit if it lies within hitRadius plus half of e.m_20205_() of that
            // nearest point.
            if (from.m_82549_(dir.m_82490_(t)).m_82554_(c) > hitRadius + e.m_20205_() * 0.5) {
                continue;
            }
            // The wielder's siphon, the particles and the knockback along the beam happen only
            // when m_6469_ reports that the damage landed.
            if (e.m_6469_(level.m_269111_().m_269104_(player, player), damage)) {
                player.m_5634_(beam.strong ? 3f : 2f); // siphons in either mode
                level.m_8767_(ParticleTypes.f_123750_, player.m_20185_(), player.m_20186_() + 2, player.m_20189_(),
                        1, 0.2, 0.1, 0.2, 0);
                e.m_20256_(e.m_20184_().m_82549_(dir.m_82490_(0.4)));
                e.f_19864_ = true;
            }
        }
    }
}
