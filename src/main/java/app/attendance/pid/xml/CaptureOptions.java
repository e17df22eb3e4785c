/*
 * Simple XML mapping of the Opts element: each public field becomes an attribute of the given
 * name. All values are strings, counts and timeout included. wadh is the only attribute marked
 * required = false, so it alone may be absent when a document is read.
 */
package app.attendance.pid.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * The Opts element of PidOptions: what the RD service is asked to capture.
 */
@Root(name = "Opts")
public class CaptureOptions {
    @Attribute(name = "fCount")
    public String fCount;
    @Attribute(name = "fType")
    public String fType;
    @Attribute(name = "iCount")
    public String iCount;
    @Attribute(name = "iType")
    public String iType;
    @Attribute(name = "pCount")
    public String pCount;
    @Attribute(name = "pType")
    public String pType;
    @Attribute(name = "format")
    public String format;
    @Attribute(name = "pidVer")
    public String pidVer;
    @Attribute(name = "timeout")
    public String timeout;
    @Attribute(name = "posh")
    public String posh;
    @Attribute(name = "env")
    public String env;
    @Attribute(name = "wadh", required = false)
    public String wadh;
}
