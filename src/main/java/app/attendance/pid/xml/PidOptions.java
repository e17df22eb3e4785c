/*
 * Root of the PID options document. ver and the nested Opts element are both required, and Opts
 * holds a CaptureOptions whose attributes describe the capture.
 */
package app.attendance.pid.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The RD service's PID_OPTIONS document: {@code <PidOptions ver="1.0"><Opts .../></PidOptions>}.
 */
@Root(name = "PidOptions")
public class PidOptions {
    @Attribute(name = "ver")
    public String ver;

    @Element(name = "Opts")
    public CaptureOptions Opts;
}
