package com.ralsania.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.ralsania.client.SlimeRenderer;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.TierSortingRegistry;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;

import org.jetbrains.annotations.Nullable;

/**
 * Slime Tool — a morphing tool that switches automatically to whichever tool
 * the situation needs (axe on logs, shovel on dirt, sword on cobwebs, held up
 * to block) and reverts to its set default form a few seconds after use.
 */
public class SlimeToolItem extends Item implements DyeableLeatherItem {
    /**
     * Both tag keys store Form ordinals, so reordering Form changes what saved stacks read back
     * as.
     */
    public static final String FORM_KEY = "SlimeForm";
    public static final String DEFAULT_KEY = "SlimeDefault";
    public static final int DEFAULT_COLOR = 0x7CCB63; // default slime green

    /** Ticks of idleness before a morphed form reverts to the default. */
    private static final long IDLE_TICKS = 20L * 3;

    /** Morphing forms the tool can take. */
    public enum Form { BLOCK, SWORD, PICKAXE, AXE, SHOVEL, HOE, SHIELD }

    private static final UUID DAMAGE_ID = UUID.fromString("7f1f7a2e-9f4e-4c2b-9f36-6c0f5a1f1a01");
    private static final UUID SPEED_ID = UUID.fromString("7f1f7a2e-9f4e-4c2b-9f36-6c0f5a1f1a02");
    private static final float TOOL_SPEED = 8F;
    /**
     * Keyed by player UUID, so every slime tool one player carries shares a single idle timer.
     */
    private static final Map<UUID, Long> LAST_NEED = new ConcurrentHashMap<>();
    private final Multimap<Attribute, AttributeModifier> attributes;

    public SlimeToolItem(Properties props) {
        super(props);
        // Applied only in the main hand (see m_7167_). Each modifier has its own fixed id.
        this.attributes = ImmutableMultimap.of(
                Attributes.f_22281_, new AttributeModifier(DAMAGE_ID, "Slime tool damage", 6.0, AttributeModifier.Operation.ADDITION),
                Attributes.f_22283_, new AttributeModifier(SPEED_ID, "Slime tool speed", -2.4, AttributeModifier.Operation.ADDITION));
    }

    /** Current morphed form (clamped to a valid value). */
    public static Form form(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // A stack with no tag reads as ordinal 0, the first form, BLOCK.
        int i = tag == null ? 0 : tag.m_128451_(FORM_KEY);
        // Out-of-range ordinals clamp to the nearest end, e.g. 9 gives SHIELD (index 6) and -1
        // gives BLOCK.
        return Form.values()[Math.max(0, Math.min(Form.values().length - 1, i))];
    }

    /** The form it reverts to. */
    public static Form defaultForm(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        int i = tag == null ? 0 : tag.m_128451_(DEFAULT_KEY);
        return Form.values()[Math.max(0, Math.min(Form.values().length - 1, i))];
    }

    /**
     * Also sets the current form, so the tool takes its new default at once instead of waiting for
     * a revert.
     */
    public static void setDefaultForm(ItemStack stack, Form form) {
        stack.m_41784_().m_128405_(DEFAULT_KEY, form.ordinal());
        stack.m_41784_().m_128405_(FORM_KEY, form.ordinal());
    }

    private static void setForm(ItemStack stack, Form form) {
        // Writes the tag only when the form actually changes.
        if (form(stack) != form) stack.m_41784_().m_128405_(FORM_KEY, form.ordinal());
    }

    /** True for a slime tool, or a Manilium sword whose block is a slime tool. */
    public static boolean holds(ItemStack stack) {
        if (stack.m_41720_() instanceof SlimeToolItem) return true;
        return stack.m_41720_() instanceof ManiliumSwordItem && ManiliumSwordItem.getBlock(stack).m_41720_() instanceof SlimeToolItem;
    }

    /**
     * Reverts a morphed Slime Tool to its default form once it has sat
     * idle for {@link #IDLE_TICKS}, so it snaps back some moments after the last
     * use. Does nothing while the player is actively using this stack.
     */
    public static void revert(ItemStack stack, Level level, Player player, Form def) {
        // The check uses ==, so only the exact stack instance being used blocks a revert, not an
        // equal copy.
        if (form(stack) == def || player.m_6117_() && player.m_21211_() == stack) return;
        // A player with no recorded use counts from tick 0.
        long idle = level.m_46467_() - LAST_NEED.getOrDefault(player.m_20148_(), 0L);
        // Strictly greater than: reverts once more than 60 ticks have passed since the last
        // recorded need.
        if (idle > IDLE_TICKS) setForm(stack, def);
    }

    /** Record + set that the tool was just needed (keeps it morphed). */
    public static void need(Player player, ItemStack stack, Form form) {
        setForm(stack, form);
        // The timestamp comes from the player's own level, the same clock revert compares against.
        LAST_NEED.put(player.m_20148_(), player.m_9236_().m_46467_());
    }

