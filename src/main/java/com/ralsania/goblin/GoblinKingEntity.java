package com.ralsania.goblin;

import com.ralsania.boss.BossFx;
import com.ralsania.herfestus.ModHerfestus;
import com.ralsania.herfestus.ThrownWeaponEntity;
import com.ralsania.mastery.SwordTree;
import com.ralsania.morph.Morph;
import com.ralsania.network.ModNetwork;
import com.ralsania.ronin.TrialMaster;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * The Goblin King: the boss of a goblin village. A player can challenge him to a duel;
 * beating him never kills him — he drops his loot, grants the winner the village's
 * respect, walks home and rests. Respected players can bring him ork bones to arm
 * him and his village.
 */
public class GoblinKingEntity extends Monster implements TrialMaster {

	/**
	 * The green used for every telegraph marking of his attacks.
	 */
	public static final DustParticleOptions GREEN = new DustParticleOptions(new Vector3f(0.55f, 0.9f, 0.15f), 1.6f);

	/** Ork bones handed over for the arming quest so far. */
	private int questGiven;
	/** The player who completed the arming quest. */
	@Nullable private UUID prince;
	/**
	 * Village sites. The builder's house and storage are set once on quest completion, the mine
	 * and orchard by setBuilt. All of them are saved.
	 */
	@Nullable private BlockPos builderHouse;
	@Nullable private BlockPos storage;
	@Nullable private BlockPos mine;
	@Nullable private BlockPos orchard;

	/**
	 * Falls back to his current position while no home is set.
	 */
	public BlockPos home() { return home == null ? m_20183_() : home; }

	@Nullable public BlockPos builderHouse() { return builderHouse; }
	@Nullable public BlockPos storage() { return storage; }
	@Nullable public BlockPos mine() { return mine; }
	@Nullable public BlockPos orchard() { return orchard; }

	public boolean armed() { return this.f_19804_.m_135370_(ARMED); }

	/** Records where a finished mine or orchard stands. */
	public void setBuilt(GoblinVillage.Build b, BlockPos at) {
		if (b == GoblinVillage.Build.MINE) mine = at.m_7949_();
		else if (b == GoblinVillage.Build.ORCHARD) orchard = at.m_7949_();
	}

	/** Living goblins around his home. */
	private List<GoblinEntity> villagers(ServerLevel level) {
		BlockPos h = home == null ? m_20183_() : home;
		// Goblins are counted in a box 64 blocks out horizontally and 24 vertically around home;
		// only living ones are returned.
		return level.m_6443_(GoblinEntity.class, new AABB(h).m_82377_(64, 24, 64), LivingEntity::m_6084_);
	}

	/** Asleep: tells when he wakes. Awake and calm: opens his screen for goblins and respected players. */
	@Override protected net.minecraft.world.InteractionResult m_6071_(Player player, net.minecraft.world.InteractionHand hand) {
		if (hand == net.minecraft.world.InteractionHand.MAIN_HAND && resting()) {
			// Sleeping: only a notice of how long until he wakes.
			if (!m_9236_().f_46443_) {
				// Rounds ticks up to whole seconds, at least 1, so the notice never reads 0:00.
				// restLeft 6000 gives 300 s, "5:00"; restLeft 1 gives "0:01".
				int secs = Math.max(1, (restLeft + 19) / 20);
				player.m_5661_(net.minecraft.network.chat.Component.m_237110_(
						"message.ralsania.king_sleeping",
						String.format("%d:%02d", secs / 60, secs % 60))
					.m_130940_(net.minecraft.ChatFormatting.GOLD), true);
				m_5496_(SoundEvents.f_11950_, 1f, 0.5f);
			}
			return net.minecraft.world.InteractionResult.m_19078_(m_9236_().f_46443_);
		}
		// No screen in the off hand, while resting or walking home, or while he has a target.
		if (hand != net.minecraft.world.InteractionHand.MAIN_HAND || resting() || returning > 0 || m_5448_() != null) return net.minecraft.world.InteractionResult.PASS;
		if (m_9236_().f_46443_) return net.minecraft.world.InteractionResult.SUCCESS;
		boolean goblin = Morph.type(player) == ModGoblins.GOBLIN.get();
		if (goblin || GoblinEntity.respected(player)) {
			m_21563_().m_148051_(player); // the king turns to whoever calls upon him
			openScreen((ServerPlayer) player);
			return net.minecraft.world.InteractionResult.CONSUME;
		}
		return net.minecraft.world.InteractionResult.PASS;
	}

