package com.sollevel.demeter;

/**
 * What a Demeter perceptron decision does to the current record: start a new one, merge into it,
 * restart it or stop it.
 */
public enum EnumDemeterEventType
{
    START,
    MERGE,
    RESTART,
    STOP
}
