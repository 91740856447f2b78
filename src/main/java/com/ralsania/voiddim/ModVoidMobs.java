/*
 * Declares the void dimension's entity types and items as deferred registry entries, then wires
 * them into the game through register(modBus). Entity types go into ENTITIES; items and spawn eggs
 * go into ModVoid.ITEMS, with egg() building the five plain eggs. register must be called on the
 * mod event bus. It attaches ENTITIES and adds the attribute, spawn-placement and common-setup
 * listeners. Each listener resolves registry objects with get(), so it relies on the bus firing it
 * after the registries are filled. creativeItems hands the items and eggs to a creative tab.
 */
package com.ralsania.voiddim;

import com.ralsania.leviathan.OreDaggerItem;
import com.ralsania.voiddim.mob.AbyssRockShot;
import com.ralsania.voiddim.mob.DevourerEntity;
import com.ralsania.voiddim.mob.GlowMothEntity;
import com.ralsania.voiddim.mob.GrayMothEntity;
import com.ralsania.voiddim.mob.LeviathanBodyPart;
import com.ralsania.voiddim.mob.VoidCrystalEntity;
import com.ralsania.voiddim.mob.VoidJellyfishEntity;
import com.ralsania.voiddim.mob.VoidLeviathanEntity;
import com.ralsania.voiddim.mob.VoidWatcherEntity;
import com.ralsania.voiddim.mob.WanderingShadeEntity;

import java.util.List;

import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.common.brewing.BrewingRecipeRegistry;
import net.minecraftforge.common.crafting.StrictNBTIngredient;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Entity types of the void dimension, their attributes and spawn rules, the
 * related items and spawn eggs, and a moth-dust brewing recipe.
 */
public final class ModVoidMobs {
    private ModVoidMobs() {}

    /**
     * Every id below lives in the "ralsania" namespace. Each builder also repeats
     * "ralsania:" plus its register name, so renaming an entry means changing both strings.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "ralsania");

    /**
     * Each supplier runs only when the entity registry is filled, not when this class loads, so
     * JELLYFISH has no value before then. The jellyfish and both moths use the AMBIENT category
     * and get their placement rules in spawns().
     */
    public static final RegistryObject<EntityType<VoidJellyfishEntity>> JELLYFISH = ENTITIES.register("void_jellyfish",
            () -> EntityType.Builder.m_20704_(VoidJellyfishEntity::new, MobCategory.AMBIENT)
                    .m_20699_(0.9F, 1.2F).m_20702_(8)
                    .m_20712_("ralsania:void_jellyfish"));

    /**
     * The gray and glow moths are built with identical arguments and differ only in their entity
     * class and register name.
     */
    public static final RegistryObject<EntityType<GrayMothEntity>> MOTH = ENTITIES.register("gray_moth",
            () -> EntityType.Builder.m_20704_(GrayMothEntity::new, MobCategory.AMBIENT)
                    .m_20699_(0.5F, 0.4F).m_20702_(8)
                    .m_20712_("ralsania:gray_moth"));

    public static final RegistryObject<EntityType<GlowMothEntity>> GLOW_MOTH = ENTITIES.register("glow_moth",
            () -> EntityType.Builder.m_20704_(GlowMothEntity::new, MobCategory.AMBIENT)
                    .m_20699_(0.5F, 0.4F).m_20702_(8)
                    .m_20712_("ralsania:glow_moth"));

    /**
     * The shade and the devourer are the two MONSTER types that spawns() gives a real placement
     * predicate. The leviathan, also MONSTER, gets one that always refuses.
     */
    public static final RegistryObject<EntityType<WanderingShadeEntity>> SHADE = ENTITIES.register("wandering_shade",
            () -> EntityType.Builder.m_20704_(WanderingShadeEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6F, 1.95F).m_20702_(8).m_20717_(1)
                    .m_20712_("ralsania:wandering_shade"));

    public static final RegistryObject<EntityType<DevourerEntity>> DEVOURER = ENTITIES.register("devourer",
            () -> EntityType.Builder.m_20704_(DevourerEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.2F, 1.2F).m_20702_(10).m_20717_(1)
                    .m_20712_("ralsania:devourer"));

    /**
     * Its only way into the world shown here is LEVIATHAN_EGG, because spawns() gives it a
     * predicate that returns false.
     */
    public static final RegistryObject<EntityType<VoidLeviathanEntity>> LEVIATHAN = ENTITIES.register("void_leviathan",
            () -> EntityType.Builder.m_20704_(VoidLeviathanEntity::new, MobCategory.MONSTER)
                    .m_20699_(4.0F, 3.0F).m_20702_(16).m_20719_()
                    .m_20717_(1)
                    .m_20712_("ralsania:void_leviathan"));

    /**
     * VOID_CRYSTAL and ROCK_SHOT get neither an attribute entry in attributes() nor a placement
     * rule in spawns().
     */
    public static final RegistryObject<EntityType<VoidCrystalEntity>> VOID_CRYSTAL = ENTITIES.register("void_crystal",
            () -> EntityType.Builder.<VoidCrystalEntity>m_20704_(VoidCrystalEntity::new, MobCategory.MISC)
                    .m_20699_(1.6F, 3.0F).m_20702_(16).m_20719_()
                    .m_20712_("ralsania:void_crystal"));

