package com.ralsania.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * The Apocalypse Axe: never takes durability damage. Builds heat (0..100):
 * +10 per hit, cooling by 5 every 5 ticks once 3 seconds have passed since the
 * last hit. From 50 heat hits set the target on fire, at 99 for longer, and
 * every point of heat adds 1.5% damage. One hit in five also blasts everything
 * within 5 blocks of the target for 220 and launches it upwards.
 */
public class ApocalypseAxeItem extends AxeItem {

    public static final float DAMAGE = 550F;
    public static final String HEAT = "MagicAxeHeat";
    private static final String HEAT_T = "MagicAxeHeatT";
    public static final float HEAT_PER_HIT = 10F;
    public static final float MAX_BONUS = 1.5F;    // damage bonus at full heat (+150%)

    public ApocalypseAxeItem(Properties props) {
        // DAMAGE - 5 plus the netherite bonus of 4 and the base 1 gives DAMAGE (550), as on the
        // sword. -3.1 on the base attack speed of 4 leaves 0.9 attacks per second.
        super(Tiers.NETHERITE, DAMAGE - 5.0F, -3.1F, props);
    }

    @Override
    public boolean isDamageable(ItemStack stack) {return false;}

    public static float heat(ItemStack stack) {
        // No tag or no key reads as 0 heat.
        return stack.m_41783_() == null ? 0F : stack.m_41783_().m_128457_(HEAT);
    }

    private static void setHeat(ItemStack stack, float heat) {
        // At zero heat both keys are removed, so a cold axe carries neither heat nor a timestamp.
        if (heat <= 0F) {
            if (stack.m_41783_() != null) {stack.m_41783_().m_128473_(HEAT); stack.m_41783_().m_128473_(HEAT_T);}
            return;
        }
        stack.m_41784_().m_128350_(HEAT, Math.min(100F, heat));
    }

    /** Slowly cools down; while hot and held, smoke (flames when white-hot) rises from it. */
    @Override
    public void m_6883_(ItemStack stack, Level level, net.minecraft.world.entity.Entity entity, int slot, boolean selected) {
        float heat = heat(stack);
        if (heat <= 0F) return;
        if (level.f_46443_) {
            // Particles show only above 50 heat, on the client, with a 1-in-6 chance per tick, or
            // 1-in-2 from 99.
            if (selected && heat > 50F && level.f_46441_.m_188503_(heat >= 99F ? 2 : 6) == 0) {
                // Point 0.6 blocks ahead along the look direction, at three quarters of the
                // holder's height.
                net.minecraft.world.phys.Vec3 m = entity.m_20182_().m_82549_(entity.m_20154_().m_82490_(0.6)).m_82520_(0, entity.m_20206_() * 0.75, 0);
                level.m_7106_(heat >= 99F ? ParticleTypes.f_123744_ : ParticleTypes.f_123762_,
                        m.f_82479_ + (level.f_46441_.m_188500_() - 0.5) * 0.4, m.f_82480_ + level.f_46441_.m_188500_() * 0.4,
                        m.f_82481_ + (level.f_46441_.m_188500_() - 0.5) * 0.4, 0, 0.03, 0);
            }
            return;
        }
        // Without a timestamp, last is 0, so cooling is not held back.
        long last = stack.m_41783_() == null ? 0 : stack.m_41783_().m_128454_(HEAT_T);
        // Steps follow the world clock, not the hit time. From 100 heat that takes 20 steps (100
        // ticks) after the 3-second pause. This runs in any inventory slot.
        if (level.m_46467_() - last > 60L && level.m_46467_() % 5L == 0L) {
            setHeat(stack, heat - 5F);  // -5 every 5 ticks once 3 s have passed since the last hit
        }
    }

