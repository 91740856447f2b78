// Stand-in for the JEI API: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package mezz.jei.api.helpers;

import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableAnimated;
import net.minecraft.world.item.ItemStack;

public interface IGuiHelper {
    IDrawable createDrawableItemStack(ItemStack stack);

    IDrawable getSlotDrawable();

    IDrawable getRecipeArrow();

    IDrawable getRecipePlusSign();

    IDrawableAnimated createAnimatedRecipeArrow(int ticksPerCycle);
}
