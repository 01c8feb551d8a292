// Stand-in for Minecraft's Entity (the host's, not the mod's): a thing in the level with position, rotation and age.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    public int tickCount;
    protected Level level;
    protected UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean removed;
    private boolean shiftKeyDown;

    protected Entity(Level level) {
        this.level = level;
    }

    public Level level() {
        return level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public abstract Component getName();

    public boolean isAlive() {
        return !removed;
    }

    public void discard() {
        removed = true;
    }

    public void tick() {
        // Only counts ticks; Minecraft's entity tick also updates fire, fluids and other per-tick
        // state.
        tickCount++;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public void setDeltaMovement(Vec3 motion) {
        deltaMovement = motion;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = Math.max(-90, Math.min(90, xRot));
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        shiftKeyDown = down;
    }

    public float getEyeHeight() {
        // Always 0 here; Minecraft derives eye height from the entity's pose and dimensions.
        return 0;
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, y + getEyeHeight(), z);
    }

    /** The horizontal direction the entity faces. */
    public Direction getDirection() {
        return Direction.fromYRot(yRot);
    }

    /** The unit vector along pitch and yaw (yaw 0 looks south, pitch 90 looks down). */
    public Vec3 getViewVector(float partialTick) {
        // partialTick is ignored; Minecraft interpolates between the old and new rotation with it.
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /** Ray-casts the blocks from the eye along the view vector; liquids count only when asked. */
    public HitResult pick(double distance, float partialTick, boolean fluids) {
        Vec3 start = getEyePosition();
        Vec3 view = getViewVector(partialTick);
        Vec3 d = view.scale(distance);
        int bx = (int) Math.floor(start.x);
        int by = (int) Math.floor(start.y);
        int bz = (int) Math.floor(start.z);
        int sx = (int) Math.signum(d.x);
        int sy = (int) Math.signum(d.y);
        int sz = (int) Math.signum(d.z);
        double tdx = sx == 0 ? Double.POSITIVE_INFINITY : 1 / Math.abs(d.x);
        double tdy = sy == 0 ? Double.POSITIVE_INFINITY : 1 / Math.abs(d.y);
        double tdz = sz == 0 ? Double.POSITIVE_INFINITY : 1 / Math.abs(d.z);
        double tx = sx == 0 ? Double.POSITIVE_INFINITY : (sx > 0 ? bx + 1 - start.x : start.x - bx) * tdx;
        double ty = sy == 0 ? Double.POSITIVE_INFINITY : (sy > 0 ? by + 1 - start.y : start.y - by) * tdy;
        double tz = sz == 0 ? Double.POSITIVE_INFINITY : (sz > 0 ? bz + 1 - start.z : start.z - bz) * tdz;
        double t = 0;
        Direction face = null;
        while (t <= 1) {
            BlockPos pos = new BlockPos(bx, by, bz);
            BlockState state = level.getBlockState(pos);
            // Every non-air block counts as a full cube; Minecraft clips against each block's
            // shape, so slabs, flowers and the like hit differently.
            if (!state.isAir() && (fluids || !(state.getBlock() instanceof LiquidBlock))) {
                Vec3 hit = start.add(d.x * t, d.y * t, d.z * t);
                return new BlockHitResult(hit, face != null ? face : nearest(view).getOpposite(), pos, face == null);
            }
            if (tx <= ty && tx <= tz) {
                t = tx;
                tx += tdx;
                bx += sx;
                face = sx > 0 ? Direction.WEST : Direction.EAST;
            } else if (ty <= tz) {
                t = ty;
                ty += tdy;
                by += sy;
                face = sy > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = tz;
                tz += tdz;
                bz += sz;
                face = sz > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
        Vec3 end = start.add(d.x, d.y, d.z);
        return BlockHitResult.miss(end, nearest(view).getOpposite(), BlockPos.containing(end.x, end.y, end.z));
    }

    private static Direction nearest(Vec3 v) {
        Direction best = Direction.NORTH;
        double bestDot = Double.NEGATIVE_INFINITY;
        for (Direction dir : Direction.values()) {
            double dot = v.x * dir.getStepX() + v.y * dir.getStepY() + v.z * dir.getStepZ();
            if (dot > bestDot) {
                bestDot = dot;
                best = dir;
            }
        }
        return best;
    }
}
