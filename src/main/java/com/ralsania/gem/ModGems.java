package com.ralsania.gem;

import com.ralsania.compat.CuriosCompat;
import com.ralsania.gauntlet.FistGauntletItem;
import com.ralsania.item.AncestralStaffItem;
import com.ralsania.item.ManiliumSwordItem;
import com.ralsania.registry.ModItems;
import com.ralsania.ronin.ModRonin;
import com.ralsania.voiddim.ModVoid;
import com.ralsania.voiddim.solar.ModSolarGear;
import com.ralsania.werewolf.WerewolfGloveItem;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Gems. Eight varieties, each with a power value rolled when the gem first
 * sits in a player's inventory.
 *
 * <p>Gear has sockets: the solar gauntlet 5, the katana 3, other weapons 2,
 * armour, fist gauntlets and werewolf gloves 1. Socketed gems apply their effects
 * while the item is held or worn. A solar gauntlet holding five different gems
 * gains INFINITY.
 */
public final class ModGems {

    // ===== gem varieties =====

    public enum Gem {
        RUBY     ("ruby",     0xFF2A3A, () -> Items.f_42593_,                 1f, 8f, 5f),
        SAPPHIRE ("sapphire", 0x3A8CFF, () -> Items.f_42201_,                 0.5f, 3f, 1.5f),
        TOPAZ    ("topaz",    0xFFD030, () -> Items.f_151052_,                4f, 15f, 10f),
        ONYX     ("onyx",     0x8A3AD8, () -> ModVoid.VOID_BAR.get(),         1f, 8f, 8f),
        JADE     ("jade",     0x3AE07A, () -> Items.f_42436_,                 1f, 8f, 4f),
        AMETHYST ("amethyst", 0xD070FF, () -> ModItems.MANA_ORB.get(),        1f, 4f, 2f),
        SUNSTONE ("sunstone", 0xFF9A20, () -> ModSolarGear.SUNSTEEL_INGOT.get(), 2f, 10f, 6f),
        OPAL     ("opal",     0x9AF0FF, () -> Items.f_42714_,                 4f, 16f, 12f);

        public final String id; public final int color; public final Supplier<Item> ingredient;
        public final float min, max, def;
        Gem(String id, int color, Supplier<Item> i, float min, float max, float def) {
            this.id = id; this.color = color; this.ingredient = i; this.min = min; this.max = max; this.def = def;
        }

        /** Rolls a gem's value on a curve that tapers from the minimum toward the
         *  maximum, so low values dominate and the top end is rare but reachable.
         *  Half-step resolution. */
        public float roll(RandomSource r) {
            // Half-step resolution: RUBY (1 to 8) gives steps = 14, so 15 possible results 1, 1.5,
            // … 8. If min equals max, steps is 0 and the single result is min.
            int steps = Math.round((max - min) * 2f);
            double[] w = new double[steps + 1];
            double total = 0;
            for (int k = 0; k <= steps; k++) {
                // Both factors fall as k rises. The second never drops below 0.2, so every weight
                // stays positive. For RUBY, k = 0 weighs 1 and k = 14 weighs about 0.04, so the
                // top value is roughly 25 times rarer than the bottom. Math.max(1, steps) avoids a
                // division by zero when steps is 0.
                w[k] = Math.exp(-1.6 * k / Math.max(1, steps)) * (1.0 - 0.8 * k / Math.max(1, steps));
                total += w[k];
            }
            double pick = r.m_188500_() * total;
            for (int k = 0; k <= steps; k++) { pick -= w[k]; if (pick <= 0) return min + k * 0.5f; }
            // Reached only if rounding leaves pick just above zero after the last weight.
            return min;
        }
        /**
         * Returns null for an unknown or empty id; gems() relies on this to mark empty sockets.
         */
        @Nullable public static Gem byId(String id) {
            for (Gem g : values()) if (g.id.equals(id)) return g;
            return null;
        }
    }

