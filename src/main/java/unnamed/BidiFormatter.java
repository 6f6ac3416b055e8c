/*
 * Wraps a string with Unicode directional marks and embedding characters so it displays correctly
 * inside surrounding text of a given base direction. A formatter holds a right-to-left or
 * left-to-right context, a flag word and a TextDirectionHeuristic. Builder takes the context from
 * the default locale and hands back one of two shared instances when the settings match theirs.
 * unicodeWrapWith asks the heuristic for the run's direction, then getLeadingMark and
 * getTrailingMark use DirectionalityEstimator, which scans for the first or last strong character
 * while tracking embedding depth. Directions are encoded as -1 for left-to-right, 1 for
 * right-to-left and 0 for none found.
 */
package unnamed;

import android.text.SpannableStringBuilder;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;

import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;

import java.util.Locale;

public final class BidiFormatter {
    /**
     * Default heuristic: the first strong character decides, falling back to LTR. build() compares
     * against this exact instance to decide whether a shared formatter can be returned.
     */
    static final TextDirectionHeuristic DEFAULT_TEXT_DIRECTION_HEURISTIC = TextDirectionHeuristics.FIRSTSTRONG_LTR;
    private static final String LRM_STRING = Character.toString('\u200e');
    /**
     * Shared formatter with flag 2 (stereo reset) set; Builder.build returns this or RTL_INSTANCE
     * instead of allocating when the settings match.
     */
    static final BidiFormatter LTR_INSTANCE = new BidiFormatter(false, 2, DEFAULT_TEXT_DIRECTION_HEURISTIC);
    private static final String RLM_STRING = Character.toString('\u200f');
    static final BidiFormatter RTL_INSTANCE = new BidiFormatter(true, 2, DEFAULT_TEXT_DIRECTION_HEURISTIC);
    /**
     * Bit 2 enables the leading mark in unicodeWrapWith; see isStereoReset.
     */
    private final int flags;
    /**
     * True when the surrounding text runs right-to-left; a run whose direction differs from this
     * gets embedded.
     */
    private final boolean isRtlContext;
    private final TextDirectionHeuristic textDirectionHeuristic;

    public static final class Builder {
        private int flags;
        private boolean isRtlContext;
        private TextDirectionHeuristic textDirectionHeuristic;

        public Builder() {
            // The context is read from Locale.getDefault() once, here, so a later locale change
            // does not affect this builder.
            initFromLocale(BidiFormatter.isRtlLocale(Locale.getDefault()));
        }

        private static BidiFormatter getDefaultInstance(boolean isRtlContext) {
            if (isRtlContext) {
                return BidiFormatter.RTL_INSTANCE;
            }
            return BidiFormatter.LTR_INSTANCE;
        }

        private void initFromLocale(boolean isRtlContext) {
            this.isRtlContext = isRtlContext;
            this.textDirectionHeuristic = BidiFormatter.DEFAULT_TEXT_DIRECTION_HEURISTIC;
            this.flags = 2;
        }

        public BidiFormatter build() {
            // Only a non-default flag word or heuristic needs a new object; otherwise a shared
            // instance is returned, so two built formatters may be the same object.
            if (this.flags != 2 || this.textDirectionHeuristic != BidiFormatter.DEFAULT_TEXT_DIRECTION_HEURISTIC) {
                return new BidiFormatter(this.isRtlContext, this.flags, this.textDirectionHeuristic);
            }
            return Builder.getDefaultInstance(this.isRtlContext);
        }
    }

    /**
     * Single-use scanner over one CharSequence. pos is the cursor shared by the forward and
     * backward stepping methods, and each strong-direction query resets it before scanning.
     */
    private static class DirectionalityEstimator {
        /**
         * Bidi class of every char below U+0700 (1792 entries), filled once by the static block so
         * that lookups in that range skip Character.getDirectionality.
         */
        private static final byte[] DIR_TYPE_CACHE = new byte[1792];
        private char lastChar;
        private final int length;
        private final boolean isHtml;
        private int pos;
        private final CharSequence text;

        static {
            for (int i = 0; i < 1792; i++) {
                DIR_TYPE_CACHE[i] = Character.getDirectionality(i);
            }
        }

        DirectionalityEstimator(CharSequence text, boolean isHtml) {
            this.text = text;
            this.isHtml = isHtml;
            this.length = text.length();
        }

        private static byte getCharDirectionality(char c) {
            if (c < '\u0700') {
                return DIR_TYPE_CACHE[c];
            }
            return Character.getDirectionality(c);
        }

