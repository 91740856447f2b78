package com.ralsania.world;

import com.ralsania.chosen.ModChosen;
import com.ralsania.goblin.GoblinVillageStructure;
import com.ralsania.ronin.DojoStructure;
import com.ralsania.ronin.PantanoArenaStructure;
import com.ralsania.werewolf.AlphaArenaStructure;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.entity.BeehiveBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BrushableBlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.entity.SculkCatalystBlockEntity;
import net.minecraft.world.level.block.entity.SculkSensorBlockEntity;
import net.minecraft.world.level.block.entity.SculkShriekerBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkDataEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/**
 * Retrogen: adiciona estruturas novas em chunks JA gerados, quando ligado.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class Retrogen {
    private Retrogen() {}

    /**
     * Versao gravada no chunk; chunk com versao menor entra na fila.
     */
    public static final int VERSION = 3;
    /**
     * Stamp written into every saved chunk. Its value decides whether the chunk is queued on load.
     */
    private static final String KEY = "MagicRetro";
    public static final int PLAYER_GAP = 100;

    private static final Logger LOG = LogUtils.getLogger();
    private static final int READY_RADIUS = 3;
    /** Valor pendente = versao de onde vinha o chunk. */
    private static final Map<ResourceKey<Level>, Map<Long, Integer>> PENDING = new ConcurrentHashMap<>();
    /**
     * Shared by all dimensions and kept only in memory. It counts chunks that got a verdict.
     */
    private static int processed;

    private static Map<Long, Integer> pending(ResourceKey<Level> dim) {
        return PENDING.computeIfAbsent(dim, k -> new ConcurrentHashMap<>());
    }

    /** Old stamp of a pending chunk, kept from its unload until its final save. */
    private static final Map<ResourceKey<Level>, Map<Long, Integer>> UNLOADED = new ConcurrentHashMap<>();

    private static Map<Long, Integer> unloaded(ResourceKey<Level> dim) {
        return UNLOADED.computeIfAbsent(dim, k -> new ConcurrentHashMap<>());
    }

    @SubscribeEvent
    public static void onRetroLoad(ChunkDataEvent.Load event) {
        // Only full chunks are queued. The old stamp is kept as the starting step for process.
        if (!(event.getLevel() instanceof ServerLevel level) ||
                event.getStatus() != ChunkStatus.ChunkType.LEVELCHUNK) return;
        int from = event.getData().m_128451_(KEY);
        unloaded(level.m_46472_()).remove(event.getChunk().m_7697_().m_45588_());
        if (from < VERSION)
            pending(level.m_46472_()).put(event.getChunk().m_7697_().m_45588_(), from);
    }

    @SubscribeEvent
    public static void onRetroSave(ChunkDataEvent.Save event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // A chunk saved while neither pending nor just unloaded from the queue is stamped VERSION
        // and is never queued again. A pending one keeps its old stamp, so it is queued again on
        // its next load.
        Integer from = pending(level.m_46472_()).get(event.getChunk().m_7697_().m_45588_());
        if (from == null) from = unloaded(level.m_46472_()).remove(event.getChunk().m_7697_().m_45588_());
        // pendente mantem a versao antiga; o resto carimba a versao atual
        event.getData().m_128405_(KEY, from != null ? from : VERSION);
    }

    @SubscribeEvent
    public static void onRetroUnload(ChunkEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        Map<Long, Integer> p = pending(level.m_46472_());
        Integer from = p.get(event.getChunk().m_7697_().m_45588_());
        // Dropping the entry loses no work, because the old stamp is kept for the final save that
        // follows the unload.
        if (from != null) {
            p.remove(event.getChunk().m_7697_().m_45588_());
            unloaded(level.m_46472_()).put(event.getChunk().m_7697_().m_45588_(), from);
        }
    }

    @SubscribeEvent
    public static void onRetroTick(TickEvent.LevelTickEvent event) {
        // Runs at end of tick, only when the counter is a multiple of 10.
        if (event.phase != TickEvent.Phase.END ||
                !(event.level instanceof ServerLevel level) || level.m_46467_() % 10 != 0) return;
        Map<Long, Integer> p = pending(level.m_46472_());
        // While retrogen is off the queue still fills from loads, but nothing is processed.
        if (p.isEmpty() || !enabled(level.m_7654_())) return;
        // fila grande demais: descarta chunks que nao estao mais carregados
        if (p.size() > 4096)
            p.keySet().removeIf(k -> level.m_7726_().m_7131_(ChunkPos.m_45592_(k), ChunkPos.m_45602_(k)) == null);
        int budget = 6; // limite de chunks conferidos por tick
        // ConcurrentHashMap iterators tolerate it.remove here and puts from load events during the
        // loop.
        Iterator<Map.Entry<Long, Integer>> it = p.entrySet().iterator();
        while (it.hasNext() && budget > 0) {
            var e = it.next();
            ChunkPos cp = new ChunkPos(e.getKey());
            // so chunk ja carregado; sem force-load
            LevelChunk chunk = level.m_7726_().m_7131_(cp.f_45578_, cp.f_45579_);
            // Skipped chunks stay queued and use no budget. Only chunks that get a verdict count.
            if (chunk == null) continue;
            Boolean done = process(level, cp, e.getValue());
            if (done == null) continue; // vizinhanca nao carregada, tenta de novo
            budget--;
            // A false verdict is removed too, so a rejected chunk is not tried again unless
            // requeue adds it.
            it.remove();
            chunk.m_8092_(true); // marca pra salvar com a versao atual
            processed++;
        }
        // Reached only while the queue is non-empty and retrogen is on.
        if (level.m_46467_() % 6000 == 0)
            LOG.info("Retrogen {}: {} chunks na fila, {} ja conferidos",
                    level.m_46472_().m_135782_(), p.size(), processed);
    }

    /**
     * null means wait, true means placed, false means nothing placed. Steps run oldest first and
     * stop at the first wait or placement. The caller then drops the entry, so the later steps are
     * not tried for that chunk.
     */
    private static Boolean process(ServerLevel level, ChunkPos cp, int from) {
        // from 0 runs every step, from 2 only the pantano arena, and from 3 returns true at once.
        if (from < 1) {
            Boolean v = structure(level, cp, "goblin_village", 45, GoblinVillageStructure::placeNow);
            if (v == null || v) return v;
            Boolean a = structure(level, cp, "alpha_arena", 12, AlphaArenaStructure::placeNow);
            if (a == null || a) return a;
            Boolean f = chosenFlower(level, cp);
            if (f == null || f) return f;
        }
        if (from < 2) {
            Boolean d = structure(level, cp, "ronin_dojo", 16, DojoStructure::placeNow);
            if (d == null || d) return d;
        }
        if (from < 3)
            return structure(level, cp, "pantano_arena", 16, PantanoArenaStructure::placeNow);
        return true;
    }

    /** Todos os chunks no raio carregados? */
    private static boolean loaded(ServerLevel level, int x, int z, int blocks) {
        // Same rounding as PlayerBuilt.why: blocks 145 gives r = 10, a 21×21 square.
        int r = (blocks + 15) >> 4;
        for (int dx = -r; dx <= r; dx++)
            for (int dz = -r; dz <= r; dz++)
                if (level.m_7726_().m_7131_((x >> 4) + dx, (z >> 4) + dz) == null) return false;
        return true;
    }

    /** Bloco com cara de construcao do jogador? */
    private static boolean manMade(BlockState s) {
        if (s.m_204336_(BlockTags.f_13090_) || s.m_204336_(BlockTags.f_13089_) || s.m_204336_(BlockTags.f_13038_) ||
                s.m_204336_(BlockTags.f_13103_) || s.m_204336_(BlockTags.f_13039_) || s.m_204336_(BlockTags.f_13055_) ||
                s.m_204336_(BlockTags.f_13031_) || s.m_204336_(BlockTags.f_13030_) || s.m_204336_(BlockTags.f_13032_) ||
                s.m_204336_(BlockTags.f_260523_) || s.m_204336_(BlockTags.f_13034_) || s.m_204336_(BlockTags.f_215838_) ||
                s.m_204336_(BlockTags.f_13036_) || s.m_204336_(BlockTags.f_13093_) || s.m_204336_(BlockTags.f_13099_) ||
                s.m_204336_(BlockTags.f_13028_) || s.m_204336_(BlockTags.f_144265_) ||
                s.m_204336_(Tags.Blocks.GLASS) || s.m_204336_(Tags.Blocks.GLASS_PANES) ||
                s.m_204336_(Tags.Blocks.STORAGE_BLOCKS))
            return true;
        // blocos vanilla avulsos que indicam construcao
        Block b = s.m_60734_();
        if (b == Blocks.f_50652_ || b == Blocks.f_50079_ || b == Blocks.f_50076_ ||
                b == Blocks.f_50222_ || b == Blocks.f_50081_ || b == Blocks.f_50082_ ||
                b == Blocks.f_50681_ || b == Blocks.f_50682_ || b == Blocks.f_50091_ ||
                b == Blocks.f_50093_ || b == Blocks.f_152481_ || b == Blocks.f_50155_ ||
                b == Blocks.f_50183_ || b == Blocks.f_50335_ || b == Blocks.f_50470_ ||
                b == Blocks.f_50387_ || b == Blocks.f_50281_ || b == Blocks.f_50175_)
            return true;
        // A block with no registry id counts as built.
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(b);
        if (id == null) return true;
        // familias reconhecidas pelo nome
        String path = id.m_135815_();
        if (path.contains("concrete") || path.contains("glazed") || path.contains("lamp") ||
                path.contains("glass") || path.contains("brick") || path.contains("planks") ||
                path.contains("polished") || path.contains("smooth"))
            return true;
        // resto do vanilla = natural
        if ("minecraft".equals(id.m_135827_())) return false;
        // bloco de mod: planta e afins = natural, resto = construido
        return !(b instanceof BushBlock) && !s.m_204336_(BlockTags.f_13035_) &&
                !s.m_204336_(BlockTags.f_13106_) && !s.m_204336_(BlockTags.f_13041_) &&
                !s.m_204336_(BlockTags.f_13104_) && !s.m_204336_(BlockTags.f_278394_) &&
                !s.m_204336_(BlockTags.f_144274_) && !s.m_204336_(BlockTags.f_13061_) &&
                !s.m_204336_(Tags.Blocks.ORES) && !s.m_204336_(BlockTags.f_13029_);
    }

    /** Primeira evidencia de construcao na area, ou null. */
    private static String touched(ServerLevel level, int x, int z, int blocks) {
        // An array lets the lambda store the result. Returning true stops the scan at the first
        // evidence.
        final String[] first = {null};
        touched(level, x, z, blocks, s -> { first[0] = s; return true; });
        return first[0];
    }

    /** Passa cada evidencia de construcao pra found; para quando found devolve true. */
    private static boolean touched(ServerLevel level, int x, int z, int blocks, Predicate<String> found) {
        // 1a passada: block entities que nao vieram da geracao do mundo
        int minCx = (x - blocks) >> 4, maxCx = (x + blocks) >> 4;
        // The chunk range covers the full square x ± blocks, z ± blocks.
        int minCz = (z - blocks) >> 4, maxCz = (z + blocks) >> 4;
        for (int cx = minCx; cx <= maxCx; cx++)
            for (int cz = minCz; cz <= maxCz; cz++) {
                LevelChunk c = level.m_7726_().m_7131_(cx, cz);
                if (c == null) {
                    // nao da pra saber o que tem no chunk descarregado
                    if (found.test("chunk descarregado")) return true;
                    continue;
                }
                for (BlockPos be : c.m_5928_()) {
                    if (Math.abs(be.m_123341_() - x) > blocks || Math.abs(be.m_123343_() - z) > blocks ||
                            be.m_123342_() < c.m_5885_(Heightmap.Types.OCEAN_FLOOR, be.m_123341_() & 15, be.m_123343_() & 15) - 16) continue;
                    // A missing block entity is not natural, so it is reported.
                    if (natural(c.m_7702_(be))) continue;
                    String b = c.m_8055_(be).m_60734_().m_7705_();
                    if (found.test(b + " em " + be.m_123344_())) return true;
                }
            }

        // 2a passada: blocos perto da superficie
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // Cost example: blocks = 116 gives 233 × 233 columns × 17 heights, about 923,000 block
        // reads.
        for (int bx = x - blocks; bx <= x + blocks; bx++)
            for (int bz = z - blocks; bz <= z + blocks; bz++) {
                int top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz);
                // Scans from 4 below to 12 above the column top.
                for (int by = top - 4; by <= top + 12; by++)
                    if (manMade(level.m_8055_(m.m_122178_(bx, by, bz))))
                        if (found.test(level.m_8055_(m).m_60734_().m_7705_() + " em " + m.m_123344_()))
                            return true;
            }
        return false;
    }

    /** Primeira evidencia de cada tipo na area (ate 12 tipos), pra diagnostico. */
    public static List<String> report(ServerLevel level, int x, int z, int radius) {
        Map<String, String> byType = new LinkedHashMap<>();
        touched(level, x, z, radius + PLAYER_GAP, s -> {
            // The key is the text before the first space. Every message built here has a space, so
            // indexOf never returns -1, and "chunk descarregado" groups under "chunk".
            byType.putIfAbsent(s.substring(0, s.indexOf(' ')), s);
            // Returning true stops the scan once 12 types are collected.
            return byType.size() >= 12;
        });
        return new ArrayList<>(byType.values());
    }

    /** True se a block entity veio da geracao natural do mundo. */
    private static boolean natural(BlockEntity be) {
        // A missing block entity counts as player-made.
        if (be == null) return false;
        // tipos que a geracao do mundo cria
        if (be instanceof SpawnerBlockEntity || be instanceof BeehiveBlockEntity ||
                be instanceof BrushableBlockEntity || be instanceof SculkSensorBlockEntity ||
                be instanceof SculkShriekerBlockEntity || be instanceof SculkCatalystBlockEntity)
            return true;
        // container com LootTable ainda no NBT = gerado pelo mundo
        return be instanceof RandomizableContainerBlockEntity &&
                be.m_187482_().m_128441_("LootTable");
    }

    /** null = area nao carregada, tenta depois; senao se pode construir. */
    private static Boolean safe(ServerLevel level, int x, int z, int radius) {
        String why = check(level, x, z, radius);
        // null passes through. Any text other than "ok" gives false.
        return why == null ? null : why.equals("ok");
    }

    /** Veredito textual pra diagnostico: null = espera (area nao carregada), "ok" = pode, senao o por que. */
    public static String check(ServerLevel level, int x, int z, int radius) {
        // raio = estrutura + buffer, pra descartar toque de borda tambem
        int check = radius + PLAYER_GAP;
        if (!loaded(level, x, z, check)) return null; // area nao carregada
        // nunca em chunk onde o jogador construiu ou morou
        String built = PlayerBuilt.why(level, x, z, check);
        // Player marks and inhabited time are checked before the block scan.
        if (built != null) return built;
        String found = touched(level, x, z, check);
        return found != null ? "construcao: " + found : "ok";
    }

    interface Placer { void place(ServerLevel level, BlockPos feet); }

    /** Poe de volta na fila, com versao 0, os chunks carregados no raio. Devolve quantos. */
    public static int requeue(ServerLevel level, BlockPos at, int radius) {
        // radius counts chunks, not blocks: radius 2 covers at most 25 chunks. Existing entries
        // are overwritten with 0, so every step runs again.
        int n = 0;
        ChunkPos c = new ChunkPos(at);
        for (int dx = -radius; dx <= radius; dx++)
            for (int dz = -radius; dz <= radius; dz++) {
                // so chunks carregados
                if (level.m_7726_().m_7131_(c.f_45578_ + dx, c.f_45579_ + dz) == null) continue;
                pending(level.m_46472_()).put(ChunkPos.m_45589_(c.f_45578_ + dx, c.f_45579_ + dz), 0);
                n++;
            }
        return n;
    }

    private static Boolean structure(ServerLevel level, ChunkPos cp, String id, int radius, Placer placer) {
        ResourceLocation rl = new ResourceLocation("ralsania", id);
        StructureSet set = level.m_9598_().m_175515_(Registries.f_256998_).m_7745_(rl);
        Structure structure = level.m_9598_().m_175515_(Registries.f_256944_).m_7745_(rl);
        // Returns false if either registry lacks the id or the set's check rejects this chunk.
        // This is checked before anything is read from the chunk.
        if (set == null || structure == null ||
                !set.f_210004_().m_255071_(level.m_7726_().m_255415_(), cp.f_45578_, cp.f_45579_))
            return false;
        LevelChunk chunk = level.m_7726_().m_7131_(cp.f_45578_, cp.f_45579_);
        if (chunk == null) return null; // descarregado: tenta depois
        if (chunk.m_213652_(structure) != null) return false; // ja tem a estrutura
        int x = cp.m_151390_();
        int z = cp.m_151393_();
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        Holder<Biome> biome = level.m_204166_(new BlockPos(x, y, z));
        // Also rejected if the biome is not accepted or the fluid state under the feet fails the
        // check.
        if (!structure.m_226559_().m_203333_(biome) || !level.m_6425_(new BlockPos(x, y - 1, z)).m_76178_())
            return false;
        // raio da estrutura + buffer: cada estrutura checa seu proprio tamanho
        Boolean ok = safe(level, x, z, radius);
        if (ok == null) return null; // area nao carregada: tenta de novo, nao descarta
        if (!ok) return false; // area tocada pelo jogador
        // so coloca blocos, sem StructureStart
        placer.place(level, new BlockPos(x, y, z));
        LOG.info("Retrogen: {} em {} {}", id, x, z);
        return true;
    }

    /** Flor grande do chosen, rara, em bioma da tag certa. */
    private static Boolean chosenFlower(ServerLevel level, ChunkPos cp) {
        // * binds before ^, so the seed is the world value XOR (packed pos × constant). The same
        // chunk always gets the same roll, so requeueing repeats the result.
        RandomSource r = RandomSource.m_216335_(level.m_7328_() ^ cp.m_45588_() * 0x9E3779B97F4A7C15L);
        if (r.m_188503_(360) != 0) return false; // raro: 1 em 360 chunks
        // Offsets 0..15 keep the flower inside this chunk.
        int x = cp.m_45604_() + r.m_188503_(16), z = cp.m_45605_() + r.m_188503_(16);
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos pos = new BlockPos(x, y, z);
        if (!level.m_204166_(pos).m_203656_(BiomeTags.f_207611_)) return false;
        // raio 3: so o entorno da flor
        Boolean ok = safe(level, x, z, 3);
        if (ok == null) return null;
        BlockState state = ModChosen.FLOWER.get().m_49966_();
        // Both flower cells must pass the air check, and the lower cell must pass the survival
        // check.
        if (!ok || !level.m_46859_(pos) ||
                !level.m_46859_(pos.m_7494_()) || !state.m_60710_(level, pos)) return false;
        DoublePlantBlock.m_153173_(level, state, pos, 2);
        return true;
    }

    private static final class Settings extends SavedData {
        boolean on;
        static Settings get(MinecraftServer server) {
            // A new Settings starts with on false, so retrogen is off until setEnabled. One copy
            // is stored for the whole server.
            return server.m_129783_().m_8895_().m_164861_(tag -> {
                Settings s = new Settings(); s.on = tag.m_128471_("On"); return s;
            }, Settings::new, "ralsania_retrogen");
        }
        @Override public CompoundTag m_7176_(CompoundTag tag) { tag.m_128379_("On", on); return tag; }
    }
    /** Liga/desliga salvo por mundo (SavedData no overworld). Padrao desligado. */
    public static boolean enabled(MinecraftServer server) { return Settings.get(server).on; }
    public static void setEnabled(MinecraftServer server, boolean on) {
        Settings s = Settings.get(server);
        s.on = on;
        // Flags the change so the switch is saved.
        s.m_77762_();
    }

    /**
     * Counts this dimension's queue only.
     */
    public static int pendingCount(ServerLevel level) { return pending(level.m_46472_()).size(); }
    /** Dimensoes com fila. */
    static Set<ResourceKey<Level>> dims() { return PENDING.keySet(); }

    /** /retrogen on|off|status|check|report|requeue (op only): o interruptor e os diagnosticos acima. */
    @SubscribeEvent
    public static void onCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("retrogen")
                .requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("on").executes(ctx -> turn(ctx.getSource(), true)))
                .then(Commands.m_82127_("off").executes(ctx -> turn(ctx.getSource(), false)))
                .then(Commands.m_82127_("status").executes(ctx -> {
                    ServerLevel level = ctx.getSource().m_81372_();
                    int n = pendingCount(level);
                    reply(ctx.getSource(), "Retrogen " + (enabled(level.m_7654_()) ? "ligado" : "desligado") +
                            ": " + n + " chunks na fila");
                    return n;
                }))
                .then(Commands.m_82127_("check").then(radius().executes(ctx -> {
                    String why = check(ctx.getSource().m_81372_(), at(ctx).m_123341_(), at(ctx).m_123343_(),
                            IntegerArgumentType.getInteger(ctx, "raio"));
                    reply(ctx.getSource(), why == null ? "espera: area nao carregada" : why);
                    return "ok".equals(why) ? 1 : 0;
                })))
                .then(Commands.m_82127_("report").then(radius().executes(ctx -> {
                    List<String> found = report(ctx.getSource().m_81372_(), at(ctx).m_123341_(), at(ctx).m_123343_(),
                            IntegerArgumentType.getInteger(ctx, "raio"));
                    reply(ctx.getSource(), found.isEmpty() ? "nenhuma evidencia" : String.join("; ", found));
                    return found.size();
                })))
                .then(Commands.m_82127_("requeue").then(radius().executes(ctx -> {
                    int n = requeue(ctx.getSource().m_81372_(), at(ctx), IntegerArgumentType.getInteger(ctx, "raio"));
                    reply(ctx.getSource(), n + " chunks de volta na fila");
                    return n;
                }))));
    }

    private static RequiredArgumentBuilder<CommandSourceStack, Integer> radius() {
        return Commands.m_82129_("raio", IntegerArgumentType.integer(0));
    }

    private static BlockPos at(CommandContext<CommandSourceStack> ctx) { return BlockPos.m_274446_(ctx.getSource().m_81371_()); }

    private static int turn(CommandSourceStack source, boolean on) {
        setEnabled(source.m_81377_(), on);
        reply(source, on ? "Retrogen ligado" : "Retrogen desligado");
        return on ? 1 : 0;
    }

    private static void reply(CommandSourceStack source, String text) {
        source.m_288197_(() -> Component.m_237113_(text).m_130940_(ChatFormatting.GOLD), false);
    }

}
