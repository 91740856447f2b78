/*
 * Runs once per launch, after the world and player have been present for 60 client ticks, and only
 * when the export directory property is set. It renders every registered item except air into one
 * reused 64×64 offscreen target, using the GUI item renderer under a 16-unit orthographic
 * projection. It then reads the pixels back and writes one PNG per item. A failure on one item is
 * logged and skipped. The previous projection and vertex sorting are saved before the loop and
 * restored after it.
 */
package com.ralsania.client;

import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.io.File;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Matrix4f;

/**
 * TEMPORÁRIO — exporta o render de cada item registrado (mesmo pipeline da GUI:
 * projeção ortográfica 16×16, GuiGraphics.m_280480_) para PNG em 64×64.
 * Roda uma única vez com {@code -Dralsania.exporticons=/caminho/icones},
 * 60 ticks depois de o mundo estar carregado.
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
public final class DevIconExport {
    private static final org.slf4j.Logger LOGGER = com.mojang.logging.LogUtils.getLogger();
    /**
     * When the property is absent this stays null and every tick returns at once.
     */
    private static final String DIR = System.getProperty("ralsania.exporticons");
    private static int ticks;
    private static boolean done;

    private DevIconExport() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        Minecraft mc = Minecraft.m_91087_();
        if (DIR == null || done) return;
        if (e.phase != TickEvent.Phase.END || mc.f_91073_ == null || mc.f_91074_ == null || ++ticks < 60) return;
        // Set before any rendering, so the export never repeats, even if something outside the
        // per-item try throws.
        done = true;
        File dir = new File(DIR);
        dir.mkdirs();
        int n = 0, size = 64;
        TextureTarget target = new TextureTarget(size, size, true, Minecraft.f_91002_);
        // Copied because setProjectionMatrix replaces the projection for each item; the copy is
        // restored after the loop.
        Matrix4f oldProj = new Matrix4f(RenderSystem.getProjectionMatrix());
        VertexSorting oldSort = RenderSystem.getVertexSorting();
        for (Item it : ForgeRegistries.ITEMS) {
            if (it == Items.f_41852_) continue; // air
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(it);
            if (id == null) continue;
            try {
                target.m_83931_(0, 0, 0, 0);
                target.m_83954_(Minecraft.f_91002_);
                target.m_83947_(true);
                // The 0..16 ortho range stretches the 16-unit GUI item over the whole 64-pixel
                // target, 4 pixels per unit; the -2000 translate below puts it inside the
                // 1000..3000 depth range.
                RenderSystem.setProjectionMatrix(
                        new Matrix4f().setOrtho(0, 16, 16, 0, 1000, 3000), VertexSorting.f_276633_);
                PoseStack mv = RenderSystem.getModelViewStack();
                mv.m_85836_();
                // The pop in finally keeps the model-view stack balanced for the next item, even
                // if rendering throws.
                try {
                    mv.m_166856_();
                    mv.m_252880_(0, 0, -2000);
                    RenderSystem.applyModelViewMatrix();
                    GuiGraphics gg = new GuiGraphics(mc, mc.m_91269_().m_110104_());
                    gg.m_280480_(new ItemStack(it), 0, 0);
                    gg.m_280262_();
                } finally {
                    mv.m_85849_();
                    RenderSystem.applyModelViewMatrix();
                }
                try (NativeImage img = new NativeImage(size, size, false)) {
                    RenderSystem.bindTexture(target.m_83975_());
                    img.m_85045_(0, false);
                    img.m_85122_();
                    // For example, id minecraft:stone becomes minecraft_stone.png.
                    img.m_85056_(new File(dir, id.m_135827_() + "_" + id.m_135815_() + ".png"));
                }
                n++;
            } catch (Exception ex) {
                LOGGER.warn("Icone {} falhou: {}", id, ex.toString());
            }
        }
        target.m_83930_();
        RenderSystem.setProjectionMatrix(oldProj, oldSort);
        // Binds the main framebuffer again, since the offscreen target was the last one bound for
        // writing.
        mc.m_91385_().m_83947_(true);
        LOGGER.info("MBICONS exportados: {}", n);
    }
}
