/*
 * Lets a player who carries a Soul Mirror collect the entity types of mobs they kill and later
 * take one of those forms, paying mana up front and again on a timed upkeep. Per-player state
 * lives in a compound under the player's persistent data: the souls list, the current form id and
 * an upkeep counter. Fuse progress and ability cooldowns live in static in-memory maps keyed by
 * player UUID. select and unmorph change the current id, then broadcast it, recompute size and
 * reapply attribute modifiers, in that order. Event handlers keep clients synced, resize the
 * hitbox, suppress hostile targeting and run per-tick upkeep, while ability dispatches a
 * form-specific action behind a shared cooldown.
 */
package com.ralsania.morph;

import com.ralsania.compat.CuriosCompat;
import com.ralsania.mana.ManaManager;
import com.ralsania.network.ModNetwork;
import com.ralsania.registry.ModItems;
import com.ralsania.werewolf.Werewolf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.DragonFireball;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * Soul Mirror mimicry. Killing a mob while carrying a Soul Mirror stores
 * that mob's soul; the player can then morph into any stored form for a
 * mana cost and upkeep, gaining its size, body traits and ability.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class Morph {

    /**
     * Key of the compound inside the player's persistent data that holds Souls, Current and
     * Upkeep; onMorphClone copies it to the new player entity so the souls survive respawn.
     */
    private static final String KEY = "MagicMorph";
    /**
     * Key on a mob's persistent data holding the UUID of the last player who attacked or hurt it
     * while morphed; each new provocation overwrites it, so only one player is remembered per mob.
     */
    private static final String PROVOKED = "MagicMorphProvoked";
    /**
     * Fixed modifier UUIDs let modifier() find and replace its own max-health and speed modifiers
     * instead of stacking a new one on every call.
     */
    private static final UUID VITALITY = UUID.fromString("3e9b7a14-6c2d-4f0e-b1a8-5d7c9e2f4a61");
    private static final UUID SWIFT = UUID.fromString("8b2f4c61-1e7a-4d3b-9c5f-0a6e8d2b7c14");
    private static final UUID SMALL_BODY = UUID.fromString("c41e8a27-5b3d-4f9a-8e62-1d7b0f3a9c58");
    /**
     * Id that is never treated as a form: souls() filters it out and type(String) returns null for
     * it, so even if stored it can never be selected.
     */
    private static final String NO_MORPH = "ralsania:mimic";

    /** Client-side synced morph ids per entity id. */
    public static final Map<Integer, String> CLIENT = new HashMap<>();
    /** Client-side synced morph data (souls list). */
    public static CompoundTag clientData = new CompoundTag();

    /**
     * Ticks elapsed since the fuse was primed, per player UUID; an absent entry means not primed.
     * Held only in memory, so it does not survive a restart, and select, unmorph and ability all
     * remove it.
     */
    private static final Map<UUID, Integer> FUSE = new HashMap<>();
    /**
     * Game time at which each player's next ability becomes usable; a missing entry reads as 0, so
     * a player who has never used an ability is ready.
     */
    private static final Map<UUID, Long> ABILITY_CD = new HashMap<>();

    private Morph() {
    }

    // ---------------------------------------------------------------- state

    public static CompoundTag data(Player player) {
        // On the client side the synced copy is returned instead. The server path creates the
        // compound lazily on first access, so callers can write into the returned tag and the
        // change is kept in persistent data.
        if (player.m_9236_().f_46443_) {
            return clientData;
        }
        CompoundTag root = player.getPersistentData();
        if (!root.m_128441_(KEY)) {
            root.m_128365_(KEY, new CompoundTag());
        }
        return root.m_128469_(KEY);
    }

    /**
     * A null player yields an empty list rather than an exception, so callers can pass an absent
     * player directly.
     */
    public static List<String> souls(@Nullable Player player) {
        List<String> out = new ArrayList<>();
        if (player == null) {
            return out;
        }
        // Entries are read as string tags, matching the StringTag values written by onSoulAbsorb
        // and grantSoul; a missing list yields an empty one.
        ListTag list = data(player).m_128437_("Souls", 8);
        for (int i = 0; i < list.size(); i++) {
            if (!NO_MORPH.equals(list.m_128778_(i))) {
                out.add(list.m_128778_(i));
            }
        }
        return out;
    }

    public static String current(Player player) {
        // Clients read the per-entity map filled from MorphSync packets, so other players' forms
        // resolve too; an unknown entity id gives "", meaning unmorphed.
        if (player.m_9236_().f_46443_) {
            return CLIENT.getOrDefault(player.m_19879_(), "");
        }
        return player.getPersistentData() == null ? "" : data(player).m_128461_("Current");
    }

    public static boolean morphed(Player player) {
        return player.getPersistentData() != null && !current(player).isEmpty();
    }

    @Nullable
    public static EntityType<?> type(Player player) {
        return type(current(player));
    }

    @Nullable
    public static EntityType<?> type(String id) {
        // Null, empty and the reserved id all mean no form; ids that fail to parse or are not
        // registered also give null, which lets onMorphTick detect and clear a stale current id.
        if (id == null || id.isEmpty() || NO_MORPH.equals(id)) {
            return null;
        }
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        return rl == null || !ForgeRegistries.ENTITY_TYPES.containsKey(rl)
                ? null : ForgeRegistries.ENTITY_TYPES.getValue(rl);
    }

    /** Finds the Soul Mirror in a curio slot, the offhand or the inventory. */
    public static ItemStack mirror(Player player) {
        // Search order is curio slot, then offhand, then main inventory, returning the first
        // match; the empty stack signals no mirror, which select, onSoulAbsorb and onMorphTick all
        // test.
        ItemStack curio = CuriosCompat.findEquipped(player, ModItems.SOUL_MIRROR.get());
        if (!curio.m_41619_()) {
            return curio;
        }
        if (player.m_21206_().m_150930_(ModItems.SOUL_MIRROR.get())) {
            return player.m_21206_();
        }
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_150930_(ModItems.SOUL_MIRROR.get())) {
                return stack;
            }
        }
        return ItemStack.f_41583_;
    }

    /**
     * Membership test by reference identity over the given types; with no candidates it returns
     * false.
     */
    private static boolean is(EntityType<?> t, EntityType<?>... any) {
        for (EntityType<?> candidate : any) {
            if (t == candidate) {
                return true;
            }
        }
        return false;
    }

    // --------------------------------------------------------------- tiers

    public record Tier(int mana, int ticks) {
    }

    /**
     * Default max health of the type, used to price the morph; 20 when the
     * type has no default attributes.
     */
    public static double baseHealth(EntityType<?> type) {
        // The unchecked cast only satisfies the compiler; any runtime failure for a type without
        // living defaults is caught and falls back to 20, so pricing never throws.
        try {
            @SuppressWarnings("unchecked")
            EntityType<? extends LivingEntity> lt = (EntityType<? extends LivingEntity>) type;
            if (!DefaultAttributes.m_22301_(lt)) {
                return 20.0;
            }
            AttributeSupplier supplier = DefaultAttributes.m_22297_(lt);
            if (!supplier.m_22258_(Attributes.f_22276_)) {
                return 20.0;
            }
            return supplier.m_22253_(Attributes.f_22276_);
        } catch (RuntimeException e) {
            return 20.0;
        }
    }

    /**
     * Thresholds are checked highest first: over 500 health costs 4 mana every 300 ticks,
     * boss-tagged or over 150 costs 3 per 400, over 40 costs 2 per 500, anything else 1 per 500. A
     * 100-health type lands in tier 2, and a boss-tagged type with 30 health still lands in tier
     * 3.
     */
    public static Tier baseTier(EntityType<?> type) {
        double hp = baseHealth(type);
        if (hp > 500.0) {
            return new Tier(4, 300);
        }
        if (type.m_204039_(Tags.EntityTypes.BOSSES) || hp > 150.0) {
            return new Tier(3, 400);
        }
        if (hp > 40.0) {
            return new Tier(2, 500);
        }
        return new Tier(1, 500);
    }

    /** Master/Thrift/Serenity apply on top. */
    public static Tier tier(Player player, EntityType<?> type) {
        Tier t = baseTier(type);
        // Serenity takes precedence over thrift, so the two never stack: a 500-tick interval
        // becomes 750 with serenity and 625 with thrift alone, meaning upkeep is charged less
        // often.
        float ticks = t.ticks() * (MirrorTree.has(player, "serenity") ? 1.5f
                : MirrorTree.has(player, "thrift") ? 1.25f : 1f);
        // Master lowers the cost by one but never below 1, so a 1-mana form still costs 1 and a
        // 4-mana form costs 3.
        int mana = Math.max(1, t.mana() - (MirrorTree.has(player, "master") ? 1 : 0));
        return new Tier(mana, Math.round(ticks));
    }

    // --------------------------------------------------------- absorption

    @SubscribeEvent
    public static void onSoulAbsorb(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        // Only server-side deaths of non-player entities count, and the damage source's entity
        // must be a server player carrying a mirror that mirror() can find.
        if (dead.m_9236_().f_46443_ || dead instanceof Player) {
            return;
        }
        Entity src = event.getSource().m_7639_();
        if (!(src instanceof ServerPlayer player) || mirror(player).m_41619_()) {
            return;
        }
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(dead.m_6095_());
        if (id == null) {
            return;
        }
        CompoundTag d = data(player);
        ListTag list = d.m_128437_("Souls", 8);
        // Duplicate check against the full stored list, reserved id included; a second kill of an
        // already bound type returns before any effect, experience or sync.
        for (int i = 0; i < list.size(); i++) {
            if (list.m_128778_(i).equals(id.toString())) {
                return; // already bound
            }
        }
        list.add(StringTag.m_129297_(id.toString()));
        // The list is put back explicitly because m_128437_ returns a fresh empty list when the
        // key is absent, and that list would otherwise not be attached to the compound.
        d.m_128365_("Souls", list);

        ServerLevel level = player.m_284548_();
        // Particle trail from the body to the player.
        Vec3 from = dead.m_20182_().m_82520_(0, dead.m_20206_() * 0.5, 0);
        Vec3 to = player.m_20182_().m_82520_(0, 1.0, 0);
        // Seventeen points at fractions 0, 1/16 up to 1 run from the body's mid-height to one
        // block above the player's feet, with two particles at each point.
        for (int i = 0; i <= 16; i++) {
            Vec3 point = from.m_165921_(to, i / 16.0);
            level.m_8767_(ParticleTypes.f_123746_, point.f_82479_, point.f_82480_, point.f_82481_, 2, 0.1, 0.1, 0.1,
                    0.01);
        }
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12404_, SoundSource.PLAYERS, 1.5f, 0.8f);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_276532_, SoundSource.PLAYERS, 1.0f, 1.4f);
        player.m_5661_(Component.m_237110_("message.ralsania.soul_absorbed",
                dead.m_6095_().m_20676_()).m_130940_(ChatFormatting.LIGHT_PURPLE), true);
        // Mirror-tree experience scales with the base tier, not the player-adjusted tier: a 1-mana
        // mob gives 20, a 4-mana one 80.
        MirrorTree.gain(player, 20 * baseTier(dead.m_6095_()).mana());
        // sync sends the updated souls list to the owner only; the current form is unchanged here,
        // so no broadcast is needed.
        sync(player);
    }

    /** Adds a soul directly if the id names a known entity type. */
    public static void grantSoul(ServerPlayer player, String id) {
        // Unknown, unregistered or reserved ids are rejected through type(), and duplicates
        // through souls(); unlike onSoulAbsorb this grants no experience and plays no effects.
        if (type(id) == null || souls(player).contains(id)) {
            return;
        }
        CompoundTag d = data(player);
        ListTag list = d.m_128437_("Souls", 8);
        list.add(StringTag.m_129297_(id));
        d.m_128365_("Souls", list);
        sync(player);
    }

    // ----------------------------------------------------------- morphing

    public static void select(ServerPlayer player, String id) {
        // An empty id is the request to return to normal form; it needs no mirror and costs no
        // mana.
        if (id.isEmpty()) {
            if (morphed(player)) {
                unmorph(player, null);
            }
            return;
        }
        if (mirror(player).m_41619_()) {
            player.m_5661_(Component.m_237115_("message.ralsania.soul_mirror_none")
                    .m_130940_(ChatFormatting.RED), true);
            return;
        }
        EntityType<?> type = type(id);
        // A type that is not an owned soul, or is already the current form, silently does nothing,
        // so reselecting the active form never charges mana.
        if (type == null || !souls(player).contains(id) || id.equals(current(player))) {
            return;
        }
        if (Werewolf.transformed(player)) {
            player.m_5661_(Component.m_237115_("message.ralsania.morph_werewolf")
                    .m_130940_(ChatFormatting.RED), true);
            return;
        }
        Tier t = tier(player, type);
        // Mana is consumed only after every other check has passed; if payment fails, the current
        // form, if any, is kept unchanged.
        if (!ManaManager.tryConsume(player, t.mana())) {
            return;
        }
        boolean was = morphed(player);
        // Switching straight from one form to another first withdraws the old form's flight, so a
        // non-flying new form does not keep it.
        if (was) {
            clearAbilities(player);
        }
        CompoundTag d = data(player);
        d.m_128359_("Current", id);
        // Resetting the counter gives the new form a full interval before its first upkeep charge,
        // and removing the fuse entry cancels any priming from the previous form.
        d.m_128405_("Upkeep", 0);
        FUSE.remove(player.m_20148_());
        ServerLevel level = player.m_284548_();
        level.m_8767_(ParticleTypes.f_123746_, player.m_20185_(), player.m_20186_() + 1.0,
                player.m_20189_(), 40, 0.5, 0.8, 0.5, 0.05);
        level.m_8767_(ParticleTypes.f_123789_, player.m_20185_(), player.m_20186_() + 1.0,
                player.m_20189_(), 30, 0.5, 0.8, 0.5, 0.1);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12052_, SoundSource.PLAYERS, 1.2f, 0.9f);
        if (MirrorTree.has(player, "bond")) {
            player.m_5634_(4f);
            player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 40, 0, false, false, true));
        }
        // Unprovoked hostiles stop chasing a player who takes a monster form.
        if (type.m_20674_() == MobCategory.MONSTER) {
            // Scans mobs within 32 blocks of the player's bounding box that currently target this
            // player; only hostile, unprovoked, non-boss mobs have their target cleared, the same
            // rule onMorphTarget enforces for later targeting.
            for (Mob m : level.m_6443_(Mob.class, player.m_20191_().m_82400_(32),
                    target -> target.m_5448_() == player)) {
                if (m instanceof Enemy && !provoked(m, player) && !m.m_6095_().m_204039_(Tags.EntityTypes.BOSSES)) {
                    m.m_6710_(null);
                }
            }
        }
        // Order matters: the id is already stored, so broadcast sends the new form, m_6210_ raises
        // EntityEvent.Size which onMorphSize answers from the stored type, and applyAttributes
        // reads morphed() and type() from the same data.
        broadcast(player);
        player.m_6210_();   // recompute size for the new form
        applyAttributes(player);
    }

    /**
     * Ends the current form; reasonKey, when given, is shown to the player as a gray status
     * message, and calling this while unmorphed does nothing.
     */
    public static void unmorph(ServerPlayer player, @Nullable String reasonKey) {
        if (!morphed(player)) {
            return;
        }
        clearAbilities(player);
        // Clearing Current is what makes the following size and attribute steps see the player as
        // unmorphed, so it must come before them.
        data(player).m_128359_("Current", "");
        FUSE.remove(player.m_20148_());
        ServerLevel level = player.m_284548_();
        level.m_8767_(ParticleTypes.f_123746_, player.m_20185_(), player.m_20186_() + 1.0,
                player.m_20189_(), 25, 0.4, 0.8, 0.4, 0.04);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12052_, SoundSource.PLAYERS, 1.0f, 1.3f);
        if (reasonKey != null) {
            player.m_5661_(Component.m_237115_(reasonKey).m_130940_(ChatFormatting.GRAY), true);
        }
        broadcast(player);
        player.m_6210_();
        applyAttributes(player);
    }

    private static void clearAbilities(ServerPlayer player) {
        // Flight is withdrawn only if the player may currently fly and neither the m_7500_ nor the
        // m_5833_ check holds; both flags are cleared so a player in mid-air starts falling.
        if (player.m_150110_().f_35936_
                && !player.m_7500_() && !player.m_5833_()) {
            player.m_150110_().f_35936_ = false;
            player.m_150110_().f_35935_ = false;
        }
        // Flight speed is reset to 0.05 in every case, the same value onMorphTick sets without
        // swift, and m_6885_ then sends the abilities to the client.
        player.m_150110_().m_35943_(0.05f);
        player.m_6885_();
    }

    /** Applies the tree's modifiers and lowers max health for the two small-body forms. */
    private static void applyAttributes(ServerPlayer player) {
        // Each modifier is recomputed from the current state on every call, so this one method
        // both adds and removes them: when unmorphed, all three amounts are 0 and the modifiers
        // are removed.
        boolean on = morphed(player);
        modifier(player.m_21051_(Attributes.f_22276_), VITALITY, "morph_vitality",
                on && MirrorTree.has(player, "vitality") ? 4.0 : 0.0, AttributeModifier.Operation.ADDITION);
        modifier(player.m_21051_(Attributes.f_22279_), SWIFT, "morph_swift",
                on && MirrorTree.has(player, "swift") ? 0.15 : 0.0, AttributeModifier.Operation.MULTIPLY_BASE);
        EntityType<?> t = on ? type(player) : null;
        // Only the two listed types get a negative max-health modifier equal to their base health
        // minus 20. A form with base health 6 gives -14, taking a default 20 down to 6. Every
        // other form gets 0, which removes the modifier.
        double small = t == EntityType.f_20549_ || t == EntityType.f_20550_
                ? baseHealth(t) - 20.0 : 0.0;
        modifier(player.m_21051_(Attributes.f_22276_), SMALL_BODY, "morph_small_body", small,
                AttributeModifier.Operation.ADDITION);
        // After max health drops, current health is clamped so it never exceeds the new maximum.
        if (player.m_21223_() > player.m_21233_()) {
            player.m_21153_(player.m_21233_());
        }
    }

    /**
     * Brings a fixed-UUID modifier to exactly the requested amount. An unchanged amount is left
     * alone; otherwise the old modifier is removed and, unless the amount is 0, a new one is
     * added. A null attribute instance is ignored.
     */
    private static void modifier(@Nullable AttributeInstance inst, UUID id, String name,
                                 double amount, AttributeModifier.Operation op) {
        if (inst == null) {
            return;
        }
        AttributeModifier old = inst.m_22111_(id);
        if (old != null && old.m_22218_() == amount) {
            return;
        }
        if (old != null) {
            inst.m_22120_(id);
        }
        if (amount != 0) {
            inst.m_22118_(new AttributeModifier(id, name, amount, op));
        }
    }

    public static void broadcast(ServerPlayer player) {
        // Sends the player's entity id and current form, possibly "", to every client tracking the
        // player and to the player, filling CLIENT on their side.
        ModNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new ModNetwork.MorphSync(player.m_19879_(), current(player)));
    }

    public static void sync(ServerPlayer player) {
        // Souls data goes only to its owner. Current is stripped from the copy because the form
        // reaches clients per entity through broadcast, and copying leaves the stored tag
        // untouched.
        CompoundTag copy = data(player).m_6426_();
        copy.m_128473_("Current");
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new ModNetwork.MorphData(copy));
    }

    @SubscribeEvent
    public static void onMorphTrack(PlayerEvent.StartTracking event) {
        // When a viewer starts tracking a morphed player, only that viewer gets the form;
        // unmorphed players send nothing, since the client's default of "" already means
        // unmorphed.
        if (event.getTarget() instanceof ServerPlayer other
                && event.getEntity() instanceof ServerPlayer viewer && morphed(other)) {
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                    new ModNetwork.MorphSync(other.m_19879_(), current(other)));
        }
    }

    @SubscribeEvent
    public static void onMorphLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // On login the owner receives the souls data and the form is rebroadcast, then size and
        // attribute modifiers are rebuilt from the stored current id.
        if (event.getEntity() instanceof ServerPlayer player) {
            sync(player);
            broadcast(player);
            player.m_6210_();
            applyAttributes(player);
        }
    }

    @SubscribeEvent
    public static void onMorphRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // After respawn only the data and form are resent; onMorphClone has already cleared
        // Current when the respawn followed a death.
        if (event.getEntity() instanceof ServerPlayer player) {
            sync(player);
            broadcast(player);
        }
    }

    @SubscribeEvent
    public static void onMorphDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // A dimension change resends data and form and recomputes the hitbox for the new level.
        if (event.getEntity() instanceof ServerPlayer player) {
            sync(player);
            broadcast(player);
            player.m_6210_();
        }
    }

    /** Souls survive death; the morph does not. */
    @SubscribeEvent
    public static void onMorphClone(PlayerEvent.Clone event) {
        // Copies the whole compound from the old player to the new one; Current is blanked only
        // when the clone followed a death, so a non-death clone keeps the form. Players without
        // the key get nothing copied.
        CompoundTag old = event.getOriginal().getPersistentData();
        if (old.m_128441_(KEY)) {
            CompoundTag copy = old.m_128469_(KEY).m_6426_();
            if (event.isWasDeath()) {
                copy.m_128359_("Current", "");
            }
            event.getEntity().getPersistentData().m_128365_(KEY, copy);
        }
    }

    // ------------------------------------------------------------- shapes

    /** Resizes the player to the form's dimensions, clamped to a sane range. */
    @SubscribeEvent
    public static void onMorphSize(EntityEvent.Size event) {
        // Runs on client and server alike, since type(player) reads CLIENT on the client;
        // unmorphed players and the sleeping and dying poses keep their normal size.
        if (!(event.getEntity() instanceof Player player) || player.getPersistentData() == null) {
            return;
        }
        EntityType<?> type = type(player);
        if (type == null || event.getPose() == Pose.SLEEPING || event.getPose() == Pose.DYING) {
            return;
        }
        EntityDimensions dims = type.m_20680_();
        // Width is clamped to 0.3–2.4 and height to 0.3–4.0. Crouching takes 85% of that height,
        // floored at 0.3, and the eye sits at 85% of the final height. A 3.0-tall form crouching
        // becomes 2.55 tall with eyes at about 2.17.
        float width = Math.max(0.3f, Math.min(2.4f, dims.f_20377_));
        float height = Math.max(0.3f, Math.min(4.0f, dims.f_20378_));
        if (event.getPose() == Pose.CROUCHING) {
            height = Math.max(0.3f, height * 0.85f);
        }
        event.setNewSize(EntityDimensions.m_20395_(width, height));
        event.setNewEyeHeight(height * 0.85f);
    }

    // ---------------------------------------------------------- ambush AI

    public static void provoke(Mob mob, Player player) {
        // Lets other code mark a mob as provoked by this player; onMorphAttack and onMorphHurtBy
        // write the same mark.
        mob.getPersistentData().m_128362_(PROVOKED, player.m_20148_());
    }

    private static boolean provoked(Mob mob, Player player) {
        CompoundTag d = mob.getPersistentData();
        // True only if the stored UUID is this player's; a mob provoked by someone else still
        // counts as unprovoked for this player.
        return d.m_128403_(PROVOKED) && d.m_128342_(PROVOKED).equals(player.m_20148_());
    }

    /**
     * While in a monster form, hostile mobs cannot target the player unless
     * that player provoked them. Bosses are unaffected.
     */
    @SubscribeEvent
    public static void onMorphTarget(LivingChangeTargetEvent event) {
        // Only server-side target changes made by a Mob whose new target is a player are
        // considered.
        if (!(event.getNewTarget() instanceof Player player)
                || !(event.getEntity() instanceof Mob mob) || mob.m_9236_().f_46443_) {
            return;
        }
        EntityType<?> type = type(player);
        // The shield applies only while the player's form is in the monster category and only
        // against mobs implementing Enemy; provoked mobs and boss-tagged mobs still target
        // normally.
        if (type == null || type.m_20674_() != MobCategory.MONSTER || !(mob instanceof Enemy)) {
            return;
        }
        if (provoked(mob, player) || mob.m_6095_().m_204039_(Tags.EntityTypes.BOSSES)) {
            return;
        }
        event.setCanceled(true);
    }

    /** Attacking a mob while morphed provokes it. */
    @SubscribeEvent
    public static void onMorphAttack(AttackEntityEvent event) {
        // Any form counts, not only monster forms; only the mark is written here, and it takes
        // effect later when onMorphTarget or select checks it.
        if (event.getTarget() instanceof Mob mob && morphed(event.getEntity())) {
            mob.getPersistentData().m_128362_(PROVOKED, event.getEntity().m_20148_());
        }
    }

    /** Mobs hurt by a morphed player are provoked. */
    @SubscribeEvent
    public static void onMorphHurtBy(LivingHurtEvent event) {
        // Covers damage whose source entity is a morphed player, so hits that raise no
        // AttackEntityEvent still provoke.
        if (event.getEntity() instanceof Mob mob
                && event.getSource().m_7639_() instanceof Player attacker && morphed(attacker)) {
            mob.getPersistentData().m_128362_(PROVOKED, attacker.m_20148_());
        }
    }

    // -------------------------------------------------------- abilities

    public static boolean canFly(EntityType<?> t) {
        // Types in this list have flight enabled each tick by onMorphTick.
        return is(t, EntityType.f_20550_, EntityType.f_20549_, EntityType.f_20508_,
                EntityType.f_20509_, EntityType.f_20453_, EntityType.f_20551_,
                EntityType.f_217014_, EntityType.f_20491_, EntityType.f_20496_,
                EntityType.f_20565_);
    }

    public static boolean burnsInSun(EntityType<?> t) {
        // Types in this list catch fire under the conditions checked in onMorphTick.
        return is(t, EntityType.f_20501_, EntityType.f_20530_, EntityType.f_20562_,
                EntityType.f_20524_, EntityType.f_20481_, EntityType.f_20509_);
    }

    public static boolean breathesWater(EntityType<?> t) {
        // Matched by mob category or by the explicit list; breathing forms get one effect always,
        // plus a second while in water unless the form is a monster.
        MobCategory c = t.m_20674_();
        return c == MobCategory.WATER_CREATURE || c == MobCategory.WATER_AMBIENT
                || c == MobCategory.UNDERGROUND_WATER_CREATURE
                || c == MobCategory.AXOLOTLS
                || is(t, EntityType.f_20562_, EntityType.f_20455_, EntityType.f_20563_,
                EntityType.f_20490_, EntityType.f_217012_);
    }

    public static boolean climbs(EntityType<?> t) {
        // Climbing forms have fall distance zeroed every tick and share an effect with three
        // listed types in onMorphTick.
        return is(t, EntityType.f_20479_, EntityType.f_20554_);
    }

    private static void effect(Player p, MobEffect e, int amp) {
        // Refreshes only when the effect is missing or has under 30 ticks left; onMorphTick calls
        // this every 10 ticks with a 60-tick duration, so the effect never lapses while the form
        // lasts. It is ambient, with no particles and no icon.
        MobEffectInstance cur = p.m_21124_(e);
        if (cur == null || cur.m_19557_() < 30) {
            p.m_7292_(new MobEffectInstance(e, 60, amp, true, false, false));
        }
    }

    /**
     * Per-tick upkeep of the current form: mana drain, flight and the
     * form's body effects.
     */
    @SubscribeEvent
    @SuppressWarnings("deprecation")
    public static void onMorphTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick at the end phase and only for server players.
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        EntityType<?> type = type(player);
        if (type == null) {
            // A stored id that no longer resolves, such as an unregistered type, is cleared
            // quietly, without unmorph's effects or attribute update.
            if (!current(player).isEmpty()) {
                data(player).m_128359_("Current", "");
                broadcast(player);
                player.m_6210_();
            }
            return;
        }
        // Losing the mirror or being transformed by Werewolf ends the form before any upkeep is
        // charged.
        if (mirror(player).m_41619_()) {
            unmorph(player, "message.ralsania.morph_no_mirror");
            return;
        }
        if (Werewolf.transformed(player)) {
            unmorph(player, null);
            return;
        }

        // Mana upkeep, charged once per tier interval.
        CompoundTag d = data(player);
        Tier t = tier(player, type);
        // Counts ticks in the saved Upkeep value. With a 500-tick tier it reaches 500 on the 500th
        // tick, resets to 0 and charges the tier's mana unless the abilities flag f_35937_ is set.
        // Failing to pay unmorphs; each successful charge gives 2 tree experience.
        int up = d.m_128451_("Upkeep") + 1;
        if (up >= t.ticks()) {
            up = 0;
            if (!player.m_150110_().f_35937_ && !ManaManager.tryConsume(player, t.mana())) {
                unmorph(player, "message.ralsania.morph_no_mana");
                return;
            }
            MirrorTree.gain(player, 2);
        }
        d.m_128405_("Upkeep", up);

        Level level = player.m_9236_();
        // Flying forms may fly.
        if (canFly(type)) {
            // Flight permission and speed are written only when they differ, so m_6885_ sends the
            // abilities only on a change.
            if (!player.m_150110_().f_35936_) {
                player.m_150110_().f_35936_ = true;
                player.m_6885_();
            }
            float speed = MirrorTree.has(player, "swift") ? 0.075f : 0.05f;
            if (player.m_150110_().m_35942_() != speed) {
                player.m_150110_().m_35943_(speed);
                player.m_6885_();
            }
        }
        // Climbing forms take no fall damage, so their fall distance is reset every tick.
        if (climbs(type)) {
            player.f_19789_ = 0;
        }
        // Body effects run only on every 10th tick of the player's tick counter, but both paths
        // call tickFuse, so the fuse advances every tick.
        if (player.f_19797_ % 10 != 0) {
            tickFuse(player);
            return;
        }
        // Body states, refreshed every half-second.
        if (burnsInSun(type) && level.m_46461_() && !level.m_46471_()
                && player.m_6844_(EquipmentSlot.HEAD).m_41619_()
                && player.m_213856_() > 0.5f && !player.m_20071_()
                && level.m_45527_(BlockPos.m_274561_(player.m_20185_(), player.m_20188_(), player.m_20189_()))) {
            // Burning needs all of these: m_46461_ true and m_46471_ false on the level, an empty
            // head slot, m_213856_ above 0.5, m_20071_ false, and m_45527_ true for the block at
            // eye height.
            player.m_20254_(8);
        }
        // Forms whose type reports m_20672_ get the f_19607_ effect through effect().
        if (type.m_20672_()) {
            effect(player, MobEffects.f_19607_, 0);
        }
        if (breathesWater(type)) {
            effect(player, MobEffects.f_19608_, 0);
            if (player.m_20069_() && type.m_20674_() != MobCategory.MONSTER) {
                effect(player, MobEffects.f_19593_, 0);
            }
        }
        // This single type gets its effect only while off the ground and moving downward.
        if (type == EntityType.f_20555_ && !player.m_20096_() && player.m_20184_().f_82480_ < 0) {
            effect(player, MobEffects.f_19591_, 0);
        }
        // The membership lists overlap, so a type listed in several receives each of those
        // effects.
        if (is(type, EntityType.f_20457_, EntityType.f_20560_, EntityType.f_20503_,
                EntityType.f_20499_, EntityType.f_20452_, EntityType.f_20553_,
                EntityType.f_20505_, EntityType.f_20517_, EntityType.f_243976_,
                EntityType.f_20525_, EntityType.f_20502_)) {
            effect(player, MobEffects.f_19596_, 0);
        }
        // These types get the effect at amplifier 1, one level above the others applied here.
        if (is(type, EntityType.f_20517_, EntityType.f_20526_, EntityType.f_20468_,
                EntityType.f_147035_, EntityType.f_217012_)) {
            effect(player, MobEffects.f_19603_, 1);
        }
        if (climbs(type) || is(type, EntityType.f_20566_, EntityType.f_20553_, EntityType.f_20505_)) {
            effect(player, MobEffects.f_19611_, 0);
        }
        // Climbing forms take no fall damage.
        if (climbs(type)) {
            // Fall distance is also reset every tick above.
            player.f_19789_ = 0;
        }
        // Reached on the 10th-tick path after the body effects; the other path already called
        // tickFuse, so each tick advances the fuse exactly once.
        tickFuse(player);
    }

    private static int cd(ServerPlayer player, int ticks) {
        // Instinct shortens every cooldown to 70%, rounded: 60 becomes 42, 18 becomes 13 and the
        // fuse's 200 becomes 140.
        return MirrorTree.has(player, "instinct") ? Math.round(ticks * 0.7f) : ticks;
    }

    private static boolean ready(ServerPlayer player) {
        // Compares against the level's game time. There is one shared timer per player, so any
        // ability's cooldown blocks every form's ability.
        return player.m_9236_().m_46467_() >= ABILITY_CD.getOrDefault(player.m_20148_(), 0L);
    }

    private static void cooldown(ServerPlayer player, int ticks) {
        ABILITY_CD.put(player.m_20148_(), player.m_9236_().m_46467_() + cd(player, ticks));
    }

    /**
     * Uses the current form's ability. Requires an empty main hand; pressing
     * triggers, and for the fuse form releasing defuses.
     */
    @SuppressWarnings("deprecation")
    public static void ability(ServerPlayer player, boolean down) {
        // Takes the key state. No form or a non-empty main hand aborts and also drops any primed
        // fuse, so holding an item while priming cancels it.
        EntityType<?> type = type(player);
        if (type == null || !player.m_21205_().m_41619_()) {  // tools stay tools
            FUSE.remove(player.m_20148_());
            return;
        }
        ServerLevel level = player.m_284548_();
        if (type == EntityType.f_20558_) { // hold to prime the fuse, release to defuse
            // Pressing while on cooldown does nothing, and releasing always defuses; only tickFuse
            // sets the cooldown, so releasing early costs none.
            if (down && ready(player)) {
                FUSE.put(player.m_20148_(), 0);
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_11837_, SoundSource.PLAYERS, 1.0f, 0.5f);
            } else if (!down) {
                FUSE.remove(player.m_20148_());
            }
            return;
        }
        // Every other form acts on press only, and release events are ignored.
        if (!down || !ready(player)) {
            return;
        }
        boolean echo = MirrorTree.has(player, "echo");
        Vec3 look = player.m_20154_();
        Vec3 eye = player.m_146892_();

        if (type == EntityType.f_20566_) { // teleport to the looked-at spot
            // Casts a ray of 32 blocks. A miss lands at the ray's end pulled back 0.6 along the
            // look, while a block hit lands centred on the block next to the hit face: hitting the
            // top of the block at (5,64,5) gives (5.5,65,5.5).
            HitResult hit = player.m_19907_(32.0, 1.0f, false);
            Vec3 to = hit.m_82450_().m_82546_(look.m_82490_(0.6));
            if (hit instanceof BlockHitResult bh && hit.m_6662_() != HitResult.Type.MISS) {
                BlockPos pos = bh.m_82425_().m_121945_(bh.m_82434_());
                to = new Vec3(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
            }
            level.m_8767_(ParticleTypes.f_123760_, player.m_20185_(), player.m_20186_() + 1,
                    player.m_20189_(), 30, 0.4, 0.8, 0.4, 0.3);
            player.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
            // Fall distance is zeroed so the teleport causes no fall damage on landing.
            player.f_19789_ = 0;
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0f, 1.0f);
            cooldown(player, 60);
        } else if (type == EntityType.f_20551_) { // small fireballs, three with echo
            for (int i = 0; i < (echo ? 3 : 1); i++) {
                // Each fireball gets a small Gaussian jitter on x and z and starts one look-vector
                // length ahead of the eye; echo spawns three per use.
                SmallFireball fb = new SmallFireball(level, player,
                        look.f_82479_ + level.f_46441_.m_188583_() * 0.05,
                        look.f_82480_,
                        look.f_82481_ + level.f_46441_.m_188583_() * 0.05);
                fb.m_6034_(eye.f_82479_ + look.f_82479_, eye.f_82480_ + look.f_82480_,
                        eye.f_82481_ + look.f_82481_);
                level.m_7967_(fb);
            }
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11705_, SoundSource.PLAYERS, 1.0f, 1.0f);
            cooldown(player, 20);
        } else if (type == EntityType.f_20453_) {
            // The last argument depends on echo: 2 with echo, otherwise 1. The fireball starts 1.5
            // look lengths ahead of the eye.
            LargeFireball fb = new LargeFireball(level, player, look.f_82479_, look.f_82480_, look.f_82481_,
                    echo ? 2 : 1);
            fb.m_6034_(eye.f_82479_ + look.f_82479_ * 1.5, eye.f_82480_ + look.f_82480_ * 1.5,
                    eye.f_82481_ + look.f_82481_ * 1.5);
            level.m_7967_(fb);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11923_, SoundSource.PLAYERS, 1.0f, 1.0f);
            cooldown(player, 60);
        } else if (type == EntityType.f_20496_) {
            WitherSkull skull = new WitherSkull(level, player, look.f_82479_, look.f_82480_, look.f_82481_);
            skull.m_6034_(eye.f_82479_ + look.f_82479_, eye.f_82480_ + look.f_82480_,
                    eye.f_82481_ + look.f_82481_);
            // echo is passed to m_37629_, so the skull differs only when the tree node is owned.
            skull.m_37629_(echo);
            level.m_7967_(skull);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12558_, SoundSource.PLAYERS, 1.0f, 1.0f);
            cooldown(player, 30);
        } else if (type == EntityType.f_20565_) {
            DragonFireball db = new DragonFireball(level, player, look.f_82479_, look.f_82480_, look.f_82481_);
            // The fireball starts two look lengths ahead of the eye; this ability has the
            // second-longest cooldown here.
            db.m_6034_(eye.f_82479_ + look.f_82479_ * 2, eye.f_82480_ + look.f_82480_ * 2,
                    eye.f_82481_ + look.f_82481_ * 2);
            level.m_7967_(db);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11896_, SoundSource.PLAYERS, 1.0f, 1.0f);
            cooldown(player, 80);
        } else if (is(type, EntityType.f_20524_, EntityType.f_20481_, EntityType.f_20513_)) {
            // Builds an arrow from a plain arrow item and shoots it at velocity 2.6 with
            // inaccuracy 1. Pickup is disallowed, so ability arrows cannot be collected as items,
            // and echo adds 2 to the base damage.
            AbstractArrow arrow = ProjectileUtil.m_37300_(player,
                    new ItemStack(Items.f_42412_), 1.0f);
            arrow.m_37251_(player, player.m_146909_(), player.m_146908_(), 0, 2.6f, 1);
            arrow.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
            if (echo) {
                arrow.m_36781_(arrow.m_36789_() + 2);
            }
            level.m_7967_(arrow);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12382_, SoundSource.PLAYERS, 1.0f, 1.0f);
            cooldown(player, 18);
        } else if (type == EntityType.f_20528_) {
            Snowball snowball = new Snowball(level, player);
            snowball.m_37251_(player, player.m_146909_(), player.m_146908_(), 0, 1.6f, 1);
            level.m_7967_(snowball);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12479_, SoundSource.PLAYERS, 1.0f, 1.0f);
            cooldown(player, 4);
        } else if (type == EntityType.f_20495_) {
            // Echo selects f_43583_, otherwise f_43582_. The throw uses the pitch minus 15
            // degrees, so it arcs higher than the look direction.
            ItemStack potion = PotionUtils.m_43549_(new ItemStack(Items.f_42736_),
                    echo ? Potions.f_43583_ : Potions.f_43582_);
            ThrownPotion pot = new ThrownPotion(level, player);
            pot.m_37446_(potion);
            pot.m_37251_(player, player.m_146909_() - 15, player.m_146908_(), 0, 0.9f, 1);
            level.m_7967_(pot);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12553_, SoundSource.PLAYERS, 1.0f, 1.0f);
            cooldown(player, 40);
        } else if (type == EntityType.f_20460_ || type == EntityType.f_20518_) {
            // Hits every living entity other than the player in a box widened 3.5 sideways and 1
            // vertically, for 10 damage or 14 with echo, adds 0.6 upward velocity and sets
            // f_19864_.
            float dmg = echo ? 14 : 10;
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                    player.m_20191_().m_82377_(3.5, 1.0, 3.5),
                    candidate -> candidate != player && candidate.m_6084_())) {
                e.m_6469_(player.m_269291_().m_269075_(player), dmg);
                e.m_20256_(e.m_20184_().m_82520_(0, 0.6, 0));
                e.f_19864_ = true;
            }
            level.m_8767_(ParticleTypes.f_123813_, player.m_20185_(), player.m_20186_() + 0.2,
                    player.m_20189_(), 6, 1.5, 0.1, 1.5, 0);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12057_, SoundSource.PLAYERS, 1.2f, 0.7f);
            cooldown(player, 60);
        } else if (type == EntityType.f_20568_) { // a line of fangs along the look direction
            // Yaw here is in radians from atan2(z, x) and serves for both placement and the fangs'
            // yaw. Fang i sits 1.25·i blocks out with warm-up i, so the fangs appear in sequence
            // outward: 8 fangs reach 10 blocks, and 12 with echo reach 15.
            float yaw = (float) Math.atan2(look.f_82481_, look.f_82479_);
            for (int i = 1; i <= (echo ? 12 : 8); i++) {
                double x = player.m_20185_() + Math.cos(yaw) * i * 1.25;
                double z = player.m_20189_() + Math.sin(yaw) * i * 1.25;
                level.m_7967_(new EvokerFangs(level, x, player.m_20186_(), z, yaw, i, player));
            }
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11862_, SoundSource.PLAYERS, 1.0f, 1.0f);
            cooldown(player, 80);
        } else if (type == EntityType.f_217015_) { // beam along the look direction
            // Particles mark 1 to 15 blocks along the look from the eye.
            for (int i = 1; i <= 15; i++) {
                Vec3 point = eye.m_82549_(look.m_82490_(i));
                level.m_8767_(ParticleTypes.f_235902_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0, 0, 0,
                        0);
            }
            // Coarse candidate box: the player's box stretched 15 along the look and inflated by
            // 1.
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                    player.m_20191_().m_82369_(look.m_82490_(15)).m_82400_(1.0),
                    candidate -> candidate != player && candidate.m_6084_())) {
                // Precise test: along is the distance of the target's centre along the unit look
                // vector, and the perpendicular distance must be under 1.6 plus its width. A
                // target 10 blocks ahead, 1 block off axis, width 0.6 gives 1 < 2.2, so it is hit
                // for 10 (14 with echo) and pushed 1.5 along the look horizontally and 0.4 up.
                Vec3 rel = e.m_20191_().m_82399_().m_82546_(eye);
                double along = rel.m_82526_(look);
                if (along > 0 && along < 15.5
                        && rel.m_82546_(look.m_82490_(along)).m_82553_() < 1.6 + e.m_20205_()) {
                    e.m_6469_(level.m_269111_().m_269285_(player), echo ? 14 : 10);
                    e.m_5997_(look.f_82479_ * 1.5, 0.4, look.f_82481_ * 1.5);
                }
            }
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 2.0f, 1.0f);
            cooldown(player, 100);
        }
    }

    /** Counts up a primed fuse and explodes once it reaches 30 ticks. */
    private static void tickFuse(ServerPlayer player) {
        // Called every tick from onMorphTick. The count increments before the check, so a fuse
        // primed at 0 explodes on the 30th following tick.
        Integer fuse = FUSE.get(player.m_20148_());
        if (fuse == null) {
            return;
        }
        FUSE.put(player.m_20148_(), ++fuse);
        ServerLevel level = player.m_284548_();
        // Smoke-style particles every 4th fuse tick show that the fuse is burning.
        if (fuse % 4 == 0) {
            level.m_8767_(ParticleTypes.f_123762_, player.m_20185_(), player.m_20186_() + 1.2,
                    player.m_20189_(), 4, 0.3, 0.3, 0.3, 0.01);
        }
        if (fuse >= 30) {
            FUSE.remove(player.m_20148_());
            // Radius is 3, or 4.5 with echo, centred half a block above the player's feet with the
            // player as source. A 200-tick cooldown then blocks the next prime and every other
            // ability.
            float radius = MirrorTree.has(player, "echo") ? 4.5f : 3.0f;
            level.m_254849_(player, player.m_20185_(), player.m_20186_() + 0.5, player.m_20189_(),
                    radius, Level.ExplosionInteraction.MOB);
            cooldown(player, 200);
        }
    }
}
