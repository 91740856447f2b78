// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.network.protocol.game;

import net.minecraft.world.item.ItemStack;
import net.minecraft.network.protocol.Packet;

public class ClientboundContainerSetSlotPacket implements Packet<ClientGamePacketListener> {
    private final int containerId, stateId, slot;
    private final ItemStack stack;

    public ClientboundContainerSetSlotPacket(int containerId, int stateId, int slot, ItemStack stack) {
        this.containerId = containerId; this.stateId = stateId; this.slot = slot; this.stack = stack.m_41777_();
    }
}
