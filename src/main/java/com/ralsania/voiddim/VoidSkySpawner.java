package com.ralsania.voiddim;

import com.ralsania.voiddim.mob.VoidJellyfishEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Periodically drops void jellyfish into the open void air around players, so
 * the skies have life.
 *
 * <p>
 * Every 100 ticks we look for free air 16 to 40 blocks from each player, near
 * their height, and spawn a jellyfish there if that region isn't already thick
 * with them.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class VoidSkySpawner {

	private static final int MAX_NEAR = 5;

	private VoidSkySpawner() {
	}

	@SubscribeEvent
	public static void onVoidTick(TickEvent.LevelTickEvent event) {
		if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level))
			return;
		// Passes once every 100 ticks, at game times 37, 137, 237 and so on.
		if (level.m_46472_() != ModVoid.DIMENSION || level.m_46467_() % 100L != 37L)
			return;
		if (!level.m_46469_().m_46207_(GameRules.f_46134_))
			return;

		RandomSource random = level.f_46441_;
		for (ServerPlayer player : level.m_6907_()) {
			if (player.m_5833_())
				continue;
			// Don't top up where jellyfish already float close by.
			if (level.m_45976_(VoidJellyfishEntity.class,
					new AABB(player.m_20183_()).m_82377_(64, 48, 64)).size() >= MAX_NEAR)
				continue;

			// Six tries per player at most, and the break after a spawn keeps it to one jellyfish
			// per player per cycle.
			for (int tries = 0; tries < 6; tries++) {
				double angle = random.m_188500_() * (float) (Math.PI * 2);
				double distance = 16 + random.m_188500_() * 24;
				// The height runs from player y - 8 to y + 23 and is clamped into the band 40
				// above m_141937_() to 10 below m_151558_().
				int y = Mth.m_14045_((int) player.m_20186_() - 8 + random.m_188503_(32),
						level.m_141937_() + 40, level.m_151558_() - 10);
				BlockPos pos = BlockPos.m_274561_(player.m_20185_() + Math.cos(angle) * distance, y,
						player.m_20189_() + Math.sin(angle) * distance);
				if (!level.m_46805_(pos) || !level.m_46859_(pos) || !level.m_46859_(pos.m_7494_()))
					continue;

				VoidJellyfishEntity jellyfish = ModVoidMobs.JELLYFISH.get().m_20615_(level);
				// If no entity can be created, the remaining tries for this player are skipped.
				if (jellyfish == null)
					break;
				jellyfish.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, random.m_188501_() * 360.0F, 0.0F);
				if (level.m_45786_(jellyfish)) {
					jellyfish.m_6518_(level, level.m_6436_(pos), MobSpawnType.NATURAL, null, null);
					level.m_7967_(jellyfish);
					break;
				} else {
					// A jellyfish rejected at this spot is discarded and the next try builds a new
					// one.
					jellyfish.m_146870_();
				}
			}
		}
	}
}
