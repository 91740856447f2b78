// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public class SimpleCraftingRecipeSerializer<T extends CraftingRecipe> implements RecipeSerializer<T> {
    private final Factory<T> constructor;

    public SimpleCraftingRecipeSerializer(Factory<T> constructor) { this.constructor = constructor; }

    @Override public T m_6729_(ResourceLocation id, JsonObject json) {
        // Names other than misc throw here, since the stub enum holds only MISC; Minecraft maps
        // unknown names to MISC.
        CraftingBookCategory cat = json.has("category") ? CraftingBookCategory.valueOf(json.get("category").getAsString().toUpperCase()) : CraftingBookCategory.MISC;
        return constructor.m_247215_(id, cat);
    }
    @Override public T m_8005_(ResourceLocation id, FriendlyByteBuf buf) { return constructor.m_247215_(id, CraftingBookCategory.values()[buf.m_130242_()]); }
    @Override public void m_6178_(FriendlyByteBuf buf, T recipe) { buf.m_130130_(recipe.m_245232_().ordinal()); }

    @FunctionalInterface
    public interface Factory<T extends CraftingRecipe> {
        T m_247215_(ResourceLocation id, CraftingBookCategory category);
    }
}
