/*
 * Checks the mod's main network channel once ModStart.start() has loaded the mod: one test reads
 * the channel name and the message ids, the other round-trips every registered message. The round
 * trip builds a sample record for each message type through sample and value. It writes that
 * record with the message's encoder into a fresh FriendlyByteBuf, decodes the same buffer, and
 * compares each record component with same. Both tests call start() themselves, so either may run
 * first.
 */
package com.ralsania.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralsania.registry.ModStart;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.RecordComponent;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.network.simple.SimpleChannel;

import org.junit.jupiter.api.Test;

/** The ralsania:main channel as the mod's start fills it. */
class ModNetworkTest {

    @Test
    void theStartPutsOneHundredMessagesWithIds0To99OnTheMainChannel() {
        ModStart.start();
        assertEquals(new ResourceLocation("ralsania", "main"), ModNetwork.CHANNEL.getName());
        // Sorting lets the loop compare position i with value i, so the size check plus the loop
        // pass only for exactly the ids 0 to 99, with no gap or repeat, whatever order they were
        // registered in.
        List<Integer> ids = ModNetwork.CHANNEL.getMessages().stream().map(SimpleChannel.Message::id).sorted().toList();
        assertEquals(100, ids.size());
        for (int i = 0; i < 100; i++) assertEquals(i, ids.get(i));
    }

    /** Every message written by its encoder reads back equal through its decoder, using up all its bytes. */
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void everyMessageReadsBackWhatItsEncoderWrote() throws Exception {
        ModStart.start();
        for (SimpleChannel.Message<?> m : ModNetwork.CHANNEL.getMessages()) {
            // sample expects every message type to be a record, since getRecordComponents gives
            // null for any other class.
            Object sent = sample(m.type());
            FriendlyByteBuf buf = new FriendlyByteBuf();
            ((BiConsumer) m.encoder()).accept(sent, buf);
            // The decoder reads from the same buffer the encoder filled, starting where writing
            // began.
            Object read = ((Function<FriendlyByteBuf, ?>) m.decoder()).apply(buf);
            String name = m.type().getSimpleName();
            // A decoder that reads fewer bytes than its encoder wrote leaves some here and fails,
            // naming the message type.
            assertEquals(0, buf.readableBytes(), name + " leaves bytes unread");
            // Each component is read through its accessor on both the sent and the decoded record,
            // so every field must survive the trip.
            for (RecordComponent c : m.type().getRecordComponents())
                assertTrue(same(c.getAccessor().invoke(sent), c.getAccessor().invoke(read)), name + "." + c.getName());
        }
    }

    /** A record with a distinct value in each component (ints stay within one signed byte). */
    private static Object sample(Class<?> type) throws Exception {
        RecordComponent[] cs = type.getRecordComponents();
        Object[] args = new Object[cs.length];
        // The constructor is looked up by the erased component types, while the values come from
        // the generic types so that value can see a list's element type.
        Class<?>[] types = new Class<?>[cs.length];
        for (int i = 0; i < cs.length; i++) {
            types[i] = cs[i].getType();
            args[i] = value(cs[i].getGenericType(), i);
        }
        return type.getDeclaredConstructor(types).newInstance(args);
    }

    private static Object value(Type t, int i) {
        // Ints rise by 7 per component: index 0 gives 3 and index 17 gives 122, the last one under
        // 128.
        if (t == int.class) return 3 + 7 * i;
        // Each value is above the int range, so a writer that narrowed it to int would not read
        // back equal.
        if (t == long.class) return 40_000_000_000L + i;
        if (t == float.class) return 1.5f + i;
        if (t == double.class) return 1234.25 + i;
        if (t == boolean.class) return i % 2 == 0;
        if (t == String.class) return "s" + i;
        if (t == BlockPos.class) return new BlockPos(10 + i, -5, 300);
        if (t == ResourceLocation.class) return new ResourceLocation("ralsania", "r" + i);
        if (t == ItemStack.class) return new ItemStack(Items.f_42416_);
        if (t == CompoundTag.class) {
            CompoundTag tag = new CompoundTag();
            tag.m_128405_("k", i);
            return tag;
        }
        if (t == int[].class) return new int[] {i, 2, 300};
        if (t == float[].class) return new float[] {i, 0.5f};
        // A List component gets two elements from indexes i and i + 1 so they differ; a
        // List<Integer> at index 2 gives [17, 24].
        if (t instanceof ParameterizedType p && p.getRawType() == List.class) {
            List<Object> list = new ArrayList<>();
            list.add(value(p.getActualTypeArguments()[0], i));
            list.add(value(p.getActualTypeArguments()[0], i + 1));
            return list;
        }
        if (t == Long.class) return 77L + i;
        // A component type with no case here fails the test with the type in the message, so a new
        // field type needs a case.
        throw new IllegalArgumentException("no sample for " + t);
    }

    private static boolean same(Object a, Object b) {
        // ItemStack pairs are compared with ItemStack.m_41728_, not equals.
        if (a instanceof ItemStack x && b instanceof ItemStack y) return ItemStack.m_41728_(x, y);
        if (a instanceof List<?> x && b instanceof List<?> y) {
            if (x.size() != y.size()) return false;
            for (int i = 0; i < x.size(); i++) if (!same(x.get(i), y.get(i))) return false;
            return true;
        }
        // Wrapping each value in a one-element array lets deepEquals compare int[] and float[] by
        // content, and everything else by equals, nulls included.
        return Arrays.deepEquals(new Object[] {a}, new Object[] {b});
    }
}
