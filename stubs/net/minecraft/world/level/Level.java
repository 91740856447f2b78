// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.level;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

// A level keeps what the code puts in it: block states by position, block entities, entities.
// Unset positions read as air; nothing ticks, nothing is sent anywhere.
public class Level implements LevelAccessor {
    public enum ExplosionInteraction {
        NONE, MOB, TNT
    }

    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("f_46429_"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("f_46430_"));

    // Writes a dimension key as its location string and reads it back.
    public static final Codec<ResourceKey<Level>> f_46427_ = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ResourceKey<Level> key) {
            return DataResult.success(ops.createString(key.m_135782_().toString()));
        }

        @Override
        public <T> DataResult<ResourceKey<Level>> parse(DynamicOps<T> ops, T input) {
            ResourceLocation id = ops.getStringValue(input).result().map(ResourceLocation::m_135820_).orElse(null);
            return id == null ? DataResult.error("Not a dimension id: " + input) : DataResult.success(ResourceKey.m_135785_(Registries.f_256858_, id));
        }
    };

    // the one biome every position reports
    private static final Holder<Biome> BIOME =
            new Holder.Reference<>(ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("biome")), new Biome());

    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();

    private final ResourceKey<Level> dimension;
    protected long gameTime;
    protected long dayTime;
    protected boolean raining;
    protected boolean thundering;
    protected Difficulty difficulty = Difficulty.NORMAL;
    private final GameRules gameRules = new GameRules();
    private final Scoreboard scoreboard = new Scoreboard();
    private final DamageSources damageSources = new DamageSources();
    private final RecipeManager recipes = new RecipeManager();
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private ChunkSource chunkSource;

    public Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
    }

    // ---- blocks

    private static BlockPos key(BlockPos pos) { return new BlockPos(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()); }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState s = blocks.get(pos.m_121878_());
        return s != null ? s : Blocks.f_50016_.m_49966_();
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(key(pos)); }

    // The level's block entities by position (the chunk views read them).
    public Map<BlockPos, BlockEntity> blockEntities() { return blockEntities; }

    /**
     * Flags are ignored: unlike Minecraft, there are no neighbour or client updates, no onPlace or
     * onRemove calls and no build-height check, so positions outside 0 to 255 are stored too.
     */
    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        BlockPos p = key(pos);
        BlockState old = m_8055_(p);
        if (state.m_60795_()) blocks.remove(p.m_121878_());
        else blocks.put(p.m_121878_(), state);
        BlockEntity present = blockEntities.get(p);
        if (present != null) {
            if (old.m_60734_() != state.m_60734_()) {
                blockEntities.remove(p);
                present.m_7651_();
            } else {
                present.m_155250_(state);
            }
        }
        if (!blockEntities.containsKey(p) && state.m_60734_() instanceof EntityBlock eb) {
            BlockEntity be = eb.m_142194_(p, state);
            if (be != null) {
                be.m_142339_(this);
                blockEntities.put(p, be);
                be.onLoad(); // Forge: a block entity added to a level is told so
            }
        }
        return old != state;
    }

    /**
     * Always writes air; Minecraft writes the position's fluid as a block, so water stays, and
     * adds flag 64 when moving.
     */
    @Override
    public boolean m_7471_(BlockPos pos, boolean moving) { return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3); }

    // Drops are not produced: the block is just cleared.
    @Override
    public boolean m_46953_(BlockPos pos, boolean drop, Entity breaker) {
        if (m_8055_(pos).m_60795_()) return false;
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    /**
     * The type is ignored: every heightmap gives the highest stored block plus one, where
     * Minecraft's MOTION_BLOCKING and OCEAN_FLOOR skip some blocks.
     */
    @Override
    public int m_6924_(Heightmap.Types type, int x, int z) {
        for (int y = m_151558_() - 1; y >= m_141937_(); y--) {
            if (blocks.containsKey(BlockPos.m_121882_(x, y, z))) return y + 1;
        }
        return m_141937_();
    }

    // No biome data behind the stand-in: every position is in the same plain biome.
    @Override
    public Holder<Biome> m_204166_(BlockPos pos) { return BIOME; }

    @Override
    public RegistryAccess m_9598_() { return RegistryAccess.f_243945_; }

    public boolean m_7966_(Player player, BlockPos pos) { return true; }

    public boolean m_276867_(BlockPos pos) { return false; }

    public void m_46717_(BlockPos pos, Block block) {}

    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    public void m_7696_(BlockPos pos, Block block, int type, int data) {}

    public void m_6801_(int breakerId, BlockPos pos, int progress) {}

    // ---- chunks

    @Override
    public ChunkSource m_7726_() {
        if (chunkSource == null) chunkSource = new ChunkSource(this);
        return chunkSource;
    }

    // A chunk view is made on first use; its capabilities are gathered as Forge does, from AttachCapabilitiesEvent.
    public LevelChunk m_6325_(int x, int z) {
        long k = ChunkPos.m_45589_(x, z);
        LevelChunk chunk = chunks.get(k);
        if (chunk == null) {
            chunk = new LevelChunk(this, new ChunkPos(x, z));
            chunks.put(k, chunk);
            AttachCapabilitiesEvent<LevelChunk> event = new AttachCapabilitiesEvent<>(LevelChunk.class, chunk);
            MinecraftForge.EVENT_BUS.post(event);
            for (ICapabilityProvider provider : event.getCapabilities().values()) chunk.attachCapability(provider);
        }
        return chunk;
    }

    public LevelChunk m_46745_(BlockPos pos) { return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }

    public LevelChunk m_46865_(BlockPos pos) { return m_46745_(pos); }

    // ---- entities

    @Override
    public boolean m_7967_(Entity entity) {
        if (entities.contains(entity)) return true;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, false))) return false;
        entities.add(entity);
        return true;
    }

    // Entities added and not yet removed, in the order they came.
    protected List<Entity> liveEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) if (!e.m_213877_()) out.add(e);
        return out;
    }

    public Entity m_6815_(int id) {
        for (Entity e : liveEntities()) if (e.m_19879_() == id) return e;
        return null;
    }

    @Override
    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : liveEntities()) {
            if (e != except && e.m_20191_().m_82381_(box) && (filter == null || filter.test(e))) out.add(e);
        }
        return out;
    }

    @Override
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : liveEntities()) {
            if (!type.isInstance(e) || !e.m_20191_().m_82381_(box)) continue;
            T t = type.cast(e);
            if (filter == null || filter.test(t)) out.add(t);
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> List<T> m_142425_(EntityType<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : liveEntities()) {
            if (e.m_6095_() != type || !e.m_20191_().m_82381_(box)) continue;
            T t = (T) e;
            if (filter == null || filter.test(t)) out.add(t);
        }
        return out;
    }

    @Override
    public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        for (Entity e : liveEntities()) if (e instanceof Player p) out.add(p);
        return out;
    }

    public void m_7605_(Entity entity, byte event) {}

    // ---- time, weather, rules

    @Override
    public long m_46467_() { return gameTime; }

    @Override
    public long m_46468_() { return dayTime; }

    /**
     * Day is just the first half of each 24000-tick day, e.g. dayTime 30000 gives 6000, so day;
     * Minecraft instead tests sky darkness, which rain and thunder raise.
     */
    public boolean m_46461_() { return Math.floorMod(dayTime, 24000L) < 12000L; }

    public boolean m_46462_() { return !m_46461_(); }

    public int m_46941_() { return (int) Math.floorMod(dayTime / 24000L, 8L); }

    /**
     * Minecraft shifts this by a quarter day and bends it with a cosine, so noon (6000) gives 0
     * there but 0.25 here.
     */
    public float m_46942_(float partial) {
        return (float) ((Math.floorMod(dayTime, 24000L) + partial) / 24000.0); // plain: the fraction of the day
    }

    public boolean m_46471_() { return raining; }

    public boolean m_46470_() { return thundering; }

    /**
     * Jumps straight between 0 and 1; Minecraft fades the rain level over ticks.
     */
    public float m_46722_(float partial) { return raining ? 1.0F : 0.0F; }

    public ResourceKey<Level> m_46472_() { return dimension; }

    @Override
    public boolean m_5776_() { return f_46443_; }

    @Override
    public Difficulty m_46791_() { return difficulty; }

    @Override
    public DifficultyInstance m_6436_(BlockPos pos) { return new DifficultyInstance(difficulty); }

    @Override
    public RandomSource m_213780_() { return f_46441_; }

    public GameRules m_46469_() { return gameRules; }

    public Scoreboard m_6188_() { return scoreboard; }

    public DamageSources m_269111_() { return damageSources; }

    public RecipeManager m_7465_() { return recipes; }

    @Override
    public MinecraftServer m_7654_() { return null; }

    // ---- effects that have no stand-in: sound, particles, explosions

    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean delayed) {}

    public void m_245747_(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, boolean delayed) {}

    /**
     * Returns the explosion without running it; Minecraft's has already broken blocks and hurt
     * entities by the time it returns.
     */
    public Explosion m_255391_(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        return new Explosion(this, source, x, y, z, radius, fire, interaction);
    }

    public Explosion m_254849_(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return m_255391_(source, x, y, z, radius, false, interaction);
    }
}
