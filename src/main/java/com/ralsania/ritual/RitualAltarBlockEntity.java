/*
 * Holds a ritual altar's stored Nature energy and its one-item catalyst slot, and runs rituals
 * picked from a fixed table by matching that catalyst and the items on nearby pedestal block
 * entities. A player interaction checks the setup through find, pays the energy and sets the
 * running id and a progress counter. Each server tick then calls find again, and the ritual
 * collapses if it no longer resolves to the same entry. At the duration the altar consumes the
 * pedestal items, runs the ritual's effect and clears the catalyst. Only the catalyst and progress
 * are synced to clients, which count progress forward on their own to draw particles.
 */
package com.ralsania.ritual;

import com.ralsania.block.NatureEnergyReceiver;
import com.ralsania.block.PedestalBlockEntity;
import com.ralsania.build.ModBuild;
import com.ralsania.event.PurpleMoon;
import com.ralsania.event.SolarEclipse;
import com.ralsania.forge.ModForge;
import com.ralsania.item.ElementalArmorItem;
import com.ralsania.item.TrueBlocks;
import com.ralsania.primordial.ForgeWorld;
import com.ralsania.registry.ModExtras;
import com.ralsania.registry.ModItems;
import com.ralsania.skill.Skills;
import com.ralsania.voiddim.ModVoid;
import com.ralsania.voiddim.ModVoidMobs;
import com.ralsania.voiddim.eclipse.ModEclipse;
import com.ralsania.voiddim.eclipse.ModWyvernKing;
import com.ralsania.voiddim.solar.ModSolar;
import com.ralsania.voiddim.solar.ModSolarGear;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.Tags;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * The ritual altar: stores Nature energy and, with a catalyst in its slot and matching items on
 * the surrounding pedestals, runs a ritual over 100 ticks.
 */
public class RitualAltarBlockEntity extends BlockEntity implements NatureEnergyReceiver {

    /**
     * Upper bound on stored Nature energy, enforced in receiveNature. It equals the cost of the
     * most expensive ritual in the table, so that ritual needs a full altar.
     */
    public static final int ENERGY_MAX = 40_000;
    /** Ticks of ceremony before the result appears. */
    public static final int DURATION = 100;
    /**
     * Purple-tinted dust used for the beams drawn from each pedestal to the altar while a ritual
     * runs.
     */
    private static final DustParticleOptions LIGHT = new DustParticleOptions(new Vector3f(0.75F, 0.45F, 1.0F), 1.3F);

    /** What a finished ritual does besides placing its output item. */
    public interface Effect {
        /**
         * Called once, on the server, when a ritual reaches DURATION. Pedestal leftovers are
         * already set by then and the catalyst has not yet been cleared. The player is null when
         * nobody started the ritual or the starter is not online.
         */
        void run(ServerLevel level, RitualAltarBlockEntity altar, @Nullable ServerPlayer player);
    }

    /** One ritual: catalyst in the centre, matching pedestal items around, its energy cost. */
    public record Ritual(String id, Predicate<ItemStack> catalyst, boolean keepCatalyst,
                         List<Predicate<ItemStack>> items, int energy, Effect effect) {}

    /**
     * Builds a predicate that matches any stack of the given item, whatever its count or tag.
     */
    private static Predicate<ItemStack> is(Item item) {
        return stack -> stack.m_150930_(item);
    }

    /** Shorthand constructor for a construction orb ritual. */
    private static Ritual orb(String tier, Predicate<ItemStack> ore, RegistryObject<Item> result) {
        // Each construction orb ritual lists this essence four times after one fixed item, so it
        // has five requirements. Because that is more than four, find matches it against the ring
        // plus the corner pedestals, which needs at least five pedestals present.
        Predicate<ItemStack> essence = stack -> stack.m_150930_(ModItems.MANA_ESSENCE.get());
        // The id becomes "construction_orb_" plus the tier, so "iron" gives
        // "construction_orb_iron". That id is what gets saved while the ritual runs and is looked
        // up again by byId.
        return new Ritual("construction_orb_" + tier, ore, false,
                List.of(is(Items.f_42584_), essence, essence, essence, essence), 5_000,
                (level, altar, player) -> altar.output(new ItemStack(result.get())));
    }

    /**
     * Shared requirements for the furnace and eclipse-core rituals. FBRICK accepts either of two
     * brick blocks through their item forms.
     */
    private static final Predicate<ItemStack> SUN = s -> s.m_150930_(ModSolarGear.SUNSTEEL_INGOT.get());
    private static final Predicate<ItemStack> MITH = s -> s.m_150930_(ModForge.MITHRIL_INGOT.get());
    private static final Predicate<ItemStack> FBRICK = s -> s.m_150930_(ForgeWorld.FORGESTONE_BRICKS.get().m_5456_())
            || s.m_150930_(ModForge.REFINED_FORGESTONE_BRICKS.get().m_5456_());
    /**
     * A ritual with exactly this many requirements is a level-2 ritual. It is matched position by
     * position against the second circle rather than in any arrangement. In the shown table only
     * herfestus_furnace has twelve: its four sunsteel go on the (±3,±2) spots, the mithril on
     * (0,±2) and (±3,0), and the bricks on (±2,±1).
     */
    public static final int LEVEL2 = 12;

