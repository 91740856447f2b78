/*
 * Declares the mod's entity types as RegistryObject holders on the single ENTITY_TYPES deferred
 * register. Each type comes from an EntityType.Builder chain that starts with m_20704_, which
 * takes a factory and a MobCategory, and ends with m_20712_ on the full namespaced id. Field
 * initializers and the static block run in source order when the class initializes, so the
 * register calls happen in that order and the elemental spirit entries are added between
 * ARCANE_MISSILE and SHADOW. Spirit types live in a private EnumMap keyed by
 * ElementalSpiritEntity.Kind and are reached only through spirit and spiritObject.
 */
package com.ralsania.entity;

import com.ralsania.camp.CampMasterEntity;
import com.ralsania.entity.mob.ArcaneSentinelEntity;
import com.ralsania.entity.mob.ContaminatedZombieEntity;
import com.ralsania.entity.mob.ElementalSpiritEntity;
import com.ralsania.entity.mob.FireMageEntity;
import com.ralsania.entity.mob.FireZombieEntity;
import com.ralsania.entity.mob.LeafMageEntity;
import com.ralsania.entity.mob.MidasPiglinEntity;
import com.ralsania.entity.mob.MimicEntity;
import com.ralsania.entity.mob.NecromancerEntity;
import com.ralsania.entity.mob.SculkMageEntity;
import com.ralsania.entity.mob.ShadowEntity;
import com.ralsania.werewolf.WerewolfEntity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Entity types are added to the "ralsania" deferred register. Each builder runs inside a
 * supplier, so nothing is built when the class loads, only when registration fires.
 */
public class ModEntities {

    /**
     * This namespace must match the "ralsania:" prefix in every id string passed to m_20712_
     * below.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "ralsania");

    /**
     * Goes in MobCategory.MONSTER and passes 16 to m_20702_. Only HEALING_CRYSTAL matches that
     * value; every other m_20702_ call here uses 12 or less. The chain adds m_20719_ but has no
     * m_20717_ call.
     */
    public static final RegistryObject<EntityType<AlliedWardenEntity>> ALLIED_WARDEN = ENTITY_TYPES.register(
            "allied_warden",
            () -> EntityType.Builder.<AlliedWardenEntity>m_20704_(AlliedWardenEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.9F, 2.9F)
                    .m_20702_(16)
                    .m_20719_()
                    .m_20712_("ralsania:allied_warden"));

    /**
     * Both m_20699_ arguments are equal (0.5 and 0.5). Its m_20717_ value of 20 is the largest
     * finite value given to that call in this file.
     */
    public static final RegistryObject<EntityType<ManaArrowEntity>> MANA_ARROW = ENTITY_TYPES.register(
            "mana_arrow",
            () -> EntityType.Builder.<ManaArrowEntity>m_20704_(ManaArrowEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F)
                    .m_20702_(4)
                    .m_20717_(20)
                    .m_20712_("ralsania:mana_arrow"));

    /**
     * Settings match MANA_ARROW apart from smaller m_20699_ arguments (0.4) and half the m_20717_
     * value (10 against 20).
     */
    public static final RegistryObject<EntityType<SummonSkullEntity>> SUMMON_SKULL = ENTITY_TYPES.register(
            "summon_skull",
            () -> EntityType.Builder.<SummonSkullEntity>m_20704_(SummonSkullEntity::new, MobCategory.MISC)
                    .m_20699_(0.4F, 0.4F)
                    .m_20702_(4)
                    .m_20717_(10)
                    .m_20712_("ralsania:summon_skull"));

    /**
     * Has neither m_20717_ nor m_20719_, so the builder keeps its own values for both. Its second
     * m_20699_ argument is 1.99, not the 1.95 shared by the zombie-sized and mage types below.
     */
    public static final RegistryObject<EntityType<AlliedSkeletonEntity>> ALLIED_SKELETON = ENTITY_TYPES.register(
            "allied_skeleton",
            () -> EntityType.Builder.<AlliedSkeletonEntity>m_20704_(AlliedSkeletonEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6F, 1.99F)
                    .m_20702_(8)
                    .m_20712_("ralsania:allied_skeleton"));

    /**
     * Registered in MobCategory.MONSTER with an m_20717_ value of 1. WEREWOLF copies its m_20699_
     * first argument and its m_20702_ value.
     */
    public static final RegistryObject<EntityType<MimicEntity>> MIMIC = ENTITY_TYPES.register(
            "mimic",
            () -> EntityType.Builder.<MimicEntity>m_20704_(MimicEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.0F, 2.5F)
                    .m_20702_(10)
                    .m_20717_(1)
                    .m_20712_("ralsania:mimic"));

