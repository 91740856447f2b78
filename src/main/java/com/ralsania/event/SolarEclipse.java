/*
 * Runs a timed world event whose state lives in saved data attached to the overworld, so every
 * dimension shares one flag. A server-tick handler rolls once per in-game day during a short noon
 * window, or starts an eclipse queued by force, and ends it at dusk or after a fixed span of game
 * ticks. While it lasts, every 200 ticks it spawns tagged Shadows around players who can see the
 * sky, and stop removes only those tagged ones. Each change to the flag is pushed to clients
 * through sync, and a joining player gets the current value.
 */
package com.ralsania.event;

import com.ralsania.entity.ModEntities;
import com.ralsania.entity.mob.ShadowEntity;
import com.ralsania.network.ModNetwork;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

import java.util.ArrayList;
import java.util.List;

/**
 * The Solar Eclipse event: a saved-data flag that may be flipped once per
 * in-game day around noon. While active, Shadows are summoned near players
 * under the open sky, and the flag is synced to clients.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class SolarEclipse {

    /**
     * Key in a Shadow's persistent data that marks it as an eclipse spawn; stop removes only
     * entities carrying this flag.
     */
    public static final String TAG = "MBEclipse";
    private static final int DURATION = 2400; // 2 minutes

    /**
     * Client-side copy of the flag, read by active when the level is client-side; nothing in this
     * class writes it.
     */
    public static boolean clientActive;

    private SolarEclipse() {}

    /**
     * Persisted state: whether an eclipse is running, whether one is queued for the next noon, the
     * last day the noon roll ran, and the game tick at which the current eclipse ends.
     */
    public static class Data extends SavedData {
        boolean active;
        boolean forceNext;
        /**
         * Starts at -1 so that day 0 is not treated as already rolled on a fresh save.
         */
        long lastDay = -1;
        /**
         * Absolute game tick, compared against game time rather than day time.
         */
        long end;

        /**
         * Rebuilds the state from the same four keys that the save method writes, so the two must
         * stay in step.
         */
        static Data load(CompoundTag tag) {
            Data d = new Data();
            d.active = tag.m_128471_("Active");
            d.forceNext = tag.m_128471_("ForceNext");
            d.lastDay = tag.m_128454_("LastDay");
            d.end = tag.m_128454_("End");
            return d;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128379_("Active", active);
            tag.m_128379_("ForceNext", forceNext);
            tag.m_128356_("LastDay", lastDay);
            tag.m_128356_("End", end);
            return tag;
        }
    }

    public static Data data(ServerLevel overworld) {
        // Loads the data from the level's storage under this name, or creates a fresh instance if
        // none exists yet; callers pass the overworld so all dimensions see one copy.
        return overworld.m_8895_().m_164861_(Data::load, Data::new, "ralsania_eclipse");
    }

    /** Eclipse state on whichever side we are on. */
    public static boolean active(Level level) {
        if (level.f_46443_) return clientActive;
        // The server side always reads the overworld copy, whatever dimension the given level is.
        return data(((ServerLevel) level).m_7654_().m_129783_()).active;
    }

    // --- triggering ---

    /** Forces an eclipse: starts now during the day, otherwise at the next noon. */
    public static void force(ServerLevel level) {
        ServerLevel ow = level.m_7654_().m_129783_();
        Data d = data(ow);
        // Time within the current day, 0 to 23999; 1000 up to 10999 counts as daytime, so a force
        // at time 5000 starts at once while one at 15000 is queued.
        long time = ow.m_46468_() % 24000L;
        if (time >= 1000 && time < 11000) {
            start(ow, d);
        } else {
            // The queued request is picked up by onServerTick in the next noon window, and marking
            // dirty keeps it across a restart.
            d.forceNext = true;
            d.m_77762_();
        }
    }

    private static void start(ServerLevel ow, Data d) {
        d.active = true;
        d.forceNext = false;
        // The end is fixed on the game-time clock, but the dusk check can end it sooner: a start
        // at day time 10900 would run until 13300, so it stops at 12500 after 1600 ticks.
        d.end = ow.m_46467_() + DURATION;
        d.m_77762_();
        // Broadcasts the new state to all clients before the title and sounds go out.
        sync(null);

        // Every player on the server gets the title, subtitle and sounds, not only those in the
        // overworld.
        for (ServerPlayer p : ow.m_7654_().m_6846_().m_11314_()) {
            p.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(
                    Component.m_237115_("title.ralsania.eclipse").m_130940_(ChatFormatting.GOLD)));
            p.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(
                    Component.m_237115_("subtitle.ralsania.eclipse").m_130940_(ChatFormatting.DARK_PURPLE)));
            p.m_6330_(SoundEvents.f_11689_.m_203334_(), SoundSource.AMBIENT, 1.0f, 0.5f);
            p.m_6330_(SoundEvents.f_11738_, SoundSource.AMBIENT, 1.0f, 0.4f);
        }
    }

    /** Ends the eclipse now and cancels a pending forced one. */
    public static void stopNow(ServerLevel level) {
        ServerLevel ow = level.m_7654_().m_129783_();
        Data d = data(ow);
        d.forceNext = false;
        // When nothing is running, stop is skipped, so there is no cleanup or end message; only
        // the cleared queue flag is marked for saving.
        if (d.active) stop(ow, d);
        else d.m_77762_();
    }

    private static void stop(ServerLevel ow, Data d) {
        d.active = false;
        d.m_77762_();
        sync(null);
        // Eclipse Shadows dissolve when it ends; other Shadows stay.
        for (ServerLevel level : ow.m_7654_().m_129785_()) {
            // Entities are copied into a list first, so discarding during the loop does not change
            // the collection being walked.
            List<Entity> all = new ArrayList<>();
            level.m_8583_().forEach(all::add);
            for (Entity e : all) {
                if (e instanceof ShadowEntity s && s.getPersistentData().m_128471_(TAG)) {
                    level.m_8767_(ParticleTypes.f_123755_, s.m_20185_(), s.m_20227_(0.5), s.m_20189_(),
                            20, 0.3, 0.6, 0.3, 0.02);
                    s.m_146870_();
                }
            }
        }
        // The end message goes to every player as a system chat line.
        ow.m_7654_().m_6846_().m_240416_(
                Component.m_237115_("message.ralsania.eclipse_end").m_130940_(ChatFormatting.GOLD), false);
    }

    /**
     * Sends the stored flag rather than a passed value, so clients always get what the saved data
     * holds; a null player means all players, and nothing is sent when no server is running.
     */
    private static void sync(ServerPlayer only) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        ModNetwork.EclipseSync msg = new ModNetwork.EclipseSync(data(server.m_129783_()).active);
        if (only != null) {
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> only), msg);
        } else {
            ModNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(), msg);
        }
    }

    // --- runtime ---

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per tick, in the end phase only.
        if (event.phase != TickEvent.Phase.END) return;
        ServerLevel ow = event.getServer().m_129783_();
        Data d = data(ow);
        long dayTime = ow.m_46468_();
        // Day time 102100 gives day 4 and time 6100, which lies inside the noon window.
        long time = dayTime % 24000L;
        long day = dayTime / 24000L;

        if (!d.active) {
            // Eligible once per day at noon; forced requests fire at the next noon.
            if (time >= 6000 && time < 6200 && d.lastDay != day) {
                // The day is recorded before rolling, so a failed roll still uses up that day's
                // chance; the window is 200 ticks wide, and this check stops repeat rolls within
                // it.
                d.lastDay = day;
                d.m_77762_();
                // A queued force always starts; otherwise a natural eclipse needs day 4 or later
                // and a 1 in 12 roll.
                if (d.forceNext || (day >= 4 && ow.f_46441_.m_188503_(12) == 0)) {
                    start(ow, d);
                }
            }
            return;
        }

        // Dusk or the 2-minute limit ends the eclipse.
        if (ow.m_46467_() >= d.end || time >= 12500) {
            stop(ow, d);
            return;
        }

        // Spawning runs every 200 game ticks; spectators, creative players and anyone without open
        // sky above their position are skipped.
        if (ow.m_46467_() % 200 == 0) {
            for (ServerPlayer p : ow.m_6907_()) {
                if (p.m_5833_() || p.m_7500_() || !ow.m_45527_(p.m_20183_())) continue;
                spawnShadows(ow, p);
            }
        }
    }

    private static void spawnShadows(ServerLevel level, ServerPlayer p) {
        // Counts all Shadows, tagged or not, in a box reaching 32 blocks out from the player's
        // block on each side.
        int near = level.m_45976_(ShadowEntity.class,
                new AABB(p.m_20183_()).m_82400_(32)).size();
        // Caps the total near a player at 8: with 6 nearby and a roll of 1 this gives min(2, 3) =
        // 2, and with 8 or more the count is zero or negative, so the loop does not run.
        int count = Math.min(8 - near, 2 + level.f_46441_.m_188503_(2));
        for (int i = 0; i < count; i++) {
            ShadowEntity s = ModEntities.SHADOW.get().m_20615_(level);
            // A failed create skips this attempt without a retry, so fewer Shadows may appear.
            if (s == null) continue;
            double a = level.f_46441_.m_188500_() * Math.PI * 2.0;
            // Picks a random point on a ring 10 to 20 blocks from the player, then moves it to the
            // top non-leaf motion-blocking surface.
            double r = 10.0 + level.f_46441_.m_188500_() * 10.0;
            BlockPos pos = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    BlockPos.m_274561_(p.m_20185_() + Math.cos(a) * r, 0, p.m_20189_() + Math.sin(a) * r));
            // Points more than 12 blocks above or below the player are dropped, again without a
            // retry.
            if (Math.abs(pos.m_123342_() - p.m_20186_()) > 12) continue;

            s.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5,
                    level.f_46441_.m_188501_() * 360f, 0f);
            // Finishes setup as an event spawn, using the local difficulty at that spot.
            s.m_6518_(level, level.m_6436_(pos), MobSpawnType.EVENT, null, null);
            s.getPersistentData().m_128379_(TAG, true); // marks eclipse spawns for removal when it ends
            // Kept from natural despawning so it lasts until stop removes it, and aimed straight
            // at this player.
            s.m_21530_();
            s.m_6710_(p);
            level.m_7967_(s);
            level.m_8767_(ParticleTypes.f_123755_, s.m_20185_(), s.m_20186_() + 1.0, s.m_20189_(), 25, 0.3, 0.7, 0.3, 0.02);
            level.m_8767_(ParticleTypes.f_175834_, s.m_20185_(), s.m_20186_() + 1.0, s.m_20189_(), 8, 0.3, 0.7, 0.3, 0.01);
        }
    }

    @SubscribeEvent
    public static void onEclipseLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only the joining player is sent the current flag; other clients get nothing.
        if (event.getEntity() instanceof ServerPlayer p) {
            sync(p);
        }
    }
}
