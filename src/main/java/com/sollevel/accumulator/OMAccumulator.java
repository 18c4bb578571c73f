/*
 * Keeps an ordered list of named children, each either a nested container or a leaf name/value
 * pair, plus an index from each name to every position it occupies, so duplicate names are
 * allowed. All reads and writes of the list and index synchronize on the list itself, and adding
 * always appends and records the new position. Removing by name shifts later positions, so the
 * index is rebuilt from scratch. toString turns the tree into JSON under this container's name,
 * with repeated names grouped into arrays, and clone deep-copies the children and the index.
 */
package com.sollevel.accumulator;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class OMAccumulator.
 * This contains an ordered list of OMAccumulators and OMLeafAccumulators
 */
public class OMAccumulator extends AbstractAccumulator {

   private String mName;
   private List<AbstractAccumulator> mListOfAccumulators;
   /**
    * Maps each child name to its positions in mListOfAccumulators, in ascending order because
    * positions are recorded as children are appended; only the methods here update the list and
    * this index together.
    */
   private Map<String, List<Integer>> mIndexMap = new HashMap<>();

   /**
    * Instantiates a new oM accumulator.
    *
    * @param name the name
    */
   public OMAccumulator(String name) {
      this.mName = name;
      mListOfAccumulators = new ArrayList<AbstractAccumulator>();
   }

    /* (non-Javadoc)
     * @see com.sollevel.accumulator.AbstractAccumulator#getName()
     */
   @Override
   public String getName() {
      return mName;
   }

   /**
    * Gets the list.
    *
    * @return the list
    */
   public List<AbstractAccumulator> getList() {
      // Returns the backing list itself rather than a copy, so changes made through it do not
      // update mIndexMap.
      return mListOfAccumulators;
   }

   /**
    * Adds the accumulator.
    *
    * @param accumulator the accumulator
    */
   public void addAccumulator(OMAccumulator accumulator) {
      addAbstractAccumulator(accumulator);
   }

    /**
     * Adds the leaf accumulator.
     *
     * @param accumulator the accumulator
     */
   public void addLeafAccumulator(OMLeafAccumulator accumulator) {
      addAbstractAccumulator(accumulator);
   }

   /**
    * Updates an existing leaf accumulator with value
    *
    * @param accumulator leaf accumulator (key and value pair)
    */
   public void updateLeafAccumulator(OMLeafAccumulator accumulator) {
      // Every child with this name is removed, containers included, and the leaf is then appended,
      // so the replaced entry moves to the last position.
      removeAccumulator(accumulator.getName());
      addAbstractAccumulator(accumulator);
   }

   private void addAbstractAccumulator(AbstractAccumulator accumulator) {
      synchronized(mListOfAccumulators) {
         if (mIndexMap.containsKey(accumulator.getName())) {
            // Both branches record the list size before the append, which is the new element's
            // position; for an empty list that is 0, and for a list of 3 it is 3.
            if (mListOfAccumulators.size() == 0) {
               mIndexMap.get(accumulator.getName()).add(0);
            } else {
                mIndexMap.get(accumulator.getName()).add(mListOfAccumulators.size());
            }
            mListOfAccumulators.add(accumulator);
         } else {
            // This is the first child with this name, so it starts a new position list.
            List<Integer> list = new ArrayList<>();
            list.add(mListOfAccumulators.size());
            mIndexMap.put(accumulator.getName(), list);
            mListOfAccumulators.add(accumulator);
         }
      }
   }

   /**
    * Checks whether accumulator has next level of (child) accumulators
    *
    * @param name the name
    * @return true, if successful
    */
   public boolean hasChildAccumulator(String name) {
      synchronized(mListOfAccumulators) {
          // Answers true only if at least one child under the name is a container; a name with
          // only leaves, or an unknown name, gives false.
          List<Integer> list = mIndexMap.get(name);
          if (list != null) {
              for (int i: list) {
                  if (mListOfAccumulators.get(i) instanceof OMAccumulator) {
                      return true;
                  }
              }
         }
         return false;
      }
   }

