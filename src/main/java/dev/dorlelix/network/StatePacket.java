package dev.dorlelix.network;

import dev.dorlelix.mining.PlayerShapes;
import dev.dorlelix.mining.PlayerStates;
import dev.dorlelix.shape.CustomShape;
import dev.dorlelix.shape.ShapeChoice;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/**
 * Carries the client's vein-mining state to the server.
 *
 * <p>The targeting snapshot is optional: {@code target} is null when there is no block
 * to anchor on. The custom shape list rides in an optional trailing section; a packet
 * that ends before it is read as "not included".</p>
 */
@SuppressWarnings("PMD.DataClass") // a packet's wire payload is inherently a data carrier
public final class StatePacket {

    public final boolean active;
    public final ShapeChoice shape;
    public final int sizeStep;

    /** The look target in the client's world, or null when there is none to anchor. */
    @Nullable public final BlockPos target;

    /** The struck face of {@link #target}, or null. */
    @Nullable public final Direction face;
    /**
     * The client's shape list, present only on packets that carry the optional
     * trailing section (at most {@link #MAX_SHAPES}, with cleaned names). Null otherwise.
     */
    @Nullable public final List<CustomShape> shapes;

    private static final int MAX_SHAPES = 64;

    public StatePacket(boolean active, ShapeChoice shape, int sizeStep,
                       @Nullable BlockPos target, @Nullable Direction face) {
        this(active, shape, sizeStep, target, face, null);
    }

    public StatePacket(boolean active, ShapeChoice shape, int sizeStep,
                       @Nullable BlockPos target, @Nullable Direction face,
                       @Nullable List<CustomShape> shapes) {
        this.shapes = shapes;
        this.active = active;
        this.shape = shape;
        this.sizeStep = sizeStep;
        this.target = target;
        this.face = face;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(active);
        // The wire id is capped at 64 characters on both sides.
        buf.writeUtf(shape.wireId(), 64);
        // Only the low 8 bits are written and decode reads them back signed, so sizeStep survives
        // only within -128..127.
        buf.writeByte(sizeStep);
        // A target is sent only with its face. If either is missing, both decode as null.
        boolean hasTarget = target != null && face != null;
        buf.writeBoolean(hasTarget);
        if (hasTarget) {
            buf.writeBlockPos(target);
            // The face travels as its ordinal. Decode turns an unknown ordinal into a null face,
            // so a target can arrive without one.
            buf.writeByte(face.ordinal());
        }
        // With no list nothing is written, so the packet ends here and decode reports shapes as
        // not included.
        if (shapes != null) {
            buf.writeBoolean(true);
            // Lists over 64 are cut to their first 64 entries. The decoder accepts at most 64.
            int n = Math.min(shapes.size(), MAX_SHAPES);
            buf.writeVarInt(n);
            for (int i = 0; i < n; i++) {
                buf.writeUtf(shapes.get(i).name, CustomShape.MAX_NAME_LENGTH);
                // The cell data is always 43 bytes, which is 58 Base64 characters without padding,
                // so it fits the 64 cap.
                buf.writeUtf(shapes.get(i).encode(), 64);
            }
        }
    }

    public static StatePacket decode(FriendlyByteBuf buf) {
        boolean active = buf.readBoolean();
        ShapeChoice shape = ShapeChoice.fromWire(buf.readUtf(64));
        int sizeStep = buf.readByte();
        BlockPos target = null;
        Direction face = null;
        if (buf.readBoolean()) {
            target = buf.readBlockPos();
            int ordinal = buf.readByte();
            Direction[] values = Direction.values();
            face = ordinal < 0 || ordinal >= values.length ? null : values[ordinal];
        }
        List<CustomShape> shapes = null;
        if (buf.isReadable() && buf.readBoolean()) {
            int n = buf.readVarInt();
            // Reject an out-of-range count before reading any shape.
            if (n < 0 || n > MAX_SHAPES) throw new IllegalArgumentException("Too many DorleLix shapes: " + n);
            shapes = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                // Names are cleaned on arrival. Entries with unreadable cells or empty names are
                // dropped, so the list can be shorter than n.
                String name = CustomShape.cleanName(buf.readUtf(CustomShape.MAX_NAME_LENGTH));
                BitSet cells = CustomShape.decode(buf.readUtf(64));
                if (cells != null && !name.isEmpty()) shapes.add(new CustomShape(name, cells));
            }
        }
        return new StatePacket(active, shape, sizeStep, target, face, shapes);
    }

    /** Applies the client's state, and its shape list when present, to the player. */
    public void handle(ServerPlayer player) {
        // Greeting comes before the state update.
        PlayerStates.greetIfNeeded(player);
        PlayerStates.update(player, this);
        // A missing list leaves the player's stored shapes alone. An empty list is still passed
        // on.
        if (shapes != null) PlayerShapes.update(player, shapes);
    }
}
