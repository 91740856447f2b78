// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector();
    public final GoalSelector f_21346_ = new GoalSelector();
    protected LookControl f_21365_;
    protected MoveControl f_21342_;
    protected PathNavigation f_21344_;
    protected int f_21364_;
    private final Sensing sensing;
    @Nullable private LivingEntity target;
    private boolean persistenceRequired, noAi, aggressive, canPickUpLoot;
    private BlockPos restrictCenter = BlockPos.f_121853_;
    private float restrictRadius = -1.0F;
    private final float[] dropChances = new float[EquipmentSlot.values().length];
    private final java.util.Map<net.minecraft.world.level.pathfinder.BlockPathTypes, Float> pathMalus = new java.util.HashMap<>();

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.f_21365_ = new LookControl(this);
        this.f_21342_ = new MoveControl(this);
        this.f_21344_ = m_6037_(level);
        this.sensing = new Sensing(this);
        // Minecraft registers goals here only for a present, non-client level; this stub calls it
        // on every construction.
        m_8099_();
    }

    public static AttributeSupplier.Builder m_21552_() {
        return LivingEntity.m_21183_().m_22266_(Attributes.f_22277_).m_22266_(Attributes.f_22282_);
    }

    /**
     * This stub always allows the spawn; Minecraft accepts a spawner reason or a valid spawn block
     * below the position.
     */
    public static boolean m_217057_(EntityType<? extends Mob> type, LevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random) { return true; }

    protected void m_8099_() { }
    protected void m_8024_() { }
    protected PathNavigation m_6037_(Level level) { return new GroundPathNavigation(this, level); }
    public PathNavigation m_21573_() { return f_21344_; }
    public LookControl m_21563_() { return f_21365_; }
    public MoveControl m_21566_() { return f_21342_; }
    public Sensing m_21574_() { return sensing; }
    public int m_8132_() { return 0; } // nothing turns a head here

    @Nullable public LivingEntity m_5448_() { return target; }
    public void m_6710_(@Nullable LivingEntity target) { this.target = target; }
    public boolean m_5912_() { return aggressive; }
    public void m_21561_(boolean aggressive) { this.aggressive = aggressive; }
    public void m_21557_(boolean noAi) { this.noAi = noAi; }
    public void m_21530_() { persistenceRequired = true; }
    public void m_21373_() { persistenceRequired = true; }
    public void m_21553_(boolean canPickUpLoot) { this.canPickUpLoot = canPickUpLoot; }
    public void m_21409_(EquipmentSlot slot, float chance) { dropChances[slot.ordinal()] = chance; }
    public void m_21446_(BlockPos center, int radius) { restrictCenter = center; restrictRadius = radius; }
    public boolean m_21536_() { return restrictRadius != -1.0F; }
    public BlockPos m_21534_() { return restrictCenter; }
    public float m_21535_() { return restrictRadius; }
    public void m_147271_() { restrictRadius = -1.0F; }
    public void m_21441_(net.minecraft.world.level.pathfinder.BlockPathTypes type, float malus) { pathMalus.put(type, malus); }
    public void m_7910_(float speed) { }

    public boolean m_6785_(double distanceToClosestPlayer) { return true; }
    public boolean m_5545_(LevelAccessor level, MobSpawnType reason) { return true; }
    public boolean m_6935_(Player player) { return false; }
    public boolean m_183595_() { return false; }
    protected boolean m_6124_() { return true; }
    protected boolean m_8028_() { return false; }
    protected boolean m_21527_() { return false; }
    protected void m_213945_(RandomSource random, DifficultyInstance difficulty) { }
    @Nullable public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) { return data; }
    protected InteractionResult m_6071_(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    @Nullable protected SoundEvent m_7515_() { return null; }
    /**
     * Minecraft also adds enchantment damage, knockback and fire; this stub deals only the
     * attack-damage attribute.
     */
    @Override public boolean m_7327_(Entity target) {
        m_21335_(target);
        return target.m_6469_(m_269291_().m_269333_(this), (float) m_21133_(Attributes.f_22281_));
    }
    /**
     * Minecraft saves many more mob fields; this stub adds only the persistence flag.
     */
    @Override public void m_7380_(CompoundTag tag) { super.m_7380_(tag); tag.m_128379_("PersistenceRequired", persistenceRequired); }
    @Override public void m_7378_(CompoundTag tag) { super.m_7378_(tag); persistenceRequired = tag.m_128471_("PersistenceRequired"); }
}
