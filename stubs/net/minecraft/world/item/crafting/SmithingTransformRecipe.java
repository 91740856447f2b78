// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.item.crafting;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class SmithingTransformRecipe implements SmithingRecipe {
    private final ResourceLocation id;
    final Ingredient template, base, addition;
    final ItemStack result;

    public SmithingTransformRecipe(ResourceLocation id, Ingredient template, Ingredient base, Ingredient addition, ItemStack result) {
        this.id = id; this.template = template; this.base = base; this.addition = addition; this.result = result;
    }

    @Override public boolean m_5818_(Container c, Level level) { return template.test(c.m_8020_(0)) && base.test(c.m_8020_(1)) && addition.test(c.m_8020_(2)); }
    /** The result keeps the base item's tag. */
    @Override public ItemStack m_5874_(Container c, RegistryAccess access) {
        ItemStack out = result.m_41777_();
        if (c.m_8020_(1).m_41783_() != null) out.m_41751_(c.m_8020_(1).m_41783_().m_6426_());
        return out;
    }
    @Override public ItemStack m_8043_(RegistryAccess access) { return result; }
    @Override public boolean m_266166_(ItemStack s) { return template.test(s); }
    @Override public boolean m_266343_(ItemStack s) { return base.test(s); }
    @Override public boolean m_266253_(ItemStack s) { return addition.test(s); }
    @Override public ResourceLocation m_6423_() { return id; }
    @Override public RecipeSerializer<?> m_7707_() { return null; } // no smithing serializer in the stand-in
}
