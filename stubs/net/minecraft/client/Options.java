// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraftforge.client.settings.KeyConflictContext;

public class Options {
    public boolean f_92062_;
    public final KeyMapping f_92085_ = key("key.forward", 87, "key.categories.movement");
    public final KeyMapping f_92086_ = key("key.left", 65, "key.categories.movement");
    public final KeyMapping f_92088_ = key("key.right", 68, "key.categories.movement");
    public final KeyMapping f_92089_ = key("key.jump", 32, "key.categories.movement");
    public final KeyMapping f_92090_ = key("key.sneak", 340, "key.categories.movement");
    public final KeyMapping f_92091_ = key("key.sprint", 341, "key.categories.movement");
    public final KeyMapping f_92092_ = key("key.inventory", 69, "key.categories.inventory");
    public final KeyMapping f_92094_ = key("key.drop", 81, "key.categories.inventory");
    public final KeyMapping f_92095_ = key("key.use", 1, "key.categories.gameplay");
    public final KeyMapping f_92096_ = key("key.attack", 0, "key.categories.gameplay");
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    private final OptionInstance<AttackIndicatorStatus> attackIndicator = new OptionInstance<>(AttackIndicatorStatus.CROSSHAIR);
    private final OptionInstance<Boolean> operatorItems = new OptionInstance<>(false);
    private CameraType cameraType = CameraType.FIRST_PERSON;

    private static KeyMapping key(String name, int code, String category) {
        return new KeyMapping(name, KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, code, category);
    }

    public CameraType m_92176_() { return cameraType; }
    public void m_92157_(CameraType type) { cameraType = type; }
    public OptionInstance<Integer> m_231837_() { return fov; }
    public OptionInstance<AttackIndicatorStatus> m_232120_() { return attackIndicator; }
    public OptionInstance<Boolean> m_257871_() { return operatorItems; }
}
