/*
 * Implements a goblin mob whose synced role, element and blowpipe flag decide its gear, its
 * attacks and the goods it trades for wooden coins. On each server tick it ties itself to the
 * nearby king's home and runs trade, duel and smith-forge upkeep. It then continues a spin or
 * windup, or starts one, so in the tick loop shots, spells and spins begin only after an announced
 * windup. A player earns a respect flag in their persistent data by nearly defeating a goblin in a
 * duel. That flag, the king's armed state and the king's current target decide who is attacked,
 * spared, offered trades or shown the task and builder screens. Offers are built from per-level
 * tiers on first request and extended as trade XP crosses thresholds; they are saved to NBT with
 * the rest of the state, and a saved version below 3 makes them regenerate.
 */
package com.ralsania.goblin;

import com.ralsania.enchant.ModEnchantUpgrader;
import com.ralsania.entity.ClientStart;
import com.ralsania.entity.LeafProjectile;
import com.ralsania.entity.NoGriefFireball;
import com.ralsania.entity.WaterBallEntity;
import com.ralsania.entity.mob.ZombieMageEntity;
import com.ralsania.herfestus.HerfestusHammerItem;
import com.ralsania.item.CondensedManaOrbItem;
import com.ralsania.item.ManiliumSwordItem;
import com.ralsania.item.SculkBlockItem;
import com.ralsania.leviathan.ModLeviathan;
import com.ralsania.leviathan.OreDaggerItem;
import com.ralsania.morph.Morph;
import com.ralsania.network.ModNetwork;
import com.ralsania.registry.ModItems;
import com.ralsania.storage.ModStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Goblins: papéis de combate e de trabalho, comércio com moedas de madeira, duelos
 * por respeito e obediência ao rei da vila.
 */
public class GoblinEntity extends Monster implements RangedAttackMob, Merchant {
    /**
     * Role ids kept in the ROLE synced value and saved as "Role". Both equip and tier send any id
     * outside 0..6 to their warrior default branch.
     */
    public static final int WARRIOR = 0, ARCHER = 1, MAGE = 2, ROGUE = 3, SMITH = 4, SHAMAN = 5, BUILDER = 6;
    /**
     * Element ids. Spawn draws one of 0..3 for every role. Both cast and equip treat any value
     * other than WATER, LEAF or SCULK as fire.
     */
    public static final int FIRE = 0, WATER = 1, LEAF = 2, SCULK = 3;