        /**
         * Runs after a ';' was consumed going backward and looks back for '&' before another ';'
         * or the start. On success pos stays on the '&' and the entity counts as whitespace (12);
         * otherwise pos is restored and the ';' is reported as an other-neutral (13).
         */
        private byte skipEntityBackward() {
            int initialPos = this.pos;
            char c;
            do {
                if (this.pos <= 0) {
                    break;
                }
                this.pos--;
                c = this.text.charAt(this.pos);
                this.lastChar = c;
                if (c == '&') {
                    return (byte) 12;
                }
            } while (c != ';');
            this.pos = initialPos;
            this.lastChar = ';';
            return (byte) 13;
        }

        /**
         * Runs after an '&' was consumed. It advances past the next ';', or to the end if there is
         * none, and always reports the entity as whitespace (12).
         */
        private byte skipEntityForward() {
            while (this.pos < this.length) {
                int type = this.pos;
                this.pos = type + 1;
                char charAt = this.text.charAt(type);
                this.lastChar = charAt;
                if (charAt == ';') {
                    break;
                }
            }
            return (byte) 12;
        }

        /**
         * Runs after a '>' was consumed and searches back for the matching '<', hopping over
         * quoted values so a '>' inside quotes does not end the search. Meeting another '>' or the
         * start restores pos and reports the '>' as an other-neutral (13); success leaves pos on
         * the '<' and returns whitespace (12).
         */
        private byte skipTagBackward() {
            int initialPos = this.pos;
            while (this.pos > 0) {
                this.pos--;
                char charAt = this.text.charAt(this.pos);
                this.lastChar = charAt;
                if (charAt == '<') {
                    return (byte) 12;
                }
                if (charAt == '>') {
                    break;
                }
                if (charAt == '"' || charAt == '\'') {
                    // skip the quoted attribute value
                    char quote = this.lastChar;
                    while (this.pos > 0) {
                        this.pos--;
                        this.lastChar = this.text.charAt(this.pos);
                        if (this.lastChar == quote) {
                            break;
                        }
                    }
                }
            }
            this.pos = initialPos;
            this.lastChar = '>';
            return (byte) 13;
        }

        /**
         * Mirror of skipTagBackward. After a '<' it runs to the closing '>' outside quotes; if the
         * text ends first, pos is restored and the '<' counts as an other-neutral.
         */
        private byte skipTagForward() {
            int initialPos = this.pos;
            while (this.pos < this.length) {
                int type = this.pos;
                this.pos = type + 1;
                char charAt = this.text.charAt(type);
                this.lastChar = charAt;
                if (charAt == '>') {
                    return (byte) 12;
                }
                if (charAt == '"' || charAt == '\'') {
                    // skip the quoted attribute value
                    char quote = this.lastChar;
                    while (this.pos < this.length) {
                        int pos = this.pos;
                        this.pos = pos + 1;
                        this.lastChar = this.text.charAt(pos);
                        if (this.lastChar == quote) {
                            break;
                        }
                    }
                }
            }
            this.pos = initialPos;
            this.lastChar = '<';
            return (byte) 13;
        }

        /**
         * Steps the cursor back one code point and returns its bidi class; pos must be above 0. A
         * low surrogate is joined with its high half, so a supplementary character moves pos by 2
         * and bypasses HTML handling. In HTML mode a '>' or ';' triggers the tag or entity skip.
         */
        byte previousCharType() {
            this.lastChar = this.text.charAt(this.pos - 1);
            if (Character.isLowSurrogate(this.lastChar)) {
                int codePoint = Character.codePointBefore(this.text, this.pos);
                this.pos -= Character.charCount(codePoint);
                return Character.getDirectionality(codePoint);
            }
            this.pos--;
            byte dir = getCharDirectionality(this.lastChar);
            if (!this.isHtml) {
                return dir;
            }
            if (this.lastChar == '>') {
                return skipTagBackward();
            }
            if (this.lastChar == ';') {
                return skipEntityBackward();
            }
            return dir;
        }

        /**
         * Forward counterpart of previousCharType; pos must be below length.
         */
        byte nextCharType() {
            this.lastChar = this.text.charAt(this.pos);
            if (Character.isHighSurrogate(this.lastChar)) {
                int codePoint = Character.codePointAt(this.text, this.pos);
                this.pos += Character.charCount(codePoint);
                return Character.getDirectionality(codePoint);
            }
            this.pos++;
            byte dir = getCharDirectionality(this.lastChar);
            if (!this.isHtml) {
                return dir;
            }
            if (this.lastChar == '<') {
                return skipTagForward();
            }
            if (this.lastChar == '&') {
                return skipEntityForward();
            }
            return dir;
        }

