/*
 * Each item instance holds one Kind, fixed by the constructor and exposed through kind(). Its
 * tooltip adds two translated lines built from the kind's id and its max.
 */
package com.ralsania.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Spawner upgrade of one {@link Kind}; the tooltip shows its description and the
 * kind's maximum.
 */
public class SpawnerUpgradeItem extends Item {

    /**
     * Each constant pairs a translation-key suffix with a maximum that the tooltip displays;
     * nothing in this class enforces that maximum.
     */
    public enum Kind {
        SPEED("speed", 10),
        CHUNK("chunk", 1),
        COUNT("count", 5),
        DORMANT("dormant", 1);

        public final String id;
        public final int max;
        Kind(String id, int max) {
            this.id = id;
            this.max = max;
        }
    }

    private final Kind kind;

    public SpawnerUpgradeItem(Kind kind, Properties properties) {
        super(properties);
        this.kind = kind;
    }

    public Kind kind() {
        return kind;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> tooltip, TooltipFlag flag) {
        // For example, SPEED reads "item.ralsania.spawner_upgrade_speed.desc".
        tooltip.add(Component.m_237115_("item.ralsania.spawner_upgrade_" + kind.id + ".desc")
                .m_130940_(ChatFormatting.GRAY));
        // The maximum is passed as the translation argument, e.g. 10 for SPEED and 1 for CHUNK.
        tooltip.add(Component.m_237110_("item.ralsania.spawner_upgrade.how", kind.max)
                .m_130940_(ChatFormatting.DARK_AQUA));
    }
}