    /** The {@link Form} that can break a given block, or null if no tool fits. */
    @Nullable
    public static Form toolFor(BlockState state) {
        // Order is priority: a block in several mineable tags resolves to the first match, pickaxe
        // before axe, shovel and hoe.
        if (state.m_204336_(BlockTags.f_144282_)) return Form.PICKAXE; // mineable/pickaxe
        if (state.m_204336_(BlockTags.f_144280_)) return Form.AXE;     // mineable/axe
        if (state.m_204336_(BlockTags.f_144283_)) return Form.SHOVEL;  // mineable/shovel
        if (state.m_204336_(BlockTags.f_144281_)) return Form.HOE;     // mineable/hoe
        // Sword is checked last, so a block also in a mineable tag gets that tool form instead.
        if (state.m_60713_(Blocks.f_50033_) || state.m_204336_(BlockTags.f_278398_)) return Form.SWORD;
        return null;
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // Runs on the server only and only for players. Every inventory tick re-checks the idle
        // timer.
        if (level.f_46443_ || !(entity instanceof Player player)) return;
        revert(stack, level, player, defaultForm(stack));
    }

    /** Only re-equip on slot or item change, so form changes don't replay the animation. */
    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        return slotChanged || oldStack.m_41720_() != newStack.m_41720_();
    }

    /** Mines at tool speed whatever block one of its forms is good at. */
    @Override
    public float m_8102_(ItemStack stack, BlockState state) {
        Form f = toolFor(state);
        // Within the sword case, the block matched by identity mines at 15. Blocks matched only by
        // the tag get 1.5.
        if (f == Form.SWORD) return state.m_60713_(Blocks.f_50033_) ? 15F : 1.5F;
        // Every mineable-tag form shares TOOL_SPEED. Blocks no form fits mine at the base speed of
        // 1.
        return f != null ? TOOL_SPEED : 1F;
    }

    /** Drops the loot for blocks one of its forms can mine, up to diamond tier. */
    @Override
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        Form f = toolFor(state);
        // The sword form gives drops only for the one block checked by identity, not for the rest
        // of the tag.
        if (f == Form.SWORD) return state.m_60713_(Blocks.f_50033_);
        // Tool-form blocks also need a tier requirement that diamond meets.
        return f != null && TierSortingRegistry.isCorrectTierForDrops(Tiers.DIAMOND, state);
    }

    @Override
    public boolean m_6813_(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity entity) {
        // Costs 1 durability on the server, except for blocks whose m_60800_ value is exactly 0.
        if (!level.f_46443_ && state.m_60800_(level, pos) != 0.0F)
            stack.m_41622_(1, entity, e -> e.m_21166_(EquipmentSlot.MAINHAND));
        return true;
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Every hit costs 1 durability, whatever the current form.
        stack.m_41622_(1, attacker, e -> e.m_21166_(EquipmentSlot.MAINHAND));
        return true;
    }

    // Advertise every vanilla tool action so any tool-typed logic accepts a slime tool.
    @Override
    public boolean canPerformAction(ItemStack stack, ToolAction action) {
        return ToolActions.DEFAULT_SWORD_ACTIONS.contains(action)
                || ToolActions.DEFAULT_PICKAXE_ACTIONS.contains(action)
                || ToolActions.DEFAULT_AXE_ACTIONS.contains(action)
                || ToolActions.DEFAULT_SHOVEL_ACTIONS.contains(action)
                || ToolActions.DEFAULT_HOE_ACTIONS.contains(action)
                || ToolActions.DEFAULT_SHIELD_ACTIONS.contains(action);
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? attributes : super.m_7167_(slot);
    }

    // ── Tool-interaction actions (axe strip/scrape/wax off, shovel flatten,
    //    hoe till). Each action morphs into its form; normal use tries tilling
    //    first, while shift-use prioritizes shovel path-making and then falls
    //    through to the remaining tool actions. ──
    private record Action(net.minecraftforge.common.ToolAction action, Form form, SoundEvent sound) {}
    /**
     * List order is priority: the first action that changes the block wins. Normal use tries
     * tilling first.
     */
    private static final java.util.List<Action> ACTIONS_NORMAL = java.util.List.of(
            new Action(ToolActions.HOE_TILL, Form.HOE, SoundEvents.f_11955_),
            new Action(ToolActions.AXE_STRIP, Form.AXE, SoundEvents.f_11688_),
            new Action(ToolActions.AXE_SCRAPE, Form.AXE, SoundEvents.f_144059_),
            new Action(ToolActions.AXE_WAX_OFF, Form.AXE, SoundEvents.f_144060_),
            new Action(ToolActions.SHOVEL_FLATTEN, Form.SHOVEL, SoundEvents.f_12406_));
    /**
     * Same actions with shovel flattening first, then the rest in their normal order.
     */
    private static final java.util.List<Action> ACTIONS_SHIFT = java.util.List.of(
            new Action(ToolActions.SHOVEL_FLATTEN, Form.SHOVEL, SoundEvents.f_12406_),
            new Action(ToolActions.HOE_TILL, Form.HOE, SoundEvents.f_11955_),
            new Action(ToolActions.AXE_STRIP, Form.AXE, SoundEvents.f_11688_),
            new Action(ToolActions.AXE_SCRAPE, Form.AXE, SoundEvents.f_144059_),
            new Action(ToolActions.AXE_WAX_OFF, Form.AXE, SoundEvents.f_144060_));

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        BlockState state = level.m_8055_(pos);
        Player player = context.m_43723_();

        // With no player, use always follows the normal order.
        boolean shift = player != null && player.m_6144_();
        for (Action entry : (shift ? ACTIONS_SHIFT : ACTIONS_NORMAL)) {
            // Tilling and pathing need a non-bottom face with air above the block.
            if ((entry.action() == ToolActions.HOE_TILL
                    || entry.action() == ToolActions.SHOVEL_FLATTEN)
                    && (context.m_43719_() == Direction.DOWN || !level.m_8055_(pos.m_7494_()).m_60795_())) {
                continue;
            }
            // A null result, or the unchanged state, means this action does not apply, so the next
            // one is tried.
            BlockState result = state.getToolModifiedState(context, entry.action(), false);
            if (result != null && result != state) {
                level.m_5594_(player, pos, entry.sound(), SoundSource.BLOCKS, 1F, 1F);
                // Scraping and waxing off also play their vanilla world events.
                if (entry.action() == ToolActions.AXE_SCRAPE) {
                    level.m_5898_(player, 3005, pos, 0);
                } else if (entry.action() == ToolActions.AXE_WAX_OFF) {
                    level.m_5898_(player, 3004, pos, 0);
                }
                // Runs on both sides, so the form switch and idle timer are set wherever the use
                // lands.
                if (player != null) need(player, context.m_43722_(), entry.form());
                // The block change, game event and durability cost happen on the server only.
                if (!level.f_46443_) {
                    level.m_7731_(pos, result, 11);
                    level.m_220407_(GameEvent.f_157792_, pos, GameEvent.Context.m_223719_(player, result));
                    if (player != null) context.m_43722_().m_41622_(1, player, p -> p.m_21190_(context.m_43724_()));
                }
                return InteractionResult.m_19078_(level.f_46443_);
            }
        }
        // No action changed the block, so the use is left to other handlers.
        return InteractionResult.PASS;
    }

    // ── Shield: hold up to block (slime shield) ──
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Any right-click in the air morphs to SHIELD and starts the held use.
        need(player, stack, Form.SHIELD);
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) { return UseAnim.BLOCK; }

    @Override
    public int m_8105_(ItemStack stack) { return 72000; }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        // On release the timer restarts, so the 60-tick countdown runs from release rather than
        // from the first click.
        if (entity instanceof Player player) LAST_NEED.put(player.m_20148_(), level.m_46467_());
    }

    // ── Diamond-grade enchantability ──
    @Override
    public int m_6473_() { return Tiers.DIAMOND.m_6601_(); }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack, Enchantment enchantment) {
        EnchantmentCategory c = enchantment.f_44672_;
        // These four categories are accepted on top of anything the base item allows.
        return c == EnchantmentCategory.WEAPON || c == EnchantmentCategory.DIGGER
                || c == EnchantmentCategory.BREAKABLE || c == EnchantmentCategory.VANISHABLE
                || super.canApplyAtEnchantingTable(stack, enchantment);
    }

    @Override
    public boolean m_6832_(ItemStack stack, ItemStack mat) {
        // Either of the two items can repair it.
        return mat.m_150930_(Items.f_42518_) || mat.m_150930_(Items.f_42204_);
    }

    // ── Dye the Slime Tool like leather; undyed it uses the default slime green ──
    @Override
    public int m_41121_(ItemStack stack) {
        CompoundTag display = stack.m_41737_("display");
        // Without a display tag or a color entry of the checked type, the tool shows
        // DEFAULT_COLOR.
        return display != null && display.m_128425_("color", 99)
                ? display.m_128451_("color") : DEFAULT_COLOR;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> c) {
        c.accept(SlimeRenderer.extensions());
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        // The key comes from the lower-cased enum name, e.g. SHIELD gives
        // tooltip.ralsania.slime_form.shield.
        tip.add(Component.m_237110_("tooltip.ralsania.slime_default",
                Component.m_237115_("tooltip.ralsania.slime_form." + defaultForm(stack).name().toLowerCase()))
                .m_130940_(ChatFormatting.GREEN));
    }
}
