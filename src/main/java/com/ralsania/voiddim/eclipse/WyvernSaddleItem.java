package com.ralsania.voiddim.eclipse;

import net.minecraft.world.item.Item;

/**
 * Wyvern saddle: put on a tamed eclipse wyrm (by hand or in its menu's saddle slot) so that it
 * can be ridden.
 */
public class WyvernSaddleItem extends Item {

    public WyvernSaddleItem(Properties properties) {
        super(properties.m_41487_(1));
    }
}
