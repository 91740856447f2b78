package com.ralsania.item;

import com.ralsania.client.FireBlockRenderer;
import com.ralsania.entity.LeafProjectile;
import com.ralsania.mana.ManaManager;
import com.ralsania.mastery.Mastery;
import com.ralsania.registry.ModDataComponents;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * Leaf spells:
 * - Right-click: hold to heal the looked-at entity (or the caster) every few ticks.
 * - Sneak + right-click: hold to keep a barrier around the caster that heals
 *   every living entity inside it.
 *   Both cost mana up front and again every 100 ticks while held.
 * - Left-click: throw a leaf projectile.
 */
public class LeafBlockItem extends Item implements FloatingBlock {

    /** Persistent-NBT key: whether the current use is in area mode. */
    public static final String AREA_KEY = "LeafArea";

    /** Heal reach and amount per heal. */
    private static final double HEAL_RANGE = 8.0;
    private static final float HEAL_AMOUNT = 1.0F;
    /** Ticks between heals while held. */
    private static final int HEAL_INTERVAL_TICKS = 10;

    /** Horizontal half-width of the area heal box. */
    private static final double AREA_RADIUS = 2.5;
    /** Ticks between thrown shots. */
    private static final int SHOT_COOLDOWN_TICKS = 20;
    /** Mana for area mode per 100-tick cycle; single-target costs 1. */
    private static final int AREA_MANA = 2;

    public LeafBlockItem(Properties properties) {
        super(properties);
    }

    /** Items that can be used as a skin: any leaves plus a few extra items. */
    public static boolean isSkinItem(ItemStack stack) {
        return stack.m_204117_(ItemTags.f_13143_)
                || stack.m_150930_(Items.f_42259_) || stack.m_150930_(Items.f_42260_)
                || stack.m_150930_(Items.f_42023_) || stack.m_150930_(Items.f_42022_)
                || stack.m_150930_(Items.f_41953_) || stack.m_150930_(Items.f_41952_);
    }

    /** Log variant index used by the area barrier, chosen from the skin. */
    public static int logIndex(ItemStack stack) {
        // The first match wins, so the nether and mushroom checks must stay ahead of the wood
        // prefixes. There is no "oak" check, so such paths fall through to 0. Results range from 0
        // to 10.
        String path = BuiltInRegistries.f_257033_.m_7981_(skinStack(stack).m_41720_()).m_135815_();
        if (path.equals("nether_wart_block") || path.startsWith("crimson")) return 8;
        if (path.startsWith("warped")) return 9;
        if (path.contains("mushroom")) return 10;
        if (path.startsWith("spruce")) return 1;
        if (path.startsWith("birch")) return 2;
        if (path.startsWith("jungle")) return 3;
        if (path.startsWith("acacia")) return 4;
        if (path.startsWith("dark_oak")) return 5;
        if (path.startsWith("mangrove")) return 6;
        if (path.startsWith("cherry")) return 7;
        return 0;  // default
    }

    /** The skin stored on the stack, or the default leaves. */
    public static ItemStack skinStack(ItemStack stack) {
        // Null when no skin is stored. A stored id that maps to Items.f_41852_ also falls back to
        // the default.
        ResourceLocation skin = ModDataComponents.LEAF_SKIN.get(stack);
        if (skin != null) {
            Item item = BuiltInRegistries.f_257033_.m_7745_(skin);
            if (item != Items.f_41852_) {
                // A fresh single stack is built on every call.
                return new ItemStack(item);
            }
        }
        return new ItemStack(Items.f_41896_);
    }

    /** The leaf rendered with its current skin. */
    @Override
    public BlockState displayState(ItemStack stack) {
        Item skin = skinStack(stack).m_41720_();
        // Two skins map to fixed blocks. Other block items show their own block, and non-block
        // items show Blocks.f_50050_.
        if (skin == Items.f_41953_) return Blocks.f_50181_.m_49966_();
        if (skin == Items.f_41952_) return Blocks.f_50180_.m_49966_();
        return skin instanceof BlockItem blockItem
                ? blockItem.m_40614_().m_49966_()
                : Blocks.f_50050_.m_49966_();
    }

