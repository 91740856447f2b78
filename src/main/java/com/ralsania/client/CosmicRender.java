/*
 * Builds the render types that draw a starfield through the custom "ralsania:cosmic" shader, and
 * registers that shader and the named "cosmic" render type on the client mod bus. The shader
 * reaches the static field only through the registration callback, and withCamera writes the
 * camera angles into it whenever a cosmic shader shard asks for it. Block and armor variants each
 * come in a shader and a fallback form, and a switch type built by choose runs the setup and clear
 * of one or the other. Armor switch types are built lazily and kept per mask texture.
 */
package com.ralsania.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterNamedRenderTypesEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The shared cosmic look: a starfield drawn through the {@code ralsania:cosmic}
 * shader over block textures or armor masks.
 *
 * <p>Every cosmic render type switches between the shader version and a plain
 * fallback each time it is set up, using the fallback while
 * {@link ShaderCompat#active()} reports true.
 */
@Mod.EventBusSubscriber(modid = "ralsania", bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class CosmicRender {

    /** The starfield texture; {@code ralsania:textures/misc/manilium_cosmic.png}. */
    public static final ResourceLocation STARS = new ResourceLocation(
            "ralsania", "textures/misc/manilium_cosmic.png");

    /** The compiled shader, or null until it has loaded. */
    private static ShaderInstance shader;

    /**
     * Static holder only; it is never instantiated.
     */
    private CosmicRender() { }

    /** Did the shader compile? */
    public static boolean shaderLoaded() {
        // Stays false until registerShaders' callback has stored a shader, for example if the
        // shader resources failed to load.
        return shader != null;
    }

    /** Hands the current camera rotation to the shader on its way out. */
    private static ShaderInstance withCamera() {
        // Before the shader has loaded, this skips the uniform write and hands null to the shard.
        if (shader != null) {
            Camera cam =
                    Minecraft.m_91087_()
                            .f_91063_.m_109153_();
            // The uniform is looked up by name on every call and gets both camera angles divided
            // by 360, so an angle of 180 is sent as 0.5.
            shader.m_173356_("CameraRot")
                    .m_7971_(cam.m_90590_() / 360f, cam.m_90589_() / 360f);
        }
        return shader;
    }

    /**
     * Throws IOException when the ShaderInstance cannot read its resources, which leaves the
     * shader field null.
     */
    @SubscribeEvent
    public static void registerShaders(RegisterShadersEvent event)
            throws IOException {
        // The lambda parameter shadows the static field, which is why the assignment names
        // CosmicRender.shader explicitly.
        event.registerShader(
                new ShaderInstance(event.getResourceProvider(),
                        new ResourceLocation("ralsania", "cosmic"),
                        DefaultVertexFormat.f_85812_),
                shader -> CosmicRender.shader = shader);
    }

    @SubscribeEvent
    public static void registerRenderTypes(RegisterNamedRenderTypesEvent
                                                   event) {
        // Touching Types.COSMIC_SWITCH here initializes Types, which builds COSMIC,
        // COSMIC_FALLBACK and then the switch. The name "cosmic" therefore resolves to the switch,
        // not to the raw shader type.
        event.register("cosmic", RenderType.m_110466_(), Types.COSMIC_SWITCH);
    }

    /**
     * One switch type per distinct mask; the same mask always gets the same instance back. This is
     * a plain HashMap, and nothing in this class ever removes entries.
     */
    private static final Map<ResourceLocation, RenderType> ARMOR = new HashMap<>();

    /** Cosmic armor render type for the given mask texture, cached per mask. */
    public static RenderType armor(ResourceLocation mask) {
        // Each new mask builds three render types: the shader one, the fallback and the switch.
        // Every armor switch shares one name, so they differ only as instances.
        return ARMOR.computeIfAbsent(mask, m -> Types.choose(
                "ralsania_cosmic_armor_switch", Types.armor(m), Types.armorFallback(m)));
    }

    /**
     * Builds the cosmic render types; extends RenderType to reach its protected
     * state shards.
     */
    private static final class Types extends RenderType {

        /**
         * Slot order matters: the mask is bound first and STARS second, mirroring COSMIC, where
         * the f_39692_ texture takes the first slot.
         */
        static RenderType armor(ResourceLocation mask) {
            return RenderType.m_173215_("ralsania_cosmic_armor",
                    DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS,
                    256, true, true, RenderType.CompositeState.m_110628_()
                            .m_173292_(new ShaderStateShard(CosmicRender::withCamera))
                            .m_173290_(MultiTextureStateShard
                                    .m_173127_()
                                    .m_173132_(mask, false, false)
                                    .m_173132_(CosmicRender.STARS, false, false)
                                    .m_173131_())
                            .m_110685_(f_110139_)
                            .m_110661_(f_110110_)
                            .m_110669_(f_110119_)
                            .m_110687_(f_110115_)
                            .m_110691_(false));
        }

        /**
         * Static fields initialize in textual order, so COSMIC and COSMIC_FALLBACK must stay above
         * COSMIC_SWITCH. Otherwise choose would capture nulls and fail at setup.
         */
        static final RenderType COSMIC = RenderType.m_173215_(
                "ralsania_cosmic", DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS, 256, true, true,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(new ShaderStateShard(CosmicRender::withCamera))
                        .m_173290_(MultiTextureStateShard
                                .m_173127_()
                                .m_173132_(InventoryMenu.f_39692_, false, false)
                                .m_173132_(CosmicRender.STARS, false, false)
                                .m_173131_())
                        .m_110685_(f_110139_)
                        .m_110691_(true));

        /**
         * Uses the vanilla shader shard f_234323_ with a single texture. No starfield is bound,
         * and it adds the f_110154_ shard that COSMIC lacks.
         */
        static final RenderType COSMIC_FALLBACK = RenderType.m_173215_(
                "ralsania_cosmic_fallback", DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS, 256, true, true,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(Types.f_234323_)
                        .m_173290_(new TextureStateShard(
                                InventoryMenu.f_39692_, false, false))
                        .m_110685_(f_110139_)
                        .m_110677_(f_110154_)
                        .m_110691_(true));

        /** Registered as the "cosmic" named render type. */
        static final RenderType COSMIC_SWITCH = choose("ralsania_cosmic_switch",
                COSMIC, COSMIC_FALLBACK);

        /** Fallback armor: the mask texture alone, drawn with a vanilla shader. */
        static RenderType armorFallback(ResourceLocation mask) {
            // Keeps the armor type's shards, but uses the vanilla shader f_234323_ with the mask
            // as the only texture, and adds f_110154_.
            return RenderType.m_173215_("ralsania_cosmic_armor_fallback",
                    DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS,
                    256, true, true, RenderType.CompositeState.m_110628_()
                            .m_173292_(Types.f_234323_)
                            .m_173290_(new TextureStateShard(mask, false, false))
                            .m_110685_(f_110139_)
                            .m_110661_(f_110110_)
                            .m_110677_(f_110154_)
                            .m_110669_(f_110119_)
                            .m_110687_(f_110115_)
                            .m_110691_(false));
        }

        /** Picks the normal or fallback render state each time this type is set up. */
        static RenderType choose(String name, RenderType normal, RenderType fallback) {
            // The switch takes the same format, mode, buffer size 256 and flags as the types it
            // wraps, so the vertices buffered for it suit either one. Setup and clear each call
            // ShaderCompat.active() at their own moment. When it returns true, the fallback's
            // setup runs and draws the plain texture.
            return new Types(name, DefaultVertexFormat.f_85812_,
                    VertexFormat.Mode.QUADS, 256, true, true,
                    () -> (ShaderCompat.active() ? fallback : normal).m_110185_(),
                    () -> (ShaderCompat.active() ? fallback : normal).m_110188_());
        }

        /**
         * Opens RenderType's protected constructor, so choose can pass its own setup and clear
         * runnables.
         */
        private Types(String name, VertexFormat format, VertexFormat.Mode mode,
                      int size, boolean affectsCrumbling, boolean sortOnUpload,
                      Runnable setup, Runnable clear) {
            super(name, format, mode, size, affectsCrumbling, sortOnUpload,
                    setup, clear);
        }
    }
}
