/*
 * Chest-slot wings that let the wearer glide like an elytra without losing durability, spawning
 * one trail particle behind them on the server every fourth flight tick. Using the item goes
 * through the Equipable helper, which equips it into the slot named below. The static boost checks
 * that the player is gliding with these wings on, charges 1 mana through ManaManager unless they
 * have instabuild, then adds speed along the look direction and plays sounds and particles at the
 * player.
 */
package com.ralsania.voiddim.solar;

import com.ralsania.mana.ManaManager;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Solar Wings — chest-slot wings that glide like an elytra without taking
 * damage and leave a particle trail while flying. A boost pushes a gliding
 * wearer along their look direction for 1 mana.
 */
public class SolarWingsItem extends Item implements Equipable {

    public SolarWingsItem(Item.Properties props) {
        super(props);
    }

    @Override
    public EquipmentSlot m_40402_() {
        return EquipmentSlot.CHEST;
    }

    @Override
    public SoundEvent m_150681_() {
        return SoundEvents.f_11674_;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Delegates to the Equipable interface's default handler, which uses the CHEST slot
        // returned above.
        return m_269277_(this, level, player, hand);
    }

    @Override
    public boolean canElytraFly(ItemStack stack, LivingEntity entity) {
        return true;
    }

    // keeps gliding without using durability; spawns a trail every 4 ticks
    @Override
    public boolean elytraFlightTick(ItemStack stack, LivingEntity entity, int flightTicks) {
        // Runs only on the server side and only when flightTicks is a multiple of 4, so ticks 0,
        // 4, 8 and so on each spawn one particle.
        if (!entity.m_9236_().f_46443_ && flightTicks % 4 == 0
                && entity.m_9236_() instanceof ServerLevel sl) {
            // Look vector scaled by -0.6, so the particle sits 0.6 blocks behind the wearer and
            // 0.6 above their feet.
            var back = entity.m_20154_().m_82490_(-0.6);
            sl.m_8767_(ParticleTypes.f_123810_,
                    entity.m_20185_() + back.f_82479_, entity.m_20186_() + 0.6 + back.f_82480_, entity.m_20189_() + back.f_82481_,
                    1, 0.5, 0.1, 0.5, 0.0);
        }
        // Returning true on every tick keeps the glide going; nothing here damages the stack.
        return true;
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return false;
    }

    /** Boosts a gliding player wearing the wings along their look direction;
     * costs 1 mana unless the player has instabuild. */
    public static void boost(ServerPlayer sp) {
        if (!sp.m_21255_()) return;
        if (!(sp.m_6844_(EquipmentSlot.CHEST).m_41720_() instanceof SolarWingsItem)) return;
        // Because of the short-circuit, tryConsume is never called for an instabuild player, so
        // they lose no mana; a failed charge notifies the player and applies no boost.
        if (!sp.m_150110_().f_35937_ && !ManaManager.tryConsume(sp, 1)) {
            ManaManager.notifyEmpty(sp);
            return;
        }
        var v = sp.m_20154_();
        var cur = sp.m_20184_();
        double k = 1.2; // forward surge, plus a pull toward 1.5x the look vector
        // Each component works out to 0.5 × current + 1.95 × look, so a player at rest looking
        // along x with look.x = 1 gets 1.95, and one already moving at 1.5 gets 2.7.
        sp.m_20256_(cur.m_82520_(v.f_82479_ * k + (v.f_82479_ * 1.5 - cur.f_82479_) * 0.5,
                                    v.f_82480_ * k + (v.f_82480_ * 1.5 - cur.f_82480_) * 0.5,
                                    v.f_82481_ * k + (v.f_82481_ * 1.5 - cur.f_82481_) * 0.5));
        sp.f_19864_ = true;
        ServerLevel l = sp.m_284548_();
        l.m_5594_(null, sp.m_20183_(), SoundEvents.f_11932_, SoundSource.PLAYERS, 0.8f, 1.6f);
        l.m_5594_(null, sp.m_20183_(), SoundEvents.f_11893_, SoundSource.PLAYERS, 0.6f, 1.5f);
        // Both particle bursts are centred 0.8 blocks above the player's feet.
        l.m_8767_(ParticleTypes.f_123747_, sp.m_20185_(), sp.m_20186_() + 0.8, sp.m_20189_(), 1, 0, 0, 0, 0);
        l.m_8767_(ParticleTypes.f_123810_, sp.m_20185_(), sp.m_20186_() + 0.8, sp.m_20189_(), 25, 0.7, 0.3, 0.7, 0.08);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.ralsania.solar_wings").m_130940_(ChatFormatting.GOLD));
    }
}
