// Stand-in for the video player SDK's player domain. The stand-in player talks to no service, so
// the domain is not kept.
package com.ooyala.android;

public class PlayerDomain {
	public PlayerDomain(String domain) {
	}
}
