/*
 * A server-driven boss mob that rises from an arena floor, fights nearby players with attacks
 * taken from BossAttacks, and turns into a harder second phase below half health. Each server tick
 * goes through one branch in a fixed order: emergence, then transformation, then the running
 * attack, then idling or chasing the nearest fighter. The server writes pose, pose start time,
 * phase and emergence start into synced entity data, and the client-side renderer reads them back
 * through attackProgress and emergeProgress. Blocks placed by attacks are tracked with their
 * earlier state, saved with the entity, and put back when they expire or the boss goes away.
 */
package com.ralsania.boss;

import com.ralsania.entity.ClientStart;
import com.ralsania.item.IceBlockItem;
import com.ralsania.item.TrueBlocks;
import com.ralsania.network.ModNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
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
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * A boss golem of one {@link BossElement}. It rises out of the arena floor, fights with the
 * attacks in {@link BossAttacks}, and at half health transforms into a harder second phase.
 */
public class GolemBossEntity extends Monster {

    /**
     * Attack pose number read by the renderer; 0 is the resting pose and 6 is used for both the
     * emergence roar and the transformation.
     */
    public static final EntityDataAccessor<Integer> POSE = SynchedEntityData.m_135353_(GolemBossEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Game time, cast to int, at which the current pose began, so the client can measure how far
     * into the pose it is.
     */
    public static final EntityDataAccessor<Integer> POSE_START = SynchedEntityData.m_135353_(GolemBossEntity.class, EntityDataSerializers.f_135028_);
    /**
     * True from the start of the transformation until healing takes the golem back over half
     * health, or as restored from the saved Enraged flag.
     */
    public static final EntityDataAccessor<Boolean> PHASE2 = SynchedEntityData.m_135353_(GolemBossEntity.class, EntityDataSerializers.f_135035_);

    /** How far from the arena centre, horizontally, a player still counts as a fighter. */
    public static final double ARENA_REACH = 26.0;
    /** Ticks the half-health transformation takes. */
    public static final int TRANSFORM_TICKS = 60;

    /**
     * Picks the bar title, the aura effect, particle colours, floor fallback, loot and base key.
     */
    private final BossElement element;
    /**
     * Shown to each player passed to m_6457_ and dropped in m_6452_; its progress follows health
     * except during emergence.
     */
    private final ServerBossEvent bossBar;

    /**
     * Set by setArena, or on the first server tick to the golem's own block position if still
     * null, so the fight code after that point never sees null.
     */
    private @Nullable BlockPos arena;

    /**
     * The running attack; null between attacks. Every path that clears it calls its end method
     * first.
     */
    @Nullable
    private BossAttacks.Attack current;
    /**
     * Counts up from 0 while current runs; the attack ends once it reaches current.duration().
     */
    private int attackTick;
    /**
     * Ticks until the next attack; counts down only on ticks with a target and no attack running,
     * so the first attack comes 60 such ticks in.
     */
    private int cooldown = 60;
    /**
     * Key of the previous attack, passed to BossAttacks.choose; -1 before any attack has run.
     */
    private int lastAttack = -1;
    /**
     * Ticks with no fighter in reach; healing starts only after 100 of them.
     */
    private int idleTicks;
    private boolean enraged;
    /**
     * Ticks left of the transformation; 0 when none is running.
     */
    private int transform;

    /** Animation state for the client. */
    public final float[] animPose = new float[24];
    public float animAge = -1.0F;

    /** Dropped, evolved, when the golem dies. */
    private ItemStack key = ItemStack.f_41583_;

    /**
     * A temporary block: where it is, what stood there before, and the game time at which it
     * should be reverted.
     */
    private record Temp(BlockPos pos, BlockState previous, long until) {}
    private final List<Temp> temps = new ArrayList<>();

    /**
     * The bar is titled from the translation key entity.ralsania.<element m_7912_>_golem, coloured
     * by element.bar, with ten notches.
     */
    public GolemBossEntity(EntityType<? extends GolemBossEntity> type, Level level, BossElement element) {
        super(type, level);
        this.element = element;
        this.bossBar = new ServerBossEvent(
                Component.m_237115_("entity.ralsania." + element.m_7912_() + "_golem"),
                element.bar,
                BossEvent.BossBarOverlay.NOTCHED_10);
        this.bossBar.m_7003_(false);
        this.f_21364_ = 75;
        this.m_21530_();
        this.m_274367_(1.5F);
    }

    /**
     * Starts from Monster's base attribute set and overrides seven values.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 500.0D)
                .m_22268_(Attributes.f_22284_, 10.0D)
                .m_22268_(Attributes.f_22285_, 4.0D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22279_, 0.23D)
                .m_22268_(Attributes.f_22281_, 14.0D)
                .m_22268_(Attributes.f_22277_, 48.0D);
    }

    public BossElement element() {
        return element;
    }

    public boolean enraged() {
        return enraged;
    }

    public boolean phase2() {
        return f_19804_.m_135370_(PHASE2);
    }

    /**
     * Registers the starting values of all four synced fields; EMERGE starts at 0, meaning no
     * emergence.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(POSE, 0);
        f_19804_.m_135372_(POSE_START, 0);
        f_19804_.m_135372_(PHASE2, false);
        f_19804_.m_135372_(EMERGE, 0);
    }

    public int attackPose() {
        return f_19804_.m_135370_(POSE);
    }

    private final ClientStart poseClock = new ClientStart();

    private final ClientStart emergeClock = new ClientStart();

    /** Ticks since the current pose started, for the renderer to read. */
    public float attackProgress(float partialTick) {
        // The pose clock measures from POSE_START, so a new attack or roar restarts the animation
        // by rewriting that value.
        return poseClock.elapsed(this, f_19804_.m_135370_(POSE_START), partialTick);
    }

    /** Game time the emergence started; 0 means there is none. {@link #EMERGE_TICKS} from start to standing. */
    public static final EntityDataAccessor<Integer> EMERGE = SynchedEntityData.m_135353_(GolemBossEntity.class, EntityDataSerializers.f_135028_);
    /**
     * 85 of these ticks are the ground stirring and the last 25 are the roar and standing up.
     */
    public static final int EMERGE_TICKS = 110;
    /** Ticks left of the emergence; 0 means fighting. */
    private int emerging;

    public void setKey(ItemStack key) {
        // Keeps the result of m_255036_(1) as the key handed back in evolved form on death.
        this.key = key.m_255036_(1);
    }

    public void setArena(BlockPos center) {
        this.arena = center;
    }

    public @Nullable BlockPos arena() {
        return arena;
    }

    /** The arena floor's Y, or the golem's own without an arena. */
    public double floorY() {
        // Used so ground effects sit on the floor even while the golem's own position differs
        // during emergence.
        return arena != null ? arena.m_123342_() : m_20186_();
    }

    public Vec3 feet() {
        return new Vec3(m_20185_(), floorY(), m_20189_());
    }

    public Vec3 eye() {
        // A point 72% of the golem's height above its position.
        return m_20182_().m_82520_(0.0, m_20206_() * 0.72, 0.0);
    }

    /** Where fighters must stay - the chamber centre, not wherever the golem has wandered. */
    public Vec3 arenaCenter() {
        // Falls back to the golem's own position only when no arena has been set.
        return arena != null ? Vec3.m_82539_(arena) : m_20182_();
    }

    /** Living, non-creative, non-spectator players in the arena. */
    public List<ServerPlayer> fighters() {
        List<ServerPlayer> out = new ArrayList<>();
        // Off the server there are no server players, so the list is empty.
        if (!(m_9236_() instanceof ServerLevel)) return out;
        Vec3 c = arenaCenter();
        for (ServerPlayer p : ((ServerLevel) m_9236_()).m_6907_()) {
            if (!p.m_6084_() || p.m_7500_() || p.m_5833_()) continue;
            // Within 14 blocks vertically and 26 horizontally of the centre.
            if (Math.abs(p.m_20186_() - c.f_82480_) < 14) {
                // Compared squared: 26 * 26 = 676, so a player 25 blocks away counts and one 27
                // away does not.
                if (p.m_20182_().m_82546_(c).m_165925_() < ARENA_REACH * ARENA_REACH) out.add(p);
            }
        }
        return out;
    }

    public boolean strike(Player player, float amount) {
        // Enraged hits are scaled by 1.15, so a 6.0 hit becomes 6.9.
        return player.m_6469_(m_269291_().m_269333_(this), amount * (enraged ? 1.15F : 1.0F));
    }

    public void sound(SoundEvent s, float v, float p) {
        // Played at the golem's position in the hostile sound category.
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), s, SoundSource.HOSTILE, v, p);
    }

    public void face(Vec3 dir) {
        // Turns the direction's horizontal angle from radians to degrees and shifts it by 90
        // degrees, then applies the same yaw to body and head so they do not lag behind.
        float yaw = (float) (Mth.m_14136_(dir.f_82481_, dir.f_82479_) * 57.2957763671875) - 90F;
        m_146922_(yaw);
        f_20883_ = yaw;
        f_20885_ = yaw;
    }

    /** Put a block down for a moment, and lift it again. */
    public void placeTemp(BlockPos pos, BlockState state, int ticks) {
        BlockState was = m_9236_().m_8055_(pos);
        // Leaves the world untouched and records nothing if the existing state fails m_247087_ or
        // already is the requested block.
        if (!was.m_247087_() || was.m_60713_(state.m_60734_())) return;
        m_9236_().m_7731_(pos, state, 3);
        // Expiry is absolute game time, so 40 ticks placed at time 1000 expire at 1040.
        temps.add(new Temp(pos.m_7949_(), was, m_9236_().m_46467_() + ticks));
    }

    private void clearTemps(boolean all) {
        // With all false only expired entries are handled; with all true every entry is reverted
        // at once.
        long now = m_9236_().m_46467_();
        temps.removeIf(t -> {
            if (!all && now < t.until()) return false;
            // A position that has since become Blocks.f_50016_ is not written over; the entry is
            // dropped either way.
            if (m_9236_().m_8055_(t.pos()).m_60734_() != Blocks.f_50016_) {
                m_9236_().m_7731_(t.pos(), t.previous(), 3);
            }
            return true;
        });
    }

    @Override
    protected void m_8099_() {
        // Movement is steered by hand in the server tick. The only goal is head-tracking.
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 24.0F));
    }

    /**
     * The whole fight runs here on the server; the cast to ServerLevel relies on that.
     */
    @Override
    protected void m_8024_() {
        super.m_8024_();
        ServerLevel level = (ServerLevel) m_9236_();

        // While emerging, tickEmerge drives the bar instead of health.
        if (emerging <= 0) bossBar.m_142711_(m_21223_() / m_21233_());
        // Expired blocks are reverted on every tick, even during emergence or transformation,
        // which return early below.
        clearTemps(false);
        if (arena == null) arena = m_20183_();

        // Emerging from the floor: no fighting.
        if (emerging > 0) {
            // Navigation is stopped each emerging tick, so the golem stays where it rises.
            m_21573_().m_26573_();
            // t runs 0 to 109 as emerging counts down from 110.
            tickEmerge(level, EMERGE_TICKS - emerging);
            emerging--;
            return;
        }

        // Target the nearest fighter, decided here rather than by a goal.
        List<ServerPlayer> fighters = fighters();
        // best holds the squared distance of the closest fighter; it stays at Double.MAX_VALUE and
        // the target stays null when nobody is in reach.
        ServerPlayer target = null;
        double best = Double.MAX_VALUE;
        for (ServerPlayer p : fighters) {
            double d = p.m_20280_(this);
            if (d < best) { best = d; target = p; }
        }
        // The target is set, or cleared to null, every tick.
        m_6710_(target);

        // Half health: everything stops and the golem transforms.
        if (!enraged && transform == 0 && m_21223_() < m_21233_() * 0.5F) {
            // Fires once per descent: with 500 maximum health the first tick below 250 starts it;
            // enraged blocks a repeat until healing clears it.
            startTransform(level);
        }

        if (transform > 0) {
            m_21573_().m_26573_();
            // t runs 0 to 59 as transform counts down from 60.
            tickTransform(level, TRANSFORM_TICKS - transform);
            if (--transform == 0) {
                enraged = true;
                // The roar pose 6 from startTransform is cleared and the first post-transformation
                // attack comes after only 20 ticks.
                f_19804_.m_135381_(POSE, 0);
                cooldown = 20;
            }
            return;
        }

        // Runs before the attack branch, so the aura also hits during enraged attacks.
        if (enraged && f_19797_ % 20 == 0) aura(level);

        // Mid-attack the body is held still.
        if (current != null) {
            m_21573_().m_26573_();
            attackTick++;
            // The target passed in may be null if everyone left reach mid-attack.
            current.tick(this, level, attackTick, target);
            if (attackTick >= current.duration()) endAttack();
            return;
        }

        if (target == null) {
            // Nobody in reach: stand, and slowly heal.
            idleTicks++;
            // After 100 idle ticks, 4 health every 20 ticks; from 240 out of 500 it takes 3 heals
            // to reach 252, over half, which undoes the enrage below.
            if (idleTicks > 100 && m_21223_() < m_21233_() && f_19797_ % 20 == 0) {
                m_5634_(4.0F);
                // Healing back over half undoes the enrage.
                if (enraged && m_21223_() >= m_21233_() * 0.5F) {
                    enraged = false;
                    f_19804_.m_135381_(PHASE2, false);
                    // The bar title and flag go back to how the constructor set them, removing the
                    // phase two suffix.
                    bossBar.m_6456_(Component.m_237115_("entity.ralsania." + element.m_7912_() + "_golem"));
                    bossBar.m_7003_(false);
                }
            }
            // Walk back to the arena centre.
            if (m_20182_().m_82557_(arenaCenter()) > 9.0) {
                // Squared distance over 9 means more than 3 blocks away; arena is non-null here
                // because it was filled in earlier this tick.
                m_21573_().m_26519_(arena.m_123341_() + 0.5, arena.m_123342_(), arena.m_123343_() + 0.5, 1.0);
            }
            return;
        }
        idleTicks = 0;
        m_21563_().m_24960_(target, 30.0F, 30.0F);

        // best is squared, so the square root gives the real distance used for chasing and for
        // choosing an attack.
        double dist = Math.sqrt(best);
        // Beyond 4 blocks it walks toward the target; closer, it stands still.
        if (dist > 4.0) {
            m_21573_().m_5624_(target, 1.0);
        } else {
            m_21573_().m_26573_();
        }

        if (--cooldown <= 0) {
            // The new attack runs its tick 0 straight away inside startAttack.
            startAttack(BossAttacks.choose(this, target, dist, lastAttack));
        }
    }

    /** Starts the rise out of the floor. */
    public void startEmerge() {
        emerging = EMERGE_TICKS;
        // A nonzero game time here is what tells emergeProgress an emergence is running.
        this.f_19804_.m_135381_(EMERGE, (int) m_9236_().m_46467_());
        // The bar starts empty and fills over the stirring phase.
        bossBar.m_142711_(0F);
    }

    /** 0..1 through the emergence. */
    public float emergeProgress(float partialTick) {
        int start = this.f_19804_.m_135370_(EMERGE);
        // 0 means no emergence was started, so the golem counts as fully standing; otherwise, 55
        // ticks into 110 gives 0.5.
        if (start == 0) return 1F;
        return Mth.m_14036_(emergeClock.elapsed(this, start, partialTick) / (float) EMERGE_TICKS, 0F, 1F);
    }

    private void tickEmerge(ServerLevel level, int t) {
        Vec3 feet = feet();
        BlockState floor =
                level.m_8055_(BlockPos.m_274561_(feet.f_82479_, feet.f_82480_ - 0.5, feet.f_82481_));
        // If that state passes m_60795_, the element's floor block is used instead.
        if (floor.m_60795_()) floor = element.floor();
        // Fills the bar over the first 85 ticks, so at t = 42 it is about half full.
        bossBar.m_142711_(Math.min(1F, t / (float) (EMERGE_TICKS - 25)));

        // The shake grows with time: its strength is 0.4 + t * 0.02, reaching 2.08 at t = 84.
        if (t < EMERGE_TICKS - 25) {
            // The ground stirring: debris, the floor shaking, a steady beat.
            if (t % 4 == 0) ModNetwork.shake(
                    level, feet, 48, 0.4F + t * 0.02F, 8);
            // Debris ring radius sweeps from 1.5 to 3.78 and restarts every 20 ticks.
            double r = 1.5 + (t % 20) * 0.12;
            for (int k = 0; k < 6; k++) {
                double a = f_19796_.m_188500_() * Math.PI * 2;
                level.m_8767_(new BlockParticleOption(
                                ParticleTypes.f_123794_, floor),
                        feet.f_82479_ + Math.cos(a) * r, feet.f_82480_ + 0.1, feet.f_82481_ + Math.sin(a) * r,
                        3, 0.2, 0.3, 0.2, 0.15);
            }
            for (int k = 0; k < 3; k++) {
                // Three dust points 120 degrees apart orbit the feet, climbing 0.25 per tick and
                // dropping back every 25 ticks.
                double a = t * 0.35 + Math.PI * 2 * k / 3;
                BossFx.send(level, element.dust(2.2F),
                        feet.f_82479_ + Math.cos(a) * 2.2, feet.f_82480_ + (t % 25) * 0.25, feet.f_82481_ + Math.sin(a) * 2.2,
                        2, 0.05, 0.05, 0.05, 0);
            }
            if (t % 10 == 0) BossFx.send(level, ParticleTypes.f_123755_,
                    feet.f_82479_, feet.f_82480_ + 0.3, feet.f_82481_, 8, 1.5, 0.2, 1.5, 0.02);
            if (t == 0) {
                sound(SoundEvents.f_215781_, 3.0F, 0.6F);
                sound(SoundEvents.f_12563_, 1.2F, 0.5F);
            }
            if (t % 16 == 0) sound(SoundEvents.f_215780_, 2.5F, 0.5F);
            // Ground rings at t = 20, 45 and 70 get sizes 6 + t / 5 in integer division: 10, 15
            // and 20.
            if (t == 20 || t == 45 || t == 70) {
                ModNetwork.CHANNEL.send(
                        PacketDistributor.TRACKING_ENTITY.with(() -> this),
                        new ModNetwork.GroundRing(
                                feet.f_82479_, feet.f_82480_, feet.f_82481_, 0.5F, 6 + t / 5, element.color));
            }
        } else if (t == EMERGE_TICKS - 25) {
            // The roar: pose, shake, a burst of particles and a ground ring.
            f_19804_.m_135381_(POSE_START, (int) level.m_46467_());
            // t = 85 happens exactly once, so the roar, titles and pushback fire a single time.
            f_19804_.m_135381_(POSE, 6);
            sound(SoundEvents.f_12363_, 3.0F, 0.45F);
            sound(SoundEvents.f_11894_, 1.5F, 0.8F);
            sound(SoundEvents.f_11913_, 2.0F, 0.6F);
            ModNetwork.shake(level, feet, 64, 3.0F, 30);
            BossFx.send(level, ParticleTypes.f_123812_,
                    m_20185_(), m_20186_() + 2.0, m_20189_(), 2, 1.0, 1.0, 1.0, 0);
            BossFx.send(level, element.dust(3.0F), m_20185_(), m_20186_() + 2.5, m_20189_(), 160, 2.5, 2.5, 2.5, 0);
            ModNetwork.CHANNEL.send(
                    PacketDistributor.TRACKING_ENTITY.with(() -> this),
                    new ModNetwork.GroundRing(
                            feet.f_82479_, feet.f_82480_, feet.f_82481_, 0.8F, 21.0F, element.color));
            // Everyone within 64 blocks gets the name as a title; those too close are pushed back.
            Component name = Component.m_237115_(
                    "entity.ralsania." + element.m_7912_() + "_golem")
                    .m_130938_(s -> s.m_178520_(element.color).m_131136_(true));
            // Every player within 64 blocks gets the title, including ones outside the arena or in
            // creative; the squared distance is checked against 4096.
            for (ServerPlayer p : level.m_6907_()) {
                if (p.m_20280_(this) < 64 * 64) {
                    // Title timing in ticks: 5 fading in, 50 shown, 20 fading out.
                    p.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(5, 50, 20));
                    p.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(name));
                    p.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(
                            Component.m_237115_("boss.ralsania.awakens")));
                    // Only non-creative players closer than 7 blocks are pushed.
                    if (p.m_20270_(this) < 7 && !p.m_7500_()) {
                        // Direction from the golem to the player, flattened to horizontal,
                        // normalised and scaled to 1.4, with 0.6 upward.
                        Vec3 away = p.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1).m_82541_().m_82490_(1.4);
                        p.m_20334_(away.f_82479_, 0.6, away.f_82481_);
                        p.f_19864_ = true;
                    }
                }
            }
        } else if (t == EMERGE_TICKS - 1) {
            // On the last emergence tick the pose returns to rest; emerging reaches 0 right after
            // and fighting begins next tick.
            f_19804_.m_135381_(POSE, 0);
        }
    }

    /**
     * The second phase, at half health: a short channelled transformation, after which the golem
     * attacks sooner and hits harder.
     */
    private void startTransform(ServerLevel level) {
        // An attack in progress is ended first so its end method can undo what it set up.
        if (current != null) {
            current.end(this, level);
            current = null;
        }
        transform = TRANSFORM_TICKS;
        f_19804_.m_135381_(PHASE2, true);
        f_19804_.m_135381_(POSE_START, (int) level.m_46467_());
        f_19804_.m_135381_(POSE, 6);
        sound(SoundEvents.f_12363_, 3.0F, 0.4F);
        sound(SoundEvents.f_12563_, 1.5F, 1.4F);
        bossBar.m_6456_(Component.m_237115_("entity.ralsania." + element.m_7912_() + "_golem")
                .m_7220_(Component.m_237115_("boss.ralsania.phase2")));
        // Set true here and cleared again at the flash or when healing ends the enrage.
        bossBar.m_7003_(true);
        Component title = Component.m_237115_("boss.ralsania.phase2_title")
                .m_130938_(s -> s.m_178520_(element.color).m_131136_(true));
        // Only current fighters get the phase two title, not everyone in range as with the roar.
        for (ServerPlayer p : fighters()) {
            p.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(5, 40, 15));
            p.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(title));
            p.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(
                    Component.m_237115_("entity.ralsania." + element.m_7912_() + "_golem")));
        }
    }

    private void tickTransform(ServerLevel level, int t) {
        // Energy spiralling inwards around the golem.
        for (int k = 0; k < 3; k++) {
            double a = t * 0.4 + Math.PI * 2 * k / 3;
            // The spiral tightens from radius 2.5 at t = 0 to 0.73 at t = 59.
            double r = 2.5 - t * 0.03;
            BossFx.send(level, element.dust(2.0F), m_20185_() + Math.cos(a) * r, m_20186_() + (t % 30) * 0.18,
                    m_20189_() + Math.sin(a) * r, 2, 0.1, 0.1, 0.1, 0);
        }
        BossFx.send(level, ParticleTypes.f_123810_, m_20185_(), m_20186_() + 2.5, m_20189_(), 2, 1.2, 1.5, 1.2, 0.05);
        // Three rings, with the sound's pitch rising 0.75, 0.9, 1.05.
        if (t == 15 || t == 30 || t == 45) {
            ModNetwork.CHANNEL.send(
                    PacketDistributor.TRACKING_ENTITY.with(() -> this),
                    new ModNetwork.GroundRing(m_20185_(), floorY(), m_20189_(), 0.7F, 21.0F, element.color));
            sound(SoundEvents.f_215771_, 1.2F, 0.6F + t * 0.01F);
        }
        // The flash falls on t = 58, one tick before the count ends; invulnerability lasts until
        // transform reaches 0.
        if (t == TRANSFORM_TICKS - 2) {
            // The flash, hurting and knocking back everyone close.
            sound(SoundEvents.f_11913_, 3.0F, 0.5F);
            BossFx.send(level, ParticleTypes.f_123812_, m_20185_(), m_20186_() + 2.0, m_20189_(), 2, 1.0, 1.0, 1.0, 0);
            BossFx.send(level, element.dust(3.0F), m_20185_(), m_20186_() + 2.0, m_20189_(), 150, 3.0, 2.0, 3.0, 0);
            for (ServerPlayer p : fighters()) {
                if (p.m_20270_(this) < 10) {
                    // A 6.0 hit; the enraged 1.15 scale does not apply yet because enraged is set
                    // only when the count ends.
                    strike(p, 6.0F);
                    // Pushback as in the roar, but stronger: 1.8 horizontal and 0.7 up.
                    Vec3 away = p.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1).m_82541_().m_82490_(1.8);
                    p.m_20334_(away.f_82479_, 0.7, away.f_82481_);
                    p.f_19864_ = true;
                }
            }
            bossBar.m_7003_(false);
        }
    }

    /** Enraged: once a second, fighters within 3.8 blocks are hit and get the element's effect. */
    private void aura(ServerLevel level) {
        BossFx.ring(level, ParticleTypes.f_123810_, feet(), 3.5, 0.8);
        for (ServerPlayer p : fighters()) {
            // Distance is checked directly, not squared, so 3.8 is in blocks.
            if (p.m_20270_(this) > 3.8) continue;
            // Always while enraged, so this deals 3.0 * 1.15 = 3.45.
            strike(p, 3.0F);
            switch (element) {
                case FIRE -> p.m_20254_(3);
                case ICE -> IceBlockItem.freeze(p, 40);
                case GOLD -> p.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 0));
                // TNT adds a push away from the golem, scaled to 1.2 with 0.4 upward, rather than
                // setting the velocity.
                case TNT -> p.m_20256_(p.m_20182_().m_82546_(m_20182_()).m_82541_().m_82490_(1.2).m_82520_(0, 0.4, 0));
                // Any element without its own case gets this effect for 40 ticks at amplifier 1.
                default -> p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1));
            }
            p.f_19864_ = true;
        }
    }

    private void startAttack(BossAttacks.Attack attack) {
        current = attack;
        attackTick = 0;
        // Stored so BossAttacks.choose can weigh against repeating the same attack.
        lastAttack = attack.key();
        this.f_19804_.m_135381_(POSE_START, (int) m_9236_().m_46467_());
        this.f_19804_.m_135381_(POSE, attack.pose());
        // Tick 0 runs here, and m_8024_ then runs 1 to duration(); with a duration of 40, the
        // attack sees 41 ticks in total.
        current.tick(this, (ServerLevel) m_9236_(), 0,
                m_5448_() instanceof ServerPlayer p ? p : null);
    }

    private void endAttack() {
        if (current != null) current.end(this, (ServerLevel) m_9236_());
        current = null;
        // Next wait is 18 plus a random amount below 12 when enraged, or 34 plus one below 20
        // otherwise.
        this.f_19804_.m_135381_(POSE, 0);
        // Enraged, they chain. Otherwise, a breath between.
        cooldown = (enraged ? 18 : 34) + f_19796_.m_188503_(enraged ? 12 : 20);
    }

    // === Boss bar ==============================================================

    @Override
    public void m_6457_(ServerPlayer player) {
        super.m_6457_(player);
        // Paired with m_6452_ below, which hands the same player to the bar's m_6539_.
        bossBar.m_6543_(player);
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        bossBar.m_6539_(player);
    }

    // === Death =================================================================

    @Override
    public void m_6667_(DamageSource source) {
        // The attack is ended before temporary blocks are reverted, so its end step runs while
        // those blocks still stand.
        if (current != null && m_9236_() instanceof ServerLevel level) {
            current.end(this, level);
            current = null;
        }
        // Every temporary block is reverted at death regardless of expiry.
        clearTemps(true);
        if (m_9236_() instanceof ServerLevel level) {
            BossFx.send(level, ParticleTypes.f_123812_, m_20185_(), m_20186_() + 2.0, m_20189_(), 3, 1.0, 1.0, 1.0, 0);
            BossFx.send(level, element.dust(3.0F), m_20185_(), m_20186_() + 2.0, m_20189_(), 150, 2.0, 2.0, 2.0, 0);
            // Only players still in the arena get the defeat message naming the golem.
            for (ServerPlayer p : fighters()) {
                p.m_5661_(Component.m_237110_("boss.ralsania.defeated",
                        Component.m_237115_("entity.ralsania." + element.m_7912_() + "_golem")), false);
            }
        }
        sound(SoundEvents.f_12556_, 2.0F, 0.6F);
        // The parent death handling runs last, after all boss cleanup.
        super.m_6667_(source);
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Client copies skip this; only the server holds the attack, the temporary blocks and the
        // bar.
        if (!m_9236_().f_46443_) {
            if (current != null) {
                current.end(this, (ServerLevel) m_9236_());
                current = null;
            }
            clearTemps(true);
            // Called with m_7706_ on the bar when the golem leaves the world for any reason.
            bossBar.m_7706_();
        }
        super.m_142687_(reason);
    }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean hitByPlayer) {
        // The parent's drops come first, then the element's loot and the key.
        super.m_7472_(source, looting, hitByPlayer);
        // The element's loot.
        for (Supplier<ItemStack> drop : BossAttacks.loot(element)) {
            // Each supplier is asked for a new stack on every death.
            ItemEntity item = this.m_19983_(drop.get());
            if (item != null) {
                // Marked as a boss drop.
                item.getPersistentData().m_128379_("MagicBossDrop", true);
                // Drops get a small upward push of 0.2.
                item.m_20334_(0, 0.2, 0);
            }
        }

        // The key this golem was given, or its element's base key; always evolved.
        ItemStack evolved = TrueBlocks.evolve(
                this.key.m_41619_() ? new ItemStack(element.keyItem()) : this.key);
        // Without a key from setKey, a new stack of the element's key item is evolved instead, so
        // a key always drops.
        ItemEntity drop = this.m_5552_(evolved, 1.0F);
        if (drop != null) {
            drop.m_149678_();
            drop.m_20331_(true);
            drop.m_146915_(true);
        }
    }

    // === Survival details ======================================================

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // The TNT golem shrugs off explosions.
        if (element == BossElement.TNT && source.m_269533_(DamageTypeTags.f_268415_)) {
            // Explosion-tagged damage is ignored outright for the TNT golem, in every state.
            return false;
        }
        // Invulnerable while transforming or emerging, unless the damage bypasses invulnerability.
        if (transform <= 0 && emerging <= 0 || source.m_269533_(DamageTypeTags.f_268738_)) {
            // && binds tighter than ||, so this reads: neither transforming nor emerging, or the
            // source carries the bypass tag.
            return super.m_6469_(source, amount);
        }
        // Refused hits play a sound as feedback but deal nothing.
        sound(SoundEvents.f_11668_, 0.6F, 1.8F);
        return false;
    }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public boolean m_6040_() {
        return true;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public boolean m_6072_() {
        return false;
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_12010_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12008_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12059_;
    }

    @Override
    protected float m_6121_() {
        return 2.0F;
    }

    @Override
    public float m_6100_() {
        return 0.5F;
    }

    // === Save/load =============================================================

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The arena is written only once set; its absence on load leaves arena null until the next
        // server tick fills it in.
        if (arena != null) tag.m_128365_("Arena", NbtUtils.m_129224_(arena));
        tag.m_128379_("Enraged", enraged);
        if (!key.m_41619_()) tag.m_128365_("Key", key.m_41739_(new CompoundTag()));
        ListTag temps = new ListTag();
        // Iterates over a copy of the list.
        for (Temp t : List.copyOf(this.temps)) {
            CompoundTag e = new CompoundTag();
            e.m_128365_("Pos", NbtUtils.m_129224_(t.pos()));
            e.m_128365_("Was", NbtUtils.m_129202_(t.previous()));
            e.m_128356_("Until", t.until());
            temps.add(e);
        }
        // Each entry keeps its position, earlier state and expiry time.
        tag.m_128365_("Temps", temps);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("Arena")) arena = NbtUtils.m_129239_(tag.m_128469_("Arena"));
        enraged = tag.m_128471_("Enraged");
        // PHASE2 is rebuilt from the saved enraged flag, since synced data itself is not written
        // here.
        f_19804_.m_135381_(PHASE2, enraged);
        // A missing Key tag restores the empty stack, so death falls back to the element's base
        // key.
        key = tag.m_128441_("Key") ? ItemStack.m_41712_(tag.m_128469_("Key")) : ItemStack.f_41583_;
        temps.clear();
        // Reads only compound entries (type 10) from the list.
        for (Tag x : tag.m_128437_("Temps", 10)) {
            CompoundTag e = (CompoundTag) x;
            // Expiry is loaded as 0, so the first clearTemps(false) after loading reverts every
            // saved block.
            temps.add(new Temp(NbtUtils.m_129239_(e.m_128469_("Pos")),
                    NbtUtils.m_247651_(m_9236_().m_246945_(Registries.f_256747_), e.m_128469_("Was")), 0L));
        }
        // A saved custom name replaces the bar's default title.
        if (m_8077_()) bossBar.m_6456_(m_5446_());
    }
}