    /** Regular werewolf. */
    public static final RegistryObject<EntityType<WerewolfEntity>> WEREWOLF = ENTITY_TYPES.register(
            "werewolf",
            () -> EntityType.Builder.<WerewolfEntity>m_20704_((t, l) -> new WerewolfEntity(t, l, false), MobCategory.MONSTER)
                    .m_20699_(1.0F, 2.8F)
                    .m_20702_(10)
                    .m_20717_(1)
                    .m_20712_("ralsania:werewolf"));

    /** Alpha werewolf: larger and fire immune. */
    public static final RegistryObject<EntityType<WerewolfEntity>> ALPHA_WEREWOLF = ENTITY_TYPES.register(
            "alpha_werewolf",
            () -> EntityType.Builder.<WerewolfEntity>m_20704_((t, l) -> new WerewolfEntity(t, l, true), MobCategory.MONSTER)
                    .m_20699_(1.4F, 3.4F)
                    .m_20702_(12)
                    .m_20719_()
                    .m_20717_(1)
                    .m_20712_("ralsania:alpha_werewolf"));

    /**
     * Takes the same m_20699_ pair (0.6, 1.95) as the zombie and mage types but is placed in
     * MobCategory.MISC rather than MONSTER.
     */
    public static final RegistryObject<EntityType<CampMasterEntity>> CAMP_MASTER = ENTITY_TYPES.register(
            "camp_master",
            () -> EntityType.Builder.<CampMasterEntity>m_20704_(CampMasterEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.95F)
                    .m_20702_(10)
                    .m_20712_("ralsania:camp_master"));

    /**
     * Same builder settings as CONTAMINATED_ZOMBIE: MONSTER, 0.6 by 1.95 and m_20702_ of 8, with
     * no m_20719_ call.
     */
    public static final RegistryObject<EntityType<AlliedZombieEntity>> ALLIED_ZOMBIE = ENTITY_TYPES.register(
            "allied_zombie",
            () -> EntityType.Builder.<AlliedZombieEntity>m_20704_(AlliedZombieEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6F, 1.95F)
                    .m_20702_(8)
                    .m_20712_("ralsania:allied_zombie"));

    /**
     * Among the allied mobs, only this one and ALLIED_WARDEN call m_20719_. ALLIED_ZOMBIE and
     * ALLIED_SKELETON leave it out.
     */
    public static final RegistryObject<EntityType<AlliedZoglinEntity>> ALLIED_ZOGLIN = ENTITY_TYPES.register(
            "allied_zoglin",
            () -> EntityType.Builder.<AlliedZoglinEntity>m_20704_(AlliedZoglinEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.39648F, 1.4F)
                    .m_20702_(8)
                    .m_20719_()
                    .m_20712_("ralsania:allied_zoglin"));

    /**
     * Has the smallest m_20699_ pair in the file (0.25 and 0.25), with m_20702_ of 4 and m_20717_
     * of 10.
     */
    public static final RegistryObject<EntityType<LeafProjectile>> LEAF_PROJECTILE = ENTITY_TYPES.register(
            "leaf_projectile",
            () -> EntityType.Builder.<LeafProjectile>m_20704_(LeafProjectile::new, MobCategory.MISC)
                    .m_20699_(0.25F, 0.25F)
                    .m_20702_(4)
                    .m_20717_(10)
                    .m_20712_("ralsania:leaf_projectile"));

    /**
     * Registered under the name leaf_spirit. The elemental spirit loop below builds names as kind
     * name plus "_spirit", so a Kind whose name field were "leaf" would register this name a
     * second time.
     */
    public static final RegistryObject<EntityType<LeafSpiritEntity>> LEAF_SPIRIT = ENTITY_TYPES.register(
            "leaf_spirit",
            () -> EntityType.Builder.<LeafSpiritEntity>m_20704_(LeafSpiritEntity::new, MobCategory.MISC)
                    .m_20699_(0.4F, 0.4F)
                    .m_20702_(8)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20712_("ralsania:leaf_spirit"));

    /**
     * Shares the largest equal m_20699_ pair (2.0 and 2.0) with HEALING_CRYSTAL. Unlike that type,
     * it has no m_20716_ call.
     */
    public static final RegistryObject<EntityType<MagmaBlastEntity>> MAGMA_BLAST = ENTITY_TYPES.register(
            "magma_blast",
            () -> EntityType.Builder.<MagmaBlastEntity>m_20704_(MagmaBlastEntity::new, MobCategory.MISC)
                    .m_20699_(2.0F, 2.0F)
                    .m_20702_(8)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20712_("ralsania:magma_blast"));

