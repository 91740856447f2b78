/*
 * Implements a smithing recipe that tints beast armor. Slot 0 (the template) must be empty, slot 1
 * must hold beast armor, and slot 2 must hold a dye or a recognised ore or material. apply is
 * shared by matching and assembling. A dye packs its colour into display/color, and only for
 * ArmorItem bases. An ore writes its table colour under the accent tag at the stack root, and
 * accent reads that tag back with defaults. Recipes carry nothing but their id, so the JSON and
 * network forms are empty.
 */
package com.ralsania.leviathan;

import com.google.gson.JsonObject;
import com.ralsania.registry.ModRecipes;
import com.ralsania.voiddim.solar.SolarGear;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SmithingRecipe;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * Smithing tint for beast armor. A dye sets the armor's leather display
 * colour; an ore or material sets the accent colour, stored on the armor
 * stack itself under the tag "BeastAccent".
 */
public final class BeastArmorDye {

    /**
     * Root-tag int key: apply writes it and accent reads it.
     */
    public static final String ACCENT = "BeastAccent";
    public static final int LEVIATHAN_ACCENT = 0xB45AF0;
    public static final int CELESTIAL_ACCENT = 0xFF60E0;

    private BeastArmorDye() {}

    /** One RGB per ore/material that may tint beast armor. Matched by
     *  forge tag or by item name. */
    private static final Map<String, Integer> ORES = new LinkedHashMap<>();

    static {
        // Order matters because oreColor returns the first entry whose checks match, and
        // LinkedHashMap iterates in insertion order. An item that fits two materials takes the
        // earlier one's colour.
        ORES.put("diamond", 0x4DE8FF);
        ORES.put("emerald", 0x2EE86A);
        ORES.put("redstone", 0xFF2A2A);
        ORES.put("lapis", 0x2A5BFF);
        ORES.put("gold", 0xFFC830);
        ORES.put("iron", 0xD8D8E0);
        ORES.put("copper", 0xFF8040);
        ORES.put("coal", 0x40404C);
        ORES.put("quartz", 0xFFFFFF);
        ORES.put("amethyst", 0xB040FF);
        ORES.put("netherite", 0x5A4048);
        ORES.put("glowstone", 0xFFF070);
        ORES.put("prismarine", 0x80FFE0);
        ORES.put("manilium", 0xFF60E0);
        ORES.put("mana", 0x4FA8FF);
        ORES.put("sunsteel", 0xFFC830);
    }

