package com.ralsania.client;

import com.ralsania.entity.AlliedWardenEntity;
import com.ralsania.item.FloatingBlock;
import com.ralsania.item.SculkBlockItem;
import com.ralsania.registry.ModParticles;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.WardenModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SonicBoomParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.layers.WardenEmissiveLayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;

/**
 * Client-only rendering for the purple sculk variants: the shades drawn on purple sculk blocks,
 * the purple sonic boom, and the purple allied warden's textures.
 */
public final class PurpleSculkClient {
	private PurpleSculkClient() {}

	// ---- Purple shades ----

	/** Draws the shades as emissive boxes when the stack holds a purple sculk block. */
	public static void shades(PoseStack pose, MultiBufferSource buffers, ItemStack stack, int light) {
		// Stacks that aren't purple sculk draw nothing, so this can be called for every rendered
		// stack.
		if (!purpleSculk(stack)) return;
		VertexConsumer vertex = buffers.m_6299_(RenderType.m_110458_(SolarGearRenderer.WHITE));
		int frame = 0x00050506;                   // very dark frame
		int lens = 0x001C1A26;                    // near-black lenses
		int lensTop = 0x003C3852;
		int shine = 0x00E8E8FF;
		// Packs 0xF0 (240) into both 16-bit halves, full block and sky light, so the shades look
		// the same in any surroundings.
		int maxLight = 0x00F000F0;
		float frontFace = 16f;
		// Lenses span z 16 to 17. The parts drawn later stick out a little further (strips to
		// 17.05, highlights to 17.10, frame to 17.15), so their faces never sit on a lens face.
		float lensDepth = 1f;                       // depth of the lenses in front of the face
		// Top band of the frame and the two lenses.
		SolarGearRenderer.box(vertex, pose, 0.8f, 10.4f, frontFace - 0.10f, 15.2f, 12.0f, frontFace + lensDepth + 0.15f, frame, maxLight);
		SolarGearRenderer.box(vertex, pose, 1.4f, 5.6f, frontFace, 7.4f, 10.6f, frontFace + lensDepth, lens, maxLight);
		SolarGearRenderer.box(vertex, pose, 8.6f, 5.6f, frontFace, 14.6f, 10.6f, frontFace + lensDepth, lens, maxLight);
		// Lighter strip along the top of each lens.
		SolarGearRenderer.box(vertex, pose, 1.6f, 8.8f, frontFace + lensDepth, 7.2f, 10.4f, frontFace + lensDepth + 0.05f, lensTop, maxLight);
		// The strip covers y 8.8 to 10.4 on the lens face, which rises 0.05 above the lens.
		SolarGearRenderer.box(vertex, pose, 8.8f, 8.8f, frontFace + lensDepth, 14.4f, 10.4f, frontFace + lensDepth + 0.05f, lensTop, maxLight);
		// Bottom rims of the lenses and the bridge between them.
		SolarGearRenderer.box(vertex, pose, 1.2f, 5.2f, frontFace - 0.05f, 7.6f, 5.8f, frontFace + lensDepth + 0.1f, frame, maxLight);
		SolarGearRenderer.box(vertex, pose, 8.4f, 5.2f, frontFace - 0.05f, 14.8f, 5.8f, frontFace + lensDepth + 0.1f, frame, maxLight);
		SolarGearRenderer.box(vertex, pose, 7.2f, 8.6f, frontFace, 8.8f, 10.0f, frontFace + lensDepth, frame, maxLight);
		// Bright highlights on each lens.
		float highlight = frontFace + lensDepth + 0.10f;
		// Highlights reach y 9.8, overlapping the top strips, but end at 17.10, in front of the
		// strips' 17.05.
		SolarGearRenderer.box(vertex, pose, 2.4f, 8.2f, frontFace + lensDepth, 3.4f, 9.8f, highlight, shine, maxLight);
		SolarGearRenderer.box(vertex, pose, 3.4f, 7.2f, frontFace + lensDepth, 4.2f, 8.4f, highlight, shine, maxLight);
		SolarGearRenderer.box(vertex, pose, 9.6f, 8.2f, frontFace + lensDepth, 10.6f, 9.8f, highlight, shine, maxLight);
		SolarGearRenderer.box(vertex, pose, 10.6f, 7.2f, frontFace + lensDepth, 11.4f, 8.4f, highlight, shine, maxLight);
		// Temple pieces along both sides.
		float templeBack = frontFace + 0.2f;
		// Temples run back from z 8 to 16.2 and sit just outside x 0 to 16, at -0.3 to 0.8 and
		// 15.2 to 16.3.
		SolarGearRenderer.box(vertex, pose, -0.3f, 10.4f, 8f, 0.8f, 11.6f, templeBack, frame, maxLight);
		SolarGearRenderer.box(vertex, pose, 15.2f, 10.4f, 8f, 16.3f, 11.6f, templeBack, frame, maxLight);
	}

	/** True when the stack holds a purple sculk block. */
	private static boolean purpleSculk(ItemStack stack) {
		// The purple check runs only once the inner item is a SculkBlockItem.
		return FloatingBlock.innerItem(stack) instanceof SculkBlockItem && SculkBlockItem.isPurple(stack);
	}

	// ---- Purple Warden ----

