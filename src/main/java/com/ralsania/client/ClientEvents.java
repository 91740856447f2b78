/*
 * Wires up the client side of the mod and runs its per-frame and per-tick client work.
 * ModBusEvents registers renderers, particles, models, colour handlers, the mana HUD, model
 * layers, menu screens and item model properties once during loading; the setup work is queued
 * with enqueueWork. ForgeBusEvents replaces first-person hand rendering for slime tools and
 * floating blocks, hides a player's held stacks in RenderPlayerEvent.Pre and restores them in
 * Post, and draws overhead charge effects after the player is rendered. Three pieces of static
 * state link these handlers: the stash fields written in Pre and read back in Post, offhandPunch
 * set by the attack key and decayed each tick, and SCULK_VISION, which records glow flags that the
 * tick handler later restores.
 */
package com.ralsania.client;

import com.ralsania.ancestral.ModAncestral;
import com.ralsania.block.ManaWood;
import com.ralsania.block.PaintedRedstoneBlock;
import com.ralsania.boss.BossElement;
import com.ralsania.boss.ModBosses;
import com.ralsania.dummy.ModDummies;
import com.ralsania.enchant.ModEnchantUpgrader;
import com.ralsania.entity.ModEntities;
import com.ralsania.entity.mob.ElementalSpiritEntity;
import com.ralsania.forge.ModForge;
import com.ralsania.gem.ModGems;
import com.ralsania.herfestus.ModHerfestus;
import com.ralsania.item.ApocalypseAxeItem;
import com.ralsania.item.ElementalArmorItem;
import com.ralsania.item.FloatingBlock;
import com.ralsania.item.ManaBowItem;
import com.ralsania.item.ManiliumSwordItem;
import com.ralsania.item.NatureBatteryItem;
import com.ralsania.item.RedstonePaint;
import com.ralsania.item.SlimeToolItem;
import com.ralsania.nature.ModNature;
import com.ralsania.nature.NatureMachines;
import com.ralsania.registry.ModBlockEntities;
import com.ralsania.registry.ModBlocks;
import com.ralsania.registry.ModExtras;
import com.ralsania.registry.ModItems;
import com.ralsania.registry.ModMenus;
import com.ralsania.registry.ModParticles;
import com.ralsania.rune.ModRunes;
import com.ralsania.shadow.ModShadow;
import com.ralsania.shield.ModShields;
import com.ralsania.slime.ModSlimes;
import com.ralsania.slime.SlimeBraceletItem;
import com.ralsania.storage.ModStorage;
import com.ralsania.voiddim.eclipse.ModEclipse;

import net.minecraft.client.particle.FlameParticle;
import net.minecraft.client.renderer.blockentity.HangingSignRenderer;
import net.minecraft.client.renderer.blockentity.SignRenderer;
import net.minecraft.client.renderer.entity.EndCrystalRenderer;
import net.minecraft.client.renderer.entity.SkeletonRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.ZoglinRenderer;
import net.minecraft.client.renderer.entity.ZombieRenderer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Groups two static subscriber classes: one on the mod bus for one-time registration and one on
 * the game event bus for per-frame and per-tick work.
 */
public class ClientEvents {

