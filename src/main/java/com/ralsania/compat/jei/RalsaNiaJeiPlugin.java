/*
 * Builds JEI display records for the mod's nature infusions, rituals, forge furnace and goblin
 * forge directly from in-code tables, then registers them along with their categories, catalyst
 * items, a crafting transfer handler and a workbench click area. registerRecipes takes one
 * snapshot of every registered item plus the creative-tab variant stacks. The predicate-based
 * recipes (infusions and rituals) turn into concrete stacks by testing each snapshot entry through
 * matching, which caps how many candidates are kept. Once the runtime is ready, the plugin stores
 * it in a static field on JeiDev and hides the skill icon items.
 */
package com.ralsania.compat.jei;

import com.ralsania.block.NatureConversions;
import com.ralsania.client.NatureWorkbenchScreen;
import com.ralsania.forge.ForgeFurnaceBlockEntity;
import com.ralsania.forge.ModForge;
import com.ralsania.gem.ModGems;
import com.ralsania.goblin.ModGoblins;
import com.ralsania.primordial.ForgeWorld;
import com.ralsania.registry.ModCreativeTabs;
import com.ralsania.registry.ModExtras;
import com.ralsania.registry.ModItems;
import com.ralsania.ritual.RitualAltarBlockEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * JEI integration.
 *
 * Recipes are built from the same data the mod uses:
 *  • Nature infusion list ← com.ralsania.block.NatureConversions
 *  • Rituals + pedestal layout ← RitualAltarBlockEntity.RITUALS
 *  • Ingredient pools ← matching over the full item registry against each
 *    Predicate family.
 *
 * Display records are built directly rather than read from the recipe manager.
 */
@JeiPlugin
public class RalsaNiaJeiPlugin implements IModPlugin {

    /**
     * In the paired case built by infusions(), inputs, catalysts and outputs are parallel lists:
     * entry i of each comes from one tested input/catalyst pair. Fixed conversions carry an empty
     * catalyst list.
     */
    public record InfusionDisplay(List<ItemStack> inputs, List<ItemStack> catalysts,
                                  List<ItemStack> outputs, int ticks) {}
    /**
     * pedestals holds one candidate list per pedestal predicate, in the ritual's order. result may
     * be empty, and RitualCategory then shows the ritual's description instead of an output slot.
     */
    public record RitualDisplay(String id, List<ItemStack> catalyst, List<List<ItemStack>> pedestals,
                                List<ItemStack> result, int energy, boolean keepCatalyst) {}

    /**
     * The same RecipeType object is used by the category, the catalysts and the workbench click
     * area, so all of them point at one recipe list.
     */
    public static final RecipeType<InfusionDisplay> INFUSION =
            RecipeType.create("ralsania", "nature_infusion", InfusionDisplay.class);
    public static final RecipeType<RitualDisplay> RITUAL =
            RecipeType.create("ralsania", "ritual", RitualDisplay.class);

