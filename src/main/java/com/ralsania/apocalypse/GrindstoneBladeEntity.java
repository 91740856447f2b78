/*
 * Entity that shows a blade resting on top of a block at a given position. place spawns it centred
 * just above that block; at finds an existing one near that position; grindstone maps the entity's
 * position back to the block below it. The stack is held in synced entity data so clients can
 * render it, and it is saved under "Blade". Every ten ticks the server checks that the expected
 * block is still there; if not, the entity drops the blade and removes itself.
 */
package com.ralsania.apocalypse;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

public class GrindstoneBladeEntity extends Entity {
    private static final EntityDataAccessor<ItemStack> ITEM =
            SynchedEntityData.m_135353_(GrindstoneBladeEntity.class, EntityDataSerializers.f_135033_);

    public GrindstoneBladeEntity(EntityType<? extends GrindstoneBladeEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    public static GrindstoneBladeEntity place(Level level, BlockPos grindstone, ItemStack blade) {
        GrindstoneBladeEntity entity = new GrindstoneBladeEntity(ModApocalypse.GRINDSTONE_BLADE.get(), level);
        // Sits 1.03 above the block's base; grindstone() subtracts 0.6, giving y+0.43, which
        // floors back to the original block row.
        entity.m_6034_(grindstone.m_123341_() + 0.5, grindstone.m_123342_() + 1.03, grindstone.m_123343_() + 0.5);
        entity.setItem(blade);
        level.m_7967_(entity);
        return entity;
    }

    public static GrindstoneBladeEntity at(Level level, BlockPos grindstone) {
        List<GrindstoneBladeEntity> entities = level.m_45976_(GrindstoneBladeEntity.class,
                new AABB(grindstone).m_82363_(0, 1, 0).m_82400_(0.1));
        return entities.isEmpty() ? null : entities.get(0);
    }

    public BlockPos grindstone() {
        return BlockPos.m_274561_(m_20185_(), m_20186_() - 0.6, m_20189_());
    }

    public ItemStack item() { return this.f_19804_.m_135370_(ITEM); }
    /**
     * Stores a copy, so later changes to the caller's stack do not alter the shown blade.
     */
    public void setItem(ItemStack stack) { this.f_19804_.m_135381_(ITEM, stack.m_41777_()); }

    @Override protected void m_8097_() { this.f_19804_.m_135372_(ITEM, ItemStack.f_41583_); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Server side only, on ticks whose count is a multiple of 10; when the block below is
        // gone, the blade is dropped before the entity is discarded.
        if (!this.m_9236_().f_46443_ && this.f_19797_ % 10 == 0 && !this.m_9236_().m_8055_(this.grindstone()).m_60713_(Blocks.f_50623_)) {
            this.m_19983_(this.item());
            this.m_146870_();
        }
    }

    @Override public boolean m_6087_() { return false; }

    @Override protected void m_7378_(CompoundTag tag) { this.setItem(ItemStack.m_41712_(tag.m_128469_("Blade"))); }
    @Override protected void m_7380_(CompoundTag tag) { tag.m_128365_("Blade", this.item().m_41739_(new CompoundTag())); }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return new ClientboundAddEntityPacket(this);
    }
}
