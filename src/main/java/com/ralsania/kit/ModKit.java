package com.ralsania.kit;

import com.ralsania.mastery.DaggerTree;
import com.ralsania.mastery.SwordTree;
import com.ralsania.mastery.WeaponTree;
import com.ralsania.network.ModNetwork;
import com.ralsania.registry.ModExtras;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The starter kit: the beginner orb item (right-click it to open a chooser for one of the kits —
 *  or a random one) plus the kit logic. A new player is handed one on login. Using the orb first
 *  hands over some food and a {@code ralsania:home_pearl} (once); the chosen kit gives its items
 *  and unlocks and binds that kit's skill in its weapon tree. */
@Mod.EventBusSubscriber(modid = "ralsania")
public final class ModKit {
    private ModKit() {}

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "ralsania");
    public static final RegistryObject<Item> BEGINNER_ORB = ITEMS.register("beginner_orb",
            () -> new BeginnerOrbItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    /**
     * These three flags are independent. ORB_GIVEN limits the login handout, FOOD_GIVEN limits the
     * food and pearl, and CLAIMED ends the kit flow.
     */
    private static final String ORB_GIVEN = "MagicKitOrbGiven";
    private static final String FOOD_GIVEN = "MagicKitFoodGiven";
    private static final String CLAIMED = "MagicKitClaimed";

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
    }

    /**
     * All kit flags live in the PlayerPersisted sub-tag. It is created on first access, so callers
     * never see it missing.
     */
    private static CompoundTag data(Player p) {
        CompoundTag root = p.getPersistentData();
        if (!root.m_128441_("PlayerPersisted")) root.m_128365_("PlayerPersisted", new CompoundTag());
        return root.m_128469_("PlayerPersisted");
    }

    /** {@code true} once the player has chosen a kit (then using the orb just consumes it). */
    public static boolean claimed(Player p) {
        return data(p).m_128471_(CLAIMED);
    }

    /**
     * Anything that does not fit in the inventory is passed to m_36176_ instead of being lost
     * silently.
     */
    private static void give(ServerPlayer p, ItemStack stack) {
        if (!p.m_150109_().m_36054_(stack)) p.m_36176_(stack, false);
    }

    @SubscribeEvent
    public static void onKitLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        if (data(p).m_128471_(ORB_GIVEN)) return;
        // The flag is set even when no orb is handed out. So this runs at most once per player
        // until devReset clears it.
        data(p).m_128379_(ORB_GIVEN, true);
        if (!claimed(p)) {
            give(p, new ItemStack(BEGINNER_ORB.get()));
            p.m_213846_(Component.m_237115_("message.ralsania.kit_welcome")
                    .m_130940_(ChatFormatting.GOLD));
        }
    }

    /** The orb's use: give the food + home pearl (once) and open the client-side kit chooser. */
    static void useOrb(ServerPlayer p, ItemStack orb) {
        // Once a kit is claimed, using an orb consumes it instead of reopening the chooser.
        if (claimed(p)) {
            orb.m_41774_(1);
            p.m_5661_(Component.m_237115_("message.ralsania.kit_already").m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        // The flag is set before the items go out, so food and pearl come only once, however often
        // the orb is used before a kit is chosen.
        if (!data(p).m_128471_(FOOD_GIVEN)) {
            data(p).m_128379_(FOOD_GIVEN, true);
            give(p, new ItemStack(Items.f_42406_, 32));
            give(p, new ItemStack(ModExtras.HOME_PEARL.get()));
        }
        // Nothing is consumed here. The orb is only taken in choose, so dismissing the chooser
        // keeps it.
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new ModNetwork.KitOpen());
    }

    /** The {@link WeaponTree} a kit binds its skill to, or {@code null} for an empty tree id. */
    @Nullable
    public static WeaponTree tree(String id) {
        // An empty id yields null, so kits without a tree, such as wand and random, skip the
        // unlock in choose.
        return switch (id) {
            case "" -> null;
            case "sword" -> SwordTree.TREE;
            case "dagger" -> DaggerTree.TREE;
            default -> WeaponTree.byId(id);
        };
    }

    /** Server: claim kit {@code index} (0–7, or {@link Kits#RANDOM} for a random one) — consume the orb,
     *  hand over the items, grant + bind the kit's skill, and give feedback. */
    public static void choose(ServerPlayer p, int index) {
        // Every rejection below returns without any message to the player.
        if (claimed(p)) return;
        // Negative and too-large indices are refused. RANDOM passes because it is the last valid
        // index.
        if (index < 0 || index >= Kits.ALL.size()) return;
        int orbSlot = -1;
        // The orb must still be in the inventory. The first slot holding one is the one taken.
        for (int i = 0; i < p.m_150109_().m_6643_(); i++)
            if (p.m_150109_().m_8020_(i).m_150930_(BEGINNER_ORB.get())) { orbSlot = i; break; }
        if (orbSlot < 0) return; // orb gone, abort silently
        // The bound of 8 covers the eight real kits, so the random entry at index 8 can never be
        // chosen as its own result.
        if (index == Kits.RANDOM) index = p.m_217043_().m_188503_(8);
        Kits.Kit kit = Kits.ALL.get(index);

        p.m_150109_().m_8020_(orbSlot).m_41774_(1);
        data(p).m_128379_(CLAIMED, true);
        for (ItemStack s : kit.items().get()) give(p, s.m_41777_());

        WeaponTree t = tree(kit.tree());
        // Kits with an empty tree or skill only hand out items.
        if (t != null && !kit.skill().isEmpty()) {
            t.grant(p, kit.skill());                                 // unlock the kit's skill
            t.equip(p, t.weapon() ? t.skillButton() : 0, kit.skill()); // and bind it
        }

        p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0F, 1.2F);
        p.m_213846_(Component.m_237110_("message.ralsania.kit_chosen",
                Component.m_237115_("kit.ralsania." + kit.id())).m_130940_(ChatFormatting.GOLD));
    }

    /** Dev: reset only the kit flags, so the orb is handed out again on the next login.
     *  Skills/keys stay. */
    public static void devReset(ServerPlayer p) {
        data(p).m_128473_(CLAIMED);
        data(p).m_128473_(FOOD_GIVEN);
        // CLAIMED is cleared too, so the next login hands out a new orb, and using it gives the
        // food and pearl again.
        data(p).m_128473_(ORB_GIVEN);
    }

    /** Used: on the server, run the orb's use (kit chooser, or consume once a kit is claimed). */
    public static class BeginnerOrbItem extends Item {
        public BeginnerOrbItem(Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.m_21120_(hand);
            // Only the server runs the orb logic. The client just returns the held stack.
            if (player instanceof ServerPlayer sp) useOrb(sp, stack);
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }

        @Override
        public boolean m_5812_(ItemStack stack) {
            return true;
        }

        @Override
        public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
            tooltip.add(Component.m_237115_("tooltip.ralsania.beginner_orb").m_130940_(ChatFormatting.GRAY));
        }
    }

    public static List<RegistryObject<Item>> creativeItems() {
        return List.of(BEGINNER_ORB);
    }
}
