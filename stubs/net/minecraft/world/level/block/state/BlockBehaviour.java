// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.level.block.state;

import java.util.List;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.ToolAction;

// The overridable behaviour of a block; the bodies are the plain defaults (nothing happens, full cube shape).
public abstract class BlockBehaviour {
    static final VoxelShape FULL_SHAPE = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));
    static final VoxelShape EMPTY_SHAPE = new VoxelShape(List.of());

    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    public void m_6256_(BlockState state, Level level, BlockPos pos, Player player) {
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return FULL_SHAPE;
    }

    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return state;
    }

    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    public boolean m_6724_(BlockState state) {
        return properties.randomTicks;
    }

    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
    }

    /**
     * This is empty here, while vanilla removes the block entity at this position when the new
     * state is a different block.
     */
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
    }

    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighbor, BlockPos from, boolean moving) {
    }

    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
    }

    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        return true;
    }

    public boolean m_7278_(BlockState state) {
        return false;
    }

    public int m_6782_(BlockState state, Level level, BlockPos pos) {
        return 0;
    }

    /**
     * This is always false here; vanilla returns true when the shape is not a full block and the
     * state holds no fluid.
     */
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        return false;
    }

    /**
     * This is always 1.0 here; vanilla gives 0.2 when the collision shape is a full block.
     */
    public float m_7749_(BlockState state, BlockGetter level, BlockPos pos) {
        return 1.0F;
    }

    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    // Forge: the state a tool turns this one into, or null when it does nothing
    public BlockState getToolModifiedState(BlockState state, UseOnContext context, ToolAction action, boolean simulate) {
        return null;
    }

    public enum OffsetType {
        NONE, XZ
    }

    @FunctionalInterface
    public interface StatePredicate {
        boolean test(BlockState state, BlockGetter level, BlockPos pos);
    }

    @FunctionalInterface
    public interface StateArgumentPredicate<A> {
        boolean test(BlockState state, BlockGetter level, BlockPos pos, A arg);
    }

    public static class Properties {
        /**
         * This is null until set, whereas vanilla starts with MapColor.NONE.
         */
        MapColor mapColor;
        SoundType soundType = SoundType.f_56736_;
        ToIntFunction<BlockState> lightEmission = s -> 0;
        float destroyTime;
        float explosionResistance;
        boolean hasCollision = true;
        boolean canOcclude = true;
        boolean requiresCorrectToolForDrops;
        boolean randomTicks;
        boolean noLootTable;
        boolean replaceable;
        boolean ignitedByLava;
        boolean forceSolidOn;
        boolean noParticlesOnBreak;
        boolean air;
        /**
         * This is null until set, whereas vanilla starts with PushReaction.NORMAL.
         */
        PushReaction pushReaction;
        OffsetType offsetType = OffsetType.NONE;
        /**
         * These four tests stay null until set, whereas vanilla gives each one a default test.
         */
        StatePredicate redstoneConductor;
        StatePredicate suffocating;
        StatePredicate viewBlocking;
        StateArgumentPredicate<EntityType<?>> validSpawn;
        java.util.function.Supplier<? extends Block> lootFrom;

        private Properties() {
        }

        public static Properties m_284310_() {
            return new Properties();
        }

        public static Properties m_60926_(BlockBehaviour block) {
            Properties from = block.properties, p = new Properties();
            p.mapColor = from.mapColor;
            p.soundType = from.soundType;
            p.lightEmission = from.lightEmission;
            p.destroyTime = from.destroyTime;
            p.explosionResistance = from.explosionResistance;
            p.hasCollision = from.hasCollision;
            p.canOcclude = from.canOcclude;
            p.requiresCorrectToolForDrops = from.requiresCorrectToolForDrops;
            p.randomTicks = from.randomTicks;
            p.noLootTable = from.noLootTable;
            p.replaceable = from.replaceable;
            p.ignitedByLava = from.ignitedByLava;
            p.forceSolidOn = from.forceSolidOn;
            p.noParticlesOnBreak = from.noParticlesOnBreak;
            p.air = from.air;
            p.pushReaction = from.pushReaction;
            p.offsetType = from.offsetType;
            p.redstoneConductor = from.redstoneConductor;
            p.suffocating = from.suffocating;
            p.viewBlocking = from.viewBlocking;
            p.validSpawn = from.validSpawn;
            return p;
        }

        public Properties m_284180_(MapColor color) {
            this.mapColor = color;
            return this;
        }

        public Properties m_60918_(SoundType sound) {
            this.soundType = sound;
            return this;
        }

        public Properties m_60953_(ToIntFunction<BlockState> light) {
            this.lightEmission = light;
            return this;
        }

        public Properties m_60913_(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        public Properties m_60978_(float strength) {
            return m_60913_(strength, strength);
        }

        public Properties m_60966_() {
            return m_60978_(0.0F);
        }

        public Properties m_60955_() {
            this.canOcclude = false;
            return this;
        }

        public Properties m_60910_() {
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }

        public Properties m_60999_() {
            this.requiresCorrectToolForDrops = true;
            return this;
        }

        public Properties m_60977_() {
            this.randomTicks = true;
            return this;
        }

        public Properties m_222994_() {
            this.noLootTable = true;
            return this;
        }

        // Forge: drops come from the given block's loot table; only kept, nothing reads it here.
        public Properties lootFrom(java.util.function.Supplier<? extends Block> block) {
            this.lootFrom = block;
            return this;
        }

        public Properties m_280170_() {
            this.replaceable = true;
            return this;
        }

        public Properties m_278183_() {
            this.ignitedByLava = true;
            return this;
        }

        public Properties m_280606_() {
            this.forceSolidOn = true;
            return this;
        }

        public Properties m_278788_() {
            this.noParticlesOnBreak = true;
            return this;
        }

        public Properties m_278166_(PushReaction reaction) {
            this.pushReaction = reaction;
            return this;
        }

        public Properties m_222979_(OffsetType type) {
            this.offsetType = type;
            return this;
        }

        public Properties m_60924_(StatePredicate predicate) {
            this.redstoneConductor = predicate;
            return this;
        }

        public Properties m_60960_(StatePredicate predicate) {
            this.suffocating = predicate;
            return this;
        }

        public Properties m_60971_(StatePredicate predicate) {
            this.viewBlocking = predicate;
            return this;
        }

        public Properties m_60922_(StateArgumentPredicate<EntityType<?>> predicate) {
            this.validSpawn = predicate;
            return this;
        }

        // plumbing for the air constants of Blocks
        public Properties air() {
            // Vanilla's air() only marks the block as air; here it also turns off collision and
            // occlusion and makes the block replaceable.
            this.air = true;
            this.hasCollision = false;
            this.canOcclude = false;
            this.replaceable = true;
            return this;
        }
    }
}
