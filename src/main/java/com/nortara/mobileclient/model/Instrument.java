/*
 * Value object for a tradable instrument, with two dozen text fields and an active flag, all read
 * through getters and none changeable after construction. The full constructor fills every text
 * field and leaves active false. The two-argument constructor sets only description and active and
 * leaves the rest null. equals compares nine fields without regard to case, and hashCode
 * lower-cases the same nine with Locale.ROOT, so instruments that are equal hash alike.
 */
package com.nortara.mobileclient.model;

public class Instrument {

    private String symbol;
    private String currency;
    private String exchange;
    private String market;
    private String name;
    private String isin;
    private String sector;
    private String category;
    private String ticker;
    private String status = null;
    private String type;
    private String region ;
    private String code;
    private String description;
    private String price;
    private String lot;
    private String rate ;
    private String format ;
    private String url ;
    private String source ;
    private String label;
    private String version ;
    private String owner;
    private String notes;

    private boolean active = false;


    /**
     * Parameter order differs from field order: description, price and lot come before format and
     * rate, and code follows rate. All parameters are strings, so a swapped argument still
     * compiles; callers must follow this signature.
     */
    public Instrument(String symbol, String currency, String exchange, String market, String name, String isin,
                      String sector, String category, String ticker, String status, String type, String region,
                      String description, String price, String lot, String format, String rate,
                      String code, String url, String source, String label, String version, String owner, String notes) {
        this.symbol = symbol;
        this.currency = currency;
        this.exchange = exchange;
        this.market = market;
        this.name = name;
        this.isin = isin;
        this.sector = sector;
        this.category = category;
        this.ticker = ticker;
        this.status = status;
        this.type = type;
        this.region = region;
        this.price = price;
        this.lot = lot;
        this.description = description;
        this.format = format;
        this.rate = rate;
        this.code = code;
        this.url = url;
        this.source = source;
        this.label = label;
        this.version = version;
        this.owner = owner;
        this.notes = notes;

    }

    /**
     * Every other field stays null, so equals returns false for any instrument built this way,
     * because market, the first field compared, is null.
     */
    public Instrument(String description, boolean active) {

        this.description = description;
        this.active = active;

    }

    public String getTicker() {
        return ticker;
    }

    public String getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public String getExchange() {
        return exchange;
    }

    public String getRate() {
        return rate;
    }

    public String getSector() {
        return sector;
    }

    public String getCode() {
        return code;
    }

    public String getRegion() {
        return region;
    }

    public String getPrice() {
        return price;
    }

    public String getLot() {
        return lot;
    }

    public String getIsin() {
        return isin;
    }

    public String getName() {
        return name;
    }

    public String getCurrency() {
        return currency;
    }

    public String getUrl() {
        return url;
    }

    public String getMarket() {
        return market;
    }

    public String getSource() {
        return source;
    }

    public String getDescription() {
        return description;
    }

    public String getFormat() {
        return format;
    }

    public String getNotes() {
        return notes;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getStatus() {
        return status;
    }

    public String getCategory() {
        return category;
    }

    public String getVersion() {
        return version;
    }

    public String getOwner() {
        return owner;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Fields are checked in turn and the first mismatch returns false; symbol, currency, exchange,
     * description and the rest are ignored. Prices are compared as text, so "10.5" and "10.50"
     * differ. A null in any compared field gives false: on this side the call throws and the catch
     * returns false, on the other side equalsIgnoreCase(null) is false.
     */
    @Override
    public boolean equals(Object obj) {
        try {
            if (obj instanceof Instrument) {
                Instrument symb = (Instrument) obj;

                if (!this.getMarket().equalsIgnoreCase(symb.getMarket())) {
                    return false;
                }

                if (!this.getName().equalsIgnoreCase(symb.getName())) {
                    return false;
                }

                if (!this.getIsin().equalsIgnoreCase(symb.getIsin())) {
                    return false;
                }

                if (!this.getSector().equalsIgnoreCase(symb.getSector())) {
                    return false;
                }

                if (!this.getCategory().equalsIgnoreCase(symb.getCategory())) {
                    return false;
                }

                if (!this.getTicker().equalsIgnoreCase(symb.getTicker())) {
                    return false;
                }

                if (!this.getType().equalsIgnoreCase(symb.getType())) {
                    return false;
                }

                if (!this.getPrice().equalsIgnoreCase(symb.getPrice())) {
                    return false;
                }

                if (!this.getLot().equalsIgnoreCase(symb.getLot())) {
                    return false;
                }

                return true;
            } else {
                return false;
            }
        } catch (NullPointerException npe) {
            return false;
        }
    }

    /**
     * Hashes the fields equals compares, ignoring case, so equal instruments hash alike.
     */
    @Override
    public int hashCode() {
        // Null fields are joined as the text "null", so hashing never throws; the "|" separators
        // keep name "ab" with isin "c" apart from name "a" with isin "bc".
        return (market + "|" + name + "|" + isin + "|" + sector + "|" + category + "|" + ticker + "|" + type + "|" + price
                + "|" + lot).toLowerCase(java.util.Locale.ROOT).hashCode();
    }
}
