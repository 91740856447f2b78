/*
 * Implements a scroll whose skill is kept as a string id under KEY in the stack tag. of builds
 * such a stack, and skillOf resolves it back through WyvernSkill.byId. Using the scroll on an
 * entity runs checks in order: the target is an EclipseWyrmEntity and the stack names a skill,
 * then the level flag, then the wyrm is tamed and owned by the player, and finally learnSkill
 * accepts the skill. Only after all of these pass does it shrink the held stack, spawn particles,
 * play sounds and message the player. The display name, the boolean override and the tooltip all
 * derive from the same skillOf lookup.
 */
package com.ralsania.voiddim.eclipse;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Bir {@link WyvernSkill} taşıyan tomar; yetenek NBT'de ({@value #KEY}) tutulur.
 * <p>
 * Sahibi olunan evcil ejdere kullanılınca yeteneği öğretir ve (yaratıcı kip dışında) tükenir.
 * Yetenek zaten bilindiyse tomar yerinde kalır.
 */
public class WyvernScrollItem extends Item {
    public static final String KEY = "MagicWyvernSkill";

    public WyvernScrollItem(Item.Properties props) {
        super(props.m_41487_(16));
    }

    @Nullable
    public static WyvernSkill skillOf(ItemStack s) {
        // Returns null for any other item, for a stack without a tag, or for a KEY string that
        // matches no skill id, so callers need only one null check.
        return s.m_41720_() instanceof WyvernScrollItem && s.m_41782_()
                ? WyvernSkill.byId(s.m_41783_().m_128461_(KEY)) : null;
    }

    public static ItemStack of(Item item, WyvernSkill skill) {
        ItemStack s = new ItemStack(item);
        // Stores the skill's id string rather than its ordinal, so a scroll still resolves to the
        // same skill if the enum order changes.
        s.m_41784_().m_128359_(KEY, skill.id);
        return s;
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        WyvernSkill k = skillOf(stack);
        // PASS leaves the interaction unclaimed whenever the target is not a wyrm or the scroll
        // names no skill.
        if (!(target instanceof EclipseWyrmEntity w) || k == null) return InteractionResult.PASS;
        // When f_46443_ is set, the method stops here with SUCCESS, so the ownership checks,
        // learning and consumption all run only where that flag is false.
        if (player.m_9236_().f_46443_) return InteractionResult.SUCCESS;
        if (!w.tamed() || !w.isOwnedBy(player)) {
            player.m_5661_(Component.m_237115_("message.ralsania.wyvern_not_yours")
                    .m_130940_(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }
        // learnSkill returning false is treated as the skill already being known, so the scroll is
        // kept and FAIL is returned.
        if (!w.learnSkill(k)) {
            player.m_5661_(Component.m_237110_("message.ralsania.wyvern_already_knows",
                    Component.m_237115_(k.langKey())).m_130940_(ChatFormatting.GRAY), true);
            return InteractionResult.FAIL;
        }
        // The stack is re-read from the hand instead of using the stack parameter. It is shrunk by
        // one unless the player's f_35937_ ability flag is set.
        ItemStack held = player.m_21120_(hand);
        if (!player.m_150110_().f_35937_) held.m_41774_(1);
        // Particles appear only when the wyrm's level is a ServerLevel, but the sounds and the
        // message below run either way.
        if (w.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123809_,
                    w.m_20185_(), w.m_20186_() + 1.8, w.m_20189_(), 60, 1.0, 0.8, 1.0, 1.0);
            sl.m_8767_(ParticleTypes.f_123810_,
                    w.m_20185_(), w.m_20186_() + 1.5, w.m_20189_(), 20, 0.8, 0.6, 0.8, 0.05);
        }
        w.m_5496_(SoundEvents.f_11887_, 1.0F, 0.8F);
        w.m_5496_(SoundEvents.f_11894_, 0.6F, 1.8F);
        player.m_5661_(Component.m_237110_("message.ralsania.nest_learned",
                Component.m_237115_(k.langKey())).m_130940_(ChatFormatting.GOLD), true);
        return InteractionResult.CONSUME;
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        WyvernSkill k = skillOf(stack);
        // A scroll without a skill keeps the default item name. With a skill, the name is built
        // from the named template with the skill's translation key as its argument.
        return k == null ? super.m_7626_(stack)
                : Component.m_237110_("item.ralsania.wyvern_skill_scroll.named", Component.m_237115_(k.langKey()));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // True exactly when skillOf resolves a skill.
        return skillOf(stack) != null;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        WyvernSkill k = skillOf(stack);
        if (k != null) {
            // The category line is keyed by the category id, so FIREBALL gives
            // wyvern_skill_cat.ralsania.breath.
            tip.add(Component.m_237115_("wyvern_skill_cat.ralsania." + k.category.id())
                    .m_130940_(ChatFormatting.GOLD));
            // nadirlik adı, nadirliğin rengiyle (alfa atılır)
            if (k.rarity != null) tip.add(Component.m_237115_(k.rarity.langKey())
                    .m_130948_(Style.f_131099_.m_178520_(k.rarity.color & 0xFFFFFF)));
            // The description key is the skill key plus .desc, for example
            // wyvern_skill.ralsania.fireball.desc.
            tip.add(Component.m_237115_(k.langKey() + ".desc").m_130940_(ChatFormatting.GRAY));
        }
        // This generic line is added even when the scroll names no resolvable skill.
        tip.add(Component.m_237115_("tooltip.ralsania.wyvern_skill_scroll").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