    public static final RegistryObject<EntityType<VoidProjectile>> VOID_PROJECTILE = ENTITY_TYPES.register(
            "void_projectile",
            () -> EntityType.Builder.<VoidProjectile>m_20704_(VoidProjectile::new, MobCategory.MISC)
                    .m_20699_(0.3F, 0.3F)
                    .m_20702_(6)
                    .m_20717_(5)
                    .m_20712_("ralsania:void_projectile"));

    /**
     * A MISC type with an m_20717_ value of 2; the other types using 2 are REDSTONE_TURRET,
     * SPIRIT_BOLT and ARCANE_MISSILE.
     */
    public static final RegistryObject<EntityType<StaffTntEntity>> STAFF_TNT = ENTITY_TYPES.register(
            "staff_tnt",
            () -> EntityType.Builder.<StaffTntEntity>m_20704_(StaffTntEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F)
                    .m_20702_(8)
                    .m_20717_(2)
                    .m_20712_("ralsania:staff_tnt"));

    /**
     * One of three types whose chain calls m_20716_; the others are HEALING_CRYSTAL and
     * EMERALD_SHARD.
     */
    public static final RegistryObject<EntityType<StaffFireOrb>> STAFF_FIRE_ORB = ENTITY_TYPES.register(
            "staff_fire_orb",
            () -> EntityType.Builder.<StaffFireOrb>m_20704_(StaffFireOrb::new, MobCategory.MISC)
                    .m_20699_(1.0F, 1.0F)
                    .m_20702_(8)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20716_()
                    .m_20712_("ralsania:staff_fire_orb"));

    /**
     * The only type in MobCategory.CREATURE. Its m_20699_ pair (0.45, 0.45) is small even though
     * it is not a projectile.
     */
    public static final RegistryObject<EntityType<MiniColossusEntity>> MINI_COLOSSUS = ENTITY_TYPES.register(
            "mini_colossus",
            () -> EntityType.Builder.<MiniColossusEntity>m_20704_(MiniColossusEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.45F, 0.45F)
                    .m_20702_(10)
                    .m_20719_()
                    .m_20712_("ralsania:mini_colossus"));

    /**
     * Passes Integer.MAX_VALUE (2147483647) to m_20717_, the largest value an int allows and far
     * above the next highest here, 20 for MANA_ARROW.
     */
    public static final RegistryObject<EntityType<HealingCrystal>> HEALING_CRYSTAL = ENTITY_TYPES.register(
            "healing_crystal",
            () -> EntityType.Builder.<HealingCrystal>m_20704_(HealingCrystal::new, MobCategory.MISC)
                    .m_20699_(2.0F, 2.0F)
                    .m_20702_(16)
                    .m_20717_(Integer.MAX_VALUE)
                    .m_20719_()
                    .m_20716_()
                    .m_20712_("ralsania:healing_crystal"));

    public static final RegistryObject<EntityType<EmeraldShardEntity>> EMERALD_SHARD = ENTITY_TYPES.register(
            "emerald_shard",
            () -> EntityType.Builder.<EmeraldShardEntity>m_20704_(EmeraldShardEntity::new, MobCategory.MISC)
                    .m_20699_(0.8F, 0.8F)
                    .m_20702_(8)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20716_()
                    .m_20712_("ralsania:emerald_shard"));

    public static final RegistryObject<EntityType<VoidHoleEntity>> VOID_HOLE = ENTITY_TYPES.register(
            "void_hole",
            () -> EntityType.Builder.<VoidHoleEntity>m_20704_(VoidHoleEntity::new, MobCategory.MISC)
                    .m_20699_(1.0F, 1.0F)
                    .m_20702_(8)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20712_("ralsania:void_hole"));

    public static final RegistryObject<EntityType<WaterBallEntity>> WATER_BALL = ENTITY_TYPES.register(
            "water_ball",
            () -> EntityType.Builder.<WaterBallEntity>m_20704_(WaterBallEntity::new, MobCategory.MISC)
                    .m_20699_(0.4F, 0.4F)
                    .m_20702_(6)
                    .m_20717_(5)
                    .m_20712_("ralsania:water_ball"));

