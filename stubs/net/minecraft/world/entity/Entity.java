// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.common.util.ITeleporter;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private static final DamageSources DAMAGE_SOURCES = new DamageSources();

    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private final EntityType<?> type;
    private Level level;
    private double x, y, z;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot, xRot;
    private boolean onGround, silent, noGravity, invisible, glowing, invulnerable, shiftKeyDown, sprinting, swimming;
    private int remainingFireTicks, airSupply = 300, ticksFrozen, portalCooldown;
    @Nullable private RemovalReason removalReason;
    @Nullable private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private CompoundTag persistentData;
    @Nullable private Component customName;
    private Pose pose = Pose.STANDING;
    private float maxUpStep;
    protected EntityDimensions dimensions;

    public double f_19854_, f_19855_, f_19856_;
    public double f_19790_, f_19791_, f_19792_;
    public float f_19859_, f_19860_;
    public float f_19787_, f_19867_;
    public float f_19789_;
    public int f_19797_;
    public boolean f_19864_, f_19812_, f_19862_, f_19794_, f_19811_;
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    protected final SynchedEntityData f_19804_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type == null ? EntityDimensions.m_20395_(1.0F, 1.0F) : type.m_20680_();
        this.f_19804_ = new SynchedEntityData(this);
        m_8097_();
    }

    // ---- identity, level, type
    public int m_19879_() { return id; }
    public void m_20234_(int id) { this.id = id; }
    public UUID m_20148_() { return uuid; }
    public String m_20149_() { return uuid.toString(); }
    public String m_6302_() { return m_20149_(); }
    public EntityType<?> m_6095_() { return type; }
    public Level m_9236_() { return level; }
    @Nullable public MinecraftServer m_20194_() { return level instanceof ServerLevel sl ? sl.m_7654_() : null; }
    public SynchedEntityData m_20088_() { return f_19804_; }
    protected void m_8097_() { }
    public void m_7350_(EntityDataAccessor<?> key) { }
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // ---- position and movement
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public double m_20227_(double scale) { return y + dimensions.f_20378_ * scale; }
    public double m_20188_() { return y + dimensions.f_20378_; } // plain: the eyes sit at the top of the box
    /**
     * Spreads only half a width each way (width 0.6, scale 1 gives ±0.3), and the z version below
     * does the same, where vanilla spreads a full width (±0.6).
     */
    public double m_20208_(double scale) { return x + (2 * f_19796_.m_188500_() - 1) * dimensions.f_20377_ * 0.5 * scale; }
    public double m_20187_() { return m_20227_(f_19796_.m_188500_()); }
    public double m_20262_(double scale) { return z + (2 * f_19796_.m_188500_() - 1) * dimensions.f_20377_ * 0.5 * scale; }
    public int m_146903_() { return (int) Math.floor(x); }
    public int m_146907_() { return (int) Math.floor(z); }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }
    public Vec3 m_20299_(float partial) {
        return new Vec3(f_19854_ + (x - f_19854_) * partial, f_19855_ + (y - f_19855_) * partial + dimensions.f_20378_, f_19856_ + (z - f_19856_) * partial);
    }
    public Vec3 m_20318_(float partial) {
        return new Vec3(f_19854_ + (x - f_19854_) * partial, f_19855_ + (y - f_19855_) * partial, f_19856_ + (z - f_19856_) * partial);
    }
    public void m_6034_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void m_6027_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }
    /**
     * Ignores the relative flags, which vanilla uses to treat the given values as offsets from the
     * current position and rotation.
     */
    public boolean m_264318_(ServerLevel level, double x, double y, double z, Set<RelativeMovement> relative, float yRot, float xRot) {
        this.level = level;
        m_7678_(x, y, z, yRot, xRot);
        return true;
    }
    public void m_146884_(Vec3 pos) { m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        f_19854_ = f_19790_ = x; f_19855_ = f_19791_ = y; f_19856_ = f_19792_ = z;
        m_146922_(yRot); m_146926_(xRot);
    }
    public void m_20219_(Vec3 pos) { m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yRot, xRot); }
    public void m_6021_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }
    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 v) { this.deltaMovement = v; }
    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }
    public void m_5997_(double x, double y, double z) { m_20256_(deltaMovement.m_82520_(x, y, z)); f_19812_ = true; }
    /**
     * Adds the movement straight to the position, ignoring the mover type and any blocks, while
     * vanilla clips it against collisions.
     */
    public void m_6478_(MoverType type, Vec3 movement) { m_6034_(x + movement.f_82479_, y + movement.f_82480_, z + movement.f_82481_); }
    public boolean m_20096_() { return onGround; }
    public void m_6853_(boolean onGround) { this.onGround = onGround; }
    public AABB m_20191_() {
        double w = dimensions.f_20377_ / 2;
        return new AABB(x - w, y, z - w, x + w, y + dimensions.f_20378_, z + w);
    }
    public AABB getRenderBoundingBox() { return m_20191_(); }
    public float m_20205_() { return dimensions.f_20377_; }
    public float m_20206_() { return dimensions.f_20378_; }
    public EntityDimensions m_6972_(Pose pose) { return type == null ? dimensions : type.m_20680_(); }
    public void m_6210_() { this.dimensions = m_6972_(pose); }
    public Pose m_20089_() { return pose; }
    public void m_20124_(Pose pose) { this.pose = pose; }

    // ---- rotation
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yRot) { this.yRot = yRot; }
    public void m_146926_(float xRot) { this.xRot = xRot; }
    public float m_6080_() { return 0F; }
    public void m_5616_(float yHeadRot) { }
    public void m_5618_(float yBodyRot) { }
    public float m_5675_(float partial) { return yRot; }
    public Vec3 m_20154_() { return m_20252_(1.0F); }
    public Vec3 m_20252_(float partial) { return Vec3.m_82498_(xRot, yRot); }
    public Direction m_6350_() {
        int i = (int) Math.floor(yRot / 90.0 + 0.5) & 3;
        return i == 0 ? Direction.SOUTH : i == 1 ? Direction.WEST : i == 2 ? Direction.NORTH : Direction.EAST;
    }

    // ---- distances
    public float m_20270_(Entity other) { return (float) Math.sqrt(m_20280_(other)); }
    public double m_20280_(Entity other) { return m_20275_(other.x, other.y, other.z); }
    public double m_20238_(Vec3 v) { return m_20275_(v.f_82479_, v.f_82480_, v.f_82481_); }
    public double m_20275_(double px, double py, double pz) { double a = x - px, b = y - py, c = z - pz; return a * a + b * b + c * c; }
    public boolean m_6783_(double distance) { return true; }
    /**
     * Always ignores fluids, where vanilla clips against any fluid when the flag is true.
     */
    public HitResult m_19907_(double reach, float partial, boolean fluids) {
        Vec3 eye = m_20299_(partial);
        Vec3 end = eye.m_82549_(m_20252_(partial).m_82490_(reach));
        return level.m_45547_(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, this));
    }

    // ---- state flags
    public boolean m_6084_() { return removalReason == null; }
    public boolean m_213877_() { return removalReason != null; }
    @Nullable public RemovalReason m_146911_() { return removalReason; }
    public void m_142687_(RemovalReason reason) { this.removalReason = reason; }
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    public void m_6074_() { m_142687_(RemovalReason.KILLED); }
    public boolean m_20067_() { return silent; }
    public void m_20225_(boolean silent) { this.silent = silent; }
    public boolean m_20068_() { return noGravity; }
    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }
    public boolean m_20145_() { return invisible; }
    public void m_6842_(boolean invisible) { this.invisible = invisible; }
    public boolean m_146886_() { return glowing; }
    public void m_146915_(boolean glowing) { this.glowing = glowing; }
    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean m_6144_() { return shiftKeyDown; }
    public void m_20260_(boolean down) { this.shiftKeyDown = down; }
    public boolean m_6047_() { return shiftKeyDown; }
    public boolean m_20142_() { return sprinting; }
    public void m_6858_(boolean sprinting) { this.sprinting = sprinting; }
    public void m_20340_(boolean visible) { this.swimming = visible; }
    public boolean m_20151_() { return swimming; }
    public boolean m_20069_() { return false; }
    public boolean m_20071_() { return false; }
    public boolean m_20077_() { return false; }
    public boolean m_5833_() { return false; }
    public boolean m_5825_() { return type != null && type.m_20672_(); }
    public boolean m_6060_() { return remainingFireTicks > 0 && !m_5825_(); }
    /**
     * Applies no fire protection, which vanilla uses to shorten the burn for living entities.
     */
    public void m_20254_(int seconds) { remainingFireTicks = Math.max(remainingFireTicks, seconds * 20); }
    public void m_20095_() { remainingFireTicks = 0; }
    public int m_20146_() { return airSupply; }
    public void m_20301_(int air) { this.airSupply = air; }
    public int m_146888_() { return ticksFrozen; }
    public void m_146917_(int ticks) { this.ticksFrozen = ticks; }
    public int m_146891_() { return 0; } // plain: no freezing threshold
    /**
     * Vanilla sets 300 ticks here.
     */
    public void m_20091_() { portalCooldown = 20; } // plain: a second
    public boolean m_20092_() { return portalCooldown > 0; }
    public void m_183634_() { f_19789_ = 0; }
    public boolean m_6087_() { return false; }
    /**
     * Reads only the flag, while vanilla also lets spectators, and teammates who can see friendly
     * invisibles, see the entity.
     */
    public boolean m_20177_(Player player) { return invisible; }
    /**
     * Compares direct vehicles only, while vanilla compares root vehicles, so riders at different
     * depths of one stack match there but not here.
     */
    public boolean m_20365_(Entity other) { return vehicle != null && vehicle == other.vehicle; }
    public float m_213856_() { return 0F; }
    public void m_274367_(float maxUpStep) { this.maxUpStep = maxUpStep; }
    public SoundSource m_5720_() { return SoundSource.NEUTRAL; }
    public boolean shouldRiderSit() { return true; }
    public boolean m_6094_() { return false; }
    public boolean m_5829_() { return false; }
    public boolean m_6097_() { return true; }
    public boolean m_6052_() { return false; }
    public boolean m_6040_() { return true; }
    public boolean m_6063_() { return true; }
    public boolean m_6072_() { return true; }
    public boolean m_142391_() { return true; }
    public boolean m_271807_() { return false; }
    public boolean m_142079_() { return false; }
    public boolean m_5801_() { return false; }
    public DamageSources m_269291_() { return DAMAGE_SOURCES; }
    /**
     * Ignores the source, so even types that vanilla lets through invulnerability are blocked.
     */
    public boolean m_6673_(DamageSource source) { return invulnerable || removalReason != null; }
    /**
     * True whenever not invulnerable, while vanilla's base version returns false either way.
     */
    public boolean m_6469_(DamageSource source, float amount) { return !m_6673_(source); }
    public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }
    public void m_7822_(byte id) { }
    public void m_5496_(SoundEvent sound, float volume, float pitch) { }
    protected void m_7355_(BlockPos pos, BlockState state) { }
    public void m_146850_(GameEvent event) { }
    public void m_6123_(Player player) { }
    public void m_6452_(ServerPlayer player) { }
    public void m_6457_(ServerPlayer player) { }
    public void m_213846_(Component message) { }
    public InteractionResult m_7111_(Player player, Vec3 vec, InteractionHand hand) { return InteractionResult.PASS; }

    // ---- names and teams
    public Component m_7755_() { return customName != null ? customName : m_5677_(); }
    protected Component m_5677_() { return type != null ? type.m_20676_() : Component.m_237113_("entity"); }
    public Component m_5446_() { return m_7755_(); }
    public boolean m_8077_() { return customName != null; }
    public void m_6593_(@Nullable Component name) { this.customName = name; }
    @Nullable public PlayerTeam m_5647_() { return null; }
    public boolean m_7307_(Entity other) { return false; }
    public boolean m_20310_(int level) { return false; }

    // ---- passengers
    @Nullable public Entity m_20202_() { return vehicle; }
    public boolean m_20159_() { return vehicle != null; }
    public boolean m_20160_() { return !passengers.isEmpty(); }
    public List<Entity> m_20197_() { return List.copyOf(passengers); }
    @Nullable public Entity m_146895_() { return passengers.isEmpty() ? null : passengers.get(0); }
    public boolean m_20329_(Entity vehicle) {
        if (vehicle == this || !vehicle.m_7310_(this)) return false;
        m_8127_();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }
    public void m_8127_() {
        if (vehicle != null) { Entity v = vehicle; vehicle = null; v.m_20351_(this); }
    }
    public void m_20153_() { for (Entity p : List.copyOf(passengers)) p.m_8127_(); }
    protected boolean m_7310_(Entity passenger) { return passengers.isEmpty(); }
    protected void m_20351_(Entity passenger) { passengers.remove(passenger); }
    /**
     * Full height, where vanilla defaults to three quarters of it.
     */
    public double m_6048_() { return dimensions.f_20378_; }
    public double m_6049_() { return 0.0; }

    // ---- ticking and saving
    public void m_8119_() {
        f_19854_ = f_19790_ = x; f_19855_ = f_19791_ = y; f_19856_ = f_19792_ = z;
        f_19859_ = yRot; f_19860_ = xRot;
        f_19867_ = f_19787_;
        ++f_19797_;
        if (remainingFireTicks > 0) remainingFireTicks--;
        if (portalCooldown > 0) portalCooldown--;
    }
    protected void m_7378_(CompoundTag tag) { }
    protected void m_7380_(CompoundTag tag) { }
    /**
     * Writes X, Y and Z doubles where vanilla writes a Pos list, so saved tags do not carry across
     * between the two.
     */
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128362_("UUID", uuid);
        tag.m_128347_("X", x); tag.m_128347_("Y", y); tag.m_128347_("Z", z);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        m_7380_(tag);
        return tag;
    }
    public void m_20258_(CompoundTag tag) {
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        m_6034_(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"));
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData");
        m_7378_(tag);
    }
    /**
     * Returns null, where vanilla leaves this abstract.
     */
    public Packet<ClientGamePacketListener> m_5654_() { return null; }
    public void m_6075_() { }

    // ---- drops
    @Nullable public ItemEntity m_19983_(ItemStack stack) { return m_5552_(stack, 0F); }
    @Nullable public ItemEntity m_19998_(ItemLike item) { return m_5552_(new ItemStack(item), 0F); }
    /**
     * Sets no pickup delay on the drop, unlike vanilla.
     */
    @Nullable public ItemEntity m_5552_(ItemStack stack, float yOffset) {
        if (stack.m_41619_() || level == null || level.f_46443_) return null;
        ItemEntity e = new ItemEntity(level, x, y + yOffset, z, stack);
        level.m_7967_(e);
        return e;
    }
    // Forge: a teleporter-less move into another level
    @Nullable public Entity changeDimension(ServerLevel target, ITeleporter teleporter) {
        this.level = target;
        return this;
    }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER;
        public boolean m_146965_() { return this == KILLED || this == DISCARDED; }
    }

    public interface MoveFunction {
        void m_20372_(Entity entity, double x, double y, double z);
    }
}
