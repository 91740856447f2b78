/*
 * Runs a stationary boss on the server. Each server step it zeroes its motion, expels players
 * hovering over water near it, keeps tentacle arms spawned around it, and turns toward the nearest
 * player within 48 blocks. With a target it either advances the current attack or, after a
 * cooldown, picks the next one. Attacks form a state machine: begin() publishes the attack id and
 * start tick and clears per-attack state, a tick method per attack runs on paced action ticks, and
 * finish() returns to NONE with a cooldown. The hurt override refuses close melee on the body
 * unless it is routed through hurtFromTentacle, and stops health at the phase-2 threshold to
 * trigger the rise. Clients read the synced attack, start tick, aim and expel target to animate.
 */
package com.ralsania.kraken;

import com.ralsania.boss.BossFx;
import com.ralsania.entity.mob.MimicEntity;
import com.ralsania.item.LimitBreakerItem;
import com.ralsania.network.ModNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** The Kraken: a stationary sea-monster boss fought through its tentacle arms. Five
 *  attacks (slam, sweep, throw, ink, grab), plus a rise that opens phase 2 and a
 *  phase-2 whirl. */
public class KrakenEntity extends Monster {
    /**
     * Attack ids held in the synced ATTACK value; NONE means idle between attacks. The server
     * step's switch has no WHIRL case, so WHIRL reaches tickWhirl through its default branch.
     */
    public static final int NONE = 0, SLAM = 1, SWEEP = 2, THROW = 3, INK = 4, GRAB = 5, WHIRL = 6, RISE = 7;

