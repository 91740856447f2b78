// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps health, effects, equipment, item use and who-hurt-whom in plain fields, and tick only
 * counts timers. Unlike Minecraft, effects never tick or expire, and saving writes only Health.
 */
public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Brain<?> brain = new Brain<>();
    private float health;
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private ItemStack useItem = ItemStack.f_41583_;
    @Nullable private InteractionHand usedHand;
    private int useItemTicks;
    protected boolean fallFlying, sleeping;
    @Nullable private LivingEntity lastHurtByMob, lastHurtMob;
    private int lastHurtMobTimestamp;
    @Nullable private DamageSource lastDamageSource;

    public float f_20883_, f_20884_, f_20885_, f_20886_;
    public int f_20916_, f_20917_, f_20919_;
    public int f_19802_;
    public boolean f_20911_;
    public InteractionHand f_20912_ = InteractionHand.MAIN_HAND;
    public int f_20913_;
    public float f_20920_, f_20921_;
    public float f_20900_, f_20902_;
    protected int f_20922_;
    public final WalkAnimationState f_267362_ = new WalkAnimationState();
    @Nullable protected Player f_20888_;
    protected int f_20889_;
    protected boolean f_20890_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.m_22297_(type));
        this.health = m_21233_();
    }

    public static AttributeSupplier.Builder m_21183_() {
        return AttributeSupplier.m_22244_().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_).m_22266_(Attributes.f_22279_)
                .m_22266_(Attributes.f_22284_).m_22266_(Attributes.f_22285_)
                .m_22266_(net.minecraftforge.common.ForgeMod.SWIM_SPEED.get()); // Forge gives every living entity a swim speed
    }

    // ---- attributes and health
    public AttributeMap m_21204_() { return attributes; }
    @Nullable public AttributeInstance m_21051_(Attribute attribute) { return attributes.m_22146_(attribute); }
    public double m_21133_(Attribute attribute) { return attributes.m_22181_(attribute); }
    public float m_21223_() { return health; }
    public void m_21153_(float health) { this.health = Math.max(0F, Math.min(health, m_21233_())); }
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    public void m_5634_(float amount) { if (health > 0) m_21153_(health + amount); }
    public boolean m_21224_() { return health <= 0F; }
    @Override public boolean m_6084_() { return super.m_6084_() && !m_21224_(); }
    public int m_21230_() { return (int) Math.floor(m_21133_(Attributes.f_22284_)); }
    public RandomSource m_217043_() { return f_19796_; }
    public Brain<?> m_6274_() { return brain; }
    public boolean m_6147_() { return false; }
    public boolean m_6162_() { return false; }
    public void m_267651_(boolean discardFriction) { }
    public int m_213860_() { return 0; }

    // ---- damage
    // a living body can be picked (aimed at) while it is in the world
    @Override public boolean m_6087_() { return !m_213877_(); }
    /**
     * Unlike Minecraft, there is no invulnerability time, armour, resistance, knockback or sound:
     * the amount comes straight off health, clamped at 0, so 20 health hit for 25 gives 0 and
     * death.
     */
    @Override public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source) || m_21224_()) return false;
        lastDamageSource = source;
        if (source.m_7639_() instanceof LivingEntity attacker) { lastHurtByMob = attacker; lastHurtByMobTimestamp = f_19797_; }
        if (source.m_7639_() instanceof Player p) f_20888_ = p;
        m_21153_(health - amount);
        if (m_21224_()) m_6667_(source);
        return true;
    }
    /**
     * Unlike Minecraft, nothing drops and no death event fires; only the flag is set.
     */
    public void m_6667_(DamageSource source) { f_20890_ = true; }
    protected void m_6668_(DamageSource source) { }
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) { }
    /**
     * Only counts, where Minecraft removes the body once this reaches 20.
     */
    protected void m_6153_() { f_20919_++; }
    @Nullable public DamageSource m_21225_() { return lastDamageSource; }
    @Nullable public LivingEntity m_21188_() { return lastHurtByMob; }
    public int m_21213_() { return lastHurtByMobTimestamp; }
    private int lastHurtByMobTimestamp;
    // equip hooks: no sound or game event to give
    protected void m_181122_(ItemStack stack) { }
    public void m_238392_(EquipmentSlot slot, ItemStack oldStack, ItemStack newStack) { }
    public void m_6703_(@Nullable LivingEntity mob) { this.lastHurtByMob = mob; }
    @Nullable public LivingEntity m_21214_() { return lastHurtMob; }
    public int m_21215_() { return lastHurtMobTimestamp; }
    public void m_21335_(Entity target) { if (target instanceof LivingEntity l) { lastHurtMob = l; lastHurtMobTimestamp = f_19797_; } }
    public boolean m_7327_(Entity target) { m_21335_(target); return false; }
    public boolean m_6779_(LivingEntity target) { return target != this; }
    /**
     * No ray test or distance limit as in Minecraft: any entity in the same level counts as seen.
     */
    public boolean m_142582_(Entity other) { return other.m_9236_() == m_9236_(); }
    /**
     * Unlike Minecraft, knockback resistance is not applied, existing motion is not halved and no
     * upward lift is given.
     */
    public void m_147240_(double strength, double x, double z) {
        // plain push: strength added to the motion, away from (x, z)
        m_20256_(m_20184_().m_82546_(new Vec3(x, 0, z).m_82541_().m_82490_(strength)));
    }
    protected void m_6731_(LivingEntity defender) { }
    public boolean m_21254_() { return false; }
    public boolean m_21255_() { return fallFlying; }
    public boolean m_5803_() { return sleeping; }

    // ---- effects
    public boolean m_7292_(MobEffectInstance effect) { return m_147207_(effect, null); }
    /**
     * A second instance of the same effect replaces the first outright, where Minecraft merges
     * them and keeps the stronger or longer one.
     */
    public boolean m_147207_(MobEffectInstance effect, @Nullable Entity source) {
        if (!m_7301_(effect)) return false;
        effects.put(effect.m_19544_(), effect);
        return true;
    }
    public boolean m_7301_(MobEffectInstance effect) { return true; }
    public boolean m_21023_(MobEffect effect) { return effects.containsKey(effect); }
    /** Moves straight to the spot (no search for ground below it). */
    public boolean m_20984_(double x, double y, double z, boolean particles) { m_6034_(x, y, z); return true; }
    @Nullable public MobEffectInstance m_21124_(MobEffect effect) { return effects.get(effect); }
    public boolean m_21195_(MobEffect effect) { return effects.remove(effect) != null; }
    public boolean m_21219_() { boolean had = !effects.isEmpty(); effects.clear(); return had; }

    // ---- equipment and hands
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public Iterable<ItemStack> m_6168_() { return List.of(m_6844_(EquipmentSlot.FEET), m_6844_(EquipmentSlot.LEGS), m_6844_(EquipmentSlot.CHEST), m_6844_(EquipmentSlot.HEAD)); }
    public Iterable<ItemStack> m_6167_() { return List.of(m_21205_(), m_21206_()); }
    // the stand-in does not look up the armour slot of an item: everything goes to the main hand
    public static EquipmentSlot m_147233_(ItemStack stack) { return EquipmentSlot.MAINHAND; }
    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void m_21008_(InteractionHand hand, ItemStack stack) { m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }
    public void m_21166_(EquipmentSlot slot) { }
    public ItemStack m_6298_(ItemStack weapon) { return ItemStack.f_41583_; }
    public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }

    // ---- using items and swinging
    public void m_6672_(InteractionHand hand) { usedHand = hand; useItem = m_21120_(hand); useItemTicks = 0; }
    public boolean m_6117_() { return usedHand != null && !useItem.m_41619_(); }
    public ItemStack m_21211_() { return useItem; }
    public InteractionHand m_7655_() { return usedHand != null ? usedHand : InteractionHand.MAIN_HAND; }
    public int m_21252_() { return useItemTicks; }
    public int m_21212_() { return m_6117_() ? Math.max(0, useItem.m_41779_() - useItemTicks) : 0; }
    public int m_21256_() { return fallFlying ? f_19797_ : 0; }
    public void m_21190_(InteractionHand hand) { }
    public MobType m_6336_() { return MobType.f_21640_; }
    public void m_5810_() { m_21253_(); }
    public void m_21253_() { usedHand = null; useItem = ItemStack.f_41583_; useItemTicks = 0; }
    public void m_6674_(InteractionHand hand) { m_21011_(hand, false); }
    public void m_21011_(InteractionHand hand, boolean updateSelf) { f_20911_ = true; f_20912_ = hand; f_20913_ = 0; }
    public float m_21324_(float partial) { return f_20920_ + (f_20921_ - f_20920_) * partial; }
    /**
     * Fixed at 0, where Minecraft interpolates the swim amount.
     */
    public float m_5686_(float partial) { return 0F; }

    // ---- rotation
    @Override public float m_6080_() { return f_20885_; }
    @Override public void m_5616_(float yHeadRot) { f_20885_ = yHeadRot; }
    @Override public void m_5618_(float yBodyRot) { f_20883_ = yBodyRot; }
    protected float m_5632_(float yRot, float amount) { return amount; }

    // ---- movement, sounds and riding hooks the mod overrides
    public void m_8107_() { }
    public void m_7023_(Vec3 input) { m_6478_(MoverType.SELF, input); }
    protected void m_6138_() { }
    protected void m_7324_(Entity entity) { }
    protected float m_245547_(Player driver) { return (float) m_21133_(Attributes.f_22279_); }
    protected Vec3 m_274312_(Player driver, Vec3 input) { return input; }
    protected void m_274498_(Player driver, Vec3 input) { }
    @Nullable protected SoundEvent m_5592_() { return null; }
    @Nullable protected SoundEvent m_7975_(DamageSource source) { return null; }
    protected float m_6121_() { return 1.0F; }
    public float m_6100_() { return 1.0F; }

    @Override public void m_8119_() {
        super.m_8119_();
        f_20884_ = f_20883_; f_20886_ = f_20885_;
        f_20920_ = f_20921_;
        if (f_20916_ > 0) f_20916_--;
        if (f_19802_ > 0) f_19802_--;
        if (m_6117_()) useItemTicks++;
        f_20922_++;
    }
    @Override public void m_7378_(CompoundTag tag) { if (tag.m_128441_("Health")) health = tag.m_128457_("Health"); }
    @Override public void m_7380_(CompoundTag tag) { tag.m_128350_("Health", health); }
}
