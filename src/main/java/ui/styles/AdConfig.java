/*
 * Process-wide ad settings held in mutable static strings, so every screen reads the same values.
 * They keep these defaults until overwritten, and return to them whenever the process restarts.
 */
package ui.styles;

/**
 * Ad settings. The splash fills them from the JSON at configUrl when useOnlineConfig is "1";
 * the home and collage screens pick the ad network by selectMainAds.
 */
public class AdConfig {
    /**
     * Flags are strings too, so readers compare text such as "1" rather than booleans.
     */
    public static String useOnlineConfig = "1";
    public static String configUrl = "https://ads-config.example/data/ads.json";
    /**
     * The fields from here on start empty and carry values only once the splash has filled them.
     */
    public static String statusApp = "";
    public static String linkRedirect = "";
    public static String selectMainAds = "ADMOB";
    public static String selectBackupAds = "";
    public static String adsSetupValue = "";
    public static String initializeSdk = "";
    public static String initializeSdkBackupAds = "";
    public static String openAdsAdmob = "";
    public static String mainAdsBanner = "";
    public static String backupAdsBanner = "";
    public static String mainAdsInterstitial = "";
    public static String backupAdsInterstitial = "";
    public static String mainAdsNatives = "";
    public static String backupAdsNatives = "";
    public static String highPayingKeyword1 = "";
    public static String highPayingKeyword2 = "";
    public static String highPayingKeyword3 = "";
    public static String highPayingKeyword4 = "";
    public static String highPayingKeyword5 = "";
}
