// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client.gui.screens;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;
import net.minecraft.network.chat.Component;

public class ConfirmLinkScreen extends Screen {
    private final BooleanConsumer callback;
    private final String url;
    private final boolean trusted;

    public ConfirmLinkScreen(BooleanConsumer callback, String url, boolean trusted) {
        super(Component.m_237113_(""));
        this.callback = callback;
        this.url = url;
        this.trusted = trusted;
    }

    /** Answers the question as the yes/no buttons would. */
    public void answer(boolean open) { callback.accept(open); }
}
