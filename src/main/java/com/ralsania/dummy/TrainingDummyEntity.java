package com.ralsania.dummy;

import com.ralsania.client.ShadowDummyScreen;
import com.ralsania.shadow.Discovered;
import com.ralsania.shadow.Puppets;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/**
 * A training dummy that can be dressed in equipment. It never takes real damage:
 * hits are counted and shown as damage popups.
 *
 * <p>A shadow dummy can start a training session: it spawns a puppet of a mob the
 * trainer has discovered, wearing the dummy's equipment, which attacks the trainer.
 * The session ends when the conditioning pool is used up by damage to the puppet
 * ("beaten") or when the puppet or trainer is lost.</p>
 */
public class TrainingDummyEntity extends LivingEntity implements Puppets.Master {
    /**
     * Values of the synced VARIANT, also saved as-is under "Variant". Only SHADOW dummies can
     * train and only SLIME dummies take dye.
     */
    public static final int SLIME = 0;
    public static final int SNOW = 1;
    public static final int SHADOW = 2;

    /** Upper limit for the conditioning pool. */
    public static final int MAX_POOL = 5000;

    /** UUID of the puppet this dummy spawned while being trained, or null. */
    @Nullable
    private UUID puppet;
    /** The player being trained; the puppet targets them. */
    @Nullable
    private UUID trainer;
    /** Remaining conditioning pool. */
    private float pool;
    /**
     * Pool at session start, at least 1 once start has run, so the bar ratio in puppetHurt never
     * divides by zero.
     */
    private float poolMax;
    /**
     * Game time at session start, used for the elapsed seconds in the beaten message.
     */
    private long startTick;

    /**
     * Only the trainer is added to this bar, in start. It is cleared in stop and on removal.
     */
    private final ServerBossEvent bar = new ServerBossEvent(Component.m_237119_(),
            BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.PROGRESS);

    /** Default slime colour. */
    public static final int DEFAULT_SLIME_COLOR = 0x7ED957;

