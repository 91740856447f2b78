package com.ralsania.jonkey;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.player;
import static com.ralsania.registry.ModStart.subscribe;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.mana.ManaManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.junit.jupiter.api.Test;

/** Primate form: the necklace and a full sneaking hold make a gorilla, or a silverback with that node. */
class PrimateFormTest {

    /** One player tick as the game runs it: the clock advances, then the tick event fires. */
    static void tick(ServerPlayer p) {
        p.f_19797_++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
    }

    private static void charge(ServerPlayer p) {
        subscribe(Primate.class);
        Primate.hold(p, true);
        for (int i = 0; i < Primate.CHARGE_TICKS; i++)
            tick(p);
    }

    @Test
    void theNecklacedPlayerBecomesAGorillaAndWithTheSilverbackNodeASilverback() {
        ServerPlayer p = player(level());
        p.m_20260_(true);
        p.m_8061_(EquipmentSlot.CHEST, new ItemStack(ModJonkey.NECKLACE.get()));
        ManaManager.set(p, 3);
        charge(p);
        assertEquals(1, Primate.state(p));
        charge(p);
        assertFalse(Primate.transformed(p));

        PrimateTree.TREE.data(p).m_128379_("n.silverback", true);
        charge(p);
        assertEquals(2, Primate.state(p));
        assertEquals(1, ManaManager.get(p));
    }

    @Test
    void releasingTheHoldCancelsTheCharge() {
        ServerPlayer p = player(level());
        p.m_20260_(true);
        p.m_8061_(EquipmentSlot.CHEST, new ItemStack(ModJonkey.NECKLACE.get()));
        ManaManager.set(p, 1);
        subscribe(Primate.class);
        Primate.hold(p, true);
        for (int i = 0; i < Primate.CHARGE_TICKS - 1; i++)
            tick(p);
        Primate.hold(p, false);
        tick(p);
        assertFalse(Primate.transformed(p));
        assertTrue(Primate.hasNecklace(p));
    }
}