    /**
     * Calls m_20719_ first rather than after m_20699_. Each Builder call returns the same builder,
     * so every setting in the chain still reaches m_20712_.
     */
    public static final RegistryObject<EntityType<MagicTntEntity>> MAGIC_TNT = ENTITY_TYPES.register(
            "magic_tnt",
            () -> EntityType.Builder.<MagicTntEntity>m_20704_(MagicTntEntity::new, MobCategory.MISC)
                    .m_20719_()
                    .m_20699_(0.98F, 0.98F)
                    .m_20702_(10)
                    .m_20717_(10)
                    .m_20712_("ralsania:magic_tnt"));

    /**
     * Placed in MobCategory.MISC with an uneven m_20699_ pair (0.8, 1.3), unlike the square pairs
     * of the projectile types.
     */
    public static final RegistryObject<EntityType<RedstoneTurretEntity>> REDSTONE_TURRET = ENTITY_TYPES.register(
            "redstone_turret",
            () -> EntityType.Builder.<RedstoneTurretEntity>m_20704_(RedstoneTurretEntity::new, MobCategory.MISC)
                    .m_20699_(0.8F, 1.3F)
                    .m_20702_(8)
                    .m_20717_(2)
                    .m_20719_()
                    .m_20712_("ralsania:redstone_turret"));

    public static final RegistryObject<EntityType<FireZombieEntity>> FIRE_ZOMBIE = ENTITY_TYPES.register(
            "fire_zombie",
            () -> EntityType.Builder.<FireZombieEntity>m_20704_(FireZombieEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6F, 1.95F)
                    .m_20702_(8)
                    .m_20719_()
                    .m_20712_("ralsania:fire_zombie"));

    public static final RegistryObject<EntityType<ContaminatedZombieEntity>> CONTAMINATED_ZOMBIE = ENTITY_TYPES.register(
            "contaminated_zombie",
            () -> EntityType.Builder.<ContaminatedZombieEntity>m_20704_(ContaminatedZombieEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6F, 1.95F)
                    .m_20702_(8)
                    .m_20712_("ralsania:contaminated_zombie"));

    /**
     * The mage types share 0.6 by 1.95 and m_20702_ of 10. Only FIRE_MAGE adds m_20719_;
     * SCULK_MAGE, LEAF_MAGE and NECROMANCER do not.
     */
    public static final RegistryObject<EntityType<FireMageEntity>> FIRE_MAGE = ENTITY_TYPES.register(
            "fire_mage",
            () -> EntityType.Builder.<FireMageEntity>m_20704_(FireMageEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6F, 1.95F)
                    .m_20702_(10)
                    .m_20719_()
                    .m_20712_("ralsania:fire_mage"));

    public static final RegistryObject<EntityType<SculkMageEntity>> SCULK_MAGE = ENTITY_TYPES.register(
            "sculk_mage",
            () -> EntityType.Builder.<SculkMageEntity>m_20704_(SculkMageEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6F, 1.95F)
                    .m_20702_(10)
                    .m_20712_("ralsania:sculk_mage"));

    public static final RegistryObject<EntityType<LeafMageEntity>> LEAF_MAGE = ENTITY_TYPES.register(
            "leaf_mage",
            () -> EntityType.Builder.<LeafMageEntity>m_20704_(LeafMageEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6F, 1.95F)
                    .m_20702_(10)
                    .m_20712_("ralsania:leaf_mage"));

    public static final RegistryObject<EntityType<NecromancerEntity>> NECROMANCER = ENTITY_TYPES.register(
            "necromancer",
            () -> EntityType.Builder.<NecromancerEntity>m_20704_(NecromancerEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6F, 1.95F)
                    .m_20702_(10)
                    .m_20712_("ralsania:necromancer"));

    /**
     * Same settings as FIRE_MAGE, including m_20719_, which sets it apart from the other MONSTER
     * types that use m_20702_ of 10.
     */
    public static final RegistryObject<EntityType<MidasPiglinEntity>> MIDAS_PIGLIN = ENTITY_TYPES.register(
            "midas_piglin",
            () -> EntityType.Builder.<MidasPiglinEntity>m_20704_(MidasPiglinEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6F, 1.95F)
                    .m_20702_(10)
                    .m_20719_()
                    .m_20712_("ralsania:midas_piglin"));

    public static final RegistryObject<EntityType<SpiritBoltEntity>> SPIRIT_BOLT = ENTITY_TYPES.register(
            "spirit_bolt",
            () -> EntityType.Builder.<SpiritBoltEntity>m_20704_(SpiritBoltEntity::new, MobCategory.MISC)
                    .m_20699_(0.35F, 0.35F)
                    .m_20702_(6)
                    .m_20717_(2)
                    .m_20712_("ralsania:spirit_bolt"));