    /**
     * Order matters: find returns the first entry that matches. Several rituals share a catalyst,
     * such as the mana orb for rain, clear and storm, or the plain compass for both locators. So
     * the pedestal items alone decide which one starts, and an earlier entry whose lists also fit
     * would win.
     */
    public static final List<Ritual> RITUALS = List.of(
            // THE HERFESTUS FURNACE — a forge furnace with 4 sunsteel, 4 mithril and 4 forgestone bricks around it.
            new Ritual("herfestus_furnace", s -> s.m_150930_(ModForge.FORGE_FURNACE.get().m_5456_()), false,
                    List.of(SUN, SUN, SUN, SUN, MITH, MITH, MITH, MITH, FBRICK, FBRICK, FBRICK, FBRICK), 20_000,
                    (level, altar, player) -> altar.output(new ItemStack(ModForge.HERFESTUS_FURNACE.get()))),
            new Ritual("mana_orb", s -> s.m_150930_(ModItems.ELEMENTAL_DIAMOND.get()), false,
                    List.of(s -> s.m_150930_(ModItems.MANA_ESSENCE.get()), s -> s.m_150930_(ModItems.MANA_ESSENCE.get()),
                            s -> s.m_150930_(ModItems.MANA_ESSENCE.get()), s -> s.m_150930_(ModItems.MANA_ESSENCE.get())),
                    4_000, (level, altar, player) -> altar.output(new ItemStack(ModItems.MANA_ORB.get()))),
            new Ritual("rain", s -> s.m_150930_(ModItems.MANA_ORB.get()), false,
                    List.of(is(Items.f_42447_), is(Items.f_42447_), is(Items.f_42696_), is(Items.f_42696_)), 5_000,
                    (level, altar, player) -> level.m_8606_(0, 12_000, true, false)),
            new Ritual("clear", s -> s.m_150930_(ModItems.MANA_ORB.get()), false,
                    List.of(is(Items.f_42206_), is(Items.f_42206_), is(Items.f_42525_), is(Items.f_42525_)), 5_000,
                    (level, altar, player) -> {
                        // The weather call turns rain off for 12,000 ticks. The lines below then
                        // push a night-time clock to the next morning.
                        level.m_8606_(12_000, 0, false, false);
                        long t = level.m_46468_();
                        // Time within the current day. For example, t = 37,000 gives 13,000.
                        long timeOfDay = t % 24_000L;
                        // Only the second half of the day is moved. For t = 37,000, the new time
                        // is 37,000 − 13,000 + 24,000 + 1,000 = 49,000, which is 1,000 ticks into
                        // the following day. A time of day of 12,000 or less leaves the clock
                        // alone.
                        if (timeOfDay > 12_000L) level.m_8615_(t - timeOfDay + 24_000L + 1_000L);
                    }),
            new Ritual("storm", s -> s.m_150930_(ModItems.MANA_ORB.get()), false,
                    List.of(is(Items.f_151041_), is(Items.f_151041_), is(Items.f_42403_), is(Items.f_42403_)), 8_000,
                    (level, altar, player) -> level.m_8606_(0, 6_000, true, true)),
            // CONSTRUCTION ORBS — an iron/gold/diamond/netherite ingot or ore as catalyst, plus 4 mana essence.
            orb("iron", s -> s.m_204117_(Tags.Items.INGOTS_IRON) || s.m_204117_(Tags.Items.ORES_IRON), ModBuild.IRON_ORB),
            orb("gold", s -> s.m_204117_(Tags.Items.INGOTS_GOLD) || s.m_204117_(Tags.Items.ORES_GOLD), ModBuild.GOLD_ORB),
            orb("diamond", s -> s.m_204117_(Tags.Items.GEMS_DIAMOND) || s.m_204117_(Tags.Items.ORES_DIAMOND), ModBuild.DIAMOND_ORB),
            orb("netherite", s -> s.m_204117_(Tags.Items.INGOTS_NETHERITE) || s.m_150930_(Items.f_42792_), ModBuild.NETHERITE_ORB),
            // PURPLE MOON — forces the event.
            new Ritual("purple_moon", s -> s.m_150930_(Items.f_42545_), false,
                    List.of(is(Items.f_151049_), is(Items.f_151049_),
                            s -> s.m_150930_(ModItems.MANA_ESSENCE.get()), s -> s.m_150930_(ModItems.MANA_ESSENCE.get())),
                    15_000, (level, altar, player) -> PurpleMoon.force(level)),
            // ECLIPSE — forces a solar eclipse.
            new Ritual("eclipse", s -> s.m_150930_(ModExtras.LUNAR_FRAGMENT.get()), false,
                    List.of(is(Items.f_42206_), is(Items.f_42206_), is(Items.f_41999_), is(Items.f_41999_)), 15_000,
                    (level, altar, player) -> SolarEclipse.force(level)),
            // TRANSMUTATION — yields two elemental diamonds.
            new Ritual("transmutation", s -> s.m_150930_(Items.f_42415_), false,
                    List.of(s -> s.m_150930_(ModItems.MANA_ESSENCE.get()), s -> s.m_150930_(ModItems.MANA_ESSENCE.get()),
                            is(Items.f_42616_), is(Items.f_42616_)), 6_000,
                    (level, altar, player) -> altar.output(new ItemStack(ModItems.ELEMENTAL_DIAMOND.get(), 2))),
            // BLESSING — buffs every player within 12 blocks of the altar.
            new Ritual("blessing", s -> s.m_150930_(Items.f_42436_), false,
                    List.of(s -> s.m_150930_(ModItems.MANA_ESSENCE.get()), is(Items.f_42593_), is(Items.f_42402_),
                            is(Items.f_42501_)), 8_000, (level, altar, player) -> {
                        // The search box is the altar's block box grown by 12 on every side, so it
                        // is a cube rather than a sphere. It reaches 12 blocks vertically as well.
                        for (Player pl : level.m_45976_(Player.class, new AABB(altar.f_58858_).m_82400_(12))) {
                            // Each effect lasts 6,000 ticks. The first two use amplifier 1, which
                            // is level II; the last two use amplifier 0, which is level I.
                            pl.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 6_000, 1));
                            pl.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 6_000, 1));
                            pl.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 6_000, 0));
                            pl.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 6_000, 0));
                        }
                    }),
            // KNOWLEDGE — grants the player who started the ritual one skill point.
            new Ritual("knowledge", s -> s.m_150930_(Items.f_42517_), false,
                    List.of(s -> s.m_150930_(ModExtras.LUNAR_FRAGMENT.get()),
                            s -> s.m_150930_(ModExtras.LUNAR_FRAGMENT.get()),
                            s -> s.m_150930_(ModItems.MANA_ORB.get()),
                            s -> s.m_150930_(ModItems.MANA_ORB.get())), 20_000,
                    (level, altar, player) -> {
                        // When the starter is offline or unknown, the ritual still consumes its
                        // items and energy but grants nothing.
                        if (player != null) Skills.addPoints(player, 1, "message.ralsania.skill_reason_ritual");
                    }),
            // ELEMENTAL INFUSION — applies the first element found on the pedestals to the armour.
            new Ritual("elemental_armor",
                    s -> s.m_41720_() instanceof com.ralsania.item.ElementalArmorItem, false,
                    List.of(s -> armorElement(s) != null, s -> s.m_150930_(ModItems.ELEMENTAL_DIAMOND.get()),
                            s -> s.m_150930_(ModItems.MANA_ESSENCE.get()),
                            s -> s.m_150930_(ModItems.MANA_ESSENCE.get())), 8_000,
                    (level, altar, player) -> {
                        // Reads the snapshot of the ring pedestals taken before leftovers were
                        // applied, because the live pedestals may already hold only remainders.
                        // Ring order decides which element wins when several are present.
                        for (ItemStack s : altar.lastItems) {
                            String element = armorElement(s);
                            if (element != null) {
                                altar.output(com.ralsania.item.ElementalArmorItem.withElement(
                                        altar.catalyst.m_255036_(1), element));
                                // Only the first element found is applied, so at most one armour
                                // piece is output.
                                return;
                            }
                        }
                    }),
            new Ritual("awakened_star", s -> s.m_150930_(ModItems.MANA_STAR.get()), false,
                    List.of(s -> s.m_150930_(ModExtras.LUNAR_FRAGMENT.get()),
                            s -> ElementalArmorItem.elementOf(s) != null,
                            s -> s.m_150930_(ModItems.VOID_ESSENCE.get()), is(Items.f_42686_)), 25_000,
                    (level, altar, player) -> altar.output(new ItemStack(ModItems.AWAKENED_MANA_STAR.get()))),
            // CHAOS BLADE — reforges either beast sword, keeping its tag.
            new Ritual("chaos_blade",
                    s -> s.m_150930_(com.ralsania.leviathan.ModLeviathan.BEAST_SWORD.get())
                            || s.m_150930_(com.ralsania.leviathan.ModLeviathan.MANILIUM_BEAST_SWORD.get()), false,
                    List.of(is(com.ralsania.registry.ModItems.MANILIUM_INGOT.get()),
                            is(com.ralsania.registry.ModItems.MANILIUM_INGOT.get()),
                            is(com.ralsania.registry.ModItems.MANILIUM_INGOT.get()),
                            is(com.ralsania.registry.ModItems.MANILIUM_INGOT.get()),
                            is(com.ralsania.registry.ModItems.ELEMENTAL_DIAMOND.get()),
                            is(com.ralsania.registry.ModItems.ELEMENTAL_DIAMOND.get()),
                            is(com.ralsania.registry.ModItems.ELEMENTAL_DIAMOND.get()),
                            is(com.ralsania.registry.ModItems.ELEMENTAL_DIAMOND.get())), 30_000,
                    (level, altar, player) -> {
                        // The result is a fresh stack of the new item. Its tag is then replaced
                        // with a copy of the catalyst's tag, so data on the old sword carries
                        // over.
                        net.minecraft.world.item.ItemStack out =
                                new net.minecraft.world.item.ItemStack(
                                        com.ralsania.leviathan.ModLeviathan.CHAOS_BLADE.get());
                        // A catalyst without a tag leaves the new blade's default tag as it is.
                        if (altar.catalyst.m_41783_() != null) {
                            out.m_41751_(altar.catalyst.m_41783_().m_6426_());
                        }
                        altar.output(out);
                    }),
            // WILD MAGE CLOTH — a wolf pelt with four mana orbs and four mage cloths.
            new Ritual("wild_mage_cloth", s -> s.m_150930_(ModItems.WOLF_PELT.get()), false,
                    List.of(is(ModItems.MANA_ORB.get()), is(ModItems.MANA_ORB.get()),
                            is(ModItems.MANA_ORB.get()), is(ModItems.MANA_ORB.get()),
                            is(ModItems.MAGE_CLOTH.get()), is(ModItems.MAGE_CLOTH.get()),
                            is(ModItems.MAGE_CLOTH.get()), is(ModItems.MAGE_CLOTH.get())), 12_000,
                    (level, altar, player) -> altar.output(new ItemStack(ModItems.WILD_MAGE_CLOTH.get()))),
            // MANA TOTEM
            new Ritual("mana_totem", s -> s.m_150930_(Items.f_42747_), false, List.of(
                    is(ModItems.MANA_ORB.get()), is(ModItems.MANA_ORB.get()),
                    is(ModItems.MANILIUM_INGOT.get()), is(ModItems.MANA_STAR.get()),
                    is(ModVoid.ABYSSAL_CRYSTAL.get()), is(ModVoid.ABYSSAL_CRYSTAL.get()),
                    is(ModVoid.VOID_BAR.get()), is(ModVoid.VOID_BAR.get())), 30_000,
                    (level, altar, player) -> altar.output(new ItemStack(ModItems.MANA_TOTEM.get()))),
            // LOCATOR COMPASSES — a compass without a locator mode becomes a structure or biome locator.
            new Ritual("structure_compass", s -> s.m_150930_(Items.f_42522_)
                    && LocatorCompass.mode(s) == null, false, List.of(
                    s -> s.m_150930_(ModItems.MANA_ESSENCE.get()), s -> s.m_150930_(ModItems.MANA_ESSENCE.get()),
                    s -> s.m_150930_(ModItems.MANA_ESSENCE.get()), s -> s.m_150930_(ModItems.MANA_ESSENCE.get()),
                    is(Items.f_41863_), is(Items.f_41863_), is(Items.f_41863_), is(Items.f_41863_)), 8_000,
                    (level, altar, player) -> altar.output(LocatorCompass.make("structure"))),
            new Ritual("biome_compass", s -> s.m_150930_(Items.f_42522_)
                    && LocatorCompass.mode(s) == null, false, List.of(
                    s -> s.m_150930_(ModItems.MANA_ESSENCE.get()), s -> s.m_150930_(ModItems.MANA_ESSENCE.get()),
                    s -> s.m_150930_(ModItems.MANA_ESSENCE.get()), s -> s.m_150930_(ModItems.MANA_ESSENCE.get()),
                    s -> s.m_204117_(net.minecraft.tags.ItemTags.f_13143_), s -> s.m_204117_(net.minecraft.tags.ItemTags.f_13143_),
                    s -> s.m_204117_(net.minecraft.tags.ItemTags.f_13143_), s -> s.m_204117_(net.minecraft.tags.ItemTags.f_13143_)), 8_000,
                    (level, altar, player) -> altar.output(LocatorCompass.make("biome"))),
            new Ritual("solar_shield", s -> s.m_150930_(Items.f_42740_), false, List.of(
                    is(ModSolarGear.SUNSTEEL_INGOT.get()), is(ModSolarGear.SUNSTEEL_INGOT.get()),
                    is(ModSolarGear.SUNSTEEL_INGOT.get()), is(ModSolarGear.SUNSTEEL_INGOT.get()),
                    is(ModVoid.VOID_BAR.get()), is(ModVoid.VOID_BAR.get()),
                    is(ModVoid.VOID_BAR.get()), is(ModVoid.VOID_BAR.get())), 30_000, (level, altar, player) ->
                    altar.output(new ItemStack(ModSolarGear.SOLAR_SHIELD.get()))),
            new Ritual("radiant_sword", s -> s.m_150930_(ModSolarGear.SOLAR_SWORD.get()), false, List.of(
                    is(ModSolar.RADIANT_SOUL.get()), is(ModSolar.RADIANT_SOUL.get()),
                    is(ModVoidMobs.MOTH_WING.get()), is(ModVoidMobs.MOTH_WING.get())), 25_000, (level, altar, player) -> {
                // Same tag carry-over as the chaos blade: the radiant sword takes a copy of the
                // solar sword's tag when the catalyst has one.
                ItemStack out = new ItemStack(ModSolarGear.RADIANT_SWORD.get());
                if (altar.catalyst.m_41783_() != null) {
                    out.m_41751_(altar.catalyst.m_41783_().m_6426_());
                }
                altar.output(out);
            }),
            new Ritual("solar_wings", s -> s.m_150930_(Items.f_42741_), false, List.of(
                    is(ModVoidMobs.MOTH_WING.get()), is(ModVoidMobs.MOTH_WING.get()),
                    is(ModSolarGear.GLOWING_WING.get()), is(ModSolarGear.GLOWING_WING.get()),
                    is(ModSolarGear.SUNSTEEL_INGOT.get()), is(ModSolarGear.SUNSTEEL_INGOT.get())), 30_000, (level, altar, player) ->
                    altar.output(new ItemStack(ModSolarGear.SOLAR_WINGS.get()))),
            // THE SUN (block) — a light heart with four true fire blocks and four mana orbs; the full 40k energy.
            new Ritual("sun_block", s -> s.m_150930_(ModSolar.LIGHT_HEART_ITEM.get()), false, List.of(
                    RitualAltarBlockEntity::trueFire, RitualAltarBlockEntity::trueFire,
                    RitualAltarBlockEntity::trueFire, RitualAltarBlockEntity::trueFire,
                    is(ModItems.MANA_ORB.get()), is(ModItems.MANA_ORB.get()),
                    is(ModItems.MANA_ORB.get()), is(ModItems.MANA_ORB.get())), 40_000, (level, altar, player) ->
                    altar.output(new ItemStack(ModSolarGear.SUN_BLOCK.get()))),
            // ECLIPSE CORE — the eclipse heart with four sunsteel ingots and four lunar fragments.
            new Ritual("eclipse_core", s -> s.m_150930_(ModEclipse.HEART.get()), false, List.of(
                    SUN, SUN, SUN, SUN,
                    is(com.ralsania.registry.ModExtras.LUNAR_FRAGMENT.get()),
                    is(com.ralsania.registry.ModExtras.LUNAR_FRAGMENT.get()),
                    is(com.ralsania.registry.ModExtras.LUNAR_FRAGMENT.get()),
                    is(com.ralsania.registry.ModExtras.LUNAR_FRAGMENT.get())), 30_000, (level, altar, player) ->
                    altar.output(new ItemStack(ModWyvernKing.ECLIPSE_CORE.get()))),
            // SUNSTEEL BARDING — reforges the manilium barding into sunsteel, keeping its tag.
            new Ritual("sunsteel_wyvern_barding", s -> s.m_150930_(ModEclipse.BARDING_MANILIUM.get()), false, List.of(
                    is(ModSolar.SUNSTEEL_BLOCK.get().m_5456_()),
                    SUN, SUN, SUN, SUN,
                    is(Items.f_41913_), is(Items.f_41913_), is(Items.f_41913_)), 30_000, (level, altar, player) -> {
                // The sunsteel barding inherits the manilium barding's tag in the same way when
                // one exists.
                net.minecraft.world.item.ItemStack out =
                        new net.minecraft.world.item.ItemStack(ModEclipse.BARDING_SUNSTEEL.get());
                if (altar.catalyst.m_41783_() != null)
                    out.m_41751_(altar.catalyst.m_41783_().m_6426_());
                altar.output(out);
            }),
            // SOUL MIRROR — activates the inert mirror with an orb, an essence and a true block.
            new Ritual("soul_mirror", s -> s.m_150930_(ModItems.SOUL_MIRROR_INACTIVE.get()), false, List.of(
                    is(ModItems.MANA_ORB.get()), is(Items.f_42686_),
                    s -> s.m_150930_(ModItems.MANA_ESSENCE.get()),
                    com.ralsania.item.TrueBlocks::isTrue), 20_000, (level, altar, player) ->
                    altar.output(new ItemStack(ModItems.SOUL_MIRROR.get()))),
            // THE CRAFTING CONTROLLER — upgrades a plain storage controller.
            new Ritual("mana_crafting_controller",
                    s -> s.m_150930_(com.ralsania.storage.ModStorage.CONTROLLER_ITEM.get()), false, List.of(
                    is(Items.f_41960_), is(Items.f_41960_),
                    s -> s.m_150930_(ModItems.MANA_ESSENCE.get()),
                    s -> s.m_150930_(ModItems.MANA_ESSENCE.get())), 6_000, (level, altar, player) ->
                    altar.output(new ItemStack(com.ralsania.storage.ModStorage.CRAFTING_CONTROLLER_ITEM.get()))),
            // GOLEM SUMMONER — the boss element key is the catalyst and is kept. The altar returns a
            // ruin pedestal item set to the matching element.
            new Ritual("golem", RitualAltarBlockEntity::isGolemKey, true, List.of(
                    is(ModItems.MANA_ORB.get()), is(ModItems.MANA_ORB.get()),
                    is(ModItems.ELEMENTAL_DIAMOND.get()), is(ModItems.ELEMENTAL_DIAMOND.get())), 20_000,
                    (level, altar, player) -> {
                        // Golem is the only ritual with keepCatalyst set, so the key is still in
                        // the altar here and stays there afterwards. The element whose key matches
                        // it decides the output.
                        for (com.ralsania.boss.BossElement e : com.ralsania.boss.BossElement.values())
                            if (e.isKey(altar.catalyst)) {
                                net.minecraft.world.item.ItemStack summoner =
                                        new net.minecraft.world.item.ItemStack(com.ralsania.boss.ModBosses.RUIN_PEDESTAL_ITEM.get());
                                // Writes the element's name string under BlockStateTag, so the
                                // placed ruin pedestal takes that value as its "element" block
                                // property.
                                summoner.m_41698_("BlockStateTag").m_128359_("element", e.m_7912_());
                                altar.output(summoner);
                                return;
                            }
                    }));

    /** A fire block that is also a true block. */
    private static boolean trueFire(ItemStack s) {
        // Both tests must pass: a fire block that TrueBlocks does not count as true is rejected.
        return s.m_150930_(ModItems.FIRE_BLOCK.get()) && TrueBlocks.isTrue(s);
    }

    /** The element a pedestal item offers (void essence reads as void, void armour gives none), or null. */
    @Nullable
    private static String armorElement(ItemStack s) {
        // Void essence counts as the void element here even though it is not armour. This is the
        // only way the infusion can apply void.
        if (s.m_150930_(ModItems.VOID_ESSENCE.get())) return "void";
        String e = com.ralsania.item.ElementalArmorItem.elementOf(s);
        // A void element read from armour is turned into null, so void armour on a pedestal
        // neither satisfies the requirement nor is picked by the effect.
        return "void".equals(e) ? null : e;
    }

    /** True when the stack is the key of any boss element. */
    private static boolean isGolemKey(ItemStack stack) {
        // Returns on the first element whose key test passes. The golem effect loops the same way,
        // so both agree on which element a key belongs to.
        for (com.ralsania.boss.BossElement e : com.ralsania.boss.BossElement.values()) {
            if (e.isKey(stack)) return true;
        }
        return false;
    }

    /**
     * Holds at most one item; every path that fills it takes a single item. Empty means no
     * catalyst, and interact refuses to start a ritual then.
     */
    private ItemStack catalyst = ItemStack.f_41583_;
    /** What sat on the pedestals the moment the ritual ended — ritual effects read these. */
    private List<ItemStack> lastItems = List.of();

    /**
     * Spent at start, not at completion, so a ritual that collapses midway does not refund its
     * cost.
     */
    private int energy;
    /**
     * Zero means idle. It goes from 1 up to DURATION while running and is reset to 0 both on
     * completion and on collapse.
     */
    private int progress;
    @Nullable
    private String running;
    @Nullable
    private UUID starter;

    /** The catalyst slot as seen by pipes: input-only, bottom face closed. */
    private final IItemHandler handler = new IItemHandler() {
        // A single slot that mirrors the catalyst field directly, so pipe insertions and hand
        // interactions share the same state.
        @Override public int getSlots() { return 1; }
        @Override public ItemStack getStackInSlot(int slot) { return catalyst; }
        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // Refuses empty stacks, an occupied slot and a running ritual, and hands the whole
            // stack back in each case. So a pipe can only load a catalyst while the altar is idle
            // and empty.
            if (stack.m_41619_() || !catalyst.m_41619_() || progress > 0) return stack;
            if (!simulate) {
                // Takes one item. For a stack of 5, one becomes the catalyst and a stack of 4 is
                // returned below as the remainder.
                catalyst = stack.m_255036_(1);
                sync();
            }
            // Computed for simulate too, so the simulated remainder matches what a real insert
            // would leave.
            return stack.m_255036_(stack.m_41613_() - 1);
        }
        // Extraction always yields nothing, so pipes can never pull the catalyst back out. Only a
        // player can, through interact.
        @Override public ItemStack extractItem(int slot, int amount, boolean simulate) { return ItemStack.f_41583_; }
        @Override public int getSlotLimit(int slot) { return 1; }
        @Override public boolean isItemValid(int slot, ItemStack stack) { return true; }
    };
    /** Rebuilt in reviveCaps: a re-added TE must never hold an invalidated LazyOptional. */
    private LazyOptional<IItemHandler> handlerOpt = LazyOptional.of(() -> handler);
    /**
     * Which orientation of the second circle matched last. Only find sets it, and tick calls find
     * before reading it for particles or pedestal lookup. It is not saved, because find recomputes
     * it every running tick.
     */
    private boolean level2Rotated;

    @Override
    public <T> net.minecraftforge.common.util.LazyOptional<T> getCapability(net.minecraftforge.common.capabilities.Capability<T> cap, @Nullable Direction side) {
        // The slot is exposed on every side except DOWN. Other capabilities and the DOWN face fall
        // through to the default lookup.
        if (cap == net.minecraftforge.common.capabilities.ForgeCapabilities.ITEM_HANDLER && side != Direction.DOWN)
            return handlerOpt.cast();
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        // Invalidating the current optional tells holders the handler is gone. reviveCaps must
        // then build a new one, because an invalidated optional stays invalid.
        handlerOpt.invalidate();
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        // A fresh optional wraps the same handler instance, so the catalyst state behind it is
        // unchanged.
        handlerOpt = LazyOptional.of(() -> handler);
    }

    /**
     * The block entity type comes from the registry object, so construction requires registration
     * to have completed.
     */
    public RitualAltarBlockEntity(BlockPos pos, BlockState state) {
        super(ModExtras.RITUAL_ALTAR_ENTITY.get(), pos, state);
    }

    /**
     * Returns the live stack, not a copy. Callers that modify it change the altar's catalyst.
     */
    public ItemStack catalyst() { return catalyst; }
    public int progress() { return progress; }

    /**
     * Accepts only up to the free capacity. With energy at 39,000 and an offer of 5,000, it takes
     * 1,000 and returns 1,000. A negative offer or a full altar returns 0 and changes nothing.
     */
    @Override
    public int receiveNature(int amount) {
        int accepted = Math.max(0, Math.min(amount, ENERGY_MAX - energy));
        if (accepted > 0) {
            energy += accepted;
            // Marks the entity for saving but does not send a client update, since energy is not
            // part of the update tag.
            super.m_6596_();
        }
        return accepted;
    }

    /** The four ring spots, three blocks out per axis. */
    public List<BlockPos> pedestalPositions() {
        // The order of this list is the order used for ring item snapshots, beams and pedestal
        // lists everywhere in the class.
        BlockPos center = f_58858_;
        // Any of these four positions may lack a pedestal; pedestals() filters them out.
        return List.of(center.m_122013_(3), center.m_122020_(3), center.m_122030_(3), center.m_122025_(3));
    }

    /** The four ring pedestals plus the four diagonal corners two blocks out. */
    private List<PedestalBlockEntity> allPedestals() {
        // The ring pedestals come first and the corners after them. Position checks happen through
        // the level, so the list has between 0 and 8 entries.
        List<PedestalBlockEntity> out = new ArrayList<>(pedestals());
        BlockPos center = f_58858_;
        for (BlockPos corner : List.of(center.m_7918_(2, 0, 2), center.m_7918_(2, 0, -2),
                center.m_7918_(-2, 0, 2), center.m_7918_(-2, 0, -2))) {
            // Corners sit at (±2, ±2), diagonally between the ring spots, and are only consulted
            // for rituals with more than four requirements.
            if (f_58857_ != null && f_58857_.m_7702_(corner) instanceof PedestalBlockEntity ped) out.add(ped);
        }
        return out;
    }

    /**
     * Only positions that actually hold a pedestal block entity are kept, so a size below 4 means
     * the ring is incomplete.
     */
    private List<PedestalBlockEntity> pedestals() {
        List<PedestalBlockEntity> out = new ArrayList<>();
        for (BlockPos pos : pedestalPositions()) {
            if (f_58857_ != null && f_58857_.m_7702_(pos) instanceof PedestalBlockEntity ped) out.add(ped);
        }
        return out;
    }

    /** True when the items (in any arrangement) satisfy the requirement list, one item each. */
    private static boolean matches(List<ItemStack> items, List<Predicate<ItemStack>> wanted) {
        // One flag per item; a flagged item is already assigned to a requirement and cannot serve
        // a second one.
        boolean[] used = new boolean[items.size()];
        return match(items, wanted, 0, used);
    }

    /** The pedestals whose items fill the requirement list, one each; empty when none fit. */
    private static List<PedestalBlockEntity> matchedPedestals(List<PedestalBlockEntity> peds, List<Predicate<ItemStack>> wanted) {
        // Same search as matches, but the used flags left by a successful search say which
        // pedestals were assigned. With 8 pedestals and 6 requirements, exactly the 6 assigned
        // ones are returned and the other 2 keep their items.
        List<ItemStack> items = peds.stream().map(PedestalBlockEntity::getItem).toList();
        boolean[] used = new boolean[items.size()];
        List<PedestalBlockEntity> out = new ArrayList<>();
        // On failure the flags are all cleared again by the backtracking, so an empty list is
        // returned.
        if (!match(items, wanted, 0, used)) return out;
        for (int k = 0; k < peds.size(); k++) if (used[k]) out.add(peds.get(k));
        return out;
    }

    /**
     * Backtracking assignment: requirement i tries each unused item in turn, and the rest are
     * matched recursively. Suppose requirements are [P, Q], item X passes both and Y passes only
     * P. X is first taken for P, Q then fails, X is released and Y is tried for P, and X finally
     * fills Q.
     */
    private static boolean match(List<ItemStack> items, List<Predicate<ItemStack>> wanted, int i, boolean[] used) {
        // All requirements are filled. Extra items beyond the requirement count are simply
        // ignored.
        if (i == wanted.size()) return true;
        for (int k = 0; k < items.size(); k++) {
            if (used[k] || !wanted.get(i).test(items.get(k))) continue;
            used[k] = true;
            if (match(items, wanted, i + 1, used)) return true;
            // Undoing the flag before trying the next item lets it stay free for a later
            // requirement. On success the flags are left set on purpose, for matchedPedestals.
            used[k] = false;
        }
        return false;
    }

    /**
     * The second ritual circle's twelve positions, in the order of a level-2 ritual's items;
     * {@code rotated} swaps the x and z offsets.
     */
    public List<BlockPos> level2Positions(boolean rotated) {
        // Offsets are (x, z) from the altar, listed in the order a twelve-item ritual's
        // requirements must follow. There are four outer corners, two spots on the z axis, two on
        // the x axis, and four inner spots.
        int[][] offs = {{-3, -2}, {3, -2}, {-3, 2}, {3, 2},
                {0, -2}, {0, 2},
                {-3, 0}, {3, 0},
                {-2, -1}, {2, -1}, {-2, 1}, {2, 1}};
        List<BlockPos> out = new ArrayList<>();
        for (int[] o : offs) {
            // With rotation, (-3, -2) becomes x = -2, z = -3. This lets the same circle be built
            // turned by a quarter.
            out.add(rotated ? f_58858_.m_7918_(o[1], 0, o[0]) : f_58858_.m_7918_(o[0], 0, o[1]));
        }
        return out;
    }

    /** All twelve level-2 forge pedestals at this rotation, or null unless every one is there. */
    @Nullable
    private List<PedestalBlockEntity> level2Pedestals(boolean rotated) {
        // Returns on the first missing spot, so a partly built circle yields null rather than a
        // partial list.
        List<PedestalBlockEntity> out = new ArrayList<>();
        for (BlockPos pos : level2Positions(rotated)) {
            if (f_58857_ == null || !(f_58857_.m_7702_(pos) instanceof PedestalBlockEntity ped)
                    || !ped.m_58900_().m_60713_(ModForge.FORGE_PEDESTAL.get())) return null;
            // The list keeps the position order, so index i always pairs with requirement i in
            // find.
            out.add(ped);
        }
        return out;
    }

    /** The level-2 rituals are findable only on a built second circle. */
    private boolean hasLevel2() { return level2Pedestals(false) != null || level2Pedestals(true) != null; }

    /**
     * First ritual whose catalyst and items match the current loadout: level-2 rituals need the
     * twelve second-circle pedestals in order, the rest need the four ring pedestals, and rituals
     * with more than four items match against the ring plus the corner pedestals.
     */
    @Nullable
    private Ritual find() {
        // Level-2 rituals are tried first and in both orientations. A ritual only reaches the
        // orientation loop if its catalyst passes.
        for (Ritual r : RITUALS) {
            if (r.items().size() != LEVEL2 || !r.catalyst().test(catalyst)) continue;
            for (boolean rotated : new boolean[]{false, true}) {
                List<PedestalBlockEntity> level2 = level2Pedestals(rotated);
                if (level2 == null) continue;
                boolean ok = true;
                // Stops at the first mismatching index; unlike the ring, the arrangement here is
                // fixed.
                for (int i = 0; i < LEVEL2 && ok; i++) {
                    ok = r.items().get(i).test(level2.get(i).getItem());
                }
                // Records the orientation that matched, for the particle beams and for consuming
                // items at completion.
                if (ok) { level2Rotated = rotated; return r; }
            }
        }
        List<PedestalBlockEntity> peds = pedestals();
        // The ring needs all four pedestals even for rituals that also use corners, so a ritual
        // with more than four requirements never starts without a full ring.
        if (peds.size() < 4) return null;
        List<ItemStack> items = peds.stream().map(PedestalBlockEntity::getItem).toList();
        for (Ritual r : RITUALS) {
            // Twelve-item rituals were handled above and are never tried against the ring.
            if (r.items().size() == LEVEL2) continue;
            boolean big = r.items().size() > 4;
            // The corner lookup is redone for each big ritual, whichever of them is being tested.
            List<ItemStack> all = big
                    ? allPedestals().stream().map(PedestalBlockEntity::getItem).toList()
                    : items;
            // A small ritual must use all four ring items, since it has four requirements for four
            // items. A big ritual only needs enough pedestals and a valid assignment among them.
            if (r.catalyst().test(catalyst) && (big
                    ? all.size() >= r.items().size() && matches(all, r.items())
                    : matches(items, r.items()))) return r;
        }
        return null;
    }

    @Nullable
    private static Ritual byId(@Nullable String id) {
        // The id is compared with equals on the table side, so a null id matches nothing and
        // returns null.
        for (Ritual r : RITUALS) if (r.id().equals(id)) return r;
        return null;
    }

    /**
     * The order of checks matters. A running ritual blocks everything; then come placing or taking
     * the catalyst; and only an empty, non-sneaking hand or a failed take reaches ritual start.
     */
    void interact(Player player, ItemStack held) {
        if (progress > 0) {
            player.m_5661_(Component.m_237115_("message.ralsania.ritual_running"), true);
            return;
        }
        // Catalyst handling first: empty-handed shift takes it back, a held item becomes it.
        if (!held.m_41619_() && catalyst.m_41619_()) {
            // Splitting takes one item out of the held stack, so the player's stack shrinks by
            // one.
            catalyst = held.m_41620_(1);
            sync();
            f_58857_.m_5594_(null, f_58858_, SoundEvents.f_11859_, SoundSource.BLOCKS, 1f, 1.2f);
            return;
        }
        // Taking the catalyst back requires sneaking with an empty hand. An empty hand without
        // sneaking falls through to try a ritual.
        if (held.m_41619_() && player.m_6144_() && !catalyst.m_41619_()) {
            player.m_150109_().m_150079_(catalyst);
            catalyst = ItemStack.f_41583_;
            sync();
            return;
        }
        // A held item with a catalyst already present ends here with no message.
        if (!held.m_41619_()) return; // rituals start only from an empty hand
        // Either a full four-pedestal ring or a complete second circle in either orientation is
        // enough to continue.
        if (pedestals().size() < 4 && !hasLevel2()) {
            player.m_5661_(Component.m_237115_("message.ralsania.ritual_pedestals").m_130940_(ChatFormatting.RED), false);
            return;
        }
        if (catalyst.m_41619_()) {
            // With no catalyst, the interaction reports stored energy against the maximum instead
            // of starting anything.
            player.m_5661_(Component.m_237110_("message.ralsania.ritual_energy", energy, ENERGY_MAX), true);
            return;
        }
        Ritual r = find();
        if (r == null) {
            player.m_5661_(Component.m_237115_("message.ralsania.ritual_unknown").m_130940_(ChatFormatting.RED), true);
            f_58857_.m_5594_(null, f_58858_, SoundEvents.f_11937_, SoundSource.BLOCKS, 0.6f, 1.4f);
            return;
        }
        // The cost is checked only after a recipe is found, so the message names that ritual's
        // exact requirement.
        if (energy < r.energy()) {
            player.m_5661_(Component.m_237110_("message.ralsania.ritual_no_energy", energy, r.energy())
                    .m_130940_(ChatFormatting.RED), true);
            return;
        }
        // Energy is deducted immediately, and progress = 1 marks the ritual as running; tick
        // advances it from here.
        energy -= r.energy();
        running = r.id();
        // The starter's UUID is stored rather than the player object, so it survives saving and
        // reconnection.
        starter = player.m_20148_();
        progress = 1;
        player.m_5661_(Component.m_237110_("message.ralsania.ritual_start",
                Component.m_237115_("ritual.ralsania." + r.id())).m_130940_(ChatFormatting.LIGHT_PURPLE), true);
        f_58857_.m_5594_(null, f_58858_, SoundEvents.f_11736_, SoundSource.BLOCKS, 1.5f, 0.8f);
        // Sends the new progress to clients so they start counting along and drawing particles.
        sync();
    }

    /** Output goes into an item handler below when there is one, otherwise it pops out on top. */
    void output(ItemStack stack) {
        // The block directly below is asked for an item handler through its UP face, and as much
        // as possible is inserted there.
        if (f_58857_ != null) {
            BlockEntity below = f_58857_.m_7702_(f_58858_.m_7495_());
            if (below != null) {
                Optional<IItemHandler> cap = below.getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.UP).resolve();
                if (cap.isPresent()) {
                    stack = ItemHandlerHelper.insertItemStacked(cap.get(), stack, false);
                    // Fully inserted output stops here. Any remainder falls through to be spawned
                    // as an entity.
                    if (stack.m_41619_()) return;
                }
            }
        }
        if (f_58857_ != null) {
            // Spawns at the centre of the block, 1.2 above its base, with a small upward push of
            // 0.2 on the y axis.
            ItemEntity e = new ItemEntity(f_58857_, f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 1.2,
                    f_58858_.m_123343_() + 0.5, stack);
            e.m_20334_(0, 0.2, 0);
            f_58857_.m_7967_(e);
        }
    }

    /**
     * Called on both sides. The client only draws effects, while the server validates, advances
     * and completes the ritual.
     */
    void tick(Level level, BlockPos pos) {
        if (progress <= 0) {
            // Idle: a resting catalyst gives off particles above the altar.
            if (level.f_46443_ && !catalyst.m_41619_() && level.f_46441_.m_188503_(4) == 0) {
                level.m_7106_(ParticleTypes.f_123809_, pos.m_123341_() + 0.5, pos.m_123342_() + 1.8,
                        pos.m_123343_() + 0.5, level.f_46441_.m_188583_() * 0.5, -0.5, level.f_46441_.m_188583_() * 0.5);
            }
            return;
        }

        if (level.f_46443_) {
            // The client has no ritual id or items, only the synced progress, so it increments
            // locally and relies on sync() for resets.
            progress++; // the client just counts along
            return;
        }
        ServerLevel server = (ServerLevel) level;
        // The id is resolved afresh each tick, so a saved id missing from the table collapses the
        // ritual on its first tick after load.
        Ritual r = byId(running);
        // The ritual must still be valid: catalyst present and recipe still matching, or it collapses.
        if (r == null || !r.catalyst().test(catalyst) || find() != r) {
            progress = 0;
            running = null;
            server.m_5594_(null, pos, SoundEvents.f_11738_, SoundSource.BLOCKS, 1.5f, 1f);
            server.m_8767_(ParticleTypes.f_123762_, pos.m_123341_() + 0.5, pos.m_123342_() + 1.2,
                    pos.m_123343_() + 0.5, 30, 0.4, 0.3, 0.4, 0.02);
            sync();
            return;
        }
        progress++;
        Vec3 top = Vec3.m_82512_(pos).m_82520_(0, 0.9, 0);
        // Ranges from 0.01 at progress 1 up to 1.0 at DURATION, and drives beam positions, spiral
        // size and sound pitch.
        float fraction = progress / (float) DURATION;

        // Particle beams from each pedestal to the altar, plus a spiral closing in over it.
        if (progress % 2 == 0) {
            // A level-2 ritual draws beams from the twelve second-circle spots in the recorded
            // orientation; all others use the four ring spots, even when corners supplied items.
            for (BlockPos p : (r.items().size() == LEVEL2 ? level2Positions(level2Rotated) : pedestalPositions())) {
                Vec3 from = Vec3.m_82512_(p).m_82520_(0, 0.8, 0);
                for (int k = 0; k < 3; k++) {
                    // Three points per beam, each 0.05 further along and clamped to the altar top.
                    // At fraction 0.5 they sit at 50%, 55% and 60% of the way from the pedestal.
                    Vec3 point = from.m_165921_(top, Math.min(1, fraction + k * 0.05));
                    // The sine term lifts the beam into an arch that peaks 1 block high at
                    // progress 50 and flattens again at both ends.
                    server.m_8767_(LIGHT, point.f_82479_, point.f_82480_ + Math.sin(fraction * Math.PI) * 1.0,
                            point.f_82481_, 1, 0.02, 0.02, 0.02, 0);
                }
                server.m_8767_(ParticleTypes.f_123810_, from.f_82479_, from.f_82480_, from.f_82481_, 1, 0.1, 0.1, 0.1, 0.01);
            }
            double angle = progress * 0.3;
            // The spiral tightens from 2.6 at the start to 0.4 at the end. At progress 50, for
            // example, it is 2.2 × 0.5 + 0.4 = 1.5, while the particle rises 1.5 × fraction above
            // the top.
            double radius = 2.2 * (1 - fraction) + 0.4;
            server.m_8767_(ParticleTypes.f_123771_,
                    top.f_82479_ + Math.cos(angle) * radius, top.f_82480_ + fraction * 1.5,
                    top.f_82481_ + Math.sin(angle) * radius, 2, 0, 0, 0, 0);
        }
        if (progress % 20 == 0) {
            // Plays every 20 ticks with rising pitch: 0.8 at progress 20 and 1.6 at progress 100.
            server.m_5594_(null, pos, SoundEvents.f_11737_, SoundSource.BLOCKS, 1.5f, 0.6f + fraction);
        }

        if (progress >= DURATION) {
            // The ring items are copied before any leftover is set, because effects such as the
            // infusion must see what was consumed.
            lastItems = pedestals().stream().map(ped -> ped.getItem().m_41777_()).toList();
            // Consumption mirrors matching. Level-2 rituals use the twelve circle pedestals, big
            // rituals only the pedestals their assignment used, and small rituals all four ring
            // pedestals.
            List<PedestalBlockEntity> used = (r.items().size() == LEVEL2) ? level2Pedestals(level2Rotated)
                    : (r.items().size() > 4 ? matchedPedestals(allPedestals(), r.items()) : pedestals());
            // Elemental items feeding an infusion or awakening survive with a 70% chance each.
            for (PedestalBlockEntity ped : used == null ? List.<PedestalBlockEntity>of() : used) {
                ItemStack s = ped.getItem();
                if (("elemental_armor".equals(r.id()) || "awakened_star".equals(r.id()))
                        && com.ralsania.item.ElementalArmorItem.elementOf(s) != null
                        && server.f_46441_.m_188501_() < 0.7f) {
                    ped.setLeftover(s); // not consumed: the slot keeps what it was
                } else {
                    // Consumed, leaving only its crafting remainder.
                    ped.setLeftover(s.hasCraftingRemainingItem() ? s.getCraftingRemainingItem() : ItemStack.f_41583_);
                }
            }
            // Looks the starter up by UUID among players in this level. An offline player or one
            // in another level gives null, which the effect receives.
            ServerPlayer starter = this.starter == null ? null
                    : (ServerPlayer) server.m_46003_(this.starter);
            // Runs before the catalyst is cleared, because several effects read or copy
            // altar.catalyst.
            r.effect().run(server, this, starter);
            // Only a ritual marked keepCatalyst, such as golem, leaves its catalyst for the next
            // run.
            if (!r.keepCatalyst()) catalyst = ItemStack.f_41583_;
            progress = 0;
            running = null;
            server.m_5594_(null, pos, SoundEvents.f_11862_, SoundSource.BLOCKS, 1.5f, 1f);
            server.m_5594_(null, pos, SoundEvents.f_12513_, SoundSource.BLOCKS, 0.6f, 1.4f);
            server.m_8767_(ParticleTypes.f_123767_, top.f_82479_, top.f_82480_ + 0.5, top.f_82481_, 60, 0.4, 0.8, 0.4, 0.4);
            // A visual-only lightning bolt, tagged "MBVisual".
            net.minecraft.world.entity.LightningBolt bolt =
                    EntityType.f_20465_.m_20615_(server);
            if (bolt != null) {
                bolt.m_6027_(top.f_82479_, pos.m_123342_() + 1, top.f_82481_);
                // Marked visual only, so it shows and sounds but does no lightning damage. The
                // persistent tag lets other handlers recognise it.
                bolt.m_20874_(true);
                bolt.getPersistentData().m_128379_("MBVisual", true);
                server.m_7967_(bolt);
            }
            // Pushes the cleared catalyst and zero progress to clients, which stops their local
            // counting.
            sync();
        }
    }

    private void sync() {
        m_6596_();
        // Flag 3 both notifies neighbours and sends the block update to clients, which delivers
        // the packet built from the update tag below.
        if (f_58857_ != null) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // An empty catalyst is left out of the tag, and load reads a missing key as empty.
        if (!catalyst.m_41619_()) tag.m_128365_("Catalyst", catalyst.m_41739_(new CompoundTag()));
        tag.m_128405_("Energy", energy);
        tag.m_128405_("Progress", progress);
        if (running != null) tag.m_128359_("Ritual", running);
        // Energy, progress, ritual id and starter are all saved, so a ritual resumes after reload.
        // Orientation is not saved, since find recomputes it on the next tick.
        if (starter != null) tag.m_128362_("Starter", starter);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Missing keys fall back to empty, 0 or null, so a tag without a ritual loads as an idle
        // altar.
        catalyst = tag.m_128441_("Catalyst") ? ItemStack.m_41712_(tag.m_128469_("Catalyst")) : ItemStack.f_41583_;
        energy = tag.m_128451_("Energy");
        progress = tag.m_128451_("Progress");
        running = tag.m_128441_("Ritual") ? tag.m_128461_("Ritual") : null;
        starter = tag.m_128403_("Starter") ? tag.m_128342_("Starter") : null;
    }

    @Override
    public CompoundTag m_5995_() {
        // Carries only what clients draw: the catalyst for display and idle particles, and
        // progress for the running effects.
        CompoundTag tag = new CompoundTag();
        if (!catalyst.m_41619_()) tag.m_128365_("Catalyst", catalyst.m_41739_(new CompoundTag()));
        tag.m_128405_("Progress", progress);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        // The packet takes its contents from the update tag, so it carries only catalyst and
        // progress.
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }
}
