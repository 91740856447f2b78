/*
 * Tests the wildlife on fresh TestLevels: bottling a firefly, the firefly spawn rule, a moss
 * golem's healing, and a capybara taking a chicken. The spawn rule is read from a
 * SpawnPlacementRegisterEvent posted on the mod bus. The other tests set tick counters or times by
 * hand and call the entities' update methods directly.
 */
package com.ralsania.wildlife;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.modBus;
import static com.ralsania.registry.ModStart.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.registry.ModStart.TestLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;

import org.junit.jupiter.api.Test;

/** Fireflies go into jars, come out only on open nights; moss golems mend on moss; capybaras carry small animals. */
class WildlifeTest {

    @Test
    void aBottleTurnsAFireflyIntoAJarWhoseBlockKeepsALightEntity() {
        TestLevel level = level();
        FireflyEntity fly = ModWildlife.FIREFLY.get().m_20615_(level);
        level.m_7967_(fly);
        ServerPlayer p = player(level);
        p.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42590_, 2));
        // Using a stack of two glass bottles on the firefly removes it, leaves one bottle in hand
        // and puts a jar item somewhere in the main inventory.
        fly.m_6071_(p, InteractionHand.MAIN_HAND);
        assertTrue(fly.m_213877_());
        assertEquals(1, p.m_21205_().m_41613_());
        assertTrue(p.m_150109_().f_35974_.stream().anyMatch(s -> s.m_150930_(ModWildlife.FIREFLY_JAR_ITEM.get())));

        BlockPos at = new BlockPos(0, 64, 0);
        // Setting the jar block must also create its FireflyJarBlockEntity.
        level.m_7731_(at, ModWildlife.FIREFLY_JAR.get().m_49966_(), 3);
        assertTrue(level.m_7702_(at) instanceof FireflyJarBlock.FireflyJarBlockEntity);
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void wildFirefliesSpawnOnlyAtNightUnderOpenSky() {
        TestLevel level = level();
        // The event is posted on the mod bus and the firefly's registered predicate is taken from
        // it. This tests the rule without spawning anything.
        SpawnPlacementRegisterEvent event = new SpawnPlacementRegisterEvent();
        modBus().post(event);
        var rule = (net.minecraft.world.entity.SpawnPlacements.SpawnPredicate) event.getPlacements().stream()
                .filter(p -> p.entityType() == ModWildlife.FIREFLY.get()).findFirst().orElseThrow().predicate();
        BlockPos pos = new BlockPos(0, 64, 0);
        level.m_7731_(pos.m_7495_(), Blocks.f_50440_.m_49966_(), 3);
        RandomSource r = RandomSource.m_216335_(1);
        // At the level's starting time a NATURAL spawn over grass is refused, while a SPAWN_EGG
        // spawn at the same spot passes.
        assertFalse(rule.m_217080_(ModWildlife.FIREFLY.get(), level, MobSpawnType.NATURAL, pos, r), "day");
        assertTrue(rule.m_217080_(ModWildlife.FIREFLY.get(), level, MobSpawnType.SPAWN_EGG, pos, r));
        // At 18000 the same natural spawn is allowed.
        level.m_8615_(18000);
        assertTrue(rule.m_217080_(ModWildlife.FIREFLY.get(), level, MobSpawnType.NATURAL, pos, r));
    }

    @Test
    void anIdleMossGolemHealsOnMossOnly() {
        TestLevel level = level();
        MossGolemEntity golem = ModWildlife.MOSS_GOLEM.get().m_20615_(level);
        golem.m_6034_(0, 64, 0);
        level.m_7967_(golem);
        golem.m_21153_(10f);
        // The tick count is set to 40 before the update calls. The golem's health stays at 10 over
        // air and rises to 12 once moss is under it, so one update on moss heals 2.
        golem.f_19797_ = 40;
        golem.m_8107_();
        assertEquals(10f, golem.m_21223_(), "air below");
        level.m_7731_(new BlockPos(0, 63, 0), Blocks.f_152544_.m_49966_(), 3);
        golem.m_8107_();
        assertEquals(12f, golem.m_21223_());
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void anAdultCapybaraTakesANearbyChickenOnItsBackButNeverAPlayer() {
        TestLevel level = level();
        CapybaraEntity capybara = ModWildlife.CAPYBARA.get().m_20615_(level);
        level.m_7967_(capybara);
        Chicken chicken = new Chicken((EntityType) EntityType.f_20555_, level);
        chicken.m_6034_(1, 0, 0);
        level.m_7967_(chicken);
        // The capybara's tick count is set to 100 times i before each update, for up to 60
        // updates, until the chicken is riding.
        for (int i = 1; i <= 60 && !chicken.m_20159_(); i++) {
            capybara.f_19797_ = 100 * i;
            capybara.m_8107_();
        }
        assertTrue(capybara.m_20197_().contains(chicken));
        // After the passengers are cleared, m_20329_ still returns false for a player.
        capybara.m_20153_();
        assertFalse(player(level).m_20329_(capybara));
    }
}
