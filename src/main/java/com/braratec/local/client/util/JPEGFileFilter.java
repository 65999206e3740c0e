package com.braratec.local.client.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter showing folders and JPEG files (*.jpg, *.jpeg).
 */
public class JPEGFileFilter extends FileFilter {

    public boolean accept(File f) {
        String name = f.getName().toLowerCase();
        return f.isDirectory() || name.endsWith(".jpg") || name.endsWith(".jpeg");
    }

    public String getDescription() {
        return "JPEG Files (*.jpg, *.jpeg)";
    }
}
