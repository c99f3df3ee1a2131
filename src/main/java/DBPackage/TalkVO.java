/*
 * Carries one talk row as plain fields with paired getters and setters, except the row key, which
 * can only be set.
 */
package DBPackage;

/**
 * One row of table talkdb.
 */
public class TalkVO {

    /**
     * Row key, written through setId under a different name; no getter reads it.
     */
    private int tid;
    private String talkid;
    private String ownerid;
    private String username;
    /**
     * tozuhe and tozuhestyle are stored and returned unchanged; nothing here checks their form.
     */
    private String tozuhe;
    private String tozuhestyle;

    public void setId(int id) {
        this.tid = id;
    }

    public String getTalkid() {
        return talkid;
    }

    public void setTalkid(String talkid) {
        this.talkid = talkid;
    }

    public String getOwnerid() {
        return ownerid;
    }

    public void setOwnerid(String ownerid) {
        this.ownerid = ownerid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getTozuhe() {
        return tozuhe;
    }

    public void setTozuhe(String tozuhe) {
        this.tozuhe = tozuhe;
    }

    public String getTozuhestyle() {
        return tozuhestyle;
    }

    public void setTozuhestyle(String tozuhestyle) {
        this.tozuhestyle = tozuhestyle;
    }
}
