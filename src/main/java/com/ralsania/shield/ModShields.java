/*
 * Registers one shield item for each Material and cuts damage taken by players who hold a shield.
 * The static block builds every item's properties and registers it into ITEMS, which register must
 * attach to the mod event bus. reduction maps any held stack to a flat cut. onShieldHeldHurt takes
 * the better of both hands, caps it at 2 and subtracts it from the hurt amount unless the damage
 * source carries the checked tag. MaterialShieldItem carries its Material for repair checks, the
 * tooltip and the cut, and uses a shared custom renderer.
 */
package com.ralsania.shield;

import com.ralsania.client.MaterialShieldRenderer;
import com.ralsania.forge.ModForge;
import com.ralsania.leviathan.ModLeviathan;
import com.ralsania.registry.ModItems;
import com.ralsania.voiddim.ModVoid;
import com.ralsania.voiddim.eclipse.ModEclipse;
import com.ralsania.voiddim.solar.SolarShieldItem;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "ralsania")
public final class ModShields {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "ralsania");

    /**
     * Declaration order matters: the static block compares ordinals, so NETHERITE and every later
     * entry get m_41486_, and MANILIUM and every later entry get EPIC rarity. The repair item is a
     * Supplier so items from other registries are only resolved when used.
     */
    public enum Material {
        STONE("stone", 200, 0.5f, () -> Items.f_42594_),
        IRON("iron", 500, 1.0f, () -> Items.f_42416_),
        GOLD("golden", 250, 0.75f, () -> Items.f_42417_),
        DIAMOND("diamond", 1100, 1.5f, () -> Items.f_42415_),
        NETHERITE("netherite", 1600, 2.0f, () -> Items.f_42418_),
        MAGE("mage", 800, 1.25f, () -> ModItems.MAGE_CLOTH.get()),
        ELEMENTAL("elemental", 1000, 1.5f, () -> ModItems.ELEMENTAL_DIAMOND.get()),
        ABYSSAL("abyssal", 1400, 1.75f, () -> ModVoid.ABYSSAL_CRYSTAL.get()),
        MANILIUM("manilium", 1800, 2.0f, () -> ModItems.MANILIUM_INGOT.get()),
        LEVIATHAN("leviathan", 2000, 2.0f, () -> ModLeviathan.LEVIATHAN_SCALE.get()),
        /**
         * Repairs with the same ingot as MANILIUM.
         */
        CELESTIAL("celestial", 2400, 2.0f, () -> ModItems.MANILIUM_INGOT.get()),
        WYVERN("wyvern", 1500, 2.0f, () -> ModEclipse.SCALE.get()),
        MITHRIL("mithril", 2600, 2.0f, () -> ModForge.MITHRIL_INGOT.get());

        public final String id;
        public final int durability;
        public final float reduction;
        public final Supplier<Item> repair;

        Material(String id, int durability, float reduction, Supplier<Item> repair) {
            this.id = id;
            this.durability = durability;
            this.reduction = reduction;
            this.repair = repair;
        }
    }

    public static final Map<Material, RegistryObject<Item>> SHIELDS = new EnumMap<>(Material.class);

    static {
        for (Material m : Material.values()) {
            Item.Properties props = new Item.Properties().m_41503_(m.durability);
            if (m.ordinal() >= Material.NETHERITE.ordinal()) {
                props = props.m_41486_();
            }
            if (m.ordinal() >= Material.MANILIUM.ordinal()) {
                props = props.m_41497_(Rarity.EPIC);
            }
            // A fresh variable is needed because props is reassigned and the lambda needs an
            // effectively final value.
            Item.Properties p = props;
            // The registry name is id + "_shield", e.g. "golden_shield".
            SHIELDS.put(m, ITEMS.register(m.id + "_shield", () -> new MaterialShieldItem(p, m)));
        }
    }

    private ModShields() {}

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
    }

    public static List<RegistryObject<Item>> creativeItems() {
        // Returns a new list in declaration order, since EnumMap iterates by ordinal, so changes
        // to it do not touch SHIELDS.
        return new ArrayList<>(SHIELDS.values());
    }

    /** Flat damage reduction granted by holding the given stack. */
    public static float reduction(ItemStack s) {
        // MaterialShieldItem is a ShieldItem, so it must be tested before the general ShieldItem
        // branch or it would get 0.5.
        if (s.m_41720_() instanceof MaterialShieldItem m) {
            return m.material().reduction;
        }
        if (s.m_41720_() instanceof SolarShieldItem) {
            return 2.0f;
        }
        if (s.m_41720_() instanceof ShieldItem) {
            return 0.5f; // any other shield
        }
        return 0.0f;
    }

    // Greater resistance, tiered by the shield's material
    @SubscribeEvent
    public static void onShieldHeldHurt(LivingHurtEvent event) {
        // Entities that are not players, and sources with the tag, are left untouched.
        if (!(event.getEntity() instanceof Player p) || event.getSource().m_269533_(DamageTypeTags.f_268490_)) {
            return;
        }
        // Best shield from either hand, capped at 2
        float cut = Math.min(2.0f, Math.max(reduction(p.m_21205_()), reduction(p.m_21206_())));
        // Example: iron (1.0) in one hand and diamond (1.5) in the other gives 1.5, so 5 damage
        // becomes 3.5 and 1 damage becomes 0, never negative.
        if (cut > 0) {
            event.setAmount(Math.max(0, event.getAmount() - cut));
        }
    }

    public static class MaterialShieldItem extends ShieldItem {
        private final Material material;

        public MaterialShieldItem(Item.Properties properties, Material material) {
            super(properties);
            this.material = material;
        }

        public Material material() {
            return material;
        }

        public String m_5671_(ItemStack stack) {
            return m_5524_();
        }

        public boolean m_6832_(ItemStack stack, ItemStack repair) {
            // Repair is valid only when the repair stack is this material's item.
            return repair.m_150930_(material.repair.get());
        }

        public void m_7373_(ItemStack stack, @Nullable Level level,
                            List<Component> tooltip, TooltipFlag flag) {
            // Shows the cut without a trailing ".0" and with a comma separator: 1.0 gives "1", 1.5
            // gives "1,5" and 0.75 gives "0,75".
            tooltip.add(Component.m_237110_("tooltip.ralsania.material_shield",
                    String.valueOf(material.reduction).replace(".0", "").replace('.', ','))
                    .m_130940_(ChatFormatting.GRAY));
        }

        public void initializeClient(Consumer<IClientItemExtensions> consumer) {
            // Every material shield uses the one renderer returned by
            // MaterialShieldRenderer.get().
            consumer.accept(new IClientItemExtensions() {
                @Override
                public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                    return MaterialShieldRenderer.get();
                }
            });
        }
    }
}
