/*
 * Serves as the mod's entry point. The constructor runs when the mod loads and takes the mod event
 * bus. It first raises the upper bound of a ranged attribute through reflection and installs a
 * chunk-ticket callback. It then attaches the registries and subsystem setups to the bus. Last, it
 * adds three static listeners defined here: they supply attribute maps for custom entities, add
 * mana to an existing entity type, and set spawn placement rules. The listeners keep no state of
 * their own and only read entity types already held by ModEntities.
 */
package com.ralsania;

import com.ralsania.ancestral.ModAncestral;
import com.ralsania.apocalypse.ModApocalypse;
import com.ralsania.block.ManiliumSpawnerBlockEntity;
import com.ralsania.boss.BossTrophies;
import com.ralsania.boss.ModBosses;
import com.ralsania.build.ModBuild;
import com.ralsania.camp.CampMasterEntity;
import com.ralsania.chosen.ChosenFlowerBlockEntity;
import com.ralsania.chosen.ModChosen;
import com.ralsania.compat.ModFluids;
import com.ralsania.dummy.ModDummies;
import com.ralsania.enchant.ModEnchantUpgrader;
import com.ralsania.entity.ModEntities;
import com.ralsania.entity.mob.ArcaneSentinelEntity;
import com.ralsania.entity.mob.ContaminatedZombieEntity;
import com.ralsania.entity.mob.ElementalSpiritEntity;
import com.ralsania.entity.mob.FireMageEntity;
import com.ralsania.entity.mob.LeafMageEntity;
import com.ralsania.entity.mob.MidasPiglinEntity;
import com.ralsania.entity.mob.MimicEntity;
import com.ralsania.entity.mob.NecromancerEntity;
import com.ralsania.entity.mob.SculkMageEntity;
import com.ralsania.forge.MithrilGear;
import com.ralsania.forge.ModForge;
import com.ralsania.gauntlet.ModGauntlets;
import com.ralsania.gem.ModGems;
import com.ralsania.goblin.ModGoblins;
import com.ralsania.herfestus.ModHerfestus;
import com.ralsania.jonkey.ModJonkey;
import com.ralsania.kit.ModKit;
import com.ralsania.kraken.ModKraken;
import com.ralsania.leviathan.ModLeviathan;
import com.ralsania.mastery.SkillIcons;
import com.ralsania.nature.ModNature;
import com.ralsania.nature.ModNaturePoint;
import com.ralsania.nature.NatureMachines;
import com.ralsania.network.ModNetwork;
import com.ralsania.primordial.ForgeWorld;
import com.ralsania.primordial.ModPrimordial;
import com.ralsania.registry.ModAttributes;
import com.ralsania.registry.ModBlockEntities;
import com.ralsania.registry.ModBlocks;
import com.ralsania.registry.ModCreativeTabs;
import com.ralsania.registry.ModEffects;
import com.ralsania.registry.ModExtras;
import com.ralsania.registry.ModItems;
import com.ralsania.registry.ModMenus;
import com.ralsania.registry.ModParticles;
import com.ralsania.registry.ModPotions;
import com.ralsania.registry.ModRecipes;
import com.ralsania.registry.ModSounds;
import com.ralsania.ronin.ModRonin;
import com.ralsania.rune.ModRunes;
import com.ralsania.shadow.ModShadow;
import com.ralsania.shield.ModShields;
import com.ralsania.slime.ModSlimes;
import com.ralsania.storage.ManaControllerBlockEntity;
import com.ralsania.storage.ModStorage;
import com.ralsania.voiddim.GoldenWood;
import com.ralsania.voiddim.ModVoid;
import com.ralsania.voiddim.ModVoidExtra;
import com.ralsania.voiddim.eclipse.ModEclipse;
import com.ralsania.voiddim.eclipse.ModWyvernKing;
import com.ralsania.voiddim.solar.ModSolar;
import com.ralsania.voiddim.solar.ModSolarGear;
import com.ralsania.werewolf.WerewolfEntity;
import com.ralsania.whip.ModWhips;
import com.ralsania.wildlife.ModWildlife;

