package com.ralsania.voiddim;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/**
 * Anchor to the Void: the latest safe position is stored in the player's
 * persistent data. Falling out of the world (outside the overworld and the
 * void dimension) teleports you back to it by consuming one anchor from the
 * inventory. Without an anchor, nothing happens.
 *
 * <p>The hook is {@link LivingAttackEvent} with the fell-out-of-world damage
 * type; cancelling it and warping the player keeps the damage from applying.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public class AbyssalAnchor extends Item {
    private static final String SAFE = "MagicVoidSafe";

    public AbyssalAnchor(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.ralsania.abyssal_anchor.desc").m_130940_(ChatFormatting.DARK_PURPLE));
    }

    /** Store every 10 ticks, only while on the ground, not a spectator, and not at the bottom of the void. */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase, and only for ServerPlayer.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer p)) {
            return;
        }
        // A Y of 1 or less in the void dimension is never saved, so a rescue cannot land there.
        // Each save overwrites the previous one, so only the latest spot survives.
        if (!p.m_20096_() || p.f_19797_ % 10 != 0
                || (VoidTravel.inVoid(p.m_9236_()) && p.m_20186_() <= 1)
                || p.m_5833_()) {
            return;
        }
        CompoundTag t = new CompoundTag();
        t.m_128347_("X", p.m_20185_());
        t.m_128347_("Y", p.m_20186_());
        t.m_128347_("Z", p.m_20189_());
        // Dim is the dimension key's location string. rescue compares it as a string against the
        // player's current dimension.
        t.m_128359_("Dim", p.m_9236_().m_46472_().m_135782_().toString());
        p.getPersistentData().m_128365_(SAFE, t);
    }

    /**
     * Cancels the fell-out-of-world damage when an anchor rescues the player.
     */
    @SubscribeEvent
    public static void onAnchorVoid(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) {
            return;
        }
        // In the overworld (Level.f_46428_) and in the void dimension, this handler never cancels
        // the damage.
        if (!event.getSource().m_276093_(DamageTypes.f_268724_)
                || p.m_9236_().m_46472_() == Level.f_46428_ || VoidTravel.inVoid(p.m_9236_())
                || p.m_20186_() >= p.m_9236_().m_141937_()) {
            return; // only once the player is below the bottom of the world
        }
        if (rescue(p)) {
            event.setCanceled(true);
        }
    }

    public static boolean rescue(ServerPlayer p) {
        CompoundTag t = p.getPersistentData().m_128469_(SAFE);
        // A saved tag without Dim is accepted in any dimension.
        if (t.m_128456_() || (t.m_128441_("Dim") && !t.m_128461_("Dim").equals(p.m_9236_().m_46472_().m_135782_().toString()))) {
            // no saved spot, or the saved spot is in another dimension
            return false;
        }
        // Slots are checked in index order. Only the first anchor stack found loses one item, and
        // at most one anchor is used per rescue.
        for (int i = 0; i < p.m_150109_().m_6643_(); i++) {
            ItemStack s = p.m_150109_().m_8020_(i);
            if (!(s.m_41720_() instanceof AbyssalAnchor)) continue;
            s.m_41774_(1);
            Vec3 to = new Vec3(t.m_128459_("X"), t.m_128459_("Y"), t.m_128459_("Z"));
            // Every step of the warp finishes before true is returned, since onAnchorVoid cancels
            // the damage only after this method succeeds.
            p.m_20256_(Vec3.f_82478_);
            p.m_183634_();
            p.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
            p.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 60, 0));
            p.m_284548_().m_8767_(ParticleTypes.f_123789_, to.f_82479_, to.f_82480_ + 1, to.f_82481_, 60, 0.4, 0.9, 0.4, 0.1);
            // p.m_20183_() is read after the move, so the sound plays at the saved spot.
            p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_12377_.m_203334_(), SoundSource.PLAYERS, 1.0f, 1.2f);
            p.m_5661_(Component.m_237115_("message.ralsania.abyssal_anchor_used")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
            return true;
        }
        // Returning false leaves the event alone, so the damage applies as usual.
        return false; // no anchor -> normal fate
    }
}
