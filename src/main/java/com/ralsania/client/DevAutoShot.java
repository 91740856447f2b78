package com.ralsania.client;

import com.ralsania.compat.jei.JeiDev;
import com.ralsania.network.ModNetwork;
import com.ralsania.voiddim.ModVoid;
import com.mojang.datafixers.util.Pair;

import java.io.File;

import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.controls.KeyBindsScreen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

/**
 * AUTOMAÇÃO DE LOOKDEV — só age se a propriedade {@code ralsania.autoshot}
 * estiver definida (nunca roda em jogo normal). O plano é uma lista de poses
 * separadas por vírgula; cada pose é {@code slot:cam:opções...}
 *   cam:1 primeira pessoa · 3 terceira de trás · 5 terceira de frente
 * Cada pose dura {@code dN} ticks (padrão 60) e tira um screenshot no tick {@code qN};
 * com {@code :v} grava um quadro por tick num diretório temporário.
 */
@Mod.EventBusSubscriber(modid = "ralsania", value = Dist.CLIENT)
public final class DevAutoShot {
    /**
     * Read once at class load. A null value disables every handler here, so normal play never
     * acts, and setting the property later has no effect.
     */
    private static final String PLAN = System.getProperty("ralsania.autoshot");
    private static final int START = 120;      // espera o mundo assentar (~6s)
    private static final int STEP = 60;        // ~3 s
    /**
     * Counts only END-phase ticks with a world and player present. It is never reset, so the plan
     * runs once per launch.
     */
    private static int ticks;

    /** Pose ":lado": gira o modelo do jogador 90° no render. */
    private static boolean side;

