/*
 * Adds a set of corrupted block items with a limited number of uses and side effects, driven
 * entirely by static Forge event handlers on the mod event bus. is() and holding() are the shared
 * tests that every handler uses to decide whether a stack or entity is affected. Uses are spent in
 * spendUse, either when item use starts or when a new item cooldown appears without a recent use.
 * The player's persistent data holds the last-use time and a per-hand cooling flag, which the tick
 * handler reads and rewrites each tick. Other handlers scale damage and healing, block anvil use,
 * extend tooltips and inject the items into vanilla chest loot tables.
 */
package com.ralsania.item;

import com.ralsania.registry.ModItems;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "ralsania")
public final class CorruptedBlocks {

    /**
     * Multiplier for both outgoing damage and incoming healing while a corrupted item is in either
     * hand, so 10 damage becomes 6.
     */
    private static final float WEAKNESS = 0.6F;
    /**
     * Prefix of the per-hand flag key; the hand ordinal is appended, giving one boolean per hand.
     */
    private static final String COOLDOWN_KEY = "MagicCorruptCd";
    /**
     * Persistent-data key holding the level time of the last spent or ongoing use, compared
     * against in onPlayerTick.
     */
    private static final String LAST_USE_KEY = "MagicCorruptUse";

    private CorruptedBlocks() {}

    /**
     * Single source of the affected items; the list is rebuilt on each call and resolved through
     * the registry objects only when read.
     */
    private static List<RegistryObject<Item>> items() {
        return List.of(
                ModItems.CORRUPTED_FIRE_BLOCK,
                ModItems.CORRUPTED_LEAF_BLOCK,
                ModItems.CORRUPTED_GILDED_BLOCK,
                ModItems.CORRUPTED_SPAWNER_BLOCK,
                ModItems.CORRUPTED_WATER_BLOCK,
                ModItems.CORRUPTED_ICE_BLOCK,
                ModItems.CORRUPTED_TNT_BLOCK
        );
    }

    public static List<ItemStack> all() {
        return items().stream().map(entry -> new ItemStack(entry.get())).toList();
    }

    /**
     * The stack-state check runs first, then the stack is matched against each registered item in
     * turn.
     */
    public static boolean is(ItemStack stack) {
        return !stack.m_41619_() && items().stream().anyMatch(entry -> stack.m_150930_(entry.get()));
    }

    /**
     * Checks both hand stacks, so an item in either hand counts.
     */
    public static boolean holding(LivingEntity player) {
        return is(player.m_21205_()) || is(player.m_21206_());
    }

    private static void spendUse(Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Returns without cost when the hand stack is not a corrupted item or when the f_35937_
        // flag on the player's abilities is set.
        if (!is(stack) || player.m_150110_().f_35937_) return;

        CompoundTag data = player.getPersistentData();
        // Stamped before damaging so the tick handler treats a cooldown that starts right after
        // this call as already paid for.
        data.m_128356_(LAST_USE_KEY, player.m_9236_().m_46467_());

        // Costs one point of durability per use; the callback runs only when the stack breaks.
        stack.m_41622_(1, player, user -> {
            user.m_21166_(hand == InteractionHand.MAIN_HAND
                    ? EquipmentSlot.MAINHAND
                    : EquipmentSlot.OFFHAND);

            Level levelBase = user.m_9236_();
            // Particles are sent only from a server level; on other levels the item still breaks,
            // just without the effect.
            if (levelBase instanceof ServerLevel level) {
                level.m_8767_(ParticleTypes.f_123789_,
                        user.m_20185_(), user.m_20186_() + 1.0D, user.m_20189_(),
                        40, 0.4D, 0.6D, 0.4D, 0.1D);
                level.m_8767_(ParticleTypes.f_123762_,
                        user.m_20185_(), user.m_20186_() + 1.0D, user.m_20189_(),
                        20, 0.4D, 0.6D, 0.4D, 0.02D);
            }
        });
    }

    @SubscribeEvent
    public static void onUseStart(LivingEntityUseItemEvent.Start event) {
        // Runs only when the level's f_46443_ flag is false, so the use is spent once per start
        // event.
        if (event.getEntity() instanceof Player player && !player.m_9236_().f_46443_ && is(event.getItem())) {
            // Compares by reference: only the exact main-hand stack instance counts as the main
            // hand, and anything else is charged to the off hand.
            spendUse(player, player.m_21205_() == event.getItem() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        Player player = event.player;
        // Works only in the END phase and only when the level's f_46443_ flag is false.
        if (event.phase != TickEvent.Phase.END || player.m_9236_().f_46443_) return;

        CompoundTag data = player.getPersistentData();
        long now = player.m_9236_().m_46467_();

        // An ongoing use keeps refreshing the timestamp, so the cooldown it triggers on release
        // falls within the three-tick window and is not charged a second time.
        if (player.m_6117_() && is(player.m_21211_())) {
            data.m_128356_(LAST_USE_KEY, now);
        }

        // A cooldown that starts without a recent use still costs a use
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.m_21120_(hand);
            String key = COOLDOWN_KEY + hand.ordinal();
            boolean cooling = is(stack) && player.m_36335_().m_41519_(stack.m_41720_());
            boolean was = data.m_128471_(key);
            // Charges only on the tick a cooldown first appears; for example, a last use at tick
            // 100 and a cooldown starting at tick 102 gives 2, so there is no charge, while a
            // start at tick 200 gives 100 and costs a use.
            if (cooling && !was && now - data.m_128454_(LAST_USE_KEY) > 3L) {
                spendUse(player, hand);
            }
            // Stored every tick, so the next tick sees this tick's state as the previous one and
            // can detect the next start.
            data.m_128379_(key, cooling);
        }
    }

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        // Self-inflicted damage is excluded, and only attacks traced back to a player holding the
        // item are reduced.
        if (event.getSource().m_7639_() instanceof Player attacker && attacker != event.getEntity() && holding(attacker)) {
            event.setAmount(event.getAmount() * WEAKNESS);
        }
    }

