// Stand-in for Minecraft's MutableComponent (the host's, not the mod's): a text component that can be styled and extended.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final String fallback;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, String fallback, Object[] args) {
        this.text = text;
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        style = style.applyFormat(format);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting format : formats) {
            withStyle(format);
        }
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String literal) {
        return append(Component.literal(literal));
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public String getContentsString() {
        if (key == null) {
            return text;
        }
        String pattern = Language.getInstance().getOrDefault(key, fallback != null ? fallback : key);
        if (args.length == 0) {
            return pattern;
        }
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            // Component arguments are flattened to plain text, so their own styles are lost;
            // Minecraft's keeps them as styled parts.
            shown[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
        }
        try {
            // %d is turned into %s so that it prints, while Minecraft's translations accept only
            // %s and %%, and any other conversion leaves the raw pattern.
            return String.format(pattern.replaceAll("%(\\d+\\$)?d", "%$1s"), shown);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, key, fallback, args.clone());
        copy.style = style;
        siblings.forEach(s -> copy.siblings.add(s.copy()));
        return copy;
    }

    @Override
    public String toString() {
        return getString();
    }
}
