// Stand-in for the vendor account SDK's server settings: platformList holds the platform codes the
// account service enables (filled by RequestService.requestPlatformList).
package com.nd.overseas.internal;

import java.util.ArrayList;
import java.util.List;

public class SdkSettings {
    public List<Integer> platformList = new ArrayList<>();
}