    @Override
    public ResourceLocation getPluginUid() {
        return new ResourceLocation("ralsania", "jei_plugin");
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        IGuiHelper gui = registration.getJeiHelpers().getGuiHelper();
        // Each recipe type passed to addRecipes in registerRecipes needs one of these four
        // categories registered here.
        registration.addRecipeCategories(new InfusionCategory(gui), new RitualCategory(gui),
                new ForgeFurnaceCategory(gui), new GoblinForgeCategory(gui));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Snapshot of the full item registry for matching.
        List<ItemStack> all = new ArrayList<>();
        // Adds one count-1 stack per registered item, skipping Items.f_41852_.
        for (Item it : ForgeRegistries.ITEMS) if (it != Items.f_41852_) all.add(new ItemStack(it));
        // Add the creative tab's variant stacks as well.
        all.addAll(ModCreativeTabs.variants());

        // Infusions and rituals test against the same snapshot; rituals() copies it before adding
        // its extra candidate.
        registration.addRecipes(INFUSION, infusions(all));
        registration.addRecipes(RITUAL, rituals(all));
        registration.addRecipes(ForgeFurnaceCategory.TYPE, forgeFurnace());
        registration.addRecipes(GoblinForgeCategory.TYPE,
                new ArrayList<>(com.ralsania.goblin.GoblinForge.RECIPES.values()));
        JeiExtras.register(registration);
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        registration.addRecipeCatalyst(new ItemStack(ModItems.NATURE_WORKBENCH.get()), INFUSION);
        registration.addRecipeCatalyst(new ItemStack(ModExtras.RITUAL_ALTAR_ITEM.get()), RITUAL);
        registration.addRecipeCatalyst(new ItemStack(ModItems.PEDESTAL.get()), RITUAL);
        registration.addRecipeCatalyst(new ItemStack(ModForge.FORGE_PEDESTAL.get()), RITUAL);
        registration.addRecipeCatalyst(new ItemStack(ModForge.HERFESTUS_FURNACE.get()), ForgeFurnaceCategory.TYPE);
        registration.addRecipeCatalyst(new ItemStack(ModForge.FORGE_FURNACE.get()), ForgeFurnaceCategory.TYPE);
        registration.addRecipeCatalyst(new ItemStack(ModGoblins.GOBLIN_SPAWN_EGG.get()), GoblinForgeCategory.TYPE);
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime runtime) {
        // Only set once JEI hands over its runtime, so JeiDev.runtime stays unset until this
        // callback has run.
        com.ralsania.compat.jei.JeiDev.runtime = runtime;
        // Hide the skill icon items from JEI.
        java.util.List<ItemStack> dummyIcons = new java.util.ArrayList<>();
        for (net.minecraftforge.registries.RegistryObject<Item> icon : com.ralsania.mastery.SkillIcons.all()) {
            dummyIcons.add(new ItemStack(icon.get()));
        }
        // Removes one stack per skill icon so those items do not appear in the ingredient list.
        runtime.getIngredientManager().removeIngredientsAtRuntime(VanillaTypes.ITEM_STACK, dummyIcons);
    }

    @Override
    public void registerRecipeTransferHandlers(IRecipeTransferRegistration registration) {
        registration.addRecipeTransferHandler(new StorageTransferHandler(), RecipeTypes.CRAFTING);
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        // Click the arrow of the Nature Workbench to open the infusion recipe viewer.
        registration.addRecipeClickArea(NatureWorkbenchScreen.class, 76, 39, 24, 11, INFUSION);
    }

    // ------------------------------------------------------------------

    private static List<ItemStack> matching(List<ItemStack> all, Predicate<ItemStack> test, int max) {
        List<ItemStack> out = new ArrayList<>();
        // A predicate that throws counts as no match, so one faulty predicate cannot abort
        // registration. Matches keep the snapshot's order, and the loop stops at max: with 100
        // matching items and max 40, only the first 40 are returned.
        for (ItemStack s : all) { try { if (!test.test(s)) continue; } catch (RuntimeException ex) { continue; }
            out.add(s); if (out.size() >= max) break; }
        return out;
    }

    private static List<InfusionDisplay> infusions(List<ItemStack> all) {
        List<InfusionDisplay> out = new ArrayList<>();
        // Each fixed conversion becomes exactly one display with counted input and output stacks
        // and no catalyst.
        for (NatureConversions.Conversion c : NatureConversions.ALL) {
            out.add(new InfusionDisplay(
                    List.of(new ItemStack(c.input().get(), c.inputCount())),
                    List.of(), List.of(new ItemStack(c.output().get(), c.outputCount())), c.ticks()));
        }
        for (NatureConversions.Infusion inf : NatureConversions.INFUSIONS) {
            // Both sides are capped at 40 candidates each.
            List<ItemStack> inputs = matching(all, inf.input(), 40);
            List<ItemStack> cats = matching(all, inf.catalyst(), 40);
            // An infusion with no matching input or no matching catalyst produces no display at
            // all.
            if (inputs.isEmpty() || cats.isEmpty()) continue;
            // When one side has a single match, the cross product has at most 40 pairs, so all of
            // them are tried into one display. Otherwise only the first input is tried against
            // each catalyst, giving one display per catalyst, which is at most 40 result calls
            // instead of 40 × 40 = 1600.
            if (cats.size() == 1 || inputs.size() == 1) {
                // One side has a single match: pair every input with every catalyst.
                List<ItemStack> ins = new ArrayList<>(), cs = new ArrayList<>(), outs = new ArrayList<>();
                for (ItemStack in : inputs) for (ItemStack c : cats) {
                    ItemStack r = safeResult(inf, in, c);
                    // Pairs whose result has m_41619_ true are dropped as a whole, which keeps the
                    // three lists aligned index by index.
                    if (!r.m_41619_()) { ins.add(in); cs.add(c); outs.add(r); }
                }
                // No display is added if every pair was dropped.
                if (!outs.isEmpty()) out.add(new InfusionDisplay(ins, cs, outs, inf.ticks()));
            } else {
                for (ItemStack c : cats) {
                    ItemStack r = safeResult(inf, inputs.get(0), c);
                    if (!r.m_41619_()) out.add(new InfusionDisplay(List.of(inputs.get(0)), List.of(c), List.of(r), inf.ticks()));
                }
            }
        }
        return out;
    }

