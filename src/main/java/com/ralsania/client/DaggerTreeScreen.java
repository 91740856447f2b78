/*
 * Opens the shared weapon tree screen on the dagger tree. Node clicks send a DaggerNode packet to
 * the server, and DaggerTree::isDagger serves as the screen's item test.
 */
package com.ralsania.client;

import com.ralsania.mastery.DaggerTree;
import com.ralsania.network.ModNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The dagger mastery tree, built on the shared {@link WeaponTreeScreen}.
 */
public final class DaggerTreeScreen {
    private DaggerTreeScreen() {}

    public static void open() {
        // The remaining arguments are a string prefix, an icon stack and five packed colour
        // values, in the order WeaponTreeScreen takes them.
        Minecraft.m_91087_().m_91152_(new WeaponTreeScreen(
                Component.m_237115_("gui.ralsania.dagger_tree"),
                DaggerTree.TREE,
                "dagger.ralsania.",
                id -> ModNetwork.CHANNEL.sendToServer(new ModNetwork.DaggerNode(id)),
                DaggerTree::isDagger,
                new ItemStack(Items.f_42383_),
                0xFF7A2A30,
                0xF0140A0C,
                0xFF5A1A20,
                0xFF1A0A0C,
                0xFFF0E0E0
        ));
    }
}
