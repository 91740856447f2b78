/*
 * Defines ore-vision effects and the potions that grant them. vision() registers three things for
 * one ore: an OreVisionEffect holding a block-state predicate, plus a normal and a long potion. It
 * bundles them with a brewing ingredient into a Vision record. ALL lists the eight visions and
 * drives both the creative-tab listing and the brewing recipes, while shows lets other code test a
 * block state against an effect's predicate. ALL must be declared after the Vision constants
 * because static fields initialise in order, and registerBrewing resolves RegistryObjects, so it
 * needs registration to have finished.
 */
package com.ralsania.registry;

import com.ralsania.voiddim.ModVoid;
import com.ralsania.voiddim.solar.ModSolar;
import com.ralsania.voiddim.solar.ModSolarGear;

import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.Tags;
import net.minecraftforge.common.brewing.BrewingRecipeRegistry;
import net.minecraftforge.common.crafting.StrictNBTIngredient;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Vision potions: each effect carries a predicate for the ore block states it
 * reveals.
 */
public class ModPotions {

    /**
     * This register is separate from ModEffects.EFFECTS but uses the same registry and namespace,
     * so effect names across both classes must differ.
     */
    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "ralsania");
    public static final DeferredRegister<Potion> POTIONS =
            DeferredRegister.create(ForgeRegistries.POTIONS, "ralsania");

    /** the effect carries which block states it reveals. */
    public static class OreVisionEffect extends MobEffect {
        /**
         * Set once in the constructor and never replaced, so one effect always reveals the same
         * set of states.
         */
        private final Predicate<BlockState> ores;

        public OreVisionEffect(int color, Predicate<BlockState> ores) {
            super(MobEffectCategory.BENEFICIAL, color);
            this.ores = ores;
        }

        public boolean shows(BlockState state) {
            return ores.test(state);
        }

        /**
         * A public wrapper over the inherited m_19484_.
         */
        public int color() {
            return this.m_19484_();
        }
    }

    /** a complete vision set for one ore: effect, potion, long potion, and the
     *  item brewed into water bottles to make it. */
    public record Vision(RegistryObject<MobEffect> effect, RegistryObject<Potion> potion,
            RegistryObject<Potion> longPotion, Supplier<Item> ingredient) {}

    /**
     * Both durations go to MobEffectInstance, which counts them in ticks.
     */
    public static final int DURATION = 3600;       // 3 minutes
    public static final int LONG_DURATION = 9600;  // 8 minutes

    private static Vision vision(String name, int color, Predicate<BlockState> ores,
                                 Supplier<Item> ingredient) {
        // The potion suppliers call effect.get() inside their lambdas. The effect is therefore
        // only looked up when the potion registry is filled, not when vision() runs.
        RegistryObject<MobEffect> effect = EFFECTS.register(name, () -> new OreVisionEffect(color, ores));
        var potion = POTIONS.register(name, () -> new Potion(name, new MobEffectInstance(effect.get(), DURATION)));
        // The long variant is registered as "long_" + name but passes the same name to Potion.
        // "iron_vision" and "long_iron_vision" therefore both carry "iron_vision".
        var longPotion = POTIONS.register("long_" + name, () -> new Potion(name, new MobEffectInstance(effect.get(), LONG_DURATION)));
        return new Vision(effect, potion, longPotion, ingredient);
    }

    /** Adds every vision potion, normal and long, in each bottle type. */
    public static void addToCreativeTab(CreativeModeTab.Output output) {
        // With three bottle items and eight visions this outputs 3 × 8 × 2 = 48 stacks, ordered by
        // bottle first, then by the order of ALL.
        for (var bottle : List.of(Items.f_42589_, Items.f_42736_, Items.f_42739_)) {
            for (var v : ALL) {
                output.m_246342_(PotionUtils.m_43549_(
                        new ItemStack(bottle), v.potion().get()));
                output.m_246342_(PotionUtils.m_43549_(
                        new ItemStack(bottle), v.longPotion().get()));
            }
        }
    }

    /**
     * Predicates and ingredient suppliers that refer to other classes' RegistryObjects call get()
     * only when they are tested or supplied, not when the Vision is created.
     */
    public static final Vision MANA = vision("mana_vision", 0x3FA9FF,
            s -> s.m_60713_(ModBlocks.MANA_ORE.get()) || s.m_60713_(ModVoid.VOID_MANA_ORE.get()), () -> ModItems.MANA_ORB.get());
    /**
     * Tag-based predicates match any block in the Forge ore tag, so blocks from other mods that
     * join the tag are revealed too.
     */
    public static final Vision DIAMOND = vision("diamond_vision", 0x5EF2E6,
            s -> s.m_204336_(Tags.Blocks.ORES_DIAMOND), () -> Items.f_41959_);
    public static final Vision IRON = vision("iron_vision", 0xE0B89A,
            s -> s.m_204336_(Tags.Blocks.ORES_IRON), () -> Items.f_41913_);
    public static final Vision GOLD = vision("gold_vision", 0xFFD23A,
            s -> s.m_204336_(Tags.Blocks.ORES_GOLD), () -> Items.f_41912_);
    /**
     * Either the single-block check or the tag check is enough to match.
     */
    public static final Vision NETHERITE = vision("netherite_vision", 0xB0704A,
            s -> s.m_60713_(Blocks.f_50722_) || s.m_204336_(Tags.Blocks.ORES_NETHERITE_SCRAP), () -> Items.f_42418_);
    public static final Vision VOID = vision("void_vision", 0x8A3AD8,
            s -> s.m_60713_(ModVoid.VOID_ORE.get()) || s.m_60713_(ModVoid.DEEP_VOID_ORE.get()), () -> ModVoid.VOID_BAR.get());
    public static final Vision ABYSSAL = vision("abyssal_vision", 0x3AD0E8,
            s -> s.m_60713_(ModVoid.ABYSSAL_CRYSTAL_ORE.get()), () -> ModVoid.ABYSSAL_CRYSTAL.get());
    public static final Vision SUNSTEEL = vision("sunsteel_vision", 0xFFB52E,
            s -> s.m_60713_(ModSolar.SUNSTEEL_ORE.get()),
            () -> ModSolarGear.SUNSTEEL_INGOT.get());

    /**
     * The order here sets both creative-tab order and recipe order. A Vision left out of ALL still
     * has its effect and potions registered, but gets no creative entries and no brewing recipes.
     */
    public static final List<Vision> ALL = List.of(MANA, DIAMOND, IRON, GOLD,
            NETHERITE, VOID, ABYSSAL, SUNSTEEL);

    /**
     * Takes the common setup event. enqueueWork runs the body on the main thread instead of the
     * parallel setup thread.
     */
    public static void registerBrewing(FMLCommonSetupEvent event) {
        event.enqueueWork(() -> {
            // Built once and shared as the input of every base recipe. StrictNBTIngredient matches
            // it only against a stack with the same potion data.
            ItemStack water = PotionUtils.m_43549_(
                    new ItemStack(Items.f_42589_), Potions.f_43599_);
            // Each vision gets one base recipe and three upgrade recipes, 4 per vision and 32 in
            // all.
            for (var v : ALL) {
                // water bottle + ingredient brews into the vision potion;
                // StrictNBTIngredient also compares the potion data
                BrewingRecipeRegistry.addRecipe(
                        StrictNBTIngredient.of(water),
                        Ingredient.m_43929_(v.ingredient().get()),
                        PotionUtils.m_43549_(
                                new ItemStack(Items.f_42589_), v.potion().get()));
                // any bottle of the vision potion + redstone brews into the
                // long variant in the same bottle type
                for (var bottle : List.of(Items.f_42589_, Items.f_42736_, Items.f_42739_)) {
                    // The base recipe above outputs only in f_42589_, while each upgrade keeps
                    // whichever of the three bottles went in. For example, a vision potion in
                    // f_42739_ plus f_42451_ gives the long potion in f_42739_.
                    BrewingRecipeRegistry.addRecipe(
                            StrictNBTIngredient.of(
                                    PotionUtils.m_43549_(
                                            new ItemStack(bottle), v.potion().get())),
                            Ingredient.m_43929_(Items.f_42451_),
                            PotionUtils.m_43549_(
                                    new ItemStack(bottle), v.longPotion().get()));
                }
            }
        });
    }
}
