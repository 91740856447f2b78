/*
 * Runs a dwarf mob whose synced ROLE picks its gear and part of its behaviour, with the
 * server-side tick m_8024_ as the hub. Each tick it counts down cooldowns, gives way to an open
 * trade, then either advances the running attack through attackTicks or, with a live target,
 * chases and chooses smash, throw or leap from distance and cooldowns. begin and finish write
 * ATTACK and ATTACK_START, which clients read back through attack and attackTime. During a throw
 * the hand item lives in heldAxe while a ThrownWeaponEntity flies, and returnAxe must run at the
 * throw's end or on death to restore it.
 */
package com.ralsania.primordial;

import com.ralsania.boss.BossFx;
import com.ralsania.gem.ModGems;
import com.ralsania.herfestus.ModHerfestus;
import com.ralsania.herfestus.ThrownWeaponEntity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.TimeUtil;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.ResetUniversalAngerTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Dwarves in three roles sharing one model: warrior, miner and merchant.
 * They are neutral mobs that fight only once angered; merchants trade for gold.
 *
 * Combat uses timed attack states: a close-range smash, a leap that slams
 * the ground, and (warriors only) an axe throw where the axe flies out as a
 * thrown-weapon entity, waits at the impact point and is recalled.
 */
public class DwarfEntity extends PathfinderMob implements NeutralMob, Merchant {
    /**
     * Attack ids stored in ATTACK. NONE lets m_8024_ choose a new attack; its dispatch sends SMASH
     * and LEAP to their own tick methods and any other non-zero id to tickThrow.
     */
    public static final int NONE = 0;
    public static final int SMASH = 1;
    public static final int LEAP = 2;
    public static final int THROW = 3;

    /**
     * Role ids stored in ROLE. m_6518_ rolls them, and equip gives warrior gear to any value that
     * is neither MERCHANT nor MINER.
     */
    public static final int WARRIOR = 0, MINER = 1, MERCHANT = 2;
    /**
     * Bound passed to the random roll that picks the BEARD variant.
     */
    public static final int BEARDS = 5;
    /**
     * Dust particle used by every BossFx telegraph call here: the smash and leap disks and both
     * throw lanes.
     */
    public static final DustParticleOptions MARK =
            new DustParticleOptions(new Vector3f(1.0f, 0.55f, 0.15f), 1.5F);

