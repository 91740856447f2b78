/*
 * Ties a player's gear and attributes to the mod's gilded block item on each player tick and
 * adjusts harvest checks. Each END-phase tick computes three flags: a gilded block anywhere in the
 * inventory, one in the off stack, and a golden one in either hand. Every tenth tick it swaps
 * vanilla tools and armor to GOLD_GEAR items, or back using the stored origin. Each tick it then
 * resets four fixed-UUID attribute modifiers and, while the off stack holds the block, refunds
 * wear on GOLD_GEAR items using readings kept in LAST_DAMAGE between ticks.
 */
package com.ralsania.event;

import com.ralsania.item.FloatingBlock;
import com.ralsania.item.GildedBlockItem;
import com.ralsania.registry.ModDataComponents;
import com.ralsania.registry.ModItems;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraftforge.common.TierSortingRegistry;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralsania")
public class GildedEvents {
    /**
     * Fixed IDs let setModifier find and replace its own modifier on later ticks instead of adding
     * a new one each time.
     */
    private static final UUID ATTACK_ID = UUID.fromString("6f0c1d2e-4b7a-4a51-9a0e-1a2b3c4d5e01");
    private static final UUID ARMOR_ID = UUID.fromString("6f0c1d2e-4b7a-4a51-9a0e-1a2b3c4d5e02");
    private static final UUID TOUGHNESS_ID = UUID.fromString("6f0c1d2e-4b7a-4a51-9a0e-1a2b3c4d5e03");
    private static final UUID KNOCKBACK_ID = UUID.fromString("6f0c1d2e-4b7a-4a51-9a0e-1a2b3c4d5e04");

    /**
     * The nine targets of goldEquivalent: five tool types and four armor types. Membership stops
     * re-conversion and drives the bonuses and refunds.
     */
    private static final Set<Item> GOLD_GEAR = Set.of(
            Items.f_42432_, Items.f_42433_, Items.f_42431_, Items.f_42434_, Items.f_42430_,
            Items.f_42476_, Items.f_42477_, Items.f_42478_, Items.f_42479_);

    // Player UUID -> (equipment slot index -> [item id, damage last seen]) for delta refunds
    private static final Map<UUID, Map<Integer, int[]>> LAST_DAMAGE = new ConcurrentHashMap<>();

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Handling only the END phase keeps the swaps and refunds from running twice per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        // When player.m_9236_().f_46443_ is true, nothing is converted, boosted or refunded.
        if (player.m_9236_().f_46443_) return;

        boolean gilded = hasGilded(player);
        boolean gildedInHand = FloatingBlock.inner(player.m_21206_()).m_150930_(ModItems.GILDED_BLOCK.get());
        boolean golden = isGoldenInHand(player);

