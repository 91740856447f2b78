/*
 * Registers the Primordial Forge portal block, the ember heart ore and item, and three world-gen
 * features on this class's own deferred registers, and runs a server tick check that turns a lava
 * pool in the void dimension into that portal. register() attaches the registers to the mod bus,
 * while the class-level EventBusSubscriber places the two static @SubscribeEvent handlers on the
 * Forge event bus. The tick handler gathers Light Heart item entities, finds a qualifying fluid
 * position under each, flood-fills the pool with lavaPool and replaces it with PORTAL blocks, then
 * plays sounds, spawns particles and messages nearby players.
 */
package com.ralsania.primordial;

import com.ralsania.voiddim.ModVoid;
import com.ralsania.voiddim.solar.ModSolar;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.Nullable;

/**
 * Primordial Forge dimension: its portal, ember heart ore and item, world-gen
 * features, and the check that opens a portal in a lava pool.
 */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class ModPrimordial {
	/**
	 * Must match the dimension's data location "ralsania:primordial_forge", or comparisons
	 * against this key never match a loaded level.
	 */
	public static final ResourceKey<Level> DIMENSION = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("ralsania", "primordial_forge"));

	/**
	 * These registers are separate from ForgeWorld's but share its namespace, so both classes'
	 * register() methods must be called.
	 */
	public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "ralsania");
	public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "ralsania");
	/** Custom world-gen features. */
	public static final DeferredRegister<Feature<?>> FEATURES = DeferredRegister.create(ForgeRegistries.FEATURES, "ralsania");
	/**
	 * All three features take NoneFeatureConfiguration, so placement data carries no settings for
	 * them.
	 */
	public static final RegistryObject<AnyOreFeature> ANY_ORE = FEATURES.register("any_ore", () -> new AnyOreFeature(NoneFeatureConfiguration.f_67815_));
	public static final RegistryObject<VolcanoFeature> VOLCANO = FEATURES.register("volcano", () -> new VolcanoFeature(NoneFeatureConfiguration.f_67815_));
	public static final RegistryObject<BurntTreeFeature> BURNT_TREE = FEATURES.register("burnt_tree", () -> new BurntTreeFeature(NoneFeatureConfiguration.f_67815_));

	/**
	 * PORTAL has no matching entry in ITEMS; within this code it is placed only by onPortalCheck.
	 */
	public static final RegistryObject<Block> PORTAL = BLOCKS.register("primordial_portal",
			() -> new PrimordialPortalBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283750_).m_60910_().m_60913_(-1.0F, 3600000.0F).m_60953_(s -> 15).m_60918_(SoundType.f_56744_).m_222994_()));

	/** Glowing ore that drops 3-7 experience when mined. */
	public static final RegistryObject<Block> EMBER_ORE = BLOCKS.register("ember_heart_ore",
			() -> new DropExperienceBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50730_).m_60913_(4.0F, 9.0F).m_60999_().m_60953_(s -> 7), UniformInt.m_146622_(3, 7)));
	/**
	 * EMBER_ORE.get() runs only when items are built, after blocks have registered.
	 */
	public static final RegistryObject<Item> EMBER_ORE_ITEM = ITEMS.register("ember_heart_ore", () -> new BlockItem(EMBER_ORE.get(), new Item.Properties()));

	/** Burns for 8000 ticks as furnace fuel. */
	public static final RegistryObject<Item> EMBER_HEART = ITEMS.register("ember_heart",
			() -> new Item(new Item.Properties().m_41497_(Rarity.RARE).m_41486_()) {
				@Override
				public int getBurnTime(ItemStack stack, @Nullable RecipeType<?> type) {
					// Returned for every recipe type, null included, so any fuel consumer gets the
					// same value.
					return 8000;
				}

				@Override
				public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
					// One gold line from the translation key is appended on each call, whatever
					// the level or flag.
					tooltip.add(Component.m_237115_("item.ralsania.ember_heart.desc").m_130940_(ChatFormatting.GOLD));
				}
			});

	private ModPrimordial() {
	}

	public static void register(IEventBus modBus) {
		// Only the three registers are attached here; the event handlers below reach the Forge bus
		// through the class annotation instead.
		BLOCKS.register(modBus);
		ITEMS.register(modBus);
		FEATURES.register(modBus);
	}

	/** Resets the ore feature once tags have been reloaded. */
	@SubscribeEvent
	public static void onTagsUpdated(net.minecraftforge.event.TagsUpdatedEvent event) {
		// Runs on each TagsUpdatedEvent, which can fire more than once in a session.
		AnyOreFeature.reset();
	}

	/**
	 * Every 4 ticks in the void dimension, a Light Heart item lying in a lava
	 * source consumes one heart and turns the connected lava-source pool into a
	 * Primordial portal, provided the pool has at least 9 blocks.
	 */
	@SubscribeEvent
	public static void onPortalCheck(TickEvent.LevelTickEvent event) {
		// Only the END phase passes, so the check runs once per tick rather than twice, and client
		// levels fail the ServerLevel pattern and are skipped.
		if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)
				|| (level.m_46467_() % 4L != 0L || level.m_46472_() != ModVoid.DIMENSION)) {
			return;
		}
		// Matches are gathered first and changed in a second loop, keeping the scan over the
		// level's entities apart from the stack, entity and block changes.
		java.util.List<ItemEntity> items = new java.util.ArrayList<>();
		for (Entity e : level.m_8583_()) {
			if (e instanceof ItemEntity it && it.m_32055_().m_150930_(ModSolar.LIGHT_HEART_ITEM.get())) {
				items.add(it);
			}
		}
		for (ItemEntity it : items) {
			BlockPos at = null;
			// Three candidate positions derived from the item entity are tried in order; the first
			// that passes the fluid test is used.
			for (BlockPos p : new BlockPos[] { it.m_20183_(), it.m_20183_().m_7495_(),
					BlockPos.m_274561_(it.m_20185_(), it.m_20186_() - 0.4, it.m_20189_()) }) {
				if (level.m_6425_(p).m_205070_(FluidTags.f_13132_) && level.m_6425_(p).m_76170_()) {
					at = p.m_7949_();
					break;
				}
			}
			// No candidate passed, so this item is skipped until a later pass.
			if (at == null) continue;
			java.util.List<BlockPos> pool = lavaPool(level, at);
			// A pool below 9 leaves both item and lava untouched for later passes: a 3x2 pool of 6
			// fails, a 3x3 pool of 9 opens.
			if (pool.size() < 9) continue;
			// Each entity opens at most one pool per pass, so a stack of several hearts keeps the
			// rest.
			it.m_32055_().m_41774_(1);
			if (it.m_32055_().m_41619_()) it.m_146870_();
			// Every position lavaPool returned, up to 64, is set to the portal's m_49966_ state.
			for (BlockPos p : pool) level.m_7731_(p, PORTAL.get().m_49966_(), 3);
			level.m_5594_(null, at, SoundEvents.f_11860_, SoundSource.BLOCKS, 1.5F, 0.6F);
			level.m_5594_(null, at, SoundEvents.f_11705_, SoundSource.BLOCKS, 2.0F, 0.5F);
			level.m_8767_(ParticleTypes.f_123756_, at.m_123341_() + 0.5, at.m_123342_() + 0.8, at.m_123343_() + 0.5, 60, 1.5, 0.3, 1.5, 0.0);
			level.m_8767_(ParticleTypes.f_123744_, at.m_123341_() + 0.5, at.m_123342_() + 1.0, at.m_123343_() + 0.5, 80, 1.5, 1.0, 1.5, 0.05);
			// Only players passing the m_123314_ test against 32.0 around the pool start receive
			// the message.
			for (ServerPlayer p : level.m_6907_()) {
				if (p.m_20183_().m_123314_(at, 32.0)) {
					p.m_5661_(Component.m_237115_("message.ralsania.primordial_open").m_130940_(ChatFormatting.GOLD), true);
				}
			}
		}
	}

	/** Contiguous lava-source pool around the start, flood-filled over the 4 neighbours, capped at 64. */
	private static java.util.List<BlockPos> lavaPool(ServerLevel level, BlockPos start) {
		// out collects the accepted positions, seen holds every position ever queued, and queue
		// drives a breadth-first fill from start.
		java.util.List<BlockPos> out = new java.util.ArrayList<>();
		java.util.Set<BlockPos> seen = new java.util.HashSet<>();
		java.util.ArrayDeque<BlockPos> queue = new java.util.ArrayDeque<>();
		queue.add(start);
		seen.add(start);
		// The cap stops the fill at 64 positions: in a 10x10 pool only the 64 reached first in
		// breadth-first order from start are returned, and the remaining 36 stay lava.
		while (!queue.isEmpty() && out.size() < 64) {
			BlockPos p = queue.poll();
			// Positions failing the fluid test are marked seen but not expanded, so the fill stops
			// at the pool's edge; only the four horizontal neighbours are tried, so the pool stays
			// on start's level.
			if (level.m_6425_(p).m_205070_(FluidTags.f_13132_) && level.m_6425_(p).m_76170_()) {
				out.add(p);
				for (net.minecraft.core.Direction d : net.minecraft.core.Direction.Plane.HORIZONTAL) {
					BlockPos n = p.m_121945_(d);
					// seen.add returns false for a position already queued, so each is queued
					// once; without it neighbouring positions would keep re-queuing each other.
					if (seen.add(n)) queue.add(n);
				}
			}
		}
		// Empty when start itself fails the fluid test.
		return out;
	}
}
