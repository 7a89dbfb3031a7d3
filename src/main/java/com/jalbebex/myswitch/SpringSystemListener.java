/*
 * Callbacks run before and after a rebound spring system integrates a step.
 */
package com.jalbebex.myswitch;

import com.facebook.rebound.BaseSpringSystem;

public interface SpringSystemListener {
	public void onBeforeIntegrate(BaseSpringSystem springSystem);

	public void onAfterIntegrate(BaseSpringSystem springSystem);
}
