package com.ralvavan.stubserver;

/* Part of the store servers' stand-in (StoreServer): what a test may ask of the running server. */

import java.io.IOException;

public interface StoreServerMBean {

	/** Forgets what requests changed: reloads the data files. */
	void reset() throws IOException;
}
