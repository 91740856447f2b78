/*
 * Covers three leviathan features. The forge bench is placed as a north-facing CENTER block, and
 * its placement hook adds LEFT and RIGHT blocks at the positions given by ForgeBenchBlock.side;
 * breaking one side must clear the rest. BeastFury.dual and BeastFury.mana read both hands. Once
 * its dagger-tree node is set and it is held for CHARGE_TICKS through ActiveSkills.run, the fury
 * skill pays its mana and scales damage in LivingHurtEvent. LeviathanSwim sets swim speed on
 * player ticks from the leviathan pieces worn.
 */
package com.ralsania.leviathan;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.player;
import static com.ralsania.registry.ModStart.subscribe;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.entity.ModEntities;
import com.ralsania.goblin.ModGoblins;
import com.ralsania.mana.ManaManager;
import com.ralsania.mastery.ActiveSkills;
import com.ralsania.mastery.DaggerTree;
import com.ralsania.registry.ModStart.TestLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

import org.junit.jupiter.api.Test;

/** The three-block forge bench stands and falls as one; beast fury wants a blade in each hand and a held skill; scales speed swimming. */
class ForgeBenchAndFuryTest {

    @Test
    void theBenchGrowsItsSidesAndBreakingOneSideTakesTheWholeBenchDown() {
        TestLevel level = level();
        BlockPos center = new BlockPos(0, 64, 0);
        BlockState state = ModLeviathan.FORGE_BENCH.get().m_49966_()
                .m_61124_(HorizontalDirectionalBlock.f_54117_, Direction.NORTH)
                .m_61124_(ForgeBenchBlock.PART, ForgeBenchBlock.Part.CENTER);
        level.m_7731_(center, state, 3);
        // Setting the block alone does not grow the sides; this placement hook, with a null placer
        // and an empty stack, does.
        ModLeviathan.FORGE_BENCH.get().m_6402_(level, center, state, null, ItemStack.f_41583_);
        // Side positions come from side() itself, so the test follows whatever layout it defines.
        BlockPos left = ForgeBenchBlock.side(center, Direction.NORTH, ForgeBenchBlock.Part.LEFT);
        BlockPos right = ForgeBenchBlock.side(center, Direction.NORTH, ForgeBenchBlock.Part.RIGHT);
        assertEquals(ForgeBenchBlock.Part.LEFT, level.m_8055_(left).m_61143_(ForgeBenchBlock.PART));
        assertEquals(ForgeBenchBlock.Part.RIGHT, level.m_8055_(right).m_61143_(ForgeBenchBlock.PART));

        // Breaking the right side as the player must turn the center and the left side to air too.
        ModLeviathan.FORGE_BENCH.get().m_5707_(level, right, level.m_8055_(right), player(level));
        assertTrue(level.m_8055_(center).m_60795_());
        assertTrue(level.m_8055_(left).m_60795_());
    }

    @Test
    void furyNeedsTwoBeastBladesAndCostsAManaMoreWithAnOrkBlade() {
        ServerPlayer p = player(level());
        p.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModLeviathan.BEAST_SWORD.get()));
        // One beast sword in the main hand alone is not dual.
        assertFalse(BeastFury.dual(p));
        p.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(ModLeviathan.BEAST_SWORD.get()));
        assertTrue(BeastFury.dual(p));
        assertEquals(BeastFury.MANA, BeastFury.mana(p));
        // An ork bone dagger also counts as the second blade, but raises the cost by one mana.
        p.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(ModGoblins.ORK_BONE_DAGGER.get()));
        assertTrue(BeastFury.dual(p));
        assertEquals(BeastFury.MANA + 1, BeastFury.mana(p));
    }

    @Test
    void theHeldFurySkillWithTwoBladesPaysItsManaAndHitsAQuarterHarder() {
        subscribe(BeastFury.class);
        ServerPlayer p = player(level());
        p.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModLeviathan.BEAST_SWORD.get()));
        p.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(ModLeviathan.BEAST_SWORD.get()));
        // Setting "n.fury" in the dagger tree data unlocks the skill.
        DaggerTree.TREE.data(p).m_128379_("n.fury", true);
        // MANA + 1 is given, so exactly 1 should remain after one payment.
        ManaManager.set(p, BeastFury.MANA + 1);
        // One tick short of CHARGE_TICKS: the skill does not fire, and the later balance of 1
        // shows nothing was spent here.
        ActiveSkills.run(p, "fury", BeastFury.CHARGE_TICKS - 1);
        assertFalse(BeastFury.active(p), "held too short");
        ActiveSkills.run(p, "fury", BeastFury.CHARGE_TICKS);
        assertTrue(BeastFury.active(p));
        assertEquals(1, ManaManager.get(p));
        LivingEntity foe = ModEntities.FIRE_ZOMBIE.get().m_20615_(p.m_9236_());
        LivingHurtEvent e = new LivingHurtEvent(foe, foe.m_269291_().m_269075_(p), 8f);
        MinecraftForge.EVENT_BUS.post(e);
        // With fury active, 8 damage from the player becomes 8 × 1.25 = 10.
        assertEquals(10f, e.getAmount());
    }

    @Test
    void eachWornLeviathanPieceAddsSwimSpeedAndTakingThemOffRemovesIt() {
        subscribe(LeviathanSwim.class);
        ServerPlayer p = player(level());
        p.m_8061_(EquipmentSlot.HEAD, new ItemStack(ModLeviathan.SCALE_HELMET.get()));
        p.m_8061_(EquipmentSlot.FEET, new ItemStack(ModLeviathan.CELESTIAL_BOOTS.get()));
        p.f_19797_ = 13;
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
        // Base swim speed 1.0 plus two pieces gives 1.7, so each piece adds 0.35 if they add the
        // same amount.
        assertEquals(1.7, p.m_21051_(ForgeMod.SWIM_SPEED.get()).m_22135_(), 1e-6);
        p.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        p.m_8061_(EquipmentSlot.FEET, ItemStack.f_41583_);
        p.f_19797_ = 23;
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
        // With both pieces removed, the next tick returns swim speed to the base 1.0.
        assertEquals(1.0, p.m_21051_(ForgeMod.SWIM_SPEED.get()).m_22135_(), 1e-6);
    }
}