    /**
     * Listens on the mod bus and only on the client dist, so none of these registrations run on a
     * dedicated server.
     */
    @Mod.EventBusSubscriber(modid = "ralsania", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ModBusEvents {

        /**
         * Maps each entity type and block entity type to a renderer factory, which the game calls
         * later with a renderer context. Some factories are shared: MIMIC and SHADOW_MIMIC use
         * MimicRenderer, and both werewolf types use WerewolfClient.Renderer.
         */
        @SubscribeEvent
        public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerEntityRenderer(ModEntities.MAGMA_BLAST.get(), MagmaBlastRenderer::new);
            event.registerEntityRenderer(ModEntities.MANA_ARROW.get(), ManaArrowRenderer::new);
            event.registerEntityRenderer(ModDummies.DUMMY.get(), TrainingDummyRenderer::new);
            event.registerEntityRenderer(ModEntities.ALLIED_WARDEN.get(), PurpleSculkClient.WardenRenderer::new);
            // The summon skull is drawn with the vanilla flat thrown-item renderer, the same as
            // the leaf projectile and the water ball.
            event.registerEntityRenderer(ModEntities.SUMMON_SKULL.get(), (ThrownItemRenderer::new));
            event.registerEntityRenderer(ModEntities.CAMP_MASTER.get(), CampMasterRenderer::new);
            event.registerEntityRenderer(ModEntities.WEREWOLF.get(), WerewolfClient.Renderer::new);
            event.registerEntityRenderer(ModEntities.MIMIC.get(), MimicRenderer::new);
            event.registerEntityRenderer(ModShadow.SHADOW_MIMIC.get(), MimicRenderer::new);
            event.registerEntityRenderer(ModEntities.ALPHA_WEREWOLF.get(), WerewolfClient.Renderer::new);
            event.registerEntityRenderer(ModEntities.ALLIED_SKELETON.get(), SkeletonRenderer::new);
            event.registerEntityRenderer(ModEntities.ALLIED_ZOMBIE.get(), ZombieRenderer::new);
            event.registerEntityRenderer(ModEntities.ALLIED_ZOGLIN.get(), ZoglinRenderer::new);
            event.registerEntityRenderer(ModEntities.LEAF_PROJECTILE.get(), ThrownItemRenderer::new);
            event.registerEntityRenderer(ModEntities.LEAF_SPIRIT.get(), LeafSpiritRenderer::new);
            event.registerEntityRenderer(ModEntities.VOID_PROJECTILE.get(), MobRenderers.VoidShotRenderer::new);
            event.registerEntityRenderer(ModEntities.VOID_HOLE.get(), MobRenderers.VoidHoleRenderer::new);
            event.registerEntityRenderer(ModEntities.EMERALD_SHARD.get(), MobRenderers.EmeraldShardRenderer::new);
            event.registerEntityRenderer(ModEntities.HEALING_CRYSTAL.get(), EndCrystalRenderer::new);
            event.registerEntityRenderer(ModEntities.MINI_COLOSSUS.get(), MiniColossusRenderer::new);
            // Staff TNT uses the vanilla ThrownItemRenderer constructor that takes a scale and a
            // full-bright flag, so it is drawn at 1.6 times the default item size and ignores
            // world light.
            event.registerEntityRenderer(ModEntities.STAFF_TNT.get(), ctx -> new ThrownItemRenderer<>(ctx, 1.6F, true));
            event.registerEntityRenderer(ModEntities.REDSTONE_TURRET.get(), RedstoneTurretRenderer::new);
            event.registerEntityRenderer(ModEntities.MAGIC_TNT.get(), MagicTntRenderer::new);
            event.registerEntityRenderer(ModEntities.WATER_BALL.get(), ThrownItemRenderer::new);
            // Five zombie-shaped mobs share TexturedZombieRenderer and differ only in the name
            // string each one passes to it.
            event.registerEntityRenderer(ModEntities.FIRE_ZOMBIE.get(), ctx -> new MobRenderers.TexturedZombieRenderer(ctx, "fire_zombie"));
            event.registerEntityRenderer(ModEntities.CONTAMINATED_ZOMBIE.get(), ctx -> new MobRenderers.TexturedZombieRenderer(ctx, "contaminated_zombie"));
            event.registerEntityRenderer(ModEntities.FIRE_MAGE.get(), ctx -> new MobRenderers.TexturedZombieRenderer(ctx, "fire_mage"));
            event.registerEntityRenderer(ModEntities.SCULK_MAGE.get(), ctx -> new MobRenderers.TexturedZombieRenderer(ctx, "sculk_mage"));
            event.registerEntityRenderer(ModEntities.LEAF_MAGE.get(), ctx -> new MobRenderers.TexturedZombieRenderer(ctx, "leaf_mage"));
            event.registerEntityRenderer(ModEntities.NECROMANCER.get(), MobRenderers.NecromancerRenderer::new);
            event.registerEntityRenderer(ModEntities.MIDAS_PIGLIN.get(), MobRenderers.MidasPiglinRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.PEDESTAL.get(), PedestalRenderer::new);
            event.registerBlockEntityRenderer(ModExtras.RITUAL_ALTAR_ENTITY.get(), RitualAltarRenderer::new);
            event.registerBlockEntityRenderer(ModExtras.MASTERY_TABLE_ENTITY.get(), MasteryTableRenderer::new);
            event.registerBlockEntityRenderer(ModExtras.MANA_SIGN_ENTITY.get(), SignRenderer::new);
            event.registerBlockEntityRenderer(ModExtras.MANA_HANGING_SIGN_ENTITY.get(), HangingSignRenderer::new);
            event.registerBlockEntityRenderer(ModExtras.NATURE_BATTERY_ENTITY.get(), NatureBatteryRenderer::new);
            event.registerBlockEntityRenderer(ModEnchantUpgrader.BLOCK_ENTITY.get(), EnchantUpgraderRenderer::new);
            // Registers one golem renderer for each BossElement value, so adding an enum constant
            // adds a renderer here, provided ModBosses.golem returns an entity type for it.
            for (BossElement element : BossElement.values()) {
                event.registerEntityRenderer(ModBosses.golem(element), GolemBossRenderer::new);
            }
            event.registerEntityRenderer(ModBosses.COLOSSAL_EMERALD.get(), ColossalEmeraldRenderer::new);
            // The lambda captures the loop's kind, so each spirit type gets a SpiritRenderer built
            // for its own kind rather than a shared one.
            for (ElementalSpiritEntity.Kind kind : ElementalSpiritEntity.Kind.values())
                event.registerEntityRenderer(ModEntities.spirit(kind), ctx -> new MidGameRenderers.SpiritRenderer(ctx, kind));
            event.registerEntityRenderer(ModEntities.ARCANE_SENTINEL.get(), MidGameRenderers.SentinelRenderer::new);
            // Spirit bolts use the same scaled, full-bright thrown-item renderer as staff TNT, at
            // 1.2 instead of 1.6.
            event.registerEntityRenderer(ModEntities.SPIRIT_BOLT.get(), ctx -> new ThrownItemRenderer<>(ctx, 1.2F, true));
            event.registerEntityRenderer(ModEntities.ARCANE_MISSILE.get(), ArcaneMissileRenderer::new);
            event.registerBlockEntityRenderer(ModNature.SHIELD_ENTITY.get(), ShieldBarrierRenderer::new);
            event.registerBlockEntityRenderer(ModExtras.NATURE_QUARRY_ENTITY.get(), QuarryAreaRenderer::new);
            event.registerBlockEntityRenderer(ModNature.CRYSTAL_TOWER_ENTITY.get(), CrystalTowerRenderer::new);
            event.registerEntityRenderer(ModEntities.SHADOW.get(), ShadowRenderer::new);
        }

        @SubscribeEvent
        public static void registerDecorations(net.minecraftforge.client.event.RegisterItemDecorationsEvent event) {
            // Shows the cooldown of the block socketed into the sword as an overlay on the slot.
            event.register(ModItems.MANILIUM_SWORD.get(), (graphics, font, stack, x, y) -> {
                // The decorator runs for each Manilium sword drawn in a slot and reads the
                // socketed stack from that sword.
                ItemStack block = ManiliumSwordItem.getBlock(stack);
                net.minecraft.client.player.LocalPlayer player = net.minecraft.client.Minecraft.m_91087_().f_91074_;
                // Draws nothing when no block is socketed or there is no local player to read a
                // cooldown from.
                if (block.m_41619_() || player == null) return false;
                // f is used as the fraction of the socketed item's cooldown still remaining. It is
                // read for that item from the local player, using the current partial tick.
                float f = player.m_36335_().m_41521_(
                        block.m_41720_(), net.minecraft.client.Minecraft.m_91087_().m_91296_());
                if (f > 0.0F) {
                    // The overlay covers the bottom 16*f pixels of the 16-pixel slot. For example,
                    // f = 0.25 gives top = y + 12, so only the bottom 4 pixels are shaded.
                    int top = y + Mth.m_14143_(16.0F * (1.0F - f));
                    // Integer.MAX_VALUE is 0x7FFFFFFF, which is white at about half alpha, so the
                    // slot stays visible under the overlay.
                    graphics.m_285944_(net.minecraft.client.renderer.RenderType.m_286086_(), x, top, x + 16, y + 16, Integer.MAX_VALUE);
                }
                // Returns false in every branch, including after drawing the overlay.
                return false;
            });
        }

        @SubscribeEvent
        public static void registerParticles(RegisterParticleProvidersEvent event) {
            // Purple sculk particles are registered by their own client class before the fire
            // particles here.
            PurpleSculkClient.registerParticles(event);
            // Red flame hands every creation call to a vanilla FlameParticle.Provider built over
            // the mod's own sprite set, so it behaves like vanilla flame but uses its own sprites.
            event.registerSpriteSet(ModParticles.RED_FLAME.get(), sprites -> {
                FlameParticle.Provider flame = new FlameParticle.Provider(sprites);
                return (type, level, x, y, z, dx, dy, dz) -> flame.m_6966_(type, level, x, y, z, dx, dy, dz);
            });
            // The normal and red wisp and ember variants share one factory each and differ only in
            // the boolean. The mana variants use the overloads that take an int instead.
            event.registerSpriteSet(ModParticles.FIRE_WISP.get(), s -> FireParticles.wisp(s, false));
            event.registerSpriteSet(ModParticles.RED_FIRE_WISP.get(), s -> FireParticles.wisp(s, true));
            event.registerSpriteSet(ModParticles.EMBER.get(), s -> FireParticles.ember(s, false));
            event.registerSpriteSet(ModParticles.RED_EMBER.get(), s -> FireParticles.ember(s, true));
            event.registerSpriteSet(ModParticles.MANA_WISP.get(), s -> FireParticles.wisp(s, 2));
            event.registerSpriteSet(ModParticles.MANA_EMBER.get(), s -> FireParticles.ember(s, 2));
        }

        @SubscribeEvent
        public static void registerModels(net.minecraftforge.client.event.ModelEvent.RegisterAdditional event) {
            // Registers models that no item owns, so renderers can look them up by location. The
            // sword renderer has a base model plus four tool-head models.
            event.register(ManiliumSwordRenderer.BASE_MODEL);
            event.register(AncestralStaffRenderer.BASE_MODEL);
            event.register(ManiliumSwordRenderer.PICKAXE_MODEL);
            event.register(ManiliumSwordRenderer.AXE_MODEL);
            event.register(ManiliumSwordRenderer.SHOVEL_MODEL);
            event.register(ManiliumSwordRenderer.HOE_MODEL);
        }

        @SubscribeEvent
        public static void registerItemColors(RegisterColorHandlersEvent.Item event) {
            // For the Manilium armour and sword, tint layer 1 takes the stack's dye colour when
            // the item is a DyeableLeatherItem. Every other layer, and any non-dyeable item in the
            // list, returns 0xFFFFFF, which leaves the texture untinted.
            event.register(
                    (stack, tint) -> {
                        if (tint != 1) return 0xFFFFFF;
                        Item item = stack.m_41720_();
                        return item instanceof DyeableLeatherItem dyeable ? dyeable.m_41121_(stack) : 0xFFFFFF;
                    },
                    ModItems.MANILIUM_HELMET.get(),
                    ModItems.MANILIUM_CHESTPLATE.get(),
                    ModItems.MANILIUM_LEGGINGS.get(),
                    ModItems.MANILIUM_BOOTS.get(),
                    ModItems.MANILIUM_SWORD.get());
            // The soul egg has fixed colours: layer 0 is dark purple and every other layer is
            // light cyan.
            event.register(
                    (stack, tint) -> tint == 0 ? 0x3A1A55 : 0x7FE6FF,
                    ModItems.SOUL_EGG.get());
            // Casts the slime block's item to SlimeToolItem without checking, so this requires
            // SLIME_BLOCK to be registered as a SlimeToolItem; layer 0 then takes its stored
            // colour.
            event.register(
                    (stack, tint) -> tint == 0 ? ((SlimeToolItem) stack.m_41720_()).m_41121_(stack) : 0xFFFFFF,
                    ModItems.SLIME_BLOCK.get());
        }

        @SubscribeEvent
        public static void registerBlockColors(RegisterColorHandlersEvent.Block event) {
            event.register(
                    (state, level, pos, tint) -> {
                        // A placed shield block takes the colour from its block entity's rgb() on
                        // layer 0. Without a level or position, or when the block entity is some
                        // other type, it falls back to the fixed green.
                        if (tint == 0 && level != null && pos != null
                                && level.m_7702_(pos) instanceof NatureMachines.Shield shield) {
                            return shield.rgb();
                        }
                        return 0x80C71F;
                    },
                    ModNature.SHIELD.get());
            // Painted redstone is coloured on every tint layer from the block state's COLOR
            // property through RedstonePaint.vivid, so no block entity lookup is needed.
            event.register((state, level, pos, tint) -> RedstonePaint.vivid(state.m_61143_(PaintedRedstoneBlock.COLOR)),
                    ModBlocks.PAINTED_REDSTONE.get());
        }

        @SubscribeEvent
        public static void registerShieldItemColor(RegisterColorHandlersEvent.Item event) {
            // The shield item uses the same green that the shield block falls back to, so the item
            // and a block with no block entity look the same.
            event.register(
                    (stack, tint) -> tint == 0 ? 0x80C71F : 0xFFFFFF,
                    ModNature.SHIELD.get());
            event.register(
                    (stack, tint) -> tint == 0 ? 0x5AFF8C : 0xFFFFFF,
                    ModExtras.NATURE_BATTERY_ITEM.get());
            // The bracelet tints only layer 1, with the colour SlimeBraceletItem stores on the
            // stack.
            event.register(
                    (stack, tint) -> tint == 1 ? SlimeBraceletItem.color(stack) : 0xFFFFFF,
                    ModSlimes.BRACELET.get());
        }

        @SubscribeEvent
        public static void registerOverlays(RegisterGuiOverlaysEvent event) {
            // The mana bar is registered under the id "mana" and drawn directly above the vanilla
            // food bar overlay.
            event.registerAbove(VanillaGuiOverlay.FOOD_LEVEL.id(), "mana", ManaHud::render);
        }

        @SubscribeEvent
        public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
            // Each model layer location is paired with the function that builds its mesh. The
            // Manilium and mage armour each have separate outer and inner layers.
            event.registerLayerDefinition(ManiliumArmorModel.OUTER, ManiliumArmorModel::createOuter);
            event.registerLayerDefinition(ManiliumArmorModel.INNER, ManiliumArmorModel::createInner);
            event.registerLayerDefinition(MageArmorModel.OUTER, MageArmorLayers::createOuter);
            event.registerLayerDefinition(MageArmorModel.INNER, MageArmorLayers::createInner);
            event.registerLayerDefinition(GolemBossModel.LAYER, GolemBossModel::createBodyLayer);
            event.registerLayerDefinition(CrownModel.LAYER, CrownModel::create);
            event.registerLayerDefinition(ShadowRenderer.LAYER, ShadowModelData::create);
            // Registers one spirit layer per kind, keyed by SpiritModel.LAYERS.get(kind), so that
            // map has to hold an entry for every Kind value.
            for (ElementalSpiritEntity.Kind kind : ElementalSpiritEntity.Kind.values()) {
                event.registerLayerDefinition(SpiritModel.LAYERS.get(kind), () -> SpiritModelData.create(kind));
            }
        }

