/*
 * Writes attributes through the subclass's writeRaw; writeBitmask turns a mask into the
 * comma-separated names that DataReader.getBitmask reads back.
 */
package com.evtelin.serial;

/**
 *  Write simple element<->name/value pair data output
 */

public abstract class DataWriter extends StreamUtil
{

    abstract  void writeRaw(String name, String value);
    public abstract  void startElement(String name);
    public abstract  void endElement(String name);


    public void writeAttribute(String name, String value)
    {
        writeRaw(name, value);
    }


    /**
     * With "/0:first/1:second/2:third/" and value 5, bits 0 and 2 are set, giving "first,third". A
     * set bit with no "/n:" entry is written as its number, and value 0 gives "-". The enumStr
     * must start with '/' for bit 0's name to be found.
     */
    public void writeBitmask(String name, long value, String enumStr)
    {
        String bitValue;
        String valueList = "";
        int bit = 0;

        while(value != 0)
        {
            if((value & 0x01) != 0)
            {
                bitValue = "/" + Integer.toString(bit) + ":";

                int index = enumStr.indexOf(bitValue);

                if(index < 0)
                {
                     bitValue =  Integer.toString(bit);
                }
                else
                {
                    int i = index + bitValue.length();
                    int j = enumStr.indexOf('/', i);
                    bitValue =  enumStr.substring(i, j);
                }

                valueList += bitValue + ",";
            }

            // The unsigned shift empties a negative mask after 64 steps, so the loop still ends.
            value = value >>> 1;
            bit++;
        }


        if(valueList == "")
        {
            valueList = "-";
        }
        else
        {
            valueList = valueList.substring(0, valueList.length() - 1);
        }

        writeAttribute(name, valueList);
    }
}
