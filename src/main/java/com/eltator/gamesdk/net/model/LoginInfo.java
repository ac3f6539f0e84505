package com.eltator.gamesdk.net.model;

/**
 * A saved account (u = user name, p = password). Two entries are the same account when their user
 * names match, whatever the password (server lists carry no password).
 */
public class LoginInfo {
    private String u;
    private String p;
    private int is_yyb;

    public String getU() {
        return u;
    }

    public void setU(String u) {
        this.u = u;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    public int getIs_yyb() {
        return is_yyb;
    }

    /**
     * Only u counts, so contains or remove finds an entry whatever its password; a null u equals
     * only another null u.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LoginInfo)) {
            return false;
        }
        return u == null ? ((LoginInfo) o).u == null : u.equals(((LoginInfo) o).u);
    }

    @Override
    public int hashCode() {
        // Hashes u alone to match equals, so a HashSet keeps one entry per user name.
        return u == null ? 0 : u.hashCode();
    }
}
