/*
 * Tests the void block glide by posting a START PlayerTickEvent for a client-side LocalPlayer,
 * with FMLEnvironment.dist switched to CLIENT for that post only. ModStart.start runs before the
 * subscription.
 */
package com.ralsania.event;

import static com.ralsania.registry.ModStart.subscribe;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.registry.ModItems;
import com.ralsania.registry.ModStart;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.junit.jupiter.api.Test;

/** The client half of void flight runs from the local player's tick. */
class ElementEventsTest {

    /**
     * Each player falls at -1.0 per tick with a fall distance of 5, and only the voidBlock case
     * holds the item in the main hand.
     */
    private static LocalPlayer falling(boolean voidBlock) {
        LocalPlayer p = new LocalPlayer(new ClientLevel(Level.f_46428_));
        if (voidBlock) p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.VOID_BLOCK.get()));
        p.m_20334_(0, -1.0, 0);
        p.f_19789_ = 5f;
        return p;
    }

    /**
     * The side is restored in finally, so later tests keep the original value even if a handler
     * throws.
     */
    private static void tick(LocalPlayer p) {
        Dist was = FMLEnvironment.dist;
        FMLEnvironment.dist = Dist.CLIENT;
        try {
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
        } finally {
            FMLEnvironment.dist = was;
        }
    }

    @Test
    void holdingTheVoidBlockTurnsAFallIntoAGlide() {
        ModStart.start();
        subscribe(ElementEvents.class);
        LocalPlayer glider = falling(true);
        tick(glider);
        // The glide must lift vertical speed above -0.3 and clear the fall distance. A player
        // without the block keeps exactly -1.0.
        assertTrue(glider.m_20184_().f_82480_ > -0.3, "vy " + glider.m_20184_().f_82480_);
        assertEquals(0f, glider.f_19789_);

        LocalPlayer faller = falling(false);
        tick(faller);
        assertEquals(-1.0, faller.m_20184_().f_82480_);
    }
}
