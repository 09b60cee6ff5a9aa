package kr.ac.lanririo.vision.emr.model;

/**
 * One row of the icon lists and grids: an icon resource id, a name and an optional second line.
 */
public class ListItem {
    private int icon;
    private String name;
    private String subName;

    public ListItem(int icon, String name) {
        this(icon, name, null);
    }

    public ListItem(int icon, String name, String subName) {
        this.icon = icon;
        this.name = name;
        this.subName = subName;
    }

    public int getIcon() { return icon; }

    public String getName() { return name; }

    /** Null when the row has no second line. */
    public String getSubName() { return subName; }
}
