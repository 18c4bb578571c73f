/*
 * Holds a named leaf value as either a string or an object, and can copy itself; which constructor
 * is used decides which of the two is set.
 */
package com.sollevel.accumulator;

public class OMLeafAccumulator extends AbstractAccumulator {
   private String mName;
   private String mValue;

   /**
    * Keeps the boxed DEFAULT_VALUE unless the Object constructor replaces it, even with null.
    */
   private Object mObjectValue = DEFAULT_VALUE;
   static final int DEFAULT_VALUE = -999999999;

   public OMLeafAccumulator(String name, Object value) {
      this.mName = name;
      this.mObjectValue = value;
   }

   public OMLeafAccumulator(String name, String value) {
      this.mName = name;
      this.mValue = value;
   }

   @Override
   public String getName() {
      return mName;
   }

   public String getValue() {
      return mValue;
   }

   public Object getObjectValue() {
      return mObjectValue;
   }

   @Override
   public OMLeafAccumulator clone() {
      OMLeafAccumulator accumulator = new OMLeafAccumulator(mName, mValue);
      // The object value is copied by reference, so the clone shares it.
      accumulator.mObjectValue = mObjectValue;
      return accumulator;
   }

   @Override
   public String toString() {
      return "";
   }
}