    /**
     * Synced so clients can animate: ATTACK is the running attack id, ATTACK_START the entity tick
     * count at which begin() started it.
     */
    private static final EntityDataAccessor<Integer> ATTACK = SynchedEntityData.m_135353_(KrakenEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> ATTACK_START = SynchedEntityData.m_135353_(KrakenEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Only the horizontal coordinates of the aim are synced; aimPoint() rebuilds the height as
     * body height plus 3.
     */
    private static final EntityDataAccessor<Float> AIM_X = SynchedEntityData.m_135353_(KrakenEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> AIM_Z = SynchedEntityData.m_135353_(KrakenEntity.class, EntityDataSerializers.f_135029_);
    /**
     * True in phase 2: damage rises by a quarter, cooldowns and arm lifetimes shrink, WHIRL
     * becomes possible and the bar title changes.
     */
    private static final EntityDataAccessor<Boolean> ENRAGED = SynchedEntityData.m_135353_(KrakenEntity.class, EntityDataSerializers.f_135035_);

    /** Warning marks in teal; MARK_BEAM is the same colour at a smaller scale for the
     *  lines drawn above them. INK_MARK is the purple mark of the ink lane. */
    public static final DustParticleOptions MARK = new DustParticleOptions(new Vector3f(0.16F, 0.85F, 0.78F), 1.6F);
    private static final DustParticleOptions MARK_BEAM = new DustParticleOptions(new Vector3f(0.16F, 0.85F, 0.78F), 0.6F);
    private static final DustParticleOptions INK_MARK = new DustParticleOptions(new Vector3f(0.25F, 0.12F, 0.45F), 1.6F);
    /** Health values, and the cap on the damage of a single hit. */
    public static final float MAX_HP = 2500;
    /**
     * The hurt method clamps a crossing hit so health lands exactly here, and out-of-combat
     * healing past it ends phase 2.
     */
    public static final float PHASE2_HP = 1000;
    public static final float MAX_HIT = 35;

    /**
     * Titled with the number 1 in phase 1 and 2 in phase 2, unless a custom name replaces it;
     * progress is refreshed each server step as health over max health.
     */
    private final ServerBossEvent bar = new ServerBossEvent(Component.m_237110_("bossbar.ralsania.kraken", 1),
            BossEvent.BossBarColor.BLUE, BossEvent.BossBarOverlay.NOTCHED_10);

    /**
     * attackTicks counts action ticks of the running attack; cooldown counts idle steps until the
     * next pick; lonely counts consecutive steps without a target; lastAttack keeps the picker
     * from repeating an attack back to back. The initial 60 is overwritten when the opening RISE
     * calls finish().
     */
    private int attackTicks, cooldown = 60, lonely, lastAttack;
    /**
     * Server copy of the aim, with full height; setAim writes it together with the synced x and z.
     */
    private Vec3 aim = Vec3.f_82478_;
    /**
     * Target points of the current boulder throw, filled on its first action tick; begin() clears
     * it.
     */
    private final List<Vec3> spots = new ArrayList<>();
    /**
     * Ids of entities already hit by the current attack, so overlapping hit checks land once per
     * entity; begin() clears it.
     */
    private final Set<Integer> struck = new HashSet<>();
    /**
     * Player held by the grab: keepOut skips this player, enterPhase2 drops them, and the server
     * step pins them between action ticks.
     */
    @Nullable
    private ServerPlayer grabbed;
    /**
     * Set at spawn and saved under Altar; arms may not rise within 6 blocks of it horizontally,
     * and death plays a level event at it.
     */
    @Nullable
    private BlockPos altar;

    public KrakenEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        m_20242_(true);
        m_21530_();
        f_21364_ = 500;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, MAX_HP).m_22268_(Attributes.f_22281_, 16)
                .m_22268_(Attributes.f_22284_, 10)
                .m_22268_(Attributes.f_22278_, 1).m_22268_(Attributes.f_22277_, 48).m_22268_(Attributes.f_22279_, 0);
    }

    /**
     * Gives each synced value its starting value. ATTACK starts as RISE, so every new instance,
     * including one loaded from disk, opens in the rise. The rise refuses damage without the
     * f_268738_ tag and stops arm spawning until it finishes.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(ATTACK, RISE);
        f_19804_.m_135372_(ATTACK_START, 0);
        f_19804_.m_135372_(AIM_X, 0f);
        f_19804_.m_135372_(AIM_Z, 0f);
        f_19804_.m_135372_(ENRAGED, false);
        // EXPEL is declared further down; -1 means nobody is being expelled.
        f_19804_.m_135372_(EXPEL, -1);
    }

    public int attack() {
        return f_19804_.m_135370_(ATTACK);
    }

    /** Client-side animation clock: restarts at the local tick count whenever the synced
     *  start tick changes. */
    private int clientAnimStart = Integer.MIN_VALUE, clientAnimSeen = Integer.MIN_VALUE;

    /**
     * On the server this is the synced start tick itself. On the client, the first time a new
     * start value is seen, the local tick count is recorded and returned from then on, so
     * animations restart on the client's own clock.
     */
    private int animStart() {
        int server = f_19804_.m_135370_(ATTACK_START);
        if (!m_9236_().f_46443_) {
            return server;
        }
        if (server != clientAnimSeen) {
            clientAnimSeen = server;
            clientAnimStart = f_19797_;
        }
        return clientAnimStart;
    }
    /** Attacks run at this fraction of game speed: the server's action ticks and the
     *  client's animation clock both advance by it each game tick. */
    public static final float ATTACK_PACE = 0.75f;
    /**
     * Fractional action-tick budget of the current attack, grown by ATTACK_PACE each server step
     * and reset by begin().
     */
    private float attackProgress;

    /** Animation clock for the tentacles, in action ticks since the current attack
     *  started. The start tick rides a synced data value. */
    public float attackTime(float partial) {
        // Example: 40 game ticks after the local start, with partial 0, gives 30 action ticks,
        // matching the server's three action ticks per four steps.
        return (f_19797_ - animStart() + partial) * ATTACK_PACE;
    }

    public Vec3 aimPoint() {
        return new Vec3(f_19804_.m_135370_(AIM_X), m_20186_() + 3, f_19804_.m_135370_(AIM_Z));
    }

    /** Entity id of the player currently being expelled, or -1; synced to the client. */
    public int expelTarget() {
        return f_19804_.m_135370_(EXPEL);
    }

    public boolean enraged() {
        return f_19804_.m_135370_(ENRAGED);
    }

    public void setAltar(BlockPos pos) {
        altar = pos.m_7949_();
    }

    /**
     * Ignores every movement request; with velocity also zeroed each server step, the body stays
     * where it was placed.
     */
    @Override
    public void m_6478_(MoverType type, Vec3 movement) {
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    protected void m_7324_(Entity entity) {
    }

    @Override
    public boolean m_6063_() {
        return false;
    }

    @Override
    public boolean m_6040_() {
        return true;
    }

    @Override
    public boolean m_142535_(float distance, float mult, DamageSource source) {
        return false;
    }

    @Override
    public boolean m_6785_(double distance) {
        return false;
    }

    /**
     * The player handed to this hook is passed to the boss bar; the matching hook below passes
     * them to it again on the way out.
     */
    @Override
    public void m_6457_(ServerPlayer player) {
        super.m_6457_(player);
        bar.m_6543_(player);
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        bar.m_6539_(player);
    }

    // Melee hits on the body are refused with a warning unless they come through a
    // tentacle; ranged, magic and similar damage reaches the body directly.
    private boolean armHit;
    /**
     * Steps left before the head warning may show again; set to 40 when shown and counted down in
     * the server step.
     */
    private int headWarn;

    /**
     * armWant is how many non-leaving arms tickArms keeps standing, re-rolled whenever an arm
     * lands; armTimer counts steps to the next spawn attempt.
     */
    private int armWant = 2, armTimer = 20;

    /**
     * Order matters. Damage tagged f_268738_ goes straight to the base method, skipping the rise
     * refusal, the melee check, the cap and the phase-2 cut. Everything else is refused during
     * RISE or when tagged f_268581_, and then refused if it is body melee not routed through a
     * tentacle.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (source.m_269533_(DamageTypeTags.f_268738_)) {
            return super.m_6469_(source, amount);
        }
        if (attack() == RISE || source.m_269533_(DamageTypeTags.f_268581_)) {
            return false;
        }
        if (!armHit && isMelee(source)) {
            // The message and sound play at most once per 40 steps, only on the server and only
            // for player attackers; the hit is refused either way.
            if (source.m_7639_() instanceof Player p && headWarn <= 0 && !m_9236_().f_46443_) {
                headWarn = 40;
                p.m_5661_(Component.m_237115_("message.ralsania.kraken_head")
                        .m_130940_(ChatFormatting.DARK_AQUA), true);
                m_5496_(SoundEvents.f_12346_, 1.5f, 0.5f);
            }
            return false;
        }
        amount = LimitBreakerItem.cap(source, amount, MAX_HIT);
        // A hit never carries past the phase-2 threshold: it is cut so health stops at
        // exactly 1000.
        boolean phase2 = false;
        // Example: health 1020 and a hit of 35 after capping gives 1020 − 35 = 985 ≤ 1000, so
        // amount becomes 20 and health stops at 1000. Once enraged, hits pass in full.
        if (!enraged() && m_21223_() - amount <= PHASE2_HP) {
            amount = Math.max(0, m_21223_() - PHASE2_HP);
            phase2 = true;
        }
        boolean hit = super.m_6469_(source, amount);
        // Health is clamped again after the base method, and the phase change runs only on the
        // server and only while m_6084_ still holds.
        if (phase2 && !m_9236_().f_46443_ && m_6084_()) {
            m_21153_(Math.min(m_21223_(), PHASE2_HP));
            enterPhase2((ServerLevel) m_9236_());
        }
        return hit;
    }

    /** A direct hit by a living attacker whose eyes are within 8 blocks of the body;
     *  projectiles, explosions, magic, lightning and falls never count. */
    private boolean isMelee(DamageSource source) {
        // These damage tags and types never count as melee, whatever the distance.
        if (source.m_269533_(DamageTypeTags.f_268524_) || source.m_269533_(DamageTypeTags.f_268415_)
                || source.m_276093_(DamageTypes.f_268515_) || source.m_276093_(DamageTypes.f_268530_)
                || source.m_269533_(DamageTypeTags.f_268745_) || source.m_269533_(DamageTypeTags.f_268725_)) {
            return false;
        }
        Entity direct = source.m_7640_();
        // The direct entity must be the causing one, so anything thrown or fired by a living
        // attacker is excluded.
        if (!(direct instanceof LivingEntity attacker) || direct != source.m_7639_()) {
            return false;
        }
        AABB box = m_20191_();
        Vec3 eye = attacker.m_146892_();
        // dx, dy and dz are the gaps from the eye to the body's box on each axis, zero inside that
        // axis's span, so the sum is the squared distance to the nearest point of the box.
        // Example: an eye 3 blocks past the box in x and 4 above its top gives 9 + 16 = 25 < 64,
        // which counts as melee.
        double dx = Math.max(0, Math.max(box.f_82288_ - eye.f_82479_, eye.f_82479_ - box.f_82291_));
        double dy = Math.max(0, Math.max(box.f_82289_ - eye.f_82480_, eye.f_82480_ - box.f_82292_));
        double dz = Math.max(0, Math.max(box.f_82290_ - eye.f_82481_, eye.f_82481_ - box.f_82293_));
        return dx * dx + dy * dy + dz * dz < 8 * 8;
    }

    /** A tentacle passing a hit on to the body: real damage to us, with the melee
     *  refusal suppressed for that one pass through the hurt method. */
    public boolean hurtFromTentacle(DamageSource source, float amount) {
        // The flag is set only for the nested call and cleared in finally, so an exception from
        // the hurt method cannot leave later body hits bypassing the melee refusal.
        armHit = true;
        try {
            return m_6469_(source, amount);
        } finally {
            armHit = false;
        }
    }

    /**
     * Flips the synced phase flag, retitles the bar, releases any grab and restarts the rise,
     * which discards a running attack's state and blocks damage and arm spawning until it ends.
     * Players within 48 blocks of the box get the phase message.
     */
    private void enterPhase2(ServerLevel level) {
        f_19804_.m_135381_(ENRAGED, true);
        bar.m_6456_(m_8077_() ? m_5446_() : Component.m_237110_("bossbar.ralsania.kraken", 2));
        grabbed = null;
        begin(RISE);
        m_5496_(SoundEvents.f_11880_, 3, 0.5f);
        m_5496_(SoundEvents.f_12363_, 3, 0.4f);
        ModNetwork.shake(level, m_20182_(), 40, 1.2f, 30);
        for (Player p : level.m_45976_(Player.class, m_20191_().m_82400_(48))) {
            p.m_5661_(Component.m_237115_("message.ralsania.kraken_phase2")
                    .m_130940_(ChatFormatting.RED), true);
        }
    }

    /**
     * Publishes the id and start tick, resets the action-tick counter and paced progress, records
     * lastAttack for the picker and clears the per-attack lists. The first action tick an attack
     * sees is 1, because the counter is incremented before dispatch.
     */
    private void begin(int attack) {
        f_19804_.m_135381_(ATTACK, attack);
        f_19804_.m_135381_(ATTACK_START, f_19797_);
        attackTicks = 0;
        attackProgress = 0;
        lastAttack = attack;
        struck.clear();
        spots.clear();
    }

    /**
     * Example: cd 40 gives round(40 / 0.75) = 53 steps; in phase 2, max(10, 26) = 26 gives
     * round(34.67) = 35. The floor of 10 applies before the stretch.
     */
    private void finish(int cd) {
        f_19804_.m_135381_(ATTACK, NONE);
        int base = enraged() ? Math.max(10, cd * 2 / 3) : cd;
        // The cooldown counts game ticks, so it is stretched by the attack pace.
        cooldown = Math.round(base / ATTACK_PACE);
    }

    /**
     * The server keeps the full point in aim while clients get only x and z.
     */
    private void setAim(Vec3 p) {
        aim = p;
        f_19804_.m_135381_(AIM_X, (float) p.f_82479_);
        f_19804_.m_135381_(AIM_Z, (float) p.f_82481_);
    }

    /**
     * Keeps x and z and takes y from the heightmap column there, plus 0.05; the height given to
     * the BlockPos does not affect the result.
     */
    private Vec3 ground(Vec3 p) {
        BlockPos b = BlockPos.m_274561_(p.f_82479_, m_20186_() + 8, p.f_82481_);
        int y = m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, b.m_123341_(), b.m_123343_());
        return new Vec3(p.f_82479_, y + 0.05, p.f_82481_);
    }

    /** A marked lane between two ground points, with a thinner line floating above it. */
    private void warnLane(ServerLevel level, DustParticleOptions mark, Vec3 from, Vec3 to, double width) {
        // Both ends are lifted to the higher ground height plus 0.1, so the lane is flat and not
        // buried on a slope. The beam sits 0.4 above it, using MARK_BEAM for teal marks and
        // otherwise a thin mark of the same colour.
        Vec3 a = ground(from);
        Vec3 b = ground(to);
        double y = Math.max(a.f_82480_, b.f_82480_) + 0.1;
        Vec3 fa = new Vec3(a.f_82479_, y, a.f_82481_);
        Vec3 fb = new Vec3(b.f_82479_, y, b.f_82481_);
        BossFx.lane(level, mark, fa, fb, width);
        BossFx.line(level, mark == MARK ? MARK_BEAM : new DustParticleOptions(mark.m_252837_(), 0.6f),
                fa.m_82520_(0, 0.4, 0), fb.m_82520_(0, 0.4, 0), 1, 0);
    }

    private void warnDisk(ServerLevel level, Vec3 c, double r) {
        Vec3 g = ground(c);
        BossFx.disk(level, MARK, g, r);
        BossFx.ring(level, MARK, g, r, 0.5);
        // A slim column over each marked spot.
        BossFx.line(level, MARK_BEAM, g, g.m_82520_(0, 4, 0), 1, 0);
    }

    /**
     * Scales the f_22281_ attribute, 16 from createAttributes, by mult and by 1.25 in phase 2.
     * Example: the slam's 1.2 gives 19.2, or 24 when enraged.
     */
    private float dmg(float mult) {
        return (float) m_21133_(Attributes.f_22281_) * mult * (enraged() ? 1.25f : 1f);
    }

    /**
     * A box query first, then a horizontal circle test against c at each entity's own height;
     * struck.add fails for an entity already hit this attack, so it is skipped. Knockback points
     * away from the body's position, not from c. It is push times that unit vector plus 0.55
     * upward, and is skipped when push is 0 or the entity stands at the body's x and z.
     */
    private void hurtArea(ServerLevel level, Vec3 c, double r, float mult, double push) {
        for (LivingEntity e : level.m_6443_(LivingEntity.class, new AABB(c, c).m_82377_(r, 3, r),
                e -> e != this && e.m_6084_())) {
            if (e.m_20182_().m_82554_(new Vec3(c.f_82479_, e.m_20186_(), c.f_82481_)) > r || !struck.add(e.m_19879_())) {
                continue;
            }
            e.m_6469_(m_269291_().m_269333_(this), dmg(mult));
            Vec3 d = e.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
            if (d.m_82556_() > 1.0E-4 && push > 0) {
                d = d.m_82541_();
                e.m_20256_(e.m_20184_().m_82520_(d.f_82479_ * push, 0.55, d.f_82481_ * push));
                e.f_19864_ = true;
            }
        }
    }

    /**
     * Horizontal distance from p to the segment. k is the projection of p onto the segment,
     * clamped to [0,1], and a zero-length segment uses from. Example: from (0,0,0) to (10,0,0)
     * with p at (12,0,1) gives k = 120/100, clamped to 1, an offset of (2,0,1) and a length of
     * about 2.24, outside a half-width of 1.9.
     */
    private boolean inLane(Vec3 p, Vec3 from, Vec3 to, double half) {
        Vec3 d = to.m_82546_(from).m_82542_(1, 0, 1);
        double len2 = d.m_82556_();
        Vec3 q = p.m_82546_(from).m_82542_(1, 0, 1);
        double k = len2 < 1.0E-6 ? 0 : Mth.m_14008_(q.m_82526_(d) / len2, 0, 1);
        return q.m_82546_(d.m_82490_(k)).m_82553_() <= half;
    }

    /**
     * keepOut and tickArms run every step, before the early return taken when there is no target.
     */
    @Override
    protected void m_8024_() {
        super.m_8024_();
        ServerLevel level = (ServerLevel) m_9236_();
        bar.m_142711_(m_21223_() / m_21233_());
        // Motion is cleared each step so knockback or pushes never move the body.
        m_20256_(Vec3.f_82478_);
        if (headWarn > 0) {
            headWarn--;
        }
        keepOut(level);
        tickArms(level);

        Player target = MimicEntity.nearestPlayer(this, 48);
        if (target == null) {
            // No target: heal 10 per second, and leave phase 2 once back above its threshold.
            if (f_19797_ % 20 == 0 && m_21223_() < m_21233_()) {
                m_5634_(10);
                // Phase 2 ends only when healing lifts health above the threshold; a later hit
                // crossing it again replays the rise.
                if (enraged() && m_21223_() > PHASE2_HP) {
                    f_19804_.m_135381_(ENRAGED, false);
                    bar.m_6456_(m_8077_() ? m_5446_()
                            : Component.m_237110_("bossbar.ralsania.kraken", 1));
                }
            }
            // After 1200 consecutive steps without a target, one minute at 20 steps per second,
            // the boss removes itself with a particle burst; lonely resets whenever a target
            // exists.
            if (++lonely > 1200) {
                level.m_8767_(ParticleTypes.f_123774_, m_20185_(), m_20186_() + 2, m_20189_(), 80, 3, 1, 3, 0.2);
                m_146870_();
            }
            return;
        }
        lonely = 0;
        // Turn slowly toward the target.
        m_21563_().m_24960_(target, 10f, 10f);
        // 57.2957… converts radians to degrees. The yaw moves at most 3 degrees per step toward
        // the target, and the body yaw copies it.
        m_146922_(Mth.m_14148_(m_146908_(),
                (float) (Mth.m_14136_(target.m_20189_() - m_20189_(), target.m_20185_() - m_20185_()) * 57.2957763671875)
                        - 90f, 3f));
        f_20883_ = m_146908_();

        if (attack() != NONE) {
            // An action tick runs only once the paced progress has caught up with it.
            attackProgress += ATTACK_PACE;
            // Example: progress goes 0.75, 1.5, 2.25, 3.0, 3.75, so action ticks fire on steps 2,
            // 3 and 4 of every four. The 1.0E-4 margin lets 3.0 count despite float drift.
            if (attackTicks + 1 <= attackProgress + 1.0E-4f) {
                attackTicks++;
                switch (attack()) {
                    case SLAM -> tickSlam(level, target);
                    case SWEEP -> tickSweep(level, target);
                    case THROW -> tickThrow(level, target);
                    case INK -> tickInk(level, target);
                    case GRAB -> tickGrab(level, target);
                    case RISE -> tickRise(level);
                    default -> tickWhirl(level);
                }
            } else if (attack() == GRAB && grabbed != null && grabbed.m_6084_()
                    && attackTicks >= 22 && attackTicks < 60) {
                // Between action ticks, keep a grabbed player pinned at the hold point.
                Vec3 h = aim;
                // Runs on steps without an action tick inside the 22–59 hold window, so a held
                // player is never left free for one step in four.
                grabbed.m_6021_(h.f_82479_, h.f_82480_, h.f_82481_);
                grabbed.m_20256_(Vec3.f_82478_);
                grabbed.f_19789_ = 0;
            }
            return;
        }

        // The cooldown counts down only while idle; a pick happens on the step it reaches 0.
        if (--cooldown > 0) {
            return;
        }
        double dist = m_20270_(target);
        float r = f_19796_.m_188501_();
        // One roll r in [0,1) walks fixed bands. A band is skipped if it repeats lastAttack, and
        // SWEEP also needs the target within 26; a failed band falls through to the next. Example:
        // r = 0.4, distance 30, last SLAM: the SLAM band misses, SWEEP fails on distance, so THROW
        // is chosen. If GRAB was last and nothing else matched, SLAM is forced.
        if (enraged() && lastAttack != WHIRL && r < 0.18f) {
            begin(WHIRL);
        } else if (r < 0.32f && lastAttack != SLAM) {
            begin(SLAM);
        } else if (r < 0.5f && dist < 26 && lastAttack != SWEEP) {
            begin(SWEEP);
        } else if (r < 0.68f && lastAttack != THROW) {
            begin(THROW);
        } else if (r < 0.84f && lastAttack != INK) {
            begin(INK);
        } else if (lastAttack != GRAB) {
            begin(GRAB);
        } else {
            begin(SLAM);
        }
    }

    /** Players being expelled from over the lagoon: tick counter and starting position. */
    private final Map<UUID, int[]> expelling = new HashMap<>();
    /**
     * Each int[] holds one counter bumped in place each step; both maps are keyed by player UUID
     * and cleared of an entry together.
     */
    private final Map<UUID, Vec3> expelFrom = new HashMap<>();
    // Entity id of the player currently being expelled, or -1.
    private static final EntityDataAccessor<Integer> EXPEL = SynchedEntityData.m_135353_(KrakenEntity.class, EntityDataSerializers.f_135028_);

    /**
     * First it starts expulsions for players within 11.5 blocks horizontally who are over water,
     * not already listed and not the grabbed player; the query box is 2 wider than that radius and
     * 30 up and down. Then it advances every listed entry by one step, dropping it when the player
     * is gone, fails m_6084_, or fails the same two checks as the filter.
     */
    private void keepOut(ServerLevel level) {
        double radius = 11.5;
        for (Player p : level.m_6443_(Player.class, m_20191_().m_82377_(radius + 2, 30, radius + 2),
                p -> p.m_6084_() && !p.m_7500_() && !p.m_5833_() && p != grabbed)) {
            if (!expelling.containsKey(p.m_20148_()) && p.m_20182_().m_82546_(m_20182_()).m_165924_() < radius
                    && overLagoon(p)) {
                expelling.put(p.m_20148_(), new int[]{0});
                expelFrom.put(p.m_20148_(), p.m_20182_());
                p.m_8127_();
                // Only the latest expulsion is published; the id is cleared when that player lands
                // or once no expulsions remain.
                f_19804_.m_135381_(EXPEL, p.m_19879_());
                m_5496_(SoundEvents.f_11883_, 3, 0.6f);
                level.m_8767_(ParticleTypes.f_123769_, p.m_20185_(), p.m_20186_() + 0.5, p.m_20189_(), 40, 0.8, 0.4, 0.8, 0.2);
            }
        }
        Iterator<Map.Entry<UUID, int[]>> it = expelling.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, int[]> en = it.next();
            Player p = level.m_46003_(en.getKey());
            int t = ++en.getValue()[0];
            Vec3 from = expelFrom.get(en.getKey());
            if (p == null || !p.m_6084_() || from == null || p.m_7500_() || p.m_5833_()) {
                it.remove();
                expelFrom.remove(en.getKey());
                continue;
            }
            Vec3 d = from.m_82546_(m_20182_()).m_82542_(1, 0, 1);
            // The bearing runs from the body to where the expulsion began; a start exactly over
            // the body falls back to +z.
            Vec3 out = d.m_82556_() < 1.0E-4 ? new Vec3(0, 0, 1) : d.m_82541_();
            // Example: at t = 7 ease gives 0.5, so the player hangs 2.5 blocks above the lift's
            // base, which is the higher of their start height and body height plus 4.
            if (t <= 14) {
                // First 14 ticks: an eased lift straight up, holding the player in place.
                Vec3 hold = new Vec3(from.f_82479_, Math.max(from.f_82480_, m_20186_() + 4) + 5 * ease(t / 14f), from.f_82481_);
                p.m_6021_(hold.f_82479_, hold.f_82480_, hold.f_82481_);
                p.m_20256_(Vec3.f_82478_);
                p.f_19789_ = 0;
                continue;
            }
            // Then set them down on the ground 15 blocks out along their own bearing,
            // hurt for half their max health.
            Vec3 shore = ground(m_20182_().m_82549_(out.m_82490_(15)));
            p.m_6021_(shore.f_82479_, shore.f_82480_ + 0.1, shore.f_82481_);
            p.m_20334_(out.f_82479_ * 0.5, 0.35, out.f_82481_ * 0.5);
            p.f_19864_ = true;
            p.f_19789_ = 0;
            p.f_19802_ = 0;
            p.m_6469_(m_269291_().m_269104_(this, this), p.m_21233_() * 0.5f);
            p.m_5661_(Component.m_237115_("message.ralsania.kraken_keep_out")
                    .m_130940_(ChatFormatting.DARK_AQUA), true);
            level.m_8767_(ParticleTypes.f_123769_, shore.f_82479_, shore.f_82480_ + 0.5, shore.f_82481_, 40, 0.8, 0.4, 0.8, 0.2);
            level.m_5594_(null, BlockPos.m_274446_(shore), SoundEvents.f_12314_, SoundSource.HOSTILE, 2, 0.5f);
            ModNetwork.shake(level, shore, 8, 0.6f, 8);
            it.remove();
            expelFrom.remove(en.getKey());
            if (expelTarget() == p.m_19879_()) {
                f_19804_.m_135381_(EXPEL, -1);
            }
        }
        // Clear the synced target once no one is being expelled.
        if (expelling.isEmpty() && expelTarget() != -1) {
            f_19804_.m_135381_(EXPEL, -1);
        }
    }

