/*
 * Adds gameplay rules through Forge event handlers that share no state beyond the constants below.
 * Held or tagged items change what happens: sword power and mana reinforcement add attribute
 * modifiers, a held TNT block shields its holder, the Soul Collector catches mobs, and chest or
 * sculk blocks change left clicks and kills. Entities whose persistent data has the boolean
 * "RalsaNiaMinion" drop no items or experience and are removed once old. Game events wake nearby
 * contaminated zombies, and mana orbs that fall below the world turn into void essence for the
 * player who threw them.
 */
package com.ralsania.event;

import com.ralsania.block.NatureConversions;
import com.ralsania.entity.mob.ContaminatedZombieEntity;
import com.ralsania.entity.mob.MagicMage;
import com.ralsania.item.ChestBlockItem;
import com.ralsania.item.FloatingBlock;
import com.ralsania.item.SculkBlockItem;
import com.ralsania.item.SoulCollectorItem;
import com.ralsania.item.TntBlockItem;
import com.ralsania.mastery.Mastery;
import com.ralsania.registry.ModDataComponents;
import com.ralsania.registry.ModExtras;
import com.ralsania.registry.ModItems;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ItemAttributeModifierEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.VanillaGameEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Misc. gameplay hooks: sword and armor attribute bonuses, TNT/spawner special rules,
 * Soul Collector catching mobs, sculk kills, contaminated zombies hearing game events,
 * mana essence drops from mages, minion cleanup and void salvage of mana orbs.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class MagicEvents {
    private MagicEvents() {}

    /**
     * Chance that a slain MagicMage adds one mana essence to its drops; a random float below 0.10
     * passes, which is about one kill in ten.
     */
    private static final float ESSENCE_CHANCE = 0.10F;

    /**
     * Fixed id for the sword-power modifier, so the sword always carries the same single bonus
     * instead of gaining a new one each time attributes are queried.
     */
    private static final UUID SWORD_POWER_ID = UUID.fromString("0c7b9b3e-8f1a-4d2e-9a51-6b7c8d9e0f10");

    /**
     * One id per armor type. armorType ordinal % 4 picks the entry, so different armor pieces add
     * separate armor modifiers instead of sharing one id.
     */
    private static final UUID[] REINFORCE_IDS = {
            UUID.fromString("0c7b9b3e-8f1a-4d2e-9a51-6b7c8d9e0f01"),
            UUID.fromString("0c7b9b3e-8f1a-4d2e-9a51-6b7c8d9e0f02"),
            UUID.fromString("0c7b9b3e-8f1a-4d2e-9a51-6b7c8d9e0f03"),
            UUID.fromString("0c7b9b3e-8f1a-4d2e-9a51-6b7c8d9e0f04")};

    /** Power swords gain attack damage from their sword power; mana-reinforced armor gains armor points. */
    @SubscribeEvent
    public static void onItemAttributes(ItemAttributeModifierEvent event) {
        ItemStack stack = event.getItemStack();
        // Only a power sword in the main hand gets the bonus. The return below also means a power
        // sword never reaches the armor branch.
        if (NatureConversions.isPowerSword(stack) && event.getSlotType() == EquipmentSlot.MAINHAND) {
            // A stack with no sword power reads 0 and gets no modifier. Power 3 adds a flat +3
            // attack damage.
            int power = ModDataComponents.SWORD_POWER.getOrDefault(stack, 0);
            if (power > 0) {
                event.addModifier(Attributes.f_22281_,
                        new AttributeModifier(SWORD_POWER_ID, "ralsania_sword_power", power,
                                AttributeModifier.Operation.ADDITION));
            }
            return;
        }
        // The armor bonus applies only when the event is for the slot the armor belongs in, so
        // carried armor gives nothing.
        if (stack.m_41720_() instanceof ArmorItem armor && armor.m_40402_() == event.getSlotType()) {
            // Reinforce level 2 adds +2 armor points; level 0 or missing adds nothing.
            int level = ModDataComponents.MANA_REINFORCE.getOrDefault(stack, 0);
            if (level > 0) {
                event.addModifier(Attributes.f_22284_,
                        new AttributeModifier(REINFORCE_IDS[armor.m_266204_().ordinal() % 4],
                                "ralsania_mana_reinforce", level, AttributeModifier.Operation.ADDITION));
            }
        }
    }

    /** Entities holding a TNT block are not affected by explosions. */
    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        // Removing entities from the affected list keeps the explosion from acting on them at all.
        event.getAffectedEntities().removeIf(e -> e instanceof LivingEntity living && TntBlockItem.isHolding(living));
    }

    /**
     * Cancels any attack whose damage source carries the tag DamageTypeTags.f_268415_ while the
     * victim holds a TNT block, so the damage never lands.
     */
    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        if (event.getSource().m_269533_(DamageTypeTags.f_268415_) && TntBlockItem.isHolding(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /** Spawners broken outside creative drop a broken spawner and, 15% of the time, a spawner key. */
    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        // Stops unless the broken block is a spawner, the player is not in creative, and the level
        // is a ServerLevel, so drops are only spawned on the server.
        if (!event.getState().m_60713_(Blocks.f_50085_) || event.getPlayer().m_7500_()
                || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // The broken spawner always drops; the key below is an extra roll.
        Block.m_49840_(level, event.getPos(), new ItemStack(ModItems.BROKEN_SPAWNER.get()));
        // m_188501_ gives a float in [0, 1), so values below 0.15 pass about 15% of the time.
        if (level.f_46441_.m_188501_() < 0.15F) {
            Block.m_49840_(level, event.getPos(), new ItemStack(ModExtras.SPAWNER_KEY.get()));
        }
    }

    /** Using the Soul Collector on a living entity tries to collect it. */
    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        ItemStack stack = event.getItemStack();
        if (!(stack.m_41720_() instanceof SoulCollectorItem)
                || !(event.getTarget() instanceof LivingEntity target)) {
            return;
        }
        // The event is cancelled only when collect reports success; otherwise the normal entity
        // interaction goes ahead.
        if (SoulCollectorItem.collect(stack, event.getEntity(), target)) {
            event.setCanceled(true);
            // The result is picked from the level's f_46443_ flag.
            event.setCancellationResult(InteractionResult.m_19078_(event.getLevel().f_46443_));
        }
    }

    /** Left-clicking a container while holding a chest block hits the container instead of breaking it. */
    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        Player player = event.getEntity();
        ItemStack stack = player.m_21205_();
        // FloatingBlock.innerItem is used, so the chest rule also applies when the held stack
        // wraps a chest block.
        if (!(FloatingBlock.innerItem(stack) instanceof ChestBlockItem)) {
            return;
        }
        Container container = ChestBlockItem.containerAt(event.getLevel(), event.getPos());
        // A block that is not a container is left to break normally.
        if (container == null) {
            return;
        }
        // Cancelling comes before the swing check, so a disallowed swing still never breaks the
        // container.
        event.setCanceled(true); // the block is not broken
        if (!Mastery.swingAllowed(player, stack)) {
            return;
        }
        // hitContainer runs only where f_46443_ is false, and only on the START action, so one
        // click gives one hit rather than one per click stage.
        if (!event.getLevel().f_46443_ && event.getAction() == PlayerInteractEvent.LeftClickBlock.Action.START) {
            ChestBlockItem.hitContainer(player, stack, container);
        }
    }

    /** A kill by a player holding the Sculk Block in the off hand spreads sculk around the slain mob. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        if (!(dead.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Only a kill whose source entity is a player holding the sculk block, or a stack wrapping
        // it, in the off hand triggers the spread.
        if (event.getSource().m_7639_() instanceof Player killer
                && FloatingBlock.inner(killer.m_21206_()).m_150930_(ModItems.SCULK_BLOCK.get())) {
            // Spreads sculk from the dead mob's position, passing 6 to spreadSculk.
            SculkBlockItem.spreadSculk(level, dead.m_20183_(), 6);
            level.m_8767_(ParticleTypes.f_235898_,
                    dead.m_20185_(), dead.m_20186_() + 0.5, dead.m_20189_(), 15, 0.5, 0.5, 0.5, 0.05);
            level.m_6263_(null, dead.m_20185_(), dead.m_20186_(), dead.m_20189_(),
                    SoundEvents.f_215740_, SoundSource.PLAYERS, 1.5F, 1.0F);
        }
    }

    /** Minions drop nothing; mages sometimes drop mana essence. */
    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        LivingEntity dead = event.getEntity();
        // Minion drops are cancelled as a whole, so the mage essence roll below never applies to a
        // minion.
        if (dead.getPersistentData().m_128471_("RalsaNiaMinion")) {
            event.setCanceled(true); // minions drop nothing of themselves
            return;
        }
        // The essence spawns half a block above the mage's position and joins the normal drops.
        if (dead instanceof MagicMage && dead.m_217043_().m_188501_() < ESSENCE_CHANCE) {
            event.getDrops().add(new ItemEntity(dead.m_9236_(), dead.m_20185_(), dead.m_20186_() + 0.5, dead.m_20189_(),
                    new ItemStack(ModItems.MANA_ESSENCE.get())));
        }
    }

    @SubscribeEvent
    public static void onExperienceDrop(LivingExperienceDropEvent event) {
        // Uses the same minion tag as onDrops, so minions give neither items nor experience.
        if (event.getEntity().getPersistentData().m_128471_("RalsaNiaMinion")) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        // The check runs only when f_19797_ is a multiple of 20, so work is done on one tick in
        // twenty, and only in a ServerLevel.
        if (entity.f_19797_ % 20 != 0 || !(entity.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // minions vanish once they are older than 1200 ticks
        boolean minion = entity.f_19797_ > 1200
                && entity.getPersistentData().m_128471_("RalsaNiaMinion");
        // Because the test runs only on multiples of 20, a minion is first removed when f_19797_
        // reaches 1220, the first multiple of 20 above 1200.
        if (minion) {
            level.m_8767_(ParticleTypes.f_123746_,
                    entity.m_20185_(), entity.m_20186_() + 1, entity.m_20189_(), 10, 0.3, 0.6, 0.3, 0.02);
            entity.m_146870_();
        }
    }

    /** Contaminated zombies within 16 blocks hear game events not caused by other contaminated zombies or items. */
    @SubscribeEvent
    public static void onGameEvent(VanillaGameEvent event) {
        // Zombies are only notified in a ServerLevel.
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        Entity cause = event.getCause();
        // Events caused by contaminated zombies or item entities are skipped, so zombies do not
        // react to each other or to dropped items.
        if (cause instanceof ContaminatedZombieEntity || cause instanceof ItemEntity) {
            return;
        }
        Vec3 pos = event.getEventPosition();
        double r = 16.0;
        // The box is the event point grown by 16 in every direction. The filter then keeps only
        // living zombies whose squared distance is at most 256, so the search area is a sphere. A
        // zombie 12 blocks away (144) hears the event; one at a box corner (768) does not.
        List<ContaminatedZombieEntity> zombies = level.m_6443_(ContaminatedZombieEntity.class,
                new AABB(pos, pos).m_82400_(r), z -> z.m_6084_() && z.m_20182_().m_82557_(pos) <= r * r);
        for (ContaminatedZombieEntity zombie : zombies) {
            // Passes the cause as the heard entity only when it is a LivingEntity; otherwise the
            // zombie hears the position alone.
            zombie.hear(pos, cause instanceof LivingEntity living ? living : null);
        }
    }

    /** Mana orbs falling below the world become void essence for their thrower; boss drops are exempt. */
    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Runs once per level tick, in the END phase, on server levels, and only when m_46467_ is
        // a multiple of 10.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)
                || level.m_46467_() % 10 != 0) {
            return;
        }
        // Orbs count as lost once they are 16 blocks below the value m_141937_ returns.
        int voidY = level.m_141937_() - 16;
        for (ItemEntity item : level.m_143280_(EntityTypeTest.m_156916_(ItemEntity.class),
                e -> e.m_6084_() && e.m_20186_() < voidY && e.m_32055_().m_150930_(ModItems.MANA_ORB.get())
                        && !e.getPersistentData().m_128471_("MagicBossDrop"))) {
            // The count is read before the orb is removed, so a stack of 5 orbs becomes 5 void
            // essence.
            int count = item.m_32055_().m_41613_();
            Entity owner = item.m_19749_();
            // The orb is removed whether or not an owner gets essence.
            item.m_146870_();
            ItemStack essence = new ItemStack(ModItems.VOID_ESSENCE.get(), count);
            if (owner instanceof Player player && player.m_6084_()) {
                // If the inventory insert returns false, the essence is passed to m_36176_
                // instead.
                if (!player.m_150109_().m_36054_(essence)) {
                    player.m_36176_(essence, false);
                }
                player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_11859_, SoundSource.PLAYERS, 1.0F, 0.6F);
                if (player.m_9236_() instanceof ServerLevel playerLevel) {
                    playerLevel.m_8767_(ParticleTypes.f_123789_,
                            player.m_20185_(), player.m_20186_() + 1, player.m_20189_(), 30, 0.4, 0.8, 0.4, 0.1);
                }
            }
            // unowned orbs are fully consumed by the void
        }
    }
}
