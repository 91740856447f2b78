package com.ralsania.mana;

import com.ralsania.compat.CuriosCompat;
import com.ralsania.gem.GemEffects;
import com.ralsania.item.CondensedManaOrbItem;
import com.ralsania.item.MageArmorItem;
import com.ralsania.mastery.Mastery;
import com.ralsania.mastery.TreeXp;
import com.ralsania.registry.ModAttributes;
import com.ralsania.registry.ModDataComponents;
import com.ralsania.registry.ModEffects;
import com.ralsania.registry.ModItems;
import com.ralsania.ronin.SunglassesItem;
import com.ralsania.rune.Runes;
import com.ralsania.skill.Skills;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server-authoritative mana supply, backed by the {@link ModAttributes#mana mana attribute}.
 * Current mana is the attribute's value; the cap is {@link #max} (base + skill bonus + gem
 * bonus); regeneration is 1 mana every {@value #REGEN_TICKS} ticks, modified by armor, skills,
 * sunglasses and runes. Casts {@link #tryConsume consume} mana, drawing on condensed mana orbs
 * and, with a Soul Converter, on experience; emptying the pool {@link #exhaust exhausts} the
 * player.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class ManaManager {
    private ManaManager() {}

    /**
     * Base cap before skill and gem bonuses.
     */
    public static final int MAX_MANA = 10;
    /** Ticks between regenerated mana: 2400 ticks = 2 minutes per 1 mana. */
    public static final int REGEN_TICKS = 2400; 

    /**
     * Exchange rate for experience: 3 missing mana costs 360 XP.
     */
    public static final int XP_PER_MANA = 120;
    /**
     * Also the length, in ticks, of the exhaustion effects.
     */
    public static final int HOLD_COST_TICKS = 100;
    /** Persistent-data key for the regen timer. */
    private static final String REGEN_KEY = "RalsaNiaManaRegen";

    /** Current mana — the attribute's (integer) value; 0 without the attribute. */
    public static int get(Player p) {
        AttributeInstance inst = p.m_21051_(ModAttributes.mana());
        // The attribute value is truncated to an int.
        return inst == null ? 0 : (int) inst.m_22115_();
    }

    /** Sets current mana, clamped to [0, {@link #max}] at the time of the call. */
    public static void set(Player p, int mana) {
        AttributeInstance inst = p.m_21051_(ModAttributes.mana());
        // The clamp uses the cap at call time; if the cap later drops, stored mana stays above it
        // until the next set.
        if (inst != null) inst.m_22100_(Math.max(0, Math.min(max(p), mana)));
    }

    /** Max mana: base + skill bonus + gem bonus. */
    public static int max(Player p) {
        return MAX_MANA + Skills.bonusMana(p) + GemEffects.bonusMana(p);
    }

    /** Does this player have a Soul Converter? Checks, in order: a Curios slot; the chest
     *  piece's {@link com.ralsania.registry.ModDataComponents#SOUL_CONVERTER} component;
     *  or the item anywhere in the inventory. */
    public static boolean hasSoulConverter(Player p) {
        if (CuriosCompat.hasSoulConverterEquipped(p)) return true;
        if (Boolean.TRUE.equals(ModDataComponents.SOUL_CONVERTER.get(p.m_6844_(EquipmentSlot.CHEST)))) return true;
        Inventory inv = p.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            if (inv.m_8020_(i).m_150930_(ModItems.SOUL_CONVERTER.get())) return true;
        }
        return false;
    }

    /**
     * The player's total experience points, reconstructed from level and level progress
     * with Minecraft's level-to-total curve.
     */
    public static int totalXp(Player p) {
        int level = p.f_36078_; // experienceLevel
        int total;
        // Level 16 gives 256 + 96 = 352 XP; level 17 gives 394 and level 32 gives 1628.
        if (level <= 16) total = level * level + 6 * level;
        else if (level <= 31) total = (int) (2.5 * level * level - 40.5 * level + 360.0);
        else total = (int) (4.5 * level * level - 162.5 * level + 2220.0);
        return total + Math.round(p.f_36080_ * p.m_36323_()); // experienceProgress * xpNeededForNextLevel
    }

    /**
     * Can the player afford {@code cost} mana? Counts the mana pool, condensed mana orbs
     * ({@link CondensedManaOrbItem#total}) and, with a Soul Converter, experience, in any mix.
     * Always true for creative players and {@code cost <= 0}.
     */
    public static boolean canAfford(Player p, int cost) {
        if (cost <= 0 || p.m_150110_().f_35937_) return true;
        int pool = get(p) + CondensedManaOrbItem.total(p);
        if (pool >= cost) return true;
        // Only the shortfall is charged in XP: pool 2 and cost 5 need 360 XP.
        return hasSoulConverter(p) && totalXp(p) >= (cost - pool) * XP_PER_MANA;
    }

    /**
     * Consumes {@code cost} mana from the player. Free (returns true) for creative
     * players and {@code cost <= 0}. Returns false (and
     * plays the "no mana" feedback) when the cost can't be covered; otherwise deducts and returns true.
     */
    public static boolean tryConsume(Player p, int cost) {
        if (cost <= 0 || p.m_150110_().f_35937_) return true;
        // The client check uses the cost before the Mastery adjustment, so its prediction can
        // differ from the server's result.
        if (p.m_9236_().f_46443_) return canAfford(p, cost); // client: predict, never mutate
        // Mastery may adjust the cost
        cost = Mastery.cost(p, cost);
        // Mastery can reduce a cost to nothing, which makes the cast free without any checks or
        // feedback.
        if (cost <= 0) return true;
        if (!canAfford(p, cost)) {
            notifyEmpty(p);
            return false;
        }
        // Mastery trees earn on spend
        TreeXp.onManaSpent(p, cost);
        if (Skills.thrift(p)) {
            // Thrift: the cast is free
            ((ServerLevel) p.m_9236_()).m_8767_(ParticleTypes.f_175827_, p.m_20185_(), p.m_20186_() + 1.2, p.m_20189_(), 6, 0.3, 0.3, 0.3, 0);
            return true;
        }
        // Read before the orbs are drawn; the orbs do not touch the attribute, so this value stays
        // valid.
        int before = get(p);
        // Condensed mana orbs pay first
        cost -= CondensedManaOrbItem.draw(p, cost);
        if (cost <= 0) return true;
        if (before >= cost) {
            set(p, before - cost);
            // Exhaustion triggers when mana reaches exactly 0 through a spend.
            if (before - cost <= 0) exhaust(p); // emptied the pool
        } else {
            // Amount may exceed held mana — what's missing is drawn from experience
            p.m_6756_( - (cost - before) * XP_PER_MANA);
            set(p, 0);
            // A player who was already at 0 is not exhausted again when paying purely from XP.
            if (before > 0) exhaust(p); // emptied the pool on its way to debt
            p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_11871_, SoundSource.PLAYERS, 0.6F, 0.5F);
        }
        return true;
    }

    /**
     * Applies {@link ModEffects#MANA_EXHAUSTED} together with debilitating vanilla effects
     * for {@value #HOLD_COST_TICKS} ticks, plus a sound and an actionbar message.
     */
    public static void exhaust(Player p) {
        int lockout = HOLD_COST_TICKS;
        // This effect outlasts the others by 40 ticks.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19604_, lockout + 40, 0));
        p.m_7292_(new MobEffectInstance(MobEffects.f_216964_, lockout, 0));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19613_, lockout, 99));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, lockout, 9));
        p.m_7292_(new MobEffectInstance(ModEffects.MANA_EXHAUSTED.get(), lockout, 0));
        p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_11738_, SoundSource.PLAYERS, 1.0F, 0.5F);
        if (p instanceof ServerPlayer sp) {
            sp.m_5661_(Component.m_237115_("message.ralsania.mana_exhausted").m_130940_(ChatFormatting.DARK_PURPLE), true);
        }
    }

    /** Actionbar + sound when a cast can't be afforded. */
    public static void notifyEmpty(Player p) {
        if (p instanceof ServerPlayer sp) {
            sp.m_5661_(Component.m_237115_("message.ralsania.no_mana"), true);
            sp.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_11937_, SoundSource.PLAYERS, 0.5F, 1.6F);
        }
    }

    /** Drives the passive regeneration: 1 mana per {@link #REGEN_TICKS} ticks, resetting when full. */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        Player p = event.player;
        // Regeneration runs once per tick, at the end phase and only on the server.
        if (event.phase != TickEvent.Phase.END || p.m_9236_().f_46443_) return;
        CompoundTag data = p.getPersistentData();
        // Removing the timer at full mana means regeneration restarts from zero after the next
        // spend.
        if (get(p) >= max(p)) { // topped up: don't bank a partial tick
            data.m_128473_(REGEN_KEY);
            return;
        }
        // A missing key reads as 0, so the first tick after reset counts as 1.
        int timer = data.m_128451_(REGEN_KEY) + 1;
        double regen = SunglassesItem.wearing(p) ? 0.85 : 1.0;
        // The multipliers shorten or lengthen the interval; with sunglasses alone the 2400-tick
        // interval drops to 2040.
        if (timer >= MageArmorItem.regenTicks(p, REGEN_TICKS) * Skills.regenFactor(p) * regen * Runes.manaRegenFactor(p)) {
            set(p, get(p) + 1); // clamps to max
            timer = 0;
        }
        data.m_128405_(REGEN_KEY, timer);
    }
}
