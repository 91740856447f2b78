/*
 * Runs a trainer mob that players pay and then fight in numbered trials. A right-click opens a
 * screen built by openScreen, and the player's choice comes back through action, which either
 * records an offering or calls start. During a fight the server AI tick either watches summoned
 * golems (level 2) or picks one attack at a time, and steps it through begin, the matching tick
 * method and finish. Incoming damage is filtered by the damage override and finalDamage, and end
 * resets the fight, moves Pantano home and writes lesson progress and rewards into the player's
 * dagger-tree data. ATTACK and ATTACK_START are synced so the client can time animations through
 * attackTime.
 */
package com.ralsania.ronin;

import com.ralsania.boss.BossFx;
import com.ralsania.boss.BossTrophies;
import com.ralsania.event.Achievements;
import com.ralsania.item.LimitBreakerItem;
import com.ralsania.mastery.DaggerTree;
import com.ralsania.mastery.RoninTechniques;
import com.ralsania.network.ModNetwork;
import com.ralsania.voiddim.ModVoidExtra;
import com.ralsania.voiddim.extra.FracturedColossusEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

/**
 * Pantano, the swamp ronin who runs the dagger trial. Players hand over an
 * offering, then fight lessons of rising difficulty; lesson 2 is a golem
 * trial, and from lesson 3 on Pantano chains combos and turns furious.
 */
public class PantanoEntity extends PathfinderMob implements TrialMaster {

    /**
     * Attack ids stored in the synced ATTACK value. NONE means idle between attacks, and WATCH is
     * only set by the golem trial. The AI dispatch sends every id without its own case to
     * tickFury.
     */
    public static final int NONE = 0;
    public static final int DASH = 1;
    public static final int SPIN = 2;
    public static final int LEAP = 3;
    public static final int FURY = 4;
    public static final int WATCH = 5;
    public static final int QUAKE = 6;

    /** Per-hit damage ceiling. */
    public static final float DAMAGE_CAP = 20f;
    /** Persistent-data flag marking the summoned trial golems. */
    public static final String GOLEM_TAG = "MagicPantanoGolem";

    /**
     * Purple dust used for every warning telegraph drawn before an attack lands, and also for the
     * golem spawns and the fury phase.
     */
    public static final DustParticleOptions MARK =
            new DustParticleOptions(new Vector3f(0.70f, 0.20f, 0.95f), 1.5f);
    /**
     * Smaller dust shown with the reflect flash and as the arrival puff when end teleports Pantano
     * home.
     */
    private static final DustParticleOptions SPORE =
            new DustParticleOptions(new Vector3f(0.55f, 0.30f, 0.85f), 1.0f);
    /** Base rate that stretches attack cooldowns. */
    private static final float ATTACK_RATE = 0.65f;

    /**
     * ATTACK and ATTACK_START tell the client which attack is running and on which server tick it
     * began; animStart turns the second into a client-side start.
     */
    private static final EntityDataAccessor<Integer> ATTACK =
            SynchedEntityData.m_135353_(PantanoEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> ATTACK_START =
            SynchedEntityData.m_135353_(PantanoEntity.class, EntityDataSerializers.f_135028_);
    /**
     * FIGHTING gates the interaction, the AI, the damage rules and the ambient sound. FURIOUS
     * raises damage, chase speed and attack rate, and turns on the particles.
     */
    private static final EntityDataAccessor<Boolean> FIGHTING =
            SynchedEntityData.m_135353_(PantanoEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> FURIOUS =
            SynchedEntityData.m_135353_(PantanoEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Anchor for idle patrol, the golem ring, the leash and the teleport in end. If still null on
     * the first server AI tick, it is filled with the current position, and it is the only field
     * that is saved.
     */
    @Nullable private BlockPos home;
    /**
     * UUID of the player in the current trial, null outside fights. Only this player can deal
     * regular damage, and only with a dagger.
     */
    @Nullable private UUID challenger;
    /**
     * Level passed to start. end reads it to pick rewards, and the AI reads it for attack choice,
     * cooldown rate and leash length.
     */
    private int fightLevel;
    public int clientLandTick = Integer.MIN_VALUE;
    /** Attack tick at which the current leap landed, or -1 until it does. */
    private int landedAt = -1;
    /** Set when an outsider hits during a trial: triples health and damage. */
    private boolean enraged;
    /**
     * Keeps the fury meditation to at most once per fight. start presets it for level 4, which
     * begins furious.
     */
    private boolean furyDone;
    /**
     * Follow-up attacks still owed in the current combo. While it is above zero, finish uses a
     * short fixed cooldown, and dash and leap warnings shrink.
     */
    private int comboLeft;
    /**
     * Counted up before each attack step, so the first step of an attack sees 1.
     */
    private int attackTicks;
    /**
     * Ticks left before the next attack pick. It only counts down while Pantano is idle between
     * attacks.
     */
    private int cooldown;
    /**
     * Previous attack id, or 11 for any combo attack. It is used to avoid repeating the same move.
     */
    private int lastAttack;
    /**
     * Fixed point an attack targets: the dash lane start, or the leap and quake landing spot. It
     * is frozen once the attack's tracking window ends; dir is the dash's horizontal unit
     * direction.
     */
    private Vec3 aim = Vec3.f_82478_;
    private Vec3 dir = new Vec3(0, 0, 1);
    /**
     * Entity ids already hit by the current dash, so each is hit once; begin clears it.
     */
    private final Set<Integer> struck = new HashSet<>();
    /**
     * UUIDs of the summoned golems. They are looked up each tick for the win check and removed by
     * clearGolems.
     */
    private final List<UUID> golems = new ArrayList<>();
    /**
     * Last tick at which each message key was shouted, used for the 60-tick throttle in shout.
     */
    private final Map<String, Integer> lastSaid = new HashMap<>();

    public PantanoEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.f_21364_ = 0;
        this.m_21530_();
        // Daggers are equipped at construction, and the AI tick equips them again whenever a hand
        // loses its dagger.
        equipDaggers();
    }

    /**
     * Puts a fresh abyssal dagger stack in each hand on every call, and passes 0 to m_21409_ for
     * both slots.
     */
    private void equipDaggers() {
        Item dagger = ModRonin.ABYSSAL_DAGGER.get();
        this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(dagger));
        this.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(dagger));
        this.m_21409_(EquipmentSlot.MAINHAND, 0f);
        this.m_21409_(EquipmentSlot.OFFHAND, 0f);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // The 1500 and 0.36 here match the values that end and the load method restore, so they
        // are the idle stats.
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 1500.0)
                .m_22268_(Attributes.f_22281_, 6.0)
                .m_22268_(Attributes.f_22284_, 4.0)
                .m_22268_(Attributes.f_22279_, 0.36)
                .m_22268_(Attributes.f_22277_, 48.0)
                .m_22268_(Attributes.f_22278_, 1.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(ATTACK, NONE);
        this.f_19804_.m_135372_(ATTACK_START, 0);
        this.f_19804_.m_135372_(FIGHTING, false);
        this.f_19804_.m_135372_(FURIOUS, false);
    }

    public int attack() { return this.f_19804_.m_135370_(ATTACK); }
    // Client-local attack start tick, used for animation.
    private int clientAnimStart = Integer.MIN_VALUE;
    private int clientAnimSeen = Integer.MIN_VALUE;
    /** True while the current fight is a rematch. */
    private boolean rematch;

