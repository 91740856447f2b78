package com.ralsania.shadow;

import com.ralsania.network.ModNetwork;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Per-player "discovered forms" registry. When a player first encounters (hurts, is
 * attacked by, or sees nearby) a mob in {@link Puppets#forms()}, that form is added to
 * their persistent NBT compound.
 *
 * Storage: {@code player.getPersistentData().PlayerPersisted.MagicDiscovered} — a ListTag
 * of StringTag entries (form entity ids).
 *
 * Client mirror: a static {@code Set<String>} the {@link ModNetwork.DiscoveredSync} packet
 * fills whenever the server pushes a fresh snapshot.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class Discovered {

    /** NBT key under {@code PlayerPersisted}. String list of form entity ids. */
    public static final String KEY = "MagicDiscovered";

    /** Detection radius for "saw nearby". */
    private static final double SIGHT = 16.0;

    /** Client-side mirror — driven by {@link ModNetwork.DiscoveredSync}. */
    public static final Set<String> CLIENT = new HashSet<>();

    private Discovered() {}

    // ── helpers ──

    /** The raw {@code MagicDiscovered} list tag (empty if absent), read from the player's
     *  persistent compound. */
    private static ListTag list(Player p) {
        // When PlayerPersisted is absent this yields a fresh empty compound that is not stored on
        // the player, so read-only callers leave the player's data untouched.
        CompoundTag data = p.getPersistentData().m_128469_("PlayerPersisted");
        // Type 8 matches the StringTag entries. Entries stored with any other type make this read
        // as an empty list.
        return data.m_128437_(KEY, 8);
    }

    /** Set of discovered form ids for a player. Server: snapshot of persistent
     *  NBT. Client: the live mirror populated by {@link ModNetwork.DiscoveredSync}. */
    public static Set<String> of(Player p) {
        // The client gets the shared live mirror, not a copy, so a caller that mutates it changes
        // the mirror itself.
        if (p.m_9236_().f_46443_) return CLIENT;
        // The server builds a new set on every call.
        Set<String> out = new HashSet<>();
        for (Tag t : list(p)) out.add(t.m_7916_());
        return out;
    }

    public static boolean knows(Player p, EntityType<?> type) {
        // String.valueOf turns a missing registry key into "null", which never matches, instead of
        // throwing.
        return of(p).contains(String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(type)));
    }

    // ── server-side api ──

    /**
     * Marks {@code type} as discovered on {@code p}. Idempotent — re-discovering an
     * already-known type does nothing. Shows an action-bar message and pushes a fresh
     * snapshot to the client.
     */
    public static void discover(ServerPlayer p, EntityType<?> type) {
        // Only forms() types are stored, so players, vanilla mobs and unregistered forms never
        // enter the list.
        if (!Puppets.forms().contains(type)) return;           // ignore vanilla / unknown
        String id = String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(type));
        CompoundTag root = p.getPersistentData();
        CompoundTag data = root.m_128469_("PlayerPersisted");
        ListTag l = data.m_128437_(KEY, 8);
        // A duplicate returns before any write, so re-discovery shows no message and sends no
        // packet.
        for (Tag t : l) if (t.m_7916_().equals(id)) return;    // already known
        l.add(StringTag.m_129297_(id));
        // Both puts are needed: if the list or compound was absent, the fetched one is a detached
        // new tag and the addition would be lost.
        data.m_128365_(KEY, l);
        root.m_128365_("PlayerPersisted", data);

        // Feedback for the discovery.
        p.m_5661_(Component.m_237110_("message.ralsania.discovered", new Object[]{type.m_20676_()})
                .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
        // Sync runs after the write so the snapshot already holds the new id.
        sync(p);
    }

    /** Pushes the current discovered list to {@code p}'s client. */
    public static void sync(ServerPlayer p) {
        ModNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> p),
                new ModNetwork.DiscoveredSync(List.copyOf(of(p))));
    }

    // ── forge hooks ──

    /**
     * Two ways to discover a form in combat:
     *   • the player hurts a (non-puppet) form mob → discover
     *   • a (non-puppet) mob hurts the player → the attacker is discovered
     * Both paths route through {@link #discover}, which is idempotent.
     */
    @SubscribeEvent
    public static void onDiscoverHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        // Discovery state is server-only; client-side hurt events are ignored.
        if (victim.m_9236_().f_46443_) return;
        // The two checks are independent. A hit between two form mobs where one is a player's
        // attacker can run either branch, and discover filters out non-forms.
        if (event.getSource().m_7639_() instanceof ServerPlayer p && !Puppets.isPuppet(victim)) {
            discover(p, victim.m_6095_());
        }
        if (victim instanceof ServerPlayer p && event.getSource().m_7639_() instanceof LivingEntity attacker
                && !Puppets.isPuppet(attacker)) {
            discover(p, attacker.m_6095_());
        }
    }

    /**
     * Vision-based discovery — every 40 ticks (2 s) scan for puppet-form mobs within
     * {@link #SIGHT} blocks of the player and mark any that the player can SEE as
     * discovered. Skipped while the player is in spectator.
     */
    @SubscribeEvent
    public static void onDiscoverTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer p)) return;
        // Uses each player's own tick count, so different players' scans fall on different ticks.
        if (p.f_19797_ % 40 != 0) return;
        if (p.m_5833_()) return;

        // forms() does registry lookups, so it runs once per scan rather than once per candidate
        // entity.
        List<EntityType<?>> forms = Puppets.forms();
        // The search area is a box, not a sphere, so a mob near a corner can be about 27.7 blocks
        // (16·√3) beyond the player's box.
        for (LivingEntity e : p.m_9236_().m_6443_(LivingEntity.class,
                p.m_20191_().m_82400_(SIGHT),
                e -> forms.contains(e.m_6095_()) && !Puppets.isPuppet(e) && e.m_6084_())) {
            // The box also contains mobs behind walls; only those passing the sight check count.
            if (p.m_142582_(e)) discover(p, e.m_6095_());
        }
    }

    @SubscribeEvent
    public static void onDiscoverLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // The client mirror changes only when a sync packet arrives, so login, respawn and
        // dimension change each re-push the full list.
        if (event.getEntity() instanceof ServerPlayer p) sync(p);
    }

    @SubscribeEvent
    public static void onDiscoverRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) sync(p);
    }

    @SubscribeEvent
    public static void onDiscoverDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) sync(p);
    }

    // ── dev tools ──

    /** Admin helper — mark a form or all forms (by entity id, &quot;all&quot;) discovered,
     *  or clear the list with &quot;reset&quot;. */
    public static void dev(ServerPlayer p, String what) {
        // Removing the key leaves an empty list for later reads. The compound is written back and
        // the client re-synced, just as in discover.
        if ("reset".equals(what)) {
            CompoundTag data = p.getPersistentData().m_128469_("PlayerPersisted");
            data.m_128473_(KEY);
            p.getPersistentData().m_128365_("PlayerPersisted", data);
            sync(p);
            return;
        }
        for (EntityType<?> t : Puppets.forms()) {
            // A bare path such as "ork" is expanded to the ralsania namespace. Ids matching no
            // form do nothing, and already-known forms give no message.
            if ("all".equals(what) || String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(t)).equals(what)
                    || ("ralsania:" + what)
                            .equals(String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(t))))
                discover(p, t);
        }
    }
}
