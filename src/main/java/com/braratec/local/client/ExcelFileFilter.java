package com.braratec.local.client;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter showing folders and Excel files (*.xls).
 */
public class ExcelFileFilter extends FileFilter {

    public boolean accept(File f) {
        return f.isDirectory() || f.getName().toLowerCase().endsWith(".xls");
    }

    public String getDescription() {
        return "Excel Files (*.xls)";
    }
}
