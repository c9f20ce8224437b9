// Stand-in for Minecraft 1.21.1: translated text contents (key, fallback and arguments).
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

import org.jetbrains.annotations.Nullable;

public final class TranslatableContents implements ComponentContents {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?s");

    private final String key;
    @Nullable
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, @Nullable String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    @Nullable
    public String getFallback() {
        return fallback;
    }

    public Object[] getArgs() {
        return args;
    }

    // No language table yet: the fallback is formatted with the arguments; without one, the key is
    // shown followed by the arguments.
    @Override
    public String render() {
        if (fallback != null) {
            return format(fallback);
        }
        if (args.length == 0) {
            return key;
        }
        StringBuilder sb = new StringBuilder(key).append('[');
        for (int i = 0; i < args.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(argText(args[i]));
        }
        return sb.append(']').toString();
    }

    private String format(String template) {
        Matcher m = FORMAT.matcher(template);
        StringBuilder sb = new StringBuilder();
        int next = 0;
        while (m.find()) {
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            m.appendReplacement(sb, Matcher.quoteReplacement(index >= 0 && index < args.length ? argText(args[index]) : ""));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static String argText(Object arg) {
        return arg instanceof Component component ? component.getString() : String.valueOf(arg);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TranslatableContents other && key.equals(other.key)
                && Objects.equals(fallback, other.fallback) && Arrays.equals(args, other.args);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, fallback, Arrays.hashCode(args));
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
