package com.ralsania.voiddim;

import com.ralsania.forge.MithrilGear;
import com.ralsania.item.ElementalArmorItem;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/**
 * The gateway logic tying the void dimension to the Overworld.
 *
 * <p>
 * Falling below {@link #ENTRY_Y} in the Overworld lands the traveller in the
 * void, next to a return pedestal. There the air itself stings; below
 * {@link #ABYSS_Y} the abyss hurts and weakens, and below {@link #DEATH_Y} the
 * void kills unless an {@link AbyssalAnchor} rescues the player. A full
 * {@link com.ralsania.forge.MithrilGear} set shields from the abyss.</p>
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class VoidTravel {

	/** Falling below this in the Overworld drops the player into the void. */
	public static final int ENTRY_Y = -100;
	/** How often the void air deals its damage, in ticks (20 s). */
	private static final int AIR_TICKS = 400;
	/** Below this in the void the abyss hurts. */
	public static final int ABYSS_Y = -20;
	/** Below this in the void the fall is fatal. */
	public static final int DEATH_Y = -50;

	private VoidTravel() {
	}

	public static boolean inVoid(Level level) {
		return level.m_46472_() == ModVoid.DIMENSION;
	}

	/** Handles falling into, through and below the void. */
	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player) || player.m_5833_())
			return;
		// Falling out of the bottom of the Overworld leads into the void.
		if (player.m_9236_().m_46472_() == Level.f_46428_ && player.m_20186_() < ENTRY_Y) {
			enter(player);
		// Still within the arrival grace: set the player down on land again.
		} else if (inVoid(player.m_9236_()) && player.m_20186_() < DEATH_Y && arriving(player)) {
			land(player, player.m_284548_());
		} else if (inVoid(player.m_9236_()) && player.m_20186_() < DEATH_Y) {
			// Without an Abyssal Anchor to rescue the player, death is guaranteed.
			if (!AbyssalAnchor.rescue(player)) {
				player.m_6469_(player.m_269291_().m_269341_(), Float.MAX_VALUE);
			}
		} else if (inVoid(player.m_9236_()) && player.m_20186_() < ABYSS_Y && !player.m_7500_()) {
			abyss(player);
		}
		// And in the void, the air itself stings every AIR_TICKS.
		if (inVoid(player.m_9236_()) && !player.m_7500_()) {
			voidAir(player);
		} else if (player.getPersistentData().m_128441_("MagicVoidAir")) {
			player.getPersistentData().m_128473_("MagicVoidAir");
		}
	}

	private static void voidAir(ServerPlayer player) {
		long now = player.m_9236_().m_46467_();
		long last = player.getPersistentData().m_128454_("MagicVoidAir");
		if (last > now) last = 0L;               // guard a stale stamp from the future
		// The first tick in the void only records the time, so the first sting waits a full
		// AIR_TICKS: stamp 1000 stings at 1400, then 1800.
		if (last == 0L) {
			player.getPersistentData().m_128356_("MagicVoidAir", now);
			return;
		}
		if (now - last < AIR_TICKS) return;
		player.getPersistentData().m_128356_("MagicVoidAir", now);
		// The armour's void factor scales the sting; at zero the player is spared.
		float voidF = ElementalArmorItem.voidFactor(player);
		if (voidF <= 0.0F) return;
		// Up to a quarter of max health per sting.
		player.m_6469_(player.m_269291_().m_269425_(), player.m_21233_() * 0.25f * voidF);
		player.m_5661_(Component.m_237115_("message.ralsania.void_air").m_130940_(ChatFormatting.DARK_PURPLE), true);
	}

	/** The player arrived in the void within the last {@value #ARRIVAL_GRACE} ticks — safe from the fall. */
	private static final long ARRIVAL_GRACE = 200;

	/** True during the grace window right after arriving in the void. */
	public static boolean arriving(Player player) {
		long t = player.getPersistentData().m_128454_("MagicVoidArrive");
		long now = player.m_9236_().m_46467_();
		// A missing key reads 0, hence t > 0; now >= t rejects a stamp ahead of this level's
		// clock. A stamp of 5000 covers ticks 5000 to 5199.
		return t > 0 && now >= t && now - t < ARRIVAL_GRACE;
	}

	/**
	 * Out-of-world damage below the Overworld's floor sends the player into the void instead; during
	 * the arrival grace it is ignored.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onVoidTravelAttack(LivingAttackEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player) || !event.getSource().m_276093_(DamageTypes.f_268724_))
			return;
		// The damage stays cancelled even when enter() returns early because the void level is
		// missing or the player is dead.
		if (player.m_9236_().m_46472_() == Level.f_46428_ && player.m_20186_() < player.m_9236_().m_141937_()) {
			event.setCanceled(true);
			enter(player);
		} else if (inVoid(player.m_9236_()) && arriving(player)) {
			event.setCanceled(true);
		}
	}

	// ---------------- void return ----------------

	/**
	 * Put the player on solid ground in the target level, building a small platform at y 80 if none
	 * is found. Returns the landing spot.
	 */
	private static BlockPos land(ServerPlayer player, ServerLevel target) {
		BlockPos land = findLand(target, player.m_146903_(), player.m_146907_());
		// The fallback is a 5×5 pad: grass at y 79, voidstone at y 78, and the player stands at
		// 80.
		if (land == null) {
			land = new BlockPos(player.m_146903_(), 80, player.m_146907_());
			for (int dx = -2; dx <= 2; dx++)
				for (int dz = -2; dz <= 2; dz++) {
					target.m_7731_(land.m_7918_(dx, -1, dz), ModVoid.GRAY_GRASS.get().m_49966_(), 3);
					target.m_7731_(land.m_7918_(dx, -2, dz), ModVoid.VOIDSTONE.get().m_49966_(), 3);
				}
		}

		player.m_20256_(Vec3.f_82478_);
		player.m_183634_();
		player.m_8999_(target, land.m_123341_() + 0.5, land.m_123342_() + 0.1, land.m_123343_() + 0.5,
				player.m_146908_(), player.m_146909_());
		// Stop all motion and sync it to the client.
		player.m_20256_(Vec3.f_82478_);
		player.f_19864_ = true;
		// Short protective effects after landing.
		player.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 200, 0));
		player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 200, 4, false, false, true));
		return land;
	}

	private static void enter(ServerPlayer player) {
		ServerLevel target = player.f_8924_.m_129880_(ModVoid.DIMENSION);
		if (target == null || player.m_21224_())
			return;

		// The stamp comes from the void level's clock, which arriving() later compares against
		// once the player is there.
		player.getPersistentData().m_128356_("MagicVoidArrive", target.m_46467_()); // start the arrival grace
		player.f_19802_ = 40;
		BlockPos land = land(player, target);
		player.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 40, 0));

		// Placed after land() so the pedestal sits beside the final landing spot, including a
		// built platform.
		placeReturnPedestal(target, land);

		target.m_5594_(null, land, SoundEvents.f_215771_, SoundSource.PLAYERS, 1f, 0.4f);
		target.m_8767_(ParticleTypes.f_123789_, land.m_123341_() + 0.5, land.m_123342_() + 1, land.m_123343_() + 0.5, 80, 0.6,
				1.0, 0.6, 0.2);
		player.m_5661_(
				Component.m_237115_("message.ralsania.void_arrive").m_130940_(ChatFormatting.DARK_PURPLE), true);
	}

	/** Farthest ring searched for land, in blocks. */
	private static final int SETTLE_RADIUS = 320;

	/** Scan outward in rings of 32 blocks for the first column topped by a solid block. */
	@Nullable
	private static BlockPos findLand(ServerLevel level, int cx, int cz) {
		// Rings at radius 0, 32, …, 320 give 1 + 10 × 8 = 81 sampled columns, each of which may
		// need its chunk generated.
		for (int r = 0; r <= SETTLE_RADIUS; r += 32) {                       // ring radius
			int samples = r == 0 ? 1 : 8;                                    // points around the ring
			for (int i = 0; i < samples; i++) {
				double a = 2 * Math.PI * i / samples;
				// For example, r = 32 and i = 1 give a = π/4 and an offset of about (23, 23).
				int x = cx + (int) Math.round(Math.cos(a) * r);
				int z = cz + (int) Math.round(Math.sin(a) * r);
				level.m_6325_(x >> 4, z >> 4);                               // ensure generated
				int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
				// A column whose top is within 2 of the floor counts as empty; the landing spot is
				// the block above the solid one.
				if (y > level.m_141937_() + 2 && level.m_8055_(new BlockPos(x, y - 1, z)).m_280296_())
					return new BlockPos(x, y, z);
			}
		}
		return null;                                                         // nothing found: caller builds a platform
	}

	// ---------------- return pedestal ----------------

	/** Put a return pedestal on free ground near the landing spot (only if none is nearby). */
	private static void placeReturnPedestal(ServerLevel level, BlockPos land) {
		// Scans 49 × 17 × 49 = 40,817 positions on every arrival.
		for (BlockPos q : BlockPos.m_121940_(land.m_7918_(-24, -8, -24), land.m_7918_(24, 8, 24)))
			if (level.m_8055_(q).m_60713_(ModVoid.RETURN_PEDESTAL.get()))
				return; // one already stands nearby
		BlockPos at = land.m_7918_(2, 0, 0);
		// Tries two blocks east of the landing spot, from 2 above down to 3 below; if none fits,
		// it stays level with the landing spot.
		for (int dy = 2; dy >= -3; dy--) {                    // find a replaceable block on solid ground
			BlockPos c = land.m_7918_(2, dy, 0);
			if (level.m_8055_(c.m_7495_()).m_280296_() && level.m_8055_(c).m_247087_()) {
				at = c;
				break;
			}
		}
		// The fallback spot may have no floor, so voidstone is laid under it.
		if (!level.m_8055_(at.m_7495_()).m_280296_())
			level.m_7731_(at.m_7495_(), ModVoid.VOIDSTONE.get().m_49966_(), 3);
		level.m_7731_(at, ModVoid.RETURN_PEDESTAL.get().m_49966_(), 3);
		// Clears the two blocks above the pedestal.
		level.m_7731_(at.m_7494_(), Blocks.f_50016_.m_49966_(), 3);
		level.m_7731_(at.m_6630_(2), Blocks.f_50016_.m_49966_(), 3);
	}

	// ---------------- recall → respawn point ----------------

	/**
	 * Send a traveller to their respawn point. Falls back to the Overworld's world spawn if they have
	 * none or it can't be used.
	 */
	public static void sendHome(ServerPlayer player) {
		ServerLevel target = player.f_8924_.m_129880_(player.m_8963_());
		BlockPos bed = player.m_8961_();
		Vec3 dest = null;
		if (target != null && bed != null) {
			Optional<Vec3> spot = Player.m_36130_(
					target, bed, player.m_8962_(), player.m_8964_(), true);
			dest = spot.orElse(null);
		}
		// The world-spawn fallback also covers a respawn dimension that cannot be resolved; the
		// height comes from the heightmap there.
		if (dest == null) { // no valid respawn point → Overworld world spawn
			target = player.f_8924_.m_129783_();
			BlockPos ws = target.m_220360_();
			target.m_6325_(ws.m_123341_() >> 4, ws.m_123343_() >> 4); // ensure generated
			int y = target.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, ws.m_123341_(), ws.m_123343_());
			dest = new Vec3(ws.m_123341_() + 0.5, y, ws.m_123343_() + 0.5);
		}

		ServerLevel from = player.m_284548_();
		from.m_8767_(ParticleTypes.f_123789_, player.m_20185_(), player.m_20186_() + 1, player.m_20189_(),
				60, 0.4, 0.9, 0.4, 0.1);
		player.m_183634_();
		player.m_8999_(target, dest.f_82479_, dest.f_82480_, dest.f_82481_, player.m_146908_(), player.m_146909_());
		target.m_5594_(null, BlockPos.m_274446_(dest), SoundEvents.f_11852_,
				SoundSource.PLAYERS, 1f, 0.8f);
	}

	/** The abyss between {@value #ABYSS_Y} and {@value #DEATH_Y}. */
	private static void abyss(ServerPlayer player) {
		// An Abyssal Anchor may pull the player out.
		if (AbyssalAnchor.rescue(player)) return;
		// A full mithril set shields from the abyss.
		if (MithrilGear.fullSet(player)) return;
		// The rescue and set checks run every tick; damage and effects follow only every 10 ticks,
		// that is 6 damage per half second, with effects renewed to 200 ticks.
		if (player.f_19797_ % 10 != 0)
			return;
		player.m_6469_(player.m_269291_().m_269425_(), 6.0f);
		player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 200, 1));
		player.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 200, 0));
		// Since 40 is a multiple of 10, the warning only shows on damage ticks.
		if (player.f_19797_ % 40 == 0)
			player.m_5661_(
					Component.m_237115_("message.ralsania.void_abyss").m_130940_(ChatFormatting.DARK_RED), true);
	}
}
