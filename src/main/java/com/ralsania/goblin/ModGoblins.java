/*
 * Declares this content's blocks, items and entity types as deferred entries in three "ralsania"
 * registers and holds the weapon tier shared by the ork-bone items. Each RegistryObject field only
 * stores a supplier; the object is built when its register fires, so suppliers may call get() on
 * entries registered earlier, as the mushroom item does with its block. register must be called
 * with the mod bus before those events fire; it attaches the registers and adds the listeners that
 * supply entity attributes and spawn placement rules. creativeItems gives the list of items to
 * show in a creative tab.
 */
package com.ralsania.goblin;

import com.ralsania.camp.CampMasterEntity;
import com.ralsania.item.BattleAxeItem;
import com.ralsania.leviathan.BeastSwordItem;
import com.ralsania.leviathan.OreSpearItem;

import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * ゴブリン/オーク系のブロック・アイテム・エンティティの登録をまとめる。
 */
public final class ModGoblins {

    /**
     * All three registers share the "ralsania" namespace. Names must be unique within each
     * register.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "ralsania");
    /**
     * Items wrapping a block call get() on it inside their supplier, which relies on blocks being
     * registered before items.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "ralsania");
    /**
     * Each type here that is built as a living entity also needs an entry in attributes().
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "ralsania");

    // ===== Entities =====
    public static final RegistryObject<EntityType<GoblinEntity>> GOBLIN = ENTITIES.register("goblin",
            () -> EntityType.Builder.<GoblinEntity>m_20704_(GoblinEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6F, 1.5F).m_20702_(10).m_20712_("ralsania:goblin"));

    /**
     * Same builder chain as GOBLIN with larger m_20699_ and m_20702_ values plus an m_20717_(1)
     * call, which ORK repeats; the m_20712_ string matches the namespaced id.
     */
    public static final RegistryObject<EntityType<GoblinKingEntity>> GOBLIN_KING = ENTITIES.register("goblin_king",
            () -> EntityType.Builder.<GoblinKingEntity>m_20704_(GoblinKingEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.1F, 2.6F).m_20702_(12).m_20717_(1).m_20712_("ralsania:goblin_king"));

    public static final RegistryObject<EntityType<OrkEntity>> ORK = ENTITIES.register("ork",
            () -> EntityType.Builder.<OrkEntity>m_20704_(OrkEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.7F, 5.0F).m_20702_(12).m_20717_(1).m_20712_("ralsania:ork"));

