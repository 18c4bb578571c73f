package com.sollevel.accumulator;

/**
 * Every accumulator must extend from this class. By doing this, the child class is forced to override clone & toString. Not
 * that the parent class does any real work, but this just helps to enforce a common overall design for all the variant
 * accumulators.
 * 
 */
public abstract class AbstractAccumulator {
    /**
     * Derived classes need to implement a <code>deep copy</code> and assign a name to that deep copy.
     * 
     * @return Deep copy of the given accumulator and not just the reference to the given accumulator
     */
    @Override
    public abstract AbstractAccumulator clone();

    /**
     * All derived classes are forced to implement AbstractAccumulator's toString method. It's up to the derived class to
     * decide what information they want to include in this method
     */
    @Override
    public abstract String toString();

    /**
     * Forces the derived class to declare a name for each instance
     * 
     * @return The name for this accumulator
     */
    public abstract String getName();
}