        // The inventory scan runs only when f_19797_ is a multiple of 10, e.g. at ticks 0, 10 and
        // 20.
        if (player.f_19797_ % 10 == 0) {
            convertInventory(player, gilded);
        }
        // Runs every tick, so the form bonus goes as soon as no golden gilded block is in either
        // hand.
        if (!golden) {
            GildedBlockItem.removeFormBonus(player);
        }
        // Called every tick so each modifier falls to zero on the first tick its condition fails.
        updateBoosts(player, gilded, gildedInHand, golden);
        // Dropping the baseline means wear taken while the block is not held is never refunded
        // later. The first refund tick only records readings.
        if (gildedInHand) {
            refundDurability(player);
        } else {
            LAST_DAMAGE.remove(player.m_20148_());
        }
    }

    @SubscribeEvent
    public static void onHarvestCheck(PlayerEvent.HarvestCheck event) {
        Player player = event.getEntity();
        // Allows the harvest when all four hold: the gilded block is in the off stack, the main
        // stack is the pickaxe target f_42432_, the block is in BlockTags.f_144282_, and the block
        // is correct for the NETHERITE tier.
        if (FloatingBlock.inner(player.m_21206_()).m_150930_(ModItems.GILDED_BLOCK.get())
                && player.m_21205_().m_150930_(Items.f_42432_)
                && event.getTargetBlock().m_204336_(BlockTags.f_144282_)
                && TierSortingRegistry.isCorrectTierForDrops(Tiers.NETHERITE, event.getTargetBlock())) {
            event.setCanHarvest(true);
        }
    }

    /**
     * Each slot's stack goes through FloatingBlock.inner before comparison. The scan returns on
     * the first match.
     */
    private static boolean hasGilded(Player player) {
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            if (FloatingBlock.inner(inv.m_8020_(i)).m_150930_(ModItems.GILDED_BLOCK.get())) return true;
        }
        return false;
    }

    private static boolean isGoldenInHand(Player player) {
        ItemStack main = FloatingBlock.inner(player.m_21205_());
        ItemStack off = FloatingBlock.inner(player.m_21206_());
        // GildedBlockItem.isGolden is asked of the same stack that matched, so a golden stack of
        // another item does not count.
        return (main.m_150930_(ModItems.GILDED_BLOCK.get()) && GildedBlockItem.isGolden(main))
                || (off.m_150930_(ModItems.GILDED_BLOCK.get()) && GildedBlockItem.isGolden(off));
    }

    // ---- inventory swaps (vanilla items only) ----

    private static Item goldEquivalent(ItemStack stack) {
        Item item = stack.m_41720_();
        // Items outside the "minecraft" namespace, and items already in GOLD_GEAR, get null so
        // they are left alone.
        if (!BuiltInRegistries.f_257033_.m_7981_(item).m_135827_().equals("minecraft") || GOLD_GEAR.contains(item)) {
            return null;
        }
        // Each tool class maps to its GOLD_GEAR counterpart. Any other non-armor item returns
        // null.
        if (item instanceof PickaxeItem) return Items.f_42432_;
        if (item instanceof AxeItem) return Items.f_42433_;
        if (item instanceof ShovelItem) return Items.f_42431_;
        if (item instanceof HoeItem) return Items.f_42434_;
        if (item instanceof SwordItem) return Items.f_42430_;
        if (item instanceof ArmorItem armor) {
            // Armor is matched by m_266204_. A type other than the four listed yields null.
            return switch (armor.m_266204_()) {
                case HELMET -> Items.f_42476_;
                case CHESTPLATE -> Items.f_42477_;
                case LEGGINGS -> Items.f_42478_;
                case BOOTS -> Items.f_42479_;
                default -> null;
            };
        }
        return null;
    }

    /**
     * Builds a replacement stack preserving count and tag data (enchantments,
     * names, ...), with the damage ratio rescaled to the new item's durability.
     */
    private static ItemStack swap(ItemStack from, Item to, ResourceLocation originToSet) {
        // The stack count carries over.
        ItemStack result = new ItemStack(to, from.m_41613_());
        // A null source tag leaves the result with a null tag.
        result.m_41751_(from.m_41783_() == null ? null : from.m_41783_().m_6426_());
        int oldMax = from.m_41776_();
        int newMax = result.m_41776_();
        // A result with no durability (newMax 0) skips damage entirely.
        if (newMax > 0) {
            // Keeps the worn fraction. For example, damage 125 of 250 scaled to a max of 32 gives
            // 16. A source with oldMax 0 gives 0.
            int damage = oldMax > 0 ? Math.round((float) from.m_41773_() / oldMax * newMax) : 0;
            // Clamping stops a swap from producing a fully worn item. For example, 1560 of 1561
            // scaled to 32 rounds to 32 and is clamped to 31.
            result.m_41721_(Math.min(damage, newMax - 1));
        }
        // Converting records the source item's id. Reverting passes null, which clears the origin
        // so the reverted stack is not reverted again.
        if (originToSet != null) {
            ModDataComponents.GILDED_ORIGIN.set(result, originToSet);
        } else {
            ModDataComponents.GILDED_ORIGIN.remove(result);
        }
        return result;
    }

    private static void convertInventory(Player player, boolean gilded) {
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (stack.m_41619_()) continue;
            if (gilded) {
                Item target = goldEquivalent(stack);
                if (target != null) {
                    inv.m_6836_(i, swap(stack, target, BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_())));
                }
            } else {
                // Only stacks carrying GILDED_ORIGIN revert.
                ResourceLocation origin = ModDataComponents.GILDED_ORIGIN.get(stack);
                if (origin != null) {
                    Item original = BuiltInRegistries.f_257033_.m_7745_(origin);
                    // If the lookup gives Items.f_41852_, the stack is put back unchanged with its
                    // origin kept, so it is retried every tenth tick.
                    inv.m_6836_(i, original == Items.f_41852_ ? stack : swap(stack, original, null));
                }
            }
        }
    }

    // ---- attribute boosts ----

    private static void setModifier(Player player, Attribute attribute, UUID id, double amount) {
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance == null) return;
        AttributeModifier current = instance.m_22111_(id);
        // An amount of zero means the modifier should be absent.
        if (amount == 0.0) {
            if (current != null) instance.m_22120_(id);
        } else if (current == null || current.m_22218_() != amount) {
            instance.m_22120_(id);
            instance.m_22118_(new AttributeModifier(
                    id, "ralsania_gilded", amount, AttributeModifier.Operation.ADDITION));
        }
    }

    private static void updateBoosts(Player player, boolean gilded, boolean gildedInHand, boolean golden) {
        double attack = 0.0, armor = 0.0, toughness = 0.0, knockback = 0.0;
        ItemStack main = player.m_21205_();

        // Needs a gilded block anywhere in the inventory, not necessarily in a hand.
        if (gilded && main.m_150930_(Items.f_42430_)) {
            attack = 11.0;
        }
        if (gildedInHand) {
            // Assigns rather than adds. The sword and axe cases cannot both apply, because main
            // holds one item.
            if (main.m_150930_(Items.f_42433_)) attack = 3.0;
            // Per matching piece: head 2, chest 4, legs 4, feet 3, for 13 with a full set.
            armor = pieceBonus(player, EquipmentSlot.HEAD, Items.f_42476_, 2.0)
                    + pieceBonus(player, EquipmentSlot.CHEST, Items.f_42477_, 4.0)
                    + pieceBonus(player, EquipmentSlot.LEGS, Items.f_42478_, 4.0)
                    + pieceBonus(player, EquipmentSlot.FEET, Items.f_42479_, 3.0);
            // Any GOLD_GEAR item in an armor slot adds 3 toughness and 0.1 knockback, so a full
            // set gives 12 and 0.4.
            for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                    EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
                if (GOLD_GEAR.contains(player.m_6844_(slot).m_41720_())) {
                    toughness += 3.0;
                    knockback += 0.1;
                }
            }
        }
        // Stacks on the offhand bonus. A full set with both flags gives armor 13+8=21, toughness
        // 12+4=16 and knockback 0.4+0.2=0.6.
        if (golden) {
            // Golden form: extra bonus for each worn gold armor piece
            for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                    EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
                if (GOLD_GEAR.contains(player.m_6844_(slot).m_41720_())) {
                    armor += 2.0;
                    toughness += 1.0;
                    knockback += 0.05;
                }
            }
        }

        // All four are applied every tick. A zero amount removes the modifier.
        setModifier(player, Attributes.f_22281_, ATTACK_ID, attack);
        setModifier(player, Attributes.f_22284_, ARMOR_ID, armor);
        setModifier(player, Attributes.f_22285_, TOUGHNESS_ID, toughness);
        setModifier(player, Attributes.f_22278_, KNOCKBACK_ID, knockback);
    }

    private static double pieceBonus(Player player, EquipmentSlot slot, Item golden, double bonus) {
        return player.m_6844_(slot).m_150930_(golden) ? bonus : 0.0;
    }

    // ---- gear durability refund ----

    private static void refundDurability(Player player) {
        // The per-player map is created on the first refund tick after the block is picked up.
        Map<Integer, int[]> map = LAST_DAMAGE.computeIfAbsent(player.m_20148_(), id -> new ConcurrentHashMap<>());
        EquipmentSlot[] slots = {EquipmentSlot.MAINHAND, EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET};
        for (EquipmentSlot slot : slots) {
            ItemStack stack = player.m_6844_(slot);
            int key = slot.ordinal();
            // Leaving or swapping out of gold clears that slot's baseline, so wear is never
            // refunded against another item's reading.
            if (!GOLD_GEAR.contains(stack.m_41720_())) {
                map.remove(key);
                continue;
            }
            int damage = stack.m_41773_();
            int itemId = BuiltInRegistries.f_257033_.m_7447_(stack.m_41720_());
            int[] last = map.get(key);
            // A refund needs the same item id as last time and a rise in damage. First readings
            // and drops in damage (repairs) only update the baseline.
            if (last != null && last[0] == itemId && damage > last[1]) {
                // Refund half of the wear since we last looked; an odd point
                // is refunded with a 50% chance.
                int delta = damage - last[1];
                // For example, a delta of 5 refunds 2, plus 1 more when
                // player.m_217043_().m_188499_() is true. A delta of 1 refunds 0 or 1.
                int refund = delta / 2 + ((delta % 2 == 1 && player.m_217043_().m_188499_()) ? 1 : 0);
                if (refund > 0) {
                    damage -= refund;
                    stack.m_41721_(damage);
                }
            }
            // Storing the post-refund damage stops refunded points from being counted as new wear
            // on the next tick.
            map.put(key, new int[]{itemId, damage});
        }
    }
}
