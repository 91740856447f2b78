package com.ralsania.client;

import com.ralsania.rune.Rune;
import com.ralsania.rune.Runes;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.level.material.FogType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side rune features: the tooltip section with romaji readings, the combo multiplier HUD,
 * the movement boost while using an AGILITY item, and the FISH_EYES view through water and lava.
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
public final class RunesClient {
    /** Client-side combo for the hotbar HUD. */
    private static long comboLast;
    private static int combo;

    private RunesClient() {
    }

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        List<Runes.Entry> list = Runes.get(event.getItemStack());
        if (list.isEmpty()) {
            return;
        }
        Rune.Kind k = Runes.kind(event.getItemStack());
        // Shows the rune count against the kind's max. k is only read once the list is non-empty.
        event.getToolTip().add(Component.m_237110_("tooltip.ralsania.runes", list.size(), k.max)
            .m_130940_(ChatFormatting.GOLD));
        for (Runes.Entry e : list) {
            event.getToolTip().add(Component.m_237113_(" " + e.rune().symbol + " ")
                .m_130938_(s -> s.m_178520_(e.color()))
                .m_7220_(Component.m_237115_(e.rune().key()).m_130938_(s -> s.m_178520_(e.rune().rarity.color)))
                .m_7220_(Component.m_237113_(" (" + e.rune().romaji + ")").m_130940_(ChatFormatting.DARK_GRAY)));
            // Holding shift adds each description line. Without shift, a single hint line is added
            // after the list.
            if (Screen.m_96638_()) {
                event.getToolTip().add(Component.m_237113_("   ")
                    .m_7220_(Component.m_237115_(e.rune().key() + ".desc")).m_130940_(ChatFormatting.GRAY));
            }
        }
        if (!Screen.m_96638_()) {
            event.getToolTip().add(Component.m_237115_("tooltip.ralsania.runes_shift")
                .m_130940_(ChatFormatting.DARK_GRAY));
        }
    }

    /** Counts consecutive client-side hits within 20 clock ticks to drive the hotbar HUD. */
    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        // Only counts hits while comboWeapon holds for the attacker, and only when the level check
        // passes.
        if (!event.getEntity().m_9236_().f_46443_ || !Runes.comboWeapon(event.getEntity())) {
            return;
        }
        long now = ClientClock.now();
        // A hit within 20 ticks adds one; a longer gap resets to 0. The first hit of a chain is 0,
        // so the HUD appears from the second hit.
        combo = now - comboLast <= 20L ? combo + 1 : 0;
        comboLast = now;
    }

    /** Draws the combo multiplier above the hotbar while the combo is still running. */
    @SubscribeEvent
    public static void onHud(RenderGuiOverlayEvent.Post event) {
        if (event.getOverlay() != VanillaGuiOverlay.HOTBAR.type()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // Hidden as soon as 20 ticks pass without a hit, even though combo keeps its value until
        // the next hit.
        if (mc.f_91074_ == null || combo <= 0 || ClientClock.now() - comboLast > 20L
            || !Runes.comboWeapon(mc.f_91074_)) {
            return;
        }
        // Multiplier is 1 + 0.01 per combo step; combo 5 shows x1.05.
        String s = String.format(Locale.ROOT, "%s x%.2f", Rune.COMBO.symbol, 1.0F + 0.01F * combo);
        int y = event.getWindow().m_85446_() - 14;
        event.getGuiGraphics().m_280056_(mc.f_91062_, s, 6, y, 0xB0FFD24A, true);
    }

    /** AGILITY: multiplies the movement input by 5 while using an AGILITY item, unless riding. */
    @SubscribeEvent
    public static void onInput(MovementInputUpdateEvent event) {
        if (!(event.getEntity() instanceof LocalPlayer p) || !p.m_6117_() || p.m_20159_() || !Runes.has(p.m_21211_(), Rune.AGILITY)) {
            return;
        }
        // Both input axes are scaled every input update; an input of 0.98 becomes 4.9.
        event.getInput().f_108566_ *= 5F;
        event.getInput().f_108567_ *= 5F;
    }

    /**
     * FISH_EYES on the helmet: clearer view in water (fog from -8 to 96) and in lava
     * (fog from 0 to 48).
     */
    @SubscribeEvent
    public static void onFog(ViewportEvent.RenderFog event) {
        FogType type = event.getType();
        if (type != FogType.WATER && type != FogType.LAVA) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null && Runes.has(mc.f_91074_.m_6844_(EquipmentSlot.HEAD), Rune.FISH_EYES)) {
            event.setNearPlaneDistance(type == FogType.LAVA ? 0F : -8F);
            event.setFarPlaneDistance(type == FogType.LAVA ? 48F : 96F);
            // Cancelling is what makes the changed distances take effect; otherwise the default
            // fog stays.
            event.setCanceled(true);
        }
    }
}
