// Stand-in for the JEI API: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package mezz.jei.api.gui.drawable;

public interface IDrawableAnimated extends IDrawable {
}
