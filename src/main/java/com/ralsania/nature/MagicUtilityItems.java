/*
 * Defines five utility items and the Forge event handlers behind them: a wand that spends mana to
 * fire an arcane missile, a lantern that keeps a light block at the bearer's eye, a scroll
 * channelled for 100 ticks that teleports to the respawn point, a hook that ray-casts up to 32
 * blocks and flings the player toward the hit, and a crown that speeds up cooldowns. Lantern
 * lights are tracked in a static map keyed by player UUID. Logout, dimension change, death, server
 * stop and putting the lantern away each call clearLight to remove that player's block. The scroll
 * keeps its start position, and the hook keeps its fall-immunity deadline, in the player's
 * persistent data so that later callbacks can read them.
 */
package com.ralsania.nature;

import com.ralsania.client.CrownModel;
import com.ralsania.compat.CuriosCompat;
import com.ralsania.entity.ArcaneMissileEntity;
import com.ralsania.mana.ManaManager;
import com.ralsania.registry.ModBlocks;
import com.ralsania.registry.ModItems;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Utility relics:
 * <ul>
 *   <li>Apprentice Wand — a ranged arcane bolt for one mana.
 *   <li>Mana Lantern — lights the block at your eye height while held or worn.
 *   <li>Scroll of Return — a five-second channel back to your respawn point or world spawn.
 *   <li>Lightning Hook — pulls you toward the block you are looking at.
 *   <li>Arcane Crown — a helmet that speeds up item cooldowns.
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class MagicUtilityItems {
    private static final DustParticleOptions ARCANE = new DustParticleOptions(new Vector3f(0.7F, 0.4F, 1.0F), 1.0F);

    private MagicUtilityItems() {}

    /**
     * Adds one gray translated line under the key "tooltip.ralsania." plus the suffix; each item's
     * tooltip override passes its own suffix.
     */
    private static void tip(List<Component> tip, String key) {
        tip.add(Component.m_237115_("tooltip.ralsania." + key).m_130940_(ChatFormatting.GRAY));
    }

    /** A focused bolt of arcane force, costing one mana per shot. */
    public static class ApprenticeWand extends Item {
        public ApprenticeWand(Properties props) { super(props); }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.m_21120_(hand);
            if (level instanceof ServerLevel sl) {
                if (!ManaManager.tryConsume(player, 1))
                    return InteractionResultHolder.m_19100_(stack);
                Vec3 look = player.m_20154_();
                ArcaneMissileEntity bolt = new ArcaneMissileEntity(sl, player, 4f);
                // Starts the missile 0.6 blocks along the look vector from 0.15 below eye height,
                // which puts it in front of the shooter's own hitbox.
                bolt.m_6034_(player.m_20185_() + look.f_82479_ * 0.6, player.m_20188_() - 0.15 + look.f_82480_ * 0.6,
                        player.m_20189_() + look.f_82481_ * 0.6);
                // Velocity 1.4 with 0.5 inaccuracy along the look direction.
                bolt.m_6686_(look.f_82479_, look.f_82480_, look.f_82481_, 1.4f, 0.5f);
                sl.m_7967_(bolt);
                sl.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_276532_, SoundSource.PLAYERS, 1f, 1.6f);
                // One durability per shot; if the wand breaks, the break effect is shown for the
                // hand that held it.
                stack.m_41622_(1, player, p -> p.m_21190_(hand));
            }
            player.m_36335_().m_41524_(this, 12);
            player.m_6674_(hand);
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }

        @Override
        public void m_7373_(ItemStack s, @Nullable Level l, List<Component> tip, TooltipFlag f) {
            MagicUtilityItems.tip(tip, "apprentice_wand");
        }
    }

    /** Lights the block at the holder's eye height while held or worn. */
    public static class ManaLantern extends Item {
        public ManaLantern(Properties props) { super(props); }

        @Override
        public void m_7373_(ItemStack s, @Nullable Level l, List<Component> tip, TooltipFlag f) {
            MagicUtilityItems.tip(tip, "mana_lantern");
        }
    }

    /**
     * True if the item is in either the main hand or the offhand.
     */
    private static boolean holds(Player player, Item item) {
        return player.m_21205_().m_150930_(item) || player.m_21206_().m_150930_(item);
    }

    // --- Lantern light tracking (so the light block is cleared when the lantern leaves) ---
    private record Light(ResourceKey<Level> dim, BlockPos pos) {}
    /**
     * One entry per player: the dimension and the immutable position of the light block the
     * lantern last placed. Only the server tick and the cleanup handlers touch it.
     */
    private static final Map<UUID, Light> LIGHTS = new HashMap<>();

    /**
     * Removes the entry before touching the world, so tracking is dropped even when the dimension
     * is not loaded. The block is set to air only if it is still a light block, so anything placed
     * there since is left alone. Flag 3 sends a block update and syncs clients.
     */
    private static void clearLight(MinecraftServer server, UUID player) {
        Light prev = LIGHTS.remove(player);
        if (prev == null) return;
        ServerLevel pl = server.m_129880_(prev.dim());
        if (pl != null && pl.m_8055_(prev.pos()).m_60713_(Blocks.f_152480_)) {
            pl.m_7731_(prev.pos(), Blocks.f_50016_.m_49966_(), 3);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity().m_20194_() != null)
            clearLight(event.getEntity().m_20194_(), event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity().m_20194_() != null)
            clearLight(event.getEntity().m_20194_(), event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp)
            clearLight(sp.f_8924_, sp.m_20148_());
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Iterates over a copy of the keys because clearLight removes entries from LIGHTS, and
        // removing during iteration of the live key set would throw.
        for (UUID id : new ArrayList<>(LIGHTS.keySet())) clearLight(event.getServer(), id);
    }

    // ---- per-tick: crown cooldowns + lantern light + mana ore sense ----
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        Player player = event.player;
        // The tick event fires at both START and END, so filtering to one phase handles each tick
        // once.
        if (event.phase != TickEvent.Phase.END) return;

        // Arcane Crown: item cooldowns run an extra tick every 5 ticks.
        if (wearsCrown(player) && player.f_19797_ % 5 == 0) {
            // This runs before the server-only return, so both sides advance cooldowns. Worked
            // example: a 12-tick cooldown clears in 10 ticks (10 plus 2 extra), and a 30-tick one
            // in 25.
            player.m_36335_().m_41518_();
        }
        // Everything below runs only on the server: placing lights, tracking them and sending ore
        // particles.
        if (!(player.m_9236_() instanceof ServerLevel level)) return;

        // Floors the eye coordinates to the block that contains the eye.
        BlockPos eyePos = BlockPos.m_274561_(player.m_20185_(), player.m_20188_(), player.m_20189_());

        // Mana Lantern: light the block at eye height.
        if (holds(player, ModNature.MANA_LANTERN.get()) || !CuriosCompat.findEquipped(player, ModNature.MANA_LANTERN.get()).m_41619_()) {
            // Re-checked every 4 ticks; the light is moved only when the eye block or the
            // dimension differs from the tracked one.
            if (player.f_19797_ % 4 == 0) {
                Light light = LIGHTS.get(player.m_20148_());
                if (light == null || !eyePos.equals(light.pos())
                        || light.dim() != level.m_46472_()) {
                    // The old light is cleared before the new one is placed, so each player has at
                    // most one lantern light at a time.
                    clearLight(level.m_7654_(), player.m_20148_());
                    // The light goes only into air. If the eye is in anything else, for example
                    // water, the old light is still cleared and nothing is tracked until the eye
                    // is back in air.
                    if (level.m_8055_(eyePos).m_60795_()) {
                        level.m_7731_(eyePos, Blocks.f_152480_.m_49966_().m_61124_(
                                LightBlock.f_153657_, 14), 3);
                        // Stores an immutable copy so that the key position cannot change after it
                        // is saved.
                        LIGHTS.put(player.m_20148_(), new Light(level.m_46472_(), eyePos.m_7949_()));
                    }
                }
            }
        } else {
            // Lantern neither held nor worn: clean up a stale placed light.
            if (LIGHTS.containsKey(player.m_20148_()))
                clearLight(level.m_7654_(), player.m_20148_());
            // Returning here means the ore sense below only ever runs for a lantern bearer.
            return;
        }

        // Mana ore sense for the lantern bearer.
        if (player.f_19797_ % 20 == 0 && player instanceof ServerPlayer sp) {
            // Once a second (every 20 ticks), scans the 21×21×21 cube centred on the feet, which
            // is 9,261 blocks.
            BlockPos around = player.m_20183_();
            for (BlockPos scan : BlockPos.m_121940_(around.m_7918_(-10, -10, -10), around.m_7918_(10, 10, 10))) {
                if (level.m_8055_(scan).m_60713_(ModBlocks.MANA_ORE.get())) {
                    // These particles are sent only to this player, so other players do not see
                    // the ore highlights.
                    level.m_8624_(sp, ParticleTypes.f_175827_, true,
                            scan.m_123341_() + 0.5, scan.m_123342_() + 0.5, scan.m_123343_() + 0.5, 6, 0.35, 0.35, 0.35, 0.0);
                }
            }
        }
    }

    /** Channel for five seconds without moving to return to your respawn point or world spawn. */
    public static class ReturnScroll extends Item {
        public ReturnScroll(Properties props) { super(props); }

        /**
         * 100 ticks of use is the channel length; it must finish uninterrupted for the finish
         * callback to run.
         */
        @Override public int m_8105_(ItemStack stack) { return 100; } // 5 seconds
        @Override public UseAnim m_6164_(ItemStack stack) { return UseAnim.BOW; }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            player.getPersistentData().m_128347_("MBScrollX", player.m_20185_());
            player.getPersistentData().m_128347_("MBScrollZ", player.m_20189_());
            player.m_6672_(hand);
            return InteractionResultHolder.m_19096_(player.m_21120_(hand));
        }

        @Override
        public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remaining) {
            if (level.f_46443_) {
                for (int i = 0; i < 2; i++)
                    level.m_7106_(ParticleTypes.f_123809_,
                            entity.m_20208_(1.0), entity.m_20186_() + level.f_46441_.m_188500_() * 2.0,
                            entity.m_20262_(1.0), 0, 0.3, 0);
                return;
            }
            double dx = entity.m_20185_() - entity.getPersistentData().m_128459_("MBScrollX");
            double dz = entity.m_20189_() - entity.getPersistentData().m_128459_("MBScrollZ");
            if (dx * dx + dz * dz > 0.25) {
                // Stopping use here means the finish callback never fires, so the scroll is kept
                // and there is no teleport.
                entity.m_5810_();
                if (entity instanceof Player p)
                    p.m_5661_(Component.m_237115_("message.ralsania.scroll_moved")
                            .m_130940_(ChatFormatting.RED), true);
            }
        }

        @Override
        public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
            if (entity instanceof ServerPlayer sp) {
                // Prefer the respawn point; fall back to world spawn so it never strands you.
                ResourceKey<Level> destKey = sp.m_8963_();
                BlockPos bedPos = sp.m_8961_();
                // Null when the respawn dimension is not loaded, which sends the player to world
                // spawn.
                ServerLevel dest = sp.f_8924_.m_129880_(destKey);
                Vec3 target = null;
                if (bedPos != null && dest != null) {
                    // Resolves the stored bed or anchor into a standing position. It is empty when
                    // that spawn block can no longer be used, which also falls through to world
                    // spawn.
                    target = Player.m_36130_(dest, bedPos,
                            sp.m_8962_(), sp.m_8964_(), true).orElse(null);
                }
                if (target == null) {
                    // Fallback is the overworld spawn column, at the top of the motion-blocking,
                    // non-leaf heightmap, centred on the block's bottom.
                    dest = sp.f_8924_.m_129783_();
                    BlockPos worldSpawn = dest.m_220360_();
                    target = Vec3.m_82539_(dest.m_5452_(
                            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, worldSpawn));
                }

                ((ServerLevel) level).m_8767_(ParticleTypes.f_123789_,
                        sp.m_20185_(), sp.m_20186_() + 1, sp.m_20189_(), 60, 0.4, 0.9, 0.4, 0.1);
                // Cross-dimension teleport that keeps the player's current yaw and pitch.
                sp.m_8999_(dest, target.f_82479_, target.f_82480_, target.f_82481_, sp.m_146908_(), sp.m_146909_());
                // Resets fall distance so that any fall in progress before the jump does no damage
                // on arrival.
                sp.m_183634_();
                dest.m_6263_(null, target.f_82479_, target.f_82480_, target.f_82481_, SoundEvents.f_11852_,
                        SoundSource.PLAYERS, 1f, 1f);

                // Players without instant-build use up one scroll per return.
                if (!sp.m_150110_().f_35937_) stack.m_41774_(1);
                return stack;
            }
            return stack;
        }

        @Override
        public void m_7373_(ItemStack s, @Nullable Level l, List<Component> tip, TooltipFlag f) {
            MagicUtilityItems.tip(tip, "return_scroll");
        }
    }

    // =====================================================
    //  Lightning Hook
    // =====================================================

    /** Shoots a grapple line to the block you're looking at and whips you across it. */
    public static class LightningHook extends Item {
        public LightningHook(Properties props) { super(props); }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.m_21120_(hand);
            Vec3 eye = player.m_146892_();
            Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(32.0));
            BlockHitResult hit = level.m_45547_(new ClipContext(
                    eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            if (hit.m_6662_() != HitResult.Type.BLOCK) {
                if (!level.f_46443_)
                    player.m_5661_(Component.m_237115_("message.ralsania.hook_miss")
                            .m_130940_(ChatFormatting.RED), true);
                return InteractionResultHolder.m_19100_(stack);
            }
            Vec3 anchor = hit.m_82450_();
            double dist = anchor.m_82554_(eye);
            if (level instanceof ServerLevel sl) {
                if (!ManaManager.tryConsume(player, 1 + (int) (dist / 16.0)))
                    return InteractionResultHolder.m_19100_(stack);
                // The tether: a line of electric sparks from the hand to the anchor.
                for (double d = 0; d <= dist; d += 0.5) {
                    Vec3 p = eye.m_82549_(anchor.m_82546_(eye).m_82541_().m_82490_(d));
                    sl.m_8767_(ParticleTypes.f_175830_,
                            p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.05, 0.05, 0.05, 0.0);
                }
                sl.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_12519_, SoundSource.PLAYERS, 1f, 1.4f);
                stack.m_41622_(1, player, p -> p.m_21190_(hand));
                // No fall damage for the next 80 ticks (see onFall).
                player.getPersistentData().m_128356_("MBHookSafe", level.m_46467_() + 80);
            }
            Vec3 pull = anchor.m_82546_(player.m_20182_()).m_82541_();
            // Speed grows with distance and is capped at 3.2: a 10-block hook gives 1.9, and
            // anything beyond about 24.4 blocks hits the cap.
            double speed = Math.min(3.2, 1.0 + dist * 0.09);
            // The pull aims from the feet rather than the eye, with 0.25 added upward. Velocity is
            // set only on the server, and the flag on the next line makes the server push the new
            // motion to the client.
            if (!level.f_46443_) player.m_20256_(pull.m_82490_(speed).m_82520_(0, 0.25, 0));
            player.f_19864_ = true;
            // The 30-tick cooldown is set on both sides after any successful hit.
            player.m_36335_().m_41524_(this, 30);
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }

        @Override
        public void m_7373_(ItemStack s, @Nullable Level l, List<Component> tip, TooltipFlag f) {
            MagicUtilityItems.tip(tip, "lightning_hook");
        }
    }

    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        // An entity that never used the hook has no stored key, which reads as 0, so the
        // comparison is false and fall damage is unchanged. Otherwise damage is zeroed until the
        // game time passes the stored deadline.
        if (event.getEntity().m_9236_().m_46467_() < event.getEntity().getPersistentData().m_128454_("MBHookSafe"))
            event.setDamageMultiplier(0f);
    }

    // =====================================================
    //  Arcane Crown
    // =====================================================

    public static final ArmorMaterial CROWN = new ArmorMaterial() {
        // Every armour type gets 600 durability and 3 defence, though the crown item uses only the
        // helmet slot.
        @Override public int m_266425_(ArmorItem.Type type) { return 600; }
        @Override public int m_7366_(ArmorItem.Type type) { return 3; }
        @Override public int m_6646_() { return 25; }
        @Override public SoundEvent m_7344_() { return SoundEvents.f_11676_; }
        @Override public Ingredient m_6230_() {
            // Manilium ingots repair the crown in an anvil.
            return Ingredient.m_43929_(ModItems.MANILIUM_INGOT.get());
        }
        @Override public String m_6082_() { return "ralsania:arcane_crown"; }
        @Override public float m_6651_() { return 3.0f; }
        @Override public float m_6649_() { return 0.1f; }
    };

    /** A crown helmet that speeds up item cooldowns while worn. */
    public static class ArcaneCrown extends ArmorItem {
        public ArcaneCrown(Properties props) { super(CROWN, ArmorItem.Type.HELMET, props); }

        @Override
        public @Nullable String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
            // One fixed texture regardless of slot or layer type.
            return "ralsania:textures/models/armor/arcane_crown_layer_1.png";
        }

        @Override
        public void initializeClient(Consumer<IClientItemExtensions> consumer) {
            // Supplies the custom crown model to client rendering.
            consumer.accept(CrownModel.extensions());
        }

        @Override
        public void m_7373_(ItemStack s, @Nullable Level l, List<Component> tip, TooltipFlag f) {
            MagicUtilityItems.tip(tip, "arcane_crown");
        }
    }

    /** Whether the player is wearing an Arcane Crown — helmet OR a Curios slot (see {@link CuriosCompat}). */
    public static boolean wearsCrown(Player player) {
        // Checks the vanilla head slot first, then any Curios slot. The player tick calls this on
        // both sides.
        return player.m_6844_(EquipmentSlot.HEAD).m_41720_() instanceof ArcaneCrown
                || !CuriosCompat.findEquipped(player, ModNature.ARCANE_CROWN.get()).m_41619_();
    }
}
