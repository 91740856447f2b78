// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.entity.item;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Lifetime is held only in the lifespan field, with no age counter as in Minecraft.
 */
public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int pickupDelay;
    @Nullable private UUID thrower;
    public int lifespan;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(null, level);
        m_6034_(x, y, z);
        m_32045_(stack);
    }

    public ItemStack m_32055_() { return item; }
    public void m_32045_(ItemStack stack) { this.item = stack; }
    public void m_32010_(int delay) { this.pickupDelay = delay; }
    public void m_32060_() { this.pickupDelay = 0; }
    public void m_32061_() { this.pickupDelay = Short.MAX_VALUE; }
    public void m_32062_() { this.lifespan = Integer.MAX_VALUE; }
    public void m_149678_() { this.lifespan = 1; }
    public void m_32052_(@Nullable UUID thrower) { this.thrower = thrower; }
    @Nullable public Entity m_19749_() {
        if (thrower == null || m_9236_() == null) return null;
        return m_9236_().m_46003_(thrower);
    }

    /**
     * Only item and pickup delay are saved, unlike Minecraft, which also keeps age, health, owner
     * and thrower.
     */
    @Override protected void m_7380_(CompoundTag tag) { tag.m_128365_("Item", item.m_41739_(new CompoundTag())); tag.m_128405_("PickupDelay", pickupDelay); }
    @Override protected void m_7378_(CompoundTag tag) { item = ItemStack.m_41712_(tag.m_128469_("Item")); pickupDelay = tag.m_128451_("PickupDelay"); }
}