    private static final EntityDataAccessor<Integer> VARIANT =
            SynchedEntityData.m_135353_(TrainingDummyEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> COLOR =
            SynchedEntityData.m_135353_(TrainingDummyEntity.class, EntityDataSerializers.f_135028_);
    /** Bumped on hits — clients read it only to spawn damage popups. */
    private static final EntityDataAccessor<Integer> HITS =
            SynchedEntityData.m_135353_(TrainingDummyEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Holds the damage of the latest hit. It is written before HITS is bumped, so the popup
     * records this hit's amount.
     */
    private static final EntityDataAccessor<Float> LAST_DAMAGE =
            SynchedEntityData.m_135353_(TrainingDummyEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Client copy of training(). The server decides from the puppet field instead.
     */
    private static final EntityDataAccessor<Boolean> TRAINING =
            SynchedEntityData.m_135353_(TrainingDummyEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Both lists are indexed by the slot's index within its type. See m_6844_ and m_8061_.
     */
    private final NonNullList<ItemStack> hands = NonNullList.m_122780_(2, ItemStack.f_41583_);
    private final NonNullList<ItemStack> armor = NonNullList.m_122780_(4, ItemStack.f_41583_);

    /** Client side: {damage, tick created, x jitter} per recent hit. */
    public final List<float[]> popups = new ArrayList<>();
    /**
     * Health lost during one super.m_6469_ call, summed by m_21153_ and reset before each hit.
     */
    private float dealtNow;
    /** True while the dummy is being broken. */
    private boolean breaking;

    public TrainingDummyEntity(EntityType<? extends TrainingDummyEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder attributes() {
        return LivingEntity.m_21183_()
                .m_22268_(Attributes.f_22276_, 1000.0)
                .m_22268_(Attributes.f_22278_, 1.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(VARIANT, SLIME);
        this.f_19804_.m_135372_(COLOR, DEFAULT_SLIME_COLOR);
        this.f_19804_.m_135372_(HITS, 0);
        this.f_19804_.m_135372_(LAST_DAMAGE, 0f);
        this.f_19804_.m_135372_(TRAINING, false);
    }

    public int variant() {
        return this.f_19804_.m_135370_(VARIANT);
    }

    public void setVariant(int variant) {
        this.f_19804_.m_135381_(VARIANT, variant);
    }

    /** True while a training session is running. */
    public boolean training() {
        // The puppet UUID is only set on the server, so clients rely on the synced TRAINING flag.
        return this.m_9236_().f_46443_
                ? this.f_19804_.m_135370_(TRAINING)
                : this.puppet != null;
    }

    /** Puppets.Master — the id of the current puppet. */
    @Override
    @Nullable
    public UUID puppetId() {
        return this.puppet;
    }

    /** The active puppet, if it is still alive and present. */
    @Nullable
    private Mob puppet() {
        // A puppet that is missing from the level or no longer alive counts as absent. The tick
        // and stop paths treat that as the session ending.
        if (this.puppet == null || !(this.m_9236_() instanceof ServerLevel sl)) {
            return null;
        }
        return sl.m_8791_(this.puppet) instanceof Mob m && m.m_6084_() ? m : null;
    }

    /** The puppet forms {@code player} has discovered. */
    public static List<EntityType<?>> trainable(Player player) {
        return Puppets.forms().stream().filter(t -> Discovered.knows(player, t)).toList();
    }

    /** Starts training on the server, shadow dummies only. Spawns a puppet of
     *  {@code type} wearing the dummy's equipment, with a conditioning pool of
     *  {@code hp} (clamped to 1..{@link #MAX_POOL}). */
    public void start(ServerPlayer player, EntityType<?> type, int hp) {
        // Everything is re-checked on the server. 100.0 is a squared distance, so the trainer must
        // be within 10 blocks and must have discovered the form.
        if (variant() != SHADOW || training()
                || player.m_20280_(this) > 100.0 || !trainable(player).contains(type)) {
            return;
        }
        ServerLevel level = (ServerLevel) this.m_9236_();
        Mob m = Puppets.spawn(level, type, this.m_20182_(), this.m_146908_(), this, player);
        // If the spawn fails, nothing about the dummy changes.
        if (m == null) return;

        // Copy the dummy's equipment onto the puppet.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack s = this.m_6844_(slot);
            if (!s.m_41619_()) {
                m.m_8061_(slot, s.m_41777_());
            }
        }

        this.puppet = m.m_20148_();
        this.f_19804_.m_135381_(TRAINING, true);
        this.trainer = player.m_20148_();
        // Example: hp 0 gives a pool of 1, and hp 9000 gives 5000.
        this.poolMax = Math.max(1, Math.min(MAX_POOL, hp));
        this.pool = this.poolMax;
        this.startTick = level.m_46467_();
        // The dummy stays hidden until stop shows it again.
        this.m_6842_(true);

        this.bar.m_6456_(Component.m_237110_("gui.ralsania.shadow_dummy_bar", type.m_20676_()));
        this.bar.m_142711_(1f);
        this.bar.m_6543_(player);

        this.m_5496_(SoundEvents.f_12052_, 1.5f, 0.7f);
    }

    /**
     * Puppets.Master — the puppet took damage. The damage drains the conditioning
     * pool; when it runs dry the training ends as beaten.
     */
    @Override
    public void puppetHurt(LivingEntity puppet, DamageSource source, float amount) {
        // Example: 1250 damage against a full pool of 5000 leaves the bar at 0.75. Overkill below
        // zero is shown as 0.
        this.pool -= amount;
        this.bar.m_142711_(Math.max(0f, this.pool / this.poolMax));
        if (this.pool <= 0f) {
            stop(true);
        }
    }

    /**
     * Stop training: the puppet is removed and the dummy becomes visible again.
     * @param beaten true when the pool ran out, false when the training was abandoned
     */
    private void stop(boolean beaten) {
        // The puppet must be looked up before its UUID is cleared, because puppet() reads that
        // field.
        Mob m = puppet();
        this.puppet = null;
        this.f_19804_.m_135381_(TRAINING, false);
        this.m_6842_(false);
        this.bar.m_7706_();

        if (m != null) {
            m.m_146870_();
            ((ServerLevel) this.m_9236_()).m_8767_(Puppets.SHADOW,
                    m.m_20185_(), m.m_20186_() + m.m_20206_() * 0.5, m.m_20189_(),
                    60, 0.5, 0.6, 0.5, 0.0);
        }
        ((ServerLevel) this.m_9236_()).m_8767_(Puppets.SHADOW,
                this.m_20185_(), this.m_20186_() + 0.9, this.m_20189_(),
                40, 0.3, 0.6, 0.3, 0.0);
        this.m_5496_(beaten ? SoundEvents.f_12275_ : SoundEvents.f_12389_,
                1.0f, beaten ? 1.4f : 0.8f);

        // Only a beaten session reports its time, and only if the trainer is still in the level.
        if (beaten && this.trainer != null
                && this.m_9236_().m_46003_(this.trainer) instanceof ServerPlayer p) {
            // Integer division by 20 ticks per second. Example: 610 ticks gives 30 s.
            long secs = (this.m_9236_().m_46467_() - this.startTick) / 20;
            p.m_5661_(Component.m_237110_("message.ralsania.shadow_dummy_done", secs)
                    .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
        }
        this.trainer = null;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Server only, while a puppet is set, and once every 5 ticks to limit lookups.
        if (this.m_9236_().f_46443_ || this.puppet == null || this.f_19797_ % 5 != 0) {
            return;
        }
        // Server side, every 5 ticks: end the training if the puppet or trainer is
        // gone or the trainer moved too far away; otherwise keep the puppet close
        // and aimed at the trainer.
        Mob m = puppet();
        Player p = this.trainer == null ? null : this.m_9236_().m_46003_(this.trainer);
        // Squared distance: the session ends when the trainer is more than 48 blocks away.
        if (m == null || p == null || !p.m_6084_() || p.m_20280_(this) > 48.0 * 48.0) {
            stop(false);
            return;
        }
        // A puppet that strays beyond 32 blocks is moved back onto the dummy.
        if (m.m_20280_(this) > 32.0 * 32.0) {
            m.m_6021_(this.m_20185_(), this.m_20186_(), this.m_20189_());
        }
        // The target is set again if anything else changed it.
        if (m.m_5448_() != p) {
            m.m_6710_(p);
        }
    }

    @Override
    public boolean m_6087_() {
        // While training, this always reports false, whatever the parent class says.
        return !training() && super.m_6087_();
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Server only. The puppet and bar are removed with the dummy, so none are left behind.
        if (!this.m_9236_().f_46443_ && training()) {
            Mob m = puppet();
            if (m != null) {
                m.m_146870_();
            }
            this.bar.m_7706_();
        }
        super.m_142687_(reason);
    }

    public int color() {
        return this.f_19804_.m_135370_(COLOR);
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // Client side: record a damage popup for each hit.
        if (HITS.equals(key) && this.m_9236_().f_46443_
                && this.f_19804_.m_135370_(HITS) > 0) {
            // The x jitter lies in -0.3..0.3.
            this.popups.add(new float[] {
                    this.f_19804_.m_135370_(LAST_DAMAGE), this.f_19797_,
                    (this.f_19796_.m_188501_() - 0.5f) * 0.6f });
            // Only the 12 newest popups are kept, and the oldest is dropped first.
            if (this.popups.size() > 12) {
                this.popups.remove(0);
            }
        }
    }

    /**
     * The dummy never loses health: the damage a hit would deal is recorded for the
     * popups and health is restored. Damage that bypasses invulnerability breaks it,
     * as does a sneaking bare-handed punch, which drops the dummy unless creative.
     *
     * <p>While training, hits are refused outright.</p>
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (this.m_9236_().f_46443_ || this.m_213877_()) {
            return false;
        }
        // Damage that bypasses invulnerability breaks the dummy even during training, so this
        // check comes before the training one.
        if (source.m_269533_(DamageTypeTags.f_268738_)) {
            breakDummy(false);
            return true;
        }
        if (training()) {
            return false;
        }
        if (source.m_7639_() instanceof Player player) {
            boolean fist = player.m_21205_().m_41619_();
            // Only a direct punch counts. Damage from a player's projectile has a different direct
            // entity and is treated as a normal hit.
            if (player.m_6144_() && fist && source.m_7640_() == player) {
                breakDummy(!player.m_150110_().f_35937_); // no drop in creative
                return true;
            }
        }
        // The counter is reset so m_21153_ sums only the health lost in this call.
        this.dealtNow = 0f;
        boolean hit = super.m_6469_(source, amount);
        float dealt = this.dealtNow;
        // This calls super directly so restoring health is not counted as damage.
        super.m_21153_(this.m_21233_()); // restore full health
        // Hits that dealt nothing do not bump HITS and produce no popup.
        if (hit && dealt > 0f) {
            this.f_19804_.m_135381_(LAST_DAMAGE, dealt);
            this.f_19804_.m_135381_(HITS, this.f_19804_.m_135370_(HITS) + 1);
        }
        return hit;
    }

    /**
     * On the server and unless breaking, records any health lost in
     * {@link #dealtNow} and keeps health at least 1.
     */
    @Override
    public void m_21153_(float health) {
        // While breaking, or on the client, health passes through unchanged so the dummy can die.
        // With no level set, nothing is recorded.
        if (this.breaking || this.m_9236_() == null || this.m_9236_().f_46443_) {
            super.m_21153_(health);
            return;
        }
        float cur = this.m_21223_();
        if (health < cur) {
            this.dealtNow += cur - health;
        }
        // Health never drops below 1 here, so normal hits cannot kill the dummy.
        super.m_21153_(Math.max(1f, health));
    }

    @Override
    public void m_6667_(DamageSource source) {
        // While breaking, the normal death runs. Otherwise health is restored through super so it
        // does not count as dealt damage.
        if (this.breaking) {
            super.m_6667_(source);
            return;
        }
        // Unless breaking, restore health instead of dying.
        super.m_21153_(this.m_21233_());
    }

    @Override
    public boolean m_21224_() {
        // Only counts as dead while breaking.
        return this.breaking && super.m_21224_();
    }

    private void breakDummy(boolean dropSelf) {
        // This must be set first: stop, the drops and removal then run with the health and death
        // overrides switched off.
        this.breaking = true;
        if (training()) {
            stop(false);
        }
        // dropSelf is false for creative players and for damage that bypasses invulnerability.
        if (dropSelf) {
            this.m_19983_(new ItemStack(variant() == SHADOW
                    ? ModDummies.SHADOW_DUMMY.get() : ModDummies.SLIME_DUMMY.get()));
        }
        // Each non-empty slot is dropped and then emptied, which leaves the dummy bare.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack s = this.m_6844_(slot);
            if (!s.m_41619_()) {
                this.m_19983_(s.m_41777_());
                this.m_8061_(slot, ItemStack.f_41583_);
            }
        }
        this.m_5496_(variant() == SNOW ? SoundEvents.f_12474_ : SoundEvents.f_12389_, 1f, 1f);
        this.m_146870_();
    }

    /**
     * Main-hand interaction: a dye recolours a slime dummy, a plain click on a shadow
     * dummy opens the training screen, and a sneaking click opens the equipment menu.
     */
    @Override
    public InteractionResult m_7111_(Player player, Vec3 vec, InteractionHand hand) {
        // Off-hand calls, spectators and a running session do nothing. While training, even dye is
        // refused.
        if (hand != InteractionHand.MAIN_HAND || player.m_5833_() || training()) {
            return InteractionResult.PASS;
        }
        ItemStack held = player.m_21120_(hand);
        if (variant() == SLIME && held.m_41720_() instanceof DyeItem dye) {
            if (!this.m_9236_().f_46443_) {
                float[] c = dye.m_41089_().m_41068_();
                // Each channel is scaled to 0..255 and packed as 0xRRGGBB. Example: (1.0, 0.5,
                // 0.0) gives 0xFF7F00.
                this.f_19804_.m_135381_(COLOR,
                        (int) (c[0] * 255f) << 16 | (int) (c[1] * 255f) << 8 | (int) (c[2] * 255f));
                if (!player.m_150110_().f_35937_) {
                    held.m_41774_(1);
                }
                this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_144133_,
                        SoundSource.PLAYERS, 1f, 1f);
            }
            // Both sides report success, but only the server changes state.
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }
        if (variant() == SHADOW && !player.m_6144_()) {
            if (this.m_9236_().f_46443_ && !training()) {
                // The screen opens on the client only. Starting a session is up to the screen
                // code.
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                        ShadowDummyScreen.open(this.m_19879_()));
            }
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }
        if (!player.m_6144_()) {
            return InteractionResult.PASS;
        }
        // Sneaking opens the equipment menu for any variant. The entity id written here is read
        // back by the client constructor of TrainingDummyMenu.
        if (player instanceof ServerPlayer sp) {
            NetworkHooks.openScreen(sp, new SimpleMenuProvider((id, inv, p) ->
                            new TrainingDummyMenu(id, inv, this), ModDummies.SLIME_DUMMY.get().m_41466_()),
                    buf -> buf.m_130130_(this.m_19879_()));
        }
        return InteractionResult.m_19078_(this.m_9236_().f_46443_);
    }

    @Override
    public void m_147240_(double strength, double x, double z) {
        // Planted.
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    protected void m_7324_(Entity entity) {
        // Planted.
    }

    @Override
    public boolean m_5801_() {
        return false;
    }

    public boolean m_6149_() {
        return false;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return variant() == SNOW ? SoundEvents.f_12481_ : SoundEvents.f_12391_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12389_;
    }

    @Override
    public Iterable<ItemStack> m_6167_() {
        return this.hands;
    }

    @Override
    public Iterable<ItemStack> m_6168_() {
        return this.armor;
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        // Hands and armour are kept in separate lists selected by slot type.
        return switch (slot.m_20743_()) {
            case HAND -> this.hands.get(slot.m_20749_());
            case ARMOR -> this.armor.get(slot.m_20749_());
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        this.m_181122_(stack);
        switch (slot.m_20743_()) {
            // The previous stack returned by set is handed on along with the new one.
            case HAND -> this.m_238392_(slot, this.hands.set(slot.m_20749_(), stack), stack);
            case ARMOR -> this.m_238392_(slot, this.armor.set(slot.m_20749_(), stack), stack);
        }
    }

    @Override
    public HumanoidArm m_5737_() {
        return HumanoidArm.RIGHT;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Variant", variant());
        tag.m_128405_("Color", color());
        ListTag armorTag = new ListTag();
        for (ItemStack s : this.armor) {
            armorTag.add(s.m_41739_(new CompoundTag()));
        }
        tag.m_128365_("ArmorItems", armorTag);
        ListTag handTag = new ListTag();
        for (ItemStack s : this.hands) {
            handTag.add(s.m_41739_(new CompoundTag()));
        }
        tag.m_128365_("HandItems", handTag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A missing Variant reads as 0, which is SLIME.
        setVariant(tag.m_128451_("Variant"));
        // Without a Color key, the default colour is kept.
        if (tag.m_128441_("Color")) {
            this.f_19804_.m_135381_(COLOR, tag.m_128451_("Color"));
        }
        ListTag armorTag = tag.m_128437_("ArmorItems", 10);
        // Only as many entries as both list sizes allow are read, so a shorter or longer list
        // causes no error.
        for (int i = 0; i < this.armor.size() && i < armorTag.size(); i++) {
            this.armor.set(i, ItemStack.m_41712_(armorTag.m_128728_(i)));
        }
        ListTag handTag = tag.m_128437_("HandItems", 10);
        for (int i = 0; i < this.hands.size() && i < handTag.size(); i++) {
            this.hands.set(i, ItemStack.m_41712_(handTag.m_128728_(i)));
        }
    }
}
