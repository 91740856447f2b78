// Stand-in for Minecraft 1.20.1: a plain replacement written from the mod's calls so that it builds and runs; not the host's code.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.List;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

/**
 * Components here carry only literal or translatable contents with colour, bold and italic, and a
 * translatable's text is its key, not resolved through any loaded language as in Minecraft.
 */
public interface Component extends FormattedText {
    ComponentContents m_214077_();
    Style m_7383_();
    List<Component> siblings();

    /** the literal text or the translation key, then the siblings' */
    @Override default String getString() {
        StringBuilder b = new StringBuilder(m_214077_().text());
        for (Component c : siblings()) b.append(c.getString());
        return b.toString();
    }

    default MutableComponent m_6881_() {
        MutableComponent c = new MutableComponent(m_214077_());
        c.m_130948_(m_7383_());
        for (Component s : siblings()) c.m_7220_(s.m_6881_());
        return c;
    }

    default FormattedCharSequence m_7532_() { return FormattedCharSequence.m_13714_(getString(), m_7383_()); }

    static MutableComponent m_237113_(String text) { return new MutableComponent(new LiteralContents(text == null ? "null" : text)); }
    static MutableComponent m_237115_(String key) { return new MutableComponent(new TranslatableContents(key, new Object[0])); }
    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(new TranslatableContents(key, args)); }
    // a key binding's name shows as its key name
    static MutableComponent m_237117_(String keyName) { return new MutableComponent(new TranslatableContents(keyName, new Object[0])); }
    static MutableComponent m_237119_() { return m_237113_(""); }

    /** JSON form: {"text"|"translate","with","color","bold","italic","extra"} */
    class Serializer {
        private Serializer() {}

        /**
         * Malformed JSON gives null here, while Minecraft's parser throws a JSON parse exception.
         */
        public static MutableComponent m_130701_(String json) {
            try {
                return json == null ? null : read(JsonParser.parseString(json));
            } catch (RuntimeException e) {
                return null;
            }
        }

        public static String m_130703_(Component c) { return write(c).toString(); }

        /**
         * Translations are written under "key" and "args" and children under "siblings", unlike
         * Minecraft's "translate", "with" and "extra", so JSON from one side does not read back on
         * the other.
         */
        private static JsonElement write(Component c) {
            JsonObject o = new JsonObject();
            if (c.m_214077_() instanceof TranslatableContents t) {
                o.addProperty("key", t.m_237508_());
                if (t.m_237523_().length > 0) {
                    JsonArray args = new JsonArray();
                    for (Object a : t.m_237523_()) {
                        if (a instanceof Component ac) args.add(write(ac));
                        else args.add(String.valueOf(a));
                    }
                    o.add("args", args);
                }
            } else {
                o.addProperty("text", c.m_214077_().text());
            }
            Style s = c.m_7383_();
            if (s.m_131135_() != null) o.addProperty("color", s.m_131135_().toString());
            if (s.isBold()) o.addProperty("bold", true);
            if (s.isItalic()) o.addProperty("italic", true);
            if (!c.siblings().isEmpty()) {
                JsonArray sib = new JsonArray();
                for (Component x : c.siblings()) sib.add(write(x));
                o.add("siblings", sib);
            }
            return o;
        }

        private static MutableComponent read(JsonElement e) {
            if (e.isJsonPrimitive()) return m_237113_(e.getAsString());
            JsonObject o = e.getAsJsonObject();
            MutableComponent c;
            if (o.has("key")) {
                Object[] args = new Object[0];
                if (o.has("args")) {
                    JsonArray with = o.getAsJsonArray("args");
                    args = new Object[with.size()];
                    for (int i = 0; i < args.length; i++)
                        args[i] = with.get(i).isJsonPrimitive() ? with.get(i).getAsString() : read(with.get(i));
                }
                c = m_237110_(o.get("key").getAsString(), args);
            } else {
                c = m_237113_(o.has("text") ? o.get("text").getAsString() : "");
            }
            Style s = Style.f_131099_;
            if (o.has("color")) s = s.m_178520_(Integer.parseInt(o.get("color").getAsString().substring(1), 16));
            if (o.has("bold")) s = s.m_131136_(o.get("bold").getAsBoolean());
            if (o.has("italic")) s = s.m_131155_(o.get("italic").getAsBoolean());
            c.m_130948_(s);
            if (o.has("siblings")) for (JsonElement x : o.getAsJsonArray("siblings")) c.m_7220_(read(x));
            return c;
        }
    }
}
