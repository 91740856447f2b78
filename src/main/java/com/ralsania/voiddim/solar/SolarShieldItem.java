package com.ralsania.voiddim.solar;

import com.ralsania.client.SolarGearRenderer;
import com.ralsania.event.Achievements;
import com.ralsania.mana.ManaManager;
import com.ralsania.network.ModNetwork;

import java.util.function.Consumer;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/** The Sun Shield — base defense with a right-click PARRY. */
@Mod.EventBusSubscriber(modid = "ralsania")
public class SolarShieldItem extends ShieldItem implements SolarGear {

    /**
     * Persistent-data key holding the last tick of the current parry window; reflected() removes
     * it so one parry answers one hit.
     */
    private static final String PARRY = "MagicSolarParry";
    /** Guards the reflected burst so it can't recursively re-trigger guards. */
    private static boolean REFLECTING;
    /** Parry window in ticks. */
    public static final int WINDOW = 20;
    /** Brief shield lockout after a parry. */
    public static final int DISABLE = 60;

    public SolarShieldItem(Item.Properties props) { super(props); }

    @Override
    public boolean m_6832_(ItemStack tool, ItemStack ing) {
        return ing.m_150930_(ModSolarGear.SUNSTEEL_INGOT.get());
    }

    @Override
    public String m_5671_(ItemStack s) { return m_5524_(); }

