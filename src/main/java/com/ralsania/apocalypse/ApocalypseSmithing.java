package com.ralsania.apocalypse;

import com.ralsania.block.PedestalBlockEntity;
import com.ralsania.forge.ModForge;
import com.ralsania.gem.ModGems;
import com.ralsania.herfestus.ModHerfestus;
import com.ralsania.item.BossHearts;
import com.ralsania.leviathan.ForgeBenchBlock;
import com.ralsania.leviathan.ModLeviathan;
import com.ralsania.network.ModNetwork;
import com.ralsania.registry.ModItems;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server side of the smithing rituals: grinding a raw blade on a grindstone, forging the
 * Apocalypse sword on the heated forge bench, and fusing two matching gems on a grindstone.
 * The client reports hits, misses and the finish; the server checks the time taken and the hit count.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class ApocalypseSmithing {
	/** Session modes. */
	public static final int GRIND = 0, FORGE = 1, GEM = 2;

	/** Base number of strikes for a gem fusion. */
	public static final int GEM_TARGETS = 6;
	/** Minimum gem fusion time, in ms. */
	private static final long MIN_GEM = 2500;

	/** Same gem item with the same value. */
	public static boolean gemMatch(ItemStack a, ItemStack b) {
		float va = ModGems.value(a);
		// Negative values never match, and float values within 0.001 count as equal, so 3.0004
		// matches 3.0.
		return a.m_41720_() instanceof ModGems.GemItem && a.m_41720_() == b.m_41720_() && va >= 0
				&& Math.abs(va - ModGems.value(b)) < 1.0e-3f;
	}

	/** How far the gem's value is above its cap, as a fraction of the cap. */
	public static float gemOver(ItemStack inv) {
		if (inv.m_41720_() instanceof ModGems.GemItem gem) {
			float cap = ModGems.cap(gem.gem);
			// Example: value 15 with cap 10 gives 0.5; a value at or below the cap gives 0.
			return Math.max(0, (ModGems.value(inv) - cap) / cap);
		}
		return 0;
	}

	/** Strikes needed: {@code GEM_TARGETS}, plus up to {@code GEM_TARGETS} more for gems above their cap. */
	public static int gemTargets(ItemStack inv) {
		// Example: an over of 0.5 gives round(3) = 3, so 9 strikes; an over of 1.0 or more is
		// capped at 6 extra, so 12.
		int over = Math.min(GEM_TARGETS, Math.round(gemOver(inv) * GEM_TARGETS));
		return GEM_TARGETS + over;
	}

	/** Actions sent by the client. */
	public static final int HIT = 0, FAIL = 1, PASS = 2, FINISH = 3, CANCEL = 4;
	/** Minimum grinding time, in ms. */
	private static final long MIN_GRIND = 25_000;
	/** Minimum forging time, in ms. */
	private static final long MIN_FORGE = 12_000;
	/** Minimum hits to finish grinding. */
	private static final int MIN_HITS_GRIND = 18;
	/** Minimum hits to finish forging. */
	private static final int MIN_HITS_FORGE = 20;
	/** Actions closer together than this still count, but play no effects. */
	private static final long MIN_ACTION_MS = 150;
	/**
	 * One session per player, keyed by UUID; busy() reads this map to refuse a second session.
	 */
	private static final Map<UUID, Session> SESSIONS = new HashMap<>();

	private static final class Session {
		final int mode;
		final BlockPos pos;
		final Vec3 at;
		/**
		 * Set when the session is created; finish checks use it, and devFinish moves it back.
		 */
		long start = System.currentTimeMillis();
		final ItemStack held;
		long lastAction;
		int hits;
		/** GEM: the second gem, consumed on success. */
		ItemStack extra = ItemStack.f_41583_;
		Session(int mode, BlockPos pos, Vec3 at, ItemStack held) {
			this.mode = mode; this.pos = pos; this.at = at; this.held = held;
		}

		int mode() {
			return mode;
		}

		BlockPos pos() {
			return pos;
		}

		Vec3 at() {
			return at;
		}

		ItemStack held() {
			return held;
		}
	}

	private ApocalypseSmithing() {}

	public static boolean hammer(ItemStack stack) {
		return stack.m_150930_(ModHerfestus.HAMMER.get()) || stack.m_150930_(ModHerfestus.MASTER_HAMMER.get());
	}

	public static boolean heart(ItemStack stack) {return BossHearts.isHeart(stack) || stack.m_150930_(ModHerfestus.HERFESTUS_HEART_ITEM.get());}

	public static boolean busy(Player p) {
		return SESSIONS.containsKey(p.m_20148_());
	}

	/**
	 * Right-click on a grindstone: places or takes back a raw blade, or starts grinding it with a hammer.
	 * Gems are handled first by {@link #gemGrindstone}.
	 */
	@SubscribeEvent
	public static void onSmithingGrindstone(PlayerInteractEvent.RightClickBlock event) {
		Player p = event.getEntity();
		BlockPos pos = event.getPos();
		if (!event.getLevel().m_8055_(pos).m_60713_(Blocks.f_50623_)) return;
		ItemStack main = p.m_21205_();
		boolean hammers = hammer(main) && hammer(p.m_21206_());
		GrindstoneBladeEntity gent = GrindstoneBladeEntity.at(event.getLevel(), pos);
		// Gems are checked first, so a gem click never reaches the blade or hammer logic.
		if (gemGrindstone(event, p, pos, gent)) return;
		boolean blade = main.m_150930_(ModApocalypse.BLADE_RAW.get());
		boolean takeBack = gent != null && main.m_41619_() && p.m_6144_();
		// With nothing on the stone, a raw blade anywhere in the inventory can be ground.
		int slot = -1;
		// The search runs only while the stone is empty, because the gent == null test is part of
		// the loop condition.
		for (int i = 0; i < p.m_150109_().m_6643_() && gent == null; i++) {
			if (p.m_150109_().m_8020_(i).m_150930_(ModApocalypse.BLADE_RAW.get())) {slot = i; break;}
		}
		boolean anyHammer = hammer(main) || hammer(p.m_21206_());
		if (!blade && !takeBack && !(anyHammer && (gent != null || slot >= 0))) return;
		// Cancel the vanilla grindstone screen and consume the click.
		event.setCanceled(true);
		event.setCancellationResult(InteractionResult.SUCCESS);
		// Only the main-hand event acts, so one click is handled once, and a player already in a
		// session cannot start a second one.
		if (!(p instanceof ServerPlayer sp) || event.getHand() != InteractionHand.MAIN_HAND || busy(p))
			return;
		ServerLevel level = sp.m_284548_();
		if (takeBack) {
			p.m_21008_(InteractionHand.MAIN_HAND, gent.item());
			gent.m_146870_();
			return;
		}
		if (blade) {
			if (gent != null) {
				p.m_5661_(Component.m_237115_("message.ralsania.grind_has_blade")
						.m_130940_(ChatFormatting.GOLD), true);
				return;
			}
			GrindstoneBladeEntity.place(level, pos, main.m_41620_(1));
			level.m_5594_(null, pos, SoundEvents.f_11679_, SoundSource.BLOCKS, 1, 0.8f);
			p.m_5661_(Component.m_237115_("message.ralsania.grind_placed")
					.m_130940_(ChatFormatting.GOLD), true);
			return;
		}
		if (!hammers) {
			p.m_5661_(Component.m_237115_("message.ralsania.grind_two_hammers")
					.m_130940_(ChatFormatting.GOLD), true);
			return;
		}
		ItemStack raw;
		if (gent != null) {
			raw = gent.item();
			gent.m_146870_();
		} else {
			// slot is at least 0 here: with no blade in hand and no take-back, the earlier return
			// lets execution reach this point only when gent != null or slot >= 0.
			raw = p.m_150109_().m_8020_(slot).m_41620_(1);
		}
		// Move the player a little away from the stone, facing it, and start the ritual.
		Vec3 c = Vec3.m_82539_(pos);
		Vec3 away = p.m_20182_().m_82546_(c).m_82542_(1, 0, 1);
		// When the player stands almost straight above the center, the horizontal direction has
		// near-zero length and +Z is used instead of normalising it.
		away = away.m_82556_() < 1.0e-3 ? new Vec3(0, 0, 1) : away.m_82541_();
		Vec3 stand = c.m_82549_(away.m_82490_(1.6));
		// The player is moved only when the check on the shifted bounding box passes; otherwise
		// they stay where they are. The height is kept.
		if (level.m_45756_(sp, sp.m_20191_().m_82383_(stand.m_82546_(sp.m_20182_()))))
			sp.m_6021_(stand.f_82479_, sp.m_20186_(), stand.f_82481_);
		face(sp, Vec3.m_82512_(pos), 45f);
		start(sp, GRIND, pos, raw);
		level.m_5594_(null, pos, SoundEvents.f_11998_, SoundSource.BLOCKS, 1, 0.7f);
	}

	private static boolean gem(ItemStack stack) {
		return stack.m_41720_() instanceof ModGems.GemItem && ModGems.value(stack) >= 0;
	}

	/**
	 * Gems on the grindstone: a gem is placed on the stone, then struck with a hammer while
	 * holding a matching gem.
	 * @return true if the click was handled.
	 */
	private static boolean gemGrindstone(PlayerInteractEvent.RightClickBlock event, Player p, BlockPos pos,
			GrindstoneBladeEntity gent) {
		ItemStack main = p.m_21205_();
		ItemStack off = p.m_21206_();
		boolean topGem = gent != null && gem(gent.item());
		// A hammer in the off hand turns a gem click into a strike attempt instead of placing the
		// gem.
		boolean place = gent == null && gem(main) && !hammer(off);
		// The main hand is preferred when both hands hold a gem.
		ItemStack handGem = gem(main) ? main : gem(off) ? off : ItemStack.f_41583_;
		boolean play = topGem && !handGem.m_41619_() && (hammer(main) || hammer(off));
		// Returns false and lets the blade logic run in two cases: no gem is involved, or the
		// player is sneaking with an empty main hand over a gem on the stone, which the caller's
		// take-back path then returns.
		if (!place && !play && (!topGem || main.m_41619_() && p.m_6144_())) return false;
		event.setCanceled(true);
		event.setCancellationResult(InteractionResult.SUCCESS);
		if (!(p instanceof ServerPlayer sp) || event.getHand() != InteractionHand.MAIN_HAND || busy(p)) return true;
		ServerLevel level = sp.m_284548_();
		if (place) {
			GrindstoneBladeEntity.place(level, pos, main.m_41620_(1));
			level.m_5594_(null, pos, SoundEvents.f_144048_, SoundSource.BLOCKS, 1, 1.2f);
			p.m_5661_(Component.m_237115_("message.ralsania.gem_placed")
					.m_130940_(ChatFormatting.AQUA), true);
			return true;
		}
		if (!play) {
			p.m_5661_(Component.m_237115_("message.ralsania.gem_need")
					.m_130940_(ChatFormatting.AQUA), true);
			return true;
		}
		if (!gemMatch(gent.item(), handGem)) {
			p.m_5661_(Component.m_237115_("message.ralsania.gem_mismatch")
					.m_130940_(ChatFormatting.RED), true);
			return true;
		}
		// The gem on the stone becomes the session's item; one gem from the hand is kept as the extra.
		ItemStack held = gent.item();
		gent.m_146870_();
		Vec3 c = Vec3.m_82539_(pos);
		Vec3 away = p.m_20182_().m_82546_(c).m_82542_(1, 0, 1);
		away = away.m_82556_() < 1.0e-3 ? new Vec3(0, 0, 1) : away.m_82541_();
		Vec3 stand = c.m_82549_(away.m_82490_(1.6));
		if (level.m_45756_(sp, sp.m_20191_().m_82383_(stand.m_82546_(sp.m_20182_()))))
			sp.m_6021_(stand.f_82479_, sp.m_20186_(), stand.f_82481_);
		face(sp, Vec3.m_82512_(pos), 45f);
		start(sp, GEM, pos, held);
		// start() puts a fresh Session with an empty extra, so the hand gem can only be attached
		// after it; the lookup cannot miss because start() has just stored the entry.
		SESSIONS.get(sp.m_20148_()).extra = handGem.m_41620_(1);
		level.m_5594_(null, pos, SoundEvents.f_276532_, SoundSource.BLOCKS, 1, 1.0f);
		return true;
	}

	/**
	 * Right-click on the forge bench: heats it, places or takes back a part, or starts forging
	 * with a hammer once all parts are in.
	 */
	public static void useBench(ServerPlayer p, BlockPos center, ForgeBenchBlock.Part part,
			InteractionHand hand) {
		ServerLevel level = p.m_284548_();
		if (!(level.m_7702_(center) instanceof ForgeBenchBlockEntity be)
				|| hand != InteractionHand.MAIN_HAND || busy(p)) return;
		ItemStack held = p.m_21205_();
		// While the bench is cold, every click tries to heat it, whatever the player holds.
		if (!be.heated()) {
			heat(p, level, center, be);
			return;
		}
		// The part's ordinal selects the slot: 0 takes the hilt, 1 the soul, and any other value
		// the blade.
		int slot = part.ordinal();
		if (hammer(held)) {
			if (!be.full()) {
				p.m_5661_(Component.m_237115_("message.ralsania.forge_bench_missing")
						.m_130940_(ChatFormatting.GOLD), true);
				return;
			}
			// Stand in front of the center, look at it, forge.
			Direction f = level.m_8055_(center).m_61143_(HorizontalDirectionalBlock.f_54117_);
			BlockPos stand = center.m_121945_(f);
			Vec3 at = new Vec3(stand.m_123341_() + 0.5, stand.m_123342_(), stand.m_123343_() + 0.5);
			p.m_8999_(level, at.f_82479_, at.f_82480_, at.f_82481_, p.m_146908_(), p.m_146909_());
			face(p, Vec3.m_82512_(center), 45f);
			// Forging sessions carry no item, so cancelling returns nothing and the clients are
			// shown no item.
			start(p, FORGE, center, ItemStack.f_41583_);
			level.m_5594_(null, center, SoundEvents.f_11669_, SoundSource.BLOCKS, 0.8f, 0.6f);
			return;
		}
		ItemStack want = switch (slot) {
			case 0 -> new ItemStack(ModItems.APOCALYPSE_HILT.get());
			case 1 -> new ItemStack(ModItems.APOCALYPSE_SOUL.get());
			default -> new ItemStack(ModApocalypse.BLADE.get());
		};
		if (be.item(slot).m_41619_() && held.m_150930_(want.m_41720_())) {
			be.setItem(slot, held.m_41620_(1));
			level.m_5594_(null, center, SoundEvents.f_11679_, SoundSource.BLOCKS, 1, 0.7f);
			level.m_8767_(ParticleTypes.f_123744_, center.m_123341_() + 0.5, center.m_123342_() + 1.0,
					center.m_123343_() + 0.5, 8, 0.8, 0.1, 0.8, 0.02);
		} else if (!be.item(slot).m_41619_() && held.m_41619_() && p.m_6144_()) {
			p.m_21008_(hand, be.item(slot));
			be.setItem(slot, ItemStack.f_41583_);
		} else {
			p.m_5661_(Component.m_237115_("message.ralsania.forge_bench_place." + slot)
					.m_130940_(ChatFormatting.GOLD), true);
		}
	}

	/**
	 * Heats the bench by consuming the hearts on four forge pedestals within 6 blocks horizontally
	 * and 2 vertically. With fewer than four, tells the player how many were found.
	 */
	private static void heat(ServerPlayer p, ServerLevel level, BlockPos center, ForgeBenchBlockEntity be) {
		List<PedestalBlockEntity> found = new ArrayList<>();
		// The scan covers 13 x 5 x 13 = 845 positions around the center.
		for (BlockPos q : BlockPos.m_121940_(center.m_7918_(-6, -2, -6), center.m_7918_(6, 2, 6))) {
			if (level.m_8055_(q).m_60713_(ModForge.FORGE_PEDESTAL.get())
					&& level.m_7702_(q) instanceof PedestalBlockEntity ped && heart(ped.getItem()))
				found.add(ped);
		}
		if (found.size() < 4) {
			p.m_5661_(Component.m_237110_("message.ralsania.forge_bench_cold", found.size())
					.m_130940_(ChatFormatting.GRAY), true);
			return;
		}
		Vec3 c = Vec3.m_82512_(center).m_82520_(0, 0.4, 0);
		// Only the first four pedestals found are used; any others keep their hearts.
		for (int i = 0; i < 4; i++) {
			PedestalBlockEntity ped = found.get(i);
			Vec3 from = Vec3.m_82512_(ped.m_58899_()).m_82520_(0, 0.9, 0);
			Vec3 d = c.m_82546_(from);
			ModNetwork.fx(level, new ModNetwork.Fx(8, from.f_82479_, from.f_82480_, from.f_82481_,
					(float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_, 0.35f, 40, 0xFF5020));
			level.m_8767_(ParticleTypes.f_123756_, from.f_82479_, from.f_82480_, from.f_82481_, 12, 0.2, 0.2, 0.2, 0);
			ped.setItem(ItemStack.f_41583_);
		}
		be.setHeated(true);
		level.m_5594_(null, center, SoundEvents.f_11705_, SoundSource.BLOCKS, 1.6f, 0.5f);
		level.m_5594_(null, center, SoundEvents.f_11874_, SoundSource.BLOCKS, 1.4f, 0.6f);
		// shockwave at the center of the bench
		ModNetwork.fx(level, new ModNetwork.Fx(12,
				c.f_82479_, center.m_123342_() + 0.1, c.f_82481_, 4.0f, 2.0f, 0, 0, 20, 0xFF6A1E));
		level.m_8767_(ParticleTypes.f_123744_, c.f_82479_, c.f_82480_ + 0.5, c.f_82481_,
				60, 1.4, 0.3, 0.6, 0.05);
		p.m_5661_(Component.m_237115_("message.ralsania.forge_bench_heated")
				.m_130940_(ChatFormatting.GOLD), false);
	}

	/** Turns the player towards the target with the given pitch. */
	private static void face(ServerPlayer p, Vec3 target, float pitch) {
		Vec3 d = target.m_82546_(p.m_20182_());
		// 57.2957763671875 is degrees per radian. Example: a target straight along +Z gives atan2
		// = 90 degrees, minus 90 is 0, and the final yaw is 40.
		float yaw = (float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * 57.2957763671875) - 90f + 40f;
		p.f_8906_.m_9774_(p.m_20185_(), p.m_20186_(), p.m_20189_(), yaw, pitch);
	}

	private static void start(ServerPlayer p, int mode, BlockPos pos, ItemStack held) {
		SESSIONS.put(p.m_20148_(), new Session(mode, pos, p.m_20182_(), held));
		// Forging shows no item to clients; onSmithingTrack leaves forging out for the same
		// reason.
		ItemStack show = mode == FORGE ? ItemStack.f_41583_ : held;
		ModNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> p),
				new ModNetwork.SmithStart(p.m_19879_(), mode, pos, show));
	}

	private static void end(ServerPlayer p) {
		SESSIONS.remove(p.m_20148_());
		ModNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> p),
				new ModNetwork.SmithEnd(p.m_19879_()));
	}

	/**
	 * Ends the session. Outside forging, the held item goes back onto the grindstone if it is still there
	 * and free; otherwise it goes to the player. The extra gem, if any, goes to the player.
	 */
	private static void cancel(ServerPlayer p) {
		Session s = SESSIONS.get(p.m_20148_());
		// Does nothing without a session, so the tick, logout and dimension handlers can call it
		// at any time.
		if (s == null) return;
		if (!s.held().m_41619_()) {
			// The held item goes back onto the stone only outside forging, while the block is
			// still a grindstone with nothing on it. Otherwise a copy goes to the inventory, or is
			// dropped when that fails.
			if (s.mode() != FORGE && p.m_284548_().m_8055_(s.pos()).m_60713_(Blocks.f_50623_)
					&& GrindstoneBladeEntity.at(p.m_284548_(), s.pos()) == null)
				GrindstoneBladeEntity.place(p.m_284548_(), s.pos(), s.held());
			else if (!p.m_6084_() || !p.m_150109_().m_36054_(s.held().m_41777_())) p.m_36176_(s.held().m_41777_(), false);
		}
		if (!s.extra.m_41619_() && (!p.m_6084_() || !p.m_150109_().m_36054_(s.extra.m_41777_()))) p.m_36176_(s.extra.m_41777_(), false);
		end(p);
	}

	/*
	 * Gem scoring.
	 */
	private static void gemFail(ServerPlayer p, Session s, ServerLevel level, Vec3 c) {
		// The extra is cleared before cancel() so that cancel() does not hand the second gem back.
		s.extra = ItemStack.f_41583_; // the gem from the hand is lost
		level.m_5594_(null, s.pos(), SoundEvents.f_144242_, SoundSource.BLOCKS, 1.2f, 0.6f);
		level.m_5594_(null, s.pos(), SoundEvents.f_12018_, SoundSource.BLOCKS, 1, 0.8f);
		level.m_8767_(ParticleTypes.f_123808_, c.f_82479_, c.f_82480_, c.f_82481_, 30, 0.3, 0.2, 0.3, 0.2);
		p.m_5661_(Component.m_237115_("message.ralsania.gem_lost")
				.m_130940_(ChatFormatting.RED), false);
		cancel(p);    // only the gem from the stone is returned
	}
	private static void gemFinish(ServerPlayer p, Session s, ServerLevel level, Vec3 c) {
		long took = System.currentTimeMillis() - s.start;
		ItemStack result = ItemStack.f_41583_;
		if (gemMatch(s.held(), s.extra) && s.held().m_41720_() instanceof ModGems.GemItem gem) {
			// The increase is 1 or 2, so a gem of value 5 comes back as 6 or 7.
			float add = 1f + level.f_46441_.m_188503_(2);
			result = ModGems.gemStack(gem.gem, ModGems.value(s.held()) + add);
		}
		// All three conditions must hold. A mismatched pair leaves result empty, so the fusion is
		// refused and the stone gem is returned.
		boolean ok = took >= MIN_GEM && s.hits >= gemTargets(s.held()) && !result.m_41619_();
		if (!ok) {
			p.m_5661_(Component.m_237115_("message.ralsania.smith_refused")
					.m_130940_(ChatFormatting.RED), false);
			cancel(p);
			return;
		}
		// The session is removed before the result is given, so nothing later can return the stone
		// gem as well; on success both gems are consumed.
		end(p);
		if (!p.m_150109_().m_36054_(result.m_41777_())) p.m_36176_(result, false);
		level.m_5594_(null, s.pos(), SoundEvents.f_144243_, SoundSource.BLOCKS, 1.4f, 1.5f);
		level.m_5594_(null, s.pos(), SoundEvents.f_12275_, SoundSource.PLAYERS, 1, 1.4f);
		level.m_8767_(ParticleTypes.f_123810_, c.f_82479_, c.f_82480_ + 0.3, c.f_82481_, 30, 0.3, 0.3, 0.3, 0.06);
		p.m_5661_(Component.m_237110_("message.ralsania.gem_done", ModGems.fmt(ModGems.value(result)))
				.m_130940_(ChatFormatting.AQUA), false);
	}

	/** Handles an action sent by the client for the player's current session. */
	public static void action(ServerPlayer p, int action) {
		Session s = SESSIONS.get(p.m_20148_());
		if (s == null) return;
		ServerLevel level = p.m_284548_();
		Vec3 c = Vec3.m_82512_(s.pos()).m_82520_(0, s.mode() == FORGE ? 0.5 : 0.7, 0);
		long ms = System.currentTimeMillis();
		// Gem sessions skip the burst window entirely, and a single FAIL ends the session with the
		// hand gem lost.
		if (s.mode() == GEM) {
			switch (action) {
				case HIT, PASS -> {
					s.hits++;
					p.m_21011_(level.f_46441_.m_188499_() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND, true);
					// Pitch rises with each strike.
					level.m_5594_(null, s.pos(), SoundEvents.f_144245_, SoundSource.BLOCKS, 1f, 0.9f + s.hits * 0.12f);
					level.m_5594_(null, s.pos(), SoundEvents.f_11998_, SoundSource.BLOCKS, 0.5f, 1.4f);
					level.m_8767_(ParticleTypes.f_175830_, c.f_82479_, c.f_82480_, c.f_82481_, 12, 0.2, 0.1, 0.2, 0.25);
				}
				case FAIL -> gemFail(p, s, level, c);
				case FINISH -> gemFinish(p, s, level, c);
				default -> cancel(p);
			}
			return;
		}
		if (action == HIT || action == PASS || action == FAIL) {
			// Actions closer than MIN_ACTION_MS still update the count but play no effects.
			boolean burst = ms - s.lastAction < MIN_ACTION_MS;
			s.lastAction = ms;
			if (action != FAIL) s.hits++;
			else if (s.mode() == ApocalypseSmithing.GRIND) s.hits = 0; // a miss while grinding resets the count
			if (burst) return;
		}
		switch (action) {
			case HIT, PASS -> {
				boolean pass = action == PASS;
				p.m_21011_(level.f_46441_.m_188499_() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND, true);
				if (s.mode() == ApocalypseSmithing.GRIND) {
					level.m_5594_(null, s.pos(), SoundEvents.f_11998_, SoundSource.BLOCKS,
							0.9f, 0.9f + (level.f_46441_.m_188501_() * 0.3f));
					level.m_5594_(null, s.pos(), SoundEvents.f_11671_,
							SoundSource.BLOCKS, pass ? 0.8f : 0.4f, 1.6f);
				} else {
					level.m_5594_(null, s.pos(), SoundEvents.f_11671_,
							SoundSource.BLOCKS, 1f, 0.7f + (level.f_46441_.m_188501_() * 0.2f));
					level.m_8767_(ParticleTypes.f_123756_, c.f_82479_, c.f_82480_, c.f_82481_, 2, 0.3, 0.05, 0.3, 0);
				}
				level.m_8767_(ParticleTypes.f_175830_, c.f_82479_, c.f_82480_, c.f_82481_, pass ? 30 : 10, 0.25, 0.1, 0.25, pass ? 0.4 : 0.2);
				if (pass) {
					level.m_5594_(null, s.pos(), SoundEvents.f_144243_, SoundSource.BLOCKS, 1.2f, 1.2f);
					ModNetwork.fx(level, new ModNetwork.Fx(12,
							c.f_82479_, s.pos().m_123342_() + 0.05, c.f_82481_,
							2.5f, 1.0f, 0, 0, 10, 0xFFC040));
				}
			}
			case FAIL -> {
				level.m_5594_(null, s.pos(), s.mode() == ApocalypseSmithing.GRIND
						? SoundEvents.f_12018_ : SoundEvents.f_11668_, SoundSource.BLOCKS, 1f, 0.5f);
				level.m_8767_(ParticleTypes.f_123755_, c.f_82479_, c.f_82480_, c.f_82481_, 10, 0.2, 0.1, 0.2, 0.02);
			}
			case FINISH -> finish(p, s, level, c);
			default -> cancel(p); // CANCEL or an unknown action
		}
	}

	private static void finish(ServerPlayer p, Session s, ServerLevel level, Vec3 c) {
		long took = System.currentTimeMillis() - s.start;
		boolean grind = s.mode() == GRIND;
		// Both the minimum time and the minimum hit count must be reached.
		if (took >= (grind ? MIN_GRIND : MIN_FORGE)
				&& s.hits >= (grind ? MIN_HITS_GRIND : MIN_HITS_FORGE)) {
			if (s.mode() == GRIND) {
				ItemStack result = new ItemStack(ModApocalypse.BLADE.get());
				// The new blade goes to the inventory, or is dropped when that fails; the raw
				// blade taken at the start is not returned.
				if (!p.m_150109_().m_36054_(result)) p.m_36176_(result, false);
				level.m_5594_(null, s.pos(), SoundEvents.f_12471_, SoundSource.BLOCKS, 1.2f, 0.8f);
				level.m_5594_(null, s.pos(), SoundEvents.f_12275_, SoundSource.PLAYERS, 1, 0.6f);
				level.m_8767_(ParticleTypes.f_123810_, c.f_82479_, c.f_82480_ + 0.3, c.f_82481_, 30, 0.4, 0.3, 0.4, 0.08);
				p.m_5661_(Component.m_237115_("message.ralsania.grind_done")
						.m_130940_(ChatFormatting.GOLD), false);
				end(p);
				return;
			}
			// If the bench was broken or emptied during the session, the forge is cancelled even
			// though time and hits were enough.
			if (!(level.m_7702_(s.pos()) instanceof ForgeBenchBlockEntity be) || !be.full()) {
				cancel(p);
				return;
			}
			// The parts are cleared and the bench cooled before end(), so a new forge needs a
			// fresh heat and all three parts.
			for (int i = 0; i < 3; i++) be.setItem(i, ItemStack.f_41583_);
			be.setHeated(false);
			end(p);
			// Visual-only lightning, rings, screen shake and fire over the bench.
			LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
			if (bolt != null) {
				bolt.m_6027_(c.f_82479_, s.pos().m_123342_() + 1.0, c.f_82481_);
				bolt.m_20874_(true);
				level.m_7967_(bolt);
			}
			ModNetwork.fx(level, new ModNetwork.Fx(12,
					c.f_82479_, s.pos().m_123342_() + 0.05, c.f_82481_, 9.0f, 3.0f, 0, 0, 26, 0xC81E28));
			ModNetwork.fx(level, new ModNetwork.Fx(12,
					c.f_82479_, s.pos().m_123342_() + 0.05, c.f_82481_, 5.0f, 2.0f, 0, 0, 18, 0xFFFFFF));
			ModNetwork.shake(level, c, 24, 1f, 20);
			level.m_8767_(ParticleTypes.f_123744_, c.f_82479_, c.f_82480_, c.f_82481_,
					80, 1.6, 0.4, 0.6, 0.12);
			level.m_8767_(ParticleTypes.f_123745_, c.f_82479_, c.f_82480_, c.f_82481_,
					40, 1.0, 0.6, 1.0, 0.06);
			level.m_5594_(null, s.pos(), SoundEvents.f_12563_, SoundSource.PLAYERS, 1f, 0.8f);
			level.m_5594_(null, s.pos(), SoundEvents.f_11668_, SoundSource.BLOCKS, 1.4f, 0.5f);
			ItemStack greatSwordStack = new ItemStack(ModItems.APOCALYPSE_SWORD.get());
			// With a full inventory, the sword is dropped at the player's feet.
			boolean added = p.m_150109_().m_36054_(greatSwordStack);
			if (!added) {
				ItemEntity drop = new ItemEntity(level, p.m_20185_(), p.m_20186_() + 0.3, p.m_20189_(), greatSwordStack);
				drop.m_32010_(0);
				drop.m_149678_();
				drop.m_146915_(true);
				drop.m_20256_(Vec3.f_82478_);
				level.m_7967_(drop);
			}
			p.f_36095_.m_38946_();
			level.m_8767_(ParticleTypes.f_123810_, p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 40, 0.4, 0.6, 0.4, 0.08);
			p.m_5661_(Component.m_237115_(added
					? "message.ralsania.apocalypse_received"
					: "message.ralsania.apocalypse_dropped").m_130940_(ChatFormatting.DARK_RED), false);
			// Players within 64 blocks see a title naming the forger.
			for (ServerPlayer other : level.m_6907_()) {
				// Squared distance is compared with 64 * 64 = 4096 to avoid a square root.
				if (other.m_20238_(c) < 64 * 64) {
					other.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(
							Component.m_237115_("title.ralsania.apocalypse_born").m_130940_(ChatFormatting.DARK_RED)));
					other.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(
							Component.m_237110_("title.ralsania.apocalypse_born.sub", p.m_5446_())
									.m_130940_(ChatFormatting.GRAY)));
				}
			}
		} else {
			LogUtils.getLogger().warn("Forja do Apocalipse recusada para {}: {} ms, {} acoes",new Object[]{ p.m_7755_().getString(), took, s.hits });
			p.m_5661_(Component.m_237115_("message.ralsania.smith_refused")
					.m_130940_(ChatFormatting.RED), false);
			cancel(p);
		}
	}

	/* ====================== DEV ====================== */
	/** Places a heated, filled forge bench two blocks ahead and starts forging with a hammer. */
	public static void devStart(ServerPlayer p) {
		ServerLevel level = p.m_284548_();
		Direction f = p.m_6350_().m_122424_();
		BlockPos center = p.m_20183_().m_5484_(p.m_6350_(), 2);
		BlockState base = ModLeviathan.FORGE_BENCH.get().m_49966_()
				.m_61124_(HorizontalDirectionalBlock.f_54117_, f)
				.m_61124_(ForgeBenchBlock.PART, ForgeBenchBlock.Part.CENTER);
		level.m_7731_(center, base, 3);
		ForgeBenchBlock.placeSides(level, center, f);
		if (level.m_7702_(center) instanceof ForgeBenchBlockEntity be) {
			be.setItem(0, new ItemStack(ModItems.APOCALYPSE_HILT.get()));
			be.setItem(1, new ItemStack(ModItems.APOCALYPSE_SOUL.get()));
			be.setItem(2, new ItemStack(ModApocalypse.BLADE.get()));
			be.setHeated(true);
		}
		p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModHerfestus.HAMMER.get()));
		useBench(p, center, ForgeBenchBlock.Part.CENTER, InteractionHand.MAIN_HAND);
	}

	/** Marks the current session as done and finishes it. */
	public static void devFinish(ServerPlayer p) {
		Session s = SESSIONS.get(p.m_20148_());
		if (s == null) return;
		// 99 hits and 120 s beyond the start exceed every minimum: at most 20 hits, or 12 for
		// gems, and 25 000 ms.
		s.hits = 99;
		s.start -= 120_000;
		action(p, FINISH);
	}

	/**
	 * Cancels the session if the player dies, the block is gone, or the player moves more than
	 * 3 blocks from where the session started. Otherwise horizontal movement is stopped.
	 */
	@SubscribeEvent
	public static void onSmithingTick(net.minecraftforge.event.TickEvent.PlayerTickEvent event) {
		// Runs only on the server, once per tick, in the END phase.
		if (event.phase != net.minecraftforge.event.TickEvent.Phase.END
				|| !(event.player instanceof ServerPlayer p)) return;
		Session s = SESSIONS.get(p.m_20148_());
		if (s == null) return;
		BlockState at = p.m_284548_().m_8055_(s.pos());
		boolean block = s.mode() == FORGE
				? at.m_60734_() instanceof ForgeBenchBlock : at.m_60713_(Blocks.f_50623_);
		// The squared distance is compared with 9.0, so the limit is 3 blocks from where the
		// session started.
		if (!p.m_6084_() || !block || p.m_20182_().m_82557_(s.at()) > 9.0) {
			cancel(p);
			return;
		}
		// Vertical movement stays free.
		p.m_20334_(0, p.m_20184_().f_82480_, 0);
	}

	/** Players who start tracking a smithing player are sent the session, except for forging. */
	@SubscribeEvent
	public static void onSmithingTrack(PlayerEvent.StartTracking event) {
		if (!(event.getTarget() instanceof ServerPlayer p) || !(event.getEntity() instanceof ServerPlayer watcher))
			return;
		Session s = SESSIONS.get(p.m_20148_());
		// Forging is not sent, matching start(), which shows forging sessions without an item.
		if (s == null || s.mode() == FORGE) return;
		ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> watcher),
				new ModNetwork.SmithStart(p.m_19879_(), s.mode(), s.pos(), s.held()));
	}

	@SubscribeEvent
	public static void onSmithingLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		// Ends the session and returns its items before the player leaves.
		if (event.getEntity() instanceof ServerPlayer p) cancel(p);
	}

	@SubscribeEvent
	public static void onSmithingDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
		// The session's block is in the old dimension, so the session is cancelled.
		if (event.getEntity() instanceof ServerPlayer p) cancel(p);
	}
}
