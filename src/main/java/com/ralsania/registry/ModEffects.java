/*
 * Registers the mod's status effects in a deferred register under the "ralsania" namespace. There
 * are two effects given a MULTIPLY_TOTAL modifier through m_19472_, each with its own fixed UUID
 * string that must stay distinct. There is also a marker effect and WaterHeadEffect, which emits
 * particles and drains air while active. The RegistryObject fields only resolve after EFFECTS has
 * been attached to the mod event bus and registration has run.
 */
package com.ralsania.registry;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Custom status effects.
 */
public class ModEffects {
    /**
     * This register is separate from ModPotions.EFFECTS but targets the same registry and
     * namespace, so effect names must not collide across the two classes.
     */
    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "ralsania");

    /**
     * WaterHeadEffect::new is usable as the supplier because the protected constructor is
     * accessible from this enclosing class.
     */
    public static final RegistryObject<MobEffect> WATER_HEAD =
            EFFECTS.register("water_head", WaterHeadEffect::new);

    /** +35% multiplicative attribute boost. */
    public static final RegistryObject<MobEffect> BEAST_FURY =
            EFFECTS.register("beast_fury", () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0xD01818) {}
                    .m_19472_(Attributes.f_22279_, "6b0e7a3c-4a1f-4d7e-9c55-1f2a3b4c5d61",
                            0.35, AttributeModifier.Operation.MULTIPLY_TOTAL));

    /** Harmful marker effect with no tick behaviour of its own. */
    public static final RegistryObject<MobEffect> MANA_EXHAUSTED =
            EFFECTS.register("mana_exhausted", () -> new MobEffect(MobEffectCategory.HARMFUL, 0x4A3A6A) {});

    /** +30% multiplicative attribute boost. */
    public static final RegistryObject<MobEffect> FOCUS =
            EFFECTS.register("focus", () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0xA040FF) {}
                    .m_19472_(Attributes.f_22279_, "3d4c2b1a-0f9e-4d8c-b7a6-5f4e3d2c1b0a",
                            0.3, AttributeModifier.Operation.MULTIPLY_TOTAL));

    /**
     * Water Head: spawns bubble particles around the head and drains air every
     * tick; once the air runs out the entity takes drown damage.
     */
    public static class WaterHeadEffect extends MobEffect {
        protected WaterHeadEffect() {
            super(MobEffectCategory.HARMFUL, 0x3F76E4);
        }

        @Override
        public boolean m_6584_(int duration, int amplifier) {
            // Returns true for every duration and amplifier, so this answer never depends on how
            // much time the effect has left or on its level.
            return true;
        }

        @Override
        public void m_6742_(LivingEntity entity, int amplifier) {
            // Any level that is not a ServerLevel returns early, so particles and air changes are
            // only applied server-side. The bound level is what m_8767_ is called on.
            if (!(entity.m_9236_() instanceof ServerLevel level)) return;
            // The modulo limits particles to one tick in four of the entity's f_19797_ counter. At
            // 8 they spawn; at 9, 10 and 11 they do not.
            if (entity.f_19797_ % 4 == 0) {
                // The first burst sits 0.3 above m_20188_ and the second at m_20188_ itself, so
                // the two particle types appear at slightly different heights.
                level.m_8767_(ParticleTypes.f_123804_,
                        entity.m_20185_(), entity.m_20188_() + 0.3, entity.m_20189_(),
                        3, 0.3, 0.2, 0.3, 0.0);
                level.m_8767_(ParticleTypes.f_123772_,
                        entity.m_20185_(), entity.m_20188_(), entity.m_20189_(),
                        2, 0.25, 0.25, 0.25, 0.0);
            }
            // drain air unless the entity breathes underwater, has water
            // breathing or is an invulnerable player
            if (!entity.m_6040_()
                    && !entity.m_21023_(MobEffects.f_19608_)
                    && !(entity instanceof Player p && p.m_150110_().f_35934_)) {
                // Air drops by 5 on every tick that reaches this branch, whatever the amplifier.
                int air = entity.m_20146_() - 5;
                // Trace from air 0: -5, -10, -15, -20. At -20, air resets to 0 and 2.0 damage is
                // dealt, so an entity with no air left takes a hit every fourth tick.
                if (air <= -20) { // out of air: reset and deal drown damage
                    air = 0;
                    entity.m_6469_(entity.m_269291_().m_269063_(), 2.0f);
                }
                // The new value is stored even when no damage was dealt, so air keeps falling
                // between hits.
                entity.m_20301_(air);
            }
            // Called on every server-side tick of the effect, including when the air branch is
            // skipped.
            entity.m_20095_();
        }
    }
}