    private static ItemStack safeResult(NatureConversions.Infusion inf, ItemStack in, ItemStack c) {
        // A null result and a RuntimeException both become ItemStack.f_41583_, so callers only
        // need to check one outcome.
        try { ItemStack r = inf.result().apply(in.m_41777_(), c.m_41777_()); return r == null ? ItemStack.f_41583_ : r; }
        catch (RuntimeException ex) { return ItemStack.f_41583_; }
    }

    /** Known concrete outputs per ritual id. */
    private static List<ItemStack> ritualResult(String id, List<ItemStack> catalyst) {
        // Fixed outputs by ritual id.
        java.util.Map<String, ItemStack> fixed = java.util.Map.ofEntries(
                java.util.Map.entry("mana_orb", new ItemStack(ModItems.MANA_ORB.get())),
                java.util.Map.entry("transmutation", new ItemStack(ModItems.ELEMENTAL_DIAMOND.get(), 2)),
                java.util.Map.entry("awakened_star", new ItemStack(ModItems.AWAKENED_MANA_STAR.get())),
                java.util.Map.entry("chaos_blade", new ItemStack(com.ralsania.leviathan.ModLeviathan.CHAOS_BLADE.get())),
                java.util.Map.entry("golem", new ItemStack(com.ralsania.boss.ModBosses.RUIN_PEDESTAL_ITEM.get())),
                java.util.Map.entry("structure_compass", com.ralsania.ritual.LocatorCompass.make("structure")),
                java.util.Map.entry("biome_compass", com.ralsania.ritual.LocatorCompass.make("biome")),
                java.util.Map.entry("solar_shield", new ItemStack(com.ralsania.voiddim.solar.ModSolarGear.SOLAR_SHIELD.get())),
                java.util.Map.entry("radiant_sword", new ItemStack(com.ralsania.voiddim.solar.ModSolarGear.RADIANT_SWORD.get())),
                java.util.Map.entry("sun_block", new ItemStack(com.ralsania.voiddim.solar.ModSolarGear.SUN_BLOCK.get())));
        // The lookup order is the fixed map, then the two single-id checks, then the switch, and
        // finally the elemental_armor fallback. The map is rebuilt on every call.
        if (fixed.containsKey(id)) return List.of(fixed.get(id));
        if ("solar_wings".equals(id))
            return List.of(new ItemStack(com.ralsania.voiddim.solar.ModSolarGear.SOLAR_WINGS.get()));
        if ("herfestus_furnace".equals(id)) return List.of(new ItemStack(ModForge.HERFESTUS_FURNACE.get()));
        ItemStack more = switch (id) {
            case "wild_mage_cloth" -> new ItemStack(ModItems.WILD_MAGE_CLOTH.get());
            case "sunsteel_wyvern_barding" -> new ItemStack(com.ralsania.voiddim.eclipse.ModEclipse.BARDING_SUNSTEEL.get());
            case "eclipse_core" -> new ItemStack(com.ralsania.voiddim.eclipse.ModWyvernKing.ECLIPSE_CORE.get());
            case "mana_totem" -> new ItemStack(ModItems.MANA_TOTEM.get());
            case "soul_mirror" -> new ItemStack(ModItems.SOUL_MIRROR.get());
            case "mana_crafting_controller" ->
                    new ItemStack(com.ralsania.storage.ModStorage.CRAFTING_CONTROLLER_ITEM.get());
            case "construction_orb_iron" -> new ItemStack(com.ralsania.build.ModBuild.IRON_ORB.get());
            case "construction_orb_gold" -> new ItemStack(com.ralsania.build.ModBuild.GOLD_ORB.get());
            case "construction_orb_diamond" -> new ItemStack(com.ralsania.build.ModBuild.DIAMOND_ORB.get());
            case "construction_orb_netherite" -> new ItemStack(com.ralsania.build.ModBuild.NETHERITE_ORB.get());
            default -> ItemStack.f_41583_;
        };
        if (!more.m_41619_()) return List.of(more);
        // elemental_armor shows its own catalyst candidates as the result. Any other unknown id
        // gets an empty list, which makes RitualCategory draw the description text instead.
        return "elemental_armor".equals(id)
                ? catalyst
                : List.of();
    }

