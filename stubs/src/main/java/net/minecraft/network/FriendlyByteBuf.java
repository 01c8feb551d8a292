// Stand-in for Minecraft's FriendlyByteBuf (the host's, not the mod's): an in-memory growable byte buffer with Minecraft's wire formats.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import net.minecraft.core.BlockPos;

public class FriendlyByteBuf {
    /**
     * Backed by a plain array that doubles when full rather than by a Netty ByteBuf, so there is
     * no reference counting.
     */
    private byte[] data = new byte[64];
    private int readerIndex;
    private int writerIndex;

    public FriendlyByteBuf() {
    }

    private void put(int b) {
        if (writerIndex == data.length) {
            data = Arrays.copyOf(data, data.length * 2);
        }
        data[writerIndex++] = (byte) b;
    }

    private int take() {
        if (readerIndex >= writerIndex) {
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + 1 exceeds writerIndex(" + writerIndex + ")");
        }
        return data[readerIndex++];
    }

    public boolean isReadable() {
        return readerIndex < writerIndex;
    }

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    public FriendlyByteBuf writeByte(int b) {
        put(b);
        return this;
    }

    public byte readByte() {
        return (byte) take();
    }

    public FriendlyByteBuf writeBoolean(boolean b) {
        put(b ? 1 : 0);
        return this;
    }

    public boolean readBoolean() {
        return take() != 0;
    }

    public FriendlyByteBuf writeInt(int v) {
        for (int shift = 24; shift >= 0; shift -= 8) {
            put(v >>> shift);
        }
        return this;
    }

    public int readInt() {
        int v = 0;
        for (int i = 0; i < 4; i++) {
            v = v << 8 | take() & 0xFF;
        }
        return v;
    }

    public FriendlyByteBuf writeLong(long v) {
        writeInt((int) (v >>> 32));
        return writeInt((int) v);
    }

    public long readLong() {
        return (long) readInt() << 32 | readInt() & 0xFFFFFFFFL;
    }

    public FriendlyByteBuf writeVarInt(int v) {
        while ((v & ~0x7F) != 0) {
            put(v & 0x7F | 0x80);
            v >>>= 7;
        }
        put(v);
        return this;
    }

    public int readVarInt() {
        int v = 0;
        for (int i = 0; ; i++) {
            if (i == 5) {
                throw new IllegalStateException("VarInt too big");
            }
            int b = take();
            v |= (b & 0x7F) << i * 7;
            if ((b & 0x80) == 0) {
                return v;
            }
        }
    }

    /** A string of at most maxLength chars: its UTF-8 byte count as a VarInt, then the bytes. */
    public FriendlyByteBuf writeUtf(String s, int maxLength) {
        // Throws IllegalStateException here, while Minecraft's throws Netty's EncoderException for
        // a string that is too long.
        if (s.length() > maxLength) {
            throw new IllegalStateException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3) {
            throw new IllegalStateException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
        }
        writeVarInt(bytes.length);
        for (byte b : bytes) {
            put(b);
        }
        return this;
    }

    public String readUtf(int maxLength) {
        int length = readVarInt();
        // Too long or negative lengths throw IllegalStateException or IndexOutOfBoundsException
        // here, while Minecraft's throws Netty's DecoderException.
        if (length > maxLength * 3) {
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxLength * 3 + ")");
        }
        if (length < 0 || length > readableBytes()) {
            throw new IndexOutOfBoundsException("String of " + length + " bytes, only " + readableBytes() + " readable");
        }
        String s = new String(data, readerIndex, length, StandardCharsets.UTF_8);
        readerIndex += length;
        if (s.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        }
        return s;
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        return writeLong(pos.asLong());
    }

    public BlockPos readBlockPos() {
        return BlockPos.of(readLong());
    }
}
