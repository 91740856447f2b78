// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraftforge.client.settings.KeyConflictContext;
import org.lwjgl.glfw.GLFW;

public class Options {
    public boolean f_92062_;
    public final KeyMapping f_92085_ = key("f_92085_");
    public final KeyMapping f_92086_ = key("f_92086_");
    public final KeyMapping f_92088_ = key("f_92088_");
    public final KeyMapping f_92089_ = key("f_92089_");
    public final KeyMapping f_92090_ = key("f_92090_");
    public final KeyMapping f_92091_ = key("f_92091_");
    public final KeyMapping f_92092_ = key("f_92092_");
    public final KeyMapping f_92094_ = key("f_92094_");
    public final KeyMapping f_92095_ = key("f_92095_");
    public final KeyMapping f_92096_ = key("f_92096_");
    private final OptionInstance<Integer> fov = new OptionInstance<>(0);
    private final OptionInstance<AttackIndicatorStatus> attackIndicator = new OptionInstance<>(AttackIndicatorStatus.CROSSHAIR);
    private final OptionInstance<Boolean> operatorItems = new OptionInstance<>(false);
    private CameraType cameraType = CameraType.FIRST_PERSON;

    // Named after the field and left unbound: nothing here reads a default binding.
    private static KeyMapping key(String name) {
        return new KeyMapping(name, KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_UNKNOWN, "options");
    }

    public CameraType m_92176_() { return cameraType; }
    public void m_92157_(CameraType type) { cameraType = type; }
    public OptionInstance<Integer> m_231837_() { return fov; }
    public OptionInstance<AttackIndicatorStatus> m_232120_() { return attackIndicator; }
    public OptionInstance<Boolean> m_257871_() { return operatorItems; }
}
