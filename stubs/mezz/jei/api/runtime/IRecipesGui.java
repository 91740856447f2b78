// Stand-in for the JEI API: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package mezz.jei.api.runtime;

import java.util.List;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.RecipeType;

public interface IRecipesGui {
    <V> void show(IFocus<V> focus);

    void showTypes(List<RecipeType<?>> recipeTypes);
}
