/*
 * Throws the held sword as a ThrownWeaponEntity: start works out charge, range and damage, spawns
 * the weapon, records a Flight in FLIGHTS and sets the item cooldown. At the end of each server
 * tick every flight's age advances, and a weapon found hovering is sent back to the thrower's eye.
 * Flights whose weapon or player fails the checks, or whose age runs past the limits, are
 * discarded.
 */
package com.ralsania.mastery;

import com.ralsania.herfestus.ModHerfestus;
import com.ralsania.herfestus.ThrownWeaponEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Sword Throw: the sword flies along the look line, hovers, then returns to the
 * thrower. A server tick here starts the return and despawns lost flights.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class SwordThrow {
    /** age[0] counts ticks; it jumps to 100 once the return starts. */
    private record Flight(ServerPlayer player, ThrownWeaponEntity weapon, int[] age) {
    }

    /**
     * Shared by all players; in the shown code entries are removed only by the tick handler.
     */
    private static final List<Flight> FLIGHTS = new ArrayList<>();

    private SwordThrow() {
    }

    public static void start(ServerPlayer player, int ticks) {
        ItemStack stack = player.m_21205_();
        // Does nothing unless the held stack passes SwordTree.isSword, the player has sword_throw,
        // ticks reaches the ActiveSkills minimum and the item is not on cooldown.
        if (!SwordTree.isSword(stack) || !SwordTree.has(player, "sword_throw") || ticks < ActiveSkills.min(player, "sword_throw") || player.m_36335_().m_41519_(stack.m_41720_())) {
            return;
        }
        // Charge grows linearly from tick 8 to tick 24 and caps at 1. Example: 16 ticks gives 0.5,
        // so a range of 14 blocks, a damage factor of 1.6 and a hold of 8 + round(2) = 10.
        float charge = Math.min(1F, (ticks - 8) / 16F);
        ServerLevel level = player.m_284548_();
        Vec3 eye = player.m_146892_();
        double range = 10D + 8D * charge;
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(range));
        HitResult block = level.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // On a block hit, the aim is pulled back 0.6 along the look from the hit point.
        Vec3 aim = block.m_6662_() == HitResult.Type.MISS ? end : block.m_82450_().m_82546_(player.m_20154_().m_82490_(0.6D));
        ThrownWeaponEntity weapon = ModHerfestus.WEAPON.get().m_20615_(level);
        if (weapon == null) {
            return;
        }
        float damage = (float) player.m_21133_(Attributes.f_22281_) * (1.2F + 0.8F * charge);
        weapon.hover(player, stack.m_255036_(1), eye.m_82520_(0D, -0.3D, 0D), damage);
        weapon.launchAndHold(aim, 8 + Math.round(charge * 4F));
        level.m_7967_(weapon);
        FLIGHTS.add(new Flight(player, weapon, new int[]{0}));
        player.m_36335_().m_41524_(stack.m_41720_(), SwordTree.cooldown(player, 120));
        player.m_21011_(InteractionHand.MAIN_HAND, true);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12520_, SoundSource.PLAYERS, 1.4F, 0.7F);
        ActiveSkills.fx(player, "sword_throw", charge, 10);
    }

    @SubscribeEvent
    public static void onSwordThrowTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || FLIGHTS.isEmpty()) {
            return;
        }
        Iterator<Flight> iterator = FLIGHTS.iterator();
        while (iterator.hasNext()) {
            Flight flight = iterator.next();
            // Age is incremented before any check, so a flight reads 1 on its first tick.
            int age = ++flight.age()[0];
            // The weapon is discarded when it fails m_6084_ or when the player's m_213877_ check
            // is true.
            if (!flight.weapon().m_6084_() || flight.player().m_213877_()) {
                flight.weapon().m_146870_();
                iterator.remove();
                continue;
            }
            // hovering: start the return once, after a few ticks
            if (flight.weapon().hovering() && age < 60 && flight.age().length == 1 && age > 4) {
                flight.weapon().launch(flight.player().m_146892_().m_82520_(0D, -0.3D, 0D), 10);
                flight.player().m_284548_().m_5594_(null, flight.player().m_20183_(), SoundEvents.f_12516_, SoundSource.PLAYERS, 1.4F, 0.8F);
                // Jumping to 100 puts the age past the hover window (under 60), so the return
                // starts once, and past the 51 to 99 timeout band. The flight is then dropped at
                // age 113, thirteen ticks after the return began.
                flight.age()[0] = 100;
                continue;
            }
            // A flight not hovering at any age from 51 to 99 is dropped on that tick. One that is
            // hovering before age 60 has already returned, because the branch above continues
            // before this check.
            if (age > 112 || (age > 50 && age < 100)) {
                // timed out before or after the return started: drop the flight
                flight.weapon().m_146870_();
                iterator.remove();
            }
        }
    }
}
