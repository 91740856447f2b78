/*
 * A spear built as a sword with extra mainhand reach and a charged area strike. The mainhand
 * modifier map is built once per item instance and cached. Right-clicking starts use only if the
 * item is off cooldown and the player can afford MANA. While use is held, m_5929_ counts elapsed
 * ticks and, on the server, previews the strike point with a growing ring. On release, m_5551_
 * fires only after MIN_CHARGE ticks. It checks again and takes the mana, then damages and knocks
 * back living entities around the point that aim picks, and finally sets the cooldown and wears
 * the stack.
 */
package com.ralsania.voiddim.solar;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.ralsania.boss.BossFx;
import com.ralsania.client.SolarGearRenderer;
import com.ralsania.mana.ManaManager;
import com.ralsania.network.ModNetwork;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.ForgeMod;

import org.joml.Vector3f;

/** The Solar Spear — melee weapon with extra reach. Hold right-click to charge a sun
 *  strike at the aimed point; releasing after MIN_CHARGE ticks blasts everything around
 *  it. The longer you charge, the wider and harder it hits. */
public class SolarSpearItem extends SwordItem implements SolarGear {

    /**
     * A fixed UUID, so the reach modifier keeps the same identity each time it is built.
     */
    private static final UUID REACH_ID =
            UUID.fromString("6f3c9a52-7d0e-4c55-b0a2-5a1f2c7e9d31");
    public static final double EXTRA_REACH = 1.5;

    /**
     * Stays null until the first mainhand query, then holds the same map for every later call.
     */
    private Multimap<Attribute, AttributeModifier> modifiers;

    /** Ticks of draw — below this a release fires nothing. */
    public static final int MIN_CHARGE = 20;
    /**
     * The charge fraction f is t / FULL_CHARGE, capped at 1, so 20 ticks gives 0.5 and 40 or more
     * gives 1.
     */
    public static final int FULL_CHARGE = 40;
    /**
     * Distance in blocks that aim traces along the look line.
     */
    private static final double RANGE = 48;
    /**
     * m_7203_ only checks that the player can afford this; the mana is taken at release.
     */
    private static final int MANA = 3;
    /** Charged-strike cooldown in ticks. */
    private static final int COOLDOWN = 50;

    public SolarSpearItem(Item.Properties props) {
        // Sword tier/dmg/atk-speed; right-click starts a charge, hold to focus.
        super(ModSolarGear.TIER, 57, -2.7f, props);
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        // Other slots get the parent map unchanged, so the extra reach counts only in the main
        // hand.
        if (slot != EquipmentSlot.MAINHAND)
            return super.m_7167_(slot);
        if (modifiers == null) {
            ImmutableMultimap.Builder<Attribute, AttributeModifier> b = ImmutableMultimap.builder();
            // The parent's modifiers are copied first, so reach is added alongside the sword's own
            // entries rather than replacing them.
            b.putAll(super.m_7167_(slot));
            b.put(ForgeMod.ENTITY_REACH.get(),
                    new AttributeModifier(
                            REACH_ID, "Solar spear reach",
                            EXTRA_REACH, AttributeModifier.Operation.ADDITION));
            modifiers = b.build();
        }
        return modifiers;
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        SolarGear.burn(target);
        return super.m_7579_(stack, target, attacker);
    }

    private static final DustParticleOptions YELLOW =
            new DustParticleOptions(new Vector3f(1f, 0.86f, 0.18f), 1f);

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Still cooling down or unaffordable — not drawable.
        if (player.m_36335_().m_41519_(this)
                || !ManaManager.canAfford(player, MANA)) {
            // The empty-mana notice is sent only on the server, and only when the failure came
            // from mana rather than the cooldown.
            if (!level.f_46443_ && !player.m_36335_().m_41519_(this))
                ManaManager.notifyEmpty(player);
            return InteractionResultHolder.m_19100_(stack);
        }
        // Begin the draw; the charge reads off how long USE is held, then fires on release.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    /**
     * Both m_5929_ and m_5551_ subtract the remaining count from this 72000 to get t, the ticks
     * the use has been held.
     */
    @Override public int m_8105_(ItemStack s) { return 72000; }
    @Override public UseAnim m_6164_(ItemStack s) {
        return UseAnim.SPEAR;
    }

