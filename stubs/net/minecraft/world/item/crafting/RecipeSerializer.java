// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import net.minecraft.core.NonNullList;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public interface RecipeSerializer<T extends Recipe<?>> {
    RecipeSerializer<ShapedRecipe> f_44076_ = new RecipeSerializer<>() {
        // JSON goes through this stub's ShapedRecipe.fromJson, which reads item ids only;
        // Minecraft's shaped serializer also reads tag ingredients and throws on items it cannot
        // find.
        @Override public ShapedRecipe m_6729_(ResourceLocation id, JsonObject json) { return ShapedRecipe.fromJson(id, json); }
        @Override public ShapedRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            int w = buf.m_130242_(), h = buf.m_130242_();
            String group = buf.m_130277_();
            CraftingBookCategory cat = CraftingBookCategory.values()[buf.m_130242_()];
            NonNullList<Ingredient> items = NonNullList.m_122780_(w * h, Ingredient.f_43901_);
            for (int i = 0; i < items.size(); i++) {
                int n = buf.m_130242_();
                net.minecraft.world.item.ItemStack[] stacks = new net.minecraft.world.item.ItemStack[n];
                for (int k = 0; k < n; k++) stacks[k] = buf.m_130267_();
                items.set(i, Ingredient.m_43927_(stacks));
            }
            return new ShapedRecipe(id, group, cat, w, h, items, buf.m_130267_());
        }
        @Override public void m_6178_(FriendlyByteBuf buf, ShapedRecipe r) {
            buf.m_130130_(r.m_44220_()); buf.m_130130_(r.m_44221_());
            buf.m_130070_(r.m_6076_());
            buf.m_130130_(r.m_245232_().ordinal());
            for (Ingredient ing : r.m_7527_()) {
                buf.m_130130_(ing.m_43908_().length);
                for (net.minecraft.world.item.ItemStack s : ing.m_43908_()) buf.m_130055_(s);
            }
            buf.m_130055_(r.m_8043_(null));
        }
    };

    T m_6729_(ResourceLocation id, JsonObject json);
    T m_8005_(ResourceLocation id, FriendlyByteBuf buf);
    void m_6178_(FriendlyByteBuf buf, T recipe);
}
