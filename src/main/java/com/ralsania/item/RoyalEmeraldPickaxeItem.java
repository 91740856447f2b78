package com.ralsania.item;

import com.ralsania.mana.ManaManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * The Royal Emerald Pickaxe. Its power is a BLOCK ENERGIZE: sneak and
 * left-click a block to charge it - energy sparks swirl around the energized
 * block, growing denser as its time runs out. When the time is up, it
 * SHATTERS on its own: breaking, dropping its contents, with a burst - no
 * pickaxe swinging needed.
 */
public class RoyalEmeraldPickaxeItem extends EmeraldPickaxeItem {

    /**
     * Mana spent per successful energize.
     */
    public static final int ENERGIZE_MANA = 12;
    /**
     * Delay in ticks from charge to shatter. At 20 ticks a second, 600 is 30 seconds; the chat
     * message divides by 20 and shows 30.
     */
    public static final int ENERGIZE_TICKS = 600;

    private static final DustParticleOptions SPARK =
            new DustParticleOptions(new Vector3f(0.30F, 1.0F, 0.50F), 1.2F);

    /**
     * Energized blocks: dimension, position, owner, and the tick they shatter.
     */
    private record Energized(ResourceKey<Level> dim, BlockPos pos, UUID owner,
                             long until) {}