        /**
         * Counts LRE/LRO (14, 15) and RLE/RLO (16, 17) as opening an embedding and PDF (18) as
         * closing one. At depth 0 a strong character decides at once. Inside an embedding, the
         * first character that is not a boundary neutral (9) ends the forward pass and its depth
         * is kept.
         */
        int firstStrongDirection() {
            this.pos = 0;
            int embeddingLevel = 0;
            int embeddingLevelDirection = 0;
            int firstNonEmptyEmbeddingLevel = 0;
            while (this.pos < this.length && firstNonEmptyEmbeddingLevel == 0) {
                byte type = nextCharType();
                switch (type) {
                    case 0:
                        if (embeddingLevel == 0) {
                            return -1;
                        }
                        firstNonEmptyEmbeddingLevel = embeddingLevel;
                        break;
                    case 1:
                    case 2:
                        if (embeddingLevel == 0) {
                            return 1;
                        }
                        firstNonEmptyEmbeddingLevel = embeddingLevel;
                        break;
                    case 9:
                        break;
                    case 14:
                    case 15:
                        embeddingLevel++;
                        embeddingLevelDirection = -1;
                        break;
                    case 16:
                    case 17:
                        embeddingLevel++;
                        embeddingLevelDirection = 1;
                        break;
                    case 18:
                        embeddingLevel--;
                        embeddingLevelDirection = 0;
                        break;
                    default:
                        firstNonEmptyEmbeddingLevel = embeddingLevel;
                        break;
                }
            }
            if (firstNonEmptyEmbeddingLevel == 0) {
                return 0;
            }
            // If the most recent embedding code was an opener with no PDF after it, that opener's
            // direction is the answer.
            if (embeddingLevelDirection != 0) {
                return embeddingLevelDirection;
            }
            // Otherwise walk back to the opener at the recorded depth. Example: RLE, LRE, PDF, 'a'
            // records depth 1 with direction 0. Going back, PDF raises the depth to 2, LRE at
            // depth 2 lowers it to 1, and RLE at depth 1 returns 1.
            while (this.pos > 0) {
                switch (previousCharType()) {
                    case 14:
                    case 15:
                        if (firstNonEmptyEmbeddingLevel == embeddingLevel) {
                            return -1;
                        }
                        embeddingLevel--;
                        break;
                    case 16:
                    case 17:
                        if (firstNonEmptyEmbeddingLevel == embeddingLevel) {
                            return 1;
                        }
                        embeddingLevel--;
                        break;
                    case 18:
                        embeddingLevel++;
                        break;
                    default:
                        break;
                }
            }
            return 0;
        }

        /**
         * Scans backward from the end, and a strong character at depth 0 decides immediately. PDF
         * (18) raises the depth because the scan enters an embedding from its end. The first
         * non-boundary-neutral character inside records its depth, and the opener found back at
         * that depth supplies the direction.
         */
        int lastStrongDirection() {
            this.pos = this.length;
            int embeddingLevel = 0;
            int lastNonEmptyEmbeddingLevel = 0;
            while (this.pos > 0) {
                byte type = previousCharType();
                switch (type) {
                    case 0:
                        if (embeddingLevel == 0) {
                            return -1;
                        }
                        if (lastNonEmptyEmbeddingLevel == 0) {
                            lastNonEmptyEmbeddingLevel = embeddingLevel;
                        }
                        break;
                    case 1:
                    case 2:
                        if (embeddingLevel == 0) {
                            return 1;
                        }
                        if (lastNonEmptyEmbeddingLevel == 0) {
                            lastNonEmptyEmbeddingLevel = embeddingLevel;
                        }
                        break;
                    case 9:
                        break;
                    case 14:
                    case 15:
                        if (lastNonEmptyEmbeddingLevel == embeddingLevel) {
                            return -1;
                        }
                        embeddingLevel--;
                        break;
                    case 16:
                    case 17:
                        if (lastNonEmptyEmbeddingLevel == embeddingLevel) {
                            return 1;
                        }
                        embeddingLevel--;
                        break;
                    case 18:
                        embeddingLevel++;
                        break;
                    default:
                        if (lastNonEmptyEmbeddingLevel == 0) {
                            lastNonEmptyEmbeddingLevel = embeddingLevel;
                        }
                        break;
                }
            }
            return 0;
        }
    }