import java.lang.reflect.Field;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

@Mod(RalsaNia.MOD_ID)
public class RalsaNia {

    public static final String MOD_ID = "ralsania";
    public static final String PROJECT_ID = "MB-5AC66B4F-47E6-421F-B369-9880FE9E6BFD";

    public RalsaNia() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Runs before any registration, so the bound is already raised by the time
        // createAttributes later builds the attribute maps.
        raiseMaxHealthCap();

        // Remove os tickets de chunk de blocos que nao pedem mais para manter o chunk carregado
        ForgeChunkManager.setForcedChunkLoadingCallback(MOD_ID, (level, helper) ->
                helper.getBlockTickets().keySet().forEach(pos -> {
                    // The callback runs over every block position that holds tickets. A position
                    // keeps its tickets if any one of four checks passes: a chosen flower with a
                    // non-null owner, an anchored mana controller, a forced nature chunk loader,
                    // or a manilium spawner whose chunkLoader() is true. The lookup at pos is
                    // repeated for each check.
                    boolean flower = level.m_7702_(pos) instanceof ChosenFlowerBlockEntity f && f.owner() != null;
                    boolean storage = level.m_7702_(pos) instanceof ManaControllerBlockEntity c && c.anchored();
                    boolean loader = level.m_7702_(pos) instanceof NatureMachines.ChunkLoader cl && cl.forced();
                    // When all four checks fail, the tickets go. This includes a position whose
                    // block entity is gone or has another type, so a block broken while unloaded
                    // cannot keep its chunk loaded.
                    if (!flower && !storage && !loader && !(level.m_7702_(pos) instanceof ManiliumSpawnerBlockEntity s && s.chunkLoader()))
                        helper.removeAllTickets(pos);
                }));

        // --- Registros ---
        ModBlocks.BLOCKS.register(modBus);
        ModItems.ITEMS.register(modBus);
        SkillIcons.register(modBus);
        ModGauntlets.register(modBus);
        ModBlockEntities.BLOCK_ENTITY_TYPES.register(modBus);
        ModMenus.MENU_TYPES.register(modBus);
        ModAttributes.ATTRIBUTES.register(modBus);
        ModEffects.EFFECTS.register(modBus);
        ModParticles.PARTICLES.register(modBus);
        ModSounds.SOUNDS.register(modBus);
        ModPotions.EFFECTS.register(modBus);
        ModPotions.POTIONS.register(modBus);
        // Brewing recipes are added through a bus listener instead of a deferred register, so they
        // are hooked up after the potion registers above.
        modBus.addListener(ModPotions::registerBrewing);
        ModRecipes.RECIPE_SERIALIZERS.register(modBus);
        ModEntities.ENTITY_TYPES.register(modBus);
        ModBosses.register(modBus);
        ModEnchantUpgrader.register(modBus);

        // --- Setups dos sistemas ---
        ModGems.register(modBus);

        ModPrimordial.register(modBus);
        ForgeWorld.register(modBus);

        ModForge.register(modBus);
        ModGoblins.register(modBus);
        ModWildlife.register(modBus);
        ModKraken.register(modBus);
        ModEclipse.register(modBus);
        ModWyvernKing.register(modBus);
        BossTrophies.register(modBus);
        ModApocalypse.register(modBus);
        ModSlimes.register(modBus);
        ModWhips.register(modBus);
        MithrilGear.register(modBus);
        ModShields.register(modBus);
        ModKit.register(modBus);
        ModBuild.register(modBus);
        ModJonkey.register(modBus);
        ModHerfestus.register(modBus);
        ModRunes.register(modBus);
        ModShadow.register(modBus);
        ModRonin.register(modBus);
        ModStorage.register(modBus);
        ModChosen.register(modBus);
        ModNaturePoint.register(modBus);
        ModExtras.register(modBus);
        ModAncestral.register(modBus);
        ModVoid.register(modBus);
        ModLeviathan.register(modBus);
        ModFluids.register(modBus);
        ModDummies.register(modBus);
        GoldenWood.register(modBus);
        ModVoidExtra.register(modBus);
        ModSolar.register(modBus);
        ModSolarGear.register(modBus);
        ModNature.register(modBus);

