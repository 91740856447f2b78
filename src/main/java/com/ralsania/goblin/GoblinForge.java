/*
 * Holds the goblin smith's recipe table, where ingredients act as the currency, and performs
 * server-side forging. The static block fills the insertion-ordered map with `add`, and calls
 * `locked` afterwards to replace an existing entry with a gated copy. `tab` feeds the per-category
 * listing. `craft` checks the smith, the distance, goblin respect, the unlock gate and the
 * ingredient counts. It then builds the output, copies the pouch data if needed, removes the
 * ingredients, hands over the item and plays feedback.
 */
package com.ralsania.goblin;

import com.ralsania.gauntlet.ModGauntlets;
import com.ralsania.item.ManaPouchItem;
import com.ralsania.leviathan.ModLeviathan;
import com.ralsania.mastery.SwordTree;
import com.ralsania.registry.ModExtras;
import com.ralsania.registry.ModItems;
import com.ralsania.ronin.ModRonin;
import com.ralsania.voiddim.ModVoid;
import com.ralsania.voiddim.solar.ModSolarGear;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Receitas do ferreiro: matéria orci como moeda, em 4 categorias — Armas (0),
 *  Armaduras (1), Ferramentas (2) e Utilidades (3). */
public final class GoblinForge {

    /**
     * Matches the tab indices 0 to 3 used by every recipe in the static block.
     */
    public static final int TABS = 4;

    /** Um ingrediente da receita: item e quantidade. */
    public record Ing(Supplier<Item> item, int count) {
        /**
         * Counts only the main inventory list and the offhand list, so matching items in the armor
         * slots are not counted.
         */
        public int have(Player p) {
            int n = 0;
            for (ItemStack s : p.m_150109_().f_35974_) if (s.m_150930_(item.get())) n += s.m_41613_();
            for (ItemStack s : p.m_150109_().f_35976_) if (s.m_150930_(item.get())) n += s.m_41613_();
            return n;
        }
    }

    /**
     * Receita do ferreiro. {@code unlocked} trava a receita atrás de um requisito de progressão.
     * {@code lockKey} é o texto mostrado quando trancada.
     */
    public record Recipe(String id, int tab, Supplier<ItemStack> output, List<Ing> ings,
                         Predicate<Player> unlocked, String lockKey) {
        /**
         * The gate is tested first, so a locked recipe reports false even when every ingredient is
         * present.
         */
        public boolean canCraft(Player p) {
            if (!unlocked.test(p)) return false;
            for (Ing i : ings) if (i.have(p) < i.count()) return false;
            return true;
        }
    }

    /**
     * Insertion order is kept, so `tab` returns recipes in the order they are declared. Putting an
     * existing id replaces that entry, which is what `locked` relies on.
     */
    public static final Map<String, Recipe> RECIPES = new LinkedHashMap<>();

