/*
 * Runs a server-driven boss fight in four forms and then turns the boss into a stationary trading
 * trainer. Each AI tick, m_8024_ picks the nearest fighter and runs the handler for the synced
 * ATTACK id. When no attack is running, it counts down a cooldown and asks pick for the next one.
 * begin and finish bracket every attack and scene, and the attacks share working state:
 * attackTicks, from, spot, dir, spots, struck and one expanding ground ring. The damage override
 * enforces health floors that start the transition scenes, the golem shield and the mana-form
 * knockout that calls becomeTrainer. As a trainer, an interaction sends a card to the client, and
 * action routes its buttons to trade, repairCore or rematch, with progress kept as flags in the
 * player's persistent data.
 */
package com.ralsania.herfestus;

import com.ralsania.boss.BossFx;
import com.ralsania.forge.ModForge;
import com.ralsania.goblin.ModGoblins;
import com.ralsania.item.LimitBreakerItem;
import com.ralsania.item.Pickaxes;
import com.ralsania.item.TrueBlocks;
import com.ralsania.jonkey.ModJonkey;
import com.ralsania.jonkey.ThrownBlockEntity;
import com.ralsania.leviathan.ModLeviathan;
import com.ralsania.network.ModNetwork;
import com.ralsania.registry.ModItems;
import com.ralsania.ronin.ModRonin;
import com.ralsania.ronin.TrialMaster;
import com.ralsania.rune.ModRunes;
import com.ralsania.voiddim.solar.ModSolar;
import com.ralsania.voiddim.solar.ModSolarGear;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * The Master of the forge: a four-form boss (forge, runes, golem, mana).
 *
 * <p>Form 0 (forge) falls back to 2000 HP and rises onto her anvil into form 1.
 * Form 1 (runes) falls back to 1000 HP and splits the arena into form 2.
 * Form 2 (golem) has a 1000 shield that only pickaxes or the Herfestus hammer wear down.
 * Form 3 (mana): 20 damage cap, swaps weapons every few attacks; the killing blow
 * turns her into a trainer instead of killing her. {@link #rematch} restarts the fight.
 */
public class HerfestusMasterEntity extends Monster implements TrialMaster {
    /**
     * Attack ids, synced through ATTACK. DESCEND, GRAB, ANVIL_RISE, SPLIT and GOLEM_BURST are the
     * scenes tested by scene(). The numeric order matters, because begin records lastAttack only
     * for ids from SWORD_RAIN upward, minus the scenes and SWAP.
     */
    public static final int NONE = 0, DESCEND = 1, GRAB = 2, SWORD_RAIN = 3, TRIDENTS = 4, LEAP_SLAM = 5,
            CHARGE = 6, ANVIL_RISE = 7, SPLIT = 8, BLOCK_THROW = 9, LAVA_WAVE = 10, GOLEM_BURST = 11,
            MANA_SWORDS = 12, SWAP = 13, W_DAGGERS = 14, W_KATANA = 15, W_SPEAR = 16, W_GREATSWORD = 17,
            ANVIL_RAIN = 18, HAMMER_SPIN = 19;
    /**
     * Form ids stored in FORM. Several checks rely on their order, such as form >= RUNES for the
     * rune dust and f >= RUNES in devForm.
     */
    public static final int FORGE = 0, RUNES = 1, GOLEM = 2, MANA = 3;
    /**
     * Weapon ids for the mana form. tickSwap steps through them with (weapon + 1) % 5, so there
     * must be exactly five, numbered from 0.
     */
    public static final int HAMMER = 0, DAGGERS = 1, KATANA = 2, SPEAR = 3, GREATSWORD = 4;
    /**
     * MAX_HP is the starting health. CAP and MANA_CAP are the per-hit limits handed to
     * LimitBreakerItem.cap. SHIELD_MAX is the golem shield, and it also divides the boss bar while
     * she is the golem.
     */
    public static final float MAX_HP = 3000f, CAP = 100f, MANA_CAP = 20f, SHIELD_MAX = 1000f;
    /**
     * Multiplier applied by area() to attack radii and lane widths, but only in the mana form.
     */
    private static final double MANA_AREA = 1.15;

    /**
     * Orange telegraph dust that mark() returns in every form but mana.
     */
    public static final DustParticleOptions MARK =
            new DustParticleOptions(new Vector3f(1f, 0.45f, 0.1f), 1.6f);
    /**
     * Gold dust for the orbiting runes, the descent trail, the rune rings and the trainer's idle
     * sparkle.
     */
    private static final DustParticleOptions RUNE =
            new DustParticleOptions(new Vector3f(1f, 0.85f, 0.2f), 1.4f);
    /**
     * Blue telegraph dust used instead of MARK once she is in the mana form.
     */
    private static final DustParticleOptions MANA_MARK =
            new DustParticleOptions(new Vector3f(0.35f, 0.6f, 1f), 1.6f);

    /**
     * The id of the running attack or scene. It is synced so clients can pick the animation; NONE
     * means idle.
     */
    private static final EntityDataAccessor<Integer> ATTACK = SynchedEntityData.m_135353_(HerfestusMasterEntity.class, EntityDataSerializers.f_135028_);
    /**
     * The server tick on which the current attack began. Clients use it only to spot a new attack
     * (see animStart).
     */
    private static final EntityDataAccessor<Integer> ATTACK_START = SynchedEntityData.m_135353_(HerfestusMasterEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> FORM = SynchedEntityData.m_135353_(HerfestusMasterEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> WEAPON = SynchedEntityData.m_135353_(HerfestusMasterEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Remaining golem shield, set to SHIELD_MAX when the golem form starts and worn down only by
     * qualifying player hits.
     */
    private static final EntityDataAccessor<Float> SHIELD = SynchedEntityData.m_135353_(HerfestusMasterEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Her anvil position. It is empty until summon, load or the first AI tick fills it, and
     * floor(), center() and the scenes all work from it.
     */
    private static final EntityDataAccessor<Optional<BlockPos>> HOME = SynchedEntityData.m_135353_(HerfestusMasterEntity.class, EntityDataSerializers.f_135039_);
    /**
     * True once the fight is won. Damage is then ignored, the bars are hidden and the AI tick only
     * idles.
     */
    private static final EntityDataAccessor<Boolean> TRAINER = SynchedEntityData.m_135353_(HerfestusMasterEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Main boss bar. It shows health, or shield over SHIELD_MAX while she is the golem, and is
     * renamed only when the golem state changes.
     */
    private final ServerBossEvent bar = new ServerBossEvent(Component.m_237115_("entity.ralsania.herfestus_master"), BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_10);
    /**
     * Second bar that players are added to and removed from, but the AI tick hides it every tick.
     */
    private final ServerBossEvent shieldBar = new ServerBossEvent(Component.m_237115_("bar.ralsania.herfestus_shield"), BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS);
    /**
     * The golem state the bar name was last set for, so the name is only rebuilt when the form
     * crosses into or out of GOLEM.
     */
    private boolean barGolem;
    /**
     * Ticks since begin. It is incremented before each handler runs, so a handler's first tick
     * sees 1, which is why the setup code checks t == 1.
     */
    private int attackTicks;
    /**
     * Idle ticks left before pick runs. finish refills it, halved after the forge form.
     */
    private int cooldown = 30;
    /**
     * The last attack begun that can repeat, which pick tries to avoid drawing again.
     */
    private int lastAttack = 0;
    /**
     * Weapon signatures used since the last swap. pick returns SWAP once this reaches 3.
     */
    private int weaponUses;

    /**
     * Horizontal aim of the latest aimed attack. hit() also uses it as the knockback direction
     * when a victim stands right on top of her.
     */
    private Vec3 dir = new Vec3(0, 0, 1);
    /**
     * Scratch endpoints shared by the attacks: spot is the target point and from is the start of a
     * lane or leap. Each attack overwrites them on its first tick.
     */
    private Vec3 spot = Vec3.f_82478_;
    private Vec3 from = Vec3.f_82478_;
    /**
     * Telegraphed impact points of the current attack. struck holds the entity ids already hit, so
     * each victim takes one hit per pass. begin clears both.
     */
    private final List<Vec3> spots = new ArrayList<>();
    private final Set<Integer> struck = new HashSet<>();
    private Vec3 ringCenter = Vec3.f_82478_;
    /**
     * Radius of the travelling ground ring, with -1 meaning no ring. ringMax is where it stops.
     */
    private double ring = -1, ringMax;
    private static final double RING_SPEED = 0.6;
    /**
     * Distance the lava cross has reached during SPLIT. It restarts at 3 on the scene's first
     * tick.
     */
    private int splitR;

    public HerfestusMasterEntity(EntityType<? extends HerfestusMasterEntity> type, Level level) {
        super(type, level);
        // 1500 is handed to ExperienceOrb when she becomes a trainer.
        this.f_21364_ = 1500;
        m_21530_();
        m_274367_(1.5F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // The value set for f_22281_ (32) is the attribute dmg() reads, so every attack scales
        // from it. The health value is MAX_HP.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, MAX_HP)
                .m_22268_(Attributes.f_22284_, 20.0D)
                .m_22268_(Attributes.f_22285_, 8.0D)
                .m_22268_(Attributes.f_22281_, 32.0D)
                .m_22268_(Attributes.f_22279_, 0.32D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22277_, 64.0D);
    }

    @Override
    protected void m_8097_() {
        // Synced defaults: forge form, hammer, no shield, no home, not a trainer and no attack
        // running.
        super.m_8097_();
        f_19804_.m_135372_(ATTACK, NONE);
        f_19804_.m_135372_(ATTACK_START, 0);
        f_19804_.m_135372_(FORM, FORGE);
        f_19804_.m_135372_(WEAPON, HAMMER);
        f_19804_.m_135372_(SHIELD, 0f);
        f_19804_.m_135372_(HOME, Optional.empty());
        f_19804_.m_135372_(TRAINER, false);
    }

    public boolean trainer() {
        return f_19804_.m_135370_(TRAINER);
    }

    public int attack() {
        return f_19804_.m_135370_(ATTACK);
    }

    public int form() {
        return f_19804_.m_135370_(FORM);
    }

    public int weapon() {
        return f_19804_.m_135370_(WEAPON);
    }

    public float shield() {
        return f_19804_.m_135370_(SHIELD);
    }

    @Nullable
    public BlockPos home() {
        // Null until summon, load or the first AI tick sets HOME.
        return f_19804_.m_135370_(HOME).orElse(null);
    }

    // Client side: the animation starts on the tick a new server start value is seen.
    private int clientAnimStart = Integer.MIN_VALUE, clientAnimSeen = Integer.MIN_VALUE;

    /**
     * On the server this returns the synced start tick. On the client the tick counter is not the
     * server's, so the first client tick that sees a new ATTACK_START value is remembered and used
     * as the start. This makes attackTime begin near 0 on both sides.
     */
    private int animStart() {
        int s = f_19804_.m_135370_(ATTACK_START);
        if (!m_9236_().f_46443_) return s;
        if (s != clientAnimSeen) {
            clientAnimSeen = s;
            clientAnimStart = f_19797_;
        }
        return clientAnimStart;
    }

    /** Game-tick time since the attack began (+ frame partial). */
    public float attackTime(float partial) {
        // Example: the client first saw a new start at client tick 500 and is now at tick 512 with
        // partial 0.25, so the result is 12.25.
        return f_19797_ - animStart() + partial;
    }

    /**
     * Maps a weapon id to the item shown for it. Any other id, HAMMER included, falls to the
     * default item.
     */
    public static ItemStack weaponStack(int w) {
        Item item = switch (w) {
            case DAGGERS -> ModLeviathan.CHAOS_BLADE.get();
            case KATANA -> ModRonin.KATANA.get();
            case SPEAR -> ModSolarGear.SOLAR_SPEAR.get();
            case GREATSWORD -> ModGoblins.GOBLIN_GREATSWORD.get();
            default -> Items.f_41852_;
        };
        return new ItemStack(item);
    }

    /** She flies down from the sky onto the anvil. One summon per anvil. */
    public static void summon(ServerLevel level, BlockPos anvil) {
        // Only one live master may belong to an anvil: if a living one within 96 blocks already
        // has this anvil as home, the call does nothing.
        if (!level.m_6443_(HerfestusMasterEntity.class, new AABB(anvil).m_82400_(96),
                m -> m.m_6084_() && anvil.equals(m.home())).isEmpty()) return;
        HerfestusMasterEntity h = ModHerfestus.HERFESTUS_MASTER.get().m_20615_(level);
        if (h == null) return;
        h.f_19804_.m_135381_(HOME, Optional.of(anvil));
        h.m_21153_(MAX_HP);
        // She starts 50 blocks above the anvil centre with gravity off. tickDescend then moves her
        // down to the anvil top.
        h.m_7678_(anvil.m_123341_() + 0.5, anvil.m_123342_() + 50, anvil.m_123343_() + 0.5, 180f, 0f);
        h.m_20242_(true);
        level.m_7967_(h);
        // DESCEND must begin after the spawn, so that ATTACK_START is taken from her own tick
        // counter once she is in the level.
        h.begin(DESCEND); // the fall is the intro
        ModNetwork.shake(level, Vec3.m_82512_(anvil), 80, 0.6F, 120);
        level.m_5594_(null, anvil, SoundEvents.f_11736_, SoundSource.HOSTILE, 4F, 0.5F);
        level.m_5594_(null, anvil, SoundEvents.f_11848_.m_203334_(), SoundSource.HOSTILE, 4F, 0.6F);
        for (ServerPlayer p : level.m_45976_(ServerPlayer.class, new AABB(anvil).m_82400_(80)))
            p.m_5661_(Component.m_237115_("message.ralsania.master_descends").m_130940_(ChatFormatting.GOLD), false);
    }

    /**
     * The arena floor block is three blocks below the home anvil. Without a home, the block under
     * her is used.
     */
    private BlockPos floor() {
        BlockPos h = home();
        return h == null ? m_20183_().m_7495_() : h.m_6625_(3);
    }

    private Vec3 center() {
        // Centre of the floor block raised by one, which is the point that the arena radius,
        // clampArena and fighters() all measure from.
        return Vec3.m_82539_(floor()).m_82520_(0, 1, 0);
    }

    private double arenaR() {
        return 30.0;
    }

    @Override
    public boolean m_6785_(double distance) {
        // Answers false to the distance check, so she is never chosen for removal by distance.
        return false;
    }

    @Override
    public void m_6457_(ServerPlayer p) {
        // Players who start tracking her join both bars, unless she is already a trainer.
        super.m_6457_(p);
        if (!trainer()) {
            bar.m_6543_(p);
            shieldBar.m_6543_(p);
        }
    }

    @Override
    public void m_6452_(ServerPlayer p) {
        super.m_6452_(p);
        // Players who stop tracking her are removed from both bars whatever her state.
        bar.m_6539_(p);
        shieldBar.m_6539_(p);
    }

    // No fall damage.
    @Override
    public boolean m_142535_(float distance, float mult, DamageSource source) {
        return false;
    }

    @Override
    public boolean m_5825_() {
        return true;
    }

    @Override
    protected void m_8099_() {
        // Attacks are authored, not AI-selected.
    }

    @Override
    public boolean m_7327_(Entity e) {
        // Returns false, so the inherited melee path does nothing. Her damage comes only from
        // hit() and the thrown entities.
        return false;
    }

    private void begin(int attack) {
        // Resets all per-attack scratch state. The ground ring is cancelled too, so a wave still
        // travelling when a new attack or scene begins stops at once.
        f_19804_.m_135381_(ATTACK, attack);
        f_19804_.m_135381_(ATTACK_START, f_19797_);
        attackTicks = 0;
        struck.clear();
        spots.clear();
        ring = -1;
        if (attack >= SWORD_RAIN && attack != ANVIL_RISE && attack != SPLIT && attack != GOLEM_BURST
                && attack != SWAP) lastAttack = attack;
        // Stops any path, because attacks move her by setting her position directly.
        m_21573_().m_26573_();
    }

    private void finish(int cd) {
        f_19804_.m_135381_(ATTACK, NONE);
        m_20242_(false);
        // Example: finish(30) gives a 30-tick cooldown in the forge form and 15 otherwise, and
        // finish(12) gives 8 after the forge form because of the floor.
        cooldown = form() == FORGE ? cd : Math.max(8, cd / 2); // angrier forms pick faster
    }

    /** Telegraph length — shortened (×0.75, at least 10 ticks) after the forge form. */
    private int warn(int t) {
        // Example: warn(36) is 27 after the forge form. warn(12) would give 9, which is raised to
        // the floor of 10.
        return form() == FORGE ? t : Math.max(10, t * 3 / 4);
    }

    /** Wider attack areas in the mana form. */
    private double area() {
        return form() == MANA ? MANA_AREA : 1.0;
    }

    private float dmg(float mult) {
        // Example: with the base value of 32, dmg(0.7f) is 22.4 in the forge form and 33.6 in any
        // later form.
        float d = (float) m_21133_(Attributes.f_22281_) * mult;
        return form() == FORGE ? d : d * 1.5f;
    }

    private Vec3 ground(Vec3 p) {
        // Keeps x and z but puts the point 1.05 above the arena floor block, so telegraphs and
        // impacts sit on the floor whatever height the input had.
        return new Vec3(p.f_82479_, floor().m_123342_() + 1.05, p.f_82481_);
    }

    private List<Player> fighters() {
        Vec3 c = center();
        // Players count as fighters within arenaR()+8 (38 blocks) horizontally and 24 vertically
        // of the centre, alive, not spectating and not in creative.
        double r = arenaR() + 8;
        return m_9236_().m_6443_(Player.class, new AABB(c, c).m_82377_(r, 24, r),
                p -> p.m_6084_() && !p.m_5833_() && !p.m_7500_());
    }

    private DustParticleOptions mark() {
        return form() == MANA ? MANA_MARK : MARK;
    }

    private void lane(ServerLevel level, Vec3 a, Vec3 b, double width) {
        BossFx.lane(level, mark(), ground(a), ground(b), width);
    }

    private void disk(ServerLevel level, Vec3 c, double r) {
        Vec3 g = ground(c);
        BossFx.disk(level, mark(), g, r);
        BossFx.ring(level, mark(), g, r, 0.5);
    }

    private static boolean inLane(Vec3 p, Vec3 from, Vec3 to, double half) {
        // Works on the horizontal plane only. It projects p onto the from→to segment, clamps the
        // projection to the segment's ends and compares the leftover distance with half.
        Vec3 d = to.m_82546_(from).m_82542_(1, 0, 1);
        double len2 = d.m_82556_();
        Vec3 q = p.m_82546_(from).m_82542_(1, 0, 1);
        // A segment shorter than about 0.001 counts as a point, which avoids dividing by zero.
        double k = len2 < 1e-6 ? 0 : Mth.m_14008_(q.m_82526_(d) / len2, 0, 1);
        // Example: from (0,0) to (10,0) with half 1.2. The point (5,1) projects at k = 0.5 and
        // lies 1.0 away, so it is inside; (12,0) clamps to k = 1 and lies 2.0 away, so it is
        // outside.
        return q.m_82546_(d.m_82490_(k)).m_82553_() <= half;
    }

    private void hit(LivingEntity e, float mult, double push, double up) {
        // Each entity is damaged at most once per pass. Callers that want repeat hits clear
        // struck, or remove the entity from it first.
        if (!struck.add(e.m_19879_())) return;
        // Golem form: a raised shield is knocked down and put on a 5 s cooldown.
        if (form() == GOLEM && e instanceof Player p && p.m_21254_()) {
            // The item in use goes on a 100-tick cooldown, after which the use is stopped and
            // entity event 30 is broadcast for the player.
            p.m_36335_().m_41524_(p.m_21211_().m_41720_(), 100);
            p.m_5810_();
            m_9236_().m_7605_(p, (byte) 30);
        }
        e.m_6469_(m_269291_().m_269333_(this), dmg(mult));
        Vec3 d = e.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
        // Knockback points horizontally away from her. If the victim is within 0.01 of her centre,
        // the last aim direction dir is used instead.
        d = d.m_82556_() < 1e-4 ? dir : d.m_82541_();
        e.m_20256_(e.m_20184_().m_82520_(d.f_82479_ * push, up, d.f_82481_ * push));
        // Marks the victim's motion as changed, so the new velocity is sent to the client.
        e.f_19864_ = true;
    }

    private List<LivingEntity> victims(AABB box) {
        return m_9236_().m_6443_(LivingEntity.class, box, e -> e != this && e.m_6084_());
    }

    private void face(Vec3 p) {
        float yaw = (float) (Mth.m_14136_(p.f_82481_ - m_20189_(), p.f_82479_ - m_20185_()) * 57.2957763671875) - 90f;
        m_146922_(yaw);
        f_20883_ = yaw;
        f_20885_ = yaw;
    }

    private Vec3 aimAt(Player target) {
        Vec3 to = target.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
        return to.m_82556_() < 1e-3 ? dir : to.m_82541_();
    }

    private Vec3 clampArena(Vec3 p) {
        Vec3 c = center();
        Vec3 d = p.m_82546_(c).m_82542_(1, 0, 1);
        double max = arenaR() - 2;
        // Points more than 28 blocks horizontally from the centre are pulled back onto that
        // circle. A clamped point takes the centre's y, which is why callers usually pass it
        // through ground().
        return d.m_82553_() > max ? c.m_82549_(d.m_82541_().m_82490_(max)) : p;
    }

    /** Phase/landing scenes: she can't be hurt during them, except by damage that bypasses invulnerability. */
    private boolean scene(int atk) {
        // These five ids are the scenes. Damage ignores her during them, and the AI tick runs them
        // even when no fighter is present.
        return atk == DESCEND || atk == GRAB || atk == ANVIL_RISE || atk == SPLIT || atk == GOLEM_BURST;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Damage that bypasses invulnerability goes straight through.
        if (source.m_269533_(DamageTypeTags.f_268738_)) return super.m_6469_(source, amount);
        // The rest of the handler runs only on the server, and a trainer ignores all ordinary
        // damage.
        if (m_9236_().f_46443_ || trainer()) return false;
        int atk = attack();
        if (scene(atk)) return false;
        int form = form();
        // Golem form: only pickaxes (and the Herfestus hammer) wear down the shield.
        if (form == GOLEM) {
            // Shield damage needs a player as the causing entity. Any other source, projectiles
            // from mobs included, is ignored in the golem form.
            if (source.m_7639_() instanceof Player p) {
                if (!Pickaxes.is(p.m_21205_()) && !(p.m_21205_().m_41720_() instanceof HerfestusHammerItem)) {
                    // The hint is shown only on ticks divisible by 10, so a fast stream of blocked
                    // hits does not flood the action bar.
                    if (f_19797_ % 10 == 0)
                        p.m_5661_(Component.m_237115_("message.ralsania.master_pickaxe").m_130940_(ChatFormatting.GOLD), true);
                    m_5496_(SoundEvents.f_12446_, 1.5F, 0.6F);
                    return false;
                }
                // Each qualifying blow removes at least 8 shield. Example: if LimitBreakerItem.cap
                // returns 5, the shield drops by 8; if it returns 60, by 60. The shield never goes
                // below 0.
                float cut = Math.max(8f, LimitBreakerItem.cap(source, amount, CAP));
                float s = Math.max(0, shield() - cut);
                f_19804_.m_135381_(SHIELD, s);
                m_5496_(SoundEvents.f_12442_, 2F, 0.6F);
                m_5496_(SoundEvents.f_144103_, 2F, 0.8F);
                if (m_9236_() instanceof ServerLevel sl)
                    sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
                            ModForge.FORGE_BRICKS.get().m_49966_()), m_20185_(), m_20186_() + 2, m_20189_(), 30, 1.0, 1.2, 1.0, 0.1);
                // Reaching 0 starts GOLEM_BURST once. Because that is a scene, later blows return
                // false until the burst ends.
                if (s <= 0 && atk != GOLEM_BURST) begin(GOLEM_BURST); // the golem is BROKEN
                // super is not called on this path, so the hurt timers are set and entity event 2
                // is broadcast here by hand. Health stays unchanged while the shield takes the
                // blow.
                f_20916_ = 10;
                f_20917_ = 10;
                m_9236_().m_7605_(this, (byte) 2);
                return true;
            }
            return false; // only a player's blow reaches the shield
        }
        // Every non-golem hit is limited first, with the lower MANA_CAP in the mana form.
        amount = LimitBreakerItem.cap(source, amount, form == MANA ? MANA_CAP : CAP);
        // Barrier thresholds — the moment she reaches them, the scene fires.
        float floorHp = form == FORGE ? 2000f : form == RUNES ? 1000f : 0f;
        // A hit that would carry her past the form's floor is trimmed to land exactly on it.
        // Example: at 2050 HP in the forge form, a 100 hit becomes 50; health is then forced to
        // 2000 and ANVIL_RISE begins.
        if (floorHp > 0 && m_21223_() - amount <= floorHp) {
            amount = Math.max(0, m_21223_() - floorHp);
            // If she already sits on the floor, the trimmed amount is 0, so super is skipped but
            // the scene still starts. Hitting her at exactly 2000 in the forge form therefore
            // restarts ANVIL_RISE.
            boolean hit = amount > 0 && super.m_6469_(source, amount);
            m_21153_(floorHp);
            begin(form == FORGE ? ANVIL_RISE : SPLIT);
            return hit;
        }
        // Mana form: the killing blow completes her training, she does not die.
        if (form == MANA && amount >= m_21223_()) {
            becomeTrainer(source);
            return true;
        }
        return super.m_6469_(source, amount);
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        ServerLevel level = (ServerLevel) m_9236_();
        if (trainer()) {
            // A trainer only idles. No bars, targeting, particles or attacks are updated after
            // this.
            tickTrainer(level);
            return;
        }
        int form = form();
        boolean golem = form == GOLEM;
        if (golem != barGolem) { // the golem name only while it's the golem
            barGolem = golem;
            bar.m_6456_(Component.m_237115_(golem ? "entity.ralsania.herfestus_master_golem" : "entity.ralsania.herfestus_master"));
        }
        // Example: shield 400 in the golem form shows 0.4. Otherwise the bar shows health over max
        // health.
        bar.m_142711_(golem ? Mth.m_14036_(shield() / SHIELD_MAX, 0, 1) : m_21223_() / m_21233_());
        shieldBar.m_8321_(false); // the shield bar stays hidden
        // With no home, her current block plus 3 becomes home, so floor() then lands on her own
        // block.
        if (home() == null) f_19804_.m_135381_(HOME, Optional.of(m_20183_().m_6630_(3)));
        List<Player> fighters = fighters();
        Player target = null;
        double best = Double.MAX_VALUE;
        // The target is the fighter with the smallest squared distance. With several fighters the
        // first equal one found wins.
        for (Player p : fighters) {
            double d = p.m_20280_(this);
            if (d < best) {
                best = d;
                target = p;
            }
        }

        // Idle flame and dust around her body in every form except the golem.
        if (f_19797_ % 3 == 0 && form != GOLEM)
            level.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 1.6, m_20189_(), 2, 0.5, 0.9, 0.5, 0.01);
        if (f_19797_ % 3 == 0 && form != GOLEM)
            level.m_8767_(ParticleTypes.f_175834_, m_20185_(), m_20186_() + 2.6, m_20189_() - 0.3, 2, 0.3, 0.3, 0.3, 0.02);
        // Four particles spread at random over the 30-block arena disk, every 5 ticks.
        if (f_19797_ % 5 == 0) { // column + embers in every form
            Vec3 c0 = center();
            for (int i = 0; i < 4; i++) {
                double a = f_19796_.m_188500_() * Math.PI * 2, r = f_19796_.m_188500_() * arenaR();
                level.m_8767_(i % 2 == 0 ? ParticleTypes.f_123756_ : ParticleTypes.f_123783_,
                        c0.f_82479_ + Math.cos(a) * r, c0.f_82480_ + 0.5 + f_19796_.m_188500_() * 6, c0.f_82481_ + Math.sin(a) * r,
                        1, 0, 0, 0, 0);
            }
        }
        if (form >= RUNES && f_19797_ % 4 == 0) { // orbiting rune dust (blue in mana form)
            // Eight points 45 degrees apart, 2.2 blocks out, that advance 0.05 radians per tick
            // around her.
            double a0 = f_19797_ * 0.05;
            for (int i = 0; i < 8; i++) {
                double a = a0 + i * Math.PI / 4;
                level.m_8767_(form == MANA ? MANA_MARK : RUNE, m_20185_() + Math.cos(a) * 2.2,
                        m_20186_() + 0.2, m_20189_() + Math.sin(a) * 2.2, 1, 0, 0, 0, 0);
            }
        }

        int atk = attack();
        // Scenes run before the target check, so a transition finishes even with nobody in the
        // arena. tickRing is skipped during them, and begin has already cancelled any ring.
        if (scene(atk)) {
            attackTicks++;
            switch (atk) {
                case DESCEND -> tickDescend(level);
                case GRAB -> tickGrab(level);
                case ANVIL_RISE -> tickAnvilRise(level);
                case SPLIT -> tickSplit(level);
                default -> tickGolemBurst(level);
            }
            return;
        }
        // With no fighter in range, any running attack is dropped and gravity is restored, but the
        // cooldown keeps its value.
        if (target == null) {
            f_19804_.m_135381_(ATTACK, NONE);
            m_20242_(false);
            return;
        }

        if (atk != NONE) {
            attackTicks++;
            switch (atk) {
                case SWORD_RAIN, MANA_SWORDS -> tickSwordRain(level, target, fighters, atk == MANA_SWORDS);
                case TRIDENTS -> tickTridents(level, target);
                case LEAP_SLAM -> tickLeapSlam(level, target);
                case CHARGE -> tickCharge(level, target);
                case BLOCK_THROW -> tickBlockThrow(level, fighters);
                case LAVA_WAVE -> tickLavaWave(level);
                case SWAP -> tickSwap(level);
                case W_DAGGERS -> tickDaggers(level, target);
                case W_KATANA -> tickKatana(level, target);
                case W_SPEAR -> tickSpear(level, target);
                case W_GREATSWORD -> tickGreatsword(level, target);
                case ANVIL_RAIN -> tickAnvilRain(level, fighters);
                case HAMMER_SPIN -> tickHammerSpin(level, target);
                default -> finish(20);
            }
            // The ring advances only after the attack handler, so a ring started this tick also
            // gets its first step this tick.
            tickRing();
            return;
        }

        tickRing();
        face(target.m_20182_());
        // She walks toward targets more than 5 blocks away, slower as the golem, and stands still
        // once within 5.
        if (m_20270_(target) > 5) m_21573_().m_5624_(target, golem ? 0.8 : 1.1);
        else m_21573_().m_26573_();

        // pick runs only when the decremented cooldown reaches 0, so a 30-tick cooldown leaves 29
        // idle ticks before the next attack begins.
        if (--cooldown > 0) return;
        begin(pick(form, target));
    }

    private int pick(int form, Player target) {
        int[] pool;
        if (form == GOLEM) {
            pool = new int[]{BLOCK_THROW, LAVA_WAVE, LEAP_SLAM, CHARGE};
        } else if (form == MANA) {
            // Swap on cadence: three weapon signatures, then a swap.
            if (weaponUses >= 3) {
                // Every fourth mana pick is SWAP, and the counter goes up even when MANA_SWORDS is
                // drawn, so three picks of either kind lead to a swap.
                weaponUses = 0;
                return SWAP;
            }
            weaponUses++;
            int sig = switch (weapon()) {
                case DAGGERS -> W_DAGGERS;
                case KATANA -> W_KATANA;
                case SPEAR -> W_SPEAR;
                case GREATSWORD -> W_GREATSWORD;
                default -> LEAP_SLAM; // hammer: leap slam
            };
            // Listing the signature twice gives it a 2-in-3 draw against MANA_SWORDS before the
            // repeat check.
            pool = new int[]{sig, sig, MANA_SWORDS};
        } else {
            pool = new int[]{SWORD_RAIN, TRIDENTS, LEAP_SLAM, CHARGE, ANVIL_RAIN, HAMMER_SPIN};
        }
        // Avoid repeating the last move.
        int a;
        int tries = 0;
        do {
            // At most four draws: the fourth is kept even if it matches lastAttack, so a repeat is
            // possible, just less likely.
            a = pool[f_19796_.m_188503_(pool.length)];
        } while (a == lastAttack && ++tries < 4);
        return a;
    }

    /** Expanding ground shockwave that hits whoever stands on it — jump it. */
    private void startRing(ServerLevel level, Vec3 c, double max, int color) {
        // Sends the ring's centre, speed, end radius and colour to tracking clients, which draw it
        // from their own copy, while tickRing applies the damage on the server.
        ringCenter = c;
        ring = 1;
        ringMax = max;
        // struck is cleared here, so an entity already hit by the attack that started the ring can
        // still be hit by the ring.
        struck.clear();
        ModNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> this),
                new ModNetwork.GroundRing(c.f_82479_, c.f_82480_, c.f_82481_, (float) RING_SPEED, (float) max, color));
    }

    private void tickRing() {
        if (ring < 0) return;
        ring += RING_SPEED;
        // The damaging radius trails the ring value by a fixed offset. It grows by RING_SPEED each
        // tick from the start value of 1.
        double r = ring - 0.8999999999999999;
        for (LivingEntity e : victims(new AABB(ringCenter, ringCenter).m_82377_(ringMax + 1, 2, ringMax + 1))) {
            double d = e.m_20182_().m_82546_(ringCenter).m_165924_();
            // Only entities on the ground, within 1.5 blocks of the ring's height and inside a
            // thin band around the current radius are hit, so jumping over the band avoids it.
            if (e.m_20096_() && r >= d - 0.05 && r <= d + 0.6 && Math.abs(e.m_20186_() - ringCenter.f_82480_) < 1.5) {
                hit(e, 0.7f, 0.6, 0.7);
                e.m_20254_(3); // the wave sets them alight
            }
        }
        // The ring ends once the trailing radius passes ringMax.
        if (r > ringMax) ring = -1;
    }

    // ---- scenes -------------------------------------------------------

    private void tickDescend(ServerLevel level) {
        int t = attackTicks;
        BlockPos anvil = home();
        Vec3 top = anvil == null ? m_20182_() : Vec3.m_82539_(anvil).m_82520_(0, 1, 0);
        int fall = 120;
        double k = Math.min(1, t / (double) fall);
        // 1 - k(2 - k) equals (1 - k)², an ease-out. Example: at tick 60 of 120, k = 0.5 and she
        // is 12.5 blocks above the anvil top; at tick 120 she is on it.
        double y = top.f_82480_ + 50 * (1 - k * (2 - k)); // ease-out descent
        m_6034_(top.f_82479_, y, top.f_82481_);
        // Velocity is zeroed every tick, so only the position set here moves her.
        m_20256_(Vec3.f_82478_);
        if (t % 2 == 0) {
            level.m_8767_(ParticleTypes.f_123810_, top.f_82479_, y + 1, top.f_82481_, 6, 0.4, 1.5, 0.4, 0.02);
            level.m_8767_(ParticleTypes.f_123744_, top.f_82479_, y, top.f_82481_, 4, 0.6, 0.2, 0.6, 0.01);
            for (int i = 0; i < 6; i++)
                level.m_8767_(RUNE, top.f_82479_, top.f_82480_ + f_19796_.m_188500_() * (y - top.f_82480_), top.f_82481_, 1, 0.1, 0.1, 0.1, 0);
        }
        if (t == fall) {
            // She lands.
            m_5496_(SoundEvents.f_11668_, 3, 0.6F);
            ModNetwork.shake(level, top, 60, 1.5F, 20);
            ModNetwork.fx(level, new ModNetwork.Fx(12, top.f_82479_, floor().m_123342_() + 1.05, top.f_82481_,
                    18f, 5f, 0, 0, 24, 0xFFD050));
            // Landing chains straight into GRAB, which keeps her in scene invulnerability until it
            // ends.
            begin(GRAB);
        }
    }

    private void tickGrab(ServerLevel level) {
        int t = attackTicks;
        m_20256_(Vec3.f_82478_);
        if (t == 20) m_5496_(SoundEvents.f_11679_, 3, 0.6F);
        if (t == 40) {
            m_5496_(SoundEvents.f_11894_, 3, 1.4F);
            m_5496_(SoundEvents.f_11671_, 3, 0.5F);
            level.m_8767_(ParticleTypes.f_123747_, m_20185_(), m_20186_() + 3, m_20189_(), 2, 0, 0, 0, 0);
            for (Player p : fighters()) {
                p.m_5661_(Component.m_237115_("message.ralsania.master_grabs").m_130940_(ChatFormatting.GOLD), true);
                titleTo(p, "title.ralsania.master_1", "title.ralsania.master_1.sub", ChatFormatting.GOLD);
            }
        }
        if (t >= 60) {
            // After the intro she is placed 4 blocks along +z from the arena centre, and gravity
            // is back on before the first cooldown.
            Vec3 c = center().m_82520_(0, 0, 4);
            m_6034_(c.f_82479_, c.f_82480_, c.f_82481_);
            m_20242_(false);
            finish(30);
        }
    }

    private void tickAnvilRise(ServerLevel level) {
        int t = attackTicks;
        BlockPos anvil = home();
        Vec3 top = anvil == null ? m_20182_() : Vec3.m_82539_(anvil).m_82520_(0, 1, 0);
        if (t == 1) {
            // The arc's start point is captured on the first tick and gravity is turned off, so
            // the lerp below is the only thing that moves her.
            from = m_20182_();
            m_20242_(true);
            m_5496_(SoundEvents.f_12363_, 3, 0.9F);
        }
        if (t <= 20) {
            double k = t / 20.0;
            // Straight interpolation to the anvil top plus a sine bump that peaks 6 blocks up
            // halfway through, at tick 10.
            Vec3 p = from.m_165921_(top, k).m_82520_(0, Math.sin(k * Math.PI) * 6, 0); // arc up to her anvil
            m_6034_(p.f_82479_, p.f_82480_, p.f_82481_);
            m_20256_(Vec3.f_82478_);
        } else {
            m_6034_(top.f_82479_, top.f_82480_, top.f_82481_);
            m_20256_(Vec3.f_82478_);
        }
        if (t == 36) {
            // The form becomes RUNES only at tick 36. Before that she is still the forge form,
            // with its longer telegraphs and lower damage.
            f_19804_.m_135381_(FORM, RUNES);
            m_5496_(SoundEvents.f_11668_, 4, 0.4F);
            m_5496_(SoundEvents.f_11739_, 3, 0.6F);
            ModNetwork.shake(level, top, 60, 2, 24);
            ModNetwork.fx(level, new ModNetwork.Fx(12, top.f_82479_, floor().m_123342_() + 1.05, top.f_82481_,
                    (float) arenaR(), 4f, 0, 0, 30, 0xFFD040));
            crack(level);
            for (Player p : fighters()) {
                p.m_5661_(Component.m_237115_("message.ralsania.master_runes").m_130940_(ChatFormatting.GOLD), true);
                titleTo(p, "title.ralsania.master_2", "title.ralsania.master_2.sub", ChatFormatting.YELLOW);
            }
        }
        // Rune rings spread out from the anvil.
        if (t >= 36 && t < 70 && t % 3 == 0)
            BossFx.ring(level, RUNE, ground(top), 2 + (t - 36) * 0.8, 0.6);
        if (t >= 70) {
            Vec3 c = center().m_82520_(0, 0, 4);
            m_6034_(c.f_82479_, c.f_82480_, c.f_82481_);
            // Gravity comes back through finish. Since FORM is now RUNES, finish(16) gives a
            // cooldown of 8.
            finish(16);
        }
    }

    private void crack(ServerLevel level) {
        BlockPos f = floor();
        int r = (int) arenaR();
        BlockState cracked = ModForge.CRACKED_FORGE_BRICKS.get().m_49966_();
        // 260 random columns in the 61×61 square around the floor. Only those between 3 and 30
        // blocks from the centre, solid and with air above are changed, so fewer than 260 blocks
        // change.
        for (int i = 0; i < 260; i++) {
            int dx = f_19796_.m_188503_(r * 2 + 1) - r, dz = f_19796_.m_188503_(r * 2 + 1) - r;
            if (dx * dx + dz * dz > r * r || dx * dx + dz * dz < 9) continue;
            BlockPos p = f.m_7918_(dx, 0, dz);
            if (level.m_8055_(p).m_60795_() || !level.m_8055_(p.m_7494_()).m_60795_()) continue;
            // Roughly one in six changed blocks becomes the alternate block, the rest cracked
            // forge bricks.
            level.m_7731_(p, f_19796_.m_188503_(6) == 0 ? Blocks.f_50450_.m_49966_() : cracked, 3);
        }
    }

    private void tickSplit(ServerLevel level) {
        int t = attackTicks;
        Vec3 c = center();
        if (t == 1) {
            // The lava cross grows outward from 3 blocks off the centre, and she is moved to the
            // diagonal (+4,+4) so she stands beside the arms rather than on them.
            splitR = 3;
            m_6034_(c.f_82479_ + 4, c.f_82480_, c.f_82481_ + 4);
            m_5496_(SoundEvents.f_215769_, 3, 0.6F);
            for (Player p : fighters())
                p.m_5661_(Component.m_237115_("message.ralsania.master_split").m_130940_(ChatFormatting.RED), true);
        }
        m_20256_(Vec3.f_82478_);
        ModNetwork.shake(level, c, 70, 0.6F, 4);
        // On even ticks up to 60, each step lays one more block of all four arms. Example: r runs
        // from 3 at tick 2 to 31 at tick 58, and stops when splitR reaches 32.
        if (t <= 60 && t % 2 == 0 && splitR < arenaR() + 2) {
            BlockPos f = floor();
            BlockState lava = Blocks.f_49991_.m_49966_();
            int r = splitR++;
            for (int s = -1; s <= 1; s += 2) {
                for (int w = 0; w < 2; w++) {
                    for (int dy = -1; dy <= 0; dy++) {
                        // Each arm is 2 blocks wide (offsets 0 and 1) and 2 deep (the floor and
                        // the layer below), with the block above set to air so the lava is open.
                        level.m_7731_(f.m_7918_(s * r, dy, w), lava, 3);
                        level.m_7731_(f.m_7918_(w, dy, s * r), lava, 3);
                    }
                    level.m_7731_(f.m_7918_(s * r, 1, w), Blocks.f_50016_.m_49966_(), 3);
                    level.m_7731_(f.m_7918_(w, 1, s * r), Blocks.f_50016_.m_49966_(), 3);
                }
                level.m_8767_(ParticleTypes.f_123756_, f.m_123341_() + s * r + 0.5, f.m_123342_() + 1.2, f.m_123343_() + 0.5, 3, 0.4, 0.2, 0.4, 0);
                level.m_8767_(ParticleTypes.f_123756_, f.m_123341_() + 0.5, f.m_123342_() + 1.2, f.m_123343_() + s * r + 0.5, 3, 0.4, 0.2, 0.4, 0);
            }
            if (t % 8 == 0) m_5496_(SoundEvents.f_11913_, 2, 0.5F);
        }
        if (t == 70) {
            // Entering the golem form fills the shield and refreshes her size, which m_6972_
            // scales up while FORM is GOLEM.
            f_19804_.m_135381_(FORM, GOLEM);
            f_19804_.m_135381_(SHIELD, SHIELD_MAX);
            m_5496_(SoundEvents.f_12009_, 3, 0.4F);
            m_5496_(SoundEvents.f_144106_, 3, 0.5F);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
                    ModForge.FORGE_BRICKS.get().m_49966_()), m_20185_(), m_20186_() + 2, m_20189_(), 120, 1.5, 2, 1.5, 0.2);
            m_6210_();
            for (Player p : fighters()) {
                p.m_5661_(Component.m_237115_("message.ralsania.master_golem").m_130940_(ChatFormatting.GOLD), true);
                titleTo(p, "title.ralsania.master_3", "title.ralsania.master_3.sub", ChatFormatting.RED);
            }
        }
        // finish runs with FORM already GOLEM, so the cooldown is 15.
        if (t >= 90) finish(30);
    }

    private void tickGolemBurst(ServerLevel level) {
        int t = attackTicks;
        m_20256_(Vec3.f_82478_);
        if (t % 4 == 0 && t < 40) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
                    ModForge.CRACKED_FORGE_BRICKS.get().m_49966_()), m_20185_(), m_20186_() + 2, m_20189_(), 20, 1, 1.5, 1, 0.1);
            // Pitch rises by 0.01 per tick through the 40-tick crumble.
            m_5496_(SoundEvents.f_12442_, 2, 0.5F + t * 0.01F);
        }
        if (t == 40) {
            Vec3 c = m_20182_();
            level.m_8767_(ParticleTypes.f_123812_, c.f_82479_, c.f_82480_ + 2, c.f_82481_, 2, 1, 1, 1, 0);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
                    ModForge.FORGE_BRICKS.get().m_49966_()), c.f_82479_, c.f_82480_ + 2, c.f_82481_, 200, 2.5, 2, 2.5, 0.4);
            level.m_8767_(ParticleTypes.f_123809_, c.f_82479_, c.f_82480_ + 2, c.f_82481_, 200, 2, 2, 2, 1);
            m_5496_(SoundEvents.f_11913_, 5, 0.6F);
            m_5496_(SoundEvents.f_12049_, 3, 0.7F);
            ModNetwork.shake(level, c, 60, 2.5F, 20);
            for (Player p : fighters()) {
                // Launched off the shards.
                Vec3 d = p.m_20182_().m_82546_(c).m_82542_(1, 0, 1);
                // Only fighters within 10 blocks horizontally are flung outward. One standing
                // right on her is pushed along +z.
                if (d.m_82553_() < 10) {
                    d = d.m_82556_() < 1e-3 ? new Vec3(0, 0, 1) : d.m_82541_();
                    p.m_20334_(d.f_82479_ * 2.0, 0.8, d.f_82481_ * 2.0);
                    p.f_19864_ = true;
                }
                p.m_5661_(Component.m_237115_("message.ralsania.master_mana").m_130940_(ChatFormatting.AQUA), true);
                titleTo(p, "title.ralsania.master_4", "title.ralsania.master_4.sub", ChatFormatting.AQUA);
            }
            // The mana form starts on DAGGERS with a fresh swap counter and an empty shield, and
            // the refresh returns her size to normal.
            f_19804_.m_135381_(FORM, MANA);
            f_19804_.m_135381_(SHIELD, 0f);
            f_19804_.m_135381_(WEAPON, DAGGERS);
            weaponUses = 0;
            m_6210_(); // hero-sized again
        }
        // finish runs in the mana form, so finish(20) gives a 10-tick cooldown.
        if (t >= 56) finish(20);
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        EntityDimensions d = super.m_6972_(pose);
        // The golem is scaled by 2.0 and 1.6. The refresh calls in the scenes and in the
        // data-update hook below make the change take effect.
        return form() == GOLEM ? d.m_20390_(2.0F, 1.6F) : d;
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // Runs on both sides, so any change to FORM, from the server or from loading, resizes her
        // bounding box too.
        if (FORM.equals(key)) m_6210_();
    }

    // ---- attacks ------------------------------------------------------

    private void tickSwordRain(ServerLevel level, Player target, List<Player> fighters, boolean mana) {
        int t = attackTicks;
        // Example: land is 36 in the forge form and 27 later. The swords are spawned 10 ticks
        // before land, and the attack ends 12 ticks after it.
        int land = warn(36);
        double r = 2.2 * area();
        if (t == 1) {
            // Every fighter gets a mark under their feet. Then 7 extra marks, or 10 in the mana
            // form, fall 2.5 to 9.5 blocks from the main target, clamped into the arena.
            for (Player p : fighters) spots.add(ground(p.m_20182_()));
            for (int i = 0; i < (mana ? 10 : 7); i++) {
                double a = f_19796_.m_188500_() * Math.PI * 2, d = 2.5 + f_19796_.m_188500_() * 7;
                spots.add(clampArena(ground(target.m_20182_().m_82520_(Math.cos(a) * d, 0, Math.sin(a) * d))));
            }
            m_5496_(SoundEvents.f_11671_, 2.5F, mana ? 1.2F : 0.6F);
        }
        face(target.m_20182_());
        if (t < land && t % 3 == 1) for (Vec3 s : spots) disk(level, s, r);
        if (t == land - 10) {
            // Swords fall onto every mark.
            ItemStack sword = new ItemStack(mana ? ModItems.MANILIUM_SWORD.get() : Items.f_42393_);
            for (Vec3 s : spots) {
                ThrownWeaponEntity w = ModHerfestus.WEAPON.get().m_20615_(level);
                if (w == null) continue;
                w.setup(this, sword, s.m_82520_(0, 26, 0), s.m_82520_(0, 0.6, 0), 10, dmg(0.7f));
                level.m_7967_(w);
            }
        }
        if (t == land && mana) { // mana bites on the landing too, not just the swords
            for (Vec3 s : spots) {
                level.m_8767_(ParticleTypes.f_123813_, s.f_82479_, s.f_82480_ + 0.5, s.f_82481_, 2, 0.5, 0.3, 0.5, 0);
                level.m_8767_(ParticleTypes.f_123744_, s.f_82479_, s.f_82480_ + 0.5, s.f_82481_, 30, r * 0.5, 0.4, r * 0.5, 0.05);
                level.m_8767_(ParticleTypes.f_123809_, s.f_82479_, s.f_82480_ + 0.5, s.f_82481_, 20, r * 0.5, 0.6, r * 0.5, 0.5);
                for (LivingEntity e : victims(new AABB(s, s).m_82377_(r, 3, r))) {
                    if (e.m_20182_().m_82546_(s).m_165924_() <= r + 0.3) {
                        // Removing the id first lets overlapping marks each hit the same entity
                        // again during this landing burst.
                        struck.remove(e.m_19879_());
                        hit(e, 0.5f, 0.4, 0.6);
                        e.m_20254_(5);
                    }
                }
            }
            m_5496_(SoundEvents.f_11913_, 3, 0.9F);
        }
        if (t >= land + 12) finish(30);
    }

    private void tickTridents(ServerLevel level, Player target) {
        int t = attackTicks;
        int w = warn(12);
        // Three shots, each with its own w-tick telegraph. Example: in the forge form shots fire
        // at ticks 12, 28 and 44, re-aiming at ticks 1, 17 and 33; later forms use ticks 10, 24
        // and 38.
        int[] shots = {w, w * 2 + 4, w * 3 + 8};
        face(target.m_20182_());
        for (int s : shots) {
            if (t == s - w + 1) {
                dir = aimAt(target);
                // Each shot re-aims at the target's current position and reaches up to 26 blocks,
                // clamped to the arena.
                spot = clampArena(m_20182_().m_82549_(dir.m_82490_(26)));
            }
            if (t > s - w && t < s && t % 2 == 0) lane(level, m_20182_(), spot, 1.2);
            if (t == s) {
                ThrownWeaponEntity tr = ModHerfestus.WEAPON.get().m_20615_(level);
                if (tr != null) {
                    tr.setup(this, new ItemStack(Items.f_42713_), m_20182_().m_82520_(0, 1.6, 0),
                            spot.m_82520_(0, 1.0, 0), 10, dmg(0.75f));
                    level.m_7967_(tr);
                }
                m_5496_(SoundEvents.f_12520_, 2.5F, 0.7F);
            }
        }
        // Ends 14 ticks after the third shot, at tick 58 in the forge form.
        if (t >= shots[2] + 14) finish(28);
    }

    private void tickLeapSlam(ServerLevel level, Player target) {
        int t = attackTicks;
        // Crouch 10 ticks, fly 16, then a 20-tick telegraph on the landing spot before the slam at
        // tick 46.
        int up = 10, air = 16, slam = up + air + 20;
        // Example: radius 7 as the golem, 6 in the forge and rune forms, and 6.9 in the mana form.
        double r = (form() == GOLEM ? 7.0 : 6.0) * area();
        if (t == 1) {
            from = m_20182_();
            spot = clampArena(ground(target.m_20182_()));
            m_5496_(SoundEvents.f_12363_, 2, 1F);
        }
        if (t == up) m_20242_(true);
        if (t > up && t <= up + air) {
            double k = (t - up) / (double) air;
            // Lerp toward the landing spot plus a sine arc peaking 9 blocks up at mid-flight.
            Vec3 p = from.m_165921_(spot, k).m_82520_(0, Math.sin(k * Math.PI) * 9, 0);
            m_6034_(p.f_82479_, p.f_82480_, p.f_82481_);
            m_20256_(Vec3.f_82478_);
        }
        if (t == up + air) {
            m_20242_(false);
            m_5496_(SoundEvents.f_11668_, 2.5F, 0.6F);
            ModNetwork.shake(level, spot, 30, 0.8F, 8);
        }
        if (t > up + air && t < slam && t % 3 == 0) disk(level, spot, r);
        if (t == slam) {
            level.m_8767_(ParticleTypes.f_123813_, spot.f_82479_, spot.f_82480_, spot.f_82481_, 6, r * 0.4, 0.2, r * 0.4, 0);
            ModNetwork.fx(level, new ModNetwork.Fx(12, spot.f_82479_, spot.f_82480_, spot.f_82481_, (float) r, 3f, 0, 0, 14,
                    form() == MANA ? 0x5AA0FF : 0xFF7020));
            for (LivingEntity e : victims(new AABB(spot, spot).m_82377_(r, 3, r))) {
                // The box query is square, so the horizontal distance check trims it to a disk of
                // radius r.
                if (e.m_20182_().m_82546_(spot).m_165924_() <= r) hit(e, 1.0f, 1.2, 0.9);
            }
            // The slam's shockwave reaches min(18, 30) = 18 blocks, or 20.7 in the mana form, and
            // a victim of the slam can be hit again by it.
            startRing(level, spot, Math.min(18, arenaR()) * area(), form() == MANA ? 0x5AA0FF : 0xFF6A1E);
            m_5496_(SoundEvents.f_11913_, 3, 0.6F);
            ModNetwork.shake(level, spot, 40, 1.4F, 12);
        }
        if (t >= slam + 20) finish(30);
    }

    private void tickCharge(ServerLevel level, Player target) {
        int t = attackTicks;
        // Example: the telegraph lasts 22 ticks in the forge form and 16 later. The dash covers up
        // to 24 blocks over 14 ticks, and the attack ends 24 ticks after the telegraph.
        int w = warn(22);
        double len = 24;
        if (t == 1) {
            dir = aimAt(target);
            from = m_20182_();
            spot = clampArena(from.m_82549_(dir.m_82490_(len)));
            face(spot);
            m_5496_(SoundEvents.f_12363_, 2.5F, 0.7F);
        }
        if (t < w && t % 2 == 0) lane(level, from, spot, 1.8 * area());
        if (t >= w && t < w + 14) {
            // The first dash tick already moves 1/14 of the way, and the last reaches the end
            // point.
            double k = Math.min(1, (t - w + 1) / 14.0);
            Vec3 p = from.m_165921_(spot, k);
            // Only x and z follow the lane; her height is left unchanged.
            m_6034_(p.f_82479_, m_20186_(), p.f_82481_);
            m_20256_(Vec3.f_82478_);
            level.m_8767_(ParticleTypes.f_123756_, p.f_82479_, p.f_82480_ + 0.2, p.f_82481_, 2, 0.4, 0.1, 0.4, 0);
            level.m_8767_(ParticleTypes.f_123744_, p.f_82479_, p.f_82480_ + 0.5, p.f_82481_, 6, 0.6, 0.3, 0.6, 0.02);
            // Her box is widened by 1.8 (times area()) horizontally, so targets beside the lane
            // are still caught. struck keeps each target to one hit per dash.
            for (LivingEntity e : victims(m_20191_().m_82377_(1.8 * area(), 0.5, 1.8 * area()))) hit(e, 0.9f, 1.6, 0.6);
            if (t % 4 == 0) m_5496_(SoundEvents.f_11668_, 1.2F, 1.2F);
        }
        if (t >= w + 24) finish(30);
    }

    private void tickBlockThrow(ServerLevel level, List<Player> fighters) {
        int t = attackTicks;
        // Not shortened by warn(): the golem is the only form that picks this attack.
        int land = 40;
        if (t == 1) {
            // Three marks per fighter: one underfoot and two at random angles 4 blocks away,
            // clamped into the arena.
            for (Player p : fighters) {
                spots.add(ground(p.m_20182_()));
                for (int i = 0; i < 2; i++) {
                    double a = f_19796_.m_188500_() * Math.PI * 2;
                    spots.add(clampArena(ground(p.m_20182_().m_82520_(Math.cos(a) * 4, 0, Math.sin(a) * 4))));
                }
            }
            m_5496_(SoundEvents.f_144103_, 3, 0.5F);
        }
        if (t < land && t % 3 == 1) for (Vec3 s : spots) disk(level, s, 2.6);
        if (t == 12) {
            m_5496_(SoundEvents.f_12057_, 3, 0.5F);
            for (Vec3 s : spots) {
                ThrownBlockEntity e = ModJonkey.BOULDER.get().m_20615_(level);
                if (e == null) continue;
                e.setup(this, ModForge.FORGE_BRICKS.get().m_49966_(),
                        m_20182_().m_82520_(0, 4, 0), s, land - 12, dmg(0.8f), 1.3f);
                level.m_7967_(e);
            }
        }
        if (t >= land + 10) finish(30);
    }

    private void tickLavaWave(ServerLevel level) {
        int t = attackTicks;
        if (t == 1) {
            ringCenter = ground(m_20182_());
            m_5496_(SoundEvents.f_215769_, 2, 0.8F);
        }
        if (t < 20 && t % 3 == 1) disk(level, ground(m_20182_()), 3.5);
        // Two waves from her position, at ticks 20 and 46. The second replaces the first if it is
        // still travelling.
        if (t == 20 || t == 46) {
            startRing(level, ground(m_20182_()), arenaR(), 0xFF4A00);
            level.m_8767_(ParticleTypes.f_123756_, m_20185_(), m_20186_() + 0.3, m_20189_(), 40, 2, 0.2, 2, 0);
            m_5496_(SoundEvents.f_11668_, 3, 0.4F);
            m_5496_(SoundEvents.f_12032_, 3, 0.6F);
            ModNetwork.shake(level, m_20182_(), 36, 1F, 10);
        }
        // Ends once the second wave has run out, so the attack length depends on the ring reaching
        // the 30-block arena edge.
        if (t >= 46 && ring < 0) finish(30);
    }

    private void tickSwap(ServerLevel level) {
        int t = attackTicks;
        if (t == 10) {
            // Cycles HAMMER→DAGGERS→KATANA→SPEAR→GREATSWORD and back to HAMMER. The hammer's
            // signature in pick is LEAP_SLAM.
            f_19804_.m_135381_(WEAPON, (weapon() + 1) % 5);
            level.m_8767_(ParticleTypes.f_123809_, m_20185_(), m_20186_() + 2, m_20189_(), 80, 0.8, 1.0, 0.8, 1.0);
            level.m_8767_(ParticleTypes.f_123747_, m_20185_(), m_20186_() + 2, m_20189_(), 1, 0, 0, 0, 0);
            m_5496_(SoundEvents.f_12054_, 2, 1.0F);
        }
        if (t >= 20) finish(12); // short pause right after the swap
    }

    private void tickDaggers(ServerLevel level, Player target) {
        int t = attackTicks;
        // Three dashes of 16 ticks each. Example: t = 17 is step 1, st 0, so a new aim is taken.
        // At t = 49 step reaches 3 and the attack ends.
        int w = 10, step = (t - 1) / 16, st = (t - 1) % 16;
        if (step >= 3) {
            finish(20);
            return;
        }
        if (st == 0) {
            dir = aimAt(target);
            from = m_20182_();
            // Each dash reaches 2 blocks past the target, but never more than 9 blocks.
            spot = clampArena(from.m_82549_(dir.m_82490_(Math.min(9.0, m_20270_(target) + 2.0))));
            face(spot);
            struck.clear(); // each dash a fresh pass
        }
        if (st < w && st % 2 == 0) lane(level, from, spot, 1.3 * area());
        if (st >= w && st < w + 4) {
            // The dash covers the lane in four equal moves, at st 10 through 13.
            Vec3 p = from.m_165921_(spot, (st - w + 1) / 4.0);
            m_6034_(p.f_82479_, m_20186_(), p.f_82481_);
            m_20256_(Vec3.f_82478_);
            level.m_8767_(ParticleTypes.f_123789_, p.f_82479_, p.f_82480_ + 1, p.f_82481_, 10, 0.4, 0.6, 0.4, 0.05);
            for (LivingEntity e : victims(m_20191_().m_82377_(1.5 * area(), 0.5, 1.5 * area())))
                hit(e, 0.45f, 0.6, 0.3);
            if (st == w) m_5496_(SoundEvents.f_12317_, 2, 1.3F);
        }
    }

    private void tickKatana(ServerLevel level, Player target) {
        int t = attackTicks;
        int w = 24;
        if (t == 1) {
            dir = aimAt(target);
            from = m_20182_();
            // The lane runs 6 blocks past the target. The single cut at tick 24 damages everyone
            // in it, and then she appears at the far end.
            spot = clampArena(from.m_82549_(dir.m_82490_(m_20270_(target) + 6.0)));
            face(spot);
            m_5496_(SoundEvents.f_11677_, 2, 0.6F);
        }
        if (t < w && t % 2 == 0) lane(level, from, spot, 1.4 * area());
        if (t == w) {
            // The box spans the lane's bounds plus a margin, and inLane then keeps only entities
            // within the lane's half-width.
            for (LivingEntity e : victims(new AABB(from, spot).m_82377_(2.0 * area(), 2.0, 2.0 * area())))
                if (inLane(e.m_20182_(), from, spot, 1.4 * area())) hit(e, 1.1f, 0.4, 0.4);
            BossFx.line(level, ParticleTypes.f_123766_,
                    from.m_82520_(0, 1.2, 0), spot.m_82520_(0, 1.2, 0), 1.0, 0.10);
            BossFx.line(level, ParticleTypes.f_123809_,
                    from.m_82520_(0, 1.2, 0), spot.m_82520_(0, 1.2, 0), 0.5, 0.30);
            m_6034_(spot.f_82479_, m_20186_(), spot.f_82481_);
            m_5496_(SoundEvents.f_12317_, 3, 0.6F);
            m_5496_(SoundEvents.f_12517_, 2, 1.4F);
        }
        if (t >= w + 16) finish(24);
    }

    private void tickSpear(ServerLevel level, Player target) {
        int t = attackTicks;
        int w = 18;
        if (t == 1) {
            dir = aimAt(target);
            from = m_20182_();
            // A fixed 12-block thrust lane, plus five marks: one under the target and four 3.5
            // blocks around it.
            spot = clampArena(from.m_82549_(dir.m_82490_(12)));
            face(spot);
            spots.add(ground(target.m_20182_())); // spear-fan lands, telegraphed
            for (int i = 0; i < 4; i++) {
                double a = f_19796_.m_188500_() * Math.PI * 2;
                spots.add(clampArena(ground(target.m_20182_().m_82520_(Math.cos(a) * 3.5, 0, Math.sin(a) * 3.5))));
            }
            m_5496_(SoundEvents.f_11739_, 2, 1.4F);
        }
        if (t < w && t % 2 == 0) lane(level, from, spot, 1.2 * area());
        // The marks keep flashing until tick 30, past the thrust at 18 and the spear drop at 20.
        if (t < w + 12 && t % 3 == 1) for (Vec3 s : spots) disk(level, s, 1.8 * area());
        if (t == w) {
            for (LivingEntity e : victims(new AABB(from, spot).m_82377_(2, 2, 2)))
                if (inLane(e.m_20182_(), from, spot, 1.2 * area())) hit(e, 0.9f, 1.4, 0.3);
            BossFx.line(level, ParticleTypes.f_123810_,
                    from.m_82520_(0, 1.2, 0), spot.m_82520_(0, 1.2, 0), 0.5, 0.10);
            m_5496_(SoundEvents.f_12514_, 2.5F, 0.8F);
        }
        if (t == w + 2) {
            // Spears rain onto the marks as she thrusts.
            ItemStack spear = weaponStack(SPEAR);
            for (Vec3 s : spots) {
                ThrownWeaponEntity e = ModHerfestus.WEAPON.get().m_20615_(level);
                if (e == null) continue;
                // Spears fall from 24 blocks above each mark.
                e.setup(this, spear, s.m_82520_(0, 24, 0), s.m_82520_(0, 0.6, 0), 10, dmg(0.6f));
                level.m_7967_(e);
            }
        }
        if (t >= w + 26) finish(24);
    }

    private void titleTo(Player p, String key, String sub, ChatFormatting color) {
        if (p instanceof ServerPlayer sp) {
            // Fade-in 8, stay 50 and fade-out 16 ticks, sent before the subtitle and title so they
            // are used for this title.
            sp.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(8, 50, 16));
            sp.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(Component.m_237115_(sub)));
            sp.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(
                    Component.m_237115_(key).m_130944_(color, ChatFormatting.BOLD)));
        }
    }

    // ---- rune / golem / mana attacks ----

    private void tickAnvilRain(ServerLevel level, List<Player> fighters) {
        int t = attackTicks;
        // Example: land is 40 in the forge form and 30 later. Boulders drop at tick 10 with land -
        // 10 left to fall.
        int land = warn(40);
        if (t == 1) {
            Vec3 c = center();
            // Each fighter gets a mark underfoot, plus 8 random marks (12 after the forge form)
            // between 4 and 28 blocks from the centre, which already keeps them inside the
            // 28-block clamp.
            for (Player p : fighters) spots.add(ground(p.m_20182_()));
            for (int i = 0; i < (form() == FORGE ? 8 : 12); i++) {
                double a = f_19796_.m_188500_() * Math.PI * 2, r = 4 + f_19796_.m_188500_() * (arenaR() - 6);
                spots.add(ground(c.m_82520_(Math.cos(a) * r, 0, Math.sin(a) * r)));
            }
            m_5496_(SoundEvents.f_11669_, 3, 0.5F);
            m_5496_(SoundEvents.f_12363_, 2.5F, 1.1F);
        }
        if (t < land && t % 3 == 1) for (Vec3 s : spots) disk(level, s, 2.6 * area());
        if (t == 10) {
            for (Vec3 s : spots) {
                ThrownBlockEntity e = ModJonkey.BOULDER.get().m_20615_(level);
                if (e == null) continue;
                // Each boulder starts 26 blocks above its mark, shifted by up to one block on x
                // and z.
                e.setup(this, Blocks.f_50322_.m_49966_(), s.m_82520_((f_19796_.m_188500_() - 0.5) * 2, 26, (f_19796_.m_188500_() - 0.5) * 2),
                        s, land - 10, dmg(0.8f), 1.3f);
                level.m_7967_(e);
            }
        }
        if (t == land) {
            m_5496_(SoundEvents.f_11668_, 4, 0.6F);
            ModNetwork.shake(level, m_20182_(), 40, 1.2F, 14);
        }
        if (t >= land + 12) finish(30);
    }

    private void tickHammerSpin(ServerLevel level, Player target) {
        int t = attackTicks;
        int wind = 14;
        // Example: radius 3.6, or 4.14 in the mana form. The spin runs from tick 15 to 73 and the
        // attack ends at tick 84.
        double r = 3.6 * area();
        if (t == 1) m_5496_(SoundEvents.f_12363_, 2.5F, 0.8F);
        if (t % 3 == 1) disk(level, m_20182_(), r); // mark wherever she stands
        if (t > wind && t < wind + 60) {
            // Spins while walking after the target.
            Vec3 to = target.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
            // She only steps when the target is more than 1 block away horizontally, 0.22 per tick
            // in the forge form and 0.30 later, clamped to the arena.
            if (to.m_82556_() > 1) {
                Vec3 step = to.m_82541_().m_82490_(form() == FORGE ? 0.22 : 0.30);
                Vec3 at = clampArena(m_20182_().m_82549_(step));
                m_6034_(at.f_82479_, m_20186_(), at.f_82481_);
            }
            m_20256_(Vec3.f_82478_);
            if (t % 10 == 0) { // strike pulse
                // Clearing struck every 10 ticks lets anyone still inside the radius be hit again
                // once per pulse.
                struck.clear();
                m_5496_(SoundEvents.f_12317_, 2, 0.6F);
            }
            level.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 1.2, m_20189_(), 8, r * 0.5, 0.3, r * 0.5, 0.02);
            for (LivingEntity e : victims(m_20191_().m_82377_(r, 0.5, r)))
                if (e.m_20182_().m_82546_(m_20182_()).m_165924_() <= r) hit(e, 0.6f, 1.2, 0.4);
        }
        if (t >= wind + 70) finish(30);
    }

    private void tickGreatsword(ServerLevel level, Player target) {
        int t = attackTicks;
        int w = 24;
        if (t == 1) {
            dir = aimAt(target);
            from = m_20182_();
            for (int i = -1; i <= 1; i++) { // three blades fan ahead
                // The three lanes spread 0.45 radians either side of the aim, 18 blocks long, each
                // clamped to the arena.
                double a = Math.atan2(dir.f_82481_, dir.f_82479_) + i * 0.45;
                spots.add(clampArena(from.m_82520_(Math.cos(a) * 18, 0, Math.sin(a) * 18)));
            }
            face(target.m_20182_());
            m_5496_(SoundEvents.f_12363_, 2, 1.1F);
        }
        if (t < w && t % 2 == 0) for (Vec3 s : spots) lane(level, from, s, 1.3 * area());
        if (t == w) {
            for (Vec3 s : spots) {
                // struck is shared across the three lanes, so an entity inside two overlapping
                // lanes is hit only once.
                for (LivingEntity e : victims(new AABB(from, s).m_82377_(2, 2, 2)))
                    if (inLane(e.m_20182_(), from, s, 1.3 * area())) hit(e, 1.0f, 0.5, 1.0);
                BossFx.line(level, ParticleTypes.f_123756_,
                        ground(from), ground(s), 1.0, 0.30);
                BossFx.line(level, ParticleTypes.f_123809_,
                        ground(from), ground(s), 0.6, 0.30);
            }
            m_5496_(SoundEvents.f_11668_, 3, 0.5F);
            ModNetwork.shake(level, m_20182_(), 30, 1F, 10);
        }
        if (t >= w + 16) finish(24);
    }

    // ---- trainer handoff ----------------------------------------------

    /** Restarts the boss fight from the forge form. */
    private void rematch(ServerPlayer p) {
        // Back to a full-health forge form with no attack running. The bar is shown again and the
        // challenger is added to it and set as the target.
        f_19804_.m_135381_(TRAINER, false);
        f_19804_.m_135381_(FORM, FORGE);
        f_19804_.m_135381_(ATTACK, NONE);
        m_6210_();
        m_21153_(m_21233_());
        bar.m_8321_(true);
        bar.m_6543_(p);
        m_6710_(p);
        m_5496_(SoundEvents.f_11668_, 2F, 0.6F);
        // Removes the "MagicIntroDone" key from her own persistent data.
        getPersistentData().m_128473_("MagicIntroDone");
    }

    /** Drops her loot and experience, then turns her into the standing trainer at her anvil. */
    private void becomeTrainer(DamageSource source) {
        ServerLevel level = (ServerLevel) m_9236_();
        // Drops the death loot and the 1500 experience set in the constructor without calling the
        // death path, so she stays in the world.
        m_6668_(source);
        ExperienceOrb.m_147082_(level, m_20182_(), f_21364_);
        f_19804_.m_135381_(TRAINER, true);
        f_19804_.m_135381_(FORM, FORGE);
        f_19804_.m_135381_(ATTACK, NONE);
        f_19804_.m_135381_(SHIELD, 0f);
        m_6210_();
        m_21153_(m_21233_());
        m_20242_(false);
        bar.m_8321_(false);
        shieldBar.m_8321_(false);
        // Every player is removed from both bars. m_6457_ adds nobody new while she is a trainer,
        // and rematch re-adds the challenger.
        bar.m_7706_();
        shieldBar.m_7706_();
        BlockPos anvil = home();
        // She is teleported to stand on top of her anvil, if she has one.
        if (anvil != null) m_6021_(anvil.m_123341_() + 0.5, anvil.m_123342_() + 1.0, anvil.m_123343_() + 0.5);
        level.m_5594_(null, m_20183_(), SoundEvents.f_11738_, SoundSource.HOSTILE, 4F, 0.6F);
        level.m_5594_(null, m_20183_(), SoundEvents.f_12496_, SoundSource.PLAYERS, 2F, 1F);
        level.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20186_() + 2, m_20189_(), 120, 1.5, 2, 1.5, 0.1);
        for (ServerPlayer p : level.m_45976_(ServerPlayer.class, m_20191_().m_82400_(80))) {
            p.m_5661_(Component.m_237115_("message.ralsania.master_defeated").m_130940_(ChatFormatting.GOLD), false);
            p.m_5661_(Component.m_237115_("message.ralsania.trainer_hint").m_130940_(ChatFormatting.YELLOW), false);
        }
    }

    private void tickTrainer(ServerLevel level) {
        // Horizontal motion is zeroed and only downward vertical motion is kept, so she can fall
        // but never drift or rise.
        m_20334_(0, Math.min(0, m_20184_().f_82480_), 0);
        m_21573_().m_26573_();
        bar.m_8321_(false);
        shieldBar.m_8321_(false);
        // She turns to face the nearest player within 10 blocks, if any.
        Player p = level.m_45930_(this, 10.0);
        if (p != null) {
            m_21563_().m_24960_(p, 30F, 30F);
            face(p.m_20182_());
        }
        if (f_19797_ % 10 == 0)
            level.m_8767_(RUNE, m_20185_(), m_20186_() + 0.1, m_20189_(), 2, 0.8, 0, 0.8, 0);
    }

    @Override
    public boolean m_6094_() {
        // A trainer cannot be pushed. Otherwise the inherited rule applies.
        return !trainer() && super.m_6094_();
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Only the main hand opens the card, and only on the server. The result is marked as
        // handled on both sides, so the off hand does not also act.
        if (trainer() && hand == InteractionHand.MAIN_HAND) {
            if (player instanceof ServerPlayer sp) openScreen(sp);
            return InteractionResult.m_19078_(m_9236_().f_46443_);
        }
        return super.m_6071_(player, hand);
    }

    /** Trial items for the divine forge: {item, count}. */
    private static final Object[][] NEEDS = {
            {Items.f_42146_, 1},
            {null, 6},
            {null, 1},
            {null, 2},
            {"true", 3},
            {Items.f_41999_, 10},
    };

    private static boolean matches(int i, ItemStack s) {
        // Slot-index matchers for NEEDS. Index 4 accepts any stack that TrueBlocks.isTrue
        // approves, and indexes 5 and above fall to the default.
        return switch (i) {
            case 0 -> s.m_150930_(Items.f_42146_);
            case 1 -> s.m_150930_(ModForge.IGNUS_INGOT.get());
            case 2 -> s.m_150930_(ModHerfestus.DIARY.get());
            case 3 -> s.m_150930_(ModSolar.SUNSTEEL_BLOCK_ITEM.get());
            case 4 -> TrueBlocks.isTrue(s);
            default -> s.m_150930_(Items.f_41999_);
        };
    }

    private static Component needName(int i) {
        return switch (i) {
            case 1 -> ModForge.IGNUS_INGOT.get().m_41466_();
            case 2 -> ModHerfestus.DIARY.get().m_41466_();
            case 3 -> ModSolar.SUNSTEEL_BLOCK_ITEM.get().m_41466_();
            case 4 -> Component.m_237115_("message.ralsania.trainer_true_blocks");
            default -> (i == 0 ? Items.f_42146_ : Items.f_41999_).m_41466_();
        };
    }

    /** Sends the trainer screen: the trial card, the core repair card, or the finished card. */
    private void openScreen(ServerPlayer p) {
        CompoundTag d = new CompoundTag();
        // Progress is read from two flags in the player's persistent data, written by trade and
        // repairCore.
        boolean core = p.getPersistentData().m_128471_("MagicGotDivineForge");
        // After the divine forge, the card asks for the golem core repair; once that is done too, it offers a rematch.
        boolean done = p.getPersistentData().m_128471_("MagicGotGolemCore");
        d.m_128359_("style", "forge");
        // The golem-core icon is shown once either flag is set.
        d.m_128359_("icon", done || core ? "ralsania:golem_core" : "ralsania:divine_forge");
        if (done) {
            d.m_128359_("mode", "done");
            d.m_128359_("title", "gui.ralsania.herfestus_title");
            d.m_128359_("line", "message.ralsania.trainer_final");
            d.m_128379_("challenge", true);
        } else {
            d.m_128359_("mode", "trial");
            d.m_128359_("title", core ? "gui.ralsania.herfestus_title_core" : "gui.ralsania.herfestus_title");
            d.m_128359_("line", core ? "message.ralsania.trainer_core_ask" : "message.ralsania.trainer_greet");
            ListTag items = new ListTag();
            int n = core ? CORE_NEEDS.length : NEEDS.length;
            for (int i = 0; i < n; i++) {
                int have = 0;
                // Counts matching stacks in the list f_35974_ of the inventory. "given" is capped
                // at the need, while "have" is the raw total.
                for (ItemStack st : p.m_150109_().f_35974_)
                    if (!st.m_41619_() && (core ? coreMatches(i, st) : matches(i, st))) have += st.m_41613_();
                // Counts come from column 1 of NEEDS or CORE_NEEDS, and ids and matchers come from
                // the switches with the same index, so the tables and switches must stay in step.
                int need = (int) (core ? CORE_NEEDS[i][1] : NEEDS[i][1]);
                CompoundTag it = new CompoundTag();
                it.m_128359_("id", core ? coreId(i) : needId(i));
                // The True Blocks row carries its own name key, since its display id stands for a
                // whole group.
                if (!core && i == 4) it.m_128359_("name", "message.ralsania.trainer_true_blocks");
                it.m_128405_("need", need);
                it.m_128405_("given", Math.min(have, need));
                it.m_128405_("have", have);
                items.add(it);
            }
            d.m_128365_("items", items);
            d.m_128379_("ready", false);
        }
        // The card is sent only to this player, together with her entity id.
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
                new ModNetwork.RoninScreen(m_19879_(), d));
    }

    private static String needId(int i) {
        return switch (i) {
            case 0 -> "minecraft:anvil";
            case 1 -> "ralsania:ignus_ingot";
            case 2 -> "ralsania:herfestus_diary";
            case 3 -> "ralsania:sunsteel_block";
            case 4 -> "ralsania:fire_block"; // display only — the check takes any True Block
            default -> "minecraft:obsidian";
        };
    }

    private static String coreId(int i) {
        return switch (i) {
            case 0 -> "ralsania:broken_golem_core";
            case 1 -> "ralsania:mithril_ingot";
            case 2 -> "ralsania:mana_orb";
            default -> "ralsania:ignus_ingot";
        };
    }

    @Override
    public void action(ServerPlayer player, int action) {
        // A rematch needs a trainer, the player within 10 blocks and the golem core flag. The
        // player's open container is closed before the fight restarts.
        if (action == 1 && trainer() && player.m_20270_(this) <= 10f
                && player.getPersistentData().m_128471_("MagicGotGolemCore")) {
            player.m_6915_();
            rematch(player);
            return;
        }
        // Any other press of button 0 trades and then resends the card, so the counts and mode
        // shown are refreshed at once.
        if (action == 0 && trainer() && player.m_20270_(this) <= 10f) {
            // Trade button: core repair once the divine forge is earned, otherwise the trial trade.
            if (player.getPersistentData().m_128471_("MagicGotDivineForge")) repairCore(player);
            else trade(player);
            openScreen(player);
        }
    }

    /**
     * Counts for the core repair. The matching items are decided by coreMatches and coreId at the
     * same index.
     */
    private static final Object[][] CORE_NEEDS = {
            {null, 1}, // broken golem core
            {null, 4}, // mithril ingots
            {null, 1}, // mana orb
            {null, 4}, // ignus ingots
    };

    private static boolean coreMatches(int i, ItemStack s) {
        return switch (i) {
            case 0 -> s.m_150930_(ModHerfestus.GOLEM_CORE.get());
            case 1 -> s.m_150930_(ModForge.MITHRIL_INGOT.get());
            case 2 -> s.m_150930_(ModItems.MANA_ORB.get());
            default -> s.m_150930_(ModForge.IGNUS_INGOT.get());
        };
    }

    private static Component coreName(int i) {
        return switch (i) {
            case 0 -> ModHerfestus.GOLEM_CORE.get().m_41466_();
            case 1 -> ModForge.MITHRIL_INGOT.get().m_41466_();
            case 2 -> ModItems.MANA_ORB.get().m_41466_();
            default -> ModForge.IGNUS_INGOT.get().m_41466_();
        };
    }

    /** The post-trial altar trade: materials in, the FIXED golem core out. */
    private void repairCore(Player player) {
        Inventory inv = player.m_150109_();
        int[] have = new int[CORE_NEEDS.length];
        // Totals matching items over every slot index of the inventory.
        for (int s = 0; s < inv.m_6643_(); s++) {
            ItemStack st = inv.m_8020_(s);
            for (int i = 0; i < CORE_NEEDS.length; i++)
                if (!st.m_41619_() && coreMatches(i, st)) have[i] += st.m_41613_();
        }
        boolean all = true;
        for (int i = 0; i < CORE_NEEDS.length; i++) all &= have[i] >= (int) CORE_NEEDS[i][1];
        // Players with f_35937_ set skip both the check and the item removal below.
        if (!all && !player.m_150110_().f_35937_) {
            player.m_5661_(Component.m_237115_("message.ralsania.trainer_missing").m_130940_(ChatFormatting.RED), true);
            for (int i = 0; i < 0; i++) {
                int need = (int) CORE_NEEDS[i][1];
                ChatFormatting c = have[i] >= need ? ChatFormatting.GREEN : ChatFormatting.GRAY;
                player.m_213846_(Component.m_237113_(" - ").m_130940_(c)
                        .m_7220_(coreName(i).m_6881_().m_130940_(c))
                        .m_7220_(Component.m_237113_(" (" + Math.min(have[i], need) + "/" + need + ")")
                                .m_130940_(ChatFormatting.DARK_GRAY)));
            }
            m_5496_(SoundEvents.f_12508_, 1f, 0.8f);
            return;
        }
        if (!player.m_150110_().f_35937_)
            for (int i = 0; i < CORE_NEEDS.length; i++) {
                int left = (int) CORE_NEEDS[i][1];
                // Each need is taken from the earliest matching slots first, partly emptying
                // stacks until the count is met.
                for (int s = 0; s < inv.m_6643_() && left > 0; s++) {
                    ItemStack st = inv.m_8020_(s);
                    if (!st.m_41619_() && coreMatches(i, st)) {
                        int take = Math.min(left, st.m_41613_());
                        st.m_41774_(take);
                        left -= take;
                    }
                }
            }
        ItemStack core = new ItemStack(ModHerfestus.GOLEM_CORE_FIXED.get());
        // If the inventory has no room, the repaired core is dropped instead.
        if (!player.m_36356_(core)) player.m_36176_(core, false);
        ServerLevel level = (ServerLevel) m_9236_();
        level.m_5594_(null, m_20183_(), SoundEvents.f_11671_,
                SoundSource.NEUTRAL, 2f, 0.8f);
        level.m_5594_(null, m_20183_(), SoundEvents.f_12009_,
                SoundSource.NEUTRAL, 2f, 0.6f);
        level.m_8767_(ParticleTypes.f_123756_,
                player.m_20185_(), player.m_20186_() + 1, player.m_20189_(), 20, 0.5, 0.6, 0.5, 0);
        player.m_213846_(Component.m_237115_("message.ralsania.trainer_core_done"));
        // This flag switches the card to "done" and unlocks the rematch in action.
        player.getPersistentData().m_128379_("MagicGotGolemCore", true);
    }

    private void trade(Player player) {
        // The same redirect as in action. Once the divine forge flag is set, this always repairs
        // instead.
        if (player.getPersistentData().m_128471_("MagicGotDivineForge")) { repairCore(player); return; }
        Inventory inv = player.m_150109_();
        int[] have = new int[NEEDS.length];
        for (int s = 0; s < inv.m_6643_(); s++) {
            ItemStack st = inv.m_8020_(s);
            for (int i = 0; i < NEEDS.length; i++)
                if (!st.m_41619_() && matches(i, st)) have[i] += st.m_41613_();
        }
        boolean all = true;
        for (int i = 0; i < NEEDS.length; i++) all &= have[i] >= (int) NEEDS[i][1];
        if (!all && !player.m_150110_().f_35937_) {
            player.m_5661_(Component.m_237115_("message.ralsania.trainer_missing").m_130940_(ChatFormatting.RED), true);
            for (int i = 0; i < 0; i++) {
                int need = (int) NEEDS[i][1];
                ChatFormatting c = have[i] >= need ? ChatFormatting.GREEN : ChatFormatting.GRAY;
                player.m_213846_(Component.m_237113_(" - ").m_130940_(c)
                        .m_7220_(needName(i).m_6881_().m_130940_(c))
                        .m_7220_(Component.m_237113_(" (" + Math.min(have[i], need) + "/" + need + ")")
                                .m_130940_(ChatFormatting.DARK_GRAY)));
            }
            m_5496_(SoundEvents.f_12508_, 1f, 0.8f);
            return;
        }
        // Consumption mirrors repairCore: the earliest slots first, skipped entirely when f_35937_
        // is set.
        if (!player.m_150110_().f_35937_)
            for (int i = 0; i < NEEDS.length; i++) {
                int left = (int) NEEDS[i][1];
                for (int s = 0; s < inv.m_6643_() && left > 0; s++) {
                    ItemStack st = inv.m_8020_(s);
                    if (!st.m_41619_() && matches(i, st)) {
                        int take = Math.min(left, st.m_41613_());
                        st.m_41774_(take);
                        left -= take;
                    }
                }
            }
        ItemStack forge = new ItemStack(
                ModRunes.DIVINE_FORGE_ITEM.get());
        if (!player.m_36356_(forge)) player.m_36176_(forge, false);
        ServerLevel level = (ServerLevel) m_9236_();
        level.m_5594_(null, m_20183_(), SoundEvents.f_11671_,
                SoundSource.NEUTRAL, 2f, 0.6f);
        level.m_5594_(null, m_20183_(), SoundEvents.f_12275_,
                SoundSource.PLAYERS, 1f, 0.8f);
        level.m_8767_(ParticleTypes.f_123809_,
                player.m_20185_(), player.m_20186_() + 1, player.m_20189_(), 80, 0.6, 1, 0.6, 1);
        player.m_213846_(Component.m_237115_("message.ralsania.trainer_done"));
        // Setting this flag moves the trainer card on to the core repair.
        player.getPersistentData().m_128379_("MagicGotDivineForge", true);
        player.m_213846_(Component.m_237115_("message.ralsania.trainer_core_hint"));
    }

    @Override
    public void m_6667_(DamageSource source) {
        // Reached only through damage outside the capped paths, such as sources that bypass
        // invulnerability. The bar is then emptied.
        super.m_6667_(source); // the real death: loot, xp
        bar.m_142711_(0);
        shieldBar.m_8321_(false);
        if (m_9236_() instanceof ServerLevel level) {
            level.m_5594_(null, m_20183_(), SoundEvents.f_11738_, SoundSource.HOSTILE, 4F, 0.6F);
            level.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20186_() + 2, m_20189_(), 120, 1.5, 2, 1.5, 0.1);
            for (ServerPlayer p : level.m_45976_(ServerPlayer.class, m_20191_().m_82400_(80)))
                p.m_5661_(Component.m_237115_("message.ralsania.master_defeated").m_130940_(ChatFormatting.GOLD), false);
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Home is stored as a packed long and only when present. Load restores it only if the key
        // exists.
        if (home() != null) tag.m_128356_("Home", home().m_121878_());
        tag.m_128405_("Form", form());
        tag.m_128405_("Weapon", weapon());
        tag.m_128350_("Shield", shield());
        tag.m_128379_("Trainer", trainer());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("Home")) f_19804_.m_135381_(HOME, Optional.of(BlockPos.m_122022_(tag.m_128454_("Home"))));
        f_19804_.m_135381_(FORM, tag.m_128451_("Form"));
        f_19804_.m_135381_(WEAPON, tag.m_128451_("Weapon"));
        f_19804_.m_135381_(SHIELD, tag.m_128457_("Shield"));
        f_19804_.m_135381_(TRAINER, tag.m_128471_("Trainer"));
        // No attack is ever restored. A save taken during a scene loads idle with no gravity
        // change, the per-attack fields back at their defaults and the cooldown at its initial 30.
        f_19804_.m_135381_(ATTACK, NONE);
        m_20242_(false);
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        // A different hurt sound while she is the golem.
        return form() == GOLEM ? SoundEvents.f_12008_ : SoundEvents.f_12323_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12556_;
    }

    @Override
    public float m_6100_() {
        // Sound pitch: lower as the golem, higher in every other form.
        return form() == GOLEM ? 0.5F : 1.3F;
    }

    /** Debug: jump straight to a form's transition scene (4 = trainer). */
    public void devForm(int f) {
        // 4 goes straight to the trainer with a generic damage source, skipping the fight.
        if (f == 4) { // trial won
            becomeTrainer(m_269291_().m_269264_());
            return;
        }
        f_19804_.m_135381_(ATTACK, NONE);
        // Health is set to that form's floor, so the boss bar matches a real transition.
        if (f >= RUNES) m_21153_(f == RUNES ? 2000f : 1000f);
        if (f == RUNES) begin(ANVIL_RISE);
        else if (f == GOLEM) {
            // FORM is set to the form before the target, because the scene itself moves her into
            // the requested form. FORGE only cancels the running attack.
            f_19804_.m_135381_(FORM, RUNES);
            begin(SPLIT);
        } else if (f == MANA) {
            f_19804_.m_135381_(FORM, GOLEM);
            f_19804_.m_135381_(SHIELD, 0f);
            begin(GOLEM_BURST);
        }
    }
}
