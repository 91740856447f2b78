/*
 * Turns a player into a golem and back, and applies everything the form changes. hold() starts a
 * charge that onGolemTick advances; when the charge completes, set() writes the KEY flag into
 * persistent data, reapplies the attribute modifiers, refreshes the size that onGolemSize computes
 * and sends GolemSync packets to the player and to trackers. While the flag is on, the tick
 * handler steps the skill state kept in per-UUID maps (RAMPAGE, SLAMMING, ERUPTING) and runs
 * upkeep and footsteps. The hurt and fall handlers scale damage, count punch combos and trigger
 * stomps. All active skills pass through ready(), which keeps one shared cooldown table, and the
 * static QUAKING and SKILL_HIT flags stop damage dealt by this code from being scored as punches.
 */
package com.ralsania.herfestus;

import com.ralsania.boss.BossFx;
import com.ralsania.compat.CuriosCompat;
import com.ralsania.forge.ModForge;
import com.ralsania.jonkey.ModJonkey;
import com.ralsania.jonkey.Primate;
import com.ralsania.jonkey.ThrownBlockEntity;
import com.ralsania.mana.ManaManager;
import com.ralsania.mastery.ActiveSkills;
import com.ralsania.morph.Morph;
import com.ralsania.network.ModNetwork;
import com.ralsania.werewolf.Werewolf;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Golem form: crouching bare-handed with a Fixed Golem Core equipped and holding the transform
 * input for {@link #CHARGE_TICKS} ticks turns the player into a block golem (costs 1 mana);
 * charging again reverts. While transformed:
 *   - the hitbox grows to 1.8x3.2 (more with Colossus), step height +1, reach +1.5,
 *     knockback resistance +1 and movement -15% (gold cores skip the slowdown),
 *   - incoming damage is cut and bare-handed punches hit much harder,
 *   - costs 1 mana every 300 ticks (free in creative); the form ends when the core is gone.
 * The block id stored on the core picks the golem's look and its material perk.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class GolemForm {
    private GolemForm() {}

    /**
     * Number of completed charge ticks needed. hold() stores 0 and onGolemTick adds one per
     * end-phase tick, so the toggle fires on the 40th tick after the press.
     */
    public static final int CHARGE_TICKS = 40;
    /** NBT key on the core holding the chosen block id. */
    public static final String CORE_BLOCK = "MagicGolemBlock";
    /**
     * Persistent-data key of the boolean form flag. This is the record the server side reads
     * through transformed(), and respawn clears it.
     */
    private static final String KEY = "MagicGolem";
    /**
     * These ids are fixed so that each call to modifier() removes the earlier modifier with the
     * same id before adding a new one. Without fixed ids, the reapplication every 20 ticks would
     * stack a fresh modifier each time.
     */
    private static final UUID STEP = UUID.fromString("7a1c0e52-3b6f-4f0a-8e2d-91c4b5a6d701");
    private static final UUID KNOCK = UUID.fromString("7a1c0e52-3b6f-4f0a-8e2d-91c4b5a6d702");
    private static final UUID REACH = UUID.fromString("7a1c0e52-3b6f-4f0a-8e2d-91c4b5a6d703");
    private static final UUID BLOCK_REACH = UUID.fromString("7a1c0e52-3b6f-4f0a-8e2d-91c4b5a6d704");
    /**
     * Movement modifier id. Its -0.15 uses MULTIPLY_TOTAL, so a final speed of 0.1 becomes 0.085.
     */
    private static final UUID SLOW = UUID.fromString("7a1c0e52-3b6f-4f0a-8e2d-91c4b5a6d705");

    /**
     * On the branch of transformed() that reads this map, only the presence of an entity id
     * matters, so the stored material string has no effect on that answer.
     */
    public static final Map<Integer, String> CLIENT = new ConcurrentHashMap<>(); // entityId->material
    /**
     * Holds an entry only while a charge is running. hold() inserts 0, and onGolemTick either
     * increments the entry or removes it on completion or cancellation.
     */
    private static final Map<UUID, Integer> CHARGING = new HashMap<>(); // holdTicks per player

    public static boolean transformed(Player player) {
        // One branch answers from CLIENT by entity id, the other from the persisted KEY flag, so
        // the same call serves both sides of the game.
        return player.m_9236_().f_46443_ ? CLIENT.containsKey(player.m_19879_())
                : player.getPersistentData().m_128471_(KEY);
    }

    /**
     * The Fixed Golem Core in the chest slot, in a curio slot, or (when Curios is absent)
     * anywhere in the main inventory.
     */
    @Nullable
    public static ItemStack core(Player player) {
        // Search order is the chest slot, then the Curios lookup, then the main inventory, and the
        // inventory is searched only when Curios is not loaded. The first match wins, so a core
        // present in two places resolves to the chest one.
        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        if (chest.m_150930_(ModHerfestus.GOLEM_CORE_FIXED.get())) return chest;
        ItemStack curio = CuriosCompat.findEquipped(player, ModHerfestus.GOLEM_CORE_FIXED.get());
        // A non-null but empty stack from the Curios lookup is treated as no core found.
        if (curio != null && !curio.m_41619_()) return curio;
        if (!ModList.get().isLoaded("curios")) {
            for (ItemStack s : player.m_150109_().f_35974_)
                if (s.m_150930_(ModHerfestus.GOLEM_CORE_FIXED.get())) return s;
        }
        // Callers treat null as having no core. set() and sync() then use the forge-brick look and
        // an empty material id, and the tick handler ends the form.
        return null;
    }

    /** The chosen block id stored under the core's CORE_BLOCK tag. */
    public static String material(@Nullable ItemStack core) {
        // A missing stack or a stack without a tag yields the empty string. kind() maps that to
        // FIRE and materialState() maps it to null.
        if (core == null || !core.m_41782_()) return "";
        return core.m_41783_().m_128461_(CORE_BLOCK);
    }

    @Nullable
    public static BlockState materialState(String id) {
        // Rejecting the empty id first keeps the default core from reaching the registry parse.
        if (id == null || id.isEmpty()) return null;
        Block b = ForgeRegistries.BLOCKS.getValue(ResourceLocation.m_135820_(id));
        // Both a null lookup and Blocks.f_50016_ become null, and every caller then substitutes
        // forge bricks or the ground block.
        return b == null || b == Blocks.f_50016_ ? null : b.m_49966_();
    }

    /** Pressing the transform input while crouching bare-handed starts the charge; releasing cancels it. */
    public static void hold(ServerPlayer player, boolean down) {
        if (down) {
            // All preconditions must hold, and any active Werewolf, Primate or Morph form blocks
            // the charge. A refused press returns without touching CHARGING, so a charge already
            // running continues.
            if (!player.m_6144_() || !player.m_21205_().m_41619_() || core(player) == null
                    || Werewolf.transformed(player) || Primate.transformed(player)
                    || Morph.morphed(player)) return;
            // Storing 0 restarts any charge that was already in progress for this player.
            CHARGING.put(player.m_20148_(), 0);
        } else {
            // Releasing before CHARGE_TICKS throws the progress away. A completed charge has
            // already been removed by onGolemTick, so this remove is then a no-op.
            CHARGING.remove(player.m_20148_());
        }
    }

    /** {@code on} engages/disengages the avatar. Engaging needs the space the larger hitbox
     *  grows into (feet to head height) to be free; disengaging always works. */
    public static void set(ServerPlayer player, boolean on) {
        // The previous state decides whether the room check runs and which effects play. Calling
        // set() with the current state only reapplies attributes, refreshes size and resyncs.
        boolean before = transformed(player);
        if (on && !before) {
            // The box is 2 blocks wide around the player and runs from 0.05 above the feet, which
            // keeps the floor out, up to 3.2, the standing height without Colossus.
            AABB growInto = new AABB(
                    player.m_20185_() - 1.0, player.m_20186_() + 0.05, player.m_20189_() - 1.0,
                    player.m_20185_() + 1.0, player.m_20186_() + 3.2, player.m_20189_() + 1.0);
            // When the box is not free, nothing changes: the flag, attributes and clients are left
            // as they were, and only the red action-bar message is shown.
            if (!player.m_9236_().m_45756_(player, growInto)) {
                player.m_5661_(Component.m_237115_(
                        "message.ralsania.golem_no_room").m_130940_(ChatFormatting.RED), true);
                return;
            }
        }
        // The flag must be written first, because the size refresh on the next line and
        // applyAttributes() both read it through transformed().
        player.getPersistentData().m_128379_(KEY, on);
        player.m_6210_();
        applyAttributes(player);
        ServerLevel level = player.m_284548_();
        // With no core, or a stored id that names no usable block, the particles fall back to
        // forge bricks.
        BlockState mat = materialState(material(core(player)));
        BlockState shown = mat != null ? mat : ModForge.FORGE_BRICKS.get().m_49966_();
        // Effects play only on a real change of state: a large burst, two sounds and a shake when
        // entering the form, and a smaller puff when leaving it.
        if (on && !before) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, shown),
                    player.m_20185_(), player.m_20186_() + 1.5, player.m_20189_(), 80, 0.8, 1.2, 0.8, 0.2);
            level.m_8767_(ParticleTypes.f_123756_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                    20, 0.6, 0.6, 0.6, 0.0);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12009_, SoundSource.PLAYERS, 1.6F, 0.5F);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11668_, SoundSource.PLAYERS, 1.0F, 0.6F);
            ModNetwork.shake(level, player.m_20182_(), 12.0, 0.4F, 8);
        } else if (!on && before) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, shown),
                    player.m_20185_(), player.m_20186_() + 1.2, player.m_20189_(), 50, 0.6, 1.0, 0.6, 0.1);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12442_, SoundSource.PLAYERS, 1.2F, 0.7F);
        }
        // The sync runs even when nothing changed, so clients are always brought in line with the
        // server flag.
        sync(player);
    }

    public static void sync(ServerPlayer player) {
        // Sends to the player and to everyone tracking them. With no core, the material sent is
        // the empty string.
        ModNetwork.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new ModNetwork.GolemSync(
                        player.m_19879_(), transformed(player), material(core(player))));
    }

    private static void modifier(Player player, Attribute attr, UUID id, String name, double amount,
            AttributeModifier.Operation op) {
        AttributeInstance inst = player.m_21051_(attr);
        // When the player has no instance of the attribute, the call does nothing.
        if (inst == null) return;
        // The old modifier is removed before a new one is added, so repeated calls never stack and
        // passing amount 0 simply clears the modifier.
        inst.m_22120_(id);
        if (amount != 0) inst.m_22118_(new AttributeModifier(id, name, amount, op));
    }

    /** Adds the golem modifiers while transformed and removes them otherwise. */
    private static void applyAttributes(ServerPlayer player) {
        // This runs from set(), login, respawn and every 20 ticks while transformed, so a swapped
        // core changes the speed penalty within a second.
        boolean on = transformed(player);
        modifier(player, ForgeMod.STEP_HEIGHT_ADDITION.get(), STEP, "golem_step", on ? 1.0 : 0.0,
                AttributeModifier.Operation.ADDITION);
        modifier(player, ForgeMod.ENTITY_REACH.get(), REACH, "golem_reach", on ? 1.5 : 0.0,
                AttributeModifier.Operation.ADDITION);
        modifier(player, ForgeMod.BLOCK_REACH.get(), BLOCK_REACH, "golem_block_reach", on ? 1.5 : 0.0,
                AttributeModifier.Operation.ADDITION);
        modifier(player, Attributes.f_22278_, KNOCK, "golem_weight", on ? 1.0 : 0.0,
                AttributeModifier.Operation.ADDITION);
        // Gold is detected from the current core on every call. Swapping to a gold core drops the
        // -15% at the next refresh, and swapping away from gold restores it.
        boolean gold = on && kind(material(core(player))) == Kind.GOLD;
        modifier(player, Attributes.f_22279_, SLOW, "golem_slow", on && !gold ? -0.15 : 0.0,
                AttributeModifier.Operation.MULTIPLY_TOTAL);
    }

    /**
     * One-element array of ticks left, so tickRampage can decrement it in place without writing
     * back to the map.
     */
    private static final Map<UUID, int[]> RAMPAGE = new HashMap<>();      // ticksLeft
    /**
     * Entity ids already struck during the current rampage charge. A new set per cast lets each
     * target be hit once per rampage.
     */
    private static final Map<UUID, Set<Integer>> HIT = new HashMap<>(); // hit ids
    /**
     * Slam state: index 0 counts ticks since launch, and index 1 is the 0..1 power captured when
     * the slam was cast.
     */
    private static final Map<UUID, float[]> SLAMMING = new HashMap<>();   // {ticks, power}
    /** Consecutive-hit combo: {lastHitTick, count}. Every 3rd hit in a row quakes (AOE pop). */
    private static final Map<UUID, long[]> PUNCHES = new HashMap<>();
    /**
     * Guard against re-entry: the quake's splash damage is dealt by the same transformed attacker,
     * so each splash hit raises this event again and passes the punch checks below. The flag keeps
     * those hits out of the combo count, so a quake neither sets off nested quakes nor the next one
     * early.
     */
    private static boolean QUAKING; // re-entrancy guard for the combo's own splash damage
    /** Set while skill, stomp, ram or reflect damage is dealt, so it is not treated as a punch. */
    private static boolean SKILL_HIT;

    private static void skillHurt(LivingEntity e, DamageSource source, float amount) {
        // Saving and restoring the previous value, rather than clearing it, keeps an outer skill
        // hit flagged when a nested skillHurt occurs. One case is magma reflect raised inside a
        // skill hit on a golem. The finally block restores the flag even if the hurt call throws.
        boolean prev = SKILL_HIT;
        SKILL_HIT = true;
        try {
            e.m_6469_(source, amount);
        } finally {
            SKILL_HIT = prev;
        }
    }

    @SubscribeEvent
    public static void onGolemSize(EntityEvent.Size event) {
        // Only transformed players are resized. Poses other than standing and crouching keep the
        // size the event already carries.
        if (!(event.getEntity() instanceof Player player) || player.getPersistentData() == null
                || !transformed(player)) return;
        // Colossus scales by 1.1: standing becomes 1.98 by 3.52 with eye height 3.025.
        float k = GolemTree.has(player, "golem_colossus") ? 1.1F : 1.0F;
        if (event.getPose() == Pose.STANDING) {
            event.setNewSize(EntityDimensions.m_20395_(1.8F * k, 3.2F * k));
            event.setNewEyeHeight(2.75F * k);
        } else if (event.getPose() == Pose.CROUCHING) {
            // Crouching scales only the width; the height of 2.6 and eye height of 2.25 stay
            // fixed.
            event.setNewSize(EntityDimensions.m_20395_(1.8F * k, 2.6F));
            event.setNewEyeHeight(2.25F);
        }
    }

    /** Runs the transform charge, the active skills, the upkeep (core present, mana every
     *  300 ticks) and the footsteps/ram for transformed players. */
    @SubscribeEvent
    public static void onGolemTick(TickEvent.PlayerTickEvent event) {
        // Runs only in the END phase and only for server players, so the logic runs once per tick
        // on the server.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        ServerLevel level = player.m_284548_();
        Integer charge = CHARGING.get(player.m_20148_());
        if (charge != null) {
            // The charge conditions are checked again every tick. Failing any of them removes the
            // entry and cancels the charge silently.
            if (player.m_6144_() && player.m_21205_().m_41619_() && core(player) != null && player.m_6084_()) {
                charge = charge + 1;
                CHARGING.put(player.m_20148_(), charge);
                // k climbs from 0.025 to 1. At charge 20, k is 0.5, so the particles circle at
                // radius 1.3 - 0.3 = 1.0 and height 1.3, drawing inward and upward as k grows.
                float k = charge / (float) CHARGE_TICKS;
                if (charge % 3 == 0) {
                    // block particles spiral inward and upward as the charge fills
                    double angle = charge * 0.5;
                    BlockState mat = materialState(material(core(player)));
                    level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
                                    mat != null ? mat : ModForge.FORGE_BRICKS.get().m_49966_()),
                            player.m_20185_() + Math.cos(angle) * (1.3 - k * 0.6), player.m_20186_() + k * 2.6,
                            player.m_20189_() + Math.sin(angle) * (1.3 - k * 0.6), 3, 0.1, 0.1, 0.1, 0.0);
                }
                if (charge % 10 == 0) {
                    // Pitch rises with k: 0.75 at tick 10 up to 1.5 at tick 40.
                    level.m_5594_(null, player.m_20183_(), SoundEvents.f_12447_, SoundSource.PLAYERS, 1.0F, 0.5F + k);
                }
                // A completed charge toggles the form. A golem reverts for free; otherwise 1 mana
                // is taken before set(true), and set() can still refuse for lack of room after
                // that mana is spent.
                if (charge >= CHARGE_TICKS) {
                    CHARGING.remove(player.m_20148_());
                    if (transformed(player)) set(player, false);
                    else if (ManaManager.tryConsume(player, 1)) set(player, true);
                    else ManaManager.notifyEmpty(player);
                }
            } else {
                CHARGING.remove(player.m_20148_());
            }
        }
        if (!transformed(player)) {
            // Leaving the form drops any pending rampage, slam or eruption, so an interrupted
            // skill does not resume on the next transformation.
            RAMPAGE.remove(player.m_20148_());
            SLAMMING.remove(player.m_20148_());
            ERUPTING.remove(player.m_20148_());
            return;
        }
        // Skills are stepped before the upkeep checks, so a skill can resolve on the same tick the
        // form ends.
        tickRampage(player);
        tickSlam(player);
        tickEruption(player);
        // Core presence is checked only every 20 ticks, so removing the core ends the form within
        // a second rather than at once.
        if (player.f_19797_ % 20 == 0 && core(player) == null) {
            set(player, false);
            return;
        }
        // Upkeep comes due every 300 player ticks. The abilities flag test exempts creative
        // players, as the class doc states, and a failed payment ends the form with a red message.
        if (player.f_19797_ % 300 == 0 && !player.m_150110_().f_35937_ && !ManaManager.tryConsume(player, 1)) {
            player.m_5661_(Component.m_237115_("message.ralsania.golem_no_mana").m_130940_(ChatFormatting.RED), true);
            set(player, false);
            return;
        }
        stepsAndCharge(player, level);
        // Titan dust appears only while on the ground and moving, and at most every 4 ticks.
        if (GolemTree.has(player, "golem_titan") && player.f_19797_ % 4 == 0 && player.m_20096_()
                && player.m_20184_().m_165925_() > 0.001) {
            level.m_8767_(ParticleTypes.f_123756_, player.m_20185_(), player.m_20186_() + 0.1, player.m_20189_(),
                    1, 0.3, 0.0, 0.3, 0.0);
        }
        if (player.f_19797_ % 20 == 0) {
            // The periodic refresh lets modifiers follow core changes while the form is already
            // active.
            applyAttributes(player);
            player.m_20095_();
        }
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onGolemHurt(LivingHurtEvent event) {
        // Defence half: it applies to a transformed victim on the server. LOW priority means it
        // scales the amount left after normal-priority listeners have run.
        if (event.getEntity() instanceof Player victim && !victim.m_9236_().f_46443_ && transformed(victim)) {
            // damage cut from the body, tree nodes and obsidian cores, capped at 65%
            float cut = 0.35F + (GolemTree.has(victim, "golem_body") ? 0.1F : 0.0F)
                    + (GolemTree.has(victim, "golem_bulwark") ? 0.1F : 0.0F)
                    + (GolemTree.has(victim, "golem_colossus") ? 0.05F : 0.0F)
                    + (kind(material(core(victim))) == Kind.OBSIDIAN ? 0.1F : 0.0F);
            // Example: body and bulwark give 0.35 + 0.1 + 0.1 = 0.55, so 20 damage becomes 9.
            // Adding colossus and obsidian gives 0.75, which is capped at 0.65, leaving 7.
            event.setAmount(event.getAmount() * (1.0F - Math.min(0.65F, cut)));
            // Reflection needs the causing entity and the direct entity to be the same, so
            // projectiles do not trigger it. The 15% is taken from the already-cut amount (9 gives
            // 1.35). skillHurt keeps the reflected hit from counting as a punch by this golem.
            if (GolemTree.has(victim, "golem_magma") && event.getSource().m_7639_() instanceof LivingEntity striker
                    && striker != victim && event.getSource().m_7640_() == striker) {
                striker.m_20254_(4);
                skillHurt(striker, victim.m_269291_().m_269374_(victim), event.getAmount() * 0.15F);
            }
        }
        // Offense half: only a direct, bare-handed hit by a transformed server player, not flagged
        // as skill damage, counts as a punch. When a golem hits a golem, the same event passes
        // through both halves.
        if (SKILL_HIT || !(event.getSource().m_7639_() instanceof ServerPlayer attacker) || !transformed(attacker)
                || event.getSource().m_7640_() != attacker || !attacker.m_21205_().m_41619_()) return;
        float bonus = 0.4F + (GolemTree.has(attacker, "golem_colossus") ? 0.2F : 0.0F)
                + (GolemTree.has(attacker, "golem_titan") ? 0.15F : 0.0F);
        // Low hits are first raised to 16 and then boosted. A 1-damage fist with colossus and
        // titan becomes 16 × 1.75 = 28.
        event.setAmount(Math.max(event.getAmount(), 16.0F) * (1.0F + bonus));
        if (GolemTree.has(attacker, "golem_titan")) event.getEntity().m_20254_(4);
        attacker.m_284548_().m_5594_(null, event.getEntity().m_20183_(), SoundEvents.f_12057_,
                SoundSource.PLAYERS, 1.0F, 0.7F);
        // The material perk acts on the already boosted amount. Quake splash hits also reach this
        // point, so they too are raised to at least 16 × (1 + bonus), get the material perk and
        // earn tree points.
        materialPunch(attacker, event.getEntity(), event);
        GolemTree.TREE.gain(attacker, 1);
        if (QUAKING) return; // the quake's own splash hits are not punches of the combo
        long now = attacker.m_9236_().m_46467_();
        long[] combo = PUNCHES.computeIfAbsent(attacker.m_20148_(), u -> new long[]{0L, 0L});
        // A hit within 20 ticks of the previous one extends the combo; otherwise the count
        // restarts at 1. Hits at times 100, 110 and 125 count 1, 2 and 3 and quake; a fourth hit
        // at 130 makes 4, and the next quake comes at 6.
        combo[1] = now - combo[0] <= 20L ? combo[1] + 1L : 1L;
        combo[0] = now;
        if (combo[1] % 3L == 0L && !QUAKING) {
            // The flag is set before the splash damage, whose nested hurt events then return at
            // the QUAKING check above, and it is cleared after the loop.
            QUAKING = true;
            ServerLevel level = attacker.m_284548_();
            Vec3 at = event.getEntity().m_20182_();
            level.m_8767_(ParticleTypes.f_123813_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, 3, 1.2, 0.1, 1.2, 0.0);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
                            level.m_8055_(BlockPos.m_274446_(at).m_7495_())),
                    at.f_82479_, at.f_82480_ + 0.1, at.f_82481_, 40, 1.5, 0.2, 1.5, 0.15);
            level.m_5594_(null, BlockPos.m_274446_(at), SoundEvents.f_11668_, SoundSource.PLAYERS, 1.2F, 0.6F);
            ModNetwork.shake(level, at, 12.0, 0.5F, 6);
            // The splash covers 3.5 blocks horizontally and 2 vertically around the punched
            // entity. foe() filters the list, and the punched target is not excluded, so it is hit
            // a second time.
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                    new AABB(at, at).m_82377_(3.5, 2.0, 3.5), other -> foe(attacker, other))) {
                e.m_6469_(attacker.m_269291_().m_269075_(attacker), 10.0F);
                e.m_20256_(e.m_20184_().m_82520_(0.0, 0.5, 0.0));
                e.f_19864_ = true;
            }
            QUAKING = false;
        }
    }

    /** Golems take reduced fall damage (none on bouncy cores) and stomp on landing from 3+ blocks. */
    @SubscribeEvent
    public static void onGolemFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof Player player) || !transformed(player)) return;
        // Bouncy cores cancel fall damage entirely; every other golem takes 30%.
        boolean bouncy = kind(material(core(player))) == Kind.BOUNCY;
        event.setDamageMultiplier(bouncy ? 0.0F : 0.3F);
        // The stomp depends only on distance, not on the damage multiplier, so bouncy golems stomp
        // too. A 10-block fall stomps at power (10 - 3) / 12 ≈ 0.58.
        if (player instanceof ServerPlayer sp && event.getDistance() >= 3.0F) {
            stomp(sp, event.getDistance());
        }
    }

    /** The core's material kind — drives its perk while hurled. */
    public enum Kind { NONE, ICE, GOLD, FIRE, OBSIDIAN, GEM, BOUNCY, TNT }

    public static Kind kind(String id) {
        if (id == null || id.isEmpty()) return Kind.FIRE; // the default forge core is a fire golem
        // Only the path after the colon is matched. With no colon, indexOf gives -1 and the whole
        // id is used.
        String n = id.substring(id.indexOf(':') + 1);
        // Tests run in this order and the first match wins. deepslate_gold_ore is GOLD, not
        // OBSIDIAN, and gilded_blackstone is FIRE because it does not contain "gold".
        if (n.contains("ice") || n.contains("snow") || n.contains("frost")) return Kind.ICE;
        if (n.contains("gold")) return Kind.GOLD;
        if (n.contains("magma") || n.contains("netherrack") || n.contains("blackstone")
                || n.contains("forge") || n.contains("basalt")) return Kind.FIRE;
        if (n.contains("obsidian") || n.contains("deepslate") || n.contains("netherite") || n.contains("ancient_debris")) return Kind.OBSIDIAN;
        if (n.contains("diamond") || n.contains("emerald") || n.contains("amethyst")
                || n.contains("manilium") || n.contains("mithril")) return Kind.GEM;
        if (n.contains("slime") || n.contains("honey")) return Kind.BOUNCY;
        // TNT requires the exact path tnt, so a name that merely contains it falls to NONE.
        if (n.equals("tnt")) return Kind.TNT;
        return Kind.NONE;
    }

    /** per-player last footstep tick + ram tracker {id, tick} — steps follow your pace. */
    private static final Map<UUID, Integer> LAST_STEP = new HashMap<>();
    /**
     * For each player, maps rammed entity ids to the world time of the ram.
     */
    private static final Map<UUID, Map<Integer, Long>> RAMMED = new HashMap<>();

    private static void stepsAndCharge(ServerPlayer player, ServerLevel level) {
        // Counts as moving only while on the ground with horizontal speed above the small
        // threshold, so standing still or jumping gives no steps and no ram.
        boolean moving = player.m_20096_() && player.m_20184_().m_165925_() > 0.002;
        if (moving) {
            // Footsteps come every 6 ticks while sprinting and every 9 otherwise, measured against
            // LAST_STEP, which defaults to 0 for a player not yet seen.
            int every = player.m_20142_() ? 6 : 9;
            if (player.f_19797_ - LAST_STEP.getOrDefault(player.m_20148_(), 0) >= every) {
                LAST_STEP.put(player.m_20148_(), player.f_19797_);
                BlockState mat = materialState(material(core(player)));
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_12010_, SoundSource.PLAYERS, 1.0F, 0.6F);
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
                                mat != null ? mat : level.m_8055_(player.m_20183_().m_7495_())),
                        player.m_20185_(), player.m_20186_() + 0.05, player.m_20189_(), 8, 0.6, 0.0, 0.6, 0.05);
            }
        }
        if (!player.m_20142_() || !moving) return;
        // sprinting rams what is just ahead; each target at most once per 20 ticks
        Vec3 look = Vec3.m_82498_(0.0F, player.m_146908_());
        // The player's box is moved one unit along the look vector and widened 0.4 on each side,
        // so only entities just ahead are caught.
        AABB front = player.m_20191_().m_82383_(look.m_82490_(1.0)).m_82377_(0.4, 0.0, 0.4);
        long now = level.m_46467_();
        Map<Integer, Long> hit = RAMMED.computeIfAbsent(player.m_20148_(), u -> new HashMap<>());
        // Entries older than 20 ticks are pruned on each call. A target rammed at time 100 can be
        // rammed again from time 121.
        hit.values().removeIf(t -> now - t > 20L);
        for (LivingEntity e : level.m_6443_(LivingEntity.class, front,
                en -> foe(player, en) && !hit.containsKey(en.m_19879_()))) {
            hit.put(e.m_19879_(), now);
            skillHurt(e, player.m_269291_().m_269075_(player), 8.0F);
            // Knockback points opposite to the negated look components, pushing the target forward
            // along the ram direction.
            e.m_147240_(1.6, -look.f_82479_, -look.f_82481_);
            e.m_20256_(e.m_20184_().m_82520_(0.0, 0.35, 0.0));
            e.f_19864_ = true;
            level.m_5594_(null, e.m_20183_(), SoundEvents.f_12057_, SoundSource.PLAYERS, 1.0F, 0.5F);
            level.m_8767_(ParticleTypes.f_123796_, e.m_20185_(), e.m_20186_() + 0.5, e.m_20189_(),
                    6, 0.3, 0.3, 0.3, 0.05);
        }
    }

    /** Landing shockwave: radius and damage grow with fall distance, damage falls off with range. */
    private static void stomp(ServerPlayer player, float distance) {
        ServerLevel level = player.m_284548_();
        // Power is 0 at 3 blocks and reaches 1 at 15 blocks. A 9-block fall gives power 0.5,
        // radius 5, and 15 damage at the centre falling to 7.5 at distance r.
        float power = Math.min(1.0F, (distance - 3.0F) / 12.0F);
        double r = 3.0 + 4.0 * power;
        Vec3 at = player.m_20182_();
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                new AABB(at, at).m_82377_(r, 2.0, r), en -> foe(player, en))) {
            double d = e.m_20182_().m_82554_(at);
            // The box is square and 2 high, so entities in its corners sit beyond r. Their damage
            // factor drops below 0.5 but stays positive (about 0.22 at a corner for r = 3).
            skillHurt(e, player.m_269291_().m_269075_(player), (8.0F + 14.0F * power) * (float) (1.0 - 0.5 * d / r));
            Vec3 away = e.m_20182_().m_82546_(at).m_82542_(1.0, 0.0, 1.0);
            // Knockback is skipped for an entity standing on the centre, where the horizontal
            // direction would be zero.
            if (away.m_82556_() > 0.001) {
                e.m_147240_(0.8 + power, -away.f_82479_, -away.f_82481_);
            }
            e.m_20256_(e.m_20184_().m_82520_(0.0, 0.4 + 0.3 * power, 0.0));
            e.f_19864_ = true;
        }
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, level.m_8055_(player.m_20183_().m_7495_())),
                at.f_82479_, at.f_82480_ + 0.1, at.f_82481_, (int) (30.0F + 50.0F * power), r * 0.5, 0.1, r * 0.5, 0.15);
        level.m_8767_(ParticleTypes.f_123813_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, 2 + (int) (4.0F * power),
                r * 0.4, 0.1, r * 0.4, 0.0);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11668_, SoundSource.PLAYERS, 1.4F, 0.5F);
        ModNetwork.shake(level, at, 14.0, 0.6F + 0.6F * power, 8);
        ModNetwork.fx(level, new ModNetwork.Fx(12, at.f_82479_, at.f_82480_ + 0.05, at.f_82481_, (float) r,
                0.9F, 0.0F, 0.0F, 12, 0xC8A070));
    }

    /** Per-material extra on a golem punch. */
    private static void materialPunch(ServerPlayer player, LivingEntity target, LivingHurtEvent event) {
        // NONE, GOLD, OBSIDIAN and BOUNCY add nothing to a punch.
        switch (kind(material(core(player)))) {
            case ICE -> target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 2));
            case FIRE -> target.m_20254_(3);
            case GEM -> event.setAmount(event.getAmount() * 1.15F);
            case TNT -> {
                // This runs before onGolemHurt updates the combo, so a count of 2 mod 3 within 20
                // ticks marks the punch that becomes the quake hit. During the splash the count is
                // already a multiple of 3, so splash hits cause no explosion.
                long[] combo = PUNCHES.get(player.m_20148_());
                if (combo != null && combo[1] % 3L == 2L
                        && player.m_9236_().m_46467_() - combo[0] <= 20L) {
                    player.m_284548_().m_254849_(player, target.m_20185_(), target.m_20186_() + 0.5,
                            target.m_20189_(), 2.0F, Level.ExplosionInteraction.NONE);
                }
            }
            default -> {
            }
        }
    }

    private static boolean foe(ServerPlayer player, LivingEntity e) {
        // Skips the player itself and entities failing the alive check. Other players count only
        // when neither of the two player checks on them holds.
        return e != player && e.m_6084_() && (!(e instanceof Player pl) || (!pl.m_7500_() && !pl.m_7307_(player)));
    }

    // ===== Active skills: slam, eruption, hurl boulder, rampage, shield ==========

    private static boolean ready(ServerPlayer player, int slot, int ticks) {
        // The cooldown is checked first, then the form and the empty hand. The next-ready time is
        // written only on success, so a refused cast costs no cooldown. Slots: 0 slam, 1 eruption,
        // 2 hurl, 3 rampage, 4 shield.
        long now = player.m_9236_().m_46467_();
        long[] cd = CD.computeIfAbsent(player.m_20148_(), k -> new long[6]);
        if (now < cd[slot]) return false;
        if (!transformed(player) || !player.m_21205_().m_41619_()) return false;
        // The cooldown is measured in world time: a slam cast at 1000 is ready again at 1140.
        cd[slot] = now + ticks;
        return true;
    }

    private static final Map<UUID, long[]> CD = new HashMap<>();

    /** Charge leap with shockwave finisher; a longer charge (up to 24 ticks) leaps further. */
    public static void slam(ServerPlayer player, int charge) {
        if (!GolemTree.has(player, "golem_slam")) return;
        // A slam still in flight blocks a recast before ready() runs, so the cooldown is not
        // restarted.
        if (SLAMMING.containsKey(player.m_20148_()) || !ready(player, 0, 140)) return;
        // Charge 12 gives power 0.5: horizontal speed 0.675 and, from the ground, upward speed
        // 0.85. A slam cast in the air instead drives the player down at -1.2.
        float power = Math.min(1f, charge / 24f);
        Vec3 fw = player.m_20154_().m_82542_(1, 0, 1).m_82541_();
        player.m_20334_(fw.f_82479_ * (0.55 + 0.25 * power),
                player.m_20096_() ? 0.75 + 0.2 * power : -1.2, fw.f_82481_ * (0.55 + 0.25 * power));
        player.f_19864_ = true;
        SLAMMING.put(player.m_20148_(), new float[]{0, power});
        ActiveSkills.fx(player, "golem_slam", power, 24);
    }

    private static void tickSlam(ServerPlayer player) {
        float[] s = SLAMMING.get(player.m_20148_());
        if (s == null) return;
        s[0] += 1;
        // impact: on landing (or timeout) — ring of damage + shockwave
        if (s[0] < 6 || (!player.m_20096_() && s[0] < 60)) return;
        SLAMMING.remove(player.m_20148_());
        ServerLevel level = player.m_284548_();
        boolean after = GolemTree.has(player, "golem_aftershock");
        // The radius is 5, or 7 with aftershock, plus 2 × power. Power 0.5 with aftershock gives
        // 8.
        double r = (after ? 7 : 5) + 2.0 * s[1];
        Vec3 c = player.m_20182_();
        level.m_8767_(ParticleTypes.f_123813_, c.f_82479_, c.f_82480_, c.f_82481_, 4, r * 0.3, 0.1, r * 0.3, 0);
        ModNetwork.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new ModNetwork.GroundRing(c.f_82479_, c.f_82480_ + 0.05, c.f_82481_, 0.7f, (float) r, 0xFF6A1E));
        ModNetwork.shake(level, c, 20.0, 0.9F, 10);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11668_, SoundSource.PLAYERS, 1.6F, 0.5F);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.0F, 0.7F);
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                new AABB(c, c).m_82377_(r, 2.5, r),
                e -> foe(player, e))) {
            // The query box is square; this horizontal distance test trims it to a disc of radius
            // r.
            if (e.m_20182_().m_82546_(c).m_165924_() <= r) {
                skillHurt(e, player.m_269291_().m_269075_(player), 14 + 10 * s[1]);
                e.m_20256_(e.m_20184_().m_82520_(0, 0.7, 0));
                e.f_19864_ = true;
            }
        }
    }

    /** Eruption column line ahead, each pulse knocking up + igniting. */
    public static void eruption(ServerPlayer player, int charge) {
        if (!GolemTree.has(player, "golem_eruption")) return;
        if (ERUPTING.containsKey(player.m_20148_()) || !ready(player, 1, 200)) return;
        Vec3 dir = player.m_20154_().m_82542_(1, 0, 1).m_82541_();
        // The state array holds the tick counter, the start position and the flattened look
        // direction, all fixed at cast so the line does not follow later turning.
        ERUPTING.put(player.m_20148_(), new Object[]{0, player.m_20182_(), dir});
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_11668_, SoundSource.PLAYERS, 1.4F, 0.5F);
        ModNetwork.shake(player.m_284548_(), player.m_20182_(), 16.0, 0.6F, 8);
        ActiveSkills.fx(player, "golem_eruption", 1f, 22);
    }

    private static final Map<UUID, Object[]> ERUPTING = new HashMap<>();

    private static void tickEruption(ServerPlayer player) {
        Object[] e = ERUPTING.get(player.m_20148_());
        if (e == null) return;
        int t = (int) e[0] + 1;
        e[0] = t;
        // A pulse every 3 ticks; pulses 1 to 7 land at 2.2, 4.4 and so on up to 15.4 blocks. Tick
        // 24 gives pulse 8 and removes the state.
        if (t % 3 != 0) return;
        int pulse = t / 3; // 1..7, each 2.2 blocks further out
        if (pulse > 7) { ERUPTING.remove(player.m_20148_()); return; }
        ServerLevel level = player.m_284548_();
        Vec3 at = ((Vec3) e[1]).m_82549_(((Vec3) e[2]).m_82490_(pulse * 2.2));
        level.m_8767_(ParticleTypes.f_123756_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, 16, 0.5, 0.2, 0.5, 0);
        level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_ + 1.5, at.f_82481_, 40, 0.4, 2.0, 0.4, 0.06);
        level.m_8767_(ParticleTypes.f_123755_, at.f_82479_, at.f_82480_ + 2.5, at.f_82481_, 8, 0.4, 0.6, 0.4, 0.02);
        level.m_5594_(null, BlockPos.m_274446_(at), SoundEvents.f_12032_, SoundSource.PLAYERS, 1.6F, 0.6F);
        level.m_5594_(null, BlockPos.m_274446_(at), SoundEvents.f_11705_, SoundSource.PLAYERS, 0.8F, 0.5F);
        // Each pulse queries on its own, so a target standing between two pulse points can be hit
        // by both.
        for (LivingEntity v : level.m_6443_(LivingEntity.class,
                new AABB(at, at).m_82377_(1.7, 3.0, 1.7),
                en -> foe(player, en))) {
            skillHurt(v, player.m_269291_().m_269075_(player), 12F);
            v.m_20254_(5);
            v.m_20256_(v.m_20184_().m_82520_(0, 1.0, 0));
            v.f_19864_ = true;
        }
    }

    /** Throw a boulder of the core's block; three with golem_boulders. */
    public static void hurl(ServerPlayer player, int charge) {
        if (!GolemTree.has(player, "golem_hurl") || !ready(player, 2, 100)) return;
        ServerLevel level = player.m_284548_();
        BlockState mat = materialState(material(core(player)));
        BlockState block = mat != null ? mat : ModForge.FORGE_BRICKS.get().m_49966_();
        Vec3 look = player.m_20154_();
        // The target point is the end of a 24-block beam from the eyes. Every boulder launches
        // from 0.8 above the eyes toward that point plus its side offset.
        Vec3 hit = BossFx.beamEnd(
                level, player.m_146892_(), look, 24, player);
        int n = GolemTree.has(player, "golem_boulders") ? 3 : 1;
        for (int i = 0; i < n; i++) {
            // The offset is perpendicular to look in the horizontal plane: three boulders sit at
            // -2.5, 0 and +2.5, and a single boulder has offset 0.
            Vec3 side = new Vec3(-look.f_82481_, 0, look.f_82479_)
                    .m_82541_().m_82490_((i - (n - 1) / 2.0) * 2.5);
            ThrownBlockEntity e = ModJonkey.BOULDER.get().m_20615_(level);
            // A failed entity creation skips that boulder only; the sound and skill effect still
            // play.
            if (e == null) continue;
            e.setup(player, block, player.m_146892_().m_82520_(0, 0.8, 0),
                    hit.m_82549_(side), 14, 18F, 1.0F);
            level.m_7967_(e);
        }
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12057_, SoundSource.PLAYERS, 1.4F, 0.5F);
        ActiveSkills.fx(player, "golem_hurl", 1f, 14);
    }

    /** 16-tick charge in your look direction, flinging anything touched. */
    public static void rampage(ServerPlayer player, int charge) {
        if (!GolemTree.has(player, "golem_rampage") || !ready(player, 3, 160)) return;
        // tickRampage decrements before testing, so 15 ticks drive the player and the 16th lands
        // the finisher.
        RAMPAGE.put(player.m_20148_(), new int[]{16});
        HIT.put(player.m_20148_(), new HashSet<>());
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12363_, SoundSource.PLAYERS, 1.4F, 0.6F);
        ActiveSkills.fx(player, "golem_rampage", 1f, 16);
    }

    private static void tickRampage(ServerPlayer player) {
        int[] r = RAMPAGE.get(player.m_20148_());
        if (r == null) return;
        // The finisher box is the player's box grown 3, 1 and 3 and is not filtered by HIT, so
        // targets already struck during the charge are hit again.
        if (--r[0] <= 0) {
            RAMPAGE.remove(player.m_20148_());
            ServerLevel level = player.m_284548_();
            Vec3 c = player.m_20182_();
            level.m_8767_(ParticleTypes.f_123813_, c.f_82479_, c.f_82480_ + 0.3, c.f_82481_, 4, 1.0, 0.2, 1.0, 0);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.0F, 0.8F);
            ModNetwork.shake(level, c, 14.0, 0.7F, 8);
            for (LivingEntity v : level.m_6443_(LivingEntity.class,
                    player.m_20191_().m_82377_(3, 1, 3), e -> foe(player, e))) {
                skillHurt(v, player.m_269291_().m_269075_(player), 12F);
                v.m_20256_(v.m_20184_().m_82520_(0, 0.6, 0));
                v.f_19864_ = true;
            }
            return;
        }
        Vec3 dir = player.m_20154_().m_82542_(1, 0, 1).m_82541_();
        // Only horizontal velocity is forced, so gravity and jumps still act during the charge.
        player.m_20334_(dir.f_82479_ * 0.9, player.m_20184_().f_82480_, dir.f_82481_ * 0.9);
        player.f_19864_ = true;
        ServerLevel level = player.m_284548_();
        level.m_8767_(ParticleTypes.f_123777_, player.m_20185_(), player.m_20186_() + 0.2, player.m_20189_(), 2, 0.4, 0.1, 0.4, 0.01);
        Set<Integer> hit = HIT.get(player.m_20148_());
        for (LivingEntity v : level.m_6443_(LivingEntity.class,
                player.m_20191_().m_82400_(0.8), e -> foe(player, e))) {
            // add() returns false for an id already present, which limits each target to one hit.
            // A missing set skips all hits.
            if (hit == null || !hit.add(v.m_19879_())) continue;
            skillHurt(v, player.m_269291_().m_269075_(player), 16F);
            v.m_20334_(dir.f_82479_ * 2.0, 0.7, dir.f_82481_ * 2.0);
            v.f_19864_ = true;
            level.m_5594_(null, v.m_20183_(), SoundEvents.f_11668_, SoundSource.PLAYERS, 1.0F, 0.8F);
        }
    }

    /** Brace: 10 s of Resistance IV plus Absorption. */
    public static void shield(ServerPlayer player, int charge) {
        if (!GolemTree.has(player, "golem_shield") || !ready(player, 4, 600)) return;
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 200, 3, false, true, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 200, 0, false, true, true));
        ServerLevel level = player.m_284548_();
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
                        ModForge.FORGE_BRICKS.get().m_49966_()),
                player.m_20185_(), player.m_20186_() + 1.5, player.m_20189_(), 60, 0.9, 1.2, 0.9, 0.1);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_144106_, SoundSource.PLAYERS, 1.6F, 0.6F);
        ActiveSkills.fx(player, "golem_shield", 1f, 20);
    }

    // ===== networking: keep spectators synced =====================================

    @SubscribeEvent
    public static void onGolemTrack(PlayerEvent.StartTracking event) {
        // Sent only to the viewer who starts tracking, and only when the tracked entity is a
        // transformed server player.
        if (!(event.getTarget() instanceof ServerPlayer target)) return;
        if (!(event.getEntity() instanceof ServerPlayer viewer)) return;
        if (!transformed(target)) return;
        ModNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> viewer),
                new ModNetwork.GolemSync(
                        target.m_19879_(), true, material(core(target))));
    }

    @SubscribeEvent
    public static void onGolemLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Login rebuilds modifiers and size from the persisted flag before syncing the form and
        // the GolemTree state.
        applyAttributes(player);
        player.m_6210_();
        sync(player);
        GolemTree.TREE.sync(player);
    }

    /** Respawning always ends the golem form and resyncs its state. */
    @SubscribeEvent
    public static void onGolemRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The flag is cleared before attributes and size are rebuilt, so the respawned player
        // starts in normal form.
        player.getPersistentData().m_128379_(KEY, false);
        applyAttributes(player);
        player.m_6210_();
        sync(player);
        GolemTree.TREE.sync(player);
    }

    @SubscribeEvent
    public static void onGolemClone(PlayerEvent.Clone event) {
        // Only the GolemTree state is carried over to the new player entity here.
        GolemTree.TREE.copy(event.getOriginal(), event.getEntity());
    }

    /** Re-sync the form on dimension change. */
    @SubscribeEvent
    public static void onGolemDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Resends the current form and material after a dimension change.
        sync(player);
    }
}
