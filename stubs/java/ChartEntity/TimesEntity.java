// Stand-in for the copied-in stock chart library's intraday point entity (one minute of the time trend).
package ChartEntity;

public class TimesEntity {
    private final String time;
    private final double price, avgPrice;
    private final int volume;

    public TimesEntity(String time, double price, double avgPrice, int volume, int buy, int sell) {
        this.time = time;
        this.price = price;
        this.avgPrice = avgPrice;
        this.volume = volume;
    }

    public String getTime() { return time; }
    public double getPrice() { return price; }
    public double getAvgPrice() { return avgPrice; }
    public int getVolume() { return volume; }
}
