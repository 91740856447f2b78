/*
 * Checks the infusion that condenses an awakened mana star and a void bar into a glinting void
 * star. It also checks that the star raises a manilium helmet's mana reinforcement one step past
 * the awakened cap, and that no infusion is found once the helmet sits at the void cap. Every
 * infusion goes through one helper that looks up the recipe and applies its result to the same two
 * stacks.
 */
package com.ralsania.voiddim;

import static com.ralsania.registry.ModStart.level;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.block.NatureConversions;
import com.ralsania.registry.ModDataComponents;
import com.ralsania.registry.ModItems;

import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** The void's materials where the mod uses them: the void bar and the void star it condenses. */
class VoidMaterialsTest {

    /**
     * orElseThrow makes a missing recipe fail the test at the lookup, not at a later assertion.
     */
    private static ItemStack infuse(ItemStack input, ItemStack catalyst) {
        return NatureConversions.findInfusion(input, catalyst).orElseThrow().result().apply(input, catalyst);
    }

    @Test
    void aVoidBarCondensesAnAwakenedStarIntoAGlintingVoidStarThatReinforcesManiliumPastTheAwakenedCap() {
        level();
        ItemStack star = infuse(new ItemStack(ModItems.AWAKENED_MANA_STAR.get()), new ItemStack(ModVoid.VOID_BAR.get()));
        assertTrue(star.m_150930_(ModVoid.VOID_STAR.get()));
        assertTrue(star.m_41790_());

        ItemStack helmet = new ItemStack(ModItems.MANILIUM_HELMET.get());
        // Starting at MAX_REINFORCE_AWAKENED, one infusion must give exactly that value plus one.
        // The 0 fallback in getOrDefault makes a result without the component fail as well.
        ModDataComponents.MANA_REINFORCE.set(helmet, NatureConversions.MAX_REINFORCE_AWAKENED);
        assertEquals(NatureConversions.MAX_REINFORCE_AWAKENED + 1,
                ModDataComponents.MANA_REINFORCE.getOrDefault(infuse(helmet, star), 0));
        // At MAX_REINFORCE_VOID the lookup itself comes back empty, so the void cap is enforced by
        // findInfusion and not by apply.
        ModDataComponents.MANA_REINFORCE.set(helmet, NatureConversions.MAX_REINFORCE_VOID);
        assertTrue(NatureConversions.findInfusion(helmet, star).isEmpty());
    }
}
