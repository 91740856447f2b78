// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.item.crafting;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** One dyeable item plus dyes: the result takes the average of its colour and the dyes' colours. */
public abstract class ArmorDyeRecipe extends CustomRecipe {
    /**
     * Checks the grid as Minecraft does, but unlike Minecraft's concrete class this one is
     * abstract.
     */
    public ArmorDyeRecipe(ResourceLocation id, CraftingBookCategory category) { super(id, category); }

    @Override public boolean m_5818_(CraftingContainer container, Level level) {
        ItemStack target = ItemStack.f_41583_;
        int dyes = 0;
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack s = container.m_8020_(i);
            if (s.m_41619_()) continue;
            if (s.m_41720_() instanceof DyeableLeatherItem) { if (!target.m_41619_()) return false; target = s; }
            else if (s.m_41720_() instanceof DyeItem) dyes++;
            else return false;
        }
        return !target.m_41619_() && dyes > 0;
    }

    @Override public ItemStack m_5874_(CraftingContainer container, RegistryAccess access) {
        ItemStack target = ItemStack.f_41583_;
        int r = 0, g = 0, b = 0, n = 0;
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack s = container.m_8020_(i);
            if (s.m_41720_() instanceof DyeItem dye) {
                float[] c = dye.m_41089_().m_41068_();
                r += (int) (c[0] * 255); g += (int) (c[1] * 255); b += (int) (c[2] * 255); n++;
            } else if (s.m_41720_() instanceof DyeableLeatherItem) target = s.m_255036_(1);
        }
        if (target.m_41619_() || n == 0) return ItemStack.f_41583_;
        DyeableLeatherItem item = (DyeableLeatherItem) target.m_41720_();
        {
            net.minecraft.nbt.CompoundTag d = target.m_41737_("display");
            if (d != null && d.m_128425_("color", 99)) {
                int old = item.m_41121_(target);
                r += old >> 16 & 255; g += old >> 8 & 255; b += old & 255; n++;
            }
        }
        // This is a plain average per channel, while Minecraft rescales it by the mean of each
        // input's brightest channel over the brightest averaged channel, so results can be darker
        // here.
        item.m_41115_(target, (r / n) << 16 | (g / n) << 8 | (b / n));
        return target;
    }
}
