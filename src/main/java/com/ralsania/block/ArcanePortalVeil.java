package com.ralsania.block;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/**
 * "Veiling" the Arcane Portal: sneak-right-click an open portal with glass, or drop a
 * glass item into it, to hide the opening.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class ArcanePortalVeil {
    /**
     * No instances; only the static handlers are used.
     */
    private ArcanePortalVeil() {}

    /** RightClickBlock: only portals closer than the clicked block count. */
    @SubscribeEvent
    public static void onVeilBlock(PlayerInteractEvent.RightClickBlock event) {
        // A missing hit vector leaves the distance unbounded.
        Player p = event.getEntity();
        // Bounded by distance to the block face actually hit.
        double blockDist = event.getHitVec() == null ? Double.MAX_VALUE
                : p.m_146892_().m_82554_(event.getHitVec().m_82450_());
        if (tryVeil(p, event.getItemStack(), blockDist)) {
            event.setCanceled(true);
            // Cancelling stops the glass from being placed or used; the result is success on the
            // client and consume on the server.
            event.setCancellationResult(InteractionResult.m_19078_(p.m_9236_().f_46443_));
        }
    }

    /** RightClickItem: no block was hit, so the distance is unbounded. */
    @SubscribeEvent
    public static void onVeilAir(PlayerInteractEvent.RightClickItem event) {
        Player p = event.getEntity();
        if (tryVeil(p, event.getItemStack(), Double.MAX_VALUE)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.m_19078_(p.m_9236_().f_46443_));
        }
    }

    /** Test helper: runs the veil check with the main-hand item as if sneaking, then
     *  restores the player's sneak state. */
    public static boolean devVeil(Player p) {
        // Sneaking is forced because tryVeil requires it; the old flag is put back afterwards.
        boolean was = p.m_6144_();
        p.m_20260_(true);
        HitResult hit = p.m_19907_(p.getBlockReach(), 1.0F, false);
        double blockDist = hit.m_6662_() == HitResult.Type.MISS ? Double.MAX_VALUE
                : p.m_146892_().m_82554_(hit.m_82450_());
        boolean ok = tryVeil(p, p.m_21205_(), blockDist);
        p.m_20260_(was);
        return ok;
    }

    /**
     * Sneaking with glass while looking at an open Arcane Portal whose opening is within
     * {@code maxDist} hides the opening (or reports that it is already hidden). Returns
     * true if a portal was targeted at all, so the caller can swallow the interaction.
     */
    private static boolean tryVeil(Player p, ItemStack held, double maxDist) {
        // Requires sneaking, a non-empty stack in the glass tag, and a non-spectator player.
        if (!p.m_6144_() || held.m_41619_() || !held.m_204117_(Tags.Items.GLASS) || p.m_5833_()) return false;
        Level level = p.m_9236_();
        BlockPos ped = aimedPortal(p, maxDist);
        if (ped == null || !(level.m_7702_(ped) instanceof PedestalBlockEntity be)) return false;
        // The client returns true so both sides cancel the click, while only the server changes
        // state.
        if (!(level instanceof ServerLevel server)) return true; // consume the click; server does the work

        if (be.portalHidden()) {
            p.m_5661_(Component.m_237115_("message.ralsania.portal_already_hidden")
                    .m_130940_(net.minecraft.ChatFormatting.GRAY), true);
            return true;
        }
        // The held glass is not used up on this path, unlike a dropped piece.
        be.setPortalHidden(true);
        Vec3 c = portalCenter(ped);
        server.m_8767_(ParticleTypes.f_123789_, c.f_82479_, c.f_82480_, c.f_82481_, 40, 0.3, 0.7, 0.3, 0.05);
        server.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_276532_, SoundSource.BLOCKS,
                1.0F, 0.6F);
        p.m_5661_(Component.m_237115_("message.ralsania.portal_hidden")
                .m_130940_(net.minecraft.ChatFormatting.LIGHT_PURPLE), true);
        return true;
    }

    /** A glass item dropped into an open portal hides it, using up one piece of the glass.
     *  Scans the opening together with the block above the pedestal, slightly inflated. */
    public static void tickDroppedGlass(ServerLevel level, BlockPos ped, PedestalBlockEntity be) {
        if (be.portalHidden()) return;
        // For a pedestal at (0, 64, 0) the union spans x 0 to 1 and y 65 to 67.2; after inflating,
        // x -0.3 to 1.3 and y 64.7 to 67.5.
        AABB area = ArcanePedestalBlock.portalBox(ped)
                .m_82367_(new AABB(ped.m_7494_()))
                .m_82400_(0.3);
        for (var it : level.m_6443_(ItemEntity.class, area,
                e -> e.m_6084_() && e.m_32055_().m_204117_(Tags.Items.GLASS))) {
            // Work on a copy, then write it back, or discard the entity when its last piece is
            // used. Only the first match is handled per call.
            ItemStack stack = it.m_32055_().m_41777_();
            stack.m_41774_(1);
            if (stack.m_41619_()) it.m_146870_();
            else it.m_32045_(stack);
            be.setPortalHidden(true);
            Vec3 c = portalCenter(ped);
            level.m_8767_(ParticleTypes.f_123789_, c.f_82479_, c.f_82480_, c.f_82481_, 40, 0.3, 0.7, 0.3, 0.05);
            level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_276532_, SoundSource.BLOCKS,
                    1.0F, 0.6F);
            return;
        }
    }

    /** The midpoint of the portal opening. */
    private static Vec3 portalCenter(BlockPos ped) {
        // For a pedestal at y = 64 this is (x + 0.5, 66.3, z + 0.5).
        return ArcanePedestalBlock.portalBox(ped).m_82399_();
    }

    /**
     * The open Arcane Portal the player is aimed at — raytraced against each nearby
     * portal's opening box rather than its block cell. Returns the nearest hit within
     * {@code maxDist}, or null.
     */
    @Nullable
    private static BlockPos aimedPortal(Player p, double maxDist) {
        Level level = p.m_9236_();
        Vec3 eye = p.m_146892_();
        // Never look past the block the player actually hit.
        double reach = Math.min(p.getBlockReach() + 1.0, maxDist);
        Vec3 end = eye.m_82549_(p.m_20154_().m_82490_(reach));
        BlockPos base = BlockPos.m_274446_(eye);
        // Cube half-width around the eye. The scan reaches 4 further down because the opening sits
        // up to 3.2 above its pedestal. A reach of 5.5 gives r = 7 and 15 × 15 × 19 = 4275
        // positions.
        int r = (int) Math.ceil(reach) + 1;
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (BlockPos q : BlockPos.m_121940_(base.m_7918_(-r, -r - 4, -r), base.m_7918_(r, r, r))) {
            if (!(level.m_8055_(q).m_60734_() instanceof ArcanePedestalBlock)
                    || !ArcanePedestalBlock.portalOpen(level, q)) continue;
            AABB box = ArcanePedestalBlock.portalBox(q);
            Optional<Vec3> hit = box.m_82371_(eye, end);
            // A ray that starts inside the opening counts as a hit at distance 0.
            if (box.m_82390_(eye)) hit = Optional.of(eye);
            if (hit.isPresent()) {
                // Keep the nearest hit within maxDist.
                double d = eye.m_82554_(hit.get());
                // The iterated position is reused between steps, so keep a fixed copy.
                if (d <= maxDist && d < bestDist) { bestDist = d; best = q.m_7949_(); }
            }
        }
        return best;
    }
}