    BidiFormatter(boolean isRtlContext, int flags, TextDirectionHeuristic textDirectionHeuristic) {
        this.isRtlContext = isRtlContext;
        this.flags = flags;
        this.textDirectionHeuristic = textDirectionHeuristic;
    }

    /**
     * Both helpers scan in plain-text mode, so tags and entities are read as ordinary characters.
     */
    private static int firstStrongDirection(CharSequence str) {
        return new DirectionalityEstimator(str, false).firstStrongDirection();
    }

    private static int lastStrongDirection(CharSequence str) {
        return new DirectionalityEstimator(str, false).lastStrongDirection();
    }

    public static BidiFormatter getInstance() {
        return new Builder().build();
    }

    /**
     * True when TextUtilsCompat reports a right-to-left layout direction for the locale.
     */
    static boolean isRtlLocale(Locale locale) {
        return TextUtilsCompat.getLayoutDirectionFromLocale(locale) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Picks the mark placed after a run so that following text resumes in the context direction.
     * In an LTR context, an RTL run or one ending in RTL gets LRM; in an RTL context, an LTR run
     * or one ending in LTR gets RLM; otherwise the result is empty. unicodeWrapWith passes the
     * fixed RTL or LTR heuristic, so isRtlRun repeats the caller's result.
     */
    private String getTrailingMark(CharSequence str, TextDirectionHeuristic heuristic) {
        boolean isRtlRun = heuristic.isRtl(str, 0, str.length());
        if (!this.isRtlContext && (isRtlRun || lastStrongDirection(str) == 1)) {
            return LRM_STRING;
        }
        if (this.isRtlContext && (!isRtlRun || lastStrongDirection(str) == -1)) {
            return RLM_STRING;
        }
        return "";
    }

    /**
     * Same rule as getTrailingMark but based on the first strong direction, which protects the
     * text placed before the run.
     */
    private String getLeadingMark(CharSequence str, TextDirectionHeuristic heuristic) {
        boolean isRtlRun = heuristic.isRtl(str, 0, str.length());
        if (!this.isRtlContext && (isRtlRun || firstStrongDirection(str) == 1)) {
            return LRM_STRING;
        }
        if (this.isRtlContext && (!isRtlRun || firstStrongDirection(str) == -1)) {
            return RLM_STRING;
        }
        return "";
    }

    /**
     * True when bit 2 is set, as in both shared instances; it gates the leading mark.
     */
    public boolean isStereoReset() {
        return (this.flags & 2) != 0;
    }

    public CharSequence unicodeWrap(CharSequence str) {
        return unicodeWrapWith(str, this.textDirectionHeuristic, true);
    }

    /**
     * Null input returns null. Example: in an LTR context, Hebrew text is an RTL run, so the
     * result is LRM, RLE, the text, PDF, LRM. Plain English in the same context gets no marks and
     * no embedding, because its first and last strong directions are both LTR.
     */
    public CharSequence unicodeWrapWith(CharSequence str, TextDirectionHeuristic heuristic, boolean isolate) {
        if (str == null) {
            return null;
        }
        boolean isRtlRun = heuristic.isRtl(str, 0, str.length());
        SpannableStringBuilder result = new SpannableStringBuilder();
        if (isStereoReset() && isolate) {
            result.append(getLeadingMark(str, isRtlRun ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR));
        }
        // Only a run opposite to the context is embedded, using RLE (U+202B) or LRE (U+202A) and
        // closing with PDF (U+202C).
        if (isRtlRun != this.isRtlContext) {
            result.append(isRtlRun ? '\u202b' : '\u202a');
            result.append(str);
            result.append('\u202c');
        } else {
            result.append(str);
        }
        // isolate controls both marks; the leading mark also needs stereo reset.
        if (isolate) {
            result.append(getTrailingMark(str, isRtlRun ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR));
        }
        return result;
    }

    public String unicodeWrap(String str) {
        return unicodeWrapStringWith(str, this.textDirectionHeuristic, true);
    }

    /**
     * String variant that delegates to unicodeWrapWith and flattens the SpannableStringBuilder to
     * a plain String.
     */
    public String unicodeWrapStringWith(String str, TextDirectionHeuristic heuristic, boolean isolate) {
        if (str == null) {
            return null;
        }
        return unicodeWrapWith(str, heuristic, isolate).toString();
    }
}
