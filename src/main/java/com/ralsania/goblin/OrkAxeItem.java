package com.ralsania.goblin;

import com.ralsania.item.BattleAxeItem;

import net.minecraft.world.item.Item;

/**
 * A machadinha de osso de ork: the bone axe orks and goblin smiths carry, a battle axe on the ork
 * bone tier that also fells whole trees (see UnstableTools.onBreak).
 */
public class OrkAxeItem extends BattleAxeItem {

    public OrkAxeItem(Item.Properties properties) {
        super(ModGoblins.ORK_TIER, 25.0F, -3.0F, properties);
    }
}
