/*
 * A death listener stores the dimension and coordinates in the player's persisted tag. Using the
 * pearl on the server reads them back, force-loads a 3×3 chunk area and queues a Search in the
 * shared static SEARCHES list. The end-of-tick handler advances each search's counter and scans on
 * every fifth tick, and a found corpse is handed to pull. Finished searches and server shutdown
 * release the chunks through unforce, which recomputes the chunk from the stored coordinates, so
 * its arithmetic must stay identical to the forcing code in the use handler.
 */
package com.ralsania.item;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Records where the player last died. Using the pearl searches that spot for the player's corpse
 *  (from the "corpse" mod) and pulls it to the player; the chunks around the death location stay
 *  force-loaded while the search runs. Without the corpse mod the pearl does nothing. */
@Mod.EventBusSubscriber(modid = "ralsania")
public class SoulPearlItem extends Item {

    /**
     * Key of the death record inside the persisted compound. Each new death overwrites the
     * previous record.
     */
    private static final String DEATH = "MagicLastDeath";

    /**
     * ticks is a one-element array so the counter can be raised in place, because record fields
     * cannot be reassigned.
     */
    private record Search(UUID player, ResourceKey<Level> dim, double x, double y, double z, int[] ticks) {}
    /**
     * Held only in memory and touched only by this class's handlers. Open searches are dropped
     * when the server stops.
     */
    private static final List<Search> SEARCHES = new ArrayList<>();

    public SoulPearlItem(Item.Properties props) { super(props); }

    /**
     * Creates the persisted sub-tag if it is absent, so writes through the returned tag land in
     * the player's data. Forge keeps this sub-tag across respawn, which lets the death record
     * outlive the death.
     */
    private static CompoundTag persisted(Player p) {
        CompoundTag root = p.getPersistentData();
        if (!root.m_128441_(Player.PERSISTED_NBT_TAG)) root.m_128365_(Player.PERSISTED_NBT_TAG, new CompoundTag());
        return root.m_128469_(Player.PERSISTED_NBT_TAG);
    }

