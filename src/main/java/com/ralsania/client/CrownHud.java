/*
 * Draws a target card in the top-left corner after the GUI renders each frame, but only for a
 * player wearing the crown while no screen is open. The target is the live lock-on target if there
 * is one. Otherwise a 32-block ray from the eye picks the first living, non-spectator entity. The
 * card shows the name, a health bar, the health numbers and, for three entity kinds, an element
 * line.
 */
package com.ralsania.client;

import com.ralsania.boss.GolemBossEntity;
import com.ralsania.entity.mob.ArcaneSentinelEntity;
import com.ralsania.entity.mob.ElementalSpiritEntity;
import com.ralsania.nature.MagicUtilityItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Target card for crown wearers: the lock-on target, or else the living entity
 * under the crosshair, shown with its name, health bar and element.
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
public final class CrownHud {

    private CrownHud() { }

    @SubscribeEvent
    public static void onGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        // Bails when there is no player, when option flag f_92062_ is set, or when any screen is
        // open.
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_ || mc.f_91080_ != null) return;
        if (!MagicUtilityItems.wearsCrown(mc.f_91074_)) return;
        LivingEntity target = LockOnClient.target();
        if (target == null || !target.m_6084_()) {
            Vec3 eye = mc.f_91074_.m_146892_();
            // The ray ends 32 blocks along the look vector.
            Vec3 end = eye.m_82549_(mc.f_91074_.m_20154_().m_82490_(32.0));
            AABB box = new AABB(eye, end).m_82400_(1.0);
            // 1024.0 is 32 squared, matching the ray length. The filter drops dead entities and
            // spectators.
            EntityHitResult hit = ProjectileUtil.m_37287_(mc.f_91074_, eye, end, box,
                    e -> e instanceof LivingEntity living && living.m_6084_() && !living.m_5833_(), 1024.0);
            if (hit == null || !(hit.m_82443_() instanceof LivingEntity looked)) return;
            target = looked;
        }
        GuiGraphics g = event.getGuiGraphics();
        int x = 8, y = 8;
        int w = 96;
        // Only these three kinds get an element key; for any other target it stays null, and the
        // card drops that line.
        String element = target instanceof ElementalSpiritEntity s ? "element.ralsania." + s.kind().name
                : target instanceof GolemBossEntity gb ? "element.ralsania." + gb.element().m_7912_()
                : target instanceof ArcaneSentinelEntity ? "element.ralsania.arcane"
                : null;
        float hp = target.m_21223_();
        float max = target.m_21233_();
        // The backdrop is 35 pixels tall with an element line and 25 without one.
        g.m_280509_(x - 4, y - 4, x + w + 4, y + (element != null ? 35 : 25), 0x70000000);
        g.m_280509_(x - 4, y - 4, x + w + 4, y - 3, 0xC0ECCDF4);
        g.m_280430_(mc.f_91062_, target.m_5446_(), x, y, -1);
        g.m_280509_(x, y + 11, x + w, y + 16, 0xFF3A0A0A);
        // The fill fraction is clamped to 0–1: 15 of 20 health gives 72 of 96 pixels.
        g.m_280509_(x, y + 11, x + (int) (w * Math.max(0f, Math.min(1f, hp / max))), y + 16, 0xFFE03A3A);
        // Health 15 of 20 prints as "15.0 / 20".
        g.m_280056_(mc.f_91062_, String.format("%.1f / %.0f", hp, max), x, y + 18, 0xFFFFB0B0, false);
        if (element != null) g.m_280614_(mc.f_91062_, Component.m_237115_(element),
                x, y + 28 - 2, 0xFFB47CFF, false);
    }
}
