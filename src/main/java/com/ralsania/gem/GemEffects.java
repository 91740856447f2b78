/*
 * Applies socketed gem bonuses through Forge event handlers, and exposes two helpers that scale
 * mana and roll cooldown by gem level. Every bonus reads the per-gem levels that ModGems.active
 * returns for a player, where a missing gem counts as level 0. Combat bonuses are applied when
 * damage is dealt. Attribute bonuses are refreshed once a second as modifiers with fixed UUIDs,
 * and each refresh replaces the previous one. Other handlers add monster gem drops, stop
 * gem-on-gem anvil use and pass tooltips to ModGems.
 */
package com.ralsania.gem;

import com.ralsania.compat.CuriosCompat;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// Event hooks for socketed gems: gem drops from monsters, combat bonuses,
// attribute bonuses, anvil blocking and tooltips.
@Mod.EventBusSubscriber(modid = "ralsania")
public final class GemEffects {
    private GemEffects() {
    }

    private static float gemLevel(Map<ModGems.Gem, Float> levels,
                                  ModGems.Gem gem) {
        // Gems the player has not socketed count as level 0, so every bonus below turns off
        // cleanly.
        return levels.getOrDefault(gem, 0f);
    }

    // Amethyst: +1 mana per (rounded-down) gem level.
    public static int bonusMana(Player player) {
        // Rounds down, so a level of 2.7 gives 2 mana.
        return (int) Math.floor(
                gemLevel(ModGems.active(player), ModGems.Gem.AMETHYST));
    }

    // Opal: shorter roll cooldown, up to 50% less.
    public static int rollCooldown(Player player, int ticks) {
        float opal = gemLevel(ModGems.active(player), ModGems.Gem.OPAL);
        if (opal <= 0) return ticks;
        // Each opal level cuts the cooldown by 1%, capped at 50%, and the result is at least 4
        // ticks. Opal 30 turns 40 ticks into 28, while opal 80 gives 20. A 6-tick cooldown at the
        // cap rounds to 3 and is raised to 4.
        return Math.max(4, Math.round(ticks * (1f - Math.min(0.5f, opal / 100f))));
    }

    @SubscribeEvent
    public static void onGemDrops(LivingDropsEvent event) {
        LivingEntity dead = event.getEntity();
        // Drops only for monsters killed by a player that are not tagged as bosses and have at
        // most 200 max health. Each such kill has a 5% chance to drop one gem, picked uniformly
        // from all gem types, half a block above the body.
        if (!(event.getSource().m_7639_() instanceof Player)
                || !(dead instanceof Enemy)
                || dead.m_6095_().m_204039_(Tags.EntityTypes.BOSSES)
                || dead.m_21233_() > 200) return;
        float chance = 0.05f;
        if (dead.m_217043_().m_188501_() >= chance) return;
        ModGems.Gem[] all = ModGems.Gem.values();
        ModGems.Gem g = all[dead.m_217043_().m_188503_(all.length)];
        event.getDrops().add(new ItemEntity(
                dead.m_9236_(), dead.m_20185_(), dead.m_20186_() + 0.5, dead.m_20189_(),
                new ItemStack(ModGems.GEMS.get(g).get())));
    }