    // ===== ブロック/アイテム =====
    public static final RegistryObject<Block> MANA_MUSHROOM = BLOCKS.register("mana_mushroom",
            () -> new ManaMushroomBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283772_).m_60910_().m_60966_()
                    .m_60918_(SoundType.f_56740_).m_60953_(s -> 7).m_60977_()
                    .m_278166_(PushReaction.DESTROY)));
    /**
     * Its supplier resolves MANA_MUSHROOM, so it fails if run before that block exists.
     */
    public static final RegistryObject<Item> MANA_MUSHROOM_ITEM = ITEMS.register("mana_mushroom",
            () -> new BlockItem(MANA_MUSHROOM.get(), new Item.Properties()));

    public static final RegistryObject<Item> MANA_SOUP = ITEMS.register("mana_soup",
            () -> new ManaSoupItem(new Item.Properties().m_41487_(16).m_41497_(net.minecraft.world.item.Rarity.UNCOMMON)));

    public static final RegistryObject<Item> GOBLIN_GREATSWORD = ITEMS.register("goblin_greatsword",
            () -> new GoblinGreatswordItem(new Item.Properties().m_41497_(net.minecraft.world.item.Rarity.EPIC)));

    public static final RegistryObject<Item> ORK_AXE = ITEMS.register("ork_axe",
            () -> new OrkAxeItem(new Item.Properties().m_41497_(net.minecraft.world.item.Rarity.EPIC)));

    /**
     * BLOWPIPE and the coins and ear below are plain Item instances with no custom behaviour.
     */
    public static final RegistryObject<Item> BLOWPIPE = ITEMS.register("goblin_blowpipe",
            () -> new Item(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> WOODEN_COIN = ITEMS.register("wooden_coin",
            () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> SILVER_COIN = ITEMS.register("silver_coin",
            () -> new Item(new Item.Properties().m_41497_(net.minecraft.world.item.Rarity.UNCOMMON)));
    public static final RegistryObject<Item> GOBLIN_EAR = ITEMS.register("goblin_ear",
            () -> new Item(new Item.Properties()));

    /**
     * Unlike the three monsters it uses MobCategory.MISC, takes its attributes from
     * CampMasterEntity rather than its own class, and gets no spawn rule or egg here.
     */
    public static final RegistryObject<EntityType<CampHunterEntity>> CAMP_HUNTER = ENTITIES.register("camp_hunter",
            () -> EntityType.Builder.<CampHunterEntity>m_20704_(CampHunterEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.95F).m_20702_(10).m_20712_("ralsania:camp_hunter"));

    /**
     * ORK_BONE is the repair ingredient returned by ORK_TIER.
     */
    public static final RegistryObject<Item> ORK_BONE = ITEMS.register("ork_bone",
            () -> new Item(new Item.Properties().m_41497_(net.minecraft.world.item.Rarity.UNCOMMON)));

    /** オークの骨で作るティア武器用。 */
    public static final Tier ORK_TIER = new Tier() {
        // Each accessor returns a constant, so every item built on ORK_TIER shares these numbers.
        public int m_6609_() { return 1800; }
        public float m_6624_() { return 8.0F; }
        public float m_6631_() { return 0.0F; }
        public int m_6604_() { return 3; }
        public int m_6601_() { return 16; }
        // ORK_BONE.get() runs only when this method is called, so it needs the bone item already
        // registered.
        public Ingredient m_6282_() { return Ingredient.m_43929_(ORK_BONE.get()); }
    };

    /**
     * All four ork-bone weapons share ORK_TIER; the numbers after the tier are each item class's
     * own constructor arguments.
     */
    public static final RegistryObject<Item> ORK_BONE_DAGGER = ITEMS.register("ork_bone_dagger",
            () -> new BeastSwordItem(ORK_TIER, 19, -1.6F, 4,
                    new Item.Properties().m_41497_(net.minecraft.world.item.Rarity.RARE)));
    /**
     * SwordItem takes an int damage modifier and a float attack speed modifier, here 23 and -2.6F.
     */
    public static final RegistryObject<Item> ORK_BONE_SWORD = ITEMS.register("ork_bone_sword",
            () -> new SwordItem(ORK_TIER, 23, -2.6F,
                    new Item.Properties().m_41497_(net.minecraft.world.item.Rarity.RARE)));
    public static final RegistryObject<Item> ORK_BONE_SPEAR = ITEMS.register("ork_bone_spear",
            () -> new OreSpearItem(ORK_TIER, 21,
                    new Item.Properties().m_41497_(net.minecraft.world.item.Rarity.RARE)));
    public static final RegistryObject<Item> ORK_BONE_BATTLEAXE = ITEMS.register("ork_bone_battleaxe",
            () -> new BattleAxeItem(ORK_TIER, 25.0F, -3.0F,
                    new Item.Properties().m_41497_(net.minecraft.world.item.Rarity.RARE)));

    public static final RegistryObject<Item> GOBLIN_CROWN = ITEMS.register("goblin_crown",
            () -> new GoblinCrownItem(new Item.Properties().m_41487_(1).m_41497_(net.minecraft.world.item.Rarity.EPIC)));

    public static final RegistryObject<Item> BLUEPRINT = ITEMS.register("goblin_blueprint",
            () -> new BlueprintItem(new Item.Properties().m_41487_(1).m_41497_(net.minecraft.world.item.Rarity.UNCOMMON)));

    // ===== Spawn Eggs =====
    public static final RegistryObject<Item> GOBLIN_SPAWN_EGG = ITEMS.register("goblin_spawn_egg",
            () -> new ForgeSpawnEggItem(GOBLIN, 0x5E8A2A, 0x6A4A2A, new Item.Properties()));
    /**
     * Spawn eggs take the RegistryObject itself rather than get(), so the entity type is looked up
     * later; the two ints are the egg's base and spot colours, and GOBLIN and ORK share the base
     * colour 0x5E8A2A.
     */
    public static final RegistryObject<Item> GOBLIN_KING_SPAWN_EGG = ITEMS.register("goblin_king_spawn_egg",
            () -> new ForgeSpawnEggItem(GOBLIN_KING, 0x4A7A20, 0xE8B830, new Item.Properties()));
    public static final RegistryObject<Item> ORK_SPAWN_EGG = ITEMS.register("ork_spawn_egg",
            () -> new ForgeSpawnEggItem(ORK, 0x5E8A2A, 0x2A2420, new Item.Properties()));

    /**
     * Only static members, so instances are blocked.
     */
    private ModGoblins() {}

    /**
     * Call once with the mod event bus during setup; entries are only registered and the listeners
     * only run after this.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        ENTITIES.register(modBus);
        // Listeners are added here, so attribute and placement rules exist only when register has
        // been called.
        modBus.addListener(ModGoblins::attributes);
        modBus.addListener(ModGoblins::spawnPlacements);
    }

    /**
     * Every entity type registered in ENTITIES gets one put here, each built by calling m_22265_
     * on its createAttributes result.
     */
    private static void attributes(EntityAttributeCreationEvent event) {
        event.put(GOBLIN.get(), GoblinEntity.createAttributes().m_22265_());
        event.put(GOBLIN_KING.get(), GoblinKingEntity.createAttributes().m_22265_());
        event.put(ORK.get(), OrkEntity.createAttributes().m_22265_());
        event.put(CAMP_HUNTER.get(), CampMasterEntity.createAttributes().m_22265_());
    }

    /**
     * Only GOBLIN and ORK get rules here; REPLACE overrides any placement already registered for
     * those types.
     */
    private static void spawnPlacements(SpawnPlacementRegisterEvent event) {
        // GOBLIN uses the shared Monster::m_219013_ check, while ORK uses its own method from
        // OrkEntity.
        event.register(GOBLIN.get(), SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Monster::m_219013_,
                SpawnPlacementRegisterEvent.Operation.REPLACE);
        // オークは専用のスポーン条件を使う。
        event.register(ORK.get(), SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, OrkEntity::checkOrkSpawnRules,
                SpawnPlacementRegisterEvent.Operation.REPLACE);
    }

    /** クリエイティブタブに並べるアイテム。 */
    public static List<RegistryObject<Item>> creativeItems() {
        // List.of gives an unmodifiable list of RegistryObjects in tab order; callers resolve each
        // with get().
        return List.of(
                MANA_MUSHROOM_ITEM, MANA_SOUP, GOBLIN_GREATSWORD, ORK_AXE, WOODEN_COIN, SILVER_COIN,
                GOBLIN_EAR, ORK_BONE, ORK_BONE_DAGGER, ORK_BONE_SWORD, ORK_BONE_SPEAR, ORK_BONE_BATTLEAXE,
                GOBLIN_CROWN, BLUEPRINT,
                GOBLIN_SPAWN_EGG, GOBLIN_KING_SPAWN_EGG, ORK_SPAWN_EGG
        );
    }
}
