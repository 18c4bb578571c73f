package com.sollevel.data;

import android.content.Context;

import com.sollevel.util.ObjectStreamUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to store the latest 10 items of connection history.
 * 
 */

public class HistoryList {

  private List<HistoryRecord> mHistoryList = new ArrayList<HistoryRecord>();
  private ObjectStreamUtil mObjStreamFile;
  /**
   * Maximum number of records kept; the oldest is dropped once this is reached.
   */
  static final int HISTORY_RECORD = 10;

  /**
   * This constructor is used to get the flat file from ObjectStreamUtil.
   */
  public HistoryList(Context context, String mFileName) {
    mObjStreamFile = new ObjectStreamUtil(context);
    mObjStreamFile.SetFileName(mFileName);
    // Anything read back that is not a List leaves the empty list in place; element types are not
    // checked, so a list of other objects is accepted as is.
    Object obj = mObjStreamFile.fileToObject();
    if (obj != null && obj instanceof List) {
      mHistoryList = (List<HistoryRecord>) obj;
    }
  }

  /**
   * Adds HistoryRecord objects to the list.If the list size is 10, it will remove the first entry
   * in the list before adding the current entry. This will make sure we do not store more entries
   * than HISTORY_RECORD constant value.
   */
  public boolean addItemtoList(HistoryRecord His) {
    // Only removes at exactly the limit; a stored list already longer than 10 stays that length,
    // since one is removed for each one added.
    if (mHistoryList != null && mHistoryList.size() == HISTORY_RECORD) {
      mHistoryList.remove(0);
    }
    return mHistoryList.add(His);
  }

  /**
   * Clears the history list.
   */
  public void clear() {
    mHistoryList.clear();
  }

  /**
   * Writes the History List to flat file using ObjectStreamUtil
   */
  public void save() {
    // Nothing is written until this is called; add and clear change only memory.
    mObjStreamFile.saveToFile(mHistoryList);
  }

  /**
   * Returns the mHistoryList object
   */
  public List<HistoryRecord> getList() {
    // Returns the live list, so changes made by the caller alter what save writes.
    return mHistoryList;
  }

}
