/*
 * Walks one colossus through its life on a server test level: its summon item used on a block
 * spawns it, emeralds tame it, food grows it a stage, and one held item locks it against feeding.
 * use sets the main hand and calls the entity's interaction with it, so every step goes through
 * the same right-click path.
 */
package com.ralsania.entity;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.registry.ModItems;
import com.ralsania.registry.ModStart.TestLevel;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The mini colossus: summoned by its item, tamed with emeralds, grown by feeding, held back by its lock. */
class MiniColossusTest {

    private static void use(MiniColossusEntity mini, ServerPlayer p, ItemStack stack) {
        p.m_8061_(EquipmentSlot.MAINHAND, stack);
        mini.m_6071_(p, InteractionHand.MAIN_HAND);
    }

    @Test
    void aSummonedColossusIsTamedAndGrowsAStageFromEightFeedings() {
        TestLevel level = level();
        ServerPlayer p = player(level);
        BlockPos ground = new BlockPos(0, 63, 0);
        ItemStack summon = new ItemStack(ModItems.SMALL_COLOSSUS.get());
        p.m_8061_(EquipmentSlot.MAINHAND, summon);
        summon.m_41720_().m_6225_(new UseOnContext(p, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(ground), Direction.UP, ground, false)));
        List<MiniColossusEntity> found = level.m_6443_(MiniColossusEntity.class, new AABB(ground).m_82400_(3), e -> true);
        assertEquals(1, found.size());
        MiniColossusEntity mini = found.get(0);
        // A freshly summoned colossus starts at stage 1.
        assertEquals(1, mini.stage());

        ItemStack emeralds = new ItemStack(Items.f_42616_, 64);
        // Offers emeralds one click at a time until the player owns it, giving up after 64 clicks,
        // so taming may take several tries.
        for (int i = 0; i < 64 && !mini.m_21830_(p); i++) use(mini, p, emeralds);
        assertTrue(mini.m_21830_(p));

        ItemStack food = new ItemStack(Items.f_42110_, 64);
        // Per the assertion message each feeding is worth 240000, so seven fall short of a stage
        // and the eighth reaches stage 2; the stack drops from 64 to 56, one item per feeding.
        for (int i = 0; i < 7; i++) use(mini, p, food);
        assertEquals(1, mini.stage(), "7 x 240000 is still short of a stage");
        use(mini, p, food);
        assertEquals(2, mini.stage());
        assertEquals(56, food.m_41613_());

        // After the lock, eight more feedings change neither the stage nor the stack count.
        use(mini, p, new ItemStack(Items.f_150969_));
        assertTrue(mini.locked());
        for (int i = 0; i < 8; i++) use(mini, p, food);
        assertEquals(2, mini.stage());
        assertEquals(56, food.m_41613_(), "a locked colossus refuses food");
    }
}
