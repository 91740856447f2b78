package com.ralsania.nature;

import com.ralsania.block.NatureBatteryBlockEntity;
import com.ralsania.block.NatureChargerBlockEntity;
import com.ralsania.mana.ManaManager;
import com.ralsania.network.ModNetwork;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Temporal Orb — accelerates one targeted block per player.
 *
 * <ul>
 *   <li>Mana cost per activation (via {@link ManaManager}).</li>
 *   <li>One target at a time per player; using the orb again on the same
 *       target raises the speed step.</li>
 *   <li>Switching to a new target is gated by a cooldown.</li>
 *   <li>Energy sources refuse to be accelerated (anti-exploit).</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public class TemporalOrb extends Item {

    /** Speed multiplier per step. Index = step (0..4). */
    public static final int[] SPEEDS = {2, 4, 16, 64, 128};

    /** Mana cost per activation, per step. */
    public static final int[] COSTS = {1, 1, 2, 3, 5};

    /** Duration of one activation, in server ticks (30s). */
    private static final int DURATION = 600;

    /** Ticks a player must wait before starting a boost on a new target. */
    private static final int SWITCH_COOLDOWN = 2400;

    /** Active player-to-target link. */
    private record Boost(ResourceKey<Level> dim, BlockPos pos, int step, long until) {}

    /** Active boost per player UUID; the dimension is stored as a key. */
    private static final Map<UUID, Boost> ACTIVE = new HashMap<>();

    /** Per-player cooldown tracker: UUID -> absolute game-time when next new cast allowed. */
    private static final Map<UUID, Long> NEXT_NEW = new HashMap<>();

    /**
     * Registration supplies the item properties; the orb keeps no per-stack state, so all boost
     * state lives in the static maps.
     */
    public TemporalOrb(Properties properties) {
        super(properties);
    }

    /** Block-entities that the orb must never accelerate (would be exploitable). */
    private static boolean energySource(@Nullable BlockEntity be) {
        return be instanceof NatureMachines.Generator
                || be instanceof NatureChargerBlockEntity
                || be instanceof NatureBatteryBlockEntity;
    }

    /**
     * Energy sources are rejected before the ticker check, so a generator, charger or battery
     * never qualifies even though it ticks.
     */
    private static boolean acceleratable(Level level, BlockPos pos, BlockState state) {
        BlockEntity be = level.m_7702_(pos);
        if (energySource(be)) return false;
        // Valid targets: block entities with a ticker, or randomly ticking blocks.
        return be != null && state.m_155944_(level, be.m_58903_()) != null || state.m_60823_();
    }

    @Override
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext ctx) {
        return accelerate(ctx);
    }

    /**
     * Both sides run the target checks so the client shows the same refusal, but only the server
     * changes the maps or charges mana.
     */
    private InteractionResult accelerate(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        BlockPos pos = ctx.m_8083_();
        if (ctx.m_43723_() == null) return InteractionResult.PASS;

        BlockState state = level.m_8055_(pos);
        if (!acceleratable(level, pos, state)) {
            if (!level.f_46443_) {
                boolean energy = energySource(level.m_7702_(pos));
                ctx.m_43723_().m_5661_(Component.m_237115_(
                        energy ? "message.ralsania.temporal_energy" : "message.ralsania.temporal_nothing")
                        .m_130940_(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }

        // The client stops here after validation; SUCCESS lets it treat the use as handled while
        // the server does the real work.
        if (!(ctx.m_43723_() instanceof ServerPlayer player) || !(level instanceof ServerLevel server)) {
            return InteractionResult.SUCCESS;
        }

        UUID id = player.m_20148_();
        long now = server.m_46467_();
        Boost cur = ACTIVE.get(id);
        // A re-use counts as the same target only while the old boost is still running; after
        // expiry it is a new target and pays the cooldown.
        boolean same = cur != null && cur.pos.equals(pos)
                && cur.dim == server.m_46472_() && now < cur.until;

        // Resolve next step + validate against step limit + cooldown rules.
        int step;
        if (same) {
            // SPEEDS and COSTS must keep the same length; the step never passes 4.
            if (cur.step >= SPEEDS.length - 1) {
                player.m_5661_(Component.m_237115_("message.ralsania.temporal_max"), true);
                return InteractionResult.FAIL;
            }
            step = cur.step + 1;
        } else {
            // New target — subject to the switch cooldown.
            long next = NEXT_NEW.getOrDefault(id, 0L);
            // The ability flag lets those players skip the cooldown; the message shows whole
            // seconds, e.g. 2400 ticks left gives 120.
            if (now < next && !player.m_150110_().f_35937_) {
                player.m_5661_(Component.m_237110_(
                        "message.ralsania.temporal_cooldown", (next - now) / 20L)
                        .m_130940_(ChatFormatting.RED), true);
                return InteractionResult.FAIL;
            }
            step = 0;
        }

        // Mana check.
        int cost = COSTS[step];
        // If mana fails nothing has changed yet, so a failed attempt neither starts the cooldown
        // nor replaces the current boost.
        if (!ManaManager.tryConsume(player, cost)) return InteractionResult.FAIL;

        // State updates — commit only after mana paid.
        if (!same) NEXT_NEW.put(id, now + SWITCH_COOLDOWN);
        // Only one boost per player, so the old target's client effect is cleared; it may sit in
        // another dimension.
        if (cur != null && !same) {
            // Tell old target to stop its visual.
            ServerLevel old = server.m_7654_().m_129880_(cur.dim);
            if (old != null) fx(old, cur.pos, 0, 0);
        }
        // Re-using the orb resets the duration to a full 600 ticks from now, not from the old end.
        ACTIVE.put(id, new Boost(server.m_46472_(), pos.m_7949_(), step, now + DURATION));

        fx(server, pos, SPEEDS[step], DURATION);
        player.m_5661_(Component.m_237110_(
                "message.ralsania.temporal_speed", SPEEDS[step]).m_130940_(ChatFormatting.AQUA), true);
        // Pitch rises with the step, 0.6 at step 0 up to 1.6 at step 4.
        server.m_5594_(null, pos, SoundEvents.f_144243_, SoundSource.PLAYERS, 1.0F, 0.6F + step * 0.25F);
        server.m_8767_(ParticleTypes.f_123810_,
                pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                4 + step * 2, 0.4, 0.4, 0.4, 0.03);
        return InteractionResult.CONSUME;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick after the levels have ticked.
        if (event.phase != TickEvent.Phase.END || ACTIVE.isEmpty()) return;
        Iterator<Map.Entry<UUID, Boost>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Boost b = it.next().getValue();
            ServerLevel level = event.getServer().m_129880_(b.dim);
            // An expired boost or one whose dimension is gone is dropped; the clear message goes
            // out only when the level still exists.
            if (level == null || level.m_46467_() >= b.until) {
                if (level != null) fx(level, b.pos, 0, 0);
                it.remove();
                continue;
            }

            // Every 40 ticks the client effect is resent with the remaining time so newly tracking
            // players see it.
            if (level.m_46467_() % 40 == 0) {
                fx(level, b.pos, SPEEDS[b.step], (int) (b.until - level.m_46467_()));
            }

            // Unloaded targets are skipped, but their time still runs out.
            if (!level.m_46749_(b.pos)) continue;
            BlockState state = level.m_8055_(b.pos);
            // The block already ticks once normally, so speed 2 adds one extra tick.
            int extra = SPEEDS[b.step] - 1;

            BlockEntity be = level.m_7702_(b.pos);
            if (energySource(be)) continue;
            if (be != null) {
                // Run the block entity's ticker extra times, stopping if it gets removed.
                BlockEntityTicker ticker =
                        state.m_155944_(level, be.m_58903_());
                if (ticker != null) {
                    for (int i = 0; i < extra; i++) {
                        if (be.m_58901_()) break;
                        // State is read again each pass because a tick may change the block.
                        ticker.m_155252_(level, b.pos, level.m_8055_(b.pos), be);
                    }
                }
            } else if (state.m_60823_()) {
                // Extra random ticks become a probability, e.g. step 0 gives 3/4096 and step 4
                // gives 381/4096; values over 1 run one roll per whole unit.
                float chance = (extra * 3.0F) / 4096.0F;
                while (chance > 0.0F) {
                    if (level.f_46441_.m_188501_() < Math.min(1.0F, chance)) {
                        BlockState s = level.m_8055_(b.pos);
                        if (s.m_60823_()) s.m_222972_(level, b.pos, level.f_46441_);
                    }
                    chance--;
                }
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // The maps are static, so they would outlive a stopped server without this.
        ACTIVE.clear();
        NEXT_NEW.clear();
    }

    private static void fx(ServerLevel level, BlockPos pos, int speed, int ticks) {
        if (!level.m_46749_(pos)) return;
        ModNetwork.CHANNEL.send(
                PacketDistributor.TRACKING_CHUNK.with(() -> level.m_46745_(pos)),
                new ModNetwork.TemporalFx(pos, speed, ticks));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> lines, TooltipFlag flag) {
        lines.add(Component.m_237115_("tooltip.ralsania.temporal_orb").m_130940_(ChatFormatting.AQUA));
        lines.add(Component.m_237115_("tooltip.ralsania.temporal_orb.costs").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