    /** Rock projectile. */
    public static final RegistryObject<EntityType<AbyssRockShot>> ROCK_SHOT = ENTITIES.register("abyss_rock_shot",
            () -> EntityType.Builder.<AbyssRockShot>m_20704_(AbyssRockShot::new, MobCategory.MISC)
                    .m_20699_(1.0F, 1.0F).m_20702_(10).m_20717_(1)
                    .m_20719_().m_20716_()
                    .m_20712_("ralsania:abyss_rock_shot"));

    /** Body segments of the Leviathan. */
    public static final RegistryObject<EntityType<LeviathanBodyPart>> BODY_PART = ENTITIES.register("void_leviathan_part",
            () -> EntityType.Builder.m_20704_(LeviathanBodyPart::new, MobCategory.MISC)
                    .m_20699_(2.6F, 2.6F).m_20702_(16).m_20717_(1).m_20719_().m_20716_()
                    .m_20712_("ralsania:void_leviathan_part"));

    /** Registered under the id "crawler". */
    public static final RegistryObject<EntityType<VoidWatcherEntity>> WATCHER = ENTITIES.register("crawler",
            () -> EntityType.Builder.<VoidWatcherEntity>m_20704_(VoidWatcherEntity::new, MobCategory.MISC)
                    .m_20699_(1.3F, 2.5F).m_20702_(12)
                    .m_20716_()
                    .m_20712_("ralsania:crawler"));

    /**
     * The chance argument of 1.0F applies the effect every time the gel is eaten. The instance
     * lasts 600 ticks, which is 30 seconds at 20 ticks per second, at amplifier 0, the effect's
     * first level.
     */
    public static final RegistryObject<Item> VOID_GEL = ModVoid.ITEMS.register("void_gel",
            () -> new Item(new Item.Properties().m_41489_(new FoodProperties.Builder()
                    .m_38760_(3).m_38758_(0.4F).m_38765_()
                    .effect(() -> new MobEffectInstance(MobEffects.f_19591_, 600, 0), 1.0F).m_38767_())));

    /**
     * Moth dust is the ingredient of the brewing recipe that setup() adds.
     */
    public static final RegistryObject<Item> MOTH_DUST =
            ModVoid.ITEMS.register("moth_dust", () -> new Item(new Item.Properties()));

