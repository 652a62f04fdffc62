/*
 * Immutable pair of an int icon value and a display name, both set once in the constructor.
 */
package status.saver.totalstatusdownloader;

public class more_model {
    private int icon;
    private String name;

    public more_model(int icon, String name) {
        this.icon = icon;
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
