/*
 * Stand-in for the VPN engine's VpnType (the engine is not rebuilt here): the profile types and
 * the features each one needs.
 */
package org.strongswan.guruvpn.data;

import java.util.EnumSet;

public enum VpnType {
  IKEV2_EAP(VpnTypeFeature.USER_PASS),
  IKEV2_CERT(VpnTypeFeature.CERTIFICATE),
  IKEV2_CERT_EAP(VpnTypeFeature.USER_PASS, VpnTypeFeature.CERTIFICATE);

  public enum VpnTypeFeature {
    USER_PASS,
    CERTIFICATE
  }

  private final EnumSet<VpnTypeFeature> mFeatures;

  VpnType(VpnTypeFeature first, VpnTypeFeature... rest) {
    mFeatures = EnumSet.of(first, rest);
  }

  public boolean has(VpnTypeFeature feature) {
    return mFeatures.contains(feature);
  }
}
