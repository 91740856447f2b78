/*
 * Provides a pearl that, carried in the f_35974_ inventory list or the offhand, cancels a server
 * player's death, spends one pearl and sends the player to their respawn point or else the spawn
 * of the m_129783_ level. The item itself only adds a tooltip and always reports true from
 * m_5812_. The static death handler does the work: it uses find to locate a pearl, then heals the
 * player, clears their state, teleports them and plays effects at both ends.
 */
package com.ralsania.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralsania")
public class HomePearlItem extends Item {
    public HomePearlItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.ralsania.home_pearl").m_130940_(ChatFormatting.LIGHT_PURPLE));
    }

    @Nullable
    private static ItemStack find(Player p) {
        // Scans f_35974_ first and falls back to the offhand; it returns the first match, so one
        // saved death spends a single pearl, or it returns null when there is no pearl.
        for (ItemStack s : p.m_150109_().f_35974_) {
            if (s.m_41720_() instanceof HomePearlItem) return s;
        }
        ItemStack off = p.m_21206_();
        return off.m_41720_() instanceof HomePearlItem ? off : null;
    }

    // Low priority: a carried pearl cancels the death and sends the player home.
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onHomePearlDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        // Void deaths are not saved.
        if (event.getSource().m_276093_(DamageTypes.f_286979_)) return;
        ItemStack pearl = find(p);
        if (pearl == null) return;

        // The death is cancelled before anything else changes, and then one item is taken from the
        // found stack.
        event.setCanceled(true);
        pearl.m_41774_(1);

        ServerLevel from = p.m_284548_();
        from.m_8767_(ParticleTypes.f_123760_, p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 60, 0.4, 0.8, 0.4, 0.6);
        from.m_5594_(null, p.m_20183_(), SoundEvents.f_11757_, SoundSource.PLAYERS, 1.0f, 0.8f);

        // The destination starts as the level stored by m_8963_ and is kept only when that level
        // exists, a respawn position is set and m_36130_ still finds it valid.
        ServerLevel to = p.f_8924_.m_129880_(p.m_8963_());
        Vec3 at = null;
        if (to != null && p.m_8961_() != null) {
            // The player's own respawn point, if it is still valid.
            at = Player.m_36130_(to, p.m_8961_(), p.m_8962_(), p.m_8964_(), false).orElse(null);
        }
        // The fallback is the m_129783_ level's spawn, raised to the top MOTION_BLOCKING_NO_LEAVES
        // height so the player lands on the surface.
        if (at == null) {
            to = p.f_8924_.m_129783_();
            BlockPos spawn = to.m_220360_();
            at = Vec3.m_82539_(to.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spawn));
        }

        // Revive at half health with fire, fall distance, motion and effects cleared.
        p.m_21153_(p.m_21233_() * 0.5f);
        p.m_20095_();
        p.f_19789_ = 0.0f;
        p.m_20256_(Vec3.f_82478_);
        p.m_21219_();
        p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 60, 4));

        // The teleport keeps the current yaw and pitch; arrival effects play at the new position,
        // with a higher sound pitch (1.2) than at departure (0.8).
        p.m_8999_(to, at.f_82479_, at.f_82480_, at.f_82481_, p.m_146908_(), p.m_146909_());
        to.m_8767_(ParticleTypes.f_123789_, at.f_82479_, at.f_82480_ + 1.0, at.f_82481_, 60, 0.4, 0.8, 0.4, 0.3);
        to.m_5594_(null, BlockPos.m_274446_(at), SoundEvents.f_11757_, SoundSource.PLAYERS, 1.0f, 1.2f);
        p.m_5661_(Component.m_237115_("message.ralsania.home_pearl").m_130940_(ChatFormatting.LIGHT_PURPLE), true);
    }
}
