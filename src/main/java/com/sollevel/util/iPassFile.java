package com.sollevel.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A File that deletes directories with their contents and copies files and directories into
 * itself.
 */
public class iPassFile extends File
{
    public iPassFile(String path)
    {
        super(path);
    }

    /**
     * Only the path is taken, so the result deletes recursively like any iPassFile.
     */
    public iPassFile(File file)
    {
        super(file.getPath());
    }

    /**
     * Deletes the file, or the directory with everything in it.
     */
    @Override
    public boolean delete()
    {
        return deleteRecursively(this);
    }

    private static boolean deleteRecursively(File file)
    {
        // Null for a plain file or an unreadable directory; either way, only the delete below is
        // tried.
        File[] children = file.listFiles();
        if (children != null)
        {
            for (File child : children)
            {
                // A child's failure is not returned. It shows only as the directory's own delete
                // failing.
                deleteRecursively(child);
            }
        }
        return file.getAbsoluteFile().delete();
    }

    /**
     * Overwrites this file with a copy of source.
     */
    public void copyFile(File source) throws IOException
    {
        File parent = getParentFile();
        // Missing parent directories are created first; if mkdirs fails, opening the stream
        // throws.
        if (parent != null && !parent.exists())
        {
            parent.mkdirs();
        }
        // FileOutputStream truncates, so an existing file is replaced, not appended to.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(this))
        {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0)
            {
                out.write(buf, 0, len);
            }
        }
    }

    /**
     * Copies the contents of the source directory, sub-directories included, into this directory.
     */
    public void copyDir(File source) throws IOException
    {
        if (!exists() && !mkdirs())
        {
            throw new IOException("cannot create " + getPath());
        }
        File[] children = source.listFiles();
        if (children == null)
        {
            throw new IOException("cannot list " + source.getPath());
        }
        // Files already here under other names stay, and a failure part-way leaves a partial copy.
        for (File child : children)
        {
            iPassFile target = new iPassFile(getPath() + File.separator + child.getName());
            if (child.isDirectory())
            {
                target.copyDir(child);
            }
            else
            {
                target.copyFile(child);
            }
        }
    }
}