    /**
     * Sneaking selects the leaf *area* (heals entities inside the barrier); otherwise
     * hold to channel, healing the targeted entity or the caster.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // A refused payment returns before anything is stored, so AREA_KEY keeps its previous
        // value.
        if (!ManaManager.tryConsume(player, player.m_6144_() ? AREA_MANA : 1)) {
            return InteractionResultHolder.m_19100_(player.m_21120_(hand));
        }
        // The mode is stored once per use and read back every tick, so it stays fixed for the
        // whole hold and matches the cost just paid.
        player.getPersistentData().m_128379_(AREA_KEY, player.m_6144_());
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(player.m_21120_(hand));
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // This is the hold limit in ticks; m_5929_ subtracts the remaining duration from it to get
        // ticksUsed.
        return 72000;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.NONE;
    }

    @Override
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
        // Healing, charging and effects happen only on the ServerLevel path with a Player user.
        if (level.f_46443_ || !(entity instanceof Player player) || !(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // Ticks since the use began. For example, 72000 - 71900 = 100, which is a charge tick.
        int ticksUsed = m_8105_(stack) - remainingUseDuration;
        boolean area = player.getPersistentData().m_128471_(AREA_KEY);
        // The start of a use is already paid for in m_7203_, so tick 0 is skipped and later
        // charges fall at 100, 200, 300 ticks. If a charge fails, m_21253_ is called and that tick
        // neither heals nor refreshes the barrier.
        if (ticksUsed > 0 && ticksUsed % 100 == 0
                && !ManaManager.tryConsume(player, area ? AREA_MANA : 1)) {
            player.m_21253_();
            return;
        }
        if (area) {
            areaTick(serverLevel, player, ticksUsed);
        } else if (ticksUsed % HEAL_INTERVAL_TICKS == 0) {
            LivingEntity target = lookedAt(serverLevel, player);
            // With nothing aimed at, the caster is healed instead.
            LivingEntity healed = target != null ? target : player;
            healed.m_5634_(HEAL_AMOUNT);
            serverLevel.m_8767_(ParticleTypes.f_123748_, healed.m_20185_(),
                    healed.m_20186_() + healed.m_20206_() * 0.6, healed.m_20189_(), 4, 0.3, 0.4, 0.3, 0.02);
            serverLevel.m_6263_(null, healed.m_20185_(), healed.m_20186_(), healed.m_20189_(),
                    SoundEvents.f_144243_, SoundSource.PLAYERS, 0.5F, 1.4F);
        }
    }

    /** Keeps the barrier around the player and heals entities inside it. */
    private void areaTick(ServerLevel level, Player player, int ticksUsed) {
        // The barrier is refreshed every tick, keyed by m_20148_. The heal box follows the centre
        // this returns rather than the player's own position. The log index comes from the stack
        // in use.
        BlockPos center = BarrierWall.tick(level, player.m_20148_(), player.m_20183_(), logIndex(FloatingBlock.inner(player.m_21211_())));
        Vec3 c = Vec3.m_82539_(center);
        // Every heal interval: heal all living entities in the area and show hearts.
        if (ticksUsed % HEAL_INTERVAL_TICKS == 0) {
            // The box is 5 wide on both horizontal axes and runs from 1 below to 3 above the
            // centre.
            AABB band = new AABB(c.f_82479_ - AREA_RADIUS, c.f_82480_ - 1, c.f_82481_ - AREA_RADIUS,
                    c.f_82479_ + AREA_RADIUS, c.f_82480_ + 3, c.f_82481_ + AREA_RADIUS);
            // Any entity in the box that passes m_6084_ is healed, including the caster and
            // hostile mobs.
            for (LivingEntity ally : level.m_6443_(LivingEntity.class, band, LivingEntity::m_6084_)) {
                ally.m_5634_(HEAL_AMOUNT);
            }
            for (int i = 0; i < 10; i++) {
                // Offsets of (r - 0.5) * 4.5 spread hearts up to 2.25 either side of the centre
                // and 0 to 2 above it.
                level.m_8767_(ParticleTypes.f_123748_, c.f_82479_ + (level.f_46441_.m_188500_() - 0.5) * 4.5,
                        c.f_82480_ + level.f_46441_.m_188500_() * 2.0,
                        c.f_82481_ + (level.f_46441_.m_188500_() - 0.5) * 4.5, 1, 0.0, 0.1, 0.0, 0.01);
            }
        }
    }