    // ===== registries =====

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "ralsania");
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "ralsania");
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "ralsania");

    public static final Map<Gem, RegistryObject<Item>> GEMS = new EnumMap<>(Gem.class);
    static {
        // This block must stay below ITEMS, which it registers into.
        for (Gem g : Gem.values())
            GEMS.put(g, ITEMS.register(g.id, () -> new GemItem(g, new Item.Properties().m_41497_(Rarity.RARE))));
    }

    public static final RegistryObject<Item> GAUNTLET = ITEMS.register("solar_gauntlet",
            () -> new SolarGauntletItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));

    public static final RegistryObject<Block> BENCH = BLOCKS.register("gem_bench", () -> new GemBenchBlock(
            BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283889_).m_60978_(2.5f).m_60918_(SoundType.f_154654_)
                    .m_60955_()));
    public static final RegistryObject<Item> BENCH_ITEM = ITEMS.register("gem_bench",
            () -> new BlockItem(BENCH.get(), new Item.Properties()));

    /** Gem-bearing stone; drops experience when mined. */
    public static final RegistryObject<Block> ORE = BLOCKS.register("gem_ore",
            () -> new DropExperienceBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283927_)
                    .m_60913_(4.5f, 6f).m_60999_().m_60918_(SoundType.f_56730_).m_60953_(s -> 4),
                    UniformInt.m_146622_(3, 7)));
    public static final RegistryObject<Item> ORE_ITEM = ITEMS.register("gem_ore",
            () -> new BlockItem(ORE.get(), new Item.Properties().m_41497_(Rarity.UNCOMMON)));

    /**
     * The extra buffer sent with the open request is never read.
     */
    public static final RegistryObject<MenuType<GemBenchMenu>> MENU = MENUS.register("gem_bench",
            () -> IForgeMenuType.create((id, inv, buf) -> new GemBenchMenu(id, inv, null)));

    /**
     * Socketed gems are a string list under this key, one "id@value" entry per socket, with "" for
     * an empty socket.
     */
    private static final String KEY = "MagicGems";
    /**
     * Float on a loose gem. Its absence means the gem is still unrolled.
     */
    public static final String VALUE = "MagicGemValue";

    /** Upper cap for a gem's value: twice its highest roll. */
    public static float cap(Gem g) { return g.max * 2f; }

    public static float value(ItemStack gem) {
        // -1 marks an unrolled gem; callers test for a negative result.
        return gem.m_41783_() != null && gem.m_41783_().m_128441_(VALUE) ? gem.m_41783_().m_128457_(VALUE) : -1f;
    }

    public static ItemStack gemStack(Gem g, float value) {
        ItemStack s = new ItemStack(GEMS.get(g).get());
        s.m_41784_().m_128350_(VALUE, value);
        return s;
    }

    public static String fmt(float v) {
        // Whole values print without a decimal (3.0 gives "3"), others with one (2.25 gives
        // "2.3"). Locale.ROOT keeps '.' as the separator, so the text stored by setGems parses
        // back with Float.parseFloat.
        return v == Math.floor(v) ? String.valueOf((int) v) : String.format(Locale.ROOT, "%.1f", v);
    }

    public static MutableComponent effect(Gem g, float value) {
        return Component.m_237110_("gem.ralsania." + g.id + ".effect", fmt(value));
    }

    private ModGems() {}

    public static void register(IEventBus modBus) {
        // All three registers must be attached to the mod bus, or their RegistryObjects never
        // resolve.
        ITEMS.register(modBus); BLOCKS.register(modBus); MENUS.register(modBus);
    }

    // ===== sockets =====

    /** Number of gem sockets an item has. */
    public static int sockets(ItemStack stack) {
        // Empty stacks and stacks of more than one item get no sockets.
        if (stack.m_41619_() || stack.m_41613_() != 1) return 0;
        Item item = stack.m_41720_();
        // The order matters. The katana is compared before the weapon classes so it gets 3 even if
        // it is one of them.
        if (item instanceof SolarGauntletItem) return 5;
        if (item instanceof FistGauntletItem || item instanceof WerewolfGloveItem) return 1;
        if (item == ModRonin.KATANA.get()) return 3;
        if (item instanceof SwordItem || item instanceof AxeItem || item instanceof ProjectileWeaponItem
                || item instanceof TridentItem
                || item instanceof ManiliumSwordItem
                || item instanceof AncestralStaffItem) return 2;
        if (item instanceof ArmorItem) return 1;
        return 0;
    }

    /** The gem ids in each socket of an item. */
    public static List<Gem> gems(ItemStack stack) {
        // The result always has exactly sockets(stack) entries. Stored entries past that count are
        // ignored, and missing ones read as empty (null).
        int n = sockets(stack);
        List<Gem> out = new ArrayList<>();
        ListTag list = stack.m_41783_() == null ? new ListTag()
                : stack.m_41783_().m_128437_(KEY, 8);
        for (int i = 0; i < n; i++) {
            String s = i < list.size() ? list.m_128778_(i) : "";
            int at = s.indexOf('@');
            out.add(Gem.byId(at < 0 ? s : s.substring(0, at)));
        }
        return out;
    }

    /** The stored power of each gem in the item's sockets (0 for empty). */
    public static List<Float> gemValues(ItemStack stack) {
        List<Gem> gems = gems(stack);
        List<Float> out = new ArrayList<>();
        ListTag list = stack.m_41783_() == null ? new ListTag()
                : stack.m_41783_().m_128437_(KEY, 8);
        for (int i = 0; i < gems.size(); i++) {
            Gem g = gems.get(i);
            String s = i < list.size() ? list.m_128778_(i) : "";
            int at = s.indexOf('@');
            float v = g == null ? 0f : g.def;
            if (g != null && at >= 0) try { v = Float.parseFloat(s.substring(at + 1)); } catch (NumberFormatException ignored) {}
            out.add(v);
        }
        return out;
    }

    /**
     * values may be shorter than gems; missing values fall back to each gem's default. Values are
     * written through fmt, so they keep at most one decimal.
     */
    public static void setGems(ItemStack stack, List<Gem> gems, List<Float> values) {
        ListTag list = new ListTag();
        boolean any = false;
        for (int i = 0; i < gems.size(); i++) {
            Gem g = gems.get(i);
            list.add(StringTag.m_129297_(g == null ? ""
                    : g.id + "@" + fmt(i < values.size() ? values.get(i) : g.def)));
            any |= g != null;
        }
        // With no gem left, the key is removed rather than storing a list of empty strings.
        if (any) stack.m_41784_().m_128365_(KEY, list);
        else if (stack.m_41783_() != null) stack.m_41783_().m_128473_(KEY);
    }

    /** The equipped or held solar gauntlet (or, without Curios, one carried in the
     *  inventory), or empty. */
    public static ItemStack gauntlet(Player player) {
        // Priority: Curios slot, off hand, main hand, then the inventory scan only when Curios is
        // absent.
        ItemStack curio = CuriosCompat.findEquipped(player, GAUNTLET.get());
        if (!curio.m_41619_()) return curio;
        if (player.m_21206_().m_41720_() instanceof SolarGauntletItem) return player.m_21206_();
        if (player.m_21205_().m_41720_() instanceof SolarGauntletItem) return player.m_21205_();
        if (!ModList.get().isLoaded("curios"))
            for (ItemStack s : player.m_150109_().f_35974_)
                if (s.m_41720_() instanceof SolarGauntletItem) return s;
        return ItemStack.f_41583_;
    }

    /**
     * The gems whose effects are in force for a player: from the held weapon, worn
     * armour and every solar gauntlet the player has. A gauntlet holding five
     * different gems (INFINITY) adds its gems at 1.5 times their value.
     */
    public static Map<Gem, Float> active(Player player) {
        Map<Gem, Float> out = new EnumMap<>(Gem.class);
        List<ItemStack> worn = new ArrayList<>();
        // A held weapon counts. A held solar gauntlet is counted below, so skip it here.
        if (!(player.m_21205_().m_41720_() instanceof SolarGauntletItem))
            worn.add(player.m_21205_());
        // The off hand counts only when it's a fist gauntlet or werewolf glove.
        Item off = player.m_21206_().m_41720_();
        // Only the off hand is filtered like this; armour slots always count, and items without
        // sockets add nothing.
        if (off instanceof FistGauntletItem || off instanceof WerewolfGloveItem) worn.add(player.m_21206_());
        for (EquipmentSlot s : new EquipmentSlot[] { EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET }) worn.add(player.m_6844_(s));
        for (ItemStack s : worn) {
            List<Gem> gs = gems(s); List<Float> vs = gemValues(s);
            // The same gem on several items sums: ruby 3 on the sword and ruby 4 on the helmet
            // give 7.
            for (int i = 0; i < gs.size(); i++) if (gs.get(i) != null) out.merge(gs.get(i), vs.get(i), Float::sum);
        }
        // Every solar gauntlet adds its gems; one holding five different gems
        // (INFINITY) adds them at 1.5 times their value.
        for (ItemStack gauntlet : gauntlets(player)) {
            List<Gem> gg = gems(gauntlet);
            List<Float> gv = gemValues(gauntlet);
            // With five sockets, five distinct gems means every socket is filled, each with a
            // different gem. On such a gauntlet a gem worth 4 adds 6.
            boolean infinity = gg.stream().filter(g -> g != null).distinct().count() >= 5;
            for (int i = 0; i < gg.size(); i++) if (gg.get(i) != null)
                out.merge(gg.get(i), gv.get(i) * (infinity ? 1.5f : 1f), Float::sum);
        }
        return out;
    }

    /** Every distinct solar gauntlet a player has: equipped through Curios or held;
     *  failing those, the one {@link #gauntlet} finds. */
    public static List<ItemStack> gauntlets(Player player) {
        List<ItemStack> out = new ArrayList<>(CuriosCompat.findAllEquipped(player, GAUNTLET.get()));
        for (ItemStack s : new ItemStack[] { player.m_21206_(), player.m_21205_() })
            if (s.m_41720_() instanceof SolarGauntletItem && out.stream().noneMatch(o -> o == s)) out.add(s);
        // gauntlet() checks Curios and the hands first, which are already covered here, so this
        // adds an inventory gauntlet only when Curios is not loaded.
        if (out.isEmpty()) {
            ItemStack inv = gauntlet(player);
            if (!inv.m_41619_()) out.add(inv);
        }
        return out;
    }

    /** Whether any of the player's gauntlets holds five different gems (INFINITY). */
    public static boolean infinity(Player player) {
        return gauntlets(player).stream().anyMatch(s ->
                gems(s).stream().filter(g -> g != null).distinct().count() >= 5);
    }

    /** Hover tooltip: gem icons and readable effect lines. */
    public static void tooltip(ItemStack stack, List<Component> lines) {
        if (sockets(stack) <= 0) return;
        List<Gem> gems = gems(stack);
        List<Float> values = gemValues(stack);
        StringBuilder sb = new StringBuilder();
        // One symbol per socket: ◆ filled, ◇ empty.
        for (Gem g : gems) sb.append(g == null ? "◇" : "◆");
        Component line = Component.m_237115_("tooltip.ralsania.sockets").m_130946_(" ")
                .m_7220_(Component.m_237113_(sb.toString()));
        lines.add(line.m_6881_().m_130940_(ChatFormatting.LIGHT_PURPLE));
        for (int i = 0; i < gems.size(); i++) {
            Gem g = gems.get(i);
            if (g != null) lines.add(Component.m_237113_("  ")
                    .m_7220_(Component.m_237115_("item.ralsania." + g.id))
                    .m_7220_(Component.m_237113_(": ")).m_7220_(effect(g, values.get(i)))
                    .m_130938_(s -> s.m_178520_(g.color)));
        }
    }

    // ===== the gem item =====

    public static class GemItem extends Item {
        public final Gem gem;
        public GemItem(Gem gem, Properties properties) { super(properties); this.gem = gem; }

        public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
            float v = value(stack);
            if (v < 0) tooltip.add(Component.m_237110_("tooltip.ralsania.gem_range",
                    effect(gem, gem.min), fmt(gem.max)).m_130938_(s -> s.m_178520_(gem.color)));
            else {
                tooltip.add(effect(gem, v).m_130938_(s -> s.m_178520_(gem.color)));
                // RUBY at 6.5 gives (6.5 - 1) / 7 ≈ 0.79, which is "rare". Values at or above max
                // read as perfect. The 0.5 floor avoids a division by zero when min equals max.
                float rank = (v - gem.min) / Math.max(0.5f, (gem.max - gem.min));
                String key = rank >= 1f ? "gem_perfect" : rank >= 0.75f ? "gem_rare"
                        : rank >= 0.4f ? "gem_good" : "gem_common";
                tooltip.add(Component.m_237115_("tooltip.ralsania." + key)
                        .m_130940_(rank >= 1f ? ChatFormatting.GOLD : rank >= 0.75f ? ChatFormatting.LIGHT_PURPLE
                                : rank >= 0.4f ? ChatFormatting.AQUA : ChatFormatting.GRAY));
            }
            tooltip.add(Component.m_237115_("tooltip.ralsania.gem_how").m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237115_("tooltip.ralsania.gem_anvil").m_130940_(ChatFormatting.DARK_GRAY));
        }

        /** An unrolled gem stack in a player's inventory is normalized on the server:
         *  one gem stays and rolls its value, the rest go back to the inventory (or
         *  drop) as fresh unrolled gems. */
        @Override
        public void m_6883_(ItemStack stack, Level level,
                Entity entity, int slot, boolean selected) {
            // Runs only on the server, for players, and only while the gem is unrolled, so a
            // rolled gem is never re-rolled.
            if (level.f_46443_ || !(entity instanceof Player player) || value(stack) >= 0f) return;
            // The count is read before the stack is cut to one.
            int extra = stack.m_41613_() - 1;
            stack.m_41764_(1);
            stack.m_41784_().m_128350_(VALUE, gem.roll(level.f_46441_));
            for (int i = 0; i < extra; i++) {
                // The copies are new unrolled stacks, so each rolls its own value on a later tick
                // instead of sharing this one.
                ItemStack more = new ItemStack(this);
                if (!player.m_150109_().m_36054_(more)) player.m_36176_(more, false);
            }
        }
    }

    /** Writes a gem slot list into a tag, one "g<index>" entry per slot. */
    public static CompoundTag write(List<Gem> gems) {
        CompoundTag t = new CompoundTag();
        // Keys run g0, g1, … in socket order; an empty socket is stored as "".
        for (int i = 0; i < gems.size(); i++) t.m_128359_("g" + i, gems.get(i) == null ? "" : gems.get(i).id);
        return t;
    }
}