    private static boolean tagged(ItemStack s, String kind, String mat) {
        // Builds a forge item tag such as forge:gems/diamond and tests the stack's membership in
        // it.
        return s.m_204117_(TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("forge", kind + "/" + mat)));
    }

    /** The ore/material colour this stack is made of, or null if it isn't one. */
    @Nullable
    public static Integer oreColor(ItemStack s) {
        if (s.m_41619_()) return null;
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(s.m_41720_());
        // An unregistered item yields an empty path, so only the tag checks can match it.
        String path = key == null ? "" : key.m_135815_();
        for (var e : ORES.entrySet()) {
            String m = e.getKey();
            // Name forms must equal the path exactly. For example, "deepslate_gold_ore" matches
            // gold and returns 0xFFC830, while "raw_iron" fits no name form and needs a forge tag.
            if (tagged(s, "ores", m) || tagged(s, "gems", m) || tagged(s, "ingots", m)
                    || tagged(s, "dusts", m) || path.equals(m + "_ore")
                    || path.equals("deepslate_" + m + "_ore") || path.equals("nether_" + m + "_ore")
                    || path.equals(m + "_shard") || path.equals(m + "_crystals")
                    || path.equals(m + "_ingot") || path.equals(m + "_dust") || path.equals(m)
                    || (m.equals("lapis") && path.equals("lapis_lazuli"))
                    || (m.equals("mana") && path.equals("mana_essence"))) {
                return e.getValue();
            }
        }
        return null;
    }

    public static boolean isBeastArmor(ItemStack s) {
        return s.m_41720_() instanceof LeviathanArmorItem || s.m_41720_() instanceof SolarGear;
    }

    /** The accent color of a piece: stored accent, else the solar or leviathan/celestial default. */
    public static int accent(ItemStack s) {
        // Presence is checked with contains, so a stored accent of 0 still wins over the defaults.
        if (s.m_41783_() != null && s.m_41783_().m_128441_(ACCENT)) return s.m_41783_().m_128451_(ACCENT);
        if (s.m_41720_() instanceof SolarGear) return 0xFFC830;
        // Every other item, including non-beast items, falls through to the celestial or leviathan
        // default.
        return LeviathanArmorItem.celestial(s) ? CELESTIAL_ACCENT : LEVIATHAN_ACCENT;
    }

    /** The tinted result, or EMPTY if nothing applies. */
    public static ItemStack apply(ItemStack armor, ItemStack paint) {
        // Copies the armor with a count of 1, so the result is a single piece whatever the input
        // count.
        ItemStack out = armor.m_255036_(1);
        if (paint.m_41720_() instanceof DyeItem dye) {
            // Non-ArmorItem bases give EMPTY here, which makes the recipe fail to match for dyes.
            if (!(armor.m_41720_() instanceof ArmorItem)) return ItemStack.f_41583_;
            float[] c = dye.m_41089_().m_41068_();
            // Scales each channel from 0..1 to 0..255 and packs it as 0xRRGGBB. For example, {1,
            // 0.5, 0} gives 255, 127 and 0, which is 0xFF7F00.
            int rgb = ((int)(c[0]*255) << 16) | ((int)(c[1]*255) << 8) | (int)(c[2]*255);
            out.m_41698_("display").m_128405_("color", rgb);
        } else {
            Integer c = oreColor(paint);
            if (c == null) return ItemStack.f_41583_;
            // Overwrites any earlier accent, so only the latest ore applies.
            out.m_41784_().m_128405_(ACCENT, c);
        }
        return out;
    }

    public static class Recipe implements SmithingRecipe {
        private final ResourceLocation id;
        public Recipe(ResourceLocation id) { this.id = id; }
        /**
         * No stack counts as a template; matching instead requires slot 0 to be empty.
         */
        @Override public boolean m_266166_(ItemStack s) { return false; }
        @Override public boolean m_266343_(ItemStack s) { return isBeastArmor(s); }
        @Override public boolean m_266253_(ItemStack s) { return s.m_41720_() instanceof DyeItem || oreColor(s) != null; }
        @Override public boolean m_5818_(Container c, Level level) {
            // Runs apply as well, so a dye on a base that isn't an ArmorItem passes the slot
            // checks but still fails here.
            return c.m_8020_(0).m_41619_() && m_266343_(c.m_8020_(1)) && m_266253_(c.m_8020_(2))
                    && !apply(c.m_8020_(1), c.m_8020_(2)).m_41619_();
        }
        @Override public ItemStack m_5874_(Container c, RegistryAccess access) { return apply(c.m_8020_(1), c.m_8020_(2)); }
        /**
         * No fixed output, because the result depends on the inputs and comes from the assemble
         * method above.
         */
        @Override public ItemStack m_8043_(RegistryAccess access) { return ItemStack.f_41583_; }
        /**
         * Marks the recipe as special, which keeps it out of the recipe book.
         */
        @Override public boolean m_5598_() { return true; }
        @Override public ResourceLocation m_6423_() { return id; }
        @Override public RecipeSerializer<?> m_7707_() { return ModRecipes.BEAST_ARMOR_DYE.get(); }
    }

    public static class Serializer implements RecipeSerializer<Recipe> {
        @Override
        public Recipe m_6729_(ResourceLocation id, JsonObject json) { return new Recipe(id); }
        @Override
        @Nullable
        public Recipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) { return new Recipe(id); }
        /**
         * Writes nothing, which mirrors the network read above that builds the recipe from its id
         * alone.
         */
        @Override
        public void m_6178_(FriendlyByteBuf buf, Recipe recipe) {}
    }
}
