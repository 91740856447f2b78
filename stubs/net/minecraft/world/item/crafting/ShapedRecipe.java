// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class ShapedRecipe implements CraftingRecipe {
    private final ResourceLocation id;
    private final String group;
    private final CraftingBookCategory category;
    private final int width, height;
    private final NonNullList<Ingredient> recipeItems;
    private final ItemStack result;

    public ShapedRecipe(ResourceLocation id, String group, CraftingBookCategory category, int width, int height, NonNullList<Ingredient> items, ItemStack result) {
        this.id = id; this.group = group; this.category = category; this.width = width; this.height = height;
        this.recipeItems = items; this.result = result;
    }

    public int m_44220_() { return width; }
    public int m_44221_() { return height; }
    @Override public ResourceLocation m_6423_() { return id; }
    @Override public String m_6076_() { return group; }
    @Override public CraftingBookCategory m_245232_() { return category; }
    @Override public NonNullList<Ingredient> m_7527_() { return recipeItems; }
    @Override public ItemStack m_8043_(RegistryAccess access) { return result; }
    @Override public RecipeSerializer<?> m_7707_() { return RecipeSerializer.f_44076_; }
    @Override public boolean m_8004_(int w, int h) { return w >= width && h >= height; }
    @Override public ItemStack m_5874_(Container container, RegistryAccess access) { return result.m_41777_(); }

    @Override public boolean m_5818_(Container container, Level level) {
        if (!(container instanceof CraftingContainer c)) return false;
        for (int dx = 0; dx <= c.m_39346_() - width; dx++)
            for (int dy = 0; dy <= c.m_39347_() - height; dy++)
                if (matches(c, dx, dy, true) || matches(c, dx, dy, false)) return true;
        return false;
    }
    private boolean matches(CraftingContainer c, int dx, int dy, boolean mirrored) {
        for (int x = 0; x < c.m_39346_(); x++)
            for (int y = 0; y < c.m_39347_(); y++) {
                int rx = x - dx, ry = y - dy;
                Ingredient want = Ingredient.f_43901_;
                if (rx >= 0 && ry >= 0 && rx < width && ry < height) want = recipeItems.get(mirrored ? width - rx - 1 + ry * width : rx + ry * width);
                if (!want.test(c.m_8020_(x + y * c.m_39346_()))) return false;
            }
        return true;
    }

    /** Reads pattern, key and result of a shaped recipe (items by id; tags are not resolved). */
    static ShapedRecipe fromJson(ResourceLocation id, JsonObject json) {
        Map<String, Ingredient> key = new HashMap<>();
        key.put(" ", Ingredient.f_43901_);
        JsonObject keys = json.getAsJsonObject("key");
        for (Map.Entry<String, com.google.gson.JsonElement> e : keys.entrySet()) key.put(e.getKey(), ingredient(e.getValue()));
        JsonArray pattern = json.getAsJsonArray("pattern");
        int h = pattern.size(), w = pattern.get(0).getAsString().length();
        NonNullList<Ingredient> items = NonNullList.m_122780_(w * h, Ingredient.f_43901_);
        for (int y = 0; y < h; y++) {
            String row = pattern.get(y).getAsString();
            // A pattern character with no key entry becomes an empty slot here, where Minecraft
            // throws; rows are read to the first row's width without Minecraft's equal-length and
            // three-by-three checks.
            for (int x = 0; x < w; x++) items.set(x + y * w, key.getOrDefault(String.valueOf(row.charAt(x)), Ingredient.f_43901_));
        }
        String group = json.has("group") ? json.get("group").getAsString() : "";
        CraftingBookCategory cat = json.has("category") ? CraftingBookCategory.valueOf(json.get("category").getAsString().toUpperCase()) : CraftingBookCategory.MISC;
        return new ShapedRecipe(id, group, cat, w, h, items, stack(json.getAsJsonObject("result")));
    }
    private static Ingredient ingredient(com.google.gson.JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            ItemStack[] stacks = new ItemStack[a.size()];
            for (int i = 0; i < stacks.length; i++) stacks[i] = stack(a.get(i).getAsJsonObject());
            return Ingredient.m_43927_(stacks);
        }
        // An object without "item" gives the empty ingredient in this stub; Minecraft also reads
        // "tag" and throws when neither key is present.
        return e.getAsJsonObject().has("item") ? Ingredient.m_43927_(stack(e.getAsJsonObject())) : Ingredient.f_43901_;
    }
    private static ItemStack stack(JsonObject o) {
        // An item id missing from the registry gives an empty stack in this stub, while Minecraft
        // throws on an unknown item.
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(o.get("item").getAsString()));
        return item == null ? ItemStack.f_41583_ : new ItemStack(item, o.has("count") ? o.get("count").getAsInt() : 1);
    }
}
