/*
 * Creates and extracts zip archives and gzips strings. Archives are built either by zip, which
 * walks each given path with addFileToZip applying include and exclude filters, or from a whole
 * directory listed by getFilesList, with entry names flattened to file names or made relative to
 * that directory. Both unzip variants pass every entry name through getEntryFile, which rejects
 * names resolving outside the target location, before anything is written. extractZipFile and
 * extractZipResource wrap the path-based unzip for app-private directories and raw resources.
 * Failures are mostly caught inside each method and surface only as a false result or a log entry.
 */
package com.sollevel.util;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil
{
    private static final String TAG = "OM.ZipUtil";

    /**
     * @exclude
     * Creates a zip file from the given files and directories.
     * @param fileDirectoryList
     * @param destZipFile
     * @param filter
     * @param include
     * @return
     */

    public static boolean zip(String fileDirectoryList[], String destZipFile, String filter[], String include[])
    {
        boolean isSuccess = false;
        try
        {
            // The result covers opening, looping and closing the stream; the boolean each
            // addFileToZip call returns is not checked here.
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(destZipFile));
            for(String fileDirectory : fileDirectoryList)
            {
                File f = new File(fileDirectory);
                
                ZipUtil.addFileToZip(f, out, filter, include);
            }
            out.close();
            isSuccess = true;
        }
        catch(Exception e)
        {
            Log.e(TAG, "Error creating zip: " + e.getMessage());
        }
        return isSuccess;
    }

    /**
     * Adds a file, or the files of a directory recursively, to the zip stream.
     * @param file
     * @param out
     * @param exclude
     * @param include
     * @return
     */
    public static boolean addFileToZip(File file, ZipOutputStream out, String[] exclude, String[] include)
    {
        // Returns false only for a failure at this level; results of the recursive calls for
        // directory children are not collected.
        boolean isSuccess = true;

        byte[] buff = new byte[4096];
        
        try
        {
            if (file.isFile())
            {
                //filter based on include directory
                if((!includePath(file, include)) && excludeFile(file, exclude))
                    return isSuccess;
             
                FileInputStream in = new FileInputStream(file.getAbsolutePath());
                // The entry name is the absolute path minus its leading "/", e.g. "/data/x/a.txt"
                // becomes "data/x/a.txt".
                String entryName = file.getAbsolutePath().substring(1, file.getAbsolutePath().length());
                ZipEntry entry = new ZipEntry(entryName);
                out.putNextEntry(entry);
    
                int len;
                while ((len = in.read(buff)) > 0)
                {
                    out.write(buff, 0, len);
                }
                
                in.close();
                out.closeEntry();
    
            }
            else if (file.isDirectory())
            {
                // Each child is added under its own full path, so the directory itself gets no
                // entry of its own.
                String[] fList = file.list();
                for (String filename : fList)
                {
                    addFileToZip(new File(file.getAbsoluteFile() + "/" + filename), out, exclude, include);
                }
            }
        }
        catch (Exception ex)
        {
            isSuccess = false;
            Log.e(TAG, "addFileToZip failed "+ex.getMessage());
        }

        return isSuccess;
    }
        
    /**
     * add files to zip based on include path
     * @param file
     * @param includePath
     * @return
     */
    private static boolean includePath(File file, String[] includePath)
    {
        boolean isInclude = false;
        if(file != null)
        {
            // Case-insensitive substring test on the whole path; a null file or null array gives
            // false.
            String absPath = file.getAbsolutePath().toLowerCase();
            if(includePath != null)
            {
                for(int index = 0; index < includePath.length; index++)
                {
                    if(absPath.contains(includePath[index].toLowerCase()))
                    {
                        isInclude = true;
                        break;
                    }
                }
            }
        }
        return isInclude;
    }
    
    /**
     * add files to zip based on file name
     * @param file
     * @param exclude
     * @return
     */
    private static boolean excludeFile(File file, String[] exclude)
    {
        boolean isExclude = false;
        // Only the name is lower-cased, so exclude suffixes must already be lower case to match; a
        // null array excludes nothing.
        String fileName = file.getName().toLowerCase();
        if(exclude != null)
        {
            for(int index = 0; index < exclude.length; index++)
            {
                if(fileName.endsWith(exclude[index]))
                {
                    isExclude = true;
                    break;
                }
            }
        }
        return isExclude;
    }
    
    /**
     * @exclude
     * @param in
     * @param location
     * @return
     */
    public static boolean unzip(InputStream in, String location)
    {
        boolean result = false;
        try
        {
            ZipInputStream zipStream = new ZipInputStream(in);
            ZipEntry entry = null;

            while ((entry = zipStream.getNextEntry()) != null)
            {
                // getEntryFile throws for a name escaping location, which ends the loop via the
                // catch with false; files already written remain.
                File target = getEntryFile(location, entry.getName());
                if (entry.isDirectory())
                {
                    target.mkdirs();
                    continue;
                }
                // Parents are created for every file because an archive need not list a directory
                // entry before the files inside it.
                target.getParentFile().mkdirs();
                OutputStream fout = new BufferedOutputStream(new FileOutputStream(target));
                // The zip stream is shared by all entries, so only the output is closed here.
                byte[] buffer = new byte[1024];
                int len;
                while ((len = zipStream.read(buffer)) > 0)
                {
                    fout.write(buffer, 0, len);
                }
                fout.close();
            }
            result = true;
        }
        catch (Exception ex)
        {
            result = false;
        }
        return result;
    }

    /**
     * @exclude
     * @param zipFile
     * @param location
     * @return
     */
    public static boolean unzip(String zipFile, String location)
    {
        ZipFile zipFileObject = null;
        boolean result = false;
        try
        {
            // Creates the destination first, so entries can be placed directly below it.
            File locationDir = new File(location);
            if (!locationDir.exists())
            {
                locationDir.mkdirs();
            }
            zipFileObject = new ZipFile(zipFile);
            for (Enumeration<? extends ZipEntry> e = zipFileObject.entries(); e.hasMoreElements();)
            {
                ZipEntry entry = (ZipEntry) e.nextElement();
                String zipEntryName = entry.getName();
                // Resolved before any directory is created, so an entry escaping location fails
                // without touching the file system.
                File target = getEntryFile(location, zipEntryName);
                File file = new File(zipEntryName);
                // A trailing "/" marks a directory entry, which is only created and never written
                // as a file.
                if (zipEntryName.endsWith("/"))
                {
                    new File(location + "/" + file).mkdirs();
                    continue;
                }
                else
                {
                    File parentFile = file.getParentFile();
                    if (parentFile != null)
                    {
                        new File(location + "/" + parentFile).mkdirs();
                    }
                }
                InputStream in = zipFileObject.getInputStream(entry);
                OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
                // copyInputStream closes both streams, so each entry's input and output are
                // released before the next entry.
                copyInputStream(in, out);
            }
            result = true;
        }
        catch (Exception ex)
        {
            Log.e(TAG, String.format("unzip failed %s", ex.getMessage()));
            result = false;
        }
        finally
        {
            // Runs on success and failure alike, so the archive handle is always released.
            close(zipFileObject);
        }
        return result;
    }

    //
    // resolves a zip entry name below the extraction location
    private static File getEntryFile(String location, String entryName) throws IOException
    {
        // For location "/data/out", entry "a/b.txt" resolves to /data/out/a/b.txt and passes,
        // while "../x" resolves to /data/x and throws.
        File target = new File(location + "/" + entryName);
        // An empty location means the filesystem root, matching the "/" + entryName path built
        // above.
        File base = new File(StringUtil.isNullOrEmpty(location) ? "/" : location);
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // Adding the separator stops a sibling such as /data/out2/f passing the prefix test for
        // base /data/out.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix))
            throw new IOException("zip entry outside of target directory: " + entryName);
        return target;
    }

    //
    // just closes the ZipFile used above in unzip
    private static void close(ZipFile zipFileObject)
    {
        try
        {
            if (zipFileObject != null)
                zipFileObject.close();

        }
        catch (IOException e)
        {
            Log.e(TAG, "Exception at close :", e.getMessage());
        }
    }

    //
    // this is used in unzip()
    //
    public static final void copyInputStream(InputStream in, OutputStream out) throws IOException
    {
        byte[] buffer = new byte[1024];
        int len;
        // read returns -1 at end of stream; a zero-length read simply writes nothing and loops
        // again.
        while ((len = in.read(buffer)) >= 0)
        {
            out.write(buffer, 0, len);
        }
        // Both streams are closed here, so callers must not use them afterwards.
        in.close();
        out.close();
    }

    public static boolean extractZipFile(Context ctx, String srcDirName, String srcFileName, String destDirName)
    {
        boolean isZipFileExtracted = false;
        try
        {
            // Source and destination are both app-private directories from getDir; the result is
            // true only when the archive exists and unzips fully.
            File srcFile = new File(ctx.getDir(srcDirName, Context.MODE_PRIVATE), srcFileName);
            if (srcFile.exists())
            {
                File destDir = ctx.getDir(destDirName, Context.MODE_PRIVATE);
                if (destDir.exists() || destDir.mkdirs())
                {
                    if (ZipUtil.unzip(srcFile.toString(), destDir.toString()))
                    {
                        Log.d(TAG, "extractZipFile succeeded");
                        isZipFileExtracted = true;
                    }
                    else
                        Log.e(TAG, String.format("failed to unzip %s to %s",srcFileName, destDirName));
                }
                else
                    Log.e(TAG, String.format("mkdirs failed for %s", destDirName));
            }
            else
                Log.e(TAG, String.format("%s not found", srcFileName));
        }
        catch (Exception ex)
        {
            Log.e(TAG, String.format("extractZipFile failed: %s", ex.getMessage()));
        }

        return isZipFileExtracted;
    }

    public static void extractZipResource(Context ctx, int id, String ZipFile)
    {
        // The target path must have a parent directory; the resource is copied there, unzipped
        // into that same directory, and the copy deleted.
        File file = new File(ZipFile);
        File parentDir = new File(file.getParent());
        String fileName = file.getName();

        if (!parentDir.exists())
            parentDir.mkdirs();

        InputStream fis = null;
        FileOutputStream fos = null;
        File zip = null;

        try
        {
            fis = ctx.getResources().openRawResource(id);
            if (fis != null)
            {
                byte buff[] = new byte[4096];
                int len;
                while ((len = fis.read(buff)) > 0)
                {
                    // The output file is opened on the first non-empty read, so an empty resource
                    // writes no file.
                    if (fos == null)
                        fos = new FileOutputStream(new File(parentDir, fileName));
                    fos.write(buff, 0, len);
                }

                if (fos != null)
                    fos.close();
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
        }

        zip = new File(parentDir.getPath(), fileName);
        // The archive is unzipped whenever a file of that name exists, and deleted whatever unzip
        // returns.
        if (zip.exists()) 
        {
            ZipUtil.unzip(zip.toString(), parentDir.toString());
            zip.delete();
        }

    }
    
    /**
     * @param dataValue
     * @return
     */
    public static byte[] compress(String dataValue)
    {
        // Null or empty input yields a zero-length array, not a gzip stream.
        if (dataValue == null || dataValue.length() == 0)
        {
            return new byte[0];
        }
        
        byte[] compressedValue = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip;
        try
        {
            gzip = new GZIPOutputStream(out);
            gzip.write(dataValue.getBytes("UTF-8"));
            // Closing writes the gzip trailer, which must happen before toByteArray reads the
            // buffer; on a failure the bytes written so far are returned.
            gzip.close();
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
        }
        compressedValue = out.toByteArray();
        return compressedValue;
    }

    public static void addFilesToRootDirectoryOfZipFile(File rootDirectory, String zipFileName)
    {

        try
        {
            List<String> srcFiles = getFilesList(rootDirectory);

            FileOutputStream fos = new FileOutputStream(zipFileName);
            ZipOutputStream zos = new ZipOutputStream(fos);

            for (String srcFile : srcFiles)
            {

                // Only the file name is kept, so every file lands at the archive root; a second
                // file with the same name makes putNextEntry throw ZipException, ending the loop
                // through the catch.
                String rootFilesName = srcFile.substring(srcFile.lastIndexOf("/") + 1);
                ZipEntry zipEntry = new ZipEntry(rootFilesName);
                zos.putNextEntry(zipEntry);

                FileInputStream in;

                in = new FileInputStream(srcFile);

                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) > 0)
                {
                    zos.write(buffer, 0, len);
                }
                in.close();
                zos.closeEntry();
            }
            zos.close();
            fos.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public static void addFilesToZipFile(File parentDirectory, String zipFileName)
    {

        try
        {
            String baseDirectory = parentDirectory.getAbsolutePath();
            List<String> srcFiles = getFilesList(parentDirectory);

            FileOutputStream fos = new FileOutputStream(zipFileName);
            ZipOutputStream zos = new ZipOutputStream(fos);

            for (String srcFile : srcFiles)
            {
                // Getting the relative path to the file to store in the zip file.
                String relativePath = srcFile.replace(baseDirectory, "");

                ZipEntry zipEntry = new ZipEntry(relativePath.substring(1, relativePath.length()));
                zos.putNextEntry(zipEntry);

                FileInputStream in = new FileInputStream(srcFile);

                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) > 0)
                {
                    zos.write(buffer, 0, len);
                }
                in.close();
                zos.closeEntry();
            }
            zos.close();
            fos.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    private static List<String> getFilesList(File parentDirectory) throws IOException
    {
        List<String> children = new ArrayList<String>();

        // parentDirectory must be a readable directory, since listFiles returns null otherwise;
        // subdirectories are walked recursively and only regular files are listed.
        for (File fileInsideParentDirectory : parentDirectory.listFiles())
        {

            if (fileInsideParentDirectory.isFile())
            {
                children.add(fileInsideParentDirectory.getAbsolutePath());
            }
            else if (fileInsideParentDirectory.isDirectory())
            {
                children.addAll(getFilesList(fileInsideParentDirectory));
            }

        }
        return children;
    }
}
