/*
 * Turns a sword into a holder for one stored item, or leaves it a plain sword when no stored item
 * exists. The stored item lives as a compound under BLOCK_KEY in the sword's NBT. getBlock and
 * setBlock keep that compound and a decoded-stack cache in step. Use, long use, swing, tick and
 * tooltip are forwarded to the stored item; each forward that can change it takes a tag snapshot
 * first and calls writeBack after. A stored SlimeToolItem also changes mining speed, drop checks,
 * tool actions and hits, and the tick reverts its form on the server. When the dual-hand flag is
 * set, off-hand right click calls BeastSwordItem.offhandSwing instead.
 */
package com.ralsania.item;

import com.ralsania.client.ManiliumSwordRenderer;
import com.ralsania.leviathan.BeastSwordItem;
import com.ralsania.registry.ModItems;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.TierSortingRegistry;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;

/**
 * Меч из маниума — два режима:
 *
 *  1) Блок внутри ({@code MagicSwordBlock}): использование, тик, взмах и тултип
 *     пробрасываются в хранимый предмет (например, {@code SlimeToolItem}).
 *  2) Без блока (по умолчанию): стандартный {@link SwordItem}, урон 32.
 *
 * Двуручный режим: если {@code MagicDualHand}, ПКМ левой рукой делает взмах
 * через {@link BeastSwordItem}.
 */
public class ManiliumSwordItem extends SwordItem implements DyeableLeatherItem {
    /**
     * Returned by m_41121_ whenever the display tag has no colour entry.
     */
    public static final int DEFAULT_COLOR = 0x7FE6FF;

    /**
     * The presence of this key in the root tag alone decides whether the sword forwards to a
     * stored item.
     */
    private static final String BLOCK_KEY = "MagicSwordBlock";

    /** Тир маниума: прочность 2500, уровень 4. */
    public static final Tier TIER = new Tier() {
        // These values only matter where the code reads TIER; the mining path for slime forms
        // returns m_6624_ (9.5f) directly.
        @Override
        public int m_6609_() {
            return 2500;
        }
        @Override
        public float m_6624_() {
            return 9.5f;
        }
        @Override
        public float m_6631_() {
            return 5f;
        }
        @Override
        public int m_6604_() {
            return 4;
        }
        @Override
        public int m_6601_() {
            return 18;
        }
        @Override
        public Ingredient m_6282_() {
            // The ingot is fetched from its registry object on each call, not when TIER is built,
            // so the class can load before that object is filled.
            return Ingredient.m_43929_(ModItems.MANILIUM_INGOT.get());
        }
    };

    /** Кэш {@code ItemStack} блока, пересоздаётся только при смене NBT. */
    private record Cached(Tag source, ItemStack block) {}

    /**
     * Read and written only inside the synchronized getBlock and setBlock. Weak keys let an entry
     * go once its sword stack is no longer referenced.
     */
    private static final Map<ItemStack, Cached> CACHE = new WeakHashMap<>();

    /** NBT-флаг двуручного режима. */
    public static final String DUAL_KEY = "MagicDualHand";

    /**
     * Fixes the tier to TIER, the attack bonus to 32 and the speed to -2.4f; subclasses pick their
     * own values through the protected constructor.
     */
    public ManiliumSwordItem(Item.Properties p) {
        super(TIER, 32, -2.4f, p);
    }

    protected ManiliumSwordItem(Tier tier, int atk, float speed, Item.Properties p) {
        super(tier, atk, speed, p);
    }

    /**
     * Вернуть внутренний блок-стак. Если блока нет — {@code ItemStack.EMPTY}.
     * Кэш по ссылке на исходный {@code Tag}.
     */
    public static synchronized ItemStack getBlock(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // A missing tag and a missing key both give null here and lead to the same empty result.
        Tag src = tag == null ? null : tag.m_128423_(BLOCK_KEY);
        if (src == null) {
            // Drops any stale entry so a later store under the same stack cannot hit an old
            // decode.
            CACHE.remove(stack);
            return ItemStack.f_41583_;
        }
        Cached c = CACHE.get(stack);
        // The check is by reference: the entry is reused only while the exact Tag object cached
        // earlier is still under the key, and any replaced compound is decoded again.
        if (c == null || c.source() != src) {
            // The value under BLOCK_KEY must be a CompoundTag; any other tag type fails this cast.
            c = new Cached(src, ItemStack.m_41712_((CompoundTag) src));
            CACHE.put(stack, c);
        }
        // The same stack object comes back on each hit, so callers that change it must pass it to
        // writeBack or setBlock to persist the change.
        return c.block();
    }

