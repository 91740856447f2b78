/*
 * Turns a sword into a spear whose held-use charge becomes a dash strike on release. The ore
 * constructor forwards to the tier constructor. The equipment-modifier query builds and caches the
 * main-hand map once per item instance. Starting a use depends on the main hand and skill slot 1.
 * The release handler derives a 0-to-1 power from how long the use was held, and every later step
 * scales from it.
 */
package com.ralsania.leviathan;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.ralsania.mastery.ActiveSkills;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;

import org.jetbrains.annotations.Nullable;

/**
 * Per-ore <b>spear</b> weapon: a sword on the ore's tier with one extra block of
 * {@link ForgeMod#ENTITY_REACH entity reach}; the Netherite spear is fire-proof.
 *
 * <p><b>Charged dash.</b> Hold right-click to charge, then release to <b>dash forward</b>
 * and damage every living entity along a short lane ahead. Damage and knockback scale
 * with the charge.
 */
public class OreSpearItem extends SwordItem {
    /**
     * A fixed UUID gives the reach modifier the same identity on every build of the map.
     */
    private static final UUID REACH_ID = UUID.fromString("7c1e5a52-3b8e-4c33-9d1a-5e6f0a1b2c3d");
    /**
     * Hold length in ticks at which power reaches 1; longer holds add nothing.
     */
    public static final int FULL_CHARGE = 20;
    /** Ticks before the spear can dash again. */
    public static final int COOLDOWN  = 40;

    /**
     * Null until the first main-hand query, then reused for every later one.
     */
    private Multimap<Attribute, AttributeModifier> attributes;

    public OreSpearItem(OreDaggerItem.Ore ore, Item.Properties props) {
        // Ore spears always get attack modifier 4, and only the NETHERITE ore changes the
        // properties passed on.
        this(ore.tier, 4, ore == OreDaggerItem.Ore.NETHERITE ? props.m_41486_() : props);
    }

    public OreSpearItem(Tier tier, int weaponAtk, Item.Properties props) {
        // The attack speed modifier of -2.9 is fixed for every spear.
        super(tier, weaponAtk, -2.9f, props);
    }

    /** In the main hand the sword's usual modifiers get the spear's +1 reach added. */
    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        if (slot != EquipmentSlot.MAINHAND) return super.m_7167_(slot);
        if (attributes == null) {
            ImmutableMultimap.Builder<Attribute, AttributeModifier> b = ImmutableMultimap.builder();
            b.putAll(super.m_7167_(EquipmentSlot.MAINHAND));
            b.put(ForgeMod.ENTITY_REACH.get(),
                    new AttributeModifier(REACH_ID, "Spear reach", 1.0, AttributeModifier.Operation.ADDITION));
            attributes = b.build();
        }
        return attributes;
    }

    // ---- charged dash ------------------------------------------------------

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.SPEAR;
    }

    @Override
    public int m_8105_(ItemStack stack) {

        // Release handling subtracts the ticks left from this 72000 to recover how long the use
        // was held.
        return 72000;
    }
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Charging only starts from the main hand, and only while active-skill slot 1 is empty.
        if (hand == InteractionHand.MAIN_HAND
                && ActiveSkills.equipped(player, 1) == null) {
            // Only this branch starts a use, so a spear in the off hand or with skill slot 1
            // filled never charges or dashes.
            player.m_6672_(hand);
            return InteractionResultHolder.m_19096_(stack);
        }
        return InteractionResultHolder.m_19098_(stack);
    }
    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        // Releasing with 71990 ticks left gives a charge of 10.
        int charge = m_8105_(stack) - timeLeft;
        // Releases under 5 ticks do nothing at all: no cooldown, no sound, no dash.
        if (charge < 5 || !(entity instanceof Player player)) return;
        // A charge of 10 gives power 0.5, which means dash speed 0.9, damage ×1.25 and knockback
        // 0.6. Any charge of 20 or more gives power 1.
        float power = Math.min(1.0f, charge / (float) FULL_CHARGE);
        // The cooldown and the push run on both sides, and damage happens only past the server
        // check below.
        player.m_36335_().m_41524_(this, COOLDOWN);
        player.m_21011_(InteractionHand.MAIN_HAND, true);
        Vec3 look = player.m_20154_();
        Vec3 dash = new Vec3(look.f_82479_, 0, look.f_82481_);
        // Looking straight up or down leaves a near-zero horizontal vector, so the push is skipped
        // rather than scaled.
        if (dash.m_82556_() > 1.0E-4) {
            dash = dash.m_82541_().m_82490_(0.6 + 0.6 * power);
            // A fixed 0.1 upward lift is added on top of the current motion.
            player.m_20256_(player.m_20184_().m_82520_(dash.f_82479_, 0.1, dash.f_82481_));
            player.f_19864_ = true;
        }
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12520_, SoundSource.PLAYERS, 1.0f, 1.2f);
        if (!(level instanceof ServerLevel sl)) return;

        // Attack damage, up to +50% at full charge.
        float damage = (float) player.m_21133_(Attributes.f_22281_) * (1.0f + 0.5f * power);
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(look.m_82490_(5.0));
        // Entity ids already hit, so each target takes the dash only once.
        Set<Integer> struck = new HashSet<>();
        // Ten samples, each 0.5 apart, cover 0.5 to 5.0 blocks from the eye. Their search boxes
        // overlap, so the struck set keeps one entity from being hit twice.
        for (int i = 1; i <= 10; i++) {
            Vec3 p = eye.m_82549_(look.m_82490_(i * 0.5));
            // Only even samples emit particles, which is five of the ten points.
            if (i % 2 == 0) sl.m_8767_(ParticleTypes.f_123797_, p.f_82479_, p.f_82480_ - 0.2, p.f_82481_, 2, 0.05, 0.05, 0.05, 0.0);
            List<LivingEntity> hits = sl.m_6443_(LivingEntity.class, new AABB(p, p).m_82400_(0.6), e -> e != player && e.m_6084_() && !e.m_7307_(player) && !struck.contains(e.m_19879_()));
            for (LivingEntity e : hits) {
                struck.add(e.m_19879_());
                e.m_6469_(player.m_269291_().m_269075_(player), damage);
                // The knockback direction is the negated look, and its strength runs from 0.4 to
                // 0.8 with power.
                e.m_147240_(0.4 + 0.4 * power, -look.f_82479_, -look.f_82481_);
            }
        }
        // One particle marks the far end of the lane, 5 blocks out.
        sl.m_8767_(ParticleTypes.f_123766_, end.f_82479_, end.f_82480_ - 0.3, end.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        if (!struck.isEmpty()) {
            // Durability is only spent when the dash hits something
            stack.m_41622_(1, player, p -> p.m_21190_(InteractionHand.MAIN_HAND));
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12514_, SoundSource.PLAYERS, 1.0f, 1.0f);
        }
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        // Both lines are translation keys, so the text itself comes from the language files.
        tip.add(Component.m_237115_("tooltip.ralsania.ore_spear").m_130940_(ChatFormatting.GRAY));
        tip.add(Component.m_237115_("tooltip.ralsania.ore_spear2").m_130940_(ChatFormatting.GOLD));
    }
}
