/*
 * Moves bundled configuration into the two bundle stores, OmConfig and PartnerConfig, taking it
 * either from temp staging dirs or from an app-private legacy "omconfig" dir. migrateFiles runs
 * the OmConfig step, then the PartnerConfig step, and only then deletes the temp and legacy dirs.
 * Sources are picked by whether a non-empty provisioned profile exists on a non-default bundle,
 * and by whether a temp dir holds real content or only the "dummy.txt" placeholder. Partner files
 * are those whose names start with "Partner", plus any dependents the ICoreCallback reports.
 */
package com.sollevel.util;

import android.content.Context;

import com.sollevel.data.ApplicationPrefs;
import com.sollevel.data.Config;
import com.sollevel.uicallbacks.ICoreCallback;
import com.sollevel.update.ProvisionUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class OMConfigMigrator
{
    final static String TAG = "OM.OMConfigMigrator";

    /**
     * Copies the Partner-prefixed files and the callback's dependents from the OmConfig store to
     * the PartnerConfig store of the same location, leaving the sources in place. It returns false
     * when no such file is found.
     */
    public static boolean migratePartnerFiles(Config config, Config.EnumLocation location, ICoreCallback callback)
    {
        return organizePartnerFiles(config, location, callback);
    }

    // Migration of config to new directory structure
    public static boolean migrateFiles(Context context, Config config, iPassFile tempOmConfigFiles,
                                       iPassFile tempPartnerConfigFiles,ICoreCallback callback)
    {
        try
        {
            // getDir creates this dir if it is absent. It holds config laid out by earlier client
            // versions and is the fallback source when the temp dirs carry only the placeholder.
            String app_omConfigDir = context.getDir("omconfig", Context.MODE_PRIVATE).getPath();
            // the real omconfig dir under /data/data
            iPassFile appOmConfigDir = new iPassFile(app_omConfigDir);
            Log.i(TAG, "app_omConfigDir=", appOmConfigDir, ", tempOmConfigFilesDir=", tempOmConfigFiles," ,tempPartnerConfigFilesDir=", tempPartnerConfigFiles);

            // The order matters: both steps read from the temp dirs and the legacy dir, so the
            // deletion has to come last.
            migrateOmConfigFiles(context, config,tempOmConfigFiles,appOmConfigDir);

            migrateOmConfigFiles(context, config,tempOmConfigFiles,appOmConfigDir);

            migratePartnerConfigFiles(context, config,tempOmConfigFiles, tempPartnerConfigFiles, appOmConfigDir,callback);

            deleteDirs(tempOmConfigFiles,tempPartnerConfigFiles,appOmConfigDir);
       }
       catch(Exception e)
       {
           // A failure here skips the remaining steps, including cleanup, yet the method still
           // returns true below.
           Log.e(TAG, "Exception occurred while migrating files" + e.getMessage());
       }

        return true;
    }

    private static void migratePartnerConfigFiles(Context context, Config config, iPassFile tempOmConfigFiles, iPassFile tempPartnerConfigFiles, iPassFile appOmConfigDirs,ICoreCallback callback)
    {
        boolean isRequired;
        String partnerConfig = config.makeConfigPath(Config.EnumLocation.Bundle, Config.EnumSubStore.PartnerConfig, "");
        iPassFile partnerConfigDir = new iPassFile(partnerConfig);

        ApplicationPrefs prefs = ApplicationPrefs.getInstance(context);

        // if provisional profile is not empty and  if we are dealing with non tompkins
        //store old partner files and Ignore new partner provisioned files.
        isRequired = (ProvisionUtil.isNonEmptyProfilePresent(context)) && !prefs.isDefaultBundle();

        // isRequired is true when a non-empty provisioned profile exists and the bundle is not the
        // default one. The partner store is then wiped and rebuilt from the temp dirs only, never
        // from the legacy dir.
        if(isRequired)
        {
          deleteDirs(partnerConfigDir);
          // If the temp partner dir holds only dummy.txt, this falls back to the Partner-prefixed
          // files found in the temp omconfig dir.
          if(isEmptyConfig(tempPartnerConfigFiles))
          {
              copyOnlyPartnerFiles(tempOmConfigFiles,partnerConfigDir,callback);
          }
          else
          {
            copyFiles(tempPartnerConfigFiles,partnerConfigDir);
            Log.i(TAG, "Copied Latest files to " + "AppBundle_Partnerconfig.");
          }
        }
        else
        {
            // Without a provisioned non-default profile, the source depends on which temp dirs
            // carry real content: the temp partner dir wins, then temp omconfig, then the legacy
            // dir.
            boolean result;

            if(isEmptyConfig(tempPartnerConfigFiles))
            {
                    if(isEmptyConfig(tempOmConfigFiles))
                    {
                        // Both temp dirs are placeholders here. The existing partner store is not
                        // wiped first, so it survives unchanged when the legacy dir yields no
                        // partner files.
                        result=copyOnlyPartnerFiles(appOmConfigDirs,partnerConfigDir,callback);
                        if(true==result)
                            Log.i(TAG, "Retaining partner configurations of previous client version.Partner files are copied from app_omConfig to partnerConfig");
                        else
                            Log.i(TAG, "Retaining partner configurations of previous client version.Partner files left AS IS");
                    }
                    else
                    {
                        // The store is wiped first so that partner files absent from the new
                        // source do not linger.
                        deleteDirs(partnerConfigDir);
                        result=copyOnlyPartnerFiles(tempOmConfigFiles,partnerConfigDir,callback);

                        if(true==result)
                            Log.i(TAG, "Copied new partner configurations from omconfig. Partner files are copied from omconfig to partnerConfig");
                    }
            }
            else
            {
                    deleteDirs(partnerConfigDir);
                    copyFiles(tempPartnerConfigFiles,partnerConfigDir);
                    Log.i(TAG, "Copied latest files to " + "AppBundle_Partnerconfig.");
            }
            }
    }

    /**
     * Fills the bundle OmConfig store in one of two ways: it copies the legacy dir over the store
     * when migration is required, or otherwise wipes the store and copies everything from the temp
     * omconfig dir.
     */
    private static void migrateOmConfigFiles(Context context, Config config, iPassFile tempOmConfigFiles, iPassFile appOmConfigDirs)
    {
        boolean isRequired;

        String omConfigPath = config.makeConfigPath(Config.EnumLocation.Bundle, Config.EnumSubStore.OmConfig, "");

        isRequired=isOmConfigMigrationRequired(context,tempOmConfigFiles);

        iPassFile omConfigDir = new iPassFile(omConfigPath);

        if(isRequired)
        {

                // The legacy copy overlays the existing store without wiping it. When the legacy
                // dir does not exist, it returns false and leaves the store untouched.
                isRequired= copy_Pre_210_Bundled_omConfig(appOmConfigDirs,omConfigDir);
                if(true==isRequired)
                    Log.i(TAG, "Copied all pre 210 bundled files.");
                else
                    Log.i(TAG, "Previous versions files have been left untouched.");

        }
        else
        {
                // This branch runs when a provisioned non-default profile exists or when the temp
                // dir has real content. In the first case the temp files are copied even if they
                // are only the placeholder.
                deleteDirs(omConfigDir);
                copyFiles(tempOmConfigFiles,omConfigDir);
                Log.i(TAG, "Copied latest files to " + "AppBundle_Omconfig.");
        }

    }

    /**
     * True only when there is no provisioned non-default profile and the temp omconfig dir holds
     * nothing but dummy.txt.
     */
    private static boolean isOmConfigMigrationRequired(Context context,File tempOmConfigFiles)
    {
        boolean isTrue=true;
        ApplicationPrefs prefs = ApplicationPrefs.getInstance(context);

        if(ProvisionUtil.isNonEmptyProfilePresent(context) && !prefs.isDefaultBundle())
        {
            isTrue=false;
        }
        else if(!isEmptyConfig(tempOmConfigFiles))
        {
            isTrue=false;
        }

        return isTrue;
    }

    private static boolean copy_Pre_210_Bundled_omConfig(iPassFile appOmConfigDirs,iPassFile omConfigDir)
    {
        if(appOmConfigDirs.exists())
        {
            copyFiles(appOmConfigDirs,omConfigDir);
           return true;
        }

        return false;
    }

    /**
     * Each path is rewrapped as an iPassFile and deleted only if it exists; absent paths are
     * skipped.
     */
    private static void deleteDirs(File ... dirArray)
    {
        for(File dir:dirArray)
        {
            iPassFile dirPath = new iPassFile(dir.getPath());
            if(dirPath.exists())
            {
                dirPath.delete();
            }
        }
    }

    /** isEmptyConfig
     *
     * @return true if ommconfig directory has only the temp file "dummy.txt"
     */
    private static boolean isEmptyConfig(File fileDir)
    {
        String[] fileList = fileDir.list();
        // An empty directory does not count as empty here: zero entries returns false, as do two
        // or more entries or a single entry with any other name.
        if (fileList.length <= 1)
        {
            if(fileList.length == 1)
            {
                //one file only. see if its "dummy.txt"
                if(fileList[0].equals("dummy.txt"))
                {
                    return true; //looks like tempOMconfig dir is empty
                }
            }
        }
        return false;
    }


    private static boolean organizePartnerFiles(Config config,
                                                Config.EnumLocation location, ICoreCallback callback)
    {
        String omConfigPath = config.makeConfigPath(location, Config.EnumSubStore.OmConfig, "");
        iPassFile from = new iPassFile(omConfigPath);
        List<String> partnerFiles = findPartnerFiles(from, callback);
        boolean rv = true;

        if (partnerFiles.size() > 0)
        {
            String to = config.makeConfigPath(location, Config.EnumSubStore.PartnerConfig, "");
            copyFiles(from, new iPassFile(to), partnerFiles);
            Log.i(TAG, "Migrated partner files to " + to);
        }
        else
            rv = false;

        return rv;
    }

    /**
     * findPartnerFiles(File fl) finds the partner related files in the given directory,
     * plus the dependent files reported by the callback
     * @param fl
     * @return the partner file names
     */
    private static  List<String> findPartnerFiles(File fl, ICoreCallback callback)
    {
        // The "Partner" prefix match is case-sensitive. File.list returns null when the path
        // cannot be listed as a directory, which leaves the result empty.
        String[] partnerFileArray = findFiles(fl, "Partner");

        List<String> partnerFiles = new LinkedList<String>();
        if (partnerFileArray != null)
        {
            // The matches are copied into a LinkedList because the list from Arrays.asList is
            // fixed-size, and the addAll below would throw UnsupportedOperationException on it.
            partnerFiles = new LinkedList<String>(Arrays.asList(partnerFileArray));

            // The callback receives the directory path and the matches found so far, and any
            // further names it returns are appended after them.
            if(callback != null)
                partnerFiles.addAll(callback.getDependentPartnerFiles(fl.getPath(),partnerFiles));
        }

        return partnerFiles;
    }

    private static boolean copyOnlyPartnerFiles(iPassFile from, iPassFile to, ICoreCallback callback)
    {
        List<String> partnerFiles = findPartnerFiles(from, callback);
        boolean rv = false;

        // When no partner file is found, nothing is copied and the target dir is not created; the
        // result tells the caller whether a copy happened.
        if (partnerFiles.size() > 0)
        {
            copyFiles(from, to, partnerFiles);
            rv = true;
        }
        Log.i(TAG, "copyOnlyPartnerFiles from:",from , " to ",to, " .Count=", partnerFiles.size(), " .Result=", rv);
        return rv;
    }

    private static String[] findFiles(File dir, final String prefix)
    {
        FilenameFilter filter = new FilenameFilter()
        {
            public boolean accept(File dir, String name)
            {
                return name.startsWith(prefix);
            }
        };

        String[] fileList = dir.list(filter);
        return fileList;
    }

    private static void copyFiles(iPassFile from, iPassFile to)
    {
        String[] fileList = from.list();
        // A null listing copies nothing and leaves the target uncreated.
        if (fileList != null) {
            List<String> files = Arrays.asList(fileList);
            copyFiles(from, to, files);
        }
    }

    private static void copyFiles(iPassFile from, iPassFile to, List<String> files)
    {
        // Target dirs are created on demand, which is why callers can wipe them just beforehand.
        if (!to.exists())
        {
            to.mkdirs();
        }
        Log.i(TAG, "Copying files to " + to.getPath());
        for (String mf : files)
        {
            // A failed copy is printed and skipped so that one bad file does not stop the rest;
            // the "Copied" log below runs either way.
            try
            {
                // Each file keeps its name: for example, from/Partner_a.xml is copied to
                // to/Partner_a.xml.
                iPassFile dst = new iPassFile(to.getPath() + File.separator + mf);
                dst.copyFile(new File(from, mf));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            Log.d(TAG, "Copied " + mf);
        }
    }
}

//EOF