    /** Remember where the player last died. */
    @SubscribeEvent
    public static void onSoulPearlDeath(LivingDeathEvent event) {
        // Only server-side players record a death.
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        CompoundTag d = new CompoundTag();
        // The dimension id is stored as text and parsed back into a ResourceKey when the pearl is
        // used.
        d.m_128359_("Dim", p.m_9236_().m_46472_().m_135782_().toString());
        d.m_128347_("X", p.m_20185_()); d.m_128347_("Y", p.m_20186_()); d.m_128347_("Z", p.m_20189_());
        persisted(p).m_128365_(DEATH, d);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // On the client the use just reports success; all lookup and searching happens on the
        // server.
        if (!(player instanceof ServerPlayer sp)) return InteractionResultHolder.m_19092_(stack, true);
        if (!ModList.get().isLoaded("corpse")) {
            sp.m_5661_(Component.m_237115_("message.ralsania.soul_pearl_no_mod")
                    .m_130940_(ChatFormatting.GRAY), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        // An empty result below is treated as no recorded death.
        CompoundTag d = persisted(sp).m_128469_(DEATH);
        if (d.m_128456_()) {
            sp.m_5661_(Component.m_237115_("message.ralsania.soul_pearl_none")
                    .m_130940_(ChatFormatting.GRAY), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        ResourceKey<Level> dim = ResourceKey.m_135785_(Registries.f_256858_,
                new ResourceLocation(d.m_128461_("Dim")));
        ServerLevel there = sp.f_8924_.m_129880_(dim);
        // An unknown dimension ends the use without a message.
        if (there == null) return InteractionResultHolder.m_19100_(stack);

        // Force-load the chunks around the death location while searching.
        int cx = (int) Math.floor(d.m_128459_("X")) >> 4, cz = (int) Math.floor(d.m_128459_("Z")) >> 4;
        // Forces the centre chunk and its eight neighbours. unforce releases exactly this square.
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                there.m_8602_(cx + dx, cz + dz, true);
        // The counter starts at 0 and is raised by the tick handler.
        SEARCHES.add(new Search(sp.m_20148_(), dim, d.m_128459_("X"), d.m_128459_("Y"), d.m_128459_("Z"), new int[]{0}));
        // The 100-tick cooldown matches the 100-tick search limit.
        sp.m_36335_().m_41524_(this, 100);
        level.m_5594_(null, sp.m_20183_(), SoundEvents.f_12404_, SoundSource.PLAYERS, 1.5f, 0.7f);
        ((ServerLevel) level).m_8767_(ParticleTypes.f_123746_,
                sp.m_20185_(), sp.m_20186_() + 1, sp.m_20189_(), 30, 0.5, 0.8, 0.5, 0.03);
        sp.m_5661_(Component.m_237115_("message.ralsania.soul_pearl_search")
                .m_130940_(ChatFormatting.AQUA), true);
        // No pearl is taken here; one is used up only in pull, once a corpse is found.
        return InteractionResultHolder.m_19096_(stack);
    }

    /** Advance every open search: look for the corpse every 5 ticks and give up after 100. */
    @SubscribeEvent
    public static void onSoulPearlTick(TickEvent.ServerTickEvent event) {
        // Work runs once per tick, in the END phase, and is skipped while nothing is queued.
        if (event.phase != TickEvent.Phase.END || SEARCHES.isEmpty()) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        Iterator<Search> it = SEARCHES.iterator();
        while (it.hasNext()) {
            Search s = it.next();
            ServerLevel there = server.m_129880_(s.dim());
            ServerPlayer player = server.m_6846_().m_11259_(s.player());
            // The counter is pre-incremented, so it runs 1 to 101 and scans happen at 5, 10 … 100,
            // twenty in total. A missing level or offline player ends the search before the
            // increment.
            boolean done = there == null || player == null || ++s.ticks()[0] > 100;
            if (!done && s.ticks()[0] % 5 == 0) {
                Entity corpse = find(there, s);
                if (corpse != null) {
                    // pull may fail to build a copy, but the search still counts as done.
                    pull(corpse, player);
                    done = true;
                }
            }
            if (done) {
                // Search finished: release the forced chunks.
                if (there != null) unforce(there, s);
                // Only a timeout (counter 101) sends the lost message. A search ended by a missing
                // level or player never reaches 101.
                if (player != null && s.ticks()[0] > 100)
                    player.m_5661_(Component.m_237115_("message.ralsania.soul_pearl_lost")
                            .m_130940_(ChatFormatting.RED), true);
                // Removing through the iterator avoids a ConcurrentModificationException while
                // looping.
                it.remove();
            }
        }
    }

    /** Release the forced chunks of every open search and forget the searches when the server stops. */
    @SubscribeEvent
    public static void onSoulPearlServerStopping(ServerStoppingEvent event) {
        MinecraftServer server = event.getServer();
        for (Search s : SEARCHES) {
            ServerLevel there = server.m_129880_(s.dim());
            if (there != null) unforce(there, s);
        }
        SEARCHES.clear();
    }

    /** Releases the 3×3 chunks forced around a search's spot. */
    private static void unforce(ServerLevel there, Search s) {
        int cx = (int) Math.floor(s.x()) >> 4, cz = (int) Math.floor(s.z()) >> 4;
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                there.m_8602_(cx + dx, cz + dz, false);
    }

    /** Find a corpse-mod entity near the death location whose data carries the player's UUID. */
    @Nullable private static Entity find(ServerLevel level, Search s) {
        // The box is 48 blocks wide in X and Z around the death spot and ignores the stored Y.
        // Vertically it reaches from 64 below the level's m_141937_ to 64 above its m_151558_.
        AABB box = new AABB(s.x() - 24, level.m_141937_() - 64, s.z() - 24,
                s.x() + 24, level.m_151558_() + 64, s.z() + 24);
        for (Entity e : level.m_6443_(Entity.class, box,
                cand -> {
                    ResourceLocation k = ForgeRegistries.ENTITY_TYPES.getKey(cand.m_6095_());
                    return k != null && "corpse".equals(k.m_135827_());
                })) {
            // Returns the first candidate whose saved data names the player anywhere in it.
            if (hasUuid(e.m_20240_(new CompoundTag()), s.player())) return e;
        }
        return null;
    }

    /** Whether a tag, searched recursively, carries this UUID (as an int array, a Most/Least pair, or text). */
    private static boolean hasUuid(Tag tag, UUID id) {
        // A four-int array is read as a UUID and compared whole.
        if (tag instanceof IntArrayTag arr && arr.size() == 4)
            return NbtUtils.m_129233_(arr).equals(id);
        if (tag instanceof CompoundTag c) {
            for (String k : c.m_128431_()) {
                // A key ending in Most is paired with the same prefix plus Least. For example,
                // OwnerMost and OwnerLeast must match the UUID's high and low 64 bits.
                if (k.endsWith("Most") && c.m_128441_(k.substring(0, k.length() - 4) + "Least")
                        && c.m_128454_(k) == id.getMostSignificantBits()
                        && c.m_128454_(k.substring(0, k.length() - 4) + "Least") == id.getLeastSignificantBits()) return true;
                // Text values match the UUID's canonical dashed form, ignoring case.
                if (c.m_128423_(k) instanceof StringTag str && str.m_7916_().equalsIgnoreCase(id.toString()))
                    return true;
                // Every child is searched depth-first, including values already checked above.
                if (hasUuid(c.m_128423_(k), id)) return true;
            }
        }
        // List elements are searched one by one; any other tag type yields false.
        if (tag instanceof ListTag l)
            for (Tag t : l) if (hasUuid(t, id)) return true;
        return false;
    }

    /** Replace the corpse with a copy at the player's position and use up one pearl. */
    private static void pull(Entity corpse, ServerPlayer player) {
        ServerLevel to = player.m_284548_();
        CompoundTag tag = corpse.m_20240_(new CompoundTag());
        // Dropping UUID keeps the copy from taking the identity of the corpse, which is still in
        // the world until it is removed below.
        tag.m_128473_("UUID");
        // withId sets id to the corpse's registry key before the copy is built from the tag, and
        // the copy is placed at the player's position and yaw.
        Entity copy = EntityType
                .m_20645_(withId(tag, corpse), to,
                        e -> { e.m_7678_(player.m_20185_(), player.m_20186_() + 0.2, player.m_20189_(), player.m_146908_(), 0); return e; });
        // A failed copy leaves the original corpse in place and takes no pearl.
        if (copy == null) return;
        // Clears the motion carried over from the saved data.
        copy.m_20334_(0.0, 0.0, 0.0);
        // The original is removed before the copy is added, so the two never exist at once.
        corpse.m_146870_();
        to.m_7967_(copy);
        to.m_5594_(null, player.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0f, 0.6f);
        to.m_8767_(ParticleTypes.f_123746_, player.m_20185_(), player.m_20186_() + 0.5, player.m_20189_(), 40, 0.6, 0.6, 0.6, 0.05);
        to.m_8767_(ParticleTypes.f_123789_, player.m_20185_(), player.m_20186_() + 0.5, player.m_20189_(), 60, 0.4, 0.8, 0.4, 0.1);
        // Takes one from the first pearl stack found in m_150109_().f_35974_, which need not be
        // the stack that started the search. Nothing is taken when m_150110_().f_35937_ is set or
        // no pearl is found.
        player.m_150109_().f_35974_.stream().filter(st -> st.m_41720_() instanceof SoulPearlItem).findFirst()
                .ifPresentOrElse(st -> { if (!player.m_150110_().f_35937_) st.m_41774_(1); }, () -> {});
        player.m_5661_(Component.m_237115_("message.ralsania.soul_pearl_found")
                .m_130940_(ChatFormatting.AQUA), true);
    }

    /**
     * Changes the given tag in place and returns it. A null registry key is written as the text
     * "null".
     */
    private static CompoundTag withId(CompoundTag tag, Entity e) {
        tag.m_128359_("id", String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_())));
        return tag;
    }

    /**
     * Returns true for every stack, whatever its contents.
     */
    @Override public boolean m_5812_(ItemStack stack) { return true; }

    @Override public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.ralsania.soul_pearl").m_130940_(ChatFormatting.AQUA));
    }
}
