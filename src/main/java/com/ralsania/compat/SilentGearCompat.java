/*
 * Reads Silent Gear trait levels from an item's NBT and uses two of them. beastBlade checks for
 * the beast trait on blade-type Silent Gear items. onHurt restores mana through ManaManager when a
 * player hits with a mana surge item. The trait lookup is a depth-limited search through the whole
 * tag for a string equal to the trait id.
 */
package com.ralsania.compat;

import com.ralsania.mana.ManaManager;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "ralsania")
/** Silent Gear integration. Trait levels are read from the item's NBT without touching Silent Gear classes. */
public final class SilentGearCompat {
    public static final String BEAST = "ralsania:beast";
    public static final String MANA_SURGE = "ralsania:mana_surge";

    private SilentGearCompat() {}

    /**
     * True only for items registered under the silentgear namespace.
     */
    private static boolean isSilentGear(ItemStack stack) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return key != null && "silentgear".equals(key.m_135827_());
    }

    /** Trait level (>=1 when present, 0 when absent/not silent gear). */
    public static int traitLevel(ItemStack stack, String id) {
        if (stack.m_41619_() || stack.m_41783_() == null || !isSilentGear(stack)) return 0;
        return find(stack.m_41783_(), id, 0);
    }

    /**
     * Depth-first search in which the first compound that directly holds a string tag equal to id
     * decides the result; the depth cap of 8 stops very deep trees.
     */
    private static int find(Tag tag, String id, int depth) {
        if (depth > 8) return 0;
        if (tag instanceof CompoundTag c) {
            for (String k : c.m_128431_()) {
                Tag v = c.m_128423_(k);
                if (v instanceof StringTag s && id.equals(s.m_7916_())) {
                    // The level comes from the Level key, else from level, both checked with type
                    // 99, and falls back to 1. For {"Trait": "ralsania:beast", "Level": 3} the
                    // result is 3, and a stored 0 or negative value is raised to 1.
                    int lvl = c.m_128425_("Level", 99) ? c.m_128451_("Level")
                            : c.m_128425_("level", 99) ? c.m_128451_("level") : 1;
                    return Math.max(1, lvl);
                }
                // Also recurses into string values, which return 0, so the loop moves on to the
                // next key.
                int r = find(v, id, depth + 1);
                if (r > 0) return r;
            }
        } else if (tag instanceof ListTag l) {
            for (Tag v : l) {
                int r = find(v, id, depth + 1);
                if (r > 0) return r;
            }
        }
        return 0;
    }

    public static boolean beastBlade(ItemStack stack) {
        if (!isSilentGear(stack)) return false;
        // getKey cannot be null here because isSilentGear has already checked it.
        String path = ForgeRegistries.ITEMS.getKey(stack.m_41720_()).m_135815_();
        // A plain substring match on the registry path, so any path containing sword, dagger,
        // knife, katana or machete counts as a blade.
        boolean blade = path.contains("sword") || path.contains("dagger") || path.contains("knife")
                || path.contains("katana") || path.contains("machete");
        return blade && traitLevel(stack, BEAST) > 0;
    }

    // Mana Surge: chance to restore 1 mana on hit (scales with level).
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        // Only hits whose source entity is a Player count.
        if (!(event.getSource().m_7639_() instanceof Player p)) return;
        if (p.m_9236_().f_46443_) return;
        // Reads the trait from the stack returned by p.m_21205_().
        int lvl = traitLevel(p.m_21205_(), MANA_SURGE);
        // The chance is 5 percent per level: level 3 gives 15 percent, and level 20 or more always
        // succeeds.
        if (lvl > 0 && p.m_217043_().m_188501_() < 0.05f * lvl) {
            // The cap keeps mana at or below ManaManager.max(p), so a player already at the max
            // stays there.
            ManaManager.set(p, Math.min(ManaManager.max(p),
                    ManaManager.get(p) + 1));
        }
    }
}
