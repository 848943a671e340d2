// Stand-in of the MileNix host: what a plug-in offers the host.
package se.dradedex.milenix;

public interface MileNixPlugin {
    /** Called once at start, with the host's side of the plug-in. */
    void init(PluginContext context);

    /** Called at exit; false would keep the program open. */
    boolean onExit();
}
