/*
 * Checks the boxes RadiusDisplayClient.area gives for machines placed at one fixed spot, and the
 * colour QuarryAreaRenderer gives the quarry's plane. The box tests need only ClientStart.start().
 * The colour helper builds a test level, places a quarry there and loads a saved state into its
 * block entity. It then renders that block entity into a buffer that records the green it is
 * handed.
 */
package com.ralsania.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralsania.nature.ModNature;
import com.ralsania.registry.ModBlocks;
import com.ralsania.registry.ModExtras;
import com.ralsania.registry.ModStart;
import com.ralsania.ritual.NatureQuarryBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** The areas the radius display outlines around the nature machines. */
class RadiusDisplayTest {
    /**
     * Every box below is read against this spot. With x and z at 10, a box from 8 to 13 runs from
     * 10 − 2 to 10 + 2 + 1, where the extra 1 covers the far block's own width.
     */
    private static final BlockPos AT = new BlockPos(10, 64, 10);

    @Test
    void aChargerCoversTwoBlocksEveryWayAndTheQuarryTheColumnsBelowIt() {
        ClientStart.start();
        assertEquals(new AABB(8, 62, 8, 13, 67, 13), RadiusDisplayClient.area(ModBlocks.NATURE_CHARGER.get(), AT));
        // The quarry reaches 4 blocks each way across (10 − 4 = 6, 10 + 4 + 1 = 15) and upright
        // from 58 to 64. That spans the six layers 58 to 63 below its own floor and nothing above.
        assertEquals(new AABB(6, 58, 6, 15, 64, 15), RadiusDisplayClient.area(ModExtras.NATURE_QUARRY.get(), AT));
    }

    @Test
    void aMachinesReachIsCappedAtTwoUpAndDownAndNoRadiusShowsNothing() {
        ClientStart.start();
        // The harvester spans 10 − 5 to 10 + 5 + 1 across but only 62 to 67 upright, the same two
        // up and two down as the charger.
        assertEquals(new AABB(5, 62, 5, 16, 67, 16), RadiusDisplayClient.area(ModNature.HARVESTER.get(), AT));
        // A null area means nothing is outlined, both for the distiller and for a plain vanilla
        // block.
        assertNull(RadiusDisplayClient.area(ModNature.DISTILLER.get(), AT));
        assertNull(RadiusDisplayClient.area(Blocks.f_50069_, AT));
    }

    /** The green channel of the quarry's area plane (255 working, 153 orange) with this client state loaded. */
    private static int quarryGreen(int energy, int speedUpgrades) {
        ModStart.TestLevel level = ModStart.level();
        ModStart.place(level, AT, ModExtras.NATURE_QUARRY.get());
        NatureQuarryBlockEntity q = (NatureQuarryBlockEntity) level.m_7702_(AT);
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("Powered", true);
        tag.m_128405_("Energy", energy);
        ListTag upgrades = new ListTag();
        for (int i = 0; i < speedUpgrades; i++)
            upgrades.add(new ItemStack(ModExtras.QUARRY_SPEED_UPGRADE.get()).m_41739_(new CompoundTag()));
        tag.m_128365_("Upgrades", upgrades);
        q.m_142466_(tag);
        // Starts at −1 so that a render which never sets a colour returns a value none of the
        // assertions accept.
        int[] green = {-1};
        new QuarryAreaRenderer(null).m_6922_(q, 0.0F, new PoseStack(), type -> new BufferBuilder() {
            @Override
            public VertexConsumer m_6122_(int r, int g, int b, int a) {
                // Only the green of the latest colour call is kept, so the helper returns the last
                // vertex's green.
                green[0] = g;
                return this;
            }
        }, 0, 0);
        return green[0];
    }

    @Test
    void theQuarryPlaneIsGreenOnlyWithTheEnergyOneMinedBlockCosts() {
        ClientStart.start();
        // Two speed upgrades raise a block's cost from 250 to 500.
        assertEquals(255, quarryGreen(500, 2));
        assertEquals(153, quarryGreen(300, 2));
        // With no upgrades the cost stays at 250, so 300 energy already covers one block.
        assertEquals(255, quarryGreen(300, 0));
    }
}
