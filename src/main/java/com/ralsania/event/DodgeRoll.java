/*
 * Handles the dodge roll of server players. request checks the gates, then stores two game-time
 * stamps in the player's persistent data: the end of the invulnerability window and the earliest
 * tick for the next roll. It then plays one of several movement variants. rolling compares the
 * current game time against the first stamp. onAttack cancels incoming attacks while that window
 * is open, or while the player rides an Eclipse Wyrm doing its evasive spin, and plays the dodge
 * effect at most once per tick.
 */
package com.ralsania.event;

import com.ralsania.leviathan.BeastFury;
import com.ralsania.mastery.DaggerTree;
import com.ralsania.network.ModNetwork;
import com.ralsania.registry.ModEffects;
import com.ralsania.skill.Skills;
import com.ralsania.voiddim.eclipse.EclipseWyrmEntity;
import com.ralsania.voiddim.eclipse.WyvernSkill;
import com.ralsania.voiddim.solar.SolarArmorItem;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Dodge roll: a short dash with a few ticks of invulnerability and a cooldown.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class DodgeRoll {
    private DodgeRoll() {}

    public static final int ROLL_TICKS = 10;   // the dash action itself
    public static final int IFRAMES = 8;       // 0.4 s invulnerability
    public static final int COOLDOWN = 20;

    /**
     * Both keys hold absolute game times. A key that is not there reads as 0, so a player who
     * never rolled can roll at once and is not invulnerable.
     */
    private static final String UNTIL = "MagicRollUntil";
    private static final String NEXT = "MagicRollNext";

    /**
     * dx and dz are the requested direction. They are passed unchanged to whichever variant runs.
     */
    public static void request(ServerPlayer player, float dx, float dz) {
        long now = player.m_9236_().m_46467_();
        // The roll is refused while any of these five checks holds, including when the game time
        // is before the stored next-roll tick or the player has the mana exhausted effect.
        if (player.m_5833_() || player.m_20159_() || player.m_5803_()
                || now < player.getPersistentData().m_128454_(NEXT)
                || player.m_21023_(ModEffects.MANA_EXHAUSTED.get())) return;
        // I-frames and cooldown come from the player's skills.
        player.getPersistentData().m_128356_(UNTIL, now + Skills.rollIframes(player));
        // The next roll is allowed 2 ticks before the skill cooldown ends. For example, a cooldown
        // of 20 started at tick 1000 allows the next roll at 1018.
        player.getPersistentData().m_128356_(NEXT, now + Skills.rollCooldown(player) - 2);
        player.m_36399_(0.6f);
        // Only the first matching variant runs: the solar set first, then Quick Step, then the
        // beast dash, then the plain roll. The invulnerability stamps set above apply to every
        // variant.
        if (SolarArmorItem.fullSet(player)) {
            // Solar full set: the roll becomes a dash in the solar colour.
            BeastFury.dash(player, dx, dz, 0xFFC21A);
        } else if (DaggerTree.canStep(player, dx, dz)) {
            // Dagger tree: Quick Step replaces the roll.
            DaggerTree.quickStep(player, dx, dz);
        } else if (BeastFury.dashes(player)) {
            // Beast armor: the roll becomes a dash.
            BeastFury.dash(player, dx, dz);
        } else {
            // Plain roll: sound, particles and the roll animation for tracking clients.
            ServerLevel level = player.m_284548_();
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12317_, SoundSource.PLAYERS, 0.6f, 1.7f);
            level.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + 0.1, player.m_20189_(),
                    6, 0.3, 0.05, 0.3, 0.02);
            // The roll animation goes to each client tracking this player, and only in the
            // plain-roll branch.
            ModNetwork.CHANNEL.send(
                    PacketDistributor.TRACKING_ENTITY.with(() -> player),
                    new ModNetwork.RollAnim(player.m_19879_(), dx, dz));
        }
    }

    public static boolean rolling(Player player) {
        // The comparison is strict. With invulnerability frames of 8 started at tick 1000, attacks
        // are cancelled from tick 1000 through 1007, and tick 1008 is no longer covered.
        return player.m_9236_().m_46467_() < player.getPersistentData().m_128454_(UNTIL);
    }

    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        // The rider of an Eclipse Wyrm is also untouchable while it performs its evasive spin.
        boolean wyvernDodge = event.getEntity() instanceof ServerPlayer rp
                && rp.m_20202_() instanceof EclipseWyrmEntity w
                && w.skillActive() == WyvernSkill.EVASIVE_SPIN;
        // Attacks whose source carries the DamageTypeTags tag checked here are never cancelled,
        // even during a roll or a spin.
        if (event.getEntity() instanceof ServerPlayer player && (rolling(player) || wyvernDodge)
                && !event.getSource().m_269533_(DamageTypeTags.f_268738_)) {
            event.setCanceled(true);
            // The stamp of the last effect tick means several attacks cancelled in the same tick
            // produce one burst of particles and sound.
            if (player.getPersistentData().m_128454_("MagicRollDodgeFx") != player.m_9236_().m_46467_()) {
                player.getPersistentData().m_128356_("MagicRollDodgeFx", player.m_9236_().m_46467_());
                player.m_284548_().m_8767_(ParticleTypes.f_123797_, player.m_20185_(), player.m_20186_() + 1,
                        player.m_20189_(), 10, 0.3, 0.5, 0.3, 0.2);
                player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_11893_, SoundSource.PLAYERS, 0.4f, 2.0f);
            }
        }
    }
}