	/** True when a purple allied warden is within 24 blocks of ({@code x}, {@code y}, {@code z}). */
	private static boolean nearPurpleWarden(ClientLevel level, double x, double y, double z) {
		// One warden whose purple() is true is enough; the search starts from a single point at
		// the given position.
		return !level.m_6443_(AlliedWardenEntity.class, new AABB(x, y, z, x, y, z).m_82400_(24.0),
				AlliedWardenEntity::purple).isEmpty();
	}

	// Sprites of the purple sonic boom, captured when its provider is registered.
	private static SpriteSet purpleBoom;

	public static void registerParticles(RegisterParticleProvidersEvent event) {
		// The purple boom's own provider also remembers its sprites for the vanilla boom below.
		event.registerSpriteSet(ModParticles.PURPLE_SONIC_BOOM.get(), sprites -> {
			purpleBoom = sprites;
			return (type, level, x, y, z, dirX, dirY, dirZ) -> new Boom(level, x, y, z, dirX, sprites);
		});
		// A vanilla sonic boom near a purple warden uses the purple sprites.
		event.registerSpriteSet(ParticleTypes.f_235902_, sprites -> (type, level, x, y, z, dirX, dirY, dirZ) ->
				new Boom(level, x, y, z, dirX, purpleBoom == null || !nearPurpleWarden(level, x, y, z) ? sprites : purpleBoom));
	}

	private static class Boom extends SonicBoomParticle {
		Boom(ClientLevel level, double x, double y, double z, double size, SpriteSet sprites) {
			super(level, x, y, z, size, sprites);
		}
	}

	// ---- Purple Warden textures ----

	private static ResourceLocation vanilla(String name) {
		// With no namespace the location is in "minecraft", e.g. "warden" gives
		// minecraft:textures/entity/warden/warden.png.
		return new ResourceLocation("textures/entity/warden/" + name + ".png");
	}

	private static ResourceLocation purple(String name) {
		// "warden" gives ralsania:textures/entity/warden/purple_warden.png, so every layer name
		// needs a matching purple_ texture.
		return new ResourceLocation("ralsania", "textures/entity/warden/purple_" + name + ".png");
	}

	// A WardenEmissiveLayer gets its texture at construction, so each layer keeps two instances and
	// picks one per entity at render time.
	private static class Swap extends RenderLayer<AlliedWardenEntity, WardenModel<AlliedWardenEntity>> {
		private final WardenEmissiveLayer<AlliedWardenEntity, WardenModel<AlliedWardenEntity>> normal;
		private final WardenEmissiveLayer<AlliedWardenEntity, WardenModel<AlliedWardenEntity>> purple;

		Swap(RenderLayerParent<AlliedWardenEntity, WardenModel<AlliedWardenEntity>> parent, String tex,
				WardenEmissiveLayer.AlphaFunction<AlliedWardenEntity> alpha,
				WardenEmissiveLayer.DrawSelector<AlliedWardenEntity, WardenModel<AlliedWardenEntity>> parts) {
			super(parent);
			// Both instances share the alpha function and part selector, so they differ only in
			// texture.
			this.normal = new WardenEmissiveLayer<>(parent, vanilla(tex), alpha, parts);
			this.purple = new WardenEmissiveLayer<>(parent, purple(tex), alpha, parts);
		}

		/**
		 * Choosing on every call lets a warden switch colours as soon as purple() changes.
		 */
		@Override
		public void m_6494_(PoseStack pose, MultiBufferSource buffer, int light, AlliedWardenEntity entity, float limbSwing,
				float limbAmount, float partial, float age, float headYaw, float headPitch) {
			(entity.purple() ? this.purple : this.normal).m_6494_(pose, buffer, light,
					entity, limbSwing, limbAmount, partial, age, headYaw, headPitch);
		}
	}

	/** The body picks its texture per entity; the emissive layers pick a recolored variant to match. */
	public static class WardenRenderer extends MobRenderer<AlliedWardenEntity, WardenModel<AlliedWardenEntity>> {
		public WardenRenderer(EntityRendererProvider.Context ctx) {
			super(ctx, new WardenModel<>(ctx.m_174023_(ModelLayers.f_233548_)), 0.9f);

			// Layers draw in the order they are added.
			this.m_115326_(new Swap(this, "warden_bioluminescent_layer", (warden, pt, age) -> 1, WardenModel::m_233543_));
			this.m_115326_(new Swap(this, "warden_pulsating_spots_1", (warden, pt, age) -> Math.max(0, Mth.m_14089_(age * 0.045F) * 0.25F), WardenModel::m_233544_));
			// Same curve as spots_1 shifted by π, so the two spot layers alternate. Math.max keeps
			// the alpha at 0 or above.
			this.m_115326_(new Swap(this, "warden_pulsating_spots_2", (warden, pt, age) -> Math.max(0, Mth.m_14089_(age * 0.045F + (float) Math.PI) * 0.25F), WardenModel::m_233544_));
			this.m_115326_(new Swap(this, "warden", (warden, pt, age) -> warden.m_219467_(pt), WardenModel::m_233541_));
			this.m_115326_(new Swap(this, "warden_heart", (warden, pt, age) -> warden.m_219469_(pt), WardenModel::m_233542_));
		}

		@Override
		public ResourceLocation m_5478_(AlliedWardenEntity entity) {
			// Uses the same purple() test as Swap, so the body and its emissive layers always
			// match.
			return entity.purple() ? purple("warden") : vanilla("warden");
		}
	}
}
