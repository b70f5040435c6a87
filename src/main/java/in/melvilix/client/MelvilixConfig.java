/*
 * Holds four string settings, named for colours and an activity title, in one shared object that
 * is created on first use. Fields start as null, change only through the setters, and are not
 * validated here.
 */
package in.melvilix.client;

public class MelvilixConfig {

    private static MelvilixConfig instance;

    /**
     * Creates the object on the first call and returns that same object on every later call.
     */
    public static MelvilixConfig getInstance() {
        if(instance == null) {
            instance = new MelvilixConfig();
        }
        return instance;
    }

    private String colorPrimary;
    private String melvilixActivityTitle;
    private String melvilixTitleColor;
    private String colorPrimaryDark;

    /**
     * Private, so getInstance is the only way to obtain an object.
     */
    private MelvilixConfig() {

    }

    public String getColorPrimary() {
        return colorPrimary;
    }

    public void setColorPrimary(String colorPrimary) {
        this.colorPrimary = colorPrimary;
    }

    public String getMelvilixActivityTitle() {
        return melvilixActivityTitle;
    }

    public void setMelvilixActivityTitle(String melvilixActivityTitle) {
        this.melvilixActivityTitle = melvilixActivityTitle;
    }

    public String getMelvilixTitleColor() {
        return melvilixTitleColor;
    }

    public void setMelvilixTitleColor(String melvilixTitleColor) {
        this.melvilixTitleColor = melvilixTitleColor;
    }

    public String getColorPrimaryDark() {
        return colorPrimaryDark;
    }

    public void setColorPrimaryDark(String colorPrimaryDark) {
        this.colorPrimaryDark = colorPrimaryDark;
    }
}
