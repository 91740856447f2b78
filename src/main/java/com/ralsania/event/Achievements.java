/*
 * Grants the mod's advancements from game events. New boss spawns credit nearby players, hits on
 * the emerald boss credit the class of the held weapon, and a per-player tick checks the dual item
 * and the emerald cave. Earning some advancements also unlocks a follow-up step. Every path ends
 * in grant, which looks the id up through get and awards each remaining criterion, so granting an
 * advancement that is already done does nothing. has uses the same lookup, and the tick handler
 * calls it to skip the cave scan once that advancement is earned.
 */
package com.ralsania.event;

import com.ralsania.boss.ColossalEmeraldEntity;
import com.ralsania.boss.DormantEmeraldOreBlock;
import com.ralsania.boss.GolemBossEntity;
import com.ralsania.leviathan.DualHand;
import com.ralsania.voiddim.mob.VoidLeviathanEntity;
import com.ralsania.voiddim.mob.VoidWatcherEntity;
import com.ralsania.voiddim.solar.SolarEmpressEntity;

import java.util.Map;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.AdvancementEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Advancement triggers granted from code: boss spawns, boss fights, status items
 * and the steps of the progression roadmaps.
 *
 * Advancement ids referenced: main/golem, main/crawler_spawn, main/sun_guardian, main/leviathan,
 * main/dual, main/emerald_cave, main/emerald_sword, main/emerald_axe, main/emerald_pickaxe.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class Achievements {
    private Achievements() {
    }

    /**
     * Ids are always resolved under the ralsania namespace, so callers pass only the path, such as
     * "main/golem". The result is null when the server has no advancement with that id.
     */
    private static Advancement get(ServerPlayer player, String id) {
        return player.f_8924_.m_129889_()
                .m_136041_(new ResourceLocation("ralsania", id));
    }

    /**
     * An id with no loaded advancement makes this return true, the same as a finished one, so a
     * caller that checks it first skips the work.
     */
    public static boolean has(ServerPlayer player, String id) {
        Advancement adv = get(player, id);
        return adv == null || player.m_8960_().m_135996_(adv).m_8193_();
    }

    /** Grant an achievement for real: fire all of its remaining criteria. */
    public static void grant(Player player, String id) {
        // Only server players carry advancement progress, so calls with a client-side player
        // return at once.
        if (!(player instanceof ServerPlayer sp)) return;
        Advancement adv = get(sp, id);
        if (adv == null) return;
        AdvancementProgress progress = sp.m_8960_().m_135996_(adv);
        // A finished advancement is left alone, which makes repeated grants from tick or event
        // handlers harmless.
        if (progress.m_8193_()) return;
        for (String criterion : progress.m_8219_())
            sp.m_8960_().m_135988_(adv, criterion);
    }

    /** Credit every player within the radius of the given point. */
    public static void grantNear(ServerLevel level, Vec3 at, double radius, String id) {
        // Distance is measured from the player's position to the point, and the edge counts. With
        // radius 48, a player exactly 48 blocks away is credited.
        for (ServerPlayer p : level.m_6907_())
            if (p.m_20182_().m_82554_(at) <= radius) grant(p, id);
    }

    // Progression roadmap steps granted on the advancement that completes each spine.
    private static final Map<String, String> NEXT = Map.of(
            "main/bedrock", "main/bedrock_2",
            "main/great_staff", "main/great_staff_2",
            "main/leviathan", "main/leviathan_2");

    /** Earning the completing advancement unlocks step 2 of that roadmap. */
    @SubscribeEvent
    public static void onEarn(AdvancementEvent.AdvancementEarnEvent event) {
        ResourceLocation id = event.getAdvancement().m_138327_();
        // Only ids in this mod's namespace whose path is a key of NEXT pass. For example, earning
        // ralsania:main/leviathan grants main/leviathan_2, while main/golem matches nothing and
        // returns here.
        if (!"ralsania".equals(id.m_135827_()) || !NEXT.containsKey(id.m_135815_())) return;
        grant(event.getEntity(), NEXT.get(id.m_135815_()));
    }

    // ---------------- boss spawns ----------------

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Entities loaded back from saved chunks are skipped, so a boss reloading near a player
        // does not count as a spawn.
        if (event.loadedFromDisk() || !(event.getLevel() instanceof ServerLevel level)) return;
        Entity e = event.getEntity();
        String id = null;
        // The emerald colossus shares the golem advancement, so spawning either boss gives
        // main/golem.
        if (e instanceof GolemBossEntity || e instanceof ColossalEmeraldEntity) id = "main/golem";
        else if (e instanceof SolarEmpressEntity) id = "main/sun_guardian";
        else if (e instanceof VoidLeviathanEntity) id = "main/leviathan";
        else if (e instanceof VoidWatcherEntity) id = "main/crawler_spawn";
        // Void watcher spawns reach players within 64 blocks, and the other bosses reach players
        // within 48.
        if (id != null)
            grantNear(level, e.m_20182_(), "main/crawler_spawn".equals(id) ? 64 : 48, id);
    }

    // ---------------- the emerald boss weapons ----------------

    /** A hit on the emerald boss unlocks the achievement for the weapon type held. */
    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        // Hits on any other target are ignored.
        if (!(event.getTarget() instanceof ColossalEmeraldEntity)) return;
        ItemStack held = event.getEntity().m_21205_();
        // The checks run in order sword, axe, pickaxe, so at most one weapon advancement is
        // granted per hit. An empty hand or any other item grants nothing.
        if (held.m_41720_() instanceof SwordItem)
            grant(event.getEntity(), "main/emerald_sword");
        else if (held.m_41720_() instanceof AxeItem)
            grant(event.getEntity(), "main/emerald_axe");
        else if (held.m_41720_() instanceof PickaxeItem)
            grant(event.getEntity(), "main/emerald_pickaxe");
    }

    // ---------------- state-based status items ----------------

    @SubscribeEvent
    public static void onAchievementsTick(TickEvent.PlayerTickEvent event) {
        // Cheap checks, throttled — granting an achievement already done does nothing.
        if (event.phase != TickEvent.Phase.END) return;
        // The handler only does work when the player's tick counter is a multiple of 20, and the
        // cave check below only on multiples of 40.
        if (!(event.player instanceof ServerPlayer player) || player.f_19797_ % 20 != 0) return;
        if (DualHand.isDual(player.m_21206_()))
            grant(player, "main/dual");
        // has is checked before inEmeraldCave so that the block scan stops once the advancement is
        // earned.
        if (player.f_19797_ % 40 == 0 && !has(player, "main/emerald_cave") && inEmeraldCave(player))
            grant(player, "main/emerald_cave");
    }

    /** Player is underground near a dormant emerald-ore block, or near the emerald boss. */
    private static boolean inEmeraldCave(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        // The player must be at height 10 or below, and the level's check on the player's block
        // position must be false.
        if (player.m_20186_() > 10 || level.m_45527_(player.m_20183_())) return false;
        // A colossal emerald anywhere in the box that extends 22 blocks from the player's block is
        // enough on its own.
        if (!level.m_45976_(ColossalEmeraldEntity.class,
                new AABB(player.m_20183_()).m_82400_(22)).isEmpty())
            return true;
        BlockPos c = player.m_20183_();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // The scan samples every second block on each axis, from -18 to 18 across and from -4 to
        // 12 vertically. That is 19 by 19 columns with 9 heights each, before the circle filter.
        for (int dx = -18; dx <= 18; dx += 2)
            for (int dz = -18; dz <= 18; dz += 2) {
                // Columns outside an 18-block circle are skipped; for example, dx 12 and dz 14
                // give 144 + 196 = 340, which is more than 324.
                if (dx * dx + dz * dz > 324) continue;
                for (int dy = -4; dy <= 12; dy += 2) {
                    // One mutable position is reused for every probe instead of creating a new
                    // BlockPos for each.
                    m.m_122178_(c.m_123341_() + dx, c.m_123342_() + dy, c.m_123343_() + dz);
                    if (level.m_8055_(m).m_60734_() instanceof DormantEmeraldOreBlock) return true;
                }
            }
        return false;
    }
}
