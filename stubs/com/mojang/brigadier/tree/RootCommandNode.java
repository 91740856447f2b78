// Stand-in for Brigadier: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package com.mojang.brigadier.tree;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() { super(null, s -> true); }

    @Override
    public String getName() { return ""; }
}
