/*
 * Packs a file or a whole directory tree into a zip archive, and extracts archives in two ways.
 * zip walks the tree through addToZip, writing one entry per regular file. upzip extracts every
 * entry of a ZipFile into a target path, while unzip2 streams entries from a ZipInputStream and
 * creates folders as it goes. Both extractors pass each entry name to resolveEntry, which throws
 * when the name resolves outside its base directory.
 */
package com.braratec.local.client.util;

import com.braratec.local.client.AeroQualMainFrame;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zips and unzips files.
 */
public class FileZipTools{


  
  public static void zip(String inFile, String outZip) throws Exception{
    FileOutputStream fout = new FileOutputStream(outZip);
    ZipOutputStream zout = new ZipOutputStream(fout);

    // A missing path adds nothing, leaving an empty archive.
    addToZip(zout, inFile);

    zout.flush();
    // Closing the zip stream finishes the archive and also closes fout, so the later close of fout
    // has no further effect.
    zout.close();
    fout.close();    
  }

  private static void addToZip(ZipOutputStream zout, String path)
      throws Exception{

    File sFile = new File(path);
    if(sFile.exists() && sFile.isFile()){
      FileInputStream fin = new FileInputStream(sFile);
      BufferedInputStream bis = new BufferedInputStream(fin);

      // Entry names are the paths as built from the given input, so a relative input like data/log
      // keeps its data/ prefix and an absolute input keeps its full path.
      ZipEntry zEntity = new ZipEntry(sFile.getPath());
      zout.putNextEntry(zEntity);

      final int BUFFER = 1024;
      byte[] data = new byte[BUFFER];
      int count;

      // Copies in 1024-byte chunks until read returns -1.
      while((count = bis.read(data, 0, BUFFER)) > -1){
        zout.write(data, 0, count);
      }

      zout.closeEntry();
      bis.close();
    }else if(sFile.exists() && sFile.isDirectory()){
      // Recurses into each child, so nested folders appear only through the files they contain;
      // empty folders get no entry.
      File[] flist = sFile.listFiles();

      for(int i = 0; i < flist.length; i++){
        addToZip(zout, flist[i].getPath());
      }
    }
  }


  public static void upzip(File f, String path) throws Exception{
    try{
      ZipFile zf = new ZipFile(f);
      InputStream is;
      ZipEntry en;
      Enumeration emt = zf.entries();
      final int BUFFER = 1024;
      byte[] data = new byte[BUFFER];
      FileOutputStream fout;
      BufferedInputStream bis;
      int count = 0;

      while(emt.hasMoreElements()){
        en = (ZipEntry)emt.nextElement();
        is = zf.getInputStream(en);

        bis = new BufferedInputStream(is);
        // path should end with a separator to act as the destination folder; resolveEntry joins
        // the strings directly, so path "out/" with entry "a.txt" gives out/a.txt, while path
        // "out" gives outa.txt beside it.
        fout = new FileOutputStream(resolveEntry(path, en.getName()));
        while((count = bis.read(data)) != -1){
          fout.write(data, 0, count);
        }

        bis.close();
        fout.close();
      }
      zf.close();

    }catch(Exception err){
      AeroQualMainFrame.logger.error(err.toString());
      // Failures are logged and then rethrown to the caller.
      throw err;
    }
  }

  public static void unzip2(String inFile, String outFile){
    String defaultDir1 = "c:/ziptest";
    String defaultDir3 = " ";
    int count = 1;

    try{
      ZipInputStream zin = new ZipInputStream(new FileInputStream(inFile));
      ZipEntry en;

      while((en = zin.getNextEntry()) != null){

        // Checks the name against the working directory; only the exception thrown for names that
        // escape it matters, since the returned file is not kept.
        resolveEntry("", en.getName());

        if(en.isDirectory()){
          String unzipFilePath = en.getName();
          // Directory entries are created relative to the working directory.
          File fd = new File(unzipFilePath);
          fd.mkdirs();
          continue;
        }

        byte[] data = new byte[1024];
        int read;
        String path = en.getName();
        int position = path.lastIndexOf("/");
        // Takes the last path segment, e.g. "a/b/c.txt" has position 3, giving mPath "a/b" and
        // fName "c.txt".
        String fName = path.substring(position + 1, path.length() - 1 + 1);
        String mPath = " ";

        if(position > -1){
          mPath = path.substring(0, position); 
          File newFolder = new File(mPath);
          newFolder.mkdirs();
          File nFile = new File(mPath + File.separator + fName);
          FileOutputStream fos = new FileOutputStream(nFile);

          while((read = zin.read(data)) != -1){
            fos.write(data, 0, read);
          }

          zin.closeEntry();
          fos.close();
          count++;
          continue;
        }else if(position == -1){

          // Entries without a slash go into the fixed folder c:/ziptest instead.
          File newFolder = new File(defaultDir1);
          newFolder.mkdirs();
          File nFile = resolveEntry(defaultDir1 + "/", fName);
          FileOutputStream fos = new FileOutputStream(nFile);

          while((read = zin.read(data)) != -1){
            fos.write(data, 0, read);
          }

          zin.closeEntry();
          fos.close();
          count++;
          continue;
        }
      }
      zin.close();

    }catch(Exception err){
      // Errors are logged and not rethrown, so one bad entry stops extraction of the remaining
      // entries without the caller being told.
      AeroQualMainFrame.logger.error(err.toString());
    }
  }

  private static File resolveEntry(String base, String name) throws IOException{
    File baseDir;
    // Base directory: the working directory for an empty base, the base itself when it ends with a
    // separator, otherwise the base's parent folder.
    if(base.length() == 0){
      baseDir = new File(".");
    }else if(base.endsWith("/") || base.endsWith("\\")){
      baseDir = new File(base);
    }else{
      baseDir = new File(base).getAbsoluteFile().getParentFile();
    }
    String basePath = baseDir.getCanonicalPath();
    String prefix = basePath.endsWith(File.separator)
        ? basePath : basePath + File.separator;
    // Canonical paths resolve ".." and symbolic links, so an entry like "../x" lands outside
    // prefix and is rejected; the base directory itself is allowed.
    File target = new File(base + name).getCanonicalFile();
    String targetPath = target.getPath();
    if(!targetPath.equals(basePath) && !targetPath.startsWith(prefix)){
      throw new IOException("Zip entry outside target directory: " + name);
    }
    return target;
  }
}
