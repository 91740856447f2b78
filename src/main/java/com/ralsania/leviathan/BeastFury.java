package com.ralsania.leviathan;

import com.ralsania.event.Achievements;
import com.ralsania.mana.ManaManager;
import com.ralsania.mastery.DaggerTree;
import com.ralsania.mastery.GauntletTree;
import com.ralsania.mastery.Transform;
import com.ralsania.network.ModNetwork;
import com.ralsania.registry.ModEffects;
import com.ralsania.voiddim.solar.SolarDaggerItem;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Beast Fury: with both blades, a 3-second charge activates a buff that
 * costs mana to start and to renew each cycle. While it lasts the wielder
 * deals 25% more damage; putting the blades away for two seconds ends it.
 * Also tracks the sneak-hold charge of the transform.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class BeastFury {

    private BeastFury() {}

    /**
     * 60 ticks is 3 s at 20 ticks per second.
     */
    public static final int CHARGE_TICKS = 60; // 3s
    /**
     * 400 ticks, i.e. 20 s of Fury for each mana payment.
     */
    public static final int CYCLE = 20 * 20;   // effect length per mana payment
    public static final int MANA = 4;

    /** Both hands hold a fury-capable blade. */
    public static boolean dual(Player player) {
        return DualHand.furyCapable(player.m_21205_())
                && DualHand.furyCapable(player.m_21206_());
    }

    /** Dual blades, or the dagger tree's dual setup. */
    public static boolean daggers(Player player) {
        return dual(player) || DaggerTree.dual(player);
    }

    /** Hands that can charge the transform: dual blades or a gauntlet. */
    public static boolean transformHands(Player player) {
        return daggers(player) || GauntletTree.isGauntlet(player);
    }

    /** The main hand holds the Solar Dagger. */
    public static boolean solar(Player player) {
        return player.m_21205_().m_41720_() instanceof SolarDaggerItem;
    }

    /** Mana per activation or renewal: one more if either hand holds an ork blade. */
    public static int mana(Player player) {
        // Costs 4 mana, or 5 if either hand holds an ork blade.
        return MANA + (BeastSwordItem.ork(player.m_21205_())
                || BeastSwordItem.ork(player.m_21206_()) ? 1 : 0);
    }

    /** Either hand holds the abyssal (variant 5) beast sword. */
    public static boolean abyssal(Player player) {
        return (player.m_21205_().m_41720_() instanceof BeastSwordItem b && b.variant() == 5)
            || (player.m_21206_().m_41720_() instanceof BeastSwordItem o && o.variant() == 5);
    }

    /** Fury colours: solar yellow, abyssal purple, otherwise red. */
    private static final int RED = 0xE01818;
    public static final int PURPLE = 0xA040FF;
    public static final int YELLOW = 0xFFC21A;

    public static int color(Player player) {
        // Solar is checked first, so a Solar Dagger shows yellow even next to an abyssal sword.
        return solar(player) ? YELLOW : abyssal(player) ? PURPLE : RED;
    }

    /** Fury is active and neither blade is an ork blade. */
    public static boolean dashes(Player player) {
        return active(player)
            && !BeastSwordItem.ork(player.m_21205_()) && !BeastSwordItem.ork(player.m_21206_());
    }

    public static boolean active(Player player) {
        return player.m_21023_(ModEffects.BEAST_FURY.get());
    }

    /** Transform charge progress per player, in ticks. */
    private static final Map<UUID, int[]> CHARGES = new HashMap<>();

    /** Key press starts the transform charge while sneaking; release completes it once fully charged. */
    public static void input(ServerPlayer player, boolean down) {
        if (down) {
            // A charge starts only while sneaking with valid hands. Pressing again restarts the
            // count at 0.
            if (transformHands(player) && player.m_6144_()
                    && Transform.canCharge(player))
                CHARGES.put(player.m_20148_(), new int[]{0});
        } else {
            // Releasing always drops the entry. It completes only after a full charge with valid
            // hands still held, so an early release loses all progress.
            int[] c = CHARGES.remove(player.m_20148_());
            if (c != null && c[0] >= CHARGE_TICKS && transformHands(player))
                Transform.complete(player);
        }
    }

    /** Skill held 3s with both blades activates the Fury. */
    public static void skill(ServerPlayer player, int ticks) {
        // Only true dual blades start Fury here. An active Fury blocks a second start and a second
        // payment.
        if (ticks < CHARGE_TICKS || !dual(player) || active(player)) return;
        if (DaggerTree.has(player, "fury")) activate(player);
    }

    public static void activate(ServerPlayer player) {
        // Mana is taken before any effect. On failure the player sees only the message.
        if (!ManaManager.tryConsume(player, mana(player))) {
            player.m_5661_(Component.m_237115_("message.ralsania.beast_fury_mana")
                    .m_130940_(ChatFormatting.RED), true);
            return;
        }
        apply(player);
        ServerLevel level = player.m_284548_();
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12363_, SoundSource.PLAYERS, 1.2f, 1.2f);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_215772_, SoundSource.PLAYERS, 0.5f, 1.8f);
        // Activation burst visuals.
        ModNetwork.fx(level, new ModNetwork.Fx(12,
                player.m_20185_(), player.m_20186_(), player.m_20189_(),
                8, 3f, 0, 0, 22, color(player)));
        ModNetwork.shake(level, player.m_20182_(), 16, 1.5f, 10);
        level.m_8767_(ParticleTypes.f_123813_, player.m_20185_(), player.m_20186_() + 1, player.m_20189_(),
                3, 1, 0.3, 1, 0);
        // Knock back everything within 7 blocks, harder the closer it is;
        // non-players also take a light hit.
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                player.m_20191_().m_82377_(7, 3, 7),
                e -> e != player && e.m_6084_())) {
            // The Y part is zeroed, so the push direction and distance are horizontal only.
            Vec3 away = e.m_20182_().m_82546_(player.m_20182_()).m_82542_(1, 0, 1);
            double d = away.m_82553_();
            if (d > 7) continue;
            // An entity at the player's exact spot is pushed along +X rather than normalising a
            // zero vector.
            away = d < 0.001 ? new Vec3(1, 0, 0) : away.m_82541_();
            // k runs from 1 at the centre to 0 at 7 blocks, e.g. d = 3.5 gives k = 0.5, a
            // horizontal push of 1.6 and an upward one of 0.55.
            double k = 1 - d / 7;
            e.m_5997_(away.f_82479_ * (0.8 + 1.6 * k), 0.35 + 0.4 * k, away.f_82481_ * (0.8 + 1.6 * k));
            e.f_19864_ = true;
            if (!(e instanceof Player))
                e.m_6469_(player.m_269291_().m_269075_(player), 4);
        }
    }

    private static void apply(ServerPlayer player) {
        // Both effects share CYCLE, so they run out together and each renewal restores both.
        player.m_7292_(new MobEffectInstance(ModEffects.BEAST_FURY.get(),
                CYCLE, 0, false, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_,
                CYCLE, 0, false, false, false));
        tag(player, true);
        Achievements.grant(player, "main/fury");
    }

    private static void end(ServerPlayer player) {
        player.m_21195_(ModEffects.BEAST_FURY.get());
        player.m_21195_(MobEffects.f_19605_);
        tag(player, false);
        player.m_284548_().m_5594_(null, player.m_20183_(),
                SoundEvents.f_11738_, SoundSource.PLAYERS, 0.6f, 1.5f);
    }

    /** Set or clear the fury tag on the held beast swords. */
    private static void tag(Player player, boolean on) {
        // Only beast swords carry the tag; any other held item is left alone.
        for (var s : new ItemStack[]{
                player.m_21205_(), player.m_21206_()})
            if (s.m_41720_() instanceof BeastSwordItem)
                BeastSwordItem.setFury(s, on);
    }

    /** A Fury wielder deals 25% more damage to others. */
    @SubscribeEvent
    public static void onFuryHurt(LivingHurtEvent event) {
        // Self-inflicted damage is excluded. Otherwise 8 damage becomes 10.
        if (event.getSource().m_7639_() instanceof Player p && p != event.getEntity()
                && p.m_21023_(ModEffects.BEAST_FURY.get()))
            event.setAmount(event.getAmount() * 1.25f);
    }

    /**
     * Counts consecutive ticks without dual blades. It resets as soon as they return.
     */
    private static final Map<UUID, Integer> NOT_DUAL = new HashMap<>();

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // The handler runs on the server only, once per tick at END, so each tick counts once.
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player)) return;
        ServerLevel level = player.m_284548_();

        int[] c = CHARGES.get(player.m_20148_());
        if (c != null) {
            if (transformHands(player) && player.m_6144_() && player.m_6084_()) {
                // c[0] keeps rising past the cap while t stays at 60, so the ready sound and
                // message below fire exactly once.
                int t = Math.min(CHARGE_TICKS, ++c[0]);
                float f = t / (float) CHARGE_TICKS;
                int col = Transform.chargeColor(player);
                if (player.f_19797_ % 3 == 0) ModNetwork.fx(level,
                        new ModNetwork.Fx(5,
                                player.m_20185_(), player.m_20186_(), player.m_20189_(),
                                0.6f + 1.4f * f, col, t >= CHARGE_TICKS ? 0f : 1f, 0, 8, -1));
                // Charge sounds play at 15, 30 and 45 ticks, never at the full charge.
                if (c[0] % 15 == 0 && c[0] < CHARGE_TICKS) level.m_5594_(null, player.m_20183_(),
                        SoundEvents.f_12361_, SoundSource.PLAYERS, 0.6f, 0.6f + f);
                if (c[0] == CHARGE_TICKS) {
                    level.m_5594_(null, player.m_20183_(),
                            SoundEvents.f_276532_, SoundSource.PLAYERS, 1.2f, 0.6f);
                    player.m_5661_(Component.m_237115_("message.ralsania.transform_ready")
                            .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
                }
            } else CHARGES.remove(player.m_20148_());
        }

        if (!active(player)) {
            // Drop a stale blade tag as soon as the effect is gone (covers
            // anything that removes the effect without end()).
            if (BeastSwordItem.fury(player.m_21205_()) || BeastSwordItem.fury(player.m_21206_()))
                tag(player, false);
            return;
        }

        if (!daggers(player)) {
            // Without both blades for more than two seconds, the Fury ends.
            int n = NOT_DUAL.merge(player.m_20148_(), 1, Integer::sum);
            // Fury ends on the 41st consecutive tick without blades, just over 2 s.
            if (n > 40) { NOT_DUAL.remove(player.m_20148_()); end(player); }
            return;
        }
        NOT_DUAL.remove(player.m_20148_());

        // Keep the blades tagged and renew the effect for mana as it runs out.
        tag(player, true);
        MobEffectInstance inst = player.m_21124_(ModEffects.BEAST_FURY.get());
        // Renewal starts with 2 ticks left, so the effect never lapses between ticks. If mana runs
        // short, Fury ends instead.
        if (inst != null && inst.m_19557_() <= 2) {
            if (ManaManager.tryConsume(player, mana(player))) {
                apply(player);
                level.m_5594_(null, player.m_20183_(),
                        SoundEvents.f_12361_, SoundSource.PLAYERS, 0.8f, 1.4f);
            } else {
                player.m_5661_(Component.m_237115_("message.ralsania.beast_fury_mana")
                        .m_130940_(ChatFormatting.RED), true);
                end(player);
            }
        }
    }

    /** Dash strike in the player's Fury colour. */
    public static void dash(ServerPlayer player, float dx, float dz) {
        dash(player, dx, dz, color(player));
    }

    /** Strike along an 8-block line in direction (dx, dz): everything within
     *  1.6 blocks of the line takes damage and is set on fire. */
    public static void dash(ServerPlayer player, float dx, float dz, int rgb) {
        ServerLevel level = player.m_284548_();
        Vec3 dir = new Vec3(dx, 0, dz).m_82541_();
        Vec3 from = player.m_20182_();
        Vec3 to = from.m_82549_(dir.m_82490_(8));
        ModNetwork.fx(level, new ModNetwork.Fx(13, from.f_82479_, from.f_82480_, from.f_82481_,
                (float) (to.f_82479_ - from.f_82479_), 0f, (float) (to.f_82481_ - from.f_82481_), 0.9f, 14, rgb));
        ModNetwork.fx(level, new ModNetwork.Fx(12, to.f_82479_, to.f_82480_, to.f_82481_,
                2.5f, 1.5f, 0, 0, 10, rgb));
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.0f, 0.7f);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11874_, SoundSource.PLAYERS, 0.6f, 1.6f);
        Vec3 seg = to.m_82546_(from);
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                new AABB(from, to).m_82400_(1.5),
                e -> e != player && e.m_6084_())) {
            Vec3 c = e.m_20182_();
            // Fraction along the line of the point closest to the entity.
            double t = Math.max(0, Math.min(1, c.m_82546_(from).m_82526_(seg) / seg.m_82556_()));
            // Distance is measured from the entity's position to the nearest point on the line,
            // which lies at the player's foot height.
            if (c.m_82554_(from.m_82549_(seg.m_82490_(t))) <= 1.6) {
                e.m_6469_(player.m_269291_().m_269075_(player), 12);
                e.m_20254_(2);
            }
        }
    }

    /** Beast swords ignore the target's hurt cooldown. */
    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        // Only the main hand counts; a beast sword held only in the off hand does not reset the
        // cooldown.
        if (event.getEntity().m_21205_().m_41720_() instanceof BeastSwordItem
                && event.getTarget() instanceof LivingEntity living)
            living.f_19802_ = 0;
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Both maps are keyed by UUID, so clearing them at logout stops a half-charge or a
        // not-dual count from carrying into the next session.
        CHARGES.remove(event.getEntity().m_20148_());
        NOT_DUAL.remove(event.getEntity().m_20148_());
    }
}
