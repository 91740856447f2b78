/*
 * Checks the void's creatures through the mod's registration and event code. Spawn rules are
 * fetched by posting a SpawnPlacementRegisterEvent to the mod bus and running the predicate
 * registered for one entity type. Drops are checked by posting LivingDropsEvent with
 * VoidCrystalDrops subscribed. Block ticks of a sunturn are checked against a nearby player's
 * effect, and a star slug's movement is checked against the trail it leaves.
 */
package com.ralsania.voiddim;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.modBus;
import static com.ralsania.registry.ModStart.place;
import static com.ralsania.registry.ModStart.player;
import static com.ralsania.registry.ModStart.subscribe;
import static com.ralsania.registry.ModStart.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.registry.ModStart.TestLevel;
import com.ralsania.voiddim.extra.StarSlugEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;

import org.junit.jupiter.api.Test;

/** The void's creatures: where they may spawn, what they leave behind, and the sunturn's bloom. */
class VoidWildlifeTest {

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static boolean mayspawn(EntityType<?> type, Level level, BlockPos pos) {
        // A fresh event is posted on each call, so the rules are collected from what the mod
        // registers at that moment.
        SpawnPlacementRegisterEvent event = new SpawnPlacementRegisterEvent();
        modBus().post(event);
        // The first placement registered for the type is used, and orElseThrow fails the test if
        // the type registered none.
        SpawnPlacements.SpawnPredicate rule = event.getPlacements().stream()
                .filter(p -> p.entityType() == type).findFirst().orElseThrow().predicate();
        // A random source seeded with 1 and the NATURAL spawn type keep the predicate's result
        // repeatable between runs.
        return rule.m_217080_(type, (TestLevel) level, MobSpawnType.NATURAL, pos, RandomSource.m_216335_(1));
    }

    @Test
    void theVoidCreaturesHaveAttributesAndSpawnRulesFromTheStart() {
        TestLevel theVoid = (TestLevel) level().m_7654_().m_129880_(ModVoid.DIMENSION);
        for (EntityType<? extends LivingEntity> type : List.of(ModVoidMobs.JELLYFISH.get(), ModVoidMobs.MOTH.get(),
                ModVoidMobs.GLOW_MOTH.get(), ModVoidMobs.SHADE.get(), ModVoidMobs.DEVOURER.get(),
                ModVoidExtra.STAR_SLUG.get()))
            assertTrue(type.m_20615_(theVoid).m_21233_() > 0, type.toString());

        // The jellyfish is refused at y 30, the glow moth is allowed one block higher at y 31, and
        // the leviathan is refused at y 100.
        assertFalse(mayspawn(ModVoidMobs.JELLYFISH.get(), theVoid, new BlockPos(0, 30, 0)));
        assertTrue(mayspawn(ModVoidMobs.GLOW_MOTH.get(), theVoid, new BlockPos(0, 31, 0)));
        assertFalse(mayspawn(ModVoidMobs.LEVIATHAN.get(), theVoid, new BlockPos(0, 100, 0)));
        BlockPos slug = new BlockPos(0, 40, 0);
        // The star slug is refused over empty space and allowed once voidstone sits directly below
        // its position, so its rule looks at the block underneath.
        assertFalse(mayspawn(ModVoidExtra.STAR_SLUG.get(), theVoid, slug));
        place(theVoid, slug.m_7495_(), ModVoid.VOIDSTONE.get());
        assertTrue(mayspawn(ModVoidExtra.STAR_SLUG.get(), theVoid, slug));
    }

    @Test
    void mobsKilledByAPlayerInTheVoidMayDropAShadeCrystal() {
        TestLevel overworld = level();
        TestLevel theVoid = (TestLevel) overworld.m_7654_().m_129880_(ModVoid.DIMENSION);
        ServerPlayer killer = player(theVoid);
        subscribe(VoidCrystalDrops.class);

        // The kill is by the killer player's attack source inside the void, and the chance is
        // pushed past 1, so exactly one drop is expected and it must be a shade crystal.
        List<ItemEntity> luckyDrops = drops(ModVoidMobs.MOTH.get().m_20615_(theVoid), killer.m_269291_().m_269075_(killer));
        assertEquals(1, luckyDrops.size());
        assertTrue(luckyDrops.get(0).m_32055_().m_150930_(ModVoidMobs.SHADE_CRYSTAL.get()));

        // The same kill of a moth created in the overworld drops nothing. A void kill whose source
        // is a different one from the killer's damage sources drops nothing either.
        assertTrue(drops(ModVoidMobs.MOTH.get().m_20615_(overworld), killer.m_269291_().m_269075_(killer)).isEmpty());
        assertTrue(drops(ModVoidMobs.MOTH.get().m_20615_(theVoid), killer.m_269291_().m_269425_()).isEmpty());
    }

    /** Looting so high that the chance passes 1. */
    private static List<ItemEntity> drops(LivingEntity mob, DamageSource source) {
        List<ItemEntity> drops = new ArrayList<>();
        // The event writes into the list handed to it. 50 is the looting level and true marks the
        // mob as recently hit.
        MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(mob, source, drops, 50, true));
        return drops;
    }

    @Test
    void aSunturnBloomsOnNearbyPlayersOnceEveryFortyTicks() {
        TestLevel level = level();
        BlockPos pos = new BlockPos(0, 64, 0);
        place(level, pos.m_7495_(), ModVoid.LUMINOUS_GRASS.get());
        place(level, pos, ModVoidExtra.SUNTURN.get());
        ServerPlayer near = player(level);
        near.m_6034_(3, 64, 0);
        level.m_7967_(near);
        // The phase is a value computed from the sunturn's position and masked to 0..31, so blocks
        // at different positions pulse on different ticks. The test reuses it to land on a pulse
        // tick.
        long phase = pos.m_121878_() & 31;

        // phase + 41 is one tick past a pulse and gives no effect. phase + 40 puts the clock on a
        // multiple of forty after the phase, and the effect appears.
        level.time(phase + 41);
        tick(level, pos);
        assertFalse(near.m_21023_(MobEffects.f_19611_));
        level.time(phase + 40);
        tick(level, pos);
        assertTrue(near.m_21023_(MobEffects.f_19611_));
    }

    @Test
    void aMovingStarSlugLeavesAStarTrailOnFirmGroundAndARestingOneNone() {
        TestLevel level = level();
        place(level, new BlockPos(0, 63, 0), Blocks.f_50069_);
        place(level, new BlockPos(5, 63, 0), Blocks.f_50069_);
        StarSlugEntity moving = ModVoidExtra.STAR_SLUG.get().m_20615_(level);
        moving.m_6034_(0.5, 64, 0.5);
        moving.m_20256_(new Vec3(0.05, 0, 0));
        StarSlugEntity resting = ModVoidExtra.STAR_SLUG.get().m_20615_(level);
        resting.m_6034_(5.5, 64, 0.5);

        // Each slug gets one movement update. Only the one given 0.05 along x leaves a star trail
        // at its feet, at y 64 above the stone.
        moving.m_8107_();
        resting.m_8107_();

        assertTrue(level.m_8055_(new BlockPos(0, 64, 0)).m_60713_(ModVoidExtra.STAR_TRAIL.get()));
        // The resting slug's spot at (5, 64, 0) stays empty.
        assertTrue(level.m_8055_(new BlockPos(5, 64, 0)).m_60795_());
    }
}
