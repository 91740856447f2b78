/*
 * While a sun item is wrapped inside a held stack, the player carries a full-strength light block
 * that follows them and nearby plants get extra growth attempts. onSunStaffTick detects the
 * wrapped item in either hand and calls held. held records the tick in HELD, moves the single
 * light whose position is stored under KEY in the player's persistent data, and runs grow every
 * 20th tick. onPlayerTick, logout, clone and dimension-change handlers call clear, so the light is
 * removed once holding stops or the player leaves that level.
 */
package com.ralsania.voiddim.solar;

import com.ralsania.item.FloatingBlock;
import com.ralsania.item.ManiliumSwordItem;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.IPlantable;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralsania")
public final class SunLight {
	
	private static final String KEY = "MagicSunLight";
	/**
	 * grow scans a box of 17 x 7 x 17 = 2023 positions, from RADIUS and HEIGHT on each side of the
	 * centre.
	 */
	private static final int RADIUS = 8;
	private static final int HEIGHT = 3;
	/**
	 * Per-position chance before scaling by dayBonus; with a bonus of 1, 2023 * 3/1024 gives about
	 * 5.9 positions tried per call.
	 */
	private static final float EXTRA_PER_SECOND = 3f / 1024f;
	/**
	 * Player UUID to the level tick last seen holding the sun; kept only in memory and shared by
	 * the tick and cleanup handlers.
	 */
	private static final Map<UUID, Long> HELD = new HashMap<>();
	
	private SunLight() {
	}
	
	/**
	 * Runs every tick while the sun is held; the light is re-checked on even values of f_19797_
	 * and growth runs when it is a multiple of 20.
	 */
	static void held(ServerLevel level, Player player) {
		HELD.put(player.m_20148_(), level.m_46467_());
		if (player.f_19797_ % 2 == 0) {
			BlockPos at = BlockPos.m_274446_(player.m_146892_());
			BlockPos old = stored(player);
			// A missing tag makes old null, so the light is placed; it is also re-placed if
			// something replaced the light block.
			if (!at.equals(old) || !isLight(level, at)) {
				// Clearing first keeps at most one stored light per player; if the new spot fails
				// the m_60795_ check, no light and no tag remain.
				clear(level, player);
				if (level.m_8055_(at).m_60795_()) {
					// The LightBlock property is set to 15; flag 3 makes the change notify
					// neighbours and reach clients.
					level.m_7731_(at, Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, 15), 3);
					player.getPersistentData().m_128365_(KEY, NbtUtils.m_129224_(at));
				}
			}
		}
		if (player.f_19797_ % 20 == 0) {
			grow(level, player.m_20183_());
		}
	}
	
	private static boolean isLight(Level level, BlockPos pos) {
		return level.m_8055_(pos).m_60713_(Blocks.f_152480_);
	}
	
	/**
	 * Returns null when the player has no stored light.
	 */
	private static BlockPos stored(Player player) {
		return player.getPersistentData().m_128441_(KEY)
				? NbtUtils.m_129239_(player.getPersistentData().m_128469_(KEY)) : null;
	}
	
	private static void clear(Level level, Player player) {
		BlockPos old = stored(player);
		if (old != null) {
			// The block is removed only if it is still the light, so anything placed there since
			// is kept; the tag is dropped either way.
			if (level.m_46749_(old) && isLight(level, old)) {
				level.m_7731_(old, Blocks.f_50016_.m_49966_(), 3);
			}
			player.getPersistentData().m_128473_(KEY);
		}
	}
	
	private static boolean sunInside(ItemStack held) {
		// A stack that is itself a SunBlockItem does not count; only a sun wrapped by
		// FloatingBlock or ManiliumSwordItem does.
		if (held.m_41619_() || held.m_41720_() instanceof SunBlockItem) {
			return false;
		}
		return FloatingBlock.inner(held).m_41720_() instanceof SunBlockItem
				|| ManiliumSwordItem.getBlock(held).m_41720_() instanceof SunBlockItem;
	}
	
	@SubscribeEvent
	public static void onSunStaffTick(TickEvent.PlayerTickEvent event) {
		if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer p)) {
			return;
		}
		if (sunInside(p.m_21205_()) || sunInside(p.m_21206_())) {
			held(p.m_284548_(), p);
		}
	}
	
	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer p)) {
			return;
		}
		// Players with no stored light have nothing to clean up.
		if (!p.getPersistentData().m_128441_(KEY)) {
			return;
		}
		// Remove the light once the sun has not been held for a few ticks
		Long last = HELD.get(p.m_20148_());
		// With last at 100 and the level at 104, 104 - 100 = 4 > 3, so the light is cleared; a
		// missing entry clears at once.
		if (last == null || p.m_284548_().m_46467_() - last > 3) {
			clear(p.m_9236_(), p);
			HELD.remove(p.m_20148_());
		}
	}
	
	@SubscribeEvent
	public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		clear(event.getEntity().m_9236_(), event.getEntity());
		HELD.remove(event.getEntity().m_20148_());
	}
	
	@SubscribeEvent
	public static void onClone(PlayerEvent.Clone event) {
		// The new player entity does not inherit the stored position, so the old light is removed
		// in the level the original entity was in.
		clear(event.getOriginal().m_9236_(), event.getOriginal());
	}
	
	@SubscribeEvent
	public static void onChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
		if (event.getEntity() instanceof ServerPlayer p && p.m_20194_() != null) {
			// The stored position belongs to the level the player left, so that level is looked up
			// and cleared instead of the current one.
			ServerLevel from = p.m_20194_().m_129880_(event.getFrom());
			if (from != null) {
				clear(from, p);
			}
		}
	}
	
	private static boolean plant(BlockState s) {
		// Only states passing m_60823_ are candidates; the two excluded tags are checked before
		// the accepting tags and block types.
		if (!s.m_60823_()) {
			return false;
		}
		if (s.m_204336_(BlockTags.f_144274_) || s.m_204336_(BlockTags.f_13035_)) {
			return false;
		}
		return s.m_204336_(BlockTags.f_13073_) || s.m_204336_(BlockTags.f_13104_)
				|| s.m_60734_() instanceof IPlantable || s.m_60734_() instanceof BonemealableBlock;
	}
	
	public static void grow(ServerLevel level, BlockPos center) {
		float chance = EXTRA_PER_SECOND * SunBlockItem.dayBonus(level);
		BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
		for (int dx = -RADIUS; dx <= RADIUS; dx++) {
			for (int dz = -RADIUS; dz <= RADIUS; dz++) {
				for (int dy = -HEIGHT; dy <= HEIGHT; dy++) {
					m.m_122178_(center.m_123341_() + dx, center.m_123342_() + dy, center.m_123343_() + dz);
					// The roll happens before the block is read, so most positions are skipped
					// without a lookup.
					if (level.f_46441_.m_188501_() >= chance) {
						continue;
					}
					BlockState s = level.m_8055_(m);
					if (plant(s)) {
						// m is reused on every iteration, so m.m_7949_() is passed to the random
						// tick instead of m itself.
						s.m_222972_(level, m.m_7949_(), level.f_46441_);
					}
				}
			}
		}
	}
}
