// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.client;

import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private Vec3 position = new Vec3(0, 0, 0);
    private float xRot;
    private float yRot;
    private boolean detached;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(0, 0, 1);
    private final Vector3f up = new Vector3f(0, 1, 0);
    private final Vector3f left = new Vector3f(1, 0, 0);

    public Vec3 m_90583_() { return position; }
    protected void m_90581_(Vec3 pos) { this.position = pos; }
    public float m_90589_() { return xRot; }
    public float m_90590_() { return yRot; }
    public boolean m_90594_() { return detached; }
    // The camera is never inside a fluid here.
    public FogType m_167685_() { return FogType.NONE; }
    public Quaternionf m_253121_() { return rotation; }
    public Vector3f m_253058_() { return forwards; }
    public Vector3f m_253028_() { return up; }
    public Vector3f m_252775_() { return left; }

    // Plain setter for the start code; the host moves the camera each frame.
    public void set(Vec3 pos, float xRot, float yRot, boolean detached) {
        this.position = pos;
        this.xRot = xRot;
        this.yRot = yRot;
        this.detached = detached;
        rotation.rotationYXZ((float) Math.toRadians(-yRot), (float) Math.toRadians(xRot), 0);
        forwards.set(0, 0, 1).rotate(rotation);
        up.set(0, 1, 0).rotate(rotation);
        left.set(1, 0, 0).rotate(rotation);
    }
}
