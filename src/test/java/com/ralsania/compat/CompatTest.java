/*
 * Checks the mod's molten-fluid registrations and its two optional integrations. The fluid tests
 * read the Forge registries after ModStart.level sets up the world, and the burn test calls the
 * fluid block's contact hook directly at chosen level times. The Curios test makes that mod look
 * present by adding its id to ModList's loaded set around the client-setup call. The Silent Gear
 * tests register plain items under the silentgear namespace and give them the NBT layout that mod
 * stores traits in, so SilentGearCompat can be exercised on its own.
 */
package com.ralsania.compat;

import static com.ralsania.registry.ModStart.level;
import static com.ralsania.registry.ModStart.player;
import static com.ralsania.registry.ModStart.subscribe;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.client.ClientEvents;
import com.ralsania.client.ClientStart;
import com.ralsania.mana.ManaManager;
import com.ralsania.registry.ModItems;
import com.ralsania.registry.ModStart.TestLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.client.CuriosRendererRegistry;

/** The molten fluids, and the hooks into Curios and Silent Gear. */
class CompatTest {

    @Test
    void everyMoltenMetalHasItsFluidsBlockAndBucket() {
        level();
        // Each molten metal needs a still fluid, a flowing_ twin, a liquid block under the same
        // name and a bucket item named with _bucket.
        for (String metal : new String[] {"molten_manilium", "molten_sunsteel", "molten_void", "molten_abyssal", "molten_void_metal"}) {
            assertTrue(ForgeRegistries.FLUIDS.containsKey(new ResourceLocation("ralsania", metal)), metal);
            assertTrue(ForgeRegistries.FLUIDS.containsKey(new ResourceLocation("ralsania", "flowing_" + metal)), metal);
            assertInstanceOf(LiquidBlock.class, ForgeRegistries.BLOCKS.getValue(new ResourceLocation("ralsania", metal)));
            assertInstanceOf(BucketItem.class, ForgeRegistries.ITEMS.getValue(new ResourceLocation("ralsania", metal + "_bucket")));
        }
    }

    @Test
    void moltenManiliumBurnsWhatWadesInOnceEveryTenTicks() {
        TestLevel level = level();
        ServerPlayer p = player(level);
        BlockState molten = ModFluids.MOLTEN_MANILIUM_BLOCK.get().m_49966_();
        // Health is read before any contact so both checks compare against the starting value.
        float health = p.m_21223_();

        // At level time 21 contact does nothing; at 30, a multiple of ten, the same contact takes
        // 4 health.
        level.time(21);
        molten.m_60734_().m_7892_(molten, level, BlockPos.f_121853_, p);
        assertEquals(health, p.m_21223_());
        level.time(30);
        molten.m_60734_().m_7892_(molten, level, BlockPos.f_121853_, p);
        assertEquals(health - 4F, p.m_21223_(), 1e-4);
    }

    @Test
    void withCuriosLoadedTheClientSetupGivesTheTalismanAndSoulConverterCurioRenderers() {
        // The curios id is removed in finally so a failing setup can't leave later tests seeing
        // Curios as loaded.
        ClientStart.start();
        ModList.get().loaded.add("curios");
        try {
            ClientEvents.ModBusEvents.onClientSetup(new FMLClientSetupEvent());
        } finally {
            ModList.get().loaded.remove("curios");
        }
        // Only the talisman and the soul converter get renderers; the amulet gets none.
        assertTrue(CuriosRendererRegistry.getRenderer(ModItems.BLOCK_TALISMAN.get()).isPresent());
        assertTrue(CuriosRendererRegistry.getRenderer(ModItems.SOUL_CONVERTER.get()).isPresent());
        assertFalse(CuriosRendererRegistry.getRenderer(ModItems.ALPHA_AMULET.get()).isPresent());
    }

    /** A Silent Gear item of that registry path. */
    private static Item silentGear(String path) {
        ResourceLocation id = new ResourceLocation("silentgear", path);
        // Registers the id only when absent, so repeated calls across tests return the same item
        // instead of registering twice.
        if (!ForgeRegistries.ITEMS.containsKey(id)) ForgeRegistries.ITEMS.register(id, new Item(new Item.Properties()));
        return ForgeRegistries.ITEMS.getValue(id);
    }

    /** Silent Gear keeps its traits in a list of compounds: {ID, Level}. */
    private static ItemStack withTrait(Item item, String trait, int level) {
        // The single trait compound is nested under Properties then Traits in the stack's tag.
        ItemStack stack = new ItemStack(item);
        CompoundTag t = new CompoundTag();
        t.m_128359_("ID", trait);
        t.m_128405_("Level", level);
        ListTag traits = new ListTag();
        traits.add(t);
        CompoundTag props = new CompoundTag();
        props.m_128365_("Traits", traits);
        stack.m_41784_().m_128365_("Properties", props);
        return stack;
    }

    @Test
    void silentGearTraitsAreReadFromTheToolsNbt() {
        level();
        // A stored level of 3 reads back as 3, a stored 0 reads as 1, and the same NBT on a
        // vanilla item reads as 0.
        assertEquals(3, SilentGearCompat.traitLevel(withTrait(silentGear("sword"), SilentGearCompat.MANA_SURGE, 3), SilentGearCompat.MANA_SURGE));
        assertEquals(1, SilentGearCompat.traitLevel(withTrait(silentGear("sword"), SilentGearCompat.BEAST, 0), SilentGearCompat.BEAST));
        assertEquals(0, SilentGearCompat.traitLevel(withTrait(Items.f_42383_, SilentGearCompat.BEAST, 2), SilentGearCompat.BEAST));

        // beastBlade needs both the beast trait and a blade: the katana qualifies, a pickaxe with
        // the trait doesn't, nor does a dagger carrying mana surge instead.
        assertTrue(SilentGearCompat.beastBlade(withTrait(silentGear("katana"), SilentGearCompat.BEAST, 1)));
        assertFalse(SilentGearCompat.beastBlade(withTrait(silentGear("pickaxe"), SilentGearCompat.BEAST, 1)));
        assertFalse(SilentGearCompat.beastBlade(withTrait(silentGear("dagger"), SilentGearCompat.MANA_SURGE, 1)));
    }

    @Test
    void aManaSurgeToolRestoresManaOnAHit() {
        TestLevel level = level();
        ServerPlayer p = player(level);
        // The player starts at 2 mana, holding a level-20 mana surge sword, with SilentGearCompat
        // subscribed to the bus.
        ManaManager.set(p, 2);
        p.m_21008_(InteractionHand.MAIN_HAND, withTrait(silentGear("sword"), SilentGearCompat.MANA_SURGE, 20));
        subscribe(SilentGearCompat.class);

        // A freshly made player is hurt by a source attributed to p, and p's mana rises from 2 to
        // 3.
        MinecraftForge.EVENT_BUS.post(new LivingHurtEvent(player(level), p.m_269291_().m_269075_(p), 2F));
        assertEquals(3, ManaManager.get(p));

        // With the hand emptied, the same hit leaves mana at 3.
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        MinecraftForge.EVENT_BUS.post(new LivingHurtEvent(player(level), p.m_269291_().m_269075_(p), 2F));
        assertEquals(3, ManaManager.get(p));
    }
}
