// Stand-in for the JEI API: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package mezz.jei.api.runtime;

import mezz.jei.api.helpers.IJeiHelpers;

public interface IJeiRuntime {
    IIngredientManager getIngredientManager();

    IRecipesGui getRecipesGui();

    IJeiHelpers getJeiHelpers();
}
