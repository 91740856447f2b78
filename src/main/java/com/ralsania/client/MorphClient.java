package com.ralsania.client;

import com.ralsania.morph.Morph;
import com.ralsania.network.ModNetwork;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * Client side of the morph system. Keeps a dummy entity of the morphed type for every
 * morphed player, copies the player's pose + equipment onto it, and asks the renderer to
 * draw that dummy in the player's place (the player itself is cancelled).
 */
public final class MorphClient
{
    /**
     * Registered in MorphModBusEvents; presses are read once per client tick in onMorphClientTick.
     */
    public static final KeyMapping KEY = new KeyMapping("key.ralsania.morph",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_APOSTROPHE,
            "key.categories.ralsania");

    /**
     * Keyed by player entity id. An entry lives only while Morph.CLIENT holds that id: every sync
     * drops it and every client tick prunes it.
     */
    private static final Map<Integer, Entity> DUMMIES = new HashMap<>();
    /** Last state we reported to the server, so ability flips are sent, not spammed. */
    private static boolean abilitySent;

    private MorphClient()
    {
    }

    /** Applies a morph sync for an entity; an empty type clears the morph. */
    public static void onSync(int entity, String type)
    {
        if (type.isEmpty()) Morph.CLIENT.remove(entity);
        else Morph.CLIENT.put(entity, type);
        // Any sync discards the cached dummy, even one for the same type, so the next dummy() call
        // rebuilds it.
        DUMMIES.remove(entity);
        Minecraft mc = Minecraft.m_91087_();
        // Only players get m_6210_() called; a sync for an id not present in the world just
        // updates the map.
        if (mc.f_91073_ != null && mc.f_91073_.m_6815_(entity) instanceof Player p) p.m_6210_();
    }

    /** The renderable stand-in for a morphed player, or null. */
    @Nullable
    public static Entity dummy(Player player)
    {
        String id = Morph.CLIENT.get(player.m_19879_());
        if (id == null) return null;
        Entity d = DUMMIES.get(player.m_19879_());
        // A cached dummy is reused only while its m_9236_() is the same instance as the player's;
        // otherwise a new one is created and replaces it.
        if (d != null && d.m_9236_() == player.m_9236_()) return d;

        EntityType<?> type = Morph.type(id);
        // Unknown ids, throwing constructors and null results all give no dummy, and nothing is
        // cached, so creation is retried on the next call. The caller then renders the player as
        // usual.
        if (type == null) return null;
        try
        {
            d = type.m_20615_(player.m_9236_());
        }
        catch (RuntimeException e)
        {
            d = null;
        }
        if (d == null) return null;
        // Player id 42 gets dummy id -1000042.
        d.m_20234_(-1_000_000 - player.m_19879_()); // stable, never collides with real ids
        d.m_20225_(true);                           // the stand-in makes no sounds of its own
        DUMMIES.put(player.m_19879_(), d);
        return d;
    }

    /** Mirror the player's visuals onto his dummy. */
    private static void copy(Player p, Entity d)
    {
        // Runs on every render frame just before drawing, so the dummy mirrors the player as of
        // that frame.
        d.m_6034_(p.m_20185_(), p.m_20186_(), p.m_20189_());
        d.f_19854_ = p.f_19854_;
        d.f_19855_ = p.f_19855_;
        d.f_19856_ = p.f_19856_;
        d.f_19790_ = p.f_19790_;
        d.f_19791_ = p.f_19791_;
        d.f_19792_ = p.f_19792_;
        d.f_19859_ = p.f_19859_;
        d.m_146922_(p.m_146908_());
        d.f_19860_ = p.f_19860_;
        d.m_146926_(p.m_146909_());
        d.m_6853_(p.m_20096_());
        d.m_20260_(p.m_6144_());
        d.m_6858_(p.m_20142_());
        d.m_20256_(p.m_20184_());
        d.f_19797_ = p.f_19797_;
        d.m_6842_(false);
        d.m_20254_(0);

        // Non-living forms get only the fields copied above.
        if (d instanceof LivingEntity le)
        {
            le.f_20884_ = p.f_20884_;
            le.f_20883_ = p.f_20883_;
            le.f_20886_ = p.f_20886_;
            le.f_20885_ = p.f_20885_;
            le.f_20921_ = p.f_20921_;
            le.f_20920_ = p.f_20920_;
            le.f_20911_ = p.f_20911_;
            le.f_20913_ = p.f_20913_;
            le.f_20916_ = p.f_20916_;
            le.f_20917_ = p.f_20917_;
            le.f_20919_ = p.f_20919_;

            // Hold the player's gear.
            for (EquipmentSlot slot : EquipmentSlot.values())
            {
                ItemStack want = p.m_6844_(slot);
                // Only slots that differ are replaced, with m_41777_() of the player's stack, so
                // unchanged gear is not reassigned every frame.
                if (!ItemStack.m_41728_(want, le.m_6844_(slot)))
                    le.m_8061_(slot, want.m_41777_());
            }
        }
        if (d instanceof Mob m) m.m_21561_(p.f_20911_ || p.f_20921_ > 0.0F);
    }

