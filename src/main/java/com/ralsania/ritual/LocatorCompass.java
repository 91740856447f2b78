package com.ralsania.ritual;

import com.ralsania.network.ModNetwork;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Locator Compasses: a compass tagged with a locate mode (structure or biome). Using it
 * opens a target list on the client; once a target is picked, the nearest match in the
 * current dimension is searched and the compass points at it as a lodestone compass.
 *
 * <p>Structures are searched through the chunk generator, biomes through
 * {@link Level#findNearestBiome}-style sampling; arcane sites come from {@link ModSites}.</p>
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class LocatorCompass {

    /** CompoundTag key on the item: "structure" or "biome" mode. */
    public static final String TAG = "MBLocate";
    /** CompoundTag key on the item: id of the current target. */
    public static final String TARGET = "MBTarget";

    private LocatorCompass() {
    }

    /**
     * The mode string is stored as the tag value and also forms the translation key, so it must be
     * "structure" or "biome" to match the checks below.
     */
    public static ItemStack make(String mode) {
        ItemStack stack = new ItemStack(Items.f_42522_);
        stack.m_41784_().m_128359_(TAG, mode);
        stack.m_41714_(Component.m_237115_("item.ralsania.locator_compass." + mode)
                .m_130938_(s -> s.m_131155_(false).m_131140_(ChatFormatting.LIGHT_PURPLE)));
        stack.m_41663_(Enchantments.f_44986_, 1);
        stack.m_41784_().m_128405_("HideFlags", 1); // hide the enchantment line from the tooltip
        return stack;
    }

    @Nullable
    public static String mode(ItemStack stack) {
        // Returns null for any other item or a stack without the mode tag, so ordinary compasses
        // never reach the handlers below.
        return stack.m_150930_(Items.f_42522_) && stack.m_41783_() != null && stack.m_41783_().m_128441_(TAG)
                ? stack.m_41783_().m_128461_(TAG) : null;
    }

    @SubscribeEvent
    public static void onUse(PlayerInteractEvent.RightClickItem event) {
        final String mode = mode(event.getItemStack());
        if (mode == null) {
            return;
        }
        // Cancelling happens only for locator stacks, after the null check, so other items keep
        // their normal use.
        event.setCanceled(true); // keep the vanilla use from running
        event.setCancellationResult(InteractionResult.SUCCESS);
        // The target list is built only on the server from the level's registries; the client
        // receives plain id strings.
        if (event.getEntity()instanceof ServerPlayer player) {
            // Ids straight from the registries. The GUI shows translated names; any
            // unknown id falls back to a cleaned up path.
            // Arcane site types are appended in structure mode: they have no
            // structure registry entry, so the registry never lists them.
            List<String> ids = new ArrayList<>();
            ResourceKey<? extends Registry<?>> key =
                    "structure".equals(mode) ? Registries.f_256944_ : Registries.f_256952_;
            for (ResourceLocation id : player.m_284548_().m_9598_().m_175515_(key).m_6566_()) {
                ids.add(id.toString());
            }
            if ("structure".equals(mode)) {
                for (String type : ModSites.TYPES) {
                    ids.add(ModSites.PREFIX + type);
                }
            }
            // Sorting after appending interleaves the "ralsania:site/" ids with the registry
            // ids by full id string.
            ids.sort(String::compareTo);
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new ModNetwork.OpenLocator(mode, ids));
        }
    }

    /** Shows the current target in the tooltip. */
    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        final String mode = mode(event.getItemStack());
        if (mode == null) {
            return;
        }
        // A non-null mode already proves the stack has a tag, so no null check is needed. A
        // compass with no target yet gives an empty string and no target line.
        final String target = event.getItemStack().m_41783_().m_128461_(TARGET);
        if (!target.isEmpty()) {
            event.getToolTip().add(Component.m_237110_("tooltip.ralsania.locator_target",
                    displayName(mode, target)).m_130940_(ChatFormatting.AQUA));
        }
        event.getToolTip().add(Component
                .m_237115_("tooltip.ralsania.locator_compass").m_130940_(ChatFormatting.GRAY));
    }

    /** Tooltip/message name of a target: a translation key for biomes and arcane sites,
     *  otherwise a cleaned up registry path. */
    public static Component displayName(String mode, String id) {
        // An id that does not parse is shown as it stands.
        final ResourceLocation rl = ResourceLocation.m_135820_(id);
        if (rl == null) {
            return Component.m_237113_(id);
        }
        if ("biome".equals(mode)) {
            return Component.m_237115_("biome." + rl.m_135827_() + "." + rl.m_135815_());
        }
        // Arcane sites carry their own translations.
        String path = rl.m_135815_();
        // Site ids come from ModSites.PREFIX. This check must run before the path is cut at its
        // last slash, which would drop the "site/" part.
        if (path.startsWith("site/")) {
            return Component.m_237115_("site.ralsania." + path.substring("site/".length()));
        }
        // Keeps the text after the last slash and capitalises each underscore word; empty pieces
        // from doubled underscores are skipped. For example, "a/trial__chambers" becomes "Trial
        // Chambers".
        path = path.substring(path.lastIndexOf('/') + 1);
        StringBuilder sb = new StringBuilder();
        for (String w : path.split("_")) {
            if (w.isEmpty()) {
                continue;
            }
            sb.append(sb.length() > 0 ? " " : "").append(Character.toUpperCase(w.charAt(0)))
                    .append(w.substring(1));
        }
        return Component.m_237113_(sb.toString());
    }

    /** Searches the chosen target and points the held locator compass at it. */
    public static void locate(ServerPlayer player, String mode, String id) {
        // The compass is looked up again because the player may have changed items since the list
        // opened. The main hand is preferred. With no matching compass in either hand, nothing
        // happens.
        final InteractionHand hand = mode.equals(mode(player.m_21205_())) ? InteractionHand.MAIN_HAND
                : mode.equals(mode(player.m_21206_())) ? InteractionHand.OFF_HAND : null;
        final ResourceLocation rl = ResourceLocation.m_135820_(id);
        if (hand == null || rl == null) {
            return;
        }
        ServerLevel level = player.m_284548_();
        BlockPos from = player.m_20183_();
        BlockPos found = null;
        // Site ids must be caught before the structure registry lookup, which has no entry for
        // them.
        if ("structure".equals(mode) && id.startsWith(ModSites.PREFIX)) {
            // Arcane sites live in our own register, not in the structure
            // registry; the nearest one comes straight from there.
            found = ModSites.nearest(level, id.substring(ModSites.PREFIX.length()), from);
        } else if ("structure".equals(mode)) {
            Registry<Structure> reg = level.m_9598_().m_175515_(Registries.f_256944_);
            // An id missing from the registry leaves found null and leads to the "none" message.
            Optional<Holder.Reference<Structure>> holder = reg.m_203636_(ResourceKey.m_135785_(Registries.f_256944_, rl));
            if (holder.isPresent()) {
                Pair<BlockPos, Holder<Structure>> r = level.m_7726_().m_8481_().m_223037_(
                        level, HolderSet.m_205809_(holder.get()), from, 100, false);
                found = r == null ? null : r.getFirst();
            }
        } else {
            ResourceKey<Biome> key = ResourceKey.m_135785_(Registries.f_256952_, rl);
            Pair<BlockPos, Holder<Biome>> r = level.m_215069_(b -> b.m_203565_(key),
                    from, 6400, 32, 64);
            found = r == null ? null : r.getFirst();
        }
        Component name = displayName(mode, id);
        if (found == null) {
            player.m_5661_(Component.m_237110_("message.ralsania.locator_none", name)
                    .m_130940_(ChatFormatting.RED), false);
            // Returns before touching the stack, so a failed search keeps the previous target.
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11937_, SoundSource.PLAYERS, 0.6F, 1.4F);
            return;
        }
        // Writing the lodestone keys lets the plain compass point at found. With tracked false, no
        // lodestone block is needed there.
        final ItemStack stack = player.m_21120_(hand);
        CompoundTag tag = stack.m_41784_();
        tag.m_128365_("LodestonePos", NbtUtils.m_129224_(found));
        // If the dimension key fails to encode, the dimension entry is left out.
        Level.f_46427_.encodeStart(NbtOps.f_128958_, level.m_46472_()).result()
                .ifPresent(t -> tag.m_128365_("LodestoneDimension", t));
        tag.m_128379_("LodestoneTracked", false);
        tag.m_128359_(TARGET, id);
        // The distance is horizontal only, because the target's Y is replaced by the player's.
        // From (0,64,0) to (30,10,40) this gives sqrt(900+1600) = 50. The int cast truncates.
        final int dist = (int) Math.sqrt(from.m_123331_(
                new BlockPos(found.m_123341_(), from.m_123342_(), found.m_123343_())));
        player.m_5661_(Component.m_237110_("message.ralsania.locator_found",
                name, dist).m_130940_(ChatFormatting.LIGHT_PURPLE), false);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12107_, SoundSource.PLAYERS, 1.0F, 1.0F);
    }
}