    static {
        // === Armas ===
        add("ork_bone_dagger", 0, () -> new ItemStack(ModGoblins.ORK_BONE_DAGGER.get()),
                fixed(Items.f_42454_), 1, (Supplier<Item>) ModGoblins.ORK_BONE::get, 4);
        // Each recipe lists a pair of arguments per ingredient, as supplier then count. Here the
        // three pairs become three ingredients, with four bone.
        add("ork_bone_sword", 0, () -> new ItemStack(ModGoblins.ORK_BONE_SWORD.get()),
                fixed(Items.f_42454_), 1, (Supplier<Item>) ModGoblins.ORK_BONE::get, 5);
        add("ork_bone_spear", 0, () -> new ItemStack(ModGoblins.ORK_BONE_SPEAR.get()),
                fixed(Items.f_42454_), 1, fixed(Items.f_42398_), 2, (Supplier<Item>) ModGoblins.ORK_BONE::get, 4);
        add("ork_bone_battleaxe", 0, () -> new ItemStack(ModGoblins.ORK_BONE_BATTLEAXE.get()),
                fixed(Items.f_42454_), 2, fixed(Items.f_42398_), 2, (Supplier<Item>) ModGoblins.ORK_BONE::get, 7);
        add("ronin_katana", 0, () -> new ItemStack(ModRonin.KATANA.get()),
                (Supplier<Item>) ModSolarGear.SUNSTEEL_INGOT::get, 3, (Supplier<Item>) ModItems.MAGE_CLOTH::get, 2,
                (Supplier<Item>) ModVoid.VOID_BAR::get, 2,
                (Supplier<Item>) ModVoid.ABYSSAL_CRYSTAL::get, 2, (Supplier<Item>) ModLeviathan.LEVIATHAN_CLAW::get, 2);
        // locked: só se forja o katana a partir da lição 3 da árvore da espada.
        locked("ronin_katana", "gui.ralsania.goblin_forge.need_master",
                p -> SwordTree.TREE.lesson(p) >= 3);
        add("metal_gauntlet", 0, () -> new ItemStack(ModGauntlets.METAL.get()),
                fixed(Items.f_42416_), 6, fixed(Items.f_42026_), 1, (Supplier<Item>) ModGoblins.ORK_BONE::get, 6);
        add("iron_sword", 0, () -> new ItemStack(Items.f_42383_), fixed(Items.f_42416_), 2, fixed(Items.f_42398_), 1);
        add("shield", 0, () -> new ItemStack(Items.f_42740_), fixed(Items.f_42416_), 1, fixed(Items.f_42647_), 6);
        add("crossbow", 0, () -> new ItemStack(Items.f_42717_), fixed(Items.f_42416_), 1, fixed(Items.f_42401_), 2, fixed(Items.f_42398_), 3);

        // === Armaduras ===
        add("chainmail_helmet", 1, () -> new ItemStack(Items.f_42464_), fixed(Items.f_42026_), 3);
        add("chainmail_chestplate", 1, () -> new ItemStack(Items.f_42465_), fixed(Items.f_42026_), 6);
        add("chainmail_leggings", 1, () -> new ItemStack(Items.f_42466_), fixed(Items.f_42026_), 5);
        add("chainmail_boots", 1, () -> new ItemStack(Items.f_42467_), fixed(Items.f_42026_), 2);
        add("iron_helmet", 1, () -> new ItemStack(Items.f_42468_), fixed(Items.f_42416_), 5);
        add("iron_chestplate", 1, () -> new ItemStack(Items.f_42469_), fixed(Items.f_42416_), 8);
        add("iron_leggings", 1, () -> new ItemStack(Items.f_42470_), fixed(Items.f_42416_), 7);
        add("iron_boots", 1, () -> new ItemStack(Items.f_42471_), fixed(Items.f_42416_), 4);

        // === Ferramentas ===
        add("iron_pickaxe", 2, () -> new ItemStack(Items.f_42385_), fixed(Items.f_42416_), 3, fixed(Items.f_42398_), 2);
        add("iron_axe", 2, () -> new ItemStack(Items.f_42386_), fixed(Items.f_42416_), 3, fixed(Items.f_42398_), 2);
        add("iron_shovel", 2, () -> new ItemStack(Items.f_42384_), fixed(Items.f_42416_), 1, fixed(Items.f_42398_), 2);
        add("iron_hoe", 2, () -> new ItemStack(Items.f_42387_), fixed(Items.f_42416_), 2, fixed(Items.f_42398_), 2);
        add("shears", 2, () -> new ItemStack(Items.f_42574_), fixed(Items.f_42416_), 2);
        add("chain", 2, () -> new ItemStack(Items.f_42026_, 2), fixed(Items.f_42416_), 1);

        // === Utilidades ===
        add("soul_mirror_inactive", 3, () -> new ItemStack(ModItems.SOUL_MIRROR_INACTIVE.get()), (Supplier<Item>) ModItems.SOUL_MIRROR_SHARD::get, 8, fixed(Items.f_42518_), 1);
        // Evolução da bolsa: consome a bolsa comum.
        add("mana_pouch_large", 3, () -> new ItemStack(ModItems.MANA_POUCH_LARGE.get()), (Supplier<Item>) ModItems.MAGE_CLOTH::get, 5,
                (Supplier<Item>) ModItems.MANA_POUCH::get, 1, (Supplier<Item>) ModExtras.MANA_THREAD::get, 2, fixed(Items.f_42417_), 1);
    }

    private static void add(String id, int tab, Supplier<ItemStack> out, Object... ings) {
        List<Ing> list = new ArrayList<>();
        // Reads the varargs two at a time as (supplier, count). An odd-length list throws an index
        // error. A non-supplier or non-Integer in the wrong position throws a class-cast error
        // while the class initialises.
        for (int i = 0; i < ings.length; i += 2) list.add(new Ing((Supplier<Item>) ings[i], (int) ings[i + 1]));
        // New recipes start always unlocked with an empty lock key; only `locked` changes that.
        RECIPES.put(id, new Recipe(id, tab, out, list, p -> true, ""));
    }

