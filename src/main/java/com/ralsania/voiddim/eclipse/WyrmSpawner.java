/*
 * Drives wyrm spawning from the server level tick. The tick handler filters down to the void
 * dimension once per second and keeps a per-player due time in NEXT. When a player's time has
 * passed and the chance roll succeeds, it calls trySpawn. trySpawn first searches a ring around
 * the player for a Void Plains surface column, then places wyrms around that column. The logout
 * handler drops the player's entry.
 */
package com.ralsania.voiddim.eclipse;

import com.ralsania.voiddim.ModVoid;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Periodic spawner: every 2-4 minutes a non-creative, non-spectator player in
 *  the void dimension has a 60% chance to bring 1-3 wyrms onto the surface of
 *  nearby Void Plains, unless wyrms are already within 96 blocks of them. */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class WyrmSpawner {

    /**
     * Maps each player UUID to the game time of their next attempt. It is held only in memory,
     * touched only by the tick and logout handlers, and keeps entries for players who leave the
     * dimension.
     */
    private static final Map<UUID, Long> NEXT = new HashMap<>();
    private static final ResourceKey<Biome> PLAINS = ResourceKey.m_135785_(
            Registries.f_256952_,
            new ResourceLocation("ralsania", "void_plains"));

    private WyrmSpawner() {}

    @SubscribeEvent
    public static void onWyrmSpawnerTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.level instanceof ServerLevel level)) return;
        // Runs once every 20 ticks, so a due time is acted on at the first multiple of 20 at or
        // after it.
        if (level.m_46472_() != ModVoid.DIMENSION || level.m_46467_() % 20 != 0) return;
        if (level.m_46791_() == Difficulty.PEACEFUL
                || !level.m_46469_().m_46207_(GameRules.f_46134_)) return;
        long now = level.m_46467_();
        RandomSource r = level.f_46441_;
        for (ServerPlayer p : level.m_6907_()) {
            if (p.m_5833_() || p.m_7500_()) continue;
            Long next = NEXT.get(p.m_20148_());
            // A player seen for the first time only gets a due time 1200 to 2399 ticks ahead; for
            // example, now 40000 and a roll of 500 gives 41700. No spawn is tried on this pass.
            if (next == null) { NEXT.put(p.m_20148_(), now + 1200 + r.m_188503_(1200)); continue; }
            if (now < next) continue;
            // The next due time is set before the chance roll, so a failed roll or a failed spawn
            // still waits the full 2400 to 4799 ticks.
            NEXT.put(p.m_20148_(), now + 2400 + r.m_188503_(2400));
            if (r.m_188501_() < 0.60f) trySpawn(level, p, r);
        }
    }

    /** One spawn attempt for {@code p}. */
    public static void trySpawn(ServerLevel level, ServerPlayer p, RandomSource r) {
        // Skip if wyrms are already around the player.
        if (!level.m_45976_(EclipseWyrmEntity.class,
                p.m_20191_().m_82400_(96)).isEmpty()) return;

        int x = 0, z = 0;
        boolean found = false;
        // Makes up to eight tries at a random angle and a distance of 24 to 48 blocks; for angle 0
        // and distance 30, the column is floor(player x + 30) at the player's z. x and z keep the
        // last tried values, which are used only once found is set.
        for (int t = 0; t < 8 && !found; t++) {
            double a = r.m_188500_() * Math.PI * 2.0;
            double d = 24.0 + r.m_188500_() * 24.0;
            x = Mth.m_14107_(p.m_20185_() + Math.cos(a) * d);
            z = Mth.m_14107_(p.m_20189_() + Math.sin(a) * d);
            BlockPos at = new BlockPos(x, 0, z);
            if (!level.m_46805_(at)) continue;
            int gy = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            // A column qualifies only if its surface is above the level's minimum height and the
            // biome at that surface is Void Plains.
            found = gy > level.m_141937_()
                    && level.m_204166_(at.m_175288_(gy)).m_203565_(PLAINS);
        }
        if (!found) return;

        // count is 1 to 3, and each wyrm gets its own offset of -2 to +2 on both axes; placements
        // that fail their checks are skipped, so fewer wyrms may spawn.
        int count = 1 + r.m_188503_(3);
        for (int i = 0; i < count; i++) {
            int sx = x + r.m_188503_(5) - 2, sz = z + r.m_188503_(5) - 2;
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, sx, sz);
            BlockPos pos = new BlockPos(sx, y, sz);
            if (y <= level.m_141937_() || !level.m_8055_(pos.m_7495_()).m_280296_()
                    || !level.m_45772_(ModEclipse.WYRM.get().m_20585_(sx + 0.5, y, sz + 0.5))) {
                continue;
            }
            EclipseWyrmEntity w = ModEclipse.WYRM.get().m_20615_(level);
            // A null entity ends the whole attempt, not just this wyrm.
            if (w == null) return;
            w.m_7678_(sx + 0.5, y, sz + 0.5, r.m_188501_() * 360, 0);
            w.m_6518_(level, level.m_6436_(pos), MobSpawnType.EVENT, null, null);
            level.m_7967_(w);
        }
    }

    @SubscribeEvent
    public static void onWyrmSpawnerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Because the entry is cleared here, a player who logs back in gets the shorter first
        // delay again.
        NEXT.remove(event.getEntity().m_20148_());
    }
}
