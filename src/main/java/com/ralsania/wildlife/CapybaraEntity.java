/*
 * Sets up an Animal whose goals, food test, offspring, rider rules and sounds all come from
 * overrides of the base class. FOOD is shared by the tempt goal and the stack test in m_6898_, so
 * the items that lure and the items accepted stay the same. Offspring come from
 * ModWildlife.CAPYBARA, so that entry must be registered before breeding runs. A periodic check in
 * m_8107_ mounts one nearby small animal or removes riders, while m_7310_ allows at most one rider
 * that is not a Player.
 */
package com.ralsania.wildlife;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowParentGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Parrot;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class CapybaraEntity extends Animal {

    /**
     * One Ingredient built from three items, read by both TemptGoal and m_6898_; editing it
     * changes both what draws the capybara and what passes the stack test.
     */
    private static final Ingredient FOOD =
            Ingredient.m_43929_(Items.f_42575_, Items.f_41909_, Items.f_42410_);

    public CapybaraEntity(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    /**
     * Starts from the shared Animal defaults and overrides two values. ModWildlife.attributes
     * builds this and attaches it to CAPYBARA, so a value added here only takes effect through
     * that event.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Animal.m_21552_()
                .m_22268_(Attributes.f_22276_, 14.0D)
                .m_22268_(Attributes.f_22279_, 0.20D);
    }

    @Override
    protected void m_8099_() {
        // Lower numbers run first in the goal selector, so floating wins, and panic at speed 1.5
        // preempts breeding, tempting and following; strolling and looking only fill idle time.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new PanicGoal(this, 1.5D));
        this.f_21345_.m_25352_(2, new BreedGoal(this, 1.0D));
        this.f_21345_.m_25352_(3, new TemptGoal(this, 1.1D, FOOD, false));
        this.f_21345_.m_25352_(4, new FollowParentGoal(this, 1.1D));
        this.f_21345_.m_25352_(5, new RandomStrollGoal(this, 0.8D, 160));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 6.0F));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
    }

    @Override
    public boolean m_6898_(ItemStack stack) {
        return FOOD.test(stack);
    }

    @Nullable
    @Override
    public AgeableMob m_142606_(ServerLevel level, AgeableMob other) {
        // The other parent is not consulted; the child is simply a new entity of the registered
        // type in the given level.
        return ModWildlife.CAPYBARA.get().m_20615_(level);
    }

    /**
     * Every 100 ticks on the server, an adult capybara without passengers may let a nearby
     * chicken, rabbit, frog or parrot climb onto its back; one already carrying a rider may
     * drop it off again.
     */
    @Override
    public void m_8107_() {
        super.m_8107_();
        // The tick-count modulus limits the check to one tick in 100. With the following 1-in-5
        // draw, an empty capybara tries to pick up a rider about once every 500 ticks on average.
        if (!this.m_9236_().f_46443_ && !this.m_6162_() && this.f_19797_ % 100 == 0) {
            if (this.m_20197_().isEmpty() && this.f_19796_.m_188503_(5) == 0) {
                // Searches the bounding box grown by 3 in every direction for the four listed
                // animal types, skipping any whose m_20159_ is true. It acts only on the first
                // match.
                for (LivingEntity candidate : this.m_9236_().m_6443_(LivingEntity.class,
                        this.m_20191_().m_82400_(3.0D), e -> (e instanceof Chicken
                                || e instanceof Rabbit || e instanceof Frog || e instanceof Parrot)
                                && !e.m_20159_())) {
                    // The mount request goes through m_7310_, which refuses if a rider is already
                    // present. The break ends the loop whether or not the mount succeeded.
                    candidate.m_20329_(this);
                    break;
                }
            } else if (!this.m_20197_().isEmpty() && this.f_19796_.m_188503_(12) == 0) {
                this.m_20153_();
            }
        }
    }

    @Override
    public double m_6048_() {
        // Scales with m_20206_; a value of 0.9 gives 0.9 × 0.82 = 0.738.
        return this.m_20206_() * 0.82D;
    }

    @Override
    protected boolean m_7310_(Entity passenger) {
        // Allows one rider at a time and never a Player. This keeps the pick-up loop in m_8107_
        // from stacking riders.
        return this.m_20197_().isEmpty() && !(passenger instanceof Player);
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_271535_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_271520_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_271214_;
    }

    @Override
    public float m_6100_() {
        // Centered on 1.5: the random float minus 0.5 is scaled by 0.2, so a draw of 0.75 gives
        // 1.5 + 0.25 × 0.2 = 1.55.
        return 1.5F + (this.f_19796_.m_188501_() - 0.5F) * 0.2F;
    }

    @Override
    protected float m_6121_() {
        return 0.4F;
    }
}
