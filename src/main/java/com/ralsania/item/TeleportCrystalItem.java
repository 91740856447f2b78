/*
 * Binding writes the player's block coordinates and dimension id into a "TeleportTarget" compound
 * in the stack's tag, and target reads that compound back for every other method. A bound crystal
 * starts use through m_6672_; m_5922_ then resolves the stored dimension, refuses a
 * cross-dimension jump for a non-stable crystal, charges distance-based mana and teleports before
 * setting a 100-tick cooldown. portal performs the same move with no mana or cooldown for other
 * callers. m_5812_ and the tooltip also depend on whether the tag is present.
 */
package com.ralsania.item;

import com.ralsania.mana.ManaManager;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Teleport Crystal. Shift + right-click to bind the player's current block position
 * (plus dimension) to the crystal; right-click to channel and teleport there. The cost
 * scales with distance (1&ndash;8&nbsp;mana, plus 2 across dimensions) and applies only
 * when the channel completes. The stable variant crosses dimensions; the ordinary
 * crystal refuses that attempt before consuming mana.
 */
public class TeleportCrystalItem extends Item {
    private static final String TAG = "TeleportTarget";
    /**
     * When false, any destination whose level differs from the player's current one is refused.
     */
    private final boolean stable;

    public TeleportCrystalItem(Properties properties, boolean stable) {
        super(properties);
        this.stable = stable;
    }

    /** True when {@code stack} is any bound crystal. */
    public static boolean bound(ItemStack stack) {
        // The item check means a "TeleportTarget" tag on any other item does not count as bound.
        return stack.m_41720_() instanceof TeleportCrystalItem && target(stack) != null;
    }

