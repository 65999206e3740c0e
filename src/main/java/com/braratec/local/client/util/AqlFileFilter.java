package com.braratec.local.client.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter showing folders and AeroQual data sheet files (*.aql).
 */
public class AqlFileFilter extends FileFilter {

    public boolean accept(File f) {
        return f.isDirectory() || f.getName().toLowerCase().endsWith(".aql");
    }

    public String getDescription() {
        return "AeroQual Data Sheet Files (*.aql)";
    }
}
