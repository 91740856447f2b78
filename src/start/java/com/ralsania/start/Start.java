/*
 * Loads the mod by hand. It builds a mod event bus, constructs RalsaNia and registers the mod's
 * annotated subscriber classes, found by scanning its class files. It then posts the registry,
 * attribute, spawn, capability and common-setup events in that order and creates a
 * MinecraftServer. As client it goes on to post the client events and keeps what they yield in a
 * Loaded. That one Loaded is cached in a static field, so later calls reuse it, and a client
 * request after a server load adds only the client part. main loads once and prints the mod's
 * registry entries, network messages and commands, and as client also its renderers, screens, key
 * mappings and overlays.
 */
package com.ralsania.start;

import com.ralsania.RalsaNia;
import com.ralsania.network.ModNetwork;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterItemDecorationsEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.api.BusBuilder;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Loads RalsaNia as Forge's loader would, as a dedicated server or as a client, and prints what the mod
 * registered. Forge's loader is not to be had here, so this example does its part and no more: it is not
 * part of the mod and its jar leaves it out.
 */
public final class Start {

    /** What one load of the mod gave: its mod bus, the running server and, as client, the client's registrations. */
    public static final class Loaded {
        /**
         * Not final: loadClient switches it to CLIENT once the client part has run, and load
         * checks it so that part is never posted twice.
         */
        public Dist dist;
        public final IEventBus modBus;
        public final MinecraftServer server;
        /**
         * These collections are filled only by loadClient, so they stay empty after a
         * dedicated-server load.
         */
        public final List<KeyMapping> keyMappings = new ArrayList<>();
        public final Map<EntityType<?>, EntityRenderer<?>> entityRenderers = new LinkedHashMap<>();
        /**
         * Keyed by the types exactly as the RegisterRenderers event hands them out, hence Object.
         */
        public final Map<Object, BlockEntityRenderer<?>> blockEntityRenderers = new LinkedHashMap<>();
        public final List<String> overlays = new ArrayList<>();

        Loaded(Dist dist, IEventBus modBus, MinecraftServer server) {
            this.dist = dist;
            this.modBus = modBus;
            this.server = server;
        }
    }

    /**
     * The single cached load, guarded by load being synchronized. A second loadCommon would build
     * a second bus and construct RalsaNia again.
     */
    private static Loaded loaded;

    private Start() {
    }

    /**
     * Loads the mod once for this JVM: the registries, common setup and a starting server; as client the
     * client's setup too. A later call for the client loads the client's part on top of a server load.
     */
    public static synchronized Loaded load(Dist dist) {
        // The first call decides the base load. A client first call therefore does the common and
        // client parts in one go.
        if (loaded == null) loaded = loadCommon(dist);
        // A server load followed by a client request. Subscribers that run on both sides were
        // registered by the first load, so only the client-only ones are added (true) before the
        // client events are posted.
        if (dist == Dist.CLIENT && loaded.dist != Dist.CLIENT) {
            FMLEnvironment.dist = Dist.CLIENT;
            subscribe(loaded.modBus, Dist.CLIENT, true);
            loaded = loadClient(loaded);
        }
        return loaded;
    }

    private static Loaded loadCommon(Dist dist) {
        // FMLEnvironment.dist is set before RalsaNia is constructed, so code run from the mod's
        // constructor that reads it sees the requested side.
        FMLEnvironment.dist = dist;
        IEventBus modBus = BusBuilder.builder().build();
        // The bus is put into the loading context before new RalsaNia(), so it is in place when
        // the mod's constructor runs.
        FMLJavaModLoadingContext.get().setModEventBus(modBus);
        new RalsaNia();
        subscribe(modBus, dist, false);

        // One RegisterEvent per registry, posted after subscribe so the annotated subscribers
        // receive them too.
        for (ForgeRegistry<?> registry : ForgeRegistry.all()) modBus.post(new RegisterEvent(registry));
        EntityAttributeCreationEvent created = new EntityAttributeCreationEvent();
        modBus.post(created);
        // Created attributes are copied into DefaultAttributes before the modification event is
        // processed, because the additions below start from those defaults.
        created.getAttributes().forEach(DefaultAttributes::put);
        EntityAttributeModificationEvent modified = new EntityAttributeModificationEvent();
        modBus.post(modified);
        for (EntityAttributeModificationEvent.Added a : modified.getAdded()) {
            // Each addition rebuilds the type's whole supplier. The builder starts from the
            // current defaults (m_22297_), adds the attribute with its base value or with the
            // given value, and the result replaces the entry. Several additions for one type
            // therefore chain, each seeing the ones before it.
            AttributeSupplier.Builder b = new AttributeSupplier.Builder(DefaultAttributes.m_22297_(a.entityType()));
            DefaultAttributes.put(a.entityType(), (a.value() == null ? b.m_22266_(a.attribute())
                    : b.m_22268_(a.attribute(), a.value())).m_22265_());
        }
        modBus.post(new SpawnPlacementRegisterEvent());
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new FMLCommonSetupEvent());