    /** Mod-bus client events: the key binding. */
    @Mod.EventBusSubscriber(modid = "ralsania", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class MorphModBusEvents
    {
        @SubscribeEvent
        public static void registerMorphKey(RegisterKeyMappingsEvent event)
        {
            event.register(KEY);
        }
    }

    /** Forge-bus client events: key handling, ticking and rendering. */
    @Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
    public static class MorphForgeBusEvents
    {
        @SubscribeEvent
        public static void onMorphClientTick(TickEvent.ClientTickEvent event)
        {
            // Work runs once per tick, in the END phase only.
            if (event.phase != TickEvent.Phase.END) return;
            Minecraft mc = Minecraft.m_91087_();
            // If either is null, all morph state and dummies are wiped.
            if (mc.f_91073_ == null || mc.f_91074_ == null)
            {
                DUMMIES.clear();
                Morph.CLIENT.clear();
                return;
            }

            // Drains every queued press. Presses made while a screen is open are used up and
            // ignored.
            while (KEY.m_90859_())
            {
                if (mc.f_91080_ != null) continue;
                if (Morph.mirror(mc.f_91074_).m_41619_())
                    mc.f_91074_.m_5661_(
                            Component.m_237115_("message.ralsania.soul_mirror_none"), true);
                else mc.m_91152_(new MorphScreen());
            }

            // Animate every dummy from its own player's state.
            for (Player p : mc.f_91073_.m_6907_())
            {
                // Also builds missing dummies, so their animation state is fed before the first
                // render.
                Entity d = Morph.CLIENT.containsKey(p.m_19879_()) ? dummy(p) : null;
                if (d instanceof LivingEntity le) le.f_267362_.m_267566_(p.f_267362_.m_267731_(), 1f);
            }
            // Drops dummies whose player is no longer morphed.
            DUMMIES.keySet().removeIf(id -> !Morph.CLIENT.containsKey(id));

            // Report the morph-ability state to the server whenever it changes.
            boolean morphed = Morph.CLIENT.containsKey(mc.f_91074_.m_19879_());
            // All four conditions must hold for the ability to be wanted.
            boolean want = morphed && mc.f_91080_ == null && mc.f_91074_.m_21205_().m_41619_()
                    && mc.f_91066_.f_92096_.m_90857_();
            // Only changes are sent. abilitySent starts false, so nothing goes out until the first
            // true.
            if (want != abilitySent)
            {
                abilitySent = want;
                ModNetwork.CHANNEL.sendToServer(new ModNetwork.MorphAbility(want));
            }

            // Climbing forms scale the walls they walk into.
            if (morphed)
            {
                EntityType<?> t = Morph.type(mc.f_91074_);
                if (t != null && Morph.climbs(t) && mc.f_91074_.f_19862_
                        && !mc.f_91074_.m_150110_().f_35935_)
                {
                    // Vertical speed is forced to 0.2 while pushing into a wall, or to 0 while
                    // m_6144_() is true. Horizontal speed is kept.
                    mc.f_91074_.m_20334_(mc.f_91074_.m_20184_().f_82479_,
                            mc.f_91074_.m_6144_() ? 0.0D : 0.2D, mc.f_91074_.m_20184_().f_82481_);
                    mc.f_91074_.f_19789_ = 0; // no fall damage while climbing
                }
            }
        }

        @SubscribeEvent
        public static void onMorphRenderPlayer(RenderPlayerEvent.Pre event)
        {
            Player p = event.getEntity();
            // Unmorphed players, and morphed ones without a buildable dummy, fall through to
            // normal rendering.
            if (!Morph.CLIENT.containsKey(p.m_19879_())) return;
            Entity d = dummy(p);
            if (d == null) return;
            event.setCanceled(true); // draw the creature instead

            if (p.m_20145_()) return; // invisible players stay unseen
            copy(p, d);
            EntityRenderer<Entity> r = Minecraft.m_91087_().m_91290_().m_114382_(d);
            float yaw = Mth.m_14179_(event.getPartialTick(), p.f_19859_, p.m_146908_());
            try
            {
                r.m_7392_(d, yaw, event.getPartialTick(), event.getPoseStack(),
                        event.getMultiBufferSource(), event.getPackedLight());
            }
            catch (RuntimeException ignored)
            {
                // A failing renderer must not crash the frame.
            }
        }
    }
}
