/*
 * Registers the mod's four menu types. Each is built by IForgeMenuType.create from a factory that
 * receives the window id, the player inventory and an extra data buffer. Only the spawner upgrade
 * and mana pouch factories read that buffer, so whatever opens those menus must write matching
 * data: one value read by m_130135_ for the spawner, and one read by m_130242_ for the pouch.
 */
package com.ralsania.registry;

import com.ralsania.inventory.ManaPouchMenu;
import com.ralsania.inventory.NatureChargerMenu;
import com.ralsania.inventory.NatureWorkbenchMenu;
import com.ralsania.inventory.SpawnerUpgradeMenu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModMenus {
    public static final DeferredRegister<MenuType<?>> MENU_TYPES =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "ralsania");

    /**
     * The workbench and charger factories ignore data, so nothing extra needs to be sent when they
     * open.
     */
    public static final RegistryObject<MenuType<NatureWorkbenchMenu>> NATURE_WORKBENCH_MENU =
            MENU_TYPES.register("nature_workbench_menu",
                    () -> IForgeMenuType.create((windowId, inv, data) -> new NatureWorkbenchMenu(windowId, inv)));

    public static final RegistryObject<MenuType<NatureChargerMenu>> NATURE_CHARGER_MENU =
            MENU_TYPES.register("nature_charger_menu",
                    () -> IForgeMenuType.create((windowId, inv, data) -> new NatureChargerMenu(windowId, inv)));

    public static final RegistryObject<MenuType<SpawnerUpgradeMenu>> SPAWNER_UPGRADE_MENU =
            MENU_TYPES.register("spawner_upgrade_menu",
                    () -> IForgeMenuType.create((windowId, inv, data) ->
                            new SpawnerUpgradeMenu(windowId, inv, data.m_130135_())));

    public static final RegistryObject<MenuType<ManaPouchMenu>> MANA_POUCH_MENU =
            MENU_TYPES.register("mana_pouch_menu",
                    () -> IForgeMenuType.create((windowId, inv, data) ->
                            new ManaPouchMenu(windowId, inv,
                                    data == null ? 3 : data.m_130242_())));
}
