/*
 * Tests the werewolf alpha. One test lays a grass floor, places AlphaArenaStructure at the origin
 * and checks that exactly one werewolf appears, flagged alpha and boss and tied to a fixed
 * position. The other posts a 12-point LivingHurtEvent from a player holding the alpha sword and
 * reads back the amount after the handlers have run.
 */
package com.ralsania.werewolf;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.player;
import static com.ralsania.registry.ModStart.subscribe;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.boss.Bosses;
import com.ralsania.entity.ModEntities;
import com.ralsania.registry.ModItems;
import com.ralsania.registry.ModStart.TestLevel;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

import org.junit.jupiter.api.Test;

/** The alpha keeps to the pit of its arena; the alpha sword bites werewolves harder. */
class AlphaTest {

    @Test
    void theArenaRaisesOneAlphaBoundToItsPit() {
        TestLevel level = level();
        // A 31 by 31 grass layer at y 63 around the origin gives the structure a surface to be
        // placed on.
        for (int x = -15; x <= 15; x++) for (int z = -15; z <= 15; z++)
            level.m_7731_(new BlockPos(x, 63, z), Blocks.f_50440_.m_49966_(), 3);
        AlphaArenaStructure.placeNow(level, new BlockPos(0, 0, 0));
        List<WerewolfEntity> found = level.m_6443_(WerewolfEntity.class, new AABB(-20, 40, -20, 20, 90, 20), e -> true);
        assertEquals(1, found.size());
        WerewolfEntity alpha = found.get(0);
        assertTrue(alpha.alpha() && Bosses.isBoss(alpha));
        assertTrue(alpha.m_21536_());
        // m_21534_ must return (3, 64, 0), which is three blocks east of the origin and one above
        // the grass layer.
        assertEquals(new BlockPos(3, 64, 0), alpha.m_21534_());
    }

    /**
     * Each call subscribes AlphaSwordItem and posts a fresh 12-point hurt event from the player,
     * then returns the adjusted amount.
     */
    private static float hurt(LivingEntity victim, ServerPlayer by) {
        subscribe(AlphaSwordItem.class);
        LivingHurtEvent e = new LivingHurtEvent(victim, victim.m_269291_().m_269075_(by), 12f);
        MinecraftForge.EVENT_BUS.post(e);
        return e.getAmount();
    }

    @Test
    void theAlphaSwordDealsHalfAgainToWerewolvesOnly() {
        TestLevel level = level();
        ServerPlayer p = player(level);
        p.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.ALPHA_SWORD.get()));
        // Against a werewolf, 12 times 1.5 gives 18; a fire zombie still takes 12.
        assertEquals(18f, hurt(ModEntities.WEREWOLF.get().m_20615_(level), p));
        assertEquals(12f, hurt(ModEntities.FIRE_ZOMBIE.get().m_20615_(level), p));
    }
}
