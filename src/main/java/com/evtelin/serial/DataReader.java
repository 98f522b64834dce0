/*
 * Base for hierarchical readers: subclasses walk children with enterChild and exitChild and supply
 * the raw typed reads, while the public getters only delegate to them. getIndex and getBitmask
 * turn names back into numbers using an enumStr of "/number:name/" entries, the same form
 * DataWriter.writeBitmask takes names from.
 */
package com.evtelin.serial;

public abstract class DataReader extends StreamUtil
{
    /**
     * These raw reads are package-private, so only subclasses in this package can implement them.
     */
    abstract int  readInt(String name);
    abstract long readLong(String name);
    abstract boolean readBoolean(String name);
    abstract String readString(String name);

    public abstract boolean hasAttribute(String name);
    public abstract  String getCurrentName();
    public abstract  void enterChild(String name);
    public abstract  void exitChild(String name);



    public int     getInt(String name)     { return readInt(name); }
    public long    getLong(String name)    { return readLong(name); }
    public boolean getBoolean(String name) { return readBoolean(name); }
    public String  getString(String name)  { return readString(name); }


    // enumStr maps numbers to names, as in "/0:first/1:second/"
    public int getIndex(String name, String enumStr)
    {
        String value = getString(name);

        // An empty value, which is also what XmlReader returns for a missing attribute, gives -1.
        if(value.equals(""))
            return -1;

        int index = enumStr.indexOf(":" + value + "/");

        if(index >= 0)
        {
            // With "/0:first/1:second/" and "second", the match ":second/" sits at 10 and the
            // slash before it at 8, so the substring from 9 to 10 is "1".
            int start = enumStr.lastIndexOf('/', index);
            start++;
            value = enumStr.substring(start, start+(index-start));
        }

        // A value that matched no name is parsed as a number, so "7" gives 7 and any other text
        // throws NumberFormatException.
        return Integer.parseInt(value);
    }


    /**
     * "-" means no bits. Comma-separated names each set their numbered bit: "first,second" gives
     * 3. Names not found in the list are skipped; a bit number, which writeBitmask writes for a bit
     * without a name, sets that bit.
     */
    public long getBitmask(String name, String enumStr)
    {
       String value = getString(name);


        long mask = 0;

        if(value.equals("-"))
            return mask;


        // The comma must come after the first character for the value to be treated as a list.
        if(value.indexOf(',') > 0)
        {
            // more than one value
            String valueList = value;
            value = "";

            while(!valueList.equals(""))
            {
                int comma = valueList.indexOf(',');
                if(comma > 0)
                {
                    value = valueList.substring(0, comma);
                    valueList = valueList.substring(comma + 1);
                }
                else
                {
                    value = valueList;
                    valueList = "";
                }

                value = ":" + value + "/";

                // Each item is wrapped as ":item/" before lookup, so an unnamed bit number such as
                // "5" is tried as ":5/" and, finding no name, is set by the digit-pattern branch.
                int index = enumStr.indexOf(value);

                if(index >= 0)
                {
                    int start = enumStr.lastIndexOf('/', index);
                    start++;
                    value = enumStr.substring(start, start+(index-start));
                    mask |= 1L << (Integer.parseInt(value));
                }
                else if(value.matches(":[0-9]+/"))
                    mask |= 1L << Integer.parseInt(value.substring(1, value.length() - 1));
            }
        }
        else
        {
            int index = enumStr.indexOf(":" + value + "/");

            if(index >= 0)
            {
                int start = enumStr.lastIndexOf('/', index);
                start++;
                value = enumStr.substring(start, start+(index-start));
                mask |= 1L << (Integer.parseInt(value));
            }
            else
            {
                // A single value that is not a name is the number of its bit.
                mask |= 1L << Integer.parseInt(value);
            }
        }

        return mask;
    }
}