    /** Heat changes must not replay the re-equip animation. */
    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Only slot changes or a different item replay the animation. Tag changes don't.
        return slotChanged || !ItemStack.m_41656_(oldStack, newStack);
    }

    /** Heat-scaling damage: every point of heat adds 1.5% to the axe's hits. */
    @net.minecraftforge.fml.common.Mod.EventBusSubscriber(modid = "ralsania")
    public static final class HeatEvents {
        private HeatEvents() {}

        @net.minecraftforge.eventbus.api.SubscribeEvent
        public static void onHeatHurt(net.minecraftforge.event.entity.living.LivingHurtEvent event) {
            // The direct source must be a living entity holding the axe in its main hand. The rift
            // hits pass the attacker as source, so they are scaled too.
            if (event.getSource().m_7640_() instanceof LivingEntity attacker
                    && attacker.m_21205_().m_41720_() instanceof ApocalypseAxeItem) {
                float heat = heat(attacker.m_21205_());
                // Heat 40 gives ×1.6 and heat 100 gives ×2.5, so a 220 rift hit at full heat deals
                // 550.
                if (heat > 0F) event.setAmount(event.getAmount() * (1F + MAX_BONUS * heat / 100F));
            }
        }
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Ten hits within 3-second gaps reach 100, the only value at or above 99.
        setHeat(stack, Math.min(100F, heat(stack) + HEAT_PER_HIT));
        // cooling counts from the last hit
        stack.m_41784_().m_128356_(HEAT_T, attacker.m_9236_().m_46467_());
        float heat = heat(stack);
        if (heat >= 50F) target.m_20254_(heat >= 99F ? 6 : 3);  // frenzy: sets the target on fire
        if (heat >= 99F && attacker.m_9236_() instanceof ServerLevel lvl) {
            lvl.m_8767_(ParticleTypes.f_123744_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(),
                    18, 0.4, 0.5, 0.4, 0.06);                       // white-hot: flames out of the wound
            lvl.m_8767_(ParticleTypes.f_123756_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(),
                    4, 0.3, 0.3, 0.3, 0.0);
            lvl.m_5594_(null, target.m_20183_(), SoundEvents.f_11705_, SoundSource.PLAYERS, 0.8F, 0.7F);
        }
        float yaw = attacker.m_146908_() * ((float) Math.PI / 180F);
        // Pushes the target along the attacker's facing.
        target.m_147240_(1.5D, Mth.m_14031_(yaw), -Mth.m_14089_(yaw));
        if (attacker.m_9236_() instanceof ServerLevel lvl && attacker.m_217043_().m_188501_() < 0.2F) {  // one hit in five
            float max = 220F;
            for (LivingEntity e : lvl.m_6443_(LivingEntity.class,
                    new net.minecraft.world.phys.AABB(target.m_20183_()).m_82400_(5.0D),
                    e -> e != attacker && e != target && e.m_6084_() && !e.m_7307_(attacker))) {
                // Resets hurt cooldown, so an entity hit recently still takes the blast.
                e.f_19802_ = 0;
                e.m_6469_(attacker.m_269291_().m_269104_(attacker, attacker), max);
                e.m_20256_(e.m_20184_().m_82520_(0, 0.9D, 0));  // launch upwards
                // Marks the entity so the new upward velocity reaches clients.
                e.f_19864_ = true;
            }
            // launch the target too
            target.m_20256_(target.m_20184_().m_82520_(0, 0.9D, 0));
            target.f_19864_ = true;
            lvl.m_8767_(ParticleTypes.f_235902_, target.m_20185_(), target.m_20186_() + 0.2, target.m_20189_(), 1, 0, 0, 0, 0);
            lvl.m_8767_(ParticleTypes.f_123789_, target.m_20185_(), target.m_20186_() + 0.2, target.m_20189_(), 80, 2.5, 0.2, 2.5, 0.2);
            lvl.m_8767_(ParticleTypes.f_123756_, target.m_20185_(), target.m_20186_() + 0.2, target.m_20189_(), 20, 2.0, 0.1, 2.0, 0.0);
            lvl.m_5594_(null, target.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.2F, 0.6F);
        }

        return super.m_7579_(stack, target, attacker);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.ralsania.apocalypse_axe").m_130940_(ChatFormatting.DARK_RED));
        tooltip.add(Component.m_237115_("tooltip.ralsania.apocalypse_axe_rift").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("tooltip.ralsania.apocalypse_axe_heat").m_130940_(ChatFormatting.GOLD));
        // live heat readout
        float heat = heat(stack);
        if (heat > 0F) {
            tooltip.add(Component.m_237110_("tooltip.ralsania.apocalypse_axe_heat_now",
                            Math.round(heat), Math.round(heat * MAX_BONUS))
                    .m_130940_(heat >= 99F ? ChatFormatting.WHITE : heat >= 50F ? ChatFormatting.GOLD : ChatFormatting.RED));
        }
    }
}
