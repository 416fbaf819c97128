/* Stand-in for the AppRight SDK's life-cycle phase (see AppRight.java). */
package com.gryphonet.appright;

public enum LifeCyclePhase {
    RELEASE
}