    public static final RegistryObject<Item> MOTH_WING =
            ModVoid.ITEMS.register("moth_wing", () -> new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));

    /**
     * Shade crystal is the item that VoidCrystalDrops adds to player kills in the void dimension.
     */
    public static final RegistryObject<Item> SHADE_CRYSTAL =
            ModVoid.ITEMS.register("shade_crystal", () -> new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));

    public static final RegistryObject<Item> VOID_CATALYST =
            ModVoid.ITEMS.register("void_catalyst", () -> new Item(new Item.Properties().m_41497_(Rarity.RARE)));

    public static final RegistryObject<Item> TRAVELER_DAGGER =
            ModVoid.ITEMS.register("traveler_dagger",
                    () -> new OreDaggerItem(OreDaggerItem.TRAVELER,
                            new Item.Properties().m_41497_(Rarity.UNCOMMON)));

    /** Single-stack ranged weapon with 400 durability. */
    public static final RegistryObject<Item> VOID_RIFLE =
            ModVoid.ITEMS.register("void_rifle", () -> new VoidRifleItem(
                    new Item.Properties().m_41487_(1).m_41503_(400).m_41497_(Rarity.RARE)));

    // ---- spawn eggs ----
    public static final RegistryObject<Item> JELLYFISH_EGG = egg("void_jellyfish", JELLYFISH, 0x8A3CC8, 0xF0B4FF);
    /**
     * The two ints are 24-bit RGB colours: the first is the egg's base colour and the second its
     * spots.
     */
    public static final RegistryObject<Item> MOTH_EGG = egg("gray_moth", MOTH, 0x8C8A90, 0xD8D4DC);
    public static final RegistryObject<Item> GLOW_MOTH_EGG = egg("glow_moth", GLOW_MOTH, 0xE8C060, 0xFFF2A0);
    public static final RegistryObject<Item> SHADE_EGG = egg("wandering_shade", SHADE, 0x0E0812, 0xB040FF);
    public static final RegistryObject<Item> DEVOURER_EGG = egg("devourer", DEVOURER, 0x141018, 0xE02040);
    /**
     * Unlike egg(), which always passes plain properties, this egg carries EPIC rarity. Its id
     * still matches the name + "_spawn_egg" pattern that egg() would produce.
     */
    public static final RegistryObject<Item> LEVIATHAN_EGG = ModVoid.ITEMS.register("void_leviathan_spawn_egg",
            () -> new ForgeSpawnEggItem(LEVIATHAN, 0x0A0614, 0xFF40E0, new Item.Properties().m_41497_(Rarity.EPIC)));

    /**
     * Registers the id name + "_spawn_egg", so "gray_moth" becomes "gray_moth_spawn_egg". The
     * lambda hands ForgeSpawnEggItem the RegistryObject itself as a supplier, so the entity type
     * is looked up later rather than while the item is built. The bound limits eggs to Mob
     * subtypes.
     */
    private static RegistryObject<Item> egg(String name, RegistryObject<? extends EntityType<? extends Mob>> type,
                                            int primary, int secondary) {
        return ModVoid.ITEMS.register(name + "_spawn_egg",
                () -> new ForgeSpawnEggItem(type, primary, secondary, new Item.Properties()));
    }

    /** Items shown in the creative tab. */
    public static List<RegistryObject<Item>> creativeItems() {
        // List.of returns an immutable list, so callers cannot add to it. It holds all thirteen
        // items declared in this class, in declaration order. The body part, crystal, rock shot
        // and watcher have no eggs to include.
        return List.of(VOID_GEL, MOTH_DUST, MOTH_WING, SHADE_CRYSTAL, VOID_CATALYST, TRAVELER_DAGGER, VOID_RIFLE,
                JELLYFISH_EGG, MOTH_EGG, GLOW_MOTH_EGG, SHADE_EGG, DEVOURER_EGG, LEVIATHAN_EGG);
    }

    /**
     * Attaches only ENTITIES; the item entries live in ModVoid.ITEMS, which this method does not
     * attach. Without this call the entity registry objects here are never filled and none of the
     * three private listeners runs.
     */
    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        modBus.addListener(ModVoidMobs::attributes);
        modBus.addListener(ModVoidMobs::spawns);
        modBus.addListener(ModVoidMobs::setup);
    }

    /**
     * Covers eight types. The glow moth reuses GrayMothEntity's attribute set, and VOID_CRYSTAL
     * and ROCK_SHOT get no entry.
     */
    private static void attributes(EntityAttributeCreationEvent event) {
        event.put(JELLYFISH.get(), VoidJellyfishEntity.createAttributes().m_22265_());
        event.put(MOTH.get(), GrayMothEntity.createAttributes().m_22265_());
        event.put(GLOW_MOTH.get(), GrayMothEntity.createAttributes().m_22265_());
        event.put(SHADE.get(), WanderingShadeEntity.createAttributes().m_22265_());
        event.put(DEVOURER.get(), DevourerEntity.createAttributes().m_22265_());
        event.put(LEVIATHAN.get(), VoidLeviathanEntity.createAttributes().m_22265_());
        event.put(BODY_PART.get(), LeviathanBodyPart.createAttributes().m_22265_());
        event.put(WATCHER.get(), VoidWatcherEntity.createAttributes().m_22265_());
    }

    /**
     * REPLACE discards any placement rule another listener registered for the same type, so these
     * predicates alone decide. Every entry uses the same height map, and all but the shade use the
     * NO_RESTRICTIONS placement type.
     */
    private static void spawns(SpawnPlacementRegisterEvent event) {
        SpawnPlacementRegisterEvent.Operation op = SpawnPlacementRegisterEvent.Operation.REPLACE;
        SpawnPlacements.Type air = SpawnPlacements.Type.NO_RESTRICTIONS;
        Heightmap.Types hm = Heightmap.Types.MOTION_BLOCKING_NO_LEAVES;
        // ambients spawn only above y = 30
        event.register(JELLYFISH.get(), air, hm, (type, level, spawn, pos, random) -> pos.m_123342_() > 30, op);
        // The height test is strict: a position at y = 30 fails and one at y = 31 passes.
        event.register(MOTH.get(), air, hm, (type, level, spawn, pos, random) -> pos.m_123342_() > 30, op);
        event.register(GLOW_MOTH.get(), air, hm, (type, level, spawn, pos, random) -> pos.m_123342_() > 30, op);
        // The shade alone uses ON_GROUND placement and hands its whole check to Monster's static
        // predicate.
        event.register(SHADE.get(), SpawnPlacements.Type.ON_GROUND, hm, Monster::m_219013_, op);
        // The conditions short-circuit left to right. A position at y = 30 is rejected before the
        // difficulty is read, and on PEACEFUL the Monster check is never called.
        event.register(DEVOURER.get(), air, hm,
                (type, level, spawn, pos, random) -> pos.m_123342_() > 30
                        && level.m_46791_() != Difficulty.PEACEFUL
                        && Monster.m_219009_(level, pos, random),
                op);
        // never spawns naturally
        event.register(LEVIATHAN.get(), air, hm, (type, level, spawn, pos, random) -> false, op);
    }

    /**
     * enqueueWork runs the addRecipe call on the main thread once the common setup handlers, which
     * may run in parallel, are done. StrictNBTIngredient matches only a stack whose tag equals the
     * one PotionUtils wrote for the first potion, so a stack carrying extra tags will not accept
     * moth dust. The output is a new stack tagged with the second potion.
     */
    private static void setup(FMLCommonSetupEvent event) {
        event.enqueueWork(() -> BrewingRecipeRegistry.addRecipe(
                StrictNBTIngredient.of(PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43602_)),
                Ingredient.m_43929_(MOTH_DUST.get()),
                PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43603_)));
    }
}