    /**
     * HIGHEST so the rotation is pushed before other listeners draw. Every push needs exactly one
     * pop, from onDevSidePost or from onDevSideCanceled, or the pose leaks into the rest of the
     * frame.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onDevSidePre(net.minecraftforge.client.event.RenderPlayerEvent.Pre e) {
        if (PLAN != null && side) {
            e.getPoseStack().m_85836_();
            e.getPoseStack().m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(90f));
        }
    }

    /** Desfaz o push se o render foi cancelado (o Post não chega). */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onDevSideCanceled(RenderPlayerEvent.Pre e) {
        // LOWEST with receiveCanceled so it sees the final cancel state after every other listener
        // has run.
        if (PLAN != null && side && e.isCanceled()) {
            e.getPoseStack().m_85849_();
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onDevSidePost(RenderPlayerEvent.Post e) {
        // Pops the push from onDevSidePre. This only runs when the render was not canceled.
        if (PLAN != null && side) {
            e.getPoseStack().m_85849_();
        }
    }

    private DevAutoShot() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        Minecraft mc = Minecraft.m_91087_();
        // ticks does not advance before a world and player exist, so START is counted from world
        // load.
        if (PLAN == null || e.phase != TickEvent.Phase.END || mc.f_91074_ == null || mc.f_91073_ == null) return;
        // Respawns from the death screen so the plan keeps running after the player dies.
        if (mc.f_91080_ instanceof net.minecraft.client.gui.screens.DeathScreen) {
            mc.f_91074_.m_7583_();
            mc.m_91152_(null);
        }
        String[] p = PLAN.split(",");
        // Resized once, on the first counted tick: 1280×720 if any pose records video, otherwise
        // 1600×900, so every image in a run has one size.
        if (++ticks == 1) {
            boolean vid = PLAN.contains(":v");
            com.mojang.blaze3d.platform.Window w = mc.m_91268_();
            GLFW.glfwSetWindowSize(w.m_85439_(), vid ? 1280 : 1600, vid ? 720 : 900);
        }
        int t = ticks - START;
        if (t < 0) return;
        int i = 0, acc = 0;
        // Walks cumulative durations to find the current pose. With "…:d60,…:d40" and t=75, this
        // gives i=1 and local=15. A pose with d0 is skipped.
        while (i < p.length && t >= acc + duration(p[i])) {
            acc += duration(p[i]);
            i++;
        }
        final int local = t - acc;
        // Past the last pose, local keeps growing. The HUD and held keys are restored every tick,
        // and the client closes exactly once, at local 10.
        if (i >= p.length) {
            mc.f_91066_.f_92062_ = false;          // mostra o HUD de volta
            mc.f_91066_.f_92095_.m_7249_(false);
            mc.f_91066_.f_92085_.m_7249_(false);   // não deixar o "segurar W" vazar
            mc.f_91066_.f_92096_.m_7249_(false);
            if (local == 10) mc.m_91395_();        // encerra o cliente
            return;
        }
        String[] f = p[i].split(":");
        // Whole flags, so one flag never matches as the first letters of another.
        java.util.List<String> flags = java.util.Arrays.asList(f);
        // The first tick of a pose sets all of its state. Held keys are cleared before the pose's
        // own flags re-press them.
        if (local == 0) {
            // reset de inputs segurados entre poses
            mc.f_91066_.f_92095_.m_7249_(false);
            mc.f_91066_.f_92085_.m_7249_(p[i].contains(":w") || p[i].contains(":sp"));
            mc.f_91066_.f_92091_.m_7249_(p[i].contains(":sp"));
            mc.f_91066_.f_92090_.m_7249_(flags.contains("s"));
            mc.f_91066_.f_92096_.m_7249_(p[i].contains(":bb")); // bb = segura o botão de ataque desde o início
            mc.f_91066_.f_92089_.m_7249_(false);
            // The HUD is hidden for video poses and ":h" poses.
            mc.f_91066_.f_92062_ = p[i].contains(":v") || flags.contains("h");
            // f[0] must be an integer slot; anything else throws out of the tick handler.
            mc.f_91074_.m_150109_().f_35977_ = Integer.parseInt(f[0]);
            // A missing camera, or any value other than 3 or 5, gives first person.
            int cam = f.length > 1 ? Integer.parseInt(f[1]) : 1;
            mc.f_91066_.m_92157_(cam == 3 ? CameraType.THIRD_PERSON_BACK : cam == 5 ? CameraType.THIRD_PERSON_FRONT : CameraType.FIRST_PERSON);
            // FOV is reset to 70 each pose so a fovN does not carry into the next one. A fovN
            // below 30 becomes 30.
            mc.f_91066_.m_231837_().m_231514_(70);
            side = p[i].contains(":lado");
            // From the third field on, a bare integer adds to yaw, while pN sets pitch absolutely.
            for (int k = 2; k < f.length; k++) {
                if (f[k].matches("fov\\d+")) mc.f_91066_.m_231837_().m_231514_(Math.max(30, Integer.parseInt(f[k].substring(3))));
                else if (f[k].matches("-?\\d+")) mc.f_91074_.m_146922_(mc.f_91074_.m_146908_() + Integer.parseInt(f[k]));
                else if (f[k].matches("p-?\\d+")) mc.f_91074_.m_146926_(Integer.parseInt(f[k].substring(1)));
                else if (f[k].startsWith("x") && f[k].length() > 1) {
                    // comando in-game: ":x" + texto com '_'→espaço · '+'→'_' · '$'→':' · '!'→','
                    net.minecraft.server.MinecraftServer sv = mc.m_91092_();
                    // ':' and ',' separate the plan, so they are encoded. '_'→' ' runs before
                    // '+'→'_', so "xgive_@s_minecraft$oak+log" becomes "give @s
                    // minecraft:oak_log".
                    String cmd = f[k].substring(1).replace('_', ' ').replace('+', '_')
                            .replace('$', ':').replace('!', ',');
                    // Runs on the integrated server thread. With no integrated server it is
                    // skipped.
                    if (sv != null) sv.execute(() -> sv.m_129892_().m_230957_(sv.m_129893_(), cmd));
                }
                else if (f[k].startsWith("t") && f[k].contains("_")) {
                    // teleporte: ":t" + coordenadas separadas por '_'
                    net.minecraft.server.MinecraftServer sv = mc.m_91092_();
                    // ":t10_64_-20" becomes "tp <name> 10 64 -20".
                    String cmd = "tp " + mc.f_91074_.m_36316_().getName() + " " + f[k].substring(1).replace('_', ' ');
                    if (sv != null) sv.execute(() -> sv.m_129892_().m_230957_(sv.m_129893_(), cmd));
                }
            }
        }
        boolean doU = p[i].contains(":u");
        boolean doA = p[i].contains(":a");
        // Keys pressed at local 5 stay held until the next pose's local-0 reset.
        if (doU && local == 5) mc.f_91066_.f_92095_.m_7249_(true);
        if (flags.contains("b") && local == 5) mc.f_91066_.f_92096_.m_7249_(true);    // :b = segura o botão esq.
        if (flags.contains("j") && local == 5) mc.f_91066_.f_92089_.m_7249_(true);    // :j = segura o pulo
        if (doA && local == 5) mc.f_91074_.m_6674_(InteractionHand.MAIN_HAND);
        if (p[i].contains(":clk") && local == 5) KeyMapping.m_90835_(mc.f_91066_.f_92096_.getKey()); // clique rápido de ataque
        if (p[i].contains(":kq") && local == 5) KeyMapping.m_90835_(mc.f_91066_.f_92094_.getKey()); // clique na tecla de soltar item
        // Only fires if the crosshair is on an entity at local 2.
        if (p[i].contains(":hit") && local == 2 && mc.f_91077_ instanceof net.minecraft.world.phys.EntityHitResult ehr && mc.f_91072_ != null) {
            mc.f_91072_.m_105223_(mc.f_91074_, ehr.m_82443_());                       // ataque real na entidade mirada
            mc.f_91074_.m_6674_(InteractionHand.MAIN_HAND);
        }
        // :fly = começa a planar; :boost = impulso das asas solares (no servidor)
        if ((p[i].contains(":fly") || p[i].contains(":boost")) && local == 3) {
            net.minecraft.server.MinecraftServer s = mc.m_91092_();
            boolean boost = p[i].contains(":boost");
            if (s != null) {
                // The server player is found by UUID on the server thread. It may be absent, hence
                // the null check.
                java.util.UUID pu = mc.f_91074_.m_20148_();
                s.execute(() -> {
                    net.minecraft.server.level.ServerPlayer sp = s.m_6846_().m_11259_(pu);
                    if (sp != null) {
                        if (boost) com.ralsania.voiddim.solar.SolarWingsItem.boost(sp);
                        else sp.m_36320_();
                    }
                });
            }
            // For :fly the same call is also made on the client player. :boost runs only on the
            // server.
            if (!boost) mc.f_91074_.m_36320_();
        }
        // Screens left by the previous pose are closed at local 0, so openings at local 8–20 start
        // clean.
        if (local == 0 && mc.f_91080_ instanceof SkillTreeScreen) mc.m_91152_(null);
        // The key-binds screen opens at 10 and is scrolled at 20, once its list exists.
        if (flags.contains("c") && local == 10) mc.m_91152_(new net.minecraft.client.gui.screens.controls.KeyBindsScreen(null, mc.f_91066_));
        if (flags.contains("c") && local == 20 && mc.f_91080_ != null)
            mc.f_91080_.m_6050_(mc.f_91080_.f_96543_ / 2.0, mc.f_91080_.f_96544_ / 2.0, -500.0); // rola a lista até o fim
        if (local == 0 && (mc.f_91080_ instanceof net.minecraft.client.gui.screens.inventory.AbstractContainerScreen
                || mc.f_91080_ instanceof LocatorScreen
                || mc.f_91080_ instanceof NaturePointScreen
                || mc.f_91080_ instanceof ShadowDummyScreen)) mc.m_91152_(null);
        // gkXxY = clique (press + release) deslocado X,Y do centro da tela
        for (String s : f) if (local == 12 && s.startsWith("gk") && mc.f_91080_ != null) {
            try {
                String[] v = s.substring(2).split("x");
                // Coordinates are GUI-scaled. On a 480×270 screen, "gk10x-20" clicks at (250,
                // 115). Malformed values are ignored.
                double gx = mc.f_91080_.f_96543_ / 2.0 + Integer.parseInt(v[0]);
                double gy = mc.f_91080_.f_96544_ / 2.0 + Integer.parseInt(v[1]);
                mc.f_91080_.m_6375_(gx, gy, 0);
                mc.f_91080_.m_6348_(gx, gy, 0);
            } catch (Exception ignored) {}
        }
        // fgA/B/C/D/E/F = seis valores da guarda de teste do FistAnim
        for (String s : f) if (local == 0 && s.startsWith("fg")) {
            try {
                String[] v = s.substring(2).split("/");
                float[] g = new float[6];
                // Needs six '/'-separated floats. If any fails, devGuard stays unchanged, since
                // the assignment comes after the loop.
                for (int k = 0; k < 6; k++) g[k] = Float.parseFloat(v[k]);
                FistAnim.devGuard = g;
            } catch (Exception ignored) {}
        }
        // gtXXX = abre a árvore genérica XXX.
        // gdXxY = arrasta X,Y a partir de um ponto fixo da tela.
        for (String s : f) if (local == 8 && s.startsWith("gt") && s.length() > 2)
            GenericTreeScreens.open(s.substring(2));
        // Runs at 14, after a gt screen opened at 8. The drag starts at center offset (-190, +110)
        // and moves by X,Y.
        for (String s : f) if (local == 14 && s.startsWith("gd") && mc.f_91080_ != null) {
            try {
                String[] v = s.substring(2).split("x");
                double gx = mc.f_91080_.f_96543_ / 2.0 - 190.0;
                double gy = mc.f_91080_.f_96544_ / 2.0 + 110.0;
                mc.f_91080_.m_6375_(gx, gy, 0);
                mc.f_91080_.m_7979_(gx, gy, 0, Integer.parseInt(v[0]), Integer.parseInt(v[1]));
                mc.f_91080_.m_6348_(gx, gy, 0);
            } catch (Exception ignored) {}
        }
        // ctabXxx = abre a CreativeModeInventoryScreen já na aba ralsania:Xxx
        // (campo privado f_98507_ via reflexão).
        for (String s : f) if (local == 10 && s.startsWith("ctab") && mc.f_91074_ != null) {
            try {
                java.lang.reflect.Field ftab = net.minecraftforge.fml.util.ObfuscationReflectionHelper
                        .findField(net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen.class, "f_98507_");
                ftab.setAccessible(true);
                // The field is static and set on null, so the chosen tab persists. If reflection
                // fails, the screen still opens on whatever tab was last used.
                ftab.set(null, net.minecraft.core.registries.BuiltInRegistries.f_279662_
                        .m_7745_(new net.minecraft.resources.ResourceLocation("ralsania", s.substring(4))));
            } catch (Exception ignored) {}
            mc.m_91152_(new net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen(
                    mc.f_91074_, mc.f_91074_.f_108617_.m_247016_(),
                    mc.f_91066_.m_257871_().m_231551_()));
        }
        // jeiR = abre a receita de ritual; jeiI = receita de infusão (ver JeiDev)
        if (local == 10 && (p[i].contains(":jeiR") || p[i].contains(":jeiI")))
            JeiDev.show(p[i].contains(":jeiR") ? "ritual" : "infusion");
        // ncur = leva o cursor para o canto da janela
        for (String s : f) if (local == 12 && s.equals("ncur"))
            GLFW.glfwSetCursorPos(mc.m_91268_().m_85439_(), 2.0, 2.0);
        // jeiOxxx = mostra o item xxx no JEI ('$'→':', '+'→'_')
        for (String s : f) if (local == 10 && s.startsWith("jeiO"))
            JeiDev.showItem(s.substring(4).replace('$', ':').replace('+', '_'));
        // locS / locB = pede ao servidor para localizar uma vila / o bioma void_light
        if (local == 10 && p[i].contains(":locS"))
            ModNetwork.CHANNEL.sendToServer(new ModNetwork.LocateTarget("structure", "minecraft:village_plains"));
        if (local == 10 && p[i].contains(":locB"))
            ModNetwork.CHANNEL.sendToServer(new ModNetwork.LocateTarget("biome", "ralsania:void_light"));
        // goBIOMA = teleporta o jogador até o bioma do void — lookdev por bioma
        String go = null;
        // The last goX wins, and ":light" overrides any goX.
        for (String s : f) if (s.startsWith("go") && s.length() > 2) go = s.substring(2);
        if (p[i].contains(":light")) go = "void_light";
        final String goBiome = go;
        if (local == 1 && goBiome != null) {
            IntegratedServer server = mc.m_91092_();
            if (server != null) server.execute(() -> {
                // Takes the first player in the list.
                ServerPlayer sp = server.m_6846_().m_11314_().get(0);
                ServerLevel lvl = server.m_129880_(ModVoid.DIMENSION);
                if (lvl == null) return;
                Pair<BlockPos, Holder<Biome>> r = lvl.m_215069_(
                        b -> b.m_203373_(new ResourceLocation("ralsania", goBiome)),
                        new BlockPos((int) sp.m_20185_() + 2500, 64, (int) sp.m_20189_() + 1500), 6400, 32, 64);
                if (r != null) {
                    BlockPos org = r.getFirst();
                    // Block x/z become chunk x/z (37 >> 4 = 2, -1 >> 4 = -1), so that chunk is
                    // fetched before the heightmap query.
                    lvl.m_6325_(org.m_123341_() >> 4, org.m_123343_() >> 4);
                    int sy = lvl.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, org.m_123341_(), org.m_123343_());
                    // Lands at least at y 41, even where the surface is lower or the column is
                    // empty.
                    sp.m_8999_(lvl, org.m_123341_() + 0.5, Math.max(sy, 40) + 1, org.m_123343_() + 0.5, sp.m_146908_(), 10F);
                }
            });
        }
        if (local == 0 && mc.f_91080_ instanceof KeyBindsScreen) mc.m_91152_(null);
        if (local == 0 && (mc.f_91080_ instanceof MasteryScreen || mc.f_91080_ instanceof GuideBookScreen
                || mc.f_91080_ instanceof BlockTreeScreen
                || mc.f_91080_ instanceof WeaponTreeScreen
                || mc.f_91080_ instanceof GoblinForgeScreen
                || mc.f_91080_ instanceof RoninTrialScreen
                || mc.f_91080_ instanceof GoblinVillageScreens.Tasks
                || mc.f_91080_ instanceof GoblinVillageScreens.Builder
                || mc.f_91080_ instanceof PauseScreen
                || mc.f_91080_ instanceof net.minecraft.client.gui.screens.inventory.AbstractContainerScreen)) {
            mc.m_91152_(null);
        }
        if (local == 0 && (mc.f_91080_ instanceof MorphScreen
                || mc.f_91080_ instanceof MirrorTreeScreen
                || mc.f_91080_ instanceof NestScreen)) mc.m_91152_(null);
        // Opened at 10, after the local-0 close pass has run.
        if (local == 10 && p[i].contains(":Smorph")) mc.m_91152_(new MorphScreen());
        if (local == 10 && p[i].contains(":Tmirror"))
            mc.m_91152_(new MirrorTreeScreen());
        if (local == 10 && p[i].contains(":Ouse") && mc.f_91077_ instanceof BlockHitResult bhUse && mc.f_91072_ != null)
            mc.f_91072_.m_233732_(mc.f_91074_, InteractionHand.MAIN_HAND, bhUse); // usa a mão principal no bloco mirado
        if (local == 5 && p[i].contains(":Uabil")) // usa a habilidade da morph
            ModNetwork.CHANNEL.sendToServer(new ModNetwork.MorphAbility(true));
        // g<N> = abre o GuideBookScreen com o argumento N
        for (String s : f) if (s.matches("g\\d+") && local == 10)
            mc.m_91152_(new GuideBookScreen(Integer.parseInt(s.substring(1))));
        // :m = abre a maestria do bloco mirado e, no tick 30, confirma uma melhoria
        if (p[i].contains(":m") && mc.f_91077_ instanceof BlockHitResult bh) {
            if (local == 10) {
                // Fixed block and stat. The upgrade at local 30 sends the same pair, and it
                // requires a block still under the crosshair then.
                MasteryScreen.selectedBlock = "fire_block";
                MasteryScreen.selectedStat = 0;
                MasteryScreen.open(bh.m_82425_());
            } else if (local == 30) {
                ModNetwork.CHANNEL.sendToServer(new ModNetwork.MasteryUpgrade(bh.m_82425_(), "fire_block", 0));
            }
        }
        // z = trava-alvo (lock-on)
        if (p[i].contains(":z") && local == 10)
            KeyMapping.m_90835_(com.ralsania.client.LockOnClient.KEY.getKey());
        // k = abre a árvore de skills
        if (flags.contains("k") && local == 20)
            KeyMapping.m_90835_(SkillTreeScreen.KEY.getKey());
        if (p[i].contains(":ombro") && local == 1) // liga a câmera de ombro
            ShoulderCamClient.devEnable();
        // r = rolamento
        if (p[i].contains(":r") && local == 31)
            KeyMapping.m_90835_(com.ralsania.client.RollClient.KEY.getKey());
        // oN = gira o yaw N/10 graus por tick (sem interpolar com o yaw anterior)
        for (String s : f) if (s.matches("o-?\\d+")) {
            // N/10 degrees per tick: o15 gives 1.5°/tick, or 30°/s at 20 ticks/s. Copying the yaw
            // into the previous-yaw field stops frames from interpolating between ticks.
            mc.f_91074_.m_146922_(mc.f_91074_.m_146908_() + Integer.parseInt(s.substring(1)) / 10.0F);
            mc.f_91074_.f_19859_ = mc.f_91074_.m_146908_();
        }
        if (p[i].contains(":v")) {
            // Frames start at local 4, after setup has settled. Pose 2 at tick 57 gives
            // vid_02_057.png. Names sort in playback order only while local < 1000.
            if (local >= 4) {
                File videoDir = new File(System.getProperty("java.io.tmpdir"), "mbvideo");
                // Images go into a "screenshots" subfolder of the given directory, so that folder
                // is created first.
                new File(videoDir, "screenshots").mkdirs();
                Screenshot.m_92295_(videoDir, String.format("vid_%02d_%03d.png", i, local),
                        mc.m_91385_(), msg -> {});
            }
        } else if (local == shotAt(p[i])) {
            // One image per pose, overwritten on the next run with the same index.
            Screenshot.m_92295_(mc.f_91069_, "mbshot_" + i + ".png", mc.m_91385_(), msg -> {});
        }
    }

    /** Tick da pose em que sai o screenshot: {@code qN}, ou 24 ticks antes do fim (mínimo 36). */
    private static int shotAt(String shot) {
        for (String s : shot.split(":")) {
            if (s.matches("q\\d+")) return Integer.parseInt(s.substring(1));
        }
        // d60 gives 36, d100 gives 76, and d40 gives 36. Without qN, a pose of 36 ticks or fewer
        // never reaches its shot tick.
        return Math.max(36, duration(shot) - 24);
    }

    /** Duração da pose em ticks: {@code dN}, ou 60. */
    private static int duration(String shot) {
        for (String s : shot.split(":")) {
            // The first dN wins.
            if (s.matches("d\\d+")) return Integer.parseInt(s.substring(1));
        }
        return STEP;
    }
}
