/*
 * Tracks a charge counter on a qualifying main-hand weapon and spends it on a sweeping forward
 * strike. onWrathHit is a Forge event listener. It adds one charge for each direct melee hit by a
 * server player who holds the weapon and has the ability in SwordTree. use shows the current
 * count, or, once the count reaches MAX, resets it and damages nearby non-allied living entities
 * in an arc in front of the player. The STRIKING set is shared by both methods so the strike's own
 * hits add no charge. devCharge sets the count directly.
 */
package com.ralsania.apocalypse;

import com.ralsania.item.ApocalypseSwordItem;
import com.ralsania.mastery.SwordTree;
import com.ralsania.network.ModNetwork;
import com.ralsania.registry.ModParticles;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "ralsania")
public final class ApocalypseWrath {
    public static final String ID = "apocalypse_wrath";
    /**
     * NBT int key on the stack's tag; a stack without a tag reads as 0 charges.
     */
    public static final String CHARGE = "MagicApocalypseCharge";
    public static final int MAX = 8;
    public static final TagKey<Item> WEAPONS = TagKey.m_203882_(Registries.f_256913_,
            new ResourceLocation("ralsania", "apocalypse_weapons"));
    private static final DustParticleOptions RED = new DustParticleOptions(new Vector3f(0.9f, 0.08f, 0.06f), 2.0f);
    /**
     * Cosine threshold for the strike arc: the unit vector to a target must have a dot product of
     * at least 0.5 with the look vector, which means within 60 degrees of it.
     */
    private static final double ARC_DOT = 0.5;

    private ApocalypseWrath() {}

    public static boolean isWeapon(ItemStack stack) {
        // Either the sword class itself or any item tagged apocalypse_weapons counts, but an empty
        // stack never does.
        return !stack.m_41619_() && (stack.m_41720_() instanceof ApocalypseSwordItem || stack.m_204117_(WEAPONS));
    }

    public static int charge(ItemStack stack) {
        return stack.m_41782_() ? stack.m_41783_().m_128451_(CHARGE) : 0;
    }

    public static float fraction(ItemStack stack) {
        // Example: 6 charges give 0.75; a stored value above MAX is clamped to 1.
        return Math.min(1.0f, charge(stack) / (float) MAX);
    }

    /**
     * Starts at 1.0 and adds only ADDITION-type main-hand attack-damage modifiers, so multiplier
     * modifiers are ignored; a single +7 modifier yields 8.0, and use then deals 24.
     */
    public static float baseDamage(ItemStack stack) {
        double total = 1.0;
        for (AttributeModifier m : stack.m_41638_(EquipmentSlot.MAINHAND).get(Attributes.f_22281_))
            if (m.m_22217_() == AttributeModifier.Operation.ADDITION)
                total += m.m_22218_();
        return (float) total;
    }

