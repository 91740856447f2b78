/*
 * Creates and runs the colossal emerald boss's attacks. choose returns one Attack per turn, either
 * from a system property or by a weighted random pick over the moves allowed in the boss's current
 * form, skipping the previous key. Each Attack is driven only through tick with a rising t,
 * finished(t) and end, and keeps its progress in its own instance fields, so every use needs a
 * fresh instance. Shared helpers supply flat and cardinal directions, wall distances along a lane
 * and floor marks, while Rings, Hop and crash give the expanding shock rings, hops and landings
 * that several moves reuse.
 */
package com.ralsania.boss;

import com.ralsania.entity.EmeraldShardEntity;
import com.ralsania.network.ModNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * The colossal emerald's move set.
 *
 * <p>Most attacks show a red warning on the floor before they hit; green marks
 * the boss's own energy (beams and shards).</p>
 *
 * <p>Attacks are stepped once per server tick with an increasing {@code t};
 * {@link Attack#finished} tells when one is over.</p>
 *
 * <p><b>Testing:</b> {@code -Dralsania.emeraldattack=N} forces the pick.
 * A comma separates the normal-form and block-form choice, {@code |} or
 * {@code /} separate alternatives picked at random.</p>
 */
public final class EmeraldAttacks {

	/**
	 * Holds only static members and nested types, so it is never instantiated.
	 */
	private EmeraldAttacks() {
	}

	/** Red floor warning. */
	public static final DustParticleOptions WARN =
			new DustParticleOptions(new Vector3f(1.0F, 0.15F, 0.1F), 1.4F);

	/** Thin red aim lines. */
	private static final DustParticleOptions AIM =
			new DustParticleOptions(new Vector3f(1.0F, 0.25F, 0.2F), 1.0F);

	/** Green beams: the boss's own energy. */
	private static final DustParticleOptions BEAM =
			new DustParticleOptions(new Vector3f(0.3F, 1.0F, 0.55F), 3.2F);

	/** Block used for spike columns. */
	private static final BlockState SPIKE = Blocks.f_50268_.m_49966_();

	/**
	 * Attack keys: choose compares them with the previous key to avoid repeats, and the testing
	 * property parses them as plain numbers; normal-form keys are 0 to 3 and the rest start at 10.
	 */
	public static final int SLAM = 0;
	public static final int CHARGE = 1;
	public static final int POUND = 2;
	public static final int FISSURE = 3;
	public static final int TUMBLE = 10;
	public static final int PRISM = 11;
	public static final int GRID = 12;
	public static final int GRAVITY = 13;
	public static final int CAGE = 14;
	public static final int ROYAL_RAIN = 15;
	public static final int ROYAL_FAN = 16;
	public static final int ROYAL_SPIRAL = 17;
	public static final int METEOR = 18;

	// --- Contract -------------------------------------------------------------

	/** One move. State lives in the instance; the brain just calls {@link #tick}. */
	public abstract static class Attack {
		/**
		 * key identifies the move for the no-repeat check, pose is fixed per subclass, and
		 * duration is read only by the default finished.
		 */
		private final int key;
		private final int pose;
		private final int duration;

		protected Attack(int key, int pose, int duration) {
			this.key = key;
			this.pose = pose;
			this.duration = duration;
		}

		public int key() {
			return key;
		}

		public int pose() {
			return pose;
		}

		/** Default: time-limited. Looping attacks override this with a real end rule. */
		public boolean finished(int t) {
			return t >= duration;
		}

		/**
		 * Called once per step with t counting up from 0; target may be null, so every move must
		 * cope with a missing player.
		 */
		public abstract void tick(ColossalEmeraldEntity boss, ServerLevel level, int t, @Nullable ServerPlayer target);

		/**
		 * Tumble and Meteor override this to undo state they set on the boss when a move stops.
		 */
		public void end(ColossalEmeraldEntity boss, ServerLevel level) {
		}
	}

	/**
	 * Candidate for the weighted pick: make builds the attack from the boss, minDist is the least
	 * target distance at which it may be chosen, and weight is its share of the roll.
	 */
	private record Entry(int key, Function<ColossalEmeraldEntity, Attack> make, double minDist,
	                     int weight) {
	}

	// --- Selection ------------------------------------------------------------

	public static Attack choose(ColossalEmeraldEntity boss, ServerPlayer target, double dist, int last) {
		// Testing override. For a value such as 0|1,10/11 the normal form picks SLAM or CHARGE at
		// random, and the block form uses the part after the comma when there is one, picking
		// TUMBLE or PRISM. A non-numeric option makes parseInt throw.
		String forced = System.getProperty("ralsania.emeraldattack");
		if (forced != null) {
			String[] parts = forced.split(",");
			String[] opts = parts[boss.blockForm() && parts.length > 1 ? 1 : 0].trim().split("[|/]");
			int key = Integer.parseInt(opts[boss.m_217043_().m_188503_(opts.length)].trim());
			// A number with no case here, such as CAGE, breaks out and falls through to the normal
			// weighted pick.
			switch (key) {
				case SLAM:
					return new Slam();
				case CHARGE:
					return new Charge(boss);
				case POUND:
					return new Pound(boss);
				case FISSURE:
					return new Fissure(boss);
				case TUMBLE:
					return new Tumble(boss);
				case PRISM:
					return new Prism(boss);
				case GRID:
					return new Grid(boss);
				case GRAVITY:
					return new Gravity();
				case ROYAL_RAIN:
					return new RoyalRain();
				case ROYAL_FAN:
					return new RoyalFan();
				case ROYAL_SPIRAL:
					return new RoyalSpiral(boss);
				case METEOR:
					return new Meteor();
				default:
					break;
			}
		}

		// Weighted pick over the moves in range, never repeating the last one.
		List<Entry> all = new ArrayList<>();
		// King form is tested before block form, so a boss that reports both uses the king list.
		if (boss.isKing()) {
			// While healing, the moving attacks are left out.
			boolean still = boss.healing();
			if (!still) {
				all.add(new Entry(TUMBLE, Tumble::new, 0, 4));
				all.add(new Entry(POUND, Pound::new, 0, 3));
			}
			all.add(new Entry(PRISM, Prism::new, 0, 3));
			all.add(new Entry(GRID, Grid::new, 0, 4));
			all.add(new Entry(GRAVITY, b -> new Gravity(), 0, 3));
			all.add(new Entry(FISSURE, Fissure::new, 0, 4));
			all.add(new Entry(ROYAL_RAIN, b -> new RoyalRain(), 0, 4));
			all.add(new Entry(ROYAL_FAN, b -> new RoyalFan(), 0, 4));
			all.add(new Entry(ROYAL_SPIRAL, RoyalSpiral::new, 0, 3));
			if (!still) {
				all.add(new Entry(METEOR, b -> new Meteor(), 0, 3));
			}
		} else if (boss.blockForm()) {
			all.add(new Entry(TUMBLE, Tumble::new, 0, 5));
			all.add(new Entry(PRISM, Prism::new, 0, 4));
			all.add(new Entry(GRID, Grid::new, 0, 4));
			all.add(new Entry(GRAVITY, b -> new Gravity(), 0, 4));
		} else {
			// Point-blank shortcut for the normal form: below 5 blocks, and not straight after a
			// SLAM, this returns a Slam when the draw is under 0.6, before any weighting.
			if (dist < 5 && last != SLAM && boss.m_217043_().m_188501_() < 0.6F) {
				return new Slam();
			}
			// CHARGE has minDist 5, so it is only eligible at range; an enraged boss weights
			// FISSURE 5 instead of 3.
			all.add(new Entry(CHARGE, Charge::new, 5, 5));
			all.add(new Entry(POUND, Pound::new, 0, 4));
			all.add(new Entry(FISSURE, Fissure::new, 0, boss.enraged() ? 5 : 3));
		}

		// Keeps the moves allowed at this distance that differ from last, summing their weights
		// for the roll.
		List<Entry> ok = new ArrayList<>();
		int total = 0;
		for (Entry e : all) {
			if (dist >= e.minDist() && e.key() != last) {
				ok.add(e);
				total += e.weight();
			}
		}
		if (ok.isEmpty()) {
			// Fallback when every move is filtered out.
			return boss.blockForm() ? new Gravity()
					: (dist < 6 ? new Slam() : new Pound(boss));
		}
		// Weighted walk: the roll, drawn against total, is reduced by each weight until it goes
		// negative. Example in block form after TUMBLE: PRISM, GRID and GRAVITY weigh 4 each
		// (total 12); a roll of 5 drops to 1 after PRISM and to -3 after GRID, so a Grid is made.
		int roll = boss.m_217043_().m_188503_(total);
		for (Entry e : ok) {
			roll -= e.weight();
			if (roll < 0) {
				return e.make().apply(boss);
			}
		}
		// Reached only if the walk above never went negative; returns the first eligible move.
		return ok.get(0).make().apply(boss);
	}

	// --- Shared helpers -------------------------------------------------------

	private static Vec3 flat(Vec3 v) {
		// Copies the input with its vertical component set to 0; when the copy's m_82556_ is under
		// 1e-6, as for a vertical or zero input, (0,0,1) is returned instead.
		Vec3 f = new Vec3(v.f_82479_, 0, v.f_82481_);
		return f.m_82556_() < 1.0E-6 ? new Vec3(0, 0, 1) : f.m_82541_();
	}

	/** Snap a direction to the nearest cardinal (x or z). */
	private static Vec3 cardinal(Vec3 d) {
		// Ties go to the x axis, and a zero vector still gives +x; the z branch runs only when |z|
		// is larger than |x|, so its sign is never zero. Example: (0.3, 0, -0.8) snaps to (0, 0,
		// -1).
		return Math.abs(d.f_82479_) >= Math.abs(d.f_82481_)
				? new Vec3(Math.signum(d.f_82479_) == 0.0 ? 1 : Math.signum(d.f_82479_), 0, 0)
				: new Vec3(0, 0, Math.signum(d.f_82481_));
	}

	/** 0=+x 1=-x 2=+z 3=-z — the roll animation's direction encoding. */
	private static int dirIndex(Vec3 d) {
		// Expects cardinal input; any vector that is not clearly +x, -x or +z is reported as 3.
		return d.f_82479_ > 0.5 ? 0 : d.f_82479_ < -0.5 ? 1 : d.f_82481_ > 0.5 ? 2 : 3;
	}

	/** Cardinal direction from the boss to the target — charges and rolls commit to an axis. */
	private static Vec3 aimAt(ColossalEmeraldEntity boss, @Nullable ServerPlayer target) {
		// With no target the boss's own m_20154_ vector is snapped instead, so a lone boss still
		// commits to an axis.
		return cardinal(target == null ? boss.m_20154_() : target.m_20182_().m_82546_(boss.m_20182_()));
	}

	/**
	 * Shortest distance to a wall along {@code dir}, sampled on three parallel
	 * rays; {@code max} when the lane is clear.
	 */
	private static double laneLength(ColossalEmeraldEntity boss, Vec3 dir, double front, double h, double max) {
		// Rays start front blocks ahead at height h and run max blocks; the side rays sit one
		// block to either side, perp being dir turned a quarter turn in the horizontal plane.
		// Example: hits at 12 and 9 on two rays and a miss on the third give 9; a lane where all
		// three miss returns max, 40 for Charge and Tumble.
		double best = max;
		for (double side : new double[]{-1, 0, 1}) {
			Vec3 perp = new Vec3(-dir.f_82481_, 0, dir.f_82479_).m_82490_(side);
			Vec3 from = boss.m_20182_().m_82520_(0, h, 0).m_82549_(dir.m_82490_(front)).m_82549_(perp);
			Vec3 to = from.m_82549_(dir.m_82490_(max));
			HitResult hit = boss.m_9236_().m_45547_(new ClipContext(from, to,
					ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, boss));
			if (hit.m_6662_() != HitResult.Type.MISS) {
				best = Math.min(best, hit.m_82450_().m_82554_(from));
			}
		}
		return Math.max(0, best);
	}

	/**
	 * Floor marks: one under each player plus spread extras around them, and
	 * random ones around the arena centre.
	 */
	public static List<Vec3> marks(ColossalEmeraldEntity boss, int perPlayer, int random, double spread) {
		// The list holds fighters × perPlayer + random marks. Example marks(boss, 2, 3, 3.0) with
		// two fighters gives 7: for each player one with zero offset and one within ±3 blocks on
		// each horizontal axis, plus three around the arena centre.
		List<Vec3> out = new ArrayList<>();
		double y = boss.floorY();
		RandomSource rnd = boss.m_217043_();
		for (ServerPlayer p : boss.fighters()) {
			for (int i = 0; i < perPlayer; i++) {
				double off = i == 0 ? 0 : spread;
				out.add(new Vec3(p.m_20185_() + (rnd.m_188500_() - 0.5) * 2 * off, y,
						p.m_20189_() + (rnd.m_188500_() - 0.5) * 2 * off));
			}
		}
		Vec3 c = boss.arenaCenter();
		// Random marks lie at a random angle and 4 to 18 blocks from arenaCenter, all at floorY.
		for (int i = 0; i < random; i++) {
			double a = rnd.m_188500_() * Math.PI * 2;
			double r = 4 + rnd.m_188500_() * 14;
			out.add(new Vec3(c.f_82479_ + Math.cos(a) * r, y, c.f_82481_ + Math.sin(a) * r));
		}
		return out;
	}

	private static boolean near(ServerPlayer p, Vec3 c, double radius) {
		// Compares the offset's squared length with radius squared, and also requires the height
		// difference to stay under 2.5 blocks.
		return p.m_20182_().m_82546_(c).m_165925_() < radius * radius && Math.abs(p.m_20186_() - c.f_82480_) < 2.5;
	}

	/** Adds a push to a player's motion and marks it for syncing. */
	private static void launch(ServerPlayer p, Vec3 push, double up) {
		// Adds to the existing motion rather than replacing it, so pushes stack with the player's
		// own movement; the vertical part of push is ignored and up is used instead.
		p.m_20256_(p.m_20184_().m_82520_(push.f_82479_, up, push.f_82481_));
		p.f_19864_ = true;
	}

	/** Dust in a specific block's colour. */
	private static void dust(ServerLevel level, BlockState state, Vec3 at, int count, double spread) {
		// Lifts the particles 0.2 above the point with a fixed 0.2 vertical spread; count and
		// horizontal spread come from the caller.
		BossFx.send(level, new BlockParticleOption(ParticleTypes.f_123794_, state),
				at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, count, spread, 0.2, spread, 0.15);
	}

	// --- Spikes ----------------------------------------------------------------

	/** Raises a temporary spike column with dust and an occasional sound. */
	private static void column(ColossalEmeraldEntity boss, ServerLevel level, BlockPos base, int height, int ticks) {
		// The block at step h gets ticks - h * 4, e.g. height 3 with 40 ticks gives 40, 36 and 32.
		for (int h = 0; h < height; h++) {
			boss.placeTemp(base.m_6630_(h), SPIKE, ticks - h * 4);
		}
		Vec3 c = Vec3.m_82539_(base);
		dust(level, SPIKE, c, 10, 0.45);
		BossFx.send(level, ParticleTypes.f_123748_,
				c.f_82479_, c.f_82480_ + height * 0.5, c.f_82481_, 6, 0.4, height * 0.4, 0.4, 0);
		BossFx.send(level, ParticleTypes.f_123810_,
				c.f_82479_, c.f_82480_ + height + 0.2, c.f_82481_, 3, 0.2, 0.1, 0.2, 0.08);
		if (boss.m_217043_().m_188503_(3) == 0) {
			level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_144050_,
					SoundSource.HOSTILE, 1.2F, 0.5F + boss.m_217043_().m_188501_() * 0.3F);
		}
	}

	/** {@code count} ceiling drops scattered around {@code at}. */
	private static void rockfall(ColossalEmeraldEntity boss, Vec3 at, int count) {
		RandomSource rnd = boss.m_217043_();
		for (int i = 0; i < count; i++) {
			// Each drop lands within ±3.5 blocks of at on both horizontal axes; the second
			// dropFromCeiling argument is 18 plus a random value bounded by 12.
			boss.dropFromCeiling(at.m_82520_((rnd.m_188500_() - 0.5) * 7, 0, (rnd.m_188500_() - 0.5) * 7),
					18 + rnd.m_188503_(12));
		}
	}

	/**
	 * Expanding ground rings: particles every few ticks plus a per-ring hit set
	 * so each player is struck at most once per ring. Only grounded players are
	 * hit, so a ring can be jumped.
	 */
	static final class Rings {
		private final Vec3 center;
		private final double speed;
		private final float damage;
		/**
		 * Parallel lists: rings.get(i) holds ring i's front radius in a one-element array so it
		 * can grow in place, and hit.get(i) holds the UUIDs it has already struck. emit adds to
		 * both together, keeping the indices aligned.
		 */
		private final List<double[]> rings = new ArrayList<>(); // [radius]
		private final List<java.util.Set<java.util.UUID>> hit = new ArrayList<>();

		Rings(Vec3 center, double speed, float damage) {
			this.center = center;
			this.speed = speed;
			this.damage = damage;
		}

		void emit(ColossalEmeraldEntity boss) {
			rings.add(new double[]{1.5}); // start clear of the boss
			hit.add(new java.util.HashSet<>());
			boss.ring(center, (float) speed, 0x2EE070);
			boss.sound(SoundEvents.f_276532_, 2.0F, 0.6F);
		}

		void tick(ColossalEmeraldEntity boss, ServerLevel level, int t) {
			for (int i = 0; i < rings.size(); i++) {
				double[] ring = rings.get(i);
				ring[0] += speed;
				// The effective radius trails the stored front by one and a half steps.
				double r = ring[0] - 1.5 * speed;
				// Example with speed 0.38: on the first tick after emit the front is 1.88 and r is
				// 1.31, so the ring is skipped; one tick later r is 1.69 and it starts drawing and
				// hitting. Past 23 blocks it does nothing.
				if (r > 23 || r < 1.5) {
					continue;
				}
				// Particles appear only every fourth tick, their count growing with radius: r 20
				// gives 14 points, and anything under about 8.6 gives the minimum of 6; the t *
				// 0.03 term slowly turns the pattern.
				if (t % 4 == 0) {
					int n = Math.max(6, (int) (r * 0.7));
					for (int k = 0; k < n; k++) {
						double a = k * Math.PI * 2 / n + t * 0.03;
						BossFx.send(level, ParticleTypes.f_123748_,
								center.f_82479_ + Math.cos(a) * r, center.f_82480_ + 0.6, center.f_82481_ + Math.sin(a) * r,
								1, 0, 0.05, 0, 0);
					}
				}
				for (ServerPlayer p : boss.fighters()) {
					double d = Math.sqrt(p.m_20182_().m_82546_(center).m_165925_());
					// A grounded player is struck when r lies between 0.05 inside and 0.6 outside
					// their distance d and they are within 1.5 blocks of the centre's height; the
					// set's add returns false for a repeat and is tested last, so each ring hits a
					// player at most once.
					if (p.m_20096_() && r >= d - 0.05 && r <= d + 0.6
							&& Math.abs(p.m_20186_() - center.f_82480_) < 1.5 && hit.get(i).add(p.m_20148_())) {
						boss.strike(p, damage);
						p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 1));
						launch(p, Vec3.f_82478_, 0.45);
					}
				}
			}
		}
	}

	// --- 1. Ground slam ---------------------------------------------------------

	/** Crouch-then-launch ballistic arc, shared by anything that hops. */
	private static final class Hop {
		/**
		 * crouch is the tick count before takeoff and up the launch speed; landed stays true once
		 * set, so tick reports the landing only once.
		 */
		private final int crouch;
		private final double up;
		private int t;
		private boolean airborne;
		boolean landed;

		Hop(int crouch, double up) {
			this.crouch = crouch;
			this.up = up;
		}

		/** Advance one tick; returns true on the landing tick. */
		boolean tick(ColossalEmeraldEntity boss, ServerLevel level, double warnRadius) {
			// t counts from 1 on the first call, so with crouch 10 the jump happens on the tenth
			// call.
			t++;
			if (t <= crouch) {
				// Crouch: warning disk and dust, then the jump on the last tick.
				if (t % 3 == 1) {
					BossFx.disk(level, WARN, boss.feet(), warnRadius);
				}
				dust(level, Blocks.f_152559_.m_49966_(), boss.feet(), 2, 1.6);
				if (t == crouch) {
					boss.m_20334_(0, up, 0);
					boss.f_19812_ = true;
					boss.sound(SoundEvents.f_12361_, 2.0F, 0.5F);
					BossFx.send(level, ParticleTypes.f_123796_, boss.m_20185_(), boss.floorY() + 0.2, boss.m_20189_(),
							20, 1.5, 0.1, 1.5, 0.05);
				}
				return false;
			}
			// airborne is set only after the boss leaves the ground, so the grounded test below
			// cannot count the takeoff tick as a landing.
			if (!boss.m_20096_()) {
				airborne = true;
				if (t % 3 == 0) {
					BossFx.disk(level, WARN, boss.feet(), warnRadius);
				}
			}
			// Lands when the boss is grounded again after being airborne, or after crouch + 60
			// ticks even if it never left the ground, so a move waiting on a hop cannot stall.
			if (!landed && (airborne && boss.m_20096_() || t > crouch + 60)) {
				landed = true;
				return true;
			}
			return false;
		}
	}

	/** The landing every crash attack shares: quake, dust, damage and knockback. */
	private static void crash(ColossalEmeraldEntity boss, ServerLevel level, double radius, float damage) {
		boss.sound(SoundEvents.f_11913_, 2.0F, 0.6F);
		boss.sound(SoundEvents.f_11668_, 2.0F, 0.4F);
		ModNetwork.shake(level, boss.feet(), 32, 1.6F, 12);
		dust(level, Blocks.f_152559_.m_49966_(), boss.feet(), 90, radius * 0.6);
		BossFx.send(level, ParticleTypes.f_123748_,
				boss.m_20185_(), boss.floorY() + 0.5, boss.m_20189_(), 30, radius * 0.6, 0.3, radius * 0.6, 0);
		// Hits each fighter within radius + 0.2 and 2.5 blocks of height, pushing them 1.5 away
		// from the boss plus 0.6 up; a fighter straight above the centre gets flat's fallback
		// (0,0,1).
		for (ServerPlayer p : boss.fighters()) {
			if (near(p, boss.feet(), radius + 0.2)) {
				boss.strike(p, damage);
				launch(p, flat(p.m_20182_().m_82546_(boss.m_20182_())).m_82490_(1.5), 0.6);
			}
		}
	}

	/**
	 * One hop with a 10-tick crouch, then a crash of radius 5 for 14 damage on landing.
	 */
	static final class Slam extends Attack {
		private final Hop hop = new Hop(10, 0.65);

		Slam() {
			super(SLAM, 4, 84);
		}

		@Override
		public boolean finished(int t) {
			// Ends after the landing once t passes 24, even if the landing came sooner; 84 is the
			// hard cap, matching the duration passed to super.
			return hop.landed && t > 24 || t > 84;
		}

		@Override
		public void tick(ColossalEmeraldEntity boss, ServerLevel level, int t, @Nullable ServerPlayer target) {
			if (t == 0) {
				boss.sound(SoundEvents.f_144108_, 2.0F, 0.5F);
			}
			// hop is advanced only from t 1, so its own counter equals t; the crash runs only on
			// the tick the hop reports the landing.
			if (t <= 0 || !hop.tick(boss, level, 5)) {
				return;
			}
			crash(boss, level, 5, 14);
		}
	}

	// --- 2. Charge --------------------------------------------------------------

	/**
	 * Aim along an axis, mark a lane, charge down it; a wall ends a run early.
	 */
	static final class Charge extends Attack {
		/**
		 * done counts finished runs, dist is the measured clear lane, traveled how far the current
		 * run has gone, and hit is cleared per run so each player can be struck once per run.
		 */
		private final int charges;
		private int done;
		private int state; // 0 telegraph, 1 run, 2 pause, 3 done
		private int timer;
		private Vec3 dir = Vec3.f_82478_;
		private double dist;
		private double traveled;
		private final Set<java.util.UUID> hit = new HashSet<>();

		Charge(ColossalEmeraldEntity boss) {
			super(CHARGE, 5, Integer.MAX_VALUE);
			// Not enraged: 2 runs; enraged: 3, or 4 when m_21223_ is under 35% of m_21233_.
			charges = !boss.enraged() ? 2 : (boss.m_21223_() < boss.m_21233_() * 0.35F ? 4 : 3);
		}

		@Override
		public boolean finished(int t) {
			return state == 3;
		}

		/**
		 * Re-aims on the target's current axis, measures the lane from 1.4 blocks ahead at height
		 * 1.2 up to 40 blocks, resets the per-run state and returns to the telegraph state.
		 */
		private void aim(ColossalEmeraldEntity boss, @Nullable ServerPlayer target, boolean first) {
			dir = aimAt(boss, target);
			boss.face(dir);
			dist = laneLength(boss, dir, 1.4, 1.2, 40);
			// Later passes get a shorter wind-up.
			timer = first ? (boss.enraged() ? 12 : 18) : 9;
			traveled = 0;
			hit.clear();
			state = 0;
			boss.setAttackPose(5);
			boss.sound(SoundEvents.f_12361_, 2.0F, 0.6F);
		}

		@Override
		public void tick(ColossalEmeraldEntity boss, ServerLevel level, int t, @Nullable ServerPlayer target) {
			if (t == 0) {
				aim(boss, target, true);
				boss.sound(SoundEvents.f_12363_, 2.0F, 0.8F);
			}
			switch (state) {
				case 0 -> { // telegraph: a red lane marks the path
					boss.face(dir);
					if (timer % 3 == 0) {
						// The lane is drawn every third tick from the feet to dist + 1.4, so it
						// reaches the wall the lane check found.
						BossFx.lane(level, WARN, boss.feet(), boss.feet().m_82549_(dir.m_82490_(dist + 1.4)), 3);
					}
					dust(level, Blocks.f_152559_.m_49966_(), boss.feet().m_82546_(dir.m_82490_(1.2)), 3, 0.5);
					// Example: the first enraged run starts with timer 12, counts down for 12
					// ticks, then switches to running; the movement starts on the following tick.
					if (--timer <= 0) {
						state = 1;
						boss.sound(SoundEvents.f_12057_, 2.5F, 0.5F);
					}
				}
				case 1 -> {
					double speed = boss.enraged() ? 1.6 : 1.35;
					boss.m_6478_(MoverType.SELF, dir.m_82490_(speed));
					boss.m_20334_(0, boss.m_20184_().f_82480_, 0);
					boss.face(dir);
					// With speed 1.35, traveled reaches 1.35, 2.7, 4.05, 5.4 and 6.75; the
					// remainder mod 3 is below speed at 1.35, 4.05 and 6.75, so the footfall test
					// below passes about once per 3 blocks.
					traveled += speed;
					dust(level, Blocks.f_152559_.m_49966_(), boss.feet(), 6, 1.0);
					// Footfall sound roughly every three blocks.
					if (traveled % 3.0 < speed) {
						boss.sound(SoundEvents.f_12361_, 1.5F, 0.7F);
					}
					for (ServerPlayer p : boss.fighters()) {
						// Contact uses the boss box inflated by 0.6; each player takes 15 once per
						// run and is thrown 1.2 along dir plus 0.9 toward the side they stand on,
						// chosen by the sign of their offset dotted with the perpendicular, with 0
						// counted as positive.
						if (p.m_20191_().m_82381_(boss.m_20191_().m_82400_(0.6)) && hit.add(p.m_20148_())) {
							boss.strike(p, 15);
							Vec3 side = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
							double s = Math.signum(p.m_20182_().m_82546_(boss.m_20182_()).m_82526_(side));
							launch(p, dir.m_82490_(1.2).m_82549_(side.m_82490_((s == 0 ? 1 : s) * 0.9)), 0.55);
						}
					}
					boolean wall = boss.f_19862_;
					// A run ends when f_19862_ is set (the wall case) or after covering the
					// measured lane plus 0.5.
					if (wall || traveled >= dist + 0.5) {
						impact(boss, level, wall);
					}
				}
				case 2 -> {
					if (--timer <= 0) {
						// After each pause another run is aimed until done reaches charges.
						if (done < charges) {
							aim(boss, target, false);
						} else {
							state = 3;
						}
					}
				}
				default -> {
				}
			}
		}

		private void impact(ColossalEmeraldEntity boss, ServerLevel level, boolean wall) {
			// Every impact pauses 8 ticks; a wall impact also drops 3 ceiling rocks in front, and
			// a wall on the last run switches to pose 7 with a 28 or 40 tick pause before state 3.
			done++;
			Vec3 front = boss.feet().m_82549_(dir.m_82490_(1.6));
			ModNetwork.shake(level, front, 32, wall ? 2.2F : 1.0F, 12);
			boss.sound(SoundEvents.f_11668_, 2.5F, 0.5F);
			boss.sound(SoundEvents.f_144108_, 2.5F, 0.6F);
			dust(level, Blocks.f_152550_.m_49966_(), front.m_82520_(0, 1, 0), 60, 1.5);
			state = 2;
			timer = 8;
			if (wall) {
				rockfall(boss, front, 3);
				if (done >= charges) {
					boss.setAttackPose(7);
					// Hitting a wall on the last charge leaves a longer recovery.
					timer = boss.enraged() ? 28 : 40;
					BossFx.send(level, ParticleTypes.f_123748_,
							boss.m_20185_(), boss.m_20186_() + boss.m_20206_() + 0.3, boss.m_20189_(),
							20, 0.8, 0.3, 0.8, 0);
				}
			}
		}
	}

	// --- 3. Ground pound ----------------------------------------------------------

	/**
	 * Repeated hops; each landing crashes and sends out an expanding ring that
	 * has to be jumped.
	 */
	static final class Pound extends Attack {
		/**
		 * after holds the t of the final landing and stays -1 until then, so finished can wait 75
		 * ticks for the rings to spread; 400 is a hard cap.
		 */
		private final int count;
		private int done;
		private Hop hop;
		private Rings rings;
		private int after = -1;

		Pound(ColossalEmeraldEntity boss) {
			super(POUND, 1, Integer.MAX_VALUE);
			count = boss.enraged() ? 4 : 3;
		}

		@Override
		public boolean finished(int t) {
			return after >= 0 && t - after > 75 || t > 400;
		}

		@Override
		public void tick(ColossalEmeraldEntity boss, ServerLevel level, int t, @Nullable ServerPlayer target) {
			if (t == 0) {
				// The Rings made here is replaced at each landing, which gets its own Rings
				// centred where the boss came down.
				rings = new Rings(boss.feet(), boss.enraged() ? 0.45 : 0.38, 9);
				hop = new Hop(14, 0.95);
				boss.sound(SoundEvents.f_144108_, 2.0F, 0.4F);
			}
			// The first hop crouches 14 ticks and later ones 7; each landing crashes with radius 4
			// for 12 and emits one ring, and the final one clears hop so no further hop starts.
			if (t > 0 && hop != null && hop.tick(boss, level, 4)) {
				rings = new Rings(boss.feet(), boss.enraged() ? 0.45 : 0.38, 9);
				crash(boss, level, 4, 12);
				rings.emit(boss);
				ringsAll.add(rings);
				if (++done < count) {
					hop = new Hop(7, 0.95);
					boss.setAttackPose(1);
				} else {
					hop = null;
					after = t;
				}
			}
			// Every ring set emitted so far keeps ticking, so earlier rings keep expanding while
			// the boss hops on; the loop runs over a copy of the list.
			for (Rings r : java.util.List.copyOf(ringsAll)) {
				r.tick(boss, level, t);
			}
		}

		/**
		 * Though declared last, this instance field is initialised before the constructor body
		 * runs, so it exists at t 0.
		 */
		private final java.util.List<Rings> ringsAll = new ArrayList<>();
	}

	// --- 4. Fissure -----------------------------------------------------------------
	//
	// A fan of shards above the boss, each homing on a fighter in turn, followed
	// by shards falling onto marked spots.

	static final class Fissure extends Attack {
		private final int count;

		Fissure(ColossalEmeraldEntity boss) {
			// Not enraged: 5 shards; enraged: 7, or 9 when m_21223_ is under 35% of m_21233_.
			this(boss, !boss.enraged() ? 5 : (boss.m_21223_() < boss.m_21233_() * 0.35F ? 9 : 7));
		}

		private Fissure(ColossalEmeraldEntity boss, int count) {
			// Duration and volleyEnd follow from count: with 5 shards the volley ends at 22 + 30 +
			// 6 = 58 and the move at 22 + 30 + 30 + 40 = 122.
			super(FISSURE, 1, 22 + count * GAP + 30 + 40);
			this.count = count;
			volleyEnd = 22 + count * GAP + 6;
		}

		/** Ticks between launches of successive shards. */
		private static final int GAP = 6;

		/**
		 * Spots picked for the falling shards, kept so their warning disks can be redrawn after
		 * the shards are spawned.
		 */
		private final List<Vec3> rain = new ArrayList<>();
		private final int volleyEnd;

		@Override
		public void tick(ColossalEmeraldEntity boss, ServerLevel level, int t, @Nullable ServerPlayer target) {
			List<ServerPlayer> fighters = boss.fighters();
			// The whole arc is spawned at t 0; the 22 + i * GAP argument staggers the shards, so
			// each one launches GAP ticks after the one before.
			if (t == 0) {
				boss.sound(SoundEvents.f_12363_, 2.0F, 0.6F);
				boss.sound(SoundEvents.f_11736_, 2.5F, 1.4F);
				if (target != null) {
					boss.face(flat(target.m_20182_().m_82546_(boss.m_20182_())));
				}
				// The shards spread in an arc above and behind the boss's head.
				Vec3 fwd = flat(boss.m_20154_());
				Vec3 side = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_);
				for (int i = 0; i < count; i++) {
					// Example with count 5: f is -1, -0.5, 0, 0.5, 1, so the middle shard sits
					// highest, 1.6 above the base offset, and the outer ones about 0.5 above it
					// and 4.2 × sin 1.25 ≈ 4 blocks to each side, all 0.8 behind.
					double f = count == 1 ? 0 : i / (count - 1.0) * 2 - 1; // -1..1
					double ang = f * 1.25; // about ±72°
					Vec3 pos = boss.m_20182_().m_82520_(0, boss.m_20206_() + 1.2 + Math.cos(ang) * 1.6, 0)
							.m_82549_(side.m_82490_(Math.sin(ang) * 4.2)).m_82546_(fwd.m_82490_(0.8));
					// Targets rotate through the fighter list by index, so with two fighters
					// shards 0, 2 and 4 go at the first and 1 and 3 at the second; with no
					// fighters every shard uses target, which may be null.
					ServerPlayer aim = fighters.isEmpty() ? target : fighters.get(i % fighters.size());
					EmeraldShardEntity shard = EmeraldShardEntity.create(level, boss, pos,
							1.35F, 22 + i * GAP, aim, fwd, 1.25, 9, 2.0);
					level.m_7967_(shard);
					BossFx.send(level, ParticleTypes.f_123810_, pos.f_82479_, pos.f_82480_, pos.f_82481_,
							6, 0.3, 0.3, 0.3, 0.05);
				}
			}
			if (t < 22 && t % 4 == 0) {
				boss.sound(SoundEvents.f_144243_, 2.0F, 0.6F + t * 0.04F);
			}
			// Once the last shard has launched, shards fall from above onto fresh marks.
			if (t == volleyEnd) {
				rain.clear();
				rain.addAll(marks(boss, 2, 3, 3.0));
				boss.sound(SoundEvents.f_12363_, 1.6F, 0.9F);
				for (Vec3 m : java.util.List.copyOf(rain)) {
					double top = boss.ceilingAbove(m);
					// Spawn height is 9 above the mark, lowered to 1.2 under a ceiling when
					// ceilingAbove finds one; NaN means none was found.
					double y = Double.isNaN(top) ? m.f_82480_ + 9 : Math.min(m.f_82480_ + 9, top - 1.2);
					EmeraldShardEntity shard = EmeraldShardEntity.create(level, boss, new Vec3(m.f_82479_, y, m.f_82481_),
							1.1F, 22 + boss.m_217043_().m_188503_(6), null, new Vec3(0, -1, 0), 1.4, 8, 2.2);
					shard.warnLine = false;
					level.m_7967_(shard);
				}
			}
			// Warning disks every third tick for 26 ticks from volleyEnd, over a copy of rain.
			if (t >= volleyEnd && t < volleyEnd + 26 && t % 3 == 0) {
				for (Vec3 m : java.util.List.copyOf(rain)) {
					BossFx.disk(level, WARN, m, 2.0);
				}
			}
		}
	}

	// --- 5. Tumble --------------------------------------------------------------------

	/**
	 * The block form rolls along a marked lane, several passes in a row.
	 */
	static final class Tumble extends Attack {
		/**
		 * Follows the same state machine as Charge with rolls passes; step counts ticks since the
		 * roll animation last restarted.
		 */
		private final int rolls;
		private int done;
		private int state; // 0 mark, 1 roll, 2 pause, 3 done
		private int timer;
		private int step;
		private Vec3 dir = Vec3.f_82478_;
		private double dist;
		private double traveled;
		private final Set<java.util.UUID> hit = new HashSet<>();

		Tumble(ColossalEmeraldEntity boss) {
			super(TUMBLE, 10, Integer.MAX_VALUE);
			// desperate adds a fifth pass.
			rolls = boss.desperate() ? 5 : 4;
		}

		@Override
		public boolean finished(int t) {
			return state == 3;
		}

		private void aim(ColossalEmeraldEntity boss, @Nullable ServerPlayer target, boolean first) {
			dir = aimAt(boss, target);
			// Lane measured from 1.6 ahead at height 1.5; the drawn lane is 3.6 wide against
			// Charge's 3.
			dist = laneLength(boss, dir, 1.6, 1.5, 40);
			timer = first ? 16 : 10;
			traveled = 0;
			hit.clear();
			state = 0;
			// -1 stops the roll animation while marking; the direction index is set only when the
			// roll starts.
			boss.setRoll(-1);
			boss.sound(SoundEvents.f_144108_, 1.5F, 0.5F);
		}

		@Override
		public void tick(ColossalEmeraldEntity boss, ServerLevel level, int t, @Nullable ServerPlayer target) {
			if (t == 0) aim(boss, target, true);
			switch (state) {
				case 0 -> { // mark the lane
					if (timer % 3 == 0) {
						BossFx.lane(level, WARN, boss.feet(), boss.feet().m_82549_(dir.m_82490_(dist + 1.6)), 3.6);
					}
					dust(level, Blocks.f_50268_.m_49966_(), boss.feet(), 2, 1.5);
					if (--timer <= 0) {
						state = 1;
						step = 0;
						boss.setRoll(dirIndex(dir));
					}
				}
				case 1 -> {
					// A fixed 0.75 per tick, so each four-step animation cycle covers 3 blocks and
					// a clear 40-block lane takes 54 ticks.
					boss.m_6478_(MoverType.SELF, dir.m_82490_(0.75));
					boss.m_20334_(0, boss.m_20184_().f_82480_, 0);
					traveled += 0.75;
					for (ServerPlayer p : boss.fighters()) {
						// Contact uses the box inflated by only 0.4; each player takes 16 once per
						// pass and is thrown 1.6 along the roll plus 0.6 up.
						if (p.m_20191_().m_82381_(boss.m_20191_().m_82400_(0.4)) && hit.add(p.m_20148_())) {
							boss.strike(p, 16);
							launch(p, dir.m_82490_(1.6), 0.6);
						}
					}
					boolean wall = boss.f_19862_;
					// Every fourth step restarts the roll animation with a thud.
					if (++step >= 4 && !wall && traveled < dist) {
						step = 0;
						boss.setRoll(dirIndex(dir));
						boss.sound(SoundEvents.f_11668_, 1.4F, 0.45F);
						boss.sound(SoundEvents.f_144108_, 1.6F, 0.6F);
						ModNetwork.shake(level, boss.feet(), 24, 0.8F, 6);
						dust(level, Blocks.f_152559_.m_49966_(), boss.feet(), 30, 1.8);
					}
					// Falls through to the landing below only when the lane is used up or a wall
					// stopped the block; a wall also brings down 3 rocks 2 blocks ahead.
					if (!wall && traveled < dist) return;
					done++;
					boss.setRoll(-1);
					boss.sound(SoundEvents.f_11668_, 2.5F, 0.4F);
					ModNetwork.shake(level, boss.feet(), 32, 1.8F, 12);
					dust(level, Blocks.f_152550_.m_49966_(), boss.feet().m_82549_(dir.m_82490_(1.6)), 50, 1.5);
					if (wall) {
						rockfall(boss, boss.feet().m_82549_(dir.m_82490_(2.0)), 3);
					}
					state = 2;
					timer = 8;
				}
				case 2 -> {
					if (--timer <= 0) {
						if (done < rolls) {
							aim(boss, target, false);
						} else {
							state = 3;
						}
					}
				}
				default -> { }
			}
		}

		@Override
		public void end(ColossalEmeraldEntity boss, ServerLevel level) {
			boss.setRoll(-1);
		}
	}

	// --- 6. Prism ---------------------------------------------------------------------

	/**
	 * Four beams from the boss: thin red aim lines first, then green beams that
	 * slowly sweep around, hitting anyone inside them.
	 */
	static final class Prism extends Attack {
		/**
		 * WARN_TICKS of aim lines, then fire ticks of sweeping beams; the duration is their sum,
		 * 158 or 178.
		 */
		private static final int WARN_TICKS = 28;
		private final double omega;
		private final int fire;
		private double angle;
		private final Map<java.util.UUID, Long> cooldown = new HashMap<>();

		Prism(ColossalEmeraldEntity boss) {
			this(boss, boss.desperate() ? 150 : 130);
		}

		private Prism(ColossalEmeraldEntity boss, int fire) {
			super(PRISM, 11, WARN_TICKS + fire);
			this.fire = fire;
			// Random sweep direction; faster when desperate.
			omega = (boss.m_217043_().m_188499_() ? 1 : -1) * (boss.desperate() ? 0.024 : 0.018);
		}

		private Vec3 dir(int i) {
			// Beam i points at angle + i × 90°, so the four beams form a cross in the horizontal
			// plane.
			double a = angle + i * Math.PI / 2;
			return new Vec3(Math.cos(a), 0, Math.sin(a));
		}

		@Override
		public void tick(ColossalEmeraldEntity boss, ServerLevel level, int t, @Nullable ServerPlayer target) {
			Vec3 center = boss.m_20182_().m_82520_(0, 1.3, 0);
			if (t == 0) {
				// Without a target the cross is aimed relative to +x.
				Vec3 d = target == null ? new Vec3(1, 0, 0) : flat(target.m_20182_().m_82546_(boss.m_20182_()));
				angle = Math.atan2(d.f_82481_, d.f_82479_) + Math.PI / 4; // start with the target between two beams
				boss.sound(SoundEvents.f_11736_, 2.5F, 0.6F);
			}
			if (t < WARN_TICKS) {
				if (t % 3 == 0) {
					for (int i = 0; i < 4; i++) {
						Vec3 from = center.m_82549_(dir(i).m_82490_(1.7));
						BossFx.line(level, AIM, from, BossFx.beamEnd(level, from, dir(i), 40, boss), 0.6, 0.0);
					}
				}
				if (t % 9 == 0) {
					boss.sound(SoundEvents.f_144243_, 2.0F, 0.6F + t * 0.03F);
				}
				return;
			}
			if (t == WARN_TICKS) {
				boss.sound(SoundEvents.f_12001_, 2.5F, 0.6F);
				boss.sound(SoundEvents.f_11739_, 2.5F, 1.4F);
			}
			// angle advances only while firing: 0.018 rad per tick over 130 ticks turns the cross
			// about 2.34 rad (134°), and desperate 0.024 over 150 ticks gives 3.6 rad.
			angle += omega;
			// The damage cooldown keys off world time: a player is hit at most once per 10 ticks
			// across all four beams, and the -100 default lets the first hit land at once.
			long now = level.m_46467_();
			for (int i = 0; i < 4; i++) {
				Vec3 from = center.m_82549_(dir(i).m_82490_(1.7));
				Vec3 end = BossFx.beamEnd(level, from, dir(i), 40, boss);
				if (t % 2 == 0) {
					BossFx.line(level, BEAM, from, end, 0.5, 0);
					BossFx.send(level, ParticleTypes.f_123748_, end.f_82479_, end.f_82480_, end.f_82481_,
							2, 0.2, 0.2, 0.2, 0);
				}
				for (ServerPlayer p : boss.fighters()) {
					if (BossFx.inBeam(p, from, end, 0.8) && now - cooldown.getOrDefault(p.m_20148_(), -100L) >= 10) {
						cooldown.put(p.m_20148_(), now);
						boss.strike(p, 6);
						p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 20, 0));
					}
				}
			}
			if (t % 20 == 0) {
				boss.sound(SoundEvents.f_11737_, 2.5F, 1.6F);
			}
		}
	}

	// --- 7. Grid ----------------------------------------------------------------------

	/**
	 * Waves of shards fired outward from the boss, either low (jump) or high
	 * (duck), each wave with one gap; players are told which to do.
	 */
	static final class Grid extends Attack {
		private static final int GAP = 24;
		private static final int FORM = 14;
		private final int waves;
		private final boolean[] high;
		private final double[] gapAngle;

		Grid(ColossalEmeraldEntity boss) {
			this(boss, boss.desperate() ? 7 : 5);
		}

		private Grid(ColossalEmeraldEntity boss, int waves) {
			// Waves fire at t 10, 34, 58 and so on, with 50 ticks after the last slot: 5 waves
			// give a duration of 180, 7 give 228.
			super(GRID, 12, 10 + waves * GAP + 50);
			this.waves = waves;
			high = new boolean[waves];
			gapAngle = new double[waves];
			RandomSource rnd = boss.m_217043_();
			for (int i = 0; i < waves; i++) {
				// First wave low, second high, then random.
				high[i] = i < 2 ? i == 1 : rnd.m_188499_();
				gapAngle[i] = rnd.m_188500_() * Math.PI * 2;
			}
		}

		@Override
		public void tick(ColossalEmeraldEntity boss, ServerLevel level, int t, @Nullable ServerPlayer target) {
			if (t == 0) {
				boss.sound(SoundEvents.f_276532_, 2.5F, 0.5F);
				boss.sound(SoundEvents.f_11736_, 2.0F, 1.2F);
			}
			// k is the wave index and pt the tick within it; only pt 0 fires, and t < 10 is tested
			// first because t - 10 is negative there.
			int k = (t - 10) / GAP;
			int pt = (t - 10) % GAP;
			if (t < 10 || k >= waves || pt != 0) {
				return;
			}
			Vec3 c = boss.m_20182_();
			boolean high = this.high[k];
			double y = c.f_82480_ + (high ? 1.95 : 0.35);
			int n = boss.desperate() ? 22 : 18;
			double gap = gapAngle[k];
			for (int i = 0; i < n; i++) {
				double a = i * Math.PI * 2 / n;
				// diff is the absolute angle between shard and gap, wrapped into 0..π by atan2 of
				// sin and cos. Shards within 0.32 rad are skipped: with 18 shards 0.35 rad apart
				// one or two are left out, with 22 shards 0.29 apart two or three.
				double diff = Math.abs(Math.atan2(Math.sin(a - gap), Math.cos(a - gap)));
				if (diff < 0.32) {
					continue; // leave the gap open
				}
				Vec3 dir = new Vec3(Math.cos(a), 0, Math.sin(a));
				// Shards start 2.6 blocks out at 0.35 (low) or 1.95 (high) above the boss's
				// position.
				Vec3 pos = new Vec3(c.f_82479_, y, c.f_82481_).m_82549_(dir.m_82490_(2.6));
				EmeraldShardEntity shard = EmeraldShardEntity.create(level, boss, pos,
						0.75F, FORM, null, dir, boss.desperate() ? 0.62 : 0.52, 6, 0.0);
				shard.warnLine = false;
				shard.reach = 0.32;
				level.m_7967_(shard);
			}
			if (high) {
				BossFx.ring(level, ParticleTypes.f_123810_, new Vec3(c.f_82479_, c.f_82480_ + 1.95, c.f_82481_), 3.4, 0.5);
				boss.sound(SoundEvents.f_144243_, 2.5F, 1.6F);
			} else {
				BossFx.ring(level, WARN, new Vec3(c.f_82479_, c.f_82480_ + 0.1, c.f_82481_), 3.4, 0.4);
				boss.sound(SoundEvents.f_144243_, 2.5F, 0.5F);
			}
			for (ServerPlayer p : boss.fighters()) {
				// Each fighter gets a green translated duck or jump prompt for this wave.
				p.m_5661_(Component.m_237115_(high
						? "boss.ralsania.emerald_duck" : "boss.ralsania.emerald_jump")
						.m_130940_(ChatFormatting.GREEN), true);
			}
			// Every second wave also sends a homing shard at the target.
			if (k % 2 == 1 && target != null) {
				Vec3 up = c.m_82520_(0, boss.m_20206_() + 1.5, 0);
				level.m_7967_(EmeraldShardEntity.create(level, boss, up, 1.4F, 18, target, new Vec3(1, 0, 0),
						1.2, 9, 2.0));
			}
		}
	}

	// --- 8. Gravity -------------------------------------------------------------------

	/**
	 * Pulls players toward the boss, then bursts: anyone close is hit and
	 * thrown outward, and a ring follows.
	 */
	static final class Gravity extends Attack {
		private Rings rings;

		/**
		 * Length of the pull phase; the burst comes at t 50 and the move runs to 140.
		 */
		private static final int PULL = 50;

		Gravity() {
			super(GRAVITY, 13, PULL + 90);
		}

		@Override
		public void tick(ColossalEmeraldEntity boss, ServerLevel level, int t, @Nullable ServerPlayer target) {
			Vec3 c = boss.feet();
			if (t == 0) {
				boss.sound(SoundEvents.f_11736_, 2.5F, 0.4F);
				boss.sound(SoundEvents.f_12288_, 1.0F, 1.6F);
			}
			if (t < PULL) {
				if (t % 3 == 0) {
					BossFx.disk(level, WARN, c, 7.5);
				}
				// Pull strength ramps from 0.04 to just under 0.09 across the phase; scaling the
				// offset by k / d makes each tick's added motion k long at any distance. Players
				// within 2 blocks are not pulled.
				double k = 0.04 + 0.05 * t / PULL;
				for (ServerPlayer p : boss.fighters()) {
					Vec3 to = c.m_82546_(p.m_20182_()).m_82542_(1, 0, 1);
					double d = to.m_82553_();
					if (d > 2.0) {
						p.m_20256_(p.m_20184_().m_82549_(to.m_82490_(k / d)));
						p.f_19864_ = true;
					}
				}
				for (int i = 0; i < 4; i++) {
					double a = t * 0.3 + i * Math.PI / 2;
					// Orbiting particles close in from 9 to about 2.35 blocks and restart every 20
					// ticks.
					double r = 9.0 - t % 20 * 0.35;
					BossFx.send(level, ColossalEmeraldEntity.GREEN,
							c.f_82479_ + Math.cos(a) * r, c.f_82480_ + 1.0 + Math.sin(t * 0.2) * 0.5,
							c.f_82481_ + Math.sin(a) * r, 1, 0.05, 0.05, 0.05, 0);
				}
				if (t % 10 == 0) {
					boss.sound(SoundEvents.f_12286_, 2.0F, 0.5F + t * 0.01F);
				}
				return;
			}
			if (t == PULL) {
				boss.sound(SoundEvents.f_11913_, 3.0F, 0.6F);
				boss.sound(SoundEvents.f_144050_, 3.0F, 0.5F);
				ModNetwork.shake(level, c, 40, 2.0F, 15);
				BossFx.send(level, ParticleTypes.f_123812_, c.f_82479_, c.f_82480_ + 1.5, c.f_82481_,
						1, 0, 0, 0, 0);
				BossFx.send(level, new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50268_.m_49966_()),
						c.f_82479_, c.f_82480_ + 1.5, c.f_82481_, 120, 3.0, 1.5, 3.0, 0.3);
				for (ServerPlayer p : boss.fighters()) {
					// The burst hits fighters within 7.8, a little beyond the 7.5 warning disk,
					// for 14, throwing them 2.0 outward plus 0.8 up.
					if (near(p, c, 7.8)) {
						boss.strike(p, 14);
						launch(p, flat(p.m_20182_().m_82546_(c)).m_82490_(2.0), 0.8);
					}
				}
				rings = new Rings(c, 0.34, 8);
				rings.emit(boss);
			}
			// desperate adds a second ring 22 ticks later; rings is already set then, having been
			// created at t PULL.
			if (t == PULL + 22 && boss.desperate()) {
				rings.emit(boss);
			}
			// rings stays null through the pull phase, so this test keeps those ticks from using
			// it.
			if (rings != null) {
				rings.tick(boss, level, t);
			}
		}
	}

	// --- Royal moves ------------------------------------------------------------------

	/**
	 * Three timed volleys of shards falling onto fresh floor marks.
	 */
	static final class RoyalRain extends Attack {
		RoyalRain() {
			super(ROYAL_RAIN, 11, 130);
		}

		/**
		 * The current volley's marks, replaced at each volley and read by the warning loop.
		 */
		private final List<Vec3> marks = new ArrayList<>();

		@Override
		public void tick(ColossalEmeraldEntity boss, ServerLevel level, int t, @Nullable ServerPlayer target) {
			// Volleys at 0, 30 and 60.
			if (t % 30 == 0 && t < 90) {
				marks.clear();
				marks.addAll(marks(boss, 2, 5, 3.5));
				boss.sound(SoundEvents.f_144050_, 2.0F, 0.6F + t * 0.005F);
			}
			if (t % 30 == 0 && t < 90) {
				for (Vec3 m : java.util.List.copyOf(marks)) {
					double top = boss.ceilingAbove(m);
					// Spawn height is 10 above the mark, or 1.2 below a ceiling found by
					// ceilingAbove.
					double y = Double.isNaN(top) ? m.f_82480_ + 10 : Math.min(m.f_82480_ + 10, top - 1.2);
					EmeraldShardEntity shard = EmeraldShardEntity.create(level, boss, new Vec3(m.f_82479_, y, m.f_82481_),
							1.2F, 20 + boss.m_217043_().m_188503_(6), null, new Vec3(0, -1, 0), 1.4, 8, 2.2);
					shard.warnLine = false;
					level.m_7967_(shard);
				}
			}
			// Disks for the first 24 ticks of each 30-tick cycle, stopping at 100, over the marks
			// chosen by the latest volley.
			if (t < 100 && t % 3 == 0 && t % 30 < 24) {
				marks.forEach(mark -> BossFx.disk(level, WARN, mark, 2.0));
			}
		}
	}

	/**
	 * Shard fan: three volleys of seven shards aimed at the target, with a
	 * small offset every second volley.
	 */
	static final class RoyalFan extends Attack {
		/**
		 * Last known direction to the target, starting at +x, so a volley with no target reuses
		 * the previous aim.
		 */
		private Vec3 base = new Vec3(1, 0, 0);

		RoyalFan() {
			super(ROYAL_FAN, 11, 106);
		}

		@Override
		public void tick(ColossalEmeraldEntity boss, ServerLevel level, int t, @Nullable ServerPlayer target) {
			if (t == 0) {
				boss.sound(SoundEvents.f_12363_, 2.0F, 0.8F);
			}
			// Volleys at t 0, 22 and 44; t / 22 % 2 is 1 only for the middle one, which is turned
			// 0.07 rad, and the seven shards span ±0.48 rad around the aim.
			if (t % 22 == 0 && t < 66) {
				if (target != null) {
					base = flat(target.m_20182_().m_82546_(boss.m_20182_()));
				}
				double a0 = Math.atan2(base.f_82481_, base.f_82479_) + (t / 22 % 2 == 1 ? 0.07 : 0);
				for (int i = -3; i <= 3; i++) {
					double a = a0 + i * 0.16; // about 55 degrees across
					Vec3 dir = new Vec3(Math.cos(a), 0, Math.sin(a));
					Vec3 pos = boss.m_20182_().m_82520_(0, 1.3, 0).m_82549_(dir.m_82490_(2.4));
					EmeraldShardEntity shard = EmeraldShardEntity.create(level, boss, pos,
							1.0F, 14, null, dir, 1.05, 7, 0.0);
					level.m_7967_(shard);
				}
				boss.sound(SoundEvents.f_144243_, 2.5F, 1.2F);
			}
		}
	}

	/**
	 * Four rotating streams of shards whose height switches every 30 ticks:
	 * low streams are jumped, high ones ducked.
	 */
	static final class RoyalSpiral extends Attack {
		/**
		 * ±0.10 rad per tick, with the sign chosen once at construction, setting which way the
		 * arms turn.
		 */
		private final double spin;

		RoyalSpiral(ColossalEmeraldEntity boss) {
			super(ROYAL_SPIRAL, 12, 130);
			spin = boss.m_217043_().m_188499_() ? 0.10 : -0.10;
		}

		@Override
		public void tick(ColossalEmeraldEntity boss, ServerLevel level, int t, @Nullable ServerPlayer target) {
			if (t == 0) {
				boss.sound(SoundEvents.f_11736_, 2.5F, 1.4F);
			}
			if (t < 20 || t >= 110) {
				return;
			}
			// Phases of 30 ticks from t 20: 20–49 low, 50–79 high, 80–109 low; each phase start
			// prompts every fighter once.
			boolean high = (t - 20) / 30 % 2 == 1;
			if ((t - 20) % 30 == 0) {
				for (ServerPlayer p : boss.fighters()) {
					p.m_5661_(Component.m_237115_(high
							? "boss.ralsania.emerald_duck" : "boss.ralsania.emerald_jump")
							.m_130940_(ChatFormatting.GREEN), true);
				}
				boss.sound(SoundEvents.f_144243_, 2.5F, high ? 1.6F : 0.5F);
			}
			if (t % 3 != 0) {
				return;
			}
			Vec3 c = boss.m_20182_();
			for (int arm = 0; arm < 4; arm++) {
				// Each arm's angle grows by spin per tick, so an arm's shards, fired every third
				// tick, are 0.3 rad apart and trace the spiral.
				double a = arm * Math.PI / 2 + t * spin;
				Vec3 dir = new Vec3(Math.cos(a), 0, Math.sin(a));
				Vec3 pos = new Vec3(c.f_82479_, c.f_82480_ + (high ? 1.95 : 0.35), c.f_82481_).m_82549_(dir.m_82490_(2.6));
				EmeraldShardEntity shard = EmeraldShardEntity.create(level, boss, pos,
						0.7F, 3, null, dir, 0.55, 5, 0.0);
				shard.warnLine = false;
				shard.reach = 0.32;
				level.m_7967_(shard);
			}
		}
	}

	// --- Meteor: rise, track the target, drop, then two rings.

	static final class Meteor extends Attack {
		// Tick marks ending each phase: windup, rise, tracking, hold.
		private static final int RISE = 12;
		private static final int HANG = 30;
		private static final int TRACK = 56;
		private static final int DROP = 64;

		Meteor() {
			super(METEOR, 1, Integer.MAX_VALUE);
		}

		/**
		 * aim is the hover and landing point, landed flips once at touchdown, and after stores
		 * that tick for the second ring.
		 */
		private Vec3 aim = Vec3.f_82478_;
		private boolean landed;
		private Rings rings;
		private int after;

		@Override
		public boolean finished(int t) {
			// Give the rings time after landing; hard cap otherwise.
			return landed && t > DROP + 60 || t > 260;
		}

		@Override
		public void tick(ColossalEmeraldEntity boss, ServerLevel level, int t, @Nullable ServerPlayer target) {
			// Phases are tested in order and each returns, so one phase runs per tick.
			final double floor = boss.floorY();
			if (t == 0) {
				boss.sound(SoundEvents.f_12363_, 2.5F, 0.6F);
				aim = boss.m_20182_();
			}
			if (t < RISE) {
				// Warning under the boss while it winds up.
				BossFx.disk(level, WARN, boss.feet(), 3);
				return;
			}
			if (t == RISE) {
				// Turned on for the airborne phases; the landing and end both turn it off again.
				boss.m_20242_(true);
				boss.sound(SoundEvents.f_12361_, 2.5F, 0.5F);
				dust(level, Blocks.f_152559_.m_49966_(), boss.feet(), 60, 2);
			}
			final double topY = floor + 8;
			if (t < HANG) {
				// Rise to hover height.
				double f = (t - RISE) / (double) (HANG - RISE);
				boss.m_6034_(boss.m_20185_(), floor + f * 8, boss.m_20189_());
				boss.m_20256_(Vec3.f_82478_);
				return;
			}
			if (t < TRACK) {
				// Track the target from above, marking the landing spot.
				if (target != null) {
					// aim follows the target's floor point with factor 0.18 per tick, so it lags
					// behind a moving player.
					aim = aim.m_165921_(new Vec3(target.m_20185_(), floor, target.m_20189_()), 0.18);
				}
				boss.m_6034_(aim.f_82479_, topY, aim.f_82481_);
				boss.m_20256_(Vec3.f_82478_);
				if (t % 3 == 0) {
					BossFx.disk(level, WARN, new Vec3(aim.f_82479_, floor, aim.f_82481_), 4);
				}
				return;
			}
			if (t < DROP) {
				// Hold position; the warning flashes faster.
				boss.m_6034_(aim.f_82479_, topY, aim.f_82481_);
				boss.m_20256_(Vec3.f_82478_);
				if (t % 2 == 0) {
					BossFx.disk(level, WARN, new Vec3(aim.f_82479_, floor, aim.f_82481_), 4);
				}
				return;
			}
			if (!landed) {
				// Drop 1.6 blocks per tick until the floor.
				double y = Math.max(floor, boss.m_20186_() - 1.6);
				boss.m_6034_(aim.f_82479_, y, aim.f_82481_);
				boss.m_20256_(Vec3.f_82478_);
				if (y <= floor + 0.01) {
					landed = true;
					boss.m_20242_(false);
					crash(boss, level, 4.5, 16);
					rings = new Rings(boss.feet(), 0.42, 9);
					rings.emit(boss);
					after = t;
				}
				return;
			}
			// The second ring comes 18 ticks after touchdown, t 86 in the example above; finished
			// then waits until t passes 124.
			if (t == after + 18) {
				rings.emit(boss);
			}
			rings.tick(boss, level, t);
		}

		@Override
		public void end(ColossalEmeraldEntity boss, ServerLevel level) {
			boss.m_20242_(false); // never leave the boss floating
		}
	}
}
