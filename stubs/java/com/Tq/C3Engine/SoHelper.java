// Stand-in for the engine's SoHelper: reports the bitness of the ABI the process runs.
package com.Tq.C3Engine;

public class SoHelper {
    public static int GetCurrentABI() {
        String model = System.getProperty("sun.arch.data.model");
        if (model != null) return "64".equals(model) ? 64 : 32;
        String arch = System.getProperty("os.arch", "");
        return arch.contains("64") ? 64 : 32;
    }
}
