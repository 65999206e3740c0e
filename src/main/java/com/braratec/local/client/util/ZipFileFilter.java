package com.braratec.local.client.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter showing folders and Zip files (*.zip).
 */
public class ZipFileFilter extends FileFilter {

    public boolean accept(File f) {
        return f.isDirectory() || f.getName().toLowerCase().endsWith(".zip");
    }

    public String getDescription() {
        return "Zip Files (*.zip)";
    }
}
