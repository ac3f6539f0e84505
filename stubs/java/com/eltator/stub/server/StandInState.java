package com.eltator.stub.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the game's server data (part of GameServerStandIn, the game's server is not rebuilt):
 * accounts, sessions, phone codes, orders, notices and gifts, all held in memory.
 */
final class StandInState {

    static final class Account {
        long uid;
        String uname;
        String pwd;
        String phone;
        String realName;
        String idCard;
        boolean upgraded;
        boolean deleting;
        final Set<String> appids = new LinkedHashSet<>();
    }

    static final class Session {
        final String id;
        Account account;
        /** Phone of a phone-code login or password reset. */
        String phone;
        /** Code type -> phone the code of that type was sent to. */
        final Map<String, String> codePhones = new HashMap<>();
        /** Passed checks: code types, "type:phone", "reset", "phone". */
        final Set<String> verified = new LinkedHashSet<>();

        Session(String id) {
            this.id = id;
        }
    }

    static final class Order {
        String orderId;
        Account account;
        String appid;
        String productName;
        String paymentType;
        String voucherCode;
        String hb;
        String payParams;
        double price;
        double amount;
        boolean paid;
        long createTime;
        long payTime;
    }

    static final class Notice {
        String id;
        String uname;
        String type;
        String title;
        String url;
        long time;
        final Set<String> readBy = new LinkedHashSet<>();
    }

    static final class Gift {
        String name;
        String content;
        String eDate;
        final Map<String, String> codes = new LinkedHashMap<>();
    }

    final SecureRandom random = new SecureRandom();
    final List<Account> accounts = new ArrayList<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, String> lastCodes = new HashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<Notice> notices = new ArrayList<>();
    final List<Gift> gifts = new ArrayList<>();
    final Set<String> installs = new LinkedHashSet<>();
    final List<Map<String, String>> reports = new ArrayList<>();
    private long nextUid = 100001;
    private int nextNotice = 1;

    Account find(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        for (Account a : accounts) {
            if (name.equals(a.uname)) {
                return a;
            }
        }
        for (Account a : accounts) {
            if (name.equals(a.phone)) {
                return a;
            }
        }
        return null;
    }

    Account byPhone(String phone) {
        for (Account a : accounts) {
            if (phone != null && phone.equals(a.phone)) {
                return a;
            }
        }
        return null;
    }

    Account byUid(String uid) {
        for (Account a : accounts) {
            if (String.valueOf(a.uid).equals(uid)) {
                return a;
            }
        }
        return null;
    }

    Account create(String uname, String pwd, String phone, String appid) {
        Account a = new Account();
        a.uid = nextUid++;
        a.uname = uname;
        a.pwd = pwd;
        a.phone = phone;
        if (appid != null) {
            a.appids.add(appid);
        }
        accounts.add(a);
        return a;
    }

    Session newSession(Account account) {
        Session s = new Session(UUID.randomUUID().toString().replace("-", ""));
        s.account = account;
        sessions.put(s.id, s);
        return s;
    }

    /** Ends every session of the account (after a rename, password reset or deletion). */
    void endSessions(Account account) {
        sessions.values().removeIf(s -> s.account == account);
    }

    /** "Sends" a new 6-digit code to the phone: kept as its last code and printed, since no SMS goes out. */
    String sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        lastCodes.put(phone, code);
        System.out.println("[GameServerStandIn] SMS code for " + phone + ": " + code);
        return code;
    }

    /** True when code is the last code sent to the phone; a matching code is used up. */
    boolean useCode(String phone, String code) {
        String last = phone == null ? null : lastCodes.get(phone);
        if (last == null || !last.equals(code)) {
            return false;
        }
        lastCodes.remove(phone);
        return true;
    }

    String randomText(String alphabet, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    Notice addNotice(String uname, String type, String title, String url) {
        Notice n = new Notice();
        n.id = String.valueOf(nextNotice++);
        n.uname = uname;
        n.type = type;
        n.title = title;
        n.url = url;
        n.time = System.currentTimeMillis();
        notices.add(n);
        return n;
    }

    double paidTotal(Account account) {
        double total = 0;
        for (Order o : orders.values()) {
            if (o.paid && o.account == account) {
                total += o.amount;
            }
        }
        return total;
    }
}
