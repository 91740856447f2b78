package com.ralsania.client;

import com.ralsania.mastery.SwordTree;
import com.ralsania.network.ModNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Opens the sword skill tree as a {@link WeaponTreeScreen}. */
public final class SwordTreeScreen {

    /**
     * Static entry point only.
     */
    private SwordTreeScreen() {
    }

    /** Picked nodes are sent to the server as {@link ModNetwork.SwordNode}. */
    public static void open() {
        // Replaces any open screen. A node pick sends one SwordNode packet with the node id and
        // changes nothing locally here.
        Minecraft.m_91087_().m_91152_(new WeaponTreeScreen(
                Component.m_237115_("gui.ralsania.sword_tree"),
                SwordTree.TREE,
                "sword.ralsania.",
                id -> ModNetwork.CHANNEL.sendToServer(new ModNetwork.SwordNode(id)),
                SwordTree::isSword,
                new ItemStack(Items.f_42383_),
                -10851712, -267776492, -12957088, -15722978, -1511169));
    }
}