    /** Удалить флаг / установить блок. После прямого мутата вызвать, чтобы NBT + кэш были консистентны. */
    public static synchronized void setBlock(ItemStack stack, ItemStack block) {
        // An empty block clears the stored item: the key and the cache entry both go.
        if (block.m_41619_()) {
            if (stack.m_41783_() != null) stack.m_41783_().m_128473_(BLOCK_KEY);
            CACHE.remove(stack);
            return;
        }
        CompoundTag tag = block.m_41739_(new CompoundTag());
        stack.m_41784_().m_128365_(BLOCK_KEY, tag);
        // Caches the passed stack with the exact compound just stored, so the next getBlock
        // matches by reference and returns this object without decoding.
        CACHE.put(stack, new Cached(tag, block));
    }

    /** Вернуть изменённый блок обратно, только если NBT изменился (или стак обнулился). */
    private static void writeBack(ItemStack sword, ItemStack block, @Nullable CompoundTag before) {
        // Rewrites only when the tag differs from the snapshot or the stack became empty. For
        // example, a null snapshot and a still-null tag on a non-empty stack skip the write, while
        // an empty stack always goes to setBlock, which removes the key.
        if (!Objects.equals(before, block.m_41783_()) || block.m_41619_()) setBlock(sword, block);
    }

    /** Снимок NBT блока до мутации — null, если его не было. */
    @Nullable
    private static CompoundTag snapshot(ItemStack block) {
        // Taken before a forwarded call and compared in writeBack; null means the stored stack had
        // no tag.
        return block.m_41783_() == null ? null : block.m_41783_().m_6426_();
    }

    /** Цвет из {@code display.color}, иначе {@link #DEFAULT_COLOR}. */
    @Override
    public int m_41121_(ItemStack stack) {
        CompoundTag c = stack.m_41737_("display");
        // Any stack without a display compound or without a colour entry falls back to
        // DEFAULT_COLOR.
        return c != null && c.m_128425_("color", 99) ? c.m_128451_("color") : DEFAULT_COLOR;
    }

    /* ----- делегирование в SlimeToolItem ----- */

    public static boolean hasSlime(ItemStack stack) {
        // An empty stored stack is not a SlimeToolItem, so a sword without a stored item is never
        // treated as slime.
        return getBlock(stack).m_41720_() instanceof SlimeToolItem;
    }
    /** Дефолт из блока, только не блок/щит. */
    public static SlimeToolItem.Form slimeDefault(ItemStack stack) {
        var f = SlimeToolItem.defaultForm(stack);
        // Mapping BLOCK and SHIELD to SWORD means the tick revert never moves the slime into those
        // two forms.
        return f == SlimeToolItem.Form.BLOCK || f == SlimeToolItem.Form.SHIELD ? SlimeToolItem.Form.SWORD : f;
    }
    /** Текущая форма; блок/щит заменяются мечом. */
    public static SlimeToolItem.Form slimeForm(ItemStack stack) {
        var f = SlimeToolItem.form(stack);
        return f == SlimeToolItem.Form.BLOCK || f == SlimeToolItem.Form.SHIELD ? SlimeToolItem.Form.SWORD : f;
    }

    /* ----- делегирование копателя ----- */

    @Override
    public float m_8102_(ItemStack stack, BlockState state) {
        if (hasSlime(stack)) {
            SlimeToolItem.Form f = SlimeToolItem.toolFor(state);
            // Example: with a slime stored, a block whose toolFor gives a non-sword form mines at
            // TIER's 9.5f; a null or SWORD result falls through to the sword speed.
            if (f != null && f != SlimeToolItem.Form.SWORD) return TIER.m_6624_();
        }
        return super.m_8102_(stack, state);
    }

