package com.braratec.local.client.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Static helpers shared by the windows of the client.
 */
public class ComponentHelper {

    /** Base name of the program's resource bundle. */
    private static final String BUNDLE_NAME = "resources.AeroQual";

    /** Distance in pixels between two cascaded components. */
    private static final int CASCADE_OFFSET = 20;

    /**
     * Loads the texts of the program.
     * @param locale the locale of the texts
     * @return the resource bundle of the program
     */
    public static ResourceBundle loadResourceBundle(Locale locale) {
        return ResourceBundle.getBundle(BUNDLE_NAME, locale);
    }

    /**
     * Centres the component on the screen and shows it.
     * @param component the window to show
     */
    public static void setComponentLocation(Component component) {
        setComponentLocation(component, 0);
    }

    /**
     * Centres the component on the screen, moved down and right by the index,
     * so that several components cascade, and shows it.
     * @param component the window to show
     * @param index the number of components shown before it
     */
    public static void setComponentLocation(Component component, int index) {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = component.getSize();
        if (size.height > screenSize.height) {
            size.height = screenSize.height;
        }
        if (size.width > screenSize.width) {
            size.width = screenSize.width;
        }
        component.setLocation((screenSize.width - size.width) / 2 + index * CASCADE_OFFSET,
                (screenSize.height - size.height) / 2 + index * CASCADE_OFFSET);
        component.setVisible(true);
    }

    /**
     * Gives all the components the preferred size of the largest of them.
     * @param components the components, e.g. the buttons of a dialog
     */
    public static void equalizeComponentSizes(Vector components) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < components.size(); i++) {
            Dimension d = ((Component) components.elementAt(i)).getPreferredSize();
            width = Math.max(width, d.width);
            height = Math.max(height, d.height);
        }
        Dimension size = new Dimension(width, height);
        for (int i = 0; i < components.size(); i++) {
            ((Component) components.elementAt(i)).setPreferredSize(size);
        }
    }

    /**
     * Maps the sensor display type to the number of fraction digits shown.
     * @param displayType the display type of the sensor
     * @return the number of fraction digits
     */
    public static int findDisplayFraction(byte displayType) {
        switch (displayType) {
            case 2:
                return 2;
            case 3:
                return 1;
            case 4:
                return 0;
            default:
                return 3;
        }
    }
}
