/*
 * Runs a trainer mob that takes item offerings for sword lessons and then fights the offering
 * player in a scripted duel. A click opens a screen built by openScreen, and the screen's buttons
 * come back through action, which delivers items, records the last-lesson path or calls start.
 * During a bout, m_8024_ picks a technique each time the cooldown runs out; begin stores it in
 * synced data, a per-technique tick method steps through its timeline by attackTicks, and finish
 * sets the next cooldown. Incoming damage is sorted in m_6469_ and capped in finalDamage, and end
 * pays out the lesson or reward and resets the bout state.
 */
package com.ralsania.ronin;

import com.ralsania.boss.BossFx;
import com.ralsania.boss.BossTrophies;
import com.ralsania.goblin.ModGoblins;
import com.ralsania.item.LimitBreakerItem;
import com.ralsania.leviathan.ModLeviathan;
import com.ralsania.mastery.DaggerTree;
import com.ralsania.mastery.RoninTechniques;
import com.ralsania.mastery.SwordTree;
import com.ralsania.network.ModNetwork;
import com.ralsania.registry.ModParticles;
import com.ralsania.voiddim.ModVoid;
import com.ralsania.voiddim.solar.ModSolarGear;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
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
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

/**
 * The Ronin — a sword trainer. Takes item offerings for each lesson and fights the
 * player in scripted duels; turns magic and projectiles back on their source and is
 * enraged by anyone who joins a bout uninvited.
 */
public class RoninEntity extends PathfinderMob implements TrialMaster {
    /**
     * Technique codes held in the synced ATTACK value; NONE means idle between techniques, and the
     * tick dispatch sends any code without its own case to tickDive.
     */
    public static final int NONE = 0, CUT = 1, COMBO = 2, THRUST = 3, IAI = 4, CRESCENT = 5, DIVE = 6, INTRO = 7,
            STANCE = 8, DANCE = 9, COUNTER = 10;

    /**
     * Fixed id for the second stance's speed modifier, so stanceSpeed can remove exactly the one
     * it added.
     */
    private static final UUID STANCE_SPEED = UUID.fromString("7c1e2d40-5b6a-4f3e-9a21-0d4e5f6a7b81");

    /** Cap on any single hit. */
    public static final float DAMAGE_CAP = 20.0F;

    /**
     * Red telegraph dust; mark() swaps in MANA_MARK while the current technique is imbued.
     */
    public static final DustParticleOptions MARK = new DustParticleOptions(new Vector3f(0.95F, 0.25F, 0.35F), 1.5F);
    public static final DustParticleOptions MANA_MARK = new DustParticleOptions(new Vector3f(0.25F, 0.55F, 1.0F), 1.5F);
    /**
     * Pink dust for slash trails and the dance lines.
     */
    public static final DustParticleOptions PETAL = new DustParticleOptions(new Vector3f(1.0F, 0.72F, 0.82F), 1.2F);

    /**
     * finish divides a technique's length plus its cooldown by this, so a lower value means longer
     * pauses; e.g. a cut ending at tick 20 with cooldown 10 waits round(30 / 0.65) − 20 = 26
     * ticks.
     */
    private static final float ATTACK_RATE = 0.65F;   // stretches technique plus cooldown

    /**
     * Current technique code, synced so clients can pick the animation.
     */
    private static final EntityDataAccessor<Integer> ATTACK = SynchedEntityData.m_135353_(RoninEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Tick count at which the current technique began; clients only watch it for changes, see
     * animStart.
     */
    private static final EntityDataAccessor<Integer> ATTACK_START = SynchedEntityData.m_135353_(RoninEntity.class, EntityDataSerializers.f_135028_);
    /**
     * True for the length of a bout; it also blocks interaction and screen actions and is what
     * m_6094_ returns.
     */
    private static final EntityDataAccessor<Boolean> FIGHTING = SynchedEntityData.m_135353_(RoninEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Whether the current technique is imbued; read by dmg, mark and the effects, and cleared by
     * finish and end.
     */
    private static final EntityDataAccessor<Boolean> IMBUED = SynchedEntityData.m_135353_(RoninEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Spot the Ronin walks back to between bouts and is moved to when a bout ends; set from his
     * own position on the first tick if still null, and saved as "Home".
     */
    @Nullable private BlockPos home;
    /**
     * UUID of the player in the current bout; only this player's melee reaches his health, and any
     * other player's hit during a bout calls intruder.
     */
    @Nullable private UUID challenger;
    /**
     * Level of the running bout, 1 to 3 from action or anything adminStart passes; it sets health,
     * the imbue odds, the special techniques and the lesson a win grants.
     */
    private int fightLevel;
    public int clientLandTick = Integer.MIN_VALUE;
    /**
     * Value of attackTicks on which the dive hit the ground, −1 until then; begin resets it.
     */
    private int landedAt = -1;
    /**
     * Set by the first intruder in a bout; triples dmg and adds armour and shield wear in strike,
     * and start and end clear it.
     */
    private boolean enraged;

    // scripted brain
    private int attackTicks, cooldown, lastAttack;
    /**
     * Point captured when a technique is chosen or during its wind-up; thrust and crescent use it
     * as their lane start, iai as the crossing point and dive as the landing spot.
     */
    private Vec3 aim = Vec3.f_82478_;
    /**
     * Horizontal unit direction of the current lane technique, frozen once its tracking phase
     * ends.
     */
    private Vec3 dir = new Vec3(0, 0, 1);
    /**
     * Entity ids already hit by the current swing; hitDisk and hitLane skip them, and techniques
     * clear the set whenever the same target may be hit again.
     */
    private final Set<Integer> struck = new HashSet<>();
    /** Player owed the closing line after the final win, and the tick it is due. */
    @Nullable private UUID lateLine;
    /**
     * Tick count at which lateLine becomes due.
     */
    private int lateLineAt;
    /**
     * Last tick each translation key was shouted, for the 60-tick wait in shout.
     */
    private final Map<String, Integer> lastSaid = new HashMap<>();

    /**
     * Bar for the bout; start adds the challenger, m_8024_ adds and removes nearby players every
     * 20 ticks, and end and removal clear it.
     */
    private final ServerBossEvent bar = new ServerBossEvent(
            Component.m_237115_("bossbar.ralsania.ronin"), BossEvent.BossBarColor.PINK, BossEvent.BossBarOverlay.NOTCHED_10);
    /**
     * stance2 marks that the one-time below-half-health stance has fired; countering is true only
     * inside the counter technique's parry window.
     */
    private boolean stance2, countering;
    /**
     * Start and end of the current dance dash, set at the start of each of its three phases.
     */
    private Vec3 danceFrom = Vec3.f_82478_, danceTo = Vec3.f_82478_;

    /**
     * Gives the Ronin his katana in the main hand; m_8024_ puts it back on any tick he holds
     * something else.
     */
    public RoninEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.f_21364_ = 0;
        this.m_21530_();
        this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModRonin.KATANA.get()));
        this.m_21409_(EquipmentSlot.MAINHAND, 0.0F);
    }

    /**
     * The 1000 on f_22276_ is the same value setMaxHp and the load path restore outside a bout;
     * the 7.0 on f_22281_ is the base that dmg multiplies, and the 0.32 on f_22279_ is what
     * stanceSpeed scales.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 1000.0)
                .m_22268_(Attributes.f_22281_, 7.0)
                .m_22268_(Attributes.f_22284_, 6.0)
                .m_22268_(Attributes.f_22279_, 0.32)
                .m_22268_(Attributes.f_22277_, 48.0)
                .m_22268_(Attributes.f_22278_, 1.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Each synced value starts idle: no technique, start tick 0, not fighting, not imbued.
        this.f_19804_.m_135372_(ATTACK, NONE);
        this.f_19804_.m_135372_(ATTACK_START, 0);
        this.f_19804_.m_135372_(FIGHTING, false);
        this.f_19804_.m_135372_(IMBUED, false);
    }

    public int attack() { return this.f_19804_.m_135370_(ATTACK); }
    private int clientAnimStart = Integer.MIN_VALUE, clientAnimSeen = Integer.MIN_VALUE;
    private boolean rematch; // a challenge after all lessons: the win pays no lesson
    /**
     * Gives the tick attackTime counts from: the server returns the stored value, while the client
     * uses it only as a change marker, so the two sides' tick counts need not agree.
     */
    private int animStart() {
        int server = this.f_19804_.m_135370_(ATTACK_START);
        if (!this.m_9236_().f_46443_) return server;
        // On the client, count from the client tick at which a new start value arrived.
        if (server != clientAnimSeen) {
            clientAnimSeen = server;
            clientAnimStart = f_19797_;
        }
        return clientAnimStart;
    }

