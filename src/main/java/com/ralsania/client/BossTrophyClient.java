package com.ralsania.client;

import com.ralsania.boss.BossTrophies;
import com.ralsania.voiddim.eclipse.ModWyvernKing;
import com.ralsania.voiddim.eclipse.WyvernKingEntity;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Trophy presentation: a dummy instance of the boss entity, rendered small with its regular
 * renderer, both for the placed trophy block and for the trophy item. Its animation clock is the
 * level's game time.
 */
public final class BossTrophyClient {

    /**
     * Keyed by boss id; every entry was built in dummyLevel and is dropped when the level changes.
     */
    private static final Map<String, Entity> DUMMIES = new HashMap<>();
    private static final Set<String> BROKEN = new HashSet<>(); // boss ids whose dummy crashed
    /**
     * Compared by identity with the level passed in.
     */
    private static Level dummyLevel;

    private BossTrophyClient() {}

    /** Item renderer that draws the trophy's boss instead of a flat item model. */
    public static BlockEntityWithoutLevelRenderer itemRenderer() {
        // Created on the first call and reused afterwards.
        if (item == null) {
            var mc = Minecraft.m_91087_();
            item = new BlockEntityWithoutLevelRenderer(mc.m_167982_(), mc.m_167973_()) {
                @Override
                public void m_108829_(ItemStack stack, ItemDisplayContext ctx, PoseStack ps,
                        MultiBufferSource buf, int light, int overlay) {
                    renderItem(stack, ctx, ps, buf, light);
                }
            };
        }
        return item;
    }

    private static BlockEntityWithoutLevelRenderer item;

    /**
     * One cached dummy entity per boss id, rebuilt when the level changes. Returns null for
     * unknown ids and for bosses whose dummy failed before.
     */
    private static Entity dummy(String id, Level level) {
        // A new level rebuilds every dummy, but BROKEN is kept, so a failed id stays disabled
        // across levels.
        if (dummyLevel != level) {
            DUMMIES.clear();
            dummyLevel = level;
        }
        if (BROKEN.contains(id)) return null; // never re-enter a constructor that already threw
        // A null result is not stored, so an unknown id is looked up in the registry again on
        // every call.
        return DUMMIES.computeIfAbsent(id, k -> {
            EntityType<?> t = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(k));
            try {
                return t == null ? null : t.m_20615_(level);
            } catch (Throwable ex) {
                BROKEN.add(k); // a boss whose constructor dies must not crash every frame
                return null;
            }
        });
    }

    /**
     * Renders the boss entity scaled to fit, centered in a unit block space, bobbing and spinning.
     * @param time the animation clock (game time + partial tick)
     */
    static void mini(PoseStack ps, MultiBufferSource buf, int light, String id, float time,
            float partial, float spin) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || id == null) return;
        Entity e = dummy(id, mc.f_91073_);
        if (e == null) return;
        // The cast drops the fractional part; partial is passed separately to the renderer.
        e.f_19797_ = (int) time; // tick-based animations follow the trophy clock
        if (e instanceof WyvernKingEntity k) {
            k.trophyPose(time);
        }
        // Fits the larger size value into 0.62 of a block: size 3 gives k of about 0.21, and
        // anything under 0.5 counts as 0.5, capping k at 1.24.
        float size = Math.max(e.m_20205_(), e.m_20206_());
        float k = 0.62F / Math.max(0.5F, size);
        ps.m_85836_();
        ps.m_85837_(0.5, 0.12 + Mth.m_14031_(time * 0.08F) * 0.05, 0.5);
        ps.m_252781_(Axis.f_252436_.m_252977_(spin));
        ps.m_85841_(k, k, k);
        // A failed render is caught so the pose pushed above is still popped, and the id is never
        // rendered again.
        try {
            mc.m_91290_().m_114384_(e, 0.0, 0.0, 0.0, 0.0F, partial, ps, buf, light);
        } catch (Throwable ex) {
            BROKEN.add(id); // a misbehaving boss never crashes the client again
            DUMMIES.remove(id); // and leaves no half-built entity behind
        }
        ps.m_85849_();
    }

    private static void renderItem(ItemStack stack, ItemDisplayContext ctx, PoseStack ps,
            MultiBufferSource buf, int light) {
        Minecraft mc = Minecraft.m_91087_();
        boolean windTrophy = stack.m_150930_(ModWyvernKing.TROPHY_ITEM.get());
        // Wind trophies always show the wyvern king; other stacks name their boss, or give null
        // and draw nothing.
        String id = windTrophy ? "ralsania:wyvern_king" : BossTrophies.bossOf(stack);
        if (id == null || mc.f_91073_ == null) return;
        // In the GUI the model holds a fixed angle; elsewhere it spins with the clock.
        float time = mc.f_91073_.m_46467_() + mc.m_91296_();
        boolean gui = ctx == ItemDisplayContext.GUI;
        if (gui && buf instanceof MultiBufferSource.BufferSource src) {
            // Flush pending GUI draws and switch to entity-in-inventory lighting for the model.
            src.m_109911_();
            Lighting.m_166384_();
        }
        // In the GUI the spin is fixed at 200; elsewhere it advances 1.2 per tick of the clock.
        mini(ps, buf, light, id, time, mc.m_91296_(), gui ? 200F : time * 1.2F);
        // Same test as before the draw, so the flush and lighting switch are undone only where
        // they were made.
        if (gui && buf instanceof MultiBufferSource.BufferSource src) {
            src.m_109911_();
            Lighting.m_84931_(); // back to item lighting for the rest of the UI
        }
    }

    /** Block entity renderer for placed trophies; registered in {@link Setup}. */
    public static class Renderer implements BlockEntityRenderer<BossTrophies.TrophyEntity> {
        /**
         * The context is not needed; drawing goes through mini().
         */
        public Renderer(BlockEntityRendererProvider.Context ctx) {}

        @Override
        public void m_6922_(BossTrophies.TrophyEntity be, float partial, PoseStack ps,
                MultiBufferSource buf, int light, int overlay) {
            if (be.m_58904_() == null || be.boss == null) return;
            float time = be.m_58904_().m_46467_() + partial;
            // Java's % keeps the sign, so this start angle lies between -359 and 359 and differs
            // between positions.
            long spin = be.m_58899_().m_121878_() % 360L;
            mini(ps, buf, light, be.boss, time, partial, spin + time * 0.6F);
        }
    }

    /** Bus-scoped: {@code EntityRenderersEvent} only ever fires on the mod bus. */
    @Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT,
            bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Setup {
        private Setup() {}

        @SubscribeEvent
        public static void registerTrophyRenderer(EntityRenderersEvent.RegisterRenderers event) {
            event.registerBlockEntityRenderer(BossTrophies.TROPHY_BE.get(), Renderer::new);
        }
    }
}
