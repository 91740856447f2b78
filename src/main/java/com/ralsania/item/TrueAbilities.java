/*
 * Runs the server side of the "True" block abilities, which either act at once or unfold over
 * several ticks. Each ability plays its opening sound and particles, then queues a Task lambda
 * with run, or swaps in a temporary block with temp. onLevelTick advances, once per game tick, the
 * tasks that belong to the ticking level, and puts back temporary blocks whose time has come.
 * onServerStopping restores pending blocks and throws away unfinished tasks. midas stores an
 * expiry game time on the target, which onHurt reads on every later hit.
 */
package com.ralsania.item;

import com.ralsania.entity.RedstoneTurretEntity;
import com.ralsania.mastery.Mastery;
import com.ralsania.network.ModNetwork;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * True-tier block abilities. The extra {@link ModNetwork.Fx} glow effects are
 * only sent when {@link Mastery#effects} allows them for the caster; gameplay
 * (damage, blocks) is the same either way.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class TrueAbilities {

    private TrueAbilities() {}

    /**
     * Called once per server tick in the task's own dimension. age is 0 on the first call and
     * grows by one per call, so it counts ticks since the task was queued. Returning false drops
     * the task.
     */
    private interface Task {
        /** @return true to keep the task running next tick. */
        boolean tick(ServerLevel level, int age);
    }

    private static final DustParticleOptions RED = new DustParticleOptions(new Vector3f(1.0F, 0.1F, 0.05F), 1.5F);
    private static final DustParticleOptions WARN = new DustParticleOptions(new Vector3f(1.0F, 0.4F, 0.1F), 1.4F);

    // Its own key: the staff's statue mark (StaffAbilities.MIDAS) has its own +50% handler.
    private static final String MIDAS_KEY = "MagicTrueMidasUntil";

    /**
     * The age is a one-element array because record fields are final; onLevelTick increments the
     * slot in place. Each Running gets its own array, and array equality is identity, so
     * TASKS.remove(r) matches only this entry.
     */
    private record Running(ResourceKey<Level> dim, Task task, int[] age) {}
    /**
     * until is an absolute game time, not a countdown. previous is the state that gets written
     * back.
     */
    private record Temp(ResourceKey<Level> dim, BlockPos pos, BlockState previous, long until) {}

    /**
     * Static lists shared by every level. Entries are filtered by dimension when a level ticks, so
     * tasks for an unloaded or idle level simply wait.
     */
    private static final List<Running> TASKS = new ArrayList<>();
    private static final List<Temp> TEMPS = new ArrayList<>();

    private static void run(ServerLevel level, Task task) {
        TASKS.add(new Running(level.m_46472_(), task, new int[]{0}));
    }

    /**
     * Does nothing when the block already at pos can't be replaced, so an existing solid block is
     * never overwritten or lost. An immutable copy of pos is stored, so a mutable position the
     * caller reuses can't move the record. Example: ticks 40 at game time 1000 gives until 1040.
     */
    public static void temp(ServerLevel level, BlockPos pos, BlockState state, int ticks) {
        BlockState was = level.m_8055_(pos);
        if (!was.m_247087_()) return;
        level.m_7731_(pos, state, 3);
        TEMPS.add(new Temp(level.m_46472_(), pos.m_7949_(), was, level.m_46467_() + ticks));
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Only the END phase on the server side counts; otherwise each task would tick twice per
        // game tick and also on clients.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;

        Iterator<Running> it = TASKS.iterator();
        // Iterating over a copy lets a task queue new tasks and lets finished tasks be removed
        // from TASKS without breaking the loop.
        List<Running> snapshot = new ArrayList<>();
        while (it.hasNext()) { Running r = it.next(); if (r.dim() == level.m_46472_()) snapshot.add(r); }
        for (Running r : snapshot) {
            // The value passed is the age before the increment, so a task sees 0, 1, 2 and so on.
            if (!r.task().tick(level, r.age()[0]++)) TASKS.remove(r);
        }

        long now = level.m_46467_();
        TEMPS.removeIf(t -> {
            // Entries from other dimensions and unexpired entries stay. With until 1040, the block
            // is kept at time 1039 and restored at 1040.
            if (t.dim() != level.m_46472_() || now < t.until()) return false;
            // If the spot has become air, for example because the temporary block was broken, it
            // is left as air instead of being restored. The entry is dropped either way.
            if (!level.m_8055_(t.pos()).m_60795_()) level.m_7731_(t.pos(), t.previous(), 3);
            return true;
        });
    }

    @SubscribeEvent
    public static void onServerStopping(net.minecraftforge.event.server.ServerStoppingEvent event) {
        for (Temp t : TEMPS) {
            ServerLevel level = event.getServer().m_129880_(t.dim());
            // Blocks in a missing level or an unloaded chunk are not restored. They are discarded
            // when the list is cleared below.
            if (level != null && level.m_46749_(t.pos()) && !level.m_8055_(t.pos()).m_60795_()) {
                level.m_7731_(t.pos(), t.previous(), 3);
            }
        }
        TEMPS.clear();
        TASKS.clear();
    }

    /**
     * Casts a ray from the eyes along the look vector that stops at block colliders and ignores
     * fluids. If nothing is hit, the result is the far end, for example a point 40 blocks ahead
     * for range 40.
     */
    private static Vec3 aim(Player player, double range) {
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(range));
        HitResult hit = player.m_9236_().m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        return hit.m_6662_() == HitResult.Type.MISS ? end : hit.m_82450_();
    }

    /**
     * Reads the main-hand item, so the check depends on what the caster holds at the moment of the
     * call.
     */
    private static boolean shader(Player player) {
        return Mastery.effects(player, player.m_21205_());
    }

    /**
     * The meaning of a, b, c, d and extra depends on type; this helper only unpacks the position.
     */
    private static void fx(ServerLevel level, int type, Vec3 at, float a, float b, float c, float d, int ticks, int extra) {
        ModNetwork.fx(level, new ModNetwork.Fx(type, at.f_82479_, at.f_82480_, at.f_82481_, a, b, c, d, ticks, extra));
    }

    /** Glow pillar effect (type 12) of the given size, duration and colour. */
    private static void glow(ServerLevel level, Vec3 at, float radius, float height, int ticks, int rgb) {
        fx(level, 12, at, radius, height, 0, 0, ticks, rgb);
    }

    /** A living foe that isn't the caster (excludes allies and spectators). */
    private static boolean foe(Player player, LivingEntity e) {
        return e != player && e.m_6084_() && !e.m_5833_() && !player.m_7307_(e);
    }

    /**
     * Marks the aimed point and drops a fireball onto it over 20 ticks, then explodes once. The
     * explosion sets fire but uses ExplosionInteraction.NONE, so blocks are not broken. Every foe
     * in the area then burns and takes 8 damage.
     */
    public static void meteor(ServerLevel level, Player player) {
        Vec3 at = aim(player, 40.0);
        boolean red = FireBlockItem.isRed(player.m_21205_());
        boolean shader = shader(player);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11705_, SoundSource.PLAYERS, 1.5F, 0.5F);

        // The fireball falls onto the aimed point for 20 ticks, then impacts.
        if (shader) fx(level, 11, at, 32.0F, 1.7F, 0.0F, 0.0F, 20, red ? 1 : 0);
        run(level, (lvl, age) -> {
            // Height falls linearly from 32 blocks at age 0, through 16 at age 10, to 0 at age 20,
            // which lines up with the 32.0F passed to the type 11 effect.
            double h = (20 - age) * 1.6;
            if (age % 2 == 0) {
                // Twelve warning particles 30 degrees apart on a radius-3 ring, drawn on even ages
                // only.
                for (int i = 0; i < 12; i++) {
                    double a = i * Math.PI / 6;
                    lvl.m_8767_(WARN, at.f_82479_ + Math.cos(a) * 3, at.f_82480_ + 0.1, at.f_82481_ + Math.sin(a) * 3, 1, 0, 0, 0, 0);
                }
            }
            lvl.m_8767_(FireBlockItem.flame(red), at.f_82479_, at.f_82480_ + h, at.f_82481_, 12, 0.6, 0.6, 0.6, 0.02);
            lvl.m_8767_(FireBlockItem.wisp(red), at.f_82479_, at.f_82480_ + h + 0.8, at.f_82481_, 6, 0.6, 1.0, 0.6, 0.02);
            lvl.m_8767_(FireBlockItem.ember(red), at.f_82479_, at.f_82480_ + h, at.f_82481_, 4, 0.5, 0.5, 0.5, 0.05);
            lvl.m_8767_(ParticleTypes.f_123755_, at.f_82479_, at.f_82480_ + h + 1.5, at.f_82481_, 6, 0.5, 0.5, 0.5, 0.0);
            // Ages 0 to 19 only animate; age 20 is the impact, after which the task returns false.
            if (age < 20) return true;

            lvl.m_255391_(player, at.f_82479_, at.f_82480_, at.f_82481_, 3.5F, true, Level.ExplosionInteraction.NONE);
            lvl.m_8767_(ParticleTypes.f_123812_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 1, 0, 0, 0, 0);
            // With a count of 0, sendParticles treats the offset arguments as a direction, so the
            // 36 particles, one every 10 degrees, fly outward in a ring.
            for (int i = 0; i < 36; i++) {
                double a = i * Math.PI / 18;
                lvl.m_8767_(i % 3 == 0 ? FireBlockItem.wisp(red) : FireBlockItem.flame(red),
                        at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 0, Math.cos(a), 0.05, Math.sin(a), 0.5);
                lvl.m_8767_(FireBlockItem.ember(red), at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 0, Math.cos(a), 0.8, Math.sin(a), 0.3);
            }
            if (shader) {
                fx(lvl, 10, at, 5.0F, 1.4F, 0, 0, 26, red ? 1 : 0); // shockwave
                glow(lvl, at, 7.0F, 3.0F, 16, red ? 0xFF2030 : 0xFF8020);
                for (int i = 0; i < 6; i++) { // crater eruptions
                    double a = i * Math.PI / 3;
                    fx(lvl, 9, at, 1.3F, (float) Math.cos(a) * 0.28F, 0.16F, (float) Math.sin(a) * 0.28F, 18, red ? 1 : 0);
                }
            }
            // The box grows 4 in every direction, giving an 8-block cube rather than a sphere.
            for (LivingEntity e : lvl.m_6443_(LivingEntity.class, new AABB(at, at).m_82400_(4.0),
                    other -> foe(player, other))) {
                e.m_20254_(8);
                e.m_6469_(lvl.m_269111_().m_269104_(player, player), 8.0F);
            }
            return false;
        });
    }

    public static void tsunami(ServerLevel level, Player player) {
        // Only the horizontal part of the look direction is kept, so the wave travels flat
        // whatever the pitch. side is dir turned 90 degrees in the horizontal plane.
        Vec3 dir = new Vec3(player.m_20154_().f_82479_, 0, player.m_20154_().f_82481_).m_82541_();
        Vec3 start = player.m_20182_().m_82549_(dir.m_82490_(1.5));
        Vec3 side = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
        // Stores the UUIDs already damaged, so each foe takes the 7 damage once per cast while
        // still being pushed on every tick it is in the wave.
        List<UUID> hit = new ArrayList<>();
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12278_, SoundSource.PLAYERS, 2.0F, 0.5F);

        // The wave itself is one client effect (type 1) travelling along dir.
        fx(level, 1, start, (float) Math.atan2(dir.f_82481_, dir.f_82479_), 5.0F, 0.9F, 24.0F, 34, -1);
        if (shader(player)) glow(level, player.m_20182_(), 4.0F, 2.5F, 14, 0x30A0FF);

        // Checked once at cast time, so swapping items mid-wave doesn't change the glows.
        boolean shaderWave = shader(player);
        run(level, (lvl, age) -> {
            // The front moves 0.9 blocks per tick. Age 26 gives 23.4 and keeps going; age 27 gives
            // 24.3 and ends the task.
            double front = age * 0.9;
            if (front > 24) return false;
            Vec3 f = start.m_82549_(dir.m_82490_(front));
            // Offsets -2.5, -1.3, -0.1, 1.1 and 2.3 give five columns of particles across the
            // wave.
            for (double s = -2.5; s <= 2.5; s += 1.2) {
                lvl.m_8767_(ParticleTypes.f_123769_, f.f_82479_ + side.f_82479_ * s, f.f_82480_ + 3.0, f.f_82481_ + side.f_82481_ * s,
                        2, 0.3, 0.2, 0.3, 0);
            }
            // Periodic surge sound and glow along the wave path.
            if (age % 5 == 0) {
                lvl.m_6263_(null, f.f_82479_, f.f_82480_, f.f_82481_, SoundEvents.f_11917_, SoundSource.PLAYERS, 1.0F, 0.6F);
                if (shaderWave) glow(lvl, f, 2.5F, 1.5F, 10, 0x40C8FF);
            }
            for (LivingEntity e : lvl.m_6443_(LivingEntity.class, new AABB(f, f).m_82377_(3.0, 2.5, 3.0),
                    other -> foe(player, other))) {
                e.m_20095_();
                // Adds 0.6 along dir plus 0.15 upward to the current velocity on every tick, so
                // foes ride the wave. The following flag marks the motion to be sent to clients.
                e.m_20256_(e.m_20184_().m_82549_(dir.m_82490_(0.6)).m_82520_(0, 0.15, 0));
                e.f_19864_ = true;
                if (!hit.contains(e.m_20148_())) {
                    hit.add(e.m_20148_());
                    e.m_6469_(lvl.m_269111_().m_269104_(player, player), 7.0F);
                }
            }
            return true;
        });
    }

    public static void storm(ServerLevel level, Player player) {
        // Only the UUID is kept, and the player is looked up again each tick, so the storm follows
        // the caster and stops when they are no longer in this level.
        UUID owner = player.m_20148_();
        boolean shader = shader(player);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12090_, SoundSource.PLAYERS, 1.5F, 0.7F);
        run(level, (lvl, age) -> {
            Player p = lvl.m_46003_(owner);
            // The task ends after age 160, giving 161 ticks in all.
            if (p == null || age > 160) return false;
            lvl.m_8767_(ParticleTypes.f_123796_, p.m_20185_(), p.m_20186_() + 5, p.m_20189_(), 6, 3.0, 0.3, 3.0, 0);
            // Strikes happen at ages 0, 12, and so on up to 156: 14 strikes, the first one on the
            // cast tick.
            if (age % 12 != 0) return true;
            // Picks the closest Enemy foe inside a box grown 14 around the player, measured by
            // squared distance.
            LivingEntity target = lvl.m_6443_(LivingEntity.class, p.m_20191_().m_82400_(14.0),
                    e -> e instanceof Enemy && foe(p, e)).stream()
                    .min((a, b) -> Double.compare(a.m_20280_(p), b.m_20280_(p))).orElse(null);
            if (target != null) {
                LightningBolt bolt = EntityType.f_20465_.m_20615_(lvl);
                if (bolt != null) {
                    bolt.m_6027_(target.m_20185_(), target.m_20186_(), target.m_20189_());
                    // The bolt is set visual-only, so its own strike does not cause the harm. The
                    // 8 damage below is applied directly instead.
                    bolt.m_20874_(true);
                    bolt.getPersistentData().m_128379_("MBVisual", true);
                    lvl.m_7967_(bolt);
                }
                target.m_6469_(lvl.m_269111_().m_269104_(p, p), 8.0F);
                if (shader) {
                    fx(lvl, 8, target.m_20182_().m_82520_(0, 14, 0), 0, -14, 0, 0.35F, 6, 0xFFF070);
                    glow(lvl, target.m_20182_(), 3.5F, 2.5F, 12, 0xFFE63C);
                }
            }
            return true;
        });
    }

    /**
     * Returns false, with no effect, unless the 16-block trace hits a living entity. The mark
     * lasts 200 game ticks, the same length as the three effects applied.
     */
    public static boolean midas(ServerLevel level, Player player) {
        HitResult hit = RedstoneBlockItem.trace(player, 16.0);
        if (!(hit instanceof EntityHitResult eh) || !(eh.m_82443_() instanceof LivingEntity target)) return false;
        target.getPersistentData().m_128356_(MIDAS_KEY, level.m_46467_() + 200);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200, 2));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 200, 1));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 200, 0));
        BlockParticleOption gold = new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50074_.m_49966_());
        level.m_8767_(gold, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), 40, 0.4, 0.6, 0.4, 0.1);
        RedstoneBlockItem.beam(level, player.m_146892_().m_82520_(0, -0.3, 0), target.m_20182_().m_82520_(0, 1, 0),
                new DustParticleOptions(new Vector3f(1.0F, 0.85F, 0.2F), 1.2F), 0.3);
        level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), SoundEvents.f_11676_, SoundSource.PLAYERS, 1.5F, 0.7F);
        if (shader(player)) {
            // Streak from the caster to the target plus a gold glow at the target.
            Vec3 from = player.m_146892_().m_82520_(0, -0.3, 0);
            // to is the offset from the streak start to the target's chest, not an absolute point.
            Vec3 to = target.m_20182_().m_82520_(0, 1, 0).m_82546_(from);
            fx(level, 8, from, (float) to.f_82479_, (float) to.f_82480_, (float) to.f_82481_, 0.12F, 10, 0xFFD040);
            glow(level, target.m_20182_(), 2.5F, 2.5F, 14, 0xFFC83C);
        }
        return true;
    }

    /** Midas: marked foes take +50% and spill gold nuggets when struck. */
    @SubscribeEvent
    public static void onHurt(net.minecraftforge.event.entity.living.LivingHurtEvent event) {
        LivingEntity e = event.getEntity();
        // A missing key reads as 0, which the next check treats as unmarked.
        long until = e.getPersistentData().m_128454_(MIDAS_KEY);
        // Compared with the victim's own level time. Marked at 5000 means until is 5200: a hit at
        // 5199 is boosted, a hit at 5200 is not. The key is never removed; once expired it is just
        // ignored.
        if (until <= 0 || e.m_9236_().m_46467_() >= until) return;
        // For example, an 8-damage hit becomes 12.
        event.setAmount(event.getAmount() * 1.5F);
        if (e.m_9236_() instanceof ServerLevel level) {
            // nextInt(2) is 0 or 1, so each boosted hit drops 1 or 2 nuggets.
            e.m_19983_(new ItemStack(Items.f_42587_, 1 + level.f_46441_.m_188503_(2)));
            level.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42587_)),
                    e.m_20185_(), e.m_20186_() + 1, e.m_20189_(), 8, 0.3, 0.3, 0.3, 0.1);
        }
    }

    // === Ice ===

    public static void iceLine(ServerLevel level, Player player) {
        Vec3 dir = new Vec3(player.m_20154_().f_82479_, 0, player.m_20154_().f_82481_).m_82541_();
        Vec3 start = player.m_20182_();
        List<UUID> hit = new ArrayList<>();
        boolean shader = shader(player);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11983_, SoundSource.PLAYERS, 1.5F, 0.5F);
        // Each tick the ice line advances one block and sprouts a spike there.
        run(level, (lvl, age) -> {
            // Starting at i = age + 2 puts the first spike 2 blocks ahead. Ages 0 to 14 place
            // spikes at i = 2 to 16, 15 in all, and age 15 ends the task.
            int i = age + 2;
            if (i > 16) return false;
            Vec3 s = start.m_82549_(dir.m_82490_(i));
            // Find the ground surface near this point.
            BlockPos base = BlockPos.m_274446_(s);
            // Scans from 2 above to 2 below and takes the first y where the block below is solid
            // and the block itself can be replaced. Scanning top-down means the highest such
            // surface wins. If none is found, base stays at the line's own block.
            for (int dy = 2; dy >= -2; dy--) {
                if (lvl.m_8055_(base.m_7918_(0, dy - 1, 0)).m_280296_()
                        && lvl.m_8055_(base.m_7918_(0, dy, 0)).m_247087_()) {
                    base = base.m_7918_(0, dy, 0);
                    break;
                }
            }
            // Ice spike effect (type 0) rising from the ground.
            float height = 1.4F + i * 0.1F;
            ModNetwork.fx(lvl, new ModNetwork.Fx(0, s.f_82479_, base.m_123342_(), s.f_82481_, height,
                    lvl.f_46441_.m_188501_() * 6.28F, 0.10F + lvl.f_46441_.m_188501_() * 0.25F, 0, 50, -1));
            // Finisher: a ring of six larger spikes.
            if (i == 16) {
                for (int k = 0; k < 6; k++) {
                    double a = k * Math.PI / 3;
                    // Six spikes 60 degrees apart at radius 1.5 around the final point.
                    ModNetwork.fx(lvl, new ModNetwork.Fx(0, s.f_82479_ + Math.cos(a) * 1.5, base.m_123342_(), s.f_82481_ + Math.sin(a) * 1.5,
                            2.4F, (float) (-a + Math.PI / 2), 0.45F, 0, 60, -1));
                }
                lvl.m_6263_(null, s.f_82479_, s.f_82480_, s.f_82481_, SoundEvents.f_11983_, SoundSource.PLAYERS, 1.5F, 0.4F);
                if (shader) glow(lvl, new Vec3(s.f_82479_, base.m_123342_(), s.f_82481_), 4.0F, 2.5F, 16, 0x96E6FF);
            } else if (shader && i % 2 == 0) {
                // Small glow under every other spike.
                glow(lvl, new Vec3(s.f_82479_, base.m_123342_(), s.f_82481_), 1.4F, 1.2F, 8, 0x96E6FF);
            }
            lvl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50354_.m_49966_()),
                    s.f_82479_, base.m_123342_() + 0.3, s.f_82481_, 8, 0.3, 0.2, 0.3, 0.1);
            lvl.m_8767_(ParticleTypes.f_175821_, s.f_82479_, base.m_123342_() + 1.0, s.f_82481_, 4, 0.3, 0.6, 0.3, 0.02);
            if (i % 3 == 0) lvl.m_6263_(null, s.f_82479_, s.f_82480_, s.f_82481_, SoundEvents.f_11986_, SoundSource.PLAYERS, 1.0F, 0.6F);

            // The hit box widens from 1.2 to 2.5 horizontally on the finisher. As in tsunami, hit
            // limits each foe to one hit, one freeze and one launch per cast.
            for (LivingEntity e : lvl.m_6443_(LivingEntity.class,
                    new AABB(base).m_82377_(i == 16 ? 2.5 : 1.2, 1.5, i == 16 ? 2.5 : 1.2),
                    other -> foe(player, other))) {
                if (!hit.contains(e.m_20148_())) {
                    hit.add(e.m_20148_());
                    e.m_6469_(lvl.m_269111_().m_269109_(), 7.0F);
                    IceBlockItem.freeze(e, 80);
                    e.m_20256_(e.m_20184_().m_82520_(0, 0.7, 0));
                    e.f_19864_ = true;
                }
            }
            return true;
        });
    }

    // === Redstone ===

    public static void turret(ServerLevel level, Player player) {
        // Places the turret 1.5 blocks ahead of the player along the flattened look direction.
        Vec3 f = player.m_20182_().m_82549_(new Vec3(player.m_20154_().f_82479_, 0, player.m_20154_().f_82481_).m_82541_().m_82490_(1.5));
        level.m_7967_(new RedstoneTurretEntity(level, player, f));
        level.m_6263_(null, f.f_82479_, f.f_82480_, f.f_82481_, SoundEvents.f_12312_, SoundSource.BLOCKS, 1.0F, 0.8F);
        level.m_8767_(RED, f.f_82479_, f.f_82480_ + 0.3, f.f_82481_, 20, 0.4, 0.2, 0.4, 0);
        if (shader(player)) glow(level, f, 2.5F, 2.0F, 14, 0xFF2828);
    }

    /**
     * Ages 0 to 5 only wait. At age 6 all four blasts fire and the task ends. breakBlocks chooses
     * between TNT-style block breaking and none.
     */
    public static void cluster(ServerLevel level, net.minecraft.world.entity.Entity source, Vec3 at, boolean breakBlocks) {
        // Four blasts around the impact point, 6 ticks after impact.
        run(level, (lvl, age) -> {
            if (age < 6) return true;
            // Glows are skipped only when a projectile's player owner has effects turned off.
            boolean shader = !(source instanceof net.minecraft.world.entity.projectile.Projectile pr
                    && pr.m_19749_() instanceof Player op && !com.ralsania.mastery.Mastery.effects(op, op.m_21205_()));
            for (int i = 0; i < 4; i++) {
                // Four points 90 degrees apart, turned by 0.4 radians, each 3.5 blocks from the
                // impact point.
                double a = i * Math.PI / 2 + 0.4;
                if (shader) glow(lvl, new Vec3(at.f_82479_ + Math.cos(a) * 3.5, at.f_82480_, at.f_82481_ + Math.sin(a) * 3.5),
                        3.5F, 2.5F, 14, 0xFF5028);
                lvl.m_255391_(source, at.f_82479_ + Math.cos(a) * 3.5, at.f_82480_, at.f_82481_ + Math.sin(a) * 3.5, 2.5F, false,
                        breakBlocks ? Level.ExplosionInteraction.TNT : Level.ExplosionInteraction.NONE);
            }
            return false;
        });
    }
}
