// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener f_108617_ = new ClientPacketListener();
    public Input f_108618_ = new Input();

    public LocalPlayer(ClientLevel level) { super(level); }

    @Override
    public boolean m_7578_() { return true; }

    public float m_108634_() { return 1.0F; }

    public int m_6062_() { return 300; }

    public void m_7583_() { }
}
