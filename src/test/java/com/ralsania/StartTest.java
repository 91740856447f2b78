/*
 * Tests the mod's start-up work outside its registries. The first two tests check which
 * forced-chunk tickets survive validation: those owned by a chunk-upgraded spawner or an anchored
 * controller are kept, while those on a plain block or an unanchored controller are dropped. The
 * other tests post the attribute and spawn-placement events to the mod bus and inspect what its
 * listeners put in them. The last test checks the raised maximum-health cap. Each test gets its
 * level and bus from the ModStart helpers.
 */
package com.ralsania;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.modBus;
import static com.ralsania.registry.ModStart.place;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.block.ManiliumSpawnerBlockEntity;
import com.ralsania.entity.ModEntities;
import com.ralsania.entity.mob.ElementalSpiritEntity;
import com.ralsania.item.SpawnerUpgradeItem;
import com.ralsania.registry.ModAttributes;
import com.ralsania.registry.ModBlocks;
import com.ralsania.registry.ModStart.TestLevel;
import com.ralsania.storage.ManaControllerBlockEntity;
import com.ralsania.storage.ModStorage;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;

import org.junit.jupiter.api.Test;

/** What the mod's start sets up besides its registries. */
class StartTest {

    /**
     * Shifting the owner's coordinates right by four gives its chunk, so block 40 lands in chunk 2
     * and block 80 in chunk 5, matching the tickets forced below. Because the query removes the
     * ticket, it can be asked only once per owner.
     */
    private static boolean ticketKept(TestLevel level, BlockPos owner) {
        // Removing reports whether the ticket was still there.
        return ForgeChunkManager.forceChunk(level, RalsaNia.MOD_ID, owner, owner.m_123341_() >> 4, owner.m_123343_() >> 4, false, true);
    }

    @Test
    void savedChunkTicketsSurviveOnlyForBlocksThatStillKeepTheirChunk() {
        TestLevel level = level();
        // The three owners sit 40 blocks apart, so each one's ticket is in its own chunk (0, 2 and
        // 5) and none can keep another's alive.
        BlockPos spawner = new BlockPos(0, 64, 0), stone = new BlockPos(40, 64, 0), idle = new BlockPos(80, 64, 0);
        place(level, spawner, ModBlocks.MANILIUM_SPAWNER.get());
        ((ManiliumSpawnerBlockEntity) level.m_7702_(spawner)).upgrade(SpawnerUpgradeItem.Kind.CHUNK);
        place(level, stone, Blocks.f_50069_);
        // A plain block with a ticket of its own: nothing on it claims the chunk, so validation is
        // expected to drop the ticket.
        ForgeChunkManager.forceChunk(level, RalsaNia.MOD_ID, stone, 2, 0, true, true);
        place(level, idle, ModStorage.CONTROLLER.get());
        // The controller is placed but never anchored, unlike the one in the next test, so its
        // ticket is expected to go.
        ForgeChunkManager.forceChunk(level, RalsaNia.MOD_ID, idle, 5, 0, true, true);

        // Validation has to run after every ticket has been forced, or the later ones would not be
        // judged.
        ForgeChunkManager.validateTickets(level);

        assertTrue(ticketKept(level, spawner));
        assertFalse(ticketKept(level, stone));
        assertFalse(ticketKept(level, idle));
    }

    @Test
    void anAnchoredControllerKeepsItsTickets() {
        TestLevel level = level();
        BlockPos pos = new BlockPos(0, 64, 0);
        place(level, pos, ModStorage.CONTROLLER.get());
        ((ManaControllerBlockEntity) level.m_7702_(pos)).anchor();

        ForgeChunkManager.validateTickets(level);

        assertTrue(ticketKept(level, pos));
    }

    @Test
    void attributesAreCreatedForTheModMobsAndManaIsAddedToPlayers() {
        EntityAttributeCreationEvent created = new EntityAttributeCreationEvent();
        EntityAttributeModificationEvent modified = new EntityAttributeModificationEvent();
        // Creation is posted before modification, and each event collects what the bus listeners
        // add to it.
        modBus().post(created);
        modBus().post(modified);

        // The base value of the attribute that the last test casts as maxHealth is set to 250 for
        // the allied warden.
        assertEquals(250.0, created.getAttributes().get(ModEntities.ALLIED_WARDEN.get()).m_22253_(Attributes.f_22276_));
        for (ElementalSpiritEntity.Kind k : ElementalSpiritEntity.Kind.values())
            assertTrue(created.getAttributes().containsKey(ModEntities.spirit(k)));
        // Exactly one addition is expected: mana on the entity type the test name calls players. A
        // second registration would make the size 2.
        assertEquals(1, modified.getAdded().size());
        assertEquals(EntityType.f_20532_, modified.getAdded().get(0).entityType());
        assertEquals(ModAttributes.mana(), modified.getAdded().get(0).attribute());
        // A null value means the addition carries no base value of its own.
        assertNull(modified.getAdded().get(0).value());
    }

    @Test
    void spawnRulesReplaceEarlierOnes() {
        SpawnPlacementRegisterEvent event = new SpawnPlacementRegisterEvent();
        modBus().post(event);

        // Keeps only the werewolf's rule and one rule for each elemental spirit kind, so rules
        // that other code registers do not affect the count.
        var ours = event.getPlacements().stream().filter(p -> p.entityType() == ModEntities.WEREWOLF.get()
                || java.util.Arrays.stream(ElementalSpiritEntity.Kind.values()).anyMatch(k -> ModEntities.spirit(k) == p.entityType())).toList();
        // One werewolf rule plus one per spirit kind. With n kinds that gives n + 1, and a
        // duplicate registration would push it higher.
        assertEquals(1 + ElementalSpiritEntity.Kind.values().length, ours.size());
        // REPLACE makes the mod's rules take the place of earlier ones for the same types rather
        // than being combined with them.
        assertTrue(ours.stream().allMatch(p -> p.operation() == SpawnPlacementRegisterEvent.Operation.REPLACE));
    }

    @Test
    void maxHealthCapIsRaisedTo100000() {
        // The level is built only for its setup, which raises the cap. The result is not needed.
        level();
        RangedAttribute maxHealth = (RangedAttribute) Attributes.f_22276_;
        assertEquals(100000D, maxHealth.m_147362_());
        // 5000 lies above the game's usual cap of 1024, so it comes back unchanged only while the
        // raised cap of 100000 is in force.
        assertEquals(5000D, maxHealth.m_6740_(5000D));
    }
}
