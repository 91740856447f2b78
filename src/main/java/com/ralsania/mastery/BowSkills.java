/*
 * Runs three bow perks, each gated by BowTree.has and by the cooldown on the held bow's item.
 * Hunter's Mark stores an expiry tick per entity id in MARKED, and onMarkedHurt reads it to scale
 * incoming damage. Arrow Rain queues Rain records in RAINS, which onBowSkillsTick advances every
 * server tick. Triple Shot stores an expiry per player in TRIPLE, which onShot consumes on the
 * next shot. The same tick handler prunes stale entries from both maps every 40 ticks.
 */
package com.ralsania.mastery;

import com.ralsania.mana.ManaManager;
import com.ralsania.network.ModNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Bow tree perks: Hunter's Mark (marked targets take 20% more damage), Triple
 * Shot (the next shot fans into three) and Arrow Rain (a charged skill that
 * rains falling arrows on the aimed-at spot).
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class BowSkills {

    /** Marked target entity id -> tick the mark expires. */
    private static final Map<Integer, Long> MARKED = new HashMap<>();
    /** Player UUID -> tick Triple Shot expires. */
    static final Map<UUID, Long> TRIPLE = new HashMap<>();

    private BowSkills() {}

    /**
     * Returns the main-hand stack when BowTree.isBow accepts it, otherwise ItemStack.f_41583_;
     * each skill below stops early when m_41619_ holds for this result.
     */
    private static ItemStack bow(ServerPlayer p) {
        return BowTree.isBow(p.m_21205_()) ? p.m_21205_() : ItemStack.f_41583_;
    }

    /**
     * The id argument is not read: the check is the cooldown on the bow's item, so all bow skills
     * on that item share one cooldown.
     */
    private static boolean onCooldown(ServerPlayer p, String id) {
        return p.m_36335_().m_41519_(bow(p).m_41720_());
    }

    /** Hunter's Mark: the aimed-at living entity is marked. */
    public static void mark(ServerPlayer p) {
        var bow = bow(p);
        if (bow.m_41619_() || !BowTree.has(p, "hunter_mark") || onCooldown(p, "hunter_mark")) return;
        var t = BowTree.aimTarget(p);
        if (t == null) return;
        if (!ManaManager.tryConsume(p, 1)) {
            ManaManager.notifyEmpty(p);
            return;
        }
        // The expiry is the current game time plus 200 ticks, and marked compares with <=. A mark
        // set at tick 1000 therefore still counts at tick 1200 and lapses at 1201.
        MARKED.put(t.m_19879_(), p.m_9236_().m_46467_() + 200);
        // The effect lasts 200 ticks, the same length as the mark entry.
        t.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 200, 0, false, false));
        ServerLevel level = p.m_284548_();
        ExtraSkills.ring(level, new Vec3(t.m_20185_(), t.m_20186_() + 0.1, t.m_20189_()), t.m_20205_() + 0.6f, 20,
                0xFF4040);
        level.m_8767_(ParticleTypes.f_123797_, t.m_20185_(), t.m_20186_() + t.m_20206_() + 0.3, t.m_20189_(), 12,
                0.2, 0.2, 0.2, 0.1);
        level.m_5594_(null, t.m_20183_(), SoundEvents.f_11686_, SoundSource.PLAYERS, 1f, 0.6f);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11841_, SoundSource.PLAYERS, 1f, 0.8f);
        p.m_36335_().m_41524_(bow.m_41720_(), Transform.cooldown(p, 300));
        ActiveSkills.fx(p, "hunter_mark", 1f, 8);
    }

    /** Whether {@code entity} is under Hunter's Mark. */
    public static boolean marked(LivingEntity e) {
        // Marks are keyed by the entity's integer id, and expiry is judged against the entity's
        // own level time. An entry that is past expiry but not yet pruned reads as unmarked.
        Long until = MARKED.get(e.m_19879_());
        return until != null && e.m_9236_().m_46467_() <= until;
    }

    /** Marked targets take +20% damage from any source. */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onMarkedHurt(LivingHurtEvent event) {
        // The isEmpty test skips the map lookup when nothing is marked. LOW priority makes this
        // listener run after higher-priority listeners, so the 1.2 factor applies to the amount
        // they leave.
        if (!MARKED.isEmpty() && marked(event.getEntity())) {
            event.setAmount(event.getAmount() * 1.2f);
        }
    }

    // ---- Arrow Rain ---------------------------------------------------------------------------

    /** One channelled rain: a stream of staggered arrows at a fixed point. */
    private record Rain(ServerPlayer p, Vec3 at, int count, double damage, int[] age, ServerLevel level) {}

    private static final List<Rain> RAINS = new ArrayList<>();

    public static void rain(ServerPlayer p, int ticks) {
        var bow = bow(p);
        if (bow.m_41619_() || !BowTree.has(p, "arrow_rain") || onCooldown(p, "arrow_rain")) return;
        if (ticks < ActiveSkills.min(p, "arrow_rain")) return;       // gated: must be held to the minimum
        if (!ManaManager.tryConsume(p, 2)) {
            ManaManager.notifyEmpty(p);
            return;
        }
        // Charge fraction, capped at 1. For example, 16 held ticks give (16-8)/16 = 0.5, and 24 or
        // more ticks give 1.
        float c = Math.min(1f, (ticks - 8) / 16f);
        ServerLevel level = p.m_284548_();
        // Aim point: where the player looks, then settle to the ground under it.
        var eye = p.m_146892_();
        var end = eye.m_82549_(p.m_20154_().m_82490_(40));
        var hit = level.m_45547_(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, p));
        Vec3 at = hit.m_82450_();
        BlockPos.MutableBlockPos m = BlockPos.m_274446_(at).m_122032_();
        // Steps the position down at most 24 blocks while the block beneath passes m_60795_. The
        // impact point then sits 0.05 above that block height, at the hit's x and z.
        for (int i = 0; i < 24 && level.m_8055_(m.m_7495_()).m_60795_(); i++) m.m_122184_(0, -1, 0);
        at = new Vec3(at.f_82479_, m.m_123342_() + 0.05, at.f_82481_);
        // At c = 0.5 the damage is 5.5, or 6.6 with the master node. The arrow count is 18 +
        // round(6) = 24.
        double dmg = 4.0 + 3.0 * c;
        if (BowTree.has(p, "master")) dmg *= 1.20;
        // The age is a one-element array because record fields are final, and the tick handler
        // needs to increment it in place.
        RAINS.add(new Rain(p, at, 18 + Math.round(12 * c), dmg, new int[]{0}, level));
        // The sky-strike VFX once, the rain itself ticking below.
        ModNetwork.fx(level,
                new ModNetwork.Fx(5, at.f_82479_, at.f_82480_, at.f_82481_, 4f,
                        0xFFD040, 0, 0, 22, -1));
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11687_,
                SoundSource.PLAYERS, 1.2f, 0.5f);
        p.m_36335_().m_41524_(bow.m_41720_(), Transform.cooldown(p, 240));
        ActiveSkills.fx(p, "arrow_rain", c, 10);
    }

    /** Drives the rains and clears expired marks. */
    @SubscribeEvent
    public static void onBowSkillsTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // Runs every 40 server ticks. It drops entries that expired more than 20 ticks earlier,
        // using the time of the level returned by m_129783_.
        if (!MARKED.isEmpty() && event.getServer().m_129921_() % 40 == 0) {
            long now = event.getServer().m_129783_().m_46467_();
            MARKED.values().removeIf(until -> until < now - 20);
            TRIPLE.values().removeIf(until -> until < now - 20);
        }
        Iterator<Rain> it = RAINS.iterator();
        while (it.hasNext()) {
            Rain r = it.next();
            // The age is incremented before use, so a rain's first tick sees age 1.
            int age = ++r.age()[0];
            ServerLevel level = r.level();
            // Ends the rain if its player has been removed, and ends any rain older than 60 ticks.
            if (r.p().m_213877_() || age > 60) { it.remove(); continue; }
            if (age < 20) continue; // the sky strike telegraphs first
            // Two staggered arrows per tick until the count is spent.
            for (int k = 0; k < 2 && (age - 20) * 2 + k < r.count(); k++) {
                double a = level.f_46441_.m_188500_() * Math.PI * 2;
                // Taking the square root of the random value spreads the points evenly over a disc
                // of radius 4 instead of crowding them toward the centre.
                double d = Math.sqrt(level.f_46441_.m_188500_()) * 4.0;
                Arrow arrow = new Arrow(EntityType.f_20548_, level);
                arrow.m_5602_(r.p());
                arrow.m_6034_(r.at().f_82479_ + Math.cos(a) * d + level.f_46441_.m_188583_() * 0.3,
                        r.at().f_82480_ + 14, r.at().f_82481_ + Math.sin(a) * d);
                arrow.m_20334_(level.f_46441_.m_188583_() * 0.03, -2.4,
                        level.f_46441_.m_188583_() * 0.03);
                // For example, 5.5 damage gives a base damage of about 2.29.
                arrow.m_36781_(r.damage() / 2.4); // arrow damage scales with speed; divide by the fall speed
                // Rain arrows can never be picked up, so the skill cannot be used to farm arrows.
                arrow.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
                arrow.getPersistentData().m_128379_("MagicPreciseArrow", false);
                level.m_7967_(arrow);
            }
            if (age % 4 == 0) level.m_5594_(null, BlockPos.m_274446_(r.at()),
                    SoundEvents.f_11687_, SoundSource.PLAYERS, 0.8f, 1.4f);
            if ((age - 20) * 2 >= r.count()) it.remove();
        }
    }

    /** Triple Shot: the next shot within 200 ticks fans into three. */
    public static void triple(ServerPlayer p) {
        var bow = bow(p);
        if (bow.m_41619_() || !BowTree.has(p, "triple_shot") || onCooldown(p, "triple_shot")) return;
        // Opens a 200-tick window. No mana is spent, and no cooldown is set until onShot fires the
        // extra arrows.
        TRIPLE.put(p.m_20148_(), p.m_9236_().m_46467_() + 200);
        p.m_284548_().m_5594_(null, p.m_20183_(),
                SoundEvents.f_11846_, SoundSource.PLAYERS, 1f, 1.2f);
        p.m_5661_(Component.m_237115_("message.ralsania.triple_ready")
                .m_130940_(ChatFormatting.YELLOW), true);
        ActiveSkills.fx(p, "triple_shot", 1f, 8);
    }

    /** Fans two side arrows off a shot while Triple Shot is live. */
    static void onShot(ServerPlayer p, AbstractArrow arrow) {
        Long until = TRIPLE.get(p.m_20148_());
        // An expired entry is ignored here but stays in TRIPLE until the periodic prune removes
        // it.
        if (until == null || p.m_9236_().m_46467_() > until) return;
        // The entry is removed before spawning, so only one shot per activation fans out.
        TRIPLE.remove(p.m_20148_());
        ServerLevel level = p.m_284548_();
        Vec3 v = arrow.m_20184_();
        // s takes the values -1 and +1. Each rotates the horizontal velocity by 12 degrees about
        // the vertical axis and keeps the vertical component unchanged.
        for (int s = -1; s <= 1; s += 2) {
            double a = Math.toRadians(12.0 * s);
            Vec3 side = new Vec3(v.f_82479_ * Math.cos(a) - v.f_82481_ * Math.sin(a), v.f_82480_,
                    v.f_82479_ * Math.sin(a) + v.f_82481_ * Math.cos(a));
            Arrow extra = new Arrow(EntityType.f_20548_, level);
            extra.m_5602_(p);
            extra.m_6034_(arrow.m_20185_(), arrow.m_20186_(), arrow.m_20189_());
            extra.m_20256_(side);
            // The side arrows copy the main arrow's values from its three getters, so they hit
            // like the main shot.
            extra.m_36781_(arrow.m_36789_());
            extra.m_36762_(arrow.m_36792_());
            extra.m_36767_(arrow.m_36796_());
            // Unlike rain arrows, side arrows use CREATIVE_ONLY pickup.
            extra.f_36705_ = AbstractArrow.Pickup.CREATIVE_ONLY;
            extra.getPersistentData().m_128379_("MagicPreciseArrow", false);
            level.m_7967_(extra);
        }
        // The 120-tick cooldown starts only once the fanned shot is actually fired.
        bowCooldown(p, 120);
    }

    private static void bowCooldown(ServerPlayer p, int ticks) {
        // Falls back to the off-hand stack. The cooldown is set only if that stack also passes
        // BowTree.isBow.
        ItemStack bow = BowTree.isBow(p.m_21205_()) ? p.m_21205_()
                : p.m_21206_();
        if (BowTree.isBow(bow)) p.m_36335_().m_41524_(bow.m_41720_(),
                Transform.cooldown(p, ticks));
    }
}
