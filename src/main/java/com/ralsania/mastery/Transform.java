package com.ralsania.mastery;

import com.ralsania.leviathan.BeastFury;
import com.ralsania.mana.ManaManager;
import com.ralsania.network.ModNetwork;
import com.ralsania.registry.ModEffects;

import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Transform and Focus skills (shared across trees).
 *
 * <ul>
 *   <li><b>Transform</b> — third gauntlet/dagger slot; completing the charge
 *       triggers the equipped transform.</li>
 *   <li><b>Focus</b> ({@code focus}) — toggle; while on, upkeep mana is spent
 *       every 10 seconds (it ends when that cannot be paid) and you deal +25 % damage.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class Transform {

    /**
     * Membership here routes an id to the third slot: equip() accepts these ids only on button 2
     * and refuses them on buttons 0 and 1.
     */
    public static final Set<String> SKILLS = Set.of("fury", "focus", "brawler_fury", "clenched_fists");

    /** Mana paid each Focus cycle. */
    public static final int FOCUS_MANA = 2;

    private static final String NEXT = "MagicFocusNext";
    public static final int FOCUS_CYCLE = 200; // 10s, measured from activation time

    private Transform() {}

    public static boolean is(String id) {
        return SKILLS.contains(id);
    }

    public static boolean focused(Player p) {
        return p.m_21023_(ModEffects.FOCUS.get());
    }

    /** A cooldown scaled by Focus (half duration while focused). */
    public static int cooldown(Player p, int ticks) {
        // Integer division rounds down, so an odd cooldown of 7 ticks becomes 3 while focused.
        return focused(p) ? ticks / 2 : ticks;
    }

    /** The equipped, owned third-slot transform for {@code p}, or "". */
    public static String equipped(Player p) {
        if (GauntletTree.isGauntlet(p)) {
            String g = GauntletTree.TREE.equippedId(p, 2);
            // A saved id that is not a transform or is no longer owned reads as "", so callers
            // only need an isEmpty check. Players without a gauntlet fall through to the dagger
            // tree.
            return !g.isEmpty() && is(g) && GauntletTree.has(p, g) ? g : "";
        }
        String id = DaggerTree.TREE.equippedId(p, 2);
        return !id.isEmpty() && is(id) && DaggerTree.has(p, id) ? id : "";
    }

    /** True when there is a Transform to charge (Fury also needs the Beast not yet active). */
    public static boolean canCharge(Player p) {
        String id = equipped(p);
        // Ids other than fury only need to be non-empty. An empty id never charges.
        return "fury".equals(id) ? !BeastFury.active(p) : !id.isEmpty();
    }

    public static int chargeColor(Player p) {
        String id = equipped(p);
        // Fury and the empty id both fall through to the Beast's color.
        return "focus".equals(id)          ? 0xF0_C0_40
                : "brawler_fury".equals(id) ? 0xFF_3A_20
                : "clenched_fists".equals(id) ? 0x50_C8_FF
                : BeastFury.color(p);
    }

    /** Charge completion (server side). */
    public static void complete(ServerPlayer p) {
        String id = equipped(p);
        if ("brawler_fury".equals(id) || "clenched_fists".equals(id)) {
            GauntletTree.transform(p, id); // gauntlet transforms are handled by the gauntlet tree
        } else if ("fury".equals(id)) {
            if (BeastFury.active(p)) return; // Beast already summoned
            BeastFury.activate(p);           // summons Beast
            // activate() may not summon, so the effect plays only when the Beast is actually
            // active afterwards.
            if (BeastFury.active(p)) {
                ActiveSkills.fx(p, "transform", 1.0f, 16);
            }
        } else if ("focus".equals(id)) {
            // The state before toggling tells switch-on from switch-off. The toggle does nothing
            // when mana is short, so the burst plays only on a real switch-on.
            boolean was = focused(p);
            toggleFocus(p);
            if (!was && focused(p)) {
                ActiveSkills.fx(p, "transform", 0.0f, 16);
                ServerLevel level = p.m_284548_();
                level.m_8767_(ParticleTypes.f_123810_, p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(),
                    30, 0.5, 0.8, 0.5, 0.08);
                ModNetwork.shake(level, p.m_20182_(), 12.0, 0.6f, 8);
            }
        }
    }

    /** The transform key: a reminder of what it does. */
    public static void key(ServerPlayer p) {
        p.m_5661_(Component.m_237115_(
            equipped(p).isEmpty() ? "message.ralsania.transform_none" : "message.ralsania.transform_how")
            .m_130940_(ChatFormatting.GRAY), true);
    }

    /** Toggles Focus. Turning it on costs the first {@link #FOCUS_MANA} of cycle upkeep. */
    private static void toggleFocus(ServerPlayer p) {
        ServerLevel level = p.m_284548_();
        if (focused(p)) {
            p.m_21195_(ModEffects.FOCUS.get());
            level.m_5594_(null, p.m_20183_(), SoundEvents.f_11738_, SoundSource.PLAYERS, 0.8f, 1.6f);
        } else if (ManaManager.tryConsume(p, FOCUS_MANA)) {
            // The effect lasts 220 ticks, 20 past the cycle. It stays up until onFocusTick renews
            // it, and runs out 20 ticks after the deadline if it is not renewed.
            p.m_7292_(new MobEffectInstance(ModEffects.FOCUS.get(), 220, 0, false, false, true));
            // The deadline is stored as an absolute time. Activating at 1000 stores 1200.
            p.getPersistentData().m_128356_(NEXT, level.m_46467_() + FOCUS_CYCLE);
            level.m_5594_(null, p.m_20183_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 0.8f, 1.6f);
            level.m_5594_(null, p.m_20183_(), SoundEvents.f_215690_, SoundSource.PLAYERS, 1.0f, 0.6f);
            ModNetwork.fx(level, new ModNetwork.Fx(12,
                p.m_20185_(), p.m_20186_(), p.m_20189_(), 4.0f, 2.5f, 0, 0, 16, 0xA0_40FF));
        }
    }

    /** Every {@value #FOCUS_CYCLE} ticks (10 s) of activation, pays {@link #FOCUS_MANA} or
     *  turns focus off. Creative never pays. */
    @SubscribeEvent
    public static void onFocusTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer p) || !focused(p)) return;
        long now = p.m_9236_().m_46467_();
        if (now < p.getPersistentData().m_128454_(NEXT)) return;

        // Creative players renew without paying. Anyone else who cannot pay loses the effect at
        // once instead of waiting for it to expire.
        if (p.m_150110_().f_35937_ || (ManaManager.canAfford(p, FOCUS_MANA)
                && ManaManager.tryConsume(p, FOCUS_MANA))) {
            p.m_7292_(new MobEffectInstance(ModEffects.FOCUS.get(), 220, 0, false, false, true));
            // The next deadline counts from now, not from the old deadline, so a late tick shifts
            // every later cycle too.
            p.getPersistentData().m_128356_(NEXT, now + FOCUS_CYCLE);
        } else {
            p.m_21195_(ModEffects.FOCUS.get());
            p.m_5661_(Component.m_237115_("message.ralsania.focus_end")
                .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
        }
    }

    /** Focused players hit +25 %. */
    @SubscribeEvent
    public static void onFocusDamage(LivingHurtEvent event) {
        // Damage a player does to themselves is not boosted. A hit of 8 becomes 10.
        if (!(event.getSource().m_7639_() instanceof Player p) || p == event.getEntity()) return;
        if (focused(p)) {
            event.setAmount(event.getAmount() * 1.25f);
        }
    }
}
