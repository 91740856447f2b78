/*
 * Checks the JSON under src/main/resources/data against a dedicated-server load of the mod.
 * readAll walks every file once, and visit collects each string that starts with ralsania: or
 * #ralsania:, together with its key. known then decides, from the key and the file's kind, whether
 * a registry entry or a shipped file backs that string. Failures and every type id gather in two
 * static fields that the tests read, so all the tests depend on readAll having run first.
 */
package com.ralsania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ralsania.ancestral.ModAncestral;
import com.ralsania.boss.ArcaneTowerFeature;
import com.ralsania.primordial.ModPrimordial;
import com.ralsania.registry.ModExtras;
import com.ralsania.start.Start;
import com.ralsania.voiddim.ModVoid;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.IForgeRegistry;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The data files under src/main/resources/data name only what the mod registers or ships. */
class DataFilesTest {

    /**
     * A relative path, so the tests expect to run from the project root.
     */
    private static final Path DATA = Path.of("src/main/resources/data");

    /** Keys whose "ralsania:" value names another data file, and that file's folder. */
    private static final Map<String, String> FILE_KEYS = Map.of(
            "feature", "worldgen/configured_feature", "features", "worldgen/placed_feature",
            "structure", "worldgen/structure", "biome", "worldgen/biome", "biomes", "worldgen/biome",
            "values", "worldgen/biome", "settings", "worldgen/noise_settings", "effects", "dimension");

    /**
     * The structure-type registry is looked up by the name of the Registries.f_256938_ key.
     */
    private static final IForgeRegistry<?> STRUCTURE_TYPES = ForgeRegistry.named(Registries.f_256938_.m_135782_());

    /** Every "type" id the data files use, across all files. */
    private static final Set<String> usedTypes = new TreeSet<>();
    /**
     * Each entry reads "file: key = id", so a failing assertion lists every offender at once.
     */
    private static final List<String> unknown = new ArrayList<>();

    @BeforeAll
    static void readAll() throws IOException {
        // The registries must be filled before any id is checked, and a server load fills them.
        Start.load(Dist.DEDICATED_SERVER);
        try (Stream<Path> files = Files.walk(DATA)) {
            for (Path file : files.filter(p -> p.toString().endsWith(".json")).toList()) {
                // data/<namespace>/<kind>/..., where kind is e.g. "recipes" or "worldgen/structure"
                Path rel = DATA.relativize(file);
                // Name 0 is the namespace and name 1 the kind. For example,
                // ralsania/worldgen/structure/tower.json gives worldgen/structure, while
                // ralsania/recipes/x.json gives recipes.
                String kind = rel.getName(1).toString();
                if (kind.equals("worldgen") || kind.equals("forge")) kind += "/" + rel.getName(2);
                visit(JsonParser.parseString(Files.readString(file)), "", kind, rel.toString());
            }
        }
    }

    /**
     * An object's entries pass their own key down, and array items keep the key of their array, so
     * each id in a list under "biomes" is checked as a biome.
     */
    private static void visit(JsonElement json, String key, String kind, String file) {
        if (json.isJsonObject()) {
            json.getAsJsonObject().entrySet().forEach(e -> visit(e.getValue(), e.getKey(), kind, file));
        } else if (json.isJsonArray()) {
            json.getAsJsonArray().forEach(e -> visit(e, key, kind, file));
        } else if (json.isJsonPrimitive() && json.getAsString().matches("#?ralsania:.*")) {
            String id = json.getAsString();
            // A type id is recorded even when it turns out unknown, so the usage test sees it
            // either way.
            if (key.equals("type")) usedTypes.add(id);
            if (!known(key, kind, id)) unknown.add(file + ": " + key + " = " + id);
        }
    }

