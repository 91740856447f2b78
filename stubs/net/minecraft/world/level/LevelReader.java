// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.level;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;

public interface LevelReader extends BlockGetter {
    default boolean m_46859_(BlockPos pos) { return m_8055_(pos).m_60795_(); }

    int m_6924_(Heightmap.Types type, int x, int z);

    default BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.m_123341_(), m_6924_(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_());
    }

    default boolean m_45527_(BlockPos pos) {
        return pos.m_123342_() >= m_6924_(Heightmap.Types.WORLD_SURFACE, pos.m_123341_(), pos.m_123343_());
    }

    Holder<Biome> m_204166_(BlockPos pos);

    // No light engine: open sky counts as full light, anything covered as dark.
    default int m_46803_(BlockPos pos) { return m_45527_(pos) ? 15 : 0; }

    default int m_45517_(LightLayer layer, BlockPos pos) { return 0; }

    default boolean m_46749_(BlockPos pos) { return true; }

    default boolean m_46805_(BlockPos pos) { return true; }

    RegistryAccess m_9598_();

    default <T> HolderGetter<T> m_246945_(ResourceKey<? extends Registry<? extends T>> registry) {
        return m_9598_().<T>m_175515_(registry).m_255303_();
    }

    boolean m_5776_();

    Difficulty m_46791_();

    List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter);

    default List<Entity> m_45933_(Entity except, AABB box) { return m_6249_(except, box, e -> true); }

    <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter);

    default <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> true); }

    // The targeting conditions are not consulted: the nearest entity of the class inside the box wins.
    default <T extends LivingEntity> T m_45963_(Class<? extends T> type, TargetingConditions conditions, LivingEntity source,
                                                double x, double y, double z, AABB box) {
        T best = null;
        double bestDist = Double.MAX_VALUE;
        for (T e : m_6443_(type, box, c -> c != source)) {
            double d = e.m_20275_(x, y, z);
            if (d < bestDist) { bestDist = d; best = e; }
        }
        return best;
    }

    List<? extends Player> m_6907_();

    default Player m_46003_(UUID id) {
        if (id == null) return null;
        for (Player p : m_6907_()) if (id.equals(p.m_20148_())) return p;
        return null;
    }

    /**
     * Here a false flag skips creative players and spectators never are; in Minecraft a true flag
     * skips creative and spectator players and a false one skips spectators only.
     */
    default Player m_45924_(double x, double y, double z, double dist, boolean creativeToo) {
        Player best = null;
        double bestDist = Double.MAX_VALUE;
        for (Player p : m_6907_()) {
            if (!creativeToo && p.m_7500_()) continue;
            double d = p.m_20275_(x, y, z);
            if ((dist < 0 || d < dist * dist) && d < bestDist) { bestDist = d; best = p; }
        }
        return best;
    }

    default Player m_45930_(Entity near, double dist) { return m_45924_(near.m_20185_(), near.m_20186_(), near.m_20189_(), dist, false); }

    default boolean m_45914_(double x, double y, double z, double dist) {
        for (Player p : m_6907_()) {
            if (!p.m_5833_() && p.m_6084_() && p.m_20275_(x, y, z) < dist * dist) return true;
        }
        return false;
    }

    // Collision checks treat every non-air block as a full cube.
    default boolean m_45772_(AABB box) {
        int x0 = (int) Math.floor(box.f_82288_), y0 = (int) Math.floor(box.f_82289_), z0 = (int) Math.floor(box.f_82290_);
        int x1 = (int) Math.ceil(box.f_82291_) - 1, y1 = (int) Math.ceil(box.f_82292_) - 1, z1 = (int) Math.ceil(box.f_82293_) - 1;
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                for (int z = z0; z <= z1; z++)
                    if (!m_8055_(new BlockPos(x, y, z)).m_60795_()) return false;
        return true;
    }

    default boolean m_45786_(Entity e) { return m_45772_(e.m_20191_()); }

    /**
     * The entity is ignored and only blocks count; Minecraft also tests colliding entities and the
     * world border.
     */
    default boolean m_45756_(Entity except, AABB box) { return m_45772_(box); }

    /**
     * State and context are ignored: any live entity in the block's cube blocks it, where
     * Minecraft passes blocks with no collision shape and only counts entities that block
     * building.
     */
    default boolean m_45752_(BlockState state, BlockPos pos, CollisionContext ctx) {
        return m_45933_(null, new AABB(pos)).isEmpty();
    }
}