	/** Sends the king's screen: the duel challenge for strangers, the bone quest for the respected. */
	private void openScreen(ServerPlayer p) {
		CompoundTag a = new CompoundTag();
		a.m_128359_("style", "goblin");
		a.m_128359_("icon", "ralsania:ork_bone");
		a.m_128379_("challenge", true);
		a.m_128359_("title", "gui.ralsania.king_title");
		if (!GoblinEntity.respected(p)) {
			a.m_128359_("mode", "done");
			a.m_128359_("line", "gui.ralsania.king_challenge_text");
		} else if (armed()) {
			a.m_128359_("mode", "done");
			a.m_128359_("line",
				p.m_20148_().equals(prince) ? "message.ralsania.king_prince" : "message.ralsania.king_armed");
			a.m_128359_("icon", "ralsania:goblin_crown");
		} else {
			a.m_128359_("mode", "trial");
			a.m_128359_("line", "message.ralsania.king_quest");
			ListTag items = new ListTag();
			CompoundTag it = new CompoundTag();
			it.m_128359_("id", "ralsania:ork_bone");
			it.m_128405_("need", 20);
			it.m_128405_("given", questGiven);
			it.m_128405_("have", bones(p));
			items.add(it);
			a.m_128365_("items", items);
			a.m_128379_("ready", true);
		}
		ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
			new ModNetwork.RoninScreen(m_19879_(), a));
	}

	/** Ork bones in the player's main inventory. */
	private int bones(Player p) {
		int n = 0;
		for (ItemStack s : p.m_150109_().f_35974_) {
			if (s.m_150930_(ModGoblins.ORK_BONE.get())) n += s.m_41613_();
		}
		return n;
	}

	/** A button from his screen: 1 = challenge him to a duel, 0 = hand over ork bones for the quest. */
	@Override
	public void action(ServerPlayer p, int action) {
		// These are the same guards as for opening the screen, repeated because the button can be
		// pressed after his state has changed.
		if (resting() || returning > 0 || m_5448_() != null) return;
		// 144 is 12 squared, compared against the squared distance.
		if (p.m_20280_(this) > 144) return; // within 12 blocks
		if (action == 1) { p.m_6915_(); challenge(p); return; }
		if (action != 0 || armed() || !GoblinEntity.respected(p)) return;
		// He never takes more than the quest still needs. With 15 given and 30 bones in hand, 5
		// are taken. With no bones nothing happens, and the screen is simply refreshed.
		int n = Math.min(GoblinVillage.QUEST_BONES - questGiven, bones(p));
		if (n > 0) {
			p.m_150109_().m_36022_(s -> s.m_150930_(ModGoblins.ORK_BONE.get()), n, p.f_36095_.m_39730_());
			p.f_36095_.m_38946_();
			questGiven += n;
			m_5496_(SoundEvents.f_12238_, 1.2f, 0.7f);
			m_6674_(InteractionHand.MAIN_HAND);
		}
		// Reached on the same press that delivers the last bones. The armed() check above keeps
		// this from running twice.
		if (questGiven >= GoblinVillage.QUEST_BONES) {
			completeQuest((ServerLevel) m_9236_(), p);
			p.m_6915_();
			return;
		}
		// Reopened so the given and owned counts are shown fresh.
		openScreen(p);
	}

	private void say(Player p, String key) {
		p.m_213846_(net.minecraft.network.chat.Component.m_237115_("entity.ralsania.goblin_king")
			.m_130940_(net.minecraft.ChatFormatting.GOLD)
			.m_7220_(net.minecraft.network.chat.Component.m_237113_(": ").m_130940_(net.minecraft.ChatFormatting.GRAY))
			.m_7220_(net.minecraft.network.chat.Component.m_237115_(key).m_130940_(net.minecraft.ChatFormatting.WHITE)));
	}

	private void completeQuest(ServerLevel level, ServerPlayer p) {
		// ARMED is set first: armVillage() returns at once unless armed() is true, and bulkUp()
		// and the larger hitbox depend on it.
		this.f_19804_.m_135381_(ARMED, true);
		bulkUp(true);
		say(p, "message.ralsania.king_bulked");
		this.prince = p.m_20148_();
		say(p, "message.ralsania.king_quest_done");
		// The crown is given once per player, whichever king completes the quest, because the flag
		// lives on the player. If it does not fit in the inventory it is dropped at the player.
		if (!p.getPersistentData().m_128471_("MagicGoblinCrownGiven")) {
			p.getPersistentData().m_128379_("MagicGoblinCrownGiven", true);
			net.minecraft.world.item.ItemStack crown = new net.minecraft.world.item.ItemStack(ModGoblins.GOBLIN_CROWN.get());
			if (!p.m_150109_().m_36054_(crown)) p.m_36176_(crown, false);
		}
		armVillage(level);
		level.m_8767_(ParticleTypes.f_123767_, m_20185_(), m_20186_() + 1.5, m_20189_(), 60, 0.8, 1.0, 0.8, 0.4);
		level.m_5594_(null, m_20183_(), SoundEvents.f_12496_, net.minecraft.sounds.SoundSource.PLAYERS, 1f, 1f);
		m_5496_(SoundEvents.f_12241_, 2f, 0.7f);
		for (GoblinEntity g : villagers(level)) {
			level.m_8767_(ParticleTypes.f_123748_, g.m_20185_(), g.m_20186_() + 1.2, g.m_20189_(), 6, 0.3, 0.3, 0.3, 0.0);
		}
		// The builder's house is placed only once. If no spot is found, builderHouse stays null,
		// so a later call (such as adminCompleteQuest) tries again.
		if (builderHouse == null) {
			BlockPos spot = GoblinVillage.findHouseSpot(level, home(), f_19796_);
			if (spot == null) {
				say(p, "message.ralsania.king_no_room");
				return;
			}
			builderHouse = spot;
			// The storage position is derived from the chosen house spot and is saved with it.
			storage = GoblinVillage.storageOf(spot);
			say(p, "message.ralsania.king_builder_coming");
			// spawnBuilder runs when construction finishes and returns early if builderHouse has
			// been cleared by then.
			GoblinVillage.construct(level, GoblinVillage.Build.BUILDER_HOUSE, spot, null, l -> spawnBuilder(l));
		}
	}

	// ---- appearance: larger once armed

	@Override
	public net.minecraft.world.entity.EntityDimensions m_6972_(net.minecraft.world.entity.Pose pose) {
		net.minecraft.world.entity.EntityDimensions d = super.m_6972_(pose);
		// Armed: 1.2 times as wide and 1.1 times as tall as the normal size for the pose.
		return armed() ? d.m_20390_(1.2f, 1.1f) : d;
	}

	@Override
	public void m_7350_(net.minecraft.network.syncher.EntityDataAccessor<?> key) {
		super.m_7350_(key);
		// The dimensions depend on ARMED, so they are recomputed whenever the synced value
		// changes. This keeps the hitbox size in step on both sides.
		if (ARMED.equals(key)) {
			m_6210_();
		}
	}

	/** Armed: more health, harder blows, more armor; optionally healed to full. */
	private void bulkUp(boolean heal) {
		// These set the base values, replacing the 320 health, 12 damage and 8 armor from
		// createAttributes; they do not add to them.
		m_21051_(Attributes.f_22276_).m_22100_(480);
		m_21051_(Attributes.f_22281_).m_22100_(16);
		m_21051_(Attributes.f_22284_).m_22100_(12);
		if (heal) m_21153_(m_21233_());
	}

	/** Admin shortcut: completes the quest as if all bones were given. */
	public void adminCompleteQuest(ServerPlayer p) {
		// Set to QUEST_BONES so the quest count reads full.
		this.questGiven = GoblinVillage.QUEST_BONES;
		completeQuest((ServerLevel) m_9236_(), p);
	}

	/** The builder arrives at his (already built) house. */
	private void spawnBuilder(ServerLevel level) {
		if (builderHouse == null) return;
		GoblinEntity g = ModGoblins.GOBLIN.get().m_20615_(level);
		if (g == null) return;
		g.m_7678_(builderHouse.m_123341_() + 0.5, builderHouse.m_123342_(), builderHouse.m_123343_() + 0.5, 180, 0);
		g.m_21530_();
		g.m_6518_(level, level.m_6436_(builderHouse), MobSpawnType.STRUCTURE, null, null);
		// BUILDER is also what repopulate looks for to tell if the builder is lost.
		g.setRole(GoblinEntity.BUILDER, 0, false); // builder
		level.m_7967_(g);
		level.m_8767_(ParticleTypes.f_123759_, g.m_20185_(), g.m_20186_() + 0.6, g.m_20189_(), 12, 0.3, 0.4, 0.3, 0.02);
	}

	/** Once he is armed, every goblin of the village gets an ork bone. */
	private void armVillage(ServerLevel level) {
		if (!armed()) return;
		for (GoblinEntity g : villagers(level)) g.armWithOrkBone();
	}

	/** Starts a duel with a player within 12 blocks, announced to everyone within 48. */
	public void challenge(net.minecraft.server.level.ServerPlayer player) {
		// Unlike action(), this uses the plain distance, 12 blocks. An ongoing duel blocks any
		// second challenger.
		if (resting() || returning > 0 || duelist != null || player.m_20270_(this) > 12.0) return;
		duelist = player.m_20148_();
		Morph.provoke(this, player);
		m_6710_(player);
		// The first attack picked after the duel starts waits on this cooldown; the opening roar
		// comes before it.
		cooldown = 30;
		m_5496_(SoundEvents.f_12302_, 2f, 0.6f);
		m_5496_(SoundEvents.f_12363_, 1.5f, 1.3f);
		for (net.minecraft.server.level.ServerPlayer p : ((net.minecraft.server.level.ServerLevel) m_9236_()).m_6907_()) {
			if (p.m_20270_(this) < 48) {
				p.m_5661_(net.minecraft.network.chat.Component.m_237110_(
					"message.ralsania.king_duel", player.m_5446_()).m_130940_(net.minecraft.ChatFormatting.GOLD), true);
			}
		}
	}

	/**
	 * These values are sent through the synced ATTACK field and picked in the switch in m_8024_.
	 * Changing a number changes what both sides see.
	 */
	public static final int NONE = 0;
	public static final int CLEAVE = 1;
	public static final int WHIRL = 2;
	public static final int LEAP = 3;
	public static final int CHARGE = 4;
	public static final int WARCRY = 5;
	public static final int COMBO = 6;
	public static final int QUAKE = 7;
	public static final int ROAR = 8;
	public static final int FAN = 9; // three ground waves (enraged only)
	public static final int BOOMERANG = 10; // the sword is thrown and returns
	public static final int BONE_QUAKE = 11; // leap, slam and expanding rings (armed only)
	public static final int BLADE_RAIN = 12; // blades fall where the target is heading (armed only)

	/** Where the king lives; set at spawn. */
	@Nullable private BlockPos home;

	private boolean roared; // the opening roar, delivered once per fight
	private boolean raged; // the enrage below 40% health
	/**
	 * Starting lastWarcry at -10000 makes the "more than 600 ticks since the last warcry" test
	 * pass from the first check.
	 */
	private int lastAtk, lastWarcry = -10000;
	@Nullable private ThrownWeaponEntity thrown; // the sword while it is in the air
	private ItemStack heldSword = ItemStack.f_41583_;

	/** Ticks into the current attack, and the wait before the next one. */
	private int attackTicks, cooldown = 30;

	/** Positions latched when an attack is chosen. */
	private net.minecraft.world.phys.Vec3 aimFrom = net.minecraft.world.phys.Vec3.f_82478_;
	private net.minecraft.world.phys.Vec3 aimTo = net.minecraft.world.phys.Vec3.f_82478_;

	/** How long he rests after a defeat. */
	public static final int REST_TICKS = 6000;

	private static final EntityDataAccessor<Integer> ATTACK = SynchedEntityData.m_135353_(GoblinKingEntity.class, EntityDataSerializers.f_135028_);
	public int attack() {
		return this.f_19804_.m_135370_(ATTACK);
	}

	/** The server tick the current attack began. */
	private static final EntityDataAccessor<Integer> ATTACK_START = SynchedEntityData.m_135353_(GoblinKingEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Boolean> RESTING = SynchedEntityData.m_135353_(GoblinKingEntity.class, EntityDataSerializers.f_135035_);
	private static final EntityDataAccessor<Boolean> ARMED = SynchedEntityData.m_135353_(GoblinKingEntity.class, EntityDataSerializers.f_135035_);
	/**
	 * MIN_VALUE makes the first value read on the client always count as new.
	 */
	private int clientAnimStart = Integer.MIN_VALUE, clientAnimSeen = Integer.MIN_VALUE;

	private int animStart() {
		int server = this.f_19804_.m_135370_(ATTACK_START);
		if (!m_9236_().f_46443_) return server;
		// On the client, the animation starts at the client tick when a new start value arrives.
		if (server != clientAnimSeen) {
			clientAnimSeen = server;
			clientAnimStart = f_19797_;
		}
		return clientAnimStart;
	}

	/** Ticks since the current attack began — for the renderer's animations. */
	public float attackTime(float partial) {
		return (float) f_19797_ - animStart() + partial;
	}

	public boolean resting() {
		return this.f_19804_.m_135370_(RESTING);
	}

	public void setHome(BlockPos home) {
		this.home = home.m_7949_();
	}

	/** Ticks of rest left; he wakes when it reaches 0. */
	private int restLeft;

	/** Ticks spent walking home after a defeat (0 when not returning); he takes no damage meanwhile. */
	private int returning;

	/** Defeats so far: the first always drops his greatsword. */
	private int defeats;

	/** The player currently dueling him. */
	@Nullable private UUID duelist;

	public GoblinKingEntity(EntityType<? extends Monster> type, Level level) {
		super(type, level);
		this.f_21364_ = 80;
		m_274367_(1.1f);
		m_21530_();
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Monster.m_33035_()
			.m_22268_(Attributes.f_22276_, 320.0)
			.m_22268_(Attributes.f_22281_, 12.0)
			.m_22268_(Attributes.f_22284_, 8.0)
			.m_22268_(Attributes.f_22279_, 0.3)
			.m_22268_(Attributes.f_22277_, 40.0)
			.m_22268_(Attributes.f_22278_, 0.8);
	}

	@Override
	protected PathNavigation m_6037_(Level level) {
		GroundPathNavigation nav = new GroundPathNavigation(this, level);
		nav.m_26477_(true); // paths through doors
		return nav;
	}

	@Override
	protected void m_8097_() {
		super.m_8097_();
		this.f_19804_.m_135372_(ATTACK, NONE);
		this.f_19804_.m_135372_(ATTACK_START, 0);
		this.f_19804_.m_135372_(RESTING, false);
		this.f_19804_.m_135372_(ARMED, false);
	}

	@Override
	protected void m_8099_() {
		this.f_21345_.m_25352_(0, new FloatGoal(this));
		this.f_21345_.m_25352_(1, new OpenDoorGoal(this, true));
		this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 12f));
		this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
		this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
		// Only players without respect are picked as targets, except the current duelist, who is
		// targeted even when respected.
		this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
			p -> !GoblinEntity.respected((Player) p) || (duelist != null && duelist.equals(p.m_20148_()))));
	}

	@Override
	public boolean m_7307_(Entity other) {
		// Goblins count as allies.
		return other instanceof GoblinEntity || super.m_7307_(other);
	}

	@Override
	@Nullable
	public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
			MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
		// The greatsword in hand never drops from equipment; defeat() drops it instead.
		this.m_8061_(net.minecraft.world.entity.EquipmentSlot.MAINHAND,
			new net.minecraft.world.item.ItemStack(ModGoblins.GOBLIN_GREATSWORD.get()));
		m_21409_(net.minecraft.world.entity.EquipmentSlot.MAINHAND, 0f);
		if (home == null) home = m_20183_();
		return super.m_6518_(level, difficulty, reason, data, tag);
	}

	/** Immune while resting or walking home; a lethal hit defeats him instead of killing him (puppets take damage normally). */
	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		if (com.ralsania.shadow.Puppets.isPuppet(this)) return super.m_6469_(source, amount);
		// Returning false makes the hit count as not taken while he rests or walks home.
		if (resting() || returning > 0) return false;
		// The check is server-side only. Any hit at least equal to current health becomes a
		// defeat, except damage types in this tag, which go through and can kill him.
		if (!m_9236_().f_46443_ && amount >= m_21223_() && !source.m_269533_(DamageTypeTags.f_268738_)) {
			defeat();
			return false;
		}
		return super.m_6469_(source, amount);
	}

	/** Returns true when a lethal hit is absorbed: always while resting or walking home, and by a defeat otherwise. */
	public boolean absorbLethal(DamageSource source, float amount) {
		if (m_9236_().f_46443_ || source.m_269533_(DamageTypeTags.f_268738_)
				|| com.ralsania.shadow.Puppets.isPuppet(this)) return false;
		// This mirrors m_6469_ for damage that reaches him through a caller of absorbLethal.
		if (resting() || returning > 0) return true;
		if (amount >= m_21223_()) { defeat(); return true; }
		return false;
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		// Health reached 0 by some other path: undo the death and count it as a defeat.
		if (!m_9236_().f_46443_ && m_21223_() <= 0 && !m_213877_()
				&& m_21225_() != null && !com.ralsania.shadow.Puppets.isPuppet(this) && !m_21225_().m_269533_(DamageTypeTags.f_268738_)) {
			// These two fields are reset before defeat() puts health back to 1, so the death
			// already begun does not carry on.
			f_20919_ = 0;
			f_20890_ = false;
			defeat();
		}
	}

	/** Ends the fight state: sword back in hand, thrown sword gone, roar and rage reset. */
	private void calmDown() {
		// Puts back the sword saved by the boomerang throw, in case the fight ends while it is in
		// the air.
		if (!heldSword.m_41619_()) {
			m_8061_(net.minecraft.world.entity.EquipmentSlot.MAINHAND, heldSword);
			heldSword = ItemStack.f_41583_;
		}
		if (thrown != null) { thrown.m_146870_(); thrown = null; }
		roared = false; // the next fight opens with the roar again
		if (raged) {
			raged = false;
			m_21195_(net.minecraft.world.effect.MobEffects.f_19600_);
			m_21195_(net.minecraft.world.effect.MobEffects.f_19596_);
		}
	}

	/** Leaves him at 1 HP, drops the loot, rewards the winner and sends him home. */
	private void defeat() {
		if (com.ralsania.shadow.Puppets.isPuppet(this)) return;
		ServerLevel level = (ServerLevel) m_9236_();
		calmDown();
		// He is left at 1 HP, not killed; wakeUp() heals him to full.
		m_21153_(1f);
		this.f_19804_.m_135381_(ATTACK, NONE);
		m_6710_(null);
		m_21573_().m_26573_();
		this.defeats++;
		// The greatsword: always on the first defeat, sometimes after.
		if (defeats == 1 || f_19796_.m_188501_() < 0.15f) {
			net.minecraft.world.entity.item.ItemEntity drop = new net.minecraft.world.entity.item.ItemEntity(
				level, m_20185_(), m_20186_() + 1.0, m_20189_(),
				new net.minecraft.world.item.ItemStack(ModGoblins.GOBLIN_GREATSWORD.get()));
			drop.m_32060_();
			level.m_7967_(drop);
		}
		net.minecraft.world.entity.item.ItemEntity coins = new net.minecraft.world.entity.item.ItemEntity(
			level, m_20185_(), m_20186_() + 1.0, m_20189_(),
			new net.minecraft.world.item.ItemStack(ModGoblins.WOODEN_COIN.get(), 8 + f_19796_.m_188503_(9)));
		coins.m_32060_();
		level.m_7967_(coins);
		m_5496_(SoundEvents.f_12362_, 1.5f, 1.4f);
		m_5496_(SoundEvents.f_12303_, 1.5f, 0.7f);
		level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 1.0, m_20189_(), 30, 0.6, 0.8, 0.6, 0.05);
		for (net.minecraft.server.level.ServerPlayer p : level.m_6907_()) {
			if (p.m_20270_(this) < 48) {
				p.m_5661_(net.minecraft.network.chat.Component.m_237115_(
					"message.ralsania.goblin_king_defeated"), true);
			}
		}
		// Any returning value above 0 means walking home: damage is ignored and the tick skips
		// fighting.
		this.returning = 1;
		// The winner: the duelist if there was one, otherwise the player who last hurt him.
		net.minecraft.server.level.ServerPlayer winner = duelist != null
			? (net.minecraft.server.level.ServerPlayer) level.m_46003_(duelist)
			: (m_21188_() instanceof net.minecraft.server.level.ServerPlayer sp ? sp : null);
		duelist = null;
		if (winner != null) com.ralsania.boss.BossTrophies.rollFor(winner, this);
		// Once armed, he teaches the sword throw to whoever beats him.
		if (winner != null) {
			if (armed() && !SwordTree.has(winner, "sword_throw")) {
				SwordTree.grant(winner, "sword_throw");
				SwordTree.sync(winner);
				say(winner, "message.ralsania.king_teach_throw");
				level.m_5594_(null, winner.m_20183_(), SoundEvents.f_12275_, net.minecraft.sounds.SoundSource.PLAYERS, 1f, 0.8f);
			}
		}
		if (winner != null) {
			// Checked before grantRespect so the duel-won message and sound come only the first
			// time.
			boolean already = GoblinEntity.respected(winner);
			grantRespect(level, winner);
			if (!already) {
				winner.m_5661_(net.minecraft.network.chat.Component.m_237115_("message.ralsania.king_duel_won").m_130940_(net.minecraft.ChatFormatting.GREEN), false);
				level.m_5594_(null, winner.m_20183_(), SoundEvents.f_12496_, net.minecraft.sounds.SoundSource.PLAYERS, 1f, 1f);
			}
		}
	}

	/** Back home: lies down to rest for REST_TICKS. */
	private void lieDown() {
		this.returning = 0;
		// 6000 ticks is 5 minutes at 20 ticks per second.
		this.restLeft = REST_TICKS;
		this.f_19804_.m_135381_(RESTING, true);
		m_20124_(net.minecraft.world.entity.Pose.SLEEPING);
		m_21573_().m_26573_();
		m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
		faceFreeSide();
	}

	/** Turns toward the horizontal side with the most free blocks (up to 3). */
	private void faceFreeSide() {
		BlockPos at = m_20183_();
		Direction best = Direction.SOUTH;
		int bestFree = -1;
		// Each side counts free blocks up to 3 out, stopping at the first block whose collision
		// top is above 0.5, so low blocks such as slabs do not count as blocked. Only a strictly
		// larger count replaces the best, so ties keep the earlier side. Starting bestFree at -1
		// means a side is chosen even when all are blocked.
		for (Direction d : Direction.Plane.HORIZONTAL) {
			int free = 0;
			for (int i = 1; i <= 3; i++) {
				BlockPos p = at.m_5484_(d, i);
				if (m_9236_().m_8055_(p).m_60812_(m_9236_(), p).m_83297_(Direction.Axis.Y) > 0.5) break;
				free++;
			}
			if (free > bestFree) {
				bestFree = free;
				best = d;
			}
		}
		float yaw = best.m_122424_().m_122435_();
		m_146922_(yaw);
		f_20883_ = yaw;
		f_20884_ = yaw;
		f_20885_ = yaw;
	}

	/** Rested: stands up healed. */
	private void wakeUp() {
		calmDown();
		this.f_19804_.m_135381_(RESTING, false);
		m_20124_(net.minecraft.world.entity.Pose.STANDING);
		m_21153_(m_21233_());
		m_5496_(SoundEvents.f_12302_, 1.5f, 0.8f);
	}

	/** The largest village size seen and whether it had a smith/shaman — what he restores after resting. */
	private int population;
	private boolean hadSmith, hadShaman;

	/** Counts the village and notes its smith and shaman. */
	private void census(ServerLevel level) {
		List<GoblinEntity> all = villagers(level);
		// population only grows, up to 40. A census of 12 followed by one of 9 keeps 12, so
		// repopulate restores the largest village seen.
		population = Math.min(40, Math.max(population, all.size())); // only grows, capped at 40
		for (GoblinEntity g : all) {
			// SMITH and SHAMAN are the same roles repopulate restores.
			hadSmith |= g.role() == GoblinEntity.SMITH;
			hadShaman |= g.role() == GoblinEntity.SHAMAN;
		}
	}

	/** After resting: replaces missing villagers near his home, including a lost smith, shaman or builder. */
	private void repopulate(ServerLevel level) {
		List<GoblinEntity> all = villagers(level);
		// missing can be zero or negative when the village has grown back on its own; the loop
		// then does nothing.
		int missing = population - all.size();
		// A role counts as lost only if it was seen in a census and no living villager has it now.
		boolean smith = hadSmith && all.stream().noneMatch(g -> g.role() == GoblinEntity.SMITH);
		boolean shaman = hadShaman && all.stream().noneMatch(g -> g.role() == GoblinEntity.SHAMAN);
		BlockPos h = home == null ? m_20183_() : home;
		for (int i = 0; i < missing; i++) {
			GoblinEntity g = ModGoblins.GOBLIN.get().m_20615_(level);
			if (g == null) continue;
			double a = f_19796_.m_188500_() * Math.PI * 2; // on a circle of radius 2 around home
			double x = h.m_123341_() + 0.5 + Math.cos(a) * 2.0;
			double z = h.m_123343_() + 0.5 + Math.sin(a) * 2.0;
			g.m_7678_(x, h.m_123342_(), z, f_19796_.m_188501_() * 360f, 0);
			g.m_21530_();
			g.m_6518_(level, level.m_6436_(h), MobSpawnType.STRUCTURE, null, null);
			// The first replacement takes the smith role and the next the shaman. If no villager
			// is missing (missing ≤ 0), a lost smith or shaman is not replaced.
			if (smith) { g.setRole(GoblinEntity.SMITH, 0, false); smith = false; }
			else if (shaman) { g.setRole(GoblinEntity.SHAMAN, GoblinEntity.LEAF, false); shaman = false; }
			level.m_7967_(g);
			level.m_8767_(ParticleTypes.f_123759_, g.m_20185_(), g.m_20186_() + 0.6, g.m_20189_(), 10, 0.3, 0.4, 0.3, 0.02);
		}
		// A lost builder comes back too.
		if (builderHouse != null && all.stream().noneMatch(g -> g.role() == GoblinEntity.BUILDER)) {
			spawnBuilder(level);
		}
		armVillage(level);
	}

	/** Respect: every goblin of the village stops targeting this player. */
	private void grantRespect(ServerLevel level, net.minecraft.server.level.ServerPlayer winner) {
		winner.getPersistentData().m_128379_("MagicGoblinRespect", true);
		for (GoblinEntity g : villagers(level)) {
			// Clears both the current target and the last attacker for this player, so the goblins
			// don't turn back on him.
			if (g.m_5448_() == winner) g.m_6710_(null);
			if (g.m_21188_() == winner) g.m_6703_(null);
		}
	}

	private void begin(int attack) {
		this.f_19804_.m_135381_(ATTACK, attack);
		// This stamp is what clients use to restart the animation. Without it, two attacks of the
		// same type in a row would show as one.
		this.f_19804_.m_135381_(ATTACK_START, f_19797_);
		this.attackTicks = 0;
		this.lastAtk = attack;
	}

	private void finish(int cd) {
		this.f_19804_.m_135381_(ATTACK, NONE);
		this.cooldown = cd;
	}

	private float dmg(float mult) {
		return (float) m_21133_(Attributes.f_22281_) * mult;
	}

	/** The point at his own floor height, for ground markings. */
	private net.minecraft.world.phys.Vec3 ground(net.minecraft.world.phys.Vec3 p) {
		// Placed 0.05 above his floor level so ground markings sit just on the ground.
		return new net.minecraft.world.phys.Vec3(p.f_82479_, Math.floor(m_20186_()) + 0.05, p.f_82481_);
	}

	private void face(net.minecraft.world.phys.Vec3 at) {
		net.minecraft.world.phys.Vec3 d = at.m_82546_(m_20182_());
		// atan2 gives radians; 57.2957… is 180/π, and the -90 turns it into the yaw convention
		// used by m_146922_.
		float yaw = (float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * 57.2957763671875) - 90;
		m_146922_(yaw);
		f_20883_ = yaw;
		f_20885_ = yaw;
	}

	/** Damages and knocks back everything (but goblins) within r of c, optionally tossing it up. */
	private void hit(ServerLevel level, net.minecraft.world.phys.Vec3 c, double r, float mult, double push, boolean up) {
		for (LivingEntity e : level.m_6443_(LivingEntity.class, new AABB(c, c).m_82377_(r, 2.5, r),
			e -> e != this && !(e instanceof GoblinEntity) && e.m_6084_())) {
			// The query box is square. This removes entities in its corners, beyond r plus their
			// own width from the centre.
			if (e.m_20182_().m_82554_(c) > r + e.m_20205_()) continue;
			e.m_6469_(m_269291_().m_269333_(this), dmg(mult));
			// Knockback is horizontal only. An entity right at the centre is skipped because there
			// is no direction to normalize.
			net.minecraft.world.phys.Vec3 d = e.m_20182_().m_82546_(c).m_82542_(1, 0, 1);
			if (d.m_82556_() > 1.0E-4) {
				d = d.m_82541_();
				e.m_147240_(push, -d.f_82479_, -d.f_82481_);
			}
			if (up) {
				e.m_20256_(e.m_20184_().m_82520_(0, 0.5, 0));
				// Marks the changed velocity so it is sent out to clients.
				e.f_19864_ = true;
			}
		}
	}

	@Override
	protected void m_8024_() {
		super.m_8024_();
		ServerLevel level = (ServerLevel) m_9236_();
		// The census runs every 200 ticks (10 s), and only while he is idle and awake, so goblins
		// lost in a fight are not counted down.
		if (f_19797_ % 200 == 0 && !resting() && returning == 0 && m_5448_() == null) {
			census(level);
			armVillage(level);
		}

		if (resting()) {
			m_20334_(0, m_20184_().f_82480_, 0);
			// The tick counter starts again from 0 when the entity is loaded. A king loaded asleep
			// picks his facing again 20 ticks in, once the blocks around him are there.
			if (f_19797_ == 20) faceFreeSide();
			if (f_19797_ % 40 == 0) { // snoring
				level.m_8767_(ParticleTypes.f_123790_, m_20185_(), m_20186_() + 0.8, m_20189_(), 4, 0.4, 0.2, 0.4, 0);
				m_5496_(SoundEvents.f_11950_, 1f, 0.5f);
			}
			// Waking happens before repopulating, so new villagers appear once he is standing
			// again.
			if ((--restLeft) <= 0) {
				wakeUp();
				repopulate(level);
			}
			return;
		}

		if (returning > 0) {
			// Walking home; after 300 ticks he is placed there anyway.
			BlockPos h = home == null ? m_20183_() : home;
			returning++;
			// returning starts at 1 and becomes 2 on the first tick, so the path home is set at
			// once and then renewed every 20 ticks.
			if (returning % 20 == 2) m_21573_().m_26519_(h.m_123341_() + 0.5, h.m_123342_(), h.m_123343_() + 0.5, 0.8);
			// m_123331_ is a squared distance: within about 1.6 blocks of home he is home. After
			// 300 ticks (15 s) he is put there anyway.
			if (m_20183_().m_123331_(h) < 2.5 || returning > 300) {
				m_6021_(h.m_123341_() + 0.5, h.m_123342_(), h.m_123343_() + 0.5);
				lieDown();
			}
			return;
		}

		if (duelist != null) {
			Player d = level.m_46003_(duelist);
			// The duel ends if the duelist is gone, dead, or more than 40 blocks away.
			if (d == null || !d.m_6084_() || d.m_20270_(this) > 40.0) {
				duelist = null; // the duel is off
				m_6710_(null);
			} else if (m_5448_() != d) {
				m_6710_(d);
			}
		}

		LivingEntity target = m_5448_();
		int atk = attack();

		if (atk != NONE) {
			attackTicks++;
			switch (atk) {
				case CLEAVE -> tickCleave(level, target);
				case WHIRL -> tickWhirl(level);
				case LEAP -> tickLeap(level);
				case CHARGE -> tickCharge(level);
				case WARCRY -> tickWarcry(level);
				case COMBO -> tickCombo(level, target);
				case QUAKE -> tickQuake(level);
				case ROAR -> tickRoar(level, target);
				case FAN -> tickFan(level);
				case BOOMERANG -> tickBoomerang(level);
				case BONE_QUAKE -> tickBoneQuake(level);
				case BLADE_RAIN -> tickBladeRain(level, target);
				default -> finish(20);
			}
			return;
		}

		// Enraged: a red aura.
		if (raged && f_19797_ % 3 == 0) {
			level.m_8767_(new DustParticleOptions(new Vector3f(0.9f, 0.15f, 0.1f), 1.4f),
				m_20185_(), m_20186_() + 1.2, m_20189_(), 3, 0.6, 0.9, 0.6, 0);
			if (f_19797_ % 30 == 0) {
				level.m_8767_(ParticleTypes.f_123792_, m_20185_(), m_20186_() + 2.6, m_20189_(), 1, 0.2, 0.1, 0.2, 0);
			}
		}

		// No valid target (creative and spectator players don't count): idle around home.
		if (target == null || !target.m_6084_() || (target instanceof net.minecraft.world.entity.player.Player p
				&& (p.m_7500_() || p.m_5833_()))) {
			m_6710_(null);
			if (home != null && f_19797_ % 20 == 0) {
				// A squared distance: beyond 28 blocks from home he walks back.
				if (m_20183_().m_123331_(home) > 28 * 28) {
					m_21573_().m_26519_(home.m_123341_() + 0.5, home.m_123342_(), home.m_123343_() + 0.5, 0.8);
				} else if (m_21573_().m_26571_() && f_19796_.m_188503_(6) == 0) {
					// Wander within 20 blocks of home.
					int x = home.m_123341_() + f_19796_.m_188503_(41) - 20;
					int z = home.m_123343_() + f_19796_.m_188503_(41) - 20;
					int y = level.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
					// Only surface spots within 8 blocks of home's height are used.
					if (Math.abs(y - home.m_123342_()) < 8) {
						m_21573_().m_26519_(x + 0.5, y, z + 0.5, 0.6);
					}
				}
			}
			return;
		}

		double dist = m_20270_(target);
		if (dist > 3.0) {
			// Faster (1.25) when more than 8 blocks away, 1.05 when closer. Within 3 blocks he
			// stands still.
			m_21573_().m_5624_(target, dist > 8 ? 1.25 : 1.05);
		} else {
			m_21573_().m_26573_();
		}
		m_21563_().m_24960_(target, 30f, 30f);

		// The opening roar, once per fight.
		if (!roared) {
			roared = true;
			begin(ROAR);
			return;
		}
		// Below 40% health: enrage, announced with another roar.
		if (!raged && m_21223_() < m_21233_() * 0.4f) {
			raged = true;
			begin(ROAR);
			return;
		}

		// cooldown only counts down on ticks that reach this point. Attack ticks, idle ticks and
		// the roars do not use it up.
		if (--cooldown > 0) return;
		m_21573_().m_26573_();
		this.aimFrom = m_20182_();
		this.aimTo = target.m_20182_();

		net.minecraft.world.phys.Vec3 toward = target.m_20182_().m_82546_(m_20182_())
			.m_82542_(1, 0, 1).m_82541_();
		// Pick the next attack by range; the special ones never repeat back to back.
		if (armed() && dist < 14 && lastAtk != BONE_QUAKE && f_19796_.m_188501_() < 0.16f) {
			rings.clear();
			ringHits.clear();
			begin(BONE_QUAKE);
		} else if (armed() && dist < 24 && lastAtk != BLADE_RAIN && f_19796_.m_188501_() < 0.16f) {
			// Blades left over from a rain that ended early (for example by a defeat) are dropped
			// here so they do not fall during the new one.
			blades.clear();
			begin(BLADE_RAIN);
		} else if (raged && dist < 12 && lastAtk != FAN && f_19796_.m_188501_() < 0.3f) {
			aimTo = m_20182_().m_82549_(toward.m_82490_(12));
			begin(FAN);
		} else if (dist > 5.0 && dist < 16 && lastAtk != BOOMERANG && m_142582_(target) && f_19796_.m_188501_() < 0.28f) {
			aimTo = m_20182_().m_82549_(toward.m_82490_(16)); // thrown past the target
			begin(BOOMERANG);
		} else if (m_21223_() < m_21233_() * 0.6f && f_19797_ - lastWarcry > 600) {
			lastWarcry = f_19797_;
			begin(WARCRY);
		} else if (dist < 3.6) {
			// r is 0 to 5: 0 and 1 give CLEAVE, 2 and 3 COMBO, 4 and 5 WHIRL, each one third.
			int r = f_19796_.m_188503_(6);
			begin(r < 2 ? CLEAVE : r < 4 ? COMBO : WHIRL);
		} else if (dist < 12.0 && f_19796_.m_188503_(3) == 0) {
			net.minecraft.world.phys.Vec3 dir = target.m_20182_().m_82546_(m_20182_())
				.m_82542_(1, 0, 1).m_82541_();
			aimTo = m_20182_().m_82549_(dir.m_82490_(12));
			begin(QUAKE);
		} else if (dist < 10.0 && f_19796_.m_188499_()) {
			begin(LEAP);
		} else if (dist < 18.0 && m_142582_(target)) {
			net.minecraft.world.phys.Vec3 dir = target.m_20182_().m_82546_(m_20182_())
				.m_82542_(1, 0, 1).m_82541_();
			// The charge ends 3 blocks past the target, capped at 18. A target 10 away gives a
			// 13-block run; one 16 away gives 18.
			aimTo = m_20182_().m_82549_(dir.m_82490_(Math.min(18, dist + 3))); // charge through
			begin(CHARGE);
		} else {
			// Nothing fits this range or roll; he tries again in 10 ticks.
			cooldown = 10;
		}
	}

	private void tickCleave(ServerLevel level, @Nullable LivingEntity target) {
		int t = attackTicks;
		m_21573_().m_26573_();
		if (target != null && t < 12) face(target.m_20182_());
		net.minecraft.world.phys.Vec3 fwd = net.minecraft.world.phys.Vec3.m_82498_(0, m_146908_());
		net.minecraft.world.phys.Vec3 c = m_20182_().m_82549_(fwd.m_82490_(2.2));
		if (t < 15 && t % 3 == 1) {
			BossFx.disk(level, GREEN, ground(c), 2.6);
		}
		if (t == 3) m_5496_(SoundEvents.f_12302_, 1.5f, 0.7f);
		if (t == 16) {
			// The blow lands: ground debris, damage and a short shake.
			m_5496_(SoundEvents.f_12317_, 1.5f, 0.5f);
			m_5496_(SoundEvents.f_11668_, 0.6f, 0.6f);
			level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
				level.m_8055_(BlockPos.m_274446_(c).m_7495_())),
				c.f_82479_, m_20186_() + 0.1, c.f_82481_, 30, 1.0, 0.1, 1.0, 0.2);
			hit(level, c, 2.6, 1.2f, 0.8, false);
			ModNetwork.shake(level, c, 10, 0.6f, 8);
		}
		if (t >= 26) finish(18);
	}

	private void tickWhirl(ServerLevel level) {
		int t = attackTicks;
		m_21573_().m_26573_();
		if (t < 18 && t % 3 == 1) BossFx.disk(level, GREEN, ground(m_20182_()), 4.0);
		if (t == 2) m_5496_(SoundEvents.f_12302_, 1.5f, 0.9f);
		if (t >= 20 && t <= 30) { // spins, striking every 5 ticks
			m_146922_(m_146908_() + 36f);
			f_20883_ = m_146908_();
			if (t % 5 == 0) {
				m_5496_(SoundEvents.f_12317_, 1.3f, 0.7f);
				level.m_8767_(ParticleTypes.f_123766_, m_20185_(), m_20186_() + 1.2, m_20189_(), 4, 1.6, 0.2, 1.6, 0);
				hit(level, m_20182_(), 4.0, 0.7f, 1.0, false);
			}
		}
		if (t >= 36) finish(24);
	}

	private void tickLeap(ServerLevel level) {
		int t = attackTicks;
		m_21573_().m_26573_();
		if (t < 16) {
			face(aimTo);
			m_20334_(0, m_20184_().f_82480_, 0);
			if (t % 3 == 1) {
				BossFx.disk(level, GREEN, ground(aimTo), 3.2);
			}
			if (t == 2) m_5496_(SoundEvents.f_12363_, 1.0f, 1.6f);
			return;
		}
		if (t == 16) {
			net.minecraft.world.phys.Vec3 d = aimTo.m_82546_(m_20182_());
			// The horizontal speed is the distance divided by 11. An 8-block leap starts at about
			// 0.73 blocks per tick, with a fixed 0.85 upward.
			m_20334_(d.f_82479_ / 11.0, 0.85, d.f_82481_ / 11.0);
			this.f_19812_ = true;
		}
		// Landing is not checked before tick 20, so he is not counted as landed on the tick he
		// leaves the ground. Tick 40 ends the leap anyway.
		if (t > 19 && (m_20096_() || t >= 40)) {
			m_5496_(SoundEvents.f_11913_, 0.8f, 0.8f);
			level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
				level.m_8055_(m_20183_().m_7495_())),
				m_20185_(), m_20186_() + 0.2, m_20189_(), 60, 1.6, 0.2, 1.6, 0.3);
			ModNetwork.shake(level, m_20182_(), 14, 0.9f, 10);
			hit(level, m_20182_(), 3.2, 1.4f, 1.1, true);
			finish(30);
		}
	}

	private void tickCharge(ServerLevel level) {
		int t = attackTicks;
		if (t < 14) {
			m_21573_().m_26573_();
			m_20334_(0, m_20184_().f_82480_, 0);
			face(aimTo);
			if (t % 3 == 1) {
				BossFx.lane(level, GREEN, ground(aimFrom), ground(aimTo), 1.8);
			}
			if (t == 2) m_5496_(SoundEvents.f_12302_, 2f, 0.6f);
			return;
		}
		net.minecraft.world.phys.Vec3 dir = aimTo.m_82546_(aimFrom).m_82542_(1, 0, 1).m_82541_();
		if (t < 24) { // ten ticks of charging
			// Ten ticks at 1.3 blocks per tick, along the direction latched when the charge was
			// chosen.
			m_20334_(dir.f_82479_ * 1.3, m_20184_().f_82480_, dir.f_82481_ * 1.3);
			this.f_19812_ = true;
			for (LivingEntity e : level.m_6443_(LivingEntity.class, m_20191_().m_82400_(0.8),
				e -> e != this && !(e instanceof GoblinEntity) && e.f_19802_ <= 10)) {
				e.m_6469_(m_269291_().m_269333_(this), dmg(1.0f));
				e.m_147240_(1.4, -dir.f_82479_, -dir.f_82481_);
			}
			level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.2, m_20189_(), 2, 0.3, 0.1, 0.3, 0.02);
			return;
		}
		finish(26);
	}

	private void tickWarcry(ServerLevel level) {
		int t = attackTicks;
		m_21573_().m_26573_();
		if (t < 18 && t % 3 == 1) BossFx.ring(level, GREEN, ground(m_20182_()), 6.0, 0.8);
		if (t == 18) {
			m_5496_(SoundEvents.f_12363_, 2.5f, 1.3f);
			m_5496_(SoundEvents.f_12302_, 2.5f, 0.6f);
			// Three expanding rings at his feet.
			ModNetwork.shake(level, m_20182_(), 24, 0.8f, 14);
			for (int i = 0; i < 3; i++) {
				ModNetwork.fx(level, new ModNetwork.Fx(12,
					m_20185_(), m_20186_(), m_20189_(), 3 + i * 4, 3, 0, 0, 12 + i * 4, 0x8CE628));
			}
			m_7292_(new MobEffectInstance(MobEffects.f_19600_, 240, 0)); // 12s
			m_7292_(new MobEffectInstance(MobEffects.f_19596_, 240, 0));
			for (LivingEntity e : level.m_6443_(LivingEntity.class, m_20191_().m_82400_(6),
				e -> e != this && !(e instanceof GoblinEntity) && e.m_6084_())) {
				net.minecraft.world.phys.Vec3 d = e.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
				if (d.m_82556_() > 1.0E-4) {
					d = d.m_82541_();
					e.m_147240_(1.2, -d.f_82479_, -d.f_82481_);
				}
			}
		}
		if (t >= 34) finish(20);
	}

	private void tickCombo(ServerLevel level, @Nullable LivingEntity target) {
		int t = attackTicks;
		m_21573_().m_26573_();
		if (target != null && (t < 8 || (t > 13 && t < 18) || (t > 23 && t < 28))) {
			face(target.m_20182_());
		}
		net.minecraft.world.phys.Vec3 fwd = net.minecraft.world.phys.Vec3.m_82498_(0, m_146908_());
		net.minecraft.world.phys.Vec3 c = m_20182_().m_82549_(fwd.m_82490_(2.2));
		// Swings land at ticks 10, 20 and 32. Each is marked on the even ticks of the 8 before it,
		// and he steps forward 3 ticks before it. The third swing is wider, harder, and tosses
		// targets up.
		int[] hits = {10, 20, 32};
		for (int i = 0; i < 3; i++) {
			int h = hits[i];
			if (t < h && t >= h - 8 && t % 2 == 0) {
				BossFx.disk(level, GREEN, ground(c), i == 2 ? 2.9 : 2.3);
			}
			if (t == h - 3) { // a forward step before each swing
				m_20334_(fwd.f_82479_ * 0.35, m_20184_().f_82480_, fwd.f_82481_ * 0.35);
			}
			if (t == h) {
				m_5496_(SoundEvents.f_12317_, 1.5f, i == 2 ? 0.45f : 0.7f);
				level.m_8767_(ParticleTypes.f_123766_, c.f_82479_, m_20186_() + 1.3, c.f_82481_, 2, 0.5, 0.2, 0.5, 0);
				hit(level, c, i == 2 ? 2.9 : 2.3, i == 2 ? 1.3f : 0.7f, i == 2 ? 1.2 : 0.5, i == 2);
				if (i == 2) {
					m_5496_(SoundEvents.f_11668_, 0.7f, 0.6f);
					ModNetwork.shake(level, c, 10, 0.7f, 8);
				}
			}
		}
		if (t >= 42) finish(22);
	}

	private void tickQuake(ServerLevel level) {
		int t = attackTicks;
		m_21573_().m_26573_();
		m_20334_(0, m_20184_().f_82480_, 0);
		if (t < 18) {
			face(aimTo);
			if (t % 3 == 1) BossFx.lane(level, GREEN, ground(aimFrom), ground(aimTo), 1.5);
			if (t == 2) m_5496_(SoundEvents.f_12302_, 1.8f, 0.7f);
			return;
		}
		if (t == 18) { m_5496_(SoundEvents.f_11668_, 1.2f, 0.5f);
			waveHit.clear(); }
		// step runs 0 to 12, so the wave point moves from 1.5 to 13.5 blocks out from aimFrom, one
		// block per tick.
		int step = t - 18; // the wave travels one block per tick toward the latched point
		net.minecraft.world.phys.Vec3 dir = aimTo.m_82546_(aimFrom).m_82542_(1, 0, 1).m_82541_();
		if (step <= 12) {
			net.minecraft.world.phys.Vec3 p = aimFrom.m_82549_(dir.m_82490_(1.5 + step));
			BlockPos below = BlockPos.m_274561_(p.f_82479_, m_20186_() - 0.5, p.f_82481_);
			level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, level.m_8055_(below)),
				p.f_82479_, m_20186_() + 0.3, p.f_82481_, 25, 0.5, 0.4, 0.5, 0.25);
			if (step % 3 == 0) {
				m_5496_(SoundEvents.f_11913_, 0.6f, 1.2f);
			}
			for (LivingEntity e : level.m_6443_(LivingEntity.class, new AABB(p, p).m_82377_(1.4, 2, 1.4),
				e -> e != this && !(e instanceof GoblinEntity) && e.m_6084_())) {
				// Set.add returns false for an entity already in the set, so a victim standing in
				// the wave's path is struck only once per wave.
				if (waveHit.add(e.m_19879_())) {
					e.m_6469_(m_269291_().m_269333_(this), dmg(1.0f));
					e.m_20256_(e.m_20184_().m_82520_(0, 0.9, 0));
					e.f_19864_ = true;
				}
			}
			return;
		}
		if (t >= 40) finish(26);
	}

	private void tickRoar(ServerLevel level, @Nullable LivingEntity target) {
		int t = attackTicks;
		m_21573_().m_26573_();
		m_20334_(0, m_20184_().f_82480_, 0);
		if (target != null && t < 10) face(target.m_20182_());
		if (t < 10 && t % 3 == 1) BossFx.ring(level, GREEN, ground(m_20182_()), 7.0, 0.8);
		if (t == 10) {
			// The enraged roar uses red rings and a harder shake; the normal one is green.
			int color = raged ? 0xE0301A : 0x8CE628; // red when enraged
			m_5496_(SoundEvents.f_12363_, 3f, raged ? 0.6f : 0.9f);
			m_5496_(SoundEvents.f_12302_, 3f, 0.5f);
			m_5496_(SoundEvents.f_11913_, 1f, 0.6f);
			ModNetwork.fx(level, new ModNetwork.Fx(12,
				m_20185_(), m_20186_() + 0.05, m_20189_(), 9, 3, 0, 0, 18, color));
			ModNetwork.fx(level, new ModNetwork.Fx(12,
				m_20185_(), m_20186_() + 0.05, m_20189_(), 16, 2, 0, 0, 26, color));
			ModNetwork.shake(level, m_20182_(), 32, raged ? 1.4f : 1.0f, 18);
			// the floor erupts under him
			level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
				level.m_8055_(m_20183_().m_7495_())),
				m_20185_(), m_20186_() + 0.2, m_20189_(), 80, 3.0, 0.2, 3.0, 0.3);
			// knocks back everything within 7 blocks
			for (LivingEntity e : level.m_6443_(LivingEntity.class, m_20191_().m_82377_(7, 2, 7),
				e -> e != this && !(e instanceof GoblinEntity) && e.m_6084_())) {
				net.minecraft.world.phys.Vec3 d = e.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
				if (d.m_82556_() > 1.0E-4) {
					d = d.m_82541_();
					e.m_147240_(1.6, -d.f_82479_, -d.f_82481_);
					e.f_19864_ = true;
				}
			}
			if (raged) {
				// The enrage: long-lasting buffs, announced to players nearby.
				m_7292_(new MobEffectInstance(MobEffects.f_19600_, 12000, 0));
				m_7292_(new MobEffectInstance(MobEffects.f_19596_, 12000, 0));
				for (net.minecraft.server.level.ServerPlayer p : level.m_6907_()) {
					if (p.m_20270_(this) < 48) p.m_5661_(net.minecraft.network.chat.Component.m_237115_(
						"message.ralsania.goblin_king_rage").m_130940_(net.minecraft.ChatFormatting.RED), true);
				}
			}
		}
		if (t >= 30) finish(12);
	}

	/**
	 * QUAKE and FAN share this set. Only one attack runs at a time, and each clears the set when
	 * its wave starts, so every entity can be hit once per attack.
	 */
	private final java.util.Set<Integer> waveHit = new java.util.HashSet<>();

	/** Enraged: three ground waves fan out from aimFrom toward the latched direction; each entity is hit once. */
	private void tickFan(ServerLevel level) {
		int t = attackTicks;
		m_21573_().m_26573_();
		m_20334_(0, m_20184_().f_82480_, 0);
		net.minecraft.world.phys.Vec3 base = aimTo.m_82546_(aimFrom).m_82542_(1, 0, 1).m_82541_();
		net.minecraft.world.phys.Vec3[] dirs = {
			base, base.m_82524_(0.5f), base.m_82524_(-0.5f) };
		if (t < 20) { // the three lanes are shown first
			face(aimTo);
			if (t % 3 == 1) for (net.minecraft.world.phys.Vec3 d : dirs) {
				BossFx.lane(level, GREEN, ground(aimFrom),
					ground(aimFrom.m_82549_(d.m_82490_(13))), 1.5);
			}
			if (t == 2) m_5496_(SoundEvents.f_12302_, 2f, 0.6f);
			return;
		}
		if (t == 20) {
			m_5496_(SoundEvents.f_11668_, 1.5f, 0.4f);
			ModNetwork.shake(level, m_20182_(), 20, 1f, 12);
			waveHit.clear();
		}
		int step = t - 20;
		if (step <= 12) {
			for (net.minecraft.world.phys.Vec3 d : dirs) {
				net.minecraft.world.phys.Vec3 p = aimFrom.m_82549_(d.m_82490_(1.5 + step));
				BlockPos below = BlockPos.m_274561_(p.f_82479_, m_20186_() - 0.5, p.f_82481_);
				level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, level.m_8055_(below)),
					p.f_82479_, m_20186_() + 0.3, p.f_82481_, 18, 0.5, 0.4, 0.5, 0.25);
				for (LivingEntity e : level.m_6443_(LivingEntity.class, new AABB(p, p).m_82377_(1.4, 2, 1.4),
					e -> e != this && !(e instanceof GoblinEntity) && e.m_6084_())) {
					// All three waves use the same set. An entity caught where two lanes overlap
					// is still hit just once.
					if (waveHit.add(e.m_19879_())) { // hit once across all three waves
						e.m_6469_(m_269291_().m_269333_(this), dmg(1.0f));
						e.m_20256_(e.m_20184_().m_82520_(0, 0.9, 0));
						e.f_19864_ = true;
					}
				}
			}
			if (step % 3 == 0) m_5496_(SoundEvents.f_11913_, 0.7f, 1.1f);
			return;
		}
		if (t >= 42) finish(28);
	}

	/** Throws his sword to the latched spot, where it hovers, then calls it back. */
	private void tickBoomerang(ServerLevel level) {
		int t = attackTicks;
		m_21573_().m_26573_();
		m_20334_(0, m_20184_().f_82480_, 0);
		if (t < 16) { // tell
			face(aimTo);
			if (t % 3 == 1) BossFx.lane(level, GREEN,
				ground(aimFrom), ground(aimTo), 1.6);
			if (t == 2) m_5496_(SoundEvents.f_12302_, 1.8f, 0.8f);
			return;
		}
		if (t == 16) { // the throw
			float damage = dmg(1.1f);
			// The held item is copied before the hand is emptied. The copy is restored on the
			// catch at tick 46, or by calmDown() if the fight ends first.
			heldSword = m_21205_().m_41777_();
			ItemStack shown = heldSword.m_41619_() ? new ItemStack(ModGoblins.GOBLIN_GREATSWORD.get())
				: heldSword.m_41777_(); // empty-handed, he still throws a greatsword
			m_8061_(net.minecraft.world.entity.EquipmentSlot.MAINHAND, ItemStack.f_41583_);
			ThrownWeaponEntity w = ModHerfestus.WEAPON.get().m_20615_(level);
			if (w != null) {
				net.minecraft.world.phys.Vec3 from = m_20182_().m_82520_(0, 1.6, 0);
				w.hover(this, shown, from, damage);
				w.launchAndHold(aimTo.m_82520_(0, 1, 0), 12);
				level.m_7967_(w);
				thrown = w;
			}
			m_6674_(net.minecraft.world.InteractionHand.MAIN_HAND);
			m_5496_(SoundEvents.f_12520_, 2f, 0.5f);
		}
		// The return lane, shown before the recall.
		if (t >= 26 && t < 34 && t % 3 == 1) BossFx.lane(level, GREEN,
			ground(aimTo), ground(m_20182_()), 1.6);
		// If the thrown weapon is gone by now there is no recall, but the attack still ends at
		// tick 46 and the sword is returned to his hand.
		if (t == 34 && thrown != null && thrown.m_6084_()) { // recall
			thrown.launch(m_20182_().m_82520_(0, 1.6, 0), 12);
			m_5496_(SoundEvents.f_12516_, 2f, 0.6f);
		}
		if (t >= 46) { // caught
			if (thrown != null) { thrown.m_146870_(); thrown = null; }
			if (!heldSword.m_41619_()) {
				m_8061_(net.minecraft.world.entity.EquipmentSlot.MAINHAND, heldSword);
				heldSword = ItemStack.f_41583_;
			}
			m_5496_(SoundEvents.f_11677_, 1.5f, 0.6f);
			finish(24);
		}
	}

	/** Leaps up, slams down and sends out up to three expanding rings that hit grounded targets. */
	private void tickBoneQuake(ServerLevel level) {
		int t = attackTicks;
		net.minecraft.world.phys.Vec3 c = m_20182_();
		if (t < 12) { // the tell under his feet
			m_21573_().m_26573_();
			m_20334_(0, m_20184_().f_82480_, 0);
			if (t % 3 == 0) ModNetwork.fx(level, new ModNetwork.Fx(5,
				c.f_82479_, Math.floor(c.f_82480_) + 0.05, c.f_82481_, 5, 1.0149952E7f, 0, 0, 8, -1));
			if (t == 2) m_5496_(SoundEvents.f_12363_, 2f, 0.6f);
			return;
		}
		if (t == 12) { // the leap
			m_20334_(0, 1.2, 0);
			this.f_19864_ = true;
		}
		// Once past the top of the leap (falling, not grounded), his downward speed is set to 1.4
		// per tick so the slam comes quickly.
		if (t > 16 && t < 40 && m_20184_().f_82480_ < 0 && !m_20096_()) {
			m_20334_(0, -1.4, 0); // the slam: down fast
		}
		// The rings.isEmpty() check lets the landing impact fire only once. After tick 40 he
		// counts as landed even if still airborne.
		if (t > 16 && rings.isEmpty() && (m_20096_() || t >= 40)) {
			// Landing: the impact itself hits, then the first ring starts.
			hit(level, c, 5.0, 1.6f, 1.6, true);
			ModNetwork.fx(level, new ModNetwork.Fx(17, c.f_82479_, Math.floor(c.f_82480_), c.f_82481_, 5, 14,
				f_19796_.m_188501_() * 100f, 0, 30, 0));
			ModNetwork.shake(level, c, 32, 1.6f, 16);
			level.m_8767_(ParticleTypes.f_123812_, c.f_82479_, c.f_82480_ + 0.5, c.f_82481_, 1, 0, 0, 0, 0);
			m_5496_(SoundEvents.f_11913_, 2f, 0.5f);
			addRing(level, c);
		}
		// Further rings start on ticks where (t - 17) is a multiple of 12, up to three in all. If
		// the landing falls on such a tick, a second ring is added in the same tick.
		if (!rings.isEmpty() && rings.size() < 3 && (t - 17) % 12 == 0) addRing(level, c);
		// Each ring hits grounded entities as its edge passes them, once per ring.
		for (int i = 0; i < rings.size(); i++) {
			double[] ring = rings.get(i);
			// The front grows 0.55 per tick and the hit edge trails it by 0.8. A ring starts
			// hitting once that edge reaches 1, about 4 ticks after it spawns, and stops past 18,
			// about 35 ticks in.
			ring[3] += 0.55; // front speed
			double r = ring[3] - 0.8; // trailing edge
			if (r < 1 || r > 18) continue;
			net.minecraft.world.phys.Vec3 o = new net.minecraft.world.phys.Vec3(ring[0], ring[1], ring[2]);
			for (LivingEntity e : level.m_6443_(LivingEntity.class, new AABB(o, o).m_82377_(19, 3, 19),
				ent -> ent != this && !(ent instanceof GoblinEntity) && ent.m_6084_()
						&& !(ent instanceof net.minecraft.world.entity.player.Player pl && (pl.m_7500_() || pl.m_5833_())))) {
				double d = Math.sqrt(e.m_20182_().m_82546_(o).m_165925_());
				// The hit window runs from 0.1 before to 0.7 past the entity's distance. That is
				// 0.8 wide, more than the 0.55 the ring moves per tick, so a grounded entity
				// inside the ring's reach cannot fall between two ticks.
				if (e.m_20096_() && r >= d - 0.1 && r <= d + 0.7 && Math.abs(e.m_20186_() - o.f_82480_) < 1.5
						&& ringHits.get(i).add(e.m_20148_())) { // once per victim per ring
					e.m_6469_(m_269291_().m_269333_(this), dmg(0.9f));
					e.m_20256_(e.m_20184_().m_82520_(0, 0.45, 0));
					e.f_19864_ = true;
				}
			}
		}
		// Landing is forced by tick 40, so rings is never empty after that. In practice the attack
		// ends at tick 90, and every ring lives until then.
		if (t >= 90 || (t > 60 && rings.isEmpty())) {
			rings.clear();
			ringHits.clear();
			finish(30);
		}
	}

	/** Entities each ring has hit (parallel to rings). */
	private final java.util.List<java.util.Set<java.util.UUID>> ringHits = new java.util.ArrayList<>();

	private void addRing(ServerLevel level, net.minecraft.world.phys.Vec3 c) {
		rings.add(new double[]{c.f_82479_, Math.floor(c.f_82480_), c.f_82481_, 0});
		ringHits.add(new java.util.HashSet<>());
		ModNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> this),
			new ModNetwork.GroundRing(c.f_82479_, Math.floor(c.f_82480_) + 0.05,
				c.f_82481_, 0.55f, 18f, 0x9AE040));
		m_5496_(SoundEvents.f_11668_, 1.4f, 0.5f);
	}

	/** The bone quake rings: [x, floor y, z, front distance]. */
	private final java.util.List<double[]> rings = new java.util.ArrayList<>();

	/** Pending falling blades: [x, y, z, tick due]. */
	private final java.util.List<double[]> blades = new java.util.ArrayList<>();

	private void tickBladeRain(ServerLevel level, @Nullable LivingEntity target) {
		int t = attackTicks;
		m_21573_().m_26573_();
		m_20334_(0, m_20184_().f_82480_, 0);
		if (target != null) face(target.m_20182_());
		if (t == 2) {
			m_5496_(SoundEvents.f_12302_, 2f, 0.6f);
			level.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20186_() + 3.5, m_20189_(), 30, 0.3, 1.0, 0.3, 0.05);
		}
		// Every 7 ticks, mark a spot where the target is heading; a blade falls there 14 ticks later.
		if (t >= 14 && t <= 49 && (t - 14) % 7 == 0 && target != null) {
			// The spot leads the target by four ticks of its horizontal speed; vertical speed is
			// ignored.
			net.minecraft.world.phys.Vec3 at = target.m_20182_().m_82549_(target.m_20184_().m_82542_(4, 0, 4));
			// The due time is an absolute tick stored in a double. Whole tick counts are exact
			// there, so the comparison below is exact.
			blades.add(new double[]{at.f_82479_, Math.floor(target.m_20186_()) + 0.05, at.f_82481_, f_19797_ + 14});
			ModNetwork.fx(level, new ModNetwork.Fx(5,
				at.f_82479_, Math.floor(target.m_20186_()) + 0.05, at.f_82481_, 2.5f, 1.6769136E7f, 0, 0, 14, -1));
			level.m_5594_(null, net.minecraft.core.BlockPos.m_274446_(at), SoundEvents.f_276532_,
				net.minecraft.sounds.SoundSource.HOSTILE, 1.5f, 1.4f);
		}
		// Drop every blade that is due.
		java.util.Iterator<double[]> it = blades.iterator();
		while (it.hasNext()) {
			double[] b = it.next();
			if (f_19797_ < b[3]) continue;
			it.remove();
			net.minecraft.world.phys.Vec3 at = new net.minecraft.world.phys.Vec3(b[0], b[1], b[2]);
			// the blade falls from 24 blocks up
			ModNetwork.fx(level, new ModNetwork.Fx(8,
				at.f_82479_, at.f_82480_ + 24.0, at.f_82481_, 0f, -24f, 0f, 0.9f, 6, 0xFFF0A0));
			ModNetwork.fx(level, new ModNetwork.Fx(12,
				at.f_82479_, at.f_82480_, at.f_82481_, 3.5f, 2f, 0, 0, 12, 0xFFE070));
			level.m_8767_(ParticleTypes.f_123813_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 1, 0, 0, 0, 0);
			level.m_8767_(ParticleTypes.f_123810_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 16, 0.6, 0.6, 0.6, 0.1);
			level.m_5594_(null, net.minecraft.core.BlockPos.m_274446_(at), SoundEvents.f_12521_,
				net.minecraft.sounds.SoundSource.HOSTILE, 1.2f, 1.4f);
			hit(level, at, 2.5, 1.3f, 0.8, true);
		}
		// The attack ends only after tick 69 and once every pending blade has fallen.
		if (t > 69 && blades.isEmpty()) finish(30);
	}

	@Override
	public boolean m_7327_(Entity target) {
		return false; // all his damage comes from his scripted attacks
	}

	@Override
	public void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		// Positions are saved as packed longs and read back with the matching unpack in m_7378_.
		if (home != null) tag.m_128356_("Home", home.m_121878_());
		tag.m_128405_("RestLeft", restLeft);
		tag.m_128379_("Resting", resting());
		tag.m_128405_("Defeats", defeats);
		tag.m_128405_("Population", population);
		tag.m_128379_("HadSmith", hadSmith);
		tag.m_128379_("HadShaman", hadShaman);
		tag.m_128379_("Armed", armed());
		tag.m_128405_("QuestGiven", questGiven);
		if (prince != null) tag.m_128362_("Prince", prince);
		if (builderHouse != null) tag.m_128356_("BuilderHouse", builderHouse.m_121878_());
		if (storage != null) tag.m_128356_("Storage", storage.m_121878_());
		if (mine != null) tag.m_128356_("Mine", mine.m_121878_());
		if (orchard != null) tag.m_128356_("Orchard", orchard.m_121878_());
	}

	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		if (tag.m_128441_("Home")) home = BlockPos.m_122022_(tag.m_128454_("Home"));
		restLeft = tag.m_128451_("RestLeft");
		defeats = tag.m_128451_("Defeats");
		population = tag.m_128451_("Population");
		hadSmith = tag.m_128471_("HadSmith");
		hadShaman = tag.m_128471_("HadShaman");
		this.f_19804_.m_135381_(ARMED, tag.m_128471_("Armed"));
		// ARMED must be restored before this check; bulkUp is called only when it is true.
		if (armed()) bulkUp(false); // no heal on load
		this.questGiven = tag.m_128451_("QuestGiven");
		// With no saved Prince, any earlier value is cleared.
		this.prince = tag.m_128403_("Prince") ? tag.m_128342_("Prince") : null;
		builderHouse = tag.m_128441_("BuilderHouse") ? BlockPos.m_122022_(tag.m_128454_("BuilderHouse")) : null;
		storage = tag.m_128441_("Storage") ? BlockPos.m_122022_(tag.m_128454_("Storage")) : null;
		mine = tag.m_128441_("Mine") ? BlockPos.m_122022_(tag.m_128454_("Mine")) : null;
		orchard = tag.m_128441_("Orchard") ? BlockPos.m_122022_(tag.m_128454_("Orchard")) : null;
		// returning and duelist are not saved. A king saved while walking home or dueling loads
		// idle.
		if (tag.m_128471_("Resting")) {
			this.f_19804_.m_135381_(RESTING, true);
			m_20124_(net.minecraft.world.entity.Pose.SLEEPING);
		}
	}

	@Override
	public boolean m_6785_(double distance) {
		return false;
	}

	@Override
	protected SoundEvent m_7515_() {
		// Returns no ambient sound while he rests.
		return resting() ? null : SoundEvents.f_12301_; // silent while asleep
	}

	@Override
	protected SoundEvent m_7975_(DamageSource source) {
		return SoundEvents.f_12304_;
	}

	@Override
	public float m_6100_() {
		return 1.15f;
	}

	@Override
	public boolean m_6094_() {
		// Not pushable while resting.
		return !resting() && super.m_6094_();
	}
}
