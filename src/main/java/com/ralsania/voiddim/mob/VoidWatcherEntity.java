package com.ralsania.voiddim.mob;

import com.ralsania.compat.CuriosCompat;
import com.ralsania.event.Achievements;
import com.ralsania.nature.ModNature;
import com.ralsania.network.ModNetwork;
import com.ralsania.voiddim.ModVoid;
import com.ralsania.voiddim.ModVoidMobs;
import com.ralsania.voiddim.VoidTravel;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * A watcher that appears near players in the Void (or near hunted players in
 * the Overworld). It stares at its victim; on first eye contact it may start
 * a charge, otherwise it vanishes when approached, stared at too long or hit.
 * Lanterns and Crystal Towers keep a player safe from it.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public class VoidWatcherEntity extends PathfinderMob {

    private static final EntityDataAccessor<Boolean> CHARGING =
            SynchedEntityData.m_135353_(VoidWatcherEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> CLIMBING =
            SynchedEntityData.m_135353_(VoidWatcherEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Scream counter. Each change tells the client that a scream just
     * happened.
     */
    private static final EntityDataAccessor<Integer> SCREAM =
            SynchedEntityData.m_135353_(VoidWatcherEntity.class, EntityDataSerializers.f_135028_);

    /** Chance it rolls to actually chase when it first gets eye contact. */
    private static final float CHARGE_CHANCE = 0.35F;
    /** While only watching, it vanishes when the player comes this close. */
    private static final double VANISH_DISTANCE = 14.0;

    /** How far it's willing to go after its victim before giving up. */
    private static final double MAX_CHASE_DISTANCE = 90.0;

    /** Ticks it keeps watching before vanishing, unless it is charging. */
    private static final int LIFE = 1200;

    /** Player persistent-data flag marking a hunted player. */
    public static final String HUNTED = "MagicCrawlerHunted";

    @Nullable private UUID victim;
    private boolean decided;
    private int lookedAt;
    private int chargeTime;
    /** Client-only: the tick the charge started on. */
    public int chargeStartClient = -1;
    /** Client-only: the tick of the latest scream. */
    public int screamStartClient = -1000;
    /** Consecutive ticks the victim was airborne during the chase. If too high, scream. */
    private int flyTicks;
    /** Ticks left in the scream — movement is frozen while this runs. */
    private int screamTicks;
    private int screamCooldown;
    private double bestDist = Double.MAX_VALUE;
    private int stuckTicks;

    public VoidWatcherEntity(EntityType<? extends VoidWatcherEntity> type, Level level) {
        super(type, level);
        this.m_21530_();
        this.f_21364_ = 0;
        this.m_274367_(1.1F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 40.0)
                .m_22268_(Attributes.f_22279_, 0.5)
                .m_22268_(Attributes.f_22277_, 96.0)
                .m_22268_(Attributes.f_22278_, 1.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(CHARGING, false);
        this.f_19804_.m_135372_(CLIMBING, false);
        this.f_19804_.m_135372_(SCREAM, 0);
    }

    public boolean charging() { return f_19804_.m_135370_(CHARGING); }
    public boolean climbing() { return f_19804_.m_135370_(CLIMBING); }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // Client only. The tick count stored here gives the charge animation its starting point.
        if (CHARGING.equals(key) && m_9236_().f_46443_ && charging()) {
            chargeStartClient = f_19797_;
        }
        if (SCREAM.equals(key) && m_9236_().f_46443_
                && f_19804_.m_135370_(SCREAM) > 0) {
            screamStartClient = f_19797_;
        }
    }

    /** The victim if present in this level, else null. */
    @Nullable
    private Player victim() {
        // Looks the victim up only in this level, so a victim in another dimension counts as
        // absent and the watcher vanishes.
        return victim == null ? null : m_9236_().m_46003_(victim);
    }

    /**
     * Whether the player is looking directly at the mob, with no blocks in the
     * way.
     */
    private static boolean looking(Player p, VoidWatcherEntity self) {
        // Aim point is 60% of the mob's height above its feet. A cone test on the view vector is
        // followed by a block ray cast that ignores fluids.
        Vec3 to = self.m_20182_().m_82520_(0.0, self.m_20206_() * 0.6, 0.0).m_82546_(p.m_146892_());
        double len = to.m_82553_();
        // Harder to keep eye-contact up close.
        double slack = 1.0 - 0.02 * Math.max(1.0, 20.0 / len);
        // The cone threshold is 0.98 at 20 blocks or more, 0.96 at 10 blocks and 0.92 at 5 blocks,
        // so the accepted cone widens from about 11.5 to about 23 degrees as the player gets
        // closer.
        if (to.m_82541_().m_82526_(p.m_20252_(1.0F)) < slack) return false;
        return p.m_9236_().m_45547_(new ClipContext(p.m_146892_(),
                p.m_146892_().m_82549_(to), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, p)).m_6662_() == HitResult.Type.MISS;
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        ServerLevel level = (ServerLevel) m_9236_();

        if (victim == null) {
            // Only adopts a victim when none was set at spawn: the nearest player within 64
            // blocks.
            Player near = level.m_45930_(this, 64.0);
            victim = near == null ? null : near.m_20148_();
        }
        Player p = victim();
        if (p == null || !p.m_6084_() || p.m_9236_() != level
                || (f_19797_ > LIFE && !charging())
                || p.m_20270_(this) > MAX_CHASE_DISTANCE) { vanish(false); return; }

        this.m_21563_().m_24960_(p, 30.0F, 30.0F);

        if (screamCooldown > 0) screamCooldown--;

        if (!charging()) {
            this.m_21573_().m_26573_();
            // Stands still and turns toward the victim.
            face(p.m_20182_().m_82546_(m_20182_()), 30.0F);
            if (p.m_20270_(this) < VANISH_DISTANCE) {
                vanish(false); return;
            }
            if (looking(p, this)) {
                // The charge roll happens once per watcher. Later eye contact only counts toward
                // vanishing.
                if (!decided) {
                    decided = true;
                    if (f_19796_.m_188501_() < CHARGE_CHANCE
                            || System.getProperty("ralsania.devcrawler") != null) {
                        startCharge(level, p);
                        return;
                    }
                }
                // Holding eye contact too long makes it vanish.
                if (++lookedAt > 60) vanish(false);
            }
            return;
        }

        chargeTime++;
        // The wind-up lasts 21 ticks. Horizontal motion is zeroed but vertical motion is kept, so
        // it still falls.
        if (chargeTime < 22) {
            // Wind-up before it moves at all.
            m_20334_(0.0, m_20184_().f_82480_, 0.0);
            face(p.m_20182_().m_82546_(m_20182_()), 30.0F);
            return;
        }
        if (flying(p)) flyTicks++; else flyTicks = 0;
        // Needs more than 10 consecutive airborne ticks, the victim within 48 blocks, and no
        // cooldown. This runs before the freeze check, so the freeze starts on the same tick.
        if (flyTicks > 10 && screamCooldown <= 0
                && m_20270_(p) < 48.0) {
            scream(level, p);
        }
        if (screamTicks > 0) {
            screamTicks--;
            // Frozen in place, facing the victim, while screaming.
            m_20334_(0.0, m_20184_().f_82480_, 0.0);
            face(p.m_20182_().m_82546_(m_20182_()), 30.0F);
            return;
        }

        run(level, p);

        if (chargeTime % 9 == 0 && m_20096_()) {
            level.m_5594_(null, m_20183_(), SoundEvents.f_12361_,
                    SoundSource.HOSTILE, 1.6F, 0.5F + f_19796_.m_188501_() * 0.2F);
        }
        if (chargeTime % 40 == 0) {
            level.m_5594_(null, m_20183_(), SoundEvents.f_215777_,
                    SoundSource.HOSTILE, 2.0F, 0.6F);
        }

        // Tracks whether it's making progress
        double d = m_20270_(p);
        // Only an improvement of more than half a block resets the stuck counter, so small jitter
        // does not count as progress.
        if (d < bestDist - 0.5) { bestDist = d; stuckTicks = 0; }
        else stuckTicks++;

        // Lantern or tower protection only dispels it within 12 blocks. Farther out, it keeps
        // chasing but will not blink.
        if (safe(p) && d < 12.0) { vanish(true); return; }

        if (d < 2.6 && Math.abs(p.m_20186_() - m_20186_()) < 3.0) {
            // Close enough to catch the player.
            catchPlayer(level, p);
        } else if ((stuckTicks > 50 || chargeTime > 320)
                && !flying(p) && !safe(p) && blinkBehind(level, p)) {
            // Stuck or taking too long: teleport behind the player and catch them.
            catchPlayer(level, p);
        } else if (chargeTime > 400) {
            vanish(true);
        }
    }

    /**
     * Whether the player is protected: holding a Mana or Abyss Lantern, wearing
     * a Mana Lantern, within 8 blocks of a placed Abyss Lantern, or near a
     * Crystal Tower.
     */
    public static boolean safe(Player p) {
        Item manaLantern = ModNature.MANA_LANTERN.get();
        Item abyssLantern = ModVoid.ABYSS_LANTERN.get().m_5456_();
        if (p.m_21205_().m_150930_(manaLantern) || p.m_21206_().m_150930_(manaLantern)
                || p.m_21205_().m_150930_(abyssLantern) || p.m_21206_().m_150930_(abyssLantern)
                || !CuriosCompat.findEquipped(p, manaLantern).m_41619_()) {
            return true;
        }
        BlockPos c = p.m_20183_();
        // Scans a 33x13x33 box, 14157 block reads per call, and this can run twice per charging
        // tick.
        for (BlockPos q : BlockPos.m_121940_(c.m_7918_(-16, -6, -16), c.m_7918_(16, 6, 16))) {
            BlockState s = p.m_9236_().m_8055_(q);
            // Squared distance 64 means the Abyss Lantern only counts within 8 blocks. A Crystal
            // Tower counts anywhere in the box.
            if (s.m_60713_(ModVoid.ABYSS_LANTERN.get()) && q.m_123331_(c) <= 64.0)
                return true;
            if (s.m_60713_(ModNature.CRYSTAL_TOWER.get())) return true;
        }
        return false;
    }

    private boolean flying(Player p) {
        if (p.m_150110_().f_35935_ || p.m_21255_()) return true;
        // Swimming, climbing or riding players are never treated as airborne, even over a drop.
        if (p.m_20069_() || p.m_6147_() || p.m_20159_()) return false;
        // Airborne when the four blocks below have no collision.
        BlockPos.MutableBlockPos m = BlockPos.m_274561_(p.m_20185_(), p.m_20186_() + 0.1, p.m_20189_()).m_122032_();
        for (int i = 0; i < 4; i++)
            if (!p.m_9236_().m_8055_(m.m_122184_(0, -1, 0)).m_60812_(p.m_9236_(), m).m_83281_())
                return false;
        return true;
    }

    private void face(Vec3 dir, float maxStep) {
        // Skips near-vertical or zero directions, where atan2 would give an arbitrary yaw.
        if (dir.m_165925_() < 0.0001) return;
        // Yaw 0 faces +Z. For example, a direction of (1, 0, 0) gives -90 degrees.
        float want = (float) Math.toDegrees(Math.atan2(-dir.f_82479_, dir.f_82481_));
        float f = Mth.m_14148_(this.m_146908_(), want, maxStep);
        m_146922_(f);
        // Sets the body yaw too, so the body turns together with the head.
        this.f_20883_ = f;
    }

    private boolean safeAt(Vec3 pos) {
        Level l = this.m_9236_();
        // Uses the mob's own height, not pos.y, so each probe checks ground at the mob's current
        // level.
        BlockPos b = BlockPos.m_274561_(pos.f_82479_, this.m_20186_() + 0.2, pos.f_82481_);
        // Feet and body level must be free of fire and fluids
        for (int i = 0; i <= 1; i++) {
            BlockState s = l.m_8055_(b.m_6630_(i));
            if (s.m_204336_(BlockTags.f_13036_) || s.m_204336_(BlockTags.f_13076_)
                    || !s.m_60819_().m_76178_()
            ) return false;
        }
        // Needs solid ground within four blocks below, without fire or magma
        for (int i = 1; i <= 4; i++) {
            BlockPos p = b.m_6625_(i);
            BlockState s = l.m_8055_(p);
            if (s.m_204336_(BlockTags.f_13036_) || s.m_60713_(Blocks.f_49991_)) return false;
            // The first block with collision decides. Fire or magma above it rejects the spot, and
            // a drop deeper than four blocks is refused.
            if (!s.m_60812_(l, p).m_83281_()) return true;
        }
        return false;
    }

    private void run(ServerLevel level, Player p) {
        Vec3 to = p.m_20182_().m_82546_(m_20182_()).m_82542_(1.0, 0.0, 1.0);
        if (to.m_82556_() < 0.0001) return;
        // 2.25 is 1.5 blocks squared.
        if (to.m_82556_() < 2.25) {
            // Right next to the player: stop.
            m_20334_(0.0, m_20184_().f_82480_, 0.0);
            f_19804_.m_135381_(CLIMBING, false);
            return;
        }
        Vec3 dir = to.m_82541_();
        // Try directions fanning out from straight ahead in 22 degree steps.
        Vec3 go = null;
        boolean leap = false;
        // Seven steps of 22 degrees cover up to 132 degrees either side, with the right-hand turn
        // tried first at each step.
        for (int k = 0; k <= 6 && go == null; k++) {
            for (int sign : k == 0 ? new int[]{1} : new int[]{1, -1}) {
                double a = Math.toRadians(k * 22.0 * sign);
                Vec3 d = new Vec3(dir.f_82479_ * Math.cos(a) - dir.f_82481_ * Math.sin(a), 0.0,
                        dir.f_82479_ * Math.sin(a) + dir.f_82481_ * Math.cos(a));
                // Both 1.3 and 2.4 blocks along the direction must be safe, so a one-block hole
                // just past the first probe still blocks that direction.
                if (safeAt(m_20182_().m_82549_(d.m_82490_(1.3))) && safeAt(m_20182_().m_82549_(d.m_82490_(2.4)))) {
                    go = d;
                    break;
                }
                // A gap straight ahead can be jumped if the ground beyond is safe.
                if (k == 0 && m_20096_() && safeAt(m_20182_().m_82549_(d.m_82490_(4.0)))) {
                    go = d;
                    leap = true;
                    break;
                }
            }
        }
        if (go == null) {
            // Nothing safe nearby. Stop and look where it wants to go.
            m_20334_(0.0, m_20184_().f_82480_, 0.0);
            face(to, 20.0F);
            return;
        }
        double speed = 0.46;
        Vec3 v = m_20184_();
        double y = v.f_82480_;
        // Climbs walls it runs into
        if (f_19862_) { y = 0.32; f_19804_.m_135381_(CLIMBING, true); }
        else {
            f_19804_.m_135381_(CLIMBING, false);
            if (leap) {
                y = 0.55;
                // Enough horizontal speed to clear the gap.
                speed = 0.6;
            }
        }
        // Blends 35% of the old motion with 65% of the target. From rest at speed 0.46, the first
        // tick gives 0.299 and the value settles at 0.46.
        m_20334_(v.f_82479_ * 0.35 + go.f_82479_ * speed * 0.65, y,
                v.f_82481_ * 0.35 + go.f_82481_ * speed * 0.65);
        face(go, 25.0F);
        // Don't take fall damage
        f_19789_ = 0.0F;
    }

    /**
     * Screams at a player who keeps staying airborne: freezes in place,
     * confuses and hurts them.
     */
    private void scream(ServerLevel level, Player p) {
        // A cooldown of 160 ticks against a 24-tick freeze, so screams are at least eight seconds
        // apart.
        screamCooldown = 160;
        screamTicks = 24;
        // Bumping the counter tells clients to play the scream effect.
        f_19804_.m_135381_(SCREAM, f_19804_.m_135370_(SCREAM) + 1);
        p.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 200, 1));
        p.m_6469_(m_269291_().m_269333_(this), 1.0F);

        level.m_5594_(null, m_20183_(), SoundEvents.f_11922_,
                SoundSource.HOSTILE, 5.0F, 0.45F);
        level.m_5594_(null, m_20183_(), SoundEvents.f_215769_,
                SoundSource.HOSTILE, 5.0F, 1.3F);
        // At the player.
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11850_,
                SoundSource.HOSTILE, 1.2F, 0.5F);

        Vec3 origin = m_20182_().m_82520_(0.0, 2.2, 0.0);
        ModNetwork.fx(level, new ModNetwork.Fx(12,
                m_20185_(), m_20186_(), m_20189_(), 10.0F, 5.0F, 0.0F, 0.0F, 20, 0x2A0A30));
        ModNetwork.shake(level, origin, 48.0, 1.6F, 16);
        level.m_8767_(ParticleTypes.f_235898_, origin.f_82479_, origin.f_82480_, origin.f_82481_,
                16, 0.4, 0.3, 0.4, 0.08);
    }

    /**
     * Teleports behind the player, trying closer spots when blocked and
     * falling back to the player's own position.
     */
    private boolean blinkBehind(ServerLevel level, Player p) {
        Vec3 back = p.m_20252_(1.0F).m_82542_(1.0, 0.0, 1.0);
        // When the player looks straight up or down, this falls back to +Z. The fallback is not
        // negated.
        back = back.m_82556_() < 0.0001 ? new Vec3(0.0, 0.0, 1.0)
                : back.m_82541_().m_82490_(-1.0);
        // Tries 2, 1.5 and 1 block behind the player, only where the moved bounding box is free.
        // At zero, it lands on the player's position with no check.
        for (double d : new double[]{2.0, 1.5, 1.0, 0.0}) {
            Vec3 at = p.m_20182_().m_82549_(back.m_82490_(d));
            if (d == 0.0 || level.m_45756_(this, m_20191_().m_82383_(at.m_82546_(m_20182_())))) {
                // The particles are placed before the teleport, so they mark the spot it left.
                level.m_8767_(ParticleTypes.f_123765_, m_20185_(), m_20186_() + 1.0,
                        m_20189_(), 30, 0.5, 0.8, 0.5, 0.05);
                this.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
                // A 360-degree step snaps it to face the player at once.
                face(p.m_20182_().m_82546_(at), 360.0F);
                level.m_5594_(null, p.m_20183_(), SoundEvents.f_11852_,
                        SoundSource.HOSTILE, 1.0F, 0.4F);
                return true;
            }
        }
        return false;
    }

    private void catchPlayer(ServerLevel level, Player p) {
        // Client-side scare effect
        if (p instanceof ServerPlayer sp)
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                    new ModNetwork.CrawlerScare());
        p.m_6469_(m_269291_().m_269333_(this), 4.0F);
        p.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 100, 0));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1));
        // Each watcher catches at most once, since it disappears right after.
        vanish(false);
    }

    private void startCharge(ServerLevel level, Player p) {
        f_19804_.m_135381_(CHARGING, true);
        Achievements.grant(p, "main/crawler_chase");
        level.m_5594_(null, m_20183_(), SoundEvents.f_215769_,
                SoundSource.HOSTILE, 6.0F, 0.55F);
        level.m_5594_(null, m_20183_(), SoundEvents.f_12363_,
                SoundSource.HOSTILE, 6.0F, 0.4F);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11880_,
                SoundSource.HOSTILE, 0.6F, 0.6F);
    }

    private void vanish(boolean spook) {
        if (m_9236_() instanceof ServerLevel l) {
            l.m_8767_(ParticleTypes.f_123755_, m_20185_(), m_20186_() + 1.0, m_20189_(),
                    30, 0.5, 0.9, 0.5, 0.02);
            l.m_8767_(ParticleTypes.f_123765_, m_20185_(), m_20186_() + 1.0, m_20189_(),
                    12, 0.4, 0.7, 0.4, 0.02);
            if (spook) l.m_5594_(null, m_20183_(), SoundEvents.f_11852_,
                    SoundSource.HOSTILE, 1.0F, 0.4F);
        }
        this.m_146870_();
    }

    /** Can't be hurt; any damage except falling out of the world makes it vanish. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (!m_9236_().f_46443_ && !source.m_276093_(DamageTypes.f_268724_)) {
            vanish(true);
        }
        // Always returns false, so it never takes damage.
        return false;
    }

    @Override public boolean m_6785_(double d) { return false; }
    @Override public boolean m_6094_() { return false; }
    @Nullable @Override protected SoundEvent m_7515_() { return null; }
    @Override public boolean m_142535_(float d, float m, DamageSource src) { return false; }

    /** One in this many checks (once a second) spawns a watcher. */
    private static final int SPAWN_ODDS = 655;
    private static final int SPAWN_ODDS_HUNTED = 546;
    /** One in this many checks plays a distant roar in the Void. */
    private static final int ROAR_ODDS = 300;

    /** Plays warden sounds to the player from the watcher's direction when it spawns. */
    private static void spawnScream(ServerLevel level, ServerPlayer player, VoidWatcherEntity watcher) {
        Vec3 dir = watcher.m_20182_().m_82546_(player.m_20182_()).m_82541_();
        // The sounds come from 14 blocks toward the watcher rather than from the watcher itself,
        // with one shared seed for all four.
        Vec3 at = player.m_20182_().m_82549_(dir.m_82490_(VANISH_DISTANCE));
        long seed = level.f_46441_.m_188505_();
        for (Object[] s : new Object[][]{
                {SoundEvents.f_215750_, 3.0F, 0.55F},
                {SoundEvents.f_11851_, 3.0F, 0.45F},
                {SoundEvents.f_11922_, 2.5F, 0.3F},
                {SoundEvents.f_215769_, 3.0F, 0.4F},
        }) {
            player.f_8906_.m_9829_(new ClientboundSoundPacket(
                    BuiltInRegistries.f_256894_.m_263177_((SoundEvent) s[0]),
                    SoundSource.HOSTILE, at.f_82479_, at.f_82480_ + 1.0, at.f_82481_,
                    (Float) s[1], (Float) s[2], seed));
        }
        ModNetwork.shake(level, player.m_20182_(), 1.5, 1.4F, 30);
    }

    @SubscribeEvent
    public static void onWatcherPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer p)) return;
        // Runs once per 20 player ticks, for survival and adventure players only.
        if (p.m_7500_() || p.m_5833_() || p.f_19797_ % 20 != 0) return;
        boolean hunted = p.getPersistentData().m_128471_(HUNTED);
        boolean inVoid = VoidTravel.inVoid(p.m_9236_());
        // The Overworld only counts for hunted players.
        if (!inVoid && (!hunted || p.m_9236_().m_46472_() != Level.f_46428_)) return;
        ServerLevel level = p.m_284548_();

        // Distant roar while in the Void.
        if (inVoid && level.f_46441_.m_188503_(ROAR_ODDS) == 0) {
            double a = level.f_46441_.m_188500_() * Math.PI * 2;
            double x = p.m_20185_() + Math.cos(a) * 60.0;
            double z = p.m_20189_() + Math.sin(a) * 60.0;
            SoundEvent s = level.f_46441_.m_188499_()
                    ? SoundEvents.f_12363_ : SoundEvents.f_215769_;
            p.f_8906_.m_9829_(new ClientboundSoundPacket(
                    BuiltInRegistries.f_256894_.m_263177_(s),
                    SoundSource.AMBIENT,
                    x, p.m_20186_(), z, 5.0F, 0.35F + level.f_46441_.m_188501_() * 0.2F,
                    level.f_46441_.m_188505_()));
        }
        // One roll per second: about 11 minutes on average, or about 9 minutes when hunted.
        if (level.f_46441_.m_188503_(p.getPersistentData().m_128471_(HUNTED)
                ? SPAWN_ODDS_HUNTED : SPAWN_ODDS) != 0) return;
        if (safe(p)) return;
        // The box extends 128 blocks on each side, so there is at most one watcher near a player.
        if (!level.m_45976_(VoidWatcherEntity.class,
                p.m_20191_().m_82400_(128.0)).isEmpty()) return;

        for (int tries = 0; tries < 12; tries++) {
            double a = level.f_46441_.m_188500_() * Math.PI * 2;
            // A ring from 28 to 46 blocks, which is outside VANISH_DISTANCE and inside the
            // 64-block victim search.
            double d = 28.0 + level.f_46441_.m_188500_() * 18.0;
            int x = (int) Math.floor(p.m_20185_() + Math.cos(a) * d);
            int z = (int) Math.floor(p.m_20189_() + Math.sin(a) * d);
            if (!level.m_46749_(new BlockPos(x, (int) p.m_20186_(), z))) continue;
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            // Rejects columns with no blocks above the minimum height, and ground more than 24
            // blocks above or below the player.
            if (y <= level.m_141937_() + 1 || Math.abs(y - p.m_20186_()) > 24.0) continue;
            VoidWatcherEntity w = ModVoidMobs.WATCHER.get().m_20615_(level);
            if (w == null) break;
            w.m_7678_(x + 0.5, y, z + 0.5, 0.0F, 0.0F);
            if (!level.m_45786_(w)) continue;
            // The victim is set before the watcher is added, so its first AI tick will not switch
            // to a nearer player.
            w.victim = p.m_20148_();
            level.m_7967_(w);
            spawnScream(level, p, w);
            break;
        }
    }

}