    /** Marca a receita {@code id} como trancada por {@code unlocked}; mostra {@code lockKey} quando falta o requisito. */
    private static void locked(String id, String lockKey, Predicate<Player> unlocked) {
        // Requires that `add` already registered this id; otherwise `r` is null and the next line
        // throws.
        Recipe r = RECIPES.get(id);
        RECIPES.put(id, new Recipe(r.id(), r.tab(), r.output(), r.ings(), unlocked, lockKey));
    }

    private static Supplier<Item> fixed(Item item) {
        // Wraps a vanilla item in a supplier so it fits the same ingredient shape as the mod's
        // registry suppliers.
        return () -> item;
    }

    private GoblinForge() {}

    /**
     * Makes one linear pass over all recipes. A tab index with no recipes, or out of range, yields
     * an empty list.
     */
    public static List<Recipe> tab(int tab) {
        List<Recipe> out = new ArrayList<>();
        for (Recipe r : RECIPES.values()) if (r.tab() == tab) out.add(r);
        return out;
    }

    /** Pode usar o ferreiro: respeito pelos goblins. */
    public static boolean allowed(Player p) {
        return GoblinEntity.respected(p);
    }

    /** Server: forja a receita do ferreiro. */
    public static void craft(ServerPlayer p, GoblinEntity smith, String id) {
        Recipe r = RECIPES.get(id);
        // papel 4 = ferreiro
        if (r == null || smith.role() != GoblinEntity.SMITH || !smith.m_6084_() || smith.m_20280_(p) > 100 || !allowed(p)) return;
        // The gate is checked separately from `canCraft` so the player sees the recipe's own lock
        // message instead of the generic missing-materials one.
        if (!r.unlocked().test(p)) {
            p.m_5661_(Component.m_237115_(r.lockKey()).m_130940_(ChatFormatting.RED), true);
            return;
        }
        if (!r.canCraft(p)) {
            p.m_5661_(Component.m_237115_("message.ralsania.goblin_forge_missing").m_130940_(ChatFormatting.RED), true);
            return;
        }
        // The supplier builds a fresh stack on each call, so marking or writing pouch data here
        // never touches another craft's output.
        ItemStack out = r.output().get();
        // Obra-prima: forjado com o Martelo de Hefesto ganha o selo do artífice dos deuses.
        if (smith.hasHerfestusHammer()) GoblinMasterwork.mark(out);
        // A throwaway 1x1 crafting container, created only because the removal call below takes
        // one as its argument.
        var dummy = new TransientCraftingContainer(p.f_36095_, 1, 1);
        for (Ing i : r.ings()) {
            // Bolsa como matéria-prima de upgrade: o item de saída herda os dados
            // da primeira bolsa encontrada no inventário.
            if (i.item().get() == ModItems.MANA_POUCH.get()) {
                // Runs before that ingredient's removal, because afterwards the pouch is gone.
                // Only the first matching stack in the main list, then the offhand, is read.
                search:
                for (List<ItemStack> inv : List.of(p.m_150109_().f_35974_, p.m_150109_().f_35976_)) {
                    for (ItemStack s : inv) {
                        if (s.m_150930_(i.item().get())) {
                            ManaPouchItem.save(out, ManaPouchItem.load(s));
                            break search;
                        }
                    }
                }
            }
            // Removes up to the recipe's count of matching items across the inventory. `canCraft`
            // already guaranteed that at least that many exist.
            p.m_150109_().m_36022_(s -> s.m_150930_(i.item().get()), i.count(), dummy);
        }
        // If the inventory cannot take the forged item, it is dropped at the player instead of
        // being lost.
        if (!p.m_150109_().m_36054_(out)) p.m_36176_(out, false);
        // Pushes the changed inventory to the client's open menu.
        p.f_36095_.m_38946_();
        p.m_9236_().m_5594_(null, smith.m_20183_(), SoundEvents.f_11671_, SoundSource.NEUTRAL, 0.8f, 1.2f);
        p.m_9236_().m_5594_(null, smith.m_20183_(), SoundEvents.f_12241_, SoundSource.NEUTRAL, 0.8f, 1.5f);
        // Swings the smith's main hand as visible feedback, after the sounds at the smith's
        // position.
        smith.m_6674_(InteractionHand.MAIN_HAND);
    }
}
