/*
 * Defines the spear tree's nodes when the class loads, then reacts to Forge events through static
 * handlers that share the one TREE. The hit and kill handlers first confirm a server player
 * holding a spear per isSpear. The hit handler then scales damage by unlocked nodes, and both
 * award points through TREE.gain. Clone, login and respawn handlers copy the tree to the new
 * player entity and call TREE.sync.
 */
package com.ralsania.mastery;

import com.ralsania.leviathan.ModLeviathan;
import com.ralsania.leviathan.OreDaggerItem;
import com.ralsania.leviathan.OreSpearItem;
import com.ralsania.voiddim.solar.SolarSpearItem;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Spear skill tree: Point leads to the Lance → Dragon Leap → Dragon Dive,
 * Mounted → Impale and Phalanx → Momentum branches, which join at Master.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class SpearTree {

    public static final WeaponTree TREE = WeaponTree.generic("spear", "MagicSpearTree", "lance");

    private SpearTree() {}

    static {
        // The icon lambdas defer the ORE_SPEARS lookups, so no registry object is read while this
        // initializer runs.
        TREE.add("point", 0, 0, 1, List.of(), () ->
                ModLeviathan.ORE_SPEARS.get(OreDaggerItem.Ore.IRON).get(), false, 0);

        // long_thrust lists no parent nodes, so like point it stands as a root of its own.
        TREE.add("long_thrust", 0, -85, 1, List.of(), () ->
                ModLeviathan.ORE_SPEARS.get(OreDaggerItem.Ore.STONE).get(), true, 0);
        TREE.add("lance", -55, 40, 2, List.of("point"), () -> Items.f_42713_, true, 0);
        TREE.add("dragon_leap", -110, 80, 4, List.of("lance"), () -> Items.f_42735_, true, 0);
        TREE.add("dragon_dive", -110, 120, 6, List.of("dragon_leap"), () -> Items.f_42146_, false, 0);

        TREE.add("mounted", 0, 40, 3, List.of("point"), () -> Items.f_42450_, false, 0);
        TREE.add("impale", 0, 80, 5, List.of("mounted"), () -> Items.f_41863_, false, 0);

        TREE.add("phalanx", 110, 40, 3, List.of("point"), () -> Items.f_42469_, false, 0);
        TREE.add("momentum", 110, 80, 5, List.of("phalanx"), () -> Items.f_42501_, false, 0);

        TREE.add("master", 0, 165, 12, List.of("dragon_dive", "impale", "momentum"), () ->
                ModLeviathan.ORE_SPEARS.get(OreDaggerItem.Ore.NETHERITE).get(), false, 0);
    }

    public static boolean isSpear(ItemStack stack) {
        // The checks run from item class, to one specific item, to the registry key's m_135815_
        // text containing "spear", so any item matches by name alone, while a null key yields
        // false.
        Item i = stack.m_41720_();
        if (stack.m_41619_()) return false;
        if (i instanceof OreSpearItem) return true;
        if (i instanceof SolarSpearItem) return true;
        if (stack.m_150930_(Items.f_42713_)) return true;
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(i);
        return key != null && key.m_135815_().contains("spear");
    }

    public static boolean has(Player p, String node) {
        return TREE.has(p, node);
    }

    /** Master skill halves cooldowns. */
    static int cooldown(Player p, int base) {
        // Halving happens before Transform.cooldown sees the value and uses integer division: a
        // base of 7 becomes 3.
        return Transform.cooldown(p, has(p, "master") ? base / 2 : base);
    }

    @SubscribeEvent
    public static void onSpearHurt(LivingHurtEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer p)) return;
        if (p == event.getEntity()) return;
        // The source's m_7640_ must also be the player, so damage arriving through another entity
        // is skipped even when the player is credited.
        if (event.getSource().m_7640_() != p || !isSpear(p.m_21205_())) return;
        LivingEntity target = event.getEntity();

        // Bonuses add into one multiplier rather than compounding: with point, master and momentum
        // it reaches 1.35, turning 10 damage into 13.5.
        float mult = 1f;
        if (has(p, "point")) mult += 0.05f;
        if (has(p, "master")) mult += 0.1f;
        if (has(p, "momentum") && p.m_20142_()) mult += 0.2f;
        float dmg = event.getAmount() * mult;
        // The mounted bonus is flat and added after scaling, so it is never multiplied: 13.5
        // becomes 14.5.
        if (has(p, "mounted") && p.m_20159_()) dmg += 1f;
        event.setAmount(dmg);

        // A random float below 0.2 gives a one-in-five chance per qualifying hit; the effect lasts
        // 20 ticks at amplifier 6.
        if (has(p, "impale") && p.m_217043_().m_188501_() < 0.2f) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 20, 6));
            ExtraSkills.ring(p.m_284548_(), target.m_20182_(), 1f, 8, 0xD0E0FF); // impale burst
        }
        TREE.gain(p, 1);
    }

    @SubscribeEvent
    public static void onSpearKnockback(LivingKnockBackEvent event) {
        // The entity being knocked back is the spear holder here, so phalanx halves knockback the
        // player takes, and any Player qualifies, not only server ones.
        if (!(event.getEntity() instanceof Player p) || !isSpear(p.m_21205_()) || !has(p, "phalanx")) return;
        event.setStrength(event.getStrength() * 0.5f);
    }

    @SubscribeEvent
    public static void onSpearKill(LivingDeathEvent event) {
        // Unlike the hit handler, this does not compare the source's m_7640_, so any death
        // credited to a server player holding a spear gives 10 points.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer p) || p == event.getEntity()) return;
        if (!isSpear(p.m_21205_())) return;
        TREE.gain(p, 10);
    }

    @SubscribeEvent
    public static void onSpearTreeClone(PlayerEvent.Clone event) {
        TREE.copy(event.getOriginal(), event.getEntity());
    }

    @SubscribeEvent
    public static void onSpearTreeLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) TREE.sync(p);
    }

    @SubscribeEvent
    public static void onSpearTreeRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) TREE.sync(p);
    }
}
