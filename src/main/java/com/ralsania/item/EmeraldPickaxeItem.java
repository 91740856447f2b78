/*
 * Pickaxe item whose sneak-use charges while held, showing a green particle rotor, and which, if
 * released after CHARGE_TICKS of holding, spends MANA_COST mana and queues a tunnel dig. Each
 * queued Dig goes into one static list shared by every server level. The level-tick handler
 * advances each dig only in its own dimension, by SLICES_PER_TICK cross-sections per tick, and
 * drops it once a step reports the tunnel finished or cut off. The server-stopping handler empties
 * the list. Each slice clears a SIZE by SIZE square of diggable blocks that PlacedBlocks does not
 * mark, and replaces lava found in a one-block ring around the square with a fixed block.
 */
package com.ralsania.item;

import com.ralsania.event.Achievements;
import com.ralsania.event.PlacedBlocks;
import com.ralsania.mana.ManaManager;
import com.ralsania.network.ModNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeTier;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "ralsania")
public class EmeraldPickaxeItem extends PickaxeItem {
    public static final Tier TIER = new ForgeTier(4, 0, 11.0F, 5.0F, 22, BlockTags.f_144284_,
            () -> Ingredient.m_43929_(Items.f_42110_));
    /**
     * Ticks of holding needed for a full charge; the charge ratio reaches 1.0 here, and a release
     * before it does nothing.
     */
    public static final int CHARGE_TICKS = 20;
    public static final int MANA_COST = 6;
    public static final int SIZE = 8;    // cross-section edge
    /**
     * Slices per tunnel; at SLICES_PER_TICK = 4, a full tunnel takes 25 level ticks to finish.
     */
    public static final int LENGTH = 100;
    private static final int SLICES_PER_TICK = 4;
    private static final DustParticleOptions GREEN = new DustParticleOptions(
            new Vector3f(0.2F, 0.95F, 0.45F), 1.4F);

    public EmeraldPickaxeItem() {
        super(TIER, 6, -2.8F, new Item.Properties()
                .m_41497_(Rarity.EPIC)
                .m_41486_()
                .m_41487_(1));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    @Override
    public boolean m_8120_(ItemStack stack) {
        return true;
    }

    @Override
    public int getEnchantmentValue(ItemStack stack) {
        return 22;
    }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack, Enchantment enchantment) {
        // Two enchantments are refused on top of whatever the superclass already refuses.
        return enchantment != Enchantments.f_44986_
                && enchantment != Enchantments.f_44962_
                && super.canApplyAtEnchantingTable(stack, enchantment);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Use begins only while sneaking and while this item has no cooldown, which is set to 40
        // ticks after each tunnel; otherwise the stack comes back in the other result holder.
        if (player.m_6144_() && !player.m_36335_().m_41519_(this)) {
            player.m_6672_(hand);
            return InteractionResultHolder.m_19096_(stack);
        }
        return InteractionResultHolder.m_19098_(stack);
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // Charge ticks are measured from this fixed count: with 71980 remaining, 72000 - 71980 =
        // 20 ticks, which is a full charge.
        return 72000;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.SPEAR;
    }

