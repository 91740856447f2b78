/*
 * Holds a three-slot inventory, a nature-energy buffer and upgrade progress, and on each server
 * tick spends energy to raise one selected enchantment on the slot-0 item by one level. Energy
 * arrives through receiveNature and leaves through work, which serverTick calls and whose result
 * it mirrors into the block's WORKING property; clientTick reads that property back for the book
 * animation. The menu reads energy, cost, progress and selection through data, and changes the
 * selection through select or data. Inventory, energy, progress, selection and workKey are saved
 * in the tag, while the update tag carries only the inventory.
 */
package com.ralsania.enchant;

import com.ralsania.block.NatureEnergyReceiver;
import com.ralsania.registry.ModItems;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

public class EnchantUpgraderBlockEntity extends BlockEntity implements Container, MenuProvider, NatureEnergyReceiver {

    /**
     * Upper bound of the buffer; receiveNature never fills past it, though a single upgrade may
     * cost more because progress is paid from the buffer a little each tick.
     */
    public static final int ENERGY_MAX = 60000;
    /**
     * No enchantment at this level or above is upgraded, whatever its own m_6586_ value.
     */
    public static final int MAX_LEVEL = 10;
    /** Scale used when syncing energy values to the menu (sent divided by this). */
    public static final int UNIT = 20;

    /** Slot 0: tool/book, 1: Mana Orb, 2: Void Essence (catalysts). */
    private final NonNullList<ItemStack> items = NonNullList.m_122780_(3, ItemStack.f_41583_);

    private int energy;
    private int spent;        // progress toward the current upgrade
    /**
     * Index into the slot-0 enchantment list; work resets it to 0 when out of range, while
     * currentCost clamps it to the last entry instead.
     */
    private int selected;
    /**
     * Joins item, enchantment and level of the job in progress; when it stops matching, progress
     * restarts from zero.
     */
    private String workKey = "";

    /** Client-side book animation state, advanced each client tick. */
    public float bookTime;
    public float bookOpen;

    /**
     * Index 0 is energy, 1 is the current step's cost and 2 is progress, each divided by UNIT so
     * integer division drops up to 19; index 3 is the raw selection. For example, 12,345 energy is
     * sent as 617.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int m_6413_(int i) {
            return switch (i) {
                case 0 -> energy / UNIT;
                case 1 -> currentCost() / UNIT;
                case 2 -> spent / UNIT;
                default -> selected;
            };
        }

        @Override
        public void m_8050_(int i, int v) {
            // Only the selection is writable here, and unlike select it keeps spent; work then
            // clears progress once the workKey it builds differs.
            if (i == 3) selected = v;
        }

        @Override
        public int m_6499_() {
            return 4;
        }
    };

    public EnchantUpgraderBlockEntity(BlockPos pos, BlockState state) {
        super(ModEnchantUpgrader.BLOCK_ENTITY.get(), pos, state);
    }

    // ------------------------------------------------------------------ //
    //  Gear rules (pure)
    // ------------------------------------------------------------------ //
    public static List<Map.Entry<Enchantment, Integer>> enchantments(ItemStack stack) {
        // An empty stack gives an empty list; otherwise a new list copied from the map
        // EnchantmentHelper.m_44831_ returns, in that map's iteration order, which selected
        // indexes into.
        if (stack.m_41619_()) return List.of();
        return new ArrayList<>(EnchantmentHelper.m_44831_(stack).entrySet());
    }

    public static boolean canUpgrade(Enchantment e, int level) {
        // Single-level enchantments, where m_6586_ is 1 or less, are never upgraded.
        return e.m_6586_() > 1 && level < MAX_LEVEL;
    }

    public static boolean needsCatalyst(Enchantment e, int level) {
        // Once the level has reached the enchantment's own m_6586_ value, each further step needs
        // one Mana Orb and one Void Essence.
        return level >= e.m_6586_();
    }

    /** Energy needed to raise an enchantment from the given level by one. */
    public static int cost(Enchantment e, int level) {
        int lvl = level + 1;
        // Quadratic in the target level: raising level 2 to 3 costs 4,000 * 3 * 3 = 36,000 without
        // catalyst, or 7,000 * 9 = 63,000 with it.
        return (needsCatalyst(e, level) ? 7_000 : 4_000) * lvl * lvl;
    }

    /** Ticks a single level takes to inscribe, growing with the level. */
    public static int duration(int level) {
        // Level 0 takes 600 ticks and level 9 takes 2,400.
        return 400 + 200 * (level + 1);
    }