    private static boolean known(String key, String kind, String id) {
        // A tag must be a shipped file under tags/ plus the folder mapped for the key, or the key
        // itself. For example, #ralsania:x under "biomes" looks for
        // data/ralsania/tags/worldgen/biome/x.json.
        if (id.startsWith("#")) return shipped("tags/" + FILE_KEYS.getOrDefault(key, key), id.substring(1));
        ResourceLocation rl = new ResourceLocation(id);
        // "Name" with a capital N is matched against blocks, while lowercase "name" and "item" are
        // matched against items.
        if (key.equals("Name")) return ForgeRegistries.BLOCKS.containsKey(rl);
        if (key.equals("item") || key.equals("name")) return ForgeRegistries.ITEMS.containsKey(rl);
        // Any other non-type key counts only if FILE_KEYS maps it and the file exists; an unmapped
        // key makes the id unknown.
        if (!key.equals("type")) return FILE_KEYS.containsKey(key) && shipped(FILE_KEYS.get(key), id);
        // A type id is judged by the kind of file it sits in; a kind not listed here makes it
        // unknown.
        return switch (kind) {
            case "recipes" -> ForgeRegistries.RECIPE_SERIALIZERS.containsKey(rl);
            case "worldgen/configured_feature" -> ForgeRegistries.FEATURES.containsKey(rl);
            case "worldgen/structure" -> STRUCTURE_TYPES.containsKey(rl);
            case "worldgen/biome", "forge/biome_modifier" -> ForgeRegistries.ENTITY_TYPES.containsKey(rl);
            case "dimension" -> shipped("dimension_type", id);
            default -> false;
        };
    }

    private static boolean shipped(String folder, String id) {
        ResourceLocation rl = new ResourceLocation(id);
        // The file is looked up in the id's own namespace: ralsania:a/b in folder f means
        // data/ralsania/f/a/b.json.
        return Files.isRegularFile(DATA.resolve(rl.m_135827_()).resolve(folder).resolve(rl.m_135815_() + ".json"));
    }

    /**
     * Returns the registry's ids in the ralsania namespace as a new sorted set, which the caller
     * is free to shrink.
     */
    private static <V> Set<String> ralsaniaIds(IForgeRegistry<V> registry) {
        Set<String> ids = new TreeSet<>();
        for (V value : registry.getValues()) {
            String id = String.valueOf(registry.getKey(value));
            if (id.startsWith("ralsania:")) ids.add(id);
        }
        return ids;
    }

    @Test
    void everyIdTheDataFilesNameIsRegisteredOrShipped() {
        // Comparing against an empty list prints every unknown id when the test fails.
        assertEquals(List.of(), unknown);
    }

    @Test
    void everyFeatureStructureTypeAndRecipeSerializerOfTheModIsUsedByADataFile() {
        for (IForgeRegistry<?> registry : List.of(ForgeRegistries.FEATURES, STRUCTURE_TYPES, ForgeRegistries.RECIPE_SERIALIZERS)) {
            Set<String> unused = ralsaniaIds(registry);
            // What remains after removing the used type ids is registered but named by no data
            // file.
            unused.removeAll(usedTypes);
            // A shaped-recipe type for recipe files; the mod ships no recipe of it.
            unused.remove("ralsania:keep_flower_shaped");
            assertEquals(Set.of(), unused);
        }
        // Retrogen looks a structure and its set up under one id.
        for (String id : ralsaniaIds(STRUCTURE_TYPES)) {
            // Both files must exist under the same id, one in structure and one in structure_set.
            assertTrue(shipped("worldgen/structure", id) && shipped("worldgen/structure_set", id), id);
        }
    }

    @Test
    void whatTheCodeLooksUpByIdIsShipped() {
        for (ResourceKey<?> key : List.of(ModExtras.MANA_TREE, ModAncestral.PLANTED_TREE)) {
            // These ids are held in code as keys rather than named in data files, so they are
            // checked here directly.
            assertTrue(shipped("worldgen/configured_feature", key.m_135782_().toString()), key.toString());
        }
        for (ResourceKey<?> key : List.of(ModVoid.DIMENSION, ModPrimordial.DIMENSION)) {
            assertTrue(shipped("dimension", key.m_135782_().toString()), key.toString());
        }
        assertTrue(shipped("worldgen/biome", "ralsania:void_plains"));
        for (String table : List.of(ArcaneTowerFeature.LOOT.toString(), "ralsania:chests/floating_ruins",
                "ralsania:chests/the_forge", "ralsania:chests/werewolf_den", "ralsania:chests/elemental_dungeon",
                "ralsania:chests/elemental_dungeon_fire", "ralsania:chests/elemental_dungeon_water",
                "ralsania:chests/elemental_dungeon_ice", "ralsania:chests/elemental_dungeon_thunder")) {
            // Each table id resolves to data/<namespace>/loot_tables/<path>.json through shipped.
            assertTrue(shipped("loot_tables", table), table);
        }
    }
}
