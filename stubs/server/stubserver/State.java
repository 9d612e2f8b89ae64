// Stand-in for the real SMS-activation web service: the in-memory state behind StandInServer
// (accounts, login codes, activations, rents, SMS, marks, templates). Nothing is persisted.
package stubserver;

import ru.calvevel.response.extra.UserActivationTemplateForSetting;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class State {

    public static class Account {
        public final int userId;
        public final String email;
        public final String apiKey = UUID.randomUUID().toString().replace("-", "");
        public String sessionId;
        public String pendingCode;
        public double balance;
        public double cashback;
        public double spent;
        public long forwardNumber;
        public final Map<Integer, UserActivationTemplateForSetting> templates = new LinkedHashMap<>();

        Account(int userId, String email, double balance, double cashback) {
            this.userId = userId;
            this.email = email;
            this.balance = balance;
            this.cashback = cashback;
        }
    }

    public static class Sms {
        public final String from;
        public final String text;
        public final String code;
        public final long date = System.currentTimeMillis();

        Sms(String from, String text) {
            this.from = from;
            this.text = text;
            this.code = codeOf(text);
        }
    }

    public enum ActivationStatus { WAIT_CODE, WAIT_RETRY, OK, FINISHED, CANCELLED }

    public static class Activation {
        public final long id;
        public final Account owner;
        public final String service;
        public final int country;
        public final String operator;
        public final long phone;
        public final double cost;
        public final boolean forward;
        public final long createdAt = System.currentTimeMillis();
        public ActivationStatus status = ActivationStatus.WAIT_CODE;
        public final List<Sms> sms = new ArrayList<>();
        public Integer markerType;
        public String markerText;
        public Long forwardPhone;
        public Long callPhone;
        public long callRequestedAt;

        Activation(long id, Account owner, String service, int country, String operator, long phone,
                   double cost, boolean forward) {
            this.id = id;
            this.owner = owner;
            this.service = service;
            this.country = country;
            this.operator = operator;
            this.phone = phone;
            this.cost = cost;
            this.forward = forward;
        }

        public boolean live() {
            return status == ActivationStatus.WAIT_CODE || status == ActivationStatus.WAIT_RETRY
                    || status == ActivationStatus.OK;
        }

        public Sms lastSms() {
            return sms.isEmpty() ? null : sms.get(sms.size() - 1);
        }
    }

    public enum RentStatus { ACTIVE, FINISHED, CANCELLED }

    public static class Rent {
        public final long id;
        public final Account owner;
        public final String service;
        public final int country;
        public final String operator;
        public final long phone;
        public final double cost;
        public final int hours;
        public final long startAt = System.currentTimeMillis();
        public final long endAt;
        public RentStatus status = RentStatus.ACTIVE;
        public final List<Sms> sms = new ArrayList<>();

        Rent(long id, Account owner, String service, int country, String operator, long phone, double cost,
             int hours) {
            this.id = id;
            this.owner = owner;
            this.service = service;
            this.country = country;
            this.operator = operator;
            this.phone = phone;
            this.cost = cost;
            this.hours = hours;
            this.endAt = startAt + hours * 3_600_000L;
        }

        public boolean live() {
            return status == RentStatus.ACTIVE && System.currentTimeMillis() < endAt;
        }
    }

    /** Why a purchase was refused; each name is an error token the client knows (checked by the server). */
    public enum Refusal { NO_BALANCE, NO_NUMBERS, BAD_SERVICE, WRONG_COUNTRY_ID, WRONG_OPERATOR, BAD_STATUS }

    public static class RefusedException extends Exception {
        public final Refusal refusal;

        RefusedException(Refusal refusal) {
            super(refusal.name());
            this.refusal = refusal;
        }
    }

    public final Catalogue catalogue;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> lastCodes = new LinkedHashMap<>();
    public final Map<Long, Activation> activations = new LinkedHashMap<>();
    public final Map<Long, Rent> rents = new LinkedHashMap<>();
    private long nextActivationId = 100_000_001L;
    private long nextRentId = 200_000_001L;
    private int nextTemplateId = 1;

    public State(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    // ---- accounts and login ----

    /** Login or registration: makes a one-time 6-digit code and "mails" it (printed on the console). */
    public synchronized String login(String email) {
        Account account = accounts.computeIfAbsent(email.toLowerCase(),
                e -> new Account(accounts.size() + 1, email, catalogue.startBalance, catalogue.startCashback));
        account.pendingCode = String.format("%06d", random.nextInt(1_000_000));
        lastCodes.put(email.toLowerCase(), account.pendingCode);
        System.out.println("[mail] to " + email + ": code " + account.pendingCode);
        System.out.flush();
        return account.pendingCode;
    }

    /** The last code mailed to this address, or null. */
    public synchronized String lastCode(String email) {
        return lastCodes.get(email.toLowerCase());
    }

    /** Checks the code; on success the code is spent and the account gets a new session id. */
    public synchronized Account confirm(String email, String code) {
        Account account = account(email);
        if (account == null || account.pendingCode == null || !account.pendingCode.equals(code)) return null;
        account.pendingCode = null;
        account.sessionId = UUID.randomUUID().toString();
        return account;
    }

    public synchronized Account account(String email) {
        return email == null ? null : accounts.get(email.toLowerCase());
    }

    public synchronized Account byApiKey(String apiKey) {
        for (Account a : accounts.values()) {
            if (a.apiKey.equals(apiKey)) return a;
        }
        return null;
    }

    public synchronized Account bySession(String sessionId) {
        for (Account a : accounts.values()) {
            if (sessionId.equals(a.sessionId)) return a;
        }
        return null;
    }

    public synchronized void credit(Account account, double amount) {
        account.balance = Catalogue.round(account.balance + amount);
    }

    private void charge(Account account, double cost) throws RefusedException {
        if (account.balance < cost) throw new RefusedException(Refusal.NO_BALANCE);
        account.balance = Catalogue.round(account.balance - cost);
        account.spent = Catalogue.round(account.spent + cost);
    }

    private void refund(Account account, double cost) {
        account.balance = Catalogue.round(account.balance + cost);
        account.spent = Catalogue.round(account.spent - cost);
    }

    // ---- numbers ----

    private long newPhone(Catalogue.Country country, Set<String> exceptions) {
        String prefix = country.phonePrefix;
        int digits = (prefix.length() <= 2 ? 11 : 12) - prefix.length();
        while (true) {
            StringBuilder phone = new StringBuilder(prefix);
            for (int i = 0; i < digits; i++) phone.append(random.nextInt(10));
            String p = phone.toString();
            boolean excluded = exceptions != null && exceptions.stream().anyMatch(e -> !e.isEmpty() && p.startsWith(e));
            if (!excluded && holder(Long.parseLong(p)) == null) return Long.parseLong(p);
        }
    }

    private Catalogue.Country checkCountry(int countryId, String operator) throws RefusedException {
        Catalogue.Country country = catalogue.country(countryId);
        if (country == null) throw new RefusedException(Refusal.WRONG_COUNTRY_ID);
        if (operator != null) {
            for (String op : operator.split(",")) {
                if (!catalogue.hasOperator(country, op)) throw new RefusedException(Refusal.WRONG_OPERATOR);
            }
        }
        return country;
    }

    private Catalogue.Service checkService(String code, Catalogue.Country country) throws RefusedException {
        Catalogue.Service service = catalogue.service(code);
        if (service == null) throw new RefusedException(Refusal.BAD_SERVICE);
        if (available(service, country) <= 0) throw new RefusedException(Refusal.NO_NUMBERS);
        return service;
    }

    /** Numbers in stock less those held by live activations and rents. */
    public synchronized int available(Catalogue.Service service, Catalogue.Country country) {
        int held = 0;
        for (Activation a : activations.values()) {
            if (a.live() && a.service.equals(service.code) && a.country == country.id) held++;
        }
        for (Rent r : rents.values()) {
            if (r.live() && r.service.equals(service.code) && r.country == country.id) held++;
        }
        return Math.max(0, catalogue.count(service, country) - held);
    }

    public synchronized Activation getNumber(Account account, int countryId, String serviceCode, String operator,
                                             boolean forward, Set<String> exceptions)
            throws RefusedException {
        Catalogue.Country country = checkCountry(countryId, operator);
        Catalogue.Service service = checkService(serviceCode, country);
        double cost = catalogue.price(service, country, forward && service.forward);
        charge(account, cost);
        Activation a = new Activation(nextActivationId++, account, serviceCode, countryId, operator,
                newPhone(country, exceptions), cost, forward && service.forward);
        activations.put(a.id, a);
        return a;
    }

    /** Several services on one number: all or nothing. */
    public synchronized List<Activation> getMultiServiceNumber(Account account, int countryId, List<String> services,
                                                               List<Boolean> forwards, String operator)
            throws RefusedException {
        Catalogue.Country country = checkCountry(countryId, operator);
        double total = 0;
        for (int i = 0; i < services.size(); i++) {
            Catalogue.Service service = checkService(services.get(i), country);
            total += catalogue.price(service, country, i < forwards.size() && forwards.get(i) && service.forward);
        }
        if (account.balance < total) throw new RefusedException(Refusal.NO_BALANCE);
        long phone = newPhone(country, null);
        List<Activation> issued = new ArrayList<>();
        for (int i = 0; i < services.size(); i++) {
            Catalogue.Service service = catalogue.service(services.get(i));
            boolean forward = i < forwards.size() && forwards.get(i) && service.forward;
            double cost = catalogue.price(service, country, forward);
            charge(account, cost);
            Activation a = new Activation(nextActivationId++, account, service.code, countryId, operator, phone,
                    cost, forward);
            activations.put(a.id, a);
            issued.add(a);
        }
        return issued;
    }

    /** Another service on the number of a live activation (additional service). */
    public synchronized Activation additional(Account account, Activation parent, String serviceCode)
            throws RefusedException {
        if (!parent.live()) throw new RefusedException(Refusal.BAD_STATUS);
        return reissue(account, parent, serviceCode);
    }

    /** The number of an ended activation once more, for the same service (extra activation). */
    public synchronized Activation extra(Account account, Activation parent) throws RefusedException {
        if (!extraAvailable(parent)) throw new RefusedException(parent.live() ? Refusal.BAD_STATUS : Refusal.NO_NUMBERS);
        return reissue(account, parent, parent.service);
    }

    public synchronized boolean extraAvailable(Activation parent) {
        return !parent.live() && holder(parent.phone) == null;
    }

    private Activation reissue(Account account, Activation parent, String serviceCode) throws RefusedException {
        Catalogue.Country country = catalogue.country(parent.country);
        Catalogue.Service service = checkService(serviceCode, country);
        double cost = catalogue.price(service, country, false);
        charge(account, cost);
        Activation a = new Activation(nextActivationId++, account, serviceCode, parent.country, parent.operator,
                parent.phone, cost, false);
        activations.put(a.id, a);
        return a;
    }

    public synchronized Rent getRent(Account account, int countryId, String serviceCode, String operator, int hours)
            throws RefusedException {
        Catalogue.Country country = checkCountry(countryId, operator);
        Catalogue.Service service = checkService(serviceCode, country);
        double cost = catalogue.rentPrice(service, country, hours);
        charge(account, cost);
        Rent r = new Rent(nextRentId++, account, serviceCode, countryId, operator, newPhone(country, null), cost,
                hours);
        rents.put(r.id, r);
        return r;
    }

    /**
     * WAIT_CODE (number ready) keeps the state; WAIT_RETRY and FINISHED need a received SMS; CANCELLED
     * needs none and refunds the price.
     */
    public synchronized void setActivationStatus(Activation a, ActivationStatus status) throws RefusedException {
        boolean hasSms = !a.sms.isEmpty();
        if (!a.live() || (status == ActivationStatus.CANCELLED && hasSms)
                || ((status == ActivationStatus.WAIT_RETRY || status == ActivationStatus.FINISHED) && !hasSms)) {
            throw new RefusedException(Refusal.BAD_STATUS);
        }
        if (status == ActivationStatus.WAIT_CODE) return;
        if (status == ActivationStatus.CANCELLED) refund(a.owner, a.cost);
        a.status = status;
    }

    /** Finish or cancel a live rent; cancel refunds the price. */
    public synchronized void setRentStatus(Rent r, RentStatus status) throws RefusedException {
        if (!r.live()) throw new RefusedException(Refusal.BAD_STATUS);
        if (status == RentStatus.CANCELLED) refund(r.owner, r.cost);
        r.status = status;
    }

    // ---- calls ----

    /** Orders a call with the code for a live activation. */
    public synchronized void orderCall(Activation a, long phone) throws RefusedException {
        if (!a.live()) throw new RefusedException(Refusal.BAD_STATUS);
        a.callPhone = phone;
        a.callRequestedAt = System.currentTimeMillis();
    }

    /** NONE before any order, WAIT until the call delay has passed, then DONE. */
    public synchronized String callStatus(Activation a) {
        if (a.callRequestedAt == 0) return "NONE";
        return System.currentTimeMillis() - a.callRequestedAt < catalogue.callDelaySeconds * 1000L ? "WAIT" : "DONE";
    }

    // ---- SMS delivery ----

    /** The live activation or rent holding this number (the latest issued), or null. */
    public synchronized Object holder(long phone) {
        Object found = null;
        for (Activation a : activations.values()) {
            if (a.phone == phone && a.live()) found = a;
        }
        for (Rent r : rents.values()) {
            if (r.phone == phone && r.live()) found = r;
        }
        return found;
    }

    /** Delivers an SMS to every live activation and rent on the number; false when there is none. */
    public synchronized boolean deliver(long phone, String from, String text) {
        boolean delivered = false;
        for (Activation a : activations.values()) {
            if (a.phone == phone && a.live()) {
                a.sms.add(new Sms(from, text));
                a.status = ActivationStatus.OK;
                delivered = true;
            }
        }
        for (Rent r : rents.values()) {
            if (r.phone == phone && r.live()) {
                r.sms.add(new Sms(from, text));
                delivered = true;
            }
        }
        return delivered;
    }

    /** The code in an SMS: its first run of 4 to 8 digits, else the whole text. */
    static String codeOf(String text) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d{4,8}").matcher(text);
        return m.find() ? m.group() : text;
    }

    // ---- templates ----

    /** Adds a favourite template unless the account has the same one already. */
    public synchronized void addTemplate(Account account, UserActivationTemplateForSetting template) {
        for (UserActivationTemplateForSetting t : account.templates.values()) {
            if (t.getService().equals(template.getService()) && t.getCountry() == template.getCountry()
                    && t.isForward() == template.isForward()) return;
        }
        account.templates.put(nextTemplateId++, template);
    }
}
