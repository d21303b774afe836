// Stand-in for the Instabug SDK: the ways the reporting screen can be opened.
package com.instabug.library.invocation;

public enum InstabugInvocationMode {
    NEW_BUG
}
