/*
 * Opens screens the way the server would, through packets handled with a play-to-client context or
 * through registered menu screen constructors, and the book items through their own use. draw()
 * renders whatever screen is current into a Texts graphics object and returns every string it was
 * given, which lets the tests check labels, counters and locked-recipe notes. The goblin forge
 * tests click tabs and rows at positions worked out from the screen's fixed panel layout. The
 * locator tests type characters into the screen and read the match counter.
 */
package com.ralsania.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.enchant.EnchantUpgraderMenu;
import com.ralsania.enchant.ModEnchantUpgrader;
import com.ralsania.forge.ForgeFurnaceMenu;
import com.ralsania.forge.ModForge;
import com.ralsania.gem.GemBenchMenu;
import com.ralsania.gem.ModGems;
import com.ralsania.goblin.GoblinForge;
import com.ralsania.herfestus.HerfestusTableMenu;
import com.ralsania.herfestus.ModHerfestus;
import com.ralsania.network.ModNetwork;
import com.ralsania.registry.ModItems;
import com.ralsania.rune.DivineForgeMenu;
import com.ralsania.rune.ModRunes;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Screens the server opens by packet or menu, and the book items that open theirs on use. */
class PacketScreensTest {
    /**
     * Every packet here is handled through this supplier with a play-to-client context, as if it
     * came from the server.
     */
    private static final Supplier<NetworkEvent.Context> FROM_SERVER =
            () -> new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null);

    @AfterEach
    void leave() {
        ClientStart.stop();
    }

    /** The texts a screen draws. */
    private static final class Texts extends GuiGraphics {
        /**
         * Collects text from the three text-drawing calls the screens use, in the order they are
         * made.
         */
        final List<String> drawn = new ArrayList<>();

        Texts() {
            super(Minecraft.m_91087_(), Minecraft.m_91087_().m_91269_().m_110104_());
        }

        @Override
        public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
            drawn.add(text);
            // This call still draws through super and only records the text on the way.
            return super.m_280056_(font, text, x, y, color, shadow);
        }

        @Override
        public void m_280554_(Font font, FormattedText text, int x, int y, int width, int color) {
            // Wrapped text is recorded as its plain string and not drawn.
            drawn.add(text.getString());
        }

        @Override
        public void m_280137_(Font font, String text, int x, int y, int color) {
            drawn.add(text);
        }
    }

    private static List<String> draw() {
        Texts texts = new Texts();
        // Renders the current screen at mouse position (0, 0), so a screen must already be open.
        Minecraft.m_91087_().f_91080_.m_88315_(texts, 0, 0, 0.0F);
        return texts.drawn;
    }

    /** Opens the goblin forge and clicks the tab, then the row. */
    private static GoblinForgeScreen forgeAt(int tab, int row) {
        // Each call opens a new forge screen, so the earlier tab and row are not carried over.
        new ModNetwork.GoblinForgeOpen(7).handle(FROM_SERVER);
        GoblinForgeScreen screen = (GoblinForgeScreen) Minecraft.m_91087_().f_91080_;
        // The panel is 300 by 236 and centred, and the 300 − 16 inner width is split evenly
        // between the tabs.
        int left = (screen.f_96543_ - 300) / 2, top = (screen.f_96544_ - 236) / 2, w = (300 - 16) / GoblinForge.TABS;
        // Clicks 3 pixels into the tab, 8 pixels in from the panel edge and 30 down.
        screen.m_6375_(left + 8 + tab * w + 3, top + 30, 0);
        // Rows are 17 pixels tall and start 48 down, so row 3 is clicked at top + 48 + 51 + 4 =
        // top + 103.
        screen.m_6375_(left + 20, top + 48 + row * 17 + 4, 0);
        return screen;
    }

    @Test
    void theGoblinSmithOpensItsForgeOnTheFirstTab() {
        ClientStart.player();
        new ModNetwork.GoblinForgeOpen(7).handle(FROM_SERVER);

        GoblinForgeScreen screen = assertInstanceOf(GoblinForgeScreen.class, Minecraft.m_91087_().f_91080_);
        // The first tab's first recipe is chosen as soon as the screen opens.
        assertEquals(GoblinForge.tab(0).get(0), screen.recipe());
        draw();
    }

    @Test
    void aTabShowsItsOwnRecipesAndARowPicksOne() {
        ClientStart.player();
        assertEquals(GoblinForge.tab(2).get(3), forgeAt(2, 3).recipe());
        assertEquals(GoblinForge.tab(1).get(0), forgeAt(1, 0).recipe());
    }

    @Test
    void theForgeCountsWhatThePlayerCarriesAgainstWhatTheRecipeNeeds() {
        LocalPlayer player = ClientStart.player();
        // Slots 0 and 5 hold 2 and 1 of the same item, 3 in all.
        player.m_150109_().f_35974_.set(0, new ItemStack(Items.f_42416_, 2));
        player.m_150109_().f_35974_.set(5, new ItemStack(Items.f_42416_, 1));
        GoblinForgeScreen screen = forgeAt(1, 4);
        assertEquals("iron_helmet", screen.recipe().id());
        // The 3 carried are counted across both slots against the recipe's 5 and shown as "3/5".
        assertTrue(draw().contains("3/5"));
    }

    @Test
    void aLockedRecipeShowsWhatItWaitsFor() {
        ClientStart.player();
        GoblinForgeScreen screen = forgeAt(0, 4);
        assertEquals("ronin_katana", screen.recipe().id());
        assertTrue(draw().contains("gui.ralsania.goblin_forge.need_master"));
        forgeAt(0, 0);
        // The first recipe of tab 0 shows no such note, so the note belongs to the locked recipe
        // alone.
        assertFalse(draw().contains("gui.ralsania.goblin_forge.need_master"));
    }

    @Test
    void theVillagePacketOpensTheTasksOrTheBuilderScreen() {
        ClientStart.player();
        // The first number chooses the screen: 0 opens the tasks screen and 1 the builder screen.
        new ModNetwork.VillageScreen(0, 3, new CompoundTag()).handle(FROM_SERVER);
        assertInstanceOf(GoblinVillageScreens.Tasks.class, Minecraft.m_91087_().f_91080_);
        draw();
        new ModNetwork.VillageScreen(1, 3, new CompoundTag()).handle(FROM_SERVER);
        assertInstanceOf(GoblinVillageScreens.Builder.class, Minecraft.m_91087_().f_91080_);
        draw();
    }

    @Test
    void theKitAndLocatorPacketsOpenTheirScreens() {
        ClientStart.player();
        new ModNetwork.KitOpen().handle(FROM_SERVER);
        assertInstanceOf(KitScreen.class, Minecraft.m_91087_().f_91080_);
        draw();
        new ModNetwork.OpenLocator("biome", List.of("minecraft:plains", "ralsania:void_plains")).handle(FROM_SERVER);
        assertInstanceOf(LocatorScreen.class, Minecraft.m_91087_().f_91080_);
        draw();
    }

    @Test
    void theLocatorListsWhatMatchesTheSearchByNameOrId() {
        ClientStart.player();
        new ModNetwork.OpenLocator("biome", List.of("minecraft:plains", "minecraft:desert", "ralsania:void_plains"))
                .handle(FROM_SERVER);
        // With an empty search all three ids match, shown as "3 / 3".
        assertTrue(draw().contains("3 / 3"));
        // Each character is typed into the search field through m_5534_.
        for (char c : "plains".toCharArray()) Minecraft.m_91087_().f_91080_.m_5534_(c, 0);
        // "plains" matches minecraft:plains and ralsania:void_plains but not the desert.
        assertTrue(draw().contains("2 / 3"));

        // Reopening starts a new screen with an empty search box.
        new ModNetwork.OpenLocator("biome", List.of("minecraft:plains", "minecraft:desert", "ralsania:void_plains"))
                .handle(FROM_SERVER);
        for (char c : "ralsania:".toCharArray()) Minecraft.m_91087_().f_91080_.m_5534_(c, 0);
        // "ralsania:" matches only through the id, leaving the one mod biome.
        assertTrue(draw().contains("1 / 3"));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void openMenu(LocalPlayer player, MenuType<?> type, AbstractContainerMenu menu) {
        // The screen constructor is the one registered for the menu's type.
        MenuScreens.ScreenConstructor constructor = MenuScreens.registered().get(type);
        // The screen is built for the given menu with an empty title, then opened and drawn once.
        Minecraft.m_91087_().m_91152_(constructor.m_96214_(menu, player.m_150109_(), Component.m_237113_("")));
        draw();
    }

    @Test
    void theForgeRuneGemAndEnchantingMachinesDrawTheirEmptyMenus() {
        LocalPlayer p = ClientStart.player();
        Inventory inv = p.m_150109_();
        openMenu(p, ModForge.FURNACE_MENU.get(), new ForgeFurnaceMenu(1, inv, true));
        openMenu(p, ModEnchantUpgrader.MENU.get(), new EnchantUpgraderMenu(2, inv));
        openMenu(p, ModRunes.MENU.get(), new DivineForgeMenu(3, inv, ContainerLevelAccess.f_39287_));
        // The gem bench is built with null as its last argument, unlike the machines given a level
        // access.
        openMenu(p, ModGems.MENU.get(), new GemBenchMenu(4, inv, null));
        openMenu(p, ModHerfestus.TABLE_MENU.get(), new HerfestusTableMenu(5, inv, ContainerLevelAccess.f_39287_));
        // Each open replaces the one before, so the table screen, opened last, is the current one.
        assertInstanceOf(HerfestusTableScreen.class, Minecraft.m_91087_().f_91080_);
    }

    private static void use(LocalPlayer player, Item item) {
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item));
        // The stack is put in the main hand first, then the item's use is called for that hand,
        // which is how the books open their screens.
        item.m_7203_(player.m_9236_(), player, InteractionHand.MAIN_HAND);
    }

    @Test
    void theGuideBookAndTheDiaryOpenTheirPagesWhenUsed() {
        LocalPlayer player = ClientStart.player();
        use(player, ModItems.GUIDE_BOOK.get());
        assertInstanceOf(GuideBookScreen.class, Minecraft.m_91087_().f_91080_);
        draw();

        use(player, ModHerfestus.DIARY.get());
        assertInstanceOf(BookViewScreen.class, Minecraft.m_91087_().f_91080_);
    }
}
