// Stand-in for the real SMS-activation web service: its catalogue of services, countries and prices,
// read from the class-path resource /stubs/catalogue.json (stubs/data/catalogue.json).
package stubserver;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public class Catalogue {

    public static class Country {
        public int id;
        public String nameRu;
        public String nameEn;
        public String nameCh;
        public String phonePrefix;
        public List<String> operators;
    }

    public static class Service {
        public String code;
        public String nameRu;
        public String nameEn;
        public boolean forward;
        public List<Double> price;
        public List<Integer> count;
        public List<Double> rent;
    }

    public static class Rank {
        public String rank;
        public double from;
    }

    public static class Market {
        public int id;
        public String name;
        public String url;
    }

    public double startBalance;
    public double startCashback;
    public double forwardSurcharge;
    public double retailMarkup;
    public int callDelaySeconds;
    public String lastVersion;
    public String minVersion;
    public List<Integer> rentHours;
    public Map<String, Double> products;
    public List<Country> countries;
    public List<Service> services;
    public List<Rank> ranks;
    public List<Market> markets;

    public static Catalogue load() {
        try (Reader reader = new InputStreamReader(
                Catalogue.class.getResourceAsStream("/stubs/catalogue.json"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, Catalogue.class);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read /stubs/catalogue.json", e);
        }
    }

    public Country country(int id) {
        for (Country c : countries) {
            if (c.id == id) return c;
        }
        return null;
    }

    public Service service(String code) {
        for (Service s : services) {
            if (s.code.equals(code)) return s;
        }
        return null;
    }

    private int index(Country country) {
        return countries.indexOf(country);
    }

    /** Activation price; a forwarded number costs the surcharge on top. */
    public double price(Service service, Country country, boolean forward) {
        double price = service.price.get(index(country));
        return forward ? round(price + forwardSurcharge) : price;
    }

    public int count(Service service, Country country) {
        return service.count.get(index(country));
    }

    /** Rent price: the listed 4-hour price scaled to the hours asked for. */
    public double rentPrice(Service service, Country country, int hours) {
        return round(service.rent.get(index(country)) * hours / 4.0);
    }

    public boolean hasOperator(Country country, String operator) {
        return operator == null || operator.isEmpty() || operator.equals("any") || country.operators.contains(operator);
    }

    public double retail(double price) {
        return round(price * retailMarkup);
    }

    public String rank(double spent) {
        String rank = ranks.get(0).rank;
        for (Rank r : ranks) {
            if (spent >= r.from) rank = r.rank;
        }
        return rank;
    }

    public Market market(int id) {
        for (Market m : markets) {
            if (m.id == id) return m;
        }
        return null;
    }

    public static double round(double value) {
        return Math.round(value * 100.0) / 100.0;
    }
}
