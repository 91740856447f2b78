/*
 * Short swords built from a per-ore tier table. Ore pairs each registry id with either a vanilla
 * tier or a tier assembled from raw numbers, and the ore constructor passes that tier to SwordItem
 * with base damage 2 and speed -1.6. A second constructor takes any tier, which is how TRAVELER is
 * used. The hit and tooltip logic branch on whether the item's tier is that exact instance, and on
 * the client the arm pose turns to BeastDualClient.CROSS while crossing reports true.
 */
package com.ralsania.leviathan;

import com.ralsania.client.BeastDualClient;
import com.ralsania.voiddim.ModVoidMobs;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.jetbrains.annotations.Nullable;

/**
 * Common-ore daggers. One class, seven ores; each ore supplies the dagger's
 * {@link Tier}. The netherite dagger is fire resistant, and the Traveler tier
 * adds extra effects on hit.
 */
public class OreDaggerItem extends SwordItem {

    public enum Ore {
        WOOD("wood", Tiers.WOOD),
        STONE("stone", Tiers.STONE),
        /**
         * Copper needs its own tier: damage bonus 1.5, 200 uses, speed 5, level 1 and
         * enchantability 13. The repair item sits behind a Supplier, so it is read only when the
         * ingredient is built.
         */
        COPPER("copper", 1.5f, 200, 5f, 1, 13, () -> Items.f_151052_),
        IRON("iron", Tiers.IRON),
        GOLD("gold", Tiers.GOLD),
        DIAMOND("diamond", Tiers.DIAMOND),
        NETHERITE("netherite", Tiers.NETHERITE);

        public final String id;
        public final Tier tier;

        Ore(String id, Tier tier) { this.id = id; this.tier = tier; }

        Ore(String id, float dmg, int uses, float speed, int level, int ench, Supplier<Item> repair) {
            this.id = id;
            this.tier = new Tier() {
                public int m_6609_() { return uses; }
                public float m_6624_() { return speed; }
                public float m_6631_() { return dmg; }
                public int m_6604_() { return level; }
                public int m_6601_() { return ench; }
                public Ingredient m_6282_() { return Ingredient.m_43929_(repair.get()); }
            };
        }
    }

    public OreDaggerItem(Ore ore, Item.Properties props) {
        // Attack damage is 2 plus the tier bonus, so iron gives 2 + 2 = 4. A speed of -1.6 leaves
        // 2.4 swings a second. Only NETHERITE adds fire resistance here.
        super(ore.tier, 2, -1.6f, ore == Ore.NETHERITE ? props.m_41486_() : props);
    }

    /**
     * No NETHERITE check here; the caller's properties are used exactly as given.
     */
    public OreDaggerItem(Tier tier, Item.Properties props) {
        super(tier, 2, -1.6f, props);
    }

    // ===== The Traveler =========================

    /** Tier of the Traveler dagger, repaired with shade crystals. */
    public static final Tier TRAVELER = new Tier() {
        public int m_6609_() { return Tiers.IRON.m_6609_(); }   // iron durability
        public float m_6624_() { return 6f; }
        // Added to the constructor's base 2, the 19 bonus gives 21 attack damage.
        public float m_6631_() { return 19f; }                  // sharpened past even diamond's bite
        public int m_6604_() { return 2; }
        public int m_6601_() { return 14; }
        public Ingredient m_6282_() { return Ingredient.m_43929_(ModVoidMobs.SHADE_CRYSTAL.get()); }
    };

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            @Override
            public HumanoidModel.ArmPose getArmPose(LivingEntity entity,
                    InteractionHand hand, ItemStack stack) {
                // A null pose keeps the default pose, so the crossed pose applies only while
                // crossing(entity) is true.
                return BeastDualClient.crossing(entity)
                        ? BeastDualClient.CROSS : null;
            }
        });
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // The tier is compared by identity, so only items built with TRAVELER take this branch,
        // and only on a server level.
        if (m_43314_() == TRAVELER && attacker.m_9236_() instanceof ServerLevel l) {
            // debuff the target; one hit in five also deals an extra 6 damage
            target.m_147207_(new MobEffectInstance(MobEffects.f_19613_, 40, 0), attacker);
            // nextFloat() < 0.2 is the one-in-five roll.
            if (attacker.m_217043_().m_188501_() < 0.2f) {
                // Resetting the target's hurt cooldown lets the extra 6 damage land right after
                // the swing's own damage rather than being absorbed.
                target.f_19802_ = 0;
                // A player attacker is passed as both arguments of the player source; any other
                // attacker gets a different source from the level's damage sources.
                target.m_6469_(attacker instanceof Player p
                        ? l.m_269111_().m_269104_(p, p) : l.m_269111_().m_269425_(), 6f);
                l.m_8767_(ParticleTypes.f_123789_, target.m_20185_(),
                        target.m_20227_(0.6), target.m_20189_(), 16, 0.3, 0.4, 0.3, 0.08);
                // With a null player, the sound plays for everyone nearby, the attacker included.
                l.m_5594_(null, target.m_20183_(), SoundEvents.f_11852_,
                        SoundSource.PLAYERS, 0.5f, 1.6f);
            }
        }
        // The parent call runs for every hit, Traveler or not.
        return super.m_7579_(stack, target, attacker);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        // Every dagger shows the gray line, and Traveler daggers add a purple one below it.
        tip.add(Component.m_237115_("tooltip.ralsania.ore_dagger").m_130940_(ChatFormatting.GRAY));
        if (m_43314_() == TRAVELER) {
            tip.add(Component.m_237115_("tooltip.ralsania.traveler_dagger")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE));
        }
    }
}
