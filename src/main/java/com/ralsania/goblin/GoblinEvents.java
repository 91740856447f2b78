package com.ralsania.goblin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Forge event handlers for goblins and the goblin greatsword. */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class GoblinEvents {

    private GoblinEvents() {}

    private static boolean goblinKind(Entity entity) {
        return entity instanceof GoblinEntity || entity instanceof GoblinKingEntity;
    }

    /** Hostile monsters, except goblins, creepers and neutral mobs, also target goblins. */
    @SubscribeEvent
    public static void onMonsterJoin(EntityJoinLevelEvent event) {
        // Only server-side joins add the goal.
        if (event.getLevel().m_5776_()) return;
        if (!(event.getEntity() instanceof Monster monster)) return;
        if (goblinKind(monster)) return;
        if (monster instanceof Creeper) return;
        if (monster instanceof NeutralMob) return;
        // Targets GoblinEntity only, so this goal never aims at the king. It is added at goal
        // priority 4 on every join.
        monster.f_21346_.m_25352_(4, new NearestAttackableTargetGoal<>(
                monster, GoblinEntity.class, true));
    }

    /** Lets the king absorb a lethal hit; the damage is cancelled when he does. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onKingLethalDamage(LivingDamageEvent event) {
        // LOWEST priority runs after other handlers, so absorbLethal sees the amount they leave.
        if (!(event.getEntity() instanceof GoblinKingEntity king)) return;
        if (king.absorbLethal(event.getSource(), event.getAmount())) {
            event.setCanceled(true);
        }
    }

    /** Goblins and the goblin king cannot hurt one another. */
    @SubscribeEvent
    public static void onGoblinFriendlyFire(LivingAttackEvent event) {
        Entity attacker = event.getSource().m_7639_();
        // Damage with no attacking entity is never cancelled here.
        if (attacker == null) return;
        if (goblinKind(attacker) && goblinKind(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /** Carries the goblin respect flag over to the respawned player. */
    @SubscribeEvent
    public static void onGoblinRespectClone(PlayerEvent.Clone event) {
        // Forge does not copy persistent data to the new player on clone, so the flag would be
        // lost without this. Only a true flag is copied.
        if (event.getOriginal().getPersistentData().m_128471_("MagicGoblinRespect")) {
            event.getEntity().getPersistentData().m_128379_("MagicGoblinRespect", true);
        }
    }

    // === Greatsword: a two-handed weapon ===

    /** Player UUID -> last hotbar slot selected without the greatsword in hand. */
    private static final Map<UUID, Integer> LAST_SLOT = new HashMap<>();

    /**
     * While a greatsword is in the main hand the off hand must stay empty.
     * The off-hand item is moved into another empty inventory slot; if there is
     * none, the player is switched back to the previously held hotbar slot.
     */
    @SubscribeEvent
    public static void onGreatswordWield(TickEvent.PlayerTickEvent event) {
        // END phase only, so this runs once per player tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer serverPlayer)) return;
        Inventory inventory = serverPlayer.m_150109_();
        if (!(serverPlayer.m_21205_().m_41720_() instanceof GoblinGreatswordItem)) {
            // Remember the slot to return to.
            LAST_SLOT.put(serverPlayer.m_20148_(), inventory.f_35977_);
            return;
        }
        ItemStack off = serverPlayer.m_21206_();
        if (off.m_41619_()) return;
        // First try: move the off-hand item into any other empty slot.
        int free = -1;
        // Skips the selected slot, which holds the greatsword. The first empty slot wins.
        for (int i = 0; i < inventory.f_35974_.size(); i++) {
            if (i != inventory.f_35977_ && inventory.f_35974_.get(i).m_41619_()) { free = i; break; }
        }
        if (free >= 0) {
            // The same stack goes into the free slot and the off hand is emptied. The change is
            // then sent to the client.
            inventory.f_35974_.set(free, off);
            inventory.f_35976_.set(0, ItemStack.f_41583_);
            serverPlayer.f_36095_.m_38946_();
            return;
        }
        // No room: switch away from the greatsword.
        int back = LAST_SLOT.getOrDefault(serverPlayer.m_20148_(),
                Math.floorMod(inventory.f_35977_ - 1, 9));
        // If the remembered slot is the current one, step one slot left, wrapping: slot 0 goes to
        // 8.
        if (back == inventory.f_35977_) back = Math.floorMod(inventory.f_35977_ - 1, 9);
        inventory.f_35977_ = back;
        // The slot changes on the server, and this packet moves the client's selection to match.
        serverPlayer.f_8906_.m_9829_(new ClientboundSetCarriedItemPacket(back));
        serverPlayer.m_5661_(Component.m_237115_(
                "message.ralsania.two_hands").m_130940_(ChatFormatting.RED), true);
    }

    /** True for off-hand use while a greatsword is held in the main hand; such use is cancelled. */
    private static boolean twoHanded(Player player, InteractionHand hand) {
        // Used by the three handlers below to cancel off-hand item, block and entity use.
        return hand == InteractionHand.OFF_HAND
                && player.m_21205_().m_41720_() instanceof GoblinGreatswordItem;
    }

    @SubscribeEvent
    public static void onGreatswordOffhandItem(PlayerInteractEvent.RightClickItem event) {
        if (twoHanded(event.getEntity(), event.getHand())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onGreatswordOffhandBlock(PlayerInteractEvent.RightClickBlock event) {
        if (twoHanded(event.getEntity(), event.getHand())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onGreatswordOffhandEntity(PlayerInteractEvent.EntityInteract event) {
        if (twoHanded(event.getEntity(), event.getHand())) event.setCanceled(true);
    }
}
