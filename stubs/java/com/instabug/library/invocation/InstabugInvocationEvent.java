// Stand-in for Instabug's invocation events (no registry serves the Instabug SDK): only the value
// this app uses. SCREENSHOT: a report is invoked when the user takes a screenshot.
package com.instabug.library.invocation;

public enum InstabugInvocationEvent {
    SCREENSHOT
}