    /** Scans down from the player: true if water is found before any block with a
     *  collision shape. */
    private boolean overLagoon(Player p) {
        // The scan starts at the player's height, capped at body height plus 40, and stops after
        // 48 blocks or below body height minus 14. The first fluid met decides, and only water
        // counts; a collision block first, or running out of range, gives false.
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos(p.m_20185_(), Math.min(p.m_20186_(), m_20186_() + 40), p.m_20189_());
        for (int i = 0; i < 48 && m.m_123342_() > m_20186_() - 14; i++) {
            BlockState st = m_9236_().m_8055_(m);
            if (!st.m_60819_().m_76178_()) {
                return st.m_60819_().m_205070_(FluidTags.f_13131_);
            }
            if (!st.m_60812_(m_9236_(), m).m_83281_()) {
                return false;
            }
            m.m_122173_(Direction.DOWN);
        }
        return false;
    }

    /**
     * Smoothstep, 3x² − 2x³ on x clamped to [0,1]: 0.5 maps to 0.5 and 0.25 to 0.15625.
     */
    private static float ease(float x) {
        x = Mth.m_14036_(x, 0, 1);
        return x * x * (3 - 2 * x);
    }

    /** Marks where new arms rise and spawns more while fewer than wanted stand. */
    private void tickArms(ServerLevel level) {
        // Removed arms are pruned first so the count and the spacing checks in armSpot see only
        // live ones.
        arms.removeIf(a -> a.m_213877_());
        for (KrakenTentaclePart a : arms) {
            // A new arm shows a warning disk on every third step of its first 24.
            if (a.f_19797_ < 24 && a.f_19797_ % 3 == 0) {
                warnDisk(level, a.m_20182_(), 2.6);
            }
        }
        if (attack() == RISE) {
            return;
        }
        // Arms that are leaving don't count.
        long active = arms.stream().filter(a -> !a.leaving()).count();
        // At most one arm per attempt. The timer is re-rolled to 20–49 steps before the spot
        // search, so a failed search waits for the next timer.
        if (active < armWant && --armTimer <= 0) {
            armTimer = 20 + f_19796_.m_188503_(30);
            Vec3 spot = armSpot();
            if (spot == null) {
                return;
            }
            KrakenTentaclePart part = ModKraken.TENTACLE_PART.get().m_20615_(level);
            if (part == null) {
                return;
            }
            // Lifetime handed to the arm: 140–219 in phase 2, 200–319 otherwise. The arm is placed
            // 0.3 below the ground point.
            int life = enraged() ? 140 + f_19796_.m_188503_(80) : 200 + f_19796_.m_188503_(120);
            part.parent(this, life);
            part.m_7678_(spot.f_82479_, spot.f_82480_ - 0.3, spot.f_82481_, 0, 0);
            level.m_7967_(part);
            arms.add(part);
            m_5496_(SoundEvents.f_11883_, 2, 0.5f);
        }
    }

