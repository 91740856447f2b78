package com.ralsania.leviathan;

import com.ralsania.rune.Rune;
import com.ralsania.rune.Runes;

import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Dual wielding: decides which items pair up, turns offhand right-clicks into offhand swings,
 *  and runs the frontal guard of a raised pair. */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class DualHand {
    /** Players with their guard raised. Cleared on logout. */
    private static final java.util.Set<java.util.UUID> GUARDING = new java.util.HashSet<>();

    private DualHand() {}

    /** A Tinkers' sword, cleaver or dagger with a Leviathan material. */
    private static boolean tinkersLeviathan(net.minecraft.world.item.ItemStack stack) {
        // Requires a tic_materials list, the tconstruct namespace, and an item path containing
        // sword, cleaver or dagger.
        if (stack.m_41783_() == null || !stack.m_41783_().m_128425_("tic_materials", net.minecraft.nbt.Tag.TAG_LIST)) return false;
        var key = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (key == null || !"tconstruct".equals(key.m_135827_())
                || !(key.m_135815_().contains("sword") || key.m_135815_().contains("cleaver") || key.m_135815_().contains("dagger"))) return false;
        // A list whose elements are not strings reads as empty, so the result is false. One
        // matching material is enough.
        var list = stack.m_41783_().m_128437_("tic_materials", net.minecraft.nbt.Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) {
            if (list.m_128778_(i).startsWith("ralsania:leviathan")) return true;
        }
        return false;
    }

    /** Whether this stack can be wielded as one of a dual pair. */
    public static boolean isDual(net.minecraft.world.item.ItemStack stack) {
        // && binds tighter than ||, so the Apocalypse exclusion applies only to the rune branch.
        // An item matching any earlier branch counts regardless.
        return stack.m_41720_() instanceof BeastSwordItem || stack.m_41720_() instanceof UnstableDaggerItem
                || stack.m_41720_() instanceof OreDaggerItem
                || stack.m_41720_() instanceof com.ralsania.werewolf.WerewolfGloveItem
                || stack.m_41720_() instanceof com.ralsania.gauntlet.FistGauntletItem
                || stack.m_41720_() instanceof com.ralsania.gem.SolarGauntletItem
                || com.ralsania.item.ManiliumSwordItem.dualHand(stack)
                || tinkersLeviathan(stack)
                || com.ralsania.compat.SilentGearCompat.beastBlade(stack)
                || Runes.has(stack, Rune.DUAL_HAND)
                    && !(stack.m_41720_() instanceof com.ralsania.item.ApocalypseSwordItem);
    }

    /** Blades that can carry fury: Leviathan swords, Tinkers' Leviathans, Silent Gear beast blades
        and dual-hand runed items other than the Apocalypse sword. */
    public static boolean furyCapable(net.minecraft.world.item.ItemStack stack) {
        // As in isDual, the Apocalypse exclusion limits only the rune branch.
        return stack.m_41720_() instanceof BeastSwordItem
                || tinkersLeviathan(stack)
                || com.ralsania.compat.SilentGearCompat.beastBlade(stack)
                || Runes.has(stack, Rune.DUAL_HAND)
                    && !(stack.m_41720_() instanceof com.ralsania.item.ApocalypseSwordItem);
    }

    public static boolean bothDual(net.minecraft.world.entity.player.Player p) {
        return isDual(p.m_21205_()) && isDual(p.m_21206_());
    }

    /** Whether the player can guard: both hands dual, and if the pair runs on fury, fury is active. */
    public static boolean guardMode(net.minecraft.world.entity.player.Player p) {
        // Read as BeastFury.dual OR (DaggerTree.dual AND a transform equipped).
        boolean charges = BeastFury.dual(p)
                || com.ralsania.mastery.DaggerTree.dual(p)
                        && !com.ralsania.mastery.Transform.equipped(p).isEmpty();
        // Pairs that don't run on fury can always guard; those that do can guard only while fury
        // is active.
        return bothDual(p) && (!charges || BeastFury.active(p));
    }

    /** True while the player has the guard raised. */
    public static boolean guarding(net.minecraft.world.entity.player.Player p) {
        return GUARDING.contains(p.m_20148_());
    }

    public static void setGuard(net.minecraft.server.level.ServerPlayer p, boolean on) {
        if (on) {
            // add is true only when the player was not already guarding, so the sound plays once
            // per raise.
            if (GUARDING.add(p.m_20148_())) {
                // Audible cue when the guard goes up.
                p.m_284548_().m_5594_(null, p.m_20183_(), net.minecraft.sounds.SoundEvents.f_11679_,
                        net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 1.4f);
            }
        } else {
            GUARDING.remove(p.m_20148_());
        }
    }

    /** An offhand right-click with a dual item swings the offhand instead of using the item. While
        a skill holds the right button the use is only cancelled. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onRightClick(net.minecraftforge.event.entity.player.PlayerInteractEvent.RightClickItem event) {
        net.minecraft.world.entity.player.Player p = event.getEntity();
        // Only an offhand use with a dual offhand item is handled here; everything else passes
        // through untouched.
        if (event.getHand() != net.minecraft.world.InteractionHand.OFF_HAND || p.m_6144_()
                || !isDual(p.m_21206_())) return;
        if (com.ralsania.mastery.ActiveSkills.holdingRight(p)
                || p.m_9236_().f_46443_ && com.ralsania.mastery.ActiveSkills.clientHoldingRight()) {
            event.setCanceled(true);
            return;
        }
        // Runs on both sides. The result is ignored, so the event is cancelled even when the
        // two-tick gate refused the swing, and the item's own use never runs.
        BeastSwordItem.offhandSwing(p.m_9236_(), p);
        event.setCanceled(true);
        event.setCancellationResult(net.minecraft.world.InteractionResult.m_19078_(
                p.m_9236_().f_46443_));
    }

    /** Same as {@link #onRightClick} for an offhand right-click on an entity. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onRightClickEntity(net.minecraftforge.event.entity.player.PlayerInteractEvent.EntityInteract event) {
        net.minecraft.world.entity.player.Player p = event.getEntity();
        if (event.getHand() != net.minecraft.world.InteractionHand.OFF_HAND || p.m_6144_()
                || !isDual(p.m_21206_())) return;
        if (com.ralsania.mastery.ActiveSkills.holdingRight(p)
                || p.m_9236_().f_46443_ && com.ralsania.mastery.ActiveSkills.clientHoldingRight()) {
            event.setCanceled(true);
            return;
        }
        // Same steps as onRightClick; keep the two handlers in step.
        BeastSwordItem.offhandSwing(p.m_9236_(), p);
        event.setCanceled(true);
        event.setCancellationResult(net.minecraft.world.InteractionResult.m_19078_(
                p.m_9236_().f_46443_));
    }

    /** Near-fully charged dagger hits and gauntlet hits shorten the target's invulnerability. */
    @SubscribeEvent
    public static void onDaggerAttack(net.minecraftforge.event.entity.player.AttackEntityEvent event) {
        net.minecraft.world.entity.player.Player p = event.getEntity();
        // Both branches can fire on the same hit. That is harmless because the second halfImmunity
        // call sees at most 10.
        if (!p.m_9236_().f_46443_ && event.getTarget() instanceof net.minecraft.world.entity.LivingEntity living
                && ((com.ralsania.mastery.DaggerTree.isDagger(p.m_21205_())
                        && p.m_36403_(0.5f) >= 0.9f))) {
            halfImmunity(living);
        }
        if (!p.m_9236_().f_46443_ && event.getTarget() instanceof net.minecraft.world.entity.LivingEntity living
                && com.ralsania.mastery.GauntletTree.isGauntlet(p)) {
            halfImmunity(living);
        }
    }

    /** Caps fresh invulnerability (15 ticks or less) at 10 ticks so follow-up hits land sooner. */
    public static void halfImmunity(net.minecraft.world.entity.LivingEntity living) {
        // For example, 15 becomes 10, 8 stays 8, and 20 is left alone because it exceeds 15.
        // Calling this twice changes nothing further.
        if (living.f_19802_ <= 15) living.f_19802_ = Math.min(living.f_19802_, 10);
    }

    /** A raised guard cancels damage whose source lies roughly in front of the player (horizontal
        dot product with the view of at least 0.4), with sounds, particles and one point of
        durability off each hand unless in creative. */
    @SubscribeEvent
    public static void onAttack(net.minecraftforge.event.entity.living.LivingAttackEvent event) {
        // GUARDING is not cleared when guardMode stops holding, but a raised guard stops blocking
        // until the pair qualifies again.
        if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer p) || !guarding(p) || !guardMode(p)) return;
        net.minecraft.world.phys.Vec3 from = event.getSource().m_7270_();
        // Damage without a source position is never blocked.
        if (from == null) return;
        // Sources in the first tag pass through unless they are also in the second.
        if (event.getSource().m_269533_(net.minecraft.tags.DamageTypeTags.f_276146_)
                && !event.getSource().m_269533_(net.minecraft.tags.DamageTypeTags.f_268415_)) return;
        // Only the horizontal direction counts, so height difference does not affect the check.
        net.minecraft.world.phys.Vec3 to = from.m_82546_(p.m_146892_()).m_82542_(1, 0, 1);
        net.minecraft.world.phys.Vec3 face = p.m_20252_(1.0f).m_82542_(1, 0, 1);
        // A source almost straight above or below is skipped rather than normalising a near-zero
        // vector. A threshold of 0.4 is about 66 degrees either side of the view, roughly a
        // 133-degree arc.
        if (to.m_82556_() < 1.0E-4 || face.m_82541_().m_82526_(to.m_82541_()) < 0.4) return;
        event.setCanceled(true);
        var level = p.m_284548_();
        level.m_5594_(null, p.m_20183_(), net.minecraft.sounds.SoundEvents.f_12346_, net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.3f);
        level.m_5594_(null, p.m_20183_(), net.minecraft.sounds.SoundEvents.f_11669_, net.minecraft.sounds.SoundSource.PLAYERS, 0.3f, 2.0f);
        // Particles just in front of the player along the view direction.
        net.minecraft.world.phys.Vec3 look = p.m_20252_(1.0f);
        level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123797_,
                p.m_20185_() + look.f_82479_ * 0.7, p.m_20188_() - 0.3, p.m_20189_() + look.f_82481_ * 0.7, 10, 0.2, 0.2, 0.2, 0.2);
        if (!p.m_150110_().f_35937_) {
            // Each hand is damaged separately; a breaking stack plays the break effect for its own
            // hand.
            p.m_21205_().m_41622_(1, p, x -> x.m_21190_(net.minecraft.world.InteractionHand.MAIN_HAND));
            p.m_21206_().m_41622_(1, p, x -> x.m_21190_(net.minecraft.world.InteractionHand.OFF_HAND));
        }
    }

    /** Drop the guard state of players who log out. */
    @SubscribeEvent
    public static void onLogout(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        GUARDING.remove(event.getEntity().m_20148_());
    }

}
