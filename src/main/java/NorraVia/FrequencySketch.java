package NorraVia;

/**
 * Count-min sketch: estimates how often an item was added. An estimate is never below the true
 * count, and exceeds it by more than epsilon times the total added with probability at most delta.
 */
public class FrequencySketch {

    private final int depth;
    private final int width;
    private final int[] counts;

    public FrequencySketch(double delta, double epsilon) {
        depth = (int) Math.ceil(Math.log(1 / delta));
        width = (int) Math.ceil(Math.E / epsilon);
        counts = new int[depth * width];
    }

    public void add(String item) {
        for (int row = 0; row < depth; row++)
            counts[cell(item, row)]++;
    }

    public int estimateCount(String item) {
        int min = Integer.MAX_VALUE;
        for (int row = 0; row < depth; row++)
            min = Math.min(min, counts[cell(item, row)]);
        return min;
    }

    // One hash per row: the item's hash mixed with the row number.
    private int cell(String item, int row) {
        int h = item.hashCode() * 0x9E3779B9 + row * 0x85EBCA6B;
        h ^= h >>> 16;
        h *= 0x85EBCA6B;
        h ^= h >>> 13;
        h *= 0xC2B2AE35;
        h ^= h >>> 16;
        return row * width + Math.floorMod(h, width);
    }
}