    public static int rate(Enchantment e, int level) {
        int cost = cost(e, level);
        // Ceiling division with a floor of 1; for example, cost 36,000 over duration(2) = 1,000
        // gives 36 per tick.
        return Math.max(1, (cost + duration(level) - 1) / duration(level));
    }

    private int currentCost() {
        var list = enchantments(items.get(0));
        if (list.isEmpty()) return 0;
        // Clamps the selection for display only; an empty slot or a non-upgradable entry gives 0,
        // so the menu shows no cost.
        var e = list.get(Math.min(selected, list.size() - 1));
        return canUpgrade(e.getKey(), e.getValue()) ? cost(e.getKey(), e.getValue()) : 0;
    }

    public void select(int index) {
        // Choosing the current index again keeps progress, while any other index discards spent
        // energy without returning it to the buffer.
        if (index == selected) return;
        selected = index;
        spent = 0;
        this.m_6596_();
    }

    // ------------------------------------------------------------------ //
    //  Nature energy
    // ------------------------------------------------------------------ //
    public int getEnergy() {
        return energy;
    }

    @Override
    public int receiveNature(int sparks) {
        // Clamped to the room left and to zero for negative input; the amount taken is returned,
        // e.g. 500 offered at 59,800 stored accepts 200.
        int n = Math.max(0, Math.min(sparks, ENERGY_MAX - energy));
        if (n > 0) {
            energy += n;
            super.m_6596_(); // marks dirty without sending a block update
        }
        return n;
    }

    // ------------------------------------------------------------------ //
    //  Tick
    // ------------------------------------------------------------------ //
    public static void serverTick(Level level, BlockPos pos, BlockState state, EnchantUpgraderBlockEntity be) {
        // The cast holds because the block installs this ticker only on the server side.
        boolean working = be.work((ServerLevel) level, pos);
        if (state.m_61143_(EnchantUpgraderBlock.WORKING) != working) {
            // The state is written only when it differs, so a steady machine causes no state
            // change each tick.
            level.m_7731_(pos, state.m_61124_(EnchantUpgraderBlock.WORKING, working), 3);
        }
    }

    private boolean work(ServerLevel level, BlockPos pos) {
        ItemStack gear = items.get(0);
        var list = enchantments(gear);
        // An empty or unenchanted slot clears progress and reports idle.
        if (list.isEmpty()) { spent = 0; return false; }
        if (selected >= list.size()) selected = 0;

        var entry = list.get(selected);
        Enchantment ench = entry.getKey();
        int lvl = entry.getValue();

        // Swapping the item, picking another enchantment, or a level change made elsewhere yields
        // a new key, which restarts progress and loses the energy already spent.
        String key = ForgeRegistries.ITEMS.getKey(gear.m_41720_())
                + "|" + ForgeRegistries.ENCHANTMENTS.getKey(ench) + "|" + lvl;
        if (!key.equals(workKey)) {
            workKey = key;
            spent = 0;
        }

        // Returns before any energy is spent, so progress is kept.
        if (!canUpgrade(ench, lvl)) return false;

        boolean cat = needsCatalyst(ench, lvl);
        // Catalysts are checked by item type only; one of each is used up when the level
        // completes.
        if (cat && (!items.get(1).m_150930_(ModItems.MANA_ORB.get())
                || !items.get(2).m_150930_(ModItems.VOID_ESSENCE.get()))) {
            return false;
        }

        int cost = cost(ench, lvl);
        // Spends at most the per-tick rate and never past the remaining cost, e.g. rate 36 with
        // 35,990 of 36,000 spent asks for 10. If the buffer holds less, the whole tick stalls
        // rather than paying part of it.
        int want = Math.min(rate(ench, lvl), cost - spent);
        if (want <= 0 || energy < want) return false;
        energy -= want;
        spent += want;

        // Particles are emitted only when level.m_46467_() is a multiple of 10.
        if (level.m_46467_() % 10 == 0) {
            level.m_8767_(ParticleTypes.f_123809_, pos.m_123341_() + 0.5, pos.m_123342_() + 1.6,
                    pos.m_123343_() + 0.5, 6, 0.4, 0.3, 0.4, 0.5);
        }
        // The existing enchantments are copied into an ordered map, only this one is replaced with
        // lvl + 1, and the map is written back, so the other enchantments keep their levels.
        if (spent >= cost) {
            Map<Enchantment, Integer> map = new LinkedHashMap<>(EnchantmentHelper.m_44831_(gear));
            map.put(ench, lvl + 1);
            EnchantmentHelper.m_44865_(map, gear);
            if (cat) {
                items.get(1).m_41774_(1);
                items.get(2).m_41774_(1);
            }
            spent = 0;
            workKey = ""; // force re-pick so cost uses the new level
            level.m_5594_(null, pos, SoundEvents.f_11887_, SoundSource.BLOCKS, 1.5f, 0.8f);
            level.m_5594_(null, pos, SoundEvents.f_12275_, SoundSource.BLOCKS, 1.0f, 1.2f);
            level.m_8767_(ParticleTypes.f_123767_, pos.m_123341_() + 0.5, pos.m_123342_() + 1.5,
                    pos.m_123343_() + 0.5, 40, 0.3, 0.4, 0.3, 0.3);
            // The overridden version also pushes a block update, so clients see the changed item;
            // plain progress ticks use super to skip that.
            this.m_6596_();
        } else {
            super.m_6596_();
        }
        // True means energy was spent this tick, which serverTick turns into WORKING.
        return true;
    }