   /**
   * Gets the accumulator.
   *
   * @param name the name
   * @return the accumulator
   */
   public OMAccumulator getAccumulator(String name) {
      synchronized(mListOfAccumulators) {
          // Returns the first container under the name in insertion order and skips leaves with
          // the same name; gives null if there is none.
          List<Integer> list = mIndexMap.get(name);
          if (list != null) {
              for (int i : list) {
                  if (mListOfAccumulators.get(i) instanceof OMAccumulator) {
                      return ((OMAccumulator) mListOfAccumulators.get(i));
                  }
              }
          }
         return null;
      }
   }

   public List<OMAccumulator> getAllAccumulators(String name) {
      synchronized(mListOfAccumulators) {
         // Every child under the name is cast to OMAccumulator, so this expects all entries with
         // the name to be containers; an unknown name gives null rather than an empty list.
         List<Integer> list = mIndexMap.get(name);
         if (list != null) {
            List<OMAccumulator> omAccumulators = new ArrayList<>();
            for (int i : list) {
               omAccumulators.add((OMAccumulator) mListOfAccumulators.get(i));
            }
            return omAccumulators;
         }
         return null;
      }
   }

   public String getValue(String name) {
      synchronized(mListOfAccumulators) {
         // Returns the string value of the first leaf under the name and skips containers; gives
         // null if no leaf has the name.
         List<Integer> list = mIndexMap.get(name);
         if (list != null) {
            for (int i : list) {
               if (mListOfAccumulators.get(i) instanceof OMLeafAccumulator) {
                  return ((OMLeafAccumulator) mListOfAccumulators.get(i)).getValue();
               }
            }
         }
      }

      return null;
   }

   /**
    * Removes an existing leaf accumulator from List
    *
    * @param name the name
    */
   public void removeAccumulator(String name) {
      synchronized(mListOfAccumulators) {
         List<Integer> removed = mIndexMap.remove(name);
         if (removed == null) {
            return;
         }
         // Positions are removed from highest to lowest so earlier removals do not shift the ones
         // still pending; with positions [1, 3], removing 1 first would move the old element 3 to
         // index 2.
         for (int k = removed.size() - 1; k >= 0; k--) {
            mListOfAccumulators.remove((int) removed.get(k));
         }
         // The survivors have new positions, so both structures are cleared and rebuilt by
         // re-adding in order; the nested lock is the same monitor, which the thread already
         // holds.
         List<AbstractAccumulator> remaining = new ArrayList<AbstractAccumulator>(mListOfAccumulators);
         mListOfAccumulators.clear();
         mIndexMap.clear();
         for (AbstractAccumulator acc : remaining) {
            addAbstractAccumulator(acc);
         }
      }
   }

   /**
   * update and existing leaf accumulator name/value pair
   *
   * @param name name of leaf accumulator
   * @param value value of leaf accumulator
   */
   public void updateValue(String name, String value) {
      synchronized(mListOfAccumulators) {
         // Only the first leaf under the name is replaced, by a new leaf at the same position, so
         // the index needs no change; an unknown name or a name with only containers is a no-op.
         List<Integer> list = mIndexMap.get(name);
         if (list != null) {
            for (int i: list) {
               if (mListOfAccumulators.get(i) instanceof OMLeafAccumulator) {
                  mListOfAccumulators.set(i, new OMLeafAccumulator(name, value));
                  break;
               }
            }
         }
      }
   }

   public List<String> getAllValues(String name) {
      synchronized(mListOfAccumulators) {
         // Every child under the name is cast to OMLeafAccumulator, so this expects all entries
         // with the name to be leaves; an unknown name gives null.
         List<Integer> list = mIndexMap.get(name);
         if (list != null) {
            List<String> values = new ArrayList<>();
            for (int i : list) {
               values.add(((OMLeafAccumulator) mListOfAccumulators.get(i)).getValue());
            }
            return values;
         }
         return null;
      }
   }