    /** Releasing use removes the barrier. */
    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (level instanceof ServerLevel serverLevel && entity instanceof Player player) {
            // Uses the same m_20148_ key that BarrierWall.tick uses in areaTick.
            BarrierWall.clear(serverLevel, player.m_20148_());
        }
    }

    /** Safety net: drop the barrier when the player is no longer using a leaf block. */
    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        // Runs only on every 10th tick of the player's counter, and only while a LeafBlockItem is
        // in the inventory.
        if (level instanceof ServerLevel serverLevel && entity instanceof Player player
                && player.f_19797_ % 10 == 0) {
            // This checks the item being used, not this stack and not AREA_KEY, so any use of a
            // LeafBlockItem keeps the barrier.
            boolean channelingArea = player.m_6117_()
                    && FloatingBlock.innerItem(player.m_21211_()) instanceof LeafBlockItem;
            if (!channelingArea) BarrierWall.clear(serverLevel, player.m_20148_());
        }
    }

    /** Nearest living entity within reach that the player is aiming at. */
    private LivingEntity lookedAt(ServerLevel level, Player player) {
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(Mastery.range(player, HEAL_RANGE)));
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity candidate : level.m_6443_(LivingEntity.class,
                new AABB(eye, end).m_82400_(1.0), c -> c != player && c.m_6084_() && !c.m_5833_())) {
            // Each box grows by 0.3 to make aiming easier. A candidate the segment misses gets
            // MAX_VALUE and, because the comparison is strict, never becomes best. Null is
            // returned when nothing is hit.
            Optional<Vec3> hit = candidate.m_20191_().m_82400_(0.3).m_82371_(eye, end);
            double dist = hit.isPresent() ? eye.m_82557_(hit.get()) : Double.MAX_VALUE;
            if (dist < bestDist) {
                bestDist = dist;
                best = candidate;
            }
        }
        return best;
    }

    /** Left-click: throw a leaf projectile carrying this skin. */
    @Override
    public boolean onEntitySwing(ItemStack stack, LivingEntity entity) {
        if (!Mastery.swingAllowed(entity, stack)) return false;
        if (!(entity instanceof Player player) || !(player.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        // No throw happens while a use is in progress or during the cooldown. The cooldown is set
        // before the projectile spawns.
        if (player.m_6117_() || player.m_36335_().m_41519_(this)) {
            return false;
        }
        player.m_36335_().m_41524_(this, SHOT_COOLDOWN_TICKS);
        LeafProjectile leaf = new LeafProjectile(level, player);
        leaf.m_37446_(skinStack(stack));
        leaf.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, 1.8F, 0.5F);
        level.m_7967_(leaf);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11988_, SoundSource.PLAYERS, 1.0F, 1.4F);
        // Returns false on every path, including after a throw.
        return false;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private FireBlockRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Created on the first request and reused afterwards.
                if (renderer == null) renderer = new FireBlockRenderer();
                return renderer;
            }

            @Override
            public HumanoidModel.ArmPose getArmPose(
                    LivingEntity itemHolder, InteractionHand hand, ItemStack itemStack) {
                return HumanoidModel.ArmPose.BLOCK;
            }
        });
    }
}
