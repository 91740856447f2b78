package com.ralsania.voiddim.solar;

import com.ralsania.boss.BossFx;
import com.ralsania.item.LimitBreakerItem;
import com.ralsania.network.ModNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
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
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * The Solar Empress: a floating three-phase boss whose {@code ATTACK} selector syncs to the
 * client so it can animate from it. Every attack is telegraphed with particles.
 *
 * <p>Each phase hands her a different weapon (shuffled per fight) with its own move set:
 * <ul>
 *   <li><b>Daggers.</b> Walks into melee range: dagger combo, spin and light rain. Below half
 *       health she charges up once and turns furious.</li>
 *   <li><b>Spear.</b> Circles high above the center; dives, spear throws and light rain, with a
 *       rest at the center after every three moves.</li>
 *   <li><b>Sword and shield.</b> Grounded: a guard that reflects physical and projectile hits,
 *       a travelling slash and light rain.</li>
 * </ul>
 */
public class SolarEmpressEntity extends Monster {
  // --- Attack selector (synced; clients animate from it) -------------------------------------

  public static final int IDLE = 0;
  public static final int DASH = 1;   // charge along a locked line
  public static final int MELEE = 2;  // close dagger combo
  public static final int SPIN = 3;   // spinning blades, drifting after the target
  public static final int RAIN = 4;   // waves of light pillars
  public static final int FURY = 5;   // charge up at the center, then turn furious
  public static final int DIVE = 6;   // spear plunge onto a locked spot
  public static final int THROW = 7;  // spear thrown onto a marked spot
  public static final int REST = 8;   // break at the center
  public static final int GUARD = 9;  // braced: reflects physical and projectile hits
  public static final int SLASH = 10; // wave of light along a locked line
  public static final int SWAP = 11;  // weapon change between phases — see {@link #startSwap()}

  // --- Phases (weapon order randomizes per fight — see order) --------------------------------

  public static final int DAGGERS = 0;
  public static final int SPEAR = 1;
  public static final int BLADE = 2;
  /**
   * This is the health of one phase. The refill in the health setter gives her three of them.
   */
  public static final float PHASE_HEALTH = 1500.0F;

  /** Dev harness: a digit pins the first phase's weapon; any value lets her target creative players. */
  private static final String DEV = System.getProperty("ralsania.devboss");
  public static final int DEATH_TICKS = 70;

  private static final EntityDataAccessor<Integer> ATTACK = SynchedEntityData.m_135353_(SolarEmpressEntity.class, EntityDataSerializers.f_135028_);
  private static final EntityDataAccessor<Integer> ATTACK_TIME = SynchedEntityData.m_135353_(SolarEmpressEntity.class, EntityDataSerializers.f_135028_);
  private static final EntityDataAccessor<Integer> WEAPON = SynchedEntityData.m_135353_(SolarEmpressEntity.class, EntityDataSerializers.f_135028_);
  private static final EntityDataAccessor<Boolean> FURIOUS = SynchedEntityData.m_135353_(SolarEmpressEntity.class, EntityDataSerializers.f_135035_);

  private static final DustParticleOptions YELLOW = new DustParticleOptions(new Vector3f(1.0F, 0.86F, 0.18F), 1.0F);
  private static final int GOLD = 0xFFD040;
  private static final int BEAM = 0xFFF2B0;
  private final ServerBossEvent bar = new ServerBossEvent(
      Component.m_237115_("entity.ralsania.solar_empress"), BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.PROGRESS);

  @Nullable private BlockPos core; // the solar core her arena floats around
  private int[] order; // phase → weapon kind (shuffled per fight)
  private int phase, cooldown = 60, lonely, sinceRest;
  private float orbit; // spear phase circling angle
  private Vec3 aimFrom = Vec3.f_82478_, aimTo = Vec3.f_82478_; // locked line for dash, dive, throw and slash
  private final List<Vec3> strikes = new ArrayList<>(); // spots of the current rain wave
  private final Set<Integer> hitOnce = new HashSet<>(); // victims already struck this move
  @Nullable private DamageSource deathSource;

  public SolarEmpressEntity(EntityType<? extends SolarEmpressEntity> type, Level level) {
    super(type, level);
    // She floats and clips through blocks. Drop chances are zero in every slot, so the weapons she
    // holds never fall as loot.
    this.m_20242_(true);
    this.f_19794_ = true; // no block collision
    this.f_21364_ = 800;
    this.m_21530_();
    for (EquipmentSlot slot : EquipmentSlot.values()) this.m_21409_(slot, 0.0F);
  }

  public static AttributeSupplier.Builder createAttributes() {
    return Monster.m_33035_()
        .m_22268_(Attributes.f_22276_, PHASE_HEALTH)
        .m_22268_(Attributes.f_22284_, 10.0)
        .m_22268_(Attributes.f_22277_, 64.0)
        .m_22268_(Attributes.f_22278_, 1.0)
        .m_22268_(Attributes.f_22279_, 0.3);
  }

  @Override
  protected void m_8097_() {
    super.m_8097_();
    this.f_19804_.m_135372_(ATTACK, IDLE);
    this.f_19804_.m_135372_(ATTACK_TIME, 0);
    this.f_19804_.m_135372_(WEAPON, -1);
    this.f_19804_.m_135372_(FURIOUS, false);
  }

  /** Anchors her to the solar core her arena islands float around. */
  public void setArena(BlockPos core) {
    this.core = core.m_7949_();
  }

  private BlockPos core() {
    // The fallback is fixed on first use and then saved, so the arena does not follow her
    // afterward.
    if (this.core == null) this.core = this.m_20183_().m_6630_(5); // fallback: just above where she stands
    return this.core;
  }

  public int attack() {
    return this.f_19804_.m_135370_(ATTACK);
  }

  public int attackTime() {
    return this.f_19804_.m_135370_(ATTACK_TIME);
  }

  public int weapon() {
    return this.f_19804_.m_135370_(WEAPON);
  }

  public boolean furious() {
    return this.f_19804_.m_135370_(FURIOUS);
  }

  public float deathProgress(float partial) {
    // Before death this gives 0. At death tick 35 with a partial tick of 0.5 it gives about 0.51,
    // and it is capped at 1.
    return this.f_20919_ <= 0 ? 0.0F : Math.min(1.0F, (this.f_20919_ + partial) / (DEATH_TICKS));
  }

  @Override
  public void m_8119_() {
    // This is set again on every tick before the base tick runs, so block collision stays off.
    this.f_19794_ = true; // keep block collision off
    super.m_8119_();
  }

  // --- the islands around the core (index 0 is the central one) ------------------------------

  private Vec3 center() {
    return SolarCoreBlock.islands(this.core()).get(0);
  }

  private double floorY() {
    return this.center().f_82480_;
  }

  /** Index of the island containing {@code p} horizontally, or -1 over the void. */
  private int islandAt(Vec3 p) {
    List<Vec3> isl = SolarCoreBlock.islands(this.core());
    for (int i = 0; i < isl.size(); i++) {
      // Islands are checked in list order and the first match wins. The 0.8 margin counts a spot
      // just past a rim as on that island.
      if (p.m_82542_(1, 0, 1).m_82554_(isl.get(i).m_82542_(1, 0, 1)) <= SolarCoreBlock.islandRadius(i) + 0.8) return i;
    }
    return -1;
  }

