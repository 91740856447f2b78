/*
 * Defines a camp NPC that teaches the lock-on ability. A main-hand interaction either says the
 * ability is already known, asks for an item, or consumes one item accepted by TrueBlocks.isTrue
 * and calls LockOn.learn. A home position, set at spawn or restored from saved data, anchors its
 * behaviour in m_8107_ on the server. There it drops targets more than 20 blocks from home, walks
 * back when idle and over 8 blocks away, and, for the plain class, summons one CampHunterEntity
 * once. Replies are throttled per player by a time stamp in the player's persistent data.
 */
package com.ralsania.camp;

import com.ralsania.goblin.CampHunterEntity;
import com.ralsania.goblin.ModGoblins;
import com.ralsania.item.TrueBlocks;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;

public class CampMasterEntity extends PathfinderMob {

    /**
     * Null until setHome runs; every home-based step in m_8107_ is skipped while it is null.
     */
    @Nullable
    private BlockPos home;

    public CampMasterEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.m_21530_();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 2000.0D)
                .m_22268_(Attributes.f_22281_, 14.0D)
                .m_22268_(Attributes.f_22277_, 24.0D)
                .m_22268_(Attributes.f_22279_, 0.22D)
                .m_22268_(Attributes.f_22284_, 10.0D)
                .m_22268_(Attributes.f_22278_, 0.8D);
    }

    /**
     * Also passes pos with radius 6 to m_21446_, so both spawn and loading go through here and
     * keep the two in step.
     */
    public void setHome(BlockPos pos) {
        this.home = pos;
        this.m_21446_(pos, 6);
    }

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(0, new MeleeAttackGoal(this, 1.3D, true));
        f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        f_21345_.m_25352_(1, new LookAtPlayerGoal(this, Player.class, 8.0F, 0.9F));
        f_21345_.m_25352_(3, new WaterAvoidingRandomStrollGoal(this, 0.6D, 0.003F));
        f_21345_.m_25352_(4, new RandomLookAroundGoal(this));
    }

    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42383_));
        this.m_21409_(EquipmentSlot.MAINHAND, 0.0F);
        // Home is taken from the current position only if nothing set it earlier, for example a
        // CampHome value loaded before this call.
        if (home == null) setHome(m_20183_());
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // The client only reports success; all checks and effects run on the server.
        if (m_9236_().f_46443_) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer sp) || hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        this.m_21563_().m_148051_(player);

        long now = m_9236_().m_46467_();
        CompoundTag data = player.getPersistentData();
        // The stamp lives on the player, so the 40-unit cooldown is shared across every master
        // that player talks to.
        if (now - data.m_128454_("MagicCampTalk") < 40) return InteractionResult.CONSUME;
        // The stamp is written before the learned and item checks, so refusals also start the
        // cooldown.
        data.m_128356_("MagicCampTalk", now);

        ItemStack held = player.m_21205_();
        // A player who already learned the ability gets the done line and keeps the held item.
        if (LockOn.learned(sp)) {
            say(sp, "message.ralsania.camp_master_done", ChatFormatting.GRAY);
            return InteractionResult.CONSUME;
        }
        if (!TrueBlocks.isTrue(held)) {
            say(sp, "message.ralsania.camp_master_offer", ChatFormatting.YELLOW);
            this.m_5496_(SoundEvents.f_12503_, 1.0F, 0.75F);
            return InteractionResult.CONSUME;
        }

        // One item is removed unless the player's ability flag is set; learning happens either
        // way.
        if (!player.m_150110_().f_35937_) held.m_41774_(1);
        LockOn.learn(sp);
        say(sp, "message.ralsania.camp_master_teach", ChatFormatting.GOLD);
        sp.m_5661_(Component.m_237110_("message.ralsania.lock_on_learned",
                Component.m_237117_("key.ralsania.lock_on")).m_130940_(ChatFormatting.AQUA), true);
        ServerLevel sl = (ServerLevel) m_9236_();
        sl.m_8767_(ParticleTypes.f_123809_,
                player.m_20185_(), player.m_20186_() + 1.2, player.m_20189_(), 60, 0.4, 0.6, 0.4, 1.0);
        sl.m_8767_(ParticleTypes.f_123767_,
                player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 30, 0.4, 0.6, 0.4, 0.30);
        sl.m_5594_(null, player.m_20183_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0F, 0.8F);
        sl.m_5594_(null, m_20183_(), SoundEvents.f_11887_, SoundSource.NEUTRAL, 1.0F, 1.0F);
        this.m_6674_(InteractionHand.MAIN_HAND);
        return InteractionResult.CONSUME;
    }

    private void say(ServerPlayer player, String key, ChatFormatting color) {
        player.m_213846_(Component.m_237115_("entity.ralsania.camp_master")
                .m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237113_(": ").m_130940_(ChatFormatting.GOLD))
                .m_7220_(Component.m_237115_(key).m_130940_(color)));
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        boolean hurt = super.m_6469_(source, amount);
        // The counter parity check shows the angry message only for hits landing on even counter
        // values, which thins it out during rapid hits.
        if (hurt && source.m_7639_() instanceof Player player && !m_9236_().f_46443_ && f_19797_ % 2 == 0) {
            player.m_5661_(Component.m_237115_("message.ralsania.camp_master_angry")
                    .m_130940_(ChatFormatting.RED), true);
        }
        return hurt;
    }

    protected boolean m_6125_() {
        return false;
    }

    @Override
    public int m_213860_() {
        return 0;
    }

    @Override
    public boolean m_7327_(Entity entity) {
        // The swing and sound play only when the parent attack reports success.
        boolean ok = super.m_7327_(entity);
        if (ok) {
            this.m_6674_(InteractionHand.MAIN_HAND);
            this.m_5496_(SoundEvents.f_12316_, 1.0F, 0.8F);
        }
        return ok;
    }

    @Override
    public boolean m_6785_(double distance) {
        return false;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (!m_9236_().f_46443_) {
            // Squared distances are compared: a target 21 blocks from home gives 441, which
            // exceeds 400 and clears the target.
            if (m_5448_() != null && home != null
                    && m_5448_().m_20183_().m_123331_(home) > 20 * 20) {
                m_6710_(null);
            }
            // When idle and more than 8 blocks from home, it paths back every 40 counter ticks to
            // home's block centre at speed 0.8.
            if (m_5448_() == null && home != null && f_19797_ % 40 == 0
                    && m_20183_().m_123331_(home) > 8 * 8) {
                m_21573_().m_26519_(home.m_123341_() + 0.5, home.m_123342_(), home.m_123343_() + 0.5, 0.8D);
            }
            // The master itself (not a subclass) calls one hunter to its camp, once;
            // the flag is kept in persistent data so it survives reloads.
            if (getClass() == CampMasterEntity.class && m_9236_() instanceof ServerLevel sl
                    && home != null && f_19797_ % 100 == 20
                    && !getPersistentData().m_128471_("MagicHunterCalled")) {
                // The flag is set before the nearby search, so a camp that already has a hunter
                // within 24 blocks, or whose creation returns null, is never tried again.
                getPersistentData().m_128379_("MagicHunterCalled", true);
                if (sl.m_45976_(CampHunterEntity.class, m_20191_().m_82400_(24.0)).isEmpty()) {
                    CampHunterEntity hunter = ModGoblins.CAMP_HUNTER.get().m_20615_(sl);
                    if (hunter != null) {
                        // The hunter stands 3 blocks toward negative x and 2 toward positive z of
                        // home; home (100, 64, 200) gives column (97, 202), with height from the
                        // heightmap.
                        int hx = home.m_123341_() - 3, hz = home.m_123343_() + 2;
                        int hy = sl.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, hx, hz);
                        hunter.m_7678_(hx + 0.5, hy, hz + 0.5, f_19796_.m_188501_() * 360F, 0F);
                        // setHome is called before m_6518_ so the hunter has its home when its
                        // spawn setup runs.
                        hunter.setHome(home);
                        hunter.m_6518_(sl, sl.m_6436_(hunter.m_20183_()), MobSpawnType.STRUCTURE, null, null);
                        sl.m_7967_(hunter);
                    }
                }
            }
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Home is saved as a long under CampHome only when set; m_7378_ turns it back into a
        // position.
        if (home != null) tag.m_128356_("CampHome", home.m_121878_());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Raise a saved max health below 2000 back to 2000 and heal fully.
        AttributeInstance hp = m_21051_(Attributes.f_22276_);
        if (hp != null && hp.m_22115_() < 2000.0) {
            hp.m_22100_(2000.0);
            // Full healing happens only when the raise happens; a saved value already at 2000 or
            // above is left as it is.
            m_21153_(m_21233_());
        }
        // This runs after super, so setHome also reapplies the radius-6 restriction to the loaded
        // home.
        if (tag.m_128441_("CampHome")) setHome(BlockPos.m_122022_(tag.m_128454_("CampHome")));
    }
}