        @SubscribeEvent
        public static void addLayers(EntityRenderersEvent.AddLayers event) {
            // Each model class is reset before any layer below is constructed, so every layer
            // starts from that class's reset state whenever this event fires.
            ManiliumArmorModel.reset();
            LeviathanArmorModel.reset();
            MageArmorModel.reset();
            GoblinCrownModel.reset();
            CustomArmorLayer.reset();
            CrownModel.reset();
            WolfArmorModel.reset();
            WyvernArmorModel.reset();
            ManiliumCosmicLayer.reset();
            // The renderer for that entity type is only extended when it is an ArmorStandRenderer,
            // and then only with the cosmic layer.
            if (event.getRenderer(net.minecraft.world.entity.EntityType.f_20529_) instanceof net.minecraft.client.renderer.entity.ArmorStandRenderer stand)
                stand.m_115326_(new ManiliumCosmicLayer<>(stand));
            // Each skin name has its own player renderer, so every layer is added once to each
            // player renderer returned for the skins listed by getSkins.
            for (String skin : event.getSkins()) {
                net.minecraft.client.renderer.entity.LivingEntityRenderer<?, ?> living = event.getSkin(skin);
                // Only player renderers get the eleven equipment and effect layers, which are
                // added in the order shown.
                if (living instanceof net.minecraft.client.renderer.entity.player.PlayerRenderer renderer) {
                    renderer.m_115326_(new RaisedArmsLayer(renderer));
                    renderer.m_115326_(new SoulConverterLayer(renderer));
                    renderer.m_115326_(new AmuletLayer(renderer));
                    renderer.m_115326_(new PrimateNecklaceLayer(renderer));
                    renderer.m_115326_(new SolarWingsLayer(renderer));
                    renderer.m_115326_(new WyvernWingsLayer(renderer));
                    renderer.m_115326_(new SlimeBraceletClient.Layer(renderer));
                    renderer.m_115326_(new GauntletRenderer.Layer(renderer));
                    renderer.m_115326_(new WolfGloveRenderer.Layer(renderer));
                    renderer.m_115326_(new FistGauntletRenderer.Layer(renderer));
                    renderer.m_115326_(new ManiliumCosmicLayer<>(renderer));
                }
            }
        }

        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {
            // Touch the pose enums so they are loaded before first use.
            PlayerPoses.ONE.name();
            StaffPose.POSE.name();
            SwordSwingPose.SLASH.name();
            DaggerPose.DAG.name();
            BeastDualClient.CROSS.name();
            // The queued work runs on the main thread rather than in the parallel setup phase.
            // This matters because sign sheets, screen factories and item properties are shared
            // registries.
            event.enqueueWork(() -> {
                // Registering both wood types with Sheets lets the sign and hanging-sign renderers
                // registered above find materials for these woods.
                net.minecraft.client.renderer.Sheets.addWoodType(ManaWood.TYPE);
                net.minecraft.client.renderer.Sheets.addWoodType(ModAncestral.TYPE);
                // Pairs each menu type with the constructor for its screen; the screen is built
                // whenever a menu of that type is opened on the client.
                net.minecraft.client.gui.screens.MenuScreens.m_96206_(ModMenus.NATURE_WORKBENCH_MENU.get(),
                        (menu, inventory, title) -> new NatureWorkbenchScreen(menu, inventory, title));
                net.minecraft.client.gui.screens.MenuScreens.m_96206_(ModMenus.NATURE_CHARGER_MENU.get(),
                        (menu, inventory, title) -> new NatureChargerScreen(menu, inventory, title));
                net.minecraft.client.gui.screens.MenuScreens.m_96206_(ModForge.FURNACE_MENU.get(),
                        (menu, inventory, title) -> new ForgeFurnaceScreen(menu, inventory, title));
                net.minecraft.client.gui.screens.MenuScreens.m_96206_(ModEnchantUpgrader.MENU.get(),
                        (menu, inventory, title) -> new EnchantUpgraderScreen(menu, inventory, title));
                net.minecraft.client.gui.screens.MenuScreens.m_96206_(ModMenus.SPAWNER_UPGRADE_MENU.get(),
                        (menu, inventory, title) -> new SpawnerUpgradeScreen(menu, inventory, title));
                net.minecraft.client.gui.screens.MenuScreens.m_96206_(ModStorage.STORAGE_MENU.get(),
                        (menu, inventory, title) -> new StorageScreen(menu, inventory, title));
                net.minecraft.client.gui.screens.MenuScreens.m_96206_(ModStorage.READER_MENU.get(),
                        (menu, inventory, title) -> new ReaderScreen(menu, inventory, title));
                net.minecraft.client.gui.screens.MenuScreens.m_96206_(ModMenus.MANA_POUCH_MENU.get(),
                        (menu, inventory, title) -> new ManaPouchScreen(menu, inventory, title));
                net.minecraft.client.gui.screens.MenuScreens.m_96206_(ModGems.MENU.get(),
                        (menu, inventory, title) -> new GemBenchScreen(menu, inventory, title));
                net.minecraft.client.gui.screens.MenuScreens.m_96206_(ModHerfestus.TABLE_MENU.get(),
                        (menu, inventory, title) -> new HerfestusTableScreen(menu, inventory, title));
                net.minecraft.client.gui.screens.MenuScreens.m_96206_(ModRunes.MENU.get(),
                        (menu, inventory, title) -> new DivineForgeScreen(menu, inventory, title));
                net.minecraft.client.gui.screens.MenuScreens.m_96206_(ModEclipse.MENU.get(),
                        (menu, inventory, title) -> new WyvernScreen(menu, inventory, title));
                net.minecraft.client.gui.screens.MenuScreens.m_96206_(ModDummies.MENU.get(),
                        (menu, inventory, title) -> new TrainingDummyScreen(menu, inventory, title));
                // Every shield gets the vanilla "blocking" property. It is 1 only when there is an
                // entity, m_6117_ holds and the stack in use is this exact stack (reference
                // equality); in GUIs, with no entity, it is 0.
                for (net.minecraftforge.registries.RegistryObject<Item> sh : ModShields.SHIELDS.values()) {
                    ItemProperties.register(sh.get(), new net.minecraft.resources.ResourceLocation("blocking"),
                            (stack, level, entity, seed) -> entity != null && entity.m_6117_() && entity.m_21211_() == stack ? 1.0F : 0.0F);
                }
                // Heat is divided by 100, so a heat of 50 gives 0.5 for the model overrides to
                // compare against.
                ItemProperties.register(ModItems.APOCALYPSE_AXE.get(),
                        new net.minecraft.resources.ResourceLocation("ralsania", "heat"),
                        (stack, level, entity, seed) -> ApocalypseAxeItem.heat(stack) / 100.0F);
                ItemProperties.register(ModSlimes.BRACELET.get(),
                        new net.minecraft.resources.ResourceLocation("ralsania", "broken"),
                        (stack, level, entity, seed) -> SlimeBraceletItem.broken(stack) ? 1.0F : 0.0F);
                Item manaBow = ModExtras.MANA_BOW.get();
                // The pull value is the difference between the stack's m_41779_ and the entity's
                // m_21212_, divided by 20. A difference of 10 gives 0.5, and 20 or more gives 1 or
                // above. Unlike "pulling", this check does not require m_6117_.
                ItemProperties.register(manaBow,
                        new net.minecraft.resources.ResourceLocation("pull"),
                        (stack, level, entity, seed) -> entity != null && entity.m_21211_() == stack
                                ? (stack.m_41779_() - entity.m_21212_()) / 20.0F : 0.0F);
                // "pulling" is 1 only while the entity is in use with exactly this stack, the same
                // test the shields use.
                ItemProperties.register(manaBow,
                        new net.minecraft.resources.ResourceLocation("pulling"),
                        (stack, level, entity, seed) -> entity != null && entity.m_6117_()
                                && entity.m_21211_() == stack ? 1.0F : 0.0F);
                // The mana flag needs a Player holder; with any other entity or none,
                // ManaBowItem.manaShot is not called and the value is 0.
                ItemProperties.register(manaBow,
                        new net.minecraft.resources.ResourceLocation("ralsania", "mana"),
                        (stack, level, entity, seed) -> entity instanceof Player p && ManaBowItem.manaShot(p, stack) ? 1.0F : 0.0F);
                Item unstableBow = ModItems.UNSTABLE_BOW.get();
                // The unstable bow gets the same pull and pulling pair as the mana bow, with the
                // same divisor of 20.
                ItemProperties.register(unstableBow,
                        new net.minecraft.resources.ResourceLocation("pull"),
                        (stack, level, entity, seed) -> entity != null && entity.m_21211_() == stack
                                ? (stack.m_41779_() - entity.m_21212_()) / 20.0F : 0.0F);
                ItemProperties.register(unstableBow,
                        new net.minecraft.resources.ResourceLocation("pulling"),
                        (stack, level, entity, seed) -> entity != null && entity.m_6117_()
                                && entity.m_21211_() == stack ? 1.0F : 0.0F);
                // The element's ordinal is used directly as the property value, so the third
                // constant (ordinal 2) reads as 2.0 and the overrides have to match whole numbers.
                ItemProperties.register(ModBosses.RUIN_PEDESTAL_ITEM.get(),
                        new net.minecraft.resources.ResourceLocation("ralsania", "element"),
                        (stack, level, entity, seed) -> ModBosses.elementOf(stack).ordinal());
                // All four elemental armour pieces share one property: elementIndex divided by 20,
                // so index 5 reads as 0.25.
                for (net.minecraftforge.registries.RegistryObject<Item> armor : java.util.List.of(
                        ModExtras.ELEMENTAL_HELMET, ModExtras.ELEMENTAL_CHESTPLATE,
                        ModExtras.ELEMENTAL_LEGGINGS, ModExtras.ELEMENTAL_BOOTS))
                    ItemProperties.register(armor.get(),
                            new net.minecraft.resources.ResourceLocation("ralsania", "armor_element"),
                            (stack, level, entity, seed) -> ElementalArmorItem.elementIndex(stack) / 20.0F);
                ItemProperties.register(ModExtras.NATURE_BATTERY_ITEM.get(),
                        new net.minecraft.resources.ResourceLocation("ralsania", "fill"),
                        (stack, level, entity, seed) -> NatureBatteryItem.fill(stack));
                // The slime form property is 7 while the stack is in use. Otherwise it is 0 while
                // SlimeRenderer.morph is at least 0, and the form's ordinal when it is negative.
                // These cases are checked in that order, so use wins over morphing.
                ItemProperties.register(ModItems.SLIME_BLOCK.get(),
                        new net.minecraft.resources.ResourceLocation("ralsania", "slime_form"),
                        (stack, level, entity, seed) -> entity != null && entity.m_6117_()
                                && entity.m_21211_() == stack ? 7.0F
                                : SlimeRenderer.morph(stack) >= 0.0F ? 0.0F
                                : SlimeToolItem.form(stack).ordinal());
                // The compat class is only reached when the curios mod is loaded, so its renderers
                // are registered only then.
                if (ModList.get().isLoaded("curios")) com.ralsania.compat.CuriosClientCompat.registerRenderers();
            });
        }
    }

    /**
     * With no bus named, this class listens on the default game event bus, again only on the
     * client.
     */
    @Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
    public static class ForgeBusEvents {

        // Held items hidden while a block floats over the player's head, restored after rendering.
        private static Player stashedPlayer;
        /**
         * Both stacks start empty and matter only while stashedPlayer is non-null. Post writes
         * them back only to the same player object that Pre stored.
         */
        private static ItemStack stashedMain = ItemStack.f_41583_, stashedOff = ItemStack.f_41583_;

        /**
         * Base edge length of the floating block held in first person, as a fraction of a full
         * block, before the punch, swell and animation factors.
         */
        private static final float HELD_SIZE = 0.22F;

        /**
         * Draws a slime cube plus the player's bare arm in place of the normal item. It returns
         * true only when it cancelled the vanilla hand render and drew.
         */
        private static boolean renderSlimeHand(RenderHandEvent event) {
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
            net.minecraft.client.player.AbstractClientPlayer player = mc.f_91074_;
            ItemStack stack = event.getItemStack();
            if (player == null) return false;
            // While this exact stack is being used, vanilla rendering is left alone.
            if (player.m_6117_() && player.m_21211_() == stack) return false;
            float morph = SlimeRenderer.morph(stack);
            // The cube is drawn only while a morph is in progress (morph at least 0) or the tool
            // is in BLOCK form; in every other form the item renders normally.
            if (morph < 0.0F && SlimeToolItem.form(stack) != SlimeToolItem.Form.BLOCK) return false;
            event.setCanceled(true);
            // The main hand maps to the player's main arm and the off hand to the opposite arm, so
            // left-handed players get the mirror image.
            HumanoidArm arm = event.getHand() == net.minecraft.world.InteractionHand.MAIN_HAND
                    ? player.m_5737_() : player.m_5737_().m_20828_();
            com.mojang.blaze3d.vertex.PoseStack poseStack = event.getPoseStack();
            float equip = event.getEquipProgress();
            // The arm is drawn inside its own pushed pose, so its transforms do not affect the
            // cube drawn after it.
            poseStack.m_85836_();
            renderArm(mc, player, poseStack, event.getMultiBufferSource(), event.getPackedLight(),
                    equip, event.getSwingProgress(), arm);
            poseStack.m_85849_();
            float side = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
            // punch goes from 0 to 1 at mid-swing and back to 0, and drives the cube's jab.
            float punch = net.minecraft.util.Mth.m_14031_(event.getSwingProgress() * (float) Math.PI);
            poseStack.m_85836_();
            // side*0.5 puts the cube on the arm's side. A full punch moves it 0.1 inward and 0.45
            // forward, so a right-hand cube at punch 1 sits at x 0.4, z -1.3 before the bob.
            poseStack.m_252880_(side * 0.5F - side * 0.1F * punch,
                    -0.12F + equip * -0.6F + FireBlockRenderer.bob() + 0.06F * punch,
                    -0.85F - 0.45F * punch);
            // The cube tilts 12 degrees at rest and -13 degrees at full punch, then spins about
            // the vertical axis at the shared spin rate.
            poseStack.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(12.0F - 25.0F * punch));
            poseStack.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(FireBlockRenderer.spinDegrees()));
            float s = 0.242F;
            float w = SlimeRenderer.wobble(morph);
            // Idle breathing has an amplitude of 0.04 and a period of 2π/0.35, about 18 ticks.
            float idle = 0.04F * net.minecraft.util.Mth.m_14031_(
                    (player.f_19797_ + event.getPartialTick()) * 0.35F);
            // Squash and stretch: y shrinks by w+idle while x and z grow by half of that. With
            // w+idle = 0.1, x and z become 0.242*1.05 ≈ 0.254 and y becomes 0.242*0.9 ≈ 0.218.
            poseStack.m_85841_(s * (1.0F + 0.5F * (w + idle)),
                    s * (1.0F - w - idle),
                    s * (1.0F + 0.5F * (w + idle)));
            SlimeRenderer.drawSlimeCube(poseStack, event.getMultiBufferSource(),
                    SlimeRenderer.color(stack), event.getPackedLight(),
                    net.minecraft.client.renderer.texture.OverlayTexture.f_118083_);
            poseStack.m_85849_();
            return true;
        }

        @SubscribeEvent
        public static void onRenderHand(RenderHandEvent event) {
            // Slime tools always return here, even when renderSlimeHand declines to draw; in that
            // case the event stays uncancelled and the item renders normally.
            if (event.getItemStack().m_41720_() instanceof SlimeToolItem) {
                renderSlimeHand(event);
                return;
            }
            // Only FloatingBlock items take the custom path; every other item renders as usual.
            if (!(event.getItemStack().m_41720_() instanceof FloatingBlock floating)) return;
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
            net.minecraft.client.player.AbstractClientPlayer player = mc.f_91074_;
            if (player == null) return;
            // From here on, the vanilla hand and item render is always cancelled and replaced by
            // the arm and block drawn below.
            event.setCanceled(true);
            boolean main = event.getHand() == InteractionHand.MAIN_HAND;
            HumanoidArm arm = main ? player.m_5737_() : player.m_5737_().m_20828_();
            com.mojang.blaze3d.vertex.PoseStack poseStack = event.getPoseStack();
            var buffer = event.getMultiBufferSource();
            int light = event.getPackedLight();
            float equip = event.getEquipProgress();
            float charge = 0.0F;
            // Fire charge counts only when the charging hand is the hand this event is drawing, so
            // the other hand's pass stays still.
            if (floating instanceof com.ralsania.item.FireBlockItem
                    && com.ralsania.item.FireBlockItem.isCharging(player)
                    && player.m_7655_() == event.getHand()) {
                // Charge fills over 40 ticks: 20 ticks of use gives 0.5, and it is clamped to 1
                // from tick 40 on.
                charge = net.minecraft.util.Mth.m_14036_((player.m_21252_() + event.getPartialTick()) / 40.0F, 0.0F, 1.0F);
            }
            boolean tnt = floating instanceof com.ralsania.item.TntBlockItem;
            // The TNT timing applies only while the TNT is being used from the hand this event
            // draws. tntTicks stays 0 otherwise, so fuse and nuke charge are 0 as well.
            boolean tntUse = tnt && player.m_6117_() && player.m_7655_() == event.getHand();
            float tntTicks = tntUse ? player.m_21252_() + event.getPartialTick() : 0.0F;
            boolean nuke = tntUse && tntNuke(player);
            // Nuke charge fills over 200 ticks and the normal fuse over 80, and only one of them
            // can be non-zero. At 40 ticks the fuse is 0.5, or the nuke charge is 0.2.
            float nukeCharge = nuke ? net.minecraft.util.Mth.m_14036_(tntTicks / 200.0F, 0.0F, 1.0F) : 0.0F;
            float fuse = tntUse && !nuke ? net.minecraft.util.Mth.m_14036_(tntTicks / 80.0F, 0.0F, 1.0F) : 0.0F;
            // A nuke forces charge to at least 0.05, so the raised arm and the suppressed punch
            // start on its first frame. The fire-core ball below still requires a FireBlockItem.
            if (nuke) charge = Math.max(0.05F, nukeCharge);
            // Sideways shake adds two oscillations: up to 0.012 scaled by charge, and up to 0.02
            // scaled by the square of the fuse, so it grows fastest near detonation.
            float shake = charge * 0.012F
                    * net.minecraft.util.Mth.m_14031_((player.f_19797_ + event.getPartialTick()) * 2.7F)
                    + fuse * fuse * 0.02F
                    * net.minecraft.util.Mth.m_14031_((player.f_19797_ + event.getPartialTick()) * 3.3F);
            // TNT skips the block-specific animation and uses a fresh Pose; every other block asks
            // BlockAnimations for a first-person pose from use, swing and partial tick.
            com.ralsania.client.BlockAnimations.Pose anim = tnt ? new com.ralsania.client.BlockAnimations.Pose()
                    : com.ralsania.client.BlockAnimations.firstPerson(player, (Item) floating,
                    player.m_6117_() && player.m_7655_() == event.getHand(),
                    event.getSwingProgress(), event.getPartialTick());
            com.ralsania.client.PlayerPoses.State pstate =
                    com.ralsania.client.PlayerPoses.state(player, event.getHand());
            // The arm lifts by the larger of the fire or nuke charge and the pose's own charge;
            // the pose value counts only when PlayerPoses.lifts allows it.
            float armLift = Math.max(charge, com.ralsania.client.PlayerPoses.lifts(pstate)
                    ? com.ralsania.client.PlayerPoses.charge(player, pstate) : 0.0F);
            float sideSign = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
            // Kame offsets: KAME_FIRE pushes the arm 0.22 inward, 0.12 up and 0.2 forward and adds
            // a small tremor, while KAME_CHARGE uses smaller opposite-leaning offsets. Any other
            // state adds nothing.
            float kx = pstate == com.ralsania.client.PlayerPoses.State.KAME_FIRE ? -0.22F
                    : pstate == com.ralsania.client.PlayerPoses.State.KAME_CHARGE ? -0.12F : 0.0F;
            float ky = pstate == com.ralsania.client.PlayerPoses.State.KAME_FIRE ? 0.12F
                    : pstate == com.ralsania.client.PlayerPoses.State.KAME_CHARGE ? -0.1F : 0.0F;
            float kz = pstate == com.ralsania.client.PlayerPoses.State.KAME_FIRE ? -0.2F
                    : pstate == com.ralsania.client.PlayerPoses.State.KAME_CHARGE ? 0.12F : 0.0F;
            float kshake = pstate == com.ralsania.client.PlayerPoses.State.KAME_FIRE
                    ? 0.012F * net.minecraft.util.Mth.m_14031_((player.f_19797_ + event.getPartialTick()) * 5.0F)
                    : 0.0F;
            poseStack.m_85836_();
            poseStack.m_252880_(sideSign * anim.dx * 0.8F + sideSign * kx,
                    anim.dy * 0.8F + ky + kshake,
                    anim.dz * 0.8F + kz);
            // Dropping by 1, rotating, then rising by 1+0.06*lift pivots the arm around a point
            // one unit above it. A full lift raises it 28 degrees and 0.06 higher.
            poseStack.m_252880_(shake, -1.0F, 0.0F);
            poseStack.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(28.0F * armLift));
            poseStack.m_252880_(0.0F, 1.0F + 0.06F * armLift, 0.0F);
            // Swing progress is zeroed whenever the arm is lifted, so a raised arm does not also
            // swing.
            renderArm(mc, player, poseStack, buffer, light, equip,
                    event.getSwingProgress() * (armLift > 0.0F ? 0.0F : 1.0F), arm);
            poseStack.m_85849_();
            // The second arm is drawn only for two-handed poses, only during the main-hand pass so
            // it is not drawn twice, and only when the player's off-hand stack is empty.
            if (com.ralsania.client.PlayerPoses.twoHanded(pstate)
                    && event.getHand() == InteractionHand.MAIN_HAND
                    && player.m_21206_().m_41619_()) {
                poseStack.m_85836_();
                float spread = pstate == com.ralsania.client.PlayerPoses.State.SPREAD ? 0.12F : 0.0F;
                // The mirrored arm negates the x offset and the shake. SPREAD pushes it a further
                // 0.12 outward, and it never swings.
                poseStack.m_252880_(-sideSign * kx - sideSign * spread, ky - kshake, kz);
                poseStack.m_252880_(-shake, -1.0F, 0.0F);
                poseStack.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(28.0F * armLift));
                poseStack.m_252880_(0.0F, 1.0F + 0.06F * armLift, 0.0F);
                renderArm(mc, player, poseStack, buffer, light, equip, 0.0F, arm.m_20828_());
                poseStack.m_85849_();
            }

            float side = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
            // Punch is cancelled entirely while charging and halved when m_6047_ is true.
            float punch = net.minecraft.util.Mth.m_14031_(event.getSwingProgress() * (float) Math.PI)
                    * (charge > 0.0F ? 0.0F : player.m_6047_() ? 0.5F : 1.0F);
            // offhandPunch starts at 1 on an off-hand TNT hit. The sine of (1 - offhandPunch)·π
            // peaks when it has decayed to 0.5, three ticks after the hit.
            boolean offhandTntPunch = tnt && !main && offhandPunch > 0.0F;
            if (offhandTntPunch) punch = Math.max(punch, net.minecraft.util.Mth.m_14031_((1.0F - offhandPunch) * (float) Math.PI));
            float baseY = -0.12F + equip * -0.6F + FireBlockRenderer.bob();
            // Windup reaches 1 at a third of the fuse, about 27 of 80 ticks, and stays there,
            // pulling the block outward, up and back.
            float windup = net.minecraft.util.Mth.m_14031_(
                    Math.min(1.0F, fuse * 3.0F) * (float) Math.PI * 0.5F);
            poseStack.m_85836_();
            // The final held position adds the side offset, shake, punch jab, windup, the charge
            // and nuke lift, and the animation offsets to the bobbing base height.
            poseStack.m_252880_(side * 0.5F + shake - side * 0.1F * punch + side * 0.08F * windup + side * anim.dx,
                    baseY + 0.3F * charge + 0.06F * punch + 0.12F * windup + 0.28F * nukeCharge + anim.dy,
                    -0.85F - 0.45F * punch + 0.18F * windup + anim.dz);
            poseStack.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(12.0F - 25.0F * punch));
            poseStack.m_252781_(com.mojang.math.Axis.f_252403_.m_252977_(side * anim.rotZ));
            poseStack.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(anim.rotX));
            // Spin speed scales by 1+2·fuse+6·nukeCharge, so a full fuse spins 3 times as fast and
            // a full nuke 7 times. A nuke also tumbles about the x axis below.
            poseStack.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(
                    FireBlockRenderer.spinDegrees() * (1.0F + 2.0F * fuse + 6.0F * nukeCharge) * anim.spin + anim.yaw));
            if (nuke) poseStack.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(
                    FireBlockRenderer.spinDegrees() * 2.0F * nukeCharge));
            // At full fuse, swell pulses between 1.2 and 1.25. A full nuke, which has no fuse,
            // gives a swell of 1.9.
            float swell = 1.0F + 0.25F * fuse * fuse * (0.8F + 0.2F * net.minecraft.util.Mth.m_14031_(tntTicks * 1.3F))
                    + 0.9F * nukeCharge;
            // Example: with punch 1, swell 1 and animation scale 1, the block edge is 0.22 * 1.2 =
            // 0.264.
            float held = HELD_SIZE * (1.0F + 0.2F * punch) * swell * anim.scale;
            // squash flattens y and widens x and z by half as much. stretch narrows x and y by 35%
            // of its value and lengthens z by its full value.
            float thin = 1.0F - 0.35F * anim.stretch;
            poseStack.m_85841_(held * (1.0F + 0.5F * anim.squash) * thin,
                    held * (1.0F - anim.squash) * thin,
                    held * (1.0F + 0.5F * anim.squash) * (1.0F + anim.stretch));
            // Centres the unit block on the current origin, so the rotations and scales above act
            // around its middle.
            poseStack.m_252880_(-0.5F, -0.5F, -0.5F);
            // A flashing animation pose draws the block through the TNT-minecart helper with the
            // white flag set, at packed light 0xF000F0 (full block and sky light).
            if (anim.flash) {
                net.minecraft.client.renderer.entity.TntMinecartRenderer.m_234661_(
                        mc.m_91289_(), floating.displayState(event.getItemStack()), poseStack,
                        buffer, 0xF000F0, true);
            } else if (tnt) {
                // TNT in use flashes on the tntFlash schedule. Otherwise it turns white during the
                // first 45% of a swing, or during the first half of an off-hand punch.
                boolean white = tntUse ? tntFlash(tntTicks, nuke ? nukeCharge : fuse)
                        : event.getSwingProgress() > 0.0F && event.getSwingProgress() < 0.45F
                        || (offhandTntPunch && offhandPunch > 0.5F);
                net.minecraft.client.renderer.entity.TntMinecartRenderer.m_234661_(
                        mc.m_91289_(), floating.displayState(event.getItemStack()), poseStack,
                        buffer, 0xF000F0, white);
            } else {
                // Other blocks use the stack's own light and overlay values, then get the purple
                // sculk shading pass on top.
                mc.m_91289_().m_110912_(floating.displayState(event.getItemStack()),
                        poseStack, buffer, FireBlockRenderer.light(event.getItemStack()), FireBlockRenderer.overlay(event.getItemStack()));
                PurpleSculkClient.shades(poseStack, buffer, event.getItemStack(), 0xF000F0);
            }
            if (com.ralsania.client.TrueBlockFx.active(player, event.getItemStack())) {
                // The aura is drawn at full strength while the player is using an item and at 0.7
                // otherwise.
                float fx = player.m_6117_() ? 1.0F : 0.7F;
                com.ralsania.client.TrueBlockFx.aura(poseStack, buffer,
                        com.ralsania.client.TrueBlockFx.color(event.getItemStack()),
                        player.f_19797_ + event.getPartialTick(), fx);
            }
            BlockState inner = floating.innerState(event.getItemStack());
            // The inner block is drawn at a quarter size in the centre of the outer block. It
            // spins about two axes at rates 1.7 and 2.3, inside its own pushed pose.
            if (inner != null) {
                poseStack.m_85836_();
                poseStack.m_252880_(0.5F, 0.5F, 0.5F);
                poseStack.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(FireBlockRenderer.spinDegrees(1.7)));
                poseStack.m_252781_(com.mojang.math.Axis.f_252403_.m_252977_(FireBlockRenderer.spinDegrees(2.3)));
                poseStack.m_85841_(0.25F, 0.25F, 0.25F);
                poseStack.m_252880_(-0.5F, -0.5F, -0.5F);
                mc.m_91289_().m_110912_(inner, poseStack, buffer, 0xF000F0,
                        net.minecraft.client.renderer.texture.OverlayTexture.f_118083_);
                poseStack.m_85849_();
            }
            poseStack.m_85849_();
            // The fire core is positioned after the held block's pose is popped, so the block's
            // scale and spin do not affect it. It drifts 0.2·charge inward and 0.64·charge up.
            if (charge > 0.0F && floating instanceof com.ralsania.item.FireBlockItem) {
                poseStack.m_85836_();
                poseStack.m_252880_(side * (0.5F - 0.2F * charge) + shake,
                        baseY + 0.3F * charge + 0.34F * charge, -0.85F);
                poseStack.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(FireBlockRenderer.spinDegrees(1.7)));
                poseStack.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(FireBlockRenderer.spinDegrees() * 3.0F));
                // The core ball grows from 0.16 to 0.46 as charge goes from 0 to 1.
                float ball = 0.16F + 0.30F * charge;
                poseStack.m_85841_(ball, ball, ball);
                poseStack.m_252880_(-0.5F, -0.5F, -0.5F);
                mc.m_91289_().m_110912_(chargeCore(event.getItemStack()),
                        poseStack, buffer, 0xF000F0, net.minecraft.client.renderer.texture.OverlayTexture.f_118083_);
                poseStack.m_85849_();
            }
        }

        @SubscribeEvent
        public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
            Player player = event.getEntity();
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
            // When all of these checks pass, drawing of that player is cancelled. Returning before
            // the stash step leaves their held stacks untouched, since Post does not follow a
            // cancelled Pre.
            if (player.m_20145_() && !player.m_5833_()
                    && mc.f_91074_ != null && player.m_20177_(mc.f_91074_)) {
                event.setCanceled(true);
                return;
            }
            // Hides both held stacks while a block floats overhead, so the player model is drawn
            // with empty hands. stashedPlayer holds one player, so each Pre has to reach its Post
            // before the next player's Pre.
            if (overheadUse(player)) {
                stashedPlayer = player;
                stashedMain = player.m_6844_(EquipmentSlot.MAINHAND);
                stashedOff = player.m_6844_(EquipmentSlot.OFFHAND);
                player.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
                player.m_8061_(EquipmentSlot.OFFHAND, ItemStack.f_41583_);
            }
            // While summoning, f_104207_ is cleared on four parts of the renderer's shared player
            // model before it draws.
            if (com.ralsania.item.SculkBlockItem.isSummoning(player)) {
                net.minecraft.client.model.PlayerModel<net.minecraft.client.player.AbstractClientPlayer> model = event.getRenderer().m_7200_();
                model.f_102811_.f_104207_ = false;
                model.f_102812_.f_104207_ = false;
                model.f_103375_.f_104207_ = false;
                model.f_103374_.f_104207_ = false;
            }

        }

        // Original glowing flag of entities highlighted by sculk vision, keyed by entity id.
        private static final java.util.Map<Integer, Boolean> SCULK_VISION = new java.util.HashMap<>();

        @SubscribeEvent
        public static void onClientTick(net.minecraftforge.event.TickEvent.ClientTickEvent event) {
            // Runs once per client tick, at the END phase only.
            if (event.phase != net.minecraftforge.event.TickEvent.Phase.END) return;
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
            net.minecraft.client.player.LocalPlayer player = mc.f_91074_;
            // The off-hand punch decays by 1/6 per tick, from 1 to 0 in six ticks, and never goes
            // below 0.
            offhandPunch = Math.max(0.0F, offhandPunch - 1.0F / 6.0F);
            SlimeRenderer.tick();
            // Sculk vision is active while the local player uses an item whose inner item is a
            // SculkBlockItem and the SculkSummon flag is not set in their persistent data.
            boolean active = player != null && mc.f_91073_ != null
                    && player.m_6117_() && FloatingBlock.innerItem(player.m_21211_())
                    instanceof com.ralsania.item.SculkBlockItem
                    && !player.getPersistentData().m_128471_("SculkSummon");
            if (active) {
                for (net.minecraft.world.entity.LivingEntity e : mc.f_91073_.m_6443_(
                        net.minecraft.world.entity.LivingEntity.class,
                        player.m_20191_().m_82400_(32.0),
                        e -> e != player)) {
                    // putIfAbsent keeps the glow flag recorded the first time an entity is seen,
                    // so later ticks do not record the forced true as its original state.
                    SCULK_VISION.putIfAbsent(e.m_19879_(), e.m_146886_());
                    e.m_146915_(true);
                }
            }
            if (!SCULK_VISION.isEmpty()) {
                java.util.Iterator<java.util.Map.Entry<Integer, Boolean>> it = SCULK_VISION.entrySet().iterator();
                while (it.hasNext()) {
                    java.util.Map.Entry<Integer, Boolean> entry = it.next();
                    net.minecraft.world.entity.Entity e = mc.f_91073_ == null ? null : mc.f_91073_.m_6815_(entry.getKey());
                    // An entry is kept while vision is active and the entity exists within 40
                    // blocks. Because entities are found within 32, one that drifts between 32 and
                    // 40 keeps its highlight.
                    if (active && e != null && !(e.m_20270_(player) > 40.0)) continue;
                    // Otherwise the original flag is restored if the entity still exists, and the
                    // entry is dropped either way; with no level, entries are dropped without
                    // restoring.
                    if (e != null) e.m_146915_(entry.getValue());
                    it.remove();
                }
            }
        }

        @SubscribeEvent
        public static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
            Player player = event.getEntity();
            // Restores the stashed stacks only to the same player object that Pre stored, then
            // clears the marker so no later player is affected.
            if (stashedPlayer == player) {
                player.m_8061_(EquipmentSlot.MAINHAND, stashedMain);
                player.m_8061_(EquipmentSlot.OFFHAND, stashedOff);
                stashedPlayer = null;
            }
            // Overhead effects are chosen in a fixed order: void, then TNT, then charge blocks,
            // then the crouched fire core, and each path returns so only one is drawn.
            if (player.m_6117_() && FloatingBlock.innerItem(player.m_21211_())
                    instanceof com.ralsania.item.VoidBlockItem) {
                renderBlackHole(event, player);
                return;
            }
            if (player.m_6117_() && FloatingBlock.innerItem(player.m_21211_())
                    instanceof com.ralsania.item.TntBlockItem) {
                renderTntOverHead(event, player);
                return;
            }
            if (overHeadCharge(player) > 0.0F) {
                renderChargeOverHead(event, player);
                return;
            }
            if (player.m_6117_()
                    && FloatingBlock.innerItem(player.m_21211_())
                    instanceof com.ralsania.item.FireBlockItem && player.m_6047_()) {
                // The overhead fire core uses the same 40-tick charge as the first-person core.
                float charge = net.minecraft.util.Mth.m_14036_(
                        (player.m_21252_() + event.getPartialTick()) / 40.0F, 0.0F, 1.0F);
                if (charge <= 0.0F) return;
                com.mojang.blaze3d.vertex.PoseStack poseStack = event.getPoseStack();
                poseStack.m_85836_();
                // riseFromHand moves the pose from the hand toward the target height, and the
                // translation after it supplies the target itself, so at the start of the rise the
                // core sits at the hand.
                float rise = riseFromHand(poseStack, player, event.getPartialTick(),
                        player.m_20206_() + 0.55F + 0.35F * charge);
                poseStack.m_252880_(0.0F, player.m_20206_() + 0.55F + 0.35F * charge, 0.0F);
                poseStack.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(
                        FireBlockRenderer.spinDegrees() * (1.0F + charge * 2.0F)));
                poseStack.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(FireBlockRenderer.spinDegrees(1.7)));
                // Size is 0.25+0.75·charge with a floor of 0.4, times the rise scale. Charge 0.1
                // gives 0.325, raised to 0.4; full charge gives 1.0 once the rise has finished.
                float s = Math.max(0.25F + 0.75F * charge, 0.4F) * riseScale(rise);
                poseStack.m_85841_(s, s, s);
                poseStack.m_252880_(-0.5F, -0.5F, -0.5F);
                net.minecraft.client.Minecraft.m_91087_().m_91289_().m_110912_(
                        chargeCore(player.m_21211_()), poseStack, event.getMultiBufferSource(),
                        0xF000F0, net.minecraft.client.renderer.texture.OverlayTexture.f_118083_);
                poseStack.m_85849_();
            }
        }

        /**
         * Number of ticks an overhead effect takes to travel from the hand to above the head. Both
         * riseFromHand and onRiseTrail use it.
         */
        private static final float RISE_TICKS = 12.0F;

        // Offset of the using hand relative to the player's feet, plus the body's right vector.
        private static float[] usingHandPos(Player player, float partial) {
            // Body yaw is interpolated between the previous and current values by the partial tick
            // and converted to radians.
            float yaw = net.minecraft.util.Mth.m_14179_(partial, player.f_20884_, player.f_20883_) * ((float) Math.PI / 180F);
            // The hand is on the right side when the main hand is in use and the main arm is
            // right, or the off hand is in use and the main arm is left.
            boolean right = (player.m_7655_() == InteractionHand.MAIN_HAND)
                    == (player.m_5737_() == HumanoidArm.RIGHT);
            float side = right ? 1.0F : -1.0F;
            // (fx, fz) is the body's forward direction. (rx, rz) points to the using hand's side;
            // the side factor flips it for the left hand.
            float fx = -net.minecraft.util.Mth.m_14031_(yaw), fz = net.minecraft.util.Mth.m_14089_(yaw);
            float rx = -net.minecraft.util.Mth.m_14089_(yaw) * side, rz = -net.minecraft.util.Mth.m_14031_(yaw) * side;
            float y = player.m_6047_() ? 0.55F : 0.75F;
            // Returns {x, y, z, rx, rz}: the hand offset is 0.38 to the side plus 0.30 forward. At
            // yaw 0 with the right hand this is (-0.38, y, 0.30), with (rx, rz) = (-1, 0).
            return new float[]{rx * 0.38F + fx * 0.30F, y, rz * 0.38F + fz * 0.30F, rx, rz};
        }

        // Moves the pose from the hand up to the overhead position during the first ticks of use.
        private static float riseFromHand(com.mojang.blaze3d.vertex.PoseStack poseStack, Player player, float partial, float targetY) {
            // Rise progress k runs from 0 to 1 over RISE_TICKS (12) ticks of use.
            float k = Mth.m_14036_((player.m_21252_() + partial) / RISE_TICKS, 0.0F, 1.0F);
            // Once the rise is complete this adds no transform, so the caller's translation alone
            // places the effect at its target.
            if (k >= 1.0F) return 1.0F;
            // Cubic ease-out: k = 0.5 gives e = 0.875, so most of the climb happens early.
            float e = 1.0F - (1.0F - k) * (1.0F - k) * (1.0F - k);
            float[] hand = usingHandPos(player, partial);
            // The sideways arc bulges toward the hand's side by up to 0.35 at mid-rise and is 0 at
            // both ends.
            float arc = Mth.m_14031_(e * (float) Math.PI) * 0.35F;
            // The y term is measured relative to targetY, because the caller translates up by
            // targetY next; at e = 0 the two cancel out and leave the effect at hand height.
            poseStack.m_252880_(hand[0] * (1.0F - e) + hand[3] * arc,
                    (hand[1] - targetY) * (1.0F - e),
                    hand[2] * (1.0F - e) + hand[4] * arc);
            // The effect starts turned 540 degrees (1.5 turns) and unwinds to 0 as it rises.
            poseStack.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_((1.0F - e) * 540.0F));
            return e;
        }

        private static float riseScale(float e) {
            // Effects start at 35% of their size in the hand and reach full size when they arrive
            // overhead.
            return 0.35F + 0.65F * e;
        }

        private static boolean overheadUse(Player player) {
            // Matches the cases Post draws overhead: fire only when m_6047_ is true, TNT and void
            // always, and any block with a positive overhead charge. Pre uses it to decide whether
            // to hide held stacks.
            if (!player.m_6117_()) return false;
            var item = FloatingBlock.innerItem(player.m_21211_());
            return (player.m_6047_() && item instanceof com.ralsania.item.FireBlockItem)
                    || item instanceof com.ralsania.item.TntBlockItem
                    || item instanceof com.ralsania.item.VoidBlockItem
                    || overHeadCharge(player) > 0.0F;
        }

        @SubscribeEvent
        public static void onRiseTrail(net.minecraftforge.event.TickEvent.ClientTickEvent event) {
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
            // A second END-phase tick handler. It stops when there is no level or when m_91104_ is
            // true.
            if (event.phase != net.minecraftforge.event.TickEvent.Phase.END
                    || mc.f_91073_ == null || mc.m_91104_()) return;
            for (Player player : mc.f_91073_.m_6907_()) {
                int t = player.m_21252_();
                // Trails run from use tick 1 through tick 14 (RISE_TICKS + 2), and only for
                // players whose use would draw an overhead effect.
                if (t < 1 || t > RISE_TICKS + 2 || !overheadUse(player)) continue;
                // k is capped at 1 after tick 12, so the last two ticks spawn particles at the top
                // position.
                float k = Math.min(1.0F, t / RISE_TICKS);
                float e = 1.0F - (1.0F - k) * (1.0F - k) * (1.0F - k);
                // Uses a partial value of 1.0 because particles are spawned once per tick, at
                // end-of-tick positions.
                float[] hand = usingHandPos(player, 1.0F);
                float top = player.m_20206_() + 0.7F;
                double x = player.m_20185_() + hand[0] * (1.0F - e);
                // The trail climbs from hand height to 0.7 above the player's height while moving
                // in from the hand toward the body's centre line.
                double y = player.m_20186_() + hand[1] + (top - hand[1]) * e;
                double z = player.m_20189_() + hand[2] * (1.0F - e);
                // Three particles are scattered up to 0.125 from the trail point on each axis,
                // with a slow upward drift; one more particle is sent up at speed 0.3.
                for (int i = 0; i < 3; i++) {
                    mc.f_91073_.m_7106_(net.minecraft.core.particles.ParticleTypes.f_123810_,
                            x + (mc.f_91073_.f_46441_.m_188500_() - 0.5) * 0.25,
                            y + (mc.f_91073_.f_46441_.m_188500_() - 0.5) * 0.25,
                            z + (mc.f_91073_.f_46441_.m_188500_() - 0.5) * 0.25,
                            0.0, 0.02, 0.0);
                }
                mc.f_91073_.m_7106_(net.minecraft.core.particles.ParticleTypes.f_123809_, x, y, z, 0.0, 0.3, 0.0);
                // When the use reaches exactly tick 12, a ring of 16 particles spaced 22.5 degrees
                // apart bursts outward at speed 0.15, and a sound plays at volume 1 and pitch 1.4.
                if (t == (int) RISE_TICKS) {
                    for (int i = 0; i < 16; i++) {
                        double a = i * Math.PI / 8.0;
                        mc.f_91073_.m_7106_(net.minecraft.core.particles.ParticleTypes.f_123810_,
                                player.m_20185_(), player.m_20186_() + top, player.m_20189_(),
                                Math.cos(a) * 0.15, 0.05, Math.sin(a) * 0.15);
                    }
                    mc.f_91073_.m_7785_(player.m_20185_(), player.m_20186_() + top, player.m_20189_(),
                            net.minecraft.sounds.SoundEvents.f_144243_, net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 1.4F, false);
                }
            }
        }

        private static void renderBlackHole(RenderPlayerEvent.Post event, Player player) {
            // The black hole charges over 30 ticks and rises to 1.2 above the player's height,
            // plus 0.4 at full charge.
            float charge = Mth.m_14036_((player.m_21252_() + event.getPartialTick()) / 30.0F, 0.0F, 1.0F);
            com.mojang.blaze3d.vertex.PoseStack poseStack = event.getPoseStack();
            poseStack.m_85836_();
            float rise = riseFromHand(poseStack, player, event.getPartialTick(),
                    player.m_20206_() + 1.2F + 0.4F * charge);
            poseStack.m_252880_(0.0F, player.m_20206_() + 1.2F + 0.4F * charge, 0.0F);
            // Radius goes from 0.18 to 0.5 with charge, times the rise scale, so it starts at 0.18
            // × 0.35 ≈ 0.063 in the hand.
            float r = (0.18F + 0.32F * charge) * riseScale(rise);
            // A solar inner stack gets the solar rendering; every other void block draws the plain
            // black hole around the void core.
            if (com.ralsania.item.VoidBlockItem.isSolar(FloatingBlock.inner(player.m_21211_()))) {
                BlackHoleFx.renderSolar(poseStack, event.getMultiBufferSource(), r,
                        player.f_19797_ + event.getPartialTick(), charge);
            } else {
                BlackHoleFx.render(poseStack, event.getMultiBufferSource(), r,
                        player.f_19797_ + event.getPartialTick(), charge, BlackHoleFx.voidCore());
            }
            poseStack.m_85849_();
        }

        /**
         * Off-hand TNT punch progress. It is set to 1 by the attack key, lowered by the client
         * tick and read by the first-person TNT render.
         */
        private static float offhandPunch;

        @SubscribeEvent
        public static void onAttackKey(net.minecraftforge.client.event.InputEvent.InteractionKeyMappingTriggered event) {
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
            // Only attack presses count, and only when there is a local player for whom m_5833_ is
            // false.
            if (!event.isAttack() || mc.f_91074_ == null || mc.f_91074_.m_5833_()) return;
            // An off-hand hit fires only when the off hand holds TNT, the main hand does not, and
            // that TNT item is not on cooldown; the event itself is not cancelled here.
            if (FloatingBlock.innerItem(mc.f_91074_.m_21206_())
                    instanceof com.ralsania.item.TntBlockItem tnt
                    && !(FloatingBlock.innerItem(mc.f_91074_.m_21205_())
                    instanceof com.ralsania.item.TntBlockItem)
                    && !mc.f_91074_.m_36335_().m_41519_(tnt)) {
                com.ralsania.network.ModNetwork.CHANNEL.sendToServer(
                        new com.ralsania.network.ModNetwork.OffhandTntHit());
                // After asking the server to perform the hit, the client sets a 20-tick cooldown
                // on the TNT item locally and starts the punch animation.
                mc.f_91074_.m_36335_().m_41524_(tnt, 4 * 5);
                offhandPunch = 1.0F;
                return;
            }
        }

        private static boolean tntNuke(Player player) {
            // When m_7578_ is true, the nuke state comes from the MagicTntNuke persistent flag;
            // otherwise it follows m_6047_.
            return player.m_7578_()
                    ? player.getPersistentData().m_128471_("MagicTntNuke")
                    : player.m_6047_();
        }

        private static boolean tntFlash(float ticks, float progress) {
            // The flash period shrinks from 6 ticks at progress 0 to 1 tick at progress 1.
            // Progress 0.5 gives round(3.5) = 4, and the floor of 1 prevents division by zero.
            int period = Math.max(1, Math.round(6.0F - 5.0F * progress));
            // The block is white during even-numbered periods. With period 6, ticks 0–5 are white
            // and 6–11 are not.
            return (int) ticks / period % 2 == 0;
        }

        private static float overHeadCharge(Player player) {
            if (!player.m_6117_()) return 0.0F;
            var item = FloatingBlock.innerItem(player.m_21211_());
            // The +1 makes the charge positive from the first tick. The lower bound of 0.01 keeps
            // any qualifying case above 0, which callers test for.
            float ticks = player.m_21252_() + 1.0F;
            if (item instanceof com.ralsania.item.SculkBlockItem
                    && com.ralsania.item.SculkBlockItem.isSummoning(player)) {
                // Summoning sculk charges over 40 ticks. Gilded and leaf blocks charge over 30
                // ticks but only when m_6047_ is true; thunder charges over 30 ticks with no other
                // condition.
                return Mth.m_14036_(ticks / 40.0F, 0.01F, 1.0F);
            }
            if (player.m_6047_() && (item instanceof com.ralsania.item.GildedBlockItem
                    || item instanceof com.ralsania.item.LeafBlockItem)) {
                return Mth.m_14036_(ticks / 30.0F, 0.01F, 1.0F);
            }
            if (item instanceof com.ralsania.item.ThunderBlockItem) {
                return Mth.m_14036_(ticks / 30.0F, 0.01F, 1.0F);
            }
            return 0.0F;
        }

        private static void renderChargeOverHead(RenderPlayerEvent.Post event, Player player) {
            float charge = overHeadCharge(player);
            float ticks = player.m_21252_() + event.getPartialTick();
            ItemStack inner = FloatingBlock.inner(player.m_21211_());
            // Returns before pushing a pose, so the pose stack is left unchanged when the inner
            // item is not a FloatingBlock.
            if (!(inner.m_41720_() instanceof FloatingBlock floating)) return;
            com.mojang.blaze3d.vertex.PoseStack poseStack = event.getPoseStack();
            poseStack.m_85836_();
            float head = player.m_20206_() + 0.5F;
            // The rise target is fixed at head+0.3 for every block, even though the branches below
            // move to their own heights.
            float rise = riseFromHand(poseStack, player, event.getPartialTick(), head + 0.3F);
            boolean white = false;
            float s;
            if (inner.m_41720_() instanceof com.ralsania.item.LeafBlockItem) {
                // The leaf block orbits at 0.12 radians per tick, a loop about every 52 ticks. Its
                // radius grows from 0.6 to 0.9 with charge, and it turns to follow its path as it
                // goes.
                float a = ticks * 0.12F;
                float r = 0.6F + 0.3F * charge;
                poseStack.m_252880_(net.minecraft.util.Mth.m_14089_(a) * r,
                        head - 0.2F + net.minecraft.util.Mth.m_14031_(ticks * 0.3F) * 0.1F,
                        net.minecraft.util.Mth.m_14031_(a) * r);
                poseStack.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(-a * (180.0F / (float) Math.PI)));
                poseStack.m_252781_(com.mojang.math.Axis.f_252403_.m_252977_(20.0F * net.minecraft.util.Mth.m_14031_(ticks * 0.25F)));
                s = 0.4F + 0.25F * charge;
            } else if (inner.m_41720_() instanceof com.ralsania.item.ThunderBlockItem) {
                // Thunder jitters more as it charges, from 0.02 to 0.08, using three unrelated
                // frequencies so the motion does not settle into a pattern.
                float jitter = 0.02F + 0.06F * charge;
                poseStack.m_252880_(jitter * net.minecraft.util.Mth.m_14031_(ticks * 17.3F),
                        head + 0.2F + 0.5F * charge + jitter * net.minecraft.util.Mth.m_14031_(ticks * 13.1F),
                        jitter * net.minecraft.util.Mth.m_14089_(ticks * 11.9F));
                poseStack.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(
                        FireBlockRenderer.spinDegrees() * (1.0F + 3.0F * charge)));
                poseStack.m_252781_(com.mojang.math.Axis.f_252403_.m_252977_(
                        12.0F * charge * net.minecraft.util.Mth.m_14031_(ticks * 9.1F)));
                s = 0.45F + 0.45F * charge;
                // Below full charge, thunder flashes white on step 0 of a 7-step cycle, and also
                // on step 3 above half charge. At full charge it alternates every tick.
                int flicker = (int) (ticks * 1.7F) % 7;
                white = charge >= 1.0F ? (int) ticks % 2 == 0 : (flicker == 0 || (charge > 0.5F && flicker == 3));
            } else if (inner.m_41720_() instanceof com.ralsania.item.GildedBlockItem) {
                poseStack.m_252880_(0.0F, head + 0.5F * charge, 0.0F);
                poseStack.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(
                        FireBlockRenderer.spinDegrees() * (1.0F + 7.0F * charge)));
                // The gilded block reaches its full 90-degree tilt at a third of the charge; its
                // spin speeds up to 8 times the base rate.
                poseStack.m_252781_(com.mojang.math.Axis.f_252403_.m_252977_(90.0F * Math.min(1.0F, charge * 3.0F)));
                s = 0.45F + 0.5F * charge;
            } else {
                // Double heartbeat pulse that speeds up with charge.
                float phase = (ticks * (1.0F + 3.0F * charge) % 24.0F) / 24.0F;
                // The beat cycle lasts 24/(1+3·charge) ticks: 24 at no charge and 6 at full
                // charge. The first peak reaches 1 at phase 0.08 and the second 0.7 at 0.26.
                float beat = Math.max(Math.max(0.0F, 1.0F - Math.abs(phase - 0.08F) * 14.0F),
                        Math.max(0.0F, 1.0F - Math.abs(phase - 0.26F) * 14.0F) * 0.7F);
                poseStack.m_252880_(0.0F, head + 0.3F, 0.0F);
                poseStack.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(FireBlockRenderer.spinDegrees(0.3)));
                s = 0.45F + 0.5F * charge + 0.25F * beat;
                // Only the first, stronger beat can turn the block white, because the second beat
                // peaks at 0.7.
                white = beat > 0.9F;
            }
            s *= riseScale(rise);
            poseStack.m_85841_(s, s, s);
            poseStack.m_252880_(-0.5F, -0.5F, -0.5F);
            // Every overhead charge block is drawn through the TNT-minecart helper at full
            // brightness, so it can flash white on its own schedule.
            net.minecraft.client.renderer.entity.TntMinecartRenderer.m_234661_(
                    net.minecraft.client.Minecraft.m_91087_().m_91289_(),
                    floating.displayState(inner), poseStack, event.getMultiBufferSource(),
                    0xF000F0, white);
            poseStack.m_85849_();
        }

        private static void renderTntOverHead(RenderPlayerEvent.Post event, Player player) {
            float ticks = player.m_21252_() + event.getPartialTick();
            boolean nuke = tntNuke(player);
            // Normal TNT reaches full progress at 80 ticks and a nuke at 200, the same as in the
            // first-person view.
            float progress = Mth.m_14036_(ticks / (nuke ? 200.0F : 80.0F), 0.0F, 1.0F);
            com.mojang.blaze3d.vertex.PoseStack poseStack = event.getPoseStack();
            poseStack.m_85836_();
            float bobbing = Mth.m_14031_(ticks * 0.3F) * 0.05F;
            float rise = riseFromHand(poseStack, player, event.getPartialTick(),
                    player.m_20206_() + 0.45F);
            // A nuke lifts up to 1.3 extra blocks at full progress, on top of a bob of ±0.05.
            poseStack.m_252880_(0.0F, player.m_20206_() + 0.45F + bobbing + (nuke ? 1.3F * progress : 0.0F), 0.0F);
            poseStack.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(
                    FireBlockRenderer.spinDegrees() * (nuke ? 1.0F + 6.0F * progress : 1.0F + 2.0F * progress)));
            if (nuke) poseStack.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(
                    FireBlockRenderer.spinDegrees() * 2.0F * progress));
            // The nuke grows from 0.5 to 1.6. Normal TNT grows from 0.5 to about 0.65, pulsing
            // with the square of its progress.
            float s = (nuke ? 0.5F + 1.1F * progress
                    : 0.5F + 0.15F * progress * progress * (0.8F + 0.2F * Mth.m_14031_(ticks * 1.3F))) * riseScale(rise);
            poseStack.m_85841_(s, s, s);
            poseStack.m_252880_(-0.5F, -0.5F, -0.5F);
            ItemStack inner = FloatingBlock.inner(player.m_21211_());
            // Falls back to the default state of Blocks.f_50077_ when the inner item is not a
            // TntBlockItem.
            BlockState state = inner.m_41720_() instanceof com.ralsania.item.TntBlockItem tnt
                    ? tnt.displayState(inner) : net.minecraft.world.level.block.Blocks.f_50077_.m_49966_();
            net.minecraft.client.renderer.entity.TntMinecartRenderer.m_234661_(
                    net.minecraft.client.Minecraft.m_91087_().m_91289_(), state,
                    poseStack, event.getMultiBufferSource(), 0xF000F0, tntFlash(ticks, progress));
            poseStack.m_85849_();
        }

        private static BlockState chargeCore(ItemStack held) {
            // Red fire blocks show the red blast core; all others show the default state of
            // Blocks.f_50701_.
            return com.ralsania.item.FireBlockItem.isRed(FloatingBlock.inner(held))
                    ? ModBlocks.RED_BLAST_CORE.get().m_49966_()
                    : Blocks.f_50701_.m_49966_();
        }

        private static void renderArm(net.minecraft.client.Minecraft mc,
                                      net.minecraft.client.player.AbstractClientPlayer player,
                                      com.mojang.blaze3d.vertex.PoseStack poseStack,
                                      net.minecraft.client.renderer.MultiBufferSource buffer, int light,
                                      float equipProgress, float swingProgress, HumanoidArm arm) {
            // Every x offset and every y- and z-axis rotation below is multiplied by sign, so the
            // left arm mirrors the right.
            boolean right = arm != HumanoidArm.LEFT;
            float sign = right ? 1.0F : -1.0F;
            // The swing terms are derived from swingRoot, or from the raw swing progress, to shape
            // the swing's sideways, vertical and forward motion. At swing progress 0 all three are
            // 0.
            float swingRoot = Mth.m_14116_(swingProgress);
            float swingX = -0.3F * Mth.m_14031_(swingRoot * (float) Math.PI);
            float swingY = 0.4F * Mth.m_14031_(swingRoot * ((float) Math.PI * 2F));
            float swingZ = -0.4F * Mth.m_14031_(swingProgress * (float) Math.PI);
            // Places the arm at its rest position, lowered by 0.6 times equip progress and moved
            // by the shared hand bob.
            poseStack.m_252880_(sign * (swingX + 0.64000005F), swingY + -0.6F + equipProgress * -0.6F - 0.14F + FireBlockRenderer.handBob(), swingZ + -0.71999997F);
            poseStack.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(-16.0F));
            poseStack.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(sign * 45.0F));
            float twist = Mth.m_14031_(swingProgress * swingProgress * (float) Math.PI);
            float arc = Mth.m_14031_(swingRoot * (float) Math.PI);
            poseStack.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(sign * arc * 70.0F));
            poseStack.m_252781_(com.mojang.math.Axis.f_252403_.m_252977_(sign * twist * -20.0F));
            // These steps turn the player's model arm so it points into view from the lower corner
            // of the screen.
            poseStack.m_252880_(sign * -1.0F, 3.6F, 3.5F);
            poseStack.m_252781_(com.mojang.math.Axis.f_252403_.m_252977_(sign * 120.0F));
            poseStack.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(200.0F));
            poseStack.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(sign * -135.0F));
            poseStack.m_252880_(sign * 5.6F, 0.0F, 0.0F);
            // Requires the dispatcher to return a PlayerRenderer for the local player; the cast
            // fails otherwise.
            net.minecraft.client.renderer.entity.player.PlayerRenderer renderer =
                    (net.minecraft.client.renderer.entity.player.PlayerRenderer) mc.m_91290_().m_114382_(player);
            // Draws only the chosen arm through the player renderer, using the given light value.
            if (right) renderer.m_117770_(poseStack, buffer, light, player);
            else renderer.m_117813_(poseStack, buffer, light, player);
        }
    }
}
