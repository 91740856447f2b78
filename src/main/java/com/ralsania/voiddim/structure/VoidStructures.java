/*
 * Declares two deferred registers, one for structure types and one for structure piece types, and
 * adds one lazily built entry per structure and per piece class. Structure classes look their
 * entries up through the fields here: AlphaArenaStructure returns ALPHA_ARENA.get() as its type,
 * and its Piece passes ALPHA_ARENA_PIECE.get() to its parent. Piece types are registered as
 * contextless factories. Each piece class therefore needs a constructor that takes just the saved
 * tag, as AlphaArenaStructure.Piece has.
 */
package com.ralsania.voiddim.structure;

import com.ralsania.camp.CampStructure;
import com.ralsania.goblin.GoblinVillageStructure;
import com.ralsania.werewolf.AlphaArenaStructure;
import com.ralsania.werewolf.WerewolfDenStructure;
import com.mojang.serialization.Codec;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the mod's structure types and their structure piece types. Each
 * {@link StructureType} just hands out the structure's codec via {@link VoidStructures#typed}.
 */
public final class VoidStructures {

    /**
     * Holds only static registrations, so no instance is ever created.
     */
    private VoidStructures() {
    }

    /**
     * Both registers use the "ralsania" namespace. Their entries only exist after
     * register(modBus) has run, so nothing may call get() on the objects below before that.
     */
    public static final DeferredRegister<StructureType<?>> TYPES =
            DeferredRegister.create(Registries.f_256938_, "ralsania");
    /**
     * Piece type ids may repeat structure type ids, such as "the_forge" or "alpha_arena", because
     * the two live in separate registries.
     */
    public static final DeferredRegister<StructurePieceType> PIECES =
            DeferredRegister.create(Registries.f_256786_, "ralsania");

    /**
     * Each string id becomes the entry's name inside the "ralsania" namespace. Renaming one
     * changes the key under which anything referring to that structure type has to find it.
     */
    public static final RegistryObject<StructureType<ForgeStructure>> FORGE =
            TYPES.register("the_forge", () -> typed(ForgeStructure.CODEC));
    public static final RegistryObject<StructureType<DenStructure>> DEN =
            TYPES.register("abyss_den", () -> typed(DenStructure.CODEC));
    public static final RegistryObject<StructureType<WerewolfDenStructure>> WEREWOLF_DEN =
            TYPES.register("werewolf_den", () -> typed(WerewolfDenStructure.CODEC));
    public static final RegistryObject<StructureType<CampStructure>> CAMP =
            TYPES.register("camp", () -> typed(CampStructure.CODEC));
    public static final RegistryObject<StructureType<GoblinVillageStructure>> GOBLIN_VILLAGE =
            TYPES.register("goblin_village", () -> typed(GoblinVillageStructure.CODEC));

    /**
     * The cast selects the one-argument piece factory form that the Piece::new reference matches.
     * That form takes only the saved tag, and it lets pieces be rebuilt from stored structure
     * data.
     */
    public static final RegistryObject<StructurePieceType> FORGE_PIECE =
            PIECES.register("the_forge", () -> (StructurePieceType.ContextlessType) ForgeStructure.Piece::new);
    public static final RegistryObject<StructurePieceType> DEN_PIECE =
            PIECES.register("abyss_den", () -> (StructurePieceType.ContextlessType) DenStructure.Piece::new);
    public static final RegistryObject<StructurePieceType> WEREWOLF_DEN_PIECE =
            PIECES.register("werewolf_den", () -> (StructurePieceType.ContextlessType) WerewolfDenStructure.Piece::new);
    public static final RegistryObject<StructurePieceType> CAMP_PIECE =
            PIECES.register("camp", () -> (StructurePieceType.ContextlessType) CampStructure.Piece::new);
    /**
     * The goblin village registers a separate piece type for each part, each backed by its own
     * nested class of GoblinVillageStructure. Adding a new part needs a new entry here.
     */
    public static final RegistryObject<StructurePieceType> GOBLIN_GROUND =
            PIECES.register("goblin_ground", () -> (StructurePieceType.ContextlessType) GoblinVillageStructure.Ground::new);

    public static final RegistryObject<StructurePieceType> GOBLIN_HUT =
            PIECES.register("goblin_hut", () -> (StructurePieceType.ContextlessType) GoblinVillageStructure.Hut::new);
    public static final RegistryObject<StructurePieceType> GOBLIN_HALL =
            PIECES.register("goblin_hall", () -> (StructurePieceType.ContextlessType) GoblinVillageStructure.Hall::new);
    public static final RegistryObject<StructurePieceType> GOBLIN_FARM =
            PIECES.register("goblin_farm", () -> (StructurePieceType.ContextlessType) GoblinVillageStructure.Farm::new);
    public static final RegistryObject<StructurePieceType> GOBLIN_PATHS =
            PIECES.register("goblin_paths", () -> (StructurePieceType.ContextlessType) GoblinVillageStructure.Paths::new);
    public static final RegistryObject<StructureType<AlphaArenaStructure>> ALPHA_ARENA =
            TYPES.register("alpha_arena", () -> typed(AlphaArenaStructure.CODEC));
    public static final RegistryObject<StructurePieceType> ALPHA_ARENA_PIECE =
            PIECES.register("alpha_arena", () -> (StructurePieceType.ContextlessType) AlphaArenaStructure.Piece::new);
    public static final RegistryObject<StructurePieceType> GOBLIN_PLAZA =
            PIECES.register("goblin_plaza", () -> (StructurePieceType.ContextlessType) GoblinVillageStructure.Plaza::new);
    public static final RegistryObject<StructurePieceType> GOBLIN_TOWER =
            PIECES.register("goblin_tower", () -> (StructurePieceType.ContextlessType) GoblinVillageStructure.Tower::new);
    public static final RegistryObject<StructurePieceType> GOBLIN_PALISADE =
            PIECES.register("goblin_palisade", () -> (StructurePieceType.ContextlessType) GoblinVillageStructure.Palisade::new);
    public static final RegistryObject<StructurePieceType> GOBLIN_GROVE =
            PIECES.register("goblin_grove", () -> (StructurePieceType.ContextlessType) GoblinVillageStructure.Grove::new);

    /**
     * A lambda is enough here because the type's single method only returns the codec. The type
     * parameter S keeps each field's StructureType<S> matched to the codec of the same structure.
     */
    private static <S extends Structure> StructureType<S> typed(Codec<S> codec) {
        return () -> codec;
    }

    /**
     * Attaches both registers to the mod event bus, where they add their entries when the registry
     * events fire. Without this call, none of the RegistryObject fields above ever resolves.
     */
    public static void register(IEventBus modBus) {
        TYPES.register(modBus);
        PIECES.register(modBus);
    }
}
