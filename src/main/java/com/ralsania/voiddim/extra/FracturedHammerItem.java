/*
 * Makes a sword-type item whose hurt-enemy hook adds an area strike, lifts, particles, a sound and
 * a shake sent through ModNetwork. These extras are gated by the player's cooldown on this item.
 * The anonymous TIER supplies five numbers and an Ingredient built from ModVoid.ABYSSAL_CRYSTAL,
 * and the tooltip hook adds one translated line.
 */
package com.ralsania.voiddim.extra;

import com.ralsania.network.ModNetwork;
import com.ralsania.voiddim.ModVoid;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** The Fractured Hammer — hits also strike nearby mobs, lift the target and send a small shockwave. */
public class FracturedHammerItem extends SwordItem {
    private static final Tier TIER = new Tier() {
        @Override public int m_6609_() { return 1800; }
        @Override public float m_6624_() { return 8.0F; }
        @Override public float m_6631_() { return 0.0F; }
        @Override public int m_6604_() { return 4; }
        @Override public int m_6601_() { return 12; }
        @Override public Ingredient m_6282_() { return Ingredient.m_43929_(new ItemLike[]{ModVoid.ABYSSAL_CRYSTAL.get()}); }
    };

    public FracturedHammerItem() {
        super(TIER, 31, -3.3f, new Item.Properties().m_41497_(Rarity.EPIC).m_41486_());
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // The extras run only for a Player attacker, on a ServerLevel, when m_41519_ reports this
        // item free. Otherwise only the super call runs.
        if (attacker instanceof Player p && !p.m_36335_().m_41519_(this)
                && attacker.m_9236_() instanceof ServerLevel lvl) {
            // The cooldown of 30 is set before any effect, so hits inside that window skip
            // straight to super.
            p.m_36335_().m_41524_(this, 30);
            // arc — strike the nearby crowd
            for (LivingEntity e : lvl.m_6443_(LivingEntity.class, target.m_20191_().m_82400_(3.0),
                    other -> other != attacker && other != target && other.m_6084_() && !(other instanceof Player))) {
                // Each candidate takes 6.0 from a source built with p and gets an upward push of
                // 0.5; f_19864_ is set on it too.
                e.m_6469_(lvl.m_269111_().m_269075_(p), 6.0f);
                e.m_5997_(0, 0.5, 0); e.f_19864_ = true;
            }
            // stagger + lift the primary target
            target.m_5997_(0, 0.4, 0);
            // The lift on the primary target is 0.4, smaller than the 0.5 given to bystanders, and
            // is followed by particles, sound and the shake around it.
            lvl.m_8767_(ParticleTypes.f_123813_, target.m_20185_(), target.m_20186_() + 0.2, target.m_20189_(), 2, 1.0, 0.1, 1.0, 0);
            lvl.m_5594_(null, target.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.6f, 1.2f);
            ModNetwork.shake(lvl, target.m_20182_(), 10.0, 0.5f, 5);
        }
        // Runs whether or not the extras fired, so SwordItem's handling and return value always
        // apply.
        return super.m_7579_(stack, target, attacker);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // level may be null and is not read. Only a translation key is added, coloured
        // LIGHT_PURPLE.
        tooltip.add(Component.m_237115_("tooltip.ralsania.fractured_hammer").m_130940_(ChatFormatting.LIGHT_PURPLE));
    }
}
