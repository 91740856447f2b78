/*
 * Handles two death-time behaviors through Forge event handlers. When a ServerPlayer dies,
 * onTotemDeath first spends a vanilla totem worn in a Curios slot. Otherwise it spends MANA_COST
 * mana for a mana totem held in Curios or the inventory and starts a shared cooldown. Either way,
 * save cancels the death and applies the revival. Separately, stacks carrying the SOULBOUND tag
 * are moved out of the death drops into the player's persistent data under KEEP, then handed back
 * when the respawned player is cloned, so the drops handler must run before the clone handler.
 */
package com.ralsania.item;

import com.ralsania.compat.CuriosCompat;
import com.ralsania.mana.ManaManager;
import com.ralsania.network.ModNetwork;
import com.ralsania.registry.ModItems;

import java.util.Iterator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Revives the player on death in exchange for mana, from a Curios slot or the
 * inventory (cooldown applies). Also handles soulbound items.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public class ManaTotemItem extends Item {

    /** Mana consumed when the totem's effect triggers. */
    public static final int MANA_COST = 10;
    /** Cooldown in ticks (one minute). */
    public static final int COOLDOWN = 1200;
    /** NBT marker: the item is kept through death. */
    public static final String SOULBOUND = "MagicSoulbound";
    /**
     * Persistent-data key for the rescued stacks; written in onSoulboundDrops, then read and
     * removed from the original player in onSoulboundClone.
     */
    private static final String KEEP = "MagicSoulboundKeep";

    public ManaTotemItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Returns true for every stack, whatever its state.
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237110_("tooltip.ralsania.mana_totem", new Object[]{MANA_COST})
                .m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237115_("tooltip.ralsania.mana_totem_soulbound")
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
    }

    // ---- Soulbound NBT helpers ----

    public static boolean soulbound(ItemStack stack) {
        // A stack with no tag reads as not soulbound.
        return stack.m_41783_() != null && stack.m_41783_().m_128471_(SOULBOUND);
    }

    public static boolean canBind(ItemStack stack) {
        // Accepts stacks that are non-empty, not yet bound and not mana totems themselves, and
        // only if m_41741_ is 1 or the item is a BlockItem.
        return !stack.m_41619_() && !soulbound(stack)
                && !(stack.m_41720_() instanceof ManaTotemItem)
                && (stack.m_41741_() == 1 || stack.m_41720_() instanceof BlockItem);
    }

    /** A copy of the stack, marked soulbound. */
    public static ItemStack bind(ItemStack stack) {
        // The marker is written on the copy, so the stack passed in keeps its tag unchanged.
        ItemStack out = stack.m_41777_();
        out.m_41784_().m_128379_(SOULBOUND, true);
        return out;
    }

    @SubscribeEvent
    public static void onSoulboundTooltip(ItemTooltipEvent event) {
        // Inserted at index 1, directly below the first tooltip line.
        if (soulbound(event.getItemStack()))
            event.getToolTip().add(1, Component.m_237115_("tooltip.ralsania.soulbound")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE));
    }

    /** Soulbound stacks are rescued from the death drops into the player's
     *  persistent data, to be returned at the respawn clone. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onSoulboundDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        CompoundTag pd = player.getPersistentData();
        // New stacks are appended after whatever list is already stored; each entry is a compound
        // that onSoulboundClone reads back with ItemStack.m_41712_.
        ListTag keep = pd.m_128437_(KEEP, 10); // previous leftovers, if any
        // Removal goes through the iterator so the drop collection can be edited while it is
        // walked; each drop is serialized before removal, so it is stored rather than lost.
        Iterator<ItemEntity> it = event.getDrops().iterator();
        while (it.hasNext()) {
            ItemEntity drop = it.next();
            if (soulbound(drop.m_32055_())) {
                keep.add(drop.m_32055_().m_41739_(new CompoundTag()));
                it.remove();
            }
        }
        // The key is written only when something was kept, so onSoulboundClone's early return on a
        // missing key skips players with nothing to return.
        if (!keep.isEmpty()) pd.m_128365_(KEEP, keep);
    }

    /** At the respawn clone hand the rescued stacks back. */
    @SubscribeEvent
    public static void onSoulboundClone(PlayerEvent.Clone event) {
        // Clones not caused by death are ignored; only a death-caused clone returns items.
        if (!event.isWasDeath()) return;
        // The list is read from the original player, where onSoulboundDrops stored it.
        CompoundTag old = event.getOriginal().getPersistentData();
        if (!old.m_128441_(KEEP)) return;
        Player player = event.getEntity();
        Inventory inv = player.m_150109_();
        for (Tag t : old.m_128437_(KEEP, 10)) {
            ItemStack stack = ItemStack.m_41712_((CompoundTag) t);
            if (!inv.m_36054_(stack)) player.m_36176_(stack, false); // drop it if the inventory is full
        }
        // Removing the key after the loop keeps the same stacks from being handed back again by a
        // later clone of this data.
        old.m_128473_(KEEP);
    }

    // ---- The totem effect ----

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onTotemDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Damage whose source carries the f_268738_ tag skips both the vanilla totem and the mana
        // totem.
        if (event.getSource().m_269533_(DamageTypeTags.f_268738_)) return;

        // A vanilla totem worn in a Curios slot is used (and consumed) first.
        ItemStack vanilla = CuriosCompat.findEquipped(player, Items.f_42747_);
        if (!vanilla.m_41619_()) {
            // The copy is taken before the count drops, so the stack shown to the client still
            // shows the totem even when this was the last one.
            ItemStack used = vanilla.m_41777_();
            vanilla.m_41774_(1);
            player.m_36246_(Stats.f_12982_.m_12902_(Items.f_42747_));
            // Revives at 1.0 health and returns without touching mana or the mana-totem cooldown.
            save(player, event, used, 1.0F);
            return;
        }

        ItemStack totem = find(player);
        // The cooldown is keyed to the registered MANA_TOTEM item, so it blocks every mana totem
        // stack, whichever one find returns.
        if (totem.m_41619_() || player.m_36335_().m_41519_(ModItems.MANA_TOTEM.get()))
            return;
        // tryConsume runs only after canAfford passes. On either failure the player gets the
        // message, and the death goes ahead because the event is not canceled.
        if (!ManaManager.canAfford(player, MANA_COST) || !ManaManager.tryConsume(player, MANA_COST)) {
            player.m_5661_(Component.m_237110_(
                    "message.ralsania.mana_totem_no_mana", new Object[]{MANA_COST})
                    .m_130940_(ChatFormatting.RED), true);
            return;
        }
        // The cooldown starts only after mana was actually taken and lasts COOLDOWN ticks.
        player.m_36335_().m_41524_(ModItems.MANA_TOTEM.get(), COOLDOWN);
        save(player, event, totem, 4.0F);

        // Two particle bursts centered one block above the player and a sound at the player's
        // block position mark the mana revival; the vanilla path returns before reaching them.
        ServerLevel level = player.m_284548_();
        level.m_8767_(ParticleTypes.f_123745_, player.m_20185_(),
                player.m_20186_() + 1.0, player.m_20189_(), 60, 0.5, 0.9, 0.5, 0.15);
        level.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20186_() + 1.0,
                player.m_20189_(), 30, 0.4, 0.8, 0.4, 0.2);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11736_,
                SoundSource.PLAYERS, 1.2F, 1.5F);
    }

    /** The equipped totem: Curios slot first, then the inventory. */
    private static ItemStack find(Player player) {
        // A Curios-equipped totem wins over any inventory one; the inventory scan returns the
        // first matching slot by index.
        ItemStack curio = CuriosCompat.findEquipped(player, ModItems.MANA_TOTEM.get());
        if (!curio.m_41619_()) return curio;
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++)
            if (inv.m_8020_(i).m_41720_() instanceof ManaTotemItem) return inv.m_8020_(i);
        // Callers treat this f_41583_ result as meaning no totem was found.
        return ItemStack.f_41583_;
    }

    private static void save(ServerPlayer player, LivingDeathEvent event,
                             ItemStack shown, float health) {
        // Canceling the event is what keeps the player alive; the following lines set health and
        // effects on that same player.
        event.setCanceled(true);
        player.m_21153_(health);
        player.m_21219_();
        // Three effects follow, lasting 900, 100 and 800 ticks, the first two at amplifier 1 and
        // the third at 0.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 900, 1));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 100, 1));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 800, 0));
        player.m_9236_().m_7605_(player, (byte) 35); // vanilla totem pop
        // Only the reviving player receives TotemShow, built from the shown stack through
        // m_255036_(1).
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new ModNetwork.TotemShow(shown.m_255036_(1)));
    }
}
