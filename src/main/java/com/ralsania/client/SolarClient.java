/*
 * Registers client-side hooks for the solar gear on two event buses. The mod-bus class runs during
 * loading: it registers tint colors, the two extra sword models, a cooldown overlay on socketed
 * swords and item-model predicates. The Forge-bus class runs on every client tick and every player
 * render. The tick handler keeps one static flag between ticks, so holding the attack key sends
 * only one parry request per press. The render handler draws a sun orb and aura above a player
 * charging a Sun block, with size and brightness scaled by how long the item has been used.
 */
package com.ralsania.client;

import com.ralsania.item.FloatingBlock;
import com.ralsania.item.ManiliumSwordItem;
import com.ralsania.leviathan.BeastArmorDye;
import com.ralsania.leviathan.BeastSwordItem;
import com.ralsania.leviathan.ModLeviathan;
import com.ralsania.network.ModNetwork;
import com.ralsania.voiddim.solar.ModSolarGear;
import com.ralsania.voiddim.solar.SolarShieldItem;
import com.ralsania.voiddim.solar.SunBlockItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterItemDecorationsEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import org.joml.Matrix4f;

/** Client-only wiring for the solar gear — colors, models, decorations, item properties, parry input, charge effects. */
public final class SolarClient {

    /**
     * No instances; all work is done by the static handlers in the nested classes.
     */
    private SolarClient() {}

