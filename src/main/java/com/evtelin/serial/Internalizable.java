/*
 * Implemented by types that fill themselves in from a DataReader.
 */
package com.evtelin.serial;

public interface Internalizable
{
    void internalizeData(DataReader r);
}
