/*
 * Registers molten-metal fluids through four Forge deferred registers. Each metal needs a fluid
 * type, a source fluid, a flowing fluid, a liquid block and a bucket item, and all of them refer
 * to one another. Molten manilium is written out by hand, with its own textures, a fixed fog color
 * and a block that damages living entities inside it. The other metals come from the Metal class,
 * which repeats the same setup from a name, temperature, light level, fog color and map color.
 * Every entry is a supplier, so nothing is built until register attaches the registers to the mod
 * bus and the registry events run.
 */
package com.ralsania.compat;

import java.util.function.Consumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;
import net.minecraftforge.common.SoundActions;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fluids.FluidType;
import net.minecraftforge.fluids.ForgeFlowingFluid;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.joml.Vector3f;

public final class ModFluids {
    /**
     * All four registers use the ralsania namespace. A name such as molten_manilium can be reused
     * across different registers, as it is for the type, the source fluid and the block, but not
     * twice in one register.
     */
    public static final DeferredRegister<FluidType> TYPES =
            DeferredRegister.create(ForgeRegistries.Keys.FLUID_TYPES, "ralsania");
    public static final DeferredRegister<Fluid> FLUIDS =
            DeferredRegister.create(ForgeRegistries.FLUIDS, "ralsania");
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "ralsania");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "ralsania");

    /**
     * Texture paths that the client extensions below return.
     */
    private static final ResourceLocation STILL =
            new ResourceLocation("ralsania", "block/molten_manilium_still");
    private static final ResourceLocation FLOWING =
            new ResourceLocation("ralsania", "block/molten_manilium_flow");

    /**
     * Sets density 3000, viscosity 6000, motionScale 0.002, temperature 950 and light level 13,
     * and turns off both swimming and drowning.
     */
    public static final RegistryObject<FluidType> MOLTEN_MANILIUM_TYPE = TYPES.register("molten_manilium",
            () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("fluid_type.ralsania.molten_manilium")
                    .density(3000).viscosity(6000).temperature(950)
                    .lightLevel(13)
                    .canSwim(false).canDrown(false)
                    .motionScale(0.002)
                    .rarity(Rarity.EPIC)
                    .sound(SoundActions.BUCKET_FILL, SoundEvents.f_11783_)
                    .sound(SoundActions.BUCKET_EMPTY, SoundEvents.f_11780_)) {
                // Client-side hook that supplies the still and flowing textures and the fog color
                // used while the camera is inside this fluid.
                @Override
                public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer) {
                    consumer.accept(new IClientFluidTypeExtensions() {
                        @Override public ResourceLocation getStillTexture() { return STILL; }
                        @Override public ResourceLocation getFlowingTexture() { return FLOWING; }

                        // Ignores fluidFogColor and the other arguments and always returns the
                        // same tint.
                        @Override
                        public Vector3f modifyFogColor(Camera camera,
                                                       float partialTick, ClientLevel level,
                                                       int renderDistance, float darkenWorldAmount, Vector3f fluidFogColor) {
                            // Dark purple fog tint
                            return new Vector3f(0.18f, 0.05f, 0.30f);
                        }
                    });
                }
            });

    /**
     * properties() refers to the source and flowing objects declared here and to the block and
     * bucket declared below. This works because the lambda only calls it during registration,
     * after every static field of the class has been set.
     */
    public static final RegistryObject<FlowingFluid> MOLTEN_MANILIUM =
            FLUIDS.register("molten_manilium",
                    () -> new ForgeFlowingFluid.Source(properties()));

    public static final RegistryObject<FlowingFluid> MOLTEN_MANILIUM_FLOWING =
            FLUIDS.register("flowing_molten_manilium",
                    () -> new ForgeFlowingFluid.Flowing(properties()));

    /**
     * Sets a map color, a strength value of 100 and a constant light level of 13 on the block
     * properties.
     */
    public static final RegistryObject<LiquidBlock> MOLTEN_MANILIUM_BLOCK =
            BLOCKS.register("molten_manilium",
                    () -> new LiquidBlock(MOLTEN_MANILIUM, BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283889_).m_60910_().m_60978_(100f)
                            .m_60953_(s -> 13).m_222994_().m_280170_().m_278788_()) {
                        @Override
                        public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
                            // Damage applies only when level.f_46443_ is false and the entity is a
                            // LivingEntity.
                            if (!level.f_46443_ && entity instanceof LivingEntity living) {
                                // Limits the hit to ticks where m_46467_() is a multiple of 10, so
                                // an entity standing in the fluid takes 4.0 damage at most once
                                // every ten of those ticks.
                                if (level.m_46467_() % 10 == 0) {
                                    living.m_6469_(level.m_269111_().m_269341_(), 4.0f);
                                }
                            }
                        }
                    });

    /**
     * Sets a stack size of 1, rarity EPIC and a crafting remainder of Items.f_42446_.
     */
    public static final RegistryObject<Item> MOLTEN_MANILIUM_BUCKET =
            ITEMS.register("molten_manilium_bucket",
                    () -> new BucketItem(MOLTEN_MANILIUM,
                            new Item.Properties().m_41495_(Items.f_42446_).m_41487_(1).m_41497_(Rarity.EPIC)));

    // Further molten metals sharing the same fluid setup.
    public static final Metal MOLTEN_SUNSTEEL = new Metal("molten_sunsteel",
            1150, 15, new Vector3f(0.9f, 0.55f, 0.1f), MapColor.f_283757_);
    /**
     * Each Metal registers its five entries while it is constructed, so these fields must stay
     * below the four DeferredRegister fields. Static fields initialize in order, and a Metal moved
     * above them would call register on a null field.
     */
    public static final Metal MOLTEN_VOID = new Metal("molten_void",
            1000, 6, new Vector3f(0.12f, 0.03f, 0.2f), MapColor.f_283889_);
    public static final Metal MOLTEN_ABYSSAL = new Metal("molten_abyssal",
            1000, 10, new Vector3f(0.1f, 0.25f, 0.4f), MapColor.f_283772_);
    public static final Metal MOLTEN_VOID_METAL = new Metal("molten_void_metal",
            1300, 9, new Vector3f(0.2f, 0.02f, 0.3f), MapColor.f_283927_);

    /**
     * Holds the five registry objects for one metal. Unlike molten manilium, its block has no
     * contact damage, and its rarity is RARE rather than EPIC.
     */
    public static final class Metal {
        public final RegistryObject<FluidType> type;
        public final RegistryObject<FlowingFluid> source;
        public final RegistryObject<FlowingFluid> flowing;
        public final RegistryObject<LiquidBlock> block;
        public final RegistryObject<Item> bucket;

        Metal(String name, int temperature, int light, Vector3f fog,
              MapColor color) {
            // Texture paths follow block/<name>_still and block/<name>_flow, so molten_void
            // expects block/molten_void_still and block/molten_void_flow.
            ResourceLocation still = new ResourceLocation("ralsania", "block/" + name + "_still");
            ResourceLocation flow = new ResourceLocation("ralsania", "block/" + name + "_flow");
            this.type = TYPES.register(name, () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("fluid_type.ralsania." + name)
                    .density(3000).viscosity(6000).temperature(temperature)
                    .lightLevel(light).canSwim(false).canDrown(false).motionScale(0.002)
                    .rarity(Rarity.RARE)
                    .sound(SoundActions.BUCKET_FILL, SoundEvents.f_11783_)
                    .sound(SoundActions.BUCKET_EMPTY, SoundEvents.f_11780_)) {
                @Override
                public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer) {
                    consumer.accept(new IClientFluidTypeExtensions() {
                        @Override public ResourceLocation getStillTexture() { return still; }
                        @Override public ResourceLocation getFlowingTexture() { return flow; }
                        @Override
                        public Vector3f modifyFogColor(Camera camera, float partialTick,
                                ClientLevel level, int renderDistance,
                                float darkenWorldAmount, Vector3f fluidFogColor) { return fog; }
                    });
                }
            });
            // Registry names are name and flowing_name for the fluids and name_bucket for the
            // bucket; the block reuses name in the block register.
            this.source = FLUIDS.register(name,
                    () -> new ForgeFlowingFluid.Source(props()));
            this.flowing = FLUIDS.register("flowing_" + name,
                    () -> new ForgeFlowingFluid.Flowing(props()));
            // The light argument feeds both the fluid type's light level and this block's constant
            // light function.
            this.block = BLOCKS.register(name,
                    () -> new LiquidBlock(source, BlockBehaviour.Properties.m_284310_()
                            .m_284180_(color).m_60910_().m_60978_(100f).m_60953_(s -> light)
                            .m_222994_().m_280170_().m_278788_()));
            this.bucket = ITEMS.register(name + "_bucket",
                    () -> new BucketItem(source,
                            new Item.Properties().m_41495_(Items.f_42446_).m_41487_(1).m_41497_(Rarity.RARE)));
        }

        /**
         * Reads the instance fields, so it must only run from the suppliers, after the constructor
         * has assigned type, source, flowing, block and bucket.
         */
        private ForgeFlowingFluid.Properties props() {
            return new ForgeFlowingFluid.Properties(type, source, flowing)
                    .block(block).bucket(bucket).slopeFindDistance(2).levelDecreasePerBlock(2).tickRate(30);
        }
    }

    private ModFluids() {}

    /**
     * Uses the same spread settings as Metal.props: a slope search of 2, a level drop of 2 per
     * block and a tick rate of 30.
     */
    private static ForgeFlowingFluid.Properties properties() {
        return new ForgeFlowingFluid.Properties(MOLTEN_MANILIUM_TYPE, MOLTEN_MANILIUM, MOLTEN_MANILIUM_FLOWING)
                .block(MOLTEN_MANILIUM_BLOCK).bucket(MOLTEN_MANILIUM_BUCKET)
                .slopeFindDistance(2).levelDecreasePerBlock(2).tickRate(30);
    }

    /**
     * Must be called once with the mod event bus; none of the suppliers above run until these
     * registers are attached.
     */
    public static void register(IEventBus modBus) {
        TYPES.register(modBus);
        FLUIDS.register(modBus);
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
    }
}