   /* (non-Javadoc)
    * @see java.lang.Object#toString()
    */
   @Override
   public String toString() {
      // Wraps the children under this container's own name, so a container "root" with one leaf
      // "a" gives an object whose only key is "root", holding an object with key "a".
      JSONObject jsonObject = new JSONObject();
      synchronized(mListOfAccumulators) {
         try {
            jsonObject.put(mName, getJsonObject());
         } catch (JSONException e) {
            Log.e("OMAccumulator", e.getMessage());
         }
      }
      return jsonObject.toString();
   }

   /**
    * Walks the children in list order and uses the caller's lock for this level; a name with one
    * position becomes a plain key, and a name with several becomes one JSON array. For children a,
    * b, a: at position 0 the array gets positions 0 and 2, then b is written plainly, and at
    * position 2 both positions are already visited, so the empty array is skipped and the first
    * array stays.
    */
   private JSONObject getJsonObject() {
      JSONObject jsonObject = new JSONObject();
      try {
          List<Integer> visitedAccumulator = new ArrayList<>();
         for (AbstractAccumulator absAcc : mListOfAccumulators) {
            List<Integer> list = mIndexMap.get(absAcc.getName());
            if (list != null && list.size() != 1) {
               JSONArray jArray = new JSONArray();
               // Every entry in the list shares the same name, so key ends as that name once any
               // non-null entry is reached.
               String key = "";
               for (int i: list) {
                   if (visitedAccumulator.contains(i)) {
                      continue;
                   }
                   AbstractAccumulator acc = mListOfAccumulators.get(i);
                   if (acc != null) {
                      key = acc.getName();
                       if (acc instanceof OMLeafAccumulator) {
                           jArray.put(getValue((OMLeafAccumulator) acc));
                       } else if (acc instanceof OMAccumulator) {
                           jArray.put(((OMAccumulator)acc).getJsonObject());
                       }
                   }
                   visitedAccumulator.add(i);
                }
                if (jArray.length() > 0) {
                   jsonObject.put(key, jArray);
                }
             } else {
               	// Single-occurrence names, and any name missing from the index, are written
               	// directly as a value or a nested object.
               	if(absAcc instanceof OMLeafAccumulator) {
               		jsonObject.put(absAcc.getName(), getValue(((OMLeafAccumulator) absAcc)));
               	} else if (absAcc instanceof OMAccumulator) {
               		jsonObject.put(absAcc.getName(), ((OMAccumulator) absAcc).getJsonObject());
               	 }
             }
         }
      } catch(JSONException e) {
         Log.e("OMAccumulator", e.getMessage());
      }
      return jsonObject;
   }

   /**
    * An Integer equal to OMLeafAccumulator.DEFAULT_VALUE is written as the string from getValue();
    * every other value is written as its object, which keeps JSON numbers and booleans typed.
    */
   private Object getValue(OMLeafAccumulator leafAccumulator) {
      if (leafAccumulator.getObjectValue() instanceof Integer) {
         if (leafAccumulator.getObjectValue().equals(OMLeafAccumulator.DEFAULT_VALUE)) {
            return leafAccumulator.getValue();
         } else {
             return leafAccumulator.getObjectValue();
         }
      } else {
          return leafAccumulator.getObjectValue();
      }
  }


   /* (non-Javadoc)
    * @see com.sollevel.accumulator.AbstractAccumulator#clone()
    */
   @Override
   public OMAccumulator clone() {
      synchronized(mListOfAccumulators) {
         OMAccumulator accumulator = new OMAccumulator(mName);

         // Children are cloned in order, so the copied positions below match the clone's list.
         for (AbstractAccumulator acc: mListOfAccumulators) {
            accumulator.mListOfAccumulators.add(acc.clone());
         }

         for (Map.Entry<String, List<Integer>> entry : mIndexMap.entrySet()) {
             // Each position list is copied so the clone's index can change without touching this
             // one.
             List<Integer> list = new ArrayList<>();
             for(int i : entry.getValue()) {
                 list.add(Integer.valueOf(i));
             }
             accumulator.mIndexMap.put(entry.getKey(), list);
         }

         return accumulator;
      }
   }
}