    /**
     * Low priority makes this run after normal-priority damage handlers, so the percentages apply
     * to their adjusted amount.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onGemHurt(LivingHurtEvent event) {
        // Onyx: incoming damage reduced by up to 40%.
        if (event.getEntity() instanceof Player victim
                && !victim.m_9236_().f_46443_) {
            // Each onyx level removes 1% of incoming damage, up to 40%. Onyx 25 turns 10 damage
            // into 7.5.
            float onyx = gemLevel(ModGems.active(victim), ModGems.Gem.ONYX);
            if (onyx > 0)
                event.setAmount(event.getAmount()
                        * (1f - Math.min(0.4f, onyx / 100f)));
        }
        // From here on only hits dealt by a server player count, and a player hurting themselves
        // is ignored.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)
                || player == event.getEntity()) return;
        Map<ModGems.Gem, Float> levels = ModGems.active(player);
        LivingEntity target = event.getEntity();
        ServerLevel level = player.m_284548_();
        // Bare-handed melee with the solar gauntlet in the offhand or
        // equipped as a curio adds flat damage.
        boolean melee = event.getSource().m_7640_() == player;
        if (melee && player.m_21205_().m_41619_()
                && (player.m_21206_().m_41720_()
                instanceof SolarGauntletItem
                    || !CuriosCompat.findEquipped(
                        player, ModGems.GAUNTLET.get()).m_41619_()))
            event.setAmount(event.getAmount() + 6);
        // Ruby: +1% damage per level, and the target is set on fire
        // (3s base, +1s per 4 levels).
        float ruby = gemLevel(levels, ModGems.Gem.RUBY);
        if (ruby > 0) {
            event.setAmount(event.getAmount() * (1f + ruby / 100f));
            // Fire lasts 3 + round(ruby / 4) seconds. Ruby 10 gives 3 + 3 = 6, because 2.5 rounds
            // up.
            target.m_20254_(3 + Math.round(ruby / 4f));
        }
        // Sapphire: hits slow the target (Slowness II, one second per level).
        float sapphire = gemLevel(levels, ModGems.Gem.SAPPHIRE);
        if (sapphire > 0) {
            // Lasts 20 ticks per level, and amplifier 1 means Slowness II.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_,
                    Math.round(20f * sapphire), 1));
            level.m_8767_(ParticleTypes.f_175821_,
                    target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.6,
                    target.m_20189_(), 8, 0.3, 0.3, 0.3, 0.02);
        }
        // Topaz: chance of bonus damage with particles and a sound.
        float topaz = gemLevel(levels, ModGems.Gem.TOPAZ);
        // The chance is topaz / 100, capped at 60%. The flat +5 is added after ruby, so ruby does
        // not scale it.
        if (topaz > 0 && player.m_217043_().m_188501_() < Math.min(0.6f, topaz / 100f)) {
            event.setAmount(event.getAmount() + 5);
            level.m_8767_(ParticleTypes.f_175830_,
                    target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.6,
                    target.m_20189_(), 20, 0.3, 0.6, 0.3, 0.2);
            level.m_5594_(null, target.m_20183_(),
                    SoundEvents.f_12089_, SoundSource.PLAYERS, 0.8f, 1.4f);
        }
    }

    @SubscribeEvent
    public static void onGemTick(TickEvent.PlayerTickEvent event) {
        // Runs at the end of the tick for server players only, on ticks where the tick count mod
        // 20 is 7, which is once every 20 ticks.
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player)
                || player.f_19797_ % 20 != 7) return; // once a second
        Map<ModGems.Gem, Float> levels = ModGems.active(player);
        // Jade: +1 max health per level (transient modifier).
        modifier(player.m_21051_(Attributes.f_22276_), HEALTH,
                "gem_jade", gemLevel(levels, ModGems.Gem.JADE),
                AttributeModifier.Operation.ADDITION);
        // Sunstone: +1% movement speed per level.
        modifier(player.m_21051_(Attributes.f_22279_), SPEED,
                "gem_sunstone", gemLevel(levels, ModGems.Gem.SUNSTONE) / 100.0,
                AttributeModifier.Operation.MULTIPLY_BASE);
        // Dropping the jade bonus lowers max health, so current health is clamped to the new
        // maximum.
        if (player.m_21223_() > player.m_21233_())
            player.m_21153_(player.m_21233_());
    }

    /**
     * Fixed ids let modifier() find last second's modifier and replace it, instead of stacking a
     * new one each refresh.
     */
    private static final UUID HEALTH =
            UUID.fromString("5d2a8c41-7e3b-4a90-b1c2-0e4f6a8b9c01");
    private static final UUID SPEED =
            UUID.fromString("5d2a8c41-7e3b-4a90-b1c2-0e4f6a8b9c02");

    private static void modifier(AttributeInstance inst,
                                 UUID id, String name, double amount,
                                 AttributeModifier.Operation op) {
        if (inst == null) return;
        AttributeModifier old = inst.m_22111_(id);
        // Skip re-applying a modifier whose amount is unchanged.
        if (old != null && Math.abs(old.m_22218_() - amount) < 1e-4) return;
        inst.m_22120_(id);
        // A zero amount leaves the modifier removed, so taking out the gem clears the bonus.
        if (amount != 0)
            inst.m_22118_(new AttributeModifier(id, name, amount, op));
    }

    // Two gems can't be combined in an anvil.
    @SubscribeEvent
    public static void onGemAnvil(AnvilUpdateEvent event) {
        ItemStack left = event.getLeft(), right = event.getRight();
        // The anvil action is cancelled only when both inputs are gems. A gem paired with any
        // other item goes through.
        if (left.m_41720_() instanceof ModGems.GemItem
                && right.m_41720_() instanceof ModGems.GemItem)
            event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onGemTooltip(ItemTooltipEvent event) {
        ModGems.tooltip(event.getItemStack(), event.getToolTip());
    }
}
