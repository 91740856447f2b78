package com.ralsania.goblin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Patrulhas goblin: grupos de 3-5 goblins surgem a 24-40 blocos de jogadores no
 *  Overworld. O primeiro ataque vem após 5-10 min; depois de um ataque há um
 *  intervalo de 8-15 min. */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class GoblinRaiders {

    /**
     * Next raid time per player UUID in game ticks, kept only in memory. A restart or logout
     * clears it, and the timer starts over.
     */
    private static final Map<UUID, Long> NEXT = new HashMap<>();
    private static final int SPAWN_SAFE = 160;

    private GoblinRaiders() {}

    @SubscribeEvent
    public static void onGoblinRaidersTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        // The check runs once every 20 ticks, and only in this one dimension.
        if (level.m_46472_() != Level.f_46428_ || level.m_46467_() % 20 != 0) return;
        if (level.m_46791_() == Difficulty.PEACEFUL
                || !level.m_46469_().m_46207_(GameRules.f_46134_)) return;

        // At 20 ticks per second, 6000 ticks is 5 minutes. So 6000 + [0,6000) gives 5-10 min, 9600
        // + [0,8400) gives 8-15 min, and 1200 + [0,1200) gives 1-2 min.
        long now = level.m_46467_();
        RandomSource r = level.f_46441_;
        for (ServerPlayer p : level.m_6907_()) {
            if (p.m_5833_()) continue;
            Long next = NEXT.get(p.m_20148_());
            // A player seen for the first time is only scheduled, with no raid on that tick.
            if (next == null) {
                // 5-10 minutos até o primeiro ataque.
                NEXT.put(p.m_20148_(), now + 6000 + r.m_188503_(6000));
                continue;
            }
            if (now < next) continue;
            // 40% de chance cada vez que o relógio vence; sem ataque, nova
            // tentativa em 1-2 min.
            if (r.m_188501_() < 0.4f && trySpawn(level, p, r)) {
                NEXT.put(p.m_20148_(), now + 9600 + r.m_188503_(8400)); // 8-15 min depois
            } else {
                NEXT.put(p.m_20148_(), now + 1200 + r.m_188503_(1200));
            }
        }
    }

    /** Bioma válido pra goblin: fora de quatro tags de bioma e das ilhas de cogumelo. */
    private static boolean land(Holder<Biome> b) {
        return !b.m_203656_(BiomeTags.f_207603_)
                && !b.m_203656_(BiomeTags.f_207602_)
                && !b.m_203656_(BiomeTags.f_207605_)
                && !b.m_203656_(BiomeTags.f_207604_)
                && !b.m_203656_(Tags.Biomes.IS_MUSHROOM);
    }

    /** Tenta trazer uma patrulha a 24-40 blocos do jogador. Devolve true se o grupo surgiu. */
    private static boolean trySpawn(ServerLevel level, ServerPlayer p, RandomSource r) {
        // Rejects on the player's own biome first, before any position work.
        if (!land(level.m_204166_(p.m_20183_()))) return false;
        double angle = r.m_188500_() * Math.PI * 2;
        // The distance is 24 + [0,16), so 24 up to just under 40 blocks.
        double dist = 24 + r.m_188500_() * 16;
        int x = (int) (p.m_20185_() + Math.cos(angle) * dist);
        int z = (int) (p.m_20189_() + Math.sin(angle) * dist);
        // The column is checked before its height is read.
        if (!level.m_46805_(new BlockPos(x, 0, z))) return false;
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        var at = new BlockPos(x, y, z);
        if (!land(level.m_204166_(at))
                || !level.m_6425_(at.m_7495_()).m_76178_()  // chão com fluido: fora
                || !level.m_8055_(at.m_7495_()).m_280296_() // chão precisa ser sólido
                || Math.abs(y - p.m_20186_()) > 24) return false;
        // Nenhum ataque a menos de 96 blocos de um Rei Goblin.
        if (!level.m_45976_(GoblinKingEntity.class, new AABB(at).m_82400_(96)).isEmpty())
            return false;
        // Nenhum ataque a menos de 160 blocos do spawn do mundo.
        if (at.m_123331_(level.m_220360_()) < SPAWN_SAFE * SPAWN_SAFE) return false;
        // Three or more goblins within 64 blocks already counts as crowded, so the raid is
        // skipped.
        if (level.m_45976_(GoblinEntity.class, new AABB(at).m_82400_(64)).size() >= 3) return false;

        int count = 3 + r.m_188503_(3); // 3-5 goblins
        for (int i = 0; i < count; i++) {
            var goblin = ModGoblins.GOBLIN.get().m_20615_(level);
            if (goblin == null) continue;
            // Each goblin lands 2 blocks or less from the center on each axis, at that column's
            // own surface height.
            int gx = x + r.m_188503_(5) - 2, gz = z + r.m_188503_(5) - 2;
            int gy = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, gx, gz);
            goblin.m_7678_(gx + 0.5, gy, gz + 0.5, r.m_188501_() * 360f, 0);
            // Spawn setup uses the difficulty at the group center for every goblin.
            goblin.m_6518_(level, level.m_6436_(at), MobSpawnType.PATROL, null, null);
            // Os três primeiros recebem os papéis 0, 1 e 2; os demais sorteiam
            // 3 (35%) ou então 0/1.
            int role = switch (i) {
                case 0 -> 0; case 1 -> 1; case 2 -> 2;
                default -> r.m_188501_() < 0.35f ? 3 : (r.m_188499_() ? 0 : 1);
            };
            goblin.setRole(role, r.m_188503_(4), r.m_188501_() < 0.35f);
            level.m_47205_(goblin);
        }
        // Returns true even when some create calls gave null, so the 8-15 min wait applies even if
        // fewer goblins appeared.
        return true;
    }

    @SubscribeEvent
    public static void onGoblinRaidersLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        NEXT.remove(event.getEntity().m_20148_());
    }
}
