// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.entity;

import java.util.function.Consumer;
import java.util.function.Function;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.tags.ITagManager;

/**
 * Holds the factory, category, size and description id of an entity type, and registers each
 * built-in one in the Forge registry under minecraft:<field name>. Unlike Minecraft, every
 * built-in type here is 1 by 1 and not fire immune, and those given no factory create null.
 */
public class EntityType<T extends Entity> {
    public static final EntityType<Entity> f_147035_ = vanilla("f_147035_", null, MobCategory.MISC);
    public static final EntityType<Entity> f_20452_ = vanilla("f_20452_", null, MobCategory.MISC);
    public static final EntityType<Entity> f_20453_ = vanilla("f_20453_", null, MobCategory.MISC);
    public static final EntityType<Entity> f_20455_ = vanilla("f_20455_", null, MobCategory.MISC);
    public static final EntityType<Entity> f_20457_ = vanilla("f_20457_", null, MobCategory.MISC);
    public static final EntityType<Entity> f_20460_ = vanilla("f_20460_", null, MobCategory.MISC);
    public static final EntityType<LightningBolt> f_20465_ = vanilla("f_20465_", LightningBolt::new, MobCategory.MISC);
    public static final EntityType<Entity> f_20468_ = vanilla("f_20468_", null, MobCategory.MISC);
    public static final EntityType<Entity> f_20479_ = vanilla("f_20479_", null, MobCategory.MISC);
    public static final EntityType<AbstractSkeleton> f_20481_ = vanilla("f_20481_", null, MobCategory.MONSTER);
    public static final EntityType<Entity> f_20490_ = vanilla("f_20490_", null, MobCategory.MISC);
    public static final EntityType<Entity> f_20491_ = vanilla("f_20491_", null, MobCategory.MISC);
    public static final EntityType<Monster> f_20495_ = vanilla("f_20495_", null, MobCategory.MONSTER);
    public static final EntityType<Entity> f_20496_ = vanilla("f_20496_", null, MobCategory.MISC);
    public static final EntityType<Entity> f_20499_ = vanilla("f_20499_", null, MobCategory.MISC);
    public static final EntityType<Zombie> f_20501_ = vanilla("f_20501_", Zombie::new, MobCategory.MONSTER);
    public static final EntityType<Entity> f_20502_ = vanilla("f_20502_", null, MobCategory.MISC);
    public static final EntityType<Entity> f_20503_ = vanilla("f_20503_", null, MobCategory.MISC);
    public static final EntityType<Entity> f_20505_ = vanilla("f_20505_", null, MobCategory.MISC);
    public static final EntityType<Entity> f_20508_ = vanilla("f_20508_", null, MobCategory.MISC);
    public static final EntityType<Entity> f_20509_ = vanilla("f_20509_", null, MobCategory.MISC);
    public static final EntityType<Entity> f_20513_ = vanilla("f_20513_", null, MobCategory.MISC);
    public static final EntityType<Entity> f_20517_ = vanilla("f_20517_", null, MobCategory.MISC);
    public static final EntityType<Entity> f_20518_ = vanilla("f_20518_", null, MobCategory.MISC);
    public static final EntityType<Skeleton> f_20524_ = vanilla("f_20524_", Skeleton::new, MobCategory.MONSTER);
    public static final EntityType<Entity> f_20525_ = vanilla("f_20525_", null, MobCategory.MISC);
    public static final EntityType<Entity> f_20526_ = vanilla("f_20526_", null, MobCategory.MISC);
    public static final EntityType<Entity> f_20528_ = vanilla("f_20528_", null, MobCategory.MISC);
    public static final EntityType<ArmorStand> f_20529_ = vanilla("f_20529_", ArmorStand::new, MobCategory.MISC);
    public static final EntityType<Entity> f_20530_ = vanilla("f_20530_", null, MobCategory.MISC);
    public static final EntityType<Player> f_20532_ = vanilla("f_20532_", null, MobCategory.MISC);
    public static final EntityType<Arrow> f_20548_ = vanilla("f_20548_", Arrow::new, MobCategory.MISC);
    public static final EntityType<Entity> f_20549_ = vanilla("f_20549_", null, MobCategory.MISC);
    public static final EntityType<Entity> f_20550_ = vanilla("f_20550_", null, MobCategory.MISC);
    public static final EntityType<Entity> f_20551_ = vanilla("f_20551_", null, MobCategory.MISC);
    public static final EntityType<Entity> f_20553_ = vanilla("f_20553_", null, MobCategory.MISC);
    public static final EntityType<Entity> f_20554_ = vanilla("f_20554_", null, MobCategory.MISC);
    public static final EntityType<Entity> f_20555_ = vanilla("f_20555_", null, MobCategory.MISC);
    public static final EntityType<Entity> f_20557_ = vanilla("f_20557_", null, MobCategory.MISC);
    public static final EntityType<Entity> f_20558_ = vanilla("f_20558_", null, MobCategory.MISC);
    public static final EntityType<Entity> f_20560_ = vanilla("f_20560_", null, MobCategory.MISC);
    public static final EntityType<Entity> f_20562_ = vanilla("f_20562_", null, MobCategory.MISC);
    public static final EntityType<Entity> f_20563_ = vanilla("f_20563_", null, MobCategory.MISC);
    public static final EntityType<Entity> f_20565_ = vanilla("f_20565_", null, MobCategory.MISC);
    public static final EntityType<Entity> f_20566_ = vanilla("f_20566_", null, MobCategory.MISC);
    public static final EntityType<Entity> f_20568_ = vanilla("f_20568_", null, MobCategory.MISC);
    public static final EntityType<Entity> f_217012_ = vanilla("f_217012_", null, MobCategory.MISC);
    public static final EntityType<Entity> f_217014_ = vanilla("f_217014_", null, MobCategory.MISC);
    public static final EntityType<Entity> f_217015_ = vanilla("f_217015_", null, MobCategory.MISC);
    public static final EntityType<Entity> f_243976_ = vanilla("f_243976_", null, MobCategory.MISC);


    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final String descriptionId;

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean fireImmune, String descriptionId) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.fireImmune = fireImmune;
        this.descriptionId = descriptionId;
    }

    // vanilla types: registered under minecraft:<field name>; types whose class the stand-in lacks create nothing
    private static <T extends Entity> EntityType<T> vanilla(String name, @Nullable EntityFactory<T> factory, MobCategory category) {
        EntityType<T> type = new EntityType<>(factory, category, EntityDimensions.m_20395_(1.0F, 1.0F), false, "entity.minecraft." + name);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("minecraft", name), type);
        return type;
    }

    @Nullable public T m_20615_(Level level) { return factory == null ? null : factory.m_20721_(this, level); }
    public MobCategory m_20674_() { return category; }
    public EntityDimensions m_20680_() { return dimensions; }
    public float m_20678_() { return dimensions.f_20377_; }
    public float m_20679_() { return dimensions.f_20378_; }
    public boolean m_20672_() { return fireImmune; }
    public Component m_20676_() { return Component.m_237115_(descriptionId); }
    public AABB m_20585_(double x, double y, double z) {
        double w = dimensions.f_20377_ / 2;
        return new AABB(x - w, y, z - w, x + w, y + dimensions.f_20378_, z + w);
    }

    /**
     * Unlike Minecraft, which also loads the riders listed under Passengers, only the top entity
     * is read here.
     */
    @Nullable public static Entity m_20645_(CompoundTag tag, Level level, Function<Entity, Entity> after) {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(tag.m_128461_("id")));
        Entity e = type == null ? null : type.m_20615_(level);
        if (e == null) return null;
        e.m_20258_(tag);
        return after.apply(e);
    }

    public boolean m_204039_(TagKey<EntityType<?>> tag) {
        ITagManager<EntityType<?>> tags = ForgeRegistries.ENTITY_TYPES.tags();
        if (tags == null || tags.getTag(tag) == null) return false;
        for (EntityType<?> t : tags.getTag(tag)) if (t == this) return true;
        return false;
    }

    /**
     * The item stack and player are ignored, so the stack's custom name and entity data are not
     * applied as Minecraft does.
     */
    @Nullable public T m_20592_(ServerLevel level, @Nullable ItemStack stack, @Nullable Player player, BlockPos pos, MobSpawnType reason, boolean alignPosition, boolean invertY) {
        return m_262451_(level, null, null, pos, reason, alignPosition, invertY);
    }
    /**
     * Unlike Minecraft, there is no finalizeSpawn call and no collision-based height offset:
     * invertY is ignored and alignPosition just lifts the entity one block, so block (3, 64, 7)
     * with alignPosition gives (3.5, 65, 7.5).
     */
    @Nullable public T m_262451_(ServerLevel level, @Nullable CompoundTag tag, @Nullable Consumer<T> configure, BlockPos pos, MobSpawnType reason, boolean alignPosition, boolean invertY) {
        T e = m_20615_(level);
        if (e == null) return null;
        if (tag != null) e.m_20258_(tag);
        e.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + (alignPosition ? 1 : 0), pos.m_123343_() + 0.5, level.f_46441_.m_188501_() * 360F, 0F);
        if (configure != null) configure.accept(e);
        level.m_7967_(e);
        return e;
    }

    @Override public String toString() { return descriptionId; }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(1.0F, 1.0F);
        private boolean fireImmune;
        private int trackingRange = 5, updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) { this.factory = factory; this.category = category; }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }
        public Builder<T> m_20699_(float width, float height) { this.dimensions = EntityDimensions.m_20395_(width, height); return this; }
        public Builder<T> m_20702_(int range) { this.trackingRange = range; return this; }
        public Builder<T> m_20717_(int interval) { this.updateInterval = interval; return this; }
        public Builder<T> m_20719_() { this.fireImmune = true; return this; }
        public Builder<T> m_20716_() { return this; }
        // blocks the type takes no harm from: nothing in the stand-in damages by block contact
        public Builder<T> m_20714_(net.minecraft.world.level.block.Block... blocks) { return this; }
        /**
         * The tracking range and update interval set above are not kept on the built type, unlike
         * in Minecraft.
         */
        public EntityType<T> m_20712_(String id) {
            return new EntityType<>(factory, category, dimensions, fireImmune, "entity." + id.replace(':', '.'));
        }
    }
}
