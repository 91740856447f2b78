/*
 * Tests two mod mobs on a fresh TestLevel. The mimic is spawned through m_6518_ as a NATURAL
 * spawn, which must give it a disguise drawn from the ralsania registry namespace. A player's hit
 * then reveals the mimic and deals half damage. The shadow refuses damage until the player holds
 * an offhand item that makes lit() true.
 */
package com.ralsania.entity.mob;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.entity.ModEntities;
import com.ralsania.registry.ModStart.TestLevel;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

/** The mimic hides as another of the mod's mobs until struck; the shadow shrugs off hits in the dark. */
class MimicAndShadowTest {

    @Test
    void aSpawnedMimicWearsAModDisguiseAndAHitRevealsItAtHalfDamage() {
        TestLevel level = level();
        MimicEntity mimic = ModEntities.MIMIC.get().m_20615_(level);
        mimic.m_6034_(0, 64, 0);
        // The disguise is chosen here, at spawn setup, so disguise() would be checked too early if
        // this call were left out.
        mimic.m_6518_(level, level.m_6436_(mimic.m_20183_()), MobSpawnType.NATURAL, null, null);
        assertNotNull(mimic.disguise());
        String id = String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(mimic.disguise()));
        // The disguise's key must lie in the ralsania namespace and must not name the mimic, so it
        // is another of the mod's mobs.
        assertTrue(id.startsWith("ralsania:") && !id.contains("mimic"), id);
        assertFalse(mimic.revealed());

        ServerPlayer p = player(level);
        float before = mimic.m_21223_();
        // A 4-point player attack both reveals the mimic and costs it only 2 health.
        mimic.m_6469_(mimic.m_269291_().m_269075_(p), 4f);
        assertTrue(mimic.revealed());
        assertEquals(before - 2f, mimic.m_21223_());
    }

    @Test
    void aShadowTakesNoHarmInTheDarkButDoesNearAHeldTorch() {
        TestLevel level = level();
        ShadowEntity shadow = ModEntities.SHADOW.get().m_20615_(level);
        shadow.m_6034_(0, 64, 0);
        level.m_7967_(shadow);
        ServerPlayer p = player(level);
        p.m_6034_(2, 64, 0);
        level.m_7967_(p);
        float full = shadow.m_21223_();
        // Without the offhand item the attack returns false and health stays at full.
        assertFalse(shadow.m_6469_(shadow.m_269291_().m_269075_(p), 5f));
        assertEquals(full, shadow.m_21223_());
        // The item goes into the offhand, and lit() must turn true for the same 5-point hit to
        // land and take full minus 5.
        p.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(Items.f_42000_));
        assertTrue(shadow.lit());
        assertTrue(shadow.m_6469_(shadow.m_269291_().m_269075_(p), 5f));
        assertEquals(full - 5f, shadow.m_21223_());
    }
}