    /**
     * Synced values are written on the server by setRole and by loading, and read through role(),
     * element() and blowpipe() on both sides. Their defaults are registered in m_8097_.
     */
    private static final EntityDataAccessor<Integer> ROLE = SynchedEntityData.m_135353_(GoblinEntity.class,
            EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> ELEMENT = SynchedEntityData.m_135353_(GoblinEntity.class,
            EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> BLOWPIPE = SynchedEntityData.m_135353_(GoblinEntity.class,
            EntityDataSerializers.f_135035_);
    /**
     * Tick-counter value at which the current spin began. spinTime measures from it. The default
     * of -1000 lies before any start tick that tickWindup writes.
     */
    private static final EntityDataAccessor<Integer> SPIN_START = SynchedEntityData.m_135353_(GoblinEntity.class,
            EntityDataSerializers.f_135028_);
    /**
     * Spin length. spinTime reports only 0 to 29, and tickSpin sets the 100-tick spin cooldown
     * when t reaches 29.
     */
    public static final int SPIN_TICKS = 30;
    /**
     * Restriction radius applied around the king's home every 40 ticks.
     */
    public static final int VILLAGE_LEASH = 40;

    /**
     * Helper to which spinTime hands the synced start tick and the partial tick.
     */
    private final ClientStart spinStart = new ClientStart();

    /**
     * Attack cooldowns in ticks. shotCooldown and castCooldown drop only on ticks where the archer
     * or caster branch is reached with a live target, so idle time does not count toward them.
     * spinCooldown drops on every non-spinning tick. With the starting 30, an archer first fires
     * after 30 engaged ticks plus its 10-tick windup.
     */
    private int castCooldown = 60, shotCooldown = 30, spinCooldown = 40;
    /**
     * Forge block position. It is found by the smith's periodic scan or set through setForge, and
     * saved as a packed long.
     */
    @Nullable private BlockPos forge;
    private long forgeDay = -1;   // último dia em que o ferreiro trabalhou na forja
    private int forgeWork;        // animação de trabalhar na forja (ticks restantes)
    private boolean herfestusHammer; // o ferreiro já recebeu o martelo de Herfestus
    /**
     * Player with the merchant menu open. It is set through m_7189_ and cleared by tickTrade when
     * that player leaves. While it is set, melee chasing, strolling, builder walks, forge visits
     * and new trades are held back.
     */
    @Nullable private Player tradingPlayer;
    /**
     * Offers built on first request. null means "build on next request", which setRole relies on
     * to rebuild the shop for a new role.
     */
    @Nullable private MerchantOffers offers;
    /**
     * UUID of the player currently duelling this goblin. While it is set, every right-click
     * passes, hurt-by retargeting is off and respected players are not dropped as targets.
     */
    @Nullable private UUID duelist;
    /**
     * Ticks since the duel began. tickDuel ends the duel once this passes 2400, two minutes at 20
     * ticks per second.
     */
    private int duelTicks;
    /**
     * Accumulated trade XP. tradeLevel maps it to levels 1 to 4, and it is saved as TradeXp.
     */
    private int tradeXp;
    /**
     * Live target of the first king within 40 blocks that has one, refreshed every 10 ticks.
     * Goblins step away from that fight and leave that target to the king.
     */
    @Nullable private LivingEntity kingFoe;
    private int task;   // tarefa que o rei designou (0 = livre)
    private final SimpleContainer bag = new SimpleContainer(9); // o que coleta vai parar aqui

    public int task() { return task; }
    public SimpleContainer bag() { return bag; }

    /** Papéis: 0 guerreiro, 1 arqueiro, 2 mago, 3 ladino, 4 ferreiro, 5 xamã, 6 construtor. */
    public GoblinEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 8;
        this.m_21441_(BlockPathTypes.TRAPDOOR, -1.0F);
        this.m_21441_(BlockPathTypes.DANGER_OTHER, 16.0F);
    }

    /**
     * Starts from the base Monster builder and sets five attribute values on top of it.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 30.0)
                .m_22268_(Attributes.f_22281_, 4.0)
                .m_22268_(Attributes.f_22279_, 0.30)
                .m_22268_(Attributes.f_22277_, 32.0)
                .m_22268_(Attributes.f_22284_, 2.0);
    }

    @Override
    protected PathNavigation m_6037_(Level level) {
        // Turns on both navigation flags before returning the navigation, so the path finder can
        // plan routes through doors that OpenDoorGoal then opens.
        GroundPathNavigation nav = new GroundPathNavigation(this, level);
        nav.m_26477_(true);   // entram na vila abrindo as portas
        nav.m_148214_(true);
        return nav;
    }

    @Override
    protected void m_8097_() {
        // Calls super first so the base entity's values are registered, then adds the four synced
        // values with warrior, fire, no blowpipe and a spin start of -1000.
        super.m_8097_();
        this.f_19804_.m_135372_(ROLE, WARRIOR);
        this.f_19804_.m_135372_(ELEMENT, FIRE);
        this.f_19804_.m_135372_(BLOWPIPE, false);
        this.f_19804_.m_135372_(SPIN_START, -1000);
    }

    public int role() { return this.f_19804_.m_135370_(ROLE); }
    public int element() { return this.f_19804_.m_135370_(ELEMENT); }
    public boolean blowpipe() { return this.f_19804_.m_135370_(BLOWPIPE); }

    /** Giro interpolado (client lerp). {@code -1} se não está girando. */
    public float spinTime(float partial) {
        // Reads the synced start tick, so clients and server measure the same spin. Any value
        // outside 0 to SPIN_TICKS-1 becomes -1. The server passes a partial of 0 and truncates the
        // result to a whole tick for tickSpin.
        float t = spinStart.sinceTick(this, this.f_19804_.m_135370_(SPIN_START), partial, true);
        return t >= 0f && t < SPIN_TICKS ? t : -1f;
    }

    /** Define o papel, o elemento e a zarabatana, e reequipa o goblin. */
    public void setRole(int role, int element, boolean blowpipe) {
        // The synced values must be written first, because equip reads role(), element() and
        // blowpipe() to choose the gear. Clearing offers makes m_6616_ rebuild the shop for the
        // new role.
        this.f_19804_.m_135381_(ROLE, role);
        this.f_19804_.m_135381_(ELEMENT, element);
        this.f_19804_.m_135381_(BLOWPIPE, blowpipe);
        this.offers = null;
        equip();
        // Only builders receive a name component here; other roles keep whatever name they already
        // had.
        if (role == BUILDER) {
            this.m_6593_(Component.m_237115_("entity.ralsania.goblin_builder"));
        }
    }

    /** Os papéis de combate corpo a corpo. */
    private boolean melee() {
        // True for warrior, rogue, smith and builder, which use MeleeAttackGoal. Archer, mage and
        // shaman use the keep-distance goal, and mage and shaman also refuse melee hits in
        // m_7327_.
        return role() == WARRIOR || role() == ROGUE || role() == SMITH || role() == BUILDER;
    }

    /**
     * Linha de depuração com o estado do goblin: tarefa, papel, alvo, troca em
     * andamento, estado do rei, bolsa e metas ativas.
     */
    public String debugInfo() {
        // The king is looked up at the goblin's block position and can be null, which the text
        // shows as "nenhum".
        GoblinKingEntity k = GoblinVillage.king(this.m_9236_(), this.m_20183_());
        StringBuilder goals = new StringBuilder();
        // Appends the simple class name of each entry returned by m_25386_, separated by spaces
        // and trimmed at the end.
        this.f_21345_.m_25386_().forEach(w ->
                goals.append(w.m_26015_().getClass().getSimpleName()).append(' '));
        return "tarefa=" + task
                + " papel=" + role()
                + " alvo=" + (this.m_5448_() == null ? "-" : this.m_5448_().m_7755_().getString())
                + " troca=" + (tradingPlayer != null)
                + " rei=" + (k == null ? "nenhum" : (k.armed() ? "armado" : "fraco"))
                + " pode=" + (k != null && GoblinWork.available(k, task))
                + " bolsa=" + GoblinWork.carried(bag)
                + " metas=[" + goals.toString().trim() + "]";
    }

    /** Os de coleta: guerreiro, arqueiro, mago e ladino. */
    public boolean worker() {
        // Gatherer roles. Only these can be given tasks or opened to trades from the village
        // screen; warrior and rogue also count as melee.
        return role() == WARRIOR || role() == ARCHER || role() == MAGE || role() == ROGUE;
    }

    /** Guerreiro, ladino e ferreiro empunham uma arma de osso de ork quando o reino
     *  está armado, desde que a tarefa não lhes dê uma ferramenta. */
    public void armWithOrkBone() {
        // A task tool owns the main hand, so the bone weapon is skipped altogether.
        if (GoblinWork.tool(task) != null) return;
        Item main = switch (role()) {
            case WARRIOR -> ModGoblins.ORK_BONE_SWORD.get();
            case ROGUE -> ModGoblins.ORK_BONE_DAGGER.get();
            case SMITH -> ModGoblins.ORK_AXE.get();     // ferreiro arma a machadinha de osso
            default -> null;                            // arqueiro usa seu arco
        };
        // Archer, mage, shaman and builder get no bone weapon. Nothing is re-equipped when the
        // main hand already holds the item, so repeated calls leave it untouched.
        if (main == null || this.m_21205_().m_150930_(main)) return;
        this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(main));
        // Drop chance 0, so the kingdom's weapon is not dropped on death.
        this.m_21409_(EquipmentSlot.MAINHAND, 0f);
        if (role() == ROGUE) { // ladino com duas adagas
            this.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(main));
            this.m_21409_(EquipmentSlot.OFFHAND, 0f);
        }
    }

    /** O rei designa (ou tira) a tarefa deste goblin. A tarefa pode trocar a arma
     *  pela ferramenta do ofício. */
    public void setTask(int newTask) {
        this.task = newTask;
        // Stops the current path so the old task's route is abandoned before the new task's goal
        // takes over.
        this.m_21573_().m_26573_();
        Item tool = GoblinWork.tool(newTask);
        // A non-null tool replaces the main hand and empties the offhand, so a rogue does not keep
        // its second dagger beside the tool.
        if (tool != null) {
            this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(tool));
            this.m_21409_(EquipmentSlot.MAINHAND, 0f);
            this.m_8061_(EquipmentSlot.OFFHAND, ItemStack.f_41583_);
        } else {
            equip(); // sem ferramenta: volta ao equipamento do papel
            // Re-arms only when a king is found near the goblin and reports armed; otherwise the
            // role gear from equip stays.
            GoblinKingEntity k = GoblinVillage.king(this.m_9236_(), this.m_20183_());
            if (k != null && k.armed()) armWithOrkBone(); // reino armado: arma de osso fixa
        }
    }

    @Override
    protected void m_8099_() {
        // Lower numbers take precedence when goals compete for the same flags. Order: floating,
        // door opening, the two priority-2 goals for breaking walls and leaving the king's fight,
        // combat, task work, leash and stroll, then looking.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new OpenDoorGoal(this, true));     // entra na vila abrindo portas
        this.f_21345_.m_25352_(2, new BreakSimpleBlockGoal(this));   // sem saída, quebra o bloco simples à frente
        this.f_21345_.m_25352_(2, new StayOutOfKingFightGoal(this)); // sai do caminho da luta do rei
        // Melee chasing starts only for melee roles with no open trade. Continuing ignores
        // trading, but tickTrade clears the target on every tick a trade is open.
        this.f_21345_.m_25352_(3, new MeleeAttackGoal(this, 1.3, false) {
            @Override public boolean m_8036_() { return melee() && tradingPlayer == null && super.m_8036_(); }
            @Override public boolean m_8045_() { return melee() && super.m_8045_(); }
        });
        // Roles other than melee keep their distance. The goal is given 7.0 and 13.0 for mages and
        // 5.0 and 12.0 otherwise, through lambdas, so a later role change is seen without
        // rebuilding the goals.
        this.f_21345_.m_25352_(3, new ZombieMageEntity.KeepDistanceGoal(this,
                () -> role() == MAGE ? 7.0 : 5.0, () -> role() == MAGE ? 13.0 : 12.0) {
            @Override public boolean m_8036_() { return !melee() && super.m_8036_(); }
        });
        // Task work is registered at priority 5, after combat and the fight-avoidance goal.
        this.f_21345_.m_25352_(5, new GoblinWork.WorkGoal(this));
        this.f_21345_.m_25352_(6, new MoveTowardsRestrictionGoal(this, 1.0));
        // Strolling is blocked while a player trades, so the goblin stays in front of the menu.
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.9) {
            @Override public boolean m_8036_() { return tradingPlayer == null && super.m_8036_(); }
        });
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));

        // Retaliates against attackers, with damage from goblins and kings ignored by the class
        // arguments. The goal is off during a duel, so only the duel code sets the target then.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this, GoblinEntity.class, GoblinKingEntity.class) {
            @Override public boolean m_8036_() { return duelist == null && super.m_8036_(); }
        }.m_26044_());
        // Players without the respect flag become targets. The per-tick code also drops respected
        // players unless they hit this goblin recently.
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                p -> !respected((Player) p))); // jogadores sem respeito viram alvo
        // Monster hunting applies only while the task is TASK_PATROL. Goblins, kings, orks and creepers are
        // never picked.
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, Monster.class, 10, true, false,
                m -> task == GoblinVillage.TASK_PATROL && !(m instanceof GoblinEntity) && !(m instanceof GoblinKingEntity)
                        && !(m instanceof OrkEntity) && !(m instanceof Creeper)));
    }

    /**
     * Reads the flag that only the duel damage hook in this class ever writes, and it writes it as
     * true.
     */
    public static boolean respected(Player player) {
        return player.getPersistentData().m_128471_(RESPECT);
    }

    /** Goblins não se atacam entre si nem ao próprio rei. */
    @Override
    public boolean m_7307_(Entity other) {
        // Goblins and kings count as allies. tickSpin filters its victims with this check, so
        // spins never hit them.
        if (other instanceof GoblinEntity || other instanceof GoblinKingEntity) return true;
        return super.m_7307_(other);
    }

    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData data,
                                  @Nullable CompoundTag tag) {
        // Super runs first so the base spawn data is in place before the role and armor are
        // chosen.
        data = super.m_6518_(level, difficulty, reason, data, tag);
        RandomSource r = level.m_213780_();
        // Ao nascer: guerreiros, arqueiros, magos e ladinos.
        float pick = r.m_188501_();
        // The cumulative thresholds give warriors 35%, archers 27%, mages 20% and rogues 18%; this
        // method never picks smith, shaman or builder. For example, a pick of 0.70 is at least
        // 0.62 but under 0.82, so it gives a mage.
        int role = pick < 0.35f ? WARRIOR : pick < 0.62f ? ARCHER : pick < 0.82f ? MAGE : ROGUE;
        // Every role gets an element from 0..3 and a 35% blowpipe roll, but only the archer's
        // weapon and shots read the blowpipe flag.
        setRole(role, r.m_188503_(4), r.m_188501_() < 0.35f);
        equipArmor(r);
        return data;
    }

    /**
     * Cada goblin veste peças ao acaso por slot, de couro, malha ou ferro, de modo
     * que indivíduos diferentes têm visuais diferentes.
     */
    public void equipArmor(RandomSource r) {
        // Conjuntos: 0 couro, 1 malha, 2 ferro
        Item[][] sets = {
                {Items.f_42408_, Items.f_42462_, Items.f_42463_},
                {Items.f_42465_, Items.f_42466_, Items.f_42467_},
                {Items.f_42469_, Items.f_42470_, Items.f_42471_},
        };
        EquipmentSlot[] slots = {EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        // Each of the three slots rolls on its own: a 30% chance of a piece, 60% for a smith, then
        // a material roll. For example, rolls of 0.2 and then 0.9 give an iron piece.
        for (int i = 0; i < 3; i++) {
            if (r.m_188501_() < (role() == SMITH ? 0.6f : 0.3f)) { // ferreiro se veste mais
                float t = r.m_188501_();
                // Material weights are 50% leather, 35% chainmail and 15% iron. set[i] is paired
                // with slots[i] by index, so each row must list chest, legs and feet in that
                // order.
                Item[] set = sets[t < 0.5f ? 0 : t < 0.85f ? 1 : 2];
                this.m_8061_(slots[i], new ItemStack(set[i]));
                this.m_21409_(slots[i], 0.05f); // tem chance de largar a peça ao morrer
            }
        }
    }

    /**
     * Looks up the dagger item for the given ore in ModLeviathan.ORE_DAGGERS.
     */
    private static ItemStack dagger(OreDaggerItem.Ore ore) {
        return new ItemStack(ModLeviathan.ORE_DAGGERS.get(ore).get());
    }

    private void equip() {
        // Chooses the main-hand item from role(), element() and blowpipe(), so callers must set
        // the synced values first.
        ItemStack main = switch (role()) {
            case ARCHER -> blowpipe() ? new ItemStack(ModGoblins.BLOWPIPE.get()) : new ItemStack(Items.f_42411_);
            case MAGE -> {
                ItemStack wand = new ItemStack(ModItems.ANCESTRAL_STAFF.get());
                // The staff is tagged with the element's block through ManiliumSwordItem.setBlock;
                // any element that is not listed gets the fire block.
                Item block = switch (element()) {
                    case WATER -> ModItems.WATER_BLOCK.get();
                    case LEAF -> ModItems.LEAF_BLOCK.get();
                    case SCULK -> ModItems.SCULK_BLOCK.get();
                    default -> ModItems.FIRE_BLOCK.get();
                };
                ManiliumSwordItem.setBlock(wand, new ItemStack(block));
                yield wand;
            }
            // Ladino: adagas de minério de ferro
            case ROGUE -> dagger(OreDaggerItem.Ore.IRON);
            case SMITH -> new ItemStack(Items.f_42386_);   // arma de osso vem do reino
            case SHAMAN -> {
                ItemStack wand = new ItemStack(ModItems.ANCESTRAL_STAFF.get());
                ManiliumSwordItem.setBlock(wand, new ItemStack(ModItems.LEAF_BLOCK.get()));
                yield wand;
            }
            case BUILDER -> new ItemStack(ModGoblins.BLUEPRINT.get());
            // Warriors, and any role id not listed, get one of two items, with 1-in-3 odds for the
            // first.
            default -> new ItemStack(f_19796_.m_188503_(3) == 0 ? Items.f_42383_ : Items.f_42425_);
        };
        this.m_8061_(EquipmentSlot.MAINHAND, main);
        // a arma tem chance de cair ao morrer; os cajados não
        this.m_21409_(EquipmentSlot.MAINHAND, role() != MAGE && role() != SHAMAN ? 0.06f : 0f);
        if (role() == ROGUE) { // ladino combate com duas
            this.m_8061_(EquipmentSlot.OFFHAND, dagger(OreDaggerItem.Ore.IRON));
            this.m_21409_(EquipmentSlot.OFFHAND, 0.06f);
        } else {
            // Every role except rogue gets an empty offhand, which also clears a dagger or ork
            // weapon left from an earlier role.
            this.m_8061_(EquipmentSlot.OFFHAND, ItemStack.f_41583_);
        }
    }

    @Override
    public boolean m_7327_(Entity target) {
        if (role() == MAGE || role() == SHAMAN) return false; // magos lançam, não partem para socar
        return super.m_7327_(target);
    }

    @Override
    protected void m_8024_() {
        // Everything below runs only on the server; client copies follow the synced values.
        super.m_8024_();
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        if (this.f_19797_ % 40 == 0) { // fica preso à casa do rei da vila
            // Every 40 ticks, a king with a home restricts the goblin to VILLAGE_LEASH blocks
            // around it. With no king or no home, m_147271_ is called instead.
            GoblinKingEntity k = GoblinVillage.king(level, this.m_20183_());
            if (k != null && k.home() != null) this.m_21446_(k.home(), VILLAGE_LEASH);
            else this.m_147271_(); // sem rei perto para amarrar
        }
        // Trade and duel upkeep run before targeting, so in the same tick a trade can clear the
        // target and a duel can set it.
        tickTrade();
        tickDuel(level);
        if (role() == SMITH) tickForgeVisit(level);
        // Every 40 ticks, an idle builder returns to the king's builder house when farther than 8
        // blocks, since the squared distance must exceed 64. For example, at 9 blocks the value is
        // 81, so it paths back at speed 0.8. This is skipped while a build is in progress near it.
        if (role() == BUILDER && this.f_19797_ % 40 == 0
                && this.m_5448_() == null && tradingPlayer == null
                && !GoblinVillage.building(level, this.m_20183_())) {
            GoblinKingEntity k = GoblinVillage.king(level, this.m_20183_());
            BlockPos house = k == null ? null : k.builderHouse();
            if (house != null && this.m_20183_().m_123331_(house) > 64) {
                this.m_21573_().m_26519_(house.m_123341_() + 0.5, house.m_123342_(), house.m_123343_() + 0.5, 0.8);
            }
        }
        // Refreshed every 10 ticks, so kingFoe can trail a king's target change by up to half a
        // second.
        if (this.f_19797_ % 10 == 0) kingFoe = findKingFoe(level);
        // Deixa o alvo do rei para o rei e poupa quem tem respeito (salvo se bateu)
        LivingEntity target = this.m_5448_();
        // Outside a duel, a player target is dropped if a nearby king is fighting them, or if they
        // are respected and have not hit this goblin within the last 200 ticks.
        if (target instanceof Player p && (duelist == null && (p == kingFoe || (respected(p) && !hitBy(p))))) {
            this.m_6710_(null);
            target = null;
        }
        // Passes true to m_21561_ only while the kept target is alive.
        this.m_21561_(target != null && target.m_6084_());
        // Only offers that already exist are refreshed; a shop not yet built is not affected.
        if (offers != null && this.f_19797_ % 6000 == 0) { // renova estoque a cada 5 min
            offers.forEach(MerchantOffer::m_45372_);
        }
        // An active spin takes over the whole tick, skipping cooldowns and new windups, so
        // spinCooldown counts down only between spins.
        float spin = spinTime(0f);
        if (spin >= 0) { tickSpin(level, (int) spin, target); return; }
        if (spinCooldown > 0) spinCooldown--;
        // With no live target nothing else happens, and the shot and cast cooldowns stay where
        // they were.
        if (target == null || !target.m_6084_()) return;
        // Players for whom m_7500_ or m_5833_ is true are dropped as targets instead of attacked.
        if (target instanceof Player p && (p.m_7500_() || p.m_5833_())) {
            this.m_6710_(null);
            return;
        }
        double dist = this.m_20270_(target);
        // Durante a preparação (10-16 ticks) não ataca.
        if (windup > 0) { tickWindup(level, target, dist); return; }
        // At most one windup starts per tick, checked in archer, caster, rogue order. Archers need
        // 16 blocks and sight, mages and shamans need 18 and sight, and rogues need 3.5 with
        // spinCooldown spent. The decrement runs before the range test, so shot and cast cooldowns
        // keep falling, even below zero, while the target is out of range. The attack then starts
        // on the first tick that range and sight return.
        if (role() == ARCHER && --shotCooldown <= 0 && dist < 16
                && this.m_142582_(target)) {
            startWindup(WIND_SHOT, 10);
        } else if ((role() == MAGE || role() == SHAMAN) && --castCooldown <= 0 && dist < 18
                && this.m_142582_(target)) {
            startWindup(WIND_CAST, 16);
        } else if (role() == ROGUE && spinCooldown <= 0 && dist < 3.5) {
            startWindup(WIND_SPIN, 14);
        }
    }

    /** Marca o bloco da forja do ferreiro. */
    public void setForge(BlockPos pos) { this.forge = pos.m_7949_(); }
    /** O ferreiro já recebeu o martelo de Herfestus? */
    public boolean hasHerfestusHammer() { return this.herfestusHammer; }

    /**
     * Uma vez por dia o ferreiro vai até a forja e trabalha nela um tempo: golpes de
     * braço, sons de bigorna e partículas.
     */
    private void tickForgeVisit(ServerLevel level) {
        // Runs on every 10th tick, or on every tick while forgeWork counts down. A target or an
        // open trade pauses the session without decrementing forgeWork, so it resumes when they
        // clear.
        if (m_5448_() != null || tradingPlayer != null || (this.f_19797_ % 10 != 0 && forgeWork <= 0)) return;
        if (forge == null && this.f_19797_ % 200 == 0) { // procura a forja a cada 10 s (não todo tick)
            BlockPos found = null;
            double best = Double.MAX_VALUE;
            // Scans the 33 by 9 by 33 box around the goblin for the forge block type and keeps the
            // nearest match by squared distance. The 200-tick search tick is also a multiple of
            // 10, so it always passes the guard above.
            for (BlockPos q : BlockPos.m_121940_(this.m_20183_().m_7918_(-16, -4, -16),
                    this.m_20183_().m_7918_(16, 4, 16))) {
                if (level.m_8055_(q).m_60713_(Blocks.f_50620_) && q.m_123331_(this.m_20183_()) < best) {
                    best = q.m_123331_(this.m_20183_());
                    found = q.m_7949_();
                }
            }
            if (found != null) forge = found;
        }
        if (forge == null) return;
        // Splits world time into a day number and a time of day, using 24000-tick days. For
        // example, 50500 gives day 2 at time 2500, which is inside the 1000 to 11000 work window.
        long day = level.m_46468_() / 24000L, time = level.m_46468_() % 24000L;
        if (forgeWork > 0) { // trabalhando na forja
            forgeWork--;
            this.m_21573_().m_26573_();
            this.m_21563_().m_24946_(forge.m_123341_() + 0.5, forge.m_123342_() + 0.5, forge.m_123343_() + 0.5);
            // Strikes when the remaining count is a multiple of 12. After the decrement a 300-tick
            // session runs 299 down to 0, giving 25 strikes, each with a swing, a sound and
            // particles at the forge and at the smith.
            if (forgeWork % 12 == 0) {
                this.m_6674_(InteractionHand.MAIN_HAND);
                this.m_5496_(SoundEvents.f_11671_, 0.5f, 1.1f + f_19796_.m_188501_() * 0.3f);
                level.m_8767_(ParticleTypes.f_123756_,
                        forge.m_123341_() + 0.5, forge.m_123342_() + 1, forge.m_123343_() + 0.5, 2, 0.2, 0.1, 0.2, 0.0);
                level.m_8767_(ParticleTypes.f_123744_,
                        this.m_20185_(), this.m_20186_() + 1, this.m_20189_(), 4, 0.3, 0.2, 0.3, 0.02);
            }
            return;
        }
        // forgeDay != day limits the smith to one session per day, even if it stays beside the
        // forge all day.
        if (forgeDay != day && time >= 1000 && time <= 11000) { // de dia: hora de trabalhar
            // Within 3 blocks (squared distance 9 or less) the session starts. Farther away, the
            // smith re-paths toward the forge every 40 ticks at speed 0.8.
            if (this.m_20183_().m_123331_(forge) <= 9) {
                forgeDay = day;
                forgeWork = 300; // 15s trabalhando
            } else if (this.f_19797_ % 40 == 0) {
                this.m_21573_().m_26519_(forge.m_123341_() + 0.5, forge.m_123342_(), forge.m_123343_() + 0.5, 0.8);
            }
        }
    }

    // Preparação: o goblin anuncia o ataque antes, e os inimigos podem desviar.
    // Nenhum ataque (e nenhum dano) acontece sem essa espera anunciada.
    private static final int WIND_SHOT = 1, WIND_CAST = 2, WIND_SPIN = 3;
    /**
     * Colour value passed to both kinds of warning effect.
     */
    private static final int WARN_RED = 0xFF3A2A;
    /**
     * Remaining windup ticks and the attack that fires when they reach 0. Only startWindup sets
     * them, and the per-tick method routes to tickWindup while windup is above 0.
     */
    private int windup, windupKind;

    private void startWindup(int kind, int ticks) { windupKind = kind; windup = ticks; }

    /**
     * Called on each tick of a windup. It keeps the goblin facing the target and sends warnings.
     * On the call that brings windup to 0 it releases the attack and sets that attack's cooldown.
     */
    private void tickWindup(ServerLevel level, LivingEntity target, double dist) {
        this.m_21563_().m_24960_(target, 30f, 30f);
        if (windupKind == WIND_SPIN) this.m_21573_().m_26573_(); // plantado antes do giro
        // Aviso: aura antes do giro, linha na direção do alvo antes de tiro ou magia.
        if (windup % 4 == 0 || (windupKind != WIND_SPIN && windup % 2 == 0)) {
            // Warnings are checked before the decrement. They go out when windup is a multiple of
            // 4 for spins and of 2 for shots and casts, so a 10-tick shot warns at 10, 8, 6, 4 and
            // 2.
            if (windupKind == WIND_SPIN) {
                ModNetwork.fx(level, new ModNetwork.Fx(5, m_20185_(), m_20186_(), m_20189_(),
                        2.3f, WARN_RED, 0, 0, 8, -1));
            } else {
                // The line effect gets the horizontal angle atan2(dz, dx) toward the target, a
                // width of 0.7 for shots, 2.4 for sculk casts and 1.6 for other casts, and a
                // length of distance plus 2 capped at 20. For example, a target 6 blocks away
                // gives a length of 8.
                Vec3 dir = target.m_20182_().m_82546_(this.m_20182_());
                float width = windupKind == WIND_SHOT ? 0.7f
                        : (element() == SCULK ? 2.4f : 1.6f);
                ModNetwork.fx(level, new ModNetwork.Fx(6, m_20185_(), m_20186_(), m_20189_(),
                        (float) Math.atan2(dir.f_82481_, dir.f_82479_), width,
                        (float) Math.min(20, dist + 2), WARN_RED, 8, -1));
            }
        }
        // Fires on the call that brings windup to 0, so a 10-tick windup releases on its tenth
        // call.
        if (--windup > 0) return;
        switch (windupKind) {
            case WIND_SHOT -> {
                // Line of sight is checked again at release. A target that broke sight escapes the
                // shot, but the cooldown is still set.
                if (this.m_142582_(target)) this.m_6504_(target, 1.0f);
                // Blowpipe darts wait 34 ticks and arrows 28.
                shotCooldown = blowpipe() ? 34 : 28;
            }
            case WIND_CAST -> {
                if (this.m_142582_(target)) { cast(level, target); this.m_6674_(InteractionHand.MAIN_HAND); }
                // Sculk blasts use a 150-tick cooldown and the other elements 85.
                castCooldown = element() == SCULK ? 150 : 85;
            }
            default -> { // WIND_SPIN: começa o giro
                // Writing the current tick counter into the synced value starts the spin that
                // spinTime and tickSpin follow.
                this.f_19804_.m_135381_(SPIN_START, this.f_19797_);
                this.m_5496_(SoundEvents.f_12317_, 1f, 1.6f);
            }
        }
    }

    /** Giro de 30 ticks: avança devagar até o alvo e golpeia quem estiver ao redor. */
    private void tickSpin(ServerLevel level, int t, @Nullable LivingEntity target) {
        // When the target is more than 1 block away horizontally (squared over 1), horizontal
        // velocity is set to 0.22 toward it, and the current vertical velocity is kept.
        if (target != null) { // avanço lento mantém o alvo sob o giro
            Vec3 d = target.m_20182_().m_82546_(this.m_20182_()).m_82542_(1, 0, 1);
            if (d.m_82556_() > 1) { d = d.m_82541_().m_82490_(0.22); this.m_20334_(d.f_82479_, this.m_20184_().f_82480_, d.f_82481_); }
        }
        // Navigation is stopped on every spin tick, so only this velocity moves the goblin.
        this.m_21573_().m_26573_();
        if (t % 4 == 0) { // golpeia a cada 4 ticks
            this.m_5496_(SoundEvents.f_12317_, 0.8f, 1.5f + f_19796_.m_188501_() * 0.3f);
            level.m_8767_(ParticleTypes.f_123766_,
                    m_20185_(), m_20186_() + 0.8, m_20189_(), 2, 0.8, 0.1, 0.8, 0.0);
            // Hits every living entity in the box grown 1.8 sideways and 0.5 vertically, except
            // itself, dead entities and allies as m_7307_ reports them. Pulses at t 0, 4, ..., 28
            // give at most 8 hits of 3 damage each.
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                    m_20191_().m_82377_(1.8, 0.5, 1.8),
                    e2 -> e2 != this && e2.m_6084_() && !m_7307_(e2))) {
                // Poupa criativos e, fora o próprio alvo, respeitados e o alvo do rei
                if (e instanceof Player p && (p.m_7500_()
                        || ((respected(p) || p == kingFoe) && e != target))) continue;
                // The damage source is built from this goblin, followed by a 0.35 knockback based
                // on the horizontal offset. When the offset is almost zero (squared 0.0001 or
                // less), the knockback is skipped so no direction is taken from it.
                e.m_6469_(this.m_269291_().m_269333_(this), 3f);
                Vec3 k = e.m_20182_().m_82546_(this.m_20182_()).m_82542_(1, 0, 1);
                if (k.m_82556_() > 1.0E-4) {
                    k = k.m_82541_();
                    e.m_147240_(0.35, -k.f_82479_, -k.f_82481_);
                }
            }
        }
        // The 100-tick pause is set on the last spin tick, and the per-tick method then counts it
        // down.
        if (t >= SPIN_TICKS - 1) spinCooldown = 100; // ~5s de pausa
    }

    private void cast(ServerLevel level, LivingEntity target) {
        // Aim is the unit vector from the goblin's m_146892_ point to half the target's height
        // above its position; each element turns it into a different attack.
        Vec3 aim = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0)
                .m_82546_(this.m_146892_()).m_82541_();
        switch (element()) {
            case WATER -> {
                // Water and leaf shots appear 0.1 below the goblin's m_20188_ height and are
                // launched along aim; leaf uses 1.6 where water uses 1.4.
                WaterBallEntity ball = new WaterBallEntity(level, this);
                ball.m_6034_(this.m_20185_(), this.m_20188_() - 0.1, this.m_20189_());
                ball.m_6686_(aim.f_82479_, aim.f_82480_, aim.f_82481_, 1.4f, 2f);
                level.m_7967_(ball);
                this.m_5496_(SoundEvents.f_11778_, 1, 1.4f);
            }
            case LEAF -> {
                LeafProjectile leaf = new LeafProjectile(level, this);
                leaf.m_37446_(new ItemStack(Items.f_41896_));
                leaf.m_6034_(this.m_20185_(), this.m_20188_() - 0.1, this.m_20189_());
                leaf.m_6686_(aim.f_82479_, aim.f_82480_, aim.f_82481_, 1.6f, 2f);
                level.m_7967_(leaf);
                this.m_5496_(SoundEvents.f_11988_, 1, 1.5f);
            }
            case SCULK ->
                SculkBlockItem.sonicBoom(level, this, aim);
            default -> {
                // Fire builds a NoGriefFireball from aim scaled to 0.1 and places it 1.2 blocks
                // ahead along aim, 0.2 lower.
                NoGriefFireball ball = new NoGriefFireball(level, this, aim.m_82490_(0.1), 1);
                Vec3 spawn = this.m_146892_().m_82549_(aim.m_82490_(1.2));
                ball.m_6034_(spawn.f_82479_, spawn.f_82480_ - 0.2, spawn.f_82481_);
                level.m_7967_(ball);
                this.m_5496_(SoundEvents.f_11705_, 1, 1.3f);
            }
        }
    }

    @Override
    public void m_6504_(LivingEntity target, float power) {
        AbstractArrow arrow;
        if (blowpipe()) {
            arrow = new Arrow(this.m_9236_(), this);
            ((Arrow) arrow).m_36870_(new MobEffectInstance(MobEffects.f_19614_, 100, 0));
            ((Arrow) arrow).m_36781_(1.0);
            this.m_5496_(SoundEvents.f_12098_, 1, 1.6f);
        } else {
            arrow = ProjectileUtil.m_37300_(this, new ItemStack(Items.f_42412_), power);
            this.m_5496_(SoundEvents.f_12382_, 1, 1.3f);
        }
        // Flechas de goblin não podem ser recolhidas
        arrow.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
        // dy aims at the target's m_20227_(0.3333) height, and a fifth of the horizontal distance
        // is added to arc the shot. For example, a target 10 blocks away gets 2 added to dy.
        double dx = target.m_20185_() - this.m_20185_();
        double dy = target.m_20227_(0.3333) - arrow.m_20186_();
        double dz = target.m_20189_() - this.m_20189_();
        double h = Math.sqrt(dx * dx + dz * dz);
        // Darts get 1.4 and arrows 1.6, both with 8 as the last argument.
        arrow.m_6686_(dx, dy + h * 0.2, dz, blowpipe() ? 1.4f : 1.6f, 8f);
        this.m_6674_(InteractionHand.MAIN_HAND);
        this.m_9236_().m_7967_(arrow);
    }

    /** O alvo vivo de algum rei goblin próximo. */
    @Nullable
    private LivingEntity findKingFoe(ServerLevel level) {
        // Goes through kings within 40 blocks in the order the level returns them and takes the
        // first live target that is not a goblin; returns null when there is none.
        for (GoblinKingEntity k : level.m_45976_(GoblinKingEntity.class,
                m_20191_().m_82400_(40))) {
            LivingEntity t = k.m_5448_();
            if (t != null && t.m_6084_() && !(t instanceof GoblinEntity)) return t;
        }
        return null;
    }

    private boolean hitBy(Player p) {
        // True if p is what m_21188_ returns and fewer than 200 ticks (10 seconds) have passed
        // since m_21213_. This keeps a respected player who struck the goblin targeted for a short
        // time.
        return this.m_21188_() == p && this.f_19797_ - this.m_21213_() < 200;
    }

    /**
     * Com o rei lutando, o goblin se afasta para longe do adversário dele.
     */
    static class StayOutOfKingFightGoal extends Goal {
        private final GoblinEntity goblin;

        StayOutOfKingFightGoal(GoblinEntity goblin) {
            this.goblin = goblin;
            // Claims only the move flag, so looking and combat goals can run alongside it.
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity foe = goblin.kingFoe;
            // Starts when kingFoe is alive and within 10 blocks.
            return foe != null && foe.m_6084_() && goblin.m_20270_(foe) < 10;
        }

        @Override
        public void m_8056_() {
            LivingEntity foe = goblin.kingFoe;
            if (foe == null) return;
            // Asks DefaultRandomPos for a spot using 16, 6 and the foe's position. If none is
            // found, navigation stays idle and the goal ends at its next continue check.
            Vec3 away = DefaultRandomPos.m_148407_(goblin, 16, 6, foe.m_20182_());
            if (away != null) {
                goblin.m_21573_().m_26519_(away.f_82479_, away.f_82480_, away.f_82481_, 1.2);
            }
        }

        @Override
        public boolean m_8045_() {
            return !goblin.m_21573_().m_26571_() && m_8036_(); // corre até chegar ou a luta acabar
        }
    }

    private static boolean asGoblin(Player player) {
        // The player counts as a goblin when their morph type is the registered goblin entity
        // type.
        return Morph.type(player) == ModGoblins.GOBLIN.get();
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Off-hand clicks and clicks on a dead goblin pass. During a duel every click passes, so
        // no screen or trade opens mid-fight.
        if (hand != InteractionHand.MAIN_HAND || !this.m_6084_()) return InteractionResult.PASS;
        if (this.duelist != null) return InteractionResult.PASS;
        // The branch order sets precedence: order screens, duel challenge, hammer handover, forge
        // screen, refusal, then trading. So a respected player holding the hammer hands it to a
        // smith that lacks one before the forge screen is considered.
        boolean goblin = asGoblin(player);
        boolean respect = respected(player);
        // Com reino armado, o construtor ou um coletor (se o jogador usa a coroa)
        // abre a tela de ordens.
        if (respect && this.m_5448_() != player && (role() == BUILDER
                || (worker() && GoblinCrownItem.wearing(player)))) {
            // Screens open only when a king is found and armed. Otherwise the click falls through
            // to the later branches, so for example a respected player at an unarmed village
            // trades instead.
            GoblinKingEntity k = GoblinVillage.king(this.m_9236_(), this.m_20183_());
            if (k != null && k.armed()) {
                // Packets and ServerPlayer casts happen only on the server side; the client
                // returns the same side-based result without sending anything.
                if (!this.m_9236_().f_46443_) {
                    this.m_21573_().m_26573_();
                    this.m_21563_().m_148051_(player);
                    if (role() == BUILDER) openBuilder((ServerPlayer) player, k);
                    else openTasks((ServerPlayer) player, k);
                    this.m_5496_(SoundEvents.f_12238_, 1f, this.m_6100_());
                }
                return InteractionResult.m_19078_(this.m_9236_().f_46443_);
            }
        }
        // Transformado em goblin e agachado: desafia para um duelo
        if (goblin && player.m_6144_() && !respect) {
            // A respected player cannot start another duel, since respect is checked in the
            // condition.
            if (!this.m_9236_().f_46443_) startDuel((ServerPlayer) player);
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }
        // Ferreiro recebe o martelo de Herfestus das mãos do jogador (uma vez)
        if (role() == SMITH && !herfestusHammer && this.m_5448_() != player
                && player.m_21120_(hand).m_41720_() instanceof HerfestusHammerItem) {
            if (!this.m_9236_().f_46443_) {
                // One hammer is split off the held stack and becomes the smith's main-hand item.
                // The held stack shrinks unless the player's f_35937_ ability flag is set, and
                // herfestusHammer makes this a one-time handover.
                ItemStack hammer = player.m_21120_(hand).m_255036_(1);
                if (!player.m_150110_().f_35937_) player.m_21120_(hand).m_41774_(1);
                herfestusHammer = true;
                this.m_8061_(EquipmentSlot.MAINHAND, hammer);
                // Drop chance 1 for the hammer, higher than any other drop chance set in this
                // class.
                this.m_21409_(EquipmentSlot.MAINHAND, 1f);
                this.m_5496_(SoundEvents.f_11671_, 1f, 0.8f);
                this.m_5496_(SoundEvents.f_12241_, 1f, this.m_6100_());
                ((ServerLevel) this.m_9236_()).m_8767_(
                        ParticleTypes.f_123744_, this.m_20185_(),
                        this.m_20186_() + 1, this.m_20189_(), 20, 0.4, 0.5, 0.4, 0.02);
                player.m_5661_(Component.m_237115_("message.ralsania.goblin_smith_hammer")
                        .m_130940_(ChatFormatting.GOLD), false);
            }
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }
        // Ferreiro: quem tem respeito usa a forja dele
        if (respect && role() == SMITH && this.m_5448_() != player) {
            if (!this.m_9236_().f_46443_) {
                // The forge screen is reached through a GoblinForgeOpen packet carrying this
                // entity's id, sent only to this player.
                ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> (ServerPlayer) player),
                        new ModNetwork.GoblinForgeOpen(this.m_19879_()));
                this.m_5496_(SoundEvents.f_11669_, 0.5f, 1.4f);
            }
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }
        // && binds tighter than ||, so this reads as (not a goblin and not respected) or already
        // this goblin's target. The grey message is skipped when this goblin is attacking the
        // player.
        if (!goblin && !respect || this.m_5448_() == player) {
            if (!this.m_9236_().f_46443_ && this.m_5448_() != player) {
                player.m_5661_(Component.m_237115_("message.ralsania.goblin_no_trade")
                        .m_130940_(ChatFormatting.GRAY), true);
            }
            return InteractionResult.PASS;
        }
        // Only one trader at a time. A second player's click returns the same side-based result
        // without opening anything.
        if (!this.m_9236_().f_46443_ && tradingPlayer == null) {
            this.m_7189_(player);
            // m_7189_ records the trader first, so tickTrade can watch them; the menu is then
            // opened with the display name and the current trade level.
            m_45301_(player, m_5446_(), tradeLevel());
            this.m_5496_(SoundEvents.f_12238_, 1f, this.m_6100_());
        }
        return InteractionResult.m_19078_(this.m_9236_().f_46443_);
    }

    /** Envia a tela de tarefas: a atual, as que o reino libera e o que a bolsa leva. */
    private void openTasks(ServerPlayer p, GoblinKingEntity k) {
        // Packs the task-screen data into a tag sent as VillageScreen kind 0.
        CompoundTag d = new CompoundTag();
        d.m_128405_("task", task);
        int avail = 0;
        // Bit t of avail is set for TASK_NONE and for each task the king allows. For example,
        // tasks 0 and 2 give 0b101 = 5. The mask assumes TASKS is at most 32, since an int has 32
        // bits and Java masks shift counts.
        for (int t = 0; t < GoblinVillage.TASKS; t++) {
            if (t == GoblinVillage.TASK_NONE || GoblinWork.available(k, t)) avail |= 1 << t;
        }
        d.m_128405_("avail", avail);
        d.m_128405_("carried", GoblinWork.carried(bag));
        // Tells the screen whether the king has storage set.
        d.m_128379_("storage", k.storage() != null);
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
                new ModNetwork.VillageScreen(0, this.m_19879_(), d));
    }


    /** Tela do construtor: projetos à venda, seus custos e o que já foi construído. */
    private void openBuilder(ServerPlayer p, GoblinKingEntity k) {
        // Builds VillageScreen kind 1. For each SHOP entry it sends the id, built and afford
        // flags, and a cost list with the icon registry key, the needed and held counts, and an
        // optional label.
        CompoundTag d = new CompoundTag();
        ListTag builds = new ListTag();
        for (GoblinVillage.Build b : GoblinVillage.SHOP) {
            // A mina conta pela mina do rei; os demais, pelo pomar
            boolean done = b == GoblinVillage.Build.MINE ? k.mine() != null : k.orchard() != null;
            CompoundTag bt = new CompoundTag();
            bt.m_128359_("id", b.id);
            bt.m_128379_("built", done);
            bt.m_128379_("afford", GoblinVillage.canPay(p, b));
            ListTag costs = new ListTag();
            for (GoblinVillage.Cost c : GoblinVillage.costs(b)) {
                CompoundTag ct = new CompoundTag();
                // String.valueOf turns a missing registry key into the text "null" instead of
                // throwing.
                ct.m_128359_("icon", String.valueOf(
                        ForgeRegistries.ITEMS.getKey(c.icon().m_41720_())));
                ct.m_128405_("need", c.count());
                ct.m_128405_("have", GoblinVillage.have(p, c));
                // The label is left out of the tag when null, so the screen has to treat it as
                // optional.
                if (c.label() != null) ct.m_128359_("label", c.label());
                costs.add(ct);
            }
            bt.m_128365_("costs", costs);
            builds.add(bt);
        }
        d.m_128365_("builds", builds);
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
                new ModNetwork.VillageScreen(1, this.m_19879_(), d));
    }

    /** Ações vindas da GUI. Refaz TODA a checagem aqui — a tela é só uma sugestão. */
    public void villageAction(ServerPlayer p, int kind, int arg) {
        // Server entry point for the screens; every condition is checked again against live state.
        // 100 is a squared distance, so the player must be within 10 blocks.
        if (!this.m_6084_() || p.m_20280_(this) > 100 || !respected(p)) return;
        GoblinKingEntity k = GoblinVillage.king(this.m_9236_(), this.m_20183_());
        if (k == null || !k.armed()) return;
        // Kind 0 sets a task. It needs a gatherer role, a worn crown, arg in 0..TASKS-1, and
        // either TASK_NONE or a task the king allows. For example, arg equal to TASKS is dropped
        // silently.
        if (kind == 0 && worker() && GoblinCrownItem.wearing(p)) {
            if (arg < 0 || arg >= GoblinVillage.TASKS
                    || (arg != GoblinVillage.TASK_NONE && !GoblinWork.available(k, arg))) return;
            setTask(arg);
            this.m_5496_(SoundEvents.f_12241_, 1f, this.m_6100_());
            ((ServerLevel) this.m_9236_()).m_8767_(
                    ParticleTypes.f_123748_,
                    this.m_20185_(), this.m_20186_() + 1.4, this.m_20189_(), 6, 0.3, 0.3, 0.3, 0);
            p.m_5661_(Component.m_237110_("message.ralsania.goblin_task_set",
                    Component.m_237115_("gui.ralsania.task_" + arg))
                    .m_130940_(ChatFormatting.GREEN), true);
            p.m_6915_(); // fecha a tela
        } else if (kind == 1 && worker()) {
            // Kind 1 opens trades for gatherers; openTradesFor repeats its own busy and distance
            // checks.
            openTradesFor(p);
        } else if (kind == 2 && role() == BUILDER
                && arg >= 0 && arg < GoblinVillage.SHOP.length) {
            // Kind 2 buys a blueprint, and arg is bounds-checked against SHOP before indexing.
            GoblinVillage.Build b = GoblinVillage.SHOP[arg];
            boolean built = b == GoblinVillage.Build.MINE ? k.mine() != null : k.orchard() != null;
            // A build already present (the mine by the king's mine, the others by the orchard) or
            // one the player cannot pay for is refused before pay runs.
            if (built || !GoblinVillage.canPay(p, b)) return;
            GoblinVillage.pay(p, b);
            ItemStack plan = BlueprintItem.of(b);
            // The blueprint goes into the inventory, or is dropped at the player when m_36054_
            // returns false.
            if (!p.m_150109_().m_36054_(plan)) p.m_36176_(plan, false);
            this.m_5496_(SoundEvents.f_12565_, 1f, 1.2f);
            this.m_6674_(InteractionHand.MAIN_HAND);
            p.m_5661_(Component.m_237110_("message.ralsania.builder_sold",
                    Component.m_237115_("build.ralsania." + b.id))
                    .m_130940_(ChatFormatting.GOLD), true);
            // Resends the builder screen so the built and afford flags reflect the purchase.
            openBuilder(p, k); // atualiza a tela
        }
    }

    /** Abre o comércio para o jogador, se ninguém mais está negociando e ele está perto. */
    public void openTradesFor(ServerPlayer player) {
        // Same single-trader rule as a click. 100 is squared, so the player must be under 10
        // blocks away.
        if (tradingPlayer != null || !this.m_6084_() || this.m_20280_(player) >= 100) return;
        this.m_7189_(player);
        m_45301_(player, m_5446_(), tradeLevel());
    }

    private void startDuel(ServerPlayer player) {
        // Only the UUID is stored. tickDuel looks the player up again each tick, so a player who
        // can no longer be found ends the duel.
        this.duelist = player.m_20148_();
        this.duelTicks = 0;
        Morph.provoke(this, player);
        // The target is set immediately, and tickDuel sets it again every tick so other goals
        // cannot replace it.
        this.m_6710_(player);
        this.m_5496_(SoundEvents.f_12240_, 1.5f, this.m_6100_());
        player.m_5661_(Component.m_237115_("message.ralsania.goblin_duel")
                .m_130940_(ChatFormatting.GOLD), true);
        ((ServerLevel) this.m_9236_()).m_8767_(
                ParticleTypes.f_123792_, this.m_20185_(),
                this.m_20186_() + 1.6, this.m_20189_(), 4, 0.3, 0.2, 0.3, 0);
    }

    /**
     * Runs every tick. It ends the duel and clears the target when the player cannot be found, is
     * dead, is more than 24 blocks away, or more than 2400 ticks have passed; otherwise it forces
     * the target back to that player.
     */
    private void tickDuel(ServerLevel level) {
        if (duelist == null) return;
        duelTicks++;
        Player p = level.m_46003_(duelist);
        if (p == null || !p.m_6084_() || p.m_20270_(this) > 24 || duelTicks > 2400) {
            duelist = null; // afastou-se ou o tempo acabou: encerra o duelo
            this.m_6710_(null);
            return;
        }
        this.m_6710_(p); // luta: a IA de ataque faz o resto
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Only hits whose source entity is a ServerPlayer with the duelist's UUID are intercepted.
        if (duelist != null && source.m_7639_() instanceof ServerPlayer p
                && p.m_20148_().equals(duelist)) {
            // A hit of at least the current health would defeat the goblin. Instead health is set
            // to 1, the duel ends, the player gains RESPECT, and goblins within 32 blocks
            // targeting that player stand down; returning false cancels the damage. For example, 5
            // damage against 4 health triggers this, while 3 is applied normally.
            if (amount >= this.m_21223_() && !this.m_9236_().f_46443_) { // golpe que o derrotaria
                this.m_21153_(1f);
                duelist = null;
                this.m_6710_(null);
                this.m_21573_().m_26573_();
                p.getPersistentData().m_128379_(RESPECT, true);
                for (GoblinEntity g : this.m_9236_().m_6443_(GoblinEntity.class,
                        m_20191_().m_82400_(32), g2 -> g2.m_5448_() == p)) {
                    g.m_6710_(null);
                }
                this.m_5496_(SoundEvents.f_12245_, 1.5f, this.m_6100_());
                ((ServerLevel) this.m_9236_()).m_8767_(
                        ParticleTypes.f_123748_, this.m_20185_(),
                        this.m_20186_() + 1.4, this.m_20189_(), 12, 0.4, 0.4, 0.4, 0);
                p.m_5661_(Component.m_237115_("message.ralsania.goblin_respect")
                        .m_130940_(ChatFormatting.GREEN), true);
                p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_12496_,
                        SoundSource.PLAYERS, 0.8f, 1f);
                return false;
            }
        }
        return super.m_6469_(source, amount);
    }

    /**
     * Key for the respect flag in the player's persistent data. The duel hook writes it and
     * respected() reads it.
     */
    public static final String RESPECT = "MagicGoblinRespect";

    // --- Comércio ---
    private void tickTrade() {
        // Runs every server tick. The shop closes when the player is dead, more than 8 blocks
        // away, or no longer has a MerchantMenu open.
        if (tradingPlayer == null) return;
        if (!tradingPlayer.m_6084_() || tradingPlayer.m_20270_(this) > 8
                || !(tradingPlayer.f_36096_ instanceof MerchantMenu)) {
            tradingPlayer = null; // fechou a tela ou se afastou: a loja fecha
            return;
        }
        // While a trade is open the goblin stays put and faces the player.
        this.m_21573_().m_26573_();
        this.m_6710_(null); // trocar põe a faca de lado
        this.m_21563_().m_148051_(tradingPlayer);
    }

    @Override public void m_7189_(@Nullable Player player) { this.tradingPlayer = player; }
    @Nullable @Override public Player m_7962_() { return tradingPlayer; }

    /**
     * Offer taking coins for the item, with 12 max uses, the given xp and a price multiplier of 0.
     */
    private static MerchantOffer sell(ItemStack item, int coins, int xp) {
        return new MerchantOffer(new ItemStack(ModGoblins.WOODEN_COIN.get(), coins), item, 12, xp, 0f);
    }

    /**
     * Offer taking count of the item in exchange for coins, with 16 max uses.
     */
    private static MerchantOffer buy(Item item, int count, int coins, int xp) {
        return new MerchantOffer(new ItemStack(item, count),
                new ItemStack(ModGoblins.WOODEN_COIN.get(), coins), 16, xp, 0f);
    }

    /**
     * Normal or splash potion stack carrying p, built through PotionUtils.
     */
    private static ItemStack potion(Potion p, boolean splash) {
        return PotionUtils.m_43549_(
                new ItemStack(splash ? Items.f_42736_ : Items.f_42589_), p);
    }

    /** Item já encantado. */
    private static ItemStack enchanted(Item item, Enchantment e, int lvl) {
        ItemStack s = new ItemStack(item);
        s.m_41663_(e, lvl);
        return s;
    }

    /** Ofertas do papel, somando todos os níveis de comércio já alcançados. */
    private MerchantOffers makeOffers() {
        // Adds tiers 1 through the current level in order, so a level 3 goblin shows the offers of
        // tiers 1, 2 and 3. The UUID's low bits seed the shaman draws, so rebuilding gives the
        // same picks.
        MerchantOffers o = new MerchantOffers();
        for (int lvl = 1; lvl <= tradeLevel(); lvl++) {
            o.addAll(tier(role(), lvl, this.m_20148_().getLeastSignificantBits()));
        }
        if (role() == SHAMAN) {
            o.add(0, shamanOrb(tradeLevel())); // orbe do xamã no topo, fácil de achar
        }
        return o;
    }

    /** Mana da orbe do xamã por nível de comércio. */
    public static int shamanOrbMana(int lvl) {
        // Level 1 gives 10, level 2 gives 15 and level 3 gives 20; every other value, including 4,
        // gives 30.
        return switch (lvl) {
            case 1 -> 10;
            case 2 -> 15;
            case 3 -> 20;
            default -> 30;
        };
    }

    private static MerchantOffer shamanOrb(int lvl) {
        ItemStack orb = CondensedManaOrbItem.withCapacity(
                new ItemStack(ModItems.UNSTABLE_MANA_ORB.get()), shamanOrbMana(lvl));
        // Costs 4 + 2 × level coins, so 6 at level 1 and 12 at level 4, and gives 3 xp.
        return sell(orb, 4 + 2 * lvl, 3);
    }

    /** Troca a orbe anterior e 64 moedas pela orbe seguinte. */
    private static MerchantOffer upgradeOrb(Item previous, Item orb, int xp) {
        // Two-input offer with coins as the first cost and the previous orb as the second, limited
        // to 4 uses.
        return new MerchantOffer(new ItemStack(ModGoblins.WOODEN_COIN.get(), 64),
                new ItemStack(previous), new ItemStack(orb), 4, xp, 0f);
    }

    /** Nível de comércio pela experiência acumulada nas trocas. */
    public int tradeLevel() {
        // Thresholds at 10, 70 and 150: 0 to 9 XP is level 1, 10 to 69 level 2, 70 to 149 level 3,
        // and 150 and up level 4. For example, 75 XP is level 3.
        return tradeXp >= 150 ? 4 : tradeXp >= 70 ? 3 : tradeXp >= 10 ? 2 : 1;
    }

    /**
     * Returns one role's offers for one level. Level 4 and above share the default branch, and
     * roles not listed (warrior, builder, unknown ids) get the warrior list.
     */
    private static List<MerchantOffer> tier(int role, int lvl, long seed) {
        List<MerchantOffer> o = new ArrayList<>();
        switch (role) {
            case ARCHER -> { switch (lvl) {
                case 1 -> { o.add(sell(new ItemStack(Items.f_42412_, 16), 2, 2));
                    o.add(sell(new ItemStack(Items.f_42411_), 4, 2));
                    o.add(buy(Items.f_42401_, 8, 1, 2));
                    o.add(buy(Items.f_42402_, 10, 1, 2)); }
                case 2 -> { o.add(sell(PotionUtils.m_43549_(new ItemStack(Items.f_42738_, 8),
                        Potions.f_43584_), 5, 5));
                    o.add(sell(new ItemStack(ModGoblins.BLOWPIPE.get()), 8, 5)); }
                case 3 -> { o.add(sell(new ItemStack(Items.f_42717_), 8, 10));
                    o.add(sell(new ItemStack(Items.f_42737_, 16), 6, 10)); }
                default -> { o.add(sell(enchanted(Items.f_42411_, Enchantments.f_44988_, 3), 20, 15));
                    o.add(sell(PotionUtils.m_43549_(new ItemStack(Items.f_42738_, 8),
                            Potions.f_43582_), 10, 15)); }
            } }
            case MAGE -> { switch (lvl) {
                case 1 -> { o.add(sell(new ItemStack(ModGoblins.MANA_SOUP.get()), 3, 2));
                    o.add(sell(new ItemStack(ModGoblins.MANA_MUSHROOM_ITEM.get(), 3), 2, 2));
                    o.add(buy(Items.f_42525_, 6, 1, 2));
                    o.add(buy(Items.f_42534_, 8, 1, 2)); }
                case 2 -> { o.add(sell(new ItemStack(ModItems.MANA_ESSENCE.get()), 8, 5));
                    o.add(sell(potion(Potions.f_43623_, true), 4, 5)); }
                case 3 -> { o.add(sell(new ItemStack(Items.f_42612_, 4), 6, 10));
                    o.add(sell(potion(Potions.f_43588_, false), 7, 10)); }
                default -> { o.add(sell(potion(Potions.f_43592_, false), 9, 15));
                    o.add(sell(new ItemStack(Items.f_42436_), 10, 15)); }
            } }
            case ROGUE -> { switch (lvl) {
                case 1 -> { o.add(sell(dagger(OreDaggerItem.Ore.IRON), 6, 2));
                    o.add(buy(Items.f_42587_, 9, 1, 2));
                    o.add(buy(Items.f_42591_, 6, 1, 2)); }
                case 2 -> { o.add(sell(dagger(OreDaggerItem.Ore.GOLD), 8, 5));
                    o.add(sell(potion(Potions.f_43605_, false), 7, 5)); }
                case 3 -> { o.add(sell(new ItemStack(Items.f_42584_, 2), 6, 10));
                    o.add(sell(potion(Potions.f_43613_, false), 6, 10)); }
                default -> { o.add(sell(dagger(OreDaggerItem.Ore.NETHERITE), 34, 15));
                    o.add(sell(dagger(OreDaggerItem.Ore.DIAMOND), 22, 15)); }
            } }
            case SMITH -> { switch (lvl) {
                case 1 -> { o.add(sell(new ItemStack(Items.f_42471_), 7, 2));
                    o.add(sell(new ItemStack(Items.f_42386_), 6, 2));
                    o.add(buy(Items.f_42416_, 4, 2, 2));
                    o.add(buy(Items.f_42413_, 8, 1, 2)); }
                case 2 -> { o.add(sell(new ItemStack(Items.f_42470_), 12, 5));
                    o.add(sell(new ItemStack(Items.f_42469_), 14, 5));
                    o.add(sell(new ItemStack(Items.f_42740_), 5, 5)); }
                case 3 -> { o.add(sell(enchanted(Items.f_42469_, Enchantments.f_44965_, 2), 20, 10));
                    o.add(sell(new ItemStack(Items.f_42146_), 12, 10)); }
                default -> { o.add(sell(new ItemStack(Items.f_42473_), 40, 15));
                    o.add(sell(new ItemStack(Items.f_42390_), 24, 15)); }
            } }
            // Xamã: de cada nível, duas ofertas sorteadas, fixas pela semente do goblin
            case SHAMAN -> {
                List<MerchantOffer> pool = new ArrayList<>();
                switch (lvl) {
                    case 1 -> { pool.add(sell(new ItemStack(ModStorage.ORB_1K.get()), 8, 3));
                        pool.add(buy(Items.f_42500_, 10, 1, 2));
                        pool.add(sell(new ItemStack(ModGoblins.MANA_MUSHROOM_ITEM.get(), 3), 2, 2));
                        pool.add(buy(Items.f_151049_, 6, 1, 2)); }
                    case 2 -> { pool.add(sell(new ItemStack(ModItems.STABLE_MANA_ORB.get()), 14, 6));
                        pool.add(upgradeOrb(ModStorage.ORB_1K.get(), ModStorage.ORB_4K.get(), 6));
                        pool.add(sell(new ItemStack(ModItems.MANA_ESSENCE.get(), 2), 10, 6));
                        pool.add(sell(new ItemStack(ModGoblins.MANA_SOUP.get()), 3, 5)); }
                    case 3 -> { pool.add(sell(new ItemStack(ModEnchantUpgrader.MANA_BATTERY_ITEM.get()),
                            24, 10));
                        pool.add(upgradeOrb(ModStorage.ORB_4K.get(), ModStorage.ORB_16K.get(), 10));
                        pool.add(sell(new ItemStack(Items.f_42612_, 6), 8, 10)); }
                    default -> { pool.add(upgradeOrb(ModStorage.ORB_16K.get(), ModStorage.ORB_64K.get(), 15));
                        pool.add(sell(new ItemStack(ModItems.MANA_STAR.get()), 40, 15));
                        pool.add(sell(new ItemStack(Items.f_42747_), 48, 15)); }
                }
                // The shuffle seed is the goblin's seed times 31 plus the level, so each level
                // draws separately and the same goblin always gets the same picks. The pools hold
                // 4, 4, 3 and 3 entries, so each gives exactly two.
                Collections.shuffle(pool, new Random(seed * 31L + lvl));
                // Math.min keeps subList in range if a pool ever holds fewer than 2 entries.
                o.addAll(pool.subList(0, Math.min(2, pool.size())));
            } default -> { switch (lvl) {   // WARRIOR
                case 1 -> { o.add(sell(new ItemStack(Items.f_42383_), 6, 2));
                    o.add(sell(new ItemStack(Items.f_42740_), 5, 2));
                    o.add(buy(Items.f_42416_, 3, 2, 2));
                    o.add(buy(Items.f_42454_, 6, 1, 2)); }
                case 2 -> { o.add(sell(new ItemStack(Items.f_42465_), 10, 5));
                    o.add(sell(new ItemStack(Items.f_42466_), 8, 5)); }
                case 3 -> { o.add(sell(enchanted(Items.f_42383_, Enchantments.f_44977_, 2), 14, 10));
                    o.add(sell(new ItemStack(Items.f_42468_), 7, 10)); }
                default -> { o.add(sell(new ItemStack(Items.f_42388_), 28, 15));
                    o.add(sell(enchanted(Items.f_42740_, Enchantments.f_44986_, 3), 12, 15)); }
            } }
        }
        return o;
    }

    /** Ofertas do NPC, geradas uma vez e persistidas no NBT — pedir o menu não as
     *  reembaralha. */
    @Override public MerchantOffers m_6616_() {
        if (offers == null) offers = makeOffers(); // gerado na primeira vez, depois do NBT
        return offers;
    }
    /**
     * Stores the given list, and m_6616_ returns it from then on instead of building one.
     */
    @Override public void m_6255_(MerchantOffers offers) { this.offers = offers; }

    @Override
    public void m_6996_(MerchantOffer offer) {
        // Calls m_45374_ on the offer, adds its xp, and appends each missing tier if the level
        // rose. For example, at 8 XP a trade worth 5 reaches 13, moving from level 1 to 2 and
        // adding tier 2. A jump over several levels adds each tier in turn.
        offer.m_45374_();
        this.m_5496_(SoundEvents.f_12241_, 1f, this.m_6100_());
        int before = tradeLevel();
        tradeXp += offer.m_45379_();
        int after = tradeLevel();
        // When offers are not built yet, nothing is appended; makeOffers includes the new tiers
        // when they are first requested.
        if (after > before && offers != null) {
            // Novos níveis: novas ofertas se somam ao estoque já gerado (determinístico
            // para as que são sorteadas)
            for (int lvl = before + 1; lvl <= after; lvl++) {
                offers.addAll(tier(role(), lvl, this.m_20148_().getLeastSignificantBits()));
            }
            if (role() == SHAMAN) {
                // Shamans replace their orb offer: every offer whose m_45368_ stack is the
                // unstable mana orb is removed, and one for the new level goes in at index 0.
                offers.removeIf(of -> of.m_45368_().m_150930_(ModItems.UNSTABLE_MANA_ORB.get()));
                offers.add(0, shamanOrb(after));
            }
            if (this.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_123748_,
                        this.m_20185_(), this.m_20186_() + 1.4, this.m_20189_(), 15, 0.4, 0.4, 0.4, 0);
                sl.m_8767_(ParticleTypes.f_123809_,
                        this.m_20185_(), this.m_20186_() + 1.4, this.m_20189_(), 30, 0.4, 0.6, 0.4, 0.5);
            }
            this.m_5496_(SoundEvents.f_12509_, 1f, 1.6f);
        }
    }
    @Override public void m_7713_(ItemStack stack) {}
    @Override public int m_7809_() { return tradeXp; }
    @Override public void m_6621_(int xp) { tradeXp = xp; }
    @Override public boolean m_7826_() { return true; }
    @Override public SoundEvent m_7596_() { return SoundEvents.f_12238_; }
    /**
     * Returns the level's side flag, the same one the class uses to skip server-only work on the
     * client.
     */
    @Override public boolean m_183595_() { return this.m_9236_().f_46443_; }

    @Override
    public void m_7380_(CompoundTag tag) {
        // Saves role, element and blowpipe from the synced values, along with trade XP, task, bag,
        // the forge if set, the forge day, the hammer flag and the offers.
        super.m_7380_(tag);
        tag.m_128405_("Role", role());
        tag.m_128405_("Element", element());
        tag.m_128379_("Blowpipe", blowpipe());
        tag.m_128405_("TradeXp", tradeXp);
        tag.m_128405_("Task", task);
        tag.m_128365_("Bag", bag.m_7927_());
        // The forge is saved as a packed long and left out when unset, so loading restores null.
        if (forge != null) tag.m_128356_("Forge", forge.m_121878_());
        tag.m_128356_("ForgeDay", forgeDay);
        tag.m_128379_("HerfestusHammer", herfestusHammer);
        if (offers != null) {
            tag.m_128365_("Offers", offers.m_45388_());
            tag.m_128405_("OfferVer", 3); // ofertas de versão anterior são geradas de novo
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // The synced values are restored only when Role is present; otherwise the registered
        // defaults stay.
        if (tag.m_128441_("Role")) {
            this.f_19804_.m_135381_(ROLE, tag.m_128451_("Role"));
            this.f_19804_.m_135381_(ELEMENT, tag.m_128451_("Element"));
            this.f_19804_.m_135381_(BLOWPIPE, tag.m_128471_("Blowpipe"));
            // equip runs again only when the main hand is empty or a mage lacks the staff; other
            // saved gear, such as task tools and ork weapons, is kept.
            if (this.m_21205_().m_41619_() || (role() == MAGE // mago sem o bastão é reequipado
                    && !this.m_21205_().m_150930_(ModItems.ANCESTRAL_STAFF.get()))) {
                equip();
            }
        }
        tradeXp = tag.m_128451_("TradeXp");
        task = tag.m_128451_("Task");
        // Bag items are read from the list of compound tags (NBT type 10) under "Bag".
        bag.m_7797_(tag.m_128437_("Bag", 10));
        forge = tag.m_128441_("Forge") ? BlockPos.m_122022_(tag.m_128454_("Forge")) : null;
        // Defaults to -1 when absent, so the smith can work on day 0.
        forgeDay = tag.m_128441_("ForgeDay") ? tag.m_128454_("ForgeDay") : -1;
        herfestusHammer = tag.m_128471_("HerfestusHammer");
        // Offers saved before version 3 are ignored, leaving offers null so m_6616_ rebuilds them
        // from the current tiers.
        if (tag.m_128441_("Offers") && tag.m_128451_("OfferVer") >= 3) {
            offers = new MerchantOffers(tag.m_128469_("Offers"));
        }
    }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean hit) {
        super.m_7472_(source, looting, hit);
        // Ao morrer, derruba o conteúdo da bolsa
        for (int i = 0; i < bag.m_6643_(); i++) {
            ItemStack s = bag.m_8016_(i);
            if (!s.m_41619_()) this.m_19983_(s);
        }
    }

    @Override protected SoundEvent m_7515_() { return SoundEvents.f_12239_; }
    @Override protected SoundEvent m_7975_(DamageSource s) {
        return SoundEvents.f_12244_;
    }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_12242_; }

    /**
     * Pitch centred on 1.5: a random value from 0 to 1 gives a result from 1.4 up to 1.6.
     */
    @Override public float m_6100_() { return 1.5F + (f_19796_.m_188501_() - 0.5F) * 0.2F; }

    /**
     * Blocos frágeis que o goblin quebra com as mãos quando estão barrando o caminho
     * até o alvo.
     */
    public static boolean simpleBlock(BlockState s) {
        // True for any state in the eleven listed block tags, and otherwise only for the single
        // listed block.
        if (s.m_204336_(BlockTags.f_144274_) || s.m_204336_(BlockTags.f_13106_) || s.m_204336_(BlockTags.f_13090_)
                || s.m_204336_(BlockTags.f_13035_) || s.m_204336_(BlockTags.f_13096_) || s.m_204336_(BlockTags.f_13097_)
                || s.m_204336_(BlockTags.f_13098_) || s.m_204336_(BlockTags.f_13055_) || s.m_204336_(BlockTags.f_13102_)
                || s.m_204336_(BlockTags.f_13100_) || s.m_204336_(BlockTags.f_13029_)) {
            return true;
        }
        return s.m_60713_(Blocks.f_49994_);
    }

    /**
     * Preso a caminho do alvo, quebra o bloco simples à frente (ou abaixo/acima,
     * conforme a altura do alvo), aos poucos e com a mão, mostrando as rachaduras.
     * Obedece mobGriefing.
     */
    static class BreakSimpleBlockGoal extends Goal {
        private final Mob mob;
        /**
         * Block being broken; m_8036_ sets it and it is cleared once the block breaks.
         */
        private BlockPos pos;
        /**
         * Ticks spent on the current block; at 40 the block breaks.
         */
        private int progress;
        private int stuck;          // ticks parado (empurrando uma parede)
        private Vec3 last = Vec3.f_82478_;

        BreakSimpleBlockGoal(Mob mob) {
            this.mob = mob;
            // Claims the move and look flags, so other moving and looking goals give way while it
            // breaks the block.
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Nullable
        private BlockPos blockInFront() {
            LivingEntity t = mob.m_5448_();
            if (t == null) return null;
            // Horizontal direction to the target, turned into a Direction by m_122366_ with the
            // vertical part set to 0. A target almost straight above or below (squared horizontal
            // under 0.001) gives no block.
            Vec3 d = t.m_20182_().m_82546_(mob.m_20182_()).m_82542_(1, 0, 1);
            if (d.m_82556_() < 0.001) return null;
            Direction dir = Direction.m_122366_(d.f_82479_, 0, d.f_82481_);
            BlockPos feet = mob.m_20183_().m_121945_(dir);
            // Pés e cabeça na direção do alvo; abaixo ou acima se o alvo está mais
            // baixo ou mais alto.
            for (BlockPos p : new BlockPos[] {feet, feet.m_7494_(),
                    t.m_20186_() < mob.m_20186_() - 1.5 ? mob.m_20183_().m_7495_() : null,
                    t.m_20186_() > mob.m_20186_() + 1.5 ? mob.m_20183_().m_6630_(2) : null}) {
                // Returns the first simple block in the order feet, head, below, two above. The
                // last two are null unless the target is more than 1.5 blocks lower or higher.
                if (p != null && simpleBlock(mob.m_9236_().m_8055_(p))) return p;
            }
            return null;
        }

        @Override
        public boolean m_8036_() {
            // The game rule checked here must be on, and there must be a target at least 2 blocks
            // away.
            if (!mob.m_9236_().m_46469_().m_46207_(GameRules.f_46132_)) return false;
            if (mob.m_5448_() == null || mob.m_20270_(mob.m_5448_()) < 2) return false;
            // Só age parado há um tempo ou sem caminho
            if (mob.m_20182_().m_82557_(last) < 0.02) stuck++;
            else { stuck = 0; last = mob.m_20182_(); }
            // Acts only after 30 checks in a row in which the goblin moved under a squared 0.02
            // (about 0.14 blocks), or once its navigation reports done.
            if (stuck < 30 && !mob.m_21573_().m_26571_()) return false;
            pos = blockInFront();
            return pos != null;
        }

        @Override
        public boolean m_8045_() {
            // Stops at 40 progress, when the block is no longer simple, or when the target is
            // lost.
            return pos != null && progress < 40 && simpleBlock(mob.m_9236_().m_8055_(pos))
                    && mob.m_5448_() != null;
        }

        /**
         * On start, progress resets and navigation stops so the goblin hits the block in place.
         */
        @Override
        public void m_8056_() { progress = 0; mob.m_21573_().m_26573_(); }

        @Override
        public void m_8041_() {
            // Stage -1 clears the crack overlay when the goal stops early; after a break pos is
            // already null, so nothing is sent.
            if (pos != null) mob.m_9236_().m_6801_(mob.m_19879_(), pos, -1);
            stuck = 0;
        }

        @Override
        public boolean m_183429_() { return true; }

        @Override
        public void m_8037_() {
            mob.m_21563_().m_24946_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
            // Progress runs from 1 to 40. A swing and the block's hit sound come on every 6th
            // tick, the crack stage progress / 4 grows from 0 to 10, and on tick 40 m_46953_
            // destroys the block.
            progress++;
            if (progress % 6 == 0) {
                mob.m_6674_(InteractionHand.MAIN_HAND);
                mob.m_9236_().m_5594_(null, pos, mob.m_9236_().m_8055_(pos).m_60827_().m_56778_(),
                        SoundSource.HOSTILE, 0.8f, 0.8f);
            }
            mob.m_9236_().m_6801_(mob.m_19879_(), pos, progress / 4);
            if (progress >= 40) {
                mob.m_9236_().m_46953_(pos, true, mob);
                pos = null;
            }
        }
    }
}
