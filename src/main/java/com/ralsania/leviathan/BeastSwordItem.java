package com.ralsania.leviathan;

/** Leviathan sword. Every variant can be dual-wielded: a right-click with the offhand swings the
 *  offhand blade as a second main-hand attack. {@link #variant()} tells which kind of blade this is. */
public class BeastSwordItem extends net.minecraft.world.item.SwordItem {
    /**
     * True only for a stack whose item is a BeastSwordItem of the ORK variant; any other item, or
     * another variant, gives false.
     */
    public static boolean ork(net.minecraft.world.item.ItemStack stack) { return stack.m_41720_() instanceof BeastSwordItem b && b.variant == ORK; }

	/**
	 * Variant ids for the constructor. The value is stored as given and never range-checked, so an
	 * id outside this list matches no variant test.
	 */
	public static final int NORMAL = 0, CELESTIAL = 1, CHAOS = 2, SOLAR = 3, ORK = 4, ABYSS = 5;
    /** Stack tag set while the blade's fury is on. */
    public static final String FURY_TAG = "MagicFury";
    /** Reflected handle on LivingEntity's attack-strength ticker. */
    private static java.lang.reflect.Field attackTicker;

    private final int variant;

    /** Stack tag marking a chained blade. */
    public static final String CHAIN_TAG = "MagicChaosChain";

    /** Persistent-data key holding the game time of the player's last offhand hit. */
    private static final String LAST_OFF = "MagicOffhandHit";

    public BeastSwordItem(net.minecraft.world.item.Tier tier, int damage, float speed, int variant, net.minecraft.world.item.Item.Properties props) {
        super(tier, damage, speed, props);
        this.variant = variant;
    }

    public int variant() { return variant; }

    /** Whether the stack carries the chain tag. */
    public static boolean chained(net.minecraft.world.item.ItemStack stack) { return stack.m_41783_() != null && stack.m_41783_().m_128471_(CHAIN_TAG); }

    /**
     * A stack with no tag reads as not furious.
     */
    public static boolean fury(net.minecraft.world.item.ItemStack stack) {
        return stack.m_41783_() != null && stack.m_41783_().m_128471_(FURY_TAG);
    }

    /**
     * Writes only when the state actually changes. Turning on creates the tag if the stack has
     * none. Turning off only runs when fury() was true, so the tag is known to exist, and an
     * untagged stack stays untagged.
     */
    public static void setFury(net.minecraft.world.item.ItemStack stack, boolean on) {
        if (on && !fury(stack)) { stack.m_41784_().m_128379_(FURY_TAG, true); }
        else if (!on && fury(stack)) { stack.m_41783_().m_128473_(FURY_TAG); }
    }

    /** Disables shields only while the attacking player's fury is active. */
    @Override
    public boolean canDisableShield(net.minecraft.world.item.ItemStack stack, net.minecraft.world.item.ItemStack shield, net.minecraft.world.entity.LivingEntity entity,
            net.minecraft.world.entity.LivingEntity attacker) {
        // Only a player attacker can disable a shield. The check is the player's fury, not the
        // fury tag on this stack.
        return attacker instanceof net.minecraft.world.entity.player.Player p
                && BeastFury.active(p);
    }

    /** Re-equip only when the slot changed or the stack really differs, so tag updates don't lower the arm. */
    @Override
    public boolean shouldCauseReequipAnimation(net.minecraft.world.item.ItemStack oldStack, net.minecraft.world.item.ItemStack newStack, boolean slotChanged) {
        return slotChanged || !net.minecraft.world.item.ItemStack.m_41656_(oldStack, newStack);
    }

