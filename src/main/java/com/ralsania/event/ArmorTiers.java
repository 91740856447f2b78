package com.ralsania.event;

import com.ralsania.forge.MithrilGear;
import com.ralsania.item.ManiliumArmorItem;
import com.ralsania.leviathan.LeviathanArmorItem;
import com.ralsania.voiddim.AbyssalArmorItem;
import com.ralsania.voiddim.solar.SolarArmorItem;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Extra flat damage reduction for players, on top of vanilla armor, by armor tier.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class ArmorTiers {
    private ArmorTiers() {}

    /** Full-set damage reduction for this piece's material; each worn piece adds a quarter of it. */
    public static float fullSetReduction(ItemStack s) {
        // The first match wins, so the order sets precedence from the strongest tier down.
        // Example: four solar pieces give 4 × 0.26 / 4 = 0.26, so damage is multiplied by 0.74.
        if (s.m_41720_() instanceof MithrilGear.MithrilArmorItem) return 0.30f;
        if (s.m_41720_() instanceof SolarArmorItem || LeviathanArmorItem.celestial(s)) return 0.26f;
        if (LeviathanArmorItem.isLeviathan(s)) return 0.19f;
        if (s.m_41720_() instanceof ManiliumArmorItem) return 0.14f;
        if (s.m_41720_() instanceof AbyssalArmorItem) return 0.09f;
        return 0f;
    }

    /**
     * LOW priority runs after normal-priority hurt handlers have set the amount.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onTierArmor(LivingHurtEvent event) {
        // After ordinary armor math: shave a flat fraction per piece's tier.
        if (!(event.getEntity() instanceof Player p)
                || event.getSource().m_269533_(DamageTypeTags.f_268738_)
                || event.getSource().m_269533_(DamageTypeTags.f_268490_)) return;
        float cut = 0f;
        // Each armor slot adds a quarter of its own tier, so mixed sets blend. The cut is at most
        // 0.30, so the amount never goes negative.
        for (ItemStack s : p.m_6168_()) cut += fullSetReduction(s) / 4f;
        if (cut > 0f) event.setAmount(event.getAmount() * (1f - cut));
    }
}
