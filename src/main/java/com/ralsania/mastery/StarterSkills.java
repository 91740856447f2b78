/*
 * Runs six starter skills on the server, dispatched by run from a skill id, each gated by a
 * per-player cooldown in READY that holds the tick when the skill may fire again. Immediate hits
 * go through strike. The delayed follow-up hits of double cut and triple combo are queued in
 * PENDING and fired by the server tick handler once due. A dash is recorded in DASHING and
 * DASH_HIT and resolved on each player tick. All of this state is static and shared by every
 * player, and the logout handler purges a player's entries from each collection.
 */
package com.ralsania.mastery;

import com.ralsania.whip.Whips;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Starter mastery skills: heavy blow, short dash, double cut, quick shot, long thrust and triple combo. */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class StarterSkills {
    /**
     * Skill ids; run switches on these constants, so any other id does nothing.
     */
    public static final String HEAVY = "heavy_blow";
    public static final String DASH = "short_dash";
    public static final String DOUBLE = "double_cut";
    public static final String QUICK = "quick_shot";
    public static final String LONG = "long_thrust";
    public static final String TRIPLE = "triple_combo";

    /**
     * Player uuid to skill id to the first tick at which that skill may fire again; a missing
     * entry reads as 0, so a first use passes.
     */
    private static final Map<UUID, Map<String, Long>> READY = new HashMap<>();
    /**
     * Queued follow-up hits shared by all players. Entries are removed when they fire, when their
     * player cannot be found, or when a check fails at firing time; logout filters them by player
     * uuid.
     */
    private static final List<Hit> PENDING = new ArrayList<>();
    /** Dashing players: uuid -> last game tick of the dash. */
    private static final Map<UUID, Long> DASHING = new HashMap<>();
    /**
     * Per active dash, the uuids already struck, so an entity is hit at most once per dash even
     * though collisions are checked on every player tick.
     */
    private static final Map<UUID, Set<UUID>> DASH_HIT = new HashMap<>();

    /**
     * A delayed hit: target is an entity id looked up again in the player's level when due, at is
     * the due tick, range is the largest player-to-target distance allowed at firing time, and
     * hand is the arm swung.
     */
    private record Hit(UUID player, int target, float damage, long at, boolean knock, InteractionHand hand, double range) {}

    private StarterSkills() {
    }

    /**
     * True for the five ids other than HEAVY; is adds HEAVY to these.
     */
    public static boolean click(String id) {
        return DASH.equals(id) || DOUBLE.equals(id) || QUICK.equals(id) || LONG.equals(id) || TRIPLE.equals(id);
    }

    public static boolean is(String id) {
        return HEAVY.equals(id) || click(id);
    }

    /**
     * Checks and consumes a cooldown in one call: at or past the stored tick it records now plus
     * cooldown and returns true, otherwise it changes nothing. Example: HEAVY used at tick 1000
     * stores 1040, so a call at 1039 fails and one at 1040 succeeds. A skill that returns after
     * this passes, such as quick shot without ammo, has still spent its cooldown.
     */
    private static boolean ready(ServerPlayer player, String id, int cooldown) {
        Map<String, Long> times = READY.computeIfAbsent(player.m_20148_(), uuid -> new HashMap<>());
        long now = player.m_284548_().m_46467_();
        if (now < times.getOrDefault(id, 0L)) {
            return false;
        }
        times.put(id, now + cooldown);
        return true;
    }

    /**
     * Uses the attack damage attribute but never less than 1, so every skill multiplier works from
     * at least 1.
     */
    private static float attack(ServerPlayer player) {
        return (float) Math.max(1.0D, player.m_21133_(Attributes.f_22281_));
    }

    /**
     * Casts from the eye along the look vector for range blocks, cuts the segment at the first
     * colliding block so nothing behind it is picked, then lets Whips.target choose the entity on
     * that segment.
     */
    private static LivingEntity front(ServerPlayer player, double range) {
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(range));
        HitResult block = player.m_9236_().m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (block.m_6662_() != HitResult.Type.MISS) {
            end = block.m_82450_();
        }
        return Whips.target(player, eye, end, range);
    }

    /**
     * Returns false and does nothing further when the m_6469_ damage call reports failure;
     * otherwise it calls m_21335_ with the target and, if knock is set, applies knockback.
     */
    private static boolean strike(ServerPlayer player, LivingEntity target, float dmg, boolean knock) {
        target.f_19802_ = 0;
        if (!target.m_6469_(player.m_269291_().m_269075_(player), dmg)) {
            return false;
        }
        player.m_21335_(target);
        if (knock) {
            // Knockback follows the horizontal offset from player to target; when the two almost
            // coincide (squared length under 1.0e-4) the look vector is used instead, so
            // normalising never works on a near-zero vector. Both components are negated for the
            // strength 0.6 call.
            Vec3 push = target.m_20182_().m_82546_(player.m_20182_()).m_82542_(1D, 0D, 1D);
            push = push.m_82556_() < 1.0e-4D ? player.m_20154_() : push.m_82541_();
            target.m_147240_(0.6D, -push.f_82479_, -push.f_82481_);
        }
        return true;
    }

    /**
     * Only heavy uses ticks, as its charge time; unknown ids reach the empty default.
     */
    public static void run(ServerPlayer player, String id, int ticks) {
        switch (id) {
            case HEAVY -> heavy(player, ticks);
            case DASH -> dash(player);
            case DOUBLE -> doubleCut(player);
            case QUICK -> quickShot(player);
            case LONG -> longThrust(player);
            case TRIPLE -> triple(player);
            default -> {
            }
        }
    }

    /** Forward area cut; damage and lift grow with the charge. */
    private static void heavy(ServerPlayer player, int ticks) {
        if (!ready(player, HEAVY, 40)) {
            return;
        }
        ServerLevel level = player.m_284548_();
        // Charge is the fraction of the span from the minimum to the full charge time, clamped to
        // 0..1, with the span floored at 1 so it never divides by zero. Example: if min gave 10
        // and full gave 30, ticks 20 yields 0.5, so damage is attack times 1.65 and lift is 0.475.
        float charge = Mth.m_14036_((float) (ticks - ActiveSkills.min(player, HEAVY)) / Math.max(1, ActiveSkills.full(player, HEAVY) - ActiveSkills.min(player, HEAVY)), 0F, 1F);
        // The flattened look is used both for the cone test and for the effect spot placed 1.8
        // blocks ahead.
        Vec3 look = player.m_20154_().m_82542_(1D, 0D, 1D).m_82541_();
        Vec3 at = player.m_20182_().m_82549_(look.m_82490_(1.8D));
        player.m_21011_(InteractionHand.MAIN_HAND, true);
        // Candidates come from the player's box grown by 3.5 horizontally and 1.5 vertically,
        // excluding the player and any entity failing the m_6084_ and m_7307_ checks.
        for (LivingEntity target : level.m_6443_(LivingEntity.class, player.m_20191_().m_82377_(3.5D, 1.5D, 3.5D), e -> e != player && e.m_6084_() && !e.m_7307_(player))) {
            Vec3 d = target.m_20182_().m_82546_(player.m_20182_()).m_82542_(1D, 0D, 1D);
            // Keeps targets within 3.4 blocks horizontally and inside a front cone where the dot
            // product with the look is at least 0.4. Targets closer than 0.5 blocks (squared 0.25)
            // pass without the cone test.
            if (d.m_82553_() > 3.4D || (d.m_82556_() > 0.25D && d.m_82541_().m_82526_(look) < 0.4D)) {
                continue;
            }
            if (Whips.visible(player, player.m_146892_(), target) && strike(player, target, attack(player) * (1.3F + 0.7F * charge), false)) {
                // Lift is added only when the target is visible and the strike landed.
                target.m_20256_(target.m_20184_().m_82520_(0D, 0.35D + 0.25D * charge, 0D));
                target.f_19864_ = true;
            }
        }
        // The spot's particles use the block state just below it.
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, level.m_8055_(BlockPos.m_274446_(at).m_7495_())), at.f_82479_, at.f_82480_ + 0.1D, at.f_82481_, 30, 0.8D, 0.1D, 0.8D, 0.1D);
        level.m_8767_(ParticleTypes.f_123797_, at.f_82479_, at.f_82480_ + 0.6D, at.f_82481_, 12, 0.6D, 0.3D, 0.6D, 0.2D);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11668_, SoundSource.PLAYERS, 0.6F, 0.7F + charge * 0.3F);
        ActiveSkills.fx(player, HEAVY, charge, 10);
    }

    /** Short burst of movement that damages anything brushed along the way. */
    private static void dash(ServerPlayer player) {
        if (!ready(player, DASH, 50)) {
            return;
        }
        Vec3 look = player.m_20154_().m_82542_(1D, 0D, 1D).m_82541_();
        // Horizontal speed becomes 1.35 along the flattened look, keeping any upward speed but
        // never less than 0.1.
        player.m_20334_(look.f_82479_ * 1.35D, Math.max(0.1D, player.m_20184_().f_82480_), look.f_82481_ * 1.35D);
        player.f_19864_ = true;
        player.m_21011_(InteractionHand.MAIN_HAND, true);
        // A new dash replaces both entries, so the stop tick moves and earlier victims may be hit
        // again.
        DASHING.put(player.m_20148_(), player.m_284548_().m_46467_() + 7L);
        DASH_HIT.put(player.m_20148_(), new HashSet<>());
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1F, 1.3F);
        ActiveSkills.fx(player, DASH, 1F, 7);
    }

    private static void doubleCut(ServerPlayer player) {
        if (!ready(player, DOUBLE, 24)) {
            return;
        }
        LivingEntity target = front(player, 3.5D);
        player.m_21011_(InteractionHand.MAIN_HAND, true);
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 0.8F, 1.6F);
        if (target != null) {
            strike(player, target, attack(player) * 0.7F, false);
            // The second cut lands 4 ticks later at the same 0.7 factor, checked against a reach
            // of 4.5, wider than the 3.5 search range.
            PENDING.add(new Hit(player.m_20148_(), target.m_19879_(), attack(player) * 0.7F, player.m_284548_().m_46467_() + 4L, false, InteractionHand.OFF_HAND, 4.5D));
        }
        ActiveSkills.fx(player, DOUBLE, 1F, 6);
    }

    /** Instant arrow shot from the held bow; uses one arrow unless in creative. */
    private static void quickShot(ServerPlayer player) {
        if (!ready(player, QUICK, 16)) {
            return;
        }
        ItemStack bow = player.m_21205_();
        ItemStack ammo = player.m_6298_(bow);
        boolean free = player.m_150110_().f_35937_;
        // Without ammo and without the f_35937_ flag, no arrow is shot.
        if (ammo.m_41619_() && !free) {
            return;
        }
        ServerLevel level = player.m_284548_();
        Arrow arrow = new Arrow(EntityType.f_20548_, level);
        arrow.m_5602_(player);
        arrow.m_6034_(player.m_20185_(), player.m_20188_() - 0.1D, player.m_20189_());
        arrow.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, 2.2F, 1.0F);
        arrow.f_36705_ = free ? AbstractArrow.Pickup.CREATIVE_ONLY : AbstractArrow.Pickup.ALLOWED;
        level.m_7967_(arrow);
        // Each branch takes one item from the ammo stack when not free: the first when it holds
        // Items.f_42412_, the second for any other non-empty stack.
        if (!free && ammo.m_150930_(Items.f_42412_)) {
            ammo.m_41774_(1);
        } else if (!free && !ammo.m_41619_()) {
            ammo.m_41774_(1);
        }
        // The bow takes 1 durability; the callback runs m_21190_ for the main hand.
        bow.m_41622_(1, player, user -> user.m_21190_(InteractionHand.MAIN_HAND));
        player.m_21011_(InteractionHand.MAIN_HAND, true);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11687_, SoundSource.PLAYERS, 1F, 1.4F);
        ActiveSkills.fx(player, QUICK, 1F, 4);
    }

    /** Lunging thrust at the first target in reach, with knockback. */
    private static void longThrust(ServerPlayer player) {
        if (!ready(player, LONG, 30)) {
            return;
        }
        LivingEntity target = front(player, 5.5D);
        Vec3 look = player.m_20154_();
        player.m_21011_(InteractionHand.MAIN_HAND, true);
        // Adds a lunge of 0.35 along the look to the current horizontal speed.
        player.m_20256_(player.m_20184_().m_82520_(look.f_82479_ * 0.35D, 0D, look.f_82481_ * 0.35D));
        player.f_19864_ = true;
        ServerLevel level = player.m_284548_();
        // read the thrust as a line, not a cloud: a chain of thin trails ending at the strike
        Vec3 eye = player.m_146892_();
        // The trail spans the distance to the target, or the full 5.5 on a miss, in 8 equal steps
        // lowered by 0.25. Example: a target 4 blocks away gives points every 0.5 blocks.
        double reach = target != null ? target.m_20270_(player) : 5.5D;
        for (int i = 1; i <= 8; i++) {
            Vec3 point = eye.m_82549_(look.m_82490_(reach * i / 8D)).m_82520_(0D, -0.25D, 0D);
            level.m_8767_(ParticleTypes.f_123797_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.02D, 0.02D, 0.02D, 0D);
        }
        if (target != null) {
            strike(player, target, attack(player) * 1.2F, true);
        }
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12520_, SoundSource.PLAYERS, 0.8F, 1.4F);
        ActiveSkills.fx(player, LONG, 1F, 6);
    }

    /** First hit now, a second 4 ticks later and a knockback finisher after 8. */
    private static void triple(ServerPlayer player) {
        if (!ready(player, TRIPLE, 30)) {
            return;
        }
        LivingEntity target = front(player, 3.2D);
        long now = player.m_284548_().m_46467_();
        player.m_21011_(InteractionHand.MAIN_HAND, true);
        if (target != null) {
            strike(player, target, attack(player) * 0.5F, false);
            // Example: used at tick 500, half damage lands now, again at 504, and a full-damage
            // knockback hit at 508, each within 4.0 blocks.
            PENDING.add(new Hit(player.m_20148_(), target.m_19879_(), attack(player) * 0.5F, now + 4L, false, InteractionHand.OFF_HAND, 4.0D));
            PENDING.add(new Hit(player.m_20148_(), target.m_19879_(), attack(player), now + 8L, true, InteractionHand.MAIN_HAND, 4.0D));
        }
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12316_, SoundSource.PLAYERS, 0.8F, 1.3F);
        ActiveSkills.fx(player, TRIPLE, 1F, 10);
    }

    @SubscribeEvent
    public static void onStarterTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, and an empty queue costs nothing.
        if (event.phase != TickEvent.Phase.END || PENDING.isEmpty()) {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }
        Iterator<Hit> iterator = PENDING.iterator();
        while (iterator.hasNext()) {
            Hit hit = iterator.next();
            // If the player cannot be found by uuid, the hit is dropped at once.
            ServerPlayer player = server.m_6846_().m_11259_(hit.player());
            if (player == null) {
                iterator.remove();
                continue;
            }
            // Not yet due, so kept; each entry is compared against its own player's level tick.
            if (player.m_284548_().m_46467_() < hit.at()) {
                continue;
            }
            // Removed before the checks, so a failed check discards the hit instead of retrying
            // it.
            iterator.remove();
            // A due hit fires only if the player passes m_6084_, the id still resolves to a living
            // target that passes m_6084_, the distance is within range and Whips.visible holds.
            if (!player.m_6084_() || !(player.m_284548_().m_6815_(hit.target()) instanceof LivingEntity target) || !target.m_6084_() || target.m_20270_(player) > hit.range() || !Whips.visible(player, player.m_146892_(), target)) {
                continue;
            }
            player.m_21011_(hit.hand(), true);
            strike(player, target, hit.damage(), hit.knock());
            player.m_284548_().m_5594_(null, target.m_20183_(), SoundEvents.f_12314_, SoundSource.PLAYERS, 0.7F, 1.4F);
        }
    }

    @SubscribeEvent
    public static void onStarterPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        Long until = DASHING.get(player.m_20148_());
        if (until == null) {
            return;
        }
        // Example: a dash started at tick 100 stores 107, so ticks up to 107 still check
        // collisions and the tick at 108 clears both entries. The entries are also cleared as soon
        // as the player fails m_6084_.
        if (player.m_284548_().m_46467_() > until || !player.m_6084_()) {
            DASHING.remove(player.m_20148_());
            DASH_HIT.remove(player.m_20148_());
            return;
        }
        // Recreates the hit set if absent, so the loop always has one.
        Set<UUID> hit = DASH_HIT.computeIfAbsent(player.m_20148_(), id -> new HashSet<>());
        for (LivingEntity target : player.m_284548_().m_6443_(LivingEntity.class, player.m_20191_().m_82377_(0.9D, 0.3D, 0.9D), e -> e != player && e.m_6084_() && !e.m_7307_(player))) {
            // hit.add runs first, so an entity is recorded even when the strike fails and is not
            // tried again during this dash. The box is grown by 0.9 horizontally and 0.3
            // vertically.
            if (hit.add(target.m_20148_()) && strike(player, target, attack(player), true)) {
                player.m_284548_().m_8767_(ParticleTypes.f_123766_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5D, target.m_20189_(), 1, 0D, 0D, 0D, 0D);
            }
        }
    }

    @SubscribeEvent
    public static void onStarterLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Clears every per-player record, including queued hits that are not yet due.
        UUID id = event.getEntity().m_20148_();
        READY.remove(id);
        DASHING.remove(id);
        DASH_HIT.remove(id);
        PENDING.removeIf(hit -> hit.player().equals(id));
    }
}
