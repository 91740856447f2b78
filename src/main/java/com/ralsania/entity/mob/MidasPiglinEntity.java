/*
 * A piglin brute that carries a gilded block in its off hand and, once it has a live target from
 * its brain memory, marks that block golden and gains a fixed +10 health modifier. While the block
 * stays golden, the server tick keeps refreshing three status effects. The golden state is shared
 * between the stack's data component and the health modifier: transform adds both, and the calm
 * countdown in the tick removes both. Spawning can also bring along a leaf mage partner, and any
 * MagicMage counts as an ally.
 */
package com.ralsania.entity.mob;

import com.ralsania.registry.ModDataComponents;
import com.ralsania.registry.ModItems;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * A piglin brute holding a gilded block. Once it has a target the block turns
 * golden and grants the Midas buff (status effects and more health). The buff
 * stays while it keeps fighting and wears off a while after its target is gone.
 */
public class MidasPiglinEntity extends PiglinBrute implements MagicMage {

    /** A fixed id lets the +health modifier be found and removed again. */
    private static final UUID HEALTH_ID = UUID.fromString("6f0c1d2e-4b7a-4a51-9a0e-1a2b3c4d5e20");
    /** How long the Midas buff lingers after the last target is lost, in ticks. */
    private static final int CALM_TICKS = 200;

    /**
     * Ticks spent golden with no live target; reset to 0 whenever a live target is seen.
     */
    private int calm;

    public MidasPiglinEntity(EntityType<? extends PiglinBrute> type, Level level) {
        super(type, level);
        this.f_21364_ = 30;
    }

    public static AttributeSupplier.Builder m_35075_() {
        return PiglinBrute.m_35075_()
                .m_22268_(Attributes.f_22276_, 60.0)
                .m_22268_(Attributes.f_22281_, 5.0);
    }

    @Override
    protected void m_213945_(RandomSource random, DifficultyInstance difficulty) {
        m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42430_));
        m_8061_(EquipmentSlot.OFFHAND, new ItemStack(ModItems.GILDED_BLOCK.get()));
        this.m_21409_(EquipmentSlot.OFFHAND, 0.0F);
        // One in three gets the full armour set, one in three a random part of it, the rest none.
        int mode = random.m_188503_(3);
        Object[][] pieces = {
                {EquipmentSlot.HEAD, Items.f_42476_},
                {EquipmentSlot.CHEST, Items.f_42477_},
                {EquipmentSlot.LEGS, Items.f_42478_},
                {EquipmentSlot.FEET, Items.f_42479_}
        };
        for (Object[] piece : pieces) {
            if (mode == 2 || (mode == 1 && random.m_188499_())) {
                m_8061_((EquipmentSlot) piece[0], new ItemStack((Item) piece[1]));
            }
        }
    }

    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        SpawnGroupData result = super.m_6518_(level, difficulty, reason, data, tag);
        // Partners only come from spawns that are not TRIGGERED, with a 10% roll. spawnPartner
        // finalizes the leaf mage with TRIGGERED and links the two as partners.
        if (reason != MobSpawnType.TRIGGERED && level.m_213780_().m_188501_() < 0.1F) {
            LeafMageEntity.spawnPartner(level, this, difficulty);
        }
        return result;
    }

    @Override
    public boolean m_7307_(Entity other) {
        return other instanceof MagicMage || super.m_7307_(other);
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        LivingEntity target = m_6274_().m_21952_(MemoryModuleType.f_26372_).orElse(null);
        ItemStack block = m_21206_();
        // The golden flag is read once, before any change this tick. On the tick transform runs,
        // the effect block below still sees false, so the first effects land on a later tick that
        // is a multiple of 10.
        boolean golden = Boolean.TRUE.equals(ModDataComponents.GOLDEN.get(block));

        if (target != null && target.m_6084_()) {
            calm = 0;
            // Turn the held gilded block golden when a fight starts.
            if (!golden && block.m_150930_(ModItems.GILDED_BLOCK.get())) {
                transform(level, block);
            }
        } else if (golden && ++calm > CALM_TICKS) {
            ModDataComponents.GOLDEN.remove(block);
            AttributeInstance health = m_21051_(Attributes.f_22276_);
            if (health != null) {
                health.m_22120_(HEALTH_ID);
            }
        }

        // Each effect lasts 30 ticks and is reapplied every 10, so it never runs out while golden.
        // Once the buff ends, the last reapplication can linger for up to 30 ticks.
        if (golden && (this.f_19797_ % 10) == 0) {
            m_7292_(new MobEffectInstance(MobEffects.f_19606_, 30, 1, true, false, true));
            m_7292_(new MobEffectInstance(MobEffects.f_19605_, 30, 1, true, false, true));
            m_7292_(new MobEffectInstance(MobEffects.f_19607_, 30, 0, true, false, true));
        }
    }

    private void transform(ServerLevel level, ItemStack block) {
        ModDataComponents.GOLDEN.set(block, Boolean.TRUE);
        // The off-hand slot is set again with a copy of the now-marked stack, not with the same
        // instance.
        m_8061_(EquipmentSlot.OFFHAND, block.m_41777_());

        AttributeInstance health = m_21051_(Attributes.f_22276_);
        // The lookup by HEALTH_ID stops the +10 from stacking if transform runs again. Current
        // health is raised by the same 10, so gaining the maximum does not leave the piglin
        // comparatively wounded.
        if (health != null && health.m_22111_(HEALTH_ID) == null) {
            health.m_22118_(new AttributeModifier(HEALTH_ID, "ralsania_midas", 10.0,
                    AttributeModifier.Operation.ADDITION));
            this.m_21153_(this.m_21223_() + 10.0F);
        }

        level.m_8767_(ParticleTypes.f_175828_, m_20185_(), m_20186_() + 1.0, m_20189_(),
                60, 0.6, 1.0, 0.6, 0.2);
        level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                SoundEvents.f_11736_, SoundSource.HOSTILE, 1.5F, 1.2F);
    }
}