    @SubscribeEvent
    public static void onWrathHit(LivingHurtEvent event) {
        // Direct source must equal the attacker, so indirect hits such as projectiles add no
        // charge, and self-damage is ignored.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player) || event.getSource().m_7640_() != player
                || event.getEntity() == player)
            return;
        ItemStack stack = player.m_21205_();
        if (!isWeapon(stack) || !SwordTree.has(player, ID) || STRIKING.contains(player.m_20148_()))
            return;
        int value = charge(stack);
        // Charge stops at MAX, so extra hits are discarded rather than overflowing.
        if (value >= MAX)
            return;
        stack.m_41784_().m_128405_(CHARGE, value + 1);
        // Sound and message fire only on the hit that moves the count from 7 to 8, not on later
        // hits.
        if (value + 1 == MAX) {
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11739_, SoundSource.PLAYERS, 1.0f, 0.6f);
            player.m_5661_(Component.m_237115_("message.ralsania.apocalypse_ready")
                    .m_130940_(ChatFormatting.DARK_RED), true);
        }
    }

    // Players whose wrath strike is in progress; hits dealt by the strike itself add no charge.
    private static final Set<UUID> STRIKING = new HashSet<>();

    public static void use(ServerPlayer player) {
        ItemStack stack = player.m_21205_();
        if (!isWeapon(stack))
            return;
        int value = charge(stack);
        ServerLevel level = player.m_284548_();
        // Below MAX nothing is spent; the player only sees the count, e.g. "5/8".
        if (value < MAX) {
            player.m_5661_(Component.m_237110_("message.ralsania.apocalypse_charge", value, MAX)
                    .m_130940_(ChatFormatting.GRAY), true);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11937_, SoundSource.PLAYERS, 0.5f, 1.6f);
            return;
        }
        // Charge is reset before any target is found, so a strike that hits nothing still consumes
        // it.
        stack.m_41784_().m_128405_(CHARGE, 0);
        float damage = baseDamage(stack) * 3.0f;
        double reach = player.m_21133_(ForgeMod.ENTITY_REACH.get());
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20252_(1.0f);
        // Horizontal look direction; if the player looks almost straight up or down, it is nearly
        // zero, so +Z is used instead of normalising it.
        Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
        flat = flat.m_82556_() < 0.0001 ? new Vec3(0, 0, 1) : flat.m_82541_();
        // Added before damage is dealt so that onWrathHit ignores these hurt events; the finally
        // block removes the entry even if damage throws.
        STRIKING.add(player.m_20148_());
        try {
            for (LivingEntity target : level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(reach),
                    entity -> entity != player && entity.m_6084_() && !entity.m_7307_(player))) {
                Vec3 toTarget = target.m_20191_().m_82399_().m_82546_(eye);
                double distance = toTarget.m_82553_();
                // Since && binds tighter than ||, the arc test applies only beyond 0.5 blocks, so
                // very close targets are always hit; with reach 3 and width 0.6 the distance cap
                // is 3.3.
                if (distance > reach + target.m_20205_() * 0.5 || distance > 0.5
                        && toTarget.m_82541_().m_82526_(look) < ARC_DOT)
                    continue;
                target.f_19802_ = 0;
                if (target.m_6469_(level.m_269111_().m_269075_(player), damage)) {
                    // The direction is negated so that targets are pushed away along the player's
                    // horizontal facing.
                    target.m_147240_(1.5, -flat.f_82479_, -flat.f_82481_);
                    level.m_8767_(RED, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5,
                            target.m_20189_(), 20, 0.4, 0.5, 0.4, 0);
                }
            }
        } finally {
            STRIKING.remove(player.m_20148_());
        }
        // Perpendicular to flat in the horizontal plane, used to fan the particles sideways.
        Vec3 right = flat.m_82537_(new Vec3(0, 1, 0)).m_82541_();
        // Capped at 60 rows; for example, reach 3 gives 6 steps, so 7 rows from 1.5 to 3 blocks
        // ahead.
        int steps = (int) Math.min(60, reach * 2);
        for (int i = 0; i <= steps; i++) {
            double distance = 1.5 + (reach - 1.5) * i / steps;
            // Seven points per row, spread by 0.25 times the distance per side unit, so the fan
            // widens farther out; even offsets use red dust, odd ones embers.
            for (int side = -3; side <= 3; side++) {
                Vec3 point = eye.m_82549_(flat.m_82490_(distance))
                        .m_82549_(right.m_82490_(side * distance * 0.25))
                        .m_82520_(0, -0.4, 0);
                level.m_8767_(side % 2 == 0 ? RED : (ParticleOptions)
                                ModParticles.RED_EMBER.get(),
                        point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.1, 0.1, 0.1, 0);
            }
        }
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12558_, SoundSource.PLAYERS, 1.2f, 0.5f);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.9f, 0.7f);
        ModNetwork.shake(level, player.m_20182_(), 16, 0.6f, 10);
        player.m_21011_(InteractionHand.MAIN_HAND, true);
    }

    /**
     * Clamps the value to 0..MAX and only writes it if a weapon is held, but grants and equips the
     * ability either way.
     */
    public static void devCharge(ServerPlayer player, int value) {
        ItemStack stack = player.m_21205_();
        if (isWeapon(stack))
            stack.m_41784_().m_128405_(CHARGE, Math.max(0, Math.min(MAX, value)));
        SwordTree.grant(player, ID);
        SwordTree.TREE.equip(player, 1, ID);
    }
}
