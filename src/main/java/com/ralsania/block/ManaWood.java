/*
 * Defines the mana wood blocks. It has a log that swaps to a stripped block when an axe strips it.
 * It has sign and hanging-sign blocks whose one-argument constructors bind TYPE and which create
 * the mod's own sign entities. A common-setup handler, found through the mod event bus annotation,
 * defers a reflective call on the fire block that gives each mana wood block two fire numbers.
 */
package com.ralsania.block;

import com.ralsania.registry.ModExtras;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CeilingHangingSignBlock;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.WallHangingSignBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.HangingSignBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

import org.jetbrains.annotations.Nullable;

/** Conjunto de madeira de mana: os blocos de madeira personalizados. */
@Mod.EventBusSubscriber(modid = "ralsania", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ManaWood {

    /** WoodType proprio das placas de mana. */
    public static final WoodType TYPE = WoodType.m_61844_(new WoodType("ralsania:mana", BlockSetType.f_271198_));
    /**
     * The class only holds static members and nested classes, so it is never instantiated.
     */
    private ManaWood() {}

    /** Tronco/madeira: o machado descasca para a versao stripped, mantendo o eixo. */
    public static class Log extends RotatedPillarBlock {
        /**
         * The stripped block is fetched from the supplier each time an axe strips, so it need not
         * exist yet when this log is constructed.
         */
        private final Supplier<Block> stripped;
        public Log(Properties p, Supplier<Block> stripped) { super(p); this.stripped = stripped; }

        @Override
        @Nullable
        public BlockState getToolModifiedState(BlockState state, UseOnContext ctx, ToolAction action, boolean simulate) {
            // Takes the stripped block's default state and copies only the f_55923_ value from the
            // current state. Every other property of the stripped block stays at its default.
            if (action == ToolActions.AXE_STRIP)
                return stripped.get().m_49966_().m_61124_(f_55923_, state.m_61143_(f_55923_));
            // Other tool actions defer to the parent. The strip branch above returns the same
            // state whether simulate is true or false.
            return super.getToolModifiedState(state, ctx, action, simulate);
        }
    }

    // Placas (mesmo formato das vanilla; tema + id de entidade do bloco).
    public static class Sign extends SignBlockEntity { public Sign(BlockPos p, BlockState s) { super(ModExtras.MANA_SIGN_ENTITY.get(), p, s); } }
    /**
     * Unlike Sign, this passes no entity type to super and instead overrides m_58903_ to report
     * MANA_HANGING_SIGN_ENTITY.
     */
    public static class HangingSign extends HangingSignBlockEntity { public HangingSign(BlockPos p, BlockState s) { super(p, s); } @Override public BlockEntityType<?> m_58903_() { return ModExtras.MANA_HANGING_SIGN_ENTITY.get(); } }
    /**
     * The one-argument constructor binds TYPE. New entities are Sign instances, and the ticker is
     * built against MANA_SIGN_ENTITY. The lambda's cast to SignBlockEntity holds because Sign
     * extends it.
     */
    public static class Standing extends StandingSignBlock { public Standing(Properties p) { this(p, TYPE); } public Standing(Properties p, WoodType t) { super(p, t); } @Override public BlockEntity m_142194_(BlockPos p, BlockState s) { return new Sign(p, s); } @Nullable @Override public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level l, BlockState s, BlockEntityType<T> t) { return m_152132_(t, ModExtras.MANA_SIGN_ENTITY.get(), (lvl, pos, st, be) -> SignBlockEntity.m_276836_(lvl, pos, st, (SignBlockEntity) be)); } }
    /**
     * Same wiring as Standing: Sign entity, MANA_SIGN_ENTITY ticker, TYPE by default. Only the
     * parent class differs.
     */
    public static class Wall extends WallSignBlock { public Wall(Properties p) { this(p, TYPE); } public Wall(Properties p, WoodType t) { super(p, t); } @Override public BlockEntity m_142194_(BlockPos p, BlockState s) { return new Sign(p, s); } @Nullable @Override public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level l, BlockState s, BlockEntityType<T> t) { return m_152132_(t, ModExtras.MANA_SIGN_ENTITY.get(), (lvl, pos, st, be) -> SignBlockEntity.m_276836_(lvl, pos, st, (SignBlockEntity) be)); } }
    /**
     * Pairs with HangingSign and MANA_HANGING_SIGN_ENTITY. The tick lambda still casts to
     * SignBlockEntity, which HangingSignBlockEntity extends.
     */
    public static class Ceiling extends CeilingHangingSignBlock { public Ceiling(Properties p) { this(p, TYPE); } public Ceiling(Properties p, WoodType t) { super(p, t); } @Override public BlockEntity m_142194_(BlockPos p, BlockState s) { return new HangingSign(p, s); } @Nullable @Override public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level l, BlockState s, BlockEntityType<T> t) { return m_152132_(t, ModExtras.MANA_HANGING_SIGN_ENTITY.get(), (lvl, pos, st, be) -> SignBlockEntity.m_276836_(lvl, pos, st, (SignBlockEntity) be)); } }
    /**
     * Mirrors Ceiling: HangingSign entity, MANA_HANGING_SIGN_ENTITY ticker, TYPE by default.
     */
    public static class WallHanging extends WallHangingSignBlock { public WallHanging(Properties p) { this(p, TYPE); } public WallHanging(Properties p, WoodType t) { super(p, t); } @Override public BlockEntity m_142194_(BlockPos p, BlockState s) { return new HangingSign(p, s); } @Nullable @Override public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level l, BlockState s, BlockEntityType<T> t) { return m_152132_(t, ModExtras.MANA_HANGING_SIGN_ENTITY.get(), (lvl, pos, st, be) -> SignBlockEntity.m_276836_(lvl, pos, st, (SignBlockEntity) be)); } }

    /**
     * The handler itself does no block work. Everything is pushed into enqueueWork and runs when
     * the queued setup work is processed.
     */
    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent e) {
        // Madeira da mana pega fogo (como qualquer madeira): FireBlock#m_53444_(Block,encorajamento,inflamabilidade)
        // nao e acessivel, entao via reflexao em runtime.
        e.enqueueWork(() -> {
            // Any exception from the lookup or from an invoke lands in the catch below and is only
            // logged, so setup carries on.
            try {
                // The parameter types Block, int, int must match the three-argument invoke calls
                // below. Changing one means changing both.
                Method m = ObfuscationReflectionHelper.findMethod(FireBlock.class, "m_53444_",
                        Block.class, int.class, int.class);
                // All values are applied to this single FireBlock instance taken from
                // Blocks.f_50083_.
                FireBlock fire = (FireBlock) Blocks.f_50083_;
                // Plain and stripped logs and wood all get the pair 5, 5.
                for (Block b : new Block[] { ModExtras.MANA_LOG.get(), ModExtras.MANA_WOOD.get(),
                        ModExtras.STRIPPED_MANA_LOG.get(), ModExtras.STRIPPED_MANA_WOOD.get() })
                    m.invoke(fire, b, 5, 5);   // troncos/madeiras
                // Planks and their shapes keep the first value of the logs, 5, but get a larger
                // second value, 20.
                for (Block b : new Block[] { ModExtras.MANA_PLANKS.get(), ModExtras.MANA_STAIRS.get(),
                        ModExtras.MANA_SLAB.get(), ModExtras.MANA_FENCE.get(), ModExtras.MANA_FENCE_GATE.get() })
                    m.invoke(fire, b, 5, 20);  // tabuas e derivados
                // Leaves get 30 and 60, which is six times the planks' first value and three times
                // their second.
                m.invoke(fire, ModExtras.MANA_LEAVES.get(), 30, 60); // folhas
            } catch (Exception ex) {
                // The invokes run in order, so a failure partway leaves the earlier blocks already
                // registered and the rest without values.
                LogUtils.getLogger().warn("Madeira de mana: nao deu para registrar como inflamavel", ex);
            }
        });
    }
}