    /** Client: ease the page animation toward the working/idle target. */
    public void clientTick() {
        boolean working = this.m_58900_().m_61143_(EnchantUpgraderBlock.WORKING);
        // Each tick bookOpen closes 10% of the gap to 1.0 when working or 0.35 when idle, and
        // bookTime advances four times faster while working.
        bookOpen += ((working ? 1.0f : 0.35f) - bookOpen) * 0.1f;
        bookTime += working ? 1.0f : 0.25f;
    }

    // ------------------------------------------------------------------ //
    //  MenuProvider
    // ------------------------------------------------------------------ //
    @Override
    public Component m_5446_() {
        return Component.m_237115_("block.ralsania.enchant_upgrader");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int id, Inventory inv, Player player) {
        // The menu gets this entity as its container together with the live data object, so on the
        // server its values come straight from these fields.
        return new EnchantUpgraderMenu(id, inv, this, data);
    }

    // ------------------------------------------------------------------ //
    //  Container
    // ------------------------------------------------------------------ //
    @Override
    public int m_6643_() {
        return items.size();
    }

    @Override
    public boolean m_7983_() {
        return items.stream().allMatch(ItemStack::m_41619_);
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return items.get(slot);
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        ItemStack s = ContainerHelper.m_18969_(items, slot, amount);
        this.m_6596_();
        return s;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        return ContainerHelper.m_18966_(items, slot);
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        items.set(slot, stack);
        this.m_6596_();
    }

    @Override
    public boolean m_7013_(int slot, ItemStack stack) {
        return switch (slot) {
            // Slot 0 takes stacks where m_41793_ is true or Items.f_42690_; any index above 1
            // falls through to the Void Essence check.
            case 0 -> stack.m_41793_() || stack.m_150930_(Items.f_42690_);
            case 1 -> stack.m_150930_(ModItems.MANA_ORB.get());
            default -> stack.m_150930_(ModItems.VOID_ESSENCE.get());
        };
    }

    @Override
    public boolean m_6542_(Player player) {
        return Container.m_272074_(this, player);
    }

    @Override
    public void m_6211_() {
        items.clear();
    }

    // ------------------------------------------------------------------ //
    //  Persistence & sync
    // ------------------------------------------------------------------ //
    @Override
    public void m_6596_() {
        super.m_6596_();
        // On the server this also calls m_7260_ with the unchanged state so clients refresh; calls
        // made on the client skip it.
        if (f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_7260_(f_58858_, this.m_58900_(), this.m_58900_(), 3);
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        items.clear();
        ContainerHelper.m_18980_(tag, items);
        energy = tag.m_128451_("Energy");
        spent = tag.m_128451_("Spent");
        selected = tag.m_128451_("Selected");
        workKey = tag.m_128461_("WorkKey");
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        ContainerHelper.m_18973_(tag, items);
        tag.m_128405_("Energy", energy);
        tag.m_128405_("Spent", spent);
        tag.m_128405_("Selected", selected);
        tag.m_128359_("WorkKey", workKey);
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = new CompoundTag();
        // Only the inventory goes to clients here; energy and progress reach the screen through
        // data instead.
        ContainerHelper.m_18973_(tag, items);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }
}
