/*
 * Runs a player's werewolf form on the server and mirrors it to clients. When hold's checks pass,
 * onWerewolfTick counts a charge up to CHARGE_TICKS, and then set writes the state (0 human, 1
 * normal form, 2 alpha form) into persistent data, resizes the player, reapplies the attribute
 * modifiers and sends the state to trackers. The per-tick handler then drives mana upkeep, perk
 * effects and the lunge and slam timers kept in UUID-keyed static maps, which the hurt handler
 * also reads. Amulet helpers decide whether the form and its perks work, bind an amulet to its
 * first wearer and keep it through death. A level tick handler spawns werewolves near players on
 * full-moon nights.
 */
package com.ralsania.werewolf;

import com.ralsania.compat.CuriosCompat;
import com.ralsania.entity.ModEntities;
import com.ralsania.jonkey.Primate;
import com.ralsania.mana.ManaManager;
import com.ralsania.network.ModNetwork;
import com.ralsania.registry.ModItems;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Player werewolf form: charging the transformation, skills, amulet binding
 * and the werewolves that spawn on full-moon nights.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class Werewolf {

    /**
     * Number of ticks onWerewolfTick must count in CHARGING before the form flips either way; at
     * 20 ticks a second this is two seconds.
     */
    public static final int CHARGE_TICKS = 40;
    /**
     * Persistent-data key for the server-side form state; a missing key reads as 0, which is human
     * form.
     */
    private static final String KEY = "MagicWerewolf";

    /**
     * Fixed modifier ids, so that modifier can remove the previous copy by id before it adds a new
     * one and repeated calls never stack bonuses.
     */
    private static final UUID STEP = UUID.fromString("7a1c3e52-0b4d-4f6e-9a21-3c5d7e9f1b01");
    private static final UUID KNOCK = UUID.fromString("7a1c3e52-0b4d-4f6e-9a21-3c5d7e9f1b02");
    private static final UUID ATK_SPEED = UUID.fromString("7a1c3e52-0b4d-4f6e-9a21-3c5d7e9f1b03");
    private static final UUID REACH = UUID.fromString("7a1c3e52-0b4d-4f6e-9a21-3c5d7e9f1b04");
    // block interaction reach grows together with the attack reach
    private static final UUID BLOCK_REACH = UUID.fromString("7a1c3e52-0b4d-4f6e-9a21-3c5d7e9f1b05");

    /**
     * Client-side copy of each player's form, keyed by entity id rather than UUID; state reads it
     * only when the level is client-side, and a player with no entry counts as human.
     */
    public static final Map<Integer, Integer> CLIENT = new ConcurrentHashMap<>();

    /**
     * Ticks charged so far for each player who is holding the transform input; the entry exists
     * only between hold(true) and a release, a failed check or completion.
     */
    private static final Map<UUID, Integer> CHARGING = new HashMap<>();
    /**
     * Per-attacker toggle flipped on each direct, non-lunge hit; true means the current hit is an
     * off-hand turn.
     */
    private static final Map<UUID, Boolean> OFF_TURN = new HashMap<>();
    /**
     * The tick count starts at 12 and power is the 0..1 charge fraction c from lunge; LUNGE_HIT is
     * always put and removed together with this entry.
     */
    private static final Map<UUID, float[]> LUNGING = new HashMap<>(); // [ticksLeft, power]
    /**
     * Entity ids already struck by the current lunge, so each target takes the lunge damage once
     * even though tickLunge searches again every tick.
     */
    private static final Map<UUID, Set<Integer>> LUNGE_HIT = new HashMap<>();

    /** Minimum charge ticks before a lunge happens at all. */
    public static final int LUNGE_MIN = 8;
    /** Charge ticks at which the lunge reaches full power. */
    public static final int LUNGE_FULL = 30;

    /**
     * Skill ids double as indexes into the SKILL_CD arrays, which are sized 3 so that indexes 1
     * and 2 fit.
     */
    public static final int SKILL_HOWL = 1;
    public static final int SKILL_SLAM = 2;

    /**
     * Each slot holds the earliest level time at which that skill may be used again; a new array
     * starts at 0, so the first use is allowed.
     */
    private static final Map<UUID, long[]> SKILL_CD = new HashMap<>(); // indexed by skill id
    /**
     * The counter is advanced by tickSlam; while an entry exists skill refuses to start another
     * slam.
     */
    private static final Map<UUID, int[]> SLAMMING = new HashMap<>(); // [ticks since the jump]
    /**
     * A new rend record starts at zeros; onWerewolfHurt resets it when the target changes or more
     * than 60 ticks pass between claw hits.
     */
    private static final Map<UUID, long[]> REND = new HashMap<>(); // [target id, hits, last hit time]

    /** Pounce: an empty-handed leap forward whose power grows with the charge time. */
    public static void lunge(ServerPlayer player, int ticks) {
        // Every listed condition must hold, or nothing happens: transformed, main hand empty, at
        // least LUNGE_MIN charge ticks, the pounce perk, and no cooldown running on the alpha
        // amulet item, which this method then starts.
        if (!transformed(player) || !player.m_21205_().m_41619_() || ticks < LUNGE_MIN || !perk(player, "pounce")
            || player.m_36335_().m_41519_(ModItems.ALPHA_AMULET.get())) return;
        // Power scales linearly over the 22 ticks between LUNGE_MIN and LUNGE_FULL and is capped
        // at 1. Example: 19 ticks gives (19-8)/22 = 0.5; 30 or more ticks gives 1.
        float c = Math.min(1.0f, (ticks - LUNGE_MIN) / 22.0f);
        // Only the horizontal part of the look vector is kept and normalized, so looking up or
        // down doesn't change how far the leap carries.
        Vec3 look = player.m_20154_().m_82542_(1, 0, 1).m_82541_();
        // Horizontal speed runs from 1.3 at the minimum charge to 2.7 at full power; c = 0.5 gives
        // 2.0. The vertical component is a fixed 0.28.
        double speed = 1.3 + 1.4 * c;
        player.m_20334_(look.f_82479_ * speed, 0.28, look.f_82481_ * speed);
        // Setting f_19864_ after the velocity change marks the motion to be sent to the client.
        player.f_19864_ = true;
        // Starts the 12-tick window in which tickLunge deals damage, storing c so the damage and
        // knockback scale with the charge.
        LUNGING.put(player.m_20148_(), new float[]{12.0f, c});
        LUNGE_HIT.put(player.m_20148_(), new HashSet<>());
        // A 30-tick cooldown on the amulet item blocks the next pounce, because the guard above
        // tests that same cooldown.
        player.m_36335_().m_41524_(ModItems.ALPHA_AMULET.get(), 30);
        ServerLevel level = player.m_284548_();
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12363_,
            SoundSource.PLAYERS, 1.0f, 1.2f + 0.3f * c);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12619_,
            SoundSource.PLAYERS, 1.2f, 0.6f);
        // The lunge effect packet goes to everyone tracking the player and to the player,
        // identified by entity id.
        ModNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
            new ModNetwork.WerewolfLungeFx(player.m_19879_()));
    }

    /** Active skills: the howl buffs the wolf and scares enemies, the slam leaps up and crashes down. */
    public static void skill(ServerPlayer player, int skill) {
        // Both skills need the form and an empty main hand; failing this returns silently, without
        // the failure sound at the end.
        if (!transformed(player) || !player.m_21205_().m_41619_()) return;
        long now = player.m_9236_().m_46467_();
        // One cooldown array per player, shared by both skills, each reading its own slot.
        long[] cd = SKILL_CD.computeIfAbsent(player.m_20148_(), k -> new long[3]);
        ServerLevel level = player.m_284548_();
        // The cooldown is only checked here; it is written below once the mana cost of 2 has been
        // paid, so a failed payment leaves the skill ready and plays no sound.
        if (skill == SKILL_HOWL && perk(player, "howl") && now >= cd[SKILL_HOWL]) {
            if (!ManaManager.tryConsume(player, 2)) return;
            // 900 ticks of cooldown, which is 45 seconds at 20 ticks a second.
            cd[SKILL_HOWL] = now + 900;
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12620_,
                SoundSource.PLAYERS, 4.0f, state(player) == 2 ? 0.45f : 0.6f);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12363_,
                SoundSource.PLAYERS, 1.5f, 0.8f);
            // Both buffs last 400 ticks; the first has amplifier 1.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 400, 1, false, true, true));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 400, 0, false, true, true));
            // Enemies within 14 blocks of the player's box each get two effects and a push away
            // from the player.
            for (LivingEntity e : level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(14),
                    t -> t != player && t instanceof Enemy)) {
                e.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 400, 1));
                e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200, 2));
                Vec3 d = e.m_20182_().m_82546_(player.m_20182_()).m_82542_(1, 0, 1);
                // The horizontal offset is normalized only when it isn't near zero, which skips an
                // enemy standing in the player's own column, since a zero vector has no direction
                // to push along.
                if (d.m_82556_() > 1.0E-4) {
                    d = d.m_82541_();
                    e.m_147240_(0.8, -d.f_82479_, -d.f_82481_);
                }
            }
            // Three effect packets whose float value steps 4, 8, 12 and whose int value steps 14,
            // 18, 22 from one packet to the next.
            for (int i = 0; i < 3; i++) {
                ModNetwork.fx(level, new ModNetwork.Fx(12, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    4.0f + i * 4.0f, 3.0f, 0, 0, 14 + i * 4, 0x9A1010));
            }
            level.m_8767_(WerewolfEntity.RED, player.m_20185_(), player.m_20186_() + 2.8,
                player.m_20189_(), 30, 0.6, 0.4, 0.6, 0);
            ModNetwork.shake(level, player.m_20182_(), 16, 0.8f, 20);
            fx(player, SKILL_HOWL);
        } else if (skill == SKILL_SLAM && perk(player, "slam") && now >= cd[SKILL_SLAM]
            && !SLAMMING.containsKey(player.m_20148_())) {
            cd[SKILL_SLAM] = now + 140;
            var v = player.m_20184_();
            // Horizontal speed is cut to 30% and the player is thrown up at 1.25; at counter 13
            // tickSlam reverses this into a dive.
            player.m_20334_(v.f_82479_ * 0.3, 1.25, v.f_82481_ * 0.3);
            player.f_19864_ = true;
            SLAMMING.put(player.m_20148_(), new int[]{0});
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12619_,
                SoundSource.PLAYERS, 1.6f, 0.5f);
            fx(player, SKILL_SLAM);
        } else {
            // Reached when the skill id is unknown, the perk is missing, the cooldown is still
            // running, or a slam is already in flight; it plays a short sound to the player.
            player.m_6330_(SoundEvents.f_12625_, SoundSource.PLAYERS, 0.5f, 1.2f);
        }
    }

    /**
     * Sends the skill effect packet for the given skill id to trackers and the player.
     */
    private static void fx(ServerPlayer player, int skill) {
        ModNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
            new ModNetwork.WerewolfSkillFx(player.m_19879_(), skill));
    }

    /**
     * Returns 0 for human, 1 for normal form and 2 for alpha form; the client reads the synced
     * map, and the server reads persistent data.
     */
    public static int state(Player player) {
        if (player.m_9236_().f_46443_) {
            return CLIENT.getOrDefault(player.m_19879_(), 0);
        }
        return player.getPersistentData().m_128451_(KEY);
    }

    /**
     * Any nonzero state counts as transformed, on either side.
     */
    public static boolean transformed(Player player) {
        return state(player) > 0;
    }

    /**
     * True for both a broken and an intact amulet; perk needs the intact kind.
     */
    public static boolean hasAmulet(Player player) {
        return amuletKind(player) > 0;
    }

    /**
     * 0 = no usable amulet, 1 = broken amulet, 2 = intact alpha amulet.
     */
    public static int amuletKind(Player player) {
        // an amulet bound to another player doesn't work for this one
        var bound = amuletStack(player);
        // A worn amulet bound to someone else disables the check entirely, even if the player also
        // carries a usable one.
        if (!bound.m_41619_() && !AlphaAmuletItem.ownedBy(bound, player)) return 0;
        // A chest item with an embedded amulet, or the amulet itself in the chest slot, counts as
        // intact before Curios is checked.
        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        if (AlphaAmuletItem.embedded(chest) || chest.m_150930_(ModItems.ALPHA_AMULET.get())) {
            return 2;
        }
        if (!CuriosCompat.findEquipped(player, ModItems.ALPHA_AMULET.get()).m_41619_()) {
            return 2;
        }
        // A broken amulet in the chest or in a Curios slot only sets the flag, because an intact
        // one found later in the inventory scan still wins.
        boolean broken = chest.m_150930_(ModItems.BROKEN_ALPHA_AMULET.get())
            || !CuriosCompat.findEquipped(player, ModItems.BROKEN_ALPHA_AMULET.get()).m_41619_();
        // Without Curios, an amulet anywhere in f_35974_ counts unless it is bound to another
        // player. An intact one returns 2 at once, otherwise a broken one gives 1.
        if (!ModList.get().isLoaded("curios")) {
            // Example without Curios: a bound foreign amulet is skipped, then a broken one sets
            // broken, and a later intact one returns 2 right away.
            for (ItemStack s : player.m_150109_().f_35974_) {
                if (AlphaAmuletItem.bound(s) && !AlphaAmuletItem.ownedBy(s, player)) continue;
                if (s.m_150930_(ModItems.ALPHA_AMULET.get())) return 2;
                broken |= s.m_150930_(ModItems.BROKEN_ALPHA_AMULET.get());
            }
        }
        // Reached only when no intact amulet was found.
        return broken ? 1 : 0;
    }

    /** The amulet stack worn by this player, in the chest slot or a Curios slot. */
    public static ItemStack amuletStack(Player player) {
        // The chest slot wins over Curios, and the intact amulet is searched for before the broken
        // one; the result is an empty stack when none is worn.
        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        if (AlphaAmuletItem.embedded(chest) || chest.m_41720_() instanceof AlphaAmuletItem) {
            return chest;
        }
        ItemStack c = CuriosCompat.findEquipped(player, ModItems.ALPHA_AMULET.get());
        if (c.m_41619_()) c = CuriosCompat.findEquipped(player, ModItems.BROKEN_ALPHA_AMULET.get());
        return c;
    }

    /** Whether the worn amulet has the snow style set. */
    public static boolean snow(Player player) {
        // Only an explicit true counts; a missing value, read from an empty stack too, means no
        // snow style.
        return Boolean.TRUE.equals(com.ralsania.registry.ModDataComponents
            .WOLF_SNOW.get(amuletStack(player)));
    }

    /** The eye color stored on the worn amulet (red by default, otherwise a dye color). */
    public static int eyeColor(Player player) {
        Integer dye = com.ralsania.registry.ModDataComponents
            .WOLF_EYES.get(amuletStack(player));
        // The stored value is a dye id, turned into that dye's color; without a stored value the
        // default is used.
        return dye == null ? 0xFF2424 : DyeColor.m_41053_(dye).m_41071_();
    }

    /**
     * A perk counts only when the tree node is unlocked and the amulet is intact, so a broken
     * amulet disables every perk but keeps the form itself.
     */
    public static boolean perk(Player player, String node) {
        return WolfTree.has(player, node) && amuletKind(player) == 2;
    }

    // An amulet worn in a Curios slot still grants the armor bonus a chest
    // amulet would give: added while worn, removed when taken off.
    private static final UUID CURIO_ARMOR = UUID.fromString("7a1c3e52-0b4d-4f6e-9a21-3c5d7e9f1b11");

    /**
     * Called every 10 ticks from onWerewolfTick for every server player, transformed or not; it
     * adds the +4 modifier once and removes it once the Curios amulet is gone.
     */
    private static void curioArmor(ServerPlayer player) {
        boolean worn = !CuriosCompat.findEquipped(player, ModItems.ALPHA_AMULET.get()).m_41619_()
            || !CuriosCompat.findEquipped(player, ModItems.BROKEN_ALPHA_AMULET.get()).m_41619_();
        var inst = player.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22284_);
        if (inst == null) return;
        // Checking for the modifier first keeps it from being added twice and avoids a removal
        // when there is nothing to remove.
        boolean has = inst.m_22111_(CURIO_ARMOR) != null;
        if (worn && !has) {
            inst.m_22118_(new AttributeModifier(CURIO_ARMOR, "alpha_amulet_curio", 4.0, AttributeModifier.Operation.ADDITION));
        } else if (!worn && has) {
            inst.m_22120_(CURIO_ARMOR);
        }
    }

    // -------------------------------------------------------------------
    // Full-moon spawning
    // -------------------------------------------------------------------

    public static boolean fullMoon(net.minecraft.world.level.Level level) {
        // All three conditions must hold at once: the f_46428_ dimension, m_46462_ true, and
        // m_46941_ returning 0.
        return level.m_46472_() == net.minecraft.world.level.Level.f_46428_
            && level.m_46462_()
            && level.m_46941_() == 0;
    }

    @SubscribeEvent
    public static void onFullMoonSpawn(net.minecraftforge.event.TickEvent.LevelTickEvent event) {
        // Runs at the end phase on server levels only, and only when the level time is a multiple
        // of 400.
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END
            || !(event.level instanceof ServerLevel level) || level.m_46467_() % 400 != 0) {
            return;
        }
        // Spawning is further gated on the full moon, a non-peaceful difficulty and the f_46134_
        // game rule.
        if (!fullMoon(level) || level.m_46791_() == net.minecraft.world.Difficulty.PEACEFUL
            || !level.m_46469_().m_46207_(net.minecraft.world.level.GameRules.f_46134_)) {
            return;
        }
        // Each player is considered separately, and only 1 time in 3 (m_188503_(3) == 0); the
        // player is skipped while 3 or more werewolves are within 64 blocks.
        for (ServerPlayer p : level.m_6907_()) {
            if (p.m_5833_() || level.f_46441_.m_188503_(3) != 0) continue;
            if (level.m_45976_(WerewolfEntity.class, p.m_20191_().m_82400_(64)).size() >= 3) continue;
            // A random angle and a distance of 24 to 40 blocks put the candidate column on a ring
            // around the player; y comes from the MOTION_BLOCKING_NO_LEAVES heightmap there.
            double a = level.f_46441_.m_188500_() * Math.PI * 2;
            double d = 24 + level.f_46441_.m_188500_() * 16;
            int x = Mth.m_14107_(p.m_20185_() + Math.cos(a) * d);
            int z = Mth.m_14107_(p.m_20189_() + Math.sin(a) * d);
            int y = level.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos pos = new BlockPos(x, y, z);
            // The position and the block below it must pass all three checks, or this player gets
            // no spawn this round; there is no retry.
            if (!level.m_46749_(pos) || !level.m_8055_(pos.m_7495_()).m_280296_()
                || !level.m_6425_(pos.m_7495_()).m_76178_()) {
                continue;
            }
            // A null entity or a failed m_45786_ check also skips the spawn. The mob is centered
            // on the block with a random yaw and is given MobSpawnType.EVENT before it is added.
            WerewolfEntity w = ModEntities.WEREWOLF.get().m_20615_(level);
            if (w == null) continue;
            w.m_7678_(x + 0.5, y, z + 0.5, level.f_46441_.m_188501_() * 360, 0);
            if (level.m_45786_(w)) {
                w.m_6518_(level, level.m_6436_(pos), MobSpawnType.EVENT, null, null);
                level.m_7967_(w);
            }
        }
    }

    // -------------------------------------------------------------------
    // Morph lifecycle
    // -------------------------------------------------------------------

    private Werewolf() {}

    /** Adds the embedded and owner lines to an amulet's tooltip. */
    @SubscribeEvent
    public static void onAmuletTooltip(net.minecraftforge.event.entity.player.ItemTooltipEvent event) {
        // Both lines are inserted at index 1, so when both apply the owner line, added second,
        // ends up above the embedded line.
        if (AlphaAmuletItem.embedded(event.getItemStack())) {
            event.getToolTip().add(1, Component.m_237115_("tooltip.ralsania.alpha_amulet_embedded")
                .m_130940_(ChatFormatting.DARK_RED));
        }
        // A null owner name means the stack is unbound, and no line is added.
        String owner = AlphaAmuletItem.ownerName(event.getItemStack());
        if (owner != null) {
            event.getToolTip().add(1, Component.m_237110_(
                "tooltip.ralsania.alpha_amulet_bound", owner)
                .m_130940_(ChatFormatting.DARK_PURPLE));
        }
    }

    @SubscribeEvent
    public static void onAmuletBind(net.minecraftforge.event.TickEvent.PlayerTickEvent event) {
        // Checks once every 20 player ticks on the server, at the end phase.
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END
            || !(event.player instanceof ServerPlayer player) || player.f_19797_ % 20 != 0) return;
        // the first player to wear an unbound amulet becomes its owner
        var s = amuletStack(player);
        // Only the stack returned by amuletStack (chest or Curios) can be bound; an amulet lying
        // in the inventory stays unbound.
        if (!s.m_41619_() && !AlphaAmuletItem.bound(s)) {
            AlphaAmuletItem.bind(s, player);
            player.m_5661_(Component.m_237115_("message.ralsania.alpha_amulet_bound")
                .m_130940_(ChatFormatting.DARK_PURPLE), true);
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12620_,
                SoundSource.PLAYERS, 0.6f, 1.4f);
        }
    }

    /** the owner's bound amulet and the soul mirror don't drop with the player */
    @SubscribeEvent(priority = net.minecraftforge.eventbus.api.EventPriority.LOWEST)
    public static void onAmuletDrops(net.minecraftforge.event.entity.living.LivingDropsEvent event) {
        // Registered at LOWEST priority, so it sees the drop list after handlers with higher
        // priority have run.
        if (event.getEntity() instanceof ServerPlayer player) {
            net.minecraft.nbt.ListTag keep = new net.minecraft.nbt.ListTag();
            // Matching stacks are taken out of the drops and serialized into keep: amulets bound
            // to this player, and soul mirrors whatever their binding.
            event.getDrops().removeIf(drop -> {
                ItemStack s = drop.m_32055_();
                if ((AlphaAmuletItem.bound(s) && AlphaAmuletItem.ownedBy(s, player))
                    || s.m_41720_() instanceof com.ralsania.morph.SoulMirrorItem) {
                    keep.add(s.m_41739_(new net.minecraft.nbt.CompoundTag()));
                    return true;
                }
                return false;
            });
            // The list is written only when something was kept, replacing any earlier list under
            // SOULBOUND.
            if (!keep.isEmpty()) {
                player.getPersistentData().m_128365_(SOULBOUND, keep);
            }
        }
    }

    /**
     * Persistent-data key for the items kept back at death, written by onAmuletDrops and read by
     * onAmuletReturn.
     */
    private static final String SOULBOUND = "MagicSoulboundItems";

    /** returns the kept items after death */
    @SubscribeEvent
    public static void onAmuletReturn(net.minecraftforge.event.entity.player.PlayerEvent.Clone event) {
        // Reads the dead player's data; a clone that is not caused by death leaves the stored list
        // alone.
        var old = event.getOriginal().getPersistentData();
        if (event.isWasDeath() && old.m_128441_(SOULBOUND)) {
            // Type 10 is the compound tag type, so each element is one serialized stack.
            net.minecraft.nbt.ListTag list = old.m_128437_(SOULBOUND, 10);
            for (int i = 0; i < list.size(); i++) {
                var s = ItemStack.m_41712_(list.m_128728_(i));
                // A stack that doesn't fit in the new inventory is dropped instead of being lost.
                if (!event.getEntity().m_150109_().m_36054_(s)) {
                    event.getEntity().m_36176_(s, false);
                }
            }
            // The key is removed from the original player's data once every stack has been
            // restored.
            old.m_128473_(SOULBOUND);
        }
    }

    /**
     * A werewolf is taller than a player, so grow the collision box and the
     * eye height while transformed.
     */
    @SubscribeEvent
    public static void onWerewolfSize(net.minecraftforge.event.entity.EntityEvent.Size event) {
        // On the client, transformed reads the synced map, so the box grows there only after a
        // sync arrives.
        if (!(event.getEntity() instanceof Player player) || player.getPersistentData() == null
            || !transformed(player)) return;
        // Only standing and crouching are resized: 2.4 and 1.85 blocks tall with eye heights of
        // 2.15 and 1.6. Other poses keep their normal size.
        if (event.getPose() == Pose.STANDING) {
            event.setNewSize(EntityDimensions.m_20395_(0.85f, 2.4f));
            event.setNewEyeHeight(2.15f);
        } else if (event.getPose() == Pose.CROUCHING) {
            event.setNewSize(EntityDimensions.m_20395_(0.85f, 1.85f));
            event.setNewEyeHeight(1.6f);
        }
    }

    /**
     * Pressing starts a charge at 0 ticks only when every check passes; releasing always clears
     * it, which stops the charge in onWerewolfTick.
     */
    public static void hold(ServerPlayer player, boolean down) {
        if (down) {
            // The m_6144_ check, empty main hand and amulet are checked again on each tick of the
            // charge, but the Primate checks are made only here when the charge starts.
            if (!player.m_6144_() || !player.m_21205_().m_41619_()
                || !hasAmulet(player) || Primate.hasNecklace(player) || Primate.transformed(player)) return;
            CHARGING.put(player.m_20148_(), 0);
        } else {
            CHARGING.remove(player.m_20148_());
        }
    }

    /**
     * Writes the new state and refreshes size, modifiers and clients; it is called for reverting,
     * for transforming and with 0 on a player who is already human, which then changes nothing
     * visible.
     */
    public static void set(ServerPlayer player, int state) {
        int before = state(player);
        // refuse to transform where the taller form would not fit
        if (state > 0 && before == 0 && !player.m_9236_().m_45756_(player,
            player.m_20191_().m_82363_(0, 0.65, 0).m_82377_(0.06, 0, 0.06))) {
            player.m_5661_(Component.m_237115_(
                "message.ralsania.werewolf_no_room").m_130940_(ChatFormatting.RED), true);
            return;
        }
        // The state is stored before m_6210_ and applyAttributes, because both lead to code that
        // reads it back through state.
        player.getPersistentData().m_128405_(KEY, state);
        player.m_6210_();
        applyAttributes(player);
        sync(player);
        ServerLevel level = player.m_284548_();
        if (state > 0) {
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12620_,
                SoundSource.PLAYERS, 2.0f, state == 2 ? 0.45f : 0.6f);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12363_,
                SoundSource.PLAYERS, 1.0f, 1.2f);
            // 32 steps around a full circle, i/32 of 2π each; the block particles rise through
            // four heights, 1.0, 1.5, 2.0 and 2.5, by i % 4.
            for (int i = 0; i < 32; i++) {
                double a = i / 32.0 * Math.PI * 2;
                level.m_8767_(ParticleTypes.f_123755_, player.m_20185_(), player.m_20186_() + 0.3,
                    player.m_20189_(), 0, Math.cos(a), 0.05, Math.sin(a), 0.35);
                level.m_8767_(new net.minecraft.core.particles.BlockParticleOption(
                    ParticleTypes.f_123794_, net.minecraft.world.level.block.Blocks.f_50109_.m_49966_()),
                    player.m_20185_() + Math.cos(a) * 0.6, player.m_20186_() + 1.0 + (i % 4) * 0.5,
                    player.m_20189_() + Math.sin(a) * 0.6, 2, 0.1, 0.1, 0.1, 0.15);
            }
            level.m_8767_(WerewolfEntity.RED, player.m_20185_(), player.m_20186_() + 2.4,
                player.m_20189_(), 40, 0.6, 0.8, 0.6, 0);
            ModNetwork.shake(level, player.m_20182_(), 1.5, 0.6f, 10);
        } else if (before > 0) {
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12625_,
                SoundSource.PLAYERS, 1.0f, 0.7f);
            level.m_8767_(ParticleTypes.f_123759_, player.m_20185_(), player.m_20186_() + 1.2,
                player.m_20189_(), 30, 0.4, 0.8, 0.4, 0.02);
        }
    }

    /**
     * Sends the state read back from state, not a passed value, to trackers and the player, keyed
     * by entity id for the CLIENT map.
     */
    public static void sync(ServerPlayer player) {
        ModNetwork.CHANNEL.send(
            PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
            new ModNetwork.WerewolfSync(player.m_19879_(), state(player)));
    }

    /**
     * Removes any modifier with this id and then adds the new one unless amount is 0, so calling
     * it with 0 only clears the bonus and repeated calls never stack.
     */
    private static void modifier(Player player, net.minecraft.world.entity.ai.attributes.Attribute attr,
                                 UUID id, String name, double amount,
                                 AttributeModifier.Operation op) {
        var inst = player.m_21051_(attr);
        if (inst == null) return;
        inst.m_22120_(id);
        if (amount != 0) inst.m_22118_(new AttributeModifier(id, name, amount, op));
    }

    /**
     * Each bonus is 0 when not transformed, which removes it. Perk-based ones also drop when the
     * perk is lost or the amulet breaks, because onWerewolfTick calls this every 20 ticks.
     */
    private static void applyAttributes(ServerPlayer player) {
        boolean on = transformed(player);
        modifier(player, net.minecraftforge.common.ForgeMod.STEP_HEIGHT_ADDITION.get(), STEP, "werewolf_step", on ? 1.0 : 0.0, AttributeModifier.Operation.ADDITION);
        modifier(player, net.minecraftforge.common.ForgeMod.ENTITY_REACH.get(), REACH, "werewolf_reach", on ? 1.0 : 0.0, AttributeModifier.Operation.ADDITION);
        modifier(player, net.minecraftforge.common.ForgeMod.BLOCK_REACH.get(), BLOCK_REACH, "werewolf_block_reach", on ? 1.0 : 0.0, AttributeModifier.Operation.ADDITION);
        modifier(player, net.minecraft.world.entity.ai.attributes.Attributes.f_22278_, KNOCK, "werewolf_fur", on && perk(player, "iron_fur") ? 1.0 : 0.0, AttributeModifier.Operation.ADDITION);
        // MULTIPLY_BASE adds 30% of the base value, rather than a flat 0.3.
        modifier(player, net.minecraft.world.entity.ai.attributes.Attributes.f_22283_, ATK_SPEED, "werewolf_frenzy", on && perk(player, "frenzy") ? 0.3 : 0.0, AttributeModifier.Operation.MULTIPLY_BASE);
    }

    @SubscribeEvent
    public static void onWerewolfTick(net.minecraftforge.event.TickEvent.PlayerTickEvent event) {
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END
            || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        ServerLevel level = player.m_284548_();
        // keep the Curios armor bonus in step with the worn amulet
        if (player.f_19797_ % 10 == 0) curioArmor(player);

        Integer charge = CHARGING.get(player.m_20148_());
        if (charge != null) {
            // Each tick re-checks the same conditions as hold; if any fails, the else branch drops
            // the charge and the count starts again at 0 next time.
            if (player.m_6144_() && player.m_21205_().m_41619_()
                && hasAmulet(player) && player.m_6084_()) {
                charge++;
                CHARGING.put(player.m_20148_(), charge);
                // k goes from 0 to 1 over the charge. Two particles on opposite sides (s·π) spiral
                // inward, with radius shrinking from 1.1 to 0.5, while rising from 0.1 to 2.1
                // blocks.
                float k = charge / (float) CHARGE_TICKS;
                for (int s = 0; s < 2; s++) {
                    double a = charge * 0.55 + s * Math.PI;
                    double r = 1.1 - 0.6 * k;
                    level.m_8767_(WerewolfEntity.RED,
                        player.m_20185_() + Math.cos(a) * r, player.m_20186_() + 0.1 + k * 2.0,
                        player.m_20189_() + Math.sin(a) * r, 1, 0, 0, 0, 0);
                }
                if (charge % 4 == 0) {
                    level.m_8767_(ParticleTypes.f_123762_, player.m_20185_(), player.m_20186_() + 0.2,
                        player.m_20189_(), 6, 0.5, 0.05, 0.5, 0.01);
                }
                // Sound plays once, on tick 5 of the charge.
                if (charge == 5) {
                    level.m_5594_(null, player.m_20183_(), SoundEvents.f_12619_,
                        SoundSource.PLAYERS, 1.2f, 0.6f);
                }
                // On tick 40 the charge ends; turning back costs nothing, while transforming pays
                // 1 mana.
                if (charge >= CHARGE_TICKS) {
                    CHARGING.remove(player.m_20148_());
                    // changing back is free; transforming costs mana
                    if (transformed(player)) {
                        set(player, 0);
                    } else if (ManaManager.get(player) <= 0 && !player.m_150110_().f_35937_
                        || !ManaManager.tryConsume(player, 1)) {
                        ManaManager.notifyEmpty(player);
                    } else {
                        set(player, perk(player, "alpha") && !WolfTree.normalForm(player)
                            ? 2
                            : 1);
                    }
                }
            } else {
                // Charge aborted because a condition failed mid-charge.
                CHARGING.remove(player.m_20148_());
            }
        }
        // A human player has no lunge or slam in progress, so their timers are dropped here before
        // any upkeep runs.
        if (!transformed(player)) {
            LUNGING.remove(player.m_20148_());
            SLAMMING.remove(player.m_20148_());
            return;
        }

        tickLunge(player);
        tickSlam(player);

        // Losing the amulet reverts the form within 20 ticks.
        if (player.f_19797_ % 20 == 0 && !hasAmulet(player)) {
            set(player, 0);
            return;
        }
        // upkeep: mana is drained every 15 s (30 s with endurance); a broken
        // amulet costs more
        int every = perk(player, "endurance") ? 600 : 300;
        // Every 10 ticks, empty mana forces a revert unless f_35937_ is set, even between
        // payments.
        if (player.f_19797_ % 10 == 0 && !(player.m_150110_().f_35937_)
            && ManaManager.get(player) <= 0) {
            player.m_5661_(Component.m_237115_("message.ralsania.werewolf_no_mana")
                .m_130940_(ChatFormatting.RED), true);
            set(player, 0);
            return;
        }
        // On a payment tick a broken amulet (kind 1) costs 3 mana and an intact one costs 1; a
        // failed payment reverts the form.
        if (player.f_19797_ % every == 0 && !(player.m_150110_().f_35937_)
            && !ManaManager.tryConsume(player, amuletKind(player) == 1 ? 3 : 1)) {
            player.m_5661_(Component.m_237115_("message.ralsania.werewolf_no_mana")
                .m_130940_(ChatFormatting.RED), true);
            set(player, 0);
            return;
        }
        if (player.f_19797_ % 20 == 0) {
            // Every effect given here lasts longer than the 20-tick period between refreshes (40,
            // 260, 30, 40 and 60 ticks), so it doesn't run out between refreshes; the first effect
            // gets amplifier 1 in alpha form.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 40,
                state(player) == 2 ? 1 : 0, true, false, true));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 260, 0, true, false, false));
            if (perk(player, "senses")) {
                // Senses affects hostile mobs within 20 blocks of the player's box for 30 ticks.
                for (var m : level.m_6443_(net.minecraft.world.entity.Mob.class,
                        player.m_20191_().m_82400_(20), e -> e instanceof Enemy)) {
                    m.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 30, 0, true, false, false));
                }
            }
            if (perk(player, "leap")) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 40, 1, true, false, false));
            }
            // The moon perk adds its effect only when m_46462_ holds and m_45527_ is true at the
            // player's position.
            if (perk(player, "moon") && level.m_46462_() && level.m_45527_(player.m_20183_())) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 60, 0, true, false, true));
            }
            // Reapplied every 20 ticks so modifiers follow perk and amulet changes without a new
            // transformation.
            applyAttributes(player);
        }
    }

    /** Runs the slam skill: dive down after the jump, then a shockwave on landing. */
    private static void tickSlam(ServerPlayer player) {
        // s[0] counts ticks since the jump in skill; f_19789_ is zeroed on every tick of the slam.
        int[] s = SLAMMING.get(player.m_20148_());
        if (s == null) return;
        s[0]++;
        player.f_19789_ = 0;
        // On tick 13 the upward motion is replaced by a downward speed of 1.4, keeping the
        // horizontal velocity.
        if (s[0] == 13) {
            var v = player.m_20184_();
            player.m_20334_(v.f_82479_, -1.4, v.f_82481_);
            player.f_19864_ = true;
        }
        // land (or give up after a long fall) → seismic slam
        if (s[0] <= 13 || (!player.m_20096_() && s[0] < 40)) return;
        // The entry is removed before damage is dealt, so each slam fires its shockwave once.
        SLAMMING.remove(player.m_20148_());
        ServerLevel level = player.m_284548_();
        float dmg = 14.0f;
        // Targets are living entities within 4 blocks horizontally and 1.5 vertically, other than
        // the player, dead entities and players who pass m_7500_ or m_7307_ toward the slammer.
        for (LivingEntity t : level.m_6443_(LivingEntity.class,
                player.m_20191_().m_82377_(4, 1.5, 4),
                t -> t != player && t.m_6084_()
                    && !(t instanceof Player tp && (tp.m_7500_() || tp.m_7307_(player))))) {
            t.m_6469_(player.m_269291_().m_269075_(player), dmg);
            // Each target takes 14 damage, is lifted by 0.65 vertical velocity, and gets an effect
            // with amplifier 2 for 60 ticks.
            t.m_20256_(t.m_20184_().m_82520_(0, 0.65, 0));
            t.f_19864_ = true;
            t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 2));
        }
        BlockState ground = level.m_8055_(player.m_20183_().m_7495_());
        // Block particles of the ground below are spawned only when that block isn't m_60795_.
        if (!ground.m_60795_()) {
            level.m_8767_(new net.minecraft.core.particles.BlockParticleOption(ParticleTypes.f_123794_, ground),
                player.m_20185_(), player.m_20186_() + 0.1, player.m_20189_(), 80, 2.0, 0.1, 2.0, 0.3);
        }
        level.m_8767_(ParticleTypes.f_123813_, player.m_20185_(), player.m_20186_() + 0.3, player.m_20189_(), 4, 1.5, 0.1, 1.5, 0);
        ModNetwork.fx(level, new ModNetwork.Fx(12,
            player.m_20185_(), player.m_20186_(), player.m_20189_(), 4.5f, 2.0f, 0, 0, 12, 0x6A4A30));
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_,
            SoundSource.PLAYERS, 1.0f, 0.6f);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12357_,
            SoundSource.PLAYERS, 1.4f, 0.7f);
        ModNetwork.shake(level, player.m_20182_(), 10, 1.0f, 12);
    }

    /** Keeps a lunge hitting along its path for a few ticks. */
    private static void tickLunge(ServerPlayer player) {
        float[] l = LUNGING.get(player.m_20148_());
        if (l == null) return;
        ServerLevel level = player.m_284548_();
        Set<Integer> hit = LUNGE_HIT.get(player.m_20148_());
        // Damage runs from 15 at the minimum charge to 40 at full power; power 0.5 gives 27.5, and
        // knockback strength is 1.2 plus the power.
        float dmg = 15.0f + 25.0f * l[1];
        Vec3 dir = player.m_20184_().m_82542_(1, 0, 1);
        // The push direction follows actual horizontal motion; once the player has stopped it
        // falls back to the look vector, which avoids normalizing a zero vector.
        dir = dir.m_82556_() < 1.0E-4 ? player.m_20154_() : dir.m_82541_();
        for (LivingEntity t : level.m_6443_(LivingEntity.class,
                player.m_20191_().m_82400_(1.2),
                t -> t != player && t.m_6084_() && !(t instanceof Player tp && tp.m_7500_()))) {
            // add returns false for an id already in the set, so a target in range on several
            // ticks is hit only on the first.
            if (!hit.add(t.m_19879_())) continue;
            t.m_6469_(player.m_269291_().m_269075_(player), dmg);
            t.m_147240_(1.2 + l[1], -dir.f_82479_, -dir.f_82481_);
            level.m_8767_(ParticleTypes.f_123766_,
                t.m_20185_(), t.m_20186_() + t.m_20206_() * 0.5, t.m_20189_(), 2, 0.3, 0.2, 0.3, 0);
            level.m_5594_(null, t.m_20183_(), SoundEvents.f_12313_,
                SoundSource.PLAYERS, 1.0f, 0.7f);
        }
        level.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + 0.3, player.m_20189_(), 2, 0.3, 0.1, 0.3, 0.02);
        // f_19789_ is zeroed on every tick of the lunge window.
        player.f_19789_ = 0;
        // The counter starts at 12, so the lunge hits for 12 ticks, and then both maps drop the
        // player together.
        if ((l[0] -= 1) <= 0) { LUNGING.remove(player.m_20148_()); LUNGE_HIT.remove(player.m_20148_()); }
    }

    /**
     * Transformed players take less damage (more with the hide perk and in
     * alpha form) and deal more; empty-handed hits count as claws.
     */
    @SubscribeEvent(priority = net.minecraftforge.eventbus.api.EventPriority.LOW)
    public static void onWerewolfHurt(net.minecraftforge.event.entity.living.LivingHurtEvent event) {
        // A transformed victim keeps 50% of the damage, 40% with hide or in alpha form, 30% with
        // both: 10 damage becomes 3.
        if (event.getEntity() instanceof Player victim && !victim.m_9236_().f_46443_ && transformed(victim)) {
            float cut = 0.5f + (perk(victim, "hide") ? 0.1f : 0)
                + (state(victim) == 2 ? 0.1f : 0);
            event.setAmount(event.getAmount() * (1 - cut));
        }
        // The rest applies only when a transformed player other than the victim caused the damage,
        // on the server.
        if (!(event.getSource().m_7639_() instanceof Player attacker) || attacker == event.getEntity()
            || attacker.m_9236_().f_46443_ || !transformed(attacker)) return;
        // Outgoing bonus is +25%, plus 5% (blood), 10% (claws) and 15% (alpha), up to +55%.
        float bonus = 0.25f + (perk(attacker, "blood") ? 0.05f : 0)
            + (perk(attacker, "claws") ? 0.1f : 0)
            + (state(attacker) == 2 ? 0.15f : 0);
        // empty-handed melee hits are claws with a damage floor
        boolean claw = attacker.m_21205_().m_41619_()
            && event.getSource().m_7640_() == attacker && !LUNGING.containsKey(attacker.m_20148_());
        // The floor is applied after a werewolf victim's cut, so claws still land at least 12
        // before the bonus.
        if (claw) event.setAmount(Math.max(event.getAmount(), 12f));
        if (event.getSource().m_7640_() == attacker && !LUNGING.containsKey(attacker.m_20148_())) {
            // every other melee hit is dealt with the off-hand weapon
            boolean leftTurn = OFF_TURN.getOrDefault(attacker.m_20148_(), false);
            OFF_TURN.put(attacker.m_20148_(), !leftTurn);
            ItemStack off = attacker.m_21206_();
            if (leftTurn && !off.m_41619_()) {
                // Off-hand damage is 1 plus the item's ADDITION attack modifiers for the main-hand
                // slot, plus its enchantment bonus against this target; a flat +6 gives 7.
                double dmg = 1.0;
                for (var m : off.m_41638_(EquipmentSlot.MAINHAND)
                    .get(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_)) {
                    if (m.m_22217_() == AttributeModifier.Operation.ADDITION) dmg += m.m_22218_();
                }
                dmg += net.minecraft.world.item.enchantment.EnchantmentHelper.m_44833_(off,
                    event.getEntity().m_6336_());
                // A value above 1 replaces the amount instead of adding to it; with the main hand
                // empty it is raised to the claw floor of 12. An item with no bonus leaves the
                // amount unchanged.
                if (dmg > 1) {
                    event.setAmount((float) Math.max(dmg, attacker.m_21205_().m_41619_() ? 12f : 0f));
                    // the off-hand weapon takes the durability loss
                    off.m_41622_(1, attacker, user -> user.m_21190_(InteractionHand.OFF_HAND));
                }
            }
        }
        // The bonus multiplies whatever amount the steps above left: 12 with +55% becomes 18.6.
        event.setAmount(event.getAmount() * (1 + bonus));
        // rend: three claw hits on the same target in quick succession
        // apply wither and extra damage
        if (claw && perk(attacker, "rend")) {
            long now = attacker.m_9236_().m_46467_();
            long[] r = REND.computeIfAbsent(attacker.m_20148_(), k -> new long[3]);
            // The streak restarts when the target changes or more than 60 ticks passed since the
            // last claw hit.
            if (r[0] != event.getEntity().m_19879_() || now - r[2] > 60) {
                r[0] = event.getEntity().m_19879_();
                r[1] = 0;
            }
            r[1]++;
            r[2] = now;
            // On the third claw hit in a streak the count resets, an effect is applied for 80
            // ticks with the attacker as source, and 4 is added after the multiplier.
            if (r[1] >= 3) {
                r[1] = 0;
                event.getEntity().m_147207_(new MobEffectInstance(MobEffects.f_19615_, 80, 1), attacker);
                event.setAmount(event.getAmount() + 4.0f); // the rip itself
                if (attacker.m_9236_() instanceof ServerLevel sl) {
                    sl.m_8767_(WerewolfEntity.RED, event.getEntity().m_20185_(),
                        event.getEntity().m_20186_() + event.getEntity().m_20206_() * 0.6, event.getEntity().m_20189_(),
                        25, 0.3, 0.4, 0.3, 0);
                    sl.m_8767_(ParticleTypes.f_123798_, event.getEntity().m_20185_(),
                        event.getEntity().m_20186_() + event.getEntity().m_20206_() * 0.6, event.getEntity().m_20189_(),
                        6, 0.3, 0.3, 0.3, 0.1);
                    sl.m_5594_(null, event.getEntity().m_20183_(), SoundEvents.f_12313_,
                        SoundSource.PLAYERS, 1.2f, 0.5f);
                }
            }
        }
        // bloodlust: heal a share of the damage dealt
        if (perk(attacker, "bloodlust") && attacker.m_21223_() < attacker.m_21233_()) {
            // Heals 10% of the final amount, capped at 4: an 18.6 hit heals 1.86, and any hit of
            // 40 or more heals 4. Only while the attacker is below maximum health.
            attacker.m_5634_(Math.min(4.0f, event.getAmount() * 0.10f));
        }
    }

    /** The leap perk reduces fall damage while transformed. */
    @SubscribeEvent
    public static void onWerewolfFall(net.minecraftforge.event.entity.living.LivingFallEvent event) {
        // Leap cuts fall damage to 30% of what it would otherwise be.
        if (event.getEntity() instanceof Player p && !p.m_9236_().f_46443_
            && transformed(p) && perk(p, "leap")) {
            event.setDamageMultiplier(event.getDamageMultiplier() * 0.3f);
        }
    }

    /** Sync transformed players to anyone who starts tracking them. */
    @SubscribeEvent
    public static void onWerewolfTrack(net.minecraftforge.event.entity.player.PlayerEvent.StartTracking event) {
        // Only transformed players are sent; a human player is not sent, so the viewer keeps
        // whatever CLIENT holds for that entity id, which defaults to 0 when there is nothing.
        if (event.getTarget() instanceof Player other && event.getEntity() instanceof ServerPlayer viewer
            && transformed(other)) {
            ModNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> viewer),
                new ModNetwork.WerewolfSync(other.m_19879_(), state(other)));
        }
    }

    @SubscribeEvent
    public static void onWerewolfLogin(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            // The stored state survives logout, so size, modifiers and client state are restored
            // from it on login.
            p.m_6210_();
            applyAttributes(p);
            sync(p);
            WolfTree.sync(p);
        }
    }

    /** Respawning always returns the player to human form. */
    @SubscribeEvent
    public static void onWerewolfRespawn(net.minecraftforge.event.entity.player.PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            // The state is written directly rather than through set, so no revert effects play,
            // and the room check is not needed.
            p.getPersistentData().m_128405_(KEY, 0);
            p.m_6210_();
            applyAttributes(p);
            sync(p);
            WolfTree.sync(p);
        }
    }

    @SubscribeEvent
    public static void onWerewolfDimension(net.minecraftforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            // Size, modifiers and client state are refreshed after a dimension change; the tree is
            // not re-synced here.
            p.m_6210_();
            applyAttributes(p);
            sync(p);
        }
    }

    @SubscribeEvent
    public static void onWerewolfClone(net.minecraftforge.event.entity.player.PlayerEvent.Clone event) {
        // Perk-tree data is copied on every clone, not only after death; the form state itself is
        // cleared separately on respawn.
        WolfTree.copy(event.getOriginal(), event.getEntity());
    }
}
