package com.ralsania.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ralsania.nature.ModNature;
import com.ralsania.registry.ModBlocks;
import com.ralsania.registry.ModExtras;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** The areas the radius display outlines around the nature machines. */
class RadiusDisplayTest {
    private static final BlockPos AT = new BlockPos(10, 64, 10);

    @Test
    void aChargerCoversTwoBlocksEveryWayAndTheQuarryTheColumnsBelowIt() {
        ClientStart.start();
        assertEquals(new AABB(8, 62, 8, 13, 67, 13), RadiusDisplayClient.area(ModBlocks.NATURE_CHARGER.get(), AT));
        assertEquals(new AABB(6, 58, 6, 15, 64, 15), RadiusDisplayClient.area(ModExtras.NATURE_QUARRY.get(), AT));
    }

    @Test
    void aMachinesReachIsCappedAtTwoUpAndDownAndNoRadiusShowsNothing() {
        ClientStart.start();
        assertEquals(new AABB(5, 62, 5, 16, 67, 16), RadiusDisplayClient.area(ModNature.HARVESTER.get(), AT));
        assertNull(RadiusDisplayClient.area(ModNature.DISTILLER.get(), AT));
        assertNull(RadiusDisplayClient.area(Blocks.f_50069_, AT));
    }
}
