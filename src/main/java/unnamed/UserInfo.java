package unnamed;

/**
 * The user stored in SYSTEM_CONFIG_TABLE. Fields stay null (0) when nothing is stored.
 */
public class UserInfo {

    public String uid;
    public String usrName;
    public String token;
    public int invitation_num;
}
