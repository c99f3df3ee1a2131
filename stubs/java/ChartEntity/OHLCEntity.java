// Stand-in for the copied-in stock chart library's candlestick entity (one K-line bar).
package ChartEntity;

public class OHLCEntity {
    private final String date;
    private final double open, high, low, close;

    /**
     * The volume argument is ignored, so this stub keeps no volume.
     */
    public OHLCEntity(String date, double open, double high, double low, double close, double volume) {
        this.date = date;
        this.open = open;
        this.high = high;
        this.low = low;
        this.close = close;
    }

    public String getDate() { return date; }
    public double getOpen() { return open; }
    public double getHigh() { return high; }
    public double getLow() { return low; }
    public double getClose() { return close; }
}
