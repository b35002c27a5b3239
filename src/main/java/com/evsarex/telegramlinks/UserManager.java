/*
 * Collects three device identifiers once, in the constructor, into public fields that
 * WebAPIRequest adds to every request. Email and MAC address stay empty strings when there is no
 * account or no Wi-Fi service.
 */
package com.evsarex.telegramlinks;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;

/**
 * The user's identity as the server knows it, read from the device.
 */
public class UserManager {
    public String email = "";
    public String macAddress = "";
    public String deviceID = "";

    public UserManager(Context context) {
        // Only the first account AccountManager returns is used.
        Account[] accounts = AccountManager.get(context).getAccounts();
        if (accounts.length > 0)
            email = accounts[0].name;
        // Asked through the application context.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi != null && wifi.getConnectionInfo() != null)
            macAddress = wifi.getConnectionInfo().getMacAddress();
        deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
