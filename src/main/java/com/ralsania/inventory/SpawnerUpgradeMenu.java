/*
 * Mirrors a spawner's four upgrade levels as item stacks in a four-slot container, one slot per
 * kind in KINDS order, followed by the player inventory. On the server the constructor fills each
 * slot with a stack whose count is the level. It then registers save as a listener, so each
 * container change writes all four counts back through setLevel. The loading flag blocks those
 * writes while the menu itself rewrites the slots. Before each click the levels are re-read, so
 * changes made through another open menu are not overwritten by stale stacks. On the client the
 * spawner is null, so nothing is loaded or saved.
 */
package com.ralsania.inventory;

import com.ralsania.block.ManiliumSpawnerBlockEntity;
import com.ralsania.item.SpawnerUpgradeItem;
import com.ralsania.registry.ModExtras;
import com.ralsania.registry.ModMenus;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Four slots, one per upgrade, each accepting only its own upgrade item up to its max. The upgrade
 * levels live on the spawner; the slots mirror them and write every change back.
 */
public class SpawnerUpgradeMenu extends AbstractContainerMenu {
    /** fixed slot order */
    public static final SpawnerUpgradeItem.Kind[] KINDS = {
            SpawnerUpgradeItem.Kind.SPEED, SpawnerUpgradeItem.Kind.CHUNK,
            SpawnerUpgradeItem.Kind.COUNT, SpawnerUpgradeItem.Kind.DORMANT
    };

    public static final int SLOT_Y = 35;
    /**
     * X positions of the four upgrade slots, 36 pixels apart and index-aligned with KINDS.
     */
    public static final int[] SLOT_X = { 26, 62, 98, 134 };

    /**
     * Each stack count equals a level, and the empty stack stands for level 0.
     */
    private final SimpleContainer upgrades = new SimpleContainer(4);
    @Nullable private final ManiliumSpawnerBlockEntity spawner;
    private final BlockPos pos;
    /**
     * True while the menu copies the spawner's levels into upgrades; save returns early then, so
     * those copies are not fed back into setLevel.
     */
    private boolean loading;

    /** client (packet-decode) side */
    public SpawnerUpgradeMenu(int containerId, Inventory playerInventory, BlockPos pos) {
        // Packet side: with no spawner the slots stay empty here, and save never writes.
        this(containerId, playerInventory, pos, null);
    }

    public SpawnerUpgradeMenu(int containerId, Inventory playerInventory, BlockPos pos,
                              @Nullable ManiliumSpawnerBlockEntity spawner) {
        super(ModMenus.SPAWNER_UPGRADE_MENU.get(), containerId);
        this.pos = pos;
        this.spawner = spawner;

        if (spawner != null) {
            loading = true;
            for (int i = 0; i < 4; i++) {
                // A level of 0 or less becomes the empty stack; speed level 3 becomes three
                // speed-upgrade items.
                int lvl = spawner.level(KINDS[i]);
                upgrades.m_6836_(i, lvl > 0 ? new ItemStack(item(KINDS[i]), lvl) : ItemStack.f_41583_);
            }
            loading = false;
            // persist every slot change to the spawner
            upgrades.m_19164_(this::save);
        }

        for (int i = 0; i < 4; i++) {
            final SpawnerUpgradeItem.Kind kind = KINDS[i];
            // Each slot takes only items of its own kind, and both of its limits return kind.max,
            // so a full slot holds exactly the maximum level.
            m_38897_(new Slot(upgrades, i, SLOT_X[i], SLOT_Y) {
                @Override
                public boolean m_5857_(ItemStack stack) {
                    return stack.m_41720_() instanceof SpawnerUpgradeItem up && up.kind() == kind;
                }

                @Override
                public int m_6641_() {
                    return kind.max;
                }

                @Override
                public int m_5866_(ItemStack stack) {
                    return kind.max;
                }
            });
        }

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                m_38897_(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            m_38897_(new Slot(playerInventory, col, 8 + col * 18, 142));
        }
    }

    /**
     * Maps each kind to its registered item; the switch covers all four constants listed in KINDS.
     */
    public static Item item(SpawnerUpgradeItem.Kind kind) {
        return switch (kind) {
            case SPEED -> ModExtras.SPAWNER_UPGRADE_SPEED.get();
            case CHUNK -> ModExtras.SPAWNER_UPGRADE_CHUNK.get();
            case COUNT -> ModExtras.SPAWNER_UPGRADE_COUNT.get();
            case DORMANT -> ModExtras.SPAWNER_UPGRADE_DORMANT.get();
        };
    }

    /**
     * Writes the count of every slot as the new level, so emptying a slot sets that level to 0.
     */
    private void save(Container container) {
        if (loading || spawner == null || spawner.m_58901_()) {
            return; // still loading, client side, or spawner removed
        }
        for (int i = 0; i < 4; i++) {
            spawner.setLevel(KINDS[i], container.m_8020_(i).m_41613_());
        }
    }

    @Override
    public void m_150399_(int slotId, int button, ClickType type, Player player) {
        // Another menu open on this spawner may have changed its levels since: re-read them first.
        loading = true;
        // The spawner != null test sits in the loop condition, so on the client the loop runs zero
        // times and only the flag toggles.
        for (int i = 0; spawner != null && i < 4; i++) {
            int lvl = spawner.level(KINDS[i]);
            upgrades.m_6836_(i, lvl > 0 ? new ItemStack(item(KINDS[i]), lvl) : ItemStack.f_41583_);
        }
        loading = false;
        super.m_150399_(slotId, button, type, player);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        // Upgrade slots 0-3 empty into the player slots, searched from the end. A player stack
        // goes only to the slot of its own kind, found by its index in KINDS; for example, a COUNT
        // upgrade targets slot 2.
        if (index < 4) {
            if (!m_38903_(stack, 4, this.f_38839_.size(), true)) {
                return ItemStack.f_41583_;
            }
        } else if (stack.m_41720_() instanceof SpawnerUpgradeItem up) {
            int target = Arrays.asList(KINDS).indexOf(up.kind());
            if (!m_38903_(stack, target, target + 1, false)) {
                return ItemStack.f_41583_;
            }
        } else {
            return ItemStack.f_41583_;
        }
        // A fully moved stack empties its slot; otherwise the slot is notified of the remainder.
        if (stack.m_41619_()) {
            slot.m_269060_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        return copy;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Valid while a known spawner has not been removed and the player's distance value to the
        // block centre (x+0.5, y+0.5, z+0.5) stays below 64; a null spawner skips the first test.
        return (spawner == null || !spawner.m_58901_())
                && player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) < 64.0;
    }
}
