package com.ralsania.block;

import com.ralsania.item.SpawnerUpgradeItem;
import com.ralsania.registry.ModBlockEntities;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Cerebro do spawner de manilium: guarda o mob, conta o tempo e spawna.
 * Sem jogador perto, fica parado -- salvo spawner com carregador de chunk.
 */
public class ManiliumSpawnerBlockEntity extends BlockEntity {
    private static final int SPAWN_RANGE = 4;       // raio do spawn ao redor
    private static final int SPAWN_COUNT = 4;       // mobs por ciclo, antes dos upgrades
    private static final int MAX_NEARBY = 6;        // teto de mobs vivos na area, antes dos upgrades
    private static final double PLAYER_RANGE = 16.0;
    private static final int MIN_DELAY = 200;       // 10s
    private static final int MAX_DELAY = 800;

    @Nullable private ResourceLocation mob;

    // Tempo ate o proximo ciclo e niveis de upgrade
    private int delay = 20, speed, count;
    /**
     * ticketed is not saved, so every loaded instance requests the chunk ticket again on its first
     * server tick.
     */
    private boolean chunk, dormant, unlocked, ticketed;

    public ManiliumSpawnerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.MANILIUM_SPAWNER.get(), pos, state);
    }

    // --- Mob ---

    public void setMob(EntityType<?> type) {
        this.mob = ForgeRegistries.ENTITY_TYPES.getKey(type);
        // A new mob restarts the countdown at 20 ticks, so the first cycle comes about a second
        // later rather than after a leftover long delay.
        this.delay = 20;
        this.m_6596_();
    }

    // --- Upgrades ---

    public int level(SpawnerUpgradeItem.Kind kind) {
        return switch (kind) {
            case SPEED -> speed;
            case COUNT -> count;
            case CHUNK -> chunk ? 1 : 0;
            case DORMANT -> dormant ? 1 : 0;
        };
    }

    /** Sobe um nivel. Retorna falso se ja esta no maximo. */
    public boolean upgrade(SpawnerUpgradeItem.Kind kind) {
        // Boolean upgrades report 0 or 1, so they are compared against kind.max like the counted
        // ones.
        if (level(kind) >= kind.max) return false;
        switch (kind) {
            case SPEED -> speed++;
            case COUNT -> count++;
            case CHUNK -> { chunk = true; forceChunk(true); }
            case DORMANT -> dormant = true;
        }
        this.m_6596_();
        return true;
    }

    /** Define o nivel direto, limitado entre 0 e o maximo do upgrade. */
    public void setLevel(SpawnerUpgradeItem.Kind kind, int level) {
        level = Mth.m_14045_(level, 0, kind.max);
        switch (kind) {
            case SPEED -> speed = level;
            case COUNT -> count = level;
            // The ticket only changes on an actual switch, so repeated sets neither re-force nor
            // release it.
            case CHUNK -> { if (chunk != (level > 0)) { chunk = level > 0; forceChunk(chunk); } }
            case DORMANT -> dormant = level > 0;
        }
        this.m_6596_();
    }

    /** Liga ou desliga o carregamento forcado do chunk deste spawner. */
    public void forceChunk(boolean on) {
        // Outside a server level this does nothing. serverTick requests the ticket later instead.
        if (f_58857_ instanceof ServerLevel sl) {
            ChunkPos cp = new ChunkPos(f_58858_);
            ForgeChunkManager.forceChunk(sl, "ralsania", f_58858_, cp.f_45578_, cp.f_45579_, on, true);
        }
    }

    /** A chave ja destravou os upgrades desta instancia. */
    public boolean unlocked() { return unlocked; }
    public void unlock() { this.unlocked = true; this.m_6596_(); }

    public boolean chunkLoader() { return chunk; }

    // --- Ciclo ---

    public static void serverTick(Level level, BlockPos pos, BlockState state, ManiliumSpawnerBlockEntity be) {
        // Garante o ticket depois de carregar do save (o level so existe a partir do tick).
        if (be.chunk && !be.ticketed) { be.ticketed = true; be.forceChunk(true); }

        // This comes after the ticket step, so a chunk-loading spawner keeps its chunk forced even
        // while unpowered or empty.
        if (be.mob == null || !state.m_61143_(ManiliumSpawnerBlock.POWERED)) return;
        if (!(level instanceof ServerLevel server)) return;
        if (!be.chunk && !level.m_45914_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, PLAYER_RANGE))
            return;  // Sem jogador perto, o relogio para.

        // The countdown only advances while every check above passes.
        if (--be.delay > 0) return;
        // The base is 200 plus 0..599, so 200..799 ticks, divided by 1 + 0.2*speed. For example,
        // speed 2 gives about 142..570.
        be.delay = (int) ((MIN_DELAY + level.f_46441_.m_188503_(MAX_DELAY - MIN_DELAY)) / (1f + 0.2f * be.speed));
        be.m_6596_();

        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(be.mob);
        if (type == null) return;
        // This counts entities of the same type passing the filter within 9 blocks of the
        // spawner's cube (SPAWN_RANGE*2+1), which is wider than the spawn spread of 4.
        int nearby = level.m_142425_(type, new AABB(pos).m_82400_(SPAWN_RANGE * 2f + 1f), Entity::m_6084_).size();
        // For example, count 2 gives 8 attempts and a cap of 12. With 10 already nearby, at most 2
        // spawn.
        int spawn = SPAWN_COUNT + 2 * be.count;
        int capped = MAX_NEARBY + 3 * be.count;
        for (int i = 0; i < spawn && nearby < capped; i++) {
            // The difference of two uniform values gives an offset in (-4, 4), weighted toward the
            // centre. y is the spawner's level, one below, or one above.
            double x = pos.m_123341_() + 0.5 + (level.f_46441_.m_188500_() - level.f_46441_.m_188500_()) * SPAWN_RANGE;
            double y = pos.m_123342_() + level.f_46441_.m_188503_(3) - 1;
            double z = pos.m_123343_() + 0.5 + (level.f_46441_.m_188500_() - level.f_46441_.m_188500_()) * SPAWN_RANGE;
            // A rejected spot uses up an attempt without raising nearby.
            if (!level.m_45772_(type.m_20585_(x, y, z))) continue;
            Entity e = type.m_20615_(level);
            // A null entity ends the whole tick, skipping the remaining attempts and the level
            // event below.
            if (e == null) return;
            e.m_7678_(x, y, z, level.f_46441_.m_188501_() * 360f, 0);
            if (e instanceof Mob mob) {
                mob.m_6518_(server, level.m_6436_(e.m_20183_()), MobSpawnType.SPAWNER, null, null);
                mob.m_21373_(); // nao desaparece com a distancia
                // Dormant mobs get both flags. Non-mob entities get only the second.
                if (be.dormant) { mob.m_21557_(true); mob.m_20225_(true); }
            } else if (be.dormant) {
                e.m_20225_(true);
            }
            server.m_7967_(e);
            server.m_8767_(ParticleTypes.f_123745_, x, y + 0.5, z, 10, 0.3, 0.4, 0.3, 0.02);
            nearby++;
        }
        level.m_46796_(2004, pos, 0); // mesma fumacinha do spawner vanilla
    }

    // --- NBT ---

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Mob is omitted when unset, so loading restores null.
        if (mob != null) tag.m_128359_("Mob", mob.toString());
        tag.m_128405_("Delay", delay);
        tag.m_128405_("Speed", speed);
        tag.m_128405_("Count", count);
        tag.m_128379_("ChunkLoader", chunk);
        tag.m_128379_("Dormant", dormant);
        tag.m_128379_("Unlocked", unlocked);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        mob = tag.m_128441_("Mob") ? ResourceLocation.m_135820_(tag.m_128461_("Mob")) : null;
        // A missing Delay reads as 0, so such a spawner runs a cycle on its first qualifying tick.
        delay = tag.m_128451_("Delay");
        speed = tag.m_128451_("Speed");
        count = tag.m_128451_("Count");
        chunk = tag.m_128471_("ChunkLoader");
        dormant = tag.m_128471_("Dormant");
        unlocked = tag.m_128471_("Unlocked");
    }
}
