/*
 * Reports processor architecture to callers as strings: one method scans the platform's supported
 * ABI list, and the other runs getprop and reduces its first line to one of three names. Neither
 * method throws.
 */
package com.zenbevio.u3d;

import android.os.Build;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class CheckAdopt {
    /**
     * Returns "1" as soon as any supported ABI name contains x86, otherwise ""; e.g. [arm64-v8a,
     * x86_64] gives "1".
     */
    public static String IsX86Support()
    {
        String value = "";
        for (int i = 0; i < Build.SUPPORTED_ABIS.length; i++) {
            if (Build.SUPPORTED_ABIS[i].contains("x86")) {
                value = "1";
                break;
            }
        }
        return value;
    }

    public static String getCPUABI()
    {
        // This default is kept when the command fails, when it prints nothing (the null line
        // throws into the catch), or when the line names neither x86 nor a v7/v8 ARM ABI.
        String cpuAbi = "armeabi";
        try {
            Process process = Runtime.getRuntime().exec("getprop ro.product.cpu.abi");
            InputStreamReader instr = new InputStreamReader(process.getInputStream());
            BufferedReader buffreader = new BufferedReader(instr);
            String cpuInfo = buffreader.readLine();
            buffreader.close();
            process.destroy();
            if (cpuInfo.contains("x86")) {
                cpuAbi = "x86";
            } else if (cpuInfo.contains("armeabi-v7a") || cpuInfo.contains("arm64-v8a")) {
                cpuAbi = "armeabi-v7a";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cpuAbi;
    }
}
