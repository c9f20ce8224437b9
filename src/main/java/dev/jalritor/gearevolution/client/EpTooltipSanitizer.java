/*
 * Cleans EP-related tooltip text on the client. sanitizeEpLikeLines picks lines that look like EP
 * lines and rewrites every long decimal in them through roundLongDecimals. It replaces a line with
 * a literal component in the original style only when the text changed. The other helpers format
 * or inspect EP: cur/max lines without editing the list.
 */
package dev.jalritor.gearevolution.client;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;

/**
 * Rounds obvious floating-point noise in EP / progress tooltip lines (e.g. {@code 12.0000001}).
 */
public final class EpTooltipSanitizer {

    /**
     * Matches a number with four or more fractional digits; shorter decimals such as 12.5 are left
     * alone.
     */
    private static final Pattern LONG_DECIMAL = Pattern.compile("-?\\d+\\.\\d{4,}");

    /** Matches {@code EP: cur/max} lines. */
    private static final Pattern EP_SLASH_LINE = Pattern.compile(
            "(?i).*EP\\s*:\\s*([-\\d.]+)\\s*/\\s*([-\\d.]+).*");

    private EpTooltipSanitizer() {
    }

    /**
     * Reports whether any non-progress line shows an {@code EP: cur/max} pair with a numeric max; lines are left unchanged.
     */
    @Deprecated
    public static boolean reconcileMisleadingEpSlashLine(List<Component> lines, double ep, double maxEp) {
        // A maximum at or near zero counts as having no meaningful pair.
        if (maxEp <= 1e-6) {
            return false;
        }
        for (int i = 0; i < lines.size(); ++i) {
            Component c = lines.get(i);
            String s = c.getString();
            // Lines carrying a Progress: label are skipped even if they also match the pattern.
            if (s.contains("Progress:")) {
                continue;
            }
            Matcher m = EP_SLASH_LINE.matcher(s);
            if (!m.matches()) {
                continue;
            }
            try {
                Double.parseDouble(m.group(2));
                return true;
            } catch (NumberFormatException ignored) {
                // not a number; keep looking
            }
        }
        return false;
    }

    public static String formatEpSlashLine(double ep, double maxEp) {
        // Locale.US keeps a dot as the decimal separator; 12.34 and 80 give EP: 12.3/80.0.
        return String.format(Locale.US, "EP: %.1f/%.1f", ep, maxEp);
    }

    public static void sanitizeEpLikeLines(List<Component> lines) {
        for (int i = 0; i < lines.size(); ++i) {
            Component c = lines.get(i);
            String s = c.getString();
            if (!looksLikeEpLine(s)) {
                continue;
            }
            String fixed = roundLongDecimals(s);
            if (!fixed.equals(s)) {
                // The new literal keeps the old line's style but not its translation key or
                // siblings.
                lines.set(i, Component.literal(fixed).withStyle(c.getStyle()));
            }
        }
    }

    private static boolean looksLikeEpLine(String s) {
        String t = s.trim();
        if (t.length() < 3) {
            return false;
        }
        // Any trimmed line starting with those two letters, in any case, counts; otherwise the
        // case-sensitive EP: or EP followed by a space must appear somewhere.
        if (t.regionMatches(true, 0, "EP", 0, 2)) {
            return true;
        }
        return t.contains("EP:") || t.contains("EP ");
    }

    static String roundLongDecimals(String input) {
        Matcher m = LONG_DECIMAL.matcher(input);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            double v = Double.parseDouble(m.group());
            String repl;
            // Values within 1e-9 of a whole number print as integers, so 5.00000 becomes 5; others
            // get one decimal, so 12.0000001 becomes 12.0 and 3.14159 becomes 3.1.
            if (Math.abs(v - Math.rint(v)) < 1e-9) {
                repl = String.valueOf((long) Math.rint(v));
            } else {
                repl = String.format(Locale.US, "%.1f", v);
            }
            // quoteReplacement keeps the text literal so appendReplacement does not read any
            // character as a group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(repl));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
