// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class PrimedTnt extends Entity {
    private int fuse;

    public PrimedTnt(EntityType<? extends PrimedTnt> type, Level level) { super(type, level); }

    public void m_32085_(int fuse) { this.fuse = fuse; }
    public int m_32100_() { return fuse; }
    protected void m_32103_() { }

    @Override protected void m_7380_(CompoundTag tag) { tag.m_128405_("Fuse", fuse); }
    @Override protected void m_7378_(CompoundTag tag) { fuse = tag.m_128451_("Fuse"); }
}