    public static final RegistryObject<EntityType<ArcaneMissileEntity>> ARCANE_MISSILE = ENTITY_TYPES.register(
            "arcane_missile",
            () -> EntityType.Builder.<ArcaneMissileEntity>m_20704_(ArcaneMissileEntity::new, MobCategory.MISC)
                    .m_20699_(0.3F, 0.3F)
                    .m_20702_(6)
                    .m_20717_(2)
                    .m_20712_("ralsania:arcane_missile"));

    /**
     * Holds one RegistryObject for every Kind, since the static block loops over values(). EnumMap
     * keeps keys in Kind declaration order, and get returns null for a key that was never put,
     * including null.
     */
    private static final Map<ElementalSpiritEntity.Kind, RegistryObject<EntityType<ElementalSpiritEntity>>> SPIRITS
            = new EnumMap<>(ElementalSpiritEntity.Kind.class);
    static {
        // One entity type per elemental spirit kind, registered as "<kind>_spirit"
        for (ElementalSpiritEntity.Kind k : ElementalSpiritEntity.Kind.values()) {
            // Uses the Kind's own name field, not Enum.name(), to build the registration name. A
            // Kind whose field held "fire" would register as fire_spirit.
            final String name = k.name + "_spirit";
            // The supplier captures k and name, and it runs only when registration fires. The loop
            // therefore just queues one builder per kind, each tied to its own k.
            SPIRITS.put(k, ENTITY_TYPES.register(name,
                    () -> {
                        // The factory passes k on to the constructor, so every entity spawned from
                        // this type is built with the kind it was registered for.
                        EntityType.Builder<ElementalSpiritEntity> b = EntityType.Builder
                                .<ElementalSpiritEntity>m_20704_((t, l) -> new ElementalSpiritEntity(t, l, k), MobCategory.MONSTER)
                                .m_20699_(0.6F, 1.8F).m_20702_(8);
                        // Only the FIRE kind adds m_20719_; every other kind keeps the builder's
                        // value.
                        if (k == ElementalSpiritEntity.Kind.FIRE) b.m_20719_();
                        // Only the ICE kind calls m_20714_, passing a one-element array that holds
                        // Blocks.f_152499_.
                        if (k == ElementalSpiritEntity.Kind.ICE) b.m_20714_(new Block[]{Blocks.f_152499_});
                        // Builds the id from the same name string used for registration, so the id
                        // and the registered name always agree, e.g. name fire_spirit gives
                        // ralsania:fire_spirit.
                        return b.m_20712_("ralsania:" + name);
                    }));
        }
    }

    /**
     * Its first m_20699_ argument, 0.7, is wider than the 0.6 used by the 1.95-tall mobs; apart
     * from that it matches the mage settings without m_20719_.
     */
    public static final RegistryObject<EntityType<ShadowEntity>> SHADOW = ENTITY_TYPES.register(
            "shadow",
            () -> EntityType.Builder.<ShadowEntity>m_20704_(ShadowEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.7F, 1.95F).m_20702_(10).m_20712_("ralsania:shadow"));

    /**
     * Registered after the spirit loop with m_20699_ of 0.85 by 2.7, close to ALLIED_WARDEN's 0.9
     * by 2.9 but without m_20719_.
     */
    public static final RegistryObject<EntityType<ArcaneSentinelEntity>> ARCANE_SENTINEL = ENTITY_TYPES.register(
            "arcane_sentinel",
            () -> EntityType.Builder.<ArcaneSentinelEntity>m_20704_(ArcaneSentinelEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.85F, 2.7F).m_20702_(10).m_20712_("ralsania:arcane_sentinel"));

    /**
     * Resolves the holder to the registered EntityType, so it can only return a type once
     * registration has fired. A null k makes SPIRITS.get return null, and the following .get()
     * throws NullPointerException.
     */
    public static EntityType<ElementalSpiritEntity> spirit(ElementalSpiritEntity.Kind k) {
        return SPIRITS.get(k).get();
    }

    /**
     * Returns the holder without resolving it, so it can be passed around before registration has
     * fired. A null k returns null.
     */
    public static RegistryObject<EntityType<ElementalSpiritEntity>> spiritObject(ElementalSpiritEntity.Kind k) {
        return SPIRITS.get(k);
    }
}