  /** Clamps {@code p} onto the island whose edge is nearest, at floor height. */
  private Vec3 ground(Vec3 p) {
    List<Vec3> isl = SolarCoreBlock.islands(this.core());
    int best = 0; double bd = Double.MAX_VALUE;
    for (int i = 0; i < isl.size(); i++) {
      // The distance is measured to the island's rim, not its center, so it is negative inside an
      // island and the island she stands in wins.
      double d = p.m_82542_(1, 0, 1).m_82554_(isl.get(i).m_82542_(1, 0, 1)) - SolarCoreBlock.islandRadius(i);
      if (d < bd) { bd = d; best = i; }
    }
    Vec3 c = isl.get(best);
    Vec3 off = p.m_82546_(c).m_82542_(1, 0, 1);
    // Points end up 0.3 blocks inside the rim. On an island of radius 6, a point 10 blocks out
    // lands 5.7 blocks from its center in the same direction.
    double max = SolarCoreBlock.islandRadius(best) - 0.3;
    if (off.m_82553_() > max) off = off.m_82541_().m_82490_(max);
    return new Vec3(c.f_82479_ + off.f_82479_, this.floorY(), c.f_82481_ + off.f_82481_);
  }

  /** Sources treated as physical hits. */
  private static boolean physical(DamageSource source) {
    return source.m_276093_(DamageTypes.f_268464_) || source.m_276093_(DamageTypes.f_268566_)
        || source.m_276093_(DamageTypes.f_268511_)
        || source.m_269533_(DamageTypeTags.f_268524_) && source.m_7640_() instanceof AbstractArrow;
  }

  @Override
  public boolean m_6469_(DamageSource source, float amount) {
    // The checks run in a fixed order. Immunities come first, then the swap shield, then the guard
    // reflection, and only then the cap and the rest bonus. A reflected hit therefore sends back
    // the full uncapped amount.
    if (source.m_269533_(DamageTypeTags.f_268549_) || source.m_269533_(DamageTypeTags.f_268581_)
        || source.m_276093_(DamageTypes.f_268612_)) return false;
    if (source.m_276093_(DamageTypes.f_268724_) && !source.m_276093_(DamageTypes.f_286979_)) return false;
    if (source.m_7639_() instanceof SolarEmpressEntity) return false;
    if (this.attack() == SWAP && !source.m_276093_(DamageTypes.f_286979_)) return false; // mid-swap only this damage type gets through
    if (this.attack() == GUARD && !this.m_9236_().f_46443_) { // braced: the hit is reflected
      if (physical(source)
          || source.m_7640_() instanceof net.minecraft.world.entity.projectile.Projectile) { counter(source, amount); return false; }
    }
    // The cap applies only to physical sources, and it runs before the rest multiplier. A capped
    // 10 becomes 15 while she rests.
    if (physical(source)) amount = LimitBreakerItem.cap(source, amount, 10.0F);
    // resting leaves her open
    if (this.attack() == REST) amount *= 1.5F;
    return super.m_6469_(source, amount);
  }

