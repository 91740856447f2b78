/*
 * Runs a nightly overworld event from the server tick. A once-per-night roll, or a flag set by
 * force, calls start; advance then spawns five waves and a herald around each fighting player, and
 * marks the event cleared once every tracked mob is gone. Saved state lives in one Data record on
 * the overworld. The boss bar and the missing-tick map are runtime-only and reset when the server
 * stops. watchMobs prunes dead or long-missing UUIDs from alive once a second, and advance moves
 * on only when alive is empty. Past midnight the daylight rule is switched off to hold the night,
 * and restoreDaylight switches it back on once the hold ends.
 */
package com.ralsania.event;

import com.ralsania.entity.ModEntities;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Purple Moon night event. From day {@value #MIN_DAY} on, each night has a
 * 1-in-{@value #CHANCE} chance (at least {@value #MIN_GAP_DAYS} days after the last one)
 * to start a Purple Moon: {@value #WAVES} waves of hostile mobs around every fighting
 * player, followed by a herald mini-boss. Event mobs killed by players can drop Lunar
 * Fragments. While the event is being fought, the night is held at midnight for a limited time.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class PurpleMoon {

    /**
     * Persistent-data key that mark sets on every event mob; the death, leave and drop handlers
     * use it to recognise event mobs.
     */
    public static final String TAG = "MBPurpleMoon";

    private static final int WAVES = 5;
    /**
     * 300 ticks from start to wave 1. updateBar also uses it as the countdown length while wave is
     * still 0.
     */
    private static final int FIRST_DELAY = 15 * 20;   // delay before the first wave
    private static final int WAVE_DELAY = 200;        // 10s beat between waves
    private static final int CHANCE = 25;             // 1-in-25 per eligible night
    private static final int MIN_DAY = 5;
    private static final int MIN_GAP_DAYS = 7;        // min days between naturally rolled Purple Moons
    /**
     * Compared against squared distances, so the check in watchMobs uses 48 * 48 = 2304.
     */
    private static final double LEASH = 48;           // blocks beyond which a mob is pulled back to a player
    /**
     * The missing counter grows by 20 per watchMobs pass, so a mob absent for 90 consecutive
     * passes (1800 ticks) is dropped from alive.
     */
    private static final int LOST_TICKS = 90 * 20;    // a mob missing this long counts as lost (wave can end)

    /** Client-side sky tint flag, synced from the server. */
    public static boolean clientActive;

    /**
     * Built lazily by bar() and shared by every player in the overworld. It is not saved;
     * onServerStopped clears it.
     */
    private static ServerBossEvent bar;

    /** Server-side: ticks each tracked mob has been missing from the level (runtime only). */
    private static final Map<UUID, Integer> missing = new HashMap<>();

    /**
     * Time of day within a 24000-tick day; the freeze snaps day time back to this point of the
     * current day.
     */
    private static final long MIDNIGHT = 18000L;
    /**
     * frozen counts the ticks the hold was applied; after 12000 of them time runs normally even if
     * fighting goes on.
     */
    private static final int MAX_FROZEN = 12000;       // most ticks the night may be held
    private static final String TEAM = "mb_purple_moon";

    // ---- state ----

    public static class Data extends SavedData {
        boolean active;
        /**
         * Set by force outside the night window and consumed by the next night roll; start and
         * stopNow clear it.
         */
        boolean forceNext;
        /**
         * Day index of the last night roll, so the 200-tick roll window fires once per day.
         */
        long lastDay = -1;
        long lastMoonDay = -100; // day of the most recent event (natural rolls keep a min gap)
        int wave;          // 0 = not started, 1..WAVES, then herald
        long nextWave = -1; // absolute game tick when the next wave spawns; -1 while unarmed
        boolean heraldDone;
        /**
         * Ticks the night has been held during the current event; start resets it.
         */
        int frozen;
        /**
         * Set once the herald wave is empty. After that no accounting, spawning, freezing or bar
         * updates happen until the night ends.
         */
        boolean cleared;
        /**
         * UUIDs of tracked event mobs for all fighters together; a wave counts as finished only
         * when this is empty.
         */
        final Set<UUID> alive = new HashSet<>();
        /**
         * Size of alive right after a spawn, at least 1. It is the denominator of the boss bar
         * progress.
         */
        int waveTotal;
        /**
         * True only while this code has the daylight rule switched off, so restoreDaylight never
         * switches on a rule the server itself had off.
         */
        boolean ruleOff;

        /**
         * Absent boolean and int keys read as false or 0. LastMoonDay and NextWave are checked
         * first so they keep -100 and -1. LastDay has no such check and reads 0. Only int-array
         * entries (type 11) of Alive are read back as UUIDs.
         */
        static Data load(CompoundTag tag) {
            Data d = new Data();
            d.active = tag.m_128471_("Active");
            d.forceNext = tag.m_128471_("ForceNext");
            d.lastDay = tag.m_128454_("LastDay");
            d.lastMoonDay = tag.m_128441_("LastMoonDay") ? tag.m_128454_("LastMoonDay") : -100;
            d.wave = tag.m_128451_("Wave");
            d.nextWave = tag.m_128441_("NextWave") ? tag.m_128454_("NextWave") : -1;
            d.heraldDone = tag.m_128471_("Herald");
            d.frozen = tag.m_128451_("Frozen");
            d.cleared = tag.m_128471_("Cleared");
            d.ruleOff = tag.m_128471_("RuleOff");
            d.waveTotal = tag.m_128451_("WaveTotal");
            for (Tag t : tag.m_128437_("Alive", 11)) { // 11 = int array tags
                d.alive.add(net.minecraft.nbt.NbtUtils.m_129233_(t));
            }
            return d;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128379_("Active", active);
            tag.m_128379_("ForceNext", forceNext);
            tag.m_128356_("LastDay", lastDay);
            tag.m_128356_("LastMoonDay", lastMoonDay);
            tag.m_128405_("Wave", wave);
            tag.m_128356_("NextWave", nextWave);
            tag.m_128379_("Herald", heraldDone);
            tag.m_128405_("Frozen", frozen);
            tag.m_128379_("Cleared", cleared);
            tag.m_128379_("RuleOff", ruleOff);
            tag.m_128405_("WaveTotal", waveTotal);
            ListTag list = new ListTag();
            for (UUID id : alive) list.add(net.minecraft.nbt.NbtUtils.m_129226_(id));
            tag.m_128365_("Alive", list);
            return tag;
        }
    }

    /**
     * Fetches or creates the saved data named ralsania_purple_moon in the given level's storage.
     * Every caller in this class passes the overworld, so all dimensions share one state.
     */
    public static Data data(ServerLevel overworld) {
        return overworld.m_8895_().m_164861_(Data::load, Data::new, "ralsania_purple_moon");
    }

    /** Client reads the synced flag; server reads saved data. */
    public static boolean active(Level level) {
        // The client only knows the synced flag. The server reads the overworld's state whatever
        // dimension level is.
        if (level.f_46443_) return clientActive;
        return data(((ServerLevel) level).m_7654_().m_129783_()).active;
    }

    /** Starts a Purple Moon now if it is night, otherwise flags the next night. */
    public static void force(ServerLevel level) {
        ServerLevel ow = level.m_7654_().m_129783_();
        Data d = data(ow);
        long time = ow.m_46468_() % 24000L;
        // Starts at the same 12500 as the active night check but ends at 22500, not 23000. A force
        // at time 22600 therefore only flags the next night.
        boolean duringNight = time >= 12500 && time < 22500;
        if (duringNight) {
            // If the event is already running nothing changes, and forceNext keeps its value.
            if (!d.active) start(ow, d);
        } else {
            // The next night roll in onServerTick picks this up and starts regardless of day
            // number, gap or chance.
            d.forceNext = true;
            d.m_77762_();
        }
    }

    private static void start(ServerLevel ow, Data d) {
        d.active = true;
        d.forceNext = false;
        // Forced starts also record the day, so natural rolls wait MIN_GAP_DAYS after them too.
        d.lastMoonDay = ow.m_46468_() / 24000L;
        d.wave = 0;
        d.heraldDone = false;
        d.frozen = 0;
        d.cleared = false;
        // Both the saved set and the runtime missing counters are reset, so mobs left from an
        // earlier event no longer count.
        d.alive.clear();
        d.waveTotal = 0;
        missing.clear();
        // Uses game time rather than day time, so the midnight snap and the held clock do not
        // shift the wave timer.
        d.nextWave = ow.m_46467_() + FIRST_DELAY;
        d.m_77762_();
        sync(ow, null); // tint on
        // Announce the event to every player with a title and a sound.
        for (ServerPlayer p : ow.m_7654_().m_6846_().m_11314_()) {
            p.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket(
                    net.minecraft.network.chat.Component.m_237115_("title.ralsania.purple_moon")
                            .m_130940_(net.minecraft.ChatFormatting.DARK_PURPLE)));
            p.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket(
                    net.minecraft.network.chat.Component.m_237115_("subtitle.ralsania.purple_moon")
                            .m_130940_(net.minecraft.ChatFormatting.LIGHT_PURPLE)));
            p.m_6330_(SoundEvents.f_12563_, SoundSource.AMBIENT, 0.6f, 0.6f);
        }
    }

    /**
     * Does nothing unless this code switched the rule off, so calling it every tick costs little.
     */
    private static void restoreDaylight(ServerLevel ow, Data d) {
        if (d.ruleOff) {
            ow.m_46469_().m_46170_(GameRules.f_46140_).m_46246_(true, ow.m_7654_());
            d.ruleOff = false;
            d.m_77762_();
        }
    }

    /** Ends the event immediately. */
    public static void stopNow(ServerLevel level) {
        ServerLevel ow = level.m_7654_().m_129783_();
        Data d = data(ow);
        // Cancels a pending forced night as well. When no event is running it still restores
        // daylight and marks the data for saving.
        d.forceNext = false;
        if (d.active) stop(ow, d); else { restoreDaylight(ow, d); d.m_77762_(); }
    }

    /**
     * wave, cleared and frozen are left as they are because start resets them. Tracked mobs keep
     * their tag in the world but no longer count.
     */
    private static void stop(ServerLevel ow, Data d) {
        restoreDaylight(ow, d);
        d.active = false;
        d.alive.clear();
        missing.clear();
        d.m_77762_();
        hideBar();
        sync(ow, null); // tint off
        ow.m_7654_().m_6846_().m_240416_(
                net.minecraft.network.chat.Component.m_237115_("message.ralsania.purple_moon_end")
                        .m_130940_(net.minecraft.ChatFormatting.LIGHT_PURPLE), false);
    }

    /**
     * Sends the saved active flag either to one player (used on login) or to everyone.
     */
    private static void sync(ServerLevel ow, ServerPlayer only) {
        var msg = new com.ralsania.network.ModNetwork.PurpleMoonSync(data(ow).active);
        if (only != null) {
            com.ralsania.network.ModNetwork.CHANNEL.send(net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> only), msg);
        } else {
            com.ralsania.network.ModNetwork.CHANNEL.send(net.minecraftforge.network.PacketDistributor.ALL.noArg(), msg);
        }
    }

    // ---- boss bar ----

    private static ServerBossEvent bar() {
        if (bar == null) {
            bar = new ServerBossEvent(net.minecraft.network.chat.Component.m_237115_("title.ralsania.purple_moon"),
                    BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.NOTCHED_10);
            bar.m_7003_(false);
            bar.m_7006_(false);
        }
        return bar;
    }

    /**
     * Removes every player and hides the bar, but keeps the instance for reuse.
     */
    private static void hideBar() {
        if (bar != null) {
            bar.m_7706_();
            bar.m_8321_(false);
        }
    }

    /**
     * Two modes. With mobs alive, progress is left / waveTotal, so 3 left of 8 gives 0.375. The
     * herald label appears only after heraldDone with wave at WAVES.
     */
    private static void updateBar(ServerLevel ow, Data d, long now) {
        ServerBossEvent b = bar();
        b.m_8321_(true);
        int left = d.alive.size();
        Component name;
        if (left > 0) {
            name = (d.heraldDone && d.wave >= WAVES)
                    ? net.minecraft.network.chat.Component.m_237110_("bossbar.ralsania.purple_moon_herald", left)
                    : net.minecraft.network.chat.Component.m_237110_("bossbar.ralsania.purple_moon_wave", d.wave, WAVES, left);
            b.m_6456_(name.m_6881_().m_130940_(net.minecraft.ChatFormatting.LIGHT_PURPLE));
            b.m_142711_(Math.max(0f, Math.min(1f, left / (float) Math.max(1, d.waveTotal))));
        } else {
            // Rounds the countdown up, so 41 ticks left shows (41 + 19) / 20 = 3 seconds. An
            // unarmed timer shows 0.
            int secs = d.nextWave < 0 ? 0 : (int) Math.max(0, (d.nextWave - now + 19) / 20);
            name = (d.wave >= WAVES)
                    ? net.minecraft.network.chat.Component.m_237110_("bossbar.ralsania.purple_moon_herald_soon", secs)
                    : net.minecraft.network.chat.Component.m_237110_("bossbar.ralsania.purple_moon_next", d.wave + 1, WAVES, secs);
            b.m_6456_(name.m_6881_().m_130940_(net.minecraft.ChatFormatting.LIGHT_PURPLE));
            int total = d.wave == 0 ? FIRST_DELAY : WAVE_DELAY;
            // The bar fills over the delay: with WAVE_DELAY 200 and 50 ticks left, 1 - 50/200 =
            // 0.75. An unarmed timer shows a full bar.
            b.m_142711_(d.nextWave < 0 ? 1f : Math.max(0f, Math.min(1f, 1f - (d.nextWave - now) / (float) total)));
        }
        // Players in this dimension only; anyone elsewhere is removed from the bar.
        Set<ServerPlayer> want = new HashSet<>(ow.m_6907_());
        // Iterates a copy because removing players changes the bar's own player set.
        for (ServerPlayer p : List.copyOf(b.m_8324_())) if (!want.contains(p)) b.m_6539_(p);
        for (ServerPlayer p : want) b.m_6543_(p);
    }

    // ---- ticking ----

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so the logic runs once per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        ServerLevel ow = event.getServer().m_129783_();
        Data d = data(ow);
        long dayTime = ow.m_46468_();
        long time = dayTime % 24000L;
        // For example, dayTime 133500 gives day 5 and time 13500.
        long day = dayTime / 24000L;

        if (!d.active) {
            // Re-enables daylight on every inactive tick in case an event ended while the rule was
            // off.
            restoreDaylight(ow, d); // safety net
            if (bar != null && bar.m_8323_()) hideBar();
            // Night roll at the start of each night, once per day.
            if (time >= 13000 && time < 13200 && d.lastDay != day) {
                d.lastDay = day;
                d.m_77762_();
                // All three must hold, and nextInt(25) == 0 is the 1-in-25 chance. With
                // lastMoonDay 10, day 16 fails (gap 6) and day 17 may roll. The default -100 lets
                // day 5 roll.
                boolean natural = day >= MIN_DAY && day - d.lastMoonDay >= MIN_GAP_DAYS
                        && ow.f_46441_.m_188503_(CHANCE) == 0;
                if (d.forceNext || natural) start(ow, d);
            }
            return;
        }

        // Active: it's night until ~5:00, then the event ends.
        boolean night = time >= 12500 && time < 23000;
        if (!night) { stop(ow, d); return; }

        long now = ow.m_46467_();
        // After cleared the event only waits for morning. Tracking and spawning stop.
        if (!d.cleared) {
            // Once a second: account for tracked mobs.
            if (now % 20 == 0) watchMobs(ow, d);
            advance(ow, d, now);
        }

        // Hold the night at midnight while the event is being fought, for at most MAX_FROZEN ticks.
        // Cleared/empty = fully released so vanilla sleep works.
        boolean freeze = !d.cleared && time >= MIDNIGHT && d.frozen < MAX_FROZEN && anyFighter(ow);
        if (freeze) {
            if (!d.ruleOff && ow.m_46469_().m_46207_(GameRules.f_46140_)) {
                // Snaps to midnight of the current day: dayTime 138010 (time 18010) becomes
                // 138000. Resuming the hold after a pause snaps back again.
                ow.m_8615_(dayTime - time + MIDNIGHT);
                // Done only if the rule is currently on. If the server already had the daylight
                // cycle off, ruleOff stays false.
                ow.m_46469_().m_46170_(GameRules.f_46140_).m_46246_(false, ow.m_7654_());
                d.ruleOff = true;
                d.m_77762_();
            }
            d.frozen++;
            // The counter is only marked for saving every 200 ticks, not every tick.
            if (d.frozen % 200 == 0) d.m_77762_();
        } else {
            // Any tick without a hold (no fighter, cleared, or cap reached) lets time run again.
            restoreDaylight(ow, d);
        }

        if (d.cleared) {
            if (bar != null && bar.m_8323_()) hideBar();
        } else if (now % 10 == 0) {
            updateBar(ow, d, now);
        }
    }

    /**
     * Runs every tick until cleared. If mobs are alive it waits. After all waves and the herald it
     * clears. With no fighter it pauses. If unarmed it arms WAVE_DELAY; when due it spawns. If a
     * spawn yields no mobs, the next call arms the following beat.
     */
    private static void advance(ServerLevel ow, Data d, long now) {
        if (!d.alive.isEmpty()) return; // wave still fighting (lost mobs already dropped)

        // heraldDone is set only after wave reaches WAVES, so this fires when the herald's mobs
        // are gone.
        if (d.wave >= WAVES && d.heraldDone) {
            d.cleared = true;
            d.m_77762_();
            hideBar();
            ow.m_7654_().m_6846_().m_240416_(
                    net.minecraft.network.chat.Component.m_237115_("message.ralsania.purple_moon_cleared")
                            .m_130940_(net.minecraft.ChatFormatting.LIGHT_PURPLE), false);
            for (ServerPlayer p : ow.m_6907_()) {
                p.m_6330_(SoundEvents.f_12496_, SoundSource.AMBIENT, 0.8f, 1.0f);
            }
            return;
        }

        // No fighting player in this dimension: pause until one is back.
        if (!anyFighter(ow)) return;

        if (d.nextWave < 0) {
            // Wave cleared: arm the timer for the next one.
            d.nextWave = now + WAVE_DELAY;
            d.m_77762_();
            for (ServerPlayer p : ow.m_6907_()) {
                p.m_6330_(SoundEvents.f_12275_, SoundSource.AMBIENT, 0.6f, 0.7f);
            }
            return;
        }
        if (now < d.nextWave) return;
        // Reset before spawning, so the call after the wave empties arms a fresh WAVE_DELAY.
        d.nextWave = -1; // consumed: next call arms a new beat
        if (d.wave < WAVES) {
            d.wave++;
            // Each fighter gets a full wave, so two fighters in wave 3 add up to 10 mobs to alive.
            for (ServerPlayer p : ow.m_6907_()) if (fighter(p)) spawnWave(ow, p, d);
        } else {
            d.heraldDone = true;
            for (ServerPlayer p : ow.m_6907_()) if (fighter(p)) spawnHerald(ow, p, d);
        }
        // Kept at least 1 so the progress ratio stays defined when nothing spawned.
        d.waveTotal = Math.max(1, d.alive.size());
        d.m_77762_();
    }

    /** Account for tracked mobs: discard deaths, lose ones missing too long, pull back and re-target runners. */
    private static void watchMobs(ServerLevel ow, Data d) {
        var it = d.alive.iterator();
        while (it.hasNext()) {
            UUID id = it.next();
            // Only entities currently in the level are found. An unloaded mob returns null and is
            // counted as missing, not dropped.
            Entity e = ow.m_8791_(id);
            if (e == null) {
                // Not in the level: count how long it has been missing.
                int t = missing.merge(id, 20, Integer::sum);
                if (t >= LOST_TICKS) { it.remove(); missing.remove(id); d.m_77762_(); }
                continue;
            }
            // Seeing the mob again resets its count, so only consecutive absence counts.
            missing.remove(id);
            // A mob still present but no longer alive is dropped at once.
            if (!e.m_6084_()) { it.remove(); d.m_77762_(); continue; }
            if (e instanceof Mob mob) {
                ServerPlayer near = null;
                double best = Double.MAX_VALUE;
                for (ServerPlayer p : ow.m_6907_()) {
                    if (!fighter(p)) continue;
                    double dist = p.m_20280_(mob);
                    if (dist < best) { best = dist; near = p; }
                }
                // With no fighter in the level, the mob is left where it is and stays tracked.
                if (near == null) continue;
                // Too far from every fighter: teleport it next to the nearest one.
                if (best > LEASH * LEASH) {
                    BlockPos pos = around(ow, near, 10, 16);
                    ow.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123789_,
                            mob.m_20185_(), mob.m_20186_() + 1, mob.m_20189_(), 20, 0.4, 0.8, 0.4, 0.05);
                    mob.m_6021_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
                    // Its navigation stops so it does not keep walking an old path from before the
                    // teleport.
                    mob.m_21573_().m_26573_();
                    ow.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123789_,
                            mob.m_20185_(), mob.m_20186_() + 1, mob.m_20189_(), 20, 0.4, 0.8, 0.4, 0.05);
                }
                // Retargets only if it has no target or its target is dead, so an ongoing fight is
                // kept.
                if (mob.m_5448_() == null || !mob.m_5448_().m_6084_()) mob.m_6710_(near);
            }
        }
    }

    private static boolean fighter(ServerPlayer p) {
        // Spectator and creative players get no waves, do not start timers and do not hold the
        // night.
        return !p.m_5833_() && !p.m_7500_();
    }

    /** True if any non-spectator, non-creative player is in this level. */
    private static boolean anyFighter(ServerLevel ow) {
        for (ServerPlayer p : ow.m_6907_()) if (fighter(p)) return true;
        return false;
    }

    /**
     * Called only after the mob was added to the level. The persistent tag is saved with the
     * entity, so the handlers still see it after a reload.
     */
    private static void mark(ServerLevel level, Mob mob, Data d) {
        mob.getPersistentData().m_128379_(TAG, true);
        // Never despawns and glows so the player can find it.
        mob.m_21530_();
        mob.m_146915_(true);
        // Shared team gives the event mobs their color.
        var board = level.m_6188_();
        // The team is created once per scoreboard with a light-purple colour and the event's
        // display name, then reused.
        net.minecraft.world.scores.PlayerTeam team = board.m_83489_(TEAM);
        if (team == null) {
            team = board.m_83492_(TEAM);
            team.m_83351_(net.minecraft.ChatFormatting.LIGHT_PURPLE);
            team.m_83353_(net.minecraft.network.chat.Component.m_237115_("title.ralsania.purple_moon"));
        }
        board.m_6546_(mob.m_20149_(), team);
        d.alive.add(mob.m_20148_());
    }

    /** Removes dead event mobs from the event team. */
    @SubscribeEvent
    public static void onMoonMobDeath(net.minecraftforge.event.entity.living.LivingDeathEvent event) {
        // Only removes the team entry. Removal from alive happens in watchMobs or onLeave.
        LivingEntity e = event.getEntity();
        if (!(e.m_9236_() instanceof ServerLevel level)) return;
        if (!e.getPersistentData().m_128471_(TAG)) return;
        var team = level.m_6188_().m_83489_(TEAM);
        if (team != null && team.m_6809_().contains(e.m_20149_())) {
            level.m_6188_().m_6519_(e.m_20149_(), team);
        }
    }

    /** Stops tracking event mobs that leave the level for good (not just unloaded). */
    @SubscribeEvent
    public static void onLeave(net.minecraftforge.event.entity.EntityLeaveLevelEvent event) {
        Entity e = event.getEntity();
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!e.getPersistentData().m_128471_(TAG)) return;
        var reason = e.m_146911_();
        // Unloading keeps the UUID tracked, so the missing counter decides. A null reason is
        // ignored too; killed or discarded mobs are untracked at once.
        if (reason == null || reason == Entity.RemovalReason.UNLOADED_TO_CHUNK
                || reason == Entity.RemovalReason.UNLOADED_WITH_PLAYER) return;
        Data d = data(level.m_7654_().m_129783_());
        if (d.alive.remove(e.m_20148_())) { missing.remove(e.m_20148_()); d.m_77762_(); }
    }

    // ---- spawning ----

    private static final List<Supplier<EntityType<? extends Mob>>> POOL = List.of(
            () -> EntityType.f_20501_, () -> EntityType.f_20524_, () -> EntityType.f_20495_,
            () -> ModEntities.SCULK_MAGE.get(), () -> ModEntities.LEAF_MAGE.get(),
            () -> ModEntities.FIRE_MAGE.get(), () -> ModEntities.NECROMANCER.get(),
            // elemental spirits
            () -> ModEntities.spirit(com.ralsania.entity.mob.ElementalSpiritEntity.Kind.FIRE),
            () -> ModEntities.spirit(com.ralsania.entity.mob.ElementalSpiritEntity.Kind.ICE),
            () -> ModEntities.spirit(com.ralsania.entity.mob.ElementalSpiritEntity.Kind.THUNDER),
            () -> ModEntities.spirit(com.ralsania.entity.mob.ElementalSpiritEntity.Kind.WATER));

    /**
     * Picks a random angle and a radius from min to max, floors it to a block and moves it to the
     * top of the heightmap. With min 12, max 22 and a roll of 0.5, the radius is 17.
     */
    private static BlockPos around(ServerLevel level, Player p, double min, double max) {
        double a = level.f_46441_.m_188500_() * Math.PI * 2;
        double r = min + level.f_46441_.m_188500_() * (max - min);
        int x = (int) Math.floor(p.m_20185_() + Math.cos(a) * r);
        int z = (int) Math.floor(p.m_20189_() + Math.sin(a) * r);
        return level.m_5452_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                new BlockPos(x, 0, z));
    }

    private static void spawnWave(ServerLevel level, ServerPlayer p, Data d) {
        int wave = d.wave;
        // Wave 1 gives 3 mobs per fighter and wave 5 gives 7.
        int count = 2 + wave; // 3..7
        for (int i = 0; i < count; i++) {
            // Wave 1 draws only from the first three pool entries; later waves use all eleven.
            int max = wave == 1 ? 3 : POOL.size();
            Mob mob = POOL.get(level.f_46441_.m_188503_(max)).get().m_20615_(level);
            // A failed creation is skipped, so that fighter's wave is one mob smaller.
            if (mob == null) continue;
            // Re-roll once if the spot is more than 12 blocks above or below the player.
            BlockPos pos = around(level, p, 12, 22);
            // The closer 8–14 ring is used whether or not its height fits.
            if (Math.abs(pos.m_123342_() - p.m_20186_()) > 12) pos = around(level, p, 8, 14);
            mob.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5,
                    level.f_46441_.m_188501_() * 360, 0);
            // Finalised with the EVENT spawn reason before it is added to the level.
            mob.m_6518_(level, level.m_6436_(pos), MobSpawnType.EVENT, null, null);
            if (wave >= 4) { // later waves get a lasting effect
                // 6000 ticks (300 s) at amplifier 0, not ambient and with particles hidden.
                mob.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.f_19600_, 300 * 20, 0, false, false));
            }
            mob.m_6710_(p);
            // Only mobs the level accepts are marked, so rejected ones are never tracked.
            if (level.m_7967_(mob)) {
                mark(level, mob, d);
                level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123789_,
                        mob.m_20185_(), mob.m_20186_() + 1, mob.m_20189_(), 30, 0.4, 0.8, 0.4, 0.05);
            }
        }
        // The title is cleared and the wave number is sent as the subtitle.
        p.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket(net.minecraft.network.chat.Component.m_237119_()));
        p.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket(
                net.minecraft.network.chat.Component.m_237110_("message.ralsania.purple_moon_wave", wave, WAVES)
                        .m_130940_(net.minecraft.ChatFormatting.LIGHT_PURPLE)));
        p.m_6330_(SoundEvents.f_12355_.m_203334_(), SoundSource.HOSTILE, 0.6f, 1.3f);
    }

    /**
     * One herald per fighter. If it is not added, it is never tracked; since heraldDone is already
     * set, advance then clears the event.
     */
    private static void spawnHerald(ServerLevel level, ServerPlayer p, Data d) {
        var herald = ModEntities.ARCANE_SENTINEL.get().m_20615_(level);
        if (herald == null) return;
        BlockPos pos = around(level, p, 10, 14);
        herald.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0, 0);
        herald.m_6518_(level, level.m_6436_(pos), MobSpawnType.EVENT, null, null);
        herald.getPersistentData().m_128379_("MBPurpleHerald", true);
        herald.m_6593_(net.minecraft.network.chat.Component.m_237115_("entity.ralsania.purple_herald")
                .m_130940_(net.minecraft.ChatFormatting.DARK_PURPLE));
        // Max health is set to 300 after finalising, then health is refilled to that maximum.
        var hp = herald.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22276_);
        if (hp != null) hp.m_22100_(300);
        herald.m_21153_(herald.m_21233_());
        herald.m_6710_(p);
        if (!level.m_7967_(herald)) return;
        mark(level, herald, d);
        level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123789_,
                herald.m_20185_(), herald.m_20186_() + 1.5, herald.m_20189_(), 120, 0.6, 1.2, 0.6, 0.1);
        // A visual-only bolt at the herald's position, tagged MBVisual.
        net.minecraft.world.entity.LightningBolt bolt = net.minecraft.world.entity.EntityType.f_20465_.m_20615_(level);
        if (bolt != null) {
            bolt.m_20219_(herald.m_20182_());
            bolt.m_20874_(true);
            bolt.getPersistentData().m_128379_("MBVisual", true);
            level.m_7967_(bolt);
        }
        p.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket(net.minecraft.network.chat.Component.m_237119_()));
        p.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket(
                net.minecraft.network.chat.Component.m_237115_("subtitle.ralsania.purple_herald")
                        .m_130940_(net.minecraft.ChatFormatting.DARK_PURPLE)));
    }

    // ---- rewards ----

    // Event mobs killed by a player may drop a Lunar Fragment; the herald always drops 4-6.
    @SubscribeEvent
    public static void onDrops(net.minecraftforge.event.entity.living.LivingDropsEvent event) {
        LivingEntity e = event.getEntity();
        // Only when the damage source's entity is a player. The herald drops 4 + nextInt(3), so 4
        // to 6. Other mobs drop one with chance 0.35 + 0.05 per looting level, so looting III
        // gives 0.50.
        if (e.getPersistentData().m_128471_(TAG) && event.getSource().m_7639_() instanceof Player) {
            int n = e.getPersistentData().m_128471_("MBPurpleHerald")
                    ? 4 + e.m_217043_().m_188503_(3)
                    : (e.m_217043_().m_188501_() < 0.35f + 0.05f * event.getLootingLevel() ? 1 : 0);
            if (n > 0) {
                event.getDrops().add(new net.minecraft.world.entity.item.ItemEntity(e.m_9236_(),
                        e.m_20185_(), e.m_20186_() + 0.5, e.m_20189_(),
                        new net.minecraft.world.item.ItemStack(
                                com.ralsania.registry.ModExtras.LUNAR_FRAGMENT.get(), n)));
            }
            return;
        }
    }

    // ---- anti-exploit ----

    @SubscribeEvent
    public static void onSleep(net.minecraftforge.event.entity.player.PlayerSleepInBedEvent event) {
        // Server side only. Sleep is refused only in the overworld while active, and the message
        // shows in the action bar.
        if (event.getEntity().m_9236_().f_46443_) return;
        if (event.getEntity().m_9236_().m_46472_() == Level.f_46428_ && active(event.getEntity().m_9236_())) {
            event.setResult(Player.BedSleepingProblem.NOT_SAFE);
            event.getEntity().m_5661_(
                    net.minecraft.network.chat.Component.m_237115_("message.ralsania.purple_moon_sleep")
                            .m_130940_(net.minecraft.ChatFormatting.LIGHT_PURPLE), true);
        }
    }

    @SubscribeEvent
    public static void onLogin(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
        // Sends the flag to the joining player alone, so a join mid-event still gets the tint.
        if (event.getEntity() instanceof ServerPlayer p) sync(p.f_8924_.m_129783_(), p);
    }

    @SubscribeEvent
    public static void onServerStopped(net.minecraftforge.event.server.ServerStoppedEvent event) {
        // Static fields outlive a server in the same JVM, so they are reset here before another
        // world starts.
        bar = null;
        missing.clear();
    }

    private PurpleMoon() {}
}