        MinecraftServer server = new MinecraftServer();
        ServerLifecycleHooks.setCurrentServer(server);
        // Commands are posted on the game bus, not the mod bus; main later reads them back from
        // this same dispatcher root.
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));
        server.m_129785_().forEach(ForgeChunkManager::validateTickets);

        Loaded result = new Loaded(dist, modBus, server);
        // As client, the client part follows at once and sets dist to CLIENT.
        return dist == Dist.CLIENT ? loadClient(result) : result;
    }

    private static Loaded loadClient(Loaded result) {
        IEventBus modBus = result.modBus;
        modBus.post(new FMLClientSetupEvent());

        EntityRenderersEvent.RegisterLayerDefinitions layers = new EntityRenderersEvent.RegisterLayerDefinitions();
        modBus.post(layers);
        Minecraft mc = Minecraft.m_91087_();
        EntityModelSet models = mc.m_167973_();
        // Layer definitions are baked into the model set before any renderer is built, because the
        // renderer providers receive that same set through their contexts.
        layers.getLayers().forEach((location, definition) -> models.put(location, definition.get()));

        EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
        modBus.post(renderers);
        EntityRenderDispatcher dispatcher = mc.m_91290_();
        // All entity renderers share one context, built with a new ItemInHandRenderer and a new
        // ModelManager.
        EntityRendererProvider.Context entityContext = new EntityRendererProvider.Context(dispatcher, mc.m_91291_(),
                mc.m_91289_(), new ItemInHandRenderer(), new ModelManager(), models, mc.f_91062_);
        renderers.getEntityRenderers().forEach((type, provider) ->
                result.entityRenderers.put(type, provider.m_174009_(entityContext)));
        // The built renderers are copied into the dispatcher's map, so the dispatcher holds the
        // same renderer objects for those types.
        dispatcher.renderers.putAll(result.entityRenderers);
        BlockEntityRendererProvider.Context blockContext = new BlockEntityRendererProvider.Context(mc.m_167982_(),
                mc.m_91289_(), mc.m_91291_(), dispatcher, models, mc.f_91062_);
        renderers.getBlockEntityRenderers().forEach((type, provider) ->
                result.blockEntityRenderers.put(type, provider.m_173570_(blockContext)));

        Map<String, EntityRenderer<?>> skins = new LinkedHashMap<>();
        // Two player renderers, keyed default and slim (slim flag true), are passed along with the
        // entity renderers. AddLayers listeners can then reach both the players and the mod's
        // entities.
        skins.put("default", new PlayerRenderer(entityContext, false));
        skins.put("slim", new PlayerRenderer(entityContext, true));
        modBus.post(new EntityRenderersEvent.AddLayers(skins, result.entityRenderers));

        RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent();
        modBus.post(keys);
        result.keyMappings.addAll(keys.getMappings());
        RegisterGuiOverlaysEvent overlays = new RegisterGuiOverlaysEvent();
        modBus.post(overlays);
        // Only the overlay ids are kept, in registration order.
        overlays.getRegistrations().forEach(r -> result.overlays.add(r.id()));
        modBus.post(new RegisterParticleProvidersEvent());
        modBus.post(new RegisterColorHandlersEvent.Block());
        modBus.post(new RegisterColorHandlersEvent.Item());
        modBus.post(new RegisterDimensionSpecialEffectsEvent());
        modBus.post(new RegisterItemDecorationsEvent());
        modBus.post(new RegisterShadersEvent(mc.m_91098_()));
        modBus.post(new ModelEvent.RegisterAdditional());
        modBus.post(new ModelEvent.BakingCompleted(new ModelManager()));
        // Marks the load as client, which is what stops load from running this part again.
        result.dist = Dist.CLIENT;
        return result;
    }

    /** Registers every @Mod.EventBusSubscriber class of the mod that runs on this side on its bus. */
    private static void subscribe(IEventBus modBus, Dist dist, boolean onlyClientOnly) {
        for (Class<?> c : modClasses()) {
            Mod.EventBusSubscriber s = c.getAnnotation(Mod.EventBusSubscriber.class);
            // A class is skipped unless it carries the annotation and lists this dist among its
            // sides.
            if (s == null || !Arrays.asList(s.value()).contains(dist)) continue;
            // With onlyClientOnly set, only annotations that name exactly one side, which by the
            // check above is this dist, are taken. For example, {CLIENT} passes, while {CLIENT,
            // DEDICATED_SERVER} is left to the earlier load.
            if (onlyClientOnly && s.value().length != 1) continue;
            (s.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
        }
    }

    private static List<Class<?>> modClasses() {
        List<Class<?>> out = new ArrayList<>();
        try {
            // The classes are found on disk from the location RalsaNia was loaded from, which is
            // expected to be a directory holding com/ralsania.
            Path root = Path.of(RalsaNia.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            try (Stream<Path> files = Files.walk(root.resolve("com/ralsania"))) {
                // Sorting the paths gives the same registration order on every run.
                for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class")).sorted()::iterator) {
                    // Turns com/ralsania/x/Y.class into com.ralsania.x.Y; nested classes keep
                    // their $ names.
                    String name = root.relativize(p).toString().replace(root.getFileSystem().getSeparator(), ".").replaceAll("\\.class$", "");
                    // Classes of this start package are left out of the subscriber scan.
                    if (name.startsWith("com.ralsania.start.")) continue;
                    // With initialize false the class is only loaded, so its static initializers
                    // run only when it is first used.
                    out.add(Class.forName(name, false, Start.class.getClassLoader()));
                }
            }
        } catch (IOException | URISyntaxException | ClassNotFoundException e) {
            // Any failure to list or load a class aborts the whole load.
            throw new IllegalStateException("cannot list the mod's classes", e);
        }
        return out;
    }

    public static void main(String[] args) {
        // Only a first argument of exactly "client" loads a client; no argument or any other value
        // loads a dedicated server.
        Dist dist = args.length > 0 && args[0].equals("client") ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        Loaded l = load(dist);
        System.out.println("RalsaNia loaded as " + dist);
        for (ForgeRegistry<?> registry : ForgeRegistry.all()) {
            // Only entries in the mod's namespace are listed, and a registry is printed only if it
            // has at least one.
            List<String> ids = registry.getEntries().stream().map(e -> e.getKey().m_135782_())
                    .filter(k -> k.m_135827_().equals(RalsaNia.MOD_ID)).map(Object::toString).toList();
            if (!ids.isEmpty()) System.out.println(registry.getRegistryName() + " (" + ids.size() + "): " + ids);
        }
        List<String> messages = ModNetwork.CHANNEL.getMessages().stream()
                .map(m -> m.id() + "=" + m.type().getSimpleName()).toList();
        System.out.println("network " + ModNetwork.CHANNEL.getName() + " (" + messages.size() + "): " + messages);
        System.out.println("commands: " + l.server.m_129892_().m_82094_().getRoot().getChildren().stream()
                .map(n -> "/" + n.getName()).toList());
        // The client-only collections are empty after a server load, so printing stops here.
        if (dist != Dist.CLIENT) return;
        System.out.println("entity renderers (" + l.entityRenderers.size() + "): " + l.entityRenderers.entrySet().stream()
                .map(e -> ForgeRegistries.ENTITY_TYPES.getKey(e.getKey()) + "=" + e.getValue().getClass().getSimpleName()).toList());
        System.out.println("block entity renderers (" + l.blockEntityRenderers.size() + "): " + l.blockEntityRenderers.values()
                .stream().map(r -> r.getClass().getSimpleName()).toList());
        System.out.println("screens (" + MenuScreens.registered().size() + "): " + MenuScreens.registered().keySet().stream()
                .map(t -> String.valueOf(ForgeRegistries.MENU_TYPES.getKey(t))).toList());
        System.out.println("key mappings (" + l.keyMappings.size() + "): " + l.keyMappings.stream().map(KeyMapping::getName).toList());
        System.out.println("overlays (" + l.overlays.size() + "): " + l.overlays);
    }
}