    private static List<RitualDisplay> rituals(List<ItemStack> all) {
        // Copying keeps the evolved fire block out of the caller's list.
        all = new ArrayList<>(all);
        // Also offer an evolved fire block as a candidate ingredient.
        all.add(com.ralsania.item.TrueBlocks.evolve(new ItemStack(ModItems.FIRE_BLOCK.get())));
        List<RitualDisplay> out = new ArrayList<>();
        for (RitualAltarBlockEntity.Ritual r : RitualAltarBlockEntity.RITUALS) {
            // A ritual with no catalyst match is skipped, and each slot keeps at most 24
            // candidates.
            List<ItemStack> cat = matching(all, r.catalyst(), 24);
            if (cat.isEmpty()) continue;
            List<List<ItemStack>> peds = new ArrayList<>();
            // Empty candidate lists are kept so list positions still match pedestal positions and
            // the pedestal count stays the same for the 12-pedestal layout check.
            for (Predicate<ItemStack> p : r.items()) peds.add(matching(all, p, 24));
            out.add(new RitualDisplay(r.id(), cat, peds, ritualResult(r.id(), cat),
                    r.energy(), r.keepCatalyst()));
        }
        return out;
    }

    /** Forge furnace recipes: forgestone refining, ignus smelting and gem fusion. */
    private static List<ForgeFurnaceCategory.Display> forgeFurnace() {
        List<ForgeFurnaceCategory.Display> out = new ArrayList<>();
        // Forgestone → refined forgestone, no second input.
        out.add(new ForgeFurnaceCategory.Display(
                List.of(new ItemStack(ForgeWorld.FORGESTONE.get())), List.of(),
                List.of(new ItemStack(ModForge.REFINED_FORGESTONE.get())), 200, false));
        // Ignus ore with a mithril ingot → ignus nugget.
        out.add(new ForgeFurnaceCategory.Display(
                List.of(new ItemStack(ModForge.IGNUS_ORE.get())),
                List.of(new ItemStack(ModForge.MITHRIL_INGOT.get())),
                List.of(new ItemStack(ModForge.IGNUS_NUGGET.get())), 600, true));
        // Gem fusion: two equal gems of each kind.
        List<ItemStack> gems = new ArrayList<>();
        List<ItemStack> fused = new ArrayList<>();
        for (ModGems.Gem g : ModGems.Gem.values()) {
            // Each gem kind is built with its g.def value and fused with a second equal stack.
            // Kinds whose fused result has m_41619_ true are left out.
            ItemStack a = ModGems.gemStack(g, g.def);
            ItemStack r = ForgeFurnaceBlockEntity.fusedGem(a, a.m_41777_());
            if (r.m_41619_()) continue;
            gems.add(a); fused.add(r);
        }
        if (!gems.isEmpty())
            out.add(new ForgeFurnaceCategory.Display(gems, gems, fused, 400, true));
        return out;
    }

    /**
     * Shared with RitualCategory.draw for the heading of each ritual.
     */
    static Component ritualName(String id) {
        // Translation key is "ritual.ralsania." plus the id, e.g.
        // "ritual.ralsania.mana_orb".
        return Component.m_237115_("ritual.ralsania." + id);
    }
}
