package com.jalbebex.myswitch;

/**
 * Called before and after each integration pass.
 */
public interface SpringSystemListener {
	public void onBeforeIntegrate(BaseSpringSystem springSystem);

	public void onAfterIntegrate(BaseSpringSystem springSystem);
}
