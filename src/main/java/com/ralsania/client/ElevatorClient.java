/*
 * Watches the jump and sneak keys each client tick and sends one ElevatorMove to the server on a
 * new press while the player stands on a ManaElevator block. True is sent for jump and false for
 * sneak. Key states from the previous tick and a short cooldown limit it to one request per press,
 * with at least 6 ticks between requests.
 */
package com.ralsania.client;

import com.ralsania.nature.ManaElevator;
import com.ralsania.network.ModNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Detecta la pulsación de salto/agacharse sobre un Ascensor y la notifica al servidor. */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
public final class ElevatorClient {

    /**
     * Previous-tick key states, so only a press edge triggers a move and holding a key does not.
     */
    private static boolean lastJump, lastSneak;
    private static int cooldown;

    private ElevatorClient() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        // Nothing runs, and the previous key states are not updated, while mc.f_91074_ is null or
        // mc.f_91080_ is set.
        if (event.phase != TickEvent.Phase.END || mc.f_91074_ == null || mc.f_91080_ != null) return;

        boolean jump = mc.f_91066_.f_92089_.m_90857_();
        boolean sneak = mc.f_91066_.f_92090_.m_90857_();
        if (cooldown > 0) cooldown--;

        // Sampling 0.2 below the feet finds the block being stood on even when the feet sit
        // exactly on its top face.
        BlockPos below = BlockPos.m_274561_(mc.f_91074_.m_20185_(), mc.f_91074_.m_20186_() - 0.2, mc.f_91074_.m_20189_());
        boolean onElevator = mc.f_91074_.m_9236_().m_8055_(below).m_60734_() instanceof ManaElevator.Block;

        if (onElevator && cooldown == 0) {
            // Jump is checked first, so a jump and a sneak pressed on the same tick send only the
            // upward request.
            if (jump && !lastJump) { ModNetwork.CHANNEL.sendToServer(new ModNetwork.ElevatorMove(true)); cooldown = 6; }
            else if (sneak && !lastSneak) { ModNetwork.CHANNEL.sendToServer(new ModNetwork.ElevatorMove(false)); cooldown = 6; }
        }
        // These are updated even off the elevator, so a key held down while stepping onto it does
        // not count as a new press.
        lastJump = jump;
        lastSneak = sneak;
    }
}
