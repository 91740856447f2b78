package com.ralsania.item;

import com.ralsania.compat.CuriosCompat;
import com.ralsania.registry.ModExtras;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * The Limit Breaker: while carried (inventory or a Curios slot), damage dealt
 * by the carrier ignores damage caps.
 */
public class LimitBreakerItem extends Item {

    public LimitBreakerItem(Properties properties) {
        super(properties);
    }

    /** Carried anywhere a player keeps gear: inventory or a Curios slot. */
    public static boolean carried(@Nullable Entity source) {
        // Null and non-player sources never bypass caps.
        if (!(source instanceof Player player)) return false;
        Item breaker = ModExtras.LIMIT_BREAKER.get();
        // The inventory is checked first; the Curios lookup runs only when that finds nothing.
        if (player.m_150109_().m_36063_(new ItemStack(breaker))) return true;
        return !CuriosCompat.findEquipped(player, breaker).m_41619_();
    }

    /** Whether damage from `source` should bypass caps. */
    public static boolean ignoresCap(DamageSource source) {
        // Decided by whatever m_7639_ returns, which may be null.
        return carried(source.m_7639_());
    }

    /** `amount` limited to `cap`, unless the source ignores caps. */
    public static float cap(DamageSource source, float amount, float cap) {
        // For example, cap(source, 50, 20) gives 20, or 50 when the carrier holds the breaker.
        return ignoresCap(source) ? amount : Math.min(amount, cap);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.ralsania.limit_breaker")
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.m_237115_("tooltip.ralsania.limit_breaker.creative")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }
}
