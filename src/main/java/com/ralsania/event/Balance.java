/*
 * Holds one server-wide difficulty factor, saved in the world, and applies it to enemies. Mod
 * enemies get scaled health, damage and armor, and the counts of their rare drops are divided by
 * the factor. apply runs on every mob that joins a level, and again for every loaded living mob
 * when an operator sets a new value with /apelar. It relies on fixed modifier UUIDs, so each call
 * replaces the earlier modifiers instead of adding to them. onDrops reads the same saved factor
 * when a mod enemy dies, leaves everything untouched at 1.0, and otherwise rescales only the
 * listed rare items.
 */
package com.ralsania.event;

import com.ralsania.entity.SummonedAlly;
import com.ralsania.nature.ModNature;
import com.ralsania.registry.ModExtras;
import com.ralsania.registry.ModItems;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;

import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The apelar lever: one server-wide multiplier (0.25× .. 10×) that buffs every mod enemy's
 * health, damage and armor and divides the counts of its rare drops by the same factor.
 * 1× by default. Set with /apelar <multiplier> (op only).
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class Balance {
    private Balance() {}

    // Our own modifier uuids, so re-applying never stacks.
    private static final UUID HEALTH = UUID.fromString("6a0d1c2e-7b44-4f3a-9a51-1c2d3e4f5a01");
    /**
     * The five UUIDs differ only in their last digit. Each attribute has its own id, so removing
     * one modifier never touches another.
     */
    private static final UUID DAMAGE = UUID.fromString("6a0d1c2e-7b44-4f3a-9a51-1c2d3e4f5a02");
    private static final UUID ARMOR = UUID.fromString("6a0d1c2e-7b44-4f3a-9a51-1c2d3e4f5a03");
    private static final UUID SPEED = UUID.fromString("6a0d1c2e-7b44-4f3a-9a51-1c2d3e4f5a04");
    private static final UUID FLY = UUID.fromString("6a0d1c2e-7b44-4f3a-9a51-1c2d3e4f5a05");

    /**
     * These bounds are enforced only by the command's argument parser. apply itself accepts any
     * factor.
     */
    public static final double MIN = 0.25;
    public static final double MAX = 10.0;

    /**
     * The saved state of the factor. A tag without a Factor entry loads as 1.0, so old worlds
     * start unscaled.
     */
    public static class Data extends SavedData {
        double factor = 1.0;

        static Data load(CompoundTag tag) {
            Data d = new Data();
            d.factor = tag.m_128441_("Factor") ? tag.m_128459_("Factor") : 1.0;
            return d;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128347_("Factor", factor);
            return tag;
        }
    }

    private static Data data(MinecraftServer server) {
        // The data lives in the overworld's saved-data storage under the name ralsania_balance,
        // and is created with the default factor when absent.
        return server.m_129783_().m_8895_().m_164861_(Data::load, Data::new, "ralsania_balance");
    }

    public static double factor(MinecraftServer server) {
        // A null server yields 1.0, so callers without a server see no scaling.
        return server == null ? 1.0 : data(server).factor;
    }

    /** Rare drops whose counts are scaled by 1/factor. */
    private static final Set<Supplier<Item>> RARE = Set.of(
            () -> ModExtras.LUNAR_FRAGMENT.get(), () -> ModNature.ECLIPSE_SHARD.get(),
            () -> ModItems.ELEMENTAL_DIAMOND.get(),
            () -> ModItems.MANA_ESSENCE.get(),
            () -> ModItems.VOID_ESSENCE.get(),
            () -> ModItems.MANA_ORB.get(),
            () -> ModItems.UNSTABLE_SHARD.get(),
            () -> ModItems.MANILIUM_INGOT.get());

    /**
     * Each supplier is resolved on every call rather than once when the set is built.
     */
    private static boolean rare(ItemStack s) {
        for (var i : RARE) if (s.m_150930_(i.get())) return true;
        return false;
    }

    /**
     * An entity counts as the mod's own only when its registered type key uses the ralsania
     * namespace.
     */
    private static boolean fromMod(Entity e) {
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
        return key != null && "ralsania".equals(key.m_135827_());
    }

    /**
     * The old modifier with this id is always removed first. A new one is added only when the
     * amount is non-zero, so an amount of 0 just clears it.
     */
    private static void set(LivingEntity e, Attribute attr,
                            UUID id, String name, double amount, AttributeModifier.Operation op) {
        AttributeInstance inst = e.m_21051_(attr);
        if (inst == null) return;
        inst.m_22120_(id);
        if (amount != 0) inst.m_22125_(new AttributeModifier(id, name, amount, op));
    }

    /** Idempotent: can be re-applied live when /apelar changes while mobs are loaded. */
    public static void apply(Mob mob, double f) {
        // Non-enemies and summoned allies return before any change, so their attributes keep
        // whatever modifiers they already had.
        if (!(mob instanceof Enemy) || mob instanceof SummonedAlly) return;
        // Only mod mobs are scaled; other enemies are reset to 1×.
        if (!fromMod(mob)) f = 1.0;
        // Health is kept as a fraction of max health across the change. The divisor is at least 1,
        // which avoids dividing by zero.
        float ratio = mob.m_21223_() / Math.max(1f, mob.m_21233_());
        set(mob, Attributes.f_22276_, HEALTH, "apelar vida", f - 1.0,
                AttributeModifier.Operation.MULTIPLY_TOTAL);
        set(mob, Attributes.f_22281_, DAMAGE, "apelar dano", f - 1.0,
                AttributeModifier.Operation.MULTIPLY_TOTAL);
        set(mob, Attributes.f_22284_, ARMOR, "apelar armadura", Math.max(0, f - 1.0) * 2.0,
                AttributeModifier.Operation.ADDITION);
        // Speed and flying-speed modifiers are only ever removed, never added.
        set(mob, Attributes.f_22279_, SPEED, "apelar velocidade", 0.0,
                AttributeModifier.Operation.MULTIPLY_TOTAL);
        set(mob, Attributes.f_22280_, FLY, "apelar voo", 0.0,
                AttributeModifier.Operation.MULTIPLY_TOTAL);
        // For example, a mob at 10 of 20 health with factor 2 gets a max health of 40 (health
        // modifier +1.0, total multiply) and is set to 20. Armor gains (2 - 1) × 2 = 2 points. At
        // factor 0.5 the armor bonus is max(0, -0.5) × 2 = 0, so that modifier is only removed.
        // Health never drops below 1.
        mob.m_21153_(Math.max(1f, ratio * mob.m_21233_()));
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // This runs for mobs loaded from disk too. That is harmless because apply replaces its own
        // modifiers.
        if (event.getLevel() instanceof ServerLevel level && event.getEntity() instanceof Mob mob)
            apply(mob, factor(level.m_7654_()));
    }

    /**
     * Low priority lets handlers at normal priority add their drops first, so those drops are
     * scaled as well.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onDrops(LivingDropsEvent event) {
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)) return;
        // Only mod enemies, and only the rare-list is scaled here.
        if (!(event.getEntity() instanceof Enemy) || !fromMod(event.getEntity())) return;
        double f = factor(level.m_7654_());
        // At exactly 1.0 the drops are left as they are.
        if (f == 1.0) return;
        Iterator<ItemEntity> it = event.getDrops().iterator();
        while (it.hasNext()) {
            ItemEntity drop = it.next();
            ItemStack s = drop.m_32055_();
            // Stacks that are not on the rare list, stacks with a tag, and drops marked
            // MagicBossDrop in their persistent data keep their count.
            if (!rare(s) || s.m_41782_() || drop.getPersistentData().m_128471_("MagicBossDrop")) continue;
            // factor 2 = half the pieces; factor 4 = quarter; the fraction rounds up at random.
            double expected = s.m_41613_() / f;
            // For example, 3 items with factor 2 give an expected 1.5. The result is 1, plus 1
            // more when the random double in [0, 1) is below 0.5. Factors below 1 raise the count:
            // 20 items at 0.25 give 80.
            int count = (int) Math.floor(expected)
                    + (level.f_46441_.m_188500_() < expected - Math.floor(expected) ? 1 : 0);
            // Counts are capped at the stack's maximum size, so the 80 from the example becomes 64
            // for an item that stacks to 64.
            count = Math.min(count, s.m_41741_());
            if (count <= 0) {
                // A stack scaled down to zero is removed from the drops entirely. For example, a
                // single item at factor 4 gives 0.25, so it vanishes three times in four.
                it.remove();
                continue;
            }
            // The stack is changed in place and then set back on the entity, so the dropped item
            // shows the new count.
            s.m_41764_(count);
            drop.m_32045_(s);
        }
    }

    @SubscribeEvent
    public static void onCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Only sources with permission level 2 or higher can use the command.
        dispatcher.register(Commands.m_82127_("apelar")
                .requires(s -> s.m_6761_(2))
                .executes(ctx -> {
                    double f = factor(ctx.getSource().m_81377_());
                    ctx.getSource().m_288197_(
                            () -> Component.m_237110_("message.ralsania.balance_current", fmt(f))
                                    .m_130940_(ChatFormatting.GOLD), false);
                    // With no argument, the command shows the current factor and returns it times
                    // 100, rounded; 2.5 returns 250.
                    return (int) Math.round(f * 100);
                })
                .then(Commands.m_82129_("multiplicador", DoubleArgumentType.doubleArg(MIN, MAX))
                .executes(ctx -> {
                    double f = DoubleArgumentType.getDouble(ctx, "multiplicador");
                    MinecraftServer server = ctx.getSource().m_81377_();
                    Data d = data(server);
                    // The data is marked dirty right after the change so that the new factor is
                    // written with the world.
                    d.factor = f;
                    d.m_77762_();
                    int n = 0;
                    // Every loaded living mob in every level is rescaled at once. The command
                    // returns how many mobs were visited, including ones that apply returns early
                    // on.
                    for (ServerLevel level : server.m_129785_())
                        for (Entity e : level.m_8583_())
                            if (e instanceof Mob mob && mob.m_6084_()) {
                                apply(mob, f);
                                n++;
                            }
                    // The message goes to every player, in red when the factor is above 1 and in
                    // green at 1 or below.
                    server.m_6846_().m_240416_(
                            Component.m_237110_("message.ralsania.balance_set",
                                    fmt(f), fmt(f), fmt(f))
                                    .m_130940_(f > 1 ? ChatFormatting.RED : ChatFormatting.GREEN),
                            false);
                    return n;
                })));
    }

    private static String fmt(double f) {
        // Whole values print without decimals, so 3.0 becomes "3", and others use two places, so
        // 2.5 becomes "2.50". Locale.ROOT keeps the dot as the separator.
        return f == Math.floor(f) ? Integer.toString((int) f) : String.format(Locale.ROOT, "%.2f", f);
    }
}
