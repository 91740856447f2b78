/*
 * Defines the axe mastery tree's nodes and prerequisites, then applies them on the server through
 * Forge events. When a player's own direct hit with an axe-like weapon lands, unlocked nodes add
 * to a damage multiplier, sunder disables a blocking player's shield, and cleave splashes part of
 * the final damage onto nearby entities. Each such hit grants 1 mastery XP and each kill 10. Clone
 * copies progress onto the new player entity, and login and respawn resync it.
 */
package com.ralsania.mastery;

import com.ralsania.herfestus.HerfestusHammerItem;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The AXE mastery path: node layout, melee damage bonuses, cleave splash and XP gain
 * for axes (and the Herfestus hammer).
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class AxeTree {

        /**
         * ActiveSkills.tree returns this instance for axe-like main-hand items, and
         * ActiveSkills.full queries it for "tremor" to pick the seismic charge time.
         */
        public static final WeaponTree TREE = WeaponTree.generic("axe", "MagicAxeTree", "seismic");

        static {
                // Root node with no prerequisites; seismic, cleave and sunder each list it as
                // their parent.
                TREE.add("heavy", 0, 0, 1, List.of(), () -> Items.f_42386_, false, 0);
                TREE.add("heavy_blow", 0, -85, 1, List.of(), () -> Items.f_42428_, true, 0);
                // AXE — three branches off "heavy", all feeding the capstone:
                TREE.add("seismic", -110, 40, 3, List.of("heavy"), () -> Items.f_42594_, true, 0);
                TREE.add("tremor", -110, 80, 5, List.of("seismic"), () -> Items.f_42524_, false, 0);
                TREE.add("aftershock", -110, 120, 7, List.of("tremor"), () -> Items.f_41996_, false, 0);
                TREE.add("cleave", 0, 40, 3, List.of("heavy"), () -> Items.f_42484_, false, 0);    // sweep branch
                TREE.add("executioner", 0, 80, 5, List.of("cleave"), () -> Items.f_42678_, false, 0);
                TREE.add("sunder", 110, 40, 3, List.of("heavy"), () -> Items.f_42740_, false, 0);      // shield-breaking branch
                TREE.add("berserk", 110, 80, 5, List.of("sunder"), () -> Items.f_42593_, false, 0);
                // CAPSTONE
                TREE.add("master", 0, 165, 12, List.of("aftershock", "executioner", "berserk"), () -> Items.f_42396_, false, 0);
        }

        private AxeTree() {
        }

        public static boolean isAxe(ItemStack s) {
                // Empty stacks are rejected first; after that, vanilla axes, items carrying the
                // item tag, and the Herfestus hammer all count.
                return !s.m_41619_() && (s.m_41720_() instanceof AxeItem
                                || s.m_204117_(ItemTags.f_271207_)
                                || s.m_41720_() instanceof HerfestusHammerItem);
        }

        public static boolean has(Player p, String n) {
                return TREE.has(p, n);
        }

        static int cooldown(Player p, int ticks) {
                // Master halves the base before Transform.cooldown adjusts it, using integer
                // division, so 25 ticks becomes 12.
                return Transform.cooldown(p, has(p, "master") ? ticks / 2 : ticks);
        }

        // --- Axe melee hits: damage bonuses, cleave splash and XP ---

        @SubscribeEvent
        public static void onAxeHurt(LivingHurtEvent event) {
                if (!(event.getSource().m_7639_() instanceof ServerPlayer p))
                        return;
                // Skips self-damage, hits whose direct source is not the player (so projectiles
                // get no bonus), non-axe hits, and the splash hits that cleave itself deals.
                if (p == event.getEntity() || event.getSource().m_7640_() != p || !isAxe(p.m_21205_())
                                || ExtraSkills.CLEAVING.get())
                        return;
                LivingEntity t = event.getEntity();
                // Bonuses add rather than compound: heavy plus master plus executioner on a target
                // under 30% health gives 1.6, so a 10-damage hit becomes 16.
                float mult = 1.0f;
                if (has(p, "heavy"))
                        mult += 0.10f;
                if (has(p, "master"))
                        mult += 0.10f;
                if (has(p, "executioner") && t.m_21223_() < t.m_21233_() * 0.30f)
                        mult += 0.40f;
                if (has(p, "berserk") && p.m_21223_() < p.m_21233_() * 0.50f)
                        mult += 0.25f;
                if (has(p, "sunder") && t instanceof Player tp && tp.m_21254_())
                        tp.m_36384_(true);   // sunder — disables a raised shield
                event.setAmount(event.getAmount() * mult);
                // --- cleave : splashes 35% of the hit onto living entities around the target.
                //     CLEAVING guards against re-entry from the splash hits themselves. ---
                if (has(p, "cleave") && !ExtraSkills.CLEAVING.get()) {
                        ServerLevel level = p.m_284548_();
                        // Taken after setAmount, so the splash uses the boosted damage: 16 becomes
                        // 5.6 on each nearby entity.
                        float splash = event.getAmount() * 0.35f;
                        // The finally block clears the flag even if a hurt call throws; a flag
                        // left set would make every later axe hit on this thread return early.
                        ExtraSkills.CLEAVING.set(true);
                        try {
                                // The box is the target's bounds grown 2.5 blocks sideways and 1
                                // block vertically; the filter leaves out the target, the
                                // attacker, dead entities, allies and armor stands.
                                for (LivingEntity e : level.m_6443_(
                                        LivingEntity.class,
                                        t.m_20191_().m_82377_(2.5, 1.0, 2.5),
                                        e -> e != t && e != p && e.m_6084_() && !e.m_7307_(p)
                                                && !(e instanceof ArmorStand)))
                                        e.m_6469_(p.m_269291_().m_269075_(p), splash);
                        } finally {
                                ExtraSkills.CLEAVING.set(false);
                        }
                        level.m_5594_(null, t.m_20183_(), SoundEvents.f_12317_,
                                SoundSource.PLAYERS, 0.8f, 0.7f);
                        ExtraSkills.ring(level, t.m_20182_(), 2.5f, 8, 0xFFB060);
                }
                // Every qualifying hit earns 1 XP, whether or not any node is unlocked.
                TREE.gain(p, 1);
        }

        @SubscribeEvent
        public static void onAxeKill(LivingDeathEvent event) {
                if (!(event.getSource().m_7639_() instanceof ServerPlayer p))
                        return;
                // Kill XP only checks that an axe is in the main hand at death, so unlike hit XP,
                // the killing blow does not have to be direct.
                if (p == event.getEntity() || !isAxe(p.m_21205_()))
                        return;
                TREE.gain(p, 10);
        }

        @SubscribeEvent
        public static void onAxeTreeClone(PlayerEvent.Clone e) {
                // Copies progress from the old player entity to its replacement so that unlocked
                // nodes carry over.
                TREE.copy(e.getOriginal(), e.getEntity());
        }

        @SubscribeEvent
        public static void onAxeTreeLogin(PlayerEvent.PlayerLoggedInEvent e) {
                // Only server players are synced; the same call runs again on respawn.
                if (e.getEntity() instanceof ServerPlayer p)
                        TREE.sync(p);
        }

        @SubscribeEvent
        public static void onAxeTreeRespawn(PlayerEvent.PlayerRespawnEvent e) {
                if (e.getEntity() instanceof ServerPlayer p)
                        TREE.sync(p);
        }
}