    /**
     * Subscribed on the mod bus for the client dist only, so none of these registrations run on a
     * dedicated server.
     */
    @Mod.EventBusSubscriber(modid = "ralsania", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class SolarModBus {
        private SolarModBus() {}

        @SubscribeEvent
        public static void registerSolarItemColors(RegisterColorHandlersEvent.Item event) {
            // Armor tint layers: layer 0 takes the stack's dyed color, layer 2 takes the
            // BeastArmorDye accent, and any other layer gets 0xFFFFFF, which leaves the texture
            // unchanged. The cast requires all four armor items to implement DyeableLeatherItem.
            event.register((stack, tint) -> tint == 0 ? ((DyeableLeatherItem) stack.m_41720_()).m_41121_(stack)
                            : tint == 2 ? BeastArmorDye.accent(stack) : 0xFFFFFF,
                    ModSolarGear.SOLAR_HELMET.get(), ModSolarGear.SOLAR_CHESTPLATE.get(),
                    ModSolarGear.SOLAR_LEGGINGS.get(), ModSolarGear.SOLAR_BOOTS.get());
            // Blades tint only layer 1: the fixed pale 0xFFF6C8 while fury is set, otherwise the
            // stack's accent color.
            event.register((stack, tint) -> {
                if (tint != 1) return 0xFFFFFF;
                return BeastSwordItem.fury(stack) ? 0xFFF6C8 : BeastArmorDye.accent(stack);
            }, ModSolarGear.SOLAR_DAGGER.get(), ModSolarGear.SOLAR_SWORD.get(), ModSolarGear.RADIANT_SWORD.get());
        }

        @SubscribeEvent
        public static void registerSolarModels(ModelEvent.RegisterAdditional event) {
            // Both sword models are registered as additional models, so they are loaded and baked
            // with the rest and can be fetched by ManiliumSwordRenderer.
            event.register(ManiliumSwordRenderer.SOLAR_MODEL);
            event.register(ManiliumSwordRenderer.RADIANT_MODEL);
        }

        /** Cooldown overlay for the block socketed in the sword. */
        @SubscribeEvent
        public static void registerSolarDecorations(RegisterItemDecorationsEvent event) {
            for (Item sword : new Item[]{ModSolarGear.SOLAR_SWORD.get(), ModSolarGear.RADIANT_SWORD.get()}) {
                // The decorator draws straight into the slot and returns false whether or not it
                // drew.
                event.register(sword, (gg, font, stack, x, y) -> {
                    ItemStack block = ManiliumSwordItem.getBlock(stack);
                    LocalPlayer player = Minecraft.m_91087_().f_91074_;
                    // Nothing is drawn for an empty socket or when there is no local player.
                    if (block.m_41619_() || player == null) return false;
                    // Cooldown fraction for the socketed block's item, interpolated by the frame's
                    // partial tick; 0 means no cooldown is running.
                    float charge = player.m_36335_().m_41521_(block.m_41720_(),
                            Minecraft.m_91087_().m_91296_());
                    if (charge > 0.0F) {
                        // The fill covers the slot from py down to the bottom, in proportion to
                        // the remaining cooldown: charge 0.25 gives py = y + floor(16 * 0.75) = y
                        // + 12, a 4-px strip, while charge 1 covers all 16 px.
                        int py = y + Mth.m_14143_(16.0F * (1.0F - charge));
                        // Integer.MAX_VALUE read as ARGB is 0x7FFFFFFF, which is white at alpha
                        // 127, so the slot stays visible under the fill.
                        gg.m_285944_(RenderType.m_286086_(),
                                x, py, x + 16, y + 16, Integer.MAX_VALUE);
                    }
                    return false;
                });
            }
        }

        @SubscribeEvent
        public static void solarClientSetup(FMLClientSetupEvent event) {
            // enqueueWork runs the predicate registration on the main thread rather than on the
            // parallel setup thread.
            event.enqueueWork(() -> {
                // The predicate is 1 only while the entity is using this exact stack (compared by
                // reference), so a second shield held in the other hand stays at 0.
                ItemProperties.register(ModSolarGear.SOLAR_SHIELD.get(),
                        new ResourceLocation("blocking"),
                        (stack, lvl, entity, seed) ->
                                entity != null && entity.m_6117_() && entity.m_21211_() == stack ? 1.0F : 0.0F);
                // Two independent predicates on the same blade let its model overrides react to
                // the chained and fury flags separately.
                ItemProperties.register(ModLeviathan.CHAOS_BLADE.get(),
                        new ResourceLocation("ralsania", "chain"),
                        (stack, lvl, entity, seed) -> BeastSwordItem.chained(stack) ? 1.0F : 0.0F);
                ItemProperties.register(ModLeviathan.CHAOS_BLADE.get(),
                        new ResourceLocation("ralsania", "fury"),
                        (stack, lvl, entity, seed) -> BeastSwordItem.fury(stack) ? 1.0F : 0.0F);
                // The spear reuses the shield's in-use check under the "throwing" key.
                ItemProperties.register(ModSolarGear.SOLAR_SPEAR.get(),
                        new ResourceLocation("throwing"),
                        (stack, lvl, entity, seed) ->
                                entity != null && entity.m_6117_() && entity.m_21211_() == stack ? 1.0F : 0.0F);
            });
        }

        /** Drops the cached armor model so it is rebuilt when renderer layers are added. */
        @SubscribeEvent
        public static void solarAddLayers(EntityRenderersEvent.AddLayers event) {
            SolarArmorModel.reset();
        }
    }

    @Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
    public static final class SolarForgeBus {
        /**
         * Attack-key state from the previous tick; comparing against it turns a held key into a
         * single press edge.
         */
        private static boolean attackWasDown;

        private SolarForgeBus() {}

        /** Pressing attack while blocking with the Solar Shield asks the server for a parry. */
        @SubscribeEvent
        public static void onSolarClientTick(TickEvent.ClientTickEvent event) {
            // Only the START phase counts; without this check the END phase would also run, and
            // the flag would be updated twice per tick.
            if (event.phase != TickEvent.Phase.START) return;
            Minecraft mc = Minecraft.m_91087_();
            // The key counts as down only with a player present and no screen open, so clicks
            // inside menus never parry.
            boolean down = mc.f_91074_ != null && mc.f_91080_ == null && mc.f_91066_.f_92096_.m_90857_();
            // Sends only on the press edge, while the player is using a SolarShieldItem that is
            // not on cooldown; the packet carries no shield data.
            if (down && !attackWasDown && mc.f_91074_.m_6117_()
                    && mc.f_91074_.m_21211_().m_41720_() instanceof SolarShieldItem shield
                    && !mc.f_91074_.m_36335_().m_41519_(shield)) {
                ModNetwork.CHANNEL.sendToServer(new ModNetwork.SolarParry());
            }
            // Stored on every START tick, so a key already held when blocking starts does not
            // parry until it is released and pressed again.
            attackWasDown = down;
        }

        /** While crouch-charging a Sun block: a spinning sun orb above the head with a rayed aura. */
        @SubscribeEvent
        public static void onSolarRenderPlayer(RenderPlayerEvent.Post event) {
            Player player = event.getEntity();
            // Runs only for a player who is using an item while crouching, where the used item
            // wraps a SunBlockItem according to FloatingBlock.innerItem.
            if (!player.m_6117_() || !player.m_6047_()
                    || !(FloatingBlock.innerItem(player.m_21211_()) instanceof SunBlockItem)) return;
            // Ticks of use plus the partial tick, divided by FULL_CHARGE_TICKS and clamped to
            // 0..1; halfway to FULL_CHARGE_TICKS gives 0.5.
            float charge = Mth.m_14036_((player.m_21252_() + event.getPartialTick()) / SunBlockItem.FULL_CHARGE_TICKS, 0.0F, 1.0F);
            float age = player.f_19797_ + event.getPartialTick();
            PoseStack pose = event.getPoseStack();
            pose.m_85836_();
            // Lifts everything above the head, from 0.9 blocks over the bounding-box height at no
            // charge to 1.4 blocks at full charge.
            pose.m_252880_(0.0F, player.m_20206_() + 0.9F + 0.5F * charge, 0.0F);
            pose.m_85836_(); // glowing sun orb
            // The spin on the first axis speeds up from 6 to 16 degrees per tick as charge grows;
            // the second axis adds a steady 4 degrees per tick of tumble.
            pose.m_252781_(Axis.f_252436_.m_252977_(age * (6.0F + 10.0F * charge)));
            pose.m_252781_(Axis.f_252529_.m_252977_(age * 4.0F));
            // Orb scale runs from 0.3 at no charge to 1.2 at full charge; the same s also sizes
            // the ring and the rays.
            float s = 0.3F + 0.9F * charge;
            pose.m_85841_(s, s, s);
            // Centers the unit block on the current origin, since the block renders over 0..1 on
            // each axis.
            pose.m_252880_(-0.5F, -0.5F, -0.5F);
            Minecraft.m_91087_().m_91289_().m_110912_(
                    ModSolarGear.SUN_ORB.get().m_49966_(), pose, event.getMultiBufferSource(),
                    15728880, OverlayTexture.f_118083_);
            // Pops only the orb's spin and scale and keeps the lift, so the aura stays centered on
            // the orb.
            pose.m_85849_();
            pose.m_252781_(Minecraft.m_91087_().m_91290_().m_253208_()); // rays face the eye
            pose.m_252781_(Axis.f_252403_.m_252977_(age * 3.0F)); // lazy spin
            VertexConsumer vc = event.getMultiBufferSource().m_6299_(RenderType.m_110502_());
            Matrix4f m = pose.m_85850_().m_252922_();
            // aura ring and rays grow brighter with the charge
            SolarRenderers.ring(vc, m, s * 0.55F, s * 1.3F, 0xFFF2B0, (int) (200.0F * charge), 0xFFC040, 0, 28);
            for (int i = 0; i < 10; i++) {
                // Ten rays, 36 degrees apart; even-indexed rays reach 2.0s and odd ones 1.5s, so
                // long and short alternate. Alpha is 220 * charge, so 110 at charge 0.5.
                float angle = i * (float) (Math.PI * 2.0D) / 10.0F;
                SolarRenderers.ray(vc, m, angle, s * 0.6F, s * (i % 2 == 0 ? 2.0F : 1.5F), 0.08F,
                        0xFFF6C0, (int) (220.0F * charge));
            }
            // Closes the outer push, leaving the event's pose stack as it was on entry.
            pose.m_85849_();
        }
    }
}
