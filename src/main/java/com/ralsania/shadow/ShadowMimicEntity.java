/*
 * A boss mob that, while it has a target, repeatedly hides inside a spawned puppet mob of a random
 * form and later resurfaces. Damage dealt to the puppet is taken from the mimic's own health. rise
 * creates it with particles, sounds and a message, then aims it at the nearest player. Each AI
 * tick either drives the current form through tickForm or runs the base AI and counts ownTicks
 * down until startForm may fire. The puppet UUID is the shared state: startForm sets it, only
 * endForm clears it, and while it is set, direct damage, pushing and picking are blocked.
 */
package com.ralsania.shadow;

import com.ralsania.entity.ModEntities;
import com.ralsania.entity.mob.MimicEntity;
import com.ralsania.network.ModNetwork;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ShadowMimicEntity extends MimicEntity implements Puppets.Master {
    /**
     * Longest a form may last; tickForm ends it at 240 ticks even if the mimic has lost little
     * health meanwhile.
     */
    private static final int FORM_TICKS = 240;
    private final ServerBossEvent bar = new ServerBossEvent(Component.m_237115_("entity.ralsania.shadow_mimic"),
            BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.NOTCHED_10);
    @Nullable
    private UUID puppet;
    @Nullable
    private EntityType<?> lastForm;
    /**
     * Ticks spent in the current form, reset to 0 by startForm and compared with FORM_TICKS.
     */
    private int formTicks;
    /**
     * Countdown in the mimic's own shape before the next form. It starts at 120, is set to 200 or
     * 40 when startForm fails, and to 140–219 by endForm.
     */
    private int ownTicks = 120;
    /**
     * Health when the form began. With a max health of 600, the form ends once health has dropped
     * 90 below this value.
     */
    private float formStartHealth;

    /**
     * setRevealed is called here and again after loading in m_7378_.
     */
    public ShadowMimicEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        f_21364_ = 250;
        setRevealed();
        m_21530_();
    }

    public static AttributeSupplier.Builder createShadowAttributes() {
        return Monster.m_33035_().m_22268_(Attributes.f_22276_, 600.0D).m_22268_(Attributes.f_22281_, 14.0D)
                .m_22268_(Attributes.f_22284_, 10.0D).m_22268_(Attributes.f_22279_, 0.32D).m_22268_(Attributes.f_22277_, 48.0D)
                .m_22268_(Attributes.f_22278_, 0.9D);
    }

    /**
     * Returns without effects if the registered type yields no entity. Players whose box lies
     * within 32 blocks of the mimic's box get the rise message, and the nearest player within 32
     * becomes the target.
     */
    public static void rise(ServerLevel level, Vec3 at) {
        ShadowMimicEntity m = ModShadow.SHADOW_MIMIC.get().m_20615_(level);
        if (m == null) {
            return;
        }
        m.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, level.f_46441_.m_188501_() * 360f, 0);
        level.m_7967_(m);
        level.m_8767_(Puppets.SHADOW, at.f_82479_, at.f_82480_ + 1.5, at.f_82481_, 160, 1.0, 1.5, 1.0, 0.0);
        level.m_8767_(ParticleTypes.f_123789_, at.f_82479_, at.f_82480_ + 1.0, at.f_82481_, 80, 0.8, 1.0, 0.8, 0.1);
        m.m_5496_(SoundEvents.f_12563_, 1.5f, 1.6f);
        m.m_5496_(SoundEvents.f_11983_, 2.0f, 0.4f);
        ModNetwork.shake(level, at, 24, 0.8f, 20);
        for (ServerPlayer p : level.m_45976_(ServerPlayer.class, m.m_20191_().m_82400_(32))) {
            p.m_5661_(Component.m_237115_("message.ralsania.shadow_mimic_rises")
                    .m_130940_(ChatFormatting.DARK_PURPLE), true);
        }
        Player p = MimicEntity.nearestPlayer(m, 32);
        if (p != null) {
            m.m_6710_(p);
        }
    }

    @Override
    @Nullable
    public UUID puppetId() {
        return puppet;
    }

    /**
     * Resolves the stored UUID to a live Mob, but only on the server. It returns null if no form
     * is active, the entity is gone, is not a Mob or is not alive, and tickForm treats that as the
     * form having ended.
     */
    @Nullable
    private Mob puppet() {
        if (puppet == null || !(m_9236_() instanceof ServerLevel level)) {
            return null;
        }
        return level.m_8791_(puppet) instanceof Mob m && m.m_6084_() ? m : null;
    }

    /**
     * Example: at 100 health a 30-point hit on the puppet leaves 70. If health reaches zero, the
     * puppet's position is read before endForm, because puppet() may already return null for a
     * dead puppet, so the mimic dies where the puppet stood. Passing true to endForm skips the
     * exit sounds.
     */
    @Override
    public void puppetHurt(LivingEntity puppet, DamageSource source, float amount) {
        if (m_21224_()) {
            return;
        }
        // Damage dealt to the puppet is taken from the mimic's own health
        m_21153_(m_21223_() - amount);
        if (source.m_7639_() instanceof LivingEntity attacker) {
            m_6703_(attacker);
        }
        if (m_21223_() <= 0) {
            Vec3 at = puppet.m_20182_();
            endForm(true);
            m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
            m_6667_(source);
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // While disguised only invulnerability-bypassing damage reaches the mimic itself
        if (puppet != null && !source.m_269533_(DamageTypeTags.f_268738_)) {
            return false;
        }
        return super.m_6469_(source, amount);
    }

    @Override
    protected void m_8024_() {
        // Updated before the branch so the bar also tracks health lost through the puppet.
        bar.m_142711_(m_21223_() / m_21233_());
        if (puppet != null) {
            tickForm();
            return;
        }
        super.m_8024_();
        if (m_5448_() != null) {
            ownTicks--;
        }
        // A form starts only when there is a target, attack() returns 0 and the countdown has run
        // out.
        if (m_5448_() != null && attack() == 0 && ownTicks <= 0) {
            startForm();
        }
    }

    private void startForm() {
        ServerLevel level = (ServerLevel) m_9236_();
        // Excludes the plain mimic type so the mimic never disguises itself as one.
        List<EntityType<?>> list = Puppets.forms().stream().filter(t -> t != ModEntities.MIMIC.get()).toList();
        if (list.isEmpty()) {
            ownTicks = 200;
            return;
        }
        EntityType<?> type = list.get(f_19796_.m_188503_(list.size()));
        // Avoid taking the same form twice in a row
        if (type == lastForm && list.size() > 1) {
            // Example: with three forms, if the pick at index 2 equals lastForm, index (2+1)%3=0
            // is used instead.
            type = list.get((list.indexOf(type) + 1) % list.size());
        }
        Mob m = Puppets.spawn(level, type, m_20182_(), m_146908_(), this, m_5448_());
        if (m == null) {
            ownTicks = 40;
            return;
        }
        lastForm = type;
        // startForm sets these three flags and endForm and m_7378_ clear them.
        puppet = m.m_20148_();
        formTicks = 0;
        formStartHealth = m_21223_();
        m_6842_(true);
        f_19794_ = true;
        m_20242_(true);
        m_21573_().m_26573_();
        m_5496_(SoundEvents.f_12052_, 2.0f, 0.6f);
        m_5496_(SoundEvents.f_11983_, 1.2f, 0.5f);
        for (ServerPlayer p : level.m_45976_(ServerPlayer.class, m_20191_().m_82400_(32))) {
            p.m_5661_(Component.m_237110_("message.ralsania.shadow_mimic_form",
                    m.m_6095_().m_20676_()).m_130940_(ChatFormatting.LIGHT_PURPLE), true);
        }
    }

    /**
     * Moves the mimic onto the puppet every tick and zeroes its velocity so it follows along, and
     * hands its own live target to the puppet whenever they differ.
     */
    private void tickForm() {
        Mob m = puppet();
        if (m == null) {
            endForm(false);
            return;
        }
        formTicks++;
        m_6034_(m.m_20185_(), m.m_20186_(), m.m_20189_());
        m_20256_(Vec3.f_82478_);
        LivingEntity target = m_5448_();
        if (target != null && target.m_6084_() && m.m_5448_() != target) {
            m.m_6710_(target);
        }
        // The form ends after a while or once it has lost 15% of max health
        if (formTicks >= FORM_TICKS || formStartHealth - m_21223_() >= m_21233_() * 0.15f) {
            endForm(false);
        }
    }

    /**
     * Clears puppet first so the overrides gated on it behave normally at once. The puppet is
     * discarded and the mimic placed where it stood.
     */
    private void endForm(boolean dying) {
        Mob m = puppet();
        puppet = null;
        m_6842_(false);
        f_19794_ = false;
        m_20242_(false);
        // Yields 140 to 219 ticks before the next form.
        ownTicks = 140 + f_19796_.m_188503_(80);
        if (m != null) {
            Vec3 at = m.m_20182_();
            m.m_146870_();
            m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
            ((ServerLevel) m_9236_()).m_8767_(Puppets.SHADOW, at.f_82479_, at.f_82480_ + 1.2, at.f_82481_, 80, 0.7, 1.0, 0.7, 0.0);
        }
        if (!dying) {
            m_5496_(SoundEvents.f_11983_, 1.6f, 0.7f);
            m_5496_(SoundEvents.f_215769_, 0.8f, 1.8f);
        }
    }

    @Override
    public boolean m_6094_() {
        // Cannot be pushed while disguised.
        return puppet == null && super.m_6094_();
    }

    @Override
    public boolean m_6087_() {
        return puppet == null && super.m_6087_();
    }

    public boolean m_5829_() {
        return false;
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Also discards a live puppet and removes every player from the boss bar.
        Mob m = puppet();
        if (m != null) {
            m.m_146870_();
        }
        bar.m_7706_();
        super.m_142687_(reason);
    }

    @Override
    public void m_6457_(ServerPlayer player) {
        // The player is added to the boss bar here and removed in m_6452_.
        super.m_6457_(player);
        bar.m_6543_(player);
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        bar.m_6539_(player);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        // The puppet UUID is not read here, so a loaded mimic starts in its own shape with the
        // form flags cleared.
        super.m_7378_(tag);
        m_20242_(false);
        f_19794_ = false;
        setRevealed();
    }

    @Override
    public boolean m_6785_(double distance) {
        // Returns false for any distance.
        return false;
    }

    public boolean m_6072_() {
        return false;
    }
}
