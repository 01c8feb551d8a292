// Stand-in for Minecraft's Component (the host's, not the mod's): styled chat text, literal or translated.
package net.minecraft.network.chat;

import java.util.List;
import java.util.function.BiConsumer;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, null, new Object[0]);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, null, args);
    }

    static MutableComponent translatableWithFallback(String key, String fallback) {
        return new MutableComponent(null, key, fallback, new Object[0]);
    }

    Style getStyle();

    List<Component> getSiblings();

    /** This component's own text, translated, without its siblings. */
    String getContentsString();

    MutableComponent copy();

    /** The whole text, translated, siblings included. */
    default String getString() {
        StringBuilder out = new StringBuilder();
        visit((style, text) -> out.append(text));
        return out.toString();
    }

    /** Hands each piece of text to the consumer with its effective style, in reading order. */
    default void visit(BiConsumer<Style, String> consumer) {
        visit(consumer, Style.EMPTY);
    }

    default void visit(BiConsumer<Style, String> consumer, Style parent) {
        Style style = getStyle().applyTo(parent);
        String text = getContentsString();
        // Empty pieces are skipped here, while Minecraft's literal components hand their text to
        // the consumer even when it is empty.
        if (!text.isEmpty()) {
            consumer.accept(style, text);
        }
        for (Component sibling : getSiblings()) {
            sibling.visit(consumer, style);
        }
    }
}
