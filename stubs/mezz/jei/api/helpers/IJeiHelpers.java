// Stand-in for the JEI API: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package mezz.jei.api.helpers;

import mezz.jei.api.recipe.IFocusFactory;

public interface IJeiHelpers {
    IGuiHelper getGuiHelper();

    IFocusFactory getFocusFactory();
}
