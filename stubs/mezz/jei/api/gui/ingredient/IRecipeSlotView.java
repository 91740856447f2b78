// Stand-in for the JEI API: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package mezz.jei.api.gui.ingredient;

import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

public interface IRecipeSlotView {
    Stream<ItemStack> getItemStacks();

    Optional<ItemStack> getDisplayedItemStack();

    void drawHighlight(GuiGraphics guiGraphics, int color);
}
