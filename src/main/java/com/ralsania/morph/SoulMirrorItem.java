/*
 * Uses one item class for both soul mirror states, picked by the constructor flag. The flag is
 * returned by the m_5812_ override and also decides the tooltip. An inactive mirror shows one grey
 * line. An active mirror shows two lines, and on a client-side level with a local player it adds
 * the number of entries in Morph.souls.
 */
package com.ralsania.morph;

import com.ralsania.client.ClientHooks;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Soul mirror item, either inactive or activated. */
public class SoulMirrorItem extends Item {

    private final boolean active;

    public SoulMirrorItem(boolean active, Properties properties) {
        super(properties);
        this.active = active;
    }

    public boolean active() { return active; }

    /**
     * Returns the constructor flag, so only the active variant reports true here.
     */
    @Override
    public boolean m_5812_(ItemStack stack) { return active; }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The inactive variant gets only its grey line and none of the active lines.
        if (!active) {
            tooltip.add(Component.m_237115_("tooltip.ralsania.soul_mirror_inactive").m_130940_(ChatFormatting.GRAY));
            return;
        }
        tooltip.add(Component.m_237115_("tooltip.ralsania.soul_mirror").m_130940_(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.m_237115_("tooltip.ralsania.soul_mirror_key").m_130940_(ChatFormatting.DARK_AQUA));
        // The level can be null here. The check also means the local player is only read on the
        // client side.
        if (level != null && level.f_46443_) {
            Player player = ClientHooks.localPlayer();
            if (player != null) {
                tooltip.add(Component.m_237110_("tooltip.ralsania.soul_mirror_souls",
                        Morph.souls(player).size()).m_130940_(ChatFormatting.GRAY));
            }
        }
    }
}
