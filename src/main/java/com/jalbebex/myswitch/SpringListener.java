/*
 * Callbacks for a rebound Spring's updates, coming to rest, activation and end-state changes.
 */
package com.jalbebex.myswitch;

import com.facebook.rebound.Spring;

public interface SpringListener {
	public void onSpringUpdate(Spring spring);

	public void onSpringAtRest(Spring spring);

	public void onSpringActivate(Spring spring);

	public void onSpringEndStateChange(Spring spring);
}
