/*
 * Stores runes on items as a list of compounds under one item tag, and draws new runes at random
 * by weight from those that fit the item's kind. Static handlers on the Forge event bus then look
 * up runes on held, worn or firing items and change damage, healing, falls, deaths, drops, block
 * breaking and movement. Static maps keyed by player UUID carry per-player state between events:
 * combo counters, light-block positions and their level, water-walk tick counts, and stacks kept
 * over death. A queue of pending echo hits is filled in onHurt and drained at the end of each
 * server tick. set is the only writer of the tag; it undoes the replaced rune's attach effect
 * before applying the new one, so the vanilla-side changes stay paired.
 */
package com.ralsania.rune;

import com.ralsania.gauntlet.FistGauntletItem;
import com.ralsania.gem.SolarGauntletItem;
import com.ralsania.item.ApocalypseSwordItem;
import com.ralsania.leviathan.BeastSwordItem;
import com.ralsania.leviathan.OreDaggerItem;
import com.ralsania.leviathan.UnstableDaggerItem;
import com.ralsania.mana.ManaManager;
import com.ralsania.voiddim.eclipse.ModEclipse;
import com.ralsania.werewolf.WerewolfGloveItem;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ElytraItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.Tags;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.event.ItemAttributeModifierEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 *  RUNE — inscriptii pe arme/armuri.
 *
 *  Stocarea in NBT, tragerea la intamplare a runelor si handler-ele de
 *  evenimente care aplica efectele lor.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class Runes {

    /**
     * Holder of static members and event handlers only; it is never instantiated.
     */
    private Runes() {}

    /**
     * Item tag key holding a list of compounds, each with an "id" string (the Rune name) and an
     * int "c" glyph colour.
     */
    public static final String TAG = "MagicRunes";
    /** Culoarea implicita de glyph. */
    public static final int DEFAULT_COLOR = 0xFFD24A;

    /** O runa aplicata pe obiect: runa + culoarea glyph-ului. */
    public record Entry(Rune rune, int color) {}

    // ====================================================================
    //  NBT
    // ====================================================================

    public static List<Entry> get(ItemStack stack) {
        // Builds a fresh list on every call, so callers may change it freely (set does). An empty
        // stack, a stack without a tag, or a TAG value that is not a list all give an empty list.
        List<Entry> out = new ArrayList<>();
        // 9 = lista, 10 = compound
        if (stack.m_41619_() || !stack.m_41782_() || !stack.m_41783_().m_128425_(TAG, 9)) return out;
        // Elements are read as compounds (type 10), the shape set writes.
        ListTag list = stack.m_41783_().m_128437_(TAG, 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag c = list.m_128728_(i);
            // Ids that Rune.byName does not resolve are skipped, and because set rebuilds the tag
            // from get, the next set drops them from the item.
            Rune r = Rune.byName(c.m_128461_("id"));
            // Entries without a "c" key fall back to DEFAULT_COLOR.
            if (r != null) out.add(new Entry(r, c.m_128441_("c") ? c.m_128451_("c") : DEFAULT_COLOR));
        }
        return out;
    }

    /**
     * Re-parses the whole tag on every call, and handlers call it several times per event.
     */
    public static boolean has(ItemStack stack, Rune rune) {
        for (Entry e : get(stack)) if (e.rune() == rune) return true;
        return false;
    }

    /** Scrie o runa in slotul {@code index}, pastrand restul. */
    public static void set(ItemStack stack, int index, Rune rune, int color) {
        // An index past the end appends instead of padding: with 2 entries, index 5 writes the new
        // rune at position 2.
        List<Entry> list = get(stack);
        if (index < list.size()) {
            // The old rune's attach effect is undone before it is overwritten. For example,
            // replacing LUCK with UNBREAKABLE first lowers the luck enchantment by one level, then
            // sets the Unbreakable flag.
            onRemoved(stack, list.get(index).rune());
            list.set(index, new Entry(rune, color));
        } else {
            list.add(new Entry(rune, color));
        }
        // The whole list is rewritten, so every entry comes out with an explicit "c", even one
        // that had none before.
        ListTag tag = new ListTag();
        for (Entry e : list) {
            CompoundTag c = new CompoundTag();
            c.m_128359_("id", e.rune().name());
            c.m_128405_("c", e.color());
            tag.add(c);
        }
        stack.m_41784_().m_128365_(TAG, tag);
        // onAdded runs only after the tag is written, so has() already sees the new rune if
        // anything checks it.
        onAdded(stack, rune);
    }

    // ====================================================================
    //  Efectele "de atasare" — se aplica vanilla instantaneu
    // ====================================================================

    private static void onAdded(ItemStack stack, Rune rune) {
        // UNBREAKABLE writes the vanilla "Unbreakable" boolean and calls m_41721_ with 0, the same
        // setter Repair uses to lower damage by one.
        if (rune == Rune.UNBREAKABLE) {
            stack.m_41784_().m_128379_("Unbreakable", true);
            stack.m_41721_(0);
        } else if (rune == Rune.LUCK) {
            // LUCK raises by one level whichever enchantment luckEnchant picks for this item kind.
            bumpEnchant(stack, luckEnchant(stack), 1);
        }
    }

    /**
     * Mirrors onAdded. The Unbreakable key is removed only when the stack has a tag to remove it
     * from.
     */
    private static void onRemoved(ItemStack stack, Rune rune) {
        if (rune == Rune.UNBREAKABLE && stack.m_41782_()) {
            stack.m_41783_().m_128473_("Unbreakable");
        } else if (rune == Rune.LUCK) {
            // Lowering by one restores an existing level. If the item already had the enchantment
            // at 3, LUCK made it 4, and removal brings it back to 3.
            bumpEnchant(stack, luckEnchant(stack), -1);
        }
    }

    /**
     * Digging kinds (pickaxe, shovel, or an axe that is not a SwordItem) get the first enchantment
     * constant. Every other kind, armour included, gets the second.
     */
    private static Enchantment luckEnchant(ItemStack stack) {
        Rune.Kind k = kind(stack);
        return (k == Rune.Kind.PICKAXE || k == Rune.Kind.SHOVEL
             || (k == Rune.Kind.AXE && !(stack.m_41720_() instanceof SwordItem)))
                ? Enchantments.f_44987_ : Enchantments.f_44982_;
    }

    /**
     * Reads the item's full enchantment map, changes one level and writes the whole map back. A
     * result of 0 or less deletes the entry: with no enchantment and by = -1 the level would be
     * -1, so the enchantment is removed instead of going negative.
     */
    private static void bumpEnchant(ItemStack stack, Enchantment e, int by) {
        var map = EnchantmentHelper.m_44831_(stack);
        int lvl = map.getOrDefault(e, 0) + by;
        if (lvl <= 0) map.remove(e); else map.put(e, lvl);
        EnchantmentHelper.m_44865_(map, stack);
    }

    // ====================================================================
    //  KIND — atribuire obiect → tip runa
    // ====================================================================

    public static Rune.Kind kind(ItemStack stack) {
        // The order of checks decides ties. Mod gauntlet and dagger items come first, then armour
        // by slot, then shield, bow, pickaxe, shovel, axe and sword. An item that can both
        // shield-block and dig is therefore a SHIELD.
        var item = stack.m_41720_();
        if (item instanceof FistGauntletItem || item instanceof WerewolfGloveItem
                || item instanceof SolarGauntletItem) return Rune.Kind.GAUNTLET;
        if (item instanceof OreDaggerItem || item instanceof UnstableDaggerItem
                || item instanceof BeastSwordItem) return Rune.Kind.DAGGER;
        // Armour and elytra are split by the equipment slot that m_147233_ gives for the stack;
        // any other slot is OTHER.
        if (item instanceof ArmorItem || item instanceof ElytraItem) {
            return switch (LivingEntity.m_147233_(stack)) {
                case HEAD -> Rune.Kind.HELMET;
                case CHEST -> Rune.Kind.CHEST;
                case LEGS -> Rune.Kind.LEGS;
                case FEET -> Rune.Kind.BOOTS;
                default -> Rune.Kind.OTHER;
            };
        }
        if (stack.canPerformAction(ToolActions.SHIELD_BLOCK)) return Rune.Kind.SHIELD;
        if (item instanceof ProjectileWeaponItem) return Rune.Kind.BOW;
        if (stack.canPerformAction(ToolActions.PICKAXE_DIG)) return Rune.Kind.PICKAXE;
        if (stack.canPerformAction(ToolActions.SHOVEL_DIG)) return Rune.Kind.SHOVEL;
        // An item that can axe-dig but is a SwordItem falls through to the SWORD check below.
        if (stack.canPerformAction(ToolActions.AXE_DIG)
                && !(item instanceof SwordItem)) return Rune.Kind.AXE;
        if (item instanceof SwordItem || stack.canPerformAction(ToolActions.SWORD_SWEEP))
            return Rune.Kind.SWORD;
        return Rune.Kind.OTHER;
    }

    // ====================================================================
    //  ROLL — trage o runa la intamplare pentru un slot
    //  trophy = pondere dubla pentru runele epice si legendare
    // ====================================================================

    public static Rune roll(ItemStack stack, int index, boolean trophy, RandomSource rnd) {
        // The pool holds runes that fit the kind, minus DUAL_HAND on an ApocalypseSwordItem, minus
        // any rune already sitting in another slot.
        Rune.Kind k = kind(stack);
        List<Entry> current = get(stack);
        List<Rune> pool = new ArrayList<>();
        int total = 0;
        for (Rune r : Rune.values()) {
            if (!r.fits(k)) continue;
            // Dual Hand: nu pe ApocalypseSwordItem
            if (r == Rune.DUAL_HAND && stack.m_41720_() instanceof ApocalypseSwordItem) continue;
            // nu dubla o runa deja prezenta in alt slot
            boolean taken = false;
            // The slot being rolled is ignored on purpose, so a reroll may return the rune it
            // already holds.
            for (int i = 0; i < current.size(); i++)
                if (i != index && current.get(i).rune() == r) taken = true;
            if (taken) continue;
            pool.add(r);
            total += weight(r, trophy);
        }
        // Returns null when no rune qualifies; callers must handle that.
        if (pool.isEmpty()) return null;
        // Weighted pick with pick drawn in [0, total). With weights 10, 5, 1 (total 16) and pick
        // 12: 12-10=2, then 2-5=-3 is below 0, so the second rune is chosen.
        int pick = rnd.m_188503_(total);
        for (Rune r : pool) {
            pick -= weight(r, trophy);
            if (pick < 0) return r;
        }
        // Fallback if the loop ends without a pick: the last pooled rune is returned.
        return pool.get(pool.size() - 1);
    }

    private static int weight(Rune r, boolean trophy) {
        // Base weight comes from the rune's rarity. In trophy mode an EPIC or LEGENDARY rune with
        // weight 3 counts as 6, doubling its share against common runes.
        int w = r.rarity.weight;
        // trophy: pondere dubla pentru runele epice si legendare
        if (trophy && (r.rarity == Rune.Rarity.EPIC || r.rarity == Rune.Rarity.LEGENDARY)) w *= 2;
        return w;
    }

    // ====================================================================
    //  HELPERI de consum pentru restul fluxului (poti apela din orice handler)
    // ====================================================================

    /** Runa activa pe oricare slot echipat (maini si armura). */
    public static boolean active(LivingEntity e, Rune rune) {
        // Scans every equipment slot, both hands and all armour, so a rune on either hand counts
        // here.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack s = e.m_6844_(slot);
            if (!s.m_41619_() && has(s, rune)) return true;
        }
        return false;
    }

    /** Runa e pe obiectul tinut in mana principala. */
    private static boolean held(LivingEntity e, Rune rune) {
        // Unlike active, this checks only the main-hand stack.
        return has(e.m_21205_(), rune);
    }

    // ====================================================================
    //  HANDLERE DE EVENIMENTE
    // ====================================================================

    private static final Map<UUID, long[]> COMBO = new HashMap<>();   // {lastTick, stacks}

    /**
     * Each element is {attacking Player, target LivingEntity, Float damage}, queued by onHurt and
     * replayed by onServerTick.
     */
    private static final List<Object[]> ECHOES = new ArrayList<>();
    /**
     * True while echoes are replayed, so the onHurt fired by a replayed hit cannot queue another
     * echo.
     */
    private static boolean echoing;

    // ----- Pierce / Combo / Lifesteal / Manasteal / Regen Block / Echo -----
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        LivingEntity target = event.getEntity();
        // Only hits credited to a Player count, and the second source check below must also be
        // that player.
        if (!(event.getSource().m_7639_() instanceof Player p)) return;
        if (p.m_9236_().f_46443_ || event.getSource().m_7640_() != p) return;
        ItemStack weapon = p.m_21205_();
        List<Entry> runes = get(weapon);
        if (runes.isEmpty()) return;
        // amount collects the Pierce and Combo changes before a single setAmount.
        float amount = event.getAmount();
        RandomSource rnd = p.m_217043_();

        // Pierce — ignora 25% armura tinta
        if (has(weapon, Rune.PIERCING)) {
            // Pierce computes damage after armour twice, at full armour and at 75% armour, then
            // scales amount by their ratio. If the normal result is 6 and the pierced one 8,
            // amount is multiplied by 8/6. The 0.01 guard avoids dividing by a near-zero result.
            float armor = target.m_21230_();
            float tough = (float) target.m_21133_(Attributes.f_22285_);
            float normal = CombatRules.m_19272_(amount, armor, tough);
            float pierced = CombatRules.m_19272_(amount, armor * 0.75f, tough);
            if (normal > 0.01f) amount *= pierced / normal;
        }
        // Combo — lovituri la cel mult 20 ticks distanta cresc stack-ul, fiecare stack +1%
        if (has(weapon, Rune.COMBO)) {
            // Uses game time. c[0] is the last hit tick and c[1] the stack count. Hits at 100, 110
            // and 125 give stacks 0, 1 and 2 (x1.00, x1.01, x1.02). A hit at 150 (gap 25) resets
            // to 0. No upper bound is applied.
            long now = p.m_9236_().m_46467_();
            long[] c = COMBO.computeIfAbsent(p.m_20148_(), u -> new long[]{0, 0});
            c[1] = now - c[0] <= 20 ? c[1] + 1 : 0;
            c[0] = now;
            amount *= 1.0f + 0.01f * c[1];
        }
        // Set before Lifesteal so the heal is based on the modified amount.
        event.setAmount(amount);

        // Lifesteal — 10% din damage procesat
        if (has(weapon, Rune.LIFE_STEAL)) p.m_5634_(amount * 0.1f);

        // Manasteal
        if (has(weapon, Rune.MANA_STEAL)) {
            // Against a player with mana left, a 10% roll moves 1 mana from target to attacker.
            // Against a non-player, a 5% roll creates 1 mana. The attacker's total is capped at
            // ManaManager.max.
            if (target instanceof Player tp && rnd.m_188501_() < 0.10f && ManaManager.get(tp) > 0) {
                ManaManager.set(tp, ManaManager.get(tp) - 1);
                ManaManager.set(p, Math.min(ManaManager.max(p), ManaManager.get(p) + 1));
                manaFx(p, target);
            } else if (!(target instanceof Player) && rnd.m_188501_() < 0.05f) {
                ManaManager.set(p, Math.min(ManaManager.max(p), ManaManager.get(p) + 1));
                manaFx(p, target);
            }
        }

        // Regen Block — marcaj 5s
        if (has(weapon, Rune.REGEN_BLOCK) && rnd.m_188501_() < 0.35f) {
            // On a 35% roll, stores game time + 100 ticks (5 s at 20 ticks/s) on the target;
            // onHeal cancels healing until then. A later roll overwrites and extends the mark.
            target.getPersistentData().m_128356_("MagicRuneNoRegen", p.m_9236_().m_46467_() + 100);
            if (p.m_9236_() instanceof ServerLevel sl)
                sl.m_8767_(ParticleTypes.f_123762_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.6,
                        target.m_20189_(), 8, 0.3, 0.3, 0.3, 0.01);
        }

        // Echo — lovitura repetata la finalul tick-ului cu 5% sansa (guard anti-recursie)
        if (!echoing && has(weapon, Rune.ECHO) && rnd.m_188501_() < 0.05f)
            ECHOES.add(new Object[]{p, target, amount});
    }

    /**
     * Effects are only spawned when the level is a ServerLevel.
     */
    private static void manaFx(Player p, LivingEntity target) {
        if (!(p.m_9236_() instanceof ServerLevel sl)) return;
        sl.m_8767_(ParticleTypes.f_123809_, target.m_20185_(), target.m_20186_() + 1, target.m_20189_(),
                12, 0.3, 0.4, 0.3, 0.5);
        sl.m_5594_(null, p.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 0.8f, 1.6f);
    }

    @SubscribeEvent
    public static void onHeal(LivingHealEvent event) {
        // A missing key reads as 0, so unmarked entities heal normally. Marked ones have every
        // heal cancelled while game time is below the stored tick.
        long until = event.getEntity().getPersistentData().m_128454_("MagicRuneNoRegen");
        if (until > 0 && event.getEntity().m_9236_().m_46467_() < until) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per tick, in the END phase, and only when echoes are pending.
        if (event.phase != TickEvent.Phase.END || ECHOES.isEmpty()) return;
        // Copying and clearing first lets the list be appended to while the damage calls run,
        // without breaking this loop.
        var now = new ArrayList<>(ECHOES);
        ECHOES.clear();
        echoing = true;
        for (Object[] o : now) {
            Player p = (Player) o[0];
            LivingEntity t = (LivingEntity) o[1];
            // Echoes whose attacker or target is no longer alive are dropped.
            if (!t.m_6084_() || !p.m_6084_()) continue;
            t.f_19802_ = 0;
            // The replay uses a player source and the stored, already-modified amount. It
            // re-enters onHurt, where only the Echo roll is suppressed by the flag.
            t.m_6469_(p.m_269291_().m_269075_(p), (float) o[2]);
            if (p.m_9236_() instanceof ServerLevel sl)
                sl.m_8767_(ParticleTypes.f_235902_, t.m_20185_(), t.m_20186_() + t.m_20206_() * 0.5,
                        t.m_20189_(), 1, 0, 0, 0, 0);
        }
        echoing = false;
    }

    // ----- Reflect (shield block) + Force Field -----
    @SubscribeEvent
    public static void onShieldBlock(ShieldBlockEvent event) {
        // The shield is the stack in use. Reflect sends half of the blocked damage back to a
        // living attacker other than the blocker itself.
        LivingEntity e = event.getEntity();
        ItemStack shield = e.m_21211_();
        if (has(shield, Rune.REFLECT) && event.getDamageSource().m_7639_() instanceof LivingEntity attacker
                && attacker != e) {
            attacker.m_6469_(e.m_269291_().m_269374_(e), event.getBlockedDamage() * 0.5f);
            if (e.m_9236_() instanceof ServerLevel sl)
                sl.m_8767_(ParticleTypes.f_123810_, attacker.m_20185_(), attacker.m_20186_() + 1, attacker.m_20189_(),
                        10, 0.3, 0.4, 0.3, 0.05);
        }
    }

    /**
     * HIGH priority lets the cancel happen before normal-priority listeners see the attack.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onAttacked(LivingAttackEvent event) {
        LivingEntity e = event.getEntity();
        // Requires the entity to pass m_21254_ and the item in use to carry FORCE_FIELD.
        if (!e.m_21254_() || !has(e.m_21211_(), Rune.FORCE_FIELD)) return;
        if (event.getSource().m_269533_(DamageTypeTags.f_276146_)) return;
        // Attacks without a source position cannot be placed, so they are left alone.
        Vec3 from = event.getSource().m_7270_();
        if (from == null) return;
        Vec3 look = e.m_20252_(1f);
        // If the dot product of this direction with the look vector is negative, the hit is left
        // to normal shield handling. Otherwise the attack is cancelled outright.
        Vec3 to = from.m_82505_(e.m_20182_()).m_82541_();
        if (to.m_82526_(look) < 0) return;                  // lovitura din fata o blocheaza scutul
        event.setCanceled(true);
        e.m_9236_().m_5594_(null, e.m_20183_(), SoundEvents.f_12346_, SoundSource.PLAYERS, 1f, 1.2f);
        // Players pay 1 durability on the used shield per cancelled hit; the callback handles the
        // shield breaking.
        if (e instanceof Player p) // uzeaza scutul cu 1
            p.m_21211_().m_41622_(1, p, pl -> pl.m_21190_(p.m_7655_()));
    }

    // ----- Overcharge (-20 ticks draw) -----
    @SubscribeEvent
    public static void onUseStart(LivingEntityUseItemEvent.Start event) {
        // Overcharge applies only to BowItem and shortens the use duration by 20 ticks.
        if (event.getItem().m_41720_() instanceof BowItem
                && has(event.getItem(), Rune.OVERCHARGE))
            event.setDuration(event.getDuration() - 20);
    }

    // ----- Mana Hit / Ricochet (arrow join + impact) -----
    @SubscribeEvent
    public static void onArrowJoin(EntityJoinLevelEvent event) {
        // Tags player arrows on the server once. An arrow that already has the key, including the
        // ricochet arrows tagged 0 below, is left unchanged.
        if (event.getLevel().f_46443_) return;
        if (!(event.getEntity() instanceof AbstractArrow arrow)) return;
        if (!(arrow.m_19749_() instanceof Player p)) return;
        if (arrow.getPersistentData().m_128441_("MagicRuneArrow")) return;
        // Uses the main hand when it holds a projectile weapon, else the offhand, even if the
        // offhand holds no bow.
        ItemStack bow = p.m_21205_().m_41720_() instanceof ProjectileWeaponItem
                ? p.m_21205_() : p.m_21206_();
        // Bit 1 is MANA_HIT and bit 2 is RICOCHET: a bow with both gives 3, a plain bow gives 0.
        int mask = (has(bow, Rune.MANA_HIT) ? 1 : 0) | (has(bow, Rune.RICOCHET) ? 2 : 0);
        arrow.getPersistentData().m_128405_("MagicRuneArrow", mask);
    }

    @SubscribeEvent
    public static void onArrowHit(ProjectileImpactEvent event) {
        if (!(event.getProjectile() instanceof AbstractArrow arrow)) return;
        if (!(arrow.m_9236_() instanceof ServerLevel level)) return;
        // A missing key reads 0. MagicRuneDone makes the effects fire only once per arrow, even
        // when the impact event fires again.
        int mask = arrow.getPersistentData().m_128451_("MagicRuneArrow");
        if (mask == 0 || arrow.getPersistentData().m_128471_("MagicRuneDone")) return;
        arrow.getPersistentData().m_128379_("MagicRuneDone", true);
        Entity owner = arrow.m_19749_();
        HitResult hit = event.getRayTraceResult();
        Vec3 at = hit.m_82450_();
        if ((mask & 1) != 0) {   // Mana Hit
            // Mana Hit damages every living entity except the owner within a 2.5-block sphere (box
            // inflated 2.5, then squared distance at most 6.25). Damage is twice the arrow's base
            // damage, and the directly hit entity is included.
            level.m_8767_(ParticleTypes.f_123809_, at.f_82479_, at.f_82480_, at.f_82481_, 30, 1.2, 0.6, 1.2, 0.8);
            level.m_8767_(ParticleTypes.f_123813_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0, 0, 0, 0);
            level.m_5594_(null, BlockPos.m_274446_(at), SoundEvents.f_12049_, SoundSource.PLAYERS, 1f, 1.4f);
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                    new AABB(at, at).m_82400_(2.5),
                    e -> e != owner && e.m_6084_() && e.m_20238_(at) <= 6.25))
                e.m_6469_(level.m_269111_().m_269104_(arrow, owner), (float) arrow.m_36789_() * 2f);
        }
        if ((mask & 2) != 0 && hit instanceof EntityHitResult eh
                && eh.m_82443_() instanceof LivingEntity first) {   // Ricochet — 1 bounce
            // Ricochet works only on entity hits. It searches a box grown by 8 around the first
            // target and takes the nearest living entity by squared distance, excluding the first
            // target, the owner, and other players when the owner is a player.
            LivingEntity next = level.m_6443_(LivingEntity.class,
                    first.m_20191_().m_82400_(8),
                    e -> e != first && e != owner && e.m_6084_()
                            && !(e instanceof Player && owner instanceof Player))
                    .stream().min(Comparator.comparingDouble(e -> e.m_20280_(first))).orElse(null);
            if (next != null) {
                // The bounce arrow starts at 70% of the first target's height and is moved one
                // target-width toward the next one. It flies at speed 2.2 with no spread and
                // cannot be picked up. Its mask of 0 makes onArrowHit return for it, so there is
                // exactly one bounce.
                Arrow a = new Arrow(level, first.m_20185_(), first.m_20186_() + first.m_20206_() * 0.7, first.m_20189_());
                a.m_5602_(owner);
                a.m_36781_(arrow.m_36789_());
                a.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
                Vec3 d = next.m_146892_().m_82546_(a.m_20182_()).m_82541_();
                a.m_146884_(a.m_20182_().m_82549_(d.m_82490_(first.m_20205_())));
                a.m_6686_(d.f_82479_, d.f_82480_, d.f_82481_, 2.2f, 0);
                a.getPersistentData().m_128405_("MagicRuneArrow", 0);
                level.m_7967_(a);
                level.m_5594_(null, first.m_20183_(), SoundEvents.f_11687_,
                        SoundSource.PLAYERS, 1f, 1.6f);
            }
        }
    }

    // ----- Impact (unda la aterizare) + Light Step / Climb (fara damage de cadere) -----
    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        // Impact needs a fall of more than 4 blocks. Damage is 1.5 per block, capped at 30: a
        // 10-block fall deals 15, and a 25-block fall would deal 37.5 but is capped at 30.
        LivingEntity e = event.getEntity();
        if (event.getDistance() > 4 && active(e, Rune.IMPACT) && e.m_9236_() instanceof ServerLevel level) {
            float dmg = Math.min(30f, event.getDistance() * 1.5f);
            level.m_8767_(ParticleTypes.f_123813_, e.m_20185_(), e.m_20186_(), e.m_20189_(), 3, 1.0, 0.1, 1.0, 0);
            level.m_5594_(null, e.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.8f, 1.2f);
            // Targets every living entity in the faller's box grown 3 horizontally and 1
            // vertically. Each one is damaged and given +0.5 upward velocity.
            for (LivingEntity o : level.m_6443_(LivingEntity.class, e.m_20191_().m_82377_(3, 1, 3),
                    x -> x != e && x.m_6084_())) {
                // The damage source is player-based when the faller is a Player, otherwise the
                // other source built from the faller.
                o.m_6469_(e instanceof Player p ? e.m_269291_().m_269075_(p) : e.m_269291_().m_269333_(e), dmg);
                o.m_20256_(o.m_20184_().m_82520_(0, 0.5, 0));
                o.f_19864_ = true;
            }
        }
        // && binds tighter than ||: LIGHT_STEP anywhere always clears fall damage, while CLIMB
        // does so only while f_19862_ is true. Impact above has already run either way.
        if (active(e, Rune.LIGHT_STEP) || active(e, Rune.CLIMB) && e.f_19862_)
            event.setDamageMultiplier(0);
    }

    // ----- Phoenix — evita moartea, o data la 10 minute -----
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onDeath(LivingDeathEvent event) {
        // HIGH priority lets the cancel happen before normal-priority death listeners.
        if (!(event.getEntity() instanceof Player p) || p.m_9236_().f_46443_) return;
        // Damage types in that tag bypass Phoenix entirely.
        if (!active(p, Rune.PHOENIX) || event.getSource().m_269533_(DamageTypeTags.f_268738_)) return;
        long now = p.m_9236_().m_46467_();
        long last = p.getPersistentData().m_128454_("MagicRunePhoenix");
        // The cooldown is 12000 ticks (10 minutes at 20 ticks/s). A missing key reads 0 and allows
        // the first use. After a trigger at tick 5000, the next is allowed from tick 17000.
        if (last > 0 && now - last < 12000) return;
        event.setCanceled(true);
        p.getPersistentData().m_128356_("MagicRunePhoenix", now);
        // Restores 40% of max health: 20 max gives 8. Then three effects are added, lasting 200,
        // 400 and 100 ticks at amplifiers 2, 0 and 2.
        p.m_21153_(p.m_21233_() * 0.4f);
        p.m_21219_();
        p.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 200, 2));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 400, 0));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, 2));
        if (p.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123744_, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(), 120, 0.8, 1.2, 0.8, 0.15);
            sl.m_8767_(ParticleTypes.f_123756_, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(), 30, 0.8, 0.6, 0.8, 0);
            sl.m_5594_(null, p.m_20183_(), SoundEvents.f_12513_, SoundSource.PLAYERS, 1f, 0.8f);
        }
        // The action-bar message uses a translation key, styled gold.
        p.m_5661_(Component.m_237115_("message.ralsania.rune_phoenix").m_130940_(ChatFormatting.GOLD), true);
    }

    // ====================================================================
    //  TICK JUCATOR
    // ====================================================================

    private static final Map<UUID, BlockPos> LIGHTS = new HashMap<>();
    /**
     * Records which level each player's light block was placed in, so it can still be cleared
     * after a dimension change.
     */
    private static final Map<UUID, ServerLevel> LIGHT_LEVELS = new HashMap<>();
    /**
     * Water-walk counters are kept separately per side because movement runs on both client and
     * server and each side counts its own ticks.
     */
    private static final Map<UUID, Integer> WATER_SERVER = new HashMap<>();
    private static final Map<UUID, Integer> WATER_CLIENT = new HashMap<>();

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase is handled.
        if (event.phase != TickEvent.Phase.END) return;
        Player p = event.player;
        // movement runs before the client-side return, so climbing and water walking also act on
        // the client.
        movement(p);
        if (p.m_9236_().f_46443_) return;
        ServerLevel level = (ServerLevel) p.m_9236_();
        long now = level.m_46467_();

        // ---------------- Lumius: lumina mobila la nivelul ochilor ----------------
        BlockPos old = LIGHTS.get(p.m_20148_());
        // With no recorded level, the current one is assumed.
        ServerLevel oldLevel = LIGHT_LEVELS.getOrDefault(p.m_20148_(), level);
        // The eye-level light follows only a main-hand pickaxe with LUMIUS. It moves when the eye
        // block or the level changes, and the old block is cleared first.
        if (held(p, Rune.LUMIUS) && kind(p.m_21205_()) == Rune.Kind.PICKAXE) {
            BlockPos at = BlockPos.m_274446_(p.m_146892_());
            if (!at.equals(old) || oldLevel != level) {
                clearLight(oldLevel, old);
                if (level.m_8055_(at).m_60795_()) {
                    level.m_7731_(at, Blocks.f_152480_.m_49966_()
                            .m_61124_(LightBlock.f_153657_, 15), 3);
                    LIGHTS.put(p.m_20148_(), at);
                    LIGHT_LEVELS.put(p.m_20148_(), level);
                } else {
                    LIGHTS.remove(p.m_20148_());
                    LIGHT_LEVELS.remove(p.m_20148_());
                }
            }
        } else if (old != null) {
            // When the rune is no longer held, the last light is removed and forgotten.
            clearLight(oldLevel, old);
            LIGHTS.remove(p.m_20148_());
            LIGHT_LEVELS.remove(p.m_20148_());
        }

        // ----------- Lumius (cap): Night Vision -----------
        if (now % 80 == 0 && has(p.m_6844_(EquipmentSlot.HEAD), Rune.LUMIUS))
            p.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 400, 0, false, false, true));

        // --------------- Magnet: atrage itemi/xp ----------------
        if (now % 2 == 0 && active(p, Rune.MAGNET)) {
            // Every 2 ticks, items and experience orbs within 5 blocks keep 60% of their velocity
            // and gain 0.35 toward a point 0.5 above the player's position.
            for (Entity e : level.m_6249_(p, p.m_20191_().m_82400_(5),
                    e -> e instanceof ItemEntity || e instanceof ExperienceOrb)) {
                Vec3 d = p.m_20182_().m_82520_(0, 0.5, 0)
                        .m_82546_(e.m_20182_());
                e.m_20256_(e.m_20184_().m_82490_(0.6)
                        .m_82549_(d.m_82541_().m_82490_(0.35)));
            }
        }

        // ------------------- Repair: 1 dur/10s -------------------
        if (now % 200 == 0) {
            // Every 200 ticks (10 s), each stack in the inventory that passes m_41768_ and has
            // REPAIR loses 1 damage.
            for (int i = 0; i < p.m_150109_().m_6643_(); i++) {
                ItemStack s = p.m_150109_().m_8020_(i);
                if (s.m_41768_() && has(s, Rune.REPAIR))
                    s.m_41721_(s.m_41773_() - 1);
            }
        }

        // ------------- Hardness: scurteaza cooldown-ul scutului dezactivat -------------
        ItemStack sh = p.m_21206_().canPerformAction(
                ToolActions.SHIELD_BLOCK)
                ? p.m_21206_() : p.m_21205_();
        // Hardness uses the offhand when it can shield-block, else the main hand. A fresh cooldown
        // (above 95%) is replaced by a 50-tick one. The 60-tick timestamp is required because the
        // new cooldown also starts above 95% and would otherwise be re-applied every tick.
        if (has(sh, Rune.HARDNESS)
                && p.m_36335_().m_41521_(sh.m_41720_(), 0) > 0.95f
                && now - p.getPersistentData().m_128454_("MagicRuneHard") > 60) {
            p.getPersistentData().m_128356_("MagicRuneHard", now);
            p.m_36335_().m_41527_(sh.m_41720_());
            p.m_36335_().m_41524_(sh.m_41720_(), 50);
        }

        // ------------- Runner (legs): sprintul costa mai putina foame -------------
        if (p.m_20142_() && has(p.m_6844_(EquipmentSlot.LEGS), Rune.RUNNER)) {
            // Horizontal distance moved this tick. At 0.28 blocks per tick, 0.014 is returned. It
            // is taken back only when the current food value read is at least that large, so it
            // never goes below zero.
            double dist = Math.sqrt((p.m_20185_() - p.f_19854_) * (p.m_20185_() - p.f_19854_)
                    + (p.m_20189_() - p.f_19856_) * (p.m_20189_() - p.f_19856_));
            float back = (float) (dist * 0.05);
            if (p.m_36324_().m_150380_() >= back)
                p.m_36324_().m_38703_(-back);
        }

        // -------------- Solid Body (chest): respingere mobi --------------
        if (now % 2 == 0 && has(p.m_6844_(EquipmentSlot.CHEST), Rune.SOLID_BODY)) {
            // Every 2 ticks, entities overlapping the player's box grown by 0.2 and passing
            // m_6094_ are pushed 0.35 horizontally away from the player.
            for (LivingEntity o : level.m_6443_(LivingEntity.class,
                    p.m_20191_().m_82400_(0.2), o -> o != p && o.m_6094_())) {
                Vec3 d = o.m_20182_().m_82546_(p.m_20182_())
                        .m_82542_(1, 0, 1);
                // Entities at the same horizontal spot (squared length under 1e-4) are pushed
                // along +X, since a zero vector cannot be normalised.
                if (d.m_82556_() < 1.0E-4) d = new Vec3(1, 0, 0);
                else d = d.m_82541_();
                o.m_20256_(o.m_20184_().m_82549_(d.m_82490_(0.35)));
                o.f_19864_ = true;
            }
        }
    }

    // ====================================================================
    //  MISCARE — wall climb + water walk
    // ====================================================================

    private static void movement(Player p) {
        // Both movement runes live on the boots; with no boots nothing happens.
        ItemStack boots = p.m_6844_(EquipmentSlot.FEET);
        if (boots.m_41619_()) return;

        // Climb — urca pe pereti, sneak = ramane pe loc
        if (has(boots, Rune.CLIMB) && p.f_19862_ && !p.m_20096_()) {
            // While climbing, upward speed is at least 0.2, or 0 when sneaking to hold in place.
            // f_19789_ is reset each climbing tick.
            Vec3 v = p.m_20184_();
            p.m_20334_(v.f_82479_, p.m_6144_() ? 0.0 : Math.max(v.f_82480_, 0.2), v.f_82481_);
            p.f_19789_ = 0;
        } else if (has(boots, Rune.CLIMB) && p.f_19862_ && p.m_20096_()
                && !p.m_6144_()) {
            // pornire pe perete de la sol
            p.m_20334_(p.m_20184_().f_82479_, 0.2, p.m_20184_().f_82481_);
        }

        // Water walk — merge pe suprafata unei surse de fluid cel mult 60 ticks, sneak = scufundare
        if (has(boots, Rune.WATER_WALK)) {
            // Chooses the counter map for the side this call runs on.
            Map<UUID, Integer> map = p.m_9236_().f_46443_ ? WATER_CLIENT : WATER_SERVER;
            Level level = p.m_9236_();
            // Tests the block 0.10 below the feet, so the player counts as standing on the
            // surface.
            BlockPos below = BlockPos.m_274561_(p.m_20185_(), p.m_20186_() - 0.10, p.m_20189_());
            // Standing on fluid requires fluid below that passes m_76170_, no fluid at the feet,
            // and not sneaking (sneaking lets the player sink).
            boolean onFluid = !level.m_6425_(below).m_76178_()
                    && level.m_6425_(below).m_76170_()
                    && level.m_6425_(p.m_20183_()).m_76178_() && !p.m_6144_();
            int t = map.getOrDefault(p.m_20148_(), 0);
            // Support lasts 60 ticks (3 s). After that the player sinks until the counter resets,
            // which happens once onFluid is false and the feet block holds no fluid, for example
            // back on land.
            if (onFluid && t < 60) {
                Vec3 v = p.m_20184_();
                // Only downward speed is cancelled; upward motion is kept.
                if (v.f_82480_ < 0) p.m_20334_(v.f_82479_, 0.0, v.f_82481_);
                p.m_6853_(true);
                p.f_19789_ = 0;
                map.put(p.m_20148_(), t + 1);
            } else if (!onFluid && level.m_6425_(p.m_20183_()).m_76178_()) {
                map.remove(p.m_20148_());
            }
        }
    }

    /**
     * Removes the block only if it is still the light block, so a block placed there later is not
     * replaced. A null position does nothing.
     */
    private static void clearLight(ServerLevel level, BlockPos pos) {
        if (pos != null && level.m_8055_(pos).m_60713_(Blocks.f_152480_))
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // LIGHTS.remove returns null for a player with no light, which clearLight ignores.
        if (event.getEntity().m_9236_() instanceof ServerLevel level)
            clearLight(LIGHT_LEVELS.getOrDefault(event.getEntity().m_20148_(), level),
                    LIGHTS.remove(event.getEntity().m_20148_()));
        LIGHT_LEVELS.remove(event.getEntity().m_20148_());
        COMBO.remove(event.getEntity().m_20148_());
    }

    /**
     * Public check for COMBO on the main-hand weapon, for use outside these handlers.
     */
    public static boolean comboWeapon(Player p) {
        return has(p.m_21205_(), Rune.COMBO);
    }

    // ====================================================================
    //  Impetus, Sneak, Safety, Mana regen
    // ====================================================================

    private static final UUID IMPETUS_ID = UUID.fromString("6c5b8d0e-5a1f-4a77-9e1b-3f0a2e9c1d11");

    @SubscribeEvent
    public static void onVisibility(LivingEvent.LivingVisibilityEvent event) {
        // A SNEAK wearer passing m_6047_ gets visibility 0 for viewers more than 8 blocks away
        // (squared distance above 64).
        LivingEntity e = event.getEntity();
        if (e.m_6047_() && event.getLookingEntity() != null
                && event.getLookingEntity().m_20280_(e) > 64
                && active(e, Rune.SNEAK)) event.modifyVisibility(0);
    }

    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        LivingEntity t = event.getNewTarget();
        // The same 8-block condition cancels a mob switching its target to the wearer.
        if (t != null && t.m_6047_() && event.getEntity().m_20280_(t) > 64
                && active(t, Rune.SNEAK)) event.setCanceled(true);
    }

    /** Integrare: Safety reduce durata stun-ului cu 25%. */
    public static int stunTicks(LivingEntity e, int ticks) {
        // Integer math with a floor of 1: 10 ticks become 7, and 1 tick stays 1 instead of 0.
        return active(e, Rune.SAFETY) ? Math.max(1, ticks * 3 / 4) : ticks;
    }

    /** Integrare: Mana Boost (cap/piept) reduce intervalul de regen mana. */
    public static double manaRegenFactor(Player p) {
        // Each of head and chest carrying MANA_BOOST divides the factor by 1.25: one gives 0.8,
        // both give 0.64.
        double f = 1;
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST})
            if (has(p.m_6844_(slot), Rune.MANA_BOOST)) f /= 1.25;
        return f;
    }

    /** Impetus (legs): +15% viteza de miscare. */
    @SubscribeEvent
    public static void onAttributes(ItemAttributeModifierEvent event) {
        // Only the legs slot is considered. The fixed IMPETUS_ID keeps the modifier identifiable
        // each time it is added, and MULTIPLY_BASE 0.15 adds 15% of base speed.
        if (event.getSlotType() != EquipmentSlot.LEGS) return;
        if (has(event.getItemStack(), Rune.IMPETUS))
            event.addModifier(Attributes.f_22279_, new AttributeModifier(IMPETUS_ID, "Runa Impeto", 0.15,
                    AttributeModifier.Operation.MULTIPLY_BASE));
    }

    /**
     * Stacks held between a player's death and respawn. They are also mirrored into the persisted
     * tag so respawn can restore them without this map.
     */
    private static final Map<UUID, List<ItemStack>> KEPT = new HashMap<>();
    /**
     * True while onBreak breaks extra blocks, so the break events those fire return at once
     * instead of running runes again.
     */
    private static boolean breaking;

    // ====================================================================
    //  Soulbound — supravietuieste mortii
    // ====================================================================

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onDrops(LivingDropsEvent event) {
        // LOW priority runs after normal-priority listeners have changed the drop list.
        if (!(event.getEntity() instanceof Player p) || p.m_9236_().f_46443_) return;
        List<ItemStack> keep = new ArrayList<>();
        event.getDrops().removeIf(ie -> {
            // SOULBOUND stacks and the ModEclipse BOND item are copied into the kept list and
            // removed from the drops.
            if (has(ie.m_32055_(), Rune.SOULBOUND) || ie.m_32055_().m_150930_(ModEclipse.BOND.get())) {
                keep.add(ie.m_32055_().m_41777_());
                return true;
            }
            return false;
        });
        if (!keep.isEmpty()) {
            // Appended to any list already waiting for this player.
            KEPT.computeIfAbsent(p.m_20148_(), u -> new ArrayList<>()).addAll(keep);
            saveKept(p, KEPT.get(p.m_20148_()));
        }
    }

    /**
     * Writes under Player.PERSISTED_NBT_TAG, the sub-compound Forge carries over to the respawned
     * player.
     */
    private static void saveKept(Player p, List<ItemStack> list) {
        ListTag tag = new ListTag();
        for (ItemStack s : list) tag.add(s.m_41739_(new CompoundTag()));
        CompoundTag data = p.getPersistentData();
        CompoundTag persisted = data.m_128469_(Player.PERSISTED_NBT_TAG);
        persisted.m_128365_("MagicRuneKept", tag);
        // Put back so the compound is stored even when it was not present before.
        data.m_128365_(Player.PERSISTED_NBT_TAG, persisted);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // The in-memory list wins. The persisted copy is read only when the map has none, and the
        // key is removed either way so items are not given twice.
        List<ItemStack> keep = KEPT.remove(event.getEntity().m_20148_());
        CompoundTag persisted = event.getEntity().getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
        if (keep == null && persisted.m_128425_("MagicRuneKept", 9)) {
            keep = new ArrayList<>();
            ListTag list = persisted.m_128437_("MagicRuneKept", 10);
            for (int i = 0; i < list.size(); i++) keep.add(ItemStack.m_41712_(list.m_128728_(i)));
        }
        persisted.m_128473_("MagicRuneKept");
        if (keep == null) return;
        // Each stack goes into the inventory if it fits, otherwise it is dropped at the player.
        for (ItemStack s : keep)
            if (!event.getEntity().m_150109_().m_36054_(s))
                event.getEntity().m_36176_(s, false);
    }

    // ====================================================================
    //  Unbreakable — itemul de pe sol e invulnerabil
    // ====================================================================

    @SubscribeEvent
    public static void onItemJoin(EntityJoinLevelEvent event) {
        // Dropped UNBREAKABLE items are flagged with m_20331_(true), matching the section comment.
        if (event.getEntity() instanceof ItemEntity ie && has(ie.m_32055_(), Rune.UNBREAKABLE))
            ie.m_20331_(true);
    }

    // ====================================================================
    //  Lucky / Smelt / Vein / Wide / Lumberjack
    // ====================================================================

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        // Returns during extra breaks, off the server, for non-ServerPlayers, and when m_7500_ is
        // true.
        if (breaking || !(event.getPlayer() instanceof ServerPlayer p)
                || !(event.getLevel() instanceof ServerLevel level) || p.m_7500_()) return;
        ItemStack tool = p.m_21205_();
        List<Entry> runes = get(tool);
        if (runes.isEmpty()) return;

        BlockPos pos = event.getPos();
        BlockState state = event.getState();
        // Uses the Forge ORES tag.
        boolean ore = state.m_204336_(Tags.Blocks.ORES);

        // Lucky: 2% sansa la un material bonus din blocurile de tarnacop
        if (has(tool, Rune.LUCKY) && state.m_204336_(BlockTags.f_13061_)
                && p.m_217043_().m_188501_() < 0.02f) {
            // One random item from this array is dropped at the broken block; the normal drops are
            // not affected.
            Item[] ores = {Items.f_151050_, Items.f_151053_, Items.f_151051_, Items.f_42413_, Items.f_42415_,
                    Items.f_42616_, Items.f_42534_, Items.f_42451_};
            Block.m_49840_(level, pos, new ItemStack(ores[p.m_217043_().m_188503_(ores.length)]));
            level.m_5594_(null, pos, SoundEvents.f_144243_, SoundSource.PLAYERS, 1, 1.4f);
        }
        // Smelt: minereurile cad deja topite
        if (has(tool, Rune.SMELT) && ore && tool.m_41735_(state)) {
            // Cancelling stops the normal break, so the block is removed manually and its drops,
            // XP and tool wear are reproduced here, with every drop passed through smelt.
            event.setCanceled(true);
            List<ItemStack> drops = Block.m_49874_(state, level, pos, level.m_7702_(pos), p, tool);
            level.m_46953_(pos, false, p);
            for (ItemStack d : drops) Block.m_49840_(level, pos, smelt(level, d));
            // XP from the event gets one bonus point: 3 gives an orb worth 4, and 0 spawns no orb.
            int xp = event.getExpToDrop();
            if (xp > 0) ExperienceOrb.m_147082_(level, Vec3.m_82512_(pos), xp + 1);
            level.m_8767_(ParticleTypes.f_123744_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5,
                    pos.m_123343_() + 0.5, 8, 0.3, 0.3, 0.3, 0.01);
            tool.m_41622_(1, p, pl -> pl.m_21190_(
                    InteractionHand.MAIN_HAND));
        }
        // Collects extra positions from Vein (same block, cap 64), Lumberjack (log tag, cap 160)
        // and Wide. The caps apply to the shared list, so one rune's finds count toward the
        // other's cap.
        List<BlockPos> extra = new ArrayList<>();
        // Vein: BFS pe acelasi tip de minereu
        if (has(tool, Rune.VEIN) && ore) flood(level, pos, s -> s.m_60713_(state.m_60734_()), 64, extra);
        // Lumberjack: doboara tot copacul
        if (has(tool, Rune.LUMBERJACK) && state.m_204336_(BlockTags.f_13106_))
            flood(level, pos, s -> s.m_204336_(BlockTags.f_13106_), 160, extra);
        // Wide: 3x3 pe fata lovita
        if (has(tool, Rune.WIDE) && !p.m_6144_()) {
            // Traces 6 blocks to find the face being mined; when no block is hit, UP is assumed.
            HitResult h = p.m_19907_(6.0, 1f, false);
            Direction face = h instanceof BlockHitResult bh ? bh.m_82434_() : Direction.UP;
            for (int a = -1; a <= 1; a++) for (int b = -1; b <= 1; b++) {
                if (a == 0 && b == 0) continue;
                // The eight offsets lie in the plane across the face axis: a face on the X axis
                // spreads over Y and Z.
                BlockPos q = switch (face.m_122434_()) {
                    case X -> pos.m_7918_(0, a, b);
                    case Y -> pos.m_7918_(a, 0, b);
                    default -> pos.m_7918_(a, b, 0);
                };
                BlockState qs = level.m_8055_(q);
                // Skips air, blocks with negative hardness, and blocks the tool is not suited to.
                if (!qs.m_60795_() && qs.m_60800_(level, q) >= 0 && tool.m_41735_(qs))
                    extra.add(q);
            }
        }
        if (!extra.isEmpty()) {
            // Each position is broken through the player's game mode, which fires BreakEvent
            // again; the flag makes those return. The loop stops early once the tool stack is
            // empty.
            breaking = true;
            for (BlockPos q : extra) {
                if (tool.m_41619_()) break;
                p.f_8941_.m_9280_(q);
            }
            breaking = false;
        }
    }

    /**
     * Looks up a smelting recipe for the single stack and returns it unchanged when there is none.
     * The result is multiplied by the input count: 3 inputs with a 1-item result give 3.
     */
    private static ItemStack smelt(ServerLevel level, ItemStack in) {
        Optional<SmeltingRecipe> r = level.m_7465_()
                .m_44015_(RecipeType.f_44108_, new SimpleContainer(in), level);
        if (r.isEmpty()) return in;
        ItemStack out = r.get().m_8043_(level.m_9598_()).m_41777_();
        out.m_41764_(out.m_41613_() * in.m_41613_());
        return out;
    }

    /**
     * Breadth-first search over all 26 neighbours. The start is never added to out. The size check
     * runs only between nodes, so one expansion can overshoot: at 63 entries with max 64, up to 26
     * more can be added, giving 89.
     */
    private static void flood(ServerLevel level, BlockPos start, Predicate<BlockState> ok,
                              int max, List<BlockPos> out) {
        Set<BlockPos> seen = new HashSet<>();
        Deque<BlockPos> queue = new ArrayDeque<>();
        queue.add(start);
        seen.add(start);
        while (!queue.isEmpty() && out.size() < max) {
            BlockPos c = queue.poll();
            for (int dx = -1; dx <= 1; dx++) for (int dy = -1; dy <= 1; dy++)
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos n = c.m_7918_(dx, dy, dz);
                    // Blocks that fail the test are still marked seen, so each position is tested
                    // only once.
                    if (!seen.add(n) || !ok.test(level.m_8055_(n))) continue;
                    out.add(n);
                    queue.add(n);
                }
        }
    }

}
