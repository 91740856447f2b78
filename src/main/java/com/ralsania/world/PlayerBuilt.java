package com.ralsania.world;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Marca os chunks onde o JOGADOR colocou blocos. Retrogen NUNCA roda nesses chunks.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public class PlayerBuilt extends SavedData {
    private static final String NAME = "ralsania_player_built";
    /**
     * Passando deste tempo (60s) no mesmo chunk, assumimos que ALGUEM vive ali e nao mexemos.
     */
    private static final long INHABITED = 20L * 60L;
    /**
     * Packed chunk coordinates. The set only grows, because nothing here removes a mark.
     */
    private final LongOpenHashSet chunks = new LongOpenHashSet();

    public static PlayerBuilt get(ServerLevel level) {
        return level.m_8895_().m_164861_(PlayerBuilt::load, PlayerBuilt::new, NAME);
    }

    private static PlayerBuilt load(CompoundTag tag) {
        PlayerBuilt p = new PlayerBuilt();
        // Repeated entries in the saved array collapse into one.
        for (long l : tag.m_128467_("Chunks")) p.chunks.add(l);
        return p;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128388_("Chunks", chunks.toLongArray());
        return tag;
    }

    /**
     * Colocar bloco = casa do jogador. Quebrar de volta nao desfaz a marca.
     */
    @SubscribeEvent
    public static void onPlayerPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof Player) ||
                !(event.getLevel() instanceof ServerLevel level)) return;
        PlayerBuilt p = get(level);
        // The >> 4 shift floors, so block x = -1 falls in chunk -1, not 0. The data is flagged
        // only when add reports a chunk new to the set.
        if (p.chunks.add(ChunkPos.m_45589_(event.getPos().m_123341_() >> 4, event.getPos().m_123343_() >> 4)))
            p.m_77762_();
    }

    /**
     * Motivo pra NAO fazer retrogen aqui, ou null se pode.
     */
    public static String why(ServerLevel level, int x, int z, int blocks) {
        PlayerBuilt p = get(level);
        // Rounds the block radius up to whole chunks. For example, blocks = 116 gives r = 8, a
        // 17×17 square around the centre chunk.
        int r = (blocks + 15) >> 4;
        int cx = x >> 4;
        int cz = z >> 4;
        for (int dx = -r; dx <= r; dx++)
            for (int dz = -r; dz <= r; dz++) {
                // Within each chunk the player mark is tested first, so a marked chunk is reported
                // as marked even if it is unloaded.
                if (p.chunks.contains(ChunkPos.m_45589_(cx + dx, cz + dz)))
                    return "bloco de jogador no chunk " + (cx + dx) + " " + (cz + dz);
                LevelChunk c = level.m_7726_().m_7131_(cx + dx, cz + dz);
                // An unloaded chunk also refuses, since nothing about it can be read.
                if (c == null)
                    return "chunk descarregado " + (cx + dx) + " " + (cz + dz);
                if (c.m_6319_() > INHABITED)
                    return "jogador passou " + (c.m_6319_() / 20L) + "s no chunk " + (cx + dx) + " " + (cz + dz);
            }
        return null;
    }
}
