package com.ralsania.skill;

import com.ralsania.boss.ColossalEmeraldEntity;
import com.ralsania.boss.GolemBossEntity;
import com.ralsania.entity.mob.ArcaneSentinelEntity;
import com.ralsania.event.DodgeRoll;
import com.ralsania.gem.GemEffects;
import com.ralsania.mastery.Mastery;
import com.ralsania.mastery.Transform;
import com.ralsania.network.ModNetwork;
import com.ralsania.voiddim.eclipse.WyvernArmorItem;
import com.ralsania.werewolf.WolfArmorItem;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.DoubleFunction;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * "Attributes and skills": six attributes (STR/DEX/CON/INT/WIS/CHA) raised
 * from a point pool. Points arrive on two tracks: one per
 * {@link #LEVELS_PER_POINT} vanilla XP levels, plus milestone drops
 * ({@link #addPoints}). STR adds attack damage, DEX movement/attack speed and
 * faster rolls, CON max health and knockback resistance, INT extra mana and
 * more damage with Mastery blocks, WIS scales mana regen and softens some
 * damage types, CHA adds luck and a chance of free casts.
 *
 * <p>Attributes apply as Forge {@link AttributeModifier}s (fixed UUIDs,
 * reapplied on login/respawn) — nothing accumulates.
 * Cast hooks for spells are the {@link #bonusMana} /
 * {@link #regenFactor} / {@link #thrift} helpers.
 *
 * <p>Storage: {@code player.getPersistentData()}, copied over on death.
 * Level points come from the highest XP level reached (stored as MaxLevel),
 * so losing levels does not take points away.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class Skills {
    /**
     * Per-attribute cap, and also the denominator of curve().
     */
    public static final int MAX = 100;
    /** Vanilla XP levels per attribute point. */
    public static final int LEVELS_PER_POINT = 1;
    /** Cap for the level track: levels above this grant no more points. */
    public static final int LEVEL_CAP = 1000;
    /** XP levels charged for reverting all attributes (free in creative). */
    public static final int RESPEC_LEVELS = 10;
    /**
     * The persistent-data key. Changing it starts every character fresh, apart from the OLD_KEY
     * migration.
     */
    private static final String KEY = "MagicAttributes";
    private static final String OLD_KEY = "MagicSkills";

    /**
     * The id is the NBT key for each attribute, and the ordinal is both the upgrade request index
     * and the slot in the sync array. Reordering constants shifts both.
     */
    public enum Attr {
        STR("str"), DEX("dex"), CON("con"), INT("int"), WIS("wis"), CHA("cha");
        public final String id;
        Attr(String id) { this.id = id; }
    }

    /** Old single-attribute modifier from a previous version; cleaned on apply. */
    private static final UUID OLD_VIGOR = UUID.fromString("5b1e7a52-9c1d-4f0e-a3a2-6d7c2f0b9e11");
    /** One fixed modifier id per attribute we write to. */
    private static final Map<Attribute, UUID> IDS = Map.of(
            Attributes.f_22281_, UUID.fromString("0f4c5a8e-51d6-4c0a-9c1e-6a1c2b3d4e01"),
            Attributes.f_22279_, UUID.fromString("0f4c5a8e-51d6-4c0a-9c1e-6a1c2b3d4e02"),
            Attributes.f_22283_, UUID.fromString("0f4c5a8e-51d6-4c0a-9c1e-6a1c2b3d4e03"),
            Attributes.f_22276_, UUID.fromString("0f4c5a8e-51d6-4c0a-9c1e-6a1c2b3d4e04"),
            Attributes.f_22278_, UUID.fromString("0f4c5a8e-51d6-4c0a-9c1e-6a1c2b3d4e05"),
            Attributes.f_22286_, UUID.fromString("0f4c5a8e-51d6-4c0a-9c1e-6a1c2b3d4e06"));

    /** Client-side mirror, pushed from {@link ModNetwork.SkillSync}. */
    public static final Map<Attr, Integer> CLIENT = new EnumMap<>(Attr.class);
    /**
     * Unspent points as computed on the server.
     */
    public static int clientPoints;
    /** Client mirror of the highest level reached. */
    public static int clientMaxLevel;
    /** Client mirror of the milestone bonus points. */
    public static int clientBonus;

    /**
     * Each constant is the full bonus at MAX points, scaled by curve().
     */
    private static final double STR_DMG = 6.0;
    private static final double DEX_SPEED = 0.2;
    private static final double DEX_ATK = 0.25;
    private static final double CON_HP = 20.0;
    private static final double CON_KNOCK = 0.4;
    private static final double CHA_LUCK = 3.0;
    private static final int INT_MANA = 10;
    private static final float WIS_REGEN = 0.45f;
    private static final float WIS_RESIST = 0.35f;
    private static final float CHA_FREE = 0.2f;

    private Skills() {}

    // ---- storage --------------------------------------------------------

    private static CompoundTag data(Player player) {
        CompoundTag root = player.getPersistentData();
        // The tag is created on first access. Because of this, MaxLevel starts at the current XP
        // level, and levels earned before this never count as points.
        if (!root.m_128441_(KEY)) {
            CompoundTag d = new CompoundTag();
            if (root.m_128441_(OLD_KEY)) {
                // Migrate the old skill tree: unspent points plus everything
                // spent go into the new bonus pool. Attributes themselves
                // start fresh.
                CompoundTag old = root.m_128469_(OLD_KEY);
                int bonus = old.m_128451_("Points");
                // Every other key in the old tag is read as an int and added to the bonus. Keys
                // that are not ints add 0.
                for (String k : old.m_128431_()) {
                    if (!k.equals("Points")) bonus += old.m_128451_(k);
                }
                d.m_128405_("Bonus", bonus);
                root.m_128473_(OLD_KEY);
            }
            // Fresh level baseline: level progress past this grants
            // points; anything before the baseline is excluded.
            d.m_128405_("MaxLevel", player.f_36078_);
            root.m_128365_(KEY, d);
        }
        return root.m_128469_(KEY);
    }

    public static int get(Player player, Attr attr) {
        // On the client this reads the synced mirror instead of NBT.
        if (player.m_9236_().f_46443_) return CLIENT.getOrDefault(attr, 0);
        return data(player).m_128451_(attr.id);
    }

    private static int spent(CompoundTag d) {
        int n = 0;
        for (Attr a : Attr.values()) n += d.m_128451_(a.id);
        return n;
    }

    public static int points(Player player) {
        if (player.m_9236_().f_46443_) return clientPoints;
        CompoundTag d = data(player);
        // Clamped at 0 because spent can exceed the pool, for example when migrated data or a
        // lower LEVEL_CAP shrinks the pool.
        return Math.max(0, levelPoints(d.m_128451_("MaxLevel")) + d.m_128451_("Bonus") - spent(d));
    }

    /** @return total points the level track is worth at this level: one
     *  point per {@link #LEVELS_PER_POINT} levels, counting no levels above
     *  {@link #LEVEL_CAP}. */
    public static int levelPoints(int maxLevel) {
        // Example: level 1500 gives 1000 points, and a negative level gives 0.
        return Math.min(LEVEL_CAP, Math.max(0, maxLevel)) / LEVELS_PER_POINT;
    }

    /** One-time check: if spent points exceed the current pool, all
     *  attributes are reset. Flagged, so it runs once per character. */
    private static void refundIfOverspent(ServerPlayer player) {
        CompoundTag d = data(player);
        // The flag is set before the comparison, so the check runs once whether or not anything
        // was overspent.
        if (d.m_128471_("Rev2")) return;
        d.m_128379_("Rev2", true);
        if (spent(d) > levelPoints(d.m_128451_("MaxLevel")) + d.m_128451_("Bonus")) {
            // The keys are removed, and reads of missing keys return 0.
            for (Attr a : Attr.values()) d.m_128473_(a.id);
            apply(player);
            player.m_5661_(
                    Component.m_237115_("message.ralsania.attr_refund")
                            .m_130940_(ChatFormatting.GOLD), false);
        }
    }

    /** Milestone drop (boss kills). Announces itself; level points flow
     *  automatically via the {@link #onPlayerTick} level check. */
    public static void addPoints(ServerPlayer player, int amount, String reasonKey) {
        CompoundTag d = data(player);
        // amount is added unchecked, so a negative value would shrink the bonus pool.
        d.m_128405_("Bonus", d.m_128451_("Bonus") + amount);
        player.m_5661_(Component.m_237110_(
                "message.ralsania.skill_points", new Object[]{amount, Component.m_237115_(reasonKey)})
                .m_130940_(ChatFormatting.GOLD), false);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12275_, SoundSource.PLAYERS, 1f, 1.5f);
        sync(player);
    }

    // ---- upgrades -------------------------------------------------------

    /** Spends a point on {@code ordinal}, or (-1) reverts all attributes for
     *  {@link #RESPEC_LEVELS} XP levels. Validates everything server-side. */
    public static void upgrade(ServerPlayer player, int ordinal) {
        CompoundTag d = data(player);
        if (ordinal == -1) {
            // When nothing is spent, the respec returns before any XP is charged.
            if (spent(d) == 0) return;
            if (!player.m_150110_().f_35937_) {
                if (player.f_36078_ < RESPEC_LEVELS) {
                    player.m_5661_(Component.m_237110_(
                            "message.ralsania.mastery_xp", new Object[]{RESPEC_LEVELS})
                            .m_130940_(ChatFormatting.RED), true);
                    return;
                }
                // The levels are taken before the reset. If there are too few, the code above
                // returns without changing anything.
                player.m_6749_(-RESPEC_LEVELS);
            }
            for (Attr a : Attr.values()) d.m_128405_(a.id, 0);
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11998_, SoundSource.PLAYERS, 1f, 1f);
            apply(player);
            sync(player);
            return;
        }
        // Any ordinal other than -1 outside the enum range is ignored.
        if (ordinal < 0 || ordinal >= Attr.values().length) return;
        Attr a = Attr.values()[ordinal];
        // The point check comes before the increment, and each attribute stops at MAX.
        if (points(player) <= 0 || d.m_128451_(a.id) >= MAX) return; // no points/maxed
        d.m_128405_(a.id, d.m_128451_(a.id) + 1);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11887_, SoundSource.PLAYERS, 1f, 1.2f);
        apply(player);
        sync(player);
    }

    // ---- applying the attributes ----------------------------------------

    /** Writes one attribute modifier, or clears it when {@code amount} is 0. */
    private static void modifier(Player player, Attribute attr, double amount,
                                 AttributeModifier.Operation op) {
        AttributeInstance inst = player.m_21051_(attr);
        if (inst == null) return;
        UUID id = IDS.get(attr);
        // The old modifier is removed first, so reapplying replaces it instead of stacking a
        // second one with the same id.
        inst.m_22120_(id);
        // At 0 nothing is re-added, so an empty attribute leaves no modifier behind.
        if (amount != 0) {
            inst.m_22125_(new AttributeModifier(id, "ralsania attribute", amount, op));
        }
    }

    /** Recomputes every attribute modifier from the stored points. Call on
     *  login, respawn, and after every upgrade. */
    public static void apply(Player player) {
        // Clean up the retired single-attribute vigor modifier.
        AttributeInstance hp = player.m_21051_(Attributes.f_22276_);
        // Removed on every apply, so characters that still carry the old modifier lose it.
        if (hp != null) hp.m_22120_(OLD_VIGOR);

        modifier(player, Attributes.f_22281_,
                STR_DMG * curve(player, Attr.STR),
                AttributeModifier.Operation.ADDITION);
        // MULTIPLY_BASE: DEX 100 adds 20% movement speed and 25% attack speed on top of the base
        // values.
        modifier(player, Attributes.f_22279_,
                DEX_SPEED * curve(player, Attr.DEX),
                AttributeModifier.Operation.MULTIPLY_BASE);
        modifier(player, Attributes.f_22283_,
                DEX_ATK * curve(player, Attr.DEX),
                AttributeModifier.Operation.MULTIPLY_BASE);
        // Whole health points only (half-heart steps), rounded down.
        modifier(player, Attributes.f_22276_,
                Math.floor(CON_HP * curve(player, Attr.CON)),
                AttributeModifier.Operation.ADDITION);
        modifier(player, Attributes.f_22278_,
                CON_KNOCK * curve(player, Attr.CON),
                AttributeModifier.Operation.ADDITION);
        modifier(player, Attributes.f_22286_,
                CHA_LUCK * curve(player, Attr.CHA),
                AttributeModifier.Operation.ADDITION);

        // Clamp current health when a respec (or anything else) shrinks the cap.
        if (player.m_21223_() > player.m_21233_()) player.m_21153_(player.m_21233_());
    }

    /** Pushes points, spends, max level and bonus to the client. */
    public static void sync(ServerPlayer player) {
        CompoundTag d = data(player);
        // Layout: the six attribute values in ordinal order, then MaxLevel, then Bonus. receive()
        // depends on this order.
        int[] levels = new int[Attr.values().length + 2];
        for (Attr a : Attr.values()) levels[a.ordinal()] = d.m_128451_(a.id);
        levels[Attr.values().length] = d.m_128451_("MaxLevel");
        levels[Attr.values().length + 1] = d.m_128451_("Bonus");
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new ModNetwork.SkillSync(points(player), levels));
    }

    /** Client-side handler for {@link ModNetwork.SkillSync}. */
    public static void receive(int points, int[] levels) {
        clientPoints = points;
        for (Attr a : Attr.values()) {
            // Shorter arrays are tolerated, and missing slots read as 0.
            CLIENT.put(a, a.ordinal() < levels.length ? levels[a.ordinal()] : 0);
        }
        clientMaxLevel = levels.length > Attr.values().length ? levels[Attr.values().length] : 0;
        clientBonus = levels.length > Attr.values().length + 1 ? levels[Attr.values().length + 1] : 0;
    }

    // ---- stat formulas --------------------------------------------------

    /** Diminishing returns: the first points are strong, the last ones modest. */
    public static double curve(int v) {
        // v is clamped to 0..MAX. Example: v = 25 gives t = 0.25 and a curve of 1 - 0.5625 =
        // 0.4375.
        double t = Math.max(0, Math.min(MAX, v)) / (double) MAX;
        return 1 - (1 - t) * (1 - t); // 0→0, 25%→0.44, 50%→0.75, 100%→1
    }

    private static double curve(Player player, Attr a) {
        return curve(get(player, a));
    }

    /** INT: 0→0, 25%→4, 50%→7, 75%→9, 100%→10 extra mana. */
    public static int bonusMana(Player player) {
        // The 1e-6 keeps a product that lands just under a whole number from losing a point to
        // floor.
        return (int) Math.floor(INT_MANA * curve(player, Attr.INT) + 1e-6);
    }

    /** WIS: multiplier (≤1) on natural mana regen. */
    public static float regenFactor(Player player) {
        // At WIS 100 this gives 1 - 0.45 = 0.55.
        return 1f - WIS_REGEN * (float) curve(player, Attr.WIS);
    }

    /** CHA: rolls for a free (cost-less) cast. */
    public static boolean thrift(Player player) {
        double c = CHA_FREE * curve(player, Attr.CHA);
        // The c > 0 test skips the random draw when CHA is 0. At CHA 100 the chance is 20%.
        return c > 0 && player.m_217043_().m_188501_() < c;
    }

    /** Roll cooldown in ticks: 40 minus the DEX curve and armor bonuses,
     *  floored at 8 ticks before gem effects; halved (min 4) while focused. */
    public static int rollCooldown(Player player) {
        // Example: DEX 100 gives 40 - 25 = 15, and four wolf pieces take another 12, leaving 3,
        // which is raised to 8. Gem effects run after that floor, so they can go below 8. While
        // focused the result is halved by integer division with a minimum of 4.
        int t = Math.max(8, 40 - (int) Math.round(25 * curve(player, Attr.DEX))
                - WolfArmorItem.pieces(player) * 3
                - WyvernArmorItem.pieces(player) * 4);
        t = GemEffects.rollCooldown(player, t);
        return Transform.focused(player)
                ? Math.max(4, t / 2) : t;
    }

    /** Invulnerability ticks per roll: 8 base, +10 at 100 DEX. */
    public static int rollIframes(Player player) {
        // Example: DEX 50 gives 8 + round(7.5) = 16 ticks.
        return DodgeRoll.IFRAMES + (int) Math.round(10 * curve(player, Attr.DEX));
    }

    /** One-line "current effect" summary for the screen. */
    public static Component now(Attr a, int v) {
        // One decimal, with ".0" dropped and a decimal comma. For example 7.5 shows as "7,5" and
        // 10.0 as "10".
        DoubleFunction<String> f = d -> String.format(Locale.ROOT, "%.1f", d)
                .replace(".0", "").replace('.', ',');
        double c = curve(v);
        return switch (a) {
            case STR -> Component.m_237110_("attr.ralsania.str.now",
                    new Object[]{f.apply(STR_DMG * c)});
            case DEX -> Component.m_237110_("attr.ralsania.dex.now",
                    new Object[]{f.apply(DEX_SPEED * c * 100), f.apply(DEX_ATK * c * 100),
                    f.apply((40 - Math.round(25 * c)) / 20.0)});
            case CON -> Component.m_237110_("attr.ralsania.con.now",
                    new Object[]{f.apply(Math.floor(CON_HP * c) / 2), f.apply(CON_KNOCK * c * 100)});
            case INT -> Component.m_237110_("attr.ralsania.int.now",
                    new Object[]{(int) Math.floor(INT_MANA * c + 1e-6), f.apply(INT_DMG * c * 100)});
            case WIS -> Component.m_237110_("attr.ralsania.wis.now",
                    new Object[]{f.apply(1 / (1 - WIS_REGEN * c)), f.apply(WIS_RESIST * c * 100)});
            case CHA -> Component.m_237110_("attr.ralsania.cha.now",
                    new Object[]{f.apply(CHA_LUCK * c), f.apply(CHA_FREE * c * 100)});
        };
    }

    // ---- events ---------------------------------------------------------

    /** INT: damage bonus for attacks with a Mastery block held. */
    private static final float INT_DMG = 0.4f;

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        DamageSource src = event.getSource();
        // INT: magic attacks (Mastery block weapons) deal more damage.
        if (src.m_7639_() instanceof ServerPlayer attacker
                && attacker != event.getEntity()
                && Mastery.heldBlock(attacker) != null) {
            int in = get(attacker, Attr.INT);
            // INT 100 multiplies damage by 1.4. If a player hits another player, both this and the
            // WIS reduction can apply.
            if (in > 0) event.setAmount(event.getAmount() * (1f + INT_DMG * (float) curve(in)));
        }
        // WIS: less damage from the damage types in these four tags.
        if (event.getEntity() instanceof ServerPlayer player) {
            int wis = get(player, Attr.WIS);
            if (wis > 0 && (src.m_269533_(DamageTypeTags.f_268745_)
                    || src.m_269533_(DamageTypeTags.f_268419_)
                    || src.m_269533_(DamageTypeTags.f_268725_)
                    || src.m_269533_(DamageTypeTags.f_268731_))) {
                // WIS 100 multiplies damage of these types by 0.65.
                event.setAmount(event.getAmount() * (1f - WIS_RESIST * (float) curve(wis)));
            }
        }
    }

    /** Level track: one point per {@link #LEVELS_PER_POINT} vanilla levels,
     *  checked once per second — covers every XP source (orbs, bottles,
     *  commands) without touching pickup or casting logic. */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs on the server only, and once per tick phase.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer p)) return;
        // tickCount % 20 limits this to once per second.
        if (p.f_19797_ % 20 != 0) return;
        CompoundTag d = data(p);
        int max = d.m_128451_("MaxLevel");
        // MaxLevel only ever rises, so losing levels never removes points.
        if (p.f_36078_ > max) {
            // Past LEVEL_CAP this is 0, so no message is shown, but MaxLevel is still stored and
            // synced.
            int gained = Math.max(0, levelPoints(p.f_36078_)
                    - levelPoints(max));
            d.m_128405_("MaxLevel", p.f_36078_);
            if (gained > 0) p.m_5661_(Component.m_237110_(
                    "message.ralsania.attr_points", new Object[]{gained}).m_130940_(ChatFormatting.GOLD), true);
            sync(p);
        }
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        CompoundTag old = event.getOriginal().getPersistentData();
        if (old.m_128441_(KEY)) {
            // Without this, the attributes would be lost when the player entity is replaced.
            event.getEntity().getPersistentData().m_128365_(KEY, old.m_128469_(KEY).m_6426_());
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            // The refund runs before apply so that the modifiers reflect any reset.
            refundIfOverspent(p); // one-time reset if overspent
            apply(p);
            sync(p);
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            apply(p);
            sync(p);
        }
    }

    @SubscribeEvent
    public static void onDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Resends the mirror after a dimension change.
        if (event.getEntity() instanceof ServerPlayer p) sync(p);
    }

    /**
     * Boss milestones move the pool: Golem boss +2, Colossal Emerald +3,
     * Arcane Sentinel (or purple herald) +1 — for every non-spectator
     * within 48 blocks.
     */
    @SubscribeEvent
    public static void onBossDeath(LivingDeathEvent event) {
        LivingEntity e = event.getEntity();
        // Client-side deaths are ignored, so points are only awarded on the server.
        if (e.m_9236_().f_46443_) return;
        int pts;
        String reason;
        if (e instanceof GolemBossEntity) {
            pts = 2;
            reason = "message.ralsania.skill_reason_golem";
        } else if (e instanceof ColossalEmeraldEntity) {
            pts = 3;
            reason = "message.ralsania.skill_reason_golem";
        } else if (e instanceof ArcaneSentinelEntity) {
            pts = 1;
            reason = e.getPersistentData().m_128471_("MBPurpleHerald")
                    ? "message.ralsania.skill_reason_herald"
                    : "message.ralsania.skill_reason_sentinel";
        } else {
            return;
        }
        for (ServerPlayer p : ((ServerLevel) e.m_9236_()).m_6907_()) {
            // Compared against the squared distance, 48 × 48 = 2304. Spectators are skipped.
            if (p.m_20280_(e) < 48 * 48 && !p.m_5833_()) {
                addPoints(p, pts, reason);
            }
        }
    }
}
