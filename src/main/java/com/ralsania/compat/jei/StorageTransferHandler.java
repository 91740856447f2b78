/*
 * Lets JEI's "+" button on a crafting recipe fill the storage menu's crafting grid by sending the
 * recipe's ingredient choices to the server, which does the filling. JEI calls transferRecipe
 * twice: first with doTransfer false to set the button's look, then with doTransfer true when the
 * player clicks. The preview pass uses missing() to check each input slot against the drive view,
 * the player's inventory and the grid. Any unmatched slots are wrapped in a Missing error that
 * tints the button, lists the missing items in the tooltip and highlights their slots in red.
 */
package com.ralsania.compat.jei;

import com.ralsania.network.ModNetwork;
import com.ralsania.storage.ModStorage;
import com.ralsania.storage.StorageMenu;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;

import org.jetbrains.annotations.Nullable;

/**
 * Hooks JEI's "+" button for the storage menu: instead of filling anything itself it forwards the
 * recipe's ingredient options to the server, which fills the crafting grid.
 */
public class StorageTransferHandler implements IRecipeTransferHandler<StorageMenu, CraftingRecipe> {

    @Override
    public Class<? extends StorageMenu> getContainerClass() {
        return StorageMenu.class;
    }

    @Override
    public Optional<MenuType<StorageMenu>> getMenuType() {
        return Optional.of(ModStorage.STORAGE_MENU.get());
    }

    @Override
    public RecipeType<CraftingRecipe> getRecipeType() {
        return RecipeTypes.CRAFTING;
    }

    @Override
    @Nullable
    public IRecipeTransferError transferRecipe(StorageMenu menu,
                                               CraftingRecipe recipe,
                                               IRecipeSlotsView recipeSlots,
                                               Player player,
                                               boolean maxTransfer,
                                               boolean doTransfer) {
        // Null means no error, so a menu without a crafting grid neither flags a problem nor sends
        // a packet.
        if (!menu.crafting()) return null; // nothing to transfer into
        // A non-empty result becomes a COSMETIC error, which JEI shows as a tinted button but
        // still lets the player click.
        if (!doTransfer) {
            // Preview pass: show what's missing.
            List<IRecipeSlotView> missing = missing(menu, recipeSlots, player);
            return missing.isEmpty() ? null : new Missing(missing);
        }
        // Builds one list per input slot, in recipe order, holding a copy of every alternative the
        // slot accepts, so the server can choose which one to use.
        List<List<ItemStack>> options = new ArrayList<>();
        for (IRecipeSlotView slot : recipeSlots.getSlotViews(RecipeIngredientRole.INPUT)) {
            options.add(slot.getItemStacks().map(ItemStack::m_41777_).toList());
        }
        while (options.size() < 9) options.add(List.of());
        // The container id lets the server match the packet to the menu the player has open.
        ModNetwork.CHANNEL.sendToServer(new ModNetwork.StorageFill(menu.f_38840_, maxTransfer, options));
        return null;
    }

    /** The recipe slots whose ingredients aren't all in the drive view or the player's own pool. */
    private static List<IRecipeSlotView> missing(StorageMenu menu, IRecipeSlotsView recipeSlots, Player player) {
        // Budget = drive view + the player's own stacks (inventory and the crafting grid).
        List<ItemStack> pool = new ArrayList<>();
        // Holds units left for each pool entry at the same index; a drive entry without a matching
        // clientCounts value counts as 1.
        List<Long> left = new ArrayList<>();
        for (int i = 0; i < menu.clientItems.size(); i++) {
            pool.add(menu.clientItems.get(i));
            left.add(i < menu.clientCounts.size() ? menu.clientCounts.get(i) : 1L);
        }
        // Empty stacks from the inventory or grid are skipped, so they add no budget and never
        // match.
        List<ItemStack> extra = new ArrayList<>(player.m_150109_().f_35974_);
        for (int i = 0; i < menu.craftGrid().m_6643_(); i++) extra.add(menu.craftGrid().m_8020_(i));
        for (ItemStack s : extra) {
            if (!s.m_41619_()) {
                pool.add(s);
                left.add((long) s.m_41613_());
            }
        }
        List<IRecipeSlotView> missing = new ArrayList<>();
        // Greedy first fit: each slot takes one unit from the first pool entry that has units left
        // and matches any option. With three sticks in the drive, four stick slots and no sticks
        // elsewhere, the first three slots bring that entry to 0 and the fourth is reported
        // missing.
        for (IRecipeSlotView slot : recipeSlots.getSlotViews(RecipeIngredientRole.INPUT)) {
            List<ItemStack> options = slot.getItemStacks().toList();
            // Slots with no options, such as blank cells in a shaped recipe, need nothing.
            if (options.isEmpty()) continue;
            boolean found = false;
            for (int i = 0; i < pool.size() && !found; i++) {
                if (left.get(i) <= 0) continue;
                for (ItemStack opt : options) {
                    // Matches the same item with the same tag, or an untagged option against the
                    // same item carrying any tag.
                    if (ItemStack.m_150942_(opt, pool.get(i))
                            || (opt.m_41783_() == null && ItemStack.m_41656_(opt, pool.get(i)))) {
                        left.set(i, left.get(i) - 1);
                        found = true;
                        break;
                    }
                }
            }
            if (!found) missing.add(slot);
        }
        return missing;
    }

    /** JEI's error object: a tinted "+" button plus a tooltip listing what's missing. */
    private record Missing(List<IRecipeSlotView> slots) implements IRecipeTransferError {
        @Override public Type getType() { return Type.COSMETIC; }
        @Override public int getButtonHighlightColor() { return 0x80ffa500; }
        /**
         * Counts slots, not distinct items, so three missing plank slots give 3.
         */
        @Override public int getMissingCountHint() { return slots.size(); }

        @Override
        public List<Component> getTooltip() {
            List<Component> lines = new ArrayList<>();
            lines.add(Component.m_237115_("jei.ralsania.storage_missing").m_130940_(ChatFormatting.RED));
            // The LinkedHashSet drops repeated names but keeps first-seen order, so three missing
            // plank slots put planks on one line.
            Set<String> seen = new LinkedHashSet<>();
            for (IRecipeSlotView slot : slots) {
                // Uses the stack JEI is currently showing in the slot, and falls back to the
                // slot's first option.
                slot.getDisplayedItemStack().or(() -> slot.getItemStacks().findFirst())
                        .ifPresent(s -> seen.add(s.m_41786_().getString()));
            }
            for (String name : seen) lines.add(Component.m_237113_(" - " + name).m_130940_(ChatFormatting.GRAY));
            return lines;
        }

        @Override
        public void showError(GuiGraphics graphics, int mouseX, int mouseY, IRecipeSlotsView recipeSlots, int recipeX, int recipeY) {
            // Translates to the recipe's origin so slot highlights land in recipe coordinates;
            // pushing and popping keeps that offset out of later drawing.
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(recipeX, recipeY, 0);
            for (IRecipeSlotView slot : slots) slot.drawHighlight(graphics, 0x66ff0000);
            graphics.m_280168_().m_85849_();
        }
    }
}
