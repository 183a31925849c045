package co.elvenia.orionvpn.model;

/**
 * An imported profile: its directory name under vpn_files and its position in the list.
 */
public class ProfileItem {
    private String id;
    private String name;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
