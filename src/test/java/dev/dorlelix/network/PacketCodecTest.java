/*
 * Checks StatePacket and ConfigPacket through the CODEC of their payload records, and through
 * StatePacket.decode on hand-written buffers. A StatePacket carries an active flag, a shape choice
 * and a size step, then an optional target with its face and an optional shape list. Names are
 * cleaned on decode, the list is capped at 64 and a larger count throws. ConfigPacket carries
 * rules JSON and a trailing screen flag that older servers leave out.
 */
package dev.dorlelix.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dorlelix.shape.CustomShape;
import dev.dorlelix.shape.ShapeChoice;
import dev.dorlelix.shape.ShapeType;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;

import org.junit.jupiter.api.Test;

// The two packets through the codecs their payloads register, optional trailing parts included.
class PacketCodecTest {

    /**
     * Encodes into a fresh buffer and decodes the same buffer, so anything lost or changed on the
     * wire shows in the result.
     */
    private static StatePacket roundTrip(StatePacket packet) {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        StatePayload.CODEC.encode(buf, new StatePayload(packet));
        return StatePayload.CODEC.decode(buf).packet();
    }

    private static ConfigPacket roundTrip(ConfigPacket packet) {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        ConfigPayload.CODEC.encode(buf, new ConfigPayload(packet));
        return ConfigPayload.CODEC.decode(buf).packet();
    }

    private static CustomShape shape(String name) {
        BitSet cells = new BitSet();
        cells.set(CustomShape.index(0, 1, 2));
        return new CustomShape(name, cells);
    }

    @Test
    void stateTravelsWithTargetAndCleanedShapeList() {
        // A negative size step and a negative y test signed values. One name holds a § code and
        // the other is a bare §.
        StatePacket sent = new StatePacket(true, ShapeChoice.of(ShapeType.TUNNEL_3X3), -2,
                new BlockPos(5, -60, -7), Direction.WEST, List.of(shape("§aArch"), shape("§")));
        StatePacket got = roundTrip(sent);
        assertTrue(got.active);
        assertEquals(sent.shape, got.shape);
        assertEquals(-2, got.sizeStep);
        assertEquals(new BlockPos(5, -60, -7), got.target);
        assertEquals(Direction.WEST, got.face);
        // Names are cleaned on arrival and a name that cleans to nothing is dropped.
        assertEquals(1, got.shapes.size());
        assertEquals("aArch", got.shapes.get(0).name);
        assertTrue(got.shapes.get(0).sameCells(shape("x").cells()));
    }

    @Test
    void withoutFaceOrListTheOptionalPartsStayAbsent() {
        ShapeChoice drawn = ShapeChoice.fromWire(shape("x").wireId());
        // The five-argument constructor gives no list. A target sent without a face comes back
        // null as well.
        StatePacket got = roundTrip(new StatePacket(false, drawn, 0, new BlockPos(1, 2, 3), null));
        assertFalse(got.active);
        assertEquals(drawn, got.shape);
        assertNull(got.target);
        assertNull(got.face);
        assertNull(got.shapes);
        // An empty list is still a list, so the server can clear the player's shapes.
        assertEquals(List.of(), roundTrip(new StatePacket(false, drawn, 0, null, null, List.of())).shapes);
    }

    @Test
    void longListsAreCutAndOversizedCountsRefused() {
        List<CustomShape> many = new ArrayList<>(Collections.nCopies(70, shape("Same")));
        // 70 shapes are cut to 64 on the way.
        assertEquals(64, roundTrip(new StatePacket(true, ShapeChoice.DISABLED, 0, null, null, many)).shapes.size());

        FriendlyByteBuf hostile = header();
        // The target is marked absent and the list present, with a count of 65, one over the cap,
        // so decode throws before reading any shape.
        hostile.writeBoolean(false);
        hostile.writeBoolean(true);
        hostile.writeVarInt(65);
        assertThrows(IllegalArgumentException.class, () -> StatePacket.decode(hostile));

        // A face ordinal past the six directions keeps the target but no face.
        FriendlyByteBuf odd = header();
        odd.writeBoolean(true);
        odd.writeBlockPos(new BlockPos(0, 64, 0));
        // The face is written as an ordinal byte, and 9 is past the six directions.
        odd.writeByte(9);
        StatePacket got = StatePacket.decode(odd);
        assertEquals(new BlockPos(0, 64, 0), got.target);
        assertNull(got.face);
    }

    /**
     * Writes the leading fields in the order decode reads them: the active flag, the shape id of
     * at most 64 characters, then one byte. Each test writes the trailing parts itself.
     */
    private static FriendlyByteBuf header() {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.writeBoolean(true);
        buf.writeUtf("layer", 64);
        buf.writeByte(1);
        return buf;
    }

    @Test
    void configCarriesTheScreenFlagWhichOlderServersLeaveOut() {
        ConfigPacket open = roundTrip(new ConfigPacket("{\"maxBlocks\":8}", true));
        assertEquals("{\"maxBlocks\":8}", open.json);
        assertTrue(open.openScreen);

        FriendlyByteBuf old = new FriendlyByteBuf();
        // Only the JSON string is written, as an older server sends it, so the missing flag reads
        // as false.
        old.writeUtf("{}", 32767);
        assertFalse(ConfigPacket.decode(old).openScreen);
    }
}
