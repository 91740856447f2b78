/*
 * Tests the soul mirror. A LivingDeathEvent credited to a player binds the mob type's soul only
 * while that player holds the mirror. A MorphSelect packet, handled with a server-bound context,
 * switches to a bound form only if the player has enough mana, and it spends that mana. Morph is
 * subscribed to the event bus in the first test, since binding runs on the death event. The second
 * test never kills anything, so no form is bound there.
 */
package com.ralsania.morph;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.player;
import static com.ralsania.registry.ModStart.subscribe;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.mana.ManaManager;
import com.ralsania.network.ModNetwork;
import com.ralsania.registry.ModItems;
import com.ralsania.registry.ModStart.TestLevel;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

/** The soul mirror: a kill binds the mob's soul, and a bound soul is a form to take. */
class MorphTest {

    /**
     * Sends the form id as the player would, through the packet handler with p as the sender.
     */
    private static void select(ServerPlayer p, String id) {
        NetworkEvent.Context ctx = new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, p);
        new ModNetwork.MorphSelect(id).handle(() -> ctx);
    }

    /**
     * Spawns a zombie and posts its death with a damage source credited to p. It returns the
     * zombie type's registry key string, which is the id souls() lists and select() expects.
     */
    private static String kill(TestLevel level, ServerPlayer p) {
        Zombie z = EntityType.f_20501_.m_20615_(level);
        level.m_7967_(z);
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(z, level.m_269111_().m_269075_(p)));
        return ForgeRegistries.ENTITY_TYPES.getKey(EntityType.f_20501_).toString();
    }

    @Test
    void aKillWithTheMirrorBindsTheSoulAndTheFormCostsMana() {
        subscribe(Morph.class);
        TestLevel level = level();
        ServerPlayer p = player(level);
        level.m_7967_(p);
        String zombie = kill(level, p);
        // Without the mirror, the kill binds nothing.
        assertTrue(Morph.souls(p).isEmpty()); // no mirror, no soul

        p.m_21008_(InteractionHand.OFF_HAND, new ItemStack(ModItems.SOUL_MIRROR.get()));
        kill(level, p);
        // A second kill of the same type does not add a duplicate, so the list still holds the
        // zombie once.
        kill(level, p);
        assertEquals(java.util.List.of(zombie), Morph.souls(p));

        ManaManager.set(p, 0);
        // With zero mana the switch is refused.
        select(p, zombie);
        assertFalse(Morph.morphed(p));
        ManaManager.set(p, ManaManager.MAX_MANA);
        select(p, zombie);
        assertEquals(zombie, Morph.current(p));
        // A successful switch spends mana.
        assertTrue(ManaManager.get(p) < ManaManager.MAX_MANA);
        // An empty id drops the current form.
        select(p, "");
        assertFalse(Morph.morphed(p));
    }

    @Test
    void unknownOrUnboundFormsAreIgnored() {
        TestLevel level = level();
        ServerPlayer p = player(level);
        p.m_21008_(InteractionHand.OFF_HAND, new ItemStack(ModItems.SOUL_MIRROR.get()));
        ManaManager.set(p, ManaManager.MAX_MANA);
        // The zombie is a real type but its soul was never bound, and the second id is not
        // registered at all; both are ignored and no mana is spent.
        select(p, ForgeRegistries.ENTITY_TYPES.getKey(EntityType.f_20501_).toString());
        select(p, "ralsania:no_such_mob");
        assertFalse(Morph.morphed(p));
        assertEquals(ManaManager.MAX_MANA, ManaManager.get(p));
    }
}
