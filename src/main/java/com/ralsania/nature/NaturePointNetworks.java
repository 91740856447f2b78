package com.ralsania.nature;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/**
 * Named, optionally password-protected, server-wide Nature Point networks.
 *
 * <p>The table of networks (owner, display name, password hash) is saved with the world.
 * Membership (which points are currently loaded, per network) is kept in memory only and is
 * re-established as points load. Every server tick the stored energy of a network's loaded
 * points is evened out.</p>
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class NaturePointNetworks {

    public static final int MAX_NAME = 24;
    /**
     * Each set is kept in join order, which decides which points get the remainder when energy is
     * evened out.
     */
    private static final Map<String, Set<NaturePointBlockEntity>> LOADED = new HashMap<>();

    private NaturePointNetworks() {}

    public static String key(UUID owner, String name) {
        // The name is trimmed and lower-cased, so " Farm" and "farm" under one owner are the same
        // network.
        return owner + "/" + name.trim().toLowerCase(Locale.ROOT);
    }

    static void join(NaturePointBlockEntity be) {
        String k = be.networkKey();
        if (k == null) return;
        LOADED.computeIfAbsent(k, x -> new LinkedHashSet<>()).add(be);
    }

    static void leave(NaturePointBlockEntity be) {
        // scan every network rather than trusting be.networkKey()
        for (Set<NaturePointBlockEntity> set : LOADED.values()) set.remove(be);
        // Empty sets are removed so the map does not keep keys for networks that have no loaded
        // points.
        LOADED.values().removeIf(Set::isEmpty);
    }

    /** Re-register against whatever network key the block entity currently holds, unless it
     * already is registered there. */
    static void ensure(NaturePointBlockEntity be) {
        String k = be.networkKey();
        Set<NaturePointBlockEntity> set = k == null ? null : LOADED.get(k);
        // A point with no key still goes through leave, so it is dropped from any set it lingered
        // in.
        if (k == null || set == null || !set.contains(be)) {
            leave(be);
            join(be);
        }
    }

    static int members(NaturePointBlockEntity be) {
        String k = be.networkKey();
        Set<NaturePointBlockEntity> set = k == null ? null : LOADED.get(k);
        // Never below 1: a point outside any network, or not yet registered, counts itself.
        return set == null ? 1 : Math.max(1, set.size());
    }

    /**
     * Equalize the stored energy of each network's loaded members every tick, dropping points
     * that are no longer in the world.
     */
    @SubscribeEvent
    public static void onNaturePointTick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick, only in the END phase.
        if (event.phase != TickEvent.Phase.END) return;
        for (Set<NaturePointBlockEntity> set : LOADED.values()) {
            // Departed points are dropped first, so they take no share of the pool.
            set.removeIf(BlockEntityCheck::gone);
            // A lone point has nothing to even out with.
            if (set.size() < 2) continue;
            // Summed as a long so that many points near CAPACITY cannot overflow an int.
            long total = 0;
            for (NaturePointBlockEntity be : set) total += be.energy();
            int each = (int) (total / set.size());
            int rest = (int) (total - (long) each * set.size()); // spread the remainder, deterministically
            // Example: 100, 0 and 0 give each = 33 and rest = 1, so the first point in join order
            // gets 34 and the others 33. The total is preserved exactly.
            for (NaturePointBlockEntity be : set) be.setEnergy(each + (rest-- > 0 ? 1 : 0));
        }
    }

    /** On a full server stop, drop the loaded-point bookkeeping (membership re-registers in onLoad)
     * so it can't leak across worlds. */
    @SubscribeEvent
    public static void onNaturePointServerStopped(ServerStoppedEvent event) {
        LOADED.clear();
    }

    /** A point whose block entity was removed no longer belongs to the shared pool. */
    private static final class BlockEntityCheck {
        static boolean gone(NaturePointBlockEntity be) {
            // A point is gone when it is flagged removed, has no level, or its position now holds
            // a different block entity.
            return be.m_58901_() || be.m_58904_() == null
                    || be.m_58904_().m_7702_(be.m_58899_()) != be;
        }
    }

    /**
     * Join (or update) a network with an explicit owner + password. Only the owner changes the
     * password - anyone else with the right owner/name/password can join, by name.
     */
    public static void configure(ServerPlayer player, BlockPos pos, String ownerName, String name, String password) {
        if (!(player.m_9236_().m_7702_(pos) instanceof NaturePointBlockEntity be)) return;
        // Requests made from farther away than the distance check allows are ignored without a
        // message.
        if (player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) > 64) return;
        // A point with no placer can be configured by anyone. Otherwise only the placer, or a
        // player passing the level-2 check, may configure it.
        if (be.placer() != null && !be.placer().equals(player.m_20148_()) && !player.m_20310_(2)) {
            msg(player, "message.ralsania.nature_point_not_yours", ChatFormatting.RED);
            return;
        }
        name = name.trim();
        // The name is trimmed and then cut to 24 characters, so an overlong name silently joins
        // the truncated network.
        if (name.length() > MAX_NAME) name = name.substring(0, MAX_NAME);
        if (name.isEmpty()) {
            be.setNetwork(null, "", "");
            msg(player, "message.ralsania.nature_point_left", ChatFormatting.GRAY);
            return;
        }
        Data data = Data.get(player);
        ownerName = ownerName.trim();
        // The owner name is compared to the player's own name ignoring case, so typing your own
        // name counts as blank.
        boolean self = ownerName.isEmpty()
                || ownerName.equalsIgnoreCase(player.m_36316_().getName());
        // A typed name resolves the owner from the saved table. Blank = your own.
        UUID owner = self ? player.m_20148_() : data.ownerByName(ownerName, name);
        if (owner == null) {
            msg(player, "message.ralsania.nature_point_missing", ChatFormatting.RED);
            return;
        }
        String k = key(owner, name);
        Data.Entry e = data.entries.get(k);
        if (self) {
            // The owner creates or updates the entry: a blank password keeps the current one.
            String newHash = password.isEmpty() ? (e == null ? "" : e.hash) : hash(password);
            // The display name is fixed when the entry is created, but the owner name is refreshed
            // to the current player name on every update.
            data.entries.put(k, new Data.Entry(player.m_36316_().getName(), e == null ? name : e.display, newHash));
            data.m_77762_();
            e = data.entries.get(k);
        } else if (e == null) {
            msg(player, "message.ralsania.nature_point_missing", ChatFormatting.RED);
            return;
        } else if (!e.hash.isEmpty() && !e.hash.equals(hash(password))) {
            msg(player, "message.ralsania.nature_point_password", ChatFormatting.RED);
            return;
        }
        // The point takes the stored owner and display names, not the text typed by the player.
        be.setNetwork(owner, e.ownerName, e.display);
        player.m_5661_(
                Component.m_237110_(
                        "message.ralsania.nature_point_joined", e.display, e.ownerName).m_130940_(ChatFormatting.GREEN),
                true);
    }

    private static void msg(ServerPlayer p, String key, ChatFormatting color) {
        p.m_5661_(Component.m_237115_(key).m_130940_(color), true);
    }

    static String hash(String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // Hex of SHA-256 over the UTF-8 bytes; an empty stored hash is reserved to mean no
            // password.
            return HexFormat.of().formatHex(md.digest(password.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return password; // digest always exists; silences the checked exception
        }
    }

    /** One world-wide table of networks: "owner/name" -> display name, creator, password hash. */
    static final class Data extends SavedData {
        record Entry(String ownerName, String display, String hash) {}
        final Map<String, Entry> entries = new HashMap<>();

        static Data get(ServerPlayer p) {
            return p.f_8924_.m_129783_().m_8895_()
                    .m_164861_(Data::load, Data::new, "ralsania_nature_points");
        }

        static Data load(CompoundTag tag) {
            Data d = new Data();
            CompoundTag nets = tag.m_128469_("Networks");
            for (String k : nets.m_128431_()) {
                CompoundTag n = nets.m_128469_(k);
                d.entries.put(k, new Entry(n.m_128461_("OwnerName"), n.m_128461_("Name"), n.m_128461_("Hash")));
            }
            return d;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            CompoundTag nets = new CompoundTag();
            for (Map.Entry<String, Entry> e : entries.entrySet()) {
                CompoundTag n = new CompoundTag();
                n.m_128359_("OwnerName", e.getValue().ownerName());
                n.m_128359_("Name", e.getValue().display());
                n.m_128359_("Hash", e.getValue().hash());
                nets.m_128365_(e.getKey(), n);
            }
            tag.m_128365_("Networks", nets);
            return tag;
        }

        /** Owner UUID for a network typed by its creator's name (case-insensitive), or null. */
        @Nullable
        UUID ownerByName(String ownerName, String name) {
            String suffix = "/" + name.trim().toLowerCase(Locale.ROOT);
            for (Map.Entry<String, Entry> e : entries.entrySet()) {
                // The leading slash keeps "farm" from matching "myfarm". If several creators share
                // a name, whichever entry the HashMap yields first is used.
                if (e.getKey().endsWith(suffix)
                        && e.getValue().ownerName().equalsIgnoreCase(ownerName)) {
                    try {
                        // A key whose prefix is not a UUID ends the search with null instead of
                        // trying later entries.
                        return UUID.fromString(e.getKey()
                                .substring(0, e.getKey().indexOf('/')));
                    } catch (IllegalArgumentException ignored) {
                        return null;
                    }
                }
            }
            return null;
        }
    }
}