    /** Swings the offhand and, on the server, attacks whatever living entity the player looks at
        within reach. Returns false when the last offhand hit was less than two ticks ago. */
    public static boolean offhandSwing(net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player) {
        long now = level.m_46467_();
        // A player who was never stamped reads 0, so the first swing passes. The stamp is written
        // only in offhandAttack, so a swing that hits nothing does not reset this two-tick gate.
        if (now - player.getPersistentData().m_128454_(LAST_OFF) < 2) return false;
        // The swing animation runs on both sides; only the server looks for a target.
        player.m_21011_(net.minecraft.world.InteractionHand.OFF_HAND, true);
        if (level instanceof net.minecraft.server.level.ServerLevel
                && player instanceof net.minecraft.server.level.ServerPlayer sp) {
            boolean fist = com.ralsania.mastery.GauntletTree.isGauntletItem(player.m_21206_());
            // A gauntlet in the offhand reaches half a block further.
            double reach = player.getEntityReach() + (fist ? 0.5 : 0);
            net.minecraft.world.phys.Vec3 eye = player.m_146892_();
            net.minecraft.world.phys.Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(reach));
            // Distances are compared squared, so the limit is reach squared; for example, reach 3
            // gives 9. The filter leaves out the player.
            net.minecraft.world.phys.EntityHitResult hit = net.minecraft.world.entity.projectile.ProjectileUtil
                    .m_37287_(player, eye, end,
                            new net.minecraft.world.phys.AABB(eye, end).m_82400_(1.0),
                            e -> e instanceof net.minecraft.world.entity.LivingEntity
                                    && e.m_6084_() && e.m_6087_() && e != player, reach * reach);
            if (hit == null && fist) {
                // Gauntlets fall back to the nearest slightly inflated hitbox the look ray passes through.
                net.minecraft.world.entity.Entity best = null;
                // Starting at reach squared means only clip points within reach can win.
                double bestD = reach * reach;
                for (net.minecraft.world.entity.Entity e : level.m_6249_(player,
                        new net.minecraft.world.phys.AABB(eye, end).m_82400_(1.0),
                        e -> e instanceof net.minecraft.world.entity.LivingEntity
                                && e.m_6084_() && e.m_6087_())) {
                    // The hitbox grows by 0.2 on every side. The clip yields the point where the
                    // look segment enters it, and the nearest entry wins.
                    var clip = e.m_20191_().m_82400_(0.2).m_82371_(eye, end);
                    if (clip.isPresent() && eye.m_82557_(clip.get()) < bestD) {
                        bestD = eye.m_82557_(clip.get());
                        best = e;
                    }
                }
                hit = best == null ? null : new net.minecraft.world.phys.EntityHitResult(best);
            }
        // Server only. hit is null when neither the ray nor the gauntlet fallback found a living
        // target.
        if (hit != null) offhandAttack(sp, hit.m_82443_());
        }
        // True means a swing happened, whether or not anything was hit.
        return true;
    }

    /** Attacks with the offhand stack: the hands and their main-hand attribute modifiers are swapped
        for one regular attack, with the attack-strength ticker set from the time since the last
        offhand hit, then everything is swapped back. Whatever ends up in the main hand after the
        attack goes back to the offhand. */
    public static void offhandAttack(net.minecraft.server.level.ServerPlayer player, net.minecraft.world.entity.Entity target) {
        long now = player.m_9236_().m_46467_();
        long last = player.getPersistentData().m_128454_(LAST_OFF);
        // The old stamp is read before it is overwritten, and both happen before the attack.
        player.getPersistentData().m_128356_(LAST_OFF, now);
        // Ticks since the last offhand hit, clamped to 0..1000.
        int sinceOff = (int) Math.min(1000L, Math.max(0L, now - last));
        var inv = player.m_150109_();
        var main = player.m_21205_();
        var off = player.m_21206_();
        var attrs = player.m_21204_();
        // Main-hand modifiers come off and the offhand blade's go on before the attack, so the hit
        // uses the offhand's stats. The finally block reverses this.
        attrs.m_22161_(main.m_41638_(net.minecraft.world.entity.EquipmentSlot.MAINHAND));
        attrs.m_22178_(off.m_41638_(net.minecraft.world.entity.EquipmentSlot.MAINHAND));
        // The hands trade stacks here; the finally block puts them back.
        inv.f_35974_.set(inv.f_35977_, off);
        inv.f_35976_.set(0, main);
        if (target instanceof net.minecraft.world.entity.LivingEntity living) {
            // Capping the target's invulnerability first lets the offhand hit land soon after a
            // main-hand hit.
            com.ralsania.leviathan.DualHand.halfImmunity(living);
        }
        // Saves the current attack-strength ticker for restoring. It is null when reflection
        // fails, and then nothing is set or restored.
        Integer saved = ticker(player, null);
        // The attack's charge comes from the offhand's own time since its last hit, not from the
        // main hand's cooldown.
        ticker(player, sinceOff);
        try {
            player.m_5706_(target);
        } finally {
            if (saved != null) ticker(player, saved);
            // Read before swapping back, because the attack may have broken or replaced the stack
            // now in the main hand.
            var usedOff = inv.f_35974_.get(inv.f_35977_);
            // The reversal uses the original stacks, so it exactly undoes the modifier change made
            // before the attack.
            attrs.m_22161_(off.m_41638_(net.minecraft.world.entity.EquipmentSlot.MAINHAND));
            attrs.m_22178_(main.m_41638_(net.minecraft.world.entity.EquipmentSlot.MAINHAND));
            inv.f_35974_.set(inv.f_35977_, main);
            inv.f_35976_.set(0, usedOff);
        }
    }

    /**
     * With null, reads the ticker; otherwise writes the value and returns it. Any reflection
     * failure gives null. The field is looked up once and cached, and a failed lookup is retried
     * on the next call.
     */
    private static Integer ticker(net.minecraft.world.entity.player.Player player, Integer value) {
        try {
            if (attackTicker == null) {
                attackTicker = net.minecraftforge.fml.util.ObfuscationReflectionHelper.findField(
                        net.minecraft.world.entity.LivingEntity.class, "f_20922_");
            }
            if (value == null) return attackTicker.getInt(player);
            attackTicker.setInt(player, value);
            return value;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Use does nothing of its own and hands back the held stack unchanged. Offhand swings come
     * from DualHand's event handlers instead.
     */
    @Override
    public net.minecraft.world.InteractionResultHolder<net.minecraft.world.item.ItemStack> m_7203_(net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player,
                                                                                               net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    /** Arm pose: crossed blades while BeastDualClient reports the entity as crossing. */
    @Override
    public void initializeClient(java.util.function.Consumer<net.minecraftforge.client.extensions.common.IClientItemExtensions> consumer) {
        consumer.accept(new net.minecraftforge.client.extensions.common.IClientItemExtensions() {
            @Override
            public net.minecraft.client.model.HumanoidModel.ArmPose getArmPose(net.minecraft.world.entity.LivingEntity entity,
                                                                                net.minecraft.world.InteractionHand hand, net.minecraft.world.item.ItemStack stack) {
                // null keeps the default arm pose.
                return com.ralsania.client.BeastDualClient.crossing(entity) ? com.ralsania.client.BeastDualClient.CROSS : null;
            }
        });
    }
}
