/*
 * Does all the quantizing in the constructor; getQuantizedColors only returns a read-only view of
 * the stored swatches. Pixels are counted in a 32768-slot histogram keyed by 15-bit colour, and
 * the colours the filters allow form the first box. Among boxes with two or more colours, the one
 * with the widest channel range is split repeatedly until there are maxColors boxes or no box can
 * split. Each box then becomes a swatch whose colour is the population-weighted mean of its
 * colours, and the swatch is kept only if that mean also passes the filters.
 */
package unnamed;

import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Reduces Palette's pixels to at most maxColors swatches by median cut: the colours (5 bits a
 * channel) that the filters allow are split, box by box, at the population median of each box's
 * widest channel, and each box gives one swatch of its average colour.
 */
final class ColorCutQuantizer {
    private final List<Palette.Swatch> quantizedColors = new ArrayList<>();
    private final Palette.Filter[] filters;
    private final float[] hsl = new float[3];

    ColorCutQuantizer(int[] pixels, int maxColors, Palette.Filter[] filters) {
        this.filters = filters;
        int[] histogram = new int[1 << 15];
        for (int pixel : pixels) {
            // Keeps the top 5 bits of each channel and packs them as red<<10 | green<<5 | blue,
            // ignoring alpha. For example, pure red (255) becomes 31<<10 = 31744.
            histogram[(Color.red(pixel) >> 3) << 10 | (Color.green(pixel) >> 3) << 5 | (Color.blue(pixel) >> 3)]++;
        }
        List<Integer> colors = new ArrayList<>();
        for (int color = 0; color < histogram.length; color++) {
            // The filters judge each bucket's centre colour, not the original pixels.
            if (histogram[color] > 0 && isAllowed(expand(color))) {
                colors.add(color);
            }
        }
        List<int[]> boxes = new ArrayList<>();
        boxes.add(toArray(colors));
        while (boxes.size() < maxColors) {
            int widest = -1;
            int widestRange = 0;
            for (int i = 0; i < boxes.size(); i++) {
                int range = widestChannelRange(boxes.get(i));
                // Ties keep the earlier box. If no colour passed the filters, the only box is
                // empty, nothing qualifies and the loop exits at once.
                if (boxes.get(i).length > 1 && range > widestRange) {
                    widest = i;
                    widestRange = range;
                }
            }
            if (widest < 0) {
                break;
            }
            // The two halves are appended at the end of the list in place of the removed box.
            int[] box = boxes.remove(widest);
            final int shift = widestChannelShift(box);
            Integer[] sorted = new Integer[box.length];
            for (int i = 0; i < box.length; i++) {
                sorted[i] = box[i];
            }
            // The sort compares only the widest channel. Arrays.sort on objects is stable, so
            // colours that tie keep their ascending packed order.
            Arrays.sort(sorted, (a, b) -> ((a >> shift) & 31) - ((b >> shift) & 31));
            int total = 0;
            for (int color : box) {
                total += histogram[color];
            }
            int split = 0;
            // split stops at length-2 at most, so the upper half always keeps a colour; total/2
            // uses integer division. Example: sorted counts 1, 1, 10 give a total of 12 and a
            // target of 6. The loop adds 1 at split 0, then stops at split 1 on the bound, so the
            // halves are {1, 1} and {10}.
            for (int count = 0; split < sorted.length - 2; split++) {
                count += histogram[sorted[split]];
                if (count >= total / 2) {
                    break;
                }
            }
            // The lower half includes the colour at split.
            boxes.add(toArray(Arrays.asList(sorted).subList(0, split + 1)));
            boxes.add(toArray(Arrays.asList(sorted).subList(split + 1, sorted.length)));
        }
        for (int[] box : boxes) {
            long red = 0, green = 0, blue = 0;
            int population = 0;
            for (int color : box) {
                int count = histogram[color];
                int rgb = expand(color);
                red += (long) Color.red(rgb) * count;
                green += (long) Color.green(rgb) * count;
                blue += (long) Color.blue(rgb) * count;
                population += count;
            }
            // Only an empty box has a population of 0, because only colours with pixels were
            // added.
            if (population == 0) {
                continue;
            }
            // The sums are held in longs because each can reach 255 times the pixel count.
            int average = Color.rgb((int) (red / population), (int) (green / population), (int) (blue / population));
            if (isAllowed(average)) {
                quantizedColors.add(new Palette.Swatch(average, population));
            }
        }
    }

    List<Palette.Swatch> getQuantizedColors() {
        return Collections.unmodifiableList(quantizedColors);
    }

    private boolean isAllowed(int rgb) {
        if (filters == null) {
            return true;
        }
        ColorUtils.colorToHSL(rgb, hsl);
        for (Palette.Filter filter : filters) {
            if (!filter.isAllowed(rgb, hsl)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Scales each 5-bit channel back to 8 bits and sets bit 2 to land near the bucket's middle.
     * For example, 31 becomes 248 | 4 = 252.
     */
    private static int expand(int color) {
        return Color.rgb(((color >> 10) & 31) << 3 | 4, ((color >> 5) & 31) << 3 | 4, (color & 31) << 3 | 4);
    }

    private static int[] toArray(List<Integer> colors) {
        int[] array = new int[colors.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = colors.get(i);
        }
        return array;
    }

    private static int channelRange(int[] box, int shift) {
        int min = 31, max = 0;
        for (int color : box) {
            int value = (color >> shift) & 31;
            min = Math.min(min, value);
            max = Math.max(max, value);
        }
        return max - min;
    }

    private static int widestChannelRange(int[] box) {
        return Math.max(channelRange(box, 10), Math.max(channelRange(box, 5), channelRange(box, 0)));
    }

    private static int widestChannelShift(int[] box) {
        int red = channelRange(box, 10), green = channelRange(box, 5), blue = channelRange(box, 0);
        // Ties prefer red, then green.
        return red >= green && red >= blue ? 10 : green >= blue ? 5 : 0;
    }
}
