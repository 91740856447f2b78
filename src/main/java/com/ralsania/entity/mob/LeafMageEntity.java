package com.ralsania.entity.mob;

import com.ralsania.entity.ModEntities;
import com.ralsania.registry.ModItems;

import java.util.Comparator;
import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * The partner of a mage that supports instead of attacking. Every so often it
 * heals itself and its partner over a sustained channel; otherwise it stays
 * near its partner and keeps away from players.
 */
public class LeafMageEntity extends ZombieMageEntity {

    /** How long one heal-over-time channel runs, in ticks. */
    private static final int HEAL_MAX_TICKS = 300;
    /** Downtime between channels, in ticks. */
    private static final int HEAL_COOLDOWN_TICKS = 400;
    /** How often a point of healing lands during a channel, in ticks. */
    private static final int HEAL_INTERVAL_TICKS = 10;
    /**
     * A partner is healed only while it is within this many blocks, so a hurt partner farther away
     * neither starts a channel nor keeps one going.
     */
    private static final double HEAL_RANGE = 16.0;

    /**
     * Ticks left in the current channel. Above zero means channelling, and zero means resting.
     */
    private int healTicks;
    /**
     * Counts down once per tick. A new channel can start only at zero.
     */
    private int healCooldown;

    public LeafMageEntity(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder m_34328_() {
        return Zombie.m_34328_()
                .m_22268_(Attributes.f_22276_, 40.0)
                .m_22268_(Attributes.f_22279_, 0.26)
                .m_22268_(Attributes.f_22277_, 32.0);
    }

    /**
     * Spawns a leaf mage next to the given mage and links the two as partners.
     */
    public static void spawnPartner(ServerLevelAccessor level, Mob main, DifficultyInstance difficulty) {
        // The entity type can fail to create an instance, and then no partner is spawned.
        LeafMageEntity leaf = ModEntities.LEAF_MAGE.get().m_20615_(level.m_6018_());
        if (leaf == null) {
            return;
        }
        // m_188503_(3) gives 0 to 2, so the leaf lands 0 or 1 block off the mage on each of x and
        // z.
        leaf.m_7678_(main.m_20185_() + level.m_213780_().m_188503_(3) - 1,
                main.m_20186_(),
                main.m_20189_() + level.m_213780_().m_188503_(3) - 1,
                main.m_146908_(), 0.0F);
        // The Midas piglin's spawn hook never adds a partner to a spawn with the TRIGGERED reason.
        leaf.m_6518_(level, difficulty, MobSpawnType.TRIGGERED, null, null);
        leaf.setPartner(main);
        // A mage that is not a ZombieMageEntity keeps no link back. Only the leaf remembers the
        // pairing.
        if (main instanceof ZombieMageEntity mage) {
            mage.setPartner(leaf);
        }
        level.m_7967_(leaf);
    }

    @Override
    protected ItemStack magicBlock() {
        return new ItemStack(ModItems.LEAF_BLOCK.get());
    }

    @Override
    protected void m_6878_() {
        this.f_21345_.m_25352_(2, new SupportGoal(this));
        this.f_21345_.m_25352_(7, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    /** The leaf mage has no attack ability, so the shared ability hook is empty. */
    @Override
    protected void abilityTick(ServerLevel level, LivingEntity target) {
    }

    /**
     * The current partner. When the remembered one is gone, searches once a second
     * for the nearest living non-leaf mage within 24 blocks and remembers it.
     */
    @Nullable
    LivingEntity partner() {
        // Entities can be looked up by id only on the server, so the client never sees a partner.
        if (!(m_9236_() instanceof ServerLevel level)) {
            return null;
        }
        if (partnerId != null && level.m_8791_(partnerId) instanceof LivingEntity living && living.m_6084_()) {
            return living;
        }
        // The search is limited to one tick in 20. Until a search finds a partner, the other ticks
        // return null, so healing and following pause.
        if ((this.f_19797_ % 20) != 0) {
            return null;
        }
        // Other leaf mages and dead mages are skipped. The closest remaining mage within 24 blocks
        // of the hitbox wins.
        LivingEntity found = level.m_6443_(LivingEntity.class, m_20191_().m_82400_(24.0),
                        e -> e instanceof MagicMage && !(e instanceof LeafMageEntity) && e.m_6084_())
                .stream()
                .min(Comparator.comparingDouble(this::m_20280_))
                .orElse(null);
        // A null result is stored as well.
        setPartner(found);
        return found;
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        if (!(m_9236_() instanceof ServerLevel level)) {
            return;
        }
        if (healCooldown > 0) {
            healCooldown--;
        }
        LivingEntity partner = partner();
        boolean partnerHurt = partner != null && partner.m_21223_() < partner.m_21233_()
                && m_20270_(partner) <= HEAL_RANGE;
        boolean selfHurt = m_21223_() < m_21233_();

        // Resting: wait for a cast that is off cooldown and has somebody to heal.
        if (healTicks <= 0) {
            if (healCooldown <= 0 && (partnerHurt || selfHurt)) {
                healTicks = HEAL_MAX_TICKS;
                level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                        SoundEvents.f_276532_, SoundSource.HOSTILE, 1.0F, 1.4F);
            }
            return;
        }

        // The channel ends after its full length or as soon as nobody in range is hurt. Either way
        // the full cooldown follows. A full channel lands a pulse at 290, 280 … 10 ticks left,
        // which is 29 points per target.
        if (--healTicks <= 0 || (!partnerHurt && !selfHurt)) {
            healTicks = 0;
            healCooldown = HEAL_COOLDOWN_TICKS;
            return;
        }
        if (healTicks % HEAL_INTERVAL_TICKS != 0) {
            return;
        }

        m_5634_(1.0F);
        castParticles(level, ParticleTypes.f_123748_, 3);
        if (partnerHurt) {
            partner.m_5634_(1.0F);
            // A trail of particles from the leaf mage to the healed partner.
            Vec3 from = m_20182_().m_82520_(0.0, 1.4, 0.0);
            // Aims at 0.6 of the partner's height.
            Vec3 to = partner.m_20182_().m_82520_(0.0, partner.m_20206_() * 0.6, 0.0);
            // With i from 0 to 8 inclusive, there are 9 points with both ends included.
            for (int i = 0; i <= 8; i++) {
                Vec3 p = from.m_165921_(to, i / 8.0);
                level.m_8767_(ParticleTypes.f_123748_, p.f_82479_, p.f_82480_, p.f_82481_,
                        1, 0.05, 0.05, 0.05, 0.0);
            }
            level.m_8767_(ParticleTypes.f_123750_, to.f_82479_, to.f_82480_ + 0.4, to.f_82481_,
                    1, 0.2, 0.2, 0.2, 0.0);
        }
    }

    /**
     * The leaf does not hunt. It backs away from nearby players, drifting toward
     * its partner, and otherwise follows the partner when it falls too far behind.
     */
    static class SupportGoal extends Goal {
        private final LeafMageEntity mage;
        private int recalc;

        SupportGoal(LeafMageEntity mage) {
            this.mage = mage;
            // Claiming MOVE and LOOK keeps the lower-priority stroll goal from steering while this
            // goal runs.
            m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            return mage.partner() != null || nearestPlayer() != null;
        }

        @Override
        public boolean m_183429_() {
            // The goal is ticked every tick, and recalc limits real work to one tick in 10.
            return true;
        }

        @Nullable
        private Player nearestPlayer() {
            // Players in creative or spectator mode are ignored.
            return MimicEntity.nearestPlayer(mage, 10.0);
        }

        @Override
        public void m_8037_() {
            // recalc starts at 0, so the first tick acts at once.
            if (--recalc > 0) {
                return;
            }
            recalc = 10;
            LivingEntity partner = mage.partner();
            Player player = nearestPlayer();
            if (partner != null) {
                mage.m_21563_().m_24960_(partner, 30.0F, 30.0F);
            }
            // Players are detected out to 10 blocks, but the leaf flees only when one is closer
            // than 8.
            if (player != null && mage.m_20270_(player) < 8.0) {
                // Flee from the player, pulled part of the way toward the partner.
                Vec3 away = DefaultRandomPos.m_148407_(mage, 10, 4, player.m_20182_());
                if (away != null) {
                    if (partner != null) {
                        // Moves the escape point 35% of the way toward the partner.
                        away = away.m_165921_(partner.m_20182_(), 0.35);
                    }
                    mage.m_21573_().m_26519_(away.f_82479_, away.f_82480_, away.f_82481_, 1.3);
                }
            } else if (partner != null && mage.m_20270_(partner) > 4.0) {
                // Follows only when more than 4 blocks behind. Closer than that, it stops.
                mage.m_21573_().m_5624_(partner, 1.1);
            } else {
                mage.m_21573_().m_26573_();
            }
        }
    }
}