        // Takes no bus, unlike the calls above, so it does not depend on the mod bus for its
        // setup.
        ModNetwork.register();

        // --- Listeners ---
        modBus.addListener(RalsaNia::createAttributes);
        modBus.addListener(RalsaNia::modifyAttributes);
        modBus.addListener(RalsaNia::registerSpawns);

        ModCreativeTabs.CREATIVE_TABS.register(modBus);
    }

    /**
     * Every custom living entity type needs an attribute map before it can spawn. Each put builds
     * one by calling m_22265_() on a builder, usually taken from a vanilla or mod entity class.
     */
    private static void createAttributes(EntityAttributeCreationEvent event) {
        // Starts from the Warden's builder and overrides one attribute to 250.0. All other values
        // stay as the Warden's.
        event.put(ModEntities.ALLIED_WARDEN.get(), Warden.m_219463_()
                .m_22268_(Attributes.f_22276_, 250.0).m_22265_());
        event.put(ModEntities.ALLIED_SKELETON.get(), Skeleton.m_32166_().m_22265_());
        event.put(ModEntities.CAMP_MASTER.get(), CampMasterEntity.createAttributes().m_22265_());
        // The boolean picks the variant: false for the normal werewolf here, and true for
        // ALPHA_WEREWOLF two lines below. Both use the same createAttributes method.
        event.put(ModEntities.WEREWOLF.get(), WerewolfEntity.createAttributes(false).m_22265_());
        event.put(ModEntities.MIMIC.get(), MimicEntity.createAttributes().m_22265_());
        event.put(ModEntities.ALPHA_WEREWOLF.get(), WerewolfEntity.createAttributes(true).m_22265_());
        // ALLIED_ZOMBIE and FIRE_ZOMBIE both take the plain vanilla Zombie builder, so they share
        // its base values.
        event.put(ModEntities.ALLIED_ZOMBIE.get(), net.minecraft.world.entity.monster.Zombie.m_34328_().m_22265_());
        event.put(ModEntities.ALLIED_ZOGLIN.get(), net.minecraft.world.entity.monster.Zoglin.m_34257_().m_22265_());
        event.put(ModEntities.FIRE_ZOMBIE.get(), net.minecraft.world.entity.monster.Zombie.m_34328_().m_22265_());
        event.put(ModEntities.CONTAMINATED_ZOMBIE.get(), ContaminatedZombieEntity.m_34328_().m_22265_());
        event.put(ModEntities.FIRE_MAGE.get(), FireMageEntity.m_34328_().m_22265_());
        event.put(ModEntities.SCULK_MAGE.get(), SculkMageEntity.m_34328_().m_22265_());
        event.put(ModEntities.LEAF_MAGE.get(), LeafMageEntity.m_34328_().m_22265_());
        event.put(ModEntities.NECROMANCER.get(), NecromancerEntity.m_34328_().m_22265_());
        event.put(ModEntities.MIDAS_PIGLIN.get(), MidasPiglinEntity.m_35075_().m_22265_());
        // Adds one entry per spirit kind. Each kind gets a fresh map built from the same
        // createAttributes, so adding a kind to the enum covers it here with no other change.
        for (ElementalSpiritEntity.Kind k : ElementalSpiritEntity.Kind.values())
            event.put(ModEntities.spirit(k), ElementalSpiritEntity.createAttributes().m_22265_());
        event.put(ModEntities.ARCANE_SENTINEL.get(), ArcaneSentinelEntity.createAttributes().m_22265_());
        event.put(ModEntities.SHADOW.get(), com.ralsania.entity.mob.ShadowEntity.createAttributes().m_22265_());
    }

    /**
     * Unlike createAttributes, this adds the mana attribute to an existing entity type's map
     * instead of creating a new one.
     */
    private static void modifyAttributes(EntityAttributeModificationEvent event) {
        event.add(EntityType.f_20532_, ModAttributes.mana());
    }

    /**
     * Each register call passes a ground placement type, a heightmap, a predicate and REPLACE.
     * REPLACE means a spawn rule set earlier for that type is overwritten, not combined.
     */
    private static void registerSpawns(SpawnPlacementRegisterEvent event) {
        // These short locals hold only the values that repeat in every call below.
        var R = SpawnPlacementRegisterEvent.Operation.REPLACE;
        var G = SpawnPlacements.Type.ON_GROUND;
        var H = Heightmap.Types.MOTION_BLOCKING_NO_LEAVES;
        event.register(ModEntities.FIRE_ZOMBIE.get(), G, H, net.minecraft.world.entity.monster.Monster::m_219019_, R);
        event.register(ModEntities.MIDAS_PIGLIN.get(), G, H, net.minecraft.world.entity.monster.Monster::m_219019_, R);
        // The && short-circuits: the Monster check runs only at positions where isCave returns
        // true. SCULK_MAGE reuses the same ContaminatedZombieEntity.isCave test.
        event.register(ModEntities.CONTAMINATED_ZOMBIE.get(), G, H, (t, l, r, p, ra) ->
                ContaminatedZombieEntity.isCave(l, p) && net.minecraft.world.entity.monster.Monster.m_219013_(t, l, r, p, ra), R);
        event.register(ModEntities.SCULK_MAGE.get(), G, H, (t, l, r, p, ra) ->
                ContaminatedZombieEntity.isCave(l, p) && net.minecraft.world.entity.monster.Monster.m_219013_(t, l, r, p, ra), R);
        // Compares the level's key with Level.f_46429_ by identity. On a match it uses m_219019_;
        // otherwise it uses m_219013_. NECROMANCER below follows the same rule.
        event.register(ModEntities.FIRE_MAGE.get(), G, H, (t, l, r, p, ra) ->
                l.m_6018_().m_46472_() == Level.f_46429_
                        ? net.minecraft.world.entity.monster.Monster.m_219019_(t, l, r, p, ra)
                        : net.minecraft.world.entity.monster.Monster.m_219013_(t, l, r, p, ra), R);
        event.register(ModEntities.NECROMANCER.get(), G, H, (t, l, r, p, ra) ->
                l.m_6018_().m_46472_() == Level.f_46429_
                        ? net.minecraft.world.entity.monster.Monster.m_219019_(t, l, r, p, ra)
                        : net.minecraft.world.entity.monster.Monster.m_219013_(t, l, r, p, ra), R);
        event.register(ModEntities.LEAF_MAGE.get(), G, H, net.minecraft.world.entity.monster.Monster::m_219013_, R);
        event.register(ModEntities.WEREWOLF.get(), G, H, WerewolfEntity::canSpawn, R);
        event.register(ModEntities.MIMIC.get(), G, H, net.minecraft.world.entity.monster.Monster::m_219019_, R);
        // Each lambda captures its own k, since the loop variable is a fresh effectively-final
        // value on every pass. So each spirit type checks spawns with its own kind.
        for (ElementalSpiritEntity.Kind k : ElementalSpiritEntity.Kind.values())
            event.register(ModEntities.spirit(k), G, H, (t, l, r, p, ra) -> ElementalSpiritEntity.checkSpawn(t, l, r, p, ra, k), R);
    }

    // Sobe o teto do atributo de vida maxima via reflexao no campo do valor maximo
    private static void raiseMaxHealthCap() {
        try {
            // Acts only when the attribute is a RangedAttribute and its current maximum is below
            // 100000. A second call therefore changes nothing.
            if (Attributes.f_22276_ instanceof RangedAttribute ra && ra.m_147362_() < 100000D) {
                Field f = ObfuscationReflectionHelper.findField(RangedAttribute.class, "f_22308_");
                f.setAccessible(true);
                f.setDouble(ra, 100000D);
            }
        } catch (Exception e) {
            // Any failure, such as the field not being found or access being refused, is only
            // logged as a warning. Mod construction goes on with the old bound in place.
            org.slf4j.LoggerFactory.getLogger(MOD_ID).warn("Nao deu para subir o limite de vida maxima (1024)", e);
        }
    }
}