    /** Where the strike lands: the first living entity along the look line within RANGE,
     *  otherwise the block hit or the end of the range. */
    private static Vec3 aim(Level level, LivingEntity user) {
        Vec3 eye = user.m_146892_();
        Vec3 end = eye.m_82549_(user.m_20154_().m_82490_(RANGE));
        // The block trace runs first and shortens end to the block hit, so the entity search below
        // cannot pick targets behind a wall.
        HitResult hit = level.m_45547_(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, user));
        if (hit.m_6662_() != HitResult.Type.MISS) end = hit.m_82450_();
        // Searches a box spanning eye to end, widened by 1 block, for living entities other than
        // the user that are still alive.
        EntityHitResult entityHit = ProjectileUtil.m_37304_(
                level, user, eye, end, new AABB(eye, end).m_82400_(1.0),
                e -> e instanceof LivingEntity && e.m_6084_() && e != user);
        // An entity hit returns that entity's position; otherwise the block hit or the full
        // 48-block point is returned.
        return entityHit != null ? entityHit.m_82443_().m_20182_() : end;
    }

    @Override
    public void m_5929_(Level level, LivingEntity user, ItemStack stack, int remaining) {
        // Previews run only on the server; the client side does nothing here.
        if (!(level instanceof ServerLevel server)) return;
        int t = m_8105_(stack) - remaining;
        float f = Math.min(1f, t / (float) FULL_CHARGE);
        // The target ring grows as the charge builds.
        if (t % 3 == 0) {
            Vec3 p = aim(level, user);
            BossFx.disk(server, YELLOW, p, 2.0 + 3.0 * f);
        }
        // Ticks sound at t = 0, 10, 20, 30 and 40, with pitch rising from 0.7 to 1.3.
        if (t % 10 == 0 && t <= FULL_CHARGE)
            server.m_5594_(null, user.m_20183_(), SoundEvents.f_12517_,
                    SoundSource.PLAYERS, 0.8f, 0.7f + f * 0.6f);
        // Equality makes this fire once, on the exact tick the charge becomes full.
        if (t == FULL_CHARGE) // signals full charge
            server.m_5594_(null, user.m_20183_(), SoundEvents.f_276532_,
                    SoundSource.PLAYERS, 1.2f, 1.5f);
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity user, int timeLeft) {
        int t = m_8105_(stack) - timeLeft;
        // A release before MIN_CHARGE fizzles: no mana, no damage, no cooldown.
        if (!(level instanceof ServerLevel server) || !(user instanceof Player player)
                || t < MIN_CHARGE) return;
        // Re-verify at fire time — cooldown and mana may have changed mid-draw.
        if (player.m_36335_().m_41519_(this)
                || !ManaManager.tryConsume(player, MANA)) return;
        // Because t is at least MIN_CHARGE here, f falls between 0.5 and 1.
        float f = Math.min(1f, t / (float) FULL_CHARGE);

        // The strike point is traced again at release, so it follows where the user is looking
        // now, not where the last preview ring was.
        Vec3 p = aim(level, user);
        Vec3 hand = user.m_146892_().m_82520_(0, 0.4, 0);
        Vec3 d = p.m_82546_(hand);
        ModNetwork.fx(server, new ModNetwork.Fx(8, hand.f_82479_, hand.f_82480_, hand.f_82481_,
                (float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_, .4f, 6, 0xFFF2B0));
        // Blast radius grows with the charge.
        double radius = 3.0 + 2.5 * f;
        // With f from 0.5 to 1, the blast radius runs from 4.25 to 5.5.
        ModNetwork.fx(server, new ModNetwork.Fx(12, p.f_82479_, p.f_82480_, p.f_82481_, (float) radius + 1f, 4f,
                0, 0, 22, 0xFFD040));
        ModNetwork.fx(server, new ModNetwork.Fx(12, p.f_82479_, p.f_82480_, p.f_82481_, (float) radius * 0.6f, 6f,
                0, 0, 16, 0xFFFFFF));
        ModNetwork.fx(server, new ModNetwork.Fx(8, p.f_82479_, p.f_82480_ + 18, p.f_82481_, 0, -18, 0, 1.3f, 12,
                0xFFF2B0));
        ModNetwork.shake(server, p, 32, 1.0f + f, 10);
        server.m_8767_(ParticleTypes.f_123747_, p.f_82479_, p.f_82480_ + 1, p.f_82481_, 2, .5, .5, .5, 0);
        server.m_8767_(ParticleTypes.f_123810_, p.f_82479_, p.f_82480_ + .5, p.f_82481_, 40, 1.2, .8, 1.2, .25);
        server.m_5594_(null, player.m_20183_(), SoundEvents.f_12520_, SoundSource.PLAYERS, 1.5f, 0.6f);
        server.m_5594_(null, BlockPos.m_274446_(p), SoundEvents.f_11913_, SoundSource.PLAYERS, 2f, 0.9f);
        server.m_5594_(null, BlockPos.m_274446_(p), SoundEvents.f_12089_, SoundSource.PLAYERS, 1.5f, 1.2f);

        // 16 damage, up to 38 at full charge, scaled by the day bonus; falls off toward
        // the rim.
        float damage = (16f + 22f * f) * SunBlockItem.dayBonus(level);
        // Base damage before falloff runs from 27 at minimum charge to 38 at full charge, times
        // dayBonus. The box reaches the radius sideways and 3 blocks up and down. The player, dead
        // entities and entities for which player.m_7307_ is true are left out.
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                new AABB(p, p).m_82377_(radius, 3, radius), x -> x != player && x.m_6084_() && !player.m_7307_(x))) {
            double dist = e.m_20182_().m_82554_(p);
            // The box is square, so this drops corner entities outside a circle widened by half
            // the entity's width.
            if (dist > radius + e.m_20205_() * 0.5) continue;
            // Cleared before each hit, as the shield does before its reflected damage.
            e.f_19802_ = 0;
            // Falloff is linear down to 0.6 at the rim. For example, at full charge with radius
            // 5.5, an entity 2.75 away takes 38 × 0.8 = 30.4 times dayBonus.
            e.m_6469_(player.m_269291_().m_269104_(player, player), damage * (float) (1.0 - 0.4 * dist / radius));
            e.m_20254_(8);
            Vec3 away = e.m_20182_().m_82546_(p).m_82542_(1, 0, 1);
            // An entity exactly at the centre has no horizontal direction, so it gets no
            // knockback.
            if (away.m_82556_() > 1e-4) { away = away.m_82541_().m_82490_(0.8);
                e.m_5997_(away.f_82479_, 0.35, away.f_82481_); e.f_19864_ = true; }
        }
        // Cooldown and wear are applied only after a strike fires; an early release costs nothing.
        player.m_36335_().m_41524_(this, COOLDOWN);
        // Each fired strike wears the stack by 2.
        stack.m_41622_(2, player, x -> x.m_21190_(player.m_7655_()));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(SolarGearRenderer.extensions());
    }
}