    /**
     * One list shared by every level and player, touched only from the event handlers below. It is
     * cleared when the server stops, so pending energizes never carry over a restart.
     */
    private static final List<Energized> ENERGIZED = new ArrayList<>();

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237110_("item.ralsania.royal_emerald_pickaxe.desc", ENERGIZE_MANA)
                .m_130940_(ChatFormatting.GOLD));
        super.m_7373_(stack, level, tooltip, flag);
    }

    @Mod.EventBusSubscriber(modid = "ralsania")
    public static final class RoyalPickaxeEnergize {

        private RoyalPickaxeEnergize() {}

        /** Sneak + left-click a block to ENERGIZE it. */
        @SubscribeEvent
        public static void onLeftClick(PlayerInteractEvent.LeftClickBlock event) {
            Player player = event.getEntity();
            if (!player.m_6144_()) {
                return;
            }
            if (!(player.m_21205_().m_41720_() instanceof RoyalEmeraldPickaxeItem)) {
                return;
            }
            if (event.getAction() != PlayerInteractEvent.LeftClickBlock.Action.START) {
                return;
            }
            // Shift-click: charge only, never mine.
            event.setCanceled(true);
            // The click is cancelled before the server-only check, so mining stops on both sides
            // even though only the server charges.
            if (!(event.getLevel() instanceof ServerLevel level)) {
                return;
            }
            BlockPos pos = event.getPos().m_7949_();
            BlockState state = level.m_8055_(pos);
            // Skip air, a position already energized in this dimension, and a tool still on
            // cooldown. Dimension keys are compared with ==.
            if (state.m_60795_() || state.m_60800_(level, pos) < 0
                    || ENERGIZED.stream().anyMatch(e -> e.dim() == level.m_46472_() && e.pos().equals(pos))
                    || player.m_36335_().m_41519_(player.m_21205_().m_41720_())) {
                return;
            }
            // Only a successful energize pays the toll; a missed charge is free.
            if (!ManaManager.tryConsume(player, ENERGIZE_MANA)) {
                return;
            }
            // A 10-tick cooldown, set only after payment, stops one click from charging twice.
            player.m_36335_().m_41524_(player.m_21205_().m_41720_(), 10);
            // The shatter tick is the current game time plus 600.
            ENERGIZED.add(new Energized(level.m_46472_(), pos, player.m_20148_(),
                    level.m_46467_() + ENERGIZE_TICKS));
            level.m_5594_(null, pos, SoundEvents.f_11739_, SoundSource.BLOCKS, 1.0F, 1.6F);
            level.m_8767_(ParticleTypes.f_175830_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5,
                    pos.m_123343_() + 0.5, 25, 0.4, 0.4, 0.4, 0.2);
            player.m_5661_(Component.m_237110_("message.ralsania.block_energized",
                    ENERGIZE_TICKS / 20).m_130940_(ChatFormatting.GREEN), true);
        }

        /** Pulse the energy sparks, and shatter blocks whose time has come. */
        @SubscribeEvent
        public static void onLevelTick(TickEvent.LevelTickEvent event) {
            // Each level runs this once per tick at END and handles only entries of its own
            // dimension; entries for other dimensions are left untouched.
            if (event.phase != TickEvent.Phase.END
                    || !(event.level instanceof ServerLevel level) || ENERGIZED.isEmpty()) {
                return;
            }
            long now = level.m_46467_();
            Iterator<Energized> it = ENERGIZED.iterator();
            while (it.hasNext()) {
                Energized e = it.next();
                if (e.dim() != level.m_46472_()) continue;
                BlockPos p = e.pos();
                // An entry whose chunk is unloaded is discarded, not kept waiting, so that
                // energize is lost without a shatter.
                if (!level.m_46749_(p) || level.m_8055_(p).m_60795_()) {
                    it.remove();   // unloaded or already broken: drop it
                    continue;
                }
                long left = e.until() - now;
                // Sparks come more often as the shatter approaches.
                if (now % Math.max(2, left / 60) == 0) {
                    for (int i = 0; i < 2; i++) {
                        double fx = p.m_123341_() + level.f_46441_.m_188500_();
                        double fy = p.m_123342_() + level.f_46441_.m_188500_();
                        double fz = p.m_123343_() + level.f_46441_.m_188500_();
                        level.m_8767_(SPARK, fx, fy, fz, 1, 0, 0, 0, 0.0);
                    }
                    level.m_8767_(ParticleTypes.f_175830_, p.m_123341_() + 0.5, p.m_123342_() + 0.5,
                            p.m_123343_() + 0.5, 1, 0.45, 0.45, 0.45, 0.05);
                }
                // A hum every 40 ticks (2 seconds).
                if (now % 40 == 0) {
                    level.m_5594_(null, p, SoundEvents.f_11737_, SoundSource.BLOCKS, 0.6F, 1.8F);
                }
                if (left <= 0) {
                    // Removed before shattering, so a break cancelled by a listener is not
                    // retried.
                    it.remove();
                    // The owner may be null here; shatter then leaves the block in place.
                    shatter(level, p, level.m_7654_().m_6846_().m_11259_(e.owner()));
                }
            }
        }

        /** Pop the block out of the world - drops, fortune/silk rules, big fx. */
        private static void shatter(ServerLevel level, BlockPos p, @Nullable Player owner) {
            BlockState state = level.m_8055_(p);
            // The break event is offered to listeners; without an online ServerPlayer owner the
            // block is left in place.
            if (!(owner instanceof ServerPlayer sp)
                    || MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, p, state, sp))) {
                return; // no owner to check, or a listener cancelled the break
            }
            ItemStack tool = owner != null ? owner.m_21205_() : ItemStack.f_41583_;
            // Drops are computed while the block and its block entity are still in place; after
            // removal they would be gone.
            List<ItemStack> drops = Block.m_49874_(state, level, p,
                    level.m_7702_(p), owner, tool);
            // With no computed drops, fall back to the block's own item, unless that item is
            // Items.f_41852_.
            if (drops.isEmpty() && state.m_60734_().m_5456_() != Items.f_41852_) {
                drops = List.of(new ItemStack(state.m_60734_()));
            }
            // Removed with false, so the only drops are the ones spawned on the next line.
            level.m_46961_(p, false);
            drops.forEach(d -> Block.m_49840_(level, p, d));
            level.m_8767_(ParticleTypes.f_123747_, p.m_123341_() + 0.5, p.m_123342_() + 0.5,
                    p.m_123343_() + 0.5, 1, 0, 0, 0, 0.0);
            level.m_8767_(ParticleTypes.f_123748_, p.m_123341_() + 0.5, p.m_123342_() + 0.5,
                    p.m_123343_() + 0.5, 20, 0.5, 0.5, 0.5, 0.0);
            level.m_5594_(null, p, SoundEvents.f_144050_, SoundSource.BLOCKS, 1.5F, 0.7F);
        }

        @SubscribeEvent
        public static void onServerStopping(ServerStoppingEvent event) {
            ENERGIZED.clear();
        }
    }
}
