/*
 * Sets up one Forge SimpleChannel for the mod, registers every message type on it in register(),
 * and defines each message as a nested record with its own handler. Server-bound records take the
 * sending ServerPlayer from the network context, apply checks such as a null sender, distance,
 * entity type or open-menu id, and pass the request to the matching game system. Client-bound
 * records either run client-only code through DistExecutor or overwrite static client-side fields.
 * The static helpers shake, fx and fxNear choose which players receive effect packets. register()
 * has to run before any message is sent, and each record's encoder and decoder must agree field by
 * field.
 */
package com.ralsania.network;

import com.ralsania.apocalypse.ApocalypseSmithing;
import com.ralsania.client.ClientHooks;
import com.ralsania.client.CrawlerScareClient;
import com.ralsania.client.DaggerClient;
import com.ralsania.client.FxClient;
import com.ralsania.client.GoblinForgeScreen;
import com.ralsania.client.GoblinVillageScreens;
import com.ralsania.client.GolemClient;
import com.ralsania.client.GroundRingsClient;
import com.ralsania.client.KamehamehaClient;
import com.ralsania.client.KitScreen;
import com.ralsania.client.LocatorScreen;
import com.ralsania.client.LockOnClient;
import com.ralsania.client.MegaLaserClient;
import com.ralsania.client.MorphClient;
import com.ralsania.client.NestScreen;
import com.ralsania.client.PrimateClient;
import com.ralsania.client.RollClient;
import com.ralsania.client.RoninTrialScreen;
import com.ralsania.client.ShakeClient;
import com.ralsania.client.SlimeBraceletClient;
import com.ralsania.client.SmithingClient;
import com.ralsania.client.StunClient;
import com.ralsania.client.SwordClient;
import com.ralsania.client.TemporalFxClient;
import com.ralsania.client.TotemClient;
import com.ralsania.client.WeaponSkillClient;
import com.ralsania.client.WerewolfClient;
import com.ralsania.client.WhipClient;
import com.ralsania.client.WyvernRideClient;
import com.ralsania.dummy.TrainingDummyEntity;
import com.ralsania.event.DodgeRoll;
import com.ralsania.event.PurpleMoon;
import com.ralsania.event.SolarEclipse;
import com.ralsania.goblin.GoblinEntity;
import com.ralsania.goblin.GoblinForge;
import com.ralsania.goblin.GoblinKingEntity;
import com.ralsania.herfestus.GolemForm;
import com.ralsania.herfestus.HerfestusTableMenu;
import com.ralsania.item.BlockTalismanItem;
import com.ralsania.item.StaffAbilities;
import com.ralsania.item.TntBlockItem;
import com.ralsania.jonkey.Primate;
import com.ralsania.kit.ModKit;
import com.ralsania.leviathan.BeastFury;
import com.ralsania.leviathan.DualHand;
import com.ralsania.mastery.ActiveSkills;
import com.ralsania.mastery.BlockTree;
import com.ralsania.mastery.BowTree;
import com.ralsania.mastery.DaggerTree;
import com.ralsania.mastery.Mastery;
import com.ralsania.mastery.MasteryCodexItem;
import com.ralsania.mastery.MasteryTableBlockEntity;
import com.ralsania.mastery.SwordTree;
import com.ralsania.mastery.Transform;
import com.ralsania.mastery.WeaponTree;
import com.ralsania.morph.MirrorTree;
import com.ralsania.morph.Morph;
import com.ralsania.nature.ManaElevator;
import com.ralsania.nature.NaturePointNetworks;
import com.ralsania.ritual.LocatorCompass;
import com.ralsania.ritual.NatureQuarryBlockEntity;
import com.ralsania.ronin.TrialMaster;
import com.ralsania.shadow.Discovered;
import com.ralsania.skill.Skills;
import com.ralsania.slime.SlimeBracelet;
import com.ralsania.storage.ManaTabletItem;
import com.ralsania.storage.StorageMenu;
import com.ralsania.voiddim.VoidRifleItem;
import com.ralsania.voiddim.eclipse.DraconicNestBlock;
import com.ralsania.voiddim.eclipse.DragonCannonItem;
import com.ralsania.voiddim.eclipse.EclipseWyrmEntity;
import com.ralsania.voiddim.eclipse.WyvernMenu;
import com.ralsania.voiddim.solar.SolarShieldItem;
import com.ralsania.voiddim.solar.SolarWingsItem;
import com.ralsania.werewolf.Werewolf;
import com.ralsania.werewolf.WolfTree;
import com.ralsania.whip.Whips;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;

public final class ModNetwork {
    /**
     * Version string exchanged in the handshake. Both acceptance predicates compare it with
     * equals, so the two sides connect only when each reports exactly "12", and every other string
     * is refused. Change it together with any change to a message layout or id.
     */
    private static final String VERSION = "12";
    /**
     * The single channel, named ralsania:main, that every record in this class travels on. The
     * first lambda supplies the local version; the two predicates accept the client's and the
     * server's reported versions.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("ralsania", "main"),
            () -> VERSION,
            version -> VERSION.equals(version),
            version -> VERSION.equals(version)
    );

    /**
     * Private, so the class is only used through its static members.
     */
    private ModNetwork() {
    }