    /**
     * On the server this returns the synced start tick directly. Example: the client first sees
     * start 200 while its own tick is 950, so clientAnimStart becomes 950. If syncWarn then lowers
     * the server value to 196, the client start moves to 946, putting the animation four ticks
     * further along.
     */
    private int animStart() {
        int server = this.f_19804_.m_135370_(ATTACK_START);
        if (!this.m_9236_().f_46443_) return server;
        // Server tick values are not used on the client. A later synced start marks a new attack,
        // and the client's own tick at that moment becomes the animation start; an earlier one is
        // a shortened warning and moves the animation start back by the same amount.
        if (server != clientAnimSeen) {
            if (server < clientAnimSeen) clientAnimStart -= clientAnimSeen - server;
            else clientAnimStart = this.f_19797_;
            clientAnimSeen = server;
        }
        return clientAnimStart;
    }
    /**
     * Ticks since the current attack began plus the partial tick, on the calling side's own clock;
     * it is 0 at the start.
     */
    public float attackTime(float partial) { return this.f_19797_ - animStart() + partial; }
    public boolean fighting() { return this.f_19804_.m_135370_(FIGHTING); }
    public boolean furious() { return this.f_19804_.m_135370_(FURIOUS); }
    public void setHome(BlockPos home) { this.home = home; }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 10f));
        this.f_21345_.m_25352_(9, new RandomLookAroundGoal(this));
    }

    @Override public boolean m_6785_(double d) { return false; }
    @Override public boolean m_7327_(Entity target) { return false; }
    @Override public boolean m_142535_(float distance, float mult, DamageSource source) { return false; }
    @Override public boolean m_6094_() { return fighting(); }

    // ---------------------------------------------------------------------
    //  Trial & progression
    // ---------------------------------------------------------------------

    public static Map<Supplier<Item>, Integer> requirements(int lesson) {
        // Only lesson 0 costs anything, one item. For every other lesson the map is empty, so paid
        // returns true and deliver takes nothing.
        Map<Supplier<Item>, Integer> m = new LinkedHashMap<>();
        if (lesson == 0) m.put(() -> Items.f_42400_, 1);
        return m;
    }

    private static CompoundTag data(Player p) {
        // All Pantano progress lives in the dagger tree's per-player tag: "pantano" holds the
        // lesson, "pantano.del" the delivered counts, and "pantano.shades" the sunglasses flag.
        return DaggerTree.TREE.data(p);
    }

    public static int lesson(Player p) {
        // A missing key reads as 0, so a new player starts at lesson 0.
        return data(p).m_128451_("pantano");
    }

    private static String key(Item item) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        // Unregistered items all share the key "?".
        return id == null ? "?" : id.toString();
    }

    private static int given(Player p, Item item) {
        // How many of the item the player has already handed over, keyed by registry id; 0 if
        // none.
        return data(p).m_128469_("pantano.del").m_128451_(key(item));
    }

    private static boolean paid(Player p, int lesson) {
        // Every listed item's delivered count must reach its need, so an empty requirement map
        // counts as paid at once.
        for (var e : requirements(lesson).entrySet()) {
            if (given(p, e.getKey().get()) < e.getValue()) return false;
        }
        return true;
    }

    private static int have(Player p, Item item) {
        int n = 0;
        // Sums stack counts across the inventory's item list. Where daggers are required, the
        // offhand is checked separately by the caller.
        for (ItemStack s : p.m_150109_().f_35974_) if (s.m_150930_(item)) n += s.m_41613_();
        return n;
    }

    /**
     * Takes at most what is still owed and what the player holds. Example: need 1, delivered 0 and
     * holding 5 gives n = 1, so one item is removed and the delivered count becomes 1. A second
     * call gives n = 0 and takes nothing. Returns whether anything was taken.
     */
    private static boolean deliver(ServerPlayer p, int lesson) {
        CompoundTag del = data(p).m_128469_("pantano.del");
        boolean any = false;
        for (var e : requirements(lesson).entrySet()) {
            Item item = e.getKey().get();
            int n = Math.min(e.getValue() - del.m_128451_(key(item)), have(p, item));
            if (n <= 0) continue;
            p.m_150109_().m_36022_(s -> s.m_150930_(item), n, p.f_36095_.m_39730_());
            del.m_128405_(key(item), del.m_128451_(key(item)) + n);
            any = true;
        }
        // The updated subtag is written back before the inventory change is broadcast and the tree
        // resynced, so the reopened screen shows the new counts.
        data(p).m_128365_("pantano.del", del);
        p.f_36095_.m_38946_();
        DaggerTree.TREE.sync(p);
        return any;
    }

    private void say(Player p, String key) {
        // Sends a translated line, prefixed with Pantano's name, to this one player only.
        p.m_213846_(Component.m_237115_("entity.ralsania.pantano")
                .m_130940_(ChatFormatting.DARK_PURPLE)
                .m_7220_(Component.m_237113_(": ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237115_(key).m_130940_(ChatFormatting.WHITE)));
    }

    /**
     * Each key is spoken at most once per 60 ticks. It goes to every player in this level within
     * 40 blocks (squared distance under 1600).
     */
    private void shout(String key) {
        Integer last = lastSaid.get(key);
        if (last != null && this.f_19797_ - last < 60) return;
        lastSaid.put(key, this.f_19797_);
        for (ServerPlayer p : ((ServerLevel) this.m_9236_()).m_6907_()) {
            if (p.m_20280_(this) < 40 * 40) say(p, key);
        }
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Only the main hand counts, and nothing opens during a fight.
        if (hand != InteractionHand.MAIN_HAND || fighting()) return InteractionResult.PASS;
        // The screen is built and sent only on the server.
        if (!this.m_9236_().f_46443_) {
            this.m_21563_().m_148051_(player);
            openScreen((ServerPlayer) player);
        }
        return InteractionResult.m_19078_(this.m_9236_().f_46443_);
    }

    /**
     * Builds one tag for the client screen. Lesson, title and icon are always set, then mode and
     * message line, and in trial mode an item list and a ready flag. Lessons 0–2 list their
     * requirements, lesson 3 depends on carrying a dagger, and 4 or higher offers a challenge.
     */
    private void openScreen(ServerPlayer p) {
        int lesson = lesson(p);
        CompoundTag d = new CompoundTag();
        d.m_128405_("lesson", lesson);
        d.m_128359_("title", "gui.ralsania.pantano_trial");
        d.m_128359_("icon", key(ModRonin.ABYSSAL_DAGGER.get()));
        // Reaching lesson 3 grants the sunglasses. The flag is shared with the level-3 win reward,
        // so neither path gives them a second time.
        if (lesson >= 3 && !data(p).m_128471_("pantano.shades")) {
            data(p).m_128379_("pantano.shades", true);
            give(p, new ItemStack(ModRonin.SUNGLASSES.get()));
            say(p, "message.ralsania.pantano_shades");
        }
        if (lesson >= 4) {
            d.m_128359_("mode", "done");
            d.m_128359_("line", "message.ralsania.pantano_done2");
            d.m_128379_("challenge", true);
        } else if (lesson == 3) {
            // The final trial needs an abyssal dagger in the inventory or offhand.
            boolean daggers = have(p, ModRonin.ABYSSAL_DAGGER.get()) > 0
                    || p.m_21206_().m_150930_(ModRonin.ABYSSAL_DAGGER.get());
            // Without a dagger in the inventory or offhand, lesson 3 shows the done mode with no
            // ready flag.
            d.m_128359_("mode", daggers ? "trial" : "done");
            d.m_128359_("line", daggers
                    ? "message.ralsania.pantano_rematch"
                    : "message.ralsania.pantano_done");
            if (daggers) {
                d.m_128365_("items", new ListTag());
                d.m_128379_("ready", true);
            }
        } else {
            d.m_128359_("mode", "trial");
            // Lesson 0 picks its line by whether the offering has already been delivered.
            d.m_128359_("line", lesson == 0 ? (paid(p, 0)
                    ? "message.ralsania.pantano_fed" : "message.ralsania.pantano_intro")
                    : lesson == 1 ? "message.ralsania.pantano_lesson2"
                    : "message.ralsania.pantano_lesson3");
            // One entry per requirement, with need, delivered and held counts; the list is empty
            // for lessons 1 and 2.
            ListTag items = new ListTag();
            for (var e : requirements(lesson).entrySet()) {
                Item item = e.getKey().get();
                CompoundTag it = new CompoundTag();
                it.m_128359_("id", key(item));
                it.m_128405_("need", e.getValue());
                it.m_128405_("given", given(p, item));
                it.m_128405_("have", have(p, item));
                items.add(it);
            }
            d.m_128365_("items", items);
            d.m_128379_("ready", paid(p, lesson));
        }
        // Sent only to this player, together with this entity's network id.
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
                new ModNetwork.RoninScreen(this.m_19879_(), d));
    }

    @Override
    public void action(ServerPlayer p, int action) {
        // Ignored during a fight, or when the player is more than 12 blocks away (squared distance
        // over 144).
        if (fighting() || p.m_20280_(this) > 12 * 12) return;
        int lesson = lesson(p);
        // Action 0 hands over the offering and action 1 starts a trial; other values do nothing.
        if (action == 0) {
            // Only lessons below 3 take offerings. The screen is reopened even when nothing was
            // delivered.
            if (lesson < 3 && deliver(p, lesson)) {
                this.m_5496_(SoundEvents.f_11912_, 1f, 0.8f);
                say(p, "message.ralsania.pantano_fed");
            }
            openScreen(p);  // re-render with updated progress / ready state
        } else if (action == 1) {
            if (lesson >= 4) {
                // Lesson 4 or higher fights a level-4 rematch; end sees the rematch flag and
                // grants experience only.
                p.m_6915_();
                rematch = true;
                start(p, 4);
            } else if (lesson == 3 && (have(p, ModRonin.ABYSSAL_DAGGER.get()) > 0
                    || p.m_21206_().m_150930_(ModRonin.ABYSSAL_DAGGER.get()))) {
                // Lesson 3 with a dagger starts the first level-4 fight, which on a win raises the
                // lesson to 4.
                p.m_6915_();
                start(p, 4);
            } else if (lesson < 3 && paid(p, lesson)) {
                // A paid lesson below 3 fights the next level up.
                p.m_6915_();
                start(p, lesson + 1);
            }
        }
    }

    /** Starts a trial at the given level directly, skipping the offering. */
    public void adminStart(ServerPlayer p, int level) {
        // Skips the offering and lesson checks. rematch is not set here, so a win is recorded like
        // a normal one.
        if (!fighting()) start(p, level);
    }

    /**
     * Resets per-fight state and sets health by level: 1500 up to level 2, 2000 at 3, 3000 at 4 or
     * more. Level 4 starts furious at speed 0.46 and never meditates. Level 2 summons golems
     * instead of fighting.
     */
    private void start(ServerPlayer p, int level) {
        fightLevel = level;
        challenger = p.m_20148_();
        enraged = false;
        furyDone = false;
        comboLeft = 0;
        this.f_19804_.m_135381_(FURIOUS, false);
        setMaxHp(level >= 4 ? 3000 : level >= 3 ? 2000 : 1500);
        if (level >= 4) {
            furyDone = true;
            this.f_19804_.m_135381_(FURIOUS, true);
            this.m_21051_(Attributes.f_22279_).m_22100_(0.46);
        }
        this.f_19804_.m_135381_(FIGHTING, true);
        this.f_19804_.m_135381_(ATTACK, NONE);
        // Pantano stays idle for 30 ticks before the first attack is chosen.
        cooldown = 30;
        this.m_6710_(p);
        say(p, level == 1 ? "message.ralsania.pantano_begin1"
                : level == 2 ? "message.ralsania.pantano_begin2"
                : level == 3 ? "message.ralsania.pantano_begin3"
                : "message.ralsania.pantano_begin4");
        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_215690_,
                SoundSource.HOSTILE, 1.4f, 0.6f);
        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11672_,
                SoundSource.HOSTILE, 1.0f, 1.4f);
        // summonGolems switches the attack to WATCH, replacing the NONE set above.
        if (level == 2) summonGolems((ServerLevel) this.m_9236_(), p);
    }

    /** Summons four mini Fractured Colossi in a ring around home; Pantano
     *  itself only watches. */
    private void summonGolems(ServerLevel level, ServerPlayer p) {
        golems.clear();
        // The ring is centred on Pantano's own position when home is unset.
        BlockPos h = home == null ? this.m_20183_() : home;
        for (int i = 0; i < 4; i++) {
            FracturedColossusEntity g = ModVoidExtra.COLOSSUS.get().m_20615_(level);
            // A failed creation skips that slot, so fewer than four golems may be tracked.
            if (g == null) continue;
            // Angles are 45°, 135°, 225° and 315°, each 7 blocks out from the block centre. For i
            // = 0, cos and sin of π/4 are about 0.707, so that golem stands about 4.95 blocks
            // along both x and z.
            double a = i * Math.PI / 2 + Math.PI / 4;
            g.m_7678_(h.m_123341_() + 0.5 + Math.cos(a) * 7, h.m_123342_(),
                     h.m_123343_() + 0.5 + Math.sin(a) * 7, this.f_19796_.m_188501_() * 360f, 0f);
            g.m_6518_(level, level.m_6436_(h), MobSpawnType.MOB_SUMMONED,
                    null, null);
            // makeMini and GOLEM_TAG mark these as trial golems, and each is aimed at the
            // challenger before it is added to the level.
            g.makeMini();
            g.getPersistentData().m_128379_(GOLEM_TAG, true);
            g.m_6710_(p);
            level.m_7967_(g);
            level.m_8767_(ParticleTypes.f_123789_, g.m_20185_(), g.m_20186_() + 0.6, g.m_20189_(),
                    40, 0.4, 0.6, 0.4, 0.1);
            level.m_8767_(MARK, g.m_20185_(), g.m_20186_() + 0.6, g.m_20189_(),
                    20, 0.4, 0.6, 0.4, 0.0);
            golems.add(g.m_20148_());
        }
        level.m_5594_(null, h, SoundEvents.f_11868_, SoundSource.HOSTILE, 1.2f, 0.8f);
        // WATCH makes Pantano untouchable; ATTACK_START records when watching began, which the win
        // check in tickGolemTrial uses.
        this.f_19804_.m_135381_(ATTACK, WATCH);
        this.f_19804_.m_135381_(ATTACK_START, this.f_19797_);
    }

    /**
     * Golems that are no longer found are skipped, and the list is always emptied.
     */
    private void clearGolems(ServerLevel level) {
        for (UUID id : golems) {
            Entity e = level.m_8791_(id);
            if (e != null) {
                level.m_8767_(ParticleTypes.f_123789_, e.m_20185_(), e.m_20186_() + 0.6, e.m_20189_(),
                        20, 0.3, 0.4, 0.3, 0.05);
                e.m_146870_();
            }
        }
        golems.clear();
    }

    /**
     * Sets the max-health attribute and fills current health to match.
     */
    private void setMaxHp(double hp) {
        this.m_21051_(Attributes.f_22276_).m_22100_(hp);
        this.m_21153_((float) hp);
    }

    /**
     * Runs for wins, losses and interrupted fights alike. It always clears golems, synced flags,
     * challenger, rage, combo and target, restores 1500 health and the idle speed, and teleports
     * home if set. A null player ends silently and a loss only sends a message. A win rolls
     * trophies, then either pays rematch experience or records progress and that level's reward.
     */
    private void end(@Nullable ServerPlayer p, boolean won) {
        ServerLevel level = (ServerLevel) this.m_9236_();
        clearGolems(level);
        this.f_19804_.m_135381_(FIGHTING, false);
        this.f_19804_.m_135381_(ATTACK, NONE);
        this.f_19804_.m_135381_(FURIOUS, false);
        challenger = null;
        enraged = false;
        comboLeft = 0;
        this.m_6710_(null);
        setMaxHp(1500);
        // Fury's speed must not leak into patrol gait.
        this.m_21051_(Attributes.f_22279_).m_22100_(0.36);
        level.m_8767_(ParticleTypes.f_123755_, m_20185_(), m_20186_() + 1.0, m_20189_(),
                30, 0.5, 0.8, 0.5, 0.02);
        if (home != null) {
            this.m_6021_(home.m_123341_() + 0.5, home.m_123342_(), home.m_123343_() + 0.5);
            level.m_8767_(SPORE, m_20185_(), m_20186_() + 1.0, m_20189_(),
                    30, 0.5, 0.8, 0.5, 0.0);
        }
        // Navigation is stopped after the teleport, so no chase path carries over.
        this.m_21573_().m_26573_();
        // rematch is cleared on every exit, so it only ever applies to one fight.
        if (p == null) {
            rematch = false;
            return;
        }
        if (!won) {
            say(p, fightLevel == 2 ? "message.ralsania.pantano_golems_fail"
                    : "message.ralsania.pantano_lost");
            rematch = false;
            return;
        }
        BossTrophies.rollFor(p, this);
        // Rematch wins grant experience only, no lesson progress.
        if (rematch) {
            rematch = false;
            p.m_6756_(200);
            level.m_5594_(null, this.m_20183_(), SoundEvents.f_12496_,
                    SoundSource.PLAYERS, 1f, 1f);
            say(p, "message.ralsania.trainer_rematch_win");
            return;
        }
        // max keeps a lower-level win, such as one started by adminStart, from lowering the
        // lesson. Removing "pantano.del" resets the offering count.
        data(p).m_128405_("pantano", Math.max(lesson(p), fightLevel));
        data(p).m_128473_("pantano.del");
        // Experience scales with level: a level-3 win gives 600.
        p.m_6756_(fightLevel * 200);
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_12496_,
                SoundSource.PLAYERS, 1f, 1f);
        if (fightLevel == 1) {
            // Each level grants its own node or item; levels 3 and 4 both grant the "main/swamp"
            // achievement.
            DaggerTree.TREE.grant(p, "spin");
            say(p, "message.ralsania.pantano_win1");
        } else if (fightLevel == 2) {
            give(p, new ItemStack(ModRonin.ABYSSAL_SOUP.get()));
            say(p, "message.ralsania.pantano_win2");
        } else if (fightLevel == 3) {
            DaggerTree.TREE.grant(p, "combo");
            give(p, new ItemStack(ModRonin.ABYSSAL_BAR.get(), 6));
            if (!data(p).m_128471_("pantano.shades")) {
                data(p).m_128379_("pantano.shades", true);
                give(p, new ItemStack(ModRonin.SUNGLASSES.get()));
            }
            say(p, "message.ralsania.pantano_win3");
            Achievements.grant(p, "main/swamp");
        } else {
            DaggerTree.TREE.grant(p, "focus");
            say(p, "message.ralsania.pantano_win4");
            Achievements.grant(p, "main/swamp");
        }
        DaggerTree.TREE.sync(p);
    }

    /**
     * Items that don't fit in the inventory are passed to m_36176_.
     */
    private static void give(ServerPlayer p, ItemStack stack) {
        if (!p.m_150109_().m_36054_(stack)) {
            p.m_36176_(stack, false);
        }
    }

    // ---------------------------------------------------------------------
    //  Combat
    // ---------------------------------------------------------------------

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Damage that bypasses invulnerability always lands.
        if (source.m_269533_(DamageTypeTags.f_268738_)) {
            // Such damage goes to the normal handling without reflection, phase or dagger checks.
            return super.m_6469_(source, amount);
        }
        // The client processes nothing further.
        if (this.m_9236_().f_46443_) return false;
        ServerLevel level = (ServerLevel) this.m_9236_();
        // An indirect hit has a direct entity that differs from the source entity, which makes it
        // count as magic below.
        Entity by = source.m_7639_();
        Entity direct = source.m_7640_();
        // Indirect, magical and projectile damage is reflected back at its source.
        boolean magic = direct != by
                || source.m_269533_(DamageTypeTags.f_268524_)
                || source.m_276093_(DamageTypes.f_268515_)
                || source.m_276093_(DamageTypes.f_268530_)
                || source.m_276093_(DamageTypes.f_268679_)
                || source.m_269533_(DamageTypeTags.f_268731_);
        // Reflected damage is the incoming amount capped at DAMAGE_CAP, so a 35-point spell comes
        // back as 20. The attacker's invulnerability timer is zeroed first so the hit lands.
        // Golems are exempt, and their hits reach the final return false.
        if (by instanceof LivingEntity attacker && attacker != this && magic
                && !(attacker instanceof FracturedColossusEntity)) {
            attacker.f_19802_ = 0;
            attacker.m_6469_(this.m_269291_().m_269104_(this, this), Math.min(DAMAGE_CAP, amount));
            flash(level);
            shout("message.ralsania.pantano_reflect");
            return false;
        }
        // This check comes after reflection, so magic still bounces during these phases.
        if (attack() == FURY || attack() == WATCH) {
            // Untouchable while meditating or watching the golems.
            return false;
        }
        // The challenger may only hurt it with a dagger.
        if (fighting() && by != null && by.m_20148_().equals(challenger)) {
            // Only direct hits get here, since indirect ones were reflected above. A player
            // challenger must hold something DaggerTree.isDagger accepts in the main hand;
            // otherwise a clink and a throttled message replace the damage.
            if (by instanceof Player p && !DaggerTree.isDagger(p.m_21205_())) {
                this.m_5496_(SoundEvents.f_11668_, 0.4f, 2f);
                shout("message.ralsania.pantano_not_dagger");
                return false;
            }
            return super.m_6469_(source, amount);
        }
        // An outsider meddling in a trial enrages it.
        if (fighting() && by instanceof ServerPlayer intruder
                && !intruder.m_7500_()) {
            // Any other server player hitting during a trial, subject to m_7500_, calls intruder.
            // Outside a fight a player's hit only makes a clink and particles, on ticks divisible
            // by 5.
            intruder();
        } else if (by instanceof Player && this.f_19797_ % 5 == 0) {
            this.m_5496_(SoundEvents.f_11668_, 0.4f, 2f);
            level.m_8767_(ParticleTypes.f_175830_, m_20185_(), m_20186_() + 1.3, m_20189_(),
                    6, 0.3, 0.3, 0.3, 0.1);
        }
        // Every remaining case cancels the damage.
        return false;
    }

    /**
     * Caps per-hit damage. A blow that would kill ends the trial as won
     * and returns -1.
     */
    public float finalDamage(DamageSource source, float amount) {
        // Bypassing damage is returned uncapped. Otherwise the cap is applied, and a capped hit
        // that would take all remaining health during a fight ends the trial as won. The
        // challenger is rewarded only if they dealt it; otherwise end gets null and gives nothing.
        if (source.m_269533_(DamageTypeTags.f_268738_)) {
            return amount;
        }
        float a = LimitBreakerItem.cap(source, amount, DAMAGE_CAP);
        if (fighting() && a >= this.m_21223_()) {
            end(source.m_7639_() instanceof ServerPlayer sp
                    && sp.m_20148_().equals(challenger) ? sp : null, true);
            return -1f;
        }
        return a;
    }

    /**
     * Sends a projectile back toward its shooter's eyes, or reverses it if
     * the shooter is gone, and takes ownership of it.
     */
    public void reflect(Projectile proj) {
        Entity shooter = proj.m_19749_();
        Vec3 v = proj.m_20184_();
        // Reflected speed is 1.2 times the incoming speed but at least 1.4: 2.0 incoming leaves at
        // 2.4, 0.5 incoming at 1.4.
        double speed = Math.max(1.4, v.m_82553_() * 1.2);
        // Aims from the projectile at the shooter's eye position when the shooter is alive in the
        // same level. Otherwise it reverses the velocity, or uses zero if the velocity was nearly
        // zero.
        Vec3 back = shooter != null && shooter.m_6084_() && shooter.m_9236_() == this.m_9236_()
                ? shooter.m_146892_().m_82546_(proj.m_20182_()).m_82541_().m_82490_(speed)
                : v.m_82556_() < 1.0e-4 ? Vec3.f_82478_ : v.m_82541_().m_82490_(-speed);
        // The projectile is moved 0.8 blocks along the new direction before its velocity is set.
        proj.m_146884_(proj.m_20182_().m_82549_(back.m_82541_().m_82490_(0.8)));
        proj.m_20256_(back);
        // Projectiles with their own push fields get them pointed the same way at strength 0.1, so
        // the push follows the new course instead of the old one.
        if (proj instanceof AbstractHurtingProjectile h) {
            Vec3 pw = back.m_82541_().m_82490_(0.1);
            h.f_36813_ = pw.f_82479_;
            h.f_36814_ = pw.f_82480_;
            h.f_36815_ = pw.f_82481_;
        }
        // Pantano becomes the owner, then the f_19864_ flag is set, the main hand swings and the
        // flash plays.
        proj.m_5602_(this);
        proj.f_19864_ = true;
        this.m_6674_(InteractionHand.MAIN_HAND);
        flash((ServerLevel) this.m_9236_());
        shout("message.ralsania.pantano_reflect");
    }

    private void flash(ServerLevel level) {
        level.m_8767_(ParticleTypes.f_175830_, m_20185_(), m_20186_() + 1.2, m_20189_(),
                12, 0.4, 0.4, 0.4, 0.2);
        level.m_8767_(SPORE, m_20185_(), m_20186_() + 1.2, m_20189_(),
                10, 0.4, 0.4, 0.4, 0.0);
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_11668_,
                SoundSource.HOSTILE, 0.4f, 2f);
    }

    /**
     * The first intrusion sets enraged, which also triples dmg, and triples max health and fills
     * it: 1500 becomes 4500, 3000 becomes 9000. Later intrusions only refill health. The throttle
     * entry is removed so the message is always announced.
     */
    private void intruder() {
        if (enraged) { this.m_21153_(this.m_21233_()); return; }
        enraged = true;
        setMaxHp(this.m_21233_() * 3);
        ServerLevel level = (ServerLevel) this.m_9236_();
        level.m_8767_(ParticleTypes.f_123771_, m_20185_(), m_20186_() + 1.2, m_20189_(),
                40, 0.6, 1.0, 0.6, 0.05);
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_215769_,
                SoundSource.HOSTILE, 0.8f, 1.5f);
        lastSaid.remove("message.ralsania.pantano_intruder");
        shout("message.ralsania.pantano_intruder");
    }

    /**
     * Starts an attack: sets the synced id and start tick, zeroes attackTicks, records lastAttack
     * and clears the hit and landing state. Callers set aim beforehand where the attack needs it.
     */
    private void begin(int attack) {
        this.f_19804_.m_135381_(ATTACK, attack);
        this.f_19804_.m_135381_(ATTACK_START, this.f_19797_);
        attackTicks = 0;
        lastAttack = attack;
        struck.clear();
        landedAt = -1;
    }

    // ---------------------------------------------------------------------
    //  Attack helpers
    // ---------------------------------------------------------------------

    /** A shortened warning shifts the synced start back so the client
     *  animation stays in step. */
    private void syncWarn(int t, int warn, int normal) {
        // Acts only on the first step, and only by the gap between the normal and shortened
        // warning: a combo dash with warn 10 moves the start back 4 ticks.
        if (t == 1 && warn < normal) {
            this.f_19804_.m_135381_(ATTACK_START,
                    this.f_19804_.m_135370_(ATTACK_START) - (normal - warn));
        }
    }

    /** Ends the current attack and sets the cooldown; outside combos the
     *  attack rate stretches it. */
    private void finish(int cd) {
        this.f_19804_.m_135381_(ATTACK, NONE);
        this.m_20242_(false);
        // Combo follow-ups use a fixed 20 ticks, 10 at level 4, however long the attack was.
        if (comboLeft > 0) {
            // Combo follow-ups come quickly.
            cooldown = fightLevel >= 4 ? 10 : 20;
            return;
        }
        // The whole gap from attack start to the next pick is (attackTicks + cd) / rate, minus the
        // attack's own length. A normal dash ends at attackTicks 26 with cd 14. At 0.65 that gives
        // round(61.5) − 26 = 36 ticks, furious at level 3 (0.8775) gives 46 − 26 = 20, and level 4
        // (0.8775 × 1.35) gives 34 − 26 = 8.
        float rate = (furious() ? 0.8775f : ATTACK_RATE)
                * (fightLevel >= 4 ? 1.35f : 1f);
        cooldown = Math.round((attackTicks + cd) / rate) - attackTicks;
    }

    /**
     * Keeps x and z of p but takes the height from Pantano's floored feet plus 0.05, so telegraphs
     * sit on its floor level even when the target is airborne.
     */
    private Vec3 ground(Vec3 p) { return new Vec3(p.f_82479_, Math.floor(this.m_20186_()) + 0.05, p.f_82481_); }

    /**
     * Turns the offset into a yaw: atan2(dz, dx) in degrees minus 90. A target along +z gives 90 −
     * 90 = 0, one along +x gives −90. Body and head yaw are set as well, so the model turns at
     * once.
     */
    private void face(Vec3 at) {
        Vec3 d = at.m_82546_(m_20182_());
        float yaw = (float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * 57.295776F) - 90f;
        this.m_146922_(yaw);
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
    }

    /**
     * Horizontal unit vector. When the offset has almost no horizontal length, as with a target
     * straight above, it falls back to the current facing.
     */
    private Vec3 flat(Vec3 v) {
        Vec3 f = new Vec3(v.f_82479_, 0, v.f_82481_);
        return f.m_82556_() < 1.0e-4 ? Vec3.m_82498_(0, m_146908_()) : f.m_82541_();
    }

    /**
     * Base attack damage 6 times the attack's multiplier, ×3 when enraged and ×1.3 when furious. A
     * furious dash (1.3) deals 6 × 1.3 × 1.3 = 10.14, or 30.42 if also enraged.
     */
    private float dmg(float mult) {
        return (float) this.m_21133_(Attributes.f_22281_) * mult
                * (enraged ? 3f : 1f) * (furious() ? 1.3f : 1f);
    }

    private void strike(LivingEntity e, float amount) {
        DamageSource src = this.m_269291_().m_269333_(this);
        if (enraged && e instanceof Player p) {
            // Enraged hits also wear down armour.
            p.m_150109_().m_150072_(src, amount * 3f, Inventory.f_150068_);
        }
        // The invulnerability timer is zeroed so hits spaced closely, such as the spin's four hits
        // 5 ticks apart, all land.
        e.f_19802_ = 0;
        e.m_6469_(src, amount);
    }

    private void hitDisk(ServerLevel level, Vec3 c, double r, float mult) {
        // The search box spans r horizontally and 2.5 vertically, and golems and Pantano itself
        // are excluded.
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                new AABB(c, c).m_82377_(r, 2.5, r),
                e -> e != this && e.m_6084_() && !(e instanceof FracturedColossusEntity))) {
            // Distance runs from the centre to the entity's position, with half its width added as
            // slack: radius 3 and width 0.6 reach 3.3 blocks.
            if (e.m_20182_().m_82554_(c) <= r + e.m_20205_() * 0.5) strike(e, dmg(mult));
        }
    }

    // ---------------------------------------------------------------------
    //  Behavior
    // ---------------------------------------------------------------------

    @Override
    protected void m_8024_() {
        super.m_8024_();
        ServerLevel level = (ServerLevel) this.m_9236_();
        // home defaults to wherever Pantano first ticks.
        if (home == null) home = this.m_20183_();
        // Re-arm if either dagger went missing.
        if (this.m_21205_().m_41619_() || this.m_21206_().m_41619_()
                || !this.m_21205_().m_150930_(ModRonin.ABYSSAL_DAGGER.get())) {
            // Daggers are re-equipped when either hand is empty or the main hand isn't the abyssal
            // dagger.
            equipDaggers();
        }
        if (furious() && this.f_19797_ % 2 == 0) {
            level.m_8767_(MARK, m_20185_(), m_20186_() + 1.0, m_20189_(),
                    4, 0.4, 0.8, 0.4, 0.0);
            level.m_8767_(ParticleTypes.f_123771_, m_20185_(), m_20186_() + 1.2, m_20189_(),
                    1, 0.3, 0.6, 0.3, 0.0);
        }
        if (!fighting()) {
            // Walks back toward the home block centre at speed 0.8 whenever the m_123331_ value to
            // home exceeds 4.
            if (home.m_123331_(this.m_20183_()) > 4) {
                this.m_21573_().m_26519_(home.m_123341_() + 0.5, home.m_123342_(),
                        home.m_123343_() + 0.5, 0.8);
            }
            // Outside fights health is refilled every 20 ticks.
            if (this.f_19797_ % 20 == 0 && this.m_21223_() < this.m_21233_()) {
                this.m_21153_(this.m_21233_());
            }
            return;
        }
        Player p = challenger == null ? null : level.m_46003_(challenger);
        // The golem trial keeps the challenger on a shorter leash.
        double far = fightLevel == 2 ? 24 : 40;
        // The trial is lost if the challenger is missing, dead or in another level, or farther
        // from home than 24 blocks in the golem trial and 40 otherwise.
        if (!(p instanceof ServerPlayer sp) || !sp.m_6084_() || sp.m_9236_() != level
                || sp.m_20238_(Vec3.m_82512_(home)) > far * far) {
            end(p instanceof ServerPlayer s ? s : null, false);
            return;
        }
        // The golem trial skips attacks entirely.
        if (fightLevel == 2) {
            tickGolemTrial(level, sp);
            return;
        }
        this.m_6710_(sp);
        // A stun cancels any attack except FURY, clears the combo and finishes with cd 6, so the
        // normal rate still adds a wait. FURY's step count does not advance while stunned.
        if (RoninTechniques.stunned(this)) {
            // Stunned: stand still and abort any attack except fury.
            this.m_21573_().m_26573_();
            int st = attack();
            if (st != NONE && st != FURY) { comboLeft = 0; finish(6); }
            return;
        }
        // FURY once, at half health.
        if (fightLevel >= 3 && !furyDone
                && this.m_21223_() <= this.m_21233_() * 0.5f
                && attack() != FURY) {
            // Fury triggers when health falls to half, for example 1000 of 2000 at level 3. Level
            // 4 never triggers it, since start marks it done.
            furyDone = true;
            comboLeft = 0;
            this.m_20242_(false);
            begin(FURY);
        }
        int atk = attack();
        // While an attack is running, only its step method runs and no new attack is picked.
        if (atk != NONE) {
            attackTicks++;
            switch (atk) {
                case DASH -> tickDash(level, sp);
                case SPIN -> tickSpin(level, sp);
                case LEAP -> tickLeap(level, sp);
                case QUAKE -> tickQuake(level, sp);
                default -> tickFury(level, sp);
            }
            return;
        }
        double dist = this.m_20270_(sp);
        // Chases when more than 2.4 blocks away, faster when furious.
        if (dist > 2.4) this.m_21573_().m_5624_(sp, furious() ? 1.5 : 1.25);
        else this.m_21573_().m_26573_();
        this.m_21563_().m_24960_(sp, 30f, 30f);
        // The cooldown is decremented only here, so it counts idle ticks.
        if (--cooldown > 0) return;
        if (comboLeft > 0) {
            comboLeft--;
            // A combo follow-up is a random dash or leap. lastAttack 11 keeps their warnings
            // short.
            begin(this.f_19796_.m_188499_() ? DASH : LEAP);
            lastAttack = 11;
            return;
        }
        // Level 4 sometimes opens with a quake, never twice in a row.
        if (fightLevel >= 4 && lastAttack != QUAKE && dist < 14 && this.f_19796_.m_188501_() < 0.28f) {
            // The quake's landing spot is fixed at the target's position right now.
            aim = sp.m_20182_();
            begin(QUAKE);
            return;
        }
        // From level 3, sometimes a three-attack combo; lastAttack 11 marks
        // a combo so two never run back to back.
        if (fightLevel >= 3 && lastAttack != 11
                && this.f_19796_.m_188501_() < (fightLevel >= 4 ? 0.4f : 0.3f)) {
            // comboLeft 2 plus this opener makes three attacks. The last one runs with comboLeft
            // 0, but lastAttack 11 still keeps its warning short.
            comboLeft = 2;
            shout("message.ralsania.pantano_combo");
            begin(this.f_19796_.m_188499_() ? DASH : LEAP);
            lastAttack = 11;
            return;
        }
        // Normal picks, in order: a spin within 3.2 blocks, a coin-flip leap within 11, then a
        // dash within 10 with line of sight. Each is skipped if it repeats the last attack, and if
        // none fits the pick is retried after 4 ticks.
        if (dist < 3.2 && lastAttack != SPIN) begin(SPIN);
        else if (dist < 11 && this.f_19796_.m_188499_() && lastAttack != LEAP) {
            aim = sp.m_20182_();
            begin(LEAP);
        } else if (dist < 10 && this.m_142582_(sp) && lastAttack != DASH) begin(DASH);
        else cooldown = 4;
    }

    /** Golem trial: Pantano stands and watches; the trial is won once all
     *  golems are dead. */
    private void tickGolemTrial(ServerLevel level, ServerPlayer sp) {
        // Stands still, keeps looking at the challenger and re-targets any living golem that has a
        // different target.
        this.m_21573_().m_26573_();
        this.m_21563_().m_24960_(sp, 30f, 30f);
        int alive = 0;
        for (UUID id : golems) {
            if (level.m_8791_(id) instanceof LivingEntity le && le.m_6084_()) {
                alive++;
                if (le instanceof Mob mob
                        && mob.m_5448_() != sp) mob.m_6710_(sp);
            }
        }
        // The win needs no golem alive and more than 20 ticks since WATCH began.
        if (alive == 0 && this.f_19797_ - this.f_19804_.m_135370_(ATTACK_START) > 20) {
            end(sp, true);
        }
    }

    /** Dash: marks a lane toward the target, then charges along it. */
    private void tickDash(ServerLevel level, Player target) {
        // With warn 14: ticks 1–9 track the target and set dir and aim, and 10–13 hold the
        // telegraphed lane. Ticks 14–18 charge at 2 blocks per tick, hitting each entity once,
        // then Pantano stops from 19 and finishes at 26. Combo dashes use warn 10 and finish at
        // 22.
        int t = attackTicks;
        int warn = (comboLeft > 0 || lastAttack == 11) ? 10 : 14;
        syncWarn(t, warn, 14);
        this.m_21573_().m_26573_();
        if (t < warn - 4) {
            face(target.m_20182_());
            dir = flat(target.m_20182_().m_82546_(m_20182_()));
            aim = this.m_20182_();
        }
        Vec3 from = aim;
        // The lane runs 9 blocks from aim and is redrawn every third warning tick.
        Vec3 to = from.m_82549_(dir.m_82490_(9));
        if (t < warn) {
            this.m_20334_(0, m_20184_().f_82480_, 0);
            if (t % 3 == 1) BossFx.lane(level, MARK, ground(from), ground(to), 1.2);
            return;
        }
        if (t <= warn + 4) {
            this.m_20334_(dir.f_82479_ * 2.0, 0, dir.f_82481_ * 2.0);
            this.f_19812_ = true;
            // Hits anything overlapping Pantano's box grown by 1.2 blocks, at 1.3× damage.
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                    this.m_20191_().m_82400_(1.2),
                    e -> e != this && e.m_6084_() && !struck.contains(e.m_19879_())
                            && !(e instanceof FracturedColossusEntity))) {
                struck.add(e.m_19879_());
                strike(e, dmg(1.3f));
            }
            level.m_8767_(MARK, m_20185_(), m_20186_() + 0.8, m_20189_(),
                    4, 0.3, 0.4, 0.3, 0.0);
            level.m_8767_(ParticleTypes.f_123755_, m_20185_(), m_20186_() + 0.6, m_20189_(),
                    2, 0.2, 0.3, 0.2, 0.0);
            // The swing and sound play only on the first charge tick.
            if (t == warn) {
                this.m_6674_(InteractionHand.MAIN_HAND);
                this.m_5496_(SoundEvents.f_12317_, 1f, 1.8f);
            }
            return;
        }
        this.m_20256_(Vec3.f_82478_);
        if (t >= warn + 12) finish(14);
    }

    /** Spin: marks a disk around itself, then hits everything in it four
     *  times. */
    private void tickSpin(ServerLevel level, Player target) {
        // Warns for 13 ticks, then hits the 3-block disk at ticks 14, 19, 24 and 29 at half damage
        // (3 each before modifiers), and finishes at 38.
        int t = attackTicks;
        this.m_21573_().m_26573_();
        double r = 3.0;
        if (t < 14) {
            if (t % 3 == 1) BossFx.disk(level, MARK, ground(m_20182_()), r);
            if (t == 2) this.m_5496_(SoundEvents.f_12517_, 1f, 1.6f);
            return;
        }
        if (t < 34 && (t - 14) % 5 == 0) {
            for (int i = 0; i < 8; i++) {
                double a = i * Math.PI / 4 + t;
                level.m_8767_(ParticleTypes.f_123766_,
                        m_20185_() + Math.cos(a) * 1.8, m_20186_() + 1.0, m_20189_() + Math.sin(a) * 1.8,
                        1, 0.0, 0.0, 0.0, 0.0);
            }
            level.m_8767_(MARK, m_20185_(), m_20186_() + 1.0, m_20189_(), 8, 1.2, 0.3, 1.2, 0.0);
            this.m_5496_(SoundEvents.f_12317_, 1f, 1.6f);
            hitDisk(level, m_20182_(), r, 0.5f);
        }
        if (t >= 38) finish(14);
    }

    /** Leap: marks the target's spot, jumps, and slams only after landing. */
    private void tickLeap(ServerLevel level, Player target) {
        // Warn is 12, or 9 in combos. The target is re-aimed on every warning tick, so the landing
        // spot follows them until the jump.
        int t = attackTicks;
        int warn = (comboLeft > 0 || lastAttack == 11) ? 9 : 12;
        syncWarn(t, warn, 12);
        this.m_21573_().m_26573_();
        double r = 2.6;
        if (t < warn) {
            face(target.m_20182_());
            aim = target.m_20182_();
            this.m_20334_(0, m_20184_().f_82480_, 0);
            if (t % 3 == 1) BossFx.disk(level, MARK, ground(aim), r);
            return;
        }
        if (t == warn) {
            Vec3 d = aim.m_82546_(m_20182_());
            // The launch gives a horizontal velocity of 1/11 of the gap and 0.85 upward; 11 blocks
            // away gives 1 block per tick.
            this.m_20334_(d.f_82479_ / 11.0, 0.85, d.f_82481_ / 11.0);
            this.f_19812_ = true;
            this.m_5496_(SoundEvents.f_215695_, 1.4f, 0.8f);
        }
        // After landing it waits 7 ticks, then finishes with cd 12. A set landedAt also prevents a
        // second slam.
        if (landedAt >= 0) {
            if (t >= landedAt + 7) finish(12);
            return;
        }
        // Slam on landing, or after a time limit if it never touches down.
        if (t > warn + 3 && (m_20096_() || t >= warn + 30)) {
            // The landing check only starts after warn + 3, so Pantano isn't counted as landed
            // while still on the ground at takeoff; warn + 30 is the fallback.
            landedAt = t;
            Vec3 c = ground(m_20182_());
            // The slam deals 1.5× damage in a 2.6-block disk centred where Pantano landed, not
            // where it aimed.
            hitDisk(level, c, r, 1.5f);
            BossFx.ring(level, ParticleTypes.f_123766_, c.m_82520_(0, 0.3, 0), r, 1.2);
            level.m_8767_(MARK, c.f_82479_, c.f_82480_ + 0.3, c.f_82481_, 30, r * 0.5, 0.1, r * 0.5, 0.0);
            this.m_5496_(SoundEvents.f_215696_, 1.5f, 0.6f);
            this.m_5496_(SoundEvents.f_11913_, 0.5f, 1.5f);
        }
    }

    /** Quake: leaps at the target and slams an inner disk; a moment later
     *  a shockwave ring hits grounded entities between the inner and outer
     *  radius and knocks them upward. */
    private void tickQuake(ServerLevel level, Player target) {
        int t = attackTicks;
        // The warning is fixed at 12 with no syncWarn, so the quake's animation start is never
        // shifted.
        int warn = 12;
        this.m_21573_().m_26573_();
        final double inner = 3.5, outer = 8.0;
        if (t < warn) {
            face(target.m_20182_());
            aim = target.m_20182_();
            this.m_20334_(0, m_20184_().f_82480_, 0);
        }
        // Both radii are redrawn every third tick until landing, including during flight.
        if (landedAt < 0 && t % 3 == 1) {
            BossFx.disk(level, MARK, ground(aim), inner);
            BossFx.ring(level, MARK, ground(aim), outer, 0.6);
        }
        if (t == warn) {
            Vec3 d = aim.m_82546_(m_20182_());
            // A higher launch: 1/14 of the gap horizontally and 1.25 upward.
            this.m_20334_(d.f_82479_ / 14.0, 1.25, d.f_82481_ / 14.0);
            this.f_19812_ = true;
            this.m_5496_(SoundEvents.f_215695_, 1.6f, 0.6f);
            this.m_5496_(SoundEvents.f_12363_, 0.6f, 1.6f);
        }
        // Landing counts only after warn + 4, with tick 52 as the fallback. The inner slam hits at
        // 2.0×, 12 before modifiers.
        if (landedAt < 0 && t > warn + 4 && (m_20096_() || t >= warn + 40)) {
            landedAt = t;
            Vec3 c = ground(m_20182_());
            hitDisk(level, c, inner, 2.0f);
            ModNetwork.fx(level, new ModNetwork.Fx(12, c.f_82479_, c.f_82480_, c.f_82481_, (float) inner, 2.5f,
                    0, 0, 12, 0xC060FF));
            this.m_5496_(SoundEvents.f_11913_, 1f, 0.7f);
            this.m_5496_(SoundEvents.f_11668_, 0.8f, 0.5f);
            ModNetwork.shake(level, c, 24, 1.0f, 14);
        }
        if (landedAt >= 0) {
            int since = t - landedAt;
            // The shockwave comes four ticks after landing.
            if (since == 4) {
                Vec3 c = ground(m_20182_());
                ModNetwork.fx(level, new ModNetwork.Fx(12, c.f_82479_, c.f_82480_, c.f_82481_, (float) outer, 1.0f,
                        0, 0, 14, 0xA040FF));
                for (LivingEntity e : level.m_6443_(LivingEntity.class,
                        new AABB(c, c).m_82377_(outer, 2, outer),
                        e -> e != this && e.m_6084_() && e.m_20096_()
                                && !(e instanceof FracturedColossusEntity))) {
                    double dd = e.m_20182_().m_82554_(c);
                    // Only grounded entities farther than 3.5 and within 8.5 blocks are hit, so
                    // the inner zone and anyone airborne is spared. Each takes 1.0× damage and 0.6
                    // extra upward velocity.
                    if (dd > inner && dd <= outer + 0.5) {
                        strike(e, dmg(1.0f));
                        e.m_20256_(e.m_20184_().m_82520_(0, 0.6, 0));
                        e.f_19864_ = true;
                    }
                }
            }
            // Finishes 10 ticks after landing.
            if (since >= 10) finish(18);
        }
    }

    /** FURY: returns home and meditates for three seconds, then turns
     *  furious with a faster gait. */
    private void tickFury(ServerLevel level, Player target) {
        // Stands still for the whole phase. On tick 1 it teleports home and faces the target.
        int t = attackTicks;
        this.m_21573_().m_26573_();
        this.m_20334_(0, m_20184_().f_82480_, 0);
        if (t == 1 && home != null) {
            level.m_8767_(ParticleTypes.f_123755_, m_20185_(), m_20186_() + 1.0, m_20189_(),
                    30, 0.4, 0.8, 0.4, 0.02);
            this.m_6021_(home.m_123341_() + 0.5, home.m_123342_(), home.m_123343_() + 0.5);
            face(target.m_20182_());
            shout("message.ralsania.pantano_fury");
        }
        if (t % 2 == 0) {
            // Three dust points 120° apart circle at 1.4 blocks, turning 0.45 rad per tick and
            // rising 0.05 blocks per tick.
            double a = t * 0.45;
            for (int i = 0; i < 3; i++) {
                double b = a + i * Math.PI * 2 / 3;
                level.m_8767_(MARK, m_20185_() + Math.cos(b) * 1.4, m_20186_() + 0.2 + t * 0.05,
                        m_20189_() + Math.sin(b) * 1.4, 2, 0.05, 0.05, 0.05, 0.0);
            }
        }
        if (t == 10) this.m_5496_(SoundEvents.f_215772_, 1.2f, 1.6f);
        if (t == 18 || t == 38) {
            this.m_5496_(SoundEvents.f_12363_, 1f, 1.5f);
            this.m_5496_(SoundEvents.f_12323_, 1.2f, 0.6f);
        }
        // Screen shake grows through the meditation.
        if (t >= 8 && t < 60 && t % 8 == 0) {
            // Shakes at ticks 8, 16, … 56 with strength 0.25 + t/160, from 0.3 at tick 8 to 0.6 at
            // tick 56.
            ModNetwork.shake(level, m_20182_(), 24, 0.25f + t / 160f, 9);
        }
        if (t == 60) {
            // Fury begins at tick 60: FURIOUS is synced and speed becomes 0.44, while level 4
            // starts at 0.46 instead.
            this.f_19804_.m_135381_(FURIOUS, true);
            this.m_21051_(Attributes.f_22279_).m_22100_(0.44);
            this.m_5496_(SoundEvents.f_12363_, 1.4f, 1.3f);
            level.m_8767_(ParticleTypes.f_123771_, m_20185_(), m_20186_() + 1.0, m_20189_(),
                    40, 0.5, 0.8, 0.5, 0.1);
            level.m_8767_(MARK, m_20185_(), m_20186_() + 1.0, m_20189_(), 40, 0.6, 0.9, 0.6, 0.0);
            BossFx.ring(level, MARK, ground(m_20182_()), 5, 0.6);
            ModNetwork.fx(level, new ModNetwork.Fx(12, m_20185_(), m_20186_(), m_20189_(),
                    6.0f, 3.0f, 0, 0, 22, 0xA040FF));
            ModNetwork.shake(level, m_20182_(), 20, 1.0f, 12);
        }
        // FURIOUS is already set here, so the furious rate applies: round(76 / 0.8775) − 66 = 21
        // ticks of cooldown.
        if (t >= 66) finish(10);
    }

    // ---------------------------------------------------------------------
    //  Saving & sounds
    // ---------------------------------------------------------------------

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only home is saved, packed into one long.
        if (home != null) tag.m_128356_("Home", home.m_121878_());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("Home")) home = BlockPos.m_122022_(tag.m_128454_("Home"));
        // Challenger and level are not saved, so a loaded Pantano is never mid-trial. The
        // max-health attribute goes back to 1500, and the idle heal tops health up.
        this.f_19804_.m_135381_(FIGHTING, false);
        this.m_21051_(Attributes.f_22276_).m_22100_(1500);
    }

    @Override
    protected SoundEvent m_7515_() {
        // No ambient sound during a trial.
        return fighting() ? null : SoundEvents.f_215690_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12323_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12322_;
    }
}