    /** Right-click while the shield is raised -> opens a parry window and drops the shield. */
    public static void parry(ServerPlayer p) {
        ItemStack use = p.m_21211_();
        // Acts only while a sun shield is the item in use and the shield is off cooldown;
        // otherwise nothing is spent.
        if (!p.m_6117_() || !(use.m_41720_() instanceof SolarShieldItem shield)
                || p.m_36335_().m_41519_(shield)) return;
        // Mana is taken before any state changes, so a failed payment opens no window and starts
        // no cooldown.
        if (!ManaManager.tryConsume(p, 1)) { ManaManager.notifyEmpty(p); return; }
        ServerLevel level = p.m_284548_();
        // Example: at tick 1000 this stores 1019, and parrying() stays true through tick 1019
        // inclusive, so the window is WINDOW = 20 ticks.
        p.getPersistentData().m_128356_(PARRY, level.m_46467_() + WINDOW - 1);
        // DISABLE is longer than WINDOW, so the shield stays locked about 40 ticks after the
        // window closes.
        p.m_36335_().m_41524_(shield, DISABLE);
        p.m_5810_();
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_276532_, SoundSource.PLAYERS, 1.2f, 1.6f);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_12346_, SoundSource.PLAYERS, 0.8f, 1.5f);
        // Horizontal look direction, used to place the effect 0.8 blocks in front of the player.
        Vec3 l = p.m_20252_(1f).m_82542_(1, 0, 1).m_82541_();
        ModNetwork.fx(level, new ModNetwork.Fx(12, p.m_20185_() + l.f_82479_ * .8, p.m_20186_() + .2,
                p.m_20189_() + l.f_82481_ * .8, 1.8f, 2.2f, 0, 0, 10, 0xFFD040));
    }

    public static boolean parrying(Player p) {
        // A missing key reads 0, which must not count as a window at game time 0.
        long until = p.getPersistentData().m_128454_(PARRY);
        return until > 0 && until >= p.m_9236_().m_46467_();
    }

    /**
     * True if {@code p} is blocking with a sun shield and {@code from} lies on the side
     * they face (horizontally). A null {@code from} counts as guarded.
     */
    public static boolean guarding(Player p, @Nullable Vec3 from) {
        if (!p.m_21254_() || !(p.m_21211_().m_41720_() instanceof SolarShieldItem)) return false;
        if (from == null) return true;
        // Both vectors are flattened to the horizontal plane, so height difference never affects
        // the arc.
        Vec3 to = from.m_82546_(p.m_20182_()).m_82542_(1, 0, 1);
        Vec3 look = p.m_20252_(1f).m_82542_(1, 0, 1);
        // A positive dot product means the source is within 90 degrees of the facing, which covers
        // the whole front half. A source straight above or below, or a look straight up or down,
        // leaves no horizontal direction and counts as guarded.
        return to.m_82556_() < 1e-4 || look.m_82556_() < 1e-4
                || look.m_82541_().m_82526_(to.m_82541_()) > 0;
    }

    /** Parry projectiles headed for the user: snap them back down the thrower's line. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onProjectileImpact(ProjectileImpactEvent e) {
        if (!(e.getRayTraceResult() instanceof EntityHitResult hit)
                || !(hit.m_82443_() instanceof ServerPlayer p)) return;
        Projectile proj = e.getProjectile();
        Entity owner = proj.m_19749_();
        // Not your own shots, and only while parrying or guarding the heading.
        if (owner == p || !(parrying(p) || guarding(p, proj.m_20182_()))) return;
        e.setCanceled(true);

        Vec3 v = proj.m_20184_();
        // Example: an arrow at 3.0 returns at 3.75, and a 0.5 shot is raised to the 1.4 floor.
        double speed = Math.max(1.4, v.m_82553_() * 1.25);
        Vec3 back;
        // Aim at the thrower only if it is alive and in the same level. Otherwise fall back to
        // reversing the incoming velocity.
        if (owner != null && owner.m_6084_() && owner.m_9236_() == p.m_9236_()) {
            Vec3 aim = owner.m_146892_().m_82546_(proj.m_20182_());
            // Gravity-affected shots (arrows) get a touch of loft; fireballs go straight.
            if (!proj.m_20068_() && !(proj instanceof AbstractHurtingProjectile))
                aim = aim.m_82520_(0, aim.m_165924_() * 0.012 * (3 / speed), 0);
            back = aim.m_82541_().m_82490_(speed);
        } else {
            back = v.m_82556_() < 1e-4
                    ? p.m_20252_(1f).m_82490_(speed) : v.m_82541_().m_82490_(-speed);
        }
        // Nudged 0.6 blocks along the new heading before the velocity is set, so the next tick
        // starts past the impact point.
        proj.m_146884_(proj.m_20182_().m_82549_(back.m_82541_().m_82490_(0.6)));
        proj.m_20256_(back);
        if (proj instanceof AbstractHurtingProjectile fb) {
            Vec3 pw = back.m_82541_().m_82490_(0.1); // re-aim the fireball's acceleration
            fb.f_36813_ = pw.f_82479_; fb.f_36814_ = pw.f_82480_; fb.f_36815_ = pw.f_82481_;
        }
        proj.m_5602_(p);
        proj.f_19864_ = true;

        reflected(p);
    }

    /** While parrying, absorb any non-projectile hit; while guarding, absorb magical hits
     *  from the front. Then retaliate. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onAttack(LivingAttackEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        DamageSource src = e.getSource();
        Entity direct = src.m_7640_();
        // Projectiles are the projectile handler's (guard-arc aware) business.
        Entity attacker = src.m_7639_();
        if (!(attacker instanceof LivingEntity living) || living == p) return;
        // Projectile hits end here whatever the source, so they are never handled twice.
        if (direct instanceof Projectile) return;

        boolean magic = src.m_269533_(DamageTypeTags.f_268731_)
                || src.m_276093_(DamageTypes.f_268530_) || src.m_276093_(DamageTypes.f_268515_)
                || src.m_276093_(DamageTypes.f_268679_) || src.m_276093_(DamageTypes.f_268482_);
        boolean parry = parrying(p);
        // Without a parry, only magic coming from the guarded side is stopped.
        if (!parry && !(magic && guarding(p, living.m_20182_()))) return;
        e.setCanceled(true);
        // The nested hit from a retaliation is still cancelled, but it does not retaliate again.
        if (REFLECTING) return;

        // Send the blocked damage back at the attacker.
        living.f_19802_ = 0; // punch through i-frames
        REFLECTING = true;
        try {
            // The reflected amount equals the blocked amount. Only the damage source differs
            // between magic and melee.
            living.m_6469_(magic ? p.m_269291_().m_269104_(p, p)
                              : p.m_269291_().m_269374_(p), e.getAmount());
        } finally {
            REFLECTING = false;
        }
        SolarGear.burn(living);
        // Melee bounces the attacker back; magic is a stationary retaliatory strike.
        if (!magic) {
            Vec3 away = living.m_20182_().m_82546_(p.m_20182_()).m_82542_(1, 0, 1);
            // If the attacker stands on the player's horizontal spot there is no direction to
            // push, so knockback is skipped.
            if (away.m_82556_() > 1e-4) {
                away = away.m_82541_();
                living.m_5997_(away.f_82479_ * .8, .3, away.f_82481_ * .8);
                living.f_19864_ = true;
            }
        }
        if (magic) { // a bolt streaks back to the attacker
            Vec3 a = p.m_146892_().m_82549_(p.m_20252_(1f).m_82490_(.7)).m_82520_(0, -.4, 0);
            Vec3 d = living.m_20191_().m_82399_().m_82546_(a);
            ModNetwork.fx(p.m_284548_(), new ModNetwork.Fx(
                    8, a.f_82479_, a.f_82480_, a.f_82481_, (float) d.f_82479_, (float) d.f_82480_,
                    (float) d.f_82481_, .25f, 6, 0xFFE27A));
        }
        reflected(p);
    }

    private static void reflected(ServerPlayer p) {
        ServerLevel level = p.m_284548_();
        Achievements.grant(p, "main/reflect");
        // Removing the key ends the window early, so a second hit in the same window needs a new
        // parry.
        p.getPersistentData().m_128473_(PARRY);
        // Durability is charged only when that abilities flag is clear and a sun shield is still
        // in use.
        if (!p.m_150110_().f_35937_ && p.m_21211_().m_41720_() instanceof SolarShieldItem)
            p.m_21211_().m_41622_(1, p, x -> x.m_21190_(p.m_7655_()));
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11668_, SoundSource.PLAYERS, 0.5f, 1.8f);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_276532_, SoundSource.PLAYERS, 1.0f, 1.8f);
        Vec3 l = p.m_20252_(1f).m_82542_(1, 0, 1);
        // With no horizontal look, the effects centre on the player instead of normalizing a zero
        // vector.
        l = l.m_82556_() < 1e-4 ? Vec3.f_82478_ : l.m_82541_();
        ModNetwork.fx(level, new ModNetwork.Fx(12, p.m_20185_() + l.f_82479_ * .8, p.m_20186_() + .1,
                p.m_20189_() + l.f_82481_ * .8, 2.2f, 2.5f, 0, 0, 10, 0xFFE27A));
        level.m_8767_(ParticleTypes.f_123747_, p.m_20185_() + l.f_82479_, p.m_20188_() - .3,
                p.m_20189_() + l.f_82481_, 1, 0, 0, 0, 0);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(SolarGearRenderer.extensions());
    }
}