    @SubscribeEvent
    public static void onHeal(LivingHealEvent event) {
        // Applies to any living entity, not only players.
        if (holding(event.getEntity())) {
            event.setAmount(event.getAmount() * WEAKNESS);
        }
    }

    @SubscribeEvent
    public static void onAnvil(AnvilUpdateEvent event) {
        if (is(event.getLeft()) || is(event.getRight())) {
            // Cancelling rejects any anvil combination with a corrupted item on either side.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        if (is(event.getItemStack())) {
            // Remaining uses are computed from the stack's maximum durability minus its current
            // damage, and the result is passed as the translation argument.
            int left = event.getItemStack().m_41776_() - event.getItemStack().m_41773_();
            event.getToolTip().add(Component.m_237110_("tooltip.ralsania.corrupted", left)
                    .m_130940_(ChatFormatting.DARK_PURPLE));
            event.getToolTip().add(Component.m_237115_("tooltip.ralsania.corrupted_weak")
                    .m_130940_(ChatFormatting.GRAY));
        }
    }

    /**
     * The supplier defers the registry lookup until a table loads, so the map can be built during
     * class initialisation.
     */
    private record Loot(Supplier<Item> item, float chance) {}

    private static final Map<String, List<Loot>> LOOT = Map.ofEntries(
            Map.entry("chests/nether_bridge", List.of(new Loot(() -> ModItems.CORRUPTED_FIRE_BLOCK.get(), 0.30F))),
            Map.entry("chests/jungle_temple", List.of(new Loot(() -> ModItems.CORRUPTED_LEAF_BLOCK.get(), 0.35F))),
            Map.entry("chests/woodland_mansion", List.of(new Loot(() -> ModItems.CORRUPTED_LEAF_BLOCK.get(), 0.30F))),
            Map.entry("chests/bastion_treasure", List.of(new Loot(() -> ModItems.CORRUPTED_GILDED_BLOCK.get(), 0.50F))),
            Map.entry("chests/bastion_other", List.of(new Loot(() -> ModItems.CORRUPTED_GILDED_BLOCK.get(), 0.15F))),
            Map.entry("chests/simple_dungeon", List.of(new Loot(() -> ModItems.CORRUPTED_SPAWNER_BLOCK.get(), 0.25F))),
            Map.entry("chests/underwater_ruin_big", List.of(new Loot(() -> ModItems.CORRUPTED_WATER_BLOCK.get(), 0.30F))),
            Map.entry("chests/underwater_ruin_small", List.of(new Loot(() -> ModItems.CORRUPTED_WATER_BLOCK.get(), 0.15F))),
            Map.entry("chests/igloo_chest", List.of(new Loot(() -> ModItems.CORRUPTED_ICE_BLOCK.get(), 0.50F))),
            Map.entry("chests/desert_pyramid", List.of(new Loot(() -> ModItems.CORRUPTED_TNT_BLOCK.get(), 0.30F)))
    );

    @SubscribeEvent
    public static void onLootLoad(LootTableLoadEvent event) {
        ResourceLocation id = event.getName();
        // Only vanilla-namespace tables are extended, and the LOOT map is keyed by path alone.
        if (!"minecraft".equals(id.m_135827_())) return;
        List<Loot> extras = LOOT.get(id.m_135815_());
        if (extras == null) return;

        // Keeps each added pool name distinct within one table: ralsania_corrupted_0, _1, and
        // so on.
        int n = 0;
        for (Loot loot : extras) {
            // Each pool rolls once, and the random-chance condition gates the single entry; for
            // example, 0.30 means the item appears in about 30% of generated chests.
            event.getTable().addPool(LootPool.m_79043_()
                    .name("ralsania_corrupted_" + n++)
                    .m_165133_(ConstantValue.m_165692_(1.0F))
                    .m_79080_(LootItemRandomChanceCondition.m_81927_(loot.chance()))
                    .m_79076_(LootItem.m_79579_(loot.item().get()))
                    .m_79082_());
        }
    }
}
