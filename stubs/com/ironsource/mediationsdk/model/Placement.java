/* Stand-in for the ironSource SDK (com.ironsource.mediationsdk), not part of the product: only the rewarded-video members IronSourceVideo calls. */
package com.ironsource.mediationsdk.model;

public class Placement {
}
