package com.evtelin.serial;

import java.net.URL;

/**
 *
 * ResourceUrl extracts scheme, host, port and path information from either an
 * http, ftp, or local url, including relative pathnames. This, in turn, is
 * supposed to provide a standard base interface for the various url and relative
 * path styles.
 *
 * An object representing a relative pathname, and a call to 'resolve', which
 * is passed an absolute url or relative path (possibly ending in a directory,
 * or a file), will return an absolute pathname or url.
 *
 * An object representing an absolute pathname or url can be asked the parent
 * relative pathname or url.
 */

public class ResourceUrl
{
    URL url = null;

    String original = "";

    // ex: "/data/drawable/nun-sprites-64x64.png"
    String root = null;     // "/data/"
    String path = null;     // "drawable/"
    String name = null;     // "nun-sprites-64x64"
    String extension = null;// ".png"

    String scheme = null;   // "file:", "http:", or "ftp:"
    String host = null;     // always empty if file
    String query = null;
    int port = 0;           // 0 if file, 0 if not present for http or ftp, -2 for other schemes without a port

    boolean hasQuery = false;

    /**
     * Every part is reset first, so parsing leaves no values from an earlier state.
     */
    private void parse()
    {
        root = "";
        path = "";
        name = "";
        extension = "";
        scheme = "";
        host = "";
        query = "";
        port = 0;

        if(original == "")
            return;

        String str = original;

        // if the whole thing has a query in it's name, separate them
        if((str.indexOf('?') >= 0) && !str.endsWith("/root.xml"))
        {
            // set query, and remove from str
            int i = str.indexOf('?');
            query = str.substring(i);
            str = str.substring(0, i);
            hasQuery = true;
        }


        // A dot counts only after the last slash. For "/data/drawable/nun-sprites-64x64.png" this
        // gives extension ".png", name "nun-sprites-64x64" and remaining str "/data/drawable/".
        int dot = str.lastIndexOf(".");
        int slash = str.lastIndexOf("/");

        if((dot >= 0) && (dot > slash))
            extension = str.substring(dot);

        name = str.substring(slash + 1);
        int nameLength = name.length();

        if(extension != "")
            name = name.substring(0, name.length() - extension.length());

        str = str.substring(0, str.length() - nameLength);



        // The query travels with the extension, so "a.png?x=1" keeps extension ".png?x=1".
        extension = extension + query;


        // get scheme
        int colon = str.indexOf(':');
        if(colon > 0)
        {
            // will be "file:", "http:", etc.

            scheme = str.substring(0, colon + 1);
            str = str.substring(colon + 1);

            while(str.startsWith("/"))
                str = str.substring(1);
        }

        // With no scheme, the whole directory part, including any leading slash, goes into path
        // and root stays empty.
        if(scheme.equals("file:") || (scheme.length() <= 0))
        {
            // It's a "file:" scheme, OR there was no scheme (which is ok too),
            // so just "/data/drawables/nun-smp.png", or just "data/casts/nun-smp.pfx"

            if(scheme.equals("file:"))
            {
                int rootSlash = str.indexOf('/');
                if(rootSlash < 0)
                    return;
                root = str.substring(0, rootSlash + 1);
                str = str.substring(rootSlash + 1);
            }

            path = str;
            return;
        }

        // any other scheme, such as http: or ftp:, starts with a host



        int hostSlash = str.indexOf('/');
        // With no slash after the host, host, port and path all stay empty.
        if(hostSlash < 0)
            return;

        host = str.substring(0, hostSlash);
        int portColon = host.indexOf(':');
        if(portColon >= 0)
        {
            String strTemp = host.substring(portColon + 1, host.length());
            // An explicit port must be numeric or Integer.parseInt throws.
            port = Integer.parseInt(strTemp);
            host = host.substring(0, portColon);
        }
        else
        {
            if(scheme.startsWith("file:"))
            {
                port = -1;
            }
            else
            {
                if(scheme.startsWith("http:"))
                {
                    port = 0;
                }
                else
                {
                    if(scheme.startsWith("ftp:"))
                    {
                        port = 0;
                    }
                    else
                    {
                        port = -2;
                    }
                }
            }
        }

        str = str.substring(hostSlash + 1);

        path = str;
    }


