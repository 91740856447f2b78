// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.Optional;
import java.util.OptionalInt;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stat;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";

    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private int menuCounter;

    public int f_36078_;
    public int f_36079_;
    public float f_36080_;
    public final InventoryMenu f_36095_;
    public AbstractContainerMenu f_36096_;

    // a player not yet placed in a level (the client's player before it joins one)
    protected Player() { this(null, BlockPos.f_121853_, 0F); }

    protected Player(Level level, BlockPos pos, float yRot) {
        super(EntityType.f_20532_, level);
        m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, 0F);
        this.f_36095_ = new InventoryMenu(inventory, level == null || !level.f_46443_, this);
        this.f_36096_ = f_36095_;
    }


    // built from the player's uuid and name
    public GameProfile m_36316_() { return new GameProfile(m_20148_(), m_7755_().getString()); }
    public Inventory m_150109_() { return inventory; }
    public Abilities m_150110_() { return abilities; }
    public FoodData m_36324_() { return foodData; }
    public ItemCooldowns m_36335_() { return cooldowns; }
    public boolean m_7500_() { return false; }
    @Override public boolean m_5833_() { return false; }
    public boolean m_7578_() { return false; }
    public void m_6885_() { }
    public void m_5661_(Component message, boolean actionBar) { }
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) { }
    public void m_36246_(Stat<?> stat) { }
    public double getBlockReach() { return m_21133_(net.minecraftforge.common.ForgeMod.BLOCK_REACH.get()); }
    public double getEntityReach() { return m_21133_(net.minecraftforge.common.ForgeMod.ENTITY_REACH.get()); }

    // ---- items
    public boolean m_36356_(ItemStack stack) { return inventory.m_36054_(stack); }
    /**
     * Always sets the thrower and gives no pickup delay or throw motion, unlike Minecraft, which
     * sets the thrower only when includeThrower is true and waits 40 ticks before pickup.
     */
    @Nullable public ItemEntity m_36176_(ItemStack stack, boolean includeThrower) {
        if (stack.m_41619_()) return null;
        ItemEntity e = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        e.m_32052_(m_20148_());
        m_9236_().m_7967_(e);
        return e;
    }
    /**
     * Ids count up without wrapping and the menu opens here, while Minecraft's base player returns
     * empty and its server player cycles ids from 1 to 100.
     */
    public OptionalInt m_5893_(@Nullable MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        int id = ++menuCounter;
        f_36096_ = provider.m_7208_(id, inventory, this);
        return OptionalInt.of(id);
    }
    public void m_6915_() { f_36096_ = f_36095_; }

    // ---- experience
    public int m_36323_() { return f_36078_ >= 30 ? 112 + (f_36078_ - 30) * 9 : f_36078_ >= 15 ? 37 + (f_36078_ - 15) * 5 : 7 + f_36078_ * 2; }
    public void m_6756_(int points) {
        f_36080_ += (float) points / m_36323_();
        f_36079_ = Math.max(0, f_36079_ + points);
        while (f_36080_ < 0) { float lost = f_36080_ * m_36323_(); if (f_36078_ > 0) { m_6749_(-1); f_36080_ = 1 + lost / m_36323_(); } else { m_6749_(-1); f_36080_ = 0; } }
        while (f_36080_ >= 1) { f_36080_ = (f_36080_ - 1) * m_36323_(); m_6749_(1); f_36080_ /= m_36323_(); }
    }
    public void m_6749_(int levels) {
        f_36078_ += levels;
        if (f_36078_ < 0) { f_36078_ = 0; f_36080_ = 0; f_36079_ = 0; }
    }

    // ---- combat
    public void m_5706_(Entity target) {
        // Deals the bare attack-damage attribute, with no charge scaling, crits, sweep, knockback
        // or exhaustion, unlike Minecraft.
        m_21335_(target);
        target.m_6469_(m_269291_().m_269075_(this), (float) m_21133_(Attributes.f_22281_));
    }
    public void m_36384_(boolean sprinting) { }
    // charged after one second, faster with the attack-speed attribute
    public float m_36403_(float partial) { return (float) Math.max(0, Math.min(1, (f_20922_ + partial) * m_21133_(Attributes.f_22283_) / 20)); }
    /**
     * Adds exhaustion even for invulnerable players, which Minecraft skips.
     */
    public void m_36399_(float exhaustion) { foodData.m_38703_(exhaustion); }
    public void m_36320_() { fallFlying = true; }

    // no beds or anchors are looked up: there is no respawn spot to find
    public static Optional<Vec3> m_36130_(ServerLevel level, BlockPos pos, float angle, boolean forced, boolean keepAnchor) { return Optional.empty(); }

    /**
     * Saves only experience, where Minecraft also writes inventory, abilities, food and more.
     */
    @Override public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("XpLevel", f_36078_);
        tag.m_128350_("XpP", f_36080_);
        tag.m_128405_("XpTotal", f_36079_);
    }
    @Override public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        f_36078_ = tag.m_128451_("XpLevel");
        f_36080_ = tag.m_128457_("XpP");
        f_36079_ = tag.m_128451_("XpTotal");
    }

    public enum BedSleepingProblem {
        NOT_SAFE
    }
}