    /**
     * Ticks since the technique began plus the partial tick, for smooth animation between ticks.
     */
    public float attackTime(float partial) { return f_19797_ - animStart() + partial; }
    public boolean fighting() { return this.f_19804_.m_135370_(FIGHTING); }
    public boolean imbued() { return this.f_19804_.m_135370_(IMBUED); }

    public void setHome(BlockPos home) { this.home = home; }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.f_21345_.m_25352_(9, new RandomLookAroundGoal(this));
    }

    @Override public boolean m_6785_(double distance) { return false; }
    @Override public boolean m_7327_(Entity target) { return false; }
    @Override public boolean m_142535_(float distance, float mult, DamageSource source) { return false; }
    @Override public boolean m_6094_() { return fighting(); }

    /**
     * Items each lesson needs, keyed by supplier and kept in insertion order so the screen lists
     * them the same way each time. Lessons other than 1 and 2 get an empty map, for which paid is
     * true at once, so the first trial at lesson 0 costs nothing.
     */
    public static Map<Supplier<Item>, Integer> requirements(int lesson) {
        Map<Supplier<Item>, Integer> m = new LinkedHashMap<>();
        if (lesson == 1) {
            m.put(ModGoblins.GOBLIN_EAR::get, 10);
        } else if (lesson == 2) {
            m.put(ModGoblins.ORK_BONE::get, 5);
            m.put(ModLeviathan.LEVIATHAN_CLAW::get, 2);
            m.put(ModVoid.VOID_STAR::get, 1);
            m.put(ModSolarGear.SUNSTEEL_INGOT::get, 5);
        }
        return m;
    }

    /**
     * Per-player sword-tree tag holding the delivered counts under "ronin.del" and the chosen path
     * under "ronin.choice".
     */
    private static CompoundTag data(Player p) { return SwordTree.TREE.data(p); }

    /**
     * Registry id as the key for delivered counts; an item without an id maps to "?".
     */
    private static String key(Item item) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        return id == null ? "?" : id.toString();
    }

    /** What the trainer has taken so far: items leave the player for good and count here. */
    private static int given(Player p, Item item) { return data(p).m_128469_("ronin.del").m_128451_(key(item)); }

    /**
     * True when each required item's delivered count reaches its need; an empty requirement map
     * gives true.
     */
    private static boolean paid(Player p, int lesson) {
        for (var e : requirements(lesson).entrySet()) if (given(p, e.getKey().get()) < e.getValue()) return false;
        return true;
    }

    /**
     * Sums the counts of matching stacks in the inventory's f_35974_ list; stacks in other lists
     * are not counted.
     */
    private static int have(Player p, Item item) {
        int n = 0;
        for (ItemStack s : p.m_150109_().f_35974_) if (s.m_150930_(item)) n += s.m_41613_();
        return n;
    }

    /** Take every offered item the player holds, towards the outstanding requirements. */
    private static boolean deliver(ServerPlayer p, int lesson) {
        CompoundTag del = data(p).m_128469_("ronin.del");
        boolean any = false;
        for (var e : requirements(lesson).entrySet()) {
            Item item = e.getKey().get();
            // missing is how many more the lesson needs; once met it is zero or less and the item
            // is skipped. Example: need 10 ears, 6 given, 7 held → 4 taken and the count becomes
            // 10, leaving 3 with the player.
            int missing = e.getValue() - del.m_128451_(key(item));
            int n = Math.min(missing, have(p, item));
            if (n > 0) {
                // Removes n matching items from the inventory, then adds n to the delivered count.
                p.m_150109_().m_36022_(s -> s.m_150930_(item), n, p.f_36095_.m_39730_());
                del.m_128405_(key(item), del.m_128451_(key(item)) + n);
                any = true;
            }
        }
        // Writes the tag back under its key, so the counts land in the player data even when
        // "ronin.del" was not there before this call.
        data(p).m_128365_("ronin.del", del);
        p.f_36095_.m_38946_();
        // Pushes the updated tree data to the client so the screen shows the new counts.
        SwordTree.TREE.sync(p);
        return any;
    }

    /**
     * Chosen last-lesson path, "imbue" or "clean_cut"; empty until action 2 or 3 picks one.
     */
    public static String choice(Player p) { return data(p).m_128461_("ronin.choice"); }

    /**
     * One chat line to this player: the Ronin's name, a grey separator, then the translated key
     * with its args.
     */
    private void say(Player p, String key, Object... args) {
        p.m_213846_(Component.m_237115_("entity.ralsania.ronin").m_130940_(ChatFormatting.LIGHT_PURPLE)
                .m_7220_(Component.m_237113_(": ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237110_(key, args).m_130940_(ChatFormatting.WHITE)));
    }

    /** Says a line to everyone within 40 blocks, at most once every 60 ticks per line. */
    private void shout(String key) {
        // Throttled per key, so different lines can go out on the same tick; intruder removes its
        // key first to skip the wait.
        Integer last = lastSaid.get(key);
        if (last != null && f_19797_ - last < 60) return;
        lastSaid.put(key, f_19797_);
        for (ServerPlayer p : ((ServerLevel) this.m_9236_()).m_6907_())
            if (p.m_20280_(this) < 1600) say(p, key);
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Off-hand clicks and clicks during a bout pass; the screen opens only on the server, and
        // the result returned depends on whether the level is client-side.
        if (hand != InteractionHand.MAIN_HAND || fighting())
            return InteractionResult.PASS;
        if (!this.m_9236_().f_46443_) {
            this.m_21563_().m_148051_(player);
            openScreen((ServerPlayer) player);
        }
        return InteractionResult.m_19078_(this.m_9236_().f_46443_);
    }

    /**
     * Builds the screen tag from the player's lesson: "done" after all three lessons, with a
     * rematch challenge offered; "choice" at lesson 2 before a path is picked; otherwise "trial"
     * with the intro or next-lesson line, one entry per required item with need, given and have,
     * and a ready flag from paid. Sent to this player only, with the Ronin's entity id.
     */
    private void openScreen(ServerPlayer p) {
        int lesson = SwordTree.TREE.lesson(p);
        CompoundTag d = new CompoundTag();
        d.m_128405_("lesson", lesson);
        if (lesson >= 3) {
            d.m_128359_("mode", "done");
            d.m_128359_("line", "message.ralsania.ronin_done");
            d.m_128379_("challenge", true);
        } else if (lesson == 2 && choice(p).isEmpty()) {
            d.m_128359_("mode", "choice");
            d.m_128359_("line", "message.ralsania.ronin_choose");
        } else {
            d.m_128359_("mode", "trial");
            d.m_128359_("line", lesson == 0 ? "message.ralsania.ronin_intro"
                    : lesson == 1 ? "message.ralsania.ronin_lesson2" : "message.ralsania.ronin_lesson3");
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
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
                new ModNetwork.RoninScreen(this.m_19879_(), d));
    }

    @Override
    public void action(ServerPlayer p, int action) {
        // Handles the screen buttons: 0 delivers, 1 starts a trial, 2 and 3 choose the last path;
        // ignored during a bout or from farther than 12 blocks (144 squared).
        if (fighting() || p.m_20280_(this) > 144) return;
        int lesson = SwordTree.TREE.lesson(p);
        switch (action) {
            case 0 -> { // deliver what is owed
                // Items are taken only below lesson 3; the screen is resent either way so the
                // counts refresh.
                if (lesson < 3 && deliver(p, lesson)) this.m_5496_(SoundEvents.f_12019_, 1.0F, 0.8F);
                openScreen(p);
            }
            case 1 -> { // begin the trial
                if (lesson >= 3) { // every lesson done: a rematch at level 3
                    p.m_6915_();
                    rematch = true;
                    // A rematch still goes through end's win path, which pays a flat reward and
                    // leaves the lesson and delivered items untouched.
                    start(p, 3);
                } else if (lesson == 2 && choice(p).isEmpty()) { // no trial until a path is chosen
                } else if (paid(p, lesson)) {
                    p.m_6915_();
                    rematch = false;
                    // The bout level is one above the current lesson and a win stores it as the
                    // new lesson; e.g. lesson 1 paid → a level 2 bout → lesson 2.
                    start(p, lesson + 1);
                }
            }
            case 2, 3 -> { // the last lesson's path
                if (lesson == 2 && choice(p).isEmpty()) {
                    // Action 2 picks imbue and 3 picks clean_cut; end grants the other skill after
                    // the level 3 win.
                    String skill = action == 2 ? "imbue" : "clean_cut";
                    data(p).m_128359_("ronin.choice", skill);
                    learn(p, skill);
                    say(p, action == 2 ? "message.ralsania.ronin_learn_imbue" : "message.ralsania.ronin_learn_clean_cut");
                    openScreen(p); // second half: the items
                }
            }
        }
    }

    /**
     * Equips into slot 1 when the skill is imbue or the slot is empty, so clean_cut never replaces
     * an equipped skill while imbue always takes the slot.
     */
    private static void learn(ServerPlayer p, String skill) {
        SwordTree.grant(p, skill);
        if ("imbue".equals(skill) || SwordTree.TREE.equippedId(p, 1).isEmpty())
            SwordTree.TREE.equip(p, 1, skill);
        p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0F, 0.8F);
    }

    // --- the fight ---

    /** Admin only: start the bout at a chosen level, whatever the lesson book says. */
    public void adminStart(ServerPlayer p, int level) { if (!fighting()) start(p, level); }

    /**
     * Sets up a bout: level, challenger, health by level, cleared rage, stance flags and speed
     * modifier, target, facing, opening line and sound, the bar at full with the challenger on it,
     * then the intro technique. The cooldown of 30 here is replaced when finish ends the intro.
     */
    private void start(ServerPlayer p, int level) {
        fightLevel = level;
        challenger = p.m_20148_();
        enraged = false;
        // Level 3 and up gets 2000, level 2 gets 1500, and any other level gets 1000.
        setMaxHp(level >= 3 ? 2000.0 : level == 2 ? 1500.0 : 1000.0);
        this.f_19804_.m_135381_(FIGHTING, true);
        this.f_19804_.m_135381_(ATTACK, NONE);
        cooldown = 30;
        stance2 = false;
        countering = false;
        stanceSpeed(false);
        m_6710_(p);
        face(p.m_20182_());
        say(p, level >= 3 ? "message.ralsania.ronin_begin3" : level == 2 ? "message.ralsania.ronin_begin2" : "message.ralsania.ronin_begin1");
        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12355_.m_203334_(), SoundSource.HOSTILE, 0.6F, 1.6F);
        bar.m_142711_(1.0F);
        bar.m_6543_(p);
        begin(INTRO);
    }

    /**
     * The modifier is removed first, so turning it on twice still leaves one copy; on adds 25% of
     * base speed, e.g. 0.32 base becomes 0.40.
     */
    private void stanceSpeed(boolean on) {
        AttributeInstance speed = m_21051_(Attributes.f_22279_);
        if (speed == null) return;
        speed.m_22120_(STANCE_SPEED);
        if (on) speed.m_22118_(new AttributeModifier(STANCE_SPEED, "ronin_stance", 0.25, AttributeModifier.Operation.MULTIPLY_BASE));
    }

    /**
     * Sets the base value and fills health to it, so every change of max health also heals fully.
     */
    private void setMaxHp(double hp) {
        this.m_21051_(Attributes.f_22276_).m_22100_(hp);
        this.m_21153_((float) hp);
    }

    /**
     * Ends a bout for either outcome: synced and bout state are reset, the bar is hidden, health
     * returns to 1000 and the Ronin is moved home with a burst. A null player, from an abort with
     * the challenger gone or a final blow not from the challenger, gets no message or reward. A
     * loss only says a line; a win rolls trophies, then pays either a rematch or the next lesson.
     */
    private void end(@Nullable ServerPlayer p, boolean won) {
        ServerLevel level = (ServerLevel) this.m_9236_();
        this.f_19804_.m_135381_(FIGHTING, false);
        this.f_19804_.m_135381_(ATTACK, NONE);
        this.f_19804_.m_135381_(IMBUED, false);
        m_20242_(false);
        challenger = null;
        enraged = false;
        stance2 = false;
        countering = false;
        stanceSpeed(false);
        bar.m_7706_();
        m_6710_(null);
        setMaxHp(1000.0);
        level.m_8767_(ParticleTypes.f_276452_, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 40, 0.6, 0.8, 0.6, 0.02);
        level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(), 12, 0.4, 0.3, 0.4, 0.02);
        if (home != null) {
            // Centre of the home block, at its floor height.
            this.m_6021_(home.m_123341_() + 0.5, home.m_123342_(), home.m_123343_() + 0.5);
            level.m_8767_(ParticleTypes.f_276452_, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 40, 0.6, 0.8, 0.6, 0.02);
        }
        this.m_21573_().m_26573_();
        if (p == null) return;
        if (!won) {
            say(p, "message.ralsania.ronin_lost");
            rematch = false;
            return;
        }
        BossTrophies.rollFor(p, this);
        if (rematch) {
            rematch = false;
            // A rematch win passes a flat 200 to m_6756_ and grants no lesson, item reset or
            // skill.
            p.m_6756_(200);
            level.m_5594_(null, this.m_20183_(), SoundEvents.f_12496_, SoundSource.PLAYERS, 1.0F, 1.0F);
            say(p, "message.ralsania.trainer_rematch_win");
            return;
        }
        // The lesson becomes the bout level and the delivered counts are dropped, so the next
        // lesson's offerings start from zero; m_6756_ then gets 200 per level, e.g. 400 after a
        // level 2 bout.
        SwordTree.TREE.setLesson(p, fightLevel);
        data(p).m_128473_("ronin.del"); // the delivered items are spent
        SwordTree.TREE.sync(p);
        p.m_6756_(fightLevel * 200);
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_12496_, SoundSource.PLAYERS, 1.0F, 1.0F);
        if (fightLevel == 1) {
            say(p, "message.ralsania.ronin_win1");
            p.m_5661_(Component.m_237115_("message.ralsania.ronin_unlock").m_130940_(ChatFormatting.GOLD), true);
        } else if (fightLevel == 2) {
            say(p, "message.ralsania.ronin_win2");
            // Reopens the screen at once so the player can choose the last path.
            openScreen(p);
        } else {
            // Grants whichever of the two skills was not chosen at lesson 2.
            learn(p, "imbue".equals(choice(p)) ? "clean_cut" : "imbue");
            ItemStack hat = new ItemStack(ModRonin.RONIN_HAT.get());
            // If the hat does not fit in the inventory it is dropped for the player instead.
            if (!p.m_150109_().m_36054_(hat)) p.m_36176_(hat, false);
            say(p, "message.ralsania.ronin_win3a");
            p.m_5661_(Component.m_237115_("message.ralsania.ronin_master").m_130940_(ChatFormatting.GOLD), true);
            lateLine = p.m_20148_();
            // m_8024_ says the closing line once the tick count reaches this value.
            lateLineAt = f_19797_ + 60;
        }
    }

    // --- combat math ---

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Sources in the f_268738_ tag skip every rule below and go straight to the parent;
        // everything else is handled only on the server, and the client side returns false.
        if (source.m_269533_(DamageTypeTags.f_268738_)) return super.m_6469_(source, amount);
        if (this.m_9236_().f_46443_) return false;
        ServerLevel level = (ServerLevel) this.m_9236_();
        Entity by = source.m_7639_();

        // Anything not dealt by hand — projectiles, magic and explosions — is turned back on its source.
        boolean retaliates = source.m_7640_() != by
                || source.m_269533_(DamageTypeTags.f_268524_)
                || source.m_276093_(DamageTypes.f_268515_) || source.m_276093_(DamageTypes.f_268530_)
                || source.m_276093_(DamageTypes.f_268679_)
                || source.m_269533_(DamageTypeTags.f_268731_);
        // The reflected hit goes to the causing living entity, capped at DAMAGE_CAP, and the Ronin
        // takes nothing; e.g. a 30-point magic hit returns 20. This comes before the challenger
        // checks, so the challenger's own arrows and spells are turned back too.
        if (by instanceof LivingEntity attacker && attacker != this && retaliates) {
            attacker.f_19802_ = 0;
            attacker.m_6469_(this.m_269291_().m_269104_(this, this), Math.min(DAMAGE_CAP, amount));
            manaFlash(level);
            shout("message.ralsania.ronin_reflect");
            return false;
        }
        // The challenger's own hits during a bout.
        if (fighting() && by != null && by.m_20148_().equals(challenger)) {
            // A dagger in the challenger's main hand is refused outright.
            if (by instanceof Player p && DaggerTree.isDagger(p.m_21205_())) {
                this.m_5496_(SoundEvents.f_11668_, 0.4F, 1.9F);
                shout("message.ralsania.ronin_daggers");
                return false;
            }
            if (attack() == COUNTER && countering && by instanceof LivingEntity attacker) {
                counterStrike(level, attacker); // a hit during the counter stance is answered
                return false;
            }
            // Ordinary hits go to the parent; finalDamage later caps them and turns a lethal one
            // into the end of the bout.
            return super.m_6469_(source, amount);
        }
        // Any other player hitting during a bout calls intruder unless m_7500_ is true for them;
        // outside a bout a player's hit only gets a deflect sound and sparks, on ticks divisible
        // by 5.
        if (fighting() && by instanceof ServerPlayer intruder && !intruder.m_7500_()) intruder();
        else if (by instanceof Player && f_19797_ % 5 == 0) {
            this.m_5496_(SoundEvents.f_11668_, 0.4F, 1.9F);
            level.m_8767_(ParticleTypes.f_175830_, this.m_20185_(), this.m_20186_() + 1.3, this.m_20189_(), 6, 0.3, 0.3, 0.3, 0.1);
        }
        // Every remaining case, including mobs and any hit outside a bout, deals no damage.
        return false;
    }

    /** Answers a hit taken in the counter stance with a sweeping cut around the Ronin. */
    private void counterStrike(ServerLevel level, LivingEntity attacker) {
        // The window closes first, so a second hit in the same tick cannot trigger another
        // counter.
        countering = false;
        face(attacker.m_20182_());
        this.m_6674_(InteractionHand.MAIN_HAND);
        this.m_5496_(SoundEvents.f_12346_, 1.4F, 0.6F);
        this.m_5496_(SoundEvents.f_11668_, 0.8F, 1.9F);
        this.m_5496_(SoundEvents.f_12317_, 1.5F, 0.5F);
        level.m_8767_(ParticleTypes.f_175830_, this.m_20185_(), this.m_20186_() + 1.3, this.m_20189_(), 30, 0.5, 0.5, 0.5, 0.3);
        for (int i = 0; i < 12; i++) { // a ring around the Ronin
            // Twelve points 30 degrees apart at radius 2.2.
            double a = i * Math.PI / 6;
            level.m_8767_(ParticleTypes.f_123766_, this.m_20185_() + Math.cos(a) * 2.2, this.m_20186_() + 1.1,
                    this.m_20189_() + Math.sin(a) * 2.2, 1, 0, 0, 0, 0);
        }
        level.m_8767_(ParticleTypes.f_276452_, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 50, 2.0, 0.6, 2.0, 0.05);
        ModNetwork.shake(level, this.m_20182_(), 14.0, 0.8F, 8);
        struck.clear();
        // The sweep starts from an empty struck set; at multiplier 2.0 it deals 14 with the base
        // 7, before imbue and rage.
        hitDisk(level, this.m_20182_(), 3.2, 2.0F);
        shout("message.ralsania.ronin_counter");
        // A short pause after a successful counter, against finish(40) when the window runs out
        // unused.
        finish(12);
    }

    /** Caps each hit; a blow that would kill during a bout ends it as a win instead. */
    public float finalDamage(DamageSource source, float amount) {
        if (source.m_269533_(DamageTypeTags.f_268738_)) return amount;
        float a = LimitBreakerItem.cap(source, amount, DAMAGE_CAP);
        // A capped hit at or above current health ends the bout as a win; the winner is credited
        // only when the causing entity is the challenger, otherwise end runs with null and pays
        // nothing. Outside a bout the capped value is returned as is. Example: 12 health left and
        // an 18 hit → the bout ends.
        if (fighting() && a >= this.m_21223_()) {
            end(source.m_7639_() instanceof ServerPlayer sp && sp.m_20148_().equals(challenger) ? sp : null, true);
            return -1.0F; // the bout ends instead of a kill
        }
        return a;
    }

    public void reflect(Projectile proj) {
        Entity shooter = proj.m_19749_();
        Vec3 v = proj.m_20184_();
        // Speed is 1.2 times the projectile's own, at least 1.4; e.g. 2.0 becomes 2.4 and 0.5
        // becomes 1.4.
        double speed = Math.max(1.4, v.m_82553_() * 1.2);
        // Back at the shooter's eyes, or straight back along the flight.
        Vec3 back = shooter != null && shooter.m_6084_() && shooter.m_9236_() == this.m_9236_()
                ? shooter.m_146892_().m_82546_(proj.m_20182_()).m_82541_().m_82490_(speed)
                : (v.m_82556_() < 1.0E-4 ? Vec3.f_82478_ : v.m_82541_().m_82490_(-speed));
        // Step the projectile ahead along its new path.
        proj.m_146884_(proj.m_20182_().m_82549_(back.m_82541_().m_82490_(0.8)));
        proj.m_20256_(back);
        // Hurting projectiles also get their f_36813_ to f_36815_ fields set to 0.1 along the new
        // direction.
        if (proj instanceof AbstractHurtingProjectile h) {
            Vec3 pw = back.m_82541_().m_82490_(0.1);
            h.f_36813_ = pw.f_82479_; h.f_36814_ = pw.f_82480_; h.f_36815_ = pw.f_82481_;
        }
        proj.m_5602_(this);
        proj.f_19864_ = true;
        this.m_6674_(InteractionHand.MAIN_HAND);
        manaFlash((ServerLevel) this.m_9236_());
        shout("message.ralsania.ronin_reflect");
    }

    /**
     * Mana particles at the sword hand plus two sounds, shared by both kinds of reflection.
     */
    private void manaFlash(ServerLevel level) {
        Vec3 h = hand();
        level.m_8767_(ModParticles.MANA_WISP.get(), h.f_82479_, h.f_82480_, h.f_82481_, 14, 0.3, 0.4, 0.3, 0.05);
        level.m_8767_(ModParticles.MANA_EMBER.get(), h.f_82479_, h.f_82480_, h.f_82481_, 10, 0.3, 0.4, 0.3, 0.0);
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_276532_, SoundSource.HOSTILE, 1.2F, 1.6F);
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_11668_, SoundSource.HOSTILE, 0.4F, 1.9F);
    }

    private void intruder() {
        // Each intruding hit after the first only heals him to full.
        if (enraged) { this.m_21153_(this.m_21233_()); return; }
        enraged = true;
        // The first intruding hit triples max health, e.g. 1500 to 4500, and setMaxHp heals to it;
        // rage then lasts until start or end clears it.
        setMaxHp(this.m_21233_() * 3.0);
        ServerLevel level = (ServerLevel) this.m_9236_();
        level.m_8767_(ModParticles.MANA_WISP.get(), this.m_20185_(), this.m_20186_() + 1.2, this.m_20189_(), 60, 0.6, 1.0, 0.6, 0.08);
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_215769_, SoundSource.HOSTILE, 0.8F, 1.4F);
        ModNetwork.shake(level, this.m_20182_(), 20.0, 1.0F, 15);
        lastSaid.remove("message.ralsania.ronin_intruder"); // always said, whatever the cooldown
        shout("message.ralsania.ronin_intruder");
    }

    // --- the scripted brain ---

    private void begin(int attack) {
        // Imbue is rolled here: always from level 3 up, half the time at level 2, never below; the
        // per-technique counters, struck and landedAt are reset for the new timeline.
        this.f_19804_.m_135381_(ATTACK, attack);
        this.f_19804_.m_135381_(ATTACK_START, f_19797_);
        this.f_19804_.m_135381_(IMBUED, fightLevel >= 3 || (fightLevel == 2 && this.f_19796_.m_188499_()));
        attackTicks = 0;
        lastAttack = attack;
        struck.clear();
        landedAt = -1;
        if (imbued()) this.m_5496_(SoundEvents.f_12404_, 1.4F, 1.2F);
    }

    /**
     * cd is the pause at full rate; the ticks already spent are subtracted. Example: a combo
     * ending at 36 with cd 16 gives round(52 / 0.65) − 36 = 44 idle ticks. Also undoes the hang
     * set by tickDive.
     */
    private void finish(int cd) {
        this.f_19804_.m_135381_(ATTACK, NONE);
        this.f_19804_.m_135381_(IMBUED, false);
        this.m_20242_(false);
        // the technique plus cd, stretched by ATTACK_RATE, less the ticks already spent
        cooldown = Math.round((attackTicks + cd) / ATTACK_RATE) - attackTicks;
    }

    private DustParticleOptions mark() { return imbued() ? MANA_MARK : MARK; }
    /**
     * Puts a point just above the Ronin's own floor (floor of his y plus 0.05), so markers lie on
     * his ground even when the target stands higher.
     */
    private Vec3 ground(Vec3 p) { return new Vec3(p.f_82479_, Math.floor(this.m_20186_()) + 0.05, p.f_82481_); }
    /**
     * Turns rotation, body and head towards the point: atan2 of z over x in degrees, minus 90;
     * e.g. a point straight along +z gives 90 − 90 = 0.
     */
    private void face(Vec3 at) {
        Vec3 d = at.m_82546_(this.m_20182_());
        float yaw = (float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * 57.2957763671875) - 90.0F;
        this.m_146922_(yaw);
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
    }
    /**
     * Horizontal unit vector of v; a vertical or zero v (squared length under 1e-4) falls back to
     * the current facing, so lanes and knockback always have a direction.
     */
    private Vec3 flat(Vec3 v) { Vec3 f = new Vec3(v.f_82479_, 0, v.f_82481_); return f.m_82556_() < 1.0E-4 ? Vec3.m_82498_(0, m_146908_()) : f.m_82541_(); }
    /**
     * Approximate sword-hand point: 1.5 above the feet, 0.5 ahead along body yaw and 0.45 to one
     * side.
     */
    private Vec3 hand() {
        Vec3 f = Vec3.m_82498_(0, f_20883_);
        Vec3 side = new Vec3(-f.f_82481_, 0, f.f_82479_);
        return this.m_20182_().m_82520_(0, 1.5, 0).m_82549_(f.m_82490_(0.5)).m_82549_(side.m_82490_(-0.45));
    }
    /** Imbued hits deal ×1.5, enraged ones ×3, on top of each other. */
    private float dmg(float mult) { return (float) this.m_21133_(Attributes.f_22281_)
            * mult * (imbued() ? 1.5F : 1.0F) * (enraged ? 3.0F : 1.0F); }

    /** Deliver a technique hit. Thrusts disable a raised shield; when enraged, armour
     *  and a raised shield take triple wear. */
    private void strike(LivingEntity e, float amount, boolean thrust) {
        DamageSource src = this.m_269291_().m_269333_(this);
        if (e instanceof Player p) {
            boolean blocking = p.m_21254_();
            if (thrust && blocking) p.m_36384_(true); // thrusts disable the shield
            // Wear uses the amount already raised by dmg; e.g. a base cut of 7 enraged becomes 21,
            // and armour and a raised shield each take 63.
            if (enraged) {
                p.m_150109_().m_150072_(src, amount * 3.0F, Inventory.f_150068_);
                if (blocking && p.m_21211_().m_41763_())
                    p.m_21211_().m_41622_((int) (amount * 3.0F), p, a -> a.m_21190_(p.m_7655_()));
            }
        }
        // The hit itself lands after the player-only extras, for every living victim.
        e.m_6469_(src, amount);
        if (imbued()) ((ServerLevel) this.m_9236_()).m_8767_(ModParticles.MANA_WISP.get(),
                e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.6, e.m_20189_(), 8, 0.25, 0.3, 0.25, 0.04);
    }

    /**
     * Like hitLane, each victim goes into struck and those already in it are skipped, so repeated
     * calls hit an entity once until struck is cleared. Reach is r plus
     * half the entity's width, within 2.5 blocks up or down of c.
     */
    private void hitDisk(ServerLevel level, Vec3 c, double r, float mult) {
        // A box search first: r around c horizontally and 2.5 vertically, skipping the Ronin, dead
        // entities and anyone in struck.
        for (LivingEntity e : level.m_6443_(LivingEntity.class, new AABB(c, c).m_82377_(r, 2.5, r),
                other -> other != this && other.m_6084_() && !struck.contains(other.m_19879_()))) {
            // Then a true distance check from c, widened by half the victim's width; e.g. r 2.4
            // and width 0.6 reach 2.7.
            if (e.m_20182_().m_82554_(c) > r + e.m_20205_() * 0.5) continue;
            struck.add(e.m_19879_());
            // Damage comes from dmg per victim; e.g. a cut at 1.0 with base 7 deals 7, imbued
            // 10.5, imbued and enraged 31.5.
            strike(e, dmg(mult), false);
            Vec3 d = flat(e.m_20182_().m_82546_(this.m_20182_()));
            // Knockback of 0.5 pushes away from the Ronin, not from c.
            e.m_147240_(0.5, -d.f_82479_, -d.f_82481_);
        }
    }

    /** Capsule swept along a dash path. */
    private void hitLane(ServerLevel level, Vec3 from, Vec3 to, double width, float mult, boolean thrust) {
        Vec3 seg = to.m_82546_(from);
        for (LivingEntity e : level.m_6443_(LivingEntity.class, new AABB(from, to).m_82377_(width, 2.0, width),
                other -> other != this && other.m_6084_() && !struck.contains(other.m_19879_()))) {
            Vec3 c = e.m_20182_();
            // Projects the victim onto the segment, clamped to its ends. Example: from (0,0,0) to
            // (10,0,0), victim at (4,0,1): t = 0.4, nearest point (4,0,0), horizontal gap 1.0, hit
            // with width 1.4 and victim width 0.6 (limit 1.7).
            double t = Mth.m_14008_(c.m_82546_(from).m_82526_(seg) / Math.max(1.0E-4, seg.m_82556_()), 0, 1);
            Vec3 near = from.m_82549_(seg.m_82490_(t));
            if (new Vec3(c.f_82479_ - near.f_82479_, 0, c.f_82481_ - near.f_82481_).m_82553_() > width + e.m_20205_() * 0.5
                    || Math.abs(c.f_82480_ - near.f_82480_) >= 2.5) continue;
            struck.add(e.m_19879_());
            strike(e, dmg(mult), thrust);
            Vec3 d = flat(seg);
            // Knockback of 0.6 along the lane direction rather than away from the Ronin.
            e.m_147240_(0.6, -d.f_82479_, -d.f_82481_);
        }
    }

    private void slashFx(ServerLevel level, Vec3 c) {
        level.m_8767_(ParticleTypes.f_123766_, c.f_82479_, this.m_20186_() + 1.1, c.f_82481_, 2, 0.4, 0.1, 0.4, 0);
        level.m_8767_(imbued() ? MANA_MARK : PETAL, c.f_82479_, this.m_20186_() + 1.0, c.f_82481_, 8, 0.6, 0.3, 0.6, 0);
        if (imbued()) level.m_8767_(ModParticles.MANA_WISP.get(), c.f_82479_, this.m_20186_() + 1.0, c.f_82481_, 10, 0.6, 0.3, 0.6, 0.03);
        // Pitch varies between 0.8 and 1.1 per slash.
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_12317_, SoundSource.HOSTILE, 1.0F, 0.8F + this.f_19796_.m_188501_() * 0.3F);
    }

    /**
     * Casts the level to ServerLevel, so it runs server-side only. Outside a bout it walks home
     * and heals; in a bout it checks the challenger, updates the bar, fires the second stance,
     * honours stun, and then either steps the running technique or, while idle, chases and picks
     * the next one when the cooldown is spent.
     */
    @Override
    protected void m_8024_() {
        super.m_8024_();
        ServerLevel level = (ServerLevel) this.m_9236_();
        if (home == null) home = this.m_20183_();
        if (!this.m_21205_().m_150930_(ModRonin.KATANA.get()))
            this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModRonin.KATANA.get()));

        // the closing line, said a few seconds after the final win
        if (lateLine != null && f_19797_ >= lateLineAt) {
            // If the player is offline the line is dropped.
            Player p = level.m_46003_(lateLine);
            if (p != null) say(p, "message.ralsania.ronin_win3b");
            lateLine = null;
        }

        if (!fighting()) {
            // walk home and stay at full health
            if (home.m_123331_(this.m_20183_()) > 4) {
                this.m_21573_().m_26519_(home.m_123341_() + 0.5, home.m_123342_(), home.m_123343_() + 0.5, 0.8);
            }
            // Tops health back up once every 20 ticks.
            if (f_19797_ % 20 == 0 && this.m_21223_() < this.m_21233_()) this.m_21153_(this.m_21233_());
            return;
        }

        Player p = challenger == null ? null : level.m_46003_(challenger);
        // The bout aborts as a loss when the challenger is gone, dead, in another level or more
        // than 40 blocks (1600 squared) from home; an offline challenger gets no message.
        if (!(p instanceof ServerPlayer sp) || !sp.m_6084_() || sp.m_9236_() != level || sp.m_20238_(Vec3.m_82512_(home)) > 1600) {
            end(p instanceof ServerPlayer s ? s : null, false);
            return;
        }
        this.m_6710_(sp);
        bar.m_142711_(Mth.m_14036_(this.m_21223_() / this.m_21233_(), 0.0F, 1.0F));
        if (f_19797_ % 20 == 0) for (ServerPlayer w : level.m_6907_()) {
            // Players within 40 blocks see the bar, others are removed from it.
            if (w.m_20280_(this) < 1600) bar.m_6543_(w); else bar.m_6539_(w);
        }
        // below half health, switch to the second stance once
        if (!stance2 && this.m_21223_() < this.m_21233_() * 0.5F && attack() == NONE) {
            // Only while idle, so the stance never cuts into a technique; stance2 stays set for
            // the rest of the bout.
            stance2 = true;
            begin(STANCE);
        }
        // While stunned he stops, any running technique is cut short with a 6-tick base pause, and
        // nothing else runs this tick.
        if (RoninTechniques.stunned(this)) { this.m_21573_().m_26573_(); if (attack() != NONE) finish(6); return; }

        int atk = attack();
        if (atk != NONE) {
            // begin sets 0 and this runs before the technique's tick, so each timeline's first
            // tick is 1.
            attackTicks++;
            switch (atk) {
                case CUT -> tickCut(level, sp);
                case COMBO -> tickCombo(level, sp);
                case THRUST -> tickThrust(level, sp);
                case IAI -> tickIai(level, sp);
                case CRESCENT -> tickCrescent(level, sp);
                case INTRO -> tickIntro(level, sp);
                case STANCE -> tickStance(level, sp);
                case DANCE -> tickDance(level, sp);
                case COUNTER -> tickCounter(level, sp);
                default -> tickDive(level, sp);
            }
            return;
        }

        double dist = this.m_20270_(sp);
        if (dist > 2.6) this.m_21573_().m_5624_(sp, 1.2); else this.m_21573_().m_26573_();
        this.m_21563_().m_24960_(sp, 30, 30);
        // The cooldown only counts down while idle; technique ticks return above and leave it
        // alone.
        if (--cooldown > 0) return;

        // Checked in order: in the second stance a 30% dance or counter within 12 blocks unless
        // one of them was last; at level 3 and up a 45% special within 14; then melee; then
        // thrust. Counter needs distance 4 or less and a coin flip, otherwise dance.
        if (stance2 && dist < 12 && this.f_19796_.m_188501_() < 0.3F && lastAttack != DANCE && lastAttack != COUNTER) {
            begin(dist <= 4 && !this.f_19796_.m_188499_() ? COUNTER : DANCE);
        } else if (fightLevel >= 3 && dist < 14 && this.f_19796_.m_188501_() < 0.45F) {
            int[] special = {IAI, CRESCENT, DIVE};
            int pick = special[this.f_19796_.m_188503_(3)];
            // Avoids repeating the last special by moving to the next entry; e.g. last IAI and IAI
            // picked → CRESCENT, last DIVE and DIVE picked → IAI.
            if (pick == lastAttack) pick = special[(Arrays.stream(special).boxed().toList().indexOf(pick) + 1) % 3];
            aim = sp.m_20182_();
            begin(pick);
        } else if (dist < 3.4) {
            // A cut is always followed by a combo at melee range; otherwise a coin flip decides.
            begin(lastAttack == CUT || this.f_19796_.m_188499_() ? COMBO : CUT);
        } else if (dist < 10 && this.m_142582_(sp) && lastAttack != THRUST) {
            begin(THRUST);
        } else {
            cooldown = 4; // close the gap
        }
    }

    // --- techniques ---

    private void tickCut(ServerLevel level, Player t) {
        // Timeline: tracks until tick 8, telegraph disk on ticks 1, 4, 7 and 10, sound at 2, the
        // hit at 13 on a 2.4 disk 1.8 ahead of his facing, finish at 20.
        int k = attackTicks;
        this.m_21573_().m_26573_();
        if (k < 9) face(t.m_20182_()); // tracks the target through the wind-up
        Vec3 c = this.m_20182_().m_82549_(Vec3.m_82498_(0, m_146908_()).m_82490_(1.8));
        if (k < 12 && k % 3 == 1) BossFx.disk(level, mark(), ground(c), 2.4);
        if (k == 2) this.m_5496_(SoundEvents.f_11677_, 1.0F, 1.4F);
        if (k == 13) {
            this.m_6674_(InteractionHand.MAIN_HAND);
            slashFx(level, c);
            hitDisk(level, c, 2.4, 1.0F);
        }
        if (k >= 20) finish(10);
    }

    private void tickCombo(ServerLevel level, Player t) {
        int k = attackTicks;
        int ph = (k - 1) % 10; // three lunges, one cut each
        this.m_21573_().m_26573_();
        // Lunges start on ticks 1, 11 and 21, each facing the target anew.
        if (ph == 0 && k < 30) {
            face(t.m_20182_());
            Vec3 f = Vec3.m_82498_(0, m_146908_());
            this.m_20334_(f.f_82479_ * 0.55, 0.05, f.f_82481_ * 0.55);
            this.f_19812_ = true;
            struck.clear(); // each lunge brings its own victims
        }
        Vec3 c = this.m_20182_().m_82549_(Vec3.m_82498_(0, m_146908_()).m_82490_(1.6));
        // Each lunge's disk is drawn on its phases 0, 2 and 4.
        if (k < 30 && ph < 6 && ph % 2 == 0) BossFx.disk(level, mark(), ground(c), 2.0);
        // Cuts land on ticks 8, 18 and 28 at multiplier 0.75; ticks 30 to 35 only wait for finish
        // at 36.
        if (k < 30 && ph == 7) {
            this.m_6674_(InteractionHand.MAIN_HAND);
            slashFx(level, c);
            hitDisk(level, c, 2.0, 0.75F);
        }
        if (k >= 36) finish(16);
    }

    private void tickThrust(ServerLevel level, Player t) {
        int k = attackTicks;
        this.m_21573_().m_26573_();
        // Until tick 11 the lane follows the target and starts from his current spot; after that
        // aim and dir stay fixed.
        if (k < 12) { face(t.m_20182_()); dir = flat(t.m_20182_().m_82546_(this.m_20182_())); aim = this.m_20182_(); }
        Vec3 from = aim, to = aim.m_82549_(dir.m_82490_(9.0));
        if (k < 18) { // long wind-up, narrow lane
            this.m_20334_(0, this.m_20184_().f_82480_, 0);
            if (k % 3 == 1) BossFx.lane(level, mark(), ground(from), ground(to), 1.4);
            if (k == 2) this.m_5496_(SoundEvents.f_12517_, 1.0F, 1.3F);
        } else if (k <= 22) { // dash
            // Five dash ticks (18 to 22) at 1.9 a tick cover about 9.5 blocks, roughly the 9-block
            // telegraph.
            this.m_20334_(dir.f_82479_ * 1.9, 0, dir.f_82481_ * 1.9);
            this.f_19812_ = true;
            // The hit lane runs from the dash start to 1.5 ahead of his current spot, so it grows
            // with the dash; struck keeps each victim to one hit.
            hitLane(level, from, this.m_20182_().m_82549_(dir.m_82490_(1.5)), 1.4, 1.6F, true);
            level.m_8767_(imbued() ? MANA_MARK : PETAL, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 4, 0.2, 0.3, 0.2, 0);
            if (k == 18) {
                this.m_6674_(InteractionHand.MAIN_HAND);
                this.m_5496_(SoundEvents.f_12316_, 1.0F, 0.7F);
                this.m_5496_(SoundEvents.f_12519_, 0.8F, 1.6F);
            }
        } else {
            // After the dash he stands still until finish at tick 34.
            this.m_20256_(Vec3.f_82478_);
            if (k >= 34) finish(18);
        }
    }

    private void tickIai(ServerLevel level, Player t) {
        int k = attackTicks;
        this.m_21573_().m_26573_();
        this.m_20334_(0, this.m_20184_().f_82480_, 0);
        // aim is the target's position taken when iai was chosen; both lanes cross there.
        Vec3 c = aim;
        if (k < 26) dir = flat(c.m_82546_(this.m_20182_()));
        Vec3 f = dir;
        // Rotations of 45 degrees either way from dir give the two crossing lanes.
        Vec3 d1 = f.m_82524_(0.7853982F), d2 = f.m_82524_(-0.7853982F);
        // Each lane runs 6 blocks either side of the crossing, 12 in all.
        double half = 6.0;
        if (k < 26) { // two crossing lanes telegraphed
            face(c);
            if (k % 3 == 1) {
                BossFx.lane(level, mark(), ground(c.m_82546_(d1.m_82490_(half))), ground(c.m_82549_(d1.m_82490_(half))), 1.3);
                BossFx.lane(level, mark(), ground(c.m_82546_(d2.m_82490_(half))), ground(c.m_82549_(d2.m_82490_(half))), 1.3);
            }
            if (k == 1) {
                this.m_5496_(SoundEvents.f_11672_, 1.2F, 0.6F); // draw
                level.m_8767_(ParticleTypes.f_123809_, this.m_20185_(), this.m_20186_() + 1.2, this.m_20189_(), 30, 0.4, 0.6, 0.4, 0.5);
            }
            if (k == 20) this.m_5496_(SoundEvents.f_276532_, 1.4F, 1.8F);
        } else if (k == 26 || k == 33) { // the two cuts
            Vec3 d = k == 26 ? d1 : d2;
            Vec3 a = c.m_82546_(d.m_82490_(half)), b = c.m_82549_(d.m_82490_(half));
            // struck is cleared before each cut, so one target can take both.
            struck.clear();
            hitLane(level, a, b, 1.3, 1.9F, false);
            // the cut's trail
            if (imbued()) { // the heavier style shows it heavier
                BossFx.line(level, ModParticles.MANA_WISP.get(), a.m_82520_(0, 1, 0), b.m_82520_(0, 1, 0), 0.35, 0.12);
                BossFx.line(level, ModParticles.MANA_EMBER.get(), a.m_82520_(0, 1, 0), b.m_82520_(0, 1, 0), 0.5, 0.3);
                BossFx.line(level, MANA_MARK, a.m_82520_(0, 1, 0), b.m_82520_(0, 1, 0), 0.6, 0.15);
            } else {
                BossFx.line(level, ParticleTypes.f_123766_, a.m_82520_(0, 1, 0), b.m_82520_(0, 1, 0), 1.2, 0);
                BossFx.line(level, PETAL, a.m_82520_(0, 1, 0), b.m_82520_(0, 1, 0), 0.4, 0.15);
            }
            // He reappears at the far end of the cut and faces the crossing again.
            this.m_6021_(b.f_82479_, this.m_20186_(), b.f_82481_);
            face(c);
            this.m_6674_(InteractionHand.MAIN_HAND);
            level.m_5594_(null, this.m_20183_(), SoundEvents.f_12317_, SoundSource.HOSTILE, 1.4F, 1.5F);
            level.m_5594_(null, this.m_20183_(), SoundEvents.f_12089_, SoundSource.HOSTILE, 0.5F, 1.8F);
        }
        // Finishing at 46 with cd 24 gives round(70 / 0.65) − 46 = 62 idle ticks.
        if (k >= 46) finish(24);
    }

    private void tickCrescent(ServerLevel level, Player t) {
        int k = attackTicks;
        this.m_21573_().m_26573_();
        this.m_20334_(0, this.m_20184_().f_82480_, 0);
        // Until tick 11 the lane follows the target; the 14-block lane starts from where he stood
        // then.
        if (k < 12) { face(t.m_20182_()); dir = flat(t.m_20182_().m_82546_(this.m_20182_())); aim = this.m_20182_(); }
        double r = 4.2;
        Vec3 from = aim, to = aim.m_82549_(dir.m_82490_(14.0));
        if (k < 18) { // wind-up
            if (k % 3 == 1) {
                BossFx.ring(level, mark(), ground(this.m_20182_()), r, 0.6);
                BossFx.disk(level, mark(), ground(this.m_20182_()), r);
                BossFx.lane(level, mark(), ground(from), ground(to), 1.2);
            }
            if (k == 2) this.m_5496_(SoundEvents.f_12518_, 1.2F, 0.9F);
            return;
        }
        if (k == 18) { // the sweep; a wave then runs 1.25 blocks a tick down the lane
            this.m_6674_(InteractionHand.MAIN_HAND);
            for (int i = 0; i < 16; i++) {
                double a = i * Math.PI / 8;
                level.m_8767_(ParticleTypes.f_123766_, this.m_20185_() + Math.cos(a) * 2.6, this.m_20186_() + 1.1, this.m_20189_() + Math.sin(a) * 2.6, 1, 0, 0, 0, 0);
            }
            this.m_5496_(SoundEvents.f_12317_, 1.4F, 0.6F);
            // The sweep is a 4.2 disk around him; struck is cleared right after, so the wave can
            // hit the same targets once more.
            hitDisk(level, this.m_20182_(), r, 1.3F);
            struck.clear();
        }
        if (k >= 18 && k <= 30) {
            // The wave front moves 1.25 a tick; e.g. at tick 24 it is 7.5 blocks out, and at tick
            // 30 the 15 is capped to 14.
            Vec3 wave = from.m_82549_(dir.m_82490_(Math.min(14.0, (k - 18) * 1.25)));
            level.m_8767_(ParticleTypes.f_123766_, wave.f_82479_, this.m_20186_() + 1.0, wave.f_82481_, 1, 0, 0, 0, 0);
            level.m_8767_(mark(), wave.f_82479_, this.m_20186_() + 1.0, wave.f_82481_, 6, 0.6, 0.3, 0.6, 0);
            level.m_8767_(ModParticles.MANA_WISP.get(), wave.f_82479_, this.m_20186_() + 1.0, wave.f_82481_, 3, 0.5, 0.2, 0.5, 0.01);
            // struck is not cleared between wave ticks, so the wave hits each entity at most once.
            hitDisk(level, wave, 1.4, 1.2F);
        }
        if (k >= 34) finish(20);
    }

    private void tickDive(ServerLevel level, Player t) {
        int k = attackTicks;
        this.m_21573_().m_26573_();
        double r = 3.4;
        if (k < 8) {
            face(t.m_20182_());
            // The landing spot follows the target until tick 7, then stays fixed.
            aim = t.m_20182_();
            this.m_20334_(0, this.m_20184_().f_82480_, 0);
        }
        // The landing disk is drawn on ticks 4, 7 and so on up to 28.
        if (k >= 2 && k < 30 && k % 3 == 1) BossFx.disk(level, mark(), ground(aim), r);
        if (k == 8) {
            this.m_20334_(0, 1.35, 0);
            this.f_19812_ = true;
            this.m_5496_(SoundEvents.f_11893_, 1.0F, 1.4F);
            level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_() + 0.1, this.m_20189_(), 16, 0.5, 0.1, 0.5, 0.05);
        }
        if (k == 16) { // hang above the mark
            this.m_20242_(true);
            // He is moved straight above the landing spot, keeping his height.
            this.m_6021_(aim.f_82479_, this.m_20186_(), aim.f_82481_);
        }
        if (k > 16 && k < 30) {
            this.m_20256_(Vec3.f_82478_);
            level.m_8767_(imbued() ? ModParticles.MANA_WISP.get() : ParticleTypes.f_276452_,
                    this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 2, 0.3, 0.4, 0.3, 0.01);
        }
        if (k == 30) { // plunge
            this.m_20242_(false);
            this.m_20334_(0, -2.6, 0);
            this.f_19812_ = true;
            this.m_6674_(InteractionHand.MAIN_HAND);
        }
        // Once landed he waits nine ticks and finishes; the landing hit runs only on the tick that
        // sets landedAt.
        if (landedAt >= 0) { if (k >= landedAt + 9) finish(16); return; }
        // Lands on the first tick after 30 that m_20096_ holds, or by force at 44, hitting a 3.4
        // disk at multiplier 1.8 around his own position rather than around aim.
        if (k > 30 && (this.m_20096_() || k >= 44)) {
            landedAt = k;
            Vec3 c = ground(this.m_20182_());
            hitDisk(level, c, r, 1.8F);
            BossFx.ring(level, ParticleTypes.f_123766_, c.m_82520_(0, 0.3, 0), r, 1.2);
            level.m_8767_(ParticleTypes.f_123813_, c.f_82479_, c.f_82480_ + 0.3, c.f_82481_, 2, 0.6, 0.1, 0.6, 0);
            if (imbued()) level.m_8767_(ModParticles.MANA_WISP.get(), c.f_82479_, c.f_82480_ + 0.3, c.f_82481_, 40, r * 0.5, 0.1, r * 0.5, 0.06);
            this.m_5496_(SoundEvents.f_11913_, 0.8F, 1.3F);
            ModNetwork.shake(level, c, 16.0, 1.0F, 10);
        }
    }

    /** A spinning ring of particles around the Ronin. */
    private void petalRing(ServerLevel level, double r, double h, int n) {
        float spin = f_19797_ * 0.35F; // radians per tick
        for (int i = 0; i < n; i++) {
            // n points evenly spaced; e.g. n = 6 puts them 60 degrees apart, all turning together
            // as the tick count grows.
            double a = spin + i * Math.PI * 2 / n;
            level.m_8767_(ParticleTypes.f_276452_, this.m_20185_() + Math.cos(a) * r, this.m_20186_() + h,
                    this.m_20189_() + Math.sin(a) * r, 1, 0.05, 0.05, 0.05, 0);
        }
    }

    private void tickIntro(ServerLevel level, Player t) {
        int k = attackTicks;
        this.m_21573_().m_26573_();
        this.m_20334_(0, this.m_20184_().f_82480_, 0);
        face(t.m_20182_());
        // At tick 0 the ring has radius 2.4 at height 0.2; at tick 40 radius 3.6 at height 1.8.
        if (k % 2 == 0) petalRing(level, 2.4 + k * 0.03, 0.2 + k * 0.04, 6); // swells as he readies
        if (k == 4) this.m_5496_(SoundEvents.f_11678_, 1.2F, 0.7F);
        if (k == 26) { // drawn
            this.m_5496_(SoundEvents.f_12517_, 1.0F, 1.6F);
            this.m_5496_(SoundEvents.f_11668_, 0.5F, 2.0F);
            Vec3 h = hand();
            level.m_8767_(ParticleTypes.f_175830_, h.f_82479_, h.f_82480_, h.f_82481_, 20, 0.2, 0.4, 0.2, 0.2);
            level.m_8767_(ParticleTypes.f_276452_, this.m_20185_(), this.m_20186_() + 1.2, this.m_20189_(), 80, 2.5, 1.0, 2.5, 0.08);
            ModNetwork.fx(level, new ModNetwork.Fx(
                    12, this.m_20185_(), this.m_20186_() + 0.05, this.m_20189_(), 7F, 1.6F, 0F, 0F, 14, 0xFF8AB4));
            ModNetwork.shake(level, this.m_20182_(), 20.0, 0.5F, 8);
        }
        // Finishes at tick 44 with a 6-tick base pause.
        if (k >= 44) finish(6);
    }

    private void tickStance(ServerLevel level, Player t) {
        int k = attackTicks;
        this.m_21573_().m_26573_();
        this.m_20334_(0, this.m_20184_().f_82480_, 0);
        if (k == 1) {
            face(t.m_20182_());
            shout("message.ralsania.ronin_stance");
            this.m_5496_(SoundEvents.f_11700_, 1.5F, 0.6F);
        }
        if (k < 10 && k % 2 == 0) BossFx.ring(level, mark(), ground(this.m_20182_()), 6.5, 0.6);
        if (k == 10) {
            this.m_6674_(InteractionHand.MAIN_HAND);
            this.m_5496_(SoundEvents.f_11668_, 1.4F, 0.5F);
            this.m_5496_(SoundEvents.f_11913_, 0.9F, 1.2F);
            this.m_5496_(SoundEvents.f_215771_, 0.6F, 1.8F);
            ModNetwork.fx(level, new ModNetwork.Fx(
                    12, this.m_20185_(), this.m_20186_() + 0.05, this.m_20189_(), 10F, 2.6F, 0F, 0F, 22, 0xFF7AA8));
            ModNetwork.shake(level, this.m_20182_(), 24.0, 1.2F, 18);
            level.m_8767_(ParticleTypes.f_276452_, this.m_20185_(), this.m_20186_() + 0.6, this.m_20189_(), 160, 4.0, 0.6, 4.0, 0.15);
            level.m_8767_(ParticleTypes.f_123813_, this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(), 3, 0.8, 0.1, 0.8, 0);
            // Everyone in his box grown by 6.5 sideways and 2 up and down is pushed away with
            // strength 1.4; nobody takes damage.
            for (LivingEntity e : level.m_6443_(LivingEntity.class, this.m_20191_().m_82377_(6.5, 2, 6.5), other -> other != this)) {
                Vec3 d = flat(e.m_20182_().m_82546_(this.m_20182_()));
                e.m_147240_(1.4, -d.f_82479_, -d.f_82481_);
                e.f_19864_ = true;
            }
        }
        // After the burst a widening, rising ring of 8 points follows.
        if (k > 10 && k % 2 == 0) petalRing(level, 1.6 + (k - 10) * 0.08, 0.2 + (k - 10) * 0.08, 8);
        if (k >= 36) {
            // The speed bonus starts only here and stays until start or end clears it, or a
            // reload.
            stanceSpeed(true);
            finish(6);
        }
    }

    /** Three dashes through and past the target, each telegraphed by a lane. */
    private void tickDance(ServerLevel level, Player t) {
        int k = attackTicks;
        this.m_21573_().m_26573_();
        this.m_20334_(0, this.m_20184_().f_82480_, 0);
        int ph = (k - 1) % 14;
        // Three phases of 14 ticks: lanes are set on ticks 1, 15 and 29 and struck on 9, 23 and
        // 37; from 42 he only waits, finishing at 50.
        if (k >= 42) { if (k >= 50) finish(16); return; }
        if (ph == 0) { // a lane past the target and out the other side
            Vec3 d = flat(t.m_20182_().m_82546_(this.m_20182_()));
            // Distance plus 4, capped at 14; e.g. a target 6 away gives a 10-block lane ending 4
            // past them.
            double len = Math.min(14.0, this.m_20270_(t) + 4.0);
            danceFrom = this.m_20182_();
            danceTo = danceFrom.m_82549_(d.m_82490_(len));
            face(t.m_20182_());
            this.m_5496_(SoundEvents.f_12518_, 0.8F, 1.6F);
        }
        // The lane is drawn on its phases 0, 3 and 6.
        if (ph < 8 && ph % 3 == 0) BossFx.lane(level, mark(), ground(danceFrom), ground(danceTo), 1.3);
        if (ph == 8) { // the strike: cut along the lane and reappear at its end
            struck.clear();
            hitLane(level, danceFrom, danceTo, 1.3, 1.1F, false);
            Vec3 a = danceFrom.m_82520_(0, 1, 0), b = danceTo.m_82520_(0, 1, 0);
            BossFx.line(level, PETAL, a, b, 0.35, 0.15);
            BossFx.line(level, ParticleTypes.f_276452_, a, b, 0.6, 0.2);
            if (imbued()) BossFx.line(level, ModParticles.MANA_WISP.get(), a, b, 0.5, 0.12);
            // He reappears at the end of the lane, keeping his height.
            this.m_6021_(danceTo.f_82479_, this.m_20186_(), danceTo.f_82481_);
            face(t.m_20182_());
            this.m_6674_(InteractionHand.MAIN_HAND);
            this.m_5496_(SoundEvents.f_12317_, 1.3F, 1.4F);
            this.m_5496_(SoundEvents.f_11893_, 0.6F, 1.8F);
        }
    }

    /** Parry stance: a hit from the challenger during the window triggers counterStrike. */
    private void tickCounter(ServerLevel level, Player t) {
        int k = attackTicks;
        this.m_21573_().m_26573_();
        this.m_20334_(0, this.m_20184_().f_82480_, 0);
        if (k == 1) {
            // From here until the window ends, a challenger's hit calls counterStrike instead of
            // hurting him.
            countering = true;
            face(t.m_20182_());
            this.m_5496_(SoundEvents.f_11672_, 1.3F, 0.6F);
            shout("message.ralsania.ronin_counter_stance");
        }
        if (k < 34) { // the parry window
            face(t.m_20182_());
            if (k % 3 == 1) BossFx.ring(level, MARK, ground(this.m_20182_()), 3.2, 0.5);
            if (k % 4 == 0) {
                Vec3 h = hand();
                level.m_8767_(ParticleTypes.f_276452_, h.f_82479_, h.f_82480_, h.f_82481_, 2, 0.2, 0.2, 0.2, 0);
            }
            return;
        }
        // Reached at tick 34 only when no hit triggered counterStrike, which would already have
        // called finish and set the attack to NONE.
        countering = false; // the window is spent
        level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_() + 1.6, this.m_20189_(), 8, 0.3, 0.2, 0.3, 0.01);
        this.m_5496_(SoundEvents.f_12320_, 1.0F, 0.6F);
        // The pause is round((34 + 40) / 0.65) − 34 = 80 idle ticks.
        finish(40);
    }

    // --- housekeeping ---

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only home is saved; bout state is not.
        if (home != null) tag.m_128356_("Home", home.m_121878_());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("Home")) home = BlockPos.m_122022_(tag.m_128454_("Home"));
        this.f_19804_.m_135381_(FIGHTING, false); // a reload mid-bout ends the bout
        this.m_20242_(false);
        stanceSpeed(false);
        // Max health base goes back to 1000; the idle tick then tops up health if it is below.
        this.m_21051_(Attributes.f_22276_).m_22100_(1000.0);
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // The bar drops its players before the entity goes.
        bar.m_7706_();
        super.m_142687_(reason);
    }

    @Override protected SoundEvent m_7975_(DamageSource s) { return SoundEvents.f_12323_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_12322_; }
}