    @Override
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        if (hasSlime(stack)) {
            SlimeToolItem.Form f = SlimeToolItem.toolFor(state);
            // Drop correctness for such blocks is judged against Tiers.NETHERITE, not TIER.
            if (f != null && f != SlimeToolItem.Form.SWORD)
                return TierSortingRegistry.isCorrectTierForDrops(Tiers.NETHERITE, state);
        }
        return super.isCorrectToolForDrops(stack, state);
    }

    @Override
    public boolean canPerformAction(ItemStack stack, ToolAction action) {
        // With a slime stored, the sword accepts the union of the default sword, pickaxe, axe,
        // shovel and hoe actions.
        if (hasSlime(stack)) return ToolActions.DEFAULT_SWORD_ACTIONS.contains(action)
                || ToolActions.DEFAULT_PICKAXE_ACTIONS.contains(action)
                || ToolActions.DEFAULT_AXE_ACTIONS.contains(action)
                || ToolActions.DEFAULT_SHOVEL_ACTIONS.contains(action)
                || ToolActions.DEFAULT_HOE_ACTIONS.contains(action);
        return super.canPerformAction(stack, action);
    }

    /** Копание. Блоки с нулевой твёрдостью не тратят прочность. */
    @Override
    public boolean m_6813_(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity entity) {
        // Only slime forms other than SWORD take the custom path; everything else mines as a
        // normal sword.
        SlimeToolItem.Form tool = hasSlime(stack) ? SlimeToolItem.toolFor(state) : null;
        if (tool == null || tool == SlimeToolItem.Form.SWORD) return super.m_6813_(stack, level, state, pos, entity);
        // Durability drops by one only on the server and only for blocks with non-zero hardness;
        // the callback marks the main-hand slot.
        if (!level.f_46443_ && state.m_60800_(level, pos) != 0F) stack.m_41622_(1, entity, e -> e.m_21166_(EquipmentSlot.MAINHAND));
        return true;
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // The elemental hit runs before the sword's own hit handling, and only with a slime
        // stored.
        if (hasSlime(stack)) UnstableTools.elementalHit(target, attacker);
        return super.m_7579_(stack, target, attacker);
    }

    /* ----- двуручный режим для BeastSwordItem ----- */

    /** NBT-флаг {@code MagicDualHand}. */
    public static boolean dualHand(ItemStack stack) {
        // Gives false when the stack has no tag or the flag is absent.
        return stack.m_41783_() != null && stack.m_41783_().m_128471_(DUAL_KEY);
    }

    /* ----- правый клик: двуручный взмах левой рукой или делегирование блоку ----- */

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack sword = player.m_21120_(hand);
        // двуручный режим: левой рукой — взмах, ранний выход
        if (hand == InteractionHand.OFF_HAND && dualHand(sword) && !player.m_6144_()) {
            BeastSwordItem.offhandSwing(level, player);
            return InteractionResultHolder.m_19096_(sword);
        }
        ItemStack blk = getBlock(sword);
        if (blk.m_41619_()) return super.m_7203_(level, player, hand);
        // делегируем под-предмету, результат — сам меч
        CompoundTag before = snapshot(blk);
        // The sub-item gets the player and hand, not blk, so any stack it reads from that hand is
        // the sword itself.
        InteractionResultHolder<ItemStack> r = blk.m_41720_().m_7203_(level, player, hand);
        writeBack(sword, blk, before);
        // The sub-item's result type is kept, but the stack is always the sword, so the held item
        // never becomes the stored one.
        return new InteractionResultHolder<>(r.m_19089_(), sword);
    }

    /** ПКМ по блоку с blk-формой — пробрасываем контекст в blk. */
    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        ItemStack blk = getBlock(ctx.m_43722_());
        if (blk.m_41619_()) return super.m_6225_(ctx);
        // The context is passed unchanged, so its item stack is the sword; the hoe-form check
        // below reads the form from the sword for that reason.
        InteractionResult r = blk.m_41720_().m_6225_(ctx);
        // без shift, если сработала форма мотыги, — вспахиваем 3×3 вокруг
        Player pl = ctx.m_43723_();
        // The area tilling runs only when the stored item is a slime, the first call's result
        // passes m_19077_, the player exists and is not sneaking, the form is HOE, the level is
        // server-side and the clicked face is not DOWN.
        if (blk.m_41720_() instanceof SlimeToolItem && r.m_19077_() && pl != null && !pl.m_6144_()
                && SlimeToolItem.form(ctx.m_43722_()) == SlimeToolItem.Form.HOE && !ctx.m_43725_().f_46443_
                && ctx.m_43719_() != Direction.DOWN) {
            BlockPos c = ctx.m_8083_();
            // Walks the 3×3 square on the clicked block's layer; the centre is skipped because the
            // first call already handled it, leaving eight neighbours.
            for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
                BlockPos p = c.m_7918_(dx, 0, dz);
                if (dx == 0 && dz == 0) continue;
                // A neighbour is tried only when the block above it passes m_60795_. Each
                // synthetic hit targets its UP face with the point raised 0.5, so for a clicked
                // block at x=10, z=10 the neighbours span x and z from 9 to 11.
                if (ctx.m_43725_().m_8055_(p.m_7494_()).m_60795_())
                    blk.m_41720_().m_6225_(new UseOnContext(pl, ctx.m_43724_(), new BlockHitResult(
                            Vec3.m_82512_(p).m_82520_(0, 0.5, 0), Direction.UP, p, false)));
            }
        }
        // Results of the neighbour calls are ignored; only the centre's result is returned.
        return r;
    }

    /* ----- длительное использование пробрасывается в blk ----- */

    @Override
    public int m_8105_(ItemStack stack) {
        ItemStack blk = getBlock(stack);
        // The duration and animation come from the stored item, called with blk rather than the
        // sword.
        return blk.m_41619_() ? super.m_8105_(stack) : blk.m_41720_().m_8105_(blk);
    }
    @Override
    public UseAnim m_6164_(ItemStack stack) {
        ItemStack blk = getBlock(stack);
        return blk.m_41619_() ? super.m_6164_(stack) : blk.m_41720_().m_6164_(blk);
    }
    @Override
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int count) {
        ItemStack blk = getBlock(stack);
        if (!blk.m_41619_()) {
            CompoundTag before = snapshot(blk);
            // Per-tick long-use ticks and the release are sent to the stored item with blk, then
            // persisted by writeBack.
            blk.m_41720_().m_5929_(level, entity, blk, count);
            writeBack(stack, blk, before);
        }
    }
    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int remaining) {
        ItemStack blk = getBlock(stack);
        if (!blk.m_41619_()) {
            CompoundTag before = snapshot(blk);
            blk.m_41720_().m_5551_(blk, level, entity, remaining);
            writeBack(stack, blk, before);
        }
    }

    /* ----- взмах пробрасывается в blk ----- */

    @Override
    public boolean onEntitySwing(ItemStack stack, LivingEntity entity) {
        ItemStack blk = getBlock(stack);
        if (!blk.m_41619_()) {
            CompoundTag before = snapshot(blk);
            blk.m_41720_().onEntitySwing(blk, entity);
            writeBack(stack, blk, before);
        }
        // The result is false in every case, whatever the stored item's swing handler returned.
        return false;
    }

    /* ----- тик: делегируем под-предмету ----- */

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        super.m_6883_(stack, level, entity, slot, selected);
        // на сервере возвращаем форму слизи к дефолтной
        if (!level.f_46443_ && entity instanceof Player pl && hasSlime(stack)) SlimeToolItem.revert(stack, level, pl, slimeDefault(stack));
        // Read only after revert ran, so the forwarded tick sees the tag as it stands at this
        // point.
        ItemStack blk = getBlock(stack);
        if (!blk.m_41619_()) {
            CompoundTag before = snapshot(blk);
            blk.m_41720_().m_6883_(blk, level, entity, slot, selected);
            writeBack(stack, blk, before);
        }
    }

    /* ----- тултип: двуручный режим + блок ----- */

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        // The dual-hand line comes first, then exactly one of the empty or stored-item lines.
        if (dualHand(stack))
            tip.add(Component.m_237115_("tooltip.ralsania.dual_hand").m_130940_(ChatFormatting.RED));
        ItemStack blk = getBlock(stack);
        if (blk.m_41619_()) tip.add(Component.m_237115_("tooltip.ralsania.sword_empty").m_130940_(ChatFormatting.GRAY));
        else {
            // The stored stack's name goes into the translation as its argument; a slime adds one
            // more green line.
            tip.add(Component.m_237110_("tooltip.ralsania.sword_block", blk.m_41786_()).m_130940_(ChatFormatting.AQUA));
            if (blk.m_41720_() instanceof SlimeToolItem) tip.add(Component.m_237115_("tooltip.ralsania.sword_slime").m_130940_(ChatFormatting.GREEN));
        }
    }

    /* ----- client renderer + arm-pose delegation ----- */

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private ManiliumSwordRenderer renderer;
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // One renderer is made on the first request and reused for this extension object.
                if (renderer == null) renderer = new ManiliumSwordRenderer();
                return renderer;
            }
            @Override
            public HumanoidModel.ArmPose getArmPose(
                    LivingEntity entity, InteractionHand hand, ItemStack stack) {
                ItemStack blk = getBlock(stack);
                // Gives null unless a stored item exists, m_6117_ is true for the entity and
                // m_7655_ equals this hand; then the pose comes from the stored item's own client
                // extension, called with blk.
                return blk.m_41619_() || !entity.m_6117_() || entity.m_7655_() != hand ? null
                        : IClientItemExtensions.of(blk).getArmPose(entity, hand, blk);
            }
        });
    }
}
