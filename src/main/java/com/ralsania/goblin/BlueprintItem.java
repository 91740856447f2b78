/*
 * Marks a stack as the plan for one goblin build by writing the build id into its tag, and reads
 * that id back for the name, the tooltip and use. Using it on a block does its work only on the
 * server. GoblinVillage checks the spot above the click, the nearby king records the build, and
 * the first living builder near his home is picked. GoblinVillage then starts construction.
 */
package com.ralsania.goblin;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/** A goblin building plan; right-click a block to start the build above it. */
public class BlueprintItem extends Item {
    /**
     * Tag key for the build id; of writes it and build reads it, so both must use the same key.
     */
    public static final String KEY = "GoblinBuild";

    public BlueprintItem(Properties properties) {
        super(properties);
    }

    public static ItemStack of(GoblinVillage.Build build) {
        ItemStack stack = new ItemStack(ModGoblins.BLUEPRINT.get());
        stack.m_41784_().m_128359_(KEY, build.id);
        return stack;
    }

    @Nullable
    public static GoblinVillage.Build build(ItemStack stack) {
        // A stack with no tag at all gives null without any lookup; otherwise the stored id is
        // resolved by Build.byId.
        return stack.m_41782_() ? GoblinVillage.Build.byId(stack.m_41783_().m_128461_(KEY)) : null;
    }

    /**
     * The origin is the block above the click, so clicking a block at y 64 starts the build at y
     * 65.
     */
    public static BlockPos origin(BlockPos clicked) {
        return clicked.m_7494_();
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        GoblinVillage.Build build = build(stack);
        return build == null ? super.m_7626_(stack)
                : Component.m_237110_("item.ralsania.goblin_blueprint_of",
                        Component.m_237115_("build.ralsania." + build.id));
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        GoblinVillage.Build build = build(ctx.m_43722_());
        Player player = ctx.m_43723_();
        // Stacks without a build, or uses with no player, pass so other handling can run.
        if (build == null || player == null) return InteractionResult.PASS;
        Level level = ctx.m_43725_();
        // The client only reports success; the check, the build and shrinking the stack all happen
        // on the server.
        if (level.f_46443_) return InteractionResult.SUCCESS;

        BlockPos origin = origin(ctx.m_8083_());
        // A non-null result is a translation key saying why the spot fails, shown in red on the
        // action bar.
        String problem = GoblinVillage.invalid(level, build, origin);
        if (problem != null) {
            player.m_5661_(
                    Component.m_237115_(problem).m_130940_(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }
        GoblinKingEntity king = GoblinVillage.king(level, origin);
        // Without a king near the origin nothing is built and the blueprint is kept.
        if (king == null) return InteractionResult.FAIL;

        king.setBuilt(build, origin);
        UUID builder = null;
        // Searches 64 blocks out on each horizontal side and 24 up and down around the king's
        // home; if no builder matches, builder stays null and is passed on as null.
        for (GoblinEntity g : level.m_6443_(GoblinEntity.class,
                new AABB(king.home()).m_82377_(64, 24, 64),
                g -> g.role() == GoblinEntity.BUILDER && g.m_6084_())) {
            builder = g.m_20148_(); // the first living builder found takes the job
            break;
        }
        GoblinVillage.construct((ServerLevel) level, build, origin, builder, null);
        level.m_5594_(null, origin, SoundEvents.f_12565_, SoundSource.PLAYERS, 1f, 1f);
        player.m_5661_(Component.m_237110_("message.ralsania.build_started",
                Component.m_237115_("build.ralsania." + build.id)).m_130940_(ChatFormatting.GREEN), true);
        // Creative players keep the blueprint; others spend one.
        if (!player.m_150110_().f_35937_) {
            ctx.m_43722_().m_41774_(1);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip,
                                TooltipFlag flag) {
        GoblinVillage.Build build = build(stack);
        if (build != null) {
            tooltip.add(Component.m_237115_("tooltip.ralsania.build_" + build.id)
                    .m_130940_(ChatFormatting.GRAY));
        }
        tooltip.add(Component.m_237115_("tooltip.ralsania.goblin_blueprint")
                .m_130940_(ChatFormatting.GOLD));
    }
}
