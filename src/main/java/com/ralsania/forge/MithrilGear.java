/*
 * Adds mithril armor and tools in the ralsania namespace, plus Forge event handlers that act when
 * a player uses or wears them. A tier and an armor material supply the numbers, and a deferred
 * register builds the nine items once register has attached it to the mod bus. fullSet is the
 * shared test the wearer handlers rely on. The break-speed handler scales digging speed on tagged
 * blocks. The tick handler records a per-player point and dimension under conditions that include
 * a full set, the attack handler cancels one damage type and moves the player to that point or to
 * the world spawn, and the logout handler drops the record.
 */
package com.ralsania.forge;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeTier;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * With no explicit bus, the annotation subscribes the static handlers below to the Forge game
 * event bus, not to the mod bus that ITEMS is attached to.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class MithrilGear {
    private MithrilGear() {}

    /**
     * Holds the nine gear items; nothing is built until register attaches it to the mod bus, and
     * each RegistryObject below throws on get before that.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "ralsania");

    /** Blocks that mithril tools break faster. */
    public static final TagKey<Block> FORGE_RESOURCES =
            BlockTags.create(new ResourceLocation("ralsania", "forge_resources"));

    /**
     * Arguments in order are level 4, 2600 uses, speed 10F, attack bonus 5F, enchantment value 18,
     * the block tag and the repair ingredient; the ingredient sits in a supplier so
     * ModForge.MITHRIL_INGOT is resolved only after item registration, since calling get while
     * this class initialises would fail.
     */
    public static final Tier TIER = new ForgeTier(
            4, 2600, 10F, 5F, 18, BlockTags.f_144284_,
            () -> Ingredient.m_43929_(new ItemLike[]{ModForge.MITHRIL_INGOT.get()}));

    /**
     * Every method returns a constant or a per-type switch; the switches name all four
     * ArmorItem.Type constants, so adding a constant would stop these switch expressions from
     * compiling.
     */
    public static final ArmorMaterial MATERIAL = new ArmorMaterial() {
        @Override public int m_266425_(ArmorItem.Type type) {
            return switch (type) {
                // Worked: boots 13 * 55 = 715, leggings 825, chestplate 880, helmet 605.
                case BOOTS -> 13 * 55;
                case LEGGINGS -> 15 * 55;
                case CHESTPLATE -> 16 * 55;
                case HELMET -> 11 * 55;
            };
        }
        @Override public int m_7366_(ArmorItem.Type type) {
            return switch (type) {
                // These sums give boots 7, leggings 9, chestplate 11, helmet 7.
                case BOOTS -> 3 + 4;
                case LEGGINGS -> 6 + 3;
                case CHESTPLATE -> 8 + 3;
                case HELMET -> 3 + 4;
            };
        }
        @Override public int m_6646_() { return 18; }
        @Override public SoundEvent m_7344_() { return SoundEvents.f_11679_; }
        // A new Ingredient is built on each call from MITHRIL_INGOT, which must be registered by
        // the time this runs.
        @Override public Ingredient m_6230_() {
            return Ingredient.m_43929_(new ItemLike[]{ModForge.MITHRIL_INGOT.get()});
        }
        @Override public String m_6082_() { return "ralsania:mithril"; }
        @Override public float m_6651_() { return 11F; }
        @Override public float m_6649_() { return 0.30F; }
    };

    /** Mithril armor: a hint of AQUA in the lore, nothing else. */
    public static class MithrilArmorItem extends ArmorItem {
        /**
         * Every piece shares MATERIAL; only the slot type differs.
         */
        public MithrilArmorItem(ArmorItem.Type type, Item.Properties props) {
            super(MATERIAL, type, props);
        }

        /**
         * Replaces the inherited m_7373_ without calling it; the shown text comes from the
         * language entry for tooltip.ralsania.mithril_armor.
         */
        @Override
        public void m_7373_(ItemStack stack, @Nullable Level level,
                            List<Component> tip, TooltipFlag flag) {
            tip.add(Component.m_237115_("tooltip.ralsania.mithril_armor")
                    .m_130940_(ChatFormatting.AQUA));
        }
    }

    /**
     * Returns a fresh Properties on each call, so the nine registrations never share one builder;
     * all get Rarity.RARE and m_41486_.
     */
    private static Item.Properties props() {
        return new Item.Properties().m_41497_(Rarity.RARE).m_41486_();
    }

    /**
     * The suppliers run only during item registration, which is why props() and each constructor
     * sit inside lambdas.
     */
    public static final RegistryObject<Item> HELMET = ITEMS.register("mithril_helmet",
            () -> new MithrilArmorItem(ArmorItem.Type.HELMET, props()));
    public static final RegistryObject<Item> CHESTPLATE = ITEMS.register("mithril_chestplate",
            () -> new MithrilArmorItem(ArmorItem.Type.CHESTPLATE, props()));
    public static final RegistryObject<Item> LEGGINGS = ITEMS.register("mithril_leggings",
            () -> new MithrilArmorItem(ArmorItem.Type.LEGGINGS, props()));
    public static final RegistryObject<Item> BOOTS = ITEMS.register("mithril_boots",
            () -> new MithrilArmorItem(ArmorItem.Type.BOOTS, props()));

    /**
     * The second argument is added to TIER's attack bonus of 5F, giving 8 for the sword, 6 for the
     * pickaxe, 10 for the axe, 6.5 for the shovel and 1 for the hoe; the third is the attack speed
     * modifier.
     */
    public static final RegistryObject<Item> SWORD = ITEMS.register("mithril_sword",
            () -> new SwordItem(TIER, 3, -2.4F, props()));
    public static final RegistryObject<Item> PICKAXE = ITEMS.register("mithril_pickaxe",
            () -> new PickaxeItem(TIER, 1, -2.8F, props()));
    public static final RegistryObject<Item> AXE = ITEMS.register("mithril_axe",
            () -> new AxeItem(TIER, 5.0F, -3.0F, props()));
    public static final RegistryObject<Item> SHOVEL = ITEMS.register("mithril_shovel",
            () -> new ShovelItem(TIER, 1.5F, -3.0F, props()));
    public static final RegistryObject<Item> HOE = ITEMS.register("mithril_hoe",
            () -> new HoeItem(TIER, -4, 0F, props()));

    /**
     * Must be called once with the mod event bus during construction; the registry objects stay
     * empty until the registry event fires after that.
     */
    public static void register(IEventBus modBus) { ITEMS.register(modBus); }

    /**
     * Returns an immutable list in a fixed order, armor first and then tools; the entries are
     * registry objects, so callers resolve them with get only after registration.
     */
    public static List<RegistryObject<Item>> creativeItems() {
        return List.of(HELMET, CHESTPLATE, LEGGINGS, BOOTS,
                SWORD, PICKAXE, AXE, SHOVEL, HOE);
    }

    /**
     * Stops at the first stack whose item is not a MithrilArmorItem or subclass; an empty stack
     * fails the check too, so every stack m_6168_ yields must hold a piece.
     */
    public static boolean fullSet(Player player) {
        for (ItemStack worn : player.m_6168_()) {
            if (!(worn.m_41720_() instanceof MithrilArmorItem)) return false;
        }
        return true;
    }

    // ---------------- mithril's speed ----------------

    @SubscribeEvent
    public static void onMithrilBreakSpeed(PlayerEvent.BreakSpeed event) {
        ItemStack held = event.getEntity().m_21205_();
        // SwordItem is not a DiggerItem, so the sword never gets this boost; the other four tools
        // can.
        if (!(held.m_41720_() instanceof DiggerItem tool)) return;
        // Compared by reference, so a tool holding an equal but separate tier object would not
        // pass.
        if (tool.m_43314_() != TIER) return;        // mithril tools only
        // Only blocks in the ralsania:forge_resources tag qualify; if the tag is empty, no block
        // gets the boost.
        if (!event.getState().m_204336_(FORGE_RESOURCES)) return;

        // Harder blocks get a proportionally larger speed boost.
        float hard = event.getPosition()
                .map(pos -> event.getState().m_60800_(event.getEntity().m_9236_(), pos))
                .orElse(2F);
        // Worked: a value of 3 multiplies speed by 3 / 1.5 = 2, and 30 by 20; values of 2 or less,
        // including the fallback used when getPosition is empty, leave the speed as it is. Scaling
        // getNewSpeed keeps changes made by earlier listeners.
        if (hard > 2F) event.setNewSpeed(event.getNewSpeed() * hard / 1.5F);
    }

    // ---------------- the void save ----------------

    private static final Map<UUID, Vec3> SAFE = new HashMap<>();
    /** The dimension each point in SAFE was saved in. */
    private static final Map<UUID, ResourceKey<Level>> SAFE_DIM = new HashMap<>();

    @SubscribeEvent
    public static void onMithrilTick(TickEvent.PlayerTickEvent event) {
        // PlayerTickEvent fires in both START and END phases and on both sides; keeping only END
        // on a ServerPlayer when f_19797_ is a multiple of 10 limits recording to one check per
        // ten counts.
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer sp)
                || sp.f_19797_ % 10 != 0) return;
        // Both maps are written together, so a point and its dimension always come from the same
        // check; while any condition fails nothing is written and the last point stays.
        if (sp.m_20096_() && fullSet(sp)
                && sp.m_9236_().m_8055_(sp.m_20183_().m_7495_()).m_280296_()) {
            SAFE.put(sp.m_20148_(), sp.m_20182_());
            SAFE_DIM.put(sp.m_20148_(), sp.m_9236_().m_46472_());
        }
    }

    @SubscribeEvent
    public static void onMithrilVoid(LivingAttackEvent event) {
        // Non-players, other damage types and players without the full set pass through untouched.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (!event.getSource().m_276093_(DamageTypes.f_268724_)) return;
        if (!fullSet(sp)) return;

        // Cancelling the attack event stops this damage before it is applied.
        event.setCanceled(true);
        // SAFE_DIM.get gives null when the player has no record, and equals(null) is false, so a
        // point is used only when it was saved in the current dimension; otherwise the spawn
        // fallback runs.
        Vec3 safe = sp.m_9236_().m_46472_().equals(SAFE_DIM.get(sp.m_20148_()))
                ? SAFE.get(sp.m_20148_()) : null;
        if (safe == null) {                      // no remembered ground: the spawn
            BlockPos spawn = sp.m_284548_().m_220360_();
            // Worked: spawn x 10, z -3 with a MOTION_BLOCKING height of 70 gives (10.5, 71.0,
            // -2.5), centred in the column one block above that height.
            safe = new Vec3(spawn.m_123341_() + 0.5,
                    sp.m_284548_().m_6924_(Heightmap.Types.MOTION_BLOCKING,
                            spawn.m_123341_(), spawn.m_123343_()) + 1.0,
                    spawn.m_123343_() + 0.5);
        }
        // The target is raised a further half block, so the fallback example arrives at y 71.5.
        sp.m_6021_(safe.f_82479_, safe.f_82480_ + 0.5, safe.f_82481_);
        sp.m_20256_(Vec3.f_82478_);
        sp.f_19789_ = 0F;                        // no fall damage on arrival
        // Lasts 100 ticks, about 5 seconds at 20 ticks per second, at amplifier 0.
        sp.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 100, 0));
        // Volume 1F and pitch 0.6F, at the m_20183_ position read after m_6021_ has run.
        sp.m_284548_().m_5594_(null, sp.m_20183_(),
                SoundEvents.f_11852_, SoundSource.PLAYERS, 1F, 0.6F);
        sp.m_5661_(Component.m_237115_("message.ralsania.mithril_void")
                .m_130940_(ChatFormatting.AQUA), true);
    }

    @SubscribeEvent
    public static void onMithrilLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removing both entries keeps the maps from growing with every player seen, and a
        // returning player falls back to spawn until a new point is recorded.
        SAFE.remove(event.getEntity().m_20148_());
        SAFE_DIM.remove(event.getEntity().m_20148_());
    }
}
