package com.ralsania.herfestus;

import com.ralsania.network.ModNetwork;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Herfestus' hammer — a heavy netherite-tier weapon. It sets what it hits on
 *  fire, and it can SLAM the ground: a shockwave that hurts, burns and throws
 *  back everything close around the player. */
public class HerfestusHammerItem extends SwordItem {
    private static final int COOLDOWN = 160;   // the slam, ~8s
    private static final double RADIUS = 5.0;

    public HerfestusHammerItem(Item.Properties props) {
        // SwordItem adds the int to the netherite tier's damage bonus. The -3.3 applies to the
        // base attack speed of 4, leaving 0.7 swings per second.
        super(Tiers.NETHERITE, 85, -3.3F, props);
    }

    /** For subclasses with a different damage bonus. */
    protected HerfestusHammerItem(Item.Properties props, int step) {
        super(Tiers.NETHERITE, step, -3.3F, props);
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        target.m_20254_(4);   // sets the target on fire
        return super.m_7579_(stack, target, attacker);
    }

    /** The slam with the hammer in the main hand, if it is off cooldown. */
    public static void slam(ServerPlayer player) {
        // Only a hammer in the main hand can slam. The cooldown is kept per item, so all stacks of
        // it share one.
        if (player.m_21205_().m_41720_() instanceof HerfestusHammerItem hammer
                && !player.m_36335_().m_41519_(hammer)) {
            hammer.slam(player.m_9236_(), player, InteractionHand.MAIN_HAND);
        }
    }

    private boolean slam(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // This returns before the cooldown is set, so a slam tried in the air costs nothing.
        if (!player.m_20096_()) return false;   // slam only from the ground
        if (level instanceof ServerLevel sl) {
            Vec3 c = player.m_20182_();
            sl.m_5594_(null, player.m_20183_(), SoundEvents.f_11668_, SoundSource.PLAYERS, 1.4F, 0.5F);
            sl.m_5594_(null, player.m_20183_(), SoundEvents.f_11705_, SoundSource.PLAYERS, 1.2F, 0.6F);
            ModNetwork.fx(sl, new ModNetwork.Fx(
                    12, c.f_82479_, c.f_82480_ + 0.05, c.f_82481_, 5, 1.6F, 0, 0, 14, 0xFF6A10));
            ModNetwork.shake(sl, c, 12, 0.6F, 8);
            sl.m_8767_(ParticleTypes.f_123744_, c.f_82479_, c.f_82480_ + 0.2, c.f_82481_, 60, 2.5, 0.1, 2.5, 0.05);
            sl.m_8767_(ParticleTypes.f_123756_, c.f_82479_, c.f_82480_ + 0.2, c.f_82481_, 12, 1.5, 0.1, 1.5, 0);
            // The box is only 2 high, so reach is 5 blocks around but only 2 up or down, and the
            // squared-distance test then rounds it. A target 4 east and 1 up is hit (17 ≤ 25); one
            // 4 east and 4 north is not (32).
            for (LivingEntity e : sl.m_6443_(LivingEntity.class, new AABB(c, c).m_82377_(RADIUS, 2, RADIUS),
                    e2 -> e2 != player && e2.m_6084_() && !e2.m_7307_(player) && e2.m_20238_(c) <= RADIUS * RADIUS)) {
                e.m_6469_(player.m_269291_().m_269075_(player), 12.0F);
                e.m_20254_(6);   // set burning by the slam
                // Throw it up and away from the player.
                Vec3 d = e.m_20182_().m_82546_(c).m_82541_();
                // The push is added to current motion: 0.6 along the direction away from the
                // player, plus 0.65 up.
                e.m_20256_(e.m_20184_().m_82520_(d.f_82479_ * 0.6, 0.65, d.f_82481_ * 0.6));
                e.f_19864_ = true;
            }
            // Durability is only taken on the server, where the hits happen.
            stack.m_41622_(3, player, p -> p.m_21190_(hand));
        }
        player.m_21011_(hand, true);
        // The 160-tick cooldown is set on both sides whenever the player is on the ground, even if
        // nothing was in reach.
        player.m_36335_().m_41524_(this, COOLDOWN);
        return true;
    }

    @Override
    public boolean m_5812_(ItemStack stack) { return false; }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.ralsania.herfestus_hammer").m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237115_("tooltip.ralsania.herfestus_hammer.slam").m_130940_(ChatFormatting.GRAY));
    }
}
