/*
 * Defines a set of tools and a bow on one shared tier, and hooks two Forge events to give them
 * extra behaviour. Sword, spear and tagged-arrow hits all pass through elementalHit, which rolls a
 * random elemental effect on the server. A block-break listener inspects the player's main-hand
 * item. With a pickaxe or shovel form while sneaking, it clears the 3x3 plane around the broken
 * block. With an axe form while standing, it fells the connected tree. Both break loops set the
 * static breaking flag, so the break events their own removals post are ignored instead of
 * starting another area or tree break.
 */
package com.ralsania.item;

import com.ralsania.goblin.OrkAxeItem;
import com.ralsania.leviathan.OreSpearItem;
import com.ralsania.registry.ModItems;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeTier;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/**
 * Unstable tooling on the elemental-diamond tier: shift-mining with the pickaxe
 * or shovel clears a 3x3 face, axes fell whole trees, and weapon hits may roll a
 * small elemental effect.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class UnstableTools {
    /**
     * ForgeTier arguments in order: harvest level 3, 2000 uses, mining speed 9.0, attack bonus
     * 3.5, enchantability 16, then a block tag and a supplier making elemental diamond the repair
     * ingredient; every tool below shares it.
     */
    public static final Tier TIER = new ForgeTier(3, 2000, 9.0F, 3.5F, 16, BlockTags.f_144284_,
            () -> Ingredient.m_43929_(ModItems.ELEMENTAL_DIAMOND.get()));

    /**
     * Log cap for fellTree; it is checked once per dequeued position, so one position's up to 17
     * new neighbours can push the list slightly past 160.
     */
    private static final int MAX_TREE = 160;

    private UnstableTools() {
    }

    /**
     * Appends the key tooltip.ralsania.<id>, coloured light purple.
     */
    private static void tooltip(List<Component> tooltip, String id) {
        tooltip.add(Component.m_237115_("tooltip.ralsania." + id).m_130940_(ChatFormatting.LIGHT_PURPLE));
    }

    public static class Sword extends SwordItem {
        public Sword(Properties props) {
            // Passes 7 as the attack damage modifier and -2.4 as the attack speed modifier on top
            // of TIER.
            super(TIER, 7, -2.4F, props);
        }

        @Override
        public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
            // The elemental roll runs before the vanilla hit handling, and the vanilla result is
            // still returned.
            elementalHit(target, attacker);
            return super.m_7579_(stack, target, attacker);
        }

        @Override
        public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip,
                TooltipFlag flag) {
            // No super call, so this key is the only tooltip line; the spear below keeps its
            // parent's lines first.
            tooltip(tooltip, "unstable_sword");
        }
    }

    public static class Spear extends OreSpearItem {
        public Spear(Properties props) {
            // The parent spear class receives the shared tier and 8 as its damage value.
            super(TIER, 8, props);
        }

        @Override
        public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
            elementalHit(target, attacker);
            return super.m_7579_(stack, target, attacker);
        }

        @Override
        public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip,
                TooltipFlag flag) {
            super.m_7373_(stack, level, tooltip, flag);
            tooltip(tooltip, "unstable_spear");
        }
    }

    /** Unstable Bow: a slightly boosted arrow that rides the elemental arrow roll. */
    public static class Bow extends BowItem {
        public Bow(Properties props) {
            super(props);
        }

        @Override
        public AbstractArrow customArrow(AbstractArrow arrow) {
            // Adds 1.5 to whatever base damage the arrow already carries rather than setting a
            // fixed value.
            arrow.m_36781_(arrow.m_36789_() + 1.5);
            // Marks the arrow for the LivingHurtEvent hook below.
            arrow.getPersistentData().m_128379_(ARROW, true);
            return arrow;
        }

        @Override
        public boolean m_6832_(ItemStack stack, ItemStack repair) {
            // Only elemental diamond repairs the bow, matching TIER's repair ingredient.
            return repair.m_150930_(ModItems.ELEMENTAL_DIAMOND.get());
        }

        @Override
        public int m_6473_() {
            // Enchantability 16, the same value as TIER.
            return 16;
        }

        @Override
        public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip,
                TooltipFlag flag) {
            tooltip(tooltip, "unstable_bow");
        }
    }

    /**
     * The NBT key written by Bow.customArrow and read by onUnstableArrow; both sides must use this
     * same constant.
     */
    public static final String ARROW = "MagicUnstableArrow";

    /** Every hit from a tagged arrow rolls the same elemental effect as a hand-hit. */
    @SubscribeEvent
    public static void onUnstableArrow(LivingHurtEvent event) {
        // Only damage whose direct source is an arrow carrying the flag continues; melee hits and
        // untagged arrows return here.
        if (!(event.getSource().m_7640_() instanceof AbstractArrow arrow)
                || !arrow.getPersistentData().m_128471_(ARROW)) {
            return;
        }
        // The shooter is passed as the attacker, so the server-level check and random rolls in
        // elementalHit use the shooter; arrows with no living owner get no effect.
        if (arrow.m_19749_() instanceof LivingEntity shooter) {
            elementalHit(event.getEntity(), shooter);
        }
    }

    /** 25% chance per hit for a small elemental effect. */
    public static void elementalHit(LivingEntity target, LivingEntity attacker) {
        // Returns on the client, and when the float roll in [0,1) is 0.25 or more; a roll of 0.3
        // gives nothing, so effects happen on about one hit in four.
        if (!(attacker.m_9236_() instanceof ServerLevel level) || attacker.m_217043_().m_188501_() >= 0.25F) {
            return;
        }
        // Effects and particles are centred on the target's mid-height.
        double x = target.m_20185_(), y = target.m_20227_(0.5), z = target.m_20189_();
        // nextInt(4) yields 0 to 3 evenly, so each branch fires on about 6.25% of hits (0.25 x
        // 0.25).
        switch (attacker.m_217043_().m_188503_(4)) {
            case 0 -> { // Ignite
                target.m_20254_(4);
                level.m_8767_(ParticleTypes.f_123744_, x, y, z, 16, 0.3, 0.5, 0.3, 0.03);
                level.m_6263_(null, x, y, z, SoundEvents.f_11874_, SoundSource.PLAYERS, 0.6F, 1.3F);
            }
            case 1 -> { // Slow and freeze
                // 60 ticks at amplifier 1, credited to the attacker.
                target.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 60, 1), attacker);
                // Math.max never shortens an existing freeze: a target already at 200 stays at
                // 200, and one at 50 is raised to 140.
                target.m_146917_(Math.max(target.m_146888_(), 140));
                level.m_8767_(ParticleTypes.f_175821_, x, y, z, 20, 0.3, 0.5, 0.3, 0.05);
                level.m_6263_(null, x, y, z, SoundEvents.f_11983_, SoundSource.PLAYERS, 0.6F, 1.5F);
            }
            case 2 -> { // Knock back
                // Horizontal direction from attacker to target, normalised and scaled to 0.9; a
                // target 3 blocks east and 4 north of the attacker gives (0.54, 0, -0.72).
                Vec3 away = target.m_20182_().m_82546_(attacker.m_20182_()).m_82542_(1.0, 0.0, 1.0).m_82541_()
                        .m_82490_(0.9);
                // Pushes the target horizontally along that direction and adds a fixed 0.3 upward.
                target.m_5997_(away.f_82479_, 0.3, away.f_82481_);
                target.f_19864_ = true;
                target.m_147207_(new MobEffectInstance(MobEffects.f_19613_, 60, 0), attacker);
                level.m_8767_(ParticleTypes.f_123769_, x, y, z, 30, 0.4, 0.5, 0.4, 0.1);
                level.m_6263_(null, x, y, z, SoundEvents.f_11917_, SoundSource.PLAYERS, 0.6F, 1.2F);
            }
            default -> { // Extra damage that ignores invulnerability frames
                // The hit that triggered this roll has just started the target's invulnerability
                // window; zeroing it lets the extra 3 damage land on the same tick.
                target.f_19802_ = 0;
                target.m_6469_(level.m_269111_().m_269548_(), 3.0F);
                level.m_8767_(ParticleTypes.f_175830_, x, y, z, 25, 0.3, 0.6, 0.3, 0.3);
                level.m_6263_(null, x, y, z, SoundEvents.f_12089_, SoundSource.PLAYERS, 0.5F, 1.7F);
            }
        }
    }

    public static class Pickaxe extends PickaxeItem {
        public Pickaxe(Properties props) {
            // The pickaxe, shovel and axe only set stats and tooltips; their area and tree
            // behaviour comes from onBreak, which checks these classes.
            super(TIER, 3, -2.8F, props);
        }

        @Override
        public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip,
                TooltipFlag flag) {
            tooltip(tooltip, "unstable_area");
        }
    }

    public static class Shovel extends ShovelItem {
        public Shovel(Properties props) {
            super(TIER, 4.0F, -3.0F, props);
        }

        @Override
        public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip,
                TooltipFlag flag) {
            tooltip(tooltip, "unstable_area");
        }
    }

    public static class Axe extends AxeItem {
        public Axe(Properties props) {
            super(TIER, 8.5F, -3.0F, props);
        }

        @Override
        public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip,
                TooltipFlag flag) {
            tooltip(tooltip, "unstable_axe");
        }
    }

    /** Using the hoe without sneaking also tills the horizontal ring around the target block. */
    public static class Hoe extends HoeItem {
        public Hoe(Properties props) {
            super(TIER, -3, 0.0F, props);
        }

        @Override
        public InteractionResult m_6225_(UseOnContext context) {
            // Vanilla tilling of the clicked block runs first; the ring is attempted only if that
            // use succeeded.
            InteractionResult result = super.m_6225_(context);
            Player player = context.m_43723_();
            // Sneaking, client-side calls, a missing player and clicks on a block's underside all
            // keep plain single-block tilling.
            if (!result.m_19077_() || player == null || player.m_6144_()
                    || context.m_43725_().f_46443_ || context.m_43719_() == Direction.DOWN) {
                return result;
            }
            BlockPos center = context.m_8083_();
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    // Once the stack is empty, the remaining iterations are skipped, so the ring
                    // stops partway when the hoe breaks.
                    if (dx == 0 && dz == 0 || context.m_43722_().m_41619_()) {
                        continue;
                    }
                    BlockPos neighbor = center.m_7918_(dx, 0, dz);
                    if (!context.m_43725_().m_8055_(neighbor.m_7494_()).m_60795_()) {
                        continue; // needs free air above
                    }
                    // A synthetic hit on the neighbour's top face sends each ring block through
                    // the same vanilla tilling path, with its own checks and durability use.
                    super.m_6225_(new UseOnContext(player, context.m_43724_(), new BlockHitResult(
                            Vec3.m_82512_(neighbor).m_82520_(0, 0.5, 0), Direction.UP, neighbor, false)));
                }
            }
            // The clicked block's result is returned whether or not any ring block changed.
            return result;
        }

        @Override
        public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip,
                TooltipFlag flag) {
            tooltip(tooltip, "unstable_hoe");
        }
    }

    // ---- Shift-mining area + tree felling ----

    private static boolean breaking; // recursion guard for our own block removals

    /**
     * Every block break in the game reaches this handler; the breaking flag drops the events that
     * areaBreak and fellTree trigger themselves, which would otherwise recurse.
     */
    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (breaking || !(event.getPlayer() instanceof ServerPlayer player)
                || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        ItemStack tool = player.m_21205_();
        BlockState state = event.getState();
        BlockPos pos = event.getPos();
        // A slime-holding Manilium sword counts as the tool form that fits the block.
        SlimeToolItem.Form form = SlimeToolItem.holds(tool) && tool.m_41720_() instanceof ManiliumSwordItem
                ? SlimeToolItem.toolFor(state) : null;
        boolean areaTool = tool.m_41720_() instanceof Pickaxe || tool.m_41720_() instanceof Shovel
                || form == SlimeToolItem.Form.PICKAXE || form == SlimeToolItem.Form.SHOVEL;
        boolean treeTool = tool.m_41720_() instanceof Axe
                || tool.m_41720_() instanceof OrkAxeItem
                || form == SlimeToolItem.Form.AXE;
        // The event is never cancelled, so the clicked block breaks normally; these helpers only
        // handle the surrounding blocks. Area mining needs sneaking and a tool that can harvest
        // the block, while felling needs standing and a block in the log tag.
        if (areaTool && player.m_6144_() && tool.m_41735_(state)) {
            areaBreak(level, player, tool, pos, state);
        } else if (treeTool && !player.m_6144_() && state.m_204336_(BlockTags.f_13106_)) {
            fellTree(level, player, tool, pos);
        }
    }

    /** Breaks the 3x3 face centered on pos, facing the player, with the tool. */
    private static void areaBreak(ServerLevel level, ServerPlayer player, ItemStack tool, BlockPos pos,
            BlockState origin) {
        // Ray-traces one block past the player's reach to find which face was hit; if no block is
        // hit, the plane falls back to horizontal.
        HitResult hit = player.m_19907_(player.getBlockReach() + 1.0, 1.0F, false);
        Direction.Axis axis = hit instanceof BlockHitResult rayHit
                && hit.m_6662_() == HitResult.Type.BLOCK
                ? rayHit.m_82434_().m_122434_() : Direction.Axis.Y;
        // The clicked block's hardness is the baseline for which neighbours may break.
        float originHardness = origin.m_60800_(level, pos);
        // Set before the loop; the finally block clears it even on the early return or an
        // exception.
        breaking = true;
        try {
            for (int a = -1; a <= 1; a++) {
                for (int b = -1; b <= 1; b++) {
                    if (a == 0 && b == 0) {
                        continue;
                    }
                    // The hit face's axis picks the plane: X gives the y-z plane, Z gives x-y, and
                    // Y gives x-z. Mining a wall's east face therefore clears a vertical 3x3
                    // square.
                    BlockPos target = switch (axis) {
                        case X -> pos.m_7918_(0, a, b);
                        case Z -> pos.m_7918_(a, b, 0);
                        default -> pos.m_7918_(a, 0, b);
                    };
                    BlockState state = level.m_8055_(target);
                    // The hardness limit is twice the origin's plus 1.5: dirt at 0.5 allows up to
                    // 2.5, so nearby stone at 1.5 also breaks, while obsidian never passes.
                    float hardness = state.m_60800_(level, target);
                    // Skip unbreakables, blocks much harder than the origin, and blocks the tool can't harvest
                    if (state.m_60795_() || hardness < 0
                            || hardness > originHardness * 2 + 1.5F
                            || !tool.m_41735_(state)) {
                        continue;
                    }
                    // Stops while one durability point remains; with 2000 max damage, it stops at
                    // 1999 so the tool is not destroyed. The return exits both loops.
                    if (tool.m_41619_() || tool.m_41773_() >= tool.m_41776_() - 1) {
                        return;
                    }
                    player.f_8941_.m_9280_(target); // full game-mode break: drops, XP, durability
                }
            }
        } finally {
            breaking = false;
        }
    }

    /** Fells the connected logs (corners count) if non-persistent leaves show it is a natural tree. */
    private static void fellTree(ServerLevel level, ServerPlayer player, ItemStack tool, BlockPos start) {
        // Breadth-first search from the broken log: seen keeps each position from being queued
        // twice, and frontier holds the logs still to expand.
        List<BlockPos> logs = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> frontier = new ArrayDeque<>();
        frontier.add(start);
        seen.add(start);
        boolean supported = false;
        while (!frontier.isEmpty() && logs.size() < MAX_TREE) {
            BlockPos pos = frontier.poll();
            for (int dx = -1; dx <= 1; dx++) {
                // dy runs only from 0 to 1, so the search spreads sideways, diagonally and upward
                // but never down; logs below the start are left.
                for (int dy = 0; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        BlockPos next = pos.m_7918_(dx, dy, dz);
                        // The start is already in seen, so it is never put in logs; the event that
                        // called this breaks it.
                        if (!seen.add(next)) {
                            continue;
                        }
                        BlockState state = level.m_8055_(next);
                        if (state.m_204336_(BlockTags.f_13106_)) {
                            logs.add(next);
                            frontier.add(next);
                        } else if (state.m_60734_() instanceof LeavesBlock && !state.m_61143_(LeavesBlock.f_54419_)) {
                            supported = true; // found leaves: this is a real tree
                        }
                    }
                }
            }
        }
        // Nothing is felled unless at least one qualifying leaf touched the collected logs.
        if (!supported || logs.isEmpty()) {
            return;
        }
        // Sorting by y breaks the lowest logs first.
        logs.sort((a, b) -> Integer.compare(a.m_123342_(), b.m_123342_())); // bottom-up
        breaking = true;
        try {
            for (BlockPos log : logs) {
                // Uses the same one-point durability stop as areaBreak, leaving the remaining logs
                // standing.
                if (tool.m_41619_() || tool.m_41773_() >= tool.m_41776_() - 1) {
                    break;
                }
                // Each log goes through the player's full game-mode break; the BreakEvent this
                // posts reaches onBreak and is ignored while breaking is set.
                player.f_8941_.m_9280_(log);
            }
        } finally {
            breaking = false;
        }
    }
}
