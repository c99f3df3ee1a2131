/*
 * Holds one private-message conversation row as plain fields filled through setters;
 * Fragment3_Adapter reads the name, date, image name and the text flags to draw a message row.
 */
package DBPackage;

/**
 * One conversation row of table newsipersondb; the flags hold "true"/"false" as text.
 */
public class SiPersonVO {

    /**
     * Row key, written only through setId; there is no getter for it.
     */
    private int siid;
    private String userid;
    private String ownerid;
    private String username;
    /**
     * Image file name; Fragment3_Adapter loads it from UrlVO.Host_Url plus "media/" plus this
     * value.
     */
    private String userimg;
    /**
     * Compared with "true" to show the unread marker; null or any other text hides it.
     */
    private String isunread;
    private String datestr;
    private String isdelete;
    /**
     * Compared with "true" to show the VIP label in the message row; null or any other text hides
     * it.
     */
    private String issuper;

    public void setId(int id) {
        this.siid = id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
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

    public String getUserimg() {
        return userimg;
    }

    public void setUserimg(String userimg) {
        this.userimg = userimg;
    }

    public String getIsunread() {
        return isunread;
    }

    public void setIsunread(String isunread) {
        this.isunread = isunread;
    }

    public String getDatestr() {
        return datestr;
    }

    public void setDatestr(String datestr) {
        this.datestr = datestr;
    }

    public String getIsdelete() {
        return isdelete;
    }

    public void setIsdelete(String isdelete) {
        this.isdelete = isdelete;
    }

    public String getIssuper() {
        return issuper;
    }

    public void setIssuper(String issuper) {
        this.issuper = issuper;
    }
}
