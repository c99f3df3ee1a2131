// Stand-in for the copied-in stock chart library's intraday point entity (one minute of the time trend).
package ChartEntity;

public class TimesEntity {
    private final double price;

    public TimesEntity(String time, double price, double avgPrice, int volume, int buy, int sell) {
        this.price = price;
    }

    public double getPrice() { return price; }
}
