/*
 * Turns the reader's current position into an object. createInstance enters the first child
 * element and instantiates a class named after its tag, and load lets that object read its own
 * data. A single exitChild then leaves the child. When no object is made, load still calls
 * exitChild so that the earlier enter stays balanced.
 */
package com.evtelin.serial;

public class DataLoader
{
    public static Internalizable load(DataReader r)
    {
        Internalizable loaded = createInstance(r);
        if (loaded != null) {
            loaded.internalizeData(r);
            recordClassName(loaded, r);
        }
        else
            r.exitChild("");
        return loaded;
    }


    private static Internalizable createInstance(DataReader r)
    {
        r.enterChild(""); // the first child
        String className = r.getCurrentName();

        Internalizable instance = null;
        if (className.equals(""))
            return null;
        else
        {
            // Names not starting with "com" get a package added: "XImage" becomes
            // "com.evtelin.images.XImage", and other names go under com.evtelin.streams.
            className = ! className.startsWith("com") && className.endsWith("Image")? "com.evtelin.images." + className:
            	! className.startsWith("com")? "com.evtelin.streams." + className: className;
            try
            {
                // Loads the class without initializing it. newInstance needs an accessible
                // no-argument constructor, and a class that does not implement Internalizable
                // makes asSubclass throw.
                Class<? extends Internalizable> factoryClass =
                    Class.forName(className, false, DataLoader.class.getClassLoader()).asSubclass(Internalizable.class);
                instance = factoryClass.newInstance();
            }
            catch (InstantiationException ex) {	ex.printStackTrace(); }
            catch (IllegalAccessException ex) {	ex.printStackTrace(); }
            catch (ClassNotFoundException ex) {	ex.printStackTrace(); }
            return instance;
        }
    }

    private static void recordClassName(Internalizable loaded, DataReader r)
    {
        r.exitChild(loaded.getClass().getName());
    }
}
