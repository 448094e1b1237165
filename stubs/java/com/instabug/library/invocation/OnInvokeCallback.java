// Stand-in for Instabug's invocation callback (no registry serves the Instabug SDK): called when a
// bug report is invoked, before the report is taken.
package com.instabug.library.invocation;

public interface OnInvokeCallback {
    void onInvoke();
}