    public ResourceUrl(String s)
    {
        url = null;
        original = s;

        parse();
    }

    /**
     * url and original are not copied, so toString on a copy rebuilds the text from its parts.
     */
    public ResourceUrl(ResourceUrl otherUrl)
    {
        root = otherUrl.root;
        path = otherUrl.path;
        name = otherUrl.name;
        extension = otherUrl.extension;
        scheme = otherUrl.scheme;
        host = otherUrl.host;
        query = otherUrl.query;
        port = otherUrl.port;
        hasQuery = otherUrl.hasQuery;
    }


    public String toString()
    {
        if(url != null)
        {
            return url.toExternalForm();
        }

        if(original.length() > 0)
            return original;


        String str = "";
        if(scheme.length() > 0)
            str += scheme + "//";

        if(scheme.equals("file:"))
            str += "/";

        if(host.length() > 0)
        {
            str += host;

            // Ports of 0 or below are left out of the text.
            if((port > 0))
                str += ":" + port;

            str += "/";
        }
        else
        {
            str += root;
        }

        str += path + name;

        if(extension.length() > 0)
            str += extension;


        return str;
    }


    public boolean isDirectory()
    {
        return (name.length() == 0) && (extension.length() == 0);
    }


    public boolean isRelative()
    {
        return (root.length() == 0) && (host.length() == 0);
    }


    public String getFileName()
    {
        return name + extension;
    }


    /**
     * For a file, this drops the name and extension. For a directory, it drops the last path
     * segment: "a/b/" becomes "a/" and "a/" becomes "". Returns null at the top, where no segment
     * is left to cut.
     */
    public ResourceUrl getParent()
    {
        ResourceUrl value = new ResourceUrl(this);

        if(value.isDirectory())
        {
            int slash;

            if(value.path.endsWith("/"))
            {
                slash = value.path.lastIndexOf("/", value.path.length() - 2);
            }
            else
            {
                slash = value.path.lastIndexOf("/");
            }

            if(value.path.length() == 0)
                return null;

            value.path = value.path.substring(0, slash + 1);
        }
        else
        {
            value.name = "";
            value.extension = "";
        }

        return value;
    }


    /**
     * A file's name becomes a directory segment first. A name is split at its first dot and the
     * extension keeps that dot, so "x.tar.gz" gives name "x" and extension ".tar.gz".
     */
    public ResourceUrl child(String file)
    {
        ResourceUrl value = new ResourceUrl(this);

        if(!value.isDirectory())
        {
            value.path += getFileName() + "/";
            value.name = "";
            value.extension = "";
        }

        if(file.endsWith("/"))
        {
            value.path += file;
        }
        else
        {
            int dot = file.indexOf(".");

            if(dot < 0)
            {
                value.name = file;
            }
            else
            {
                value.name = file.substring(0, dot);
                value.extension = file.substring(dot);
            }
        }

        return value;
    }


    /**
     * This object is the relative part and the argument is the base. A base that is a file is
     * replaced by its directory. Each "../" moves up, but not past the top, "./" is skipped, and
     * other segments are appended in order.
     */
    public ResourceUrl resolve(ResourceUrl base)
    {
        ResourceUrl absolute = new ResourceUrl(base); // deep copy

        if(!absolute.isDirectory())
            absolute = absolute.getParent();

        String relativeFrom = toString();

        while(relativeFrom.length() > 0)
        {
            if(relativeFrom.startsWith("../"))
            {
                if(absolute.getParent() != null)
                    absolute = absolute.getParent();
                relativeFrom = relativeFrom.substring("../".length());
            }
            else
            {
                if(relativeFrom.startsWith("./"))
                {
                    relativeFrom = relativeFrom.substring("./".length());
                }
                else
                {
                    int slash = relativeFrom.indexOf("/");

                    if(slash < 0)
                    {
                        absolute = absolute.child(relativeFrom);
                        relativeFrom = "";
                    }
                    else
                    {
                        String dirToAdd = relativeFrom.substring(0, slash);
                        absolute = absolute.child(dirToAdd  + "/");
                        relativeFrom = relativeFrom.substring(slash + 1);
                    }
                }
            }
        }

        return absolute;
    }
}