  /**
   * Reflects a blocked hit: projectiles bounce back, a nearby living attacker takes the damage
   * itself, is set alight and knocked away.
   */
  private void counter(DamageSource source, float amount) {
    ServerLevel level = (ServerLevel) this.m_9236_();
    Entity direct = source.m_7640_();
    if (direct instanceof net.minecraft.world.entity.projectile.Projectile proj) {
      // A projectile comes back at 0.4 of its speed with a small lift: a velocity of (2, 0, 0)
      // becomes (-0.8, 0.2, 0). Only the direct entity is checked here, so a projectile never also
      // hurts its shooter.
      proj.m_20256_(proj.m_20184_().m_82490_(-0.4).m_82520_(0, 0.2, 0));
    } else if (source.m_7639_() instanceof LivingEntity attacker && attacker.m_20280_(this) < 64.0) {
      // The hurt cooldown is cleared so a hit taken just before still lets the reflected damage
      // land. strike and magic do the same.
      attacker.f_19802_ = 0;
      attacker.m_6469_(this.m_269291_().m_269333_(this), amount);
      SolarGear.burn(attacker);
      Vec3 away = attacker.m_20182_().m_82546_(this.m_20182_()).m_82542_(1, 0, 1);
      // With no horizontal offset there is no direction to normalize, so the attacker is hurt but
      // not pushed.
      if (away.m_82556_() > 1.0E-4) {
        away = away.m_82541_();
        attacker.m_5997_(away.f_82479_ * 1.1, 0.35, away.f_82481_ * 1.1);
        // The new velocity is flagged so it reaches the client.
        attacker.f_19864_ = true;
      }
    }
    level.m_5594_(null, this.m_20183_(), SoundEvents.f_12346_, SoundSource.HOSTILE, 2.0F, 0.8F);
    level.m_5594_(null, this.m_20183_(), SoundEvents.f_11668_, SoundSource.HOSTILE, 0.8F, 1.6F);
    ModNetwork.fx(level, new ModNetwork.Fx(12, this.m_20185_(), this.m_20186_() + 0.2, this.m_20189_(), 3.5F, 3.0F, 0, 0, 12, BEAM));
    level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123747_, this.m_20185_(), this.m_20186_() + 2.5, this.m_20189_(), 1, 0, 0, 0, 0);
  }

  @Override
  public void m_21153_(float health) {
    // A phase's health runs out: refill and move on to the next weapon.
    if (health <= 0.0F && this.order != null && this.phase < 2 && !this.m_9236_().f_46443_ && this.f_20919_ == 0) {
      super.m_21153_(this.m_21233_());
      this.phase++;
      this.startSwap();
      return;
    }
    super.m_21153_(health);
  }

  // --- movement is driven by hand; knockback and fall damage are ignored ---------------------
  @Override
  protected float m_5632_(float yRot, float amount) {
    // Body and head always take her yaw, which face() sets.
    this.f_20883_ = this.m_146908_();
    this.f_20885_ = this.m_146908_();
    return amount;
  }

  @Override
  public void m_147240_(double strength, double x, double z) {}

  @Override
  public boolean m_142535_(float distance, float multiplier, DamageSource source) {
    return false;
  }

  @Override
  public boolean m_6785_(double distance) {
    return false;
  }

  @Override
  public boolean m_6094_() {
    return false;
  }

  @Nullable
  private Player findTarget(ServerLevel level) {
    Vec3 c = this.center();
    Player best = null;
    double bd = Double.MAX_VALUE;
    for (Player p : level.m_6907_()) {
      if ((p.m_7500_() && DEV == null) || p.m_5833_() || !p.m_6084_()) continue;
      // Targets are chosen by distance from the arena center, not from her. The limit is 64
      // blocks, compared squared.
      double d = p.m_20238_(c); // measured from the arena center
      if (d < 64.0 * 64 && d < bd) { bd = d; best = p; }
    }
    return best;
  }

  private Component barName() {
    // WEAPON stays -1 until the first swap hands her a weapon at tick 22, so the bar name falls
    // back to kind 0.
    int w = Math.max(0, this.weapon());
    return Component.m_237110_("bossbar.ralsania.solar_guardian",
        Component.m_237115_("bossbar.ralsania.solar_weapon." + w), this.phase + 1);
  }

  // --- the think loop ----------------------------------------------------------------------

  @Override
  protected void m_8024_() {
    super.m_8024_();
    ServerLevel level = (ServerLevel) this.m_9236_();
    // This runs once per fight. A loaded tag with a valid Order fills the array first, so a reload
    // neither reshuffles nor swaps again.
    if (this.order == null) { // first tick: shuffle the weapon order for this fight
      List<Integer> w = new ArrayList<>(List.of(DAGGERS, SPEAR, BLADE));
      Collections.shuffle(w, new java.util.Random(this.f_19796_.m_188505_()));
      // The cast makes remove() take the object overload; an int would remove by index. The pinned
      // weapon is moved to the front, and the other two keep their shuffled order.
      if (DEV != null && DEV.matches("[012]")) { w.remove((Integer) Integer.parseInt(DEV)); w.add(0, Integer.parseInt(DEV)); }
      this.order = new int[] {w.get(0), w.get(1), w.get(2)};
      this.phase = 0;
      this.startSwap(); // the first weapon arrives like every later one
    }
    this.bar.m_142711_(this.m_21223_() / this.m_21233_());
    Player target = this.findTarget(level);
    if (target == null) {
      if (++this.lonely > 1200) this.m_146870_(); // a minute without players: gone
    } else {
      this.lonely = 0;
      this.m_6710_(target);
    }

    int attack = this.attack();
    if (attack != IDLE) {
      // The time is bumped before dispatch, so every tick handler sees t starting at 1.
      int at = this.attackTime() + 1;
      this.f_19804_.m_135381_(ATTACK_TIME, at);
      switch (attack) {
        case DASH -> this.tickDash(level, at);
        case MELEE -> this.tickMelee(level, at, target);
        case SPIN -> this.tickSpin(level, at, target);
        case RAIN -> this.tickRain(level, at, target);
        case FURY -> this.tickFury(level, at);
        case DIVE -> this.tickDive(level, at);
        case THROW -> this.tickThrow(level, at, target);
        case REST -> this.tickRest(level, at);
        case GUARD -> this.tickGuard(level, at, target);
        case SLASH -> this.tickSlash(level, at);
        case SWAP -> this.tickSwap(level, at);
        default -> this.finish(false);
      }
      // spin, dive and dash steer their own facing
      if (target != null && attack != SPIN && attack != DIVE && attack != DASH) this.face(target.m_20182_());
      return;
    }
    if (target == null) {
      this.hover(this.center().m_82520_(0, 3, 0), 0.15);
      return;
    }
    this.face(target.m_20182_());
    switch (this.weapon()) {
      case DAGGERS -> this.thinkDaggers(target);
      case SPEAR -> this.thinkSpear(target);
      default -> this.thinkBlade(target);
    }
  }

  private void face(Vec3 at) {
    Vec3 look = at.m_82546_(this.m_20182_());
    float yaw = (float) Math.toDegrees(Math.atan2(-look.f_82479_, look.f_82481_));
    this.m_146922_(yaw);
    this.f_20883_ = yaw;
    this.f_20885_ = yaw;
  }

  private void hover(Vec3 goal, double speed) {
    Vec3 d = goal.m_82546_(this.m_20182_());
    double len = d.m_82553_();
    // The speed caps the velocity. Once she is closer than speed, she moves exactly onto the goal.
    this.m_20256_(len > speed ? d.m_82490_(speed / len) : d);
  }

  /**
   * Each move starts with empty hit and strike lists, so a victim struck in an earlier move can be
   * hit again.
   */
  private void begin(int attack) {
    this.f_19804_.m_135381_(ATTACK, attack);
    this.f_19804_.m_135381_(ATTACK_TIME, 0);
    this.hitOnce.clear();
    this.strikes.clear();
  }

  /**
   * Only counted moves raise sinceRest and roll a new cooldown: 30–49 ticks, or 14–33 when
   * furious. Uncounted ends (dash, swap, rest) keep the cooldown they had, so swap and rest set
   * one themselves.
   */
  private void finish(boolean counts) {
    this.f_19804_.m_135381_(ATTACK, IDLE);
    this.f_19804_.m_135381_(ATTACK_TIME, 0);
    if (counts) {
      this.sinceRest++;
      this.cooldown = (this.furious() ? 14 : 30) + this.f_19796_.m_188503_(20);
    }
    this.m_20256_(Vec3.f_82478_);
  }

  private boolean onGroundOf(Vec3 p) {
    return Math.abs(this.m_20186_() - this.floorY()) < 1.5;
  }

  /**
   * Walks toward the target on her island, keeping {@code keep} blocks away. When she is off
   * the floor, over the void, or the target is on another island too far away, she starts a
   * DASH to a spot just short of the target instead and returns true.
   */
  private boolean walkTo(Player target, double speed, double keep) {
    Vec3 dest = this.ground(target.m_20182_());
    int mine = this.islandAt(this.m_20182_());
    Vec3 flat = dest.m_82546_(this.m_20182_()).m_82542_(1, 0, 1);
    Vec3 toMe = this.m_20182_().m_82546_(dest).m_82542_(1, 0, 1);
    // The walk is replaced by a dash only when the destination is on another island and more than
    // keep + 3 blocks away. On the same island she always walks.
    boolean far = mine != this.islandAt(dest) && flat.m_82553_() > keep + 3.0; // another island, out of walking reach
    if (mine < 0 || far || !this.onGroundOf(this.m_20182_())) {
      this.aimFrom = this.m_20182_();
      // The dash ends keep + 0.3 blocks short of the target, on her own side, pulled back onto an
      // island. With keep 3.4, a target 10 blocks away leaves her about 3.7 blocks from it. If she
      // already stands on the spot, she goes straight to it.
      this.aimTo = toMe.m_82556_() > 1.0E-3 ? this.ground(dest.m_82549_(toMe.m_82541_().m_82490_(keep + 0.3))) : dest;
      this.begin(DASH);
      return true;
    }
    Vec3 goal;
    // Each step is at most speed and never closes past keep. With keep 3.4 and speed 0.24, a gap
    // of 5 gives a 0.24 step, and a gap of 3.5 gives 0.1.
    if (flat.m_82553_() > keep) goal = this.ground(this.m_20182_().m_82549_(flat.m_82541_().m_82490_(Math.min(speed, flat.m_82553_() - keep))));
    else if (flat.m_82553_() < keep - 1.2) {
      // When she stands exactly on the target spot there is no direction away, so she backs off
      // opposite her facing.
      Vec3 away = flat.m_82556_() < 1.0E-3 ? Vec3.m_82498_(0, this.m_146908_()).m_82490_(-1) : flat.m_82541_().m_82490_(-1);
      goal = this.ground(this.m_20182_().m_82549_(away.m_82490_(speed)));
      // When ground() clamps the retreat at an island rim, the move shrinks below 30% of speed.
      // That is taken as being cornered.
      if (goal.m_82542_(1, 0, 1).m_82554_(this.m_20182_().m_82542_(1, 0, 1)) < speed * 0.3) {
        // backed against the rim: slide sideways instead
        Vec3 side = new Vec3(-away.f_82481_, 0, away.f_82479_);
        goal = this.ground(this.m_20182_().m_82549_(side.m_82490_(speed)));
      }
    } else goal = new Vec3(this.m_20185_(), floorY(), this.m_20189_()); // at the right distance: hold position
    this.hover(new Vec3(goal.f_82479_, floorY() + 0.1, goal.f_82481_), speed);
    return false;
  }

  /** Clamps {@code p} onto island {@code i} at floor height. */
  private Vec3 onIsland(int i, Vec3 p) {
    Vec3 c = SolarCoreBlock.islands(this.core()).get(i);
    Vec3 off = p.m_82546_(c).m_82542_(1, 0, 1);
    double max = SolarCoreBlock.islandRadius(i) - 0.3;
    if (off.m_82553_() > max) off = off.m_82541_().m_82490_(max);
    return new Vec3(c.f_82479_ + off.f_82479_, this.floorY(), c.f_82481_ + off.f_82481_);
  }

  private void thinkDaggers(Player target) {
    // below half health she charges up once and turns furious
    if (!this.furious() && this.m_21223_() <= this.m_21233_() * 0.5F) {
      this.begin(FURY);
      return;
    }
    if (this.walkTo(target, this.furious() ? 0.32 : 0.24, 3.4)) return;
    // The cooldown only ticks down while she walks. Ticks spent starting a dash do not count.
    if (--this.cooldown > 0) return;
    double d = this.m_20270_(target);
    boolean close = d < 4;
    // up close the melee combo joins the spin and the rain
    int roll = this.f_19796_.m_188503_(close ? 4 : 3);
    if (close && roll >= 2) this.begin(MELEE);
    else if (roll == 0) this.begin(SPIN);
    else if (roll == 1) this.begin(RAIN);
    else this.begin(SPIN);
  }

  private void thinkSpear(Player target) {
    // after three moves she rests at the center
    if (this.sinceRest >= 3) {
      this.begin(REST);
      return;
    }
    // circle high above the arena center
    this.orbit += 0.012F;
    Vec3 c = this.center();
    Vec3 goal = new Vec3(c.f_82479_ + Math.cos(this.orbit) * 15.0, this.floorY() + 9.0 + Math.sin(this.f_19797_ * 0.05), c.f_82481_ + Math.sin(this.orbit) * 15.0);
    this.hover(goal, 0.4);
    if (--this.cooldown > 0) return;
    int roll = this.f_19796_.m_188503_(3);
    if (roll == 0) { // spear plunge onto the player's floor spot
      this.aimFrom = this.m_20182_();
      this.aimTo = this.ground(target.m_20182_());
      this.begin(DIVE);
    } else if (roll == 1) this.begin(THROW);
    else this.begin(RAIN);
  }

  private void thinkBlade(Player target) {
    if (this.walkTo(target, 0.2, 4.5)) return;
    if (--this.cooldown > 0) return;
    double d = this.m_20270_(target);
    int roll = this.f_19796_.m_188503_(3);
    // Roll 0 guards, roll 2 rains, and roll 1 slashes unless the target is within 3.5 blocks,
    // where it guards instead. Up close that makes guard 2/3.
    if (roll != 0 && !(d < 3.5 && roll == 1)) {
      if (roll == 1) { // slash along the line toward the target
        this.aimFrom = this.m_20182_();
        this.aimTo = target.m_20182_();
        this.begin(SLASH);
      } else this.begin(RAIN);
    } else this.begin(GUARD);
  }

  private List<LivingEntity> victims(ServerLevel level, AABB box) {
    // Other empresses, moths, dead entities, and creative or spectator players are never hit.
    return level.m_6443_(LivingEntity.class, box, e -> e != this && e.m_6084_()
      && !(e instanceof SolarEmpressEntity) && !(e instanceof RadiantMothEntity)
      && !(e instanceof Player p && (p.m_7500_() || p.m_5833_())));
  }

  private void strike(LivingEntity e, float damage) {
    // furious hits are a quarter stronger
    e.f_19802_ = 0;
    // Fury multiplies damage by 1.25, so 12 becomes 15.
    e.m_6469_(this.m_269291_().m_269333_(this), damage * (this.furious() ? 1.25F : 1.0F));
    SolarGear.burn(e);
  }

  private void magic(LivingEntity e, float damage) { // indirect magic damage variant of strike
    e.f_19802_ = 0;
    e.m_6469_(this.m_269291_().m_269104_(this, this), damage * (this.furious() ? 1.25F : 1.0F));
    SolarGear.burn(e);
  }

  /**
   * Starts the weapon SWAP that opens each phase: she throws away what she holds and takes up
   * the weapon of the current phase.
   */
  private void startSwap() {
    // This is called both from the phase refill and on the first tick. It is the only place
    // FURIOUS and the rest counter are reset.
    this.f_19804_.m_135381_(FURIOUS, false); // each new weapon starts calm
    this.sinceRest = 0;
    this.begin(SWAP);
  }

  private static net.minecraft.world.item.ItemStack[] weaponItems(int weapon) {
    return switch (weapon) {
      case DAGGERS -> new net.minecraft.world.item.ItemStack[] {new net.minecraft.world.item.ItemStack(ModSolarGear.SOLAR_DAGGER.get()), new net.minecraft.world.item.ItemStack(ModSolarGear.SOLAR_DAGGER.get())};
      case SPEAR -> new net.minecraft.world.item.ItemStack[] {new net.minecraft.world.item.ItemStack(ModSolarGear.SOLAR_SPEAR.get()), net.minecraft.world.item.ItemStack.f_41583_};
      default -> new net.minecraft.world.item.ItemStack[] {new net.minecraft.world.item.ItemStack(ModSolarGear.SOLAR_SWORD.get()), new net.minecraft.world.item.ItemStack(ModSolarGear.SOLAR_SHIELD.get())};
    };
  }

  private void tickSwap(ServerLevel level, int t) {
    this.hover(this.center().m_82520_(0, 2.5, 0), 0.5);
    if (t == 1) {
      // the old weapons fly off as short-lived item entities nobody can pick up
      for (net.minecraft.world.item.ItemStack old : new net.minecraft.world.item.ItemStack[] {this.m_21205_(), this.m_21206_()}) {
        if (old.m_41619_()) continue;
        net.minecraft.world.entity.item.ItemEntity thrown = new net.minecraft.world.entity.item.ItemEntity(
            level, this.m_20185_(), this.m_20186_() + 2.5, this.m_20189_(), old.m_41777_());
        double a = this.f_19796_.m_188500_() * Math.PI * 2;
        thrown.m_20334_(Math.cos(a) * 0.9, 0.6, Math.sin(a) * 0.9);
        thrown.m_32062_();
        // The copies vanish after 60 ticks.
        thrown.lifespan = 60;
        level.m_7967_(thrown);
      }
      if (!this.m_21205_().m_41619_()) level.m_5594_(null, this.m_20183_(), SoundEvents.f_12520_, SoundSource.HOSTILE, 2.0F, 0.7F);
      this.m_8061_(net.minecraft.world.entity.EquipmentSlot.MAINHAND, net.minecraft.world.item.ItemStack.f_41583_);
      this.m_8061_(net.minecraft.world.entity.EquipmentSlot.OFFHAND, net.minecraft.world.item.ItemStack.f_41583_);
    }
    if (t == 22) { // the new weapon arrives
      // The phase is kept in 0..2 by the refill rule and by the clamp on load, so the index stays
      // in range.
      int w = this.order[this.phase];
      this.f_19804_.m_135381_(WEAPON, w);
      net.minecraft.world.item.ItemStack[] items = weaponItems(w);
      this.m_8061_(net.minecraft.world.entity.EquipmentSlot.MAINHAND, items[0]);
      this.m_8061_(net.minecraft.world.entity.EquipmentSlot.OFFHAND, items[1]);
      this.bar.m_6456_(this.barName());
      ModNetwork.fx(level, new ModNetwork.Fx(12, this.m_20185_(), this.floorY(), this.m_20189_(), 10, 4, 0, 0, 24, GOLD));
      ModNetwork.shake(level, this.m_20182_(), 40, 1.2F, 12);
      level.m_5594_(null, this.m_20183_(), SoundEvents.f_11736_, SoundSource.HOSTILE, 3.0F, 0.7F);
      level.m_5594_(null, this.m_20183_(), SoundEvents.f_11679_, SoundSource.HOSTILE, 2.0F, 0.8F);
    }
    // The whole swap takes 44 ticks, during which the damage check turns away all but one damage
    // type.
    if (t >= 44) { this.cooldown = 30; this.finish(false); }
  }

  /**
   * DASH: after a telegraph along the locked line she jumps to its end, striking everything
   * close to the line on the way.
   */
  private void tickDash(ServerLevel level, int t) {
    // The line was locked when the dash began. The warning lasts 12 ticks, or 8 when furious,
    // before she jumps.
    int warn = this.furious() ? 8 : 12;
    Vec3 from = new Vec3(this.aimFrom.f_82479_, this.floorY(), this.aimFrom.f_82481_);
    if (t < warn) {
      this.m_20256_(Vec3.f_82478_);
      this.face(this.aimTo);
      if (t % 3 == 1) BossFx.lane(level, YELLOW, from, this.aimTo, 2.2);
      return;
    }
    if (t == warn) {
      Vec3 to = this.aimTo.m_82520_(0, 0.1, 0);
      ModNetwork.fx(level, new ModNetwork.Fx(13, from.f_82479_, from.f_82480_, from.f_82481_,
          (float) (to.f_82479_ - from.f_82479_), 0, (float) (to.f_82481_ - from.f_82481_), 1.2F, 14, GOLD));
      ModNetwork.fx(level, new ModNetwork.Fx(12, to.f_82479_, to.f_82480_, to.f_82481_, 3, 1.8F, 0, 0, 10, GOLD));
      level.m_5594_(null, this.m_20183_(), SoundEvents.f_12317_, SoundSource.HOSTILE, 2.0F, 0.6F);
      level.m_5594_(null, this.m_20183_(), SoundEvents.f_11874_, SoundSource.HOSTILE, 1.0F, 1.6F);
      Vec3 seg = to.m_82546_(from);
      // hit only what lies within reach of the line segment
      for (LivingEntity e : this.victims(level, new AABB(from, to).m_82377_(1.6, 3, 1.6))) {
        Vec3 c = e.m_20182_();
        // k is the target's position projected onto the segment, clamped to 0..1. On a 10-block
        // line, a victim level with the 4-block mark gives k 0.4 and is measured against that
        // point.
        double k = seg.m_82556_() < 1.0E-4 ? 0 : Math.max(0, Math.min(1, c.m_82546_(from).m_82526_(seg) / seg.m_82556_()));
        if (c.m_82542_(1, 0, 1).m_82554_(from.m_82549_(seg.m_82490_(k)).m_82542_(1, 0, 1)) <= 1.8) this.strike(e, 12);
      }
      // She is teleported, not moved, so each victim is hit once on the tick of the jump.
      this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
      this.m_20256_(Vec3.f_82478_);
    }
    if (t >= warn + 6) this.finish(false);
  }

  private void tickMelee(ServerLevel level, int t, @Nullable Player target) {
    Vec3 look = Vec3.m_82498_(0, this.m_146908_());
    Vec3 feet = new Vec3(this.m_20185_(), this.floorY(), this.m_20189_());
    // a two-hit combo in front of her, telegraphed by a lane
    if (t < 8 && t % 3 == 1) {
      BossFx.lane(level, YELLOW, feet, feet.m_82549_(look.m_82490_(4.2)), 3.2);
    }
    // keep closing in until the second hit
    if (target != null && t < 16) {
      this.walkTo(target, 0.12, 1.8);
      if (this.attack() != MELEE) return; // walkTo switched to a dash
    }
    if (t == 8 || t == 16) {
      level.m_5594_(null, this.m_20183_(), SoundEvents.f_12317_, SoundSource.HOSTILE, 1.6F, 0.9F + t * 0.02F);
      for (LivingEntity e : this.victims(level, this.m_20191_().m_82377_(4.0, 1.0, 4.0))) {
        Vec3 to = e.m_20182_().m_82546_(this.m_20182_()).m_82542_(1, 0, 1);
        // Victims within 4.2 blocks are hit if they are in front within a cone of about 75° either
        // side (dot product above 0.25), or within one block whatever the direction. The hit set
        // is not used, so the two swings can hit the same victim twice.
        if (to.m_82553_() < 4.2 && (to.m_82556_() < 1.0 || to.m_82541_().m_82526_(look) > 0.25)) this.strike(e, 14);
      }
    }
    // Hits land at ticks 8 and 16, and the move ends at 24.
    if (t >= 24) this.finish(true);
  }

  /** SPIN: after a warning she spins with her blades and drifts after the target. */
  private void tickSpin(ServerLevel level, int t, @Nullable Player target) {
    int warn = this.furious() ? 14 : 20, dur = this.furious() ? 100 : 80;
    Vec3 feet = new Vec3(this.m_20185_(), this.floorY(), this.m_20189_());
    if (t < warn) {
      this.m_20256_(Vec3.f_82478_); // hold still during the warning
      if (t % 3 == 1) BossFx.disk(level, YELLOW, feet, 3.2);
      return;
    }
    // slow homing toward the target's floor spot
    if (target != null) {
      Vec3 dest = this.ground(target.m_20182_()).m_82520_(0, 0.1, 0);
      this.hover(new Vec3(dest.f_82479_, this.floorY() + 0.1, dest.f_82481_), this.furious() ? 0.36 : 0.3);
    }
    if (t % 3 == 0) BossFx.ring(level, YELLOW, feet, 3.0, 0.5);
    if (t % 6 == 0) level.m_5594_(null, this.m_20183_(), SoundEvents.f_12317_, SoundSource.HOSTILE, 1.2F, 1.4F);
    // A calm spin strikes at t = 20, 25 … 100: up to 17 hits of 8 each.
    if (t % 5 == 0) {
      for (LivingEntity e : this.victims(level, this.m_20191_().m_82377_(3.0, 1.0, 3.0))) {
        if (e.m_20182_().m_82542_(1, 0, 1).m_82554_(this.m_20182_().m_82542_(1, 0, 1)) < 3.2) this.strike(e, 8);
      }
    }
    if (t >= warn + dur) this.finish(true);
  }

  /** FURY: she charges up at the center, then turns furious with a knockback burst. */
  private void tickFury(ServerLevel level, int t) {
    Vec3 c = this.center().m_82520_(0, 0.1, 0);
    // jump to the center first
    if (t == 1 && this.m_20182_().m_82554_(c) > 1.0) {
      Vec3 from = new Vec3(this.m_20185_(), this.floorY(), this.m_20189_());
      ModNetwork.fx(level, new ModNetwork.Fx(13, from.f_82479_, from.f_82480_, from.f_82481_,
          (float) (c.f_82479_ - from.f_82479_), 0, (float) (c.f_82481_ - from.f_82481_), 1.2F, 14, GOLD));
      this.m_6034_(c.f_82479_, c.f_82480_, c.f_82481_);
    }
    this.m_20256_(Vec3.f_82478_);
    int charge = 50;
    if (t < charge) {
      float f = (float) t / charge;
      if (t % 3 == 0) {
        ModNetwork.fx(level, new ModNetwork.Fx(5, c.f_82479_, this.floorY(), c.f_82481_, 1.0F + 3.0F * f, GOLD, 1.0F, 0, 8, -1));
      }
      if (t % 12 == 0) level.m_5594_(null, this.m_20183_(), SoundEvents.f_12361_, SoundSource.HOSTILE, 1.2F, 0.6F + f);
      return;
    }
    if (t == charge) {
      // The flag is set before the burst below, so the burst already deals 8 × 1.25 = 10.
      this.f_19804_.m_135381_(FURIOUS, true); // furious until the next weapon swap
      level.m_5594_(null, this.m_20183_(), SoundEvents.f_12363_, SoundSource.HOSTILE, 3.0F, 1.3F);
      level.m_5594_(null, this.m_20183_(), SoundEvents.f_215772_, SoundSource.HOSTILE, 1.5F, 1.8F);
      ModNetwork.fx(level, new ModNetwork.Fx(12, c.f_82479_, this.floorY(), c.f_82481_, 12, 4, 0, 0, 24, GOLD));
      ModNetwork.shake(level, c, 40, 1.8F, 14);
      // everything within ten blocks is pushed away and hurt
      for (LivingEntity e : this.victims(level, new AABB(c, c).m_82377_(10, 4, 10))) {
        Vec3 away = e.m_20182_().m_82546_(c).m_82542_(1, 0, 1);
        double d = away.m_82553_();
        if (d > 10.0) continue;
        // A victim exactly at the center is pushed along +x.
        away = d < 1.0E-3 ? new Vec3(1, 0, 0) : away.m_82541_();
        e.m_5997_(away.f_82479_ * 1.4, 0.45, away.f_82481_ * 1.4);
        e.f_19864_ = true;
        magic(e, 8);
      }
    }
    // The charge lasts 50 ticks, and the move ends 15 ticks after the burst.
    if (t >= charge + 15) this.finish(true);
  }

  /**
   * RAIN: waves of telegraphed light pillars on every player's spot plus random extra spots;
   * with daggers the extras land around the target, otherwise around the center.
   */
  private void tickRain(ServerLevel level, int t, @Nullable Player target) {
    int warn = this.furious() ? 20 : 28;
    // w counts waves and in is the tick within the current wave. Calm daggers use 38-tick waves
    // and 2 of them. Furious moves use 30-tick waves and 3 of them.
    int wave = warn + 10, waves = this.weapon() == DAGGERS ? (this.furious() ? 3 : 2) : 3;
    int w = (t - 1) / wave, in = (t - 1) % wave;
    if (w >= waves) { this.finish(true); return; }
    if (this.weapon() != SPEAR) this.m_20256_(Vec3.f_82478_); // only the spear keeps floating while casting
    if (in == 0) {
      this.strikes.clear();
      this.hitOnce.clear();
      Vec3 c = this.center();
      // one pillar on every player in the arena
      for (Player p : level.m_6443_(Player.class, new AABB(c, c).m_82377_(40, 30, 40),
          p -> !p.m_7500_() && !p.m_5833_())) {
        strikes.add(this.ground(p.m_20182_()));
      }
      int extra = this.weapon() == DAGGERS ? (this.furious() ? 6 : 4) : 6;
      for (int i = 0; i < extra; i++) {
        Vec3 base = target != null && this.weapon() == DAGGERS ? target.m_20182_() : c;
        double spread = this.weapon() == DAGGERS ? 7.0 : 13.0, a = this.f_19796_.m_188500_() * Math.PI * 2;
        // The radius is uniform, not its square, so the extra spots gather toward the base point.
        double r = this.f_19796_.m_188500_() * spread;
        strikes.add(this.ground(base.m_82520_(Math.cos(a) * r, 0, Math.sin(a) * r)));
      }
      level.m_5594_(null, this.m_20183_(), SoundEvents.f_11739_, SoundSource.HOSTILE, 2.5F, 0.7F + w * 0.15F);
    }
    double radius = 2.4;
    if (in < warn) {
      // The list is iterated through a copy.
      if (in % 3 == 1) for (Vec3 s : List.copyOf(strikes)) {
        BossFx.disk(level, YELLOW, s, radius);
        ModNetwork.fx(level, new ModNetwork.Fx(8, s.f_82479_, s.f_82480_ + 30, s.f_82481_, 0, -30, 0, 0.06F, 4, GOLD));
      }
      return;
    }
    if (in == warn) {
      level.m_5594_(null, this.m_20183_(), SoundEvents.f_12090_, SoundSource.HOSTILE, 2.5F, 1.5F);
      ModNetwork.shake(level, this.center(), 40, 0.6F, 6);
    }
    if (in - warn < 6 && (in - warn) % 2 == 0) for (Vec3 s : List.copyOf(strikes)) {
      ModNetwork.fx(level, new ModNetwork.Fx(8, s.f_82479_, s.f_82480_ + 30, s.f_82481_, 0, -30.5F, 0, 1.1F, 4, 0xFFD84A));
      ModNetwork.fx(level, new ModNetwork.Fx(8, s.f_82479_, s.f_82480_ + 30, s.f_82481_, 0, -30.5F, 0, 0.45F, 4, 0xFFFFFF));
    }
    if (in == warn) for (Vec3 s : List.copyOf(strikes)) {
      for (LivingEntity e : this.victims(level, new AABB(s, s).m_82377_(radius, 4, radius))) {
        // Half the victim's width is added to the reach. The hit set keeps overlapping pillars
        // from striking one victim twice in a wave, and it is cleared when a wave starts.
        if (e.m_20182_().m_82542_(1, 0, 1).m_82554_(s.m_82542_(1, 0, 1)) <= radius + e.m_20205_() * 0.5
          && hitOnce.add(e.m_19879_())) this.magic(e, 12);
      }
      level.m_8767_(ParticleTypes.f_123810_, s.f_82479_, s.f_82480_ + 0.2, s.f_82481_, 10, 0.6, 0.2, 0.6, 0.15);
    }
  }

  /** DIVE: climb above the start, then plunge onto the locked spot, striking on the way down. */
  private void tickDive(ServerLevel level, int t) {
    int warn = 30, fall = 8;
    Vec3 land = this.aimTo;
    if (t < warn) {
      this.hover(this.aimFrom.m_82520_(0, 4, 0), 0.18);
      this.face(land);
      if (t % 3 == 1) {
        Vec3 feet = new Vec3(this.m_20185_(), this.floorY(), this.m_20189_());
        BossFx.lane(level, YELLOW, feet, land, 2.6);
        BossFx.disk(level, YELLOW, land, 4);
      }
      if (t == 2) level.m_5594_(null, this.m_20183_(), SoundEvents.f_12232_, SoundSource.HOSTILE, 3.0F, 0.6F);
      return;
    }
    if (t < warn + fall) {
      // The line is re-anchored here because the climb may not have reached aimFrom + 4.
      if (t == warn) this.aimFrom = this.m_20182_(); // the descent starts from where she hovers now
      // k runs from 1/8 up to 1 over the 8 fall ticks, so she is on the landing spot at t = 37.
      double k = (t - warn + 1) / (double) fall;
      Vec3 at = this.aimFrom.m_82549_(land.m_82520_(0, 0.1, 0).m_82546_(this.aimFrom).m_82490_(k));
      // Block collision is off, so the velocity carries her exactly to the interpolated point.
      this.m_20256_(at.m_82546_(this.m_20182_()));
      for (LivingEntity e : this.victims(level, this.m_20191_().m_82400_(1.5))) {
        if (this.hitOnce.add(e.m_19879_())) this.strike(e, 16);
      }
      return;
    }
    if (t == warn + fall) {
      this.m_20256_(Vec3.f_82478_);
      ModNetwork.fx(level, new ModNetwork.Fx(12, land.f_82479_, land.f_82480_, land.f_82481_, 5.5F, 3.0F, 0, 0, 16, GOLD));
      ModNetwork.shake(level, land, 32, 1.4F, 10);
      level.m_5594_(null, BlockPos.m_274446_(land), SoundEvents.f_11913_, SoundSource.HOSTILE, 2.0F, 1.3F);
      for (LivingEntity e : this.victims(level, new AABB(land, land).m_82377_(4.0, 3.0, 4.0))) {
        // The landing hit does not use the hit set, so a victim struck during the fall can be hit
        // again here.
        if (e.m_20182_().m_82554_(land) <= 4.0 + e.m_20205_() * 0.5) this.strike(e, 14);
      }
    }
    if (t >= warn + fall + 14) this.finish(true);
  }

  /** THROW: marks the target's spot, then hurls the spear onto it and takes it back. */
  private void tickThrow(ServerLevel level, int t, @Nullable Player target) {
    int warn = 40;
    // Halving each tick brings the drift from the spear orbit to rest.
    this.m_20256_(this.m_20184_().m_82490_(0.5)); // slow down
    Vec3 hand = this.m_20182_().m_82520_(0, 4.2, 0);
    if (t < warn) {
      // track the target's floor spot until ten ticks before the throw
      if (target != null && t < warn - 10) this.aimTo = this.ground(target.m_20182_());
      if (t % 3 == 1) BossFx.disk(level, YELLOW, this.aimTo, 5);
      Vec3 d = this.aimTo.m_82546_(hand);
      if (t % 3 == 1) ModNetwork.fx(level, new ModNetwork.Fx(8, hand.f_82479_, hand.f_82480_, hand.f_82481_, (float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_, 0.05F, 4, GOLD));
      if (t % 10 == 0) level.m_5594_(null, this.m_20183_(), SoundEvents.f_12517_, SoundSource.HOSTILE, 2.0F, 0.8F + t * 0.01F);
      return;
    }
    Vec3 d;
    if (t == warn) {
      this.m_8061_(EquipmentSlot.MAINHAND, net.minecraft.world.item.ItemStack.f_41583_);
      d = this.aimTo.m_82546_(hand);
      ModNetwork.fx(level, new ModNetwork.Fx(8, hand.f_82479_, hand.f_82480_, hand.f_82481_, (float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_, 0.45F, 6, BEAM));
      level.m_5594_(null, this.m_20183_(), SoundEvents.f_12520_, SoundSource.HOSTILE, 3.0F, 0.6F);
    }
    // The impact comes 4 ticks after the release and reaches 5 blocks plus half the victim's
    // width.
    if (t == warn + 4) {
      Vec3 p = this.aimTo;
      // the impact
      ModNetwork.fx(level, new ModNetwork.Fx(12, p.f_82479_, p.f_82480_, p.f_82481_, 7, 4, 0, 0, 22, GOLD));
      ModNetwork.fx(level, new ModNetwork.Fx(12, p.f_82479_, p.f_82480_, p.f_82481_, 4, 6, 0, 0, 16, 0xFFFFFF));
      ModNetwork.fx(level, new ModNetwork.Fx(8, p.f_82479_, p.f_82480_ + 20, p.f_82481_, 0, -20, 0, 1.6F, 12, BEAM));
      ModNetwork.shake(level, p, 40, 1.6F, 12);
      level.m_8767_(ParticleTypes.f_123747_, p.f_82479_, p.f_82480_ + 1, p.f_82481_, 2, 0.5, 0.5, 0.5, 0);
      level.m_5594_(null, BlockPos.m_274446_(p), SoundEvents.f_11913_, SoundSource.HOSTILE, 3.0F, 0.9F);
      level.m_5594_(null, BlockPos.m_274446_(p), SoundEvents.f_12089_, SoundSource.HOSTILE, 2.0F, 1.2F);
      for (LivingEntity e : this.victims(level, new AABB(p, p).m_82377_(5.0, 4.0, 5.0))) {
        if (e.m_20182_().m_82554_(p) <= 5.0 + e.m_20205_() * 0.5) {
          this.magic(e, 18);
          e.m_20254_(8); // and sets them on fire
        }
      }
    }
    if (t == warn + 22) { // the spear returns to her hand
      this.m_8061_(EquipmentSlot.MAINHAND, new net.minecraft.world.item.ItemStack(ModSolarGear.SOLAR_SPEAR.get()));
      level.m_5594_(null, this.m_20183_(), SoundEvents.f_12516_, SoundSource.HOSTILE, 2.0F, 0.8F);
      this.finish(true);
    }
  }

  /** REST: she settles at the center for a while and takes extra damage meanwhile. */
  private void tickRest(ServerLevel level, int t) {
    this.hover(this.center().m_82520_(0, 0.1, 0), 0.45);
    if (t == 1) level.m_5594_(null, this.m_20183_(), SoundEvents.f_11738_, SoundSource.HOSTILE, 2.0F, 0.8F);
    // The rest is not counted. It clears the three-move counter itself and sets a 20-tick
    // cooldown.
    if (t >= 90) { this.sinceRest = 0; this.cooldown = 20; this.finish(false); }
  }

  /** GUARD: she stands still and reflects physical and projectile hits (see {@link #counter}). */
  private void tickGuard(ServerLevel level, int t, @Nullable Player target) {
    this.m_20256_(Vec3.f_82478_);
    if (t == 1) {
      level.m_5594_(null, this.m_20183_(), SoundEvents.f_11679_, SoundSource.HOSTILE, 2.0F, 0.7F);
      level.m_5594_(null, this.m_20183_(), SoundEvents.f_11736_, SoundSource.HOSTILE, 2.0F, 1.6F);
    }
    if (t % 20 == 10) level.m_5594_(null, this.m_20183_(), SoundEvents.f_11737_, SoundSource.HOSTILE, 2.0F, 1.8F);
    if (t % 4 == 1) ModNetwork.fx(level, new ModNetwork.Fx(5, this.m_20185_(), this.floorY(), this.m_20189_(), 2.4F, GOLD, 1.0F, 0, 5, -1));
    // The guard reflects for 70 ticks and counts as a move.
    if (t >= 70) this.finish(true);
  }

  /** SLASH: a wave of light travels along the locked line, hitting each victim once. */
  private void tickSlash(ServerLevel level, int t) {
    int warn = 20; double len = 26, speed = 1.3;
    Vec3 from = new Vec3(this.aimFrom.f_82479_, this.floorY(), this.aimFrom.f_82481_);
    Vec3 dir = this.aimTo.m_82546_(from).m_82542_(1, 0, 1);
    // A zero-length line would fail to normalize, so she slashes along her facing instead.
    dir = dir.m_82556_() < 1.0E-4 ? Vec3.m_82498_(0, this.m_146908_()) : dir.m_82541_();
    this.m_20256_(Vec3.f_82478_); // rooted while slashing
    if (t < warn) {
      this.face(from.m_82549_(dir));
      if (t % 3 == 1) BossFx.lane(level, YELLOW, from, from.m_82549_(dir.m_82490_(len)), 3.4);
      return;
    }
    if (t == warn) {
      level.m_5594_(null, this.m_20183_(), SoundEvents.f_12317_, SoundSource.HOSTILE, 3.0F, 0.5F);
      level.m_5594_(null, this.m_20183_(), SoundEvents.f_11738_, SoundSource.HOSTILE, 1.5F, 2.0F);
    }
    double along = (t - warn) * speed;
    // The wave moves 1.3 blocks a tick over 26 blocks, so the move ends at t = 41.
    if (along > len) { this.finish(true); return; } // the wave reached the end of the line
    Vec3 side = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
    Vec3 at = from.m_82549_(dir.m_82490_(along)).m_82520_(0, 1.0, 0);
    Vec3 a = at.m_82546_(side.m_82490_(2.3)), b = at.m_82549_(side.m_82490_(2.3));
    ModNetwork.fx(level, new ModNetwork.Fx(8, a.f_82479_, a.f_82480_, a.f_82481_,
        (float) (b.f_82479_ - a.f_82479_), 0, (float) (b.f_82481_ - a.f_82481_), 0.6F, 3, BEAM));
    ModNetwork.fx(level, new ModNetwork.Fx(8, a.f_82479_, a.f_82480_ + 0.4, a.f_82481_,
        (float) (b.f_82479_ - a.f_82479_), 0, (float) (b.f_82481_ - a.f_82481_), 0.35F, 3, GOLD));
    for (LivingEntity e : this.victims(level, new AABB(at, at).m_82377_(2.8, 2.0, 2.8))) {
      Vec3 p = e.m_20182_().m_82546_(at).m_82542_(1, 0, 1); // offset along the line and across it
      // A victim is struck once when it is within 1.4 blocks along the line and 2.5 across it.
      if (Math.abs(p.m_82526_(dir)) < 1.4 && Math.abs(p.m_82526_(side)) < 2.5 && this.hitOnce.add(e.m_19879_())) this.magic(e, 15);
    }
  }

  // --- death ---------------------------------------------------------------------------------

  @Override
  public void m_6667_(DamageSource source) {
    super.m_6667_(source);
    this.bar.m_142711_(0);
    if (!this.m_9236_().f_46443_) { // mark every player nearby
      for (ServerPlayer p : ((ServerLevel) this.m_9236_()).m_6907_()) {
        // The 96 is compared squared.
        if (p.m_20280_(this) < 96.0 * 96) p.getPersistentData().m_128379_("MagicCrawlerHunted", true);
      }
    }
  }

  @Override
  protected void m_6668_(DamageSource source) {
    // The base drop is held back here and run from the death timer once the animation ends.
    this.deathSource = source; // drops wait for the end of the death animation
  }

  @Override
  protected boolean m_6124_() {
    return true;
  }

  @Override
  protected void m_6153_() {
    this.f_20919_++;
    Vec3 hole = Vec3.m_82512_(this.core());
    Vec3 goal = hole.m_82492_(0, 1.6, 0); // she sinks toward the core
    Vec3 d = goal.m_82546_(this.m_20182_());
    this.m_20256_(Vec3.f_82478_);
    // The step toward the core grows each tick: 3.2% of the gap at the first tick and 17% at tick
    // 70.
    this.m_146884_(this.m_20182_().m_82549_(d.m_82490_(Math.min(1.0, 0.03 + this.f_20919_ * 0.002))));
    if (!(this.m_9236_() instanceof ServerLevel level) || this.m_213877_()) return;
    if (f_20919_ % 2 == 0) { // particles drawn into the core
      for (int i = 0; i < 6; i++) {
        double a = this.f_19796_.m_188500_() * Math.PI * 2;
        double r = 2.0 + this.f_19796_.m_188500_() * 3.0;
        Vec3 p = this.m_20182_().m_82520_(Math.cos(a) * r, 1.5 + (this.f_19796_.m_188500_() - 0.5) * 3.0, Math.sin(a) * r);
        Vec3 v = hole.m_82546_(p).m_82490_(0.12);
        level.m_8767_(ParticleTypes.f_123810_, p.f_82479_, p.f_82480_, p.f_82481_, 0, v.f_82479_, v.f_82480_, v.f_82481_, 1.0);
      }
    }
    if (f_20919_ == 1) {
      level.m_5594_(null, this.m_20183_(), SoundEvents.f_11738_, SoundSource.HOSTILE, 3.0F, 0.5F);
      level.m_5594_(null, this.m_20183_(), SoundEvents.f_12288_, SoundSource.HOSTILE, 1.5F, 1.6F);
    }
    if (f_20919_ >= DEATH_TICKS) {
      ModNetwork.fx(level, new ModNetwork.Fx(12, hole.f_82479_, hole.f_82480_ - 1, hole.f_82481_, 16, 6, 0, 0, 30, GOLD));
      ModNetwork.fx(level, new ModNetwork.Fx(12, hole.f_82479_, hole.f_82480_ - 1, hole.f_82481_, 9, 9, 0, 0, 22, 0xFFFFFF));
      ModNetwork.fx(level, new ModNetwork.Fx(8, hole.f_82479_, hole.f_82480_ + 40, hole.f_82481_, 0, -50, 0, 3.0F, 20, BEAM));
      ModNetwork.shake(level, hole, 64, 2.2F, 20);
      level.m_8767_(ParticleTypes.f_123747_, hole.f_82479_, hole.f_82480_, hole.f_82481_, 4, 1, 1, 1, 0);
      level.m_8767_(ParticleTypes.f_123810_, hole.f_82479_, hole.f_82480_, hole.f_82481_, 120, 1, 1, 1, 0.6);
      level.m_5594_(null, BlockPos.m_274446_(hole), SoundEvents.f_11913_, SoundSource.HOSTILE, 5.0F, 0.6F);
      level.m_5594_(null, BlockPos.m_274446_(hole), SoundEvents.f_11891_, SoundSource.HOSTILE, 1.0F, 1.8F);
      // drops land at the nearest living player, else above the center
      Player near = level.m_45930_(this, 96.0);
      Vec3 drop = near != null && near.m_6084_() ? near.m_20182_() : this.center().m_82520_(0, 1, 0);
      // She is moved to the player so the loot spawns there, then put back at the hole before
      // removal.
      this.m_6034_(drop.f_82479_, drop.f_82480_ + 0.5, drop.f_82481_);
      super.m_6668_(this.deathSource != null ? this.deathSource : this.m_269291_().m_269264_());
      for (net.minecraft.world.entity.item.ItemEntity it : level.m_6443_(net.minecraft.world.entity.item.ItemEntity.class,
          this.m_20191_().m_82400_(3.0), e -> e.f_19797_ < 2)) {
        it.m_20256_(Vec3.f_82478_);
        it.m_32061_();
        it.m_149678_();
      }
      this.m_6034_(hole.f_82479_, hole.f_82480_ - 0.5, hole.f_82481_);
      level.m_7605_(this, (byte) 60); // the client's death puff
      this.m_142687_(Entity.RemovalReason.KILLED);
    }
  }

  @Override
  protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
    super.m_7472_(source, looting, recentlyHit);
    this.m_19983_(new net.minecraft.world.item.ItemStack(ModSolar.LIGHT_HEART_ITEM.get()));
    // The amounts are 10–20, 2–4 and 3–5.
    this.m_19983_(new net.minecraft.world.item.ItemStack(Items.f_42417_, 10 + this.f_19796_.m_188503_(11)));
    this.m_19983_(new net.minecraft.world.item.ItemStack(Items.f_41912_, 2 + this.f_19796_.m_188503_(3)));
    this.m_19983_(new net.minecraft.world.item.ItemStack(ModSolar.SUNSTEEL_ORE_ITEM.get(), 3 + this.f_19796_.m_188503_(3)));
  }

  @Override
  public void m_6457_(ServerPlayer player) {
    super.m_6457_(player);
    // The bar is shown only to players who can see her.
    this.bar.m_6543_(player);
  }

  @Override
  public void m_6452_(ServerPlayer player) {
    super.m_6452_(player);
    this.bar.m_6539_(player);
  }

  @Override
  public void m_7380_(CompoundTag tag) {
    super.m_7380_(tag);
    if (this.core != null) tag.m_128365_("Core", NbtUtils.m_129224_(this.core));
    if (this.order != null) {
      tag.m_128385_("Order", this.order);
      tag.m_128405_("Phase", this.phase);
      tag.m_128379_("Furious", this.furious());
    }
  }

  @Override
  public void m_7378_(CompoundTag tag) {
    super.m_7378_(tag);
    if (tag.m_128441_("Core")) this.core = NbtUtils.m_129239_(tag.m_128469_("Core"));
    if (tag.m_128441_("Order")) {
      int[] o = tag.m_128465_("Order");
      if (o.length == 3) {
        this.order = o;
        // The phase is clamped to 0..2 so a bad tag cannot index past the order. The move in
        // progress is not saved, so she resumes idle.
        this.phase = Math.max(0, Math.min(2, tag.m_128451_("Phase")));
        this.f_19804_.m_135381_(WEAPON, o[this.phase]);
        this.f_19804_.m_135381_(FURIOUS, tag.m_128471_("Furious"));
        this.bar.m_6456_(this.barName());
      }
    }
  }

  @Override
  protected SoundEvent m_7515_() {
    return SoundEvents.f_144243_;
  }

  @Override
  protected SoundEvent m_7975_(DamageSource source) {
    return SoundEvents.f_12201_;
  }

  @Override
  protected SoundEvent m_5592_() {
    return SoundEvents.f_11738_;
  }
}
