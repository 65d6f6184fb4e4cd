// Stand-in for the Facebook Audience Network 4.x Ad.
package com.facebook.ads;

public interface Ad {
	void destroy();
}
