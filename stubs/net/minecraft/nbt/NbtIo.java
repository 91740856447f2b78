// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** Binary form of a tag tree (type byte, then payload), used by the byte buffer. */
public final class NbtIo {
    private NbtIo() {}

    /**
     * Unlike the host, which writes an empty name string after the root's type byte, no name is
     * written here.
     */
    public static void write(Tag tag, DataOutput out) throws IOException {
        out.writeByte(tag.m_7060_());
        payload(tag, out);
    }

    public static Tag read(DataInput in) throws IOException { return payload(in.readByte(), in); }

    private static void payload(Tag tag, DataOutput out) throws IOException {
        if (tag instanceof NumericTag n) {
            switch (n.m_7060_()) {
                case Tag.TAG_BYTE -> out.writeByte(n.value().byteValue());
                case Tag.TAG_SHORT -> out.writeShort(n.value().shortValue());
                case Tag.TAG_INT -> out.writeInt(n.value().intValue());
                case Tag.TAG_LONG -> out.writeLong(n.value().longValue());
                case Tag.TAG_FLOAT -> out.writeFloat(n.value().floatValue());
                default -> out.writeDouble(n.value().doubleValue());
            }
        } else if (tag instanceof StringTag s) {
            out.writeUTF(s.m_7916_());
        } else if (tag instanceof IntArrayTag a) {
            out.writeInt(a.size());
            for (int v : a.m_128648_()) out.writeInt(v);
        } else if (tag instanceof LongArrayTag a) {
            out.writeInt(a.m_128851_().length);
            for (long v : a.m_128851_()) out.writeLong(v);
        } else if (tag instanceof ListTag l) {
            // The host writes one element-type byte and a count, then untyped elements; here each
            // element repeats its type byte.
            out.writeInt(l.size());
            for (Tag t : l) write(t, out);
        } else if (tag instanceof CompoundTag c) {
            // The host writes entries as type, name, payload and ends with a zero byte; here an
            // int count comes first.
            out.writeInt(c.m_128431_().size());
            for (String k : c.m_128431_()) { out.writeUTF(k); write(c.m_128423_(k), out); }
        }
    }

    private static Tag payload(int type, DataInput in) throws IOException {
        switch (type) {
            case Tag.TAG_BYTE: return new NumericTag(type, in.readByte());
            case Tag.TAG_SHORT: return new NumericTag(type, in.readShort());
            case Tag.TAG_INT: return new NumericTag(type, in.readInt());
            case Tag.TAG_LONG: return new NumericTag(type, in.readLong());
            case Tag.TAG_FLOAT: return new NumericTag(type, in.readFloat());
            case Tag.TAG_DOUBLE: return new NumericTag(type, in.readDouble());
            case Tag.TAG_STRING: return StringTag.m_129297_(in.readUTF());
            case Tag.TAG_INT_ARRAY: { int[] a = new int[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readInt(); return new IntArrayTag(a); }
            case Tag.TAG_LONG_ARRAY: { long[] a = new long[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readLong(); return new LongArrayTag(a); }
            case Tag.TAG_LIST: { ListTag l = new ListTag(); int n = in.readInt(); for (int i = 0; i < n; i++) l.add(read(in)); return l; }
            case Tag.TAG_COMPOUND: { CompoundTag c = new CompoundTag(); int n = in.readInt(); for (int i = 0; i < n; i++) { String k = in.readUTF(); c.m_128365_(k, read(in)); } return c; }
            default: throw new IOException("unknown tag type " + type);
        }
    }
}