    /**
     * Adds each message with a numeric id, a direction, an encoder, a decoder and a handler that
     * consumerMainThread runs as main-thread work. Ids span 0 to 99 but are not added in numeric
     * order, so search the whole method before taking a number for a new message. The direction
     * restricts which side may send it.
     */
    public static void register() {
        // Uses the record's own encode method and buffer constructor, so the field order is
        // defined in SelectTalismanBlock rather than in a lambda here.
        CHANNEL.messageBuilder(SelectTalismanBlock.class, 0, NetworkDirection.PLAY_TO_SERVER)
                .encoder(SelectTalismanBlock::encode)
                .decoder(SelectTalismanBlock::new)
                .consumerMainThread(SelectTalismanBlock::handle)
                .add();
        // Carries no payload: the encoder writes nothing and the decoder builds a fresh empty
        // record. The arrival of the message is the whole signal, and the server acts on the
        // sender's current state.
        CHANNEL.messageBuilder(OffhandTntHit.class, 1, NetworkDirection.PLAY_TO_SERVER)
                .encoder((msg, buf) -> {
                })
                .decoder(buf -> new OffhandTntHit())
                .consumerMainThread(OffhandTntHit::handle)
                .add();
        // Client-bound beam effect. As with GroundRing and Fx, the wire layout comes from the
        // record's encode method and buffer constructor further down.
        CHANNEL.messageBuilder(BeamFired.class, 2, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(BeamFired::encode)
                .decoder(BeamFired::new)
                .consumerMainThread(BeamFired::handle)
                .add();
        CHANNEL.messageBuilder(GroundRing.class, 3, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(GroundRing::encode)
                .decoder(GroundRing::new)
                .consumerMainThread(GroundRing::handle)
                .add();
        CHANNEL.messageBuilder(Fx.class, 4, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(Fx::encode)
                .decoder(Fx::new)
                .consumerMainThread(Fx::handle)
                .add();
        CHANNEL.messageBuilder(RollRequest.class, 5, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> {
                    // The encoder writes dx then dz as floats, and the decoder reads them in the
                    // same order; swapping either side would silently exchange the two axes. Range
                    // checks happen later, in RollRequest.handle, not here.
                    b.writeFloat(m.dx());
                    b.writeFloat(m.dz());
                })
                .decoder(b -> new RollRequest(b.readFloat(), b.readFloat()))
                .consumerMainThread(RollRequest::handle)
                .add();
        CHANNEL.messageBuilder(RollAnim.class, 6, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    // The entity id is written with m_130130_ and read back with m_130242_. This
                    // pairing recurs for every integer field in this method, and both halves have
                    // to change together.
                    b.m_130130_(m.entity());
                    b.writeFloat(m.dx());
                    b.writeFloat(m.dz());
                })
                .decoder(b -> new RollAnim(b.m_130242_(), b.readFloat(), b.readFloat()))
                .consumerMainThread(RollAnim::handle)
                .add();
        CHANNEL.messageBuilder(SkillSync.class, 7, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    // Writes the points total first and then the levels array with m_130089_; the
                    // decoder reads the array back with m_130100_ in the same position.
                    b.m_130130_(m.points());
                    b.m_130089_(m.levels());
                })
                .decoder(b -> new SkillSync(b.m_130242_(), b.m_130100_()))
                .consumerMainThread(SkillSync::handle)
                .add();
        // Sends only the skill index. Whether that skill may be raised is decided by
        // Skills.upgrade on the server.
        CHANNEL.messageBuilder(SkillUpgrade.class, 8, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> b.m_130130_(m.skill()))
                .decoder(b -> new SkillUpgrade(b.m_130242_()))
                .consumerMainThread(SkillUpgrade::handle)
                .add();
        // One boolean that the client handler stores straight into PurpleMoon.clientActive.
        CHANNEL.messageBuilder(PurpleMoonSync.class, 9, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> b.writeBoolean(m.active()))
                .decoder(b -> new PurpleMoonSync(b.readBoolean()))
                .consumerMainThread(PurpleMoonSync::handle)
                .add();
        // Carries a whole CompoundTag, written with m_130079_ and read with m_130260_; the handler
        // treats a null tag as empty.
        CHANNEL.messageBuilder(MasterySync.class, 10, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> b.m_130079_(m.data()))
                .decoder(b -> new MasterySync(b.m_130260_()))
                .consumerMainThread(MasterySync::handle)
                .add();
        CHANNEL.messageBuilder(MasteryToggle.class, 11, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> {
                    // The block string is written with a limit of 64, and the decoder passes the
                    // same 64 to m_130136_. Keep both limits equal, or strings accepted on one
                    // side are refused on the other.
                    b.m_130072_(m.block(), 64);
                    b.m_130130_(m.kind());
                })
                .decoder(b -> new MasteryToggle(b.m_130136_(64), b.m_130242_()))
                .consumerMainThread(MasteryToggle::handle)
                .add();
        CHANNEL.messageBuilder(MasteryUpgrade.class, 12, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> {
                    // Table position, block string and stat index, decoded in the same order.
                    // MasteryUpgrade.handle uses the position to find the table block entity.
                    b.m_130064_(m.pos());
                    b.m_130072_(m.block(), 64);
                    b.m_130130_(m.stat());
                })
                .decoder(b -> new MasteryUpgrade(b.m_130135_(), b.m_130136_(64), b.m_130242_()))
                .consumerMainThread(MasteryUpgrade::handle)
                .add();
        CHANNEL.messageBuilder(Shake.class, 13, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    // Power as a float, then the tick count. One message is built per player in
                    // shake() below.
                    b.writeFloat(m.power());
                    b.m_130130_(m.ticks());
                })
                .decoder(b -> new Shake(b.readFloat(), b.m_130242_()))
                .consumerMainThread(Shake::handle)
                .add();
        CHANNEL.messageBuilder(TemporalFx.class, 14, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    // Position plus two integers, with speed before ticks; both integers are read
                    // by two m_130242_ calls in that same order.
                    b.m_130064_(m.pos());
                    b.m_130130_(m.speed());
                    b.m_130130_(m.ticks());
                })
                .decoder(b -> new TemporalFx(b.m_130135_(), b.m_130242_(), b.m_130242_()))
                .consumerMainThread(TemporalFx::handle)
                .add();
        // Only the up flag travels; ManaElevator.move receives it unchanged.
        CHANNEL.messageBuilder(ElevatorMove.class, 15, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> b.writeBoolean(m.up()))
                .decoder(b -> new ElevatorMove(b.readBoolean()))
                .consumerMainThread(ElevatorMove::handle)
                .add();
        // Same one-boolean layout as PurpleMoonSync; the value is stored in
        // SolarEclipse.clientActive.
        CHANNEL.messageBuilder(EclipseSync.class, 16, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> b.writeBoolean(m.active()))
                .decoder(b -> new EclipseSync(b.readBoolean()))
                .consumerMainThread(EclipseSync::handle)
                .add();
        // The down flag travels as one boolean and StaffAbilities.input receives it as sent.
        // BeastCharge, WerewolfHold, MorphAbility, PrimateHold and GolemHold use the same layout.
        CHANNEL.messageBuilder(StaffCharge.class, 17, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> b.writeBoolean(m.down()))
                .decoder(b -> new StaffCharge(b.readBoolean()))
                .consumerMainThread(StaffCharge::handle)
                .add();
        CHANNEL.messageBuilder(BeastCharge.class, 18, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> b.writeBoolean(m.down()))
                .decoder(b -> new BeastCharge(b.readBoolean()))
                .consumerMainThread(BeastCharge::handle)
                .add();
        CHANNEL.messageBuilder(OpenLocator.class, 19, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    // Writes the mode string first and then the id list. m_236828_ is given a
                    // per-element writer, and the decoder's m_236845_ gets the matching
                    // per-element reader, so both sides handle each string with m_130070_ and
                    // m_130277_.
                    b.m_130070_(m.mode());
                    b.m_236828_(m.ids(), (buf, id) -> buf.m_130070_(id));
                })
                .decoder(b -> new OpenLocator(b.m_130277_(), b.m_236845_(buf -> buf.m_130277_())))
                .consumerMainThread(OpenLocator::handle)
                .add();
        CHANNEL.messageBuilder(LocateTarget.class, 20, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> {
                    // Mode, then id, both through m_130070_, matching the two m_130277_ reads in
                    // the decoder.
                    b.m_130070_(m.mode());
                    b.m_130070_(m.id());
                })
                .decoder(b -> new LocateTarget(b.m_130277_(), b.m_130277_()))
                .consumerMainThread(LocateTarget::handle)
                .add();
        // The client's flag is only a request; the handler combines it with DualHand.guardMode
        // before applying it.
        CHANNEL.messageBuilder(DualGuard.class, 21, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> b.writeBoolean(m.on()))
                .decoder(b -> new DualGuard(b.readBoolean()))
                .consumerMainThread(DualGuard::handle)
                .add();
        // Client-bound trigger with no fields; the client handler starts the scare effect on
        // receipt.
        CHANNEL.messageBuilder(CrawlerScare.class, 23, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                })
                .decoder(b -> new CrawlerScare())
                .consumerMainThread(CrawlerScare::handle)
                .add();
        CHANNEL.messageBuilder(MasteryNode.class, 24, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> {
                    // Position, followed by two strings, block and node, each limited to 64 on
                    // both sides.
                    b.m_130064_(m.pos());
                    b.m_130072_(m.block(), 64);
                    b.m_130072_(m.node(), 64);
                })
                .decoder(b -> new MasteryNode(b.m_130135_(), b.m_130136_(64), b.m_130136_(64)))
                .consumerMainThread(MasteryNode::handle)
                .add();
        // Id 27. Ids 25 and 26 are registered near the end of the method, so the ids around here
        // are not contiguous.
        CHANNEL.messageBuilder(WerewolfHold.class, 27, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> b.writeBoolean(m.down()))
                .decoder(b -> new WerewolfHold(b.readBoolean()))
                .consumerMainThread(WerewolfHold::handle)
                .add();
        CHANNEL.messageBuilder(WerewolfSync.class, 28, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    // Entity id, then state, both integers. WerewolfSync.handle queues the client
                    // update with enqueueWork.
                    b.m_130130_(m.entity());
                    b.m_130130_(m.state());
                })
                .decoder(b -> new WerewolfSync(b.m_130242_(), b.m_130242_()))
                .consumerMainThread(WerewolfSync::handle)
                .add();
        // The client reports a tick count, and Werewolf.lunge receives it as sent.
        CHANNEL.messageBuilder(WerewolfLunge.class, 31, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> b.m_130130_(m.ticks()))
                .decoder(b -> new WerewolfLunge(b.m_130242_()))
                .consumerMainThread(WerewolfLunge::handle)
                .add();
        // Only the entity id is sent; WerewolfClient.onLunge receives it.
        CHANNEL.messageBuilder(WerewolfLungeFx.class, 32, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> b.m_130130_(m.entity()))
                .decoder(b -> new WerewolfLungeFx(b.m_130242_()))
                .consumerMainThread(WerewolfLungeFx::handle)
                .add();
        CHANNEL.messageBuilder(WerewolfSkill.class, 34, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> b.m_130130_(m.skill()))
                .decoder(b -> new WerewolfSkill(b.m_130242_()))
                .consumerMainThread(WerewolfSkill::handle)
                .add();
        CHANNEL.messageBuilder(MorphSync.class, 36, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    // Entity id and morph type string; the type is written with m_130070_ without
                    // a length argument.
                    b.m_130130_(m.entity());
                    b.m_130070_(m.type());
                })
                .decoder(b -> new MorphSync(b.m_130242_(), b.m_130277_()))
                .consumerMainThread(MorphSync::handle)
                .add();
        // The full morph data tag, which the handler stores in Morph.clientData.
        CHANNEL.messageBuilder(MorphData.class, 37, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> b.m_130079_(m.data()))
                .decoder(b -> new MorphData(b.m_130260_()))
                .consumerMainThread(MorphData::handle)
                .add();
        // The type string chosen on the client; Morph.select receives it as sent.
        CHANNEL.messageBuilder(MorphSelect.class, 38, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> b.m_130070_(m.type()))
                .decoder(b -> new MorphSelect(b.m_130277_()))
                .consumerMainThread(MorphSelect::handle)
                .add();
        // Node string for MirrorTree. The handler buys it only when the sender is near a mastery
        // table.
        CHANNEL.messageBuilder(MirrorNode.class, 39, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> b.m_130070_(m.node()))
                .decoder(b -> new MirrorNode(b.m_130277_()))
                .consumerMainThread(MirrorNode::handle)
                .add();
        CHANNEL.messageBuilder(MorphAbility.class, 40, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> b.writeBoolean(m.down()))
                .decoder(b -> new MorphAbility(b.readBoolean()))
                .consumerMainThread(MorphAbility::handle)
                .add();
        // StorageList supplies a static decode instead of a buffer constructor, because its list
        // fields are rebuilt in a loop.
        CHANNEL.messageBuilder(StorageList.class, 42, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(StorageList::encode)
                .decoder(StorageList::decode)
                .consumerMainThread(StorageList::handle)
                .add();
        CHANNEL.messageBuilder(StorageClick.class, 43, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> {
                    // Menu id, the clicked stack as key, then an action code. The server compares
                    // the menu id with the sender's open menu before the stack is used.
                    b.m_130130_(m.container());
                    b.m_130055_(m.key());
                    b.m_130130_(m.action());
                })
                .decoder(b -> new StorageClick(b.m_130242_(), b.m_130267_(), b.m_130242_()))
                .consumerMainThread(StorageClick::handle)
                .add();
        // StorageFill has its own encode and decode pair, which caps slot and option counts.
        CHANNEL.messageBuilder(StorageFill.class, 44, NetworkDirection.PLAY_TO_SERVER)
                .encoder(StorageFill::encode)
                .decoder(StorageFill::decode)
                .consumerMainThread(StorageFill::handle)
                .add();
        // The king's entity id, resolved in the sender's level when the message is handled.
        CHANNEL.messageBuilder(KingChallenge.class, 41, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> b.m_130130_(m.king()))
                .decoder(b -> new KingChallenge(b.m_130242_()))
                .consumerMainThread(KingChallenge::handle)
                .add();
        // Id 35 is added here, after id 41, which shows that the registration order does not
        // follow the id order.
        CHANNEL.messageBuilder(WerewolfSkillFx.class, 35, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    b.m_130130_(m.entity());
                    b.m_130130_(m.skill());
                })
                .decoder(b -> new WerewolfSkillFx(b.m_130242_(), b.m_130242_()))
                .consumerMainThread(WerewolfSkillFx::handle)
                .add();
        // Empty message; SolarWingsItem.boost works from the sender alone.
        CHANNEL.messageBuilder(SolarWingsBoost.class, 33, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> {
                })
                .decoder(b -> new SolarWingsBoost())
                .consumerMainThread(SolarWingsBoost::handle)
                .add();
        // Node strings for the wolf, sword and dagger trees are capped at 128 on both sides,
        // double the 64 used for mastery block strings.
        CHANNEL.messageBuilder(WolfNode.class, 29, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> b.m_130072_(m.node(), 128))
                .decoder(b -> new WolfNode(b.m_130136_(128)))
                .consumerMainThread(WolfNode::handle)
                .add();
        CHANNEL.messageBuilder(SwordNode.class, 45, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> b.m_130072_(m.node(), 128))
                .decoder(b -> new SwordNode(b.m_130136_(128)))
                .consumerMainThread(SwordNode::handle)
                .add();
        // Sword tree state tag, stored in SwordTree.TREE.client by the handler.
        CHANNEL.messageBuilder(SwordTreeSync.class, 46, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> b.m_130079_(m.data()))
                .decoder(b -> new SwordTreeSync(b.m_130260_()))
                .consumerMainThread(SwordTreeSync::handle)
                .add();
        // Charge length in ticks reported by the client for SwordTree.thrust.
        CHANNEL.messageBuilder(SwordThrust.class, 47, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> b.m_130130_(m.ticks()))
                .decoder(b -> new SwordThrust(b.m_130242_()))
                .consumerMainThread(SwordThrust::handle)
                .add();
        CHANNEL.messageBuilder(SwordThrustFx.class, 48, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    // Entity id, then charge as a float, sent to clients for the thrust effect.
                    b.m_130130_(m.entity());
                    b.writeFloat(m.charge());
                })
                .decoder(b -> new SwordThrustFx(b.m_130242_(), b.readFloat()))
                .consumerMainThread(SwordThrustFx::handle)
                .add();
        // Same 128 limit for dagger node strings as for the sword and wolf trees.
        CHANNEL.messageBuilder(DaggerNode.class, 49, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> b.m_130072_(m.node(), 128))
                .decoder(b -> new DaggerNode(b.m_130136_(128)))
                .consumerMainThread(DaggerNode::handle)
                .add();
        // Dagger tree state tag, stored in DaggerTree.TREE.client.
        CHANNEL.messageBuilder(DaggerTreeSync.class, 50, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> b.m_130079_(m.data()))
                .decoder(b -> new DaggerTreeSync(b.m_130260_()))
                .consumerMainThread(DaggerTreeSync::handle)
                .add();
        // Spin charge ticks from the client, passed to DaggerTree.spin.
        CHANNEL.messageBuilder(DaggerSpin.class, 51, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> b.m_130130_(m.ticks()))
                .decoder(b -> new DaggerSpin(b.m_130242_()))
                .consumerMainThread(DaggerSpin::handle)
                .add();
        CHANNEL.messageBuilder(DaggerSpinFx.class, 52, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    // Entity, float charge and integer duration in that order; the decoder
                    // interleaves m_130242_ and readFloat in the same sequence.
                    b.m_130130_(m.entity());
                    b.writeFloat(m.charge());
                    b.m_130130_(m.duration());
                })
                .decoder(b -> new DaggerSpinFx(b.m_130242_(), b.readFloat(), b.m_130242_()))
                .consumerMainThread(DaggerSpinFx::handle)
                .add();
        CHANNEL.messageBuilder(WeaponSkillFx.class, 53, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    // The skill name is limited to 32 characters on both sides, tighter than the
                    // tree node strings.
                    b.m_130130_(m.entity());
                    b.m_130072_(m.skill(), 32);
                    b.writeFloat(m.charge());
                    b.m_130130_(m.duration());
                })
                .decoder(b -> new WeaponSkillFx(b.m_130242_(), b.m_130136_(32), b.readFloat(), b.m_130242_()))
                .consumerMainThread(WeaponSkillFx::handle)
                .add();
        CHANNEL.messageBuilder(WeaponSkillUse.class, 54, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> {
                    // Button index, then ticks, both integers, handed to ActiveSkills.use.
                    b.m_130130_(m.button());
                    b.m_130130_(m.ticks());
                })
                .decoder(b -> new WeaponSkillUse(b.m_130242_(), b.m_130242_()))
                .consumerMainThread(WeaponSkillUse::handle)
                .add();
        // The holding flag for ActiveSkills.setHoldingRight.
        CHANNEL.messageBuilder(WeaponSkillHold.class, 55, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> b.writeBoolean(m.holding()))
                .decoder(b -> new WeaponSkillHold(b.readBoolean()))
                .consumerMainThread(WeaponSkillHold::handle)
                .add();
        // Asks the client to open the goblin forge screen for the given entity id.
        CHANNEL.messageBuilder(GoblinForgeOpen.class, 56, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> b.m_130130_(m.entity()))
                .decoder(b -> new GoblinForgeOpen(b.m_130242_()))
                .consumerMainThread(GoblinForgeOpen::handle)
                .add();
        CHANNEL.messageBuilder(GoblinForgeCraft.class, 57, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> {
                    // Entity id, then a recipe string of up to 64; the server crafts only if that
                    // id resolves to a GoblinEntity.
                    b.m_130130_(m.entity());
                    b.m_130072_(m.recipe(), 64);
                })
                .decoder(b -> new GoblinForgeCraft(b.m_130242_(), b.m_130136_(64)))
                .consumerMainThread(GoblinForgeCraft::handle)
                .add();
        // Entity id only; GoblinForgeTrades.handle checks that it is a GoblinEntity before opening
        // trades.
        CHANNEL.messageBuilder(GoblinForgeTrades.class, 58, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> b.m_130130_(m.entity()))
                .decoder(b -> new GoblinForgeTrades(b.m_130242_()))
                .consumerMainThread(GoblinForgeTrades::handle)
                .add();
        CHANNEL.messageBuilder(StunFx.class, 59, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    // Entity id and stun length in ticks, both integers.
                    b.m_130130_(m.entity());
                    b.m_130130_(m.ticks());
                })
                .decoder(b -> new StunFx(b.m_130242_(), b.m_130242_()))
                .consumerMainThread(StunFx::handle)
                .add();
        CHANNEL.messageBuilder(RoninScreen.class, 60, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    // Entity id followed by a data tag for the trial screen.
                    b.m_130130_(m.entity());
                    b.m_130079_(m.data());
                })
                .decoder(b -> new RoninScreen(b.m_130242_(), b.m_130260_()))
                .consumerMainThread(RoninScreen::handle)
                .add();
        CHANNEL.messageBuilder(VillageScreen.class, 64, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    // kind comes first, then entity, then data; GoblinVillageScreens.open receives
                    // them in the same order.
                    b.m_130130_(m.kind());
                    b.m_130130_(m.entity());
                    b.m_130079_(m.data());
                })
                .decoder(b -> new VillageScreen(b.m_130242_(), b.m_130242_(), b.m_130260_()))
                .consumerMainThread(VillageScreen::handle)
                .add();
        CHANNEL.messageBuilder(VillageAction.class, 65, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> {
                    // Three integers, entity, action and arg, applied only if the entity is a
                    // GoblinEntity.
                    b.m_130130_(m.entity());
                    b.m_130130_(m.action());
                    b.m_130130_(m.arg());
                })
                .decoder(b -> new VillageAction(b.m_130242_(), b.m_130242_(), b.m_130242_()))
                .consumerMainThread(VillageAction::handle)
                .add();
        CHANNEL.messageBuilder(TreeSync.class, 66, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    // Tree id limited to 16, then its data tag. The handler ignores ids that
                    // WeaponTree.byId does not know.
                    b.m_130072_(m.tree(), 16);
                    b.m_130079_(m.data());
                })
                .decoder(b -> new TreeSync(b.m_130136_(16), b.m_130260_()))
                .consumerMainThread(TreeSync::handle)
                .add();
        CHANNEL.messageBuilder(TreeNodeBuy.class, 67, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> {
                    // Tree id (16) and node (128). The handler drops the message when
                    // WeaponTree.byId returns null.
                    b.m_130072_(m.tree(), 16);
                    b.m_130072_(m.node(), 128);
                })
                .decoder(b -> new TreeNodeBuy(b.m_130136_(16), b.m_130136_(128)))
                .consumerMainThread(TreeNodeBuy::handle)
                .add();
        // The ready flag for BowTree.setPrecise.
        CHANNEL.messageBuilder(PreciseCharge.class, 68, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> b.writeBoolean(m.ready()))
                .decoder(b -> new PreciseCharge(b.readBoolean()))
                .consumerMainThread(PreciseCharge::handle)
                .add();
        CHANNEL.messageBuilder(PrimateSync.class, 70, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    // Entity, state, then the beat flag.
                    b.m_130130_(m.entity());
                    b.m_130130_(m.state());
                    b.writeBoolean(m.beat());
                })
                .decoder(b -> new PrimateSync(b.m_130242_(), b.m_130242_(), b.readBoolean()))
                .consumerMainThread(PrimateSync::handle)
                .add();
        CHANNEL.messageBuilder(PrimateHold.class, 71, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> b.writeBoolean(m.down()))
                .decoder(b -> new PrimateHold(b.readBoolean()))
                .consumerMainThread(PrimateHold::handle)
                .add();
        CHANNEL.messageBuilder(GolemSync.class, 76, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    // Entity, on flag, then the block string with no length argument.
                    b.m_130130_(m.entity());
                    b.writeBoolean(m.on());
                    b.m_130070_(m.block());
                })
                .decoder(b -> new GolemSync(b.m_130242_(), b.readBoolean(), b.m_130277_()))
                .consumerMainThread(GolemSync::handle)
                .add();
        // One action integer for Whips.input.
        CHANNEL.messageBuilder(WhipInput.class, 84, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> b.m_130130_(m.action()))
                .decoder(b -> new WhipInput(b.m_130242_()))
                .consumerMainThread(WhipInput::handle)
                .add();
        CHANNEL.messageBuilder(WhipFx.class, 85, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    // Entity, kraken flag and a position as three floats; the client handler
                    // rebuilds a Vec3 from them.
                    b.m_130130_(m.entity());
                    b.writeBoolean(m.kraken());
                    b.writeFloat(m.x());
                    b.writeFloat(m.y());
                    b.writeFloat(m.z());
                })
                .decoder(b -> new WhipFx(b.m_130242_(), b.readBoolean(), b.readFloat(), b.readFloat(), b.readFloat()))
                .consumerMainThread(WhipFx::handle)
                .add();
        CHANNEL.messageBuilder(WhipState.class, 86, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    // Entity, mode and target id as integers, then a float position; the decoder
                    // reads the three integers before the three floats.
                    b.m_130130_(m.entity());
                    b.m_130130_(m.mode());
                    b.m_130130_(m.target());
                    b.writeFloat(m.x());
                    b.writeFloat(m.y());
                    b.writeFloat(m.z());
                })
                .decoder(b -> new WhipState(b.m_130242_(), b.m_130242_(), b.m_130242_(), b.readFloat(), b.readFloat(), b.readFloat()))
                .consumerMainThread(WhipState::handle)
                .add();
        // Empty client-bound trigger that opens the kit screen.
        CHANNEL.messageBuilder(KitOpen.class, 87, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                })
                .decoder(b -> new KitOpen())
                .consumerMainThread(KitOpen::handle)
                .add();
        // The chosen kit index; ModKit.choose receives it as sent.
        CHANNEL.messageBuilder(KitChoose.class, 88, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> b.m_130130_(m.index()))
                .decoder(b -> new KitChoose(b.m_130242_()))
                .consumerMainThread(KitChoose::handle)
                .add();
        CHANNEL.messageBuilder(NaturePointConfig.class, 89, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> {
                    // Position and three strings, with owner limited to 16 and name and password
                    // to 64 each; the decoder reads all four back in this order.
                    b.m_130064_(m.pos());
                    b.m_130072_(m.owner(), 16);
                    b.m_130072_(m.name(), 64);
                    b.m_130072_(m.password(), 64);
                })
                .decoder(b -> new NaturePointConfig(b.m_130135_(), b.m_130136_(16), b.m_130136_(64), b.m_130136_(64)))
                .consumerMainThread(NaturePointConfig::handle)
                .add();
        // Rider inputs packed as bit flags: 1 up, 2 down, 4 breath, 8 dismount
        CHANNEL.messageBuilder(WyvernInput.class, 92, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> b.writeByte((m.up() ? 1 : 0) | (m.down() ? 2 : 0) | (m.breath() ? 4 : 0) | (m.dismount() ? 8 : 0)))
                .decoder(b -> {
                    // readByte returns the packed value. With up and breath set, the encoder
                    // writes 1 | 4 = 5. Here 5 & 1 and 5 & 4 are non-zero, while 5 & 2 and 5 & 8
                    // are zero, so up and breath come back true. All four flags together make 15,
                    // which fits in a byte.
                    int flags = b.readByte();
                    return new WyvernInput((flags & 1) != 0, (flags & 2) != 0, (flags & 4) != 0, (flags & 8) != 0);
                })
                .consumerMainThread(WyvernInput::handle)
                .add();
        // Empty request to open the ridden wyvern's menu.
        CHANNEL.messageBuilder(WyvernOpen.class, 93, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> {
                })
                .decoder(b -> new WyvernOpen())
                .consumerMainThread(WyvernOpen::handle)
                .add();
        CHANNEL.messageBuilder(WyvernSkillUse.class, 94, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> {
                    // Skill slot as one byte, then the strafe and forward floats and an up flag.
                    // The handler passes strafe and forward through Mth.m_14036_ with the bounds
                    // -1 and 1.
                    b.writeByte(m.slot());
                    b.writeFloat(m.strafe());
                    b.writeFloat(m.forward());
                    b.writeBoolean(m.up());
                })
                .decoder(b -> new WyvernSkillUse(b.readByte(), b.readFloat(), b.readFloat(), b.readBoolean()))
                .consumerMainThread(WyvernSkillUse::handle)
                .add();
        CHANNEL.messageBuilder(WyvernCooldown.class, 99, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    // Entity id, then the skill as one byte, then ticks; the decoder reads
                    // readByte between the two m_130242_ calls.
                    b.m_130130_(m.entity());
                    b.writeByte(m.skill());
                    b.m_130130_(m.ticks());
                })
                .decoder(b -> new WyvernCooldown(b.m_130242_(), b.readByte(), b.m_130242_()))
                .consumerMainThread(WyvernCooldown::handle)
                .add();
        // Id 98 is registered before 95. This is an empty request for the rider's basic attack.
        CHANNEL.messageBuilder(WyvernBasic.class, 98, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> {
                })
                .decoder(b -> new WyvernBasic())
                .consumerMainThread(WyvernBasic::handle)
                .add();
        // Empty request to open the wyvern bags.
        CHANNEL.messageBuilder(WyvernBagOpen.class, 95, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> {
                })
                .decoder(b -> new WyvernBagOpen())
                .consumerMainThread(WyvernBagOpen::handle)
                .add();
        CHANNEL.messageBuilder(NestOpen.class, 96, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    // Position, a nest name of up to 64, then the learned, equip and scrolls
                    // integers; NestScreen.open receives the whole record.
                    b.m_130064_(m.pos());
                    b.m_130072_(m.name(), 64);
                    b.m_130130_(m.learned());
                    b.m_130130_(m.equip());
                    b.m_130130_(m.scrolls());
                })
                .decoder(b -> new NestOpen(b.m_130135_(), b.m_130136_(64), b.m_130242_(), b.m_130242_(), b.m_130242_()))
                .consumerMainThread(NestOpen::handle)
                .add();
        CHANNEL.messageBuilder(NestAction.class, 97, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> {
                    b.m_130064_(m.pos());
                    // After the position, the action and the skill each go as a single byte, read
                    // back with readByte.
                    b.writeByte(m.action());
                    b.writeByte(m.skill());
                })
                .decoder(b -> new NestAction(b.m_130135_(), b.readByte(), b.readByte()))
                .consumerMainThread(NestAction::handle)
                .add();
        CHANNEL.messageBuilder(QuarryAction.class, 91, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> {
                    // Position, then an action code, which QuarryAction.handle maps to a quarry
                    // operation.
                    b.m_130064_(m.pos());
                    b.m_130130_(m.action());
                })
                .decoder(b -> new QuarryAction(b.m_130135_(), b.m_130242_()))
                .consumerMainThread(QuarryAction::handle)
                .add();
        // The discovered id list, with each element capped at 128 on both sides.
        CHANNEL.messageBuilder(DiscoveredSync.class, 90, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> b.m_236828_(m.ids(), (buf, s) -> buf.m_130072_(s, 128)))
                .decoder(b -> new DiscoveredSync(b.m_236845_(buf -> buf.m_130136_(128))))
                .consumerMainThread(DiscoveredSync::handle)
                .add();
        CHANNEL.messageBuilder(SlimeInput.class, 81, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> {
                    // An action integer and one float value for SlimeBracelet.input.
                    b.m_130130_(m.action());
                    b.writeFloat(m.value());
                })
                .decoder(b -> new SlimeInput(b.m_130242_(), b.readFloat()))
                .consumerMainThread(SlimeInput::handle)
                .add();
        CHANNEL.messageBuilder(SlimeFx.class, 82, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    b.m_130130_(m.entity());
                    b.m_130130_(m.type());
                    b.writeInt(m.color());
                    b.writeBoolean(m.glow());
                    // The array length is written before the floats so the decoder knows how many
                    // to read.
                    b.m_130130_(m.data().length);
                    for (float value : m.data()) {
                        b.writeFloat(value);
                    }
                })
                .decoder(b -> {
                    int entity = b.m_130242_();
                    int type = b.m_130242_();
                    int color = b.readInt();
                    boolean glow = b.readBoolean();
                    // The length read is capped at 96 with Math.min, so no array larger than 96 is
                    // allocated. For a length of 10, the array has 10 entries and ten floats
                    // follow.
                    float[] data = new float[Math.min(b.m_130242_(), 96)];
                    for (int i = 0; i < data.length; i++) {
                        data[i] = b.readFloat();
                    }
                    return new SlimeFx(entity, type, color, glow, data);
                })
                .consumerMainThread(SlimeFx::handle)
                .add();
        CHANNEL.messageBuilder(SlimeShieldSync.class, 83, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    // Entity, shield hp as a float, color as a plain int and the glow flag.
                    b.m_130130_(m.entity());
                    b.writeFloat(m.hp());
                    b.writeInt(m.color());
                    b.writeBoolean(m.glow());
                })
                .decoder(b -> new SlimeShieldSync(b.m_130242_(), b.readFloat(), b.readInt(), b.readBoolean()))
                .consumerMainThread(SlimeShieldSync::handle)
                .add();
        CHANNEL.messageBuilder(SmithStart.class, 78, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    b.m_130130_(m.entity());
                    b.m_130130_(m.mode());
                    b.m_130064_(m.pos());
                    // Entity, mode, position, then a display stack written with m_130055_, which
                    // the decoder reads with m_130267_.
                    b.m_130055_(m.show());
                })
                .decoder(b -> new SmithStart(b.m_130242_(), b.m_130242_(), b.m_130135_(), b.m_130267_()))
                .consumerMainThread(SmithStart::handle)
                .add();
        // Entity id only, handed to SmithingClient.onEnd.
        CHANNEL.messageBuilder(SmithEnd.class, 79, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> b.m_130130_(m.entity()))
                .decoder(b -> new SmithEnd(b.m_130242_()))
                .consumerMainThread(SmithEnd::handle)
                .add();
        // Action code for ApocalypseSmithing.action.
        CHANNEL.messageBuilder(SmithAction.class, 80, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> b.m_130130_(m.action()))
                .decoder(b -> new SmithAction(b.m_130242_()))
                .consumerMainThread(SmithAction::handle)
                .add();
        CHANNEL.messageBuilder(GolemHold.class, 77, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> b.writeBoolean(m.down()))
                .decoder(b -> new GolemHold(b.readBoolean()))
                .consumerMainThread(GolemHold::handle)
                .add();
        CHANNEL.messageBuilder(RuneEnchant.class, 72, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> {
                    // Enchantment id as a ResourceLocation, written with m_130085_ and read with
                    // m_130281_, then the level.
                    b.m_130085_(m.enchantment());
                    b.m_130130_(m.level());
                })
                .decoder(b -> new RuneEnchant(b.m_130281_(), b.m_130242_()))
                .consumerMainThread(RuneEnchant::handle)
                .add();
        CHANNEL.messageBuilder(DummyStart.class, 73, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> {
                    // Entity id, entity-type id and hp. The type is resolved against
                    // ForgeRegistries.ENTITY_TYPES when the message is handled.
                    b.m_130130_(m.entity());
                    b.m_130085_(m.type());
                    b.m_130130_(m.hp());
                })
                .decoder(b -> new DummyStart(b.m_130242_(), b.m_130281_(), b.m_130242_()))
                .consumerMainThread(DummyStart::handle)
                .add();
        // Empty message sent when the transform key is pressed.
        CHANNEL.messageBuilder(TransformKey.class, 69, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> {
                })
                .decoder(b -> new TransformKey())
                .consumerMainThread(TransformKey::handle)
                .add();
        CHANNEL.messageBuilder(MegaLaserFx.class, 63, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    // Position as three doubles, then ticks and an rgb colour int.
                    b.writeDouble(m.x());
                    b.writeDouble(m.y());
                    b.writeDouble(m.z());
                    b.m_130130_(m.ticks());
                    b.writeInt(m.rgb());
                })
                .decoder(b -> new MegaLaserFx(b.readDouble(), b.readDouble(), b.readDouble(), b.m_130242_(), b.readInt()))
                .consumerMainThread(MegaLaserFx::handle)
                .add();
        // Empty message: the server locates the tablet itself.
        CHANNEL.messageBuilder(TabletOpen.class, 75, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> {
                })
                .decoder(b -> new TabletOpen())
                .consumerMainThread(TabletOpen::handle)
                .add();
        // Empty message: the server checks the main-hand item to decide which weapon fires.
        CHANNEL.messageBuilder(RifleShot.class, 74, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> {
                })
                .decoder(b -> new RifleShot())
                .consumerMainThread(RifleShot::handle)
                .add();
        // Empty message announcing a double jump.
        CHANNEL.messageBuilder(DoubleJump.class, 62, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> {
                })
                .decoder(b -> new DoubleJump())
                .consumerMainThread(DoubleJump::handle)
                .add();
        CHANNEL.messageBuilder(RoninAction.class, 61, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> {
                    // Entity id, then action, handled only when the entity is a TrialMaster.
                    b.m_130130_(m.entity());
                    b.m_130130_(m.action());
                })
                .decoder(b -> new RoninAction(b.m_130242_(), b.m_130242_()))
                .consumerMainThread(RoninAction::handle)
                .add();
        // Wolf tree tag, stored in WolfTree.client.
        CHANNEL.messageBuilder(WolfTreeSync.class, 30, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> b.m_130079_(m.data()))
                .decoder(b -> new WolfTreeSync(b.m_130260_()))
                .consumerMainThread(WolfTreeSync::handle)
                .add();
        // A single stack for the totem display.
        CHANNEL.messageBuilder(TotemShow.class, 26, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> b.m_130055_(m.stack()))
                .decoder(b -> new TotemShow(b.m_130267_()))
                .consumerMainThread(TotemShow::handle)
                .add();
        // The learned flag, stored in LockOnClient.learned.
        CHANNEL.messageBuilder(LockOnSync.class, 25, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> b.writeBoolean(m.learned()))
                .decoder(b -> new LockOnSync(b.readBoolean()))
                .consumerMainThread(LockOnSync::handle)
                .add();
        // Empty parry request, and the last registration in the method.
        CHANNEL.messageBuilder(SolarParry.class, 22, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> {
                })
                .decoder(b -> new SolarParry())
                .consumerMainThread(SolarParry::handle)
                .add();
    }

    /**
     * Sends a separate Shake packet to each player in the level whose m_20182_().m_82557_(at)
     * value is below radius * radius; with a radius of 10 the threshold is 100. Players outside
     * the threshold get nothing, and power and ticks are forwarded unchanged.
     */
    public static void shake(ServerLevel level, Vec3 at, double radius, float power, int ticks) {
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_20182_().m_82557_(at) < radius * radius) {
                // PacketDistributor.PLAYER targets exactly one player, so each qualifying player
                // is addressed on its own.
                CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Shake(power, ticks));
            }
        }
    }

    /**
     * Broadcasts through PacketDistributor.NEAR to a target point at near, with the given range,
     * in the level's dimension, so the broadcast centre may differ from the coordinates inside fx.
     */
    public static void fxNear(ServerLevel level, Fx fx, Vec3 near, double range) {
        CHANNEL.send(PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(near.f_82479_, near.f_82480_, near.f_82481_, range, level.m_46472_())), fx);
    }

    /**
     * Like fxNear, but centres the broadcast on the effect's own x, y and z with a fixed range of
     * 80.0.
     */
    public static void fx(ServerLevel level, Fx fx) {
        CHANNEL.send(PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(fx.x(), fx.y(), fx.z(), 80.0, level.m_46472_())), fx);
    }

    /**
     * encode writes entityId, power, strong and duration in that order, and the buffer constructor
     * reads them back in the same order.
     */
    public record BeamFired(int entityId, float power, boolean strong, int duration) {
        public BeamFired(FriendlyByteBuf buf) {
            this(buf.m_130242_(), buf.readFloat(), buf.readBoolean(), buf.m_130242_());
        }

        public void encode(FriendlyByteBuf buf) {
            buf.m_130130_(entityId);
            buf.writeFloat(power);
            buf.writeBoolean(strong);
            buf.m_130130_(duration);
        }

        public void handle(Supplier<NetworkEvent.Context> context) {
            // unsafeRunWhenOn runs the inner lambda only on the client distribution, and the
            // nested supplier keeps KamehamehaClient from being loaded on a dedicated server.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> KamehamehaClient.start(entityId, power, strong, duration));
            // Marked handled unconditionally; every handler in this class ends with the same call,
            // whether or not its checks passed.
            context.get().setPacketHandled(true);
        }
    }

    public record OffhandTntHit() {
        public void handle(Supplier<NetworkEvent.Context> context) {
            // getSender is null unless the message reached the server from a player, so the null
            // check limits the work to that case.
            ServerPlayer player = context.get().getSender();
            if (player != null) {
                TntBlockItem.offhandHit(player);
            }
            context.get().setPacketHandled(true);
        }
    }

    public record SelectTalismanBlock(int index) {
        public SelectTalismanBlock(FriendlyByteBuf buf) {
            this(buf.m_130242_());
        }

        public void encode(FriendlyByteBuf buf) {
            buf.m_130130_(index);
        }

        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            // player.m_5833_() must also be false; the index reaches BlockTalismanItem.select
            // unchanged.
            if (player != null && !player.m_5833_()) {
                BlockTalismanItem.select(player, index);
            }
            context.get().setPacketHandled(true);
        }
    }

    /**
     * Position as doubles, then speed, maxRadius and color. The handler passes the whole record to
     * GroundRingsClient.add.
     */
    public record GroundRing(double x, double y, double z, float speed, float maxRadius, int color) {
        public GroundRing(FriendlyByteBuf buf) {
            this(buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readFloat(), buf.readFloat(), buf.readInt());
        }

        public void encode(FriendlyByteBuf buf) {
            buf.writeDouble(x);
            buf.writeDouble(y);
            buf.writeDouble(z);
            buf.writeFloat(speed);
            buf.writeFloat(maxRadius);
            buf.writeInt(color);
        }

        public void handle(Supplier<NetworkEvent.Context> context) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> GroundRingsClient.add(this));
            context.get().setPacketHandled(true);
        }
    }

    /**
     * A general effect record with a type code, a position, four float parameters a to d, a
     * duration and an entity id. Their meaning is not fixed in this class; FxClient.add receives
     * the whole record.
     */
    public record Fx(int type, double x, double y, double z, float a, float b, float c, float d, int duration, int entity) {
        public Fx(FriendlyByteBuf buf) {
            // The read order must mirror encode below: type, x, y, z, a, b, c, d, duration,
            // entity.
            this(buf.m_130242_(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.m_130242_(), buf.m_130242_());
        }

        public void encode(FriendlyByteBuf buf) {
            buf.m_130130_(type);
            buf.writeDouble(x);
            buf.writeDouble(y);
            buf.writeDouble(z);
            buf.writeFloat(a);
            buf.writeFloat(b);
            buf.writeFloat(c);
            buf.writeFloat(d);
            buf.m_130130_(duration);
            buf.m_130130_(entity);
        }

        public void handle(Supplier<NetworkEvent.Context> context) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> FxClient.add(this));
            context.get().setPacketHandled(true);
        }
    }

    public record RollRequest(float dx, float dz) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            // Rejects NaN and infinite values and anything beyond 2.0 in absolute value on either
            // axis. dx -1.5 with dz 0.5 passes, while dx 2.5 is dropped with no reply.
            if (player != null && Float.isFinite(dx) && Float.isFinite(dz) && Math.abs(dx) <= 2.0f && Math.abs(dz) <= 2.0f) {
                DodgeRoll.request(player, dx, dz);
            }
            context.get().setPacketHandled(true);
        }
    }

    public record RollAnim(int entity, float dx, float dz) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            // Client-only call guarded by DistExecutor, like the other effect handlers.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> RollClient.startAnim(entity, dx, dz));
            context.get().setPacketHandled(true);
        }
    }

    public record SkillSync(int points, int[] levels) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            // Calls Skills.receive directly, without DistExecutor, with the points and the decoded
            // levels array.
            Skills.receive(points, levels);
            context.get().setPacketHandled(true);
        }
    }

    public record SkillUpgrade(int skill) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            if (player != null) {
                Skills.upgrade(player, skill);
            }
            context.get().setPacketHandled(true);
        }
    }

    public record PurpleMoonSync(boolean active) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            // Writes the static client flag directly; the next sync message overwrites it.
            PurpleMoon.clientActive = active;
            context.get().setPacketHandled(true);
        }
    }

    public record MasterySync(CompoundTag data) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            // A null tag becomes an empty CompoundTag, so this handler never leaves Mastery.client
            // null.
            Mastery.client = data == null ? new CompoundTag() : data;
            context.get().setPacketHandled(true);
        }
    }

    public record MasteryToggle(String block, int kind) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            // Allowed when the sender holds the codex or when nearTable finds a table; either
            // condition is enough.
            if (player != null && (MasteryCodexItem.holding(player) || nearTable(player))) {
                Mastery.toggle(player, block, kind);
            }
            context.get().setPacketHandled(true);
        }

        /**
         * Walks the positions from BlockPos.m_121940_ between the sender's position offset by (-6,
         * -3, -6) and by (6, 3, 6), and returns true at the first MasteryTableBlockEntity,
         * otherwise false. WolfNode, MirrorNode, SwordNode and DaggerNode reuse it as their gate.
         */
        public static boolean nearTable(ServerPlayer player) {
            for (BlockPos p : BlockPos.m_121940_(player.m_20183_().m_7918_(-6, -3, -6), player.m_20183_().m_7918_(6, 3, 6))) {
                if (player.m_9236_().m_7702_(p) instanceof MasteryTableBlockEntity) {
                    return true;
                }
            }
            return false;
        }
    }

    public record MasteryUpgrade(BlockPos pos, String block, int stat) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            // Three conditions must hold: the m_123331_ value between the sender's m_20183_ and
            // pos is at most 100.0, m_46805_(pos) is true, and the block entity at pos is a
            // MasteryTableBlockEntity. The pattern variable table is then used for the request.
            if (player != null && player.m_20183_().m_123331_(pos) <= 100.0 && player.m_9236_().m_46805_(pos) && player.m_9236_().m_7702_(pos) instanceof MasteryTableBlockEntity table) {
                // The table applies the block and stat request for this player.
                table.request(player, block, stat);
            }
            context.get().setPacketHandled(true);
        }
    }

    public record Shake(float power, int ticks) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ShakeClient.start(power, ticks));
            context.get().setPacketHandled(true);
        }
    }

    public record TemporalFx(BlockPos pos, int speed, int ticks) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            // TemporalFxClient.set receives the position, speed and ticks unchanged.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> TemporalFxClient.set(pos, speed, ticks));
            context.get().setPacketHandled(true);
        }
    }

    public record ElevatorMove(boolean up) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            // Same sender guard as SelectTalismanBlock: present and m_5833_ false.
            if (player != null && !player.m_5833_()) {
                ManaElevator.move(player, up);
            }
            context.get().setPacketHandled(true);
        }
    }

    public record EclipseSync(boolean active) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            // Stored directly in the static client flag, mirroring PurpleMoonSync.
            SolarEclipse.clientActive = active;
            context.get().setPacketHandled(true);
        }
    }

    public record StaffCharge(boolean down) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            if (player != null) {
                // The raw down flag goes to StaffAbilities.input without further checks here.
                StaffAbilities.input(player, down);
            }
            context.get().setPacketHandled(true);
        }
    }

    public record BeastCharge(boolean down) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            if (player != null) {
                BeastFury.input(player, down);
            }
            context.get().setPacketHandled(true);
        }
    }

    public record OpenLocator(String mode, List<String> ids) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            // LocatorScreen.open receives the mode and the full id list.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> LocatorScreen.open(mode, ids));
            context.get().setPacketHandled(true);
        }
    }

    public record LocateTarget(String mode, String id) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            if (player != null) {
                // Mode and id reach LocatorCompass.locate exactly as the client sent them.
                LocatorCompass.locate(player, mode, id);
            }
            context.get().setPacketHandled(true);
        }
    }

    public record DualGuard(boolean on) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            if (player != null) {
                // The guard is set only when on is true and guardMode returns true. on true with
                // guardMode false gives setGuard(false), and when on is false the && stops before
                // guardMode is called.
                DualHand.setGuard(player, on && DualHand.guardMode(player));
            }
            context.get().setPacketHandled(true);
        }
    }

    public record CrawlerScare() {
        public void handle(Supplier<NetworkEvent.Context> context) {
            // No data: CrawlerScareClient.start runs on the client only.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> CrawlerScareClient.start());
            context.get().setPacketHandled(true);
        }
    }

    public record MasteryNode(BlockPos pos, String block, String node) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            // Requires only a present sender and m_46805_(pos) on the sender's level before
            // BlockTree.buy gets the position, block and node.
            if (player != null && player.m_9236_().m_46805_(pos)) {
                BlockTree.buy(player, pos, block, node);
            }
            context.get().setPacketHandled(true);
        }
    }

    public record WerewolfHold(boolean down) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            if (player != null) {
                Werewolf.hold(player, down);
            }
            context.get().setPacketHandled(true);
        }
    }

    public record WerewolfSync(int entity, int state) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            // Wraps the client call in enqueueWork inside a handler that consumerMainThread
            // already runs as main-thread work, so the update runs as queued work there.
            context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> WerewolfClient.onSync(entity, state)));
            context.get().setPacketHandled(true);
        }
    }

    public record WerewolfLunge(int ticks) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            if (player != null) {
                // Werewolf.lunge receives the tick count from the client as sent.
                Werewolf.lunge(player, ticks);
            }
            context.get().setPacketHandled(true);
        }
    }

    public record WerewolfLungeFx(int entity) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            // Same enqueueWork wrapping as WerewolfSync, for the lunge effect.
            context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> WerewolfClient.onLunge(entity)));
            context.get().setPacketHandled(true);
        }
    }

    public record WerewolfSkill(int skill) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            if (player != null) {
                // The skill index reaches Werewolf.skill unchecked here.
                Werewolf.skill(player, skill);
            }
            context.get().setPacketHandled(true);
        }
    }

    public record WerewolfSkillFx(int entity, int skill) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            // Entity and skill are forwarded to WerewolfClient.onSkill inside queued client-only
            // work.
            context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> WerewolfClient.onSkill(entity, skill)));
            context.get().setPacketHandled(true);
        }
    }

    public record SolarWingsBoost() {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            if (player != null) {
                // SolarWingsItem.boost runs for any present sender.
                SolarWingsItem.boost(player);
            }
            context.get().setPacketHandled(true);
        }
    }

    public record WolfTreeSync(CompoundTag data) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            // A null tag becomes an empty CompoundTag, so WolfTree.client is never set to null
            // here.
            WolfTree.client = data == null ? new CompoundTag() : data;
            context.get().setPacketHandled(true);
        }
    }

    public record WolfNode(String node) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            // Buying a wolf node requires a mastery table found by nearTable.
            if (player != null && MasteryToggle.nearTable(player)) {
                WolfTree.buy(player, node);
            }
            context.get().setPacketHandled(true);
        }
    }

    /**
     * Items and counts are parallel lists: entry i of counts belongs to entry i of items.
     */
    public record StorageList(int container, List<ItemStack> items, List<Long> counts, long used, long capacity, int energy) {
        public void encode(FriendlyByteBuf b) {
            b.m_130130_(container);
            b.m_130130_(items.size());
            for (int i = 0; i < items.size(); i++) {
                // Each stack is written after m_255036_(1), and its amount follows as a separate
                // value from counts.get(i). counts must hold at least as many entries as items.
                b.m_130055_(items.get(i).m_255036_(1));
                b.m_130103_(counts.get(i));
            }
            // The totals come after the item pairs: used and capacity through m_130103_, then
            // energy.
            b.m_130103_(used);
            b.m_130103_(capacity);
            b.m_130130_(energy);
        }

        public static StorageList decode(FriendlyByteBuf b) {
            int container = b.m_130242_();
            // One decoded count drives both lists and also sets their initial capacity.
            int count = b.m_130242_();
            List<ItemStack> items = new ArrayList<>(count);
            List<Long> counts = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                items.add(b.m_130267_());
                counts.add(b.m_130258_());
            }
            // Java evaluates arguments left to right, so used, capacity and energy are read in the
            // order encode wrote them.
            return new StorageList(container, items, counts, b.m_130258_(), b.m_130258_(), b.m_130242_());
        }

        public void handle(Supplier<NetworkEvent.Context> context) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                Player p = ClientHooks.localPlayer();
                // Applied only when a local player exists, its open menu's f_38840_ equals
                // container, and that menu is a StorageMenu. A list sent for a menu that has since
                // closed or changed is dropped.
                if (p != null && p.f_36096_.f_38840_ == container && p.f_36096_ instanceof StorageMenu m) {
                    m.clientItems = items;
                    m.clientCounts = counts;
                    m.clientUsed = used;
                    m.clientCapacity = capacity;
                    m.clientEnergy = energy;
                }
            });
            context.get().setPacketHandled(true);
        }
    }

    public record StorageClick(int container, ItemStack key, int action) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer p = context.get().getSender();
            // Same menu-id test on the server side; key and action then go to handleClick.
            if (p != null && p.f_36096_.f_38840_ == container && p.f_36096_ instanceof StorageMenu m) {
                m.handleClick(p, key, action);
            }
            context.get().setPacketHandled(true);
        }
    }

    public record StorageFill(int container, boolean max, List<List<ItemStack>> slots) {
        public void encode(FriendlyByteBuf b) {
            b.m_130130_(container);
            b.writeBoolean(max);
            b.m_130130_(slots.size());
            for (List<ItemStack> opts : slots) {
                // Options per slot are capped at 32, and the count written and the loop bound use
                // the same minimum, so the decoder reads exactly what was written. A slot with 40
                // options writes the count 32 and its first 32 stacks.
                b.m_130130_(Math.min(opts.size(), 32));
                for (int i = 0; i < Math.min(opts.size(), 32); i++) {
                    b.m_130055_(opts.get(i));
                }
            }
        }

        public static StorageFill decode(FriendlyByteBuf b) {
            int container = b.m_130242_();
            boolean max = b.readBoolean();
            // The decoder reads at most 9 slots and, in each, at most 32 options.
            int slotCount = Math.min(9, b.m_130242_());
            List<List<ItemStack>> slots = new ArrayList<>();
            for (int i = 0; i < slotCount; i++) {
                int optionCount = Math.min(32, b.m_130242_());
                List<ItemStack> opts = new ArrayList<>();
                for (int j = 0; j < optionCount; j++) {
                    opts.add(b.m_130267_());
                }
                slots.add(opts);
            }
            return new StorageFill(container, max, slots);
        }

        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer p = context.get().getSender();
            // Same open-menu check as StorageClick before fillGrid gets the slots and the max
            // flag.
            if (p != null && p.f_36096_.f_38840_ == container && p.f_36096_ instanceof StorageMenu m) {
                m.fillGrid(p, slots, max);
            }
            context.get().setPacketHandled(true);
        }
    }

    public record KingChallenge(int king) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            // m_6815_(king) looks up the id in the sender's level. The instanceof fails for a
            // missing entity or another type, and then nothing happens.
            if (player != null && player.m_9236_().m_6815_(king) instanceof GoblinKingEntity k) {
                k.challenge(player);
            }
            context.get().setPacketHandled(true);
        }
    }

    public record SolarParry() {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            if (player != null) {
                // SolarShieldItem.parry runs for any present sender.
                SolarShieldItem.parry(player);
            }
            context.get().setPacketHandled(true);
        }
    }

    public record LockOnSync(boolean learned) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            // The assignment sits inside the client-only lambda, so the field is only touched on
            // the client.
            context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> LockOnClient.learned = learned));
            context.get().setPacketHandled(true);
        }
    }

    public record TotemShow(ItemStack stack) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            // The stack is shown through TotemClient.show in queued client-only work.
            context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> TotemClient.show(stack)));
            context.get().setPacketHandled(true);
        }
    }

    public record MorphSync(int entity, String type) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            // Handled without enqueueWork, unlike WerewolfSync.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> MorphClient.onSync(entity, type));
            context.get().setPacketHandled(true);
        }
    }

    public record MorphData(CompoundTag data) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            // Same null-to-empty replacement as the other tag syncs.
            Morph.clientData = data == null ? new CompoundTag() : data;
            context.get().setPacketHandled(true);
        }
    }

    public record MorphSelect(String type) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            if (player != null) {
                // The type string reaches Morph.select unchanged.
                Morph.select(player, type);
            }
            context.get().setPacketHandled(true);
        }
    }

    public record MirrorNode(String node) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            // Mirror nodes share the mastery table gate used for the weapon trees.
            if (player != null && MasteryToggle.nearTable(player)) {
                MirrorTree.buy(player, node);
            }
            context.get().setPacketHandled(true);
        }
    }

    public record MorphAbility(boolean down) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            if (player != null) {
                // The down flag reaches Morph.ability unchanged.
                Morph.ability(player, down);
            }
            context.get().setPacketHandled(true);
        }
    }

    public record SwordNode(String node) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            // Sword nodes are bought only near a mastery table.
            if (player != null && MasteryToggle.nearTable(player)) {
                SwordTree.buy(player, node);
            }
            context.get().setPacketHandled(true);
        }
    }

    public record SwordTreeSync(CompoundTag data) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            // Writes the client copy held by SwordTree.TREE, replacing null with an empty tag.
            SwordTree.TREE.client = data == null ? new CompoundTag() : data;
            context.get().setPacketHandled(true);
        }
    }

    public record SwordThrust(int ticks) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            if (player != null) {
                // Ticks go to SwordTree.thrust as sent.
                SwordTree.thrust(player, ticks);
            }
            context.get().setPacketHandled(true);
        }
    }

    public record SwordThrustFx(int entity, float charge) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            // Entity and charge are forwarded in queued client-only work.
            context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> SwordClient.onThrust(entity, charge)));
            context.get().setPacketHandled(true);
        }
    }

    public record DaggerNode(String node) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            // Dagger nodes use the same nearTable gate.
            if (player != null && MasteryToggle.nearTable(player)) {
                DaggerTree.buy(player, node);
            }
            context.get().setPacketHandled(true);
        }
    }

    public record DaggerTreeSync(CompoundTag data) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            // Client copy held by DaggerTree.TREE, with null replaced by an empty tag.
            DaggerTree.TREE.client = data == null ? new CompoundTag() : data;
            context.get().setPacketHandled(true);
        }
    }

    public record DaggerSpin(int ticks) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            if (player != null) {
                // Ticks go to DaggerTree.spin as sent.
                DaggerTree.spin(player, ticks);
            }
            context.get().setPacketHandled(true);
        }
    }

    public record DaggerSpinFx(int entity, float charge, int duration) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            // Entity, charge and duration reach DaggerClient.onSpin in queued client-only work.
            context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> DaggerClient.onSpin(entity, charge, duration)));
            context.get().setPacketHandled(true);
        }
    }

    public record WeaponSkillFx(int entity, String skill, float charge, int duration) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            // The skill name, already limited to 32 by the decoder, is forwarded with charge and
            // duration.
            context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> WeaponSkillClient.onSkill(entity, skill, charge, duration)));
            context.get().setPacketHandled(true);
        }
    }

    public record WeaponSkillUse(int button, int ticks) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            if (player != null) {
                // Button and ticks go unchanged to ActiveSkills.use.
                ActiveSkills.use(player, button, ticks);
            }
            context.get().setPacketHandled(true);
        }
    }

    public record WeaponSkillHold(boolean holding) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            if (player != null) {
                // The holding flag goes to ActiveSkills.setHoldingRight.
                ActiveSkills.setHoldingRight(player, holding);
            }
            context.get().setPacketHandled(true);
        }
    }

    public record GoblinForgeOpen(int entity) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            // The screen opens for the entity id in queued client-only work.
            context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> GoblinForgeScreen.open(entity)));
            context.get().setPacketHandled(true);
        }
    }

    public record GoblinForgeCraft(int entity, String recipe) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            // The recipe is crafted only when the id resolves to a GoblinEntity in the sender's
            // level.
            if (player != null && player.m_9236_().m_6815_(entity) instanceof GoblinEntity g) {
                GoblinForge.craft(player, g, recipe);
            }
            context.get().setPacketHandled(true);
        }
    }

    public record GoblinForgeTrades(int entity) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            // Same GoblinEntity check before that goblin opens its trades for the sender.
            if (player != null && player.m_9236_().m_6815_(entity) instanceof GoblinEntity g) {
                g.openTradesFor(player);
            }
            context.get().setPacketHandled(true);
        }
    }

    public record StunFx(int entity, int ticks) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            // Entity and ticks reach StunClient.onStun.
            context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> StunClient.onStun(entity, ticks)));
            context.get().setPacketHandled(true);
        }
    }

    public record RoninScreen(int entity, CompoundTag data) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            // The trial screen opens with the entity id and the data tag.
            context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> RoninTrialScreen.open(entity, data)));
            context.get().setPacketHandled(true);
        }
    }

    public record MegaLaserFx(double x, double y, double z, int ticks, int rgb) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            // MegaLaserClient.onMegaLaser receives the position, ticks and rgb.
            context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> MegaLaserClient.onMegaLaser(x, y, z, ticks, rgb)));
            context.get().setPacketHandled(true);
        }
    }

    public record TabletOpen() {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            if (player != null) {
                // ManaTabletItem.find supplies the stack, and it is opened only when m_41619_ is
                // false for it.
                ItemStack tablet = ManaTabletItem.find(player);
                if (!tablet.m_41619_()) {
                    ManaTabletItem.open(player, tablet);
                }
            }
            context.get().setPacketHandled(true);
        }
    }

    public record RifleShot() {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            // Checks the main-hand item for VoidRifleItem first and then DragonCannonItem, and
            // each shoots using the main-hand stack; any other item is ignored.
            if (player != null && player.m_21205_().m_41720_() instanceof VoidRifleItem rifle) {
                rifle.shoot(player.m_21205_(), player);
            } else if (player != null && player.m_21205_().m_41720_() instanceof DragonCannonItem cannon) {
                cannon.shoot(player.m_21205_(), player);
            }
            context.get().setPacketHandled(true);
        }
    }

    public record DoubleJump() {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            if (player != null) {
                // Fully qualified because this record is also named DoubleJump.
                com.ralsania.mastery.DoubleJump.jumped(player);
            }
            context.get().setPacketHandled(true);
        }
    }

    public record VillageScreen(int kind, int entity, CompoundTag data) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            // kind, entity and data are forwarded in queued client-only work.
            context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> GoblinVillageScreens.open(kind, entity, data)));
            context.get().setPacketHandled(true);
        }
    }

    public record VillageAction(int entity, int action, int arg) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            if (player != null && player.m_9236_().m_6815_(entity) instanceof GoblinEntity g) {
                // The village action and its argument apply only to a GoblinEntity resolved from
                // the id.
                g.villageAction(player, action, arg);
            }
            context.get().setPacketHandled(true);
        }
    }

    public record TreeSync(String tree, CompoundTag data) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            // Tree ids unknown to WeaponTree.byId are ignored, so no client state changes for
            // them.
            WeaponTree t = WeaponTree.byId(tree);
            if (t != null) {
                // A null tag becomes an empty CompoundTag for the found tree.
                t.client = data == null ? new CompoundTag() : data;
            }
            context.get().setPacketHandled(true);
        }
    }

    public record TreeNodeBuy(String tree, String node) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            // The tree is looked up before the sender check, but both must be non-null for buy to
            // run.
            WeaponTree t = WeaponTree.byId(tree);
            if (player != null && t != null) {
                t.buy(player, node);
            }
            context.get().setPacketHandled(true);
        }
    }

    public record TransformKey() {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            if (player != null) {
                // Transform.key runs for any present sender.
                Transform.key(player);
            }
            context.get().setPacketHandled(true);
        }
    }

    public record PreciseCharge(boolean ready) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            if (player != null) {
                // The ready flag reaches BowTree.setPrecise unchanged.
                BowTree.setPrecise(player, ready);
            }
            context.get().setPacketHandled(true);
        }
    }

    public record PrimateSync(int entity, int state, boolean beat) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            // Entity, state and beat reach PrimateClient.onSync.
            context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> PrimateClient.onSync(entity, state, beat)));
            context.get().setPacketHandled(true);
        }
    }

    public record RoninAction(int entity, int action) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            // Only a TrialMaster resolved from the id in the sender's level receives the action.
            if (player != null && player.m_9236_().m_6815_(entity) instanceof TrialMaster m) {
                m.action(player, action);
            }
            context.get().setPacketHandled(true);
        }
    }

    public record PrimateHold(boolean down) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            if (player != null) {
                // The down flag reaches Primate.hold.
                Primate.hold(player, down);
            }
            context.get().setPacketHandled(true);
        }
    }

    public record GolemHold(boolean down) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            if (player != null) {
                // The down flag reaches GolemForm.hold.
                GolemForm.hold(player, down);
            }
            context.get().setPacketHandled(true);
        }
    }

    public record GolemSync(int entity, boolean on, String block) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            // Entity, on flag and block string reach GolemClient.onSync.
            context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> GolemClient.onSync(entity, on, block)));
            context.get().setPacketHandled(true);
        }
    }

    public record WhipInput(int action) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            if (player != null) {
                // The action code reaches Whips.input unchanged.
                Whips.input(player, action);
            }
            context.get().setPacketHandled(true);
        }
    }

    public record WhipFx(int entity, boolean kraken, float x, float y, float z) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            // The three floats are widened into a Vec3 for WhipClient.onFx.
            context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> WhipClient.onFx(entity, kraken, new Vec3(x, y, z))));
            context.get().setPacketHandled(true);
        }
    }

    public record WhipState(int entity, int mode, int target, float x, float y, float z) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            // Mode, target and the rebuilt Vec3 reach WhipClient.onState.
            context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> WhipClient.onState(entity, mode, target, new Vec3(x, y, z))));
            context.get().setPacketHandled(true);
        }
    }

    public record KitOpen() {
        public void handle(Supplier<NetworkEvent.Context> context) {
            // KitScreen.open takes no arguments.
            context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> KitScreen.open()));
            context.get().setPacketHandled(true);
        }
    }

    public record KitChoose(int index) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            if (player != null) {
                // The index reaches ModKit.choose as sent.
                ModKit.choose(player, index);
            }
            context.get().setPacketHandled(true);
        }
    }

    public record NaturePointConfig(BlockPos pos, String owner, String name, String password) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            if (player != null) {
                // Position and all three strings go to NaturePointNetworks.configure.
                NaturePointNetworks.configure(player, pos, owner, name, password);
            }
            context.get().setPacketHandled(true);
        }
    }

    public record WyvernInput(boolean up, boolean down, boolean breath, boolean dismount) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            // Acts only when player.m_20202_() is an EclipseWyrmEntity.
            if (player != null && player.m_20202_() instanceof EclipseWyrmEntity w) {
                if (dismount) {
                    // allowDismount is true only around the m_8127_ call and is cleared right
                    // after. When dismount is set, the up, down and breath flags are not used.
                    w.allowDismount = true;
                    player.m_8127_();
                    w.allowDismount = false;
                } else {
                    // Without dismount, the three movement flags go to riderInput.
                    w.riderInput(player, up, down, breath);
                }
            }
            context.get().setPacketHandled(true);
        }
    }

    public record WyvernOpen() {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            if (player != null) {
                open(player);
            }
            context.get().setPacketHandled(true);
        }

        public void open(ServerPlayer player) {
            // Opens only for a sender whose m_20202_() is an EclipseWyrmEntity that isOwnedBy
            // returns true for.
            if (player.m_20202_() instanceof EclipseWyrmEntity w && w.isOwnedBy(player)) {
                // The menu is a WyvernMenu around w, titled by w.m_5446_(). The extra-data writer
                // sends w.m_19879_() with m_130130_, and the client menu factory has to read it
                // the same way; the Consumer cast selects the overload that takes a buffer writer.
                NetworkHooks.openScreen(player, new SimpleMenuProvider((id, inv, p) -> new WyvernMenu(id, inv, w), w.m_5446_()), (Consumer<FriendlyByteBuf>) b -> b.m_130130_(w.m_19879_()));
            }
        }
    }

    public record WyvernSkillUse(int slot, float strafe, float forward, boolean up) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            if (player != null && player.m_20202_() instanceof EclipseWyrmEntity w) {
                // strafe and forward go through Mth.m_14036_ with -1 and 1, while slot and up pass
                // unchanged.
                w.riderSkill(player, slot, Mth.m_14036_(strafe, -1.0f, 1.0f), Mth.m_14036_(forward, -1.0f, 1.0f), up);
            }
            context.get().setPacketHandled(true);
        }
    }

    public record WyvernCooldown(int entity, int skill, int ticks) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            // WyvernRideClient.cooldown receives the entity, skill and ticks.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> WyvernRideClient.cooldown(entity, skill, ticks));
            context.get().setPacketHandled(true);
        }
    }

    public record WyvernBasic() {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            // The main-hand stack must satisfy m_41619_ and the sender must be on an
            // EclipseWyrmEntity before riderBasic runs.
            if (player != null && player.m_21205_().m_41619_() && player.m_20202_() instanceof EclipseWyrmEntity w) {
                w.riderBasic(player);
            }
            context.get().setPacketHandled(true);
        }
    }

    public record WyvernBagOpen() {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            if (player != null) {
                open(player);
            }
            context.get().setPacketHandled(true);
        }

        public void open(ServerPlayer player) {
            // Needs the ridden wyrm, its ownership by the sender and hasBags.
            if (player.m_20202_() instanceof EclipseWyrmEntity w && w.isOwnedBy(player) && w.hasBags()) {
                // A ChestMenu of type MenuType.f_39962_ with 6 rows over w.bag, titled from the
                // gui.ralsania.wyvern.bags key.
                player.m_5893_(new SimpleMenuProvider((id, inv, p) -> new ChestMenu(MenuType.f_39962_, id, inv, w.bag, 6) {
                    public boolean m_6875_(Player pl) {
                        // m_6875_ is true only while the wyrm satisfies m_6084_, still has bags,
                        // is owned by pl, and m_20280_(w) is below 64.0.
                        return w.m_6084_() && w.hasBags() && w.isOwnedBy(pl) && pl.m_20280_(w) < 64.0;
                    }
                }, Component.m_237115_("gui.ralsania.wyvern.bags")));
            }
        }
    }

    public record NestOpen(BlockPos pos, String name, int learned, int equip, int scrolls) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            // NestScreen.open receives the whole record.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> NestScreen.open(this));
            context.get().setPacketHandled(true);
        }
    }

    public record NestAction(BlockPos pos, int action, int skill) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            if (player != null) {
                // DraconicNestBlock.action receives the position, action and skill without checks
                // here.
                DraconicNestBlock.action(player, pos, action, skill);
            }
            context.get().setPacketHandled(true);
        }
    }

    public record QuarryAction(BlockPos pos, int action) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            // Requires m_20275_ to the block centre, the coordinates plus 0.5, to be at most 64.0,
            // and the block entity at pos to be a NatureQuarryBlockEntity.
            if (player != null && player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= 64.0 && player.m_9236_().m_7702_(pos) instanceof NatureQuarryBlockEntity q) {
                // 0 toggles, 1 rescans, 2..4 remove the upgrade in slot action - 2
                if (action == 0) {
                    q.toggle();
                } else if (action == 1) {
                    q.rescan(player);
                } else if (action >= 2 && action < 5) {
                    // For example, action 4 removes slot 2; action 5 or a negative value matches
                    // no branch and does nothing.
                    q.removeUpgrade(action - 2, player);
                }
            }
            context.get().setPacketHandled(true);
        }
    }

    public record DiscoveredSync(List<String> ids) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            // Clearing first means the set is replaced, not merged; an empty list leaves
            // Discovered.CLIENT empty.
            Discovered.CLIENT.clear();
            Discovered.CLIENT.addAll(ids);
            context.get().setPacketHandled(true);
        }
    }

    public record SlimeInput(int action, float value) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            if (player != null) {
                // Action and value reach SlimeBracelet.input as sent.
                SlimeBracelet.input(player, action, value);
            }
            context.get().setPacketHandled(true);
        }
    }

    public record SlimeFx(int entity, int type, int color, boolean glow, float[] data) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            // The decoded float array, at most 96 long, goes to SlimeBraceletClient.onFx.
            context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> SlimeBraceletClient.onFx(entity, type, color, glow, data)));
            context.get().setPacketHandled(true);
        }
    }

    public record SlimeShieldSync(int entity, float hp, int color, boolean glow) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            // Entity, hp, color and glow reach SlimeBraceletClient.onShield.
            context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> SlimeBraceletClient.onShield(entity, hp, color, glow)));
            context.get().setPacketHandled(true);
        }
    }

    public record SmithStart(int entity, int mode, BlockPos pos, ItemStack show) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            // Entity, mode, position and display stack reach SmithingClient.onStart.
            context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> SmithingClient.onStart(entity, mode, pos, show)));
            context.get().setPacketHandled(true);
        }
    }

    public record SmithEnd(int entity) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            // Ends the smithing display for the entity.
            context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> SmithingClient.onEnd(entity)));
            context.get().setPacketHandled(true);
        }
    }

    public record SmithAction(int action) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            if (player != null) {
                // The action code reaches ApocalypseSmithing.action for any present sender.
                ApocalypseSmithing.action(player, action);
            }
            context.get().setPacketHandled(true);
        }
    }

    public record RuneEnchant(ResourceLocation enchantment, int level) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            // Applied only when the sender's open menu, f_36096_, is a HerfestusTableMenu, which
            // then applies the enchantment and level.
            if (player != null && player.f_36096_ instanceof HerfestusTableMenu menu) {
                menu.enchant(player, enchantment, level);
            }
            context.get().setPacketHandled(true);
        }
    }

    public record DummyStart(int entity, ResourceLocation type, int hp) {
        public void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            // The type is resolved before the sender check; the result is used only if all three
            // conditions below hold.
            EntityType<?> t = ForgeRegistries.ENTITY_TYPES.getValue(type);
            // Needs a sender, a resolved type, and a TrainingDummyEntity at the id in the sender's
            // level before start gets the type and hp.
            if (player != null && t != null && player.m_9236_().m_6815_(entity) instanceof TrainingDummyEntity d) {
                d.start(player, t, hp);
            }
            context.get().setPacketHandled(true);
        }
    }
}