    /**
     * Teleports the player to the crystal's stored destination without mana cost or
     * cooldown; returns whether the teleport happened.
     */
    public static boolean portal(ServerPlayer player, ItemStack crystal) {
        CompoundTag t = target(crystal);
        // Returns false when the stack is unbound, is not a crystal, or the player's level is not
        // a ServerLevel; the stable flag of the crystal passed in decides whether another
        // dimension is allowed.
        if (t == null || !(crystal.m_41720_() instanceof TeleportCrystalItem teleport)
                || !(player.m_9236_() instanceof ServerLevel from)) return false;
        ServerLevel to = player.f_8924_.m_129880_(ResourceKey.m_135785_(
                Registries.f_256858_, new ResourceLocation(t.m_128461_("Dim"))));
        // A null level for the stored id stops here without a message.
        if (to == null) return false;
        if (to != from && !teleport.stable) {
            player.m_5661_(Component.m_237115_("message.ralsania.teleport_dimension")
                    .m_130940_(ChatFormatting.RED), true);
            return false;
        }

        // x and z are centred on the block by adding 0.5 while y stays at the block's floor, e.g.
        // stored (10, 64, -3) becomes (10.5, 64, -2.5).
        double x = t.m_128451_("X") + 0.5, y = t.m_128451_("Y"), z = t.m_128451_("Z") + 0.5;
        from.m_8767_(ParticleTypes.f_123789_, player.m_20185_(), player.m_20186_() + 1, player.m_20189_(),
                60, 0.4, 0.9, 0.4, 0.1);
        from.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0F, 0.8F);
        player.m_8999_(to, x, y, z, player.m_146908_(), player.m_146909_());
        player.m_183634_();
        to.m_8767_(ParticleTypes.f_123789_, x, y + 1, z, 60, 0.4, 0.9, 0.4, 0.1);
        to.m_6263_(null, x, y, z, SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0F, 1.2F);
        return true;
    }

    @Nullable
    private static CompoundTag target(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // Null when the stack has no tag or no "TeleportTarget" key; every caller treats null as
        // unbound.
        return tag != null && tag.m_128441_(TAG) ? tag.m_128469_(TAG) : null;
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // True exactly when the crystal is bound.
        return target(stack) != null;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return 30;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BOW;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (player.m_6144_()) {
            // Bind this exact dimension-qualified block position.
            if (!level.f_46443_) {
                CompoundTag t = new CompoundTag();
                BlockPos pos = player.m_20183_();
                t.m_128405_("X", pos.m_123341_());
                t.m_128405_("Y", pos.m_123342_());
                t.m_128405_("Z", pos.m_123343_());
                // The full namespaced id is stored, e.g. "minecraft:overworld", which the tooltip
                // later shows without its "minecraft:" prefix.
                t.m_128359_("Dim", level.m_46472_().m_135782_().toString());
                stack.m_41784_().m_128365_(TAG, t);
                player.m_5661_(Component.m_237110_("message.ralsania.teleport_bound",
                        pos.m_123341_(), pos.m_123342_(), pos.m_123343_())
                        .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_12326_, SoundSource.PLAYERS, 0.8F, 1.4F);
            }
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }
        // An unbound crystal fails without starting use, and only the side where f_46443_ is false
        // sends the message.
        if (target(stack) == null) {
            if (!level.f_46443_)
                player.m_5661_(Component.m_237115_("message.ralsania.teleport_unbound")
                        .m_130940_(ChatFormatting.RED), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        // No mana check happens here; cost, dimension rules and the teleport are all left to
        // m_5922_.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remaining) {
        // Only the side where f_46443_ is true spawns particles, three per call, at random offsets
        // around the entity.
        if (level.f_46443_) {
            for (int i = 0; i < 3; i++)
                level.m_7106_(ParticleTypes.f_123760_, entity.m_20208_(0.8), entity.m_20187_(),
                        entity.m_20262_(0.8), (level.f_46441_.m_188500_() - 0.5) * 1.5,
                        -level.f_46441_.m_188500_(), (level.f_46441_.m_188500_() - 0.5) * 1.5);
        }
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        if (!(entity instanceof ServerPlayer player) || !(level instanceof ServerLevel from))
            return stack;
        CompoundTag t = target(stack);
        if (t == null) return stack;
        ResourceKey<Level> dim = ResourceKey.m_135785_(Registries.f_256858_,
                new ResourceLocation(t.m_128461_("Dim")));
        ServerLevel to = player.f_8924_.m_129880_(dim);
        if (to == null) return stack;
        // Levels are compared as instances, so a destination in the current dimension resolves to
        // the same ServerLevel and is not a crossing.
        boolean cross = to != from;
        if (cross && !stable) {
            player.m_5661_(Component.m_237115_("message.ralsania.teleport_dimension")
                    .m_130940_(ChatFormatting.RED), true);
            return stack;
        }
        double x = t.m_128451_("X") + 0.5, y = t.m_128451_("Y"), z = t.m_128451_("Z") + 0.5;
        // Distance is forced to 0 when crossing, so every cross-dimension jump costs 1 + 2 = 3
        // mana.
        double dist = cross ? 0 : Math.sqrt(player.m_20275_(x, y, z));
        // Cost grows with same-dimension distance, capped at 8; crossing dimensions adds 2.
        int cost = Math.min(8, 1 + (int) (dist / 250)) + (cross ? 2 : 0);
        // Same-dimension examples: 600 blocks gives 1 + 2 = 3, and 2000 blocks gives 9, capped at
        // 8; when consumption fails the stack comes back unchanged with no teleport and no
        // cooldown.
        if (!ManaManager.tryConsume(player, cost)) return stack;

        from.m_8767_(ParticleTypes.f_123789_, player.m_20185_(), player.m_20186_() + 1, player.m_20189_(),
                60, 0.4, 0.9, 0.4, 0.1);
        from.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0F, 0.8F);
        player.m_8999_(to, x, y, z, player.m_146908_(), player.m_146909_());
        player.m_183634_();
        to.m_8767_(ParticleTypes.f_123789_, x, y + 1, z, 60, 0.4, 0.9, 0.4, 0.1);
        to.m_6263_(null, x, y, z, SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0F, 1.2F);
        // The 100-tick cooldown is set only after a teleport has happened.
        player.m_36335_().m_41524_(this, 100);
        return stack;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        CompoundTag t = target(stack);
        if (t == null) {
            lines.add(Component.m_237115_("tooltip.ralsania.teleport_unbound")
                    .m_130940_(ChatFormatting.GRAY));
        } else {
            lines.add(Component.m_237110_("tooltip.ralsania.teleport_target",
                    t.m_128451_("X"), t.m_128451_("Y"), t.m_128451_("Z"),
                    t.m_128461_("Dim").replace("minecraft:", ""))
                    .m_130940_(ChatFormatting.LIGHT_PURPLE));
        }
        // Stable crystals show their own help line in place of the ordinary one.
        lines.add(Component.m_237115_(stable ? "tooltip.ralsania.teleport_stable"
                : "tooltip.ralsania.teleport_help").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
