// Stand-in for Minecraft 1.21.1: translated text contents (key, fallback and arguments).
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

import org.jetbrains.annotations.Nullable;

public final class TranslatableContents implements ComponentContents {
    private static final Pattern FORMAT = Pattern.compile("%%|%(?:(\\d+)\\$)?s");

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

    // The key is looked up in the language table; an unknown key shows the fallback, or else the
    // key itself. %s, %1$s and %% are replaced as the game does; a template whose placeholders do
    // not fit the arguments is shown as it is.
    @Override
    public String render() {
        String template = Language.getInstance().getOrDefault(key, fallback != null ? fallback : key);
        return format(template);
    }

    private String format(String template) {
        Matcher m = FORMAT.matcher(template);
        StringBuilder sb = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String text;
            if (m.group().equals("%%")) {
                text = "%";
            } else {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                if (index < 0 || index >= args.length) {
                    return template;
                }
                text = argText(args[index]);
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(text));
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
