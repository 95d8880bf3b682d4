package ng.echurch.mobile.android_eng.engine.dt;

/**
 * A row of the side menu: its name and icon.
 */
public class SideMenuItem {
    private final String name;
    private final int image;

    public SideMenuItem(String name, int image) {
        this.name = name;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public int getImage() {
        return image;
    }
}
