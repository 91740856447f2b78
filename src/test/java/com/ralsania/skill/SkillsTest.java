/*
 * Drives Skills through the same SkillUpgrade network message a client sends, handled under a
 * server-bound context for the player. Each upgrade spends one point, and it is ignored when
 * points run out or the ordinal matches no attribute. Ordinal -1 asks for a respec, which costs
 * RESPEC_LEVELS levels and refunds the spent points.
 */
package com.ralsania.skill;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.player;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralsania.network.ModNetwork;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

import org.junit.jupiter.api.Test;

/** Attribute points: earned, spent one at a time, and refunded for levels. */
class SkillsTest {

    /**
     * Wraps the player in a PLAY_TO_SERVER context so that handle runs as it would for a real
     * client packet.
     */
    private static void upgrade(ServerPlayer p, int ordinal) {
        NetworkEvent.Context ctx = new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, p);
        new ModNetwork.SkillUpgrade(ordinal).handle(() -> ctx);
    }

    @Test
    void pointsAreSpentOneAtATimeAndRunOut() {
        ServerPlayer p = player(level());
        // The string is the reason passed along with the two points granted.
        Skills.addPoints(p, 2, "boss.ralsania.test");
        assertEquals(2, Skills.points(p));
        upgrade(p, Skills.Attr.STR.ordinal());
        upgrade(p, Skills.Attr.STR.ordinal());
        upgrade(p, Skills.Attr.DEX.ordinal()); // none left
        upgrade(p, 17);                         // no such attribute
        // Two STR upgrades succeed, while the out-of-points and out-of-range requests change
        // nothing.
        assertEquals(2, Skills.get(p, Skills.Attr.STR));
        assertEquals(0, Skills.get(p, Skills.Attr.DEX));
        assertEquals(0, Skills.points(p));
    }

    @Test
    void aRespecCostsLevelsAndGivesThePointsBack() {
        ServerPlayer p = player(level());
        Skills.addPoints(p, 1, "boss.ralsania.test");
        upgrade(p, Skills.Attr.CON.ordinal());
        // The player starts with no levels, so this respec is refused and CON stays at 1.
        upgrade(p, -1); // no levels to pay with
        assertEquals(1, Skills.get(p, Skills.Attr.CON));

        // Setting f_36078_ to one more than the respec price leaves exactly 1 after paying, as
        // checked below.
        p.f_36078_ = Skills.RESPEC_LEVELS + 1;
        upgrade(p, -1);
        assertEquals(0, Skills.get(p, Skills.Attr.CON));
        // The refund returns the single point spent on CON.
        assertEquals(1, Skills.points(p));
        assertEquals(1, p.f_36078_);
    }
}