    /**
     * Current attack id, synced so clients can pick the animation while only the server runs the
     * attack logic.
     */
    private static final EntityDataAccessor<Integer> ATTACK =
            SynchedEntityData.m_135353_(DwarfEntity.class, EntityDataSerializers.f_135028_);
    /** tickCount when the current attack began (for the renderer's swing). */
    private static final EntityDataAccessor<Integer> ATTACK_START =
            SynchedEntityData.m_135353_(DwarfEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Synced so client-side code sees the role that the server rolled or loaded.
     */
    private static final EntityDataAccessor<Integer> ROLE =
            SynchedEntityData.m_135353_(DwarfEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> BEARD =
            SynchedEntityData.m_135353_(DwarfEntity.class, EntityDataSerializers.f_135028_);

    // --- provoked-anger ----------------------------------------------------
    private static final UniformInt ANGER = TimeUtil.m_145020_(20, 39);
    /**
     * Ticks of anger left; m_6825_ fills it with a draw from ANGER.
     */
    private int angerTime;
    @Nullable private UUID angerTarget;

    // --- boss-kit state ----------------------------------------------------
    private int attackTicks;
    /**
     * Ticks before the next attack choice. It only counts down in m_8024_ while a usable target
     * exists; finish sets it to 14, 24 or 18, and a failed choice sets it to 5.
     */
    private int cooldown = 20;
    /**
     * These two count down on every server AI tick, including during trades and attacks. Use
     * resets them to 100 and 140, and the starting values hold off a first leap for 60 ticks and a
     * first throw for 80.
     */
    private int leapCooldown = 60;
    private int throwCooldown = 80;
    /**
     * Fixed when an attack begins, so the telegraph and landing do not follow a target that moves.
     * aimFrom is read only by the throw lane.
     */
    private Vec3 aimFrom = Vec3.f_82478_, aimTo = Vec3.f_82478_;
    /**
     * The flying axe during a throw; returnAxe removes it and clears this field.
     */
    @Nullable private ThrownWeaponEntity thrown;
    /**
     * Copy of the hand item while a throw has it out, and empty otherwise. It is saved as HeldAxe
     * so a reload mid-throw gives the item back.
     */
    private ItemStack heldAxe = ItemStack.f_41583_;

    // --- trading -----------------------------------------------------------
    @Nullable private Player tradingPlayer;
    /**
     * Built on first request in m_6616_. m_7380_ does not write it, so a reloaded dwarf starts
     * with a fresh list and fresh use counts.
     */
    @Nullable private MerchantOffers offers;

    public DwarfEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.f_21364_ = 6;
        this.m_274367_(1.0F);
    }

    /**
     * dmg scales the f_22281_ value set here, 6.0, so the smash deals 6, the axe 6.6 and the leap
     * slam 7.2 before armour.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 32.0)
                .m_22268_(Attributes.f_22281_, 6.0)
                .m_22268_(Attributes.f_22284_, 5.0)
                .m_22268_(Attributes.f_22279_, 0.27)
                .m_22268_(Attributes.f_22277_, 24.0)
                .m_22268_(Attributes.f_22278_, 0.4);
    }

    /**
     * Starting values: idle, start tick 0, warrior, first beard. m_6518_ or m_7378_ then replace
     * role and beard.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(ATTACK, NONE);
        f_19804_.m_135372_(ATTACK_START, 0);
        f_19804_.m_135372_(ROLE, WARRIOR);
        f_19804_.m_135372_(BEARD, 0);
    }

    /** Renderer: which attack animation is playing (0 = none). */
    public int attack() {
        return f_19804_.m_135370_(ATTACK);
    }

    // Client and server tick counts differ, so the client records its own
    // tickCount the first time it sees a new ATTACK_START value.
    private int clientAnimStart = Integer.MIN_VALUE, clientAnimSeen = Integer.MIN_VALUE;

    /** Attack start tick: the synced value on the server, the local onset on the client. */
    private int animStart() {
        // On the server the stored tick is returned as is. A client stores its own f_19797_
        // whenever the synced value changes: if the server begins at 500 and the client sees it at
        // its tick 480, the onset is 480. Because clientAnimSeen starts at Integer.MIN_VALUE, the
        // first read also records an onset.
        int server = f_19804_.m_135370_(ATTACK_START);
        if (!m_9236_().f_46443_) return server;
        if (server != clientAnimSeen) {
            clientAnimSeen = server;
            clientAnimStart = f_19797_;
        }
        return clientAnimStart;
    }

    /** Ticks since the current attack began (interpolated). */
    public float attackTime(float partial) {
        // Example: onset 480, client tick 485, partial 0.5 gives 5.5 ticks into the swing.
        return f_19797_ - animStart() + partial;
    }

    public int role() {
        return f_19804_.m_135370_(ROLE);
    }

    public int beard() {
        return f_19804_.m_135370_(BEARD);
    }

    // --- AI ----------------------------------------------------------------

    @Override
    protected void m_8099_() {
        // Slot numbers set priority, with lower numbers first, so floating at 0 beats strolling at
        // 7 and looking around at 8 and 9.
        f_21345_.m_25352_(0, new FloatGoal(this));
        f_21345_.m_25352_(7, new WaterAvoidingRandomStrollGoal(this, 0.8) {
            @Override
            public boolean m_8036_() {
                // Strolling stays off while a target is set or a trade is open, so a merchant does
                // not walk away from its customer.
                return DwarfEntity.this.m_5448_() == null
                        && DwarfEntity.this.tradingPlayer == null && super.m_8036_();
            }
        });
        f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        f_21345_.m_25352_(9, new RandomLookAroundGoal(this));

        // Targeting: whoever hurt the dwarf comes first, then the nearest player passing m_21674_,
        // the same check that m_6071_ uses to refuse a trade.
        f_21346_.m_25352_(1, new HurtByTargetGoal(this).m_26044_());
        f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class,
                10, true, false, this::m_21674_));
        f_21346_.m_25352_(3, new ResetUniversalAngerTargetGoal<>(this, true));
    }

    /** Role equipment: merchants go empty-handed, miners get a pickaxe and
        warriors an axe. An empty AttributeModifiers list replaces the tool's
        default attribute modifiers. */
    private void equip() {
        ItemStack hand = switch (role()) {
            case MERCHANT -> ItemStack.f_41583_;
            case MINER -> new ItemStack(Items.f_42385_);
            default -> new ItemStack(Items.f_42386_);
        };
        // The tag goes only on a real tool; the merchant's empty stack is left untouched.
        if (!hand.m_41619_()) hand.m_41784_().m_128365_("AttributeModifiers", new ListTag());
        m_8061_(EquipmentSlot.MAINHAND, hand);
        m_21409_(EquipmentSlot.MAINHAND, 0.05F);
    }

    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData data,
                                  @Nullable CompoundTag tag) {
        // Role thresholds: r below 0.55 gives WARRIOR, below 0.85 gives MINER, else MERCHANT, so r
        // = 0.7 makes a miner. ROLE has to be written before equip, which reads it.
        float r = f_19796_.m_188501_();
        f_19804_.m_135381_(ROLE, r < 0.55f ? WARRIOR : (r < 0.85f ? MINER : MERCHANT));
        f_19804_.m_135381_(BEARD, f_19796_.m_188503_(BEARDS));
        equip();
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    // --- anger / hostility -------------------------------------------------

    @Override
    public boolean m_7307_(Entity other) {
        // Every other DwarfEntity counts as matching on top of the inherited check; hit leaves out
        // dwarves on its own as well.
        return other instanceof DwarfEntity || super.m_7307_(other);
    }

    @Override
    public int m_6784_() {
        return angerTime;
    }

    @Override
    public void m_7870_(int time) {
        this.angerTime = time;
    }

    @Nullable
    @Override
    public UUID m_6120_() {
        return angerTarget;
    }

    @Override
    public void m_6925_(@Nullable UUID target) {
        this.angerTarget = target;
    }

    @Override
    public void m_6825_() {
        // Draws a new anger duration from ANGER using the entity's random source.
        m_7870_(ANGER.m_214085_(f_19796_));
    }

    // --- merchant ----------------------------------------------------------

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // A trade opens only for a merchant, on the main-hand call, with no target set, when
        // m_21674_ is false for this player, and when no other player is trading. Client and
        // server both return from here, but only the server records the customer and plays the
        // sound.
        if (role() == MERCHANT && hand == InteractionHand.MAIN_HAND
                && m_5448_() == null && !m_21674_(player)
                && (tradingPlayer == null || tradingPlayer == player)) {
            if (!m_9236_().f_46443_) {
                m_7189_(player);
                m_45301_(player, m_5446_(), 1);
                m_5496_(SoundEvents.f_12577_, 1.0F, m_6100_());
            }
            return InteractionResult.m_19078_(m_9236_().f_46443_);
        }
        return super.m_6071_(player, hand);
    }

    /** Offers: the dwarf sells an item for gold, or buys one for gold. */
    private static MerchantOffer sell(ItemStack item, int gold, int uses) {
        // The player pays gold and receives item; uses caps how many times the offer can be taken.
        return new MerchantOffer(new ItemStack(Items.f_42417_, gold), item, uses, 3, 0.05F);
    }

    private static MerchantOffer buy(ItemStack item, int gold) {
        // The reverse: the player hands over item for gold, capped at 12 uses.
        return new MerchantOffer(item, new ItemStack(Items.f_42417_, gold), 12, 2, 0.05F);
    }

    @Override
    public MerchantOffers m_6616_() {
        // Eight sell offers, then three buy offers, built in that order once per loaded entity.
        // The first, for example, charges 2 gold for a stack of 6 and can be taken 16 times.
        if (offers == null) {
            MerchantOffers o = new MerchantOffers();
            o.add(sell(new ItemStack(Items.f_42416_, 6), 2, 16));
            o.add(sell(new ItemStack(Items.f_42415_), 6, 8));
            o.add(sell(new ItemStack(Items.f_42419_), 12, 4));
            o.add(sell(new ItemStack(Items.f_42792_), 16, 2));
            o.add(sell(new ItemStack(ModGems.ORE_ITEM.get()), 8, 6));
            o.add(sell(new ItemStack(ModPrimordial.EMBER_HEART.get()), 10, 4));
            o.add(sell(new ItemStack(Items.f_42385_), 4, 4));
            o.add(sell(new ItemStack(Items.f_41996_, 4), 3, 8));
            o.add(buy(new ItemStack(Items.f_42413_, 16), 1));
            o.add(buy(new ItemStack(Items.f_151053_, 3), 2));
            o.add(buy(new ItemStack(Items.f_42406_, 6), 1));
            this.offers = o;
        }
        return this.offers;
    }

    @Override
    public void m_7189_(@Nullable Player player) {
        this.tradingPlayer = player;
    }

    @Nullable
    @Override
    public Player m_7962_() {
        return tradingPlayer;
    }

    @Override
    public void m_6255_(MerchantOffers offers) {
        // fixed offer list; nothing to override
    }

    @Override
    public void m_6996_(MerchantOffer offer) {
        // After a trade the server also sends a small burst of particles at head height.
        offer.m_45374_();
        m_5496_(SoundEvents.f_12577_, 1.0F, m_6100_());
        if (m_9236_() instanceof ServerLevel s) {
            s.m_8767_(ParticleTypes.f_123748_, m_20185_(), m_20186_() + 1.2, m_20189_(), 6,
                    0.3, 0.3, 0.3, 0.0);
        }
    }

    @Override
    public void m_7713_(ItemStack stack) {
    }

    @Override
    public int m_7809_() {
        return 0;
    }

    @Override
    public void m_6621_(int xp) {
    }

    @Override
    public boolean m_7826_() {
        return false;
    }

    @Override
    public SoundEvent m_7596_() {
        return SoundEvents.f_12577_;
    }

    @Override
    public boolean m_183595_() {
        // True exactly when the level is client-side, as the f_46443_ test in animStart shows.
        return m_9236_().f_46443_;
    }

    // --- attacks -----------------------------------------------------------

    private void begin(int attack) {
        // attackTicks goes back to 0, and m_8024_ increments it before dispatching, so the first
        // tick a tick method sees is t = 1.
        f_19804_.m_135381_(ATTACK, attack);
        f_19804_.m_135381_(ATTACK_START, f_19797_);
        attackTicks = 0;
    }

    private void finish(int cd) {
        // Only the shared cooldown is set here; the leap and throw cooldowns were already set when
        // the attack began.
        f_19804_.m_135381_(ATTACK, NONE);
        cooldown = cd;
    }

    /** Telegraph point moved to the dwarf's floor height. */
    private Vec3 ground(Vec3 p) {
        // Keeps x and z but uses the floor of the dwarf's own y plus 0.05: at y = 64.8 the mark is
        // drawn at 64.05, even if the aim point is higher or lower.
        return new Vec3(p.f_82479_, Math.floor(m_20186_()) + 0.05, p.f_82481_);
    }

    private void face(Vec3 at) {
        Vec3 d = at.m_82546_(m_20182_());
        // Turns the horizontal offset into a yaw in degrees minus 90, then copies it to the body
        // and head fields so the model turns as one.
        float yaw = (float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * (180.0f / (float) Math.PI)) - 90.0f;
        m_146922_(yaw);
        f_20883_ = yaw;
        f_20885_ = yaw;
    }

    private float dmg(float mult) {
        // Reads the live attribute, so modifiers on f_22281_ change every attack in step.
        return (float) m_21133_(Attributes.f_22281_) * mult;
    }

    /** Damage + shove living entities in a radius. */
    private void hit(ServerLevel level, Vec3 c, double r, float mult, boolean up) {
        // The query box spans r sideways and 2 blocks up and down around c. It leaves out this
        // dwarf, other dwarves and entities for which m_6084_ is false.
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                new AABB(c, c).m_82377_(r, 2.0, r), e -> e != this
                        && !(e instanceof DwarfEntity) && e.m_6084_())) {
            // Drops the box corners with a round check that is widened by half the victim's width:
            // for r = 1.8 and width 0.6, entities up to 2.1 blocks away are hit.
            if (e.m_20182_().m_82554_(c) > r + e.m_20205_() * 0.5) continue;
            e.m_6469_(m_269291_().m_269333_(this), dmg(mult));
            Vec3 d = e.m_20182_().m_82546_(c).m_82542_(1, 0, 1);
            // A victim standing exactly on c has no horizontal direction; it skips the shove
            // rather than normalize a zero vector.
            if (d.m_82556_() > 1.0e-4) {
                d = d.m_82541_();
                e.m_147240_(0.6, -d.f_82479_, -d.f_82481_);
            }
            if (up) {
                // Adds 0.35 to the victim's vertical velocity on top of whatever it already had.
                e.m_20256_(e.m_20184_().m_82520_(0, 0.35, 0));
                e.f_19864_ = true;
            }
        }
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        // The cast needs this method to run on a server level.
        ServerLevel level = (ServerLevel) m_9236_();
        m_21666_(level, true);

        // Counted before the trade and attack checks, so these cooldowns keep running during both.
        if (leapCooldown > 0) leapCooldown--;
        if (throwCooldown > 0) throwCooldown--;

        // Trading overrides everything else.
        if (tradingPlayer != null) {
            // A trade ends when the player fails m_6084_, is more than 8 blocks away, or no longer
            // has a MerchantMenu open. Otherwise the dwarf stops, watches the player and skips the
            // rest of the tick, including attacks.
            if (!tradingPlayer.m_6084_() || tradingPlayer.m_20270_(this) > 8.0
                    || !(tradingPlayer.f_36096_ instanceof MerchantMenu)) {
                tradingPlayer = null;
            } else {
                m_21573_().m_26573_();
                m_21563_().m_148051_(tradingPlayer);
                return;
            }
        }

        // One particle every third tick at about head height, for miners only.
        if (role() == MINER && f_19797_ % 3 == 0) {
            level.m_8767_(ParticleTypes.f_175834_, m_20185_(), m_20186_() + 1.55, m_20189_(), 1, 0.05, 0.02, 0.05, 0.0);
        }

        LivingEntity target = m_5448_();
        int atk = attack();
        // While an attack runs it takes the whole tick and no new one is chosen. The target may be
        // null here: tickSmash checks for that, and the other two use the aim fixed at begin.
        if (atk != NONE) {
            attackTicks++;
            switch (atk) {
                case SMASH -> tickSmash(level, target);
                case LEAP -> tickLeap(level);
                default -> tickThrow(level);
            }
            return;
        }

        // No chasing or attack choice without a target that passes m_6084_, or against a player
        // for whom m_7500_ or m_5833_ holds.
        if (target == null || !target.m_6084_()
                || (target instanceof Player p && (p.m_7500_() || p.m_5833_()))) return;

        double dist = m_20270_(target);

        // Chase every tick; a new attack starts only once the cooldown runs out.
        if (dist > 2.4) m_21573_().m_5624_(target, 1.15); else m_21573_().m_26573_();
        m_21563_().m_24960_(target, 30.0f, 30.0f);

        // Pre-decrement: after finish(14) the next 13 ticks return here, and the 14th reaches 0
        // and chooses.
        if (--cooldown > 0) return;

        // Order matters. Under 3 blocks it always smashes. A warrior between 5 and 14 with the
        // throw ready and a clear view throws only on a random true. Failing that, a leap needs
        // under 9 blocks, the leap ready and a clear view. Otherwise it retries in 5 ticks, so a
        // warrior at 7 blocks that loses the throw roll can still leap.
        if (dist < 3.0) {
            begin(SMASH);                                           // point-blank smash
        } else if (role() == WARRIOR && dist > 5.0 && dist < 14.0
                && throwCooldown <= 0 && m_142582_(target) && f_19796_.m_188499_()) {
            // Axe throw along the line toward the target.
            Vec3 dir = target.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1).m_82541_();
            aimFrom = m_20182_();
            // The throw lands 3 blocks past the target along the flattened line, capped at 14: at
            // distance 8 it reaches 11 blocks, and at 12 it reaches 14.
            aimTo = m_20182_().m_82549_(dir.m_82490_(Math.min(14.0, dist + 3.0)));
            throwCooldown = 140;
            begin(THROW);
        } else if (dist < 9.0 && leapCooldown <= 0 && m_142582_(target)) {
            // Leap at the target and slam the ground where it stood.
            aimTo = target.m_20182_();
            leapCooldown = 100;
            begin(LEAP);
        } else {
            cooldown = 5;
        }
    }

    private void tickSmash(ServerLevel level, @Nullable LivingEntity target) {
        // Timeline: it tracks the target until t = 9, draws a disk at t = 1, 4, 7 and 10, growls
        // at t = 2, strikes at t = 14 and ends at t = 22 with a 14-tick cooldown.
        int t = attackTicks;
        m_21573_().m_26573_();
        if (target != null && t < 10) face(target.m_20182_());
        // The strike centre is recomputed each tick as 1.6 blocks ahead of the current yaw, so it
        // freezes once facing stops, and the 1.8 hit radius matches the disk.
        Vec3 c = m_20182_().m_82549_(Vec3.m_82498_(0.0f, m_146908_()).m_82490_(1.6));
        if (t < 13 && t % 3 == 1) BossFx.disk(level, MARK, ground(c), 1.8);
        if (t == 2) m_5496_(SoundEvents.f_12577_, 1.0F, 0.7F);
        if (t == 14) {
            m_6674_(InteractionHand.MAIN_HAND);
            m_5496_(SoundEvents.f_12316_, 1.0F, 0.7F);
            m_5496_(SoundEvents.f_12442_, 1.0F, 0.6F);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
                    level.m_8055_(BlockPos.m_274446_(c).m_7495_())),
                    c.f_82479_, m_20186_() + 0.1, c.f_82481_, 20, 0.6, 0.1, 0.6, 0.15);
            hit(level, c, 1.8, 1.0F, false);
        }
        if (t >= 22) finish(14);
    }

    private void tickLeap(ServerLevel level) {
        // Wind-up runs from t = 1 to 13 with horizontal motion zeroed, so the dwarf holds still
        // while the landing disk is drawn at aimTo.
        int t = attackTicks;
        m_21573_().m_26573_();
        if (t < 14) {
            face(aimTo);
            m_20334_(0, m_20184_().f_82480_, 0);
            if (t % 3 == 1) BossFx.disk(level, MARK, ground(aimTo), 2.3);
            if (t == 2) m_5496_(SoundEvents.f_12576_, 1.2F, 0.6F);
            return;
        }
        if (t == 14) {
            // The horizontal launch is the offset divided by 10 with 0.7 upward: a target 6 blocks
            // east gives 0.6 per tick east.
            Vec3 d = aimTo.m_82546_(m_20182_());
            m_20334_(d.f_82479_ / 10.0, 0.7, d.f_82481_ / 10.0);
            f_19812_ = true;
        }
        // t > 17 leaves a few ticks after launch before m_20096_ can end the leap, and t >= 36
        // ends it regardless. The slam centres on where the dwarf actually is, not on aimTo.
        if (t > 17 && (m_20096_() || t >= 36)) {
            m_5496_(SoundEvents.f_11913_, 0.5F, 1.2F);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
                    level.m_8055_(m_20183_().m_7495_())),
                    m_20185_(), m_20186_() + 0.2, m_20189_(), 40, 1.2, 0.2, 1.2, 0.25);
            hit(level, m_20182_(), 2.3, 1.2F, true);
            finish(24);
        }
    }

    private void tickThrow(ServerLevel level) {
        // Horizontal motion is zeroed on every tick of the throw, so the dwarf stays where it
        // threw from.
        int t = attackTicks;
        m_21573_().m_26573_();
        m_20334_(0, m_20184_().f_82480_, 0);
        if (t < 14) {
            face(aimTo);
            // Lane from the spot the throw started to the impact point, drawn at t = 1, 4, 7, 10
            // and 13.
            if (t % 3 == 1) BossFx.lane(level, MARK, ground(aimFrom), ground(aimTo), 1.2);
            if (t == 2) m_5496_(SoundEvents.f_12576_, 1.2F, 0.8F);
            return;
        }
        if (t == 14) {
            // The held axe becomes the flying entity.
            heldAxe = m_21205_().m_41777_();
            ItemStack shown = heldAxe.m_41619_() ? new ItemStack(Items.f_42386_) : heldAxe.m_41777_();
            m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
            ThrownWeaponEntity w = ModHerfestus.WEAPON.get().m_20615_(level);
            // If spawning gives null, no entity flies, yet the hand is still emptied and restored
            // at t = 40.
            if (w != null) {
                w.hover(this, shown, m_20182_().m_82520_(0, 1.1, 0), dmg(1.1f));
                w.launchAndHold(aimTo.m_82520_(0, 0.9, 0), 10);              // fly to the impact point
                level.m_7967_(w);
                thrown = w;
            }
            m_6674_(InteractionHand.MAIN_HAND);
            m_5496_(SoundEvents.f_12520_, 1.2F, 0.8F);
        }
        // Lie in wait out where the axe bit, then send it home to the dwarf.
        if (t >= 22 && t < 30 && t % 3 == 1) {
            BossFx.lane(level, MARK, ground(aimTo), ground(m_20182_()), 1.2);
        }
        if (t == 30 && thrown != null && thrown.m_6084_()) {
            thrown.launch(m_20182_().m_82520_(0, 1.1, 0), 10);
            m_5496_(SoundEvents.f_12516_, 1.2F, 0.8F);
        }
        // Ten ticks after the recall the throw ends, and the axe is restored whether or not the
        // entity arrived.
        if (t >= 40) {
            returnAxe();
            finish(18);
        }
    }

    /** Retrieve the axe (remove the thrown entity, restore the hand). */
    private void returnAxe() {
        if (thrown != null) {
            // The entity is removed rather than caught; the hand item comes from heldAxe.
            thrown.m_146870_();
            thrown = null;
        }
        if (!heldAxe.m_41619_()) {
            m_8061_(EquipmentSlot.MAINHAND, heldAxe);
            heldAxe = ItemStack.f_41583_;
        }
    }

    @Override
    public void m_6667_(DamageSource source) {
        // This also removes a flying axe so it does not outlast the dwarf.
        returnAxe();                                       // axe back in hand before dying
        super.m_6667_(source);
    }

    @Override
    public boolean m_7327_(Entity target) {
        return false;                                      // attacks go through the timed states
    }

    @Override
    public boolean m_142535_(float distance, float mult, DamageSource source) {
        return false;
    }

    // --- persistence / audio -----------------------------------------------

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        m_21678_(tag);
        // Role and beard are saved; attack state and the flying entity are not, so a reload
        // mid-throw keeps only the HeldAxe item.
        tag.m_128405_("Role", role());
        tag.m_128405_("Beard", beard());
        if (!heldAxe.m_41619_()) tag.m_128365_("HeldAxe", heldAxe.m_41739_(new CompoundTag()));
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        m_147285_(m_9236_(), tag);
        // With a saved role, the dwarf is re-equipped only if its hand is empty, it is not a
        // merchant, and no HeldAxe is waiting. Without one, the role stays at the WARRIOR default
        // while the beard is rolled and warrior gear given.
        if (tag.m_128441_("Role")) {
            f_19804_.m_135381_(ROLE, tag.m_128451_("Role"));
            f_19804_.m_135381_(BEARD, tag.m_128451_("Beard"));
            if (m_21205_().m_41619_() && role() != MERCHANT && !tag.m_128441_("HeldAxe")) equip();
        } else {
            f_19804_.m_135381_(BEARD, f_19796_.m_188503_(BEARDS));
            equip();
        }
        // Runs last, so an axe that was out on a throw ends up back in the hand.
        if (tag.m_128441_("HeldAxe")) {
            m_8061_(EquipmentSlot.MAINHAND, ItemStack.m_41712_(tag.m_128469_("HeldAxe")));
        }
    }

    @Override
    protected SoundEvent m_7515_() {
        // Merchants pick between two ambient sounds at random, while the other roles use one.
        return role() == MERCHANT && f_19796_.m_188499_()
                ? SoundEvents.f_12577_ : SoundEvents.f_12576_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12579_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12578_;
    }

    /** Low dwarven voice. */
    @Override
    public float m_6100_() {
        // Pitch is 0.65 plus or minus 0.05, so 0.60 to 0.70.
        return 0.65F + (f_19796_.m_188501_() - 0.5F) * 0.1F;
    }
}