    @Override
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remaining) {
        // Runs only on the server, since the particles and sounds are sent through ServerLevel.
        if (!(level instanceof ServerLevel level2)) {
            return;
        }
        int ticks = m_8105_(stack) - remaining;
        // The ratio grows linearly and is clamped; for example, 10 ticks gives 10 / 20 = 0.5.
        float charge = Math.min(1.0F, ticks / (float) CHARGE_TICKS);
        Vec3 center = entity.m_146892_().m_82549_(entity.m_20154_().m_82490_(0.9)).m_82492_(0.0, 0.25, 0.0);
        // a tight green rotor of dust
        for (int i = 0; i < 2; i++) {
            // The two particles sit half a turn apart (i * PI); the turn per tick rises from 0.4
            // to 0.9 radians as the charge fills.
            double a = ticks * (0.4 + 0.5 * charge) + i * Math.PI;
            // The radius tightens from 0.55 at no charge to 0.25 at full charge.
            double r = 0.55 - 0.3 * charge;
            level2.m_8767_(GREEN, center.f_82479_ + Math.cos(a) * r,
                    center.f_82480_ + Math.sin(a * 0.5) * 0.2,
                    center.f_82481_ + Math.sin(a) * r, 1, 0.0, 0.0, 0.0, 0.0);
        }
        if (ticks % 4 == 0) {
            level2.m_8767_(ParticleTypes.f_123748_, center.f_82479_, center.f_82480_, center.f_82481_,
                    2, 0.2, 0.2, 0.2, 0.0);
        }
        // An equality test, so the sound and burst fire exactly once, on the tick the charge
        // completes.
        if (ticks == CHARGE_TICKS) {
            level2.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                    SoundEvents.f_144243_, SoundSource.PLAYERS, 1.4F, 1.6F);
            level2.m_8767_(ParticleTypes.f_123810_, center.f_82479_, center.f_82480_, center.f_82481_,
                    12, 0.1, 0.1, 0.1, 0.12);
        }
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int remaining) {
        if (!(level instanceof ServerLevel level2) || !(entity instanceof Player player)) {
            return;
        }
        int ticks = m_8105_(stack) - remaining;
        // An early release returns before any mana is spent or any cooldown is set.
        if (ticks < CHARGE_TICKS) {
            return;
        }
        // If mana cannot be consumed, nothing happens: no tunnel, no achievement and no cooldown.
        if (!ManaManager.tryConsume(player, MANA_COST)) {
            return;
        }
        // Only queues the dig; the blocks are removed over later level ticks.
        tunnel(level2, player);
        Achievements.grant(player, "main/pickaxe_ability");
        player.m_36335_().m_41524_(this, 40);
        level2.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11913_, SoundSource.PLAYERS, 0.8F, 1.5F);
        level2.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_144050_, SoundSource.PLAYERS, 1.6F, 0.6F);
        ModNetwork.shake(level2, player.m_20182_(), 16.0, 0.6F, 8);
    }

    /** Blocks the pickaxe chews through in a tunnel; ores are left in place. */
    private static boolean diggable(BlockState state) {
        // Air and ores are rejected before any other check, so a tag match further down cannot
        // override this.
        if (state.m_60795_() || state.m_204336_(Tags.Blocks.ORES)) {
            return false;
        }
        // blocks with block entities and unbreakable blocks are left alone
        if (state.m_155947_() || state.m_60800_(EmptyBlockGetter.INSTANCE, BlockPos.f_121853_) < 0.0F) {
            return false;
        }
        // Everything else is dug only if it matches one of the listed block tags or blocks.
        return state.m_204336_(BlockTags.f_13061_) || state.m_204336_(BlockTags.f_13062_)
                || state.m_204336_(BlockTags.f_144274_) || state.m_204336_(BlockTags.f_13029_)
                || state.m_60713_(Blocks.f_49994_) || state.m_60713_(Blocks.f_50652_)
                || state.m_60713_(Blocks.f_152551_) || state.m_60713_(Blocks.f_152497_)
                || state.m_60713_(Blocks.f_152597_) || state.m_60713_(Blocks.f_152537_)
                || state.m_60713_(Blocks.f_50062_) || state.m_60713_(Blocks.f_50394_)
                || state.m_60713_(Blocks.f_50259_) || state.m_60713_(Blocks.f_50129_)
                || state.m_60713_(Blocks.f_50079_) || state.m_60713_(Blocks.f_50352_)
                || state.m_204336_(BlockTags.f_198156_) || state.m_60713_(Blocks.f_50135_)
                || state.m_60713_(Blocks.f_50136_) || state.m_60713_(Blocks.f_50450_)
                || state.m_60713_(Blocks.f_152588_) || state.m_204336_(BlockTags.f_144266_)
                || state.m_204336_(BlockTags.f_144267_);
    }

    /** Tunnels in progress, each advanced slice-by-slice every tick. */
    private static final List<Dig> DIGS = new ArrayList<>();

    /**
     * One tunnel in progress: start is a corner of the bore, and fwd, side and upAxis form its
     * frame. slice is the next cross-section to dig, and dug counts the blocks cleared so far,
     * which decides whether the player gets the "nothing" message.
     */
    private static final class Dig {
        final ResourceKey<Level> dim;
        final UUID owner;
        final BlockPos start;
        final Direction fwd, side, upAxis;
        int slice, dug;

        Dig(ServerLevel level, Player player, BlockPos start, Direction fwd,
                Direction side, Direction upAxis) {
            this.dim = level.m_46472_();
            this.owner = player.m_20148_();
            this.start = start;
            this.fwd = fwd;
            this.side = side;
            this.upAxis = upAxis;
        }

        BlockPos at(int f, int s, int u) {
            // Moves f steps along fwd, s along side and u along upAxis from start; negative values
            // go the opposite way.
            return start.m_5484_(fwd, f).m_5484_(side, s).m_5484_(upAxis, u);
        }

        /** Excavate one cross-section. Returns false once the tunnel is done/cut off. */
        boolean step(ServerLevel level) {
            // Post-increment, so a slice index is used up even when this call returns false.
            int f = slice++;
            // Ends the dig after LENGTH slices, or early when the check on the slice's centre
            // fails, which cuts the tunnel short.
            if (f >= LENGTH || !level.m_46749_(at(f, SIZE / 2, SIZE / 2))) {
                return false;
            }
            if (f == 0) {
                // Before the first slice, lava in the cross-section just behind the start (f = -1)
                // is capped.
                capLava(level, -1);
            }
            // s and u each run from -1 to SIZE, giving 10 by 10 = 100 positions. The 36 positions
            // on the outer ring are walls, where only lava is sealed; the inner 64 may be cleared.
            for (int s = -1; s <= SIZE; s++) {
                for (int u = -1; u <= SIZE; u++) {
                    BlockPos p = at(f, s, u);
                    BlockState state = level.m_8055_(p);
                    boolean wall = s < 0 || s >= SIZE || u < 0 || u >= SIZE;
                    if (state.m_60819_().m_205070_(FluidTags.f_13132_)) {
                        // seal lava so it cannot flow into the tunnel
                        level.m_7731_(p, Blocks.f_50069_.m_49966_(), 2);
                    } else if (!wall && diggable(state) && !PlacedBlocks.isPlaced(level, p)) {
                        // Flag 2 is passed to m_7731_ for every block cleared.
                        level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
                        dug++;
                    }
                }
            }
            // The far end is capped only when the tunnel reaches full length; a cut-off tunnel has
            // already returned at the length check.
            if (f == LENGTH - 1) {
                capLava(level, LENGTH);
            }
            // mining-laser effect along the beam
            Vec3 mid = Vec3.m_82512_(at(f, SIZE / 2, SIZE / 2));
            level.m_8767_(GREEN, mid.f_82479_, mid.f_82480_, mid.f_82481_, 6, 2.4, 2.4, 2.4, 0.0);
            // Every fourth slice; at four slices per tick, this is about once per tick.
            if (f % 4 == 0) {
                level.m_8767_(ParticleTypes.f_123748_, mid.f_82479_, mid.f_82480_, mid.f_82481_,
                        10, SIZE * 0.35, SIZE * 0.35, SIZE * 0.35, 0.0);
                level.m_6263_(null, mid.f_82479_, mid.f_82480_, mid.f_82481_,
                        SoundEvents.f_144108_, SoundSource.PLAYERS, 1.2F, 0.6F + level.f_46441_.m_188501_() * 0.3F);
            }
            // A deeper sound plays every tenth slice, including slice 0.
            if (f % 10 == 0) {
                level.m_6263_(null, mid.f_82479_, mid.f_82480_, mid.f_82481_,
                        SoundEvents.f_144050_, SoundSource.PLAYERS, 1.4F, 0.7F);
            }
            return true;
        }

        /**
         * Tests the fluid at each position rather than the block, and replaces lava across the
         * full 10 by 10 section at slice f.
         */
        private void capLava(ServerLevel level, int f) {
            for (int s = -1; s <= SIZE; s++) {
                for (int u = -1; u <= SIZE; u++) {
                    BlockPos p = at(f, s, u);
                    if (level.m_6425_(p).m_205070_(FluidTags.f_13132_)) {
                        level.m_7731_(p, Blocks.f_50069_.m_49966_(), 2);
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Works only in the END phase, only on server levels, and skips quickly when no dig is
        // queued.
        if (event.phase != TickEvent.Phase.END
                || !(event.level instanceof ServerLevel level) || DIGS.isEmpty()) {
            return;
        }
        DIGS.removeIf(dig -> {
            // Digs from other dimensions stay queued, untouched, until their own level ticks.
            if (dig.dim != level.m_46472_()) {
                return false;
            }
            for (int i = 0; i < SLICES_PER_TICK; i++) {
                if (!dig.step(level)) {
                    // The owner is looked up in this level; the grey message is shown only if the
                    // owner is found and no block was dug.
                    Player player = level.m_46003_(dig.owner);
                    if (player != null && dig.dug == 0) {
                        player.m_5661_(Component.m_237115_("item.ralsania.emerald_pickaxe.nothing")
                                .m_130940_(ChatFormatting.GRAY), true);
                    }
                    // Returning true removes the dig from the list.
                    return true;
                }
            }
            return false;
        });
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Empties the queue so digs from a stopping server are not advanced afterwards.
        DIGS.clear();
    }

    private static void tunnel(ServerLevel level, Player player) {
        // A value from m_146909_ above 55 bores DOWN, below -55 bores UP, and otherwise the
        // direction comes from m_6350_.
        boolean down = player.m_146909_() > 55.0F;
        boolean up = player.m_146909_() < -55.0F;
        Direction fwd = down ? Direction.DOWN : up ? Direction.UP : player.m_6350_();
        BlockPos base = player.m_20183_();
        Direction side, upAxis;
        BlockPos start;
        // Vertical bores use EAST and SOUTH as the section axes, starting at -SIZE / 2 = -4 on
        // each so the player's column falls inside the 8 by 8 square. The start is 1 block below
        // the base position when going down and 2 above it when going up.
        if (fwd.m_122434_() == Direction.Axis.Y) {
            side = Direction.EAST;
            upAxis = Direction.SOUTH;
            // start just beyond the feet so the bore centers on the player
            start = base.m_5484_(fwd, fwd == Direction.DOWN ? 1 : 2)
                    .m_5484_(side, -(SIZE / 2)).m_5484_(upAxis, -(SIZE / 2));
        } else {
            // Horizontal bores take side from fwd.m_122427_(). The start is 1 ahead, 4 to one side
            // and 1 below the base position, so the bore spans from one below the feet up to six
            // above.
            side = fwd.m_122427_();
            upAxis = Direction.UP;
            start = base.m_5484_(fwd, 1).m_5484_(side, -(SIZE / 2)).m_5484_(upAxis, -1);
        }
        DIGS.add(new Dig(level, player, start, fwd, side, upAxis));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.ralsania.emerald_pickaxe.desc").m_130940_(ChatFormatting.GREEN));
        // The translation gets, in this order, the two section edges, the length and the mana
        // cost.
        tooltip.add(Component.m_237110_("item.ralsania.emerald_pickaxe.tunnel", SIZE, SIZE, LENGTH, MANA_COST)
                .m_130940_(ChatFormatting.GRAY));
        super.m_7373_(stack, level, tooltip, flag);
    }
}