    /**
     * Landing hook for an arm: hits each living non-arm entity within 2.6 blocks horizontally of
     * it, after a box query, for 0.9 damage and pushes it away from the arm. A target at the arm's
     * exact x and z is pushed along +x.
     */
    public void armLanded(KrakenTentaclePart part) {
        ServerLevel level = (ServerLevel) m_9236_();
        Vec3 c = part.m_20182_();
        for (LivingEntity e : level.m_6443_(LivingEntity.class, part.m_20191_().m_82377_(1.6, 1, 1.6),
                e -> e != this && e.m_6084_() && !(e instanceof KrakenTentaclePart))) {
            if (e.m_20182_().m_82554_(new Vec3(c.f_82479_, e.m_20186_(), c.f_82481_)) <= 2.6) {
                e.m_6469_(m_269291_().m_269333_(this), dmg(0.9f));
                Vec3 d = e.m_20182_().m_82546_(c).m_82542_(1, 0, 1);
                d = d.m_82556_() < 1.0E-4 ? new Vec3(1, 0, 0) : d.m_82541_();
                e.m_20256_(e.m_20184_().m_82520_(d.f_82479_ * 0.9, 0.5, d.f_82481_ * 0.9));
                e.f_19864_ = true;
            }
        }
        level.m_8767_(ParticleTypes.f_123769_, c.f_82479_, c.f_82480_ + 0.3, c.f_82481_, 40, 1.4, 0.2, 1.4, 0.25);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_49992_.m_49966_()),
                c.f_82479_, c.f_82480_ + 0.2, c.f_82481_, 40, 1.4, 0.2, 1.4, 0.15);
        level.m_5594_(null, BlockPos.m_274446_(c), SoundEvents.f_11913_, SoundSource.HOSTILE, 1.4f, 0.7f);
        ModNetwork.shake(level, c, 14, 0.7f, 10);
        // Re-rolls the wanted arm count on each landing: 3–4 in phase 2, 2–4 otherwise.
        armWant = enraged() ? 3 + f_19796_.m_188503_(2) : 2 + f_19796_.m_188503_(3);
    }

    /** A dry, solid spot 13.5 to 20 blocks out and high enough, away from the altar and
     *  from arms already standing. */
    @Nullable
    private Vec3 armSpot() {
        // Up to 16 random tries at 13.5 plus up to 6.5 blocks out, returning null when all fail.
        // The block under the ground point must hold no fluid and not be air, and the point must
        // be at least 3.5 above the body. The distance limits are squared and horizontal: 36 is 6
        // blocks from the altar, 49 is 7 from any arm.
        for (int tries = 0; tries < 16; tries++) {
            double a = f_19796_.m_188500_() * Math.PI * 2;
            double r = 13.5 + f_19796_.m_188500_() * 6.5;
            Vec3 g = ground(m_20182_().m_82520_(Math.cos(a) * r, 0, Math.sin(a) * r));
            BlockPos below = BlockPos.m_274561_(g.f_82479_, g.f_82480_ - 0.5, g.f_82481_);
            if (!m_9236_().m_6425_(below).m_76178_() || m_9236_().m_8055_(below).m_60795_()) {
                continue;
            }
            if (g.f_82480_ < m_20186_() + 3.5) {
                continue; // too low
            }
            if (altar != null && altar.m_203198_(g.f_82479_, altar.m_123342_(), g.f_82481_) < 36) {
                continue;
            }
            boolean near = false;
            for (KrakenTentaclePart o : arms) {
                near |= o.m_20182_().m_82531_(g.f_82479_, o.m_20186_(), g.f_82481_) < 49;
            }
            if (!near) {
                return g;
            }
        }
        return null;
    }

    // --- The Rise: the spout that opens phase 2 ---

    private void tickRise(ServerLevel level) {
        // Sixty action ticks of spout particles on every fourth tick, a shake at 2 and a roar at
        // 40. finish(30) then gives 40 steps of cooldown, or 27 in phase 2.
        int t = attackTicks;
        if (t % 4 == 0) {
            level.m_8767_(ParticleTypes.f_123774_, m_20185_(), m_20186_() + 1, m_20189_(), 40, 4, 1, 4, 0.3);
            level.m_8767_(ParticleTypes.f_123769_, m_20185_(), m_20186_() + 4, m_20189_(), 60, 6, 0.5, 6, 0.3);
        }
        if (t == 2) {
            ModNetwork.shake(level, m_20182_(), 48, 1, 50);
        }
        if (t == 40) {
            m_5496_(SoundEvents.f_11878_, 4, 0.4f);
            m_5496_(SoundEvents.f_12363_, 3, 0.35f);
        }
        if (t >= 60) {
            finish(30);
        }
    }

    // --- 1. Tentacle Slam: a telegraphed strike down a line toward the player ---

    private void tickSlam(ServerLevel level, Player target) {
        int t = attackTicks;
        // The lane starts 4 blocks from the body toward the target and is recomputed each action
        // tick.
        Vec3 from = m_20182_().m_82549_(target.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1).m_82541_().m_82490_(4));
        // Track the player through the wind-up, then commit.
        if (t < 18) {
            Vec3 d = target.m_20182_().m_82546_(from).m_82542_(1, 0, 1);
            // Until action tick 18 the aim follows the player to 3 blocks past them, at most 24
            // from the lane start; it is then fixed, leaving 8 ticks to step out before the strike
            // at 26.
            setAim(from.m_82549_(d.m_82541_().m_82490_(Math.min(24, d.m_82553_() + 3))));
        }
        // Warnings appear on ticks 1, 4, …, 25.
        if (t < 26 && t % 3 == 1) {
            warnLane(level, MARK, from, aim, 3.2);
        }
        if (t == 4) {
            m_5496_(SoundEvents.f_11883_, 3, 0.4f);
        }
        if (t == 26) {
            Vec3 a = ground(from);
            Vec3 b = ground(aim);
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                    new AABB(a, b).m_82377_(2.5, 4, 2.5), e -> e != this && e.m_6084_())) {
                // Uses a horizontal half-width of 1.9 around the grounded segment; each entity is
                // hit once and launched 0.7 upward.
                if (inLane(e.m_20182_(), a, b, 1.9) && struck.add(e.m_19879_())) {
                    e.m_6469_(m_269291_().m_269333_(this), dmg(1.2f));
                    e.m_20256_(e.m_20184_().m_82520_(0, 0.7, 0));
                    e.f_19864_ = true;
                }
            }
            level.m_5594_(null, BlockPos.m_274446_(b), SoundEvents.f_11913_, SoundSource.HOSTILE, 2, 0.6f);
            level.m_5594_(null, BlockPos.m_274446_(b), SoundEvents.f_12278_, SoundSource.HOSTILE, 3, 0.6f);
            for (double s = 0; s <= 1; s += 0.08) {
                Vec3 m = a.m_82549_(b.m_82546_(a).m_82490_(s));
                level.m_8767_(ParticleTypes.f_123769_, m.f_82479_, m.f_82480_ + 0.5, m.f_82481_, 12, 0.8, 0.2, 0.8, 0.2);
            }
            ModNetwork.shake(level, b, 24, 1, 12);
        }
        if (t >= 42) {
            finish(40);
        }
    }

    // --- 2. Tide Sweep: a marked disk at the player's position is struck ---

    private void tickSweep(ServerLevel level, Player target) {
        int t = attackTicks;
        // Placed once, on the first action tick, where the player stood; it does not follow them.
        // The strike at 24 uses radius 6 and push 1.6.
        if (t == 1) {
            setAim(target.m_20182_());
        }
        if (t < 24 && t % 3 == 1) {
            warnDisk(level, aim, 6);
        }
        if (t == 24) {
            hurtArea(level, ground(aim), 6, 1, 1.6);
            level.m_5594_(null, BlockPos.m_274446_(aim), SoundEvents.f_12317_, SoundSource.HOSTILE, 3, 0.4f);
            level.m_5594_(null, BlockPos.m_274446_(aim), SoundEvents.f_11917_, SoundSource.HOSTILE, 3, 0.6f);
            ModNetwork.fx(level, new ModNetwork.Fx(12, aim.f_82479_, ground(aim).f_82480_, aim.f_82481_, 6, 2, 0, 0, 14, 0x2AD4C8));
        }
        if (t >= 38) {
            finish(36);
        }
    }

    // --- 3. Boulder Throw: rocks crash down on the player and around them ---

    private void tickThrow(ServerLevel level, Player target) {
        int t = attackTicks;
        // One rock targets the player's spot and the rest land 3–7 blocks around it: 3 spots in
        // all, 5 in phase 2. Rocks leave at tick 12 from 6 above the body toward the grounded
        // spots, and the warnings continue through tick 34.
        if (t == 1) {
            int n = enraged() ? 5 : 3;
            spots.add(target.m_20182_());
            for (int i = 1; i < n; i++) {
                double a = f_19796_.m_188500_() * Math.PI * 2;
                double r = 3 + f_19796_.m_188500_() * 4;
                spots.add(target.m_20182_().m_82520_(Math.cos(a) * r, 0, Math.sin(a) * r));
            }
            m_5496_(SoundEvents.f_11884_, 3, 0.5f);
        }
        if (t < 36 && t % 3 == 1) {
            for (Vec3 s : spots) {
                warnDisk(level, s, 2.6);
            }
        }
        if (t == 12) {
            Vec3 mouth = m_20182_().m_82520_(0, 6, 0);
            for (Vec3 s : spots) {
                KrakenRockEntity rock = new KrakenRockEntity(ModKraken.ROCK.get(), level);
                rock.setup(this, mouth, ground(s), 32, f_19796_.m_188503_(3), dmg(0.9f));
                level.m_7967_(rock);
            }
            m_5496_(SoundEvents.f_11883_, 3, 0.6f);
        }
        if (t >= 44) {
            finish(40);
        }
    }

    // --- 4. Ink Veil: a lane of ink that blinds, darkens and slows ---

    private void tickInk(ServerLevel level, Player target) {
        int t = attackTicks;
        Vec3 from = m_20182_();
        // The lane runs from the body's center and tracks until tick 12, reaching 4 past the
        // player and capped at 26. It fires only at tick 20, on everything within a horizontal
        // half-width of 3.
        if (t < 12) {
            Vec3 d = target.m_20182_().m_82546_(from).m_82542_(1, 0, 1);
            setAim(from.m_82549_(d.m_82541_().m_82490_(Math.min(26, d.m_82553_() + 4))));
        }
        if (t < 20 && t % 3 == 1) {
            warnLane(level, INK_MARK, from, aim, 6);
        }
        if (t == 20) {
            Vec3 a = ground(from);
            Vec3 b = ground(aim);
            for (LivingEntity e : level.m_6443_(LivingEntity.class, new AABB(a, b).m_82377_(4, 5, 4),
                    e -> e != this && e.m_6084_())) {
                if (inLane(e.m_20182_(), a, b, 3)) {
                    e.m_6469_(m_269291_().m_269333_(this), dmg(0.5f));
                    // Durations are 100, 140 and 80 game ticks; only the third has amplifier 1.
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 100, 0));
                    e.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 140, 0));
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 1));
                }
            }
            for (double s = 0; s <= 1; s += 0.05) {
                Vec3 m = a.m_82549_(b.m_82546_(a).m_82490_(s));
                level.m_8767_(ParticleTypes.f_123765_, m.f_82479_, m.f_82480_ + 1.2, m.f_82481_, 10, 1.2, 0.6, 1.2, 0.05);
            }
            m_5496_(SoundEvents.f_12441_, 3, 0.4f);
        }
        if (t >= 30) {
            finish(34);
        }
    }

    // --- 5. Tentacle Grab: lift the player and hold them, then fling them away ---

    private void tickGrab(ServerLevel level, Player target) {
        int t = attackTicks;
        // The aim is fixed on tick 1, with a 2.2 disk warning through tick 21. At 22 the target
        // must be a server player within 2.4 blocks horizontally of the aim, or the grab misses.
        if (t == 1) {
            setAim(target.m_20182_());
            m_5496_(SoundEvents.f_11883_, 2, 0.8f);
        }
        if (t < 22) {
            if (t % 3 == 1) {
                warnDisk(level, aim, 2.2);
            }
            return;
        }
        if (t == 22) {
            grabbed = null;
            if (!(target instanceof ServerPlayer sp) || sp.m_20182_().m_82554_(new Vec3(aim.f_82479_, sp.m_20186_(), aim.f_82481_)) >= 2.4) {
                // Missed: a splash, and the attack ends.
                level.m_8767_(ParticleTypes.f_123769_, aim.f_82479_, ground(aim).f_82480_ + 0.5, aim.f_82481_, 30, 1, 0.3, 1, 0.2);
                finish(26);
                return;
            }
            grabbed = sp;
            m_5496_(SoundEvents.f_12384_, 3, 0.4f);
        }
        // From tick 22 on the grabbed player is used, not the current target; if they fail m_6084_
        // or were released by phase 2, the attack ends.
        ServerPlayer g = grabbed;
        if (g == null || !g.m_6084_()) {
            finish(26);
            return;
        }
        Vec3 dir = g.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
        dir = dir.m_82556_() < 1.0E-4 ? new Vec3(1, 0, 0) : dir.m_82541_();
        // Hold point 7 out along the bearing to the player and 7 up, re-published as the aim so
        // the pin between action ticks and the client follow it.
        Vec3 hold = m_20182_().m_82549_(dir.m_82490_(7)).m_82520_(0, 7, 0);
        setAim(hold);
        if (t < 60) {
            // Hold the player in place, hurting them every 10 action ticks.
            g.m_6021_(hold.f_82479_, hold.f_82480_, hold.f_82481_);
            g.m_20256_(Vec3.f_82478_);
            g.f_19789_ = 0;
            // Hurts on action ticks 30, 40 and 50, three times at a quarter of base damage.
            if (t % 10 == 0) {
                g.m_6469_(m_269291_().m_269333_(this), dmg(0.25f));
            }
        } else {
            // At tick 60 the player is thrown outward at 2.2 horizontally and 0.9 up, and the
            // cooldown is 36.
            g.m_20334_(dir.f_82479_ * 2.2, 0.9, dir.f_82481_ * 2.2);
            g.f_19864_ = true;
            grabbed = null;
            m_5496_(SoundEvents.f_12314_, 3, 0.5f);
            finish(36);
        }
    }

    // --- 6. Whirl (phase 2): a vortex pulling everyone in the outer ring inward and around ---

    private void tickWhirl(ServerLevel level) {
        int t = attackTicks;
        // Two warning rings, at 26 and 13, through tick 23. From tick 24 to 144, each entity 12.5
        // to 26 blocks away horizontally is pulled 0.09 toward the body and 0.07 sideways per
        // action tick; the inner 12.5 blocks and the arms are unaffected.
        double r = 26;
        if (t < 24) {
            if (t % 3 == 1) {
                BossFx.ring(level, MARK, ground(m_20182_()), r, 0.6);
                BossFx.ring(level, MARK, ground(m_20182_()), r * 0.5, 0.6);
            }
            if (t == 2) {
                m_5496_(SoundEvents.f_11776_, 4, 0.5f);
            }
            return;
        }
        if (t % 2 == 0) {
            double a = t * 0.35;
            for (int i = 0; i < 6; i++) {
                double b = a + i * Math.PI / 3;
                // The modulo wraps the spiral radius between 4 and 26. Example: t = 30, i = 0
                // gives 4 + 39 % 22 = 21.
                double rr = 4 + (t * 1.3 + i * 4) % (r - 4);
                level.m_8767_(ParticleTypes.f_123769_, m_20185_() + Math.cos(b) * rr, ground(m_20182_()).f_82480_ + 0.3,
                        m_20189_() + Math.sin(b) * rr, 4, 0.3, 0.1, 0.3, 0.05);
            }
        }
        for (LivingEntity e : level.m_6443_(LivingEntity.class, m_20191_().m_82377_(r, 6, r),
                e -> e != this && e.m_6084_() && !(e instanceof KrakenTentaclePart))) {
            Vec3 to = m_20182_().m_82546_(e.m_20182_()).m_82542_(1, 0, 1);
            double d = to.m_82553_();
            if (d > r || d < 12.5) {
                continue;
            }
            // The tangent is the inward direction turned a quarter turn in the horizontal plane,
            // which gives the swirl.
            Vec3 tang = new Vec3(-to.f_82481_, 0, to.f_82479_).m_82541_();
            e.m_20256_(e.m_20184_().m_82549_(to.m_82541_().m_82490_(0.09)).m_82549_(tang.m_82490_(0.07)));
            e.f_19864_ = true;
            // Damage on action ticks 40, 60, …, 140: six hits.
            if (t % 20 == 0) {
                e.m_6469_(m_269291_().m_269333_(this), dmg(0.25f));
            }
        }
        if (t >= 144) {
            finish(40);
        }
    }

    /**
     * Takes every tracked arm down with the body, whatever the removal reason.
     */
    @Override
    public void m_142687_(RemovalReason reason) {
        super.m_142687_(reason);
        arms.forEach(a -> a.m_146870_());
    }

    /**
     * On death the arms go and the bar empties. On the server a particle burst and a sound play,
     * and level event 2001 plays at the altar with its block's state id, only if no block entity
     * sits there.
     */
    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        arms.forEach(a -> a.m_146870_());
        bar.m_142711_(0);
        if (m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123765_, m_20185_(), m_20186_() + 4, m_20189_(), 200, 4, 3, 4, 0.1);
            level.m_5594_(null, m_20183_(), SoundEvents.f_11881_, SoundSource.HOSTILE, 4, 0.4f);
            if (altar != null && level.m_7702_(altar) == null) {
                level.m_46796_(2001, altar, Block.m_49956_(level.m_8055_(altar)));
            }
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (altar != null) {
            tag.m_128356_("Altar", altar.m_121878_());
        }
        tag.m_128379_("Phase2", enraged());
    }

    /**
     * Restores phase 2 and its bar title; a custom name then overrides the title. Because ATTACK
     * starts as RISE, a loaded boss replays the rise.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("Altar")) {
            altar = BlockPos.m_122022_(tag.m_128454_("Altar"));
        }
        if (tag.m_128471_("Phase2")) {
            f_19804_.m_135381_(ENRAGED, true);
            bar.m_6456_(Component.m_237110_("bossbar.ralsania.kraken", 2));
        }
        if (m_8077_()) {
            bar.m_6456_(m_5446_());
        }
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_11878_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_11884_;
    }

    @Override
    protected float m_6121_() {
        return 3;
    }

    @Override
    public float m_6100_() {
        return 0.45f;
    }

    @Override
    protected void m_8099_() {
    }

    @Override
    public boolean m_7327_(Entity entity) {
        return false;
    }

    /**
     * Arms spawned by tickArms, pruned once removed and taken down with the body.
     */
    private final List<KrakenTentaclePart> arms = new ArrayList<>();

    /**
     * Creates the boss, places it, records the altar and runs the spawn hook, which begins RISE,
     * before adding it to the level; it returns quietly if creation yields null.
     */
    public static void emerge(ServerLevel level, Vec3 at, BlockPos altar) {
        KrakenEntity k = ModKraken.KRAKEN.get().m_20615_(level);
        if (k == null) {
            return;
        }
        k.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0, 0);
        k.setAltar(altar);
        k.m_6518_(level, level.m_6436_(BlockPos.m_274446_(at)), MobSpawnType.EVENT, null, null);
        level.m_7967_(k);
    }

    /**
     * Restarts RISE with a start tick from this instance's tick count before the base spawn logic
     * runs.
     */
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance d, MobSpawnType reason,
                                  @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        begin(RISE);
        return super.m_6518_(level, d, reason, data, tag);
    }

    public static boolean isKraken(@Nullable Entity e) {
        return e instanceof KrakenEntity;
    }

    /**
     * A sine offset of ±0.25 with a period of 2π / 0.05, about 126 ticks, driven by the mob's tick
     * count plus the partial tick.
     */
    public static float bob(Mob m, float partial) {
        return Mth.m_14031_((m.f_19797_ + partial) * 0.05f) * 0.25f;
    }
}
