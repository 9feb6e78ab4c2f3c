// Stand-in for the web runtime's application manager, which no registry serves.
package io.dcloud.common.DHInterface;

/**
 * The runtime's manager handed to each feature at init; the plug-ins only pass it on.
 */
public class AbsMgr {
}
